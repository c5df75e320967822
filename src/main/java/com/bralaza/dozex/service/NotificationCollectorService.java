/*
 * Mirrors the notifications on screen in a key-to-notification map and derives shared static flags
 * from it. Posts set alarmSoon and musicActive and add the package to notifyPackages. A removal
 * rescans what is left to clear those flags. Once a package has no notification left, it is
 * dropped and may get a ForceStopThread.
 */
package com.bralaza.dozex.service;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Follows the notifications shown: an alarm clock about to ring and music playing keep the doze
 * cycle from starting, and an app kept by the back-exit list for its notification is stopped once
 * its last notification goes.
 */
public class NotificationCollectorService extends NotificationListenerService {

    public static boolean isRunning = false;
    public static boolean alarmSoon = false;
    public static boolean musicActive = false;
    public static HashSet<String> notifyPackages = new HashSet<>();
    public static HashSet<String> keptPackages = new HashSet<>();
    public static HashSet<String> pendingPackages = new HashSet<>();

    // notification key -> notification, for those showing now
    private final HashMap<String, StatusBarNotification> shown = new HashMap<>();

    static boolean isAlarm(StatusBarNotification sbn) {
        // Any notification from a package whose name contains "clock" counts, whatever its
        // category.
        return Notification.CATEGORY_ALARM.equals(sbn.getNotification().category)
                || sbn.getPackageName().contains("clock");
    }

    static boolean isMedia(StatusBarNotification sbn) {
        return Notification.CATEGORY_TRANSPORT.equals(sbn.getNotification().category)
                || sbn.getNotification().extras.containsKey(Notification.EXTRA_MEDIA_SESSION);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        isRunning = true;
        // Replays what is already showing, so the map and flags are right from the moment of
        // connecting.
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                onNotificationPosted(sbn);
            }
        }
    }

    @Override
    public void onListenerDisconnected() {
        isRunning = false;
        super.onListenerDisconnected();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Keyed by notification key, so an update of a shown notification replaces it instead of
        // adding one.
        shown.put(sbn.getKey(), sbn);
        notifyPackages.add(sbn.getPackageName());
        if (isAlarm(sbn)) {
            alarmSoon = true;
        }
        if (isMedia(sbn)) {
            musicActive = true;
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        shown.remove(sbn.getKey());
        String pkg = sbn.getPackageName();
        boolean pkgLeft = false;
        boolean alarmLeft = false;
        boolean mediaLeft = false;
        for (StatusBarNotification s : shown.values()) {
            pkgLeft |= s.getPackageName().equals(pkg);
            alarmLeft |= isAlarm(s);
            mediaLeft |= isMedia(s);
        }
        // Flags are recomputed only when the removed notification was of that kind; removing a
        // chat message leaves alarmSoon as it was.
        if (isAlarm(sbn)) {
            alarmSoon = alarmLeft;
        }
        if (isMedia(sbn)) {
            musicActive = mediaLeft;
        }
        // Another notification from the same package keeps it listed and running.
        if (pkgLeft) {
            return;
        }
        notifyPackages.remove(pkg);
        // the app was left running only for this notification
        if (keptPackages.remove(pkg) && !pkg.equals(NewWatchDogService.currentPackage)) {
            pendingPackages.add(pkg);
            new ForceStopThread(this, sbn).start();
        }
    }
}
