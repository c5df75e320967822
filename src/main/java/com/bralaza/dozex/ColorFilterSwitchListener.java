/*
 * Turns the color filter on or off from a switch. Turning it on needs overlay permission; with
 * permission granted, the code saves iscoloropen=true, starts ColorFliterService, shows the color
 * panel and sets the label to "打开". Turning it off saves false, stops the service, hides the panel
 * and sets the label to "关闭".
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import com.bralaza.dozex.service.ColorFliterService;
import com.bralaza.dozex.util.PrefsHelper;

class ColorFilterSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final ColorFliterActivity activity;

    ColorFilterSwitchListener(ColorFliterActivity colorFliterActivity) {
        this.activity = colorFliterActivity;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // Without overlay permission, the system settings screen opens with request code 1 and
            // the switch is set back to off, so nothing is saved or started on this path.
            if (!Settings.canDrawOverlays(this.activity)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.activity.startActivityForResult(intent, 1);
                // If this listener is attached to colorSwitch, this setChecked(false) call fires
                // it again with isChecked false, running the turn-off branch.
                this.activity.colorSwitch.setChecked(false);
                return;
            }
            PrefsHelper.putString(this.activity, "colorsetting", "iscoloropen", "true");
            this.activity.startService(new Intent(this.activity, ColorFliterService.class));
            this.activity.colorPanel.setVisibility(View.VISIBLE);
            this.activity.colorSwitch.setText("打开");
            return;
        }
        PrefsHelper.putString(this.activity, "colorsetting", "iscoloropen", "false");
        this.activity.stopService(new Intent(this.activity, ColorFliterService.class));
        this.activity.colorPanel.setVisibility(View.GONE);
        this.activity.colorSwitch.setText("关闭");
    }
}
