/*
 * Sets, from a seek bar, the delay the message text describes as seconds before a forced stop on
 * back. Every move updates WatchDogService.exitCloseDelay and the message, and releasing the bar
 * also saves the value as exitclosedelay in "setting".
 */
package com.bralaza.dozex;

import android.widget.SeekBar;

import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

class ExitDelaySeekListener implements SeekBar.OnSeekBarChangeListener {
    final BackExitProgressActivity activity;

    ExitDelaySeekListener(BackExitProgressActivity backExitProgressActivity) {
        this.activity = backExitProgressActivity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int delay = seekBar.getProgress();
        WatchDogService.exitCloseDelay = delay;
        // A progress of 0 reads as an immediate stop; 5, for example, gives "返回延迟5秒强制结束进程".
        if (delay > 0) {
            this.activity.exitMsg.setText("返回延迟" + delay + "秒强制结束进程");
            return;
        }
        this.activity.exitMsg.setText("返回立刻强制结束进程");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        // Repeats the update from onProgressChanged so that the stored value and the label match
        // the final position; only this method writes the preference.
        int progress = seekBar.getProgress();
        WatchDogService.exitCloseDelay = progress;
        if (progress > 0) {
            this.activity.exitMsg.setText("返回延迟" + progress + "秒强制结束进程");
        } else {
            this.activity.exitMsg.setText("返回立刻强制结束进程");
        }
        PrefsHelper.putString(this.activity, "setting", "exitclosedelay", "" + seekBar.getProgress());
    }
}
