/*
 * Calls AppHelper.getInstalledApps for the receiver's service off the main thread, then resets the
 * isaddnewapp setting to "0".
 */
package com.bralaza.dozex.service;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.PrefsHelper;

class AppInitThread extends Thread {

	final WatchDogReceiver receiver;

	AppInitThread(WatchDogReceiver watchDogReceiver) {
		this.receiver = watchDogReceiver;
	}

	public void run() {
		AppHelper.getInstalledApps(this.receiver.service, 2);
		PrefsHelper.putString(this.receiver.service,"setting", "isaddnewapp",
				"0");
	}
}
