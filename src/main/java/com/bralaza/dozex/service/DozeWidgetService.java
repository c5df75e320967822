/*
 * Flips DozeService on or off by its running flag each time it is started, then ends itself.
 */
package com.bralaza.dozex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bralaza.dozex.util.PrefsHelper;

/**
 * Target of the widget's button: starts or stops DozeService as the tile does, records isselfstop,
 * and stops itself.
 */
public class DozeWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DozeService.running) {
            stopService(new Intent(this, DozeService.class));
            // isselfstop is "true" only when the service was stopped from here; starting it resets
            // the value to "false".
            PrefsHelper.putString(this, "setting", "isselfstop", "true");
        } else {
            startService(new Intent(this, DozeService.class));
            PrefsHelper.putString(this, "setting", "isselfstop", "false");
        }
        stopSelf();
        // Not sticky, so a killed instance is not restarted without a new start.
        return START_NOT_STICKY;
    }
}
