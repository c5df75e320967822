package com.bralaza.dozex;

import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentFilter;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.ComponentStateUtils;

import java.util.ArrayList;

/**
 * Disables, per app, every enabled service that ComponentFilter selects. Progress is posted to the
 * dialog and BlockFinishedTask follows at the end.
 */
class ServiceBlockerThread extends Thread {
    final DisableServiceListActivity activity;

    ServiceBlockerThread(DisableServiceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PackageManager pm = activity.getApplication().getPackageManager();
        for (AppInfo app : activity.appAdapter.items) {
            activity.handler.post(new BlockStartMessageTask(this, app));
            ServiceInfo[] services = AppHelper.getServices(activity, app.getPackageName());
            // Saved state is read once per app. Services already recorded there are skipped.
            String disabledNames = ComponentStateUtils.loadComponentState(app.getPackageName());
            if (services != null && services.length != 0) {
                ArrayList<String> commands = new ArrayList<>();
                for (ServiceInfo info : services) {
                    String name = info.name.replaceAll("\\$", "\\\\\\$");
                    boolean enabled = AppHelper.isComponentEnabled(info.packageName, name, pm);
                    // The filter sees the raw class name, while state and command use the escaped
                    // form.
                    if (enabled && !disabledNames.contains(name) && ComponentFilter.isSuggestedToDisable(info.name)) {
                        // State is saved before the commands run, so it records the service as
                        // disabled even if the command fails.
                        ComponentStateUtils.saveComponentState(info.packageName, name, true, 0);
                        commands.add("pm disable " + info.packageName + "/" + name);
                        activity.handler.post(new BlockComponentMessageTask(this, app, name));
                    }
                }
                // All disable commands for one app run as a single batch.
                CommandRunner.execCommandList(commands, true, false);
            }
        }
        Log.i("DOZEX", "阉割完成");
        activity.handler.post(new BlockFinishedTask(this));
    }
}
