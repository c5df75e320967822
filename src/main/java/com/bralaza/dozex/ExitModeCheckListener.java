/*
 * Stores the exit-mode checkbox twice: in preferences as "true" or "false" under exitprogressmode,
 * and in the static WatchDogService.exitProgressMode, so the in-process value changes at once
 * while the preference keeps it.
 */
package com.bralaza.dozex;

import android.widget.CompoundButton;

import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

class ExitModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BackExitProgressActivity activity;

    ExitModeCheckListener(BackExitProgressActivity backExitProgressActivity) {
        this.activity = backExitProgressActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PrefsHelper.putString(this.activity, "setting", "exitprogressmode", "" + isChecked);
        WatchDogService.exitProgressMode = isChecked;
    }
}
