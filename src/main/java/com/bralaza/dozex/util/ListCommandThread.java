/*
 * Runs a list of shell commands through `CommandRunner.execCommandList` as one batch on its own
 * thread.
 */
package com.bralaza.dozex.util;

import java.util.List;

final class ListCommandThread extends Thread {
    final List commands;

    ListCommandThread(List commands) {
        this.commands = commands;
    }

    @Override
    public void run() {
        CommandRunner.execCommandList(this.commands, true, false);
    }
}
