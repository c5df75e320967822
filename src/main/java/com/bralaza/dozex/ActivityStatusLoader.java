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
 * Counts the activities of every app in allApps and how many are disabled, and stores one
 * Tally per package in counts.
 */
class ActivityStatusLoader implements Runnable {
    final DisableActivityListActivity activity;

    ActivityStatusLoader(DisableActivityListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // SELinux is switched to permissive first unless getenforce already reports it. The
            // 500 ms sleep gives the started command time before components are queried.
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
                    activity.handler.post(new ActivityStatusNotifier(this));
                }
                ActivityInfo[] activities = AppHelper.getActivities(activity, app.getPackageName());
                if (activities != null && activities.length != 0) {
                    Log.i("DOZE", "infos.length------" + activities.length);
                    int disabledCount = 0;
                    String disabledNames = ComponentStateUtils.loadComponentState(app.getPackageName() + "_activity");
                    for (ActivityInfo info : activities) {
                        // Inner class names are rewritten the same way wherever a component is
                        // named: "a.B$C" becomes "a.B\$C". Lookup, saved state and pm commands
                        // must all use this form.
                        String name = info.name.replaceAll("\\$", "\\\\\\$");
                        boolean enabled = AppHelper.isComponentEnabled(info.packageName, name, pm);
                        // A component counts as disabled if the package manager says so or its
                        // name appears in the saved state string. That string is searched by
                        // substring.
                        if (!enabled || disabledNames.contains(name)) {
                            disabledCount++;
                        }
                    }
                    activity.counts.put(app.getPackageName(), new Tally(activities.length, disabledCount));
                } else {
                    // Apps without activities still get an entry, so every processed package has a
                    // Tally.
                    activity.counts.put(app.getPackageName(), new Tally(0, 0));
                }
            }
            // One more redraw once every app is counted.
            activity.handler.post(new ActivityStatusNotifier(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
