/*
 * Handles a short tap in the ice room list. An iced app goes straight to the activity's
 * applyState; any other app gets a confirm dialog asking whether to add it to the ice room, and
 * IceRoomMoveDialogListener handles the answer.
 */
package com.bralaza.dozex;

import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;

class IceRoomItemClickListener implements AdapterView.OnItemClickListener {
    final IceRoomActivity activity;
    IceRoomItemClickListener(IceRoomActivity activity) { this.activity = activity; }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast relies on every adapter item being an AppInfo.
        final AppInfo clickedApp = (AppInfo) activity.adapter.getItem(position);
        if (clickedApp.iced) {
            activity.applyState(clickedApp);
        } else {
            String dialogMsg = clickedApp.iced ?
                    "是否把" + clickedApp.getLabel() + "移出冷藏室?" :
                    "是否把" + clickedApp.getLabel() + "加入冷藏室?";
            AppHelper.showConfirmDialog(activity, dialogMsg, new IceRoomMoveDialogListener(this, clickedApp));
        }
    }
}
