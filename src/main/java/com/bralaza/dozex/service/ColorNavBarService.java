/*
 * Keeps a full-width overlay strip, as tall as the system's navigation bar, at the bottom of the
 * screen and colours it for the app in front. onCreate loads the saved colours into the shared
 * static map and registers for the app-switch broadcasts. Each openapp looks up
 * NewWatchDogService.currentPackage in that map and passes the result to showColor, while backkey
 * passes null so the strip is removed.
 */
package com.bralaza.dozex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bralaza.dozex.util.ComponentStateUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Tints a strip over the navigation bar with the colour chosen for the app in front. colors maps a
 * package to six hex digits and is kept in the "navcolor" file.
 */
public class ColorNavBarService extends Service {
    public static HashMap<String, String> colors = new HashMap<String, String>();
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    View stripView;
    /**
     * Tracks whether stripView is attached, so addView and removeView are each called only once
     * per show and hide.
     */
    boolean isViewAdded = false;
    private BroadcastReceiver appReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without overlay permission nothing is registered, which onDestroy relies on by checking
        // appReceiver for null.
        if (!Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        File file = new File(ComponentStateUtils.baseDir, "navcolor");
        HashMap saved = file.exists() ? (HashMap) ComponentStateUtils.loadObject(file.getAbsolutePath()) : null;
        // The map is replaced only when the file was read; a missing or unreadable file keeps
        // whatever colours are already in memory.
        if (saved != null) {
            colors.clear();
            colors.putAll(saved);
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Falls back to 144 pixels when the platform gives no navigation_bar_height resource.
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Not focusable and not touchable, so input passes through to the app beneath.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 144,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.BOTTOM;
        stripView = new View(this);
        appReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.bralaza.openapp".equals(intent.getAction())) {
                    // An app with no entry gives null, which hides the strip.
                    showColor(colors.get(NewWatchDogService.currentPackage));
                } else {
                    showColor(null);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralaza.openapp");
        filter.addAction("com.bralaza.backkey");
        registerReceiver(appReceiver, filter);
    }

    /**
     * Shows the strip in the given colour, or takes it away when the app has none.
     */
    void showColor(String color) {
        if (color != null) {
            // The stored six digits get a leading # because parseColor needs it.
            stripView.setBackgroundColor(Color.parseColor("#" + color));
            if (!isViewAdded) {
                windowManager.addView(stripView, layoutParams);
                isViewAdded = true;
            }
        } else if (isViewAdded) {
            windowManager.removeView(stripView);
            isViewAdded = false;
        }
    }

    @Override
    public void onDestroy() {
        if (appReceiver != null) {
            showColor(null);
            unregisterReceiver(appReceiver);
        }
        super.onDestroy();
    }
}
