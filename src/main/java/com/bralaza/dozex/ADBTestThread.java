/*
 * Keeps the blocking shell call off the UI thread, then posts the result through the activity's
 * handler, since the view may only be changed on the UI thread.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.util.CommandRunner;

/**
 * Runs the command as root off the UI thread and hands its output to ADBTestResultTask.
 */
class ADBTestThread extends Thread {
    final ADBTestActivity activity;
    final String command;

    ADBTestThread(ADBTestActivity activity, String command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void run() {
        String output = CommandRunner.execCommand(command, true, true).output;
        activity.handler.post(new ADBTestResultTask(activity, command, output));
    }
}
