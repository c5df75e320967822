package com.bralaza.dozex;

import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class BackSleepLoadThread extends Thread {
    final BackSleepProgressActivity activity;

    BackSleepLoadThread(BackSleepProgressActivity backSleepProgressActivity) {
        this.activity = backSleepProgressActivity;
    }

    /**
     * The sleep lists load first. Then the full ps output is captured as root into psOutput.
     */
    public void run() {
        this.activity.loadSleepLists();
        this.activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
        ArrayList<AppInfo> savedApps = AppInfo.loadApps(this.activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj");
        // A null or empty cache falls back to the installed-apps query. Otherwise the iced flag is
        // refreshed for each cached app.
        if (savedApps == null || savedApps.size() <= 0) {
            this.activity.allApps.addAll(AppHelper.getInstalledApps(this.activity, 2));
        } else {
            PackageManager packageManager = this.activity.getPackageManager();
            Iterator<AppInfo> it = savedApps.iterator();
            while (it.hasNext()) {
                AppInfo appInfo = it.next();
                try {
                    appInfo.iced = !packageManager.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            this.activity.allApps.addAll(savedApps);
        }
        Iterator<AppInfo> it2 = this.activity.allApps.iterator();
        while (it2.hasNext()) {
            AppInfo appInfo2 = it2.next();
            // A substring match on the ps text, so "com.a" also matches when only "com.ab" is
            // running. runningApps ends up holding only the apps that were matched.
            if (this.activity.psOutput.contains(appInfo2.getPackageName())) {
                this.activity.runningApps.add(appInfo2);
            }
        }
        this.activity.runOnUiThread(new BackSleepUpdateRunnable(this));
    }
}
