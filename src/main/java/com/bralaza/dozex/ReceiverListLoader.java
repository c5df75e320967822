package com.bralaza.dozex;

import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the app list off the UI thread, then hands the result to ReceiverListLoadedTask on the UI
 * thread.
 */
class ReceiverListLoader extends Thread {
    final DisableReceiverListActivity activity;

    ReceiverListLoader(DisableReceiverListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // ps output is kept as one string. Below, an app is listed only if its package name
        // appears anywhere in it.
        activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
        // A cached list in apps.obj takes priority. Each app's iced flag is refreshed from whether
        // the package is currently enabled.
        ArrayList<AppInfo> offline = AppInfo.loadApps(activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj");
        // Filled and walked under the lock that the back key clears the lists with.
        synchronized (activity.allApps) {
            if (offline != null && offline.size() > 0) {
                PackageManager pm = activity.getPackageManager();
                for (AppInfo app : offline) {
                    try {
                        app.iced = !pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).applicationInfo.enabled;
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package no longer installed keeps its cached iced value and stays in the
                        // list.
                        e.printStackTrace();
                    }
                }
                activity.allApps.addAll(offline);
            } else {
                activity.allApps.addAll(AppHelper.getInstalledApps(activity, 2));
            }
            // Started only after allApps is filled, because the background task reads it.
            new Thread(activity.refreshTask).start();
            for (AppInfo app : activity.allApps) {
                if (activity.psOutput.contains(app.getPackageName())) {
                    activity.runningApps.add(app);
                }
            }
        }
        activity.runOnUiThread(new ReceiverListLoadedTask(this));
    }
}
