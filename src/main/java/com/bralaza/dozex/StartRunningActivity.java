/*
 * Sets NewWatchDogService.findState before opening the developer settings, so the service sees the
 * new value when that screen appears, then finishes without showing anything.
 */
package com.bralaza.dozex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.bralaza.dozex.service.NewWatchDogService;

/**
 * Target of the "running" shortcut: opens the developer settings, where NewWatchDogService's
 * RunningServiceFinder clicks the running-services entry.
 */
public class StartRunningActivity extends Activity {

    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        NewWatchDogService.findState = 1;
        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        finish();
    }
}
