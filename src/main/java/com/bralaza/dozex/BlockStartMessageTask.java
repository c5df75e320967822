package com.bralaza.dozex;

import android.util.Log;

import com.bralaza.dozex.model.AppInfo;

/**
 * Updates the progress dialog as each app starts.
 */
class BlockStartMessageTask implements Runnable {
    final ServiceBlockerThread thread;
    final AppInfo app;

    BlockStartMessageTask(ServiceBlockerThread thread, AppInfo app) {
        this.thread = thread;
        this.app = app;
    }

    @Override
    public void run() {
        Log.i("DOZEX", "正在阉割1");
        thread.activity.progressDialog.setMessage("正在阉割" + app.label + "...");
    }
}
