/*
 * Waits half a second, then force-stops the package that posted the given notification with a
 * shell am force-stop command and removes it from NotificationCollectorService.pendingPackages.
 * The app's own package and WatchDogService.ignoredApps are skipped. An interrupt during the wait
 * ends the thread without stopping anything.
 */
package com.bralaza.dozex.service;

import android.service.notification.StatusBarNotification;

import com.bralaza.dozex.util.DozeUtil;

class ForceStopThread extends Thread {

    final NotificationCollectorService collector;

    final StatusBarNotification notification;

    ForceStopThread(NotificationCollectorService svc, StatusBarNotification sbn) {
        collector = svc;
        notification = sbn;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
            if (!NewWatchDogService.ownPackage.equals(notification.getPackageName())
                    && !WatchDogService.ignoredApps.contains(notification.getPackageName())) {
                DozeUtil.runCommandInThread("am force-stop " + notification.getPackageName());
                NotificationCollectorService.pendingPackages.remove(notification.getPackageName());
            }
        } catch (InterruptedException e) {
        }
    }
}
