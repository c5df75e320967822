/*
 * Mirrors the checkbox into WatchDogService.offScreenIceRoom for the running process, and into the
 * isoffscreeniceroom setting as "true" or "false" so the choice persists, following the same
 * pattern as the back-key option.
 */
package com.bralaza.dozex;

import android.widget.CompoundButton;

import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

class OffScreenIceRoomCheckListener implements CompoundButton.OnCheckedChangeListener {
    final IceRoomActivity activity;
    OffScreenIceRoomCheckListener(IceRoomActivity activity) { this.activity = activity; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WatchDogService.offScreenIceRoom = isChecked;
        PrefsHelper.putString(activity, "setting", "isoffscreeniceroom", isChecked + "");
    }
}
