/*
 * Acts on the iced-app menu choice by its index, which follows the order of the menu items built
 * in IceRoomItemLongClickListener.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.ResultCallback;
import com.bralaza.dozex.util.ShortcutHelper;

class IceRoomItemMenuListener implements ResultCallback {
    final IceRoomItemLongClickListener outerListener;
    final AppInfo item;
    IceRoomItemMenuListener(IceRoomItemLongClickListener outerListener, AppInfo item) {
        this.outerListener = outerListener;
        this.item = item;
    }

    @Override
    public void onResult(String choice, int index) {
        if (index == 0) {
            // Index 0 toggles freezing. The pm command runs on a command thread while iced is
            // flipped and the list re-sorted straight away, without waiting for the command's
            // result; for an iced app the command is pm enable.
            DozeUtil.startCommandThread("pm " + (item.iced ? "enable" : "disable") + " " + item.packageName);
            item.iced = !item.iced;
            outerListener.activity.adapter.sortItems();
        } else if (index == 1) {
            outerListener.activity.applyState(item);
        } else if (index == 2) {
            // Index 2 creates a shortcut targeting EmptyActivity from the package name, label and
            // icon; any other index does nothing.
            ShortcutHelper.createShortcut(item.getPackageName(), item.label, outerListener.activity, EmptyActivity.class, item.getIcon());
        }
    }
}
