/*
 * Loads the running-app list for RunProgressListActivity off the UI thread. It reads the ps output
 * and the cached or installed apps, then refreshes every app's iced flag. Running apps that are
 * not iced go into selectedList, and RunProgressUpdater is posted to the UI thread.
 */
package com.bralaza.dozex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;

class RunProgressLoadThread extends Thread {
    final RunProgressListActivity activity;
    
    RunProgressLoadThread(RunProgressListActivity activity) {
        this.activity = activity;
    }
    
    public void run() {
        activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
        ArrayList<AppInfo> list = AppInfo.loadApps(activity.getApplicationContext().getFilesDir() + File.separator + "apps.obj");
        // Filled and walked under the lock that the back key clears the lists with.
        synchronized (activity.allList) {
            // Unlike AppLoadThread, iced is refreshed for apps from both sources, not only for
            // cached entries.
            if (list == null || list.size() <= 0) {
                activity.allList.addAll(AppHelper.getInstalledApps(activity, 2));
            } else {
                activity.allList.addAll(list);  
            }
            PackageManager pm=activity.getPackageManager();
            PackageInfo pInfo;
            for (AppInfo info:activity.allList) {
                try {
                    pInfo=pm.getPackageInfo(info.getPackageName(), PackageManager.GET_SERVICES|PackageManager.GET_DISABLED_COMPONENTS);
                    info.iced = !pInfo.applicationInfo.enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // This is a substring match on the whole ps text. Iced apps are left out even when
                // their name appears.
                if (activity.psOutput.contains(info.getPackageName())&&!info.iced) {
                    activity.selectedList.add(info);
                }
            }
        }
        // reloadApps runs after the lock is released and before the UI update is queued.
        activity.reloadApps();
        activity.runOnUiThread(new RunProgressUpdater(this));
    }
}
