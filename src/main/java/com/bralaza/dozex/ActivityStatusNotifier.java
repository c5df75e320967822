package com.bralaza.dozex;

/**
 * Posted to the UI thread so the adapter redraws with the counts gathered so far.
 */
class ActivityStatusNotifier implements Runnable {
    final ActivityStatusLoader loader;

    ActivityStatusNotifier(ActivityStatusLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.adapter.notifyDataSetChanged();
    }
}
