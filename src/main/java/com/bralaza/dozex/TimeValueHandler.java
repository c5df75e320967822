/*
 * Takes a seconds value typed for one timing setting and checks it against that setting's upper
 * limit. A value in range is stored and broadcast, and MainActivity's settings are then reloaded.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.widget.Toast;

import com.bralaza.dozex.util.PrefsHelper;
import com.bralaza.dozex.util.ResultCallback;

class TimeValueHandler implements ResultCallback {
    final MainActivity activity;

    TimeValueHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void onResult(String value, int idx) {
        if (value.length() > 0) {
            // keys and limits are paired by position and indexed by idx - 1, so idx must be 1 to
            // 6. For example, idx 3 with 4000 exceeds 3600 and shows a toast, while 120 is saved
            // under gpjg.
            String[] keys = new String[]{"kpjg", "kptcsc", "gpjg", "gptcsc", "gpyc", "ydycc"};
            int[] limits = new int[]{1600, 90, 3600, 90, 300, 3600};
            // value must be an integer string. A negative number is neither saved nor reported,
            // but loadSettings still runs.
            int typed = Integer.parseInt(value);
            if (typed >= 0) {
                if (typed > limits[idx - 1]) {
                    Toast.makeText(activity, "超出范围", Toast.LENGTH_SHORT).show();
                } else {
                    PrefsHelper.putString(activity, "setting", keys[idx - 1], typed + "");
                    Intent intent = new Intent();
                    intent.setAction("com.bralaza.changepref");
                    activity.sendBroadcast(intent);
                }
            }
            activity.loadSettings();
        }
    }
}
