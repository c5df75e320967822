/*
 * Reads the SELinux mode with getenforce through root and keeps the raw output in selinuxStatus.
 * Unless that output contains "permissive" in any letter case, it starts setenforce 0 on a command
 * thread.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.util.DozeUtil;

class SelinuxPermissiveThread extends Thread {
    final IceRoomActivity activity;
    SelinuxPermissiveThread(IceRoomActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.selinuxStatus = DozeUtil.runRootCommandTrimmed("getenforce");
        if (!activity.selinuxStatus.toLowerCase().contains("permissive")) {
            DozeUtil.startCommandThread("setenforce 0");
        }
    }
}
