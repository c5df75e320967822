/*
 * Turns the packages saved under "whitelistpak" into idle-whitelist commands: additions when
 * `enable` is true, removals otherwise. `DozeUtil.applyWhitelist` runs it on a single-thread
 * queue.
 */
package com.bralaza.dozex.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final class WhitelistThread extends Thread {
    final Context context;
    final boolean enable;
    // Read when the thread is made, so a removal made before the list is replaced removes the old
    // list.
    final String packages;

    WhitelistThread(Context context, boolean enable) {
        this.context = context;
        this.enable = enable;
        this.packages = PrefsHelper.getString(context, "setting", "whitelistpak", "");
    }

    @Override
    public void run() {

        if (packages.length() > 0) {
            // The saved value is "&"-separated, so "a.b&c.d" with `enable` true yields "dumpsys
            // deviceidle whitelist +a.b" and "dumpsys deviceidle whitelist +c.d", sent as one
            // list.
            String[] apps = packages.split("&");

            if (apps != null && apps.length > 0) {
                List commands = new ArrayList();
                String operation = this.enable ? "+" : "-";

                for (String app : apps) {
                    commands.add("dumpsys deviceidle whitelist " + operation + app);
                }
                CommandRunner.execCommandList(commands, true, false);
            }
        }
    }
}
