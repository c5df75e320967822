/*
 * Runs MainActivity's deep memory clean on a background thread. The start, progress and done steps
 * are posted to the UI thread in that order and share the activity's progressDialog and its two
 * MemoryInfo fields. Between them this thread builds the command list and runs it. Because
 * runOnUiThread queues each runnable, the baseline reading happens before the done step computes
 * the freed amount.
 */
package com.bralaza.dozex;

import android.content.Context;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class KillAppsThread extends Thread {
    final MainActivity activity;
    KillAppsThread(MainActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        try {
            activity.runOnUiThread(new KillAppsStartRunnable(this));

            List<String> cmds = cleanCommands(activity);

            Thread.sleep(1000L);
            activity.runOnUiThread(new KillAppsProgressRunnable(this));
            // The done step is posted only after execCommandList returns.
            CommandRunner.execCommandList(cmds, true, true);
            activity.runOnUiThread(new KillAppsDoneRunnable(this));

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The extreme clean's commands: drop caches, kill background processes and force-stop every
     * running saved app except our own ones. Also used by MemoryCleanTask.
     */
    static List<String> cleanCommands(Context context) {
        String runningApps = DozeUtil.runRootCommandTrimmed("ps");
        String appSavePath = context.getApplicationContext().getFilesDir() + File.separator + "apps.obj";
        ArrayList<AppInfo> savedApps = AppInfo.loadApps(appSavePath);

        // Null or empty saved data falls back to the installed-apps helper, the same fallback the
        // list screens use.
        if (savedApps == null || savedApps.size() == 0) {
            savedApps = new ArrayList<>();
            savedApps.addAll(AppHelper.getInstalledApps(context, 2));
        }

        List<String> cmds = new ArrayList<>();
        // sync comes first so that written data is flushed before the kernel is asked to drop its
        // caches; am kill-all then asks the activity manager to kill background processes.
        cmds.add("sync");
        cmds.add("echo 3 > /proc/sys/vm/drop_caches");
        cmds.add("am kill-all");
        // force-stop every running app except our own ones
        for (AppInfo appInfo : savedApps) {
            // The ps text is matched by substring, so a package is force-stopped when its name
            // appears anywhere in it. Packages starting with com.bralaza, such as
            // com.bralaza.dozex itself, and names containing navbarapps are always skipped.
            if (runningApps.contains(appInfo.getPackageName())
                    && !appInfo.getPackageName().startsWith("com.bralaza")
                    && !appInfo.getPackageName().contains("navbarapps")) {
                cmds.add("am force-stop " + appInfo.getPackageName());
            }
        }
        return cmds;
    }
}
