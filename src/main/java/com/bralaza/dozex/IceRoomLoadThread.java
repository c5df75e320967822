/*
 * Fills the ice room's appList on a background thread, then posts IceRoomLoadedRunnable to the UI
 * thread. It prefers the saved list in apps.obj, setting each entry's iced flag to whether the
 * package is disabled, and falls back to the installed-apps helper when the file yields nothing.
 */
package com.bralaza.dozex;

import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;

import java.io.File;
import java.util.ArrayList;

class IceRoomLoadThread extends Thread {
    final IceRoomActivity activity;
    IceRoomLoadThread(IceRoomActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        String appSavePath = activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj";
        ArrayList<AppInfo> savedApps = AppInfo.loadApps(appSavePath);

        // Under the lock that the back key clears the list with.
        synchronized (activity.appList) {
            if (savedApps != null && savedApps.size() > 0) {
                PackageManager pm = activity.getPackageManager();
                // an app counts as iced when it is disabled
                for (AppInfo app : savedApps) {
                    try {
                        // An uninstalled package throws NameNotFoundException, which is only
                        // logged; the entry keeps its saved iced flag and is still added to the
                        // list.
                        app.iced = !pm.getPackageInfo(app.getPackageName(),
                                PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS)
                                .applicationInfo.enabled;
                    } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }
                }
                activity.appList.addAll(savedApps);
            } else {
                activity.appList.addAll(AppHelper.getInstalledApps(activity, 2));
            }
        }

        // Posted only after the lock is released and the list is filled.
        activity.runOnUiThread(new IceRoomLoadedRunnable(this));
    }
}
