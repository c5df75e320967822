/*
 * Runs on its own thread: it calls AppHelper.getInstalledApps with the service as context, then
 * stores "0" under setting/isaddnewapp.
 */
package com.bralaza.dozex.service;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.PrefsHelper;

class AddNewAppResetThread extends Thread {

    final StartService startService;

    AddNewAppResetThread(StartService service) {
        startService = service;
    }

    public void run() {
        AppHelper.getInstalledApps(startService, 2);
        PrefsHelper.putString(startService, "setting", "isaddnewapp", "0");
    }
}
