/*
 * Keeps WatchDogService.backIceRoom and the stored isbackiceroom setting in step with the
 * checkbox. The static field is set first for code that reads it in this process, and the
 * preference keeps the choice, as "true" or "false", across restarts.
 */
package com.bralaza.dozex;

import android.widget.CompoundButton;

import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

class BackIceRoomCheckListener implements CompoundButton.OnCheckedChangeListener {
    final IceRoomActivity activity;
    BackIceRoomCheckListener(IceRoomActivity activity) { this.activity = activity; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WatchDogService.backIceRoom = isChecked;
        PrefsHelper.putString(activity, "setting", "isbackiceroom", isChecked + "");
    }
}
