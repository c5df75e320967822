/*
 * Works out rootGranted off the UI thread, then posts ServiceStarter. A stored isroot of "true"
 * skips the check; otherwise DozeUtil.isRootAvailable is asked and its answer saved, so a failed
 * check is retried on every start while a success is remembered.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PrefsHelper;

class RootCheckThread extends Thread {
    final MainActivity activity;
    RootCheckThread(MainActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.rootGranted = Boolean.parseBoolean(PrefsHelper.getString(activity, "setting", "isroot", "false"));
        if (!activity.rootGranted) {
            activity.rootGranted = DozeUtil.isRootAvailable();
            PrefsHelper.putString(activity, "setting", "isroot", activity.rootGranted + "");
        }
        activity.handler.post(new ServiceStarter(this));
    }
}
