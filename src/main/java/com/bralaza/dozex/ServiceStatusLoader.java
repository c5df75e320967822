package com.bralaza.dozex;

import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

/**
 * Counts the services of every app in loadedItems and how many are disabled, and stores one Tally
 * per package in serviceCounts.
 */
class ServiceStatusLoader implements Runnable {
    final DisableServiceListActivity activity;

    ServiceStatusLoader(DisableServiceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // SELinux is switched to permissive first unless getenforce already reports it. The
            // 500 ms sleep gives the started command time. The mode read on the first run is kept
            // for the restore: a run after the bulk disable would read the permissive mode set here.
            if (activity.selinuxMode.length() == 0) {
                activity.selinuxMode = DozeUtil.runRootCommandTrimmed("getenforce");
            }
            if (!activity.selinuxMode.toLowerCase().contains("permissive")) {
                DozeUtil.startCommandThread("setenforce 0");
                Thread.sleep(500L);
            }
            activity.serviceCounts.clear();
            PackageManager pm = activity.getApplication().getPackageManager();
            int progress = 0;
            for (AppInfo app : activity.loadedItems) {
                // Redraws every 10th app, so for 25 apps after the 10th and 20th.
                progress++;
                if (progress % 10 == 0) {
                    activity.handler.post(new ServiceStatusNotifier(this));
                }
                ServiceInfo[] services = AppHelper.getServices(activity, app.getPackageName());
                if (services != null && services.length != 0) {
                    int disabledCount = 0;
                    // Service state is keyed by the bare package name. This matches
                    // ServiceToggleClickListener and ServiceBlockerThread.
                    String disabledNames = ComponentStateUtils.loadComponentState(app.getPackageName());
                    for (ServiceInfo info : services) {
                        String name = info.name.replaceAll("\\$", "\\\\\\$");
                        boolean enabled = AppHelper.isComponentEnabled(info.packageName, name, pm);
                        if (!enabled || disabledNames.contains(name)) {
                            disabledCount++;
                        }
                    }
                    activity.serviceCounts.put(app.getPackageName(), new Tally(services.length, disabledCount));
                } else {
                    activity.serviceCounts.put(app.getPackageName(), new Tally(0, 0));
                }
            }
            // One more redraw once every app is counted.
            activity.handler.post(new ServiceStatusNotifier(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
