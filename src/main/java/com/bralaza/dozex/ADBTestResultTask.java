/*
 * Carries a command and its output from the worker thread and, when run, writes both to the
 * activity's output view, with the command first after "# ".
 */
package com.bralaza.dozex;

/**
 * Shows the command and its output on the UI thread.
 */
class ADBTestResultTask implements Runnable {
    final ADBTestActivity activity;
    final String command;
    final String output;

    ADBTestResultTask(ADBTestActivity activity, String command, String output) {
        this.activity = activity;
        this.command = command;
        this.output = output;
    }

    @Override
    public void run() {
        activity.outputText.setText("# " + command + "\n" + output);
    }
}
