/*
 * Runs for RootCheckThread and marks MainActivity as ready, which lets SwitchCheckListener act on
 * toggles. Only then does it check the version and start StartService.
 */
package com.bralaza.dozex;

import android.content.Intent;

import com.bralaza.dozex.service.StartService;

class ServiceStarter implements Runnable {
    final RootCheckThread owner;
    
    ServiceStarter(RootCheckThread owner) {
        this.owner = owner;
    }

    public void run() {
        owner.activity.isReady = true;
        owner.activity.checkVersion();
        Intent dozeIntent = new Intent(owner.activity, StartService.class);
        owner.activity.startService(dozeIntent);
    }
}
