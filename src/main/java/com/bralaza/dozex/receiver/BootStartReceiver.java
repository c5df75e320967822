/*
 * Starts the app's services after boot: the doze service only when the stored settings allow it,
 * and StartService every time.
 */
package com.bralaza.dozex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralaza.dozex.util.PrefsHelper;
import com.bralaza.dozex.service.DozeService;
import com.bralaza.dozex.service.StartService;


public class BootStartReceiver extends BroadcastReceiver {

    /**
     * Returns early unless isselfstop holds exactly "false", or when DozeService already reports
     * running. It then needs auto-start to be "true", isroot to parse as true, and at least one of
     * kpjg or gpjg to be positive (defaults 180 and 480). A stored value that is not an integer
     * makes parseInt throw.
     */
    public static void startDoze(Context context) {
        if (!PrefsHelper.getString(context, "setting", "isselfstop", "true").equals("false")
                || DozeService.running) {
            return;
        }
        String isAutoStart = PrefsHelper.getString(context, "setting", "isautostart", "true");
        boolean isRoot = Boolean.parseBoolean(PrefsHelper.getString(context, "setting", "isroot", "false"));
        int kpjg = Integer.parseInt(PrefsHelper.getString(context, "setting", "kpjg", "180"));
        int gpjg = Integer.parseInt(PrefsHelper.getString(context, "setting", "gpjg", "480"));
        if (isAutoStart.equals("true") && isRoot && (kpjg > 0 || gpjg > 0)) {
            Intent intent = new Intent(context, DozeService.class);
            context.startService(intent);
        }
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            startDoze(context);
            // StartService is started on every boot, even when startDoze declined, with a
            // "bootstart" extra holding an empty string.
            Intent startIntent = new Intent(context,StartService.class);
            startIntent.putExtra("bootstart", "");
            context.startService(startIntent);
        }
	}
}
