/*
 * First UI step of KillAppsThread: records available memory in memInfoFirst as the baseline for
 * the final toast, then shows the progress dialog.
 */
package com.bralaza.dozex;

class KillAppsStartRunnable implements Runnable {
    final KillAppsThread task;
    KillAppsStartRunnable(KillAppsThread task) { this.task = task; }

    @Override
    public void run() {
        task.activity.activityManager.getMemoryInfo(task.activity.memInfoFirst);
        task.activity.progressDialog.show();
    }
}
