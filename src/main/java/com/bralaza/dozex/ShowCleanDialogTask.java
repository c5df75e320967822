/*
 * First step of MemoryCleanTask: stores the baseline available memory in memInfoBefore, then shows
 * the owner's progress dialog.
 */
package com.bralaza.dozex;

class ShowCleanDialogTask implements Runnable {
    final MemoryCleanTask task;
    ShowCleanDialogTask(MemoryCleanTask task) { this.task = task; }

    @Override
    public void run() {
        task.activityManager.getMemoryInfo(task.memInfoBefore);
        task.owner.progressDialog.show();
    }
}
