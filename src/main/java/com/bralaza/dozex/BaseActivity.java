/*
 * Every screen extends this class for the shared background colour and toasts. The static helpers
 * take any Context and restart brightness, accessibility and notification-listener handling
 * through worker threads or root shell commands.
 */
package com.bralaza.dozex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app's screens share, and the helpers that keep its system-side services running.
 */
public class BaseActivity extends Activity {
    /**
     * Parsed once when the class loads and shared by all screens.
     */
    static final int BACKGROUND_COLOR = Color.parseColor("#424242");

    /**
     * Gives a screen's root layout the app's background colour.
     */
    public void changeColor(RelativeLayout layout) {
        // A null layout, as when the id is absent from the inflated view, is ignored.
        if (layout != null) {
            layout.setBackgroundColor(BACKGROUND_COLOR);
        }
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Switches the brightness mode off and on again (AutoBrightnessThread), so automatic
     * brightness keeps working after doze.
     */
    public static void keepAutoBrightness(Context context) {
        new AutoBrightnessThread(context).start();
    }

    /**
     * Turns NewWatchDogService on as an accessibility service through the root shell, keeping
     * the services already on.
     */
    public static void keepAccessibilityAlive(Context context) {
        String service = context.getPackageName() + "/" + NewWatchDogService.class.getName();
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Example: with nothing enabled, the list becomes just this service; with "x/A" it becomes
        // "x/A:" followed by this service; if the name is already there, the list is kept
        // unchanged.
        if (enabled == null || enabled.length() == 0) {
            enabled = service;
        } else if (!enabled.contains(service)) {
            enabled = enabled + ":" + service;
        }
        List<String> commands = new ArrayList<String>();
        // Each "$" is escaped so the shell does not expand it as a variable inside component
        // names.
        commands.add("settings put secure enabled_accessibility_services " + enabled.replace("$", "\\$"));
        // Also sets the master accessibility switch to 1, which the listed services need in order
        // to run.
        commands.add("settings put secure accessibility_enabled 1");
        DozeUtil.runCommands(commands);
    }

    /**
     * Rebinds NotificationCollectorService by switching its component off and on
     * (NotificationToggleThread).
     */
    public static void ensureNotificationListener(Context context, PackageManager packageManager) {
        new NotificationToggleThread(packageManager, context).start();
    }

    /**
     * Opens the system accessibility settings, where the user turns the service on.
     */
    public static void enableAccessibilityService(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        // A long toast, since the user reads it after the settings screen has opened.
        Toast.makeText(activity, "请在无障碍中开启打盹服务", Toast.LENGTH_LONG).show();
    }
}
