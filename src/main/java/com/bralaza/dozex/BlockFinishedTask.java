package com.bralaza.dozex;

import android.util.Log;

import com.bralaza.dozex.util.AppHelper;

/**
 * Closes the progress dialog and suggests a restart. It then recounts services by starting
 * loadTask.
 */
class BlockFinishedTask implements Runnable {
    final ServiceBlockerThread thread;

    BlockFinishedTask(ServiceBlockerThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        try {
            Log.i("DOZEX", "阉割完成1");
            // A failure while dismissing is ignored, so the message and recount still happen.
            if (thread.activity.progressDialog != null && thread.activity.progressDialog.isShowing()) {
                thread.activity.progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        AppHelper.showMessageDialog(thread.activity, "阉割完成，建议重启!");
        thread.activity.progressDialog = null;
        new Thread(thread.activity.loadTask).start();
    }
}
