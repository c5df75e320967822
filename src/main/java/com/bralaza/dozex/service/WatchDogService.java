/*
 * Keeps package lists and mode flags for the watchdog and registers WatchDogReceiver for screen
 * on/off, system-dialog and app broadcasts. onCreate loads the mode flags into static fields that
 * other classes read. onStartCommand reloads the "&"-joined package lists on every start and, on a
 * boot start, schedules WatchDogCheckRunnable at 15 s and 30 s. forceStopApps issues "am
 * force-stop" for listed packages found in ps output. checkWakeupApps compares running processes
 * against the wakingApps snapshot to report which apps the foreground app woke, with each one's
 * services.
 */
package com.bralaza.dozex.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.NotificationHelper;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WatchDogService extends Service {

	public static HashSet<String> ignoredApps = new HashSet<>();
	public static boolean recentsOpened = false;
	public static boolean isRunning = false;
	public static boolean exitProgressMode = true;
	public static long bootTime = 0L;
	public static boolean backIceRoom = true;
	public static boolean offScreenIceRoom = false;
	public static int offScreenCloseDelay = 0;
	public static int exitCloseDelay = 0;
	/**
	 * Process-name snapshot that checkWakeupApps subtracts from the running set. checkWakeupApps
	 * clears it after each full check, so it must be refilled before the next report.
	 */
	public static HashSet<String>wakingApps = new HashSet<>();
	/**
	 * Static so other screens can read the last report. It is emptied and rebuilt on every
	 * qualifying check.
	 */
	public static StringBuilder wakeReport = new StringBuilder();
	public static ArrayList <AppInfo>wakeApps = new ArrayList<>();
	/**
	 * Keyed by app label, not package, so two packages with the same label share one service list.
	 */
	public static HashMap<String,ArrayList<String>>wakeAppServices = new HashMap<>();
	public static String wakeAppLabel = "";
	private AudioManager audioManager;
	private WatchDogReceiver screenReceiver;
	PowerManager powerManager;
	HashSet pendingApps = new HashSet();
	HashSet wakeupApps = new HashSet();
	boolean homeKeyPressed = false;
	HashSet exitList = new HashSet();
	HashSet exitNoNotifyList = new HashSet();
	HashSet exitSleepList = new HashSet();
	HashSet homeSleepList = new HashSet();
	HashSet forceStopList = new HashSet();
	String offListPak = "";
	private String exitListPak = "";
	private String exitSleepListPak = "";
	private String homeSleepListPak = "";
	private String exitNoNotifyListPak = "";
	Handler handler = new Handler();
	private HashSet candidateApps = new HashSet();
	private PackageManager packageManager = null;
	private ActivityManager activityManager = null;
	long lastTime = 0L;
	boolean isChecking = false;
	/**
	 * The same runnable instance is posted twice on a boot start.
	 */
	Runnable delayedCheck = new WatchDogCheckRunnable(this);
	long screenOffTime = 0L;
	boolean screenOff = false;

	/**
	 * The text must be non-null. An empty string yields an empty list, "a&b" gives [a, b] and
	 * "a&&b" gives [a, "", b], while String.split drops trailing empty entries.
	 */
	public static ArrayList splitList(String text) {
		ArrayList list = new ArrayList();
		if(text.length() > 0) {
			String[] parts = text.split("&");
			if(parts != null && parts.length > 0) {
				for(String item : parts) {
					list.add(item);
				}
			}
		}

		return list;
	}

	final void forceStopApps() {
		// An empty list returns at once, without running ps.
		if(this.forceStopList.size() != 0) {
			List commands = new ArrayList();
			String psOutput = CommandRunner.execCommand("ps", true, true).output;
			// Output of 10 chars or fewer counts as a failed listing, and the still-empty command
			// list is handed to ScreenOffExitThread instead.
			if(psOutput != null && psOutput.length() > 10) {
				Iterator iterator = this.forceStopList.iterator();

				while(iterator.hasNext()) {
					String pkg = (String)iterator.next();
					// This is a substring test, so "com.a" also matches a running "com.abc". The
					// current foreground package is never stopped.
					if(!NewWatchDogService.currentPackage.equals(pkg) && psOutput.contains(pkg)) {
						commands.add("am force-stop " + pkg);
						Log.e("DOZE", "关屏强退" + pkg);
					}
				}

				// All stop commands go out in one batch call.
				CommandRunner.execCommandList(commands, true, false);
			} else {
				(new ScreenOffExitThread(this, commands)).start();
			}
		}

	}

	// Collects the apps woken up by the current foreground app and builds a report
	final void checkWakeupApps() {
		// Runs only when the switch is on, the foreground app is not this app and has stayed the
		// same, a snapshot exists, and 30 s have passed since bootTime. bootTime stays 0 unless
		// the service was started from boot, which makes the last test pass.
		if(NewWatchDogService.xSwitchEnabled && !NewWatchDogService.currentPackage.equals("com.bralaza.dozex") && NewWatchDogService.lastPackage.equals(NewWatchDogService.currentPackage) && wakingApps.size() != 0 && System.currentTimeMillis() - bootTime >= 30000L) {
			candidateApps.clear();
			candidateApps.addAll(DozeUtil.getRunningProcessNames());
			// Example: running {A,B,C,D,X}, snapshot {A,B}, X launched {C}, foreground X; the
			// steps below leave {D}.
			candidateApps.removeAll(wakingApps);
			if(NewWatchDogService.launchedApps.containsKey(NewWatchDogService.currentPackage)) {
				candidateApps.removeAll(NewWatchDogService.launchedApps.get(NewWatchDogService.currentPackage));
			}

			candidateApps.remove(NewWatchDogService.currentPackage);
			// Cleared even when no candidates remain, so an old report is not shown again.
			wakeReport.delete(0,wakeReport.length());
			if(candidateApps.size() > 0 && NewWatchDogService.currentPackage.length() > 0) {
				wakeApps.clear();
				wakeAppServices.clear();
				wakeAppLabel = "";
				int wokenCount = 0;

				try {
					// If the foreground package is not found, the label stays "" and the header is
					// skipped, but the loop still runs.
					wakeAppLabel = this.packageManager.getPackageInfo(NewWatchDogService.currentPackage, PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).applicationInfo.loadLabel(this.packageManager).toString();
					// Returning here skips the clears at the end, so candidateApps and wakingApps
					// keep their contents.
					if("强制打盹".equals(wakeAppLabel)) return;
					wakeReport.append("被" + wakeAppLabel + "唤醒的应用有：\n");
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				for (String pkg:(HashSet<String>) candidateApps) {
					if(!pkg.startsWith("android") && !pkg.startsWith("com.android") && NewWatchDogService.currentPackage.length() > 0) {
						try {
							String label = this.packageManager.getPackageInfo(pkg, PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).applicationInfo.loadLabel(this.packageManager).toString().trim();
							// Candidates with the foreground app's label, or on the white list,
							// are not reported.
							if(!wakeAppLabel.equals(label) && !NewWatchDogService.whitePackages.contains(pkg)){
								HashSet serviceNames = DozeUtil.getServiceNames(pkg);
								// Apps with no services are neither listed nor counted.
								if (serviceNames.size() == 0) continue;
								AppInfo ai = new AppInfo();
								ai.label = label;
								ai.packageName = pkg.trim();
								wakeApps.add(ai);//保存被唤醒的应用
								wakeReport.append(++wokenCount + "." + label + "\t" + "请使用禁用服务功能禁止以下服务保证下次不再被唤醒(部分应用重启后生效)：" + "\n");
								for (Object o : serviceNames) {
									if(wakeAppServices.containsKey(label)){
										wakeAppServices.get(label).add(o.toString());
									}else{
										ArrayList list = new ArrayList();
										list.add(o.toString());
										wakeAppServices.put(label,list);
									}
								}
							}
							// Added for every resolved non-system candidate, including skipped
							// ones.
							wakeReport.append("\n") ;
							Log.i("DOZE", "被" + NewWatchDogService.currentPackage + "唤醒的程序2：" + label);
						} catch (PackageManager.NameNotFoundException e2) {
							e2.printStackTrace();
						}
					}
				}
				wakeReport.append ("如果这些应用已经加入返回强退，则他们已经被杀死,大多数识别出的服务是可以禁用的，当然部分服务禁止了可能会对应用产生影响，比如网易新闻会唤醒网易云音乐的playService，如果你禁止的它则就无法播放音乐了，所以可以自己简单判断下。");
				// A notification is posted only when at least one app was counted.
				if(wokenCount > 0) NotificationHelper.showNotification(this, "被" + wakeAppLabel + "唤醒的应用有" + wokenCount + "个,点击查看详情");
			}

			// Emptying both sets means the next check needs a fresh snapshot.
			candidateApps.clear();
			wakingApps.clear();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		isRunning = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		filter.addAction("com.bralaza.backkey");
		filter.addAction("com.bralaza.openapp");
		filter.addAction("com.bralaza.initapp");
		filter.addAction("com.bralaza.offsccloseapp");
		filter.addAction("com.bralaza.exit");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("android.intent.action.SCREEN_ON");
		this.screenReceiver = new WatchDogReceiver(this);
		this.registerReceiver(this.screenReceiver, filter);
		this.audioManager = (AudioManager)this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		this.packageManager = this.getApplication().getPackageManager();
		this.powerManager = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// An unparsable boolean becomes false, but a non-numeric delay string makes
		// Integer.parseInt throw NumberFormatException.
		backIceRoom = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isbackiceroom", "true"));
		offScreenIceRoom = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isoffscreeniceroom", "false"));
		exitProgressMode = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "exitprogressmode", "true"));
		offScreenCloseDelay = Integer.parseInt(PrefsHelper.getString(this, "setting", "offscreenclasedelay" , "30"));
		exitCloseDelay = Integer.parseInt(PrefsHelper.getString(this, "setting", "exitclosedelay" , "0"));

		Log.e("DOZE", "WatchDogService启动后台进程监听服务");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("DOZE", "结束后台进程监听服务");
		// Matches the registration in onCreate. Resetting isRunning lets StartService start the
		// service again.
		this.unregisterReceiver(this.screenReceiver);
		isRunning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Re-read on every start, so changes to the settings apply at the next start command.
		this.exitListPak = PrefsHelper.getString(this, "setting", "exitlistpak", "");
		this.offListPak = PrefsHelper.getString(this, "setting", "offlistpak", "");
		this.exitSleepListPak = PrefsHelper.getString(this, "setting", "exitsleeplistpak", "");
		this.exitNoNotifyListPak = PrefsHelper.getString(this, "setting", "exitnofitylistpak", "");
		this.homeSleepListPak = PrefsHelper.getString(this, "setting", "homesleeplistpak", "");
		if(intent != null && intent.hasExtra("bootstart")) {
			handler.postDelayed(delayedCheck, 15000L);//15秒后检查一次
			handler.postDelayed(delayedCheck, 30000L);//30秒后再检查一次
			// Anchors the 30 s guard in checkWakeupApps.
			bootTime = System.currentTimeMillis();
		}

		// Clearing first drops packages removed from the settings.
		this.exitList.clear();
		this.forceStopList.clear();
		this.exitSleepList.clear();
		this.homeSleepList.clear();
		this.exitNoNotifyList.clear();
		this.exitList.addAll(splitList(this.exitListPak));
		this.forceStopList.addAll(splitList(this.offListPak));
		this.exitSleepList.addAll(splitList(this.exitSleepListPak));
		this.homeSleepList.addAll(splitList(this.homeSleepListPak));
		this.exitNoNotifyList.addAll(splitList(this.exitNoNotifyListPak));
		// The base implementation returns a sticky mode, so the system may restart the service
		// with a null intent, which the null check above allows for.
		return super.onStartCommand(intent, 1, startId);
	}

}
