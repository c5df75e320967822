package com.bralaza.dozex;

import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds the app list off the UI thread, then hands the result to ServiceListLoadedTask on the UI
 * thread.
 */
class ServiceListLoader extends Thread {
    final DisableServiceListActivity activity;

    ServiceListLoader(DisableServiceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // ps output is kept as one string. Below, an app goes into selectedApps only if its
        // package name appears anywhere in it.
        activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
        // A cached list in apps.obj takes priority. Each app's iced flag is refreshed from whether
        // the package is currently enabled.
        ArrayList<AppInfo> offline = AppInfo.loadApps(activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj");
        // Filled and walked under the lock that the back key clears the lists with.
        synchronized (activity.loadedItems) {
            if (offline != null && offline.size() > 0) {
                PackageManager pm = activity.getPackageManager();
                for (AppInfo app : offline) {
                    try {
                        app.iced = !pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).applicationInfo.enabled;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                activity.loadedItems.addAll(offline);
            } else {
                activity.loadedItems.addAll(AppHelper.getInstalledApps(activity, 2));
            }
            // Started only after loadedItems is filled, because the counting task reads it.
            new Thread(activity.loadTask).start();
            for (AppInfo app : activity.loadedItems) {
                if (activity.psOutput.contains(app.getPackageName())) {
                    activity.selectedApps.add(app);
                }
            }
        }
        activity.runOnUiThread(new ServiceListLoadedTask(this));
    }
}
