/*
 * Runs one force-stop pass in the background: it takes the watchdog's exitList, removes apps that
 * must be spared, and stops the remaining candidates in a single am force-stop batch. isChecking
 * is held true during the pass, and lastTime is stamped at the end. The pass consumes the
 * pendingApps that WatchDogReceiver queued and rebuilds wakeupApps.
 */
package com.bralaza.dozex.service;

import android.util.Log;

import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class ForceExitThread extends Thread {

	final WatchDogCheckRunnable checkRunnable;

	ForceExitThread(WatchDogCheckRunnable runnable) {
		this.checkRunnable = runnable;
	}

	public void run() {
		// true when no running processes were found; then only apps listed in DozeUtil.logBuffer are stopped
		boolean noProcessList = false;
		checkRunnable.watchDog.isChecking = true;
		Log.e("DOZE", "开始exit");
		// Works on a copy, so the removals below leave exitList untouched; ignored apps are never
		// stopped by this pass.
		HashSet<String> exitlist = new HashSet<String>(checkRunnable.watchDog.exitList);
		exitlist.removeAll(WatchDogService.ignoredApps);
		checkRunnable.watchDog.wakeupApps.clear();
		HashSet running = new HashSet();
		// The process list is read only in exitProgressMode, in the first 35,000 ms after
		// bootTime, or when xSwitchEnabled is set. In the xSwitch case the list fills wakeupApps
		// only, so running ends up holding just pendingApps.
		if (WatchDogService.exitProgressMode
				|| System.currentTimeMillis() - WatchDogService.bootTime < 1000 * 35) {
			running.addAll(DozeUtil.getRunningProcessNames());
			if (running.size() == 0)
				noProcessList = true;
			checkRunnable.watchDog.wakeupApps.addAll(running);
		} else if (NewWatchDogService.xSwitchEnabled) {
			checkRunnable.watchDog.wakeupApps.addAll(DozeUtil.getRunningProcessNames());
			if (checkRunnable.watchDog.wakeupApps.size() == 0)
				noProcessList = true;

		}
		// Queued apps count as candidates even without a process listing, and the queue is
		// consumed here.
		running.addAll(checkRunnable.watchDog.pendingApps);
		checkRunnable.watchDog.pendingApps.clear();
		if (NewWatchDogService.currentPackage.length() > 0) {
			Log.i("DOZE", "返回键点击....0000  "
					+ NewWatchDogService.currentPackage);
			exitlist.remove(NewWatchDogService.currentPackage);
		}
		// An exitNoNotifyList app that currently has a notification is spared and recorded in
		// keptPackages.
		if (NotificationCollectorService.notifyPackages.size() > 0) {
			String app = "";
			for (Iterator i = checkRunnable.watchDog.exitNoNotifyList.iterator(); i.hasNext();) {
				app = (String) i.next();
				if (NotificationCollectorService.notifyPackages.contains(app)) {
					exitlist.remove(app);
					NotificationCollectorService.keptPackages.add(app);
				}
			}
		}
		// Apps opened from another app (the values of launchedApps) are spared while their
		// launcher's entry remains.
		if (NewWatchDogService.launchedApps.size() > 0) {
			for (String key : NewWatchDogService.launchedApps.keySet()) {
				Log.i("DOZE", "exit " + " " + key);
				exitlist.removeAll(NewWatchDogService.launchedApps.get(key));
			}
		}
		if (noProcessList) {
			List cmds = new ArrayList();
			Iterator it = exitlist.iterator();
			while (it.hasNext()) {
				String app = (String) it.next();
				if (DozeUtil.logBuffer.indexOf(app) > -1) {
					cmds.add("am force-stop " + app);
					Log.e("DOZE", "强退1" + app);
					checkRunnable.watchDog.wakeupApps.remove(app);
				}
			}
			CommandRunner.execCommandList(cmds, true, false);
		} else {
			// The candidates are intersected with the exit list: running {a,b} with exitlist {b,c}
			// stops only b.
			running.retainAll(exitlist);
			List cmds = new ArrayList();
			Iterator it = running.iterator();
			while (it.hasNext()) {
				String app = (String) it.next();
				cmds.add("am force-stop " + app);
				Log.e("DOZE", "强退2" + app);
				checkRunnable.watchDog.wakeupApps.remove(app);
			}
			CommandRunner.execCommandList(cmds, true, false);
		}

		Log.e("DOZE", "强退完成");
		checkRunnable.watchDog.lastTime = System.currentTimeMillis();
		checkRunnable.watchDog.isChecking = false;
	}
}
