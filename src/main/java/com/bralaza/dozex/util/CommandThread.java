/*
 * Runs one shell command through CommandRunner on its own thread, so callers don't wait.
 */
package com.bralaza.dozex.util;

final class CommandThread extends Thread {
    final String command;

    CommandThread(String command) {
        this.command = command;
    }

    @Override
    public void run() {
        CommandRunner.execCommand(this.command, true, false);
    }
}
