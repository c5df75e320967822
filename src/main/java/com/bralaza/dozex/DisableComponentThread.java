package com.bralaza.dozex;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.ComponentStateUtils;

import java.util.ArrayList;

class DisableComponentThread extends Thread {
    final DisableConfirmCallback callback;

    DisableComponentThread(DisableConfirmCallback disableConfirmCallback) {
        this.callback = disableConfirmCallback;
    }

    public void run() {
        // groupPosition indexes WatchDogService.wakeApps. childPosition indexes the service list
        // stored under that app's label.
        String packageName = ((AppInfo) WatchDogService.wakeApps.get(this.callback.groupPosition)).packageName;
        String str = (String) ((ArrayList) WatchDogService.wakeAppServices.get(((AppInfo) WatchDogService.wakeApps.get(this.callback.groupPosition)).label)).get(this.callback.childPosition);
        str = str.replace(packageName + "/", "");
        // Every "$" gets a "\" in front of it, so "a.B$C" becomes "a.B\$C".
        str = str.replaceAll("\\$", "\\\\\\$");
        ComponentStateUtils.saveComponentState(packageName, str, true, 0);
        // The pm command uses the list entry (package/name) rather than str, its "$" escaped alike.
        CommandRunner.execCommand("pm  disable " + ((String) ((ArrayList) WatchDogService.wakeAppServices.get(((AppInfo) WatchDogService.wakeApps.get(this.callback.groupPosition)).label)).get(this.callback.childPosition)).replace("$", "\\$"), true, false);
        ((ArrayList) WatchDogService.wakeAppServices.get(((AppInfo) WatchDogService.wakeApps.get(this.callback.groupPosition)).label)).remove(this.callback.childPosition);
        // Refreshes through the activity's handler after 200 ms.
        this.callback.parent.activity.handler.postDelayed(this.callback.parent.activity.refreshRunnable, 200);
    }
}
