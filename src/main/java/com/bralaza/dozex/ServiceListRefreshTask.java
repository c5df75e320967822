package com.bralaza.dozex;

/**
 * Restarts the list loading on the activity's handler thread.
 */
class ServiceListRefreshTask implements Runnable {
    final ServiceStateListener listener;

    ServiceListRefreshTask(ServiceStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.startLoading();
    }
}
