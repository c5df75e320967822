/*
 * Saves the auto-add checkbox state as the text "true" or "false" under
 * isautoaddappbacksleepprogress in the "setting" preferences each time it changes.
 */
package com.bralaza.dozex;

import android.widget.CompoundButton;

import com.bralaza.dozex.util.PrefsHelper;

class AutoAddCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BackSleepProgressActivity activity;

    AutoAddCheckListener(BackSleepProgressActivity backSleepProgressActivity) {
        this.activity = backSleepProgressActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PrefsHelper.putString(this.activity, "setting", "isautoaddappbacksleepprogress", "" + isChecked);
    }
}
