package com.bralaza.dozex;

/**
 * Posted to the UI thread so the adapter redraws with the counts gathered so far.
 */
class ReceiverStatusNotifier implements Runnable {
    final ReceiverStatusLoader loader;

    ReceiverStatusNotifier(ReceiverStatusLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.activity.adapter.notifyDataSetChanged();
    }
}
