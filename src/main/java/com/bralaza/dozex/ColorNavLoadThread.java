/*
 * Loads the app list on a background thread, appends it to the activity's loadedItems, and then
 * posts ColorNavUpdateRunnable to the UI thread to display it. The list comes from the cached
 * apps.obj file when that file yields entries, and otherwise from AppHelper.getInstalledApps.
 */
package com.bralaza.dozex;

import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class ColorNavLoadThread extends Thread {
    final ColorNavBarActivity activity;

    ColorNavLoadThread(ColorNavBarActivity colorNavBarActivity) {
        this.activity = colorNavBarActivity;
    }

    public void run() {
        ArrayList<AppInfo> savedApps = AppInfo.loadApps(this.activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj");
        // A null result from loadApps and an empty list are both treated as having no cache.
        if (savedApps == null || savedApps.size() <= 0) {
            this.activity.loadedItems.addAll(AppHelper.getInstalledApps(this.activity, 2));
        } else {
            PackageManager packageManager = this.activity.getPackageManager();
            Iterator<AppInfo> it = savedApps.iterator();
            while (it.hasNext()) {
                AppInfo appInfo = it.next();
                try {
                    // Cached entries can be out of date, so each app's iced flag is read again
                    // from PackageManager; iced is true when the application is currently
                    // disabled.
                    appInfo.iced = !packageManager.getPackageInfo(appInfo.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // loadedItems is appended to, not replaced.
            this.activity.loadedItems.addAll(savedApps);
        }
        this.activity.runOnUiThread(new ColorNavUpdateRunnable(this));
    }
}
