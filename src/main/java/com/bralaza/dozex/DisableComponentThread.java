/*
 * Disables one service listed under a wake-up app in WatchDogService's static lists, picking it by
 * the group and child positions held in the callback. It records the state, runs "pm disable" on
 * the component, removes the entry from wakeAppServices, and schedules the activity's
 * refreshRunnable after 200 ms.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.ComponentStateUtils;

class DisableComponentThread extends Thread {
    final DisableConfirmCallback callback;

    DisableComponentThread(DisableConfirmCallback disableConfirmCallback) {
        this.callback = disableConfirmCallback;
    }

    public void run() {
        // wakeApps is indexed by groupPosition, and wakeAppServices is keyed by that app's label.
        // Both must still match the list the user tapped, because the positions were captured at
        // tap time.
        String packageName = WatchDogService.wakeApps.get(this.callback.groupPosition).packageName;
        String serviceName = WatchDogService.wakeAppServices.get(WatchDogService.wakeApps.get(this.callback.groupPosition).label).get(this.callback.childPosition);
        // Removes a leading "package/" part, e.g. "com.x/com.x.S" with package "com.x" gives
        // "com.x.S".
        serviceName = serviceName.replace(packageName + "/", "");
        // Every "$" gets a "\" in front of it, so "a.B$C" becomes "a.B\$C".
        serviceName = serviceName.replaceAll("\\$", "\\\\\\$");
        ComponentStateUtils.saveComponentState(packageName, serviceName, true, 0);
        // The pm command uses the list entry (package/name) rather than serviceName, its "$" escaped alike.
        CommandRunner.execCommand("pm  disable " + WatchDogService.wakeAppServices.get(WatchDogService.wakeApps.get(this.callback.groupPosition).label).get(this.callback.childPosition).replace("$", "\\$"), true, false);
        // The entry is removed by position only after the pm command, so the child index still
        // points at the same service for that command.
        WatchDogService.wakeAppServices.get(WatchDogService.wakeApps.get(this.callback.groupPosition).label).remove(this.callback.childPosition);
        this.callback.parent.activity.handler.postDelayed(this.callback.parent.activity.refreshRunnable, 200);
    }
}
