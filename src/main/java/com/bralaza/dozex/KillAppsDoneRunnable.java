/*
 * Last UI step of KillAppsThread: it reads memory again, closes the progress dialog and shows the
 * change in available memory in megabytes.
 */
package com.bralaza.dozex;

import android.widget.Toast;

class KillAppsDoneRunnable implements Runnable {
    final KillAppsThread task;
    KillAppsDoneRunnable(KillAppsThread task) { this.task = task; }

    @Override
    public void run() {
        task.activity.activityManager.getMemoryInfo(task.activity.memInfoSecond);
        // After minus before, in bytes, divided by 1048576 with truncation. For example, 734003200
        // − 524288000 = 209715200 shows 200M, and a drop in available memory shows a negative
        // figure.
        long freedSize = task.activity.memInfoSecond.availMem - task.activity.memInfoFirst.availMem;
        try {
            if (task.activity.progressDialog != null && task.activity.progressDialog.isShowing()) {
                task.activity.progressDialog.cancel();
            }
        } catch (Exception e) {}
        Toast.makeText(task.activity, "内存已释放完毕,共释放" + (freedSize / 1048576L) + "M", Toast.LENGTH_LONG).show();
    }
}
