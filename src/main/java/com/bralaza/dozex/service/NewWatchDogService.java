/*
 * Watches window-state changes to track the foreground package in shared static fields. Each
 * switch to a new app updates currentPackage, records which app it was opened from in
 * launchedApps, and posts an OpenAppRunnable. Returning to the default launcher posts a
 * BackKeyRunnable once per app left. When findState is 1 and Settings comes up, it hands off to
 * the RunningServiceFinder in retryTask.
 */
package com.bralaza.dozex.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Accessibility service that follows the app in front. The launcher coming back is reported as
 * com.bralaza.backkey, any other app as com.bralaza.openapp; WatchDogReceiver acts on both.
 */
public class NewWatchDogService extends AccessibilityService {

    public static boolean isRunning = false;
    /**
     * Read once on connect, so a change to the xswitch1 setting takes effect only after the
     * service reconnects.
     */
    public static boolean xSwitchEnabled = false;
    public static String currentPackage = "";
    public static String lastPackage = "";
    /**
     * Cleared when the launcher is reported, so two launcher visits in a row post only one
     * back-key report.
     */
    public static boolean foregroundChanged = false;
    // opener package -> apps opened from inside it
    public static HashMap<String, HashSet<String>> launchedApps = new HashMap<>();
    public static String ownPackage = "com.bralaza.dozex";
    public static boolean dropCachesPending = false;
    public static boolean suspended = false;
    // 0 idle, 1 armed by StartRunningActivity, 2 RunningServiceFinder is working
    public static int findState = 0;
    public static HashSet<String> whitePackages = new HashSet<>();

    Handler handler = new Handler();
    AccessibilityNodeInfo rootNode;
    int findAttempts = 0;
    Runnable retryTask = new RunningServiceFinder(this);
    boolean closeInstallPending = false;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        isRunning = true;
        xSwitchEnabled = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "xswitch1", "false"));
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String pkg = event.getPackageName().toString();
        // Moving to 2 keeps this from firing again until findState is set back to 1; the finder
        // starts 500 ms later with a fresh attempt count and the window root as it is now.
        if (findState == 1 && pkg.equals("com.android.settings")) {
            findState = 2;
            findAttempts = 0;
            rootNode = getRootInActiveWindow();
            handler.postDelayed(retryTask, 500);
        }
        // The default launcher is resolved on every window event, so a change of home app is
        // picked up at once.
        ResolveInfo home = getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY);
        if (home != null && pkg.equals(home.activityInfo.packageName)) {
            // currentPackage still names the app just left; WatchDogReceiver reads and clears it
            if (foregroundChanged) {
                foregroundChanged = false;
                handler.post(new BackKeyRunnable(this));
            }
            return;
        }
        // Repeated events from the same app, and windows of the framework and system UI, are not
        // counted as switches.
        if (pkg.equals(currentPackage) || pkg.equals("android") || pkg.equals("com.android.systemui")) {
            return;
        }
        if (closeInstallPending) {
            closeInstallPending = false;
            sendBroadcast(new Intent("com.bralaza.dozex.closeinstall"));
        }
        if (pkg.contains("packageinstaller")) {
            // the installer refuses taps under an overlay: hide the colour filter until it is left
            sendBroadcast(new Intent("com.bralaza.dozex.openinstall"));
            closeInstallPending = true;
        }
        // opened from inside the app in front, unless this is the way back to its opener
        if (currentPackage.length() > 0 && !(launchedApps.containsKey(pkg) && launchedApps.get(pkg).contains(currentPackage))) {
            // E.g. A in front and B opens: A maps to {B}. Back from B to A: A's set holds B, so B
            // is not recorded as A's opener.
            if (!launchedApps.containsKey(currentPackage)) {
                launchedApps.put(currentPackage, new HashSet<String>());
            }
            launchedApps.get(currentPackage).add(pkg);
        }
        lastPackage = pkg;
        currentPackage = pkg;
        foregroundChanged = true;
        dropCachesPending = true;
        if (xSwitchEnabled) {
            // The whitelist and the running-process snapshot are refreshed on every switch, and
            // only while the x switch is on.
            whitePackages.clear();
            whitePackages.addAll(WatchDogService.splitList(PrefsHelper.getString(this, "setting", "whitelistpak", "")));
            WatchDogService.wakingApps.clear();
            WatchDogService.wakingApps.addAll(DozeUtil.getRunningProcessNames());
        }
        handler.post(new OpenAppRunnable(this));
    }
}
