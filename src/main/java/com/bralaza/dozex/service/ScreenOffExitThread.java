/*
 * Appends an am force-stop command for each forceStopList app except the current foreground
 * package to the caller's list, which is modified in place. It then runs the whole list as one
 * batch.
 */
package com.bralaza.dozex.service;

import android.util.Log;

import com.bralaza.dozex.util.CommandRunner;

import java.util.Iterator;
import java.util.List;

class ScreenOffExitThread extends Thread {
	final List commands;
	final WatchDogService service;

	ScreenOffExitThread(WatchDogService watchdogservice, List list) {
		this.service = watchdogservice;
		this.commands = list;
	}

	public void run() {
		String app;
		Iterator it = this.service.forceStopList.iterator();
		while (it.hasNext()) {
			app = (String) it.next();
			if (!NewWatchDogService.currentPackage.equals(app)) {
				this.commands.add("am force-stop " + app);
				Log.e("DOZE", "关屏强退" + app);
			}
		}
		CommandRunner.execCommandList(this.commands, true, false);
	}
}
