/*
 * Handles a long press in the ice room list, the reverse of a short tap. A non-iced app goes
 * straight to applyState, while an iced app opens a three-item menu (remove from the ice room, run
 * it, create a shortcut) handled by IceRoomItemMenuListener.
 */
package com.bralaza.dozex;

import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;

class IceRoomItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final IceRoomActivity activity;
    IceRoomItemLongClickListener(IceRoomActivity activity) { this.activity = activity; }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final AppInfo clickedApp = (AppInfo) activity.adapter.getItem(position);
        if (!clickedApp.iced) {
            activity.applyState(clickedApp);
        } else {
            String[] menuItems = {"移出冷藏室", "运行该程序", "创建快捷方式"};
            AppHelper.showListDialog(activity, "请选择", menuItems, new IceRoomItemMenuListener(this, clickedApp));
        }
        // Returning true consumes the long press, so the item's ordinary click listener does not
        // also fire.
        return true;
    }
}
