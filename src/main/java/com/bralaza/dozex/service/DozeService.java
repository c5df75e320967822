/*
 * Runs as a started background service that pushes the device into doze through DozeUtil on a
 * schedule set by stored settings, separately for screen-on and screen-off periods. onCreate
 * registers a DozeStateReceiver for screen, battery, power and idle-mode broadcasts and for the
 * service's own alarm actions, then startDozeService loads the settings and arms the first
 * AlarmManager alarms. The receiver and the Runnable helpers are each built with this instance,
 * which exposes its state as package-private fields. Static flags such as running and screenOn let
 * other classes see the state, and onDestroy undoes the registrations, alarms and doze.
 */
package com.bralaza.dozex.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.bralaza.dozex.MainActivity;
import com.bralaza.dozex.receiver.PhoneStateReciver;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.NotificationHelper;
import com.bralaza.dozex.util.PrefsHelper;
import com.bralaza.dozex.util.TimeRangeChecker;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DozeService extends Service {

	/**
	 * Taken from PowerManager.isInteractive() at start; logDozeResult and logState refresh the UI
	 * only while it is true.
	 */
	public static boolean screenOn = false;
	/**
	 * Set at the start of startDozeService and cleared in onDestroy; the quick-settings tile reads
	 * it to decide whether to start or stop this service.
	 */
	public static boolean running = false;
	// 格式化时间为时分秒
	public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	// 格式化时间为分秒
	public static SimpleDateFormat minuteSecondFormat = new SimpleDateFormat("mm:ss");
	// 格式化为小时时间
	public static SimpleDateFormat hourFormat = new SimpleDateFormat("H");
	// 格式化为分钟时间
	public static SimpleDateFormat minuteFormat = new SimpleDateFormat("m");
	// 格式化为秒时间
	public static SimpleDateFormat secondFormat = new SimpleDateFormat("s");
	// 是否启用通知
	public static boolean notifyEnabled = false;
	// 是否充电也运行
	public static boolean chargingDoze = true;
	// 是否启用简单模式
	public static boolean easyMode = false;
	/**
	 * Registered in onCreate for every state and alarm action this service reacts to, and
	 * unregistered in onDestroy.
	 */
	private DozeStateReceiver screenReceiver = null;
	// 用于消息相关者传送
	Handler handler = new Handler();
	// 亮屏/灭屏的doze间隔与时长设置(秒), 灭屏延迟, 移动延迟
	int screenOnDozeInterval = 0, screenOnDozeDuration = 0, screenOffDozeDuration = 0, screenOffDozeInterval = 0, screenOffDelay = 0, motionDelay = 0;
	private NumberFormat twoDigitFormat;// 用于格式化为两位数字
	// 是否开启日志
	boolean logEnabled = false;
	// 是否开启了非顶端应用不执行doze
	boolean openNotTopDoze = false;
	// 是否更新doze时间
	boolean updateTimeEnabled = false;
	// 是否启用亮屏DOZE,灭屏DOZE
	boolean screenOnDozeEnabled = true, screenOffDozeEnabled = true;
	// 是否启用亮屏停止时长
	boolean screenOnStopEnabled = false;
	// 是否启用灭屏停止时长
	boolean screenOffStopEnabled = false;
	// 是否有等待停止情况,灭屏时是否停止传感器
	boolean pendingStop = false, offStopSensor = false;
	/**
	 * Enables the daily pause window from shour:smin to ehour:emin; loadSettings forces it off in
	 * easy mode or when the window is under two minutes long within one hour.
	 */
	private boolean stopPauseDoze = false;
	boolean stopPauseActive = false;
	// 亮屏确认时间, 灭屏确认时间
	private long screenOnSince = 0, screenOffSince = 0;
	/**
	 * Accumulated screen-on and screen-off time in milliseconds; updateScreenTimers adds each
	 * finished span to the matching total.
	 */
	private long totalScreenOnMillis = 0;
	private long totalScreenOffMillis = 0;
	long dozeStartMillis=0, dozeEndMillis=0, idleStartMillis=0, idleEndMillis=0;
	/**
	 * Latest battery percentage; loadSettings copies it into batteryAtStart so that the drain of a
	 * doze period is batteryAtStart minus batteryLevel.
	 */
	int batteryLevel = 0;
	private PhoneStateReciver phoneStateReceiver;
	int startHour;
	int startMinute;
	int endHour;
	int endMinute;
	PowerManager powerManager = null;
	/**
	 * Posted by scheduleCheck 200 ms after its latest call.
	 */
	Runnable checkDozeTask = new DozeUiUpdater(this);
	long idleExitCount = 0, checkAttempts = 0, lastPauseMillis = 0, lastStartMillis = 0;
	int batteryAtStart = 0;
	/**
	 * periodStartTime is the wall-clock time at which the service object was built; onDestroy logs
	 * the final doze period as starting there.
	 */
	long screenOffExitCount, periodStartTime = System.currentTimeMillis();
	long screenOnExitCount;
	/**
	 * Printed by logDozeResult as the screen label for the start of an entry, next to the live
	 * interactive state for its end.
	 */
	boolean displayOn = true;
	boolean autoBrightnessWasOn = false;
	/**
	 * HH:mm:ss text of the latest screen-off and screen-on moments, set in onCreate and by
	 * updateScreenTimers.
	 */
	String screenOffTimeText = null;
	String screenOnTimeText = null;

	/**
	 * Splits milliseconds into whole hours, minutes and seconds and drops the remainder: 3725000
	 * ms is 3725 s, which gives 01:02:05. Hours do not wrap at 24, so 100 hours prints as
	 * 100:00:00. twoDigitFormat must already be set by onCreate.
	 */
	private String formatDuration(long millis) {
		long secondsTotal = millis / 1000;
		long hours = secondsTotal / 3600;
		long minutes = (secondsTotal % 3600) / 60;
		long seconds = secondsTotal % 60;
		return twoDigitFormat.format(hours) + ":" + twoDigitFormat.format(minutes) + ":" + twoDigitFormat.format(seconds);
	}

	/**
	 * Reads every setting as a string from the setting preferences and parses it, so a stored
	 * value that is not a number throws NumberFormatException. Easy mode then overrides most
	 * fields, the pause-window alarm is armed again, and the notification is either shown or
	 * cleared. When neither doze mode is left enabled, the service asks to stop itself.
	 */
	final void loadSettings() {
		easyMode = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "iseasy", "false"));
		screenOnDozeInterval = Integer.parseInt(PrefsHelper.getString(this, "setting", "kpjg", "180"));
		screenOffDozeInterval = Integer.parseInt(PrefsHelper.getString(this, "setting", "gpjg", "480"));
		screenOnDozeDuration = Integer.parseInt(PrefsHelper.getString(this, "setting", "kptcsc", "20"));
		screenOffDozeDuration = Integer.parseInt(PrefsHelper.getString(this, "setting", "gptcsc", "20"));
		screenOffDelay = Integer.parseInt(PrefsHelper.getString(this, "setting", "gpyc", "0"));
		motionDelay = Integer.parseInt(PrefsHelper.getString(this, "setting", "ydycc", "0"));
		screenOnDozeEnabled = screenOnDozeInterval > 0;
		screenOffDozeEnabled = screenOffDozeInterval > 0;
		screenOnStopEnabled = screenOnDozeDuration > 0;
		screenOffStopEnabled = screenOffDozeDuration > 0;
		logEnabled = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "islog", "true"));
		chargingDoze = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "ischargingdoze", "true"));
		offStopSensor = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isoffstopsensor", "false"));
		openNotTopDoze = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isopennottopdoze", "false"));
		notifyEnabled = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isnotify", "true"));
		updateTimeEnabled = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isupdatetime", "false"));
		startHour = Integer.parseInt(PrefsHelper.getString(this, "setting", "shour", "23"));
		startMinute = Integer.parseInt(PrefsHelper.getString(this, "setting", "smin", "0"));
		endHour = Integer.parseInt(PrefsHelper.getString(this, "setting", "ehour", "5"));
		endMinute = Integer.parseInt(PrefsHelper.getString(this, "setting", "emin", "0"));
		stopPauseDoze = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isstoppausedoze", "false"));
		// Both pause-window alarms are cancelled first, so reading the settings again never leaves
		// an alarm from an earlier window pending.
		cancelAlarm("com.bralaza.offscreen.stoppause.on");
		cancelAlarm("com.bralaza.offscreen.stoppause.off");
		if (easyMode) {
			screenOnDozeEnabled = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "iskp", "false"));// 是否启用亮屏doze
			screenOffDozeEnabled = Boolean.parseBoolean(PrefsHelper.getString(this, "setting", "isgp", "true"));// 是否启用灭屏doze
			stopPauseDoze = false;
			chargingDoze = false;
			offStopSensor = false;
			openNotTopDoze = true;
			updateTimeEnabled = false;
			logEnabled = true;
			screenOnStopEnabled = false;
			screenOffStopEnabled = false;
			// 10000000 seconds is about 115 days, so in easy mode the changestate alarms scheduled
			// with these intervals lie months ahead.
			screenOnDozeInterval = 10000000;
			screenOffDozeInterval = 10000000;
			screenOnDozeDuration = 0;
			screenOffDozeDuration = 0;
		}
		// 按设定时段安排暂停doze的闹钟
		if (stopPauseDoze) {
			// A window whose start and end share the hour and differ by under two minutes, such as
			// 23:00 to 23:01, counts as empty and disables the pause.
			if ((startHour == endHour) && (Math.abs(startMinute - endMinute) < 2)) {
				stopPauseDoze = false;
				stopPauseActive = false;
			} else {
				Date now = new Date();
				int currentHour = Integer.parseInt(hourFormat.format(now));
				int currentMin = Integer.parseInt(minuteFormat.format(now));
				NumberFormat nf = NumberFormat.getNumberInstance();
				nf.setMinimumIntegerDigits(2);
				String time1 = nf.format(startHour) + ":" + nf.format(startMinute);
				String time2 = nf.format(endHour) + ":" + nf.format(endMinute);
				String timerang = time1 + "-" + time2 + ")";
				// Inside the window the pause alarm fires 2 seconds from now; outside it, the
				// alarm is set for the next start time.
				boolean in = TimeRangeChecker.isInRange(timerang, timeFormat.format(new Date()));
				if (in)
					scheduleAlarm("com.bralaza.offscreen.stoppause.on", 2, true);
				else {
					// Both calendars use the same fixed date, so their difference depends only on
					// hour and minute. At 22:30 with a 23:00 start the delay is 1800 seconds. At
					// 06:00 with a 01:00 start the difference is -5 hours, so a day is added,
					// giving 68400 seconds.
					Calendar calendar1 = Calendar.getInstance();
					calendar1.set(1970, Calendar.FEBRUARY, 1, currentHour, currentMin, 0);
					long currenttimemillis = calendar1.getTimeInMillis();
					Calendar calendar2 = Calendar.getInstance();
					calendar2.set(1970, Calendar.FEBRUARY, 1, startHour, startMinute, 0);
					long starttimemillis = calendar2.getTimeInMillis();
					if ((starttimemillis - currenttimemillis) > 0)
						scheduleAlarm("com.bralaza.offscreen.stoppause.on",
								(int) ((starttimemillis - currenttimemillis) / 1000), true);
					else
						scheduleAlarm("com.bralaza.offscreen.stoppause.on",
								(int) ((starttimemillis + (24 * 60 * 60 * 1000l) - currenttimemillis) / 1000), true);
				}
			}

		} else {
			stopPauseDoze = false;
			stopPauseActive = false;
		}
		if (notifyEnabled) {
			NotificationHelper.init(this);
			// The notification state is 1 while the device is idle and 0 otherwise.
			NotificationHelper.showStateNotification(this, DozeUtil.isDeviceIdle(powerManager) ? 1: 0, false);
		} else{
			NotificationHelper.cancel(this);
			NotificationHelper.cancel(this);
		}
		// The current level becomes the baseline for the next drain computed as batteryAtStart
		// minus batteryLevel.
		batteryAtStart = batteryLevel;
		// With both modes off there is nothing to schedule. stopSelf only requests the stop, so
		// the caller still runs to its end afterwards.
		if ((!screenOnDozeEnabled) && (!screenOffDozeEnabled))
			stopSelf();
	}

	/**
	 * 将doze的信息记录到textview
	 * 
	 * @param dozeendtime
	 * @param dozestarttime
	 * @param batteryused
	 */
	void logDozeResult(long dozeendtime, long dozestarttime, int batteryused) {
		// Writes one log line with the start and end times, each with a screen label, then the
		// doze length, the battery used and the level left. Under an hour the length is an
		// epoch-based Date formatted as mm:ss, so 125000 ms gives 02:05. From one hour up it is
		// rebuilt as hh:mm:ss, so 3725000 ms gives 01:02:05.
		Date dozeendconvert = new Date(dozeendtime);
		Date dozestartconvert = new Date(dozestarttime);
		Date dozetime = new Date(dozeendtime - dozestarttime);
		// The span is formatted as a time from the epoch, so no zone offset may be added.
		minuteSecondFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dozewords = minuteSecondFormat.format(dozetime);
		if (dozeendtime - dozestarttime >= 60 * 60 * 1000l) {
			long hour = (dozeendtime - dozestarttime) / (60 * 60 * 1000l);
			long min = (dozeendtime - dozestarttime) % (60 * 60 * 1000l) / (60 * 1000l);
			long second = (dozeendtime - dozestarttime) % (60 * 1000l) / 1000l;
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMinimumIntegerDigits(2);
			dozewords = nf.format(hour) + ":" + nf.format(min) + ":" + nf.format(second);
		}
		// A level that rose during the period would give a negative drain, which is logged as 0%.
		if (batteryused < 0)
			batteryused = 0;
		String words1 = displayOn ? "(亮)" : "(熄)";
		String words2 = powerManager.isInteractive() ? "(亮)" : "(熄)";
		ComponentStateUtils.write(timeFormat.format(dozestartconvert) + words1 + "----" + timeFormat.format(dozeendconvert) + words2
				+ " " + "打盹" + dozewords + " " + "耗电" + batteryused + "%" + " " + "剩余" + batteryLevel + "%", false, this);
		if ((screenOn) && (MainActivity.visible))
			scheduleCheck();
	}

	/**
	 * The PendingIntent is rebuilt with request code 0 and an Intent holding only the action,
	 * which matches the one scheduleAlarm creates, so AlarmManager cancels that alarm.
	 */
	void cancelAlarm(String intentName) {
		PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(intentName), 0);
		if (intent != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(intent);
		}
	}

	/**
	 * Arms a one-shot alarm delay seconds from now on the elapsed-realtime clock, waking the
	 * device when wakeup is true. The PendingIntent is matched by action, so setting the same
	 * action again replaces its earlier alarm.
	 */
	void scheduleAlarm(String intentName, int delay, boolean wakeup) {
		if (("com.bralaza.offscreen.changestate.on".equals(intentName))
				|| ("com.bralaza.offscreen.changestate.off".equals(intentName))) {
			// Only one screen-state switch may be pending, so scheduling either direction clears
			// both first.
			cancelStateAlarms();
		}
		// delay * 1000L widens to long before multiplying; the 10000000 seconds used in easy mode
		// is 10^10 ms, which is beyond the int range.
		PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent(intentName), 0);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(wakeup ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + delay * 1000L, intent);
	}

	/**
	 * 记录状态日志
	 * 
	 * @param state
	 * @param isaction
	 */
	final void logState(String state, boolean isaction) {
		// When isaction is true, writes a line prefixed with the time and the current screen
		// state; the literal "..." is written bare, with no prefix. The UI refresh below runs
		// either way.
		if (isaction) {
			Date date = new Date();
			String displaywords = powerManager.isInteractive() ? "亮屏时" : "熄屏时";
			ComponentStateUtils.write(state.equals("...") ? state : timeFormat.format(date) + " " + displaywords + " " + state, false, this);
		}
		// 亮屏且界面可见时刷新
		if (screenOn && MainActivity.visible) {
			scheduleCheck();
		}
	}

	/**
	 * 计算更新亮屏灭屏时间
	 * 
	 * @param isScreenOn
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	void updateScreenTimers(boolean isScreenOn) {
		// Needs on and off calls to alternate. The since field of the ending state still holds
		// when that state began; it briefly holds the span's length, and the other field restarts
		// at now. For example, screen off at elapsed 100000 and on at 160000 adds 60000 ms to
		// totalScreenOffMillis.
		if (isScreenOn) {
			screenOffSince = SystemClock.elapsedRealtime() - screenOffSince;
			totalScreenOffMillis += screenOffSince;
			screenOnSince = SystemClock.elapsedRealtime();
			screenOnTimeText = timeFormat.format(new Date());
		} else {
			screenOnSince = SystemClock.elapsedRealtime() - screenOnSince;
			totalScreenOnMillis += screenOnSince;
			screenOffSince = SystemClock.elapsedRealtime();
			screenOffTimeText = timeFormat.format(new Date());
		}
	}

	/**
	 * Settings are loaded before anything else is scheduled, because the branches below depend on
	 * the enabled flags and intervals that loadSettings derives.
	 */
	private void startDozeService() {
		DozeUtil.addToWhitelist();
		running = true;
		scheduleCheck();
		loadSettings();// 载入设置
		DozeUtil.sensorsRestricted = true;
		DozeUtil.resumeSensors(powerManager);
		boolean ok = false;
		screenOn = powerManager.isInteractive();
		if (screenOnDozeEnabled) {// 如果启动了亮屏doze
			if (powerManager.isInteractive()) {// 如果此时为亮屏状态，立即开始doze
				ok = true;
				Log.i("DOZE", "启动服务开始DOZE  " + screenOnDozeInterval);
				scheduleAlarm("com.bralaza.offscreen.check.on", 3, true);// 启动不断设置
				scheduleAlarm("com.bralaza.offscreen.changestate.off", screenOnDozeInterval, true);//打盹
				DozeUtil.startDoze(this.powerManager);
				scheduleUpdateTime();
				logState("启动服务开始DOZE", true);
			} else {
				logState("启动服务等待开屏开始DOZE", true);
			}
		}
		// ok is set only when screen-on doze started right away, so this branch runs only when
		// that did not happen.
		if ((screenOffDozeEnabled) && (!ok)) {// 如果启用了灭屏doze//没有亮屏doze，或者亮屏doze未成功
			if (!powerManager.isInteractive()) {
				logState("启动服务开始DOZE", true);
				scheduleAlarm("com.bralaza.offscreen.changestate.off", screenOffDozeInterval, true);//打盹
				scheduleAlarm("com.bralaza.offscreen.check.on", 3, true);// 启动不断设置
				DozeUtil.startDoze(this.powerManager);
			} else {
				logState("启动服务等待关屏开始DOZE", true);
			}
		}
	}

	/**
	 * 延迟200毫秒执行checkDozeTask
	 */
	final void scheduleCheck() {
		// Removing the pending post first merges a burst of calls into a single run 200 ms after
		// the last one.
		handler.removeCallbacks(checkDozeTask);
		handler.postDelayed(checkDozeTask, 200);
	}

	/**
	 * Cancels both screen-state switch alarms, using the same action-only intents that
	 * scheduleAlarm builds.
	 */
	final void cancelStateAlarms() {
		PendingIntent intent = PendingIntent.getBroadcast(this, 0, new Intent("com.bralaza.offscreen.changestate.off"), 0);
		if (intent != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(intent);
		}
		PendingIntent intent2 = PendingIntent.getBroadcast(this, 0, new Intent("com.bralaza.offscreen.changestate.on"), 0);
		if (intent2 != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(intent2);
		}

	}

	boolean timerRunning = false;

	// 用于更新时间
	Runnable updateTimeTask = new DozeCycleTask(this);

	final void afterScreenChange() {

	}

	// 如果定时更新启动，定时更新时间
	final void scheduleUpdateTime() {
		// Any pending post is dropped before reposting, so only one post of the task is queued
		// from here; with updating disabled, only timerRunning is cleared.
		handler.removeCallbacks(updateTimeTask);
		if (updateTimeEnabled)
			handler.post(updateTimeTask);
		else
			timerRunning = false;
	}

	/**
	 * 取消更新时间
	 */
	final void cancelUpdateTime() {
		// stopPauseTask is removed too, so both time-driven tasks stop together.
		timerRunning = false;
		handler.removeCallbacks(updateTimeTask);
		handler.removeCallbacks(stopPauseTask);
	}

	Runnable stopPauseTask = new DozeRestartTask(this);

	/**
	 * 发送广播
	 */
	final void broadcastTimes() {
		Intent offscreenintent = new Intent();
		offscreenintent.setAction("com.bralaza.updatetime");
		// The on total includes the span still running since screenOnSince; the off total is sent
		// as accumulated so far.
		long screenontime = totalScreenOnMillis + (SystemClock.elapsedRealtime() - screenOnSince);
		offscreenintent.putExtra("data", "总亮屏时长" + formatDuration(screenontime) + " " + "总熄屏时长"
				+ formatDuration(totalScreenOffMillis));
		sendBroadcast(offscreenintent);

	}

	Runnable alarmTask = new DozeMonitorTask(this);


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be created before formatDuration runs.
		twoDigitFormat = NumberFormat.getNumberInstance();
		twoDigitFormat.setMinimumIntegerDigits(2);// 如果小于两位，保留两位格式
		// One receiver takes the system screen, battery, power and idle-mode broadcasts together
		// with the service's own alarm and settings actions; every alarm action scheduled in this
		// class is listed here.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
		intentfilter.addAction("com.bralaza.changepref");// 改变设置参数
		intentfilter.addAction("com.bralaza.offscreen.changestate.off");// 切换灭屏状态
		intentfilter.addAction("com.bralaza.offscreen.changestate.on");// 切换亮屏状态
		intentfilter.addAction("com.bralaza.offscreen.changemotion.on");// 切换摇一摇状态
		intentfilter.addAction("com.bralaza.offscreen.stoppause.on");
		intentfilter.addAction("com.bralaza.offscreen.stoppause.off");
		intentfilter.addAction("com.bralaza.offscreen.check.on");
		intentfilter.addAction("com.bralaza.offscreen.check.off");// 检查doze状态
		intentfilter.addAction("com.bralaza.getonofftime");// 获取亮屏灭屏时间
		intentfilter.addAction("android.intent.action.SCREEN_OFF");// 灭屏
		intentfilter.addAction("android.intent.action.BATTERY_CHANGED");// 电池更改
		intentfilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");// 断开电源
		intentfilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");// 连接电源
		intentfilter.addAction("android.intent.action.SCREEN_ON");// 亮屏
		intentfilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		screenReceiver = new DozeStateReceiver(this);
		this.registerReceiver(screenReceiver, intentfilter);
		phoneStateReceiver = new PhoneStateReciver();
		intentfilter = new IntentFilter();
		intentfilter.addAction("android.intent.action.PHONE_STATE");// 电话状态改变
		intentfilter.addAction("android.intent.action.NEW_OUTGOING_CALL");// 新建拨号
		this.registerReceiver(phoneStateReceiver, intentfilter);
		// Both screen timers and labels start at creation, so the first updateScreenTimers call
		// measures from this moment.
		screenOnTimeText = timeFormat.format(new Date());
		screenOffTimeText = timeFormat.format(new Date());
		// powerManager must be set before startDozeService, which queries it for the screen and
		// idle state.
		this.powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		screenOnSince = SystemClock.elapsedRealtime();
		screenOffSince = SystemClock.elapsedRealtime();
		startDozeService();
	}

	@Override
	public void onDestroy() {
		cancelUpdateTime();
		// An idle state still in force is logged as a finished period from periodStartTime before
		// doze is stopped.
		if (DozeUtil.isDeviceIdle(powerManager))
			logDozeResult(System.currentTimeMillis(), periodStartTime, batteryAtStart - batteryLevel);
		DozeUtil.sensorsRestricted = true;
		DozeUtil.resumeSensors(powerManager);
		DozeUtil.stopDoze(powerManager);
		running = false;
		// 告诉LOG文件
		logState("结束服务退出DOZE", true);
		ComponentStateUtils.write("", true, this);
		scheduleCheck();
		// 取消状态切换闹钟
		cancelStateAlarms();
		// Both receivers were registered in onCreate and are released here, before the base class
		// tears the service down.
		unregisterReceiver(phoneStateReceiver);
		unregisterReceiver(screenReceiver);
		handler.removeCallbacks(alarmTask);
		NotificationHelper.cancel(this);
		NotificationHelper.cancel(this);
		super.onDestroy();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Forwards to the base implementation with flags replaced by 1, so the return value is the
		// base class's default start mode.
		return super.onStartCommand(intent, 1, startId);
	}
}
