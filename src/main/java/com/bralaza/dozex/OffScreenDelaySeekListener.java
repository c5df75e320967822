/*
 * Drives the off-screen kill delay slider of OffScreenProgressActivity. While dragging, the label
 * follows the slider. On release, the value goes to WatchDogService and to the preferences.
 */
package com.bralaza.dozex;

import android.widget.SeekBar;

import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

class OffScreenDelaySeekListener implements SeekBar.OnSeekBarChangeListener {
    final OffScreenProgressActivity activity;
    
    OffScreenDelaySeekListener(OffScreenProgressActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        int progress=seekBar.getProgress();
        // Zero means kill as soon as the screen goes off; a positive value such as 5 shows a
        // 5-second delay.
        if (progress > 0) {
            activity.delayText.setText("延迟" + progress + "秒强制结束选中进程");
        } else {
            activity.delayText.setText("熄屏立刻强制结束选中进程");
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress=seekBar.getProgress();
        // The static field takes effect at once in this process, and the copy saved under
        // offscreenclasedelay keeps the value in the preferences.
        WatchDogService.offScreenCloseDelay=progress;
        if (progress > 0) {
            activity.delayText.setText("延迟" + progress + "秒强制结束选中进程");
        } else {
            activity.delayText.setText("熄屏立刻强制结束选中进程");
        }
        PrefsHelper.putString(activity, "setting", "offscreenclasedelay", "" + seekBar.getProgress());
    }
}
