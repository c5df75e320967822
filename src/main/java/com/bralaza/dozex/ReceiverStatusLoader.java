package com.bralaza.dozex;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

/**
 * Counts the receivers of every app in allApps and how many are disabled, and stores one
 * Tally per package in counts.
 */
class ReceiverStatusLoader implements Runnable {
    final DisableReceiverListActivity activity;

    ReceiverStatusLoader(DisableReceiverListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // SELinux is switched to permissive first unless getenforce already reports it. The
            // 500 ms sleep gives the started command time before receivers are queried.
            activity.selinuxMode = DozeUtil.runRootCommandTrimmed("getenforce");
            if (!activity.selinuxMode.toLowerCase().contains("permissive")) {
                DozeUtil.startCommandThread("setenforce 0");
                Thread.sleep(500L);
            }
            // Counts are rebuilt from scratch, so packages dropped from allApps lose their
            // entry.
            activity.counts.clear();
            PackageManager pm = activity.getApplication().getPackageManager();
            int progress = 0;
            for (AppInfo app : activity.allApps) {
                // Redraws every 10th app so the list fills in while loading. For 25 apps it
                // redraws after the 10th and 20th.
                progress++;
                if (progress % 10 == 0) {
                    activity.handler.post(new ReceiverStatusNotifier(this));
                }
                ActivityInfo[] receivers = AppHelper.getReceivers(activity, app.getPackageName());
                if (receivers != null && receivers.length != 0) {
                    Log.i("DOZE", "infos.length------" + receivers.length);
                    int disabledCount = 0;
                    // Receiver state is stored under the package name plus "_receiver". This key
                    // must match the one used by the toggle.
                    String disabledNames = ComponentStateUtils.loadComponentState(app.getPackageName() + "_receiver");
                    for (ActivityInfo info : receivers) {
                        String name = info.name.replaceAll("\\$", "\\\\\\$");
                        boolean enabled = AppHelper.isComponentEnabled(info.packageName, name, pm);
                        // A receiver counts as disabled if the package manager says so or its
                        // escaped name appears in the saved state string.
                        if (!enabled || disabledNames.contains(name)) {
                            disabledCount++;
                        }
                    }
                    activity.counts.put(app.getPackageName(), new Tally(receivers.length, disabledCount));
                } else {
                    activity.counts.put(app.getPackageName(), new Tally(0, 0));
                }
            }
            // One more redraw once every app is counted.
            activity.handler.post(new ReceiverStatusNotifier(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
