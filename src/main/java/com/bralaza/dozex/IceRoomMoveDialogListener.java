/*
 * Handles the answer to the confirm dialog from IceRoomItemClickListener: only index 1 acts, and
 * every other result leaves the app untouched.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.ResultCallback;

class IceRoomMoveDialogListener implements ResultCallback {
    final IceRoomItemClickListener outerListener;
    final AppInfo item;
    IceRoomMoveDialogListener(IceRoomItemClickListener outerListener, AppInfo item) {
        this.outerListener = outerListener;
        this.item = item;
    }

    @Override
    public void onResult(String choice, int index) {
        if (index == 1) {
            // The pm command runs on its own thread while iced flips and the adapter re-sorts at
            // once, so the list shows the new state before the command has finished.
            DozeUtil.startCommandThread("pm " + (item.iced ? "enable" : "disable") + " " + item.packageName);
            item.iced = !item.iced;
            outerListener.activity.adapter.sortItems();
        }
    }
}
