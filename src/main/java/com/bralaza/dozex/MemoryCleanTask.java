/*
 * Runs on its own thread and hands every view change to the UI thread. It shows the dialog, builds
 * the commands from KillAppsThread.cleanCommands, waits a second and posts CleanStartTask. It then
 * runs the whole list in one call and posts MemoryFreedToastTask.
 */
package com.bralaza.dozex;

import android.app.ActivityManager;
import android.content.Context;

import com.bralaza.dozex.util.CommandRunner;

import java.util.List;

/**
 * The extreme clean started from the home-screen shortcut: drops caches, kills background
 * processes and force-stops every running saved app except this app's own, as KillAppsThread does
 * for the main screen. The freed memory is shown in a toast and EmptyActivity finishes.
 */
class MemoryCleanTask extends Thread {
    final EmptyActivity owner;
    ActivityManager activityManager;
    /**
     * Separate objects, so one memory reading does not overwrite the other.
     */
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

            // Built on this worker thread, not on the UI thread.
            List<String> cmds = KillAppsThread.cleanCommands(owner);

            Thread.sleep(1000L);
            owner.runOnUiThread(new CleanStartTask(this));
            CommandRunner.execCommandList(cmds, true, true);
            owner.runOnUiThread(new MemoryFreedToastTask(this));

        } catch (InterruptedException e) {
            // An interrupt during the pause ends the run before the commands, so nothing is
            // cleaned and no toast is posted.
            e.printStackTrace();
        }
    }
}
