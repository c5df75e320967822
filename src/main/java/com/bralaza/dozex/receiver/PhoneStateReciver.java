/*
 * Keeps the static callActive flag up to date from call-state broadcasts.
 */
package com.bralaza.dozex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Registered by DozeService for PHONE_STATE and NEW_OUTGOING_CALL. callActive is true while a call
 * rings, is up or is being placed, so the sensors are not stopped during a call.
 */
public class PhoneStateReciver extends BroadcastReceiver {
    public static boolean callActive = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The outgoing-call broadcast carries no state extra, so it sets the flag directly.
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            callActive = true;
        } else {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // A broadcast without EXTRA_STATE leaves the flag as it was; RINGING and OFFHOOK set
            // it, IDLE clears it.
            if (state != null) {
                callActive = !TelephonyManager.EXTRA_STATE_IDLE.equals(state);
            }
        }
    }
}
