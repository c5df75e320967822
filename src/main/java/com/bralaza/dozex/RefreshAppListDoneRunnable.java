/*
 * Closes the refresh progress dialog and shows a success toast. If the user already cancelled the
 * dialog, or it is gone, neither step happens and no toast appears.
 */
package com.bralaza.dozex;

class RefreshAppListDoneRunnable implements Runnable {
    final RefreshAppListThread task;
    RefreshAppListDoneRunnable(RefreshAppListThread task) { this.task = task; }

    @Override
    public void run() {
        if (task.listener.activity.progressDialog != null && task.listener.activity.progressDialog.isShowing()) {
            task.listener.activity.progressDialog.cancel();
            task.listener.activity.showToast("刷新成功!");
        }
    }
}
