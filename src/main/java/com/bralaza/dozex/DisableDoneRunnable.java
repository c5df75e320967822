/*
 * Shows a success toast, refreshes the expandable list, and cancels the progress dialog if it is
 * still showing; the null check covers runs where no dialog was created.
 */
package com.bralaza.dozex;

class DisableDoneRunnable implements Runnable {
    final WakeAppMsgActivity activity;

    DisableDoneRunnable(WakeAppMsgActivity wakeAppMsgActivity) {
        this.activity = wakeAppMsgActivity;
    }

    public void run() {
        this.activity.showToast("禁用成功");
        this.activity.adapter.refreshExpandableList();
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.cancel();
        }
    }
}
