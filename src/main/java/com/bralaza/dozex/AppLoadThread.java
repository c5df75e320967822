/*
 * Builds the app list for OffScreenProgressActivity off the UI thread. It fills the activity's
 * shared allApps and selectedPackages lists from the ps output and the app cache, then hands the
 * view work to AppListUpdater through runOnUiThread.
 */
package com.bralaza.dozex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;

class AppLoadThread extends Thread {
    final OffScreenProgressActivity activity;
    
    AppLoadThread(OffScreenProgressActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        activity.loadOffScreenList();
        activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
        ArrayList<AppInfo> list = AppInfo.loadApps(activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj");
        // A missing or empty apps.obj cache falls back to querying the installed apps. Cached
        // entries instead only get their iced flag refreshed from PackageManager.
        if (list == null || list.size() <= 0) {
            activity.allApps.addAll(AppHelper.getInstalledApps(activity, 2));
        } else {
            PackageManager pm=activity.getPackageManager();
            for (AppInfo info:list) {
                PackageInfo pInfo;
                try {
                    pInfo=pm.getPackageInfo(info.getPackageName(), PackageManager.GET_SERVICES|PackageManager.GET_DISABLED_COMPONENTS);
                    info.iced = !pInfo.applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            activity.allApps.addAll(list);
        }
        for (AppInfo info:activity.allApps) {
            // This is a plain substring test on the whole ps text, not a match per process line.
            // An app counts as running if its package name appears anywhere in the output.
            if (activity.psOutput.contains(info.getPackageName()) ) {
                activity.selectedPackages.add(info);
            }
        }
        activity.runOnUiThread(new AppListUpdater(this));
    }
}
