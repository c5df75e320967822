package com.bralaza.dozex;

import android.util.Log;

import com.bralaza.dozex.model.AppInfo;

/**
 * Updates the progress dialog with the service about to be disabled.
 */
class BlockComponentMessageTask implements Runnable {
    final ServiceBlockerThread thread;
    final AppInfo app;
    final String serviceName;

    BlockComponentMessageTask(ServiceBlockerThread thread, AppInfo app, String name) {
        this.thread = thread;
        this.app = app;
        this.serviceName = name;
    }

    @Override
    public void run() {
        Log.i("DOZEX", "正在阉割2");
        thread.activity.progressDialog.setMessage("正在阉割" + app.label + "中的\n" + serviceName + "\n请等待...");
    }
}
