/*
 * Calls stopSelf on the wrapped StartService whenever it runs, so a handler can post the stop.
 */
package com.bralaza.dozex.service;

class StopSelfRunnable implements Runnable {

    final StartService startService;

    StopSelfRunnable(StartService service) {
        startService = service;
    }

    public void run() {
        startService.stopSelf();
    }
}
