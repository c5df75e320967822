/*
 * Runs two settings commands through CommandRunner that set the system brightness mode to manual
 * (0) and then back to automatic (1), logging the mode read after each step.
 */
package com.bralaza.dozex;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bralaza.dozex.util.CommandRunner;

final class AutoBrightnessThread extends Thread {
    final Context context;

    AutoBrightnessThread(Context context) {
        this.context = context;
    }

    /**
     * Runs off the main thread. Any failure, including Settings.SettingNotFoundException from
     * getInt, is only printed.
     */
    public void run() {
        try {
            CommandRunner.execCommand("settings put system screen_brightness_mode 0", true, false);
            Log.i("DOZEX", "1autolighttype " + Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
            CommandRunner.execCommand("settings put system screen_brightness_mode 1", true, false);
            Log.i("DOZEX", "1autolighttype " + Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
