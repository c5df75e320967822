/*
 * Loads the app list for the sleep-progress screen on a background thread, then hands the result
 * to AppListLoadedRunnable on the UI thread. Saved apps from apps.obj are used when there are any,
 * each with its iced flag refreshed from the package manager; otherwise the installed-apps helper
 * fills loadedItems. Apps whose package name appears in the root ps output are also copied into
 * itemList.
 */
package com.bralaza.dozex;

import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;

class AppListLoadThread extends Thread {
    final HomeSleepProgressActivity activity;
    AppListLoadThread(HomeSleepProgressActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.loadSelectedPkgs();
        // Stored on the activity, so the running-app check below uses this one snapshot of the
        // process list.
        activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
        String appSavePath = activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj";
        ArrayList<AppInfo> savedApps = AppInfo.loadApps(appSavePath);

        if (savedApps != null && savedApps.size() > 0) {
            PackageManager pm = activity.getPackageManager();
            // an app counts as iced when it is disabled
            for (AppInfo app : savedApps) {
                try {
                    // A package that is no longer installed throws NameNotFoundException, which is
                    // only logged: the entry keeps its saved iced value and is still added.
                    app.iced = !pm.getPackageInfo(app.getPackageName(),
                            PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS)
                            .applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
            }
            activity.loadedItems.addAll(savedApps);
        } else {
            activity.loadedItems.addAll(AppHelper.getInstalledApps(activity, 2));
        }

        // keep the apps whose package shows up in the process list
        for (AppInfo item : activity.loadedItems) {
            // This is a plain substring test, so a package whose name lies inside another running
            // package's name, such as com.a inside com.ab, also counts as running.
            if (activity.psOutput.contains(item.getPackageName())) {
                activity.itemList.add(item);
            }
        }

        // Posted only after both lists are filled on this thread.
        activity.runOnUiThread(new AppListLoadedRunnable(this));
    }
}
