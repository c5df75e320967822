/*
 * Sends the com.bralaza.openapp broadcast through the NewWatchDogService context each time it
 * runs.
 */
package com.bralaza.dozex.service;

import android.content.Intent;

class OpenAppRunnable implements Runnable {

    final NewWatchDogService watchDog;

    OpenAppRunnable(NewWatchDogService service) {
        watchDog = service;
    }

    public void run() {
        Intent i = new Intent("com.bralaza.openapp");
        watchDog.sendBroadcast(i);
    }
}
