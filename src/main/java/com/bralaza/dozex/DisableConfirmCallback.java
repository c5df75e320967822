/*
 * Carries the tapped group and child positions from the confirm dialog to DisableComponentThread.
 * When the dialog reports which == 1, it shows an indeterminate, cancelable progress dialog on the
 * activity and starts the thread; any other value does nothing.
 */
package com.bralaza.dozex;

import android.app.ProgressDialog;

import com.bralaza.dozex.util.ResultCallback;

class DisableConfirmCallback implements ResultCallback {
    final int childPosition;
    final ServiceChildClickListener parent;
    final int groupPosition;

    DisableConfirmCallback(ServiceChildClickListener parent, int groupPosition, int childPosition) {
        this.parent = parent;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    @Override
    public void onResult(String result, int which) {
        if (which == 1) {
            this.parent.activity.progressDialog = ProgressDialog.show(this.parent.activity, "", "正在禁用，请等待...", true, true);
            new DisableComponentThread(this).start();
        }
    }
}
