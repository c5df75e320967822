package com.bralaza.dozex;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The extreme clean started from the home-screen shortcut: drops caches, kills background
 * processes and force-stops every running saved app except this app's own, as KillAppsThread does
 * for the main screen. The freed memory is shown in a toast and EmptyActivity finishes.
 */
class MemoryCleanTask extends Thread {
    final EmptyActivity owner;
    ActivityManager activityManager;
    ActivityManager.MemoryInfo memInfoBefore = new ActivityManager.MemoryInfo();
    ActivityManager.MemoryInfo memInfoAfter = new ActivityManager.MemoryInfo();

    MemoryCleanTask(EmptyActivity owner) {
        this.owner = owner;
        this.activityManager = (ActivityManager) owner.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public void run() {
        try {
            owner.runOnUiThread(new ShowCleanDialogTask(this));

            String runningApps = DozeUtil.runRootCommandTrimmed("ps");
            String appSavePath = owner.getApplicationContext().getFilesDir() + File.separator + "apps.obj";
            ArrayList<AppInfo> savedApps = AppInfo.loadApps(appSavePath);

            if (savedApps == null || savedApps.size() == 0) {
                savedApps = new ArrayList<>();
                savedApps.addAll(AppHelper.getInstalledApps(owner, 2));
            }

            List<String> cmds = new ArrayList<>();
            cmds.add("sync");
            cmds.add("echo 3 > /proc/sys/vm/drop_caches");
            cmds.add("am kill-all");
            for (AppInfo appInfo : savedApps) {
                if (runningApps.contains(appInfo.getPackageName())
                        && !appInfo.getPackageName().startsWith("com.bralaza")
                        && !appInfo.getPackageName().contains("navbarapps")) {
                    cmds.add("am force-stop " + appInfo.getPackageName());
                }
            }

            Thread.sleep(1000L);
            owner.runOnUiThread(new CleanStartTask(this));
            CommandRunner.execCommandList(cmds, true, true);
            owner.runOnUiThread(new MemoryFreedToastTask(this));

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
