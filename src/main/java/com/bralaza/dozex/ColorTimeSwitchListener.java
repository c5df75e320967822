/*
 * Saves whether the color filter timer is on under iscolortimeopen in "colorsetting" and shows or
 * hides the time text. It also sends an implicit broadcast, ending in timechange when switched on
 * or timeoff when switched off, for any receiver registered for those actions.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.bralaza.dozex.util.PrefsHelper;

class ColorTimeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ColorFliterActivity activity;

    ColorTimeSwitchListener(ColorFliterActivity colorFliterActivity) {
        this.activity = colorFliterActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PrefsHelper.putString(this.activity, "colorsetting", "iscolortimeopen", "" + isChecked);
        if (isChecked) {
            this.activity.timeText.setVisibility(View.VISIBLE);
            // Only the action string is sent; receivers get no extras and must read the times from
            // elsewhere.
            this.activity.sendBroadcast(new Intent("com.bralaza.dozex.colorfliter.timechange"));
            return;
        }
        this.activity.timeText.setVisibility(View.GONE);
        this.activity.sendBroadcast(new Intent("com.bralaza.dozex.colorfliter.timeoff"));
    }
}
