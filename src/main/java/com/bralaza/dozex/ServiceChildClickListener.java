/*
 * A tap on a service row opens a confirm dialog and passes the row's group and child positions to
 * DisableConfirmCallback, which starts the disabling.
 */
package com.bralaza.dozex;

import android.view.View;
import android.widget.ExpandableListView;

import com.bralaza.dozex.util.AppHelper;

class ServiceChildClickListener implements ExpandableListView.OnChildClickListener {
    final WakeAppMsgActivity activity;

    ServiceChildClickListener(WakeAppMsgActivity wakeAppMsgActivity) {
        this.activity = wakeAppMsgActivity;
    }

    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        AppHelper.showConfirmDialog(this.activity, "是否确定禁用该服务？", new DisableConfirmCallback(this, groupPosition, childPosition));
        // Returning false leaves the click unconsumed.
        return false;
    }
}
