package com.bralaza.dozex;

import com.bralaza.dozex.util.CommandRunner;

/**
 * Runs four test steps about one second apart. commands must hold at least four entries.
 */
class DozeStateTestThread extends Thread {
    final DozeStateTestActivity activity;
    final String[] commands;

    DozeStateTestThread(DozeStateTestActivity activity, String[] commands) {
        this.activity = activity;
        this.commands = commands;
    }

    @Override
    public void run() {
        for (int i = 0; i < 4; i++) {
            try {
                // Incremented before each step. DozeStateDumpTask uses it to pick that step's
                // label.
                activity.testStep++;
                CommandRunner.execCommand(commands[i], true, false);
                // The state dump is scheduled 600 ms after each command, inside the 1000 ms step
                // pause.
                activity.handler.postDelayed(activity.refreshTask, 600L);
                Thread.sleep(1000L);
                // Stops early once the activity is gone. An interrupt only skips the rest of that
                // step's pause.
                if (activity.isDestroyed()) {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
