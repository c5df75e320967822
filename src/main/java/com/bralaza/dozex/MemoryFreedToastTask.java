/*
 * Final UI step of MemoryCleanTask: compares memInfoAfter with memInfoBefore, closes the owner's
 * progress dialog, shows the freed megabytes and finishes the owner activity.
 */
package com.bralaza.dozex;

import android.widget.Toast;

class MemoryFreedToastTask implements Runnable {
    final MemoryCleanTask task;
    MemoryFreedToastTask(MemoryCleanTask task) { this.task = task; }

    @Override
    public void run() {
        task.activityManager.getMemoryInfo(task.memInfoAfter);
        long freedSize = task.memInfoAfter.availMem - task.memInfoBefore.availMem;

        // Failures while cancelling the dialog are ignored, so the toast and finish still happen.
        try {
            if (task.owner.progressDialog != null && task.owner.progressDialog.isShowing()) {
                task.owner.progressDialog.cancel();
            }
        } catch (Exception e) {}

        Toast.makeText(task.owner, "内存已释放完毕,共释放" + (freedSize / 1048576L) + "M", Toast.LENGTH_LONG).show();
        task.owner.finish();
    }
}
