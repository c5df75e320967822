/*
 * Persists the checkbox state in the setting preferences under isautoaddappsleepprogress, stored
 * as the text "true" or "false"; nothing else reacts to the change here.
 */
package com.bralaza.dozex;

import android.widget.CompoundButton;

import com.bralaza.dozex.util.PrefsHelper;

class AutoAddSleepCheckListener implements CompoundButton.OnCheckedChangeListener {
    final HomeSleepProgressActivity activity;
    AutoAddSleepCheckListener(HomeSleepProgressActivity activity) { this.activity = activity; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefsHelper.putString(activity, "setting", "isautoaddappsleepprogress", isChecked + "");
    }
}
