package com.bralaza.dozex;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bralaza.dozex.service.NotificationCollectorService;

/**
 * Restarts NotificationCollectorService by disabling its component, waiting 2000 ms, and enabling
 * it again, with DONT_KILL_APP so the app's process is not killed. If either call throws, the
 * thread posts NotificationFailToastRunnable to the main looper.
 */
final class NotificationToggleThread extends Thread {
    final PackageManager packageManager;
    final Context context;

    NotificationToggleThread(PackageManager packageManager, Context context) {
        this.packageManager = packageManager;
        this.context = context;
    }

    public void run() {
        try {
            this.packageManager.setComponentEnabledSetting(new ComponentName(this.context, NotificationCollectorService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            try {
                // The 2000 ms pause separates the disable from the enable. An interrupt only cuts
                // the pause short, and the enable still runs.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.packageManager.setComponentEnabledSetting(new ComponentName(this.context, NotificationCollectorService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            e.printStackTrace();
            // this thread has no looper, so post the toast to the main thread
            new Handler(Looper.getMainLooper()).post(new NotificationFailToastRunnable(this));
        }
    }
}
