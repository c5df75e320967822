/*
 * Sends a broadcast with the action com.bralaza.getonofftime from MainActivity; whichever receiver
 * listens for that action handles it, and no reply is awaited here.
 */
package com.bralaza.dozex;

import android.content.Intent;

class SendOnOffTimeBroadcastRunnable implements Runnable {
    final MainActivity activity;
    SendOnOffTimeBroadcastRunnable(MainActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        Intent getOnOffTimeIntent = new Intent();
        getOnOffTimeIntent.setAction("com.bralaza.getonofftime");
        activity.sendBroadcast(getOnOffTimeIntent);
    }
}
