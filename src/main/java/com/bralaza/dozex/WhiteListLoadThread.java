/*
 * Loads the app list on a background thread, appends it to the activity's allApps, and then posts
 * WhiteListUpdateRunnable to the UI thread. The list comes from the cached apps.obj file when that
 * file yields entries, and otherwise from AppHelper.getInstalledApps.
 */
package com.bralaza.dozex;

import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class WhiteListLoadThread extends Thread {
    final WhiteListActivity activity;

    WhiteListLoadThread(WhiteListActivity whiteListActivity) {
        this.activity = whiteListActivity;
    }

    public void run() {
        ArrayList<AppInfo> cachedApps = AppInfo.loadApps(this.activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj");
        // A null result from loadApps and an empty list are both treated as having no cache.
        if (cachedApps == null || cachedApps.size() <= 0) {
            this.activity.allApps.addAll(AppHelper.getInstalledApps(this.activity, 2));
        } else {
            PackageManager packageManager = this.activity.getPackageManager();
            Iterator<AppInfo> it = cachedApps.iterator();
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
            // allApps is appended to, not replaced.
            this.activity.allApps.addAll(cachedApps);
        }
        this.activity.runOnUiThread(new WhiteListUpdateRunnable(this));
    }
}
