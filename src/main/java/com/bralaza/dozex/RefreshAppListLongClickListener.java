/*
 * On a long press, shows a refresh progress dialog on MainActivity and starts
 * RefreshAppListThread, whose done step later closes it.
 */
package com.bralaza.dozex;

import android.app.ProgressDialog;
import android.view.View;

class RefreshAppListLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;
    RefreshAppListLongClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public boolean onLongClick(View view) {
        // The final true makes the dialog cancelable, so the user can dismiss it before the
        // refresh ends.
        activity.progressDialog = ProgressDialog.show(activity, "",
                "正在刷新应用列表，请稍后...", false, true);
        activity.progressDialog.show();
        new RefreshAppListThread(this).start();
        return true;
    }
}
