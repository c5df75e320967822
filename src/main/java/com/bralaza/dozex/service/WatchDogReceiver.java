/*
 * Handles the broadcasts that drive the watchdog: system-dialog key events, screen off and on, a
 * delayed screen-off alarm, the backkey event, app opening, app-list initialisation and exit
 * requests. It changes state shared through the WatchDogService instance and through static fields
 * of WatchDogService, NewWatchDogService, NotificationCollectorService and IceRoomActivity.
 * Stopping work is deferred by posting service.delayedCheck to service.handler. homeKeyPressed
 * links two broadcasts: CLOSE_SYSTEM_DIALOGS with reason homekey sets it, and the following
 * backkey broadcast takes the home-key path while it is still set.
 */
package com.bralaza.dozex.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.bralaza.dozex.IceRoomActivity;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PrefsHelper;
import com.bralaza.dozex.util.CommandRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WatchDogReceiver extends BroadcastReceiver {

	final WatchDogService service;

	WatchDogReceiver(WatchDogService watchdogservice) {
		this.service = watchdogservice;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
			String reason = intent.getStringExtra("reason");
			Log.i("DOZE", reason + "键点击....");
			if (reason != null) {
				// The home key arms homeKeyPressed for the next backkey broadcast. If recents was opened
				// earlier (recentsOpened), the current app is ignored instead and the flag is disarmed.
				if (reason.equals("homekey")) {
					this.service.homeKeyPressed = true;
					if (WatchDogService.recentsOpened) {
						// 如果已经点击了以前的应用 重置
						if (NewWatchDogService.currentPackage.length() > 0) {
							WatchDogService.ignoredApps.add(NewWatchDogService.currentPackage);
						}
						this.service.homeKeyPressed = false;
						NewWatchDogService.foregroundChanged = false;
						NewWatchDogService.currentPackage = "";
						Log.i("DOZE", "Recent键 打开新应用.");
					}
				} else if (reason.contains("recent")) {
					// Any reason containing "recent", such as "recentapps", only sets
					// recentsOpened; the next homekey broadcast acts on it.
					WatchDogService.recentsOpened = true;
				}
			}
		} else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
			this.service.screenOffTime = System.currentTimeMillis();
			// The cache drop runs once per request because the flag is cleared first. Writing 3 to
			// drop_caches frees the page cache plus dentries and inodes, and sync beforehand
			// flushes dirty pages.
			if (NewWatchDogService.dropCachesPending) {
				NewWatchDogService.dropCachesPending = false;
				List list1 = new ArrayList();
				list1.add("sync");
				list1.add("echo 3 > /proc/sys/vm/drop_caches");
				DozeUtil.runCommands(list1);
			}
			if (this.service.offListPak.length() > 0) {
				// offScreenCloseDelay is in seconds. Below 3, apps are stopped at once. Otherwise
				// an ELAPSED_REALTIME_WAKEUP alarm sends com.bralaza.offsccloseapp later and wakes
				// the device: a delay of 30 gives elapsedRealtime() + 30000 ms.
				if (WatchDogService.offScreenCloseDelay < 3) {
					this.service.forceStopApps();
				} else {
					Intent alarmIntent = new Intent(
							"com.bralaza.offsccloseapp");
					PendingIntent pendingintent = PendingIntent.getBroadcast(
							this.service, 0, alarmIntent, 0);
					AlarmManager alarmmanager1 = (AlarmManager) this.service
							.getSystemService(Context.ALARM_SERVICE);
					alarmmanager1.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
							SystemClock.elapsedRealtime()
									+ WatchDogService.offScreenCloseDelay * 1000,
							pendingintent);
				}
			}
			// Both exits of this branch leave screenOff true.
			if (!WatchDogService.offScreenIceRoom
					|| IceRoomActivity.pendingPackages.size() <= 0) {
				this.service.screenOff = true;
				return;
			}
			// Each IceRoom pending package except the foreground one is frozen with pm disable.
			// The whole set is then cleared, so a skipped foreground package is dropped from it as
			// well.
			List list = new ArrayList();

			String packages;
			for (Iterator it1 = IceRoomActivity.pendingPackages.iterator(); it1
					.hasNext(); ) {
				packages = (String) it1.next();
				if (!NewWatchDogService.currentPackage.equals(packages)) {
					list.add("pm disable " + packages);
					Log.e("DOZE", "熄屏 冻结" + packages);
				}
			}
			CommandRunner.execCommandList(list, true, false);
			IceRoomActivity.pendingPackages.clear();
			this.service.screenOff = true;
		} else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
			Log.i("DOZE", "开屏监听....");
			// A screen-off lasting longer than 300,000 ms (5 minutes) turns xswitch off both in
			// preferences and in memory.
			if (System.currentTimeMillis() - this.service.screenOffTime > 1000 * 60 * 5) {
				PrefsHelper.putString(this.service, "setting", "xswitch1", "false");
				NewWatchDogService.xSwitchEnabled = false;
			}
			// The alarm is cancelled when the stored delay is 3 or more. The PendingIntent is
			// rebuilt with the same action and request code 0, so that cancel matches the one set
			// at screen off.
			if (this.service.offListPak.length() > 0
					&& Integer.parseInt(PrefsHelper.getString(this.service,"setting", "offscreenclasedelay", "30")) >= 3) {
				Intent intent1 = new Intent("com.bralaza.offsccloseapp");
				PendingIntent pendingintent1 = PendingIntent.getBroadcast(
						this.service, 0, intent1, 0);
				if (pendingintent1 != null)
				{
					AlarmManager alarmmanager3 = (AlarmManager) this.service
							.getSystemService(Context.ALARM_SERVICE);
					alarmmanager3.cancel(pendingintent1);
				}
			}
			this.service.screenOff = false;
		} else if (intent.getAction().equals("com.bralaza.offsccloseapp")) {
			// This broadcast comes from the wakeup alarm, so a wake lock is taken through DozeUtil
			// before forceStopApps runs.
			DozeUtil.acquireWakeLock(this.service.powerManager);
			this.service.forceStopApps();
		} else if (intent.getAction().equals("com.bralaza.backkey")) {
			// Home-key path: the app that was left goes into ignoredApps, so ForceExitThread skips
			// it. An early check is posted after 200 ms only if the app is in exitList, xswitch is
			// off and the last pass ended over 30 s ago.
			if (this.service.homeKeyPressed) {
				this.service.checkWakeupApps();
				Log.i("DOZE", "HOME键点击...." + NewWatchDogService.currentPackage);
				this.service.homeKeyPressed = false;
				WatchDogService.ignoredApps.add(NewWatchDogService.currentPackage);
				if (this.service.exitList.contains(NewWatchDogService.currentPackage) && !NewWatchDogService.xSwitchEnabled
						&& System.currentTimeMillis() - this.service.lastTime > 1000 * 30) {
					this.service.handler.removeCallbacks(this.service.delayedCheck);
					this.service.handler.postDelayed(this.service.delayedCheck, 200);
				}

				// am set-inactive marks the app idle for app standby.
				if (this.service.homeSleepList.contains(NewWatchDogService.currentPackage)) {
					Log.e("DOZE", "home回桌面 休眠" + NewWatchDogService.currentPackage);
					DozeUtil.startCommandThread("am set-inactive "
							+ NewWatchDogService.currentPackage + " true");
				}
				if (NotificationCollectorService.keptPackages
						.contains(NewWatchDogService.currentPackage)) {
					NotificationCollectorService.keptPackages.remove(NewWatchDogService.currentPackage);
				}
				NewWatchDogService.currentPackage = "";
			} else {
				// 手动回到桌面 如果有需要操作的应用存在 需要在一段时间内进行处理
				this.service.checkWakeupApps();
				// Back-key path: with backIceRoom on, an IceRoom app left via back is frozen at
				// once. currentPackage is then cleared, so the exit and sleep checks below see an
				// empty name and do nothing.
				if (WatchDogService.backIceRoom
						&& IceRoomActivity.pendingPackages.size() > 0
						&& IceRoomActivity.pendingPackages
								.contains(NewWatchDogService.currentPackage)) {
					DozeUtil.startCommandThread("pm disable "
							+ NewWatchDogService.currentPackage);
					Log.e("DOZE", "回桌面 冻结" + NewWatchDogService.currentPackage);
					IceRoomActivity.pendingPackages.remove(NewWatchDogService.currentPackage);
					NewWatchDogService.currentPackage = "";
				}

				// An exitList app is queued in pendingApps and removed from ignoredApps, so the
				// next pass can stop it. The trim check skips an empty package name.
				if (this.service.exitList.contains(NewWatchDogService.currentPackage)
						&& NewWatchDogService.currentPackage.trim().length() > 0) {

					WatchDogService.ignoredApps.remove(NewWatchDogService.currentPackage);
					this.service.pendingApps.add(NewWatchDogService.currentPackage);// 把要进行杀后的应用放入 待清单中
					// Leaving any com.netease app also queues com.netease.cloudmusic, unless that
					// package has a notification showing.
					if (NewWatchDogService.currentPackage.startsWith("com.netease")
							&& !NotificationCollectorService.notifyPackages
									.contains("com.netease.cloudmusic")) {
						this.service.pendingApps.add("com.netease.cloudmusic");
					}
					Log.i("DOZE", "返回键点击....准备发送消息杀死进程");
				} else if (this.service.exitSleepList
						.contains(NewWatchDogService.currentPackage)
						&& NewWatchDogService.currentPackage.trim().length() > 0) {
					DozeUtil.startCommandThread("am set-inactive "
							+ NewWatchDogService.currentPackage + " true");
					Log.e("DOZE", "回桌面 休眠1" + NewWatchDogService.currentPackage);
				}
				// 回到某应用即杀死这个应用启动的应用
				if (NewWatchDogService.launchedApps.size() > 0 && NewWatchDogService.launchedApps.containsKey(NewWatchDogService.currentPackage)) {
					Log.i("DOZE",
							"返回键点击....准备杀死在其他应用中打开的进程");
					for (String cpp : NewWatchDogService.launchedApps.get(NewWatchDogService.currentPackage)) {
						if (this.service.exitList.contains(cpp)
								&& !WatchDogService.ignoredApps.contains(cpp)) {
							this.service.pendingApps.add(cpp);
							Log.i("DOZE",
									"返回键点击....准备杀死在其他应用中打开的进程"
											+ cpp);
						}
					}
					NewWatchDogService.launchedApps.remove(NewWatchDogService.currentPackage);
				} else if (NewWatchDogService.launchedApps.size() > 0) {
					for (String key : NewWatchDogService.launchedApps.keySet()) {
						if (NewWatchDogService.launchedApps.get(key).contains(
								NewWatchDogService.currentPackage)) {
							NewWatchDogService.launchedApps.get(key).remove(
									NewWatchDogService.currentPackage);
						}
					}
				}
				NewWatchDogService.currentPackage = "";
				// The check is rescheduled when something is queued or 30 s have passed since
				// lastTime. The delay is exitCloseDelay seconds plus 10 ms (5 gives 5010 ms), and
				// removeCallbacks keeps a single pending run.
				if ((this.service.pendingApps.size() != 0 || System.currentTimeMillis()
						- this.service.lastTime >= 1000 * 30)) {
					this.service.handler
							.removeCallbacks(this.service.delayedCheck);
					this.service.handler.postDelayed(this.service.delayedCheck,
							10 + WatchDogService.exitCloseDelay * 1000);
				}

			}
		} else if (intent.getAction().equals("com.bralaza.openapp")) {

			// Apart from logging, opening an app only clears homeKeyPressed, so a later backkey
			// takes the back-key path.
			if (!WatchDogService.ignoredApps.contains(NewWatchDogService.currentPackage)) {
				if (this.service.exitList.contains(NewWatchDogService.currentPackage)) {
					Log.i("DOZE", "打开新应用点击...." + NewWatchDogService.currentPackage);
				}
			}
			this.service.homeKeyPressed = false;
		} else if (intent.getAction().equals("com.bralaza.initapp")) {
			// The app list is rebuilt when isaddnewapp is "1" or apps.obj is absent from the files
			// directory; AppInitThread resets the flag afterwards.
			if ("1".equals(PrefsHelper.getString(this.service,"setting", "isaddnewapp",
					"0"))
					|| (new File(service.getFilesDir() + File.separator + "apps.obj").exists()==false)) {
				new AppInitThread(this).start();
			}
		}else if(intent.getAction().equals("com.bralaza.exit"))
		{
			// An exit request replaces any pending check with one that runs after 500 ms.
			this.service.handler
					.removeCallbacks(this.service.delayedCheck);
			this.service.handler.postDelayed(this.service.delayedCheck,
					500);
		}
	}

}
