/*
 * Second UI step of KillAppsThread, posted just before the clean commands run: it changes the
 * dialog message to say cleanup is starting, and ignores any exception from the dialog.
 */
package com.bralaza.dozex;

class KillAppsProgressRunnable implements Runnable {
    final KillAppsThread task;
    KillAppsProgressRunnable(KillAppsThread task) { this.task = task; }

    @Override
    public void run() {
        try {
            task.activity.progressDialog.setMessage("整理完毕，开始清理...");
            task.activity.progressDialog.show();
        } catch (Exception e) {}
    }
}
