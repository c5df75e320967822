/*
 * Starts a ForceExitThread when the exit list is not empty, no check is running and at least 2000
 * ms have passed since lastTime.
 */
package com.bralaza.dozex.service;

class WatchDogCheckRunnable implements Runnable {

    final WatchDogService watchDog;

    WatchDogCheckRunnable(WatchDogService service) {
        watchDog = service;
    }

    public void run() {
        if (watchDog.exitList.size() != 0 && !watchDog.isChecking
                && System.currentTimeMillis() - watchDog.lastTime >= 2000) {
            new ForceExitThread(this).start();
        }
    }
}
