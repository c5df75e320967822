/*
 * Sends broadcasts through the watchdog service. If closeInstallPending is set, it first sends
 * closeinstall and clears the flag, so that broadcast goes out once per setting. The back-key
 * broadcast goes out on every run.
 */
package com.bralaza.dozex.service;

import android.content.Intent;

class BackKeyRunnable implements Runnable {

    final NewWatchDogService watchDog;

    BackKeyRunnable(NewWatchDogService service) {
        watchDog = service;
    }

    public void run() {
        if (watchDog.closeInstallPending) {
            Intent i = new Intent("com.bralaza.dozex.closeinstall");
            watchDog.sendBroadcast(i);
            watchDog.closeInstallPending = false;
        }
        Intent i = new Intent("com.bralaza.backkey");
        watchDog.sendBroadcast(i);
    }
}
