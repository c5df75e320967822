/*
 * Saves the auto-add checkbox state of BackExitProgressActivity on every toggle. The state is
 * stored as the string "true" or "false" under isautoaddappexitprogress in the setting
 * preferences.
 */
package com.bralaza.dozex;

import android.widget.CompoundButton;

import com.bralaza.dozex.util.PrefsHelper;

class BackExitCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BackExitProgressActivity activity;
    
    BackExitCheckListener(BackExitProgressActivity activity) {
        this.activity = activity;
    }
    
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsHelper.putString(activity, "setting", "isautoaddappexitprogress", "" + isChecked);
    }
}
