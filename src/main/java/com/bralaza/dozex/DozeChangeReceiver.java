/*
 * Receives broadcasts for MainActivity. A doze change schedules a status refresh and prepends the
 * newest log entry to the log view. An update-time broadcast copies its data extra into the
 * off-time view.
 */
package com.bralaza.dozex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralaza.dozex.util.ComponentStateUtils;

class DozeChangeReceiver extends BroadcastReceiver {
    final MainActivity activity;
    
    DozeChangeReceiver(MainActivity activity) {
        this.activity = activity;
    }
    
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.bralaza.dozechange")) {
            // Removing before posting debounces the refresh: a burst of broadcasts yields a single
            // refreshTask run, 500 ms after the last one.
            activity.handler.removeCallbacks(activity.refreshTask);
            activity.handler.postDelayed(activity.refreshTask, 500L);
            String latestLog = ComponentStateUtils.getLatestLog();
            // The contains check keeps the same log text from being prepended twice when
            // broadcasts repeat.
            if (!activity.logView.getText().toString().contains(latestLog)) {
                activity.logView.setText(latestLog + activity.logView.getText());
            }
        } else if (intent.getAction().equals("com.bralaza.updatetime") && intent.hasExtra("data")) {
            activity.offTimeView.setText(intent.getStringExtra("data"));
        }
    }
}
