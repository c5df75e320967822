package com.bralaza.dozex;

/**
 * Posted to the UI thread so the adapter redraws with the counts gathered so far.
 */
class ServiceStatusNotifier implements Runnable {
    final ServiceStatusLoader loader;

    ServiceStatusNotifier(ServiceStatusLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.appAdapter.notifyDataSetChanged();
    }
}
