/*
 * Serves the six timing sliders of MainActivity, telling them apart by identity. While dragging,
 * each label shows the current seconds. On release, the value is stored under that slider's own
 * key in the setting preferences and a com.bralaza.changepref broadcast is sent. DozeService is
 * stopped when both doze sliders are at zero.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.SeekBar;

import com.bralaza.dozex.service.DozeService;
import com.bralaza.dozex.util.PrefsHelper;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;
    
    SeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        if (seekBar.equals(activity.brightDozeSeek)) {
            activity.brightDozeText.setText("亮屏每次打盹时长(" + value + "S),0代表不打盹");
        } else if (seekBar.equals(activity.brightPauseSeek)) {
            activity.brightPauseText.setText("亮屏打盹暂停时长(" + value + "S),0代表不暂停");
        } else if (seekBar.equals(activity.dimDozeSeek)) {
            activity.dimDozeText.setText("熄屏每次打盹时长(" + value + "S),0代表不打盹");
        } else if (seekBar.equals(activity.dimPauseSeek)) {
            activity.dimPauseText.setText("熄屏打盹暂停时长(" + value + "S),0代表不暂停");
        } else if (seekBar.equals(activity.dimDelaySeek)) {
            activity.dimDelayText.setText("熄屏时延迟打盹时长,0代表立刻打盹(" + value + "S)");
        } else if (seekBar.equals(activity.motionSeek)) {
            // For motionSeek, any value above zero appends a warning that fingerprint and other
            // sensors may fail while the screen is off.
            String label = "熄屏打盹检测到运动时禁止传感器时长,0代表不禁止(" + value + "S)";
            if (value > 0) {
                label += "指纹等传感器在关屏时可能会失效";
            }
            activity.motionText.setText(label);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.equals(activity.brightDozeSeek)) {
            PrefsHelper.putString(activity, "setting", "kpjg",  (seekBar.getProgress() + ""));
        } else if (seekBar.equals(activity.brightPauseSeek)) {
            PrefsHelper.putString(activity, "setting", "kptcsc",  (seekBar.getProgress() + ""));
        } else if (seekBar.equals(activity.dimDozeSeek)) {
            PrefsHelper.putString(activity, "setting", "gpjg",  (seekBar.getProgress() + ""));
        } else if (seekBar.equals(activity.dimPauseSeek)) {
            PrefsHelper.putString(activity, "setting", "gptcsc",  (seekBar.getProgress() + ""));
        } else if (seekBar.equals(activity.dimDelaySeek)) {
            PrefsHelper.putString(activity, "setting", "gpyc",  (seekBar.getProgress() + ""));
        } else if (seekBar.equals(activity.motionSeek)) {
            // Writing system settings needs a user grant. Without it, the settings screen opens
            // with request code 17, but the value below is stored either way.
            if (!Settings.System.canWrite(activity)) {
                Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivityForResult(settingsIntent, 17);
                activity.showToast("请授予系统设置修改权限");
            }
            PrefsHelper.putString(activity, "setting", "ydycc",  (seekBar.getProgress() + ""));
        }
        // The broadcast is sent after every released slider, so receivers reread the stored
        // values.
        Intent intent = new Intent();
        intent.setAction("com.bralaza.changepref");
        activity.sendBroadcast(intent);
        
        // With both brightDozeSeek and dimDozeSeek at 0, no dozing is left, so the service is
        // stopped and the status redrawn. A nonzero value does not start it again here.
        if (activity.brightDozeSeek.getProgress() == 0 && activity.dimDozeSeek.getProgress() == 0) {
            activity.stopService(new Intent(activity, DozeService.class));
            activity.refreshStatus();
        }
    }
}
