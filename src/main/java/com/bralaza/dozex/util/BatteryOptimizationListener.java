/*
 * Dialog button handler that opens the system settings screen listing battery optimization
 * exemptions, starting it from the Context given when the listener was built.
 */
package com.bralaza.dozex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class BatteryOptimizationListener implements DialogInterface.OnClickListener {
    final Context context;
    BatteryOptimizationListener(Context context){
        this.context=context;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        context.startActivity(intent);
    }
}
