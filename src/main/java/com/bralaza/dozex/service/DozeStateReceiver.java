/*
 * Drives the doze cycle from broadcasts. Each branch of onReceive matches one action string and
 * then reads or changes fields on the owning DozeService, so the counters, timestamps and flags
 * all live there, including the static DozeService.screenOn. Starting and pausing doze alternate
 * through the changestate.on and changestate.off alarms set by service.scheduleAlarm. The check.on
 * alarm retries when the device has not gone idle. Screen, charger and device-idle events cancel
 * or reschedule those alarms. stoppause.on and stoppause.off re-arm each other, so a daily window
 * without timed pauses repeats.
 */
package com.bralaza.dozex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.bralaza.dozex.BaseActivity;
import com.bralaza.dozex.MainActivity;
import com.bralaza.dozex.receiver.PhoneStateReciver;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.NotificationHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * 息屏打盹服务 DozeService 的广播接收者。
 * 处理电量、屏幕开关、充电器、DeviceIdle 状态变化以及内部定时广播，控制打盹循环。
 */
class DozeStateReceiver extends BroadcastReceiver {

    /**
     * Owning service. Every value this receiver reads or updates lives on it, so the receiver
     * keeps no state of its own.
     */
    final DozeService service;

    DozeStateReceiver(DozeService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
            // 更新电量
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Battery percent, using integer division: level 45 on a scale of 50 gives 90. Later
            // battery-drop figures subtract these percentages.
            service.batteryLevel = (level * 100) / scale;

        }
        // 检查是否已进入打盹，未进入则重新尝试
        else if (intent.getAction().equals("com.bralaza.offscreen.check.on")) {
            // checkAttempts counts check attempts here. It drops back to 0 whenever doze is not
            // wanted or the device is already idle.
            if (DozeUtil.isDeviceIdle(service.powerManager) || service.pendingStop || (DozeService.screenOn && !service.screenOnDozeEnabled)) {
                //不打盹
                service.checkAttempts = 0;

            } else {
                // Counts retries toward a cap of 3. Attempts 1 and 2 stop doze and request a start
                // in 1 s. The third attempt goes to the else branch, which resets the count to 0
                // and calls scheduleCheck only while the screen is on and MainActivity is visible.
                service.checkAttempts++;
                if (service.checkAttempts < 3) {
                    //判断有闹钟将要响起
                    if (NotificationCollectorService.alarmSoon) {
                        service.logState("无法启动打盹,有闹钟将要响起无法进入打盹", service.logEnabled);
                        // Setting the count to 3 sends the next check.on straight to the reset
                        // branch instead of retrying.
                        service.checkAttempts = 3;
                        return;
                    }
                    //判断有音乐正在播放
                    else if (NotificationCollectorService.musicActive) {
                        AudioManager am = (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                        // Refreshes the shared music flag from AudioManager, so a later check is
                        // no longer blocked once playback ends. On the first attempt the code
                        // still falls through and retries; from the second attempt on it logs and
                        // returns.
                        NotificationCollectorService.musicActive = am.isMusicActive();
                        if (service.checkAttempts != 1) {
                            service.logState("无法启动打盹,有音乐正在播放无法进入打盹", service.logEnabled);
                            return;
                        }
                    }
                    // Each retry stops doze and asks for a start 1 s later, so it goes through the
                    // full changestate.on path, including its debounce and pause scheduling.
                    DozeUtil.stopDoze(service.powerManager);
                    service.scheduleAlarm("com.bralaza.offscreen.changestate.on", 1,true);
                } else {
                    service.checkAttempts = 0;
                    if (DozeService.screenOn && MainActivity.visible) {
                        service.scheduleCheck();
                    }
                }
            }
        } else if (intent.getAction().equals("com.bralaza.offscreen.check.off")) {
            // Confirms a pause: check.off is scheduled 2 s after a pause that left the device
            // idle, and here doze is stopped again.
            if (DozeUtil.isDeviceIdle(service.powerManager)) {
                DozeUtil.stopDoze(service.powerManager);
            }
        }
        // 息屏
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            DozeService.screenOn = false;
            DozeUtil.acquireWakeLock(service.powerManager);

            // Clears everything tied to the previous screen phase: the pending alarmTask, the
            // update timer, both end timestamps, the retry count and the state alarms. Alarms
            // armed with the screen on therefore do not fire after it turns off.
            service.handler.removeCallbacks(service.alarmTask);
            service.cancelUpdateTime();
            service.dozeEndMillis = 0;
            service.idleEndMillis = 0;
            service.checkAttempts = 0;
            service.autoBrightnessWasOn = false;
            service.updateScreenTimers(false);
            service.cancelStateAlarms();
            // Sensors are restricted at screen off only when that option is set and no call is
            // active.
            if (service.offStopSensor && !PhoneStateReciver.callActive) {
                DozeUtil.restrictSensors(service.powerManager);
            }
            //判断连接充电器
            if (service.pendingStop && !DozeService.chargingDoze) {
                service.afterScreenChange();
                return;
            }

            //息屏DOZE开启
            if (service.screenOffDozeEnabled) {
                //判断息屏立即打盹
                if (service.screenOffDelay == 0) {
                    Log.i("DOZE", "熄屏休眠1");
                    DozeUtil.applyWhitelist(service, false);
                    Log.i("DOZE", "熄屏休眠2");

                    // A timed pause is armed only when screen-off pauses are enabled and the
                    // current time is outside the no-pause window, which stopPauseActive tracks.
                    if (service.screenOffStopEnabled && !service.stopPauseActive) {
                        //判断暂停打盹
                        service.scheduleAlarm("com.bralaza.offscreen.changestate.off", service.screenOffDozeInterval,true);
                    }
                    // 判断是否在空闲模式
                    if (!DozeUtil.isDeviceIdle(service.powerManager)) {

                        // Not idle yet: the start fires in 2 s and the check in 4 s, so the check
                        // runs after the start attempt and retries if idle was not reached.
                        service.scheduleAlarm("com.bralaza.offscreen.check.on", 4,true);
                        service.scheduleAlarm("com.bralaza.offscreen.changestate.on", 2,true);
                    } else {
                        // Already idle: the previous period is closed with its battery drop since
                        // batteryAtStart (80 then 76 gives 4), and a new period opens from now.
                        service.logDozeResult(System.currentTimeMillis(), service.periodStartTime, service.batteryAtStart - service.batteryLevel);
                        service.displayOn = DozeService.screenOn;
                        service.periodStartTime = System.currentTimeMillis();
                        service.batteryAtStart = service.batteryLevel;
                    }
                    Log.i("DOZE", "熄屏休眠");
                } else {
                    // 延迟后启动打盹
                    DozeUtil.stopDoze(service.powerManager);
                    service.scheduleAlarm("com.bralaza.offscreen.changestate.on", service.screenOffDelay,true);
                    Log.i("DOZE", "熄屏延迟" + service.screenOffDelay + "s休眠");
                }
            } else {
                DozeUtil.stopDoze(service.powerManager);
            }
            service.afterScreenChange();

        }
        // 亮屏
        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Clears the end timestamps and cancels state alarms, so screen-off starts and pauses
            // do not fire with the screen on.
            service.dozeEndMillis = 0;
            service.idleEndMillis = 0;
            DozeService.screenOn = true;

            service.updateScreenTimers(true);
            service.cancelStateAlarms();
            // 取消恢复运动传感器的定时
            service.cancelAlarm("com.bralaza.offscreen.changemotion.on");
            DozeUtil.resumeSensors(service.powerManager);
            // autoBrightnessWasOn is also set by the frequent-exit path further down, so
            // brightness is restored after either kind of sensor restriction and the flag is
            // cleared.
            if (service.offStopSensor || service.autoBrightnessWasOn) {
                BaseActivity.keepAutoBrightness(service);
                service.autoBrightnessWasOn = false;
            }
            // Same charging rule as at screen off: no doze scheduling while charging unless
            // charging doze is on.
            if (service.pendingStop && !DozeService.chargingDoze) {
                service.afterScreenChange();
                return;
            }
            // 判断是否开启亮屏打盹
            if (service.screenOnDozeEnabled) {
                service.scheduleUpdateTime();
                DozeUtil.applyWhitelist(service, true);
                // Without openNotTopDoze, doze is stopped and a start is requested after at least
                // 10 s: a duration of 5 gives 10, and 45 gives 45.
                if (!service.openNotTopDoze ) {
                    DozeUtil.stopDoze(service.powerManager);
                    int countdown = service.screenOnDozeDuration < 10 ? 10 :service.screenOnDozeDuration;
                    service.scheduleAlarm("com.bralaza.offscreen.changestate.on", countdown,true);
                }
                else {
                    // With openNotTopDoze, doze starts at once. If the device is already idle, a
                    // pause may be armed and a new period is recorded instead. Either way a check
                    // follows in 2 s.
                    if (DozeUtil.isDeviceIdle(service.powerManager)) {
                        if (service.screenOnStopEnabled && !service.stopPauseActive) {
                            service.scheduleAlarm("com.bralaza.offscreen.changestate.off", service.screenOnDozeInterval,true);
                        }
                        service.logDozeResult(System.currentTimeMillis(), service.periodStartTime, service.batteryAtStart - service.batteryLevel);
                        service.displayOn = DozeService.screenOn;
                        service.periodStartTime = System.currentTimeMillis();
                        service.batteryAtStart = service.batteryLevel;
                    } else {
                        DozeUtil.startDoze(service.powerManager);
                    }
                    service.scheduleAlarm("com.bralaza.offscreen.check.on", 2,true);
                }
            } else {
                DozeUtil.stopDoze(service.powerManager);
            }
            service.afterScreenChange();
            // 显示打盹状态通知
            if (DozeService.screenOn && DozeService.notifyEnabled) {
                NotificationHelper.showStateNotification(service, DozeUtil.isDeviceIdle(service.powerManager) ? 1 : 0, false);
            }
        }
        // 设置改变，重新加载设置
        else if (intent.getAction().equals("com.bralaza.changepref")) {
            // Reloads settings and restarts the cycle: doze is stopped, and a start is requested
            // in 3 s when screen-on doze is enabled. The update timer is cancelled before it is
            // scheduled again.
            service.loadSettings();
            DozeUtil.stopDoze(service.powerManager);

            if (service.screenOnDozeEnabled) {
                service.scheduleAlarm("com.bralaza.offscreen.changestate.on", 3,true);
            }
            if (service.motionDelay == 0) {
                DozeUtil.resumeSensors(service.powerManager);
            }
            service.cancelUpdateTime();
            service.scheduleUpdateTime();
        }
        else if (intent.getAction().equals("com.bralaza.getonofftime")) {
            // Removing the runnable before posting it leaves exactly one alarmTask queued from
            // this path.
            service.handler.removeCallbacks(service.alarmTask);
            service.handler.post(service.alarmTask);
        }


        // 恢复运动传感器
        else if (intent.getAction().equals("com.bralaza.offscreen.changemotion.on")) {
            DozeUtil.resumeSensors(service.powerManager);
            // Restores the brightness mode that was saved when sensors were restricted, and clears
            // the saved flag.
            if (service.autoBrightnessWasOn) {
                BaseActivity.keepAutoBrightness(service);
                service.autoBrightnessWasOn = false;
            }
        }
        // 暂停打盹
        else if (intent.getAction().equals("com.bralaza.offscreen.changestate.off")) {
            // Debounce: a pause is ignored within 1000 ms of the previous pause, within 300 ms of
            // a start, or while the no-pause window is active. Only the else branch records
            // lastPauseMillis.
            if (SystemClock.elapsedRealtime() - service.lastPauseMillis < 1000) {
            } else if (SystemClock.elapsedRealtime() - service.lastStartMillis < 300) {
            } else if (service.stopPauseActive) {
            } else {
                service.lastPauseMillis = SystemClock.elapsedRealtime();
                Log.i("DOZE", "准备暂停DOZE0......");
                // Screen state is read again from PowerManager, so the choice below uses the
                // current state rather than the last screen broadcast.
                DozeService.screenOn = service.powerManager.isInteractive();
                //判断开启暂停打盹才执行
                if ((DozeService.screenOn && service.screenOnDozeEnabled && service.screenOnStopEnabled) || (!DozeService.screenOn && service.screenOffDozeEnabled && service.screenOffStopEnabled)) {

                    DozeUtil.acquireWakeLock(service.powerManager);
                    // 取消打盹
                    DozeUtil.stopDoze(service.powerManager);
                    // 一段时间后重新启动打盹
                    service.scheduleAlarm("com.bralaza.offscreen.changestate.on", DozeService.screenOn ? service.screenOnDozeDuration : service.screenOffDozeDuration,true);
                    if (DozeService.screenOn && MainActivity.visible) {
                        service.scheduleCheck();
                    }
                    Log.i("DOZE", "准备暂停DOZE");
                    // If the device is still idle right after stopDoze, check.off retries the stop
                    // in 2 s.
                    if (DozeUtil.isDeviceIdle(service.powerManager)) {
                        service.scheduleAlarm("com.bralaza.offscreen.check.off", 2,true);
                    }
                }
            }
        }
        // 启动打盹
        else if (intent.getAction().equals("com.bralaza.offscreen.changestate.on")) {
            // Debounce: a start is ignored within 1000 ms of the previous start or within 300 ms
            // of a pause. Only the else branch records lastStartMillis.
            if (SystemClock.elapsedRealtime() - service.lastStartMillis < 1000) {
            } else if (SystemClock.elapsedRealtime() - service.lastPauseMillis < 300) {
            } else {
                service.lastStartMillis = SystemClock.elapsedRealtime();
                Log.i("DOZE", "准备启动DOZE0......");
                DozeService.screenOn = service.powerManager.isInteractive();
                if ((DozeService.screenOn && service.screenOnDozeEnabled) || (!DozeService.screenOn && service.screenOffDozeEnabled)) {
                    DozeUtil.acquireWakeLock(service.powerManager);
                    // 闹钟将要响起时不进入打盹
                    if (NotificationCollectorService.alarmSoon && !DozeUtil.isDeviceIdle(service.powerManager)) {
                        service.logState("闹钟准备响起，无法进入打盹" + (DozeUtil.isDeviceIdle(service.powerManager) ? ".." : ""), service.logEnabled);
                        return;

                    }
                    else {
                        int countdown;
                        // 判断是否需要定时暂停打盹
                        if (DozeService.screenOn && service.screenOnStopEnabled || !DozeService.screenOn && service.screenOffStopEnabled) {

                            countdown = DozeService.screenOn ?service.screenOnDozeInterval: service.screenOffDozeInterval;

                            // 夜间延长打盹时间
                            if (!DozeService.screenOn) {
                                int now_hour = Integer.parseInt(DozeService.hourFormat.format(new Date()));
                                if (now_hour == 23)
                                    countdown = (int) (countdown * 1.5);
                                else if (now_hour == 0 || now_hour == 1)
                                    countdown = countdown * 3;
                                else if (now_hour == 2 || now_hour == 3)
                                    countdown = (int) ((double) countdown * 4.5);
                                else if (now_hour == 4) {
                                    countdown = (int) ((double) countdown * 5.5);
                                    if (countdown > 1800)
                                        countdown = 1800;
                                } else if (now_hour == 5) {
                                    countdown = (int) ((double) countdown * 2.5);
                                    if (countdown > 1400)
                                        countdown = 1400;
                                } else if (now_hour == 6)
                                    countdown = (int) ((double) countdown * 1.5);
                            }

                            Log.i("DOZE", countdown + "秒后停止DOZE...........");
                            service.scheduleAlarm("com.bralaza.offscreen.changestate.off", countdown,true);
                        }

                        DozeUtil.startDoze(service.powerManager);
                        // 未进入空闲状态时稍后再检查
                        if (!DozeUtil.isDeviceIdle(service.powerManager)) {
                            service.scheduleAlarm("com.bralaza.offscreen.check.on", 2,true);

                        }

                        // These stamps feed the exit counters: idleStartMillis sets the 40 s burst
                        // window with the screen off, and dozeStartMillis the 30 s window with the
                        // screen on.
                        service.dozeStartMillis = SystemClock.elapsedRealtime();
                        service.idleStartMillis = SystemClock.elapsedRealtime();
                        if (DozeService.screenOn && MainActivity.visible) {
                            service.scheduleCheck();
                        }
                        Log.i("DOZE", "准备启动DOZE");
                    }
                }
            }
        }


// ==================== 充电器连接 ====================
        else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            // 充电时暂停打盹

            service.pendingStop = true;
            if (!DozeService.chargingDoze) {
                service.cancelStateAlarms();
                Log.i("DOZE", "充电器连接....");
                if (DozeUtil.isDeviceIdle(service.powerManager)) {
                    service.logState("充电器连接，暂停打盹", service.logEnabled);
                    DozeUtil.stopDoze(service.powerManager);
                }
            }
        }

// ==================== 充电器断开 ====================
        else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            // 重新启动循环
            service.pendingStop = false;
            // On unplug, the cycle restarts only if the mode for the current screen state is
            // enabled. Doze starts now, and a pause is armed after the matching interval.
            if (!DozeService.chargingDoze) {
                DozeService.screenOn = service.powerManager.isInteractive();  // 重新确认屏幕状态
                Log.i("DOZE", "充电器断开....");
                if ((DozeService.screenOn && service.screenOnDozeEnabled) || (!DozeService.screenOn && service.screenOffDozeEnabled)) {
                    service.logState("充电器断开，开始打盹", service.logEnabled);
                    DozeUtil.startDoze(service.powerManager);
                    service.scheduleAlarm(
                            "com.bralaza.offscreen.changestate.off",
                            DozeService.screenOn ? service.screenOnDozeInterval : service.screenOffDozeInterval,true);
                }
            }
        }

        //deviceidle发生变化
        else if (intent.getAction().equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
            DozeService.screenOn = service.powerManager.isInteractive();
            Log.i("DOZE", "状态改变....");
            //deviceidle变成空闲状态
            if (DozeUtil.isDeviceIdle(service.powerManager)) {
                if (!service.timerRunning) {
                    service.displayOn = DozeService.screenOn;
                    service.periodStartTime = System.currentTimeMillis();
                    service.batteryAtStart = service.batteryLevel;
                    if (DozeService.screenOn && DozeService.notifyEnabled) {
                        NotificationHelper.showStateNotification(service, DozeUtil.isDeviceIdle(service.powerManager) ? 1 : 0, false);
                    }
                } else {
                    service.timerRunning = false;
                }
                service.checkAttempts = 0;
                service.dozeStartMillis = SystemClock.elapsedRealtime();
                service.idleStartMillis = SystemClock.elapsedRealtime();
                // 已进入打盹，取消检查
                service.cancelAlarm("com.bralaza.offscreen.check.on");

            } else {
                // 非空闲状态
                if (!service.timerRunning) {
                    service.logDozeResult(System.currentTimeMillis(), service.periodStartTime, service.batteryAtStart - service.batteryLevel);
                    if (DozeService.screenOn && DozeService.notifyEnabled) {
                        NotificationHelper.showStateNotification(service, DozeUtil.isDeviceIdle(service.powerManager) ? 1 : 0, false);
                    }
                }
                service.cancelAlarm("com.bralaza.offscreen.check.off");
            }

            if (!DozeService.screenOn) {

                // Exits are counted only while DozeUtil.dozeEnabled is false. idleExitCount goes
                // up for exits in both screen states.
                if ((!DozeUtil.isDeviceIdle(service.powerManager)) && !DozeUtil.dozeEnabled) {
                    // An exit more than 40 s after the last restart begins a new burst. The count
                    // returns to 0 before the increment, so a lone exit counts as 1.
                    if (SystemClock.elapsedRealtime() - service.idleStartMillis > 40000) {
                        service.screenOffExitCount = 0;
                    }
                    service.idleExitCount++;

                    service.screenOffExitCount++;
                    // The 6th quick exit turns motion sensors off, but only if they are not
                    // already restricted at screen off and motionDelay > 0. Sensors come back
                    // after max(motionDelay, 20) s, so 10 gives 20, and a check follows in 2 s.
                    if (service.screenOffExitCount > 5 && !service.offStopSensor && service.motionDelay > 0) {
                        // 频繁被唤醒时关闭运动传感器
                        DozeUtil.acquireWakeLock(service.powerManager);
                        service.scheduleAlarm("com.bralaza.offscreen.changemotion.on", service.motionDelay > 20 ? service.motionDelay : 20,true);
                        service.scheduleAlarm("com.bralaza.offscreen.check.on", 2,true);
                        // Sensors are restricted only when the app may write system settings; the
                        // current auto-brightness state is saved first so it can be restored
                        // later.
                        if (Settings.System.canWrite(service)) {
                            // autoBrightnessWasOn holds whether auto-brightness was on, so
                            // keepAutoBrightness restores it when the sensors come back.
                            service.autoBrightnessWasOn = AppHelper.isAutoBrightnessEnabled(service);
                            DozeUtil.restrictSensors(service.powerManager);
                        }
                        DozeUtil.startDoze(service.powerManager);
                        service.logState("正在运动，关闭运动传感器，" + (service.motionDelay > 20 ? service.motionDelay : 20) + "秒后或亮屏时自动打开", service.logEnabled);
                    } else if (service.screenOffExitCount <= 2) {
                        if (service.screenOffExitCount == 1) {
                            if (NotificationCollectorService.alarmSoon) {
                                service.cancelAlarm("com.bralaza.offscreen.check.on");
                                service.logState("被动停止,有闹钟将要响起无法进入打盹", service.logEnabled);
                                service.screenOffExitCount = 0;
                            } else if (NotificationCollectorService.musicActive) {
                                AudioManager am = (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                                NotificationCollectorService.musicActive = am.isMusicActive();

                                service.logState("....", service.logEnabled);
                                service.cancelAlarm("com.bralaza.offscreen.check.on");
                                DozeUtil.stopDoze(service.powerManager);
                                service.scheduleAlarm("com.bralaza.offscreen.changestate.on", 1,true);
                            } else {
                                DozeUtil.startDoze(service.powerManager);
                                service.logState("...", service.logEnabled);
                            }
                        } else {
                            DozeUtil.startDoze(service.powerManager);
                            service.logState("...", service.logEnabled);
                        }
                    } else {
                        // Later exits back off linearly by max(screenOffDozeDuration, 20) × count
                        // seconds: with a duration of 15, the 3rd exit waits 60 s and the 4th 80
                        // s. This branch also takes counts above 5 when the sensor path is not
                        // allowed.
                        int delay = (int) ((service.screenOffDozeDuration > 20 ? service.screenOffDozeDuration : 20) * service.screenOffExitCount);
                        service.scheduleAlarm("com.bralaza.offscreen.changestate.on", delay,true);
                        service.logState("...", service.logEnabled);
                    }
                    // The restamp marks this restart, so the next exit within 40 s continues the
                    // same burst.
                    service.idleStartMillis = SystemClock.elapsedRealtime();
                }
            }
            // 判断亮屏进入打盹模式
            else if (service.screenOnDozeEnabled && (!DozeUtil.isDeviceIdle(service.powerManager)) && !DozeUtil.dozeEnabled) {
                // Screen-on bursts use a 30 s window from dozeStartMillis. Up to 3 exits restart
                // doze at once, with the same alarm and music checks on the first exit.
                if (SystemClock.elapsedRealtime() - service.dozeStartMillis > 30000) {
                    service.screenOnExitCount = 0;
                }
                service.idleExitCount++;
                service.screenOnExitCount++;
                if (service.screenOnExitCount <= 3) {
                    if (service.screenOnExitCount == 1) {
                        if (NotificationCollectorService.alarmSoon) {
                            service.cancelAlarm("com.bralaza.offscreen.check.on");
                            service.logState("被动停止,有闹钟将要响起无法进入打盹", service.logEnabled);
                            service.screenOnExitCount = 0;
                        } else if (NotificationCollectorService.musicActive) {
                            AudioManager am = (AudioManager) service.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            NotificationCollectorService.musicActive = am.isMusicActive();
                            service.logState("....", service.logEnabled);
                            service.cancelAlarm("com.bralaza.offscreen.check.on");
                            DozeUtil.stopDoze(service.powerManager);
                            service.scheduleAlarm("com.bralaza.offscreen.changestate.on", 1,true);
                        } else {
                            DozeUtil.startDoze(service.powerManager);
                            service.logState("...", service.logEnabled);
                        }
                    } else {
                        DozeUtil.startDoze(service.powerManager);
                        service.logState("...", service.logEnabled);
                    }
                } else {
                    // From the 4th exit on, state alarms are cancelled and the start waits
                    // max(screenOnDozeDuration, 20) × count seconds; for example, 30 × 4 = 120.
                    int delay = (int) ((service.screenOnDozeDuration > 20 ? service.screenOnDozeDuration : 20) * service.screenOnExitCount);
                    service.cancelStateAlarms();
                    service.scheduleAlarm("com.bralaza.offscreen.changestate.on", delay,true);
                    service.logState("...", service.logEnabled);
                }
                // The restamp keeps the next exit within 30 s in the same burst.
                service.dozeStartMillis = SystemClock.elapsedRealtime();
            }
        }

        //设置不暂停打盹时间开始
        else if (intent.getAction().equals("com.bralaza.offscreen.stoppause.on")) {
            int delay;
            // Enters the no-pause window. stopPauseActive makes changestate.off ignore pauses and
            // stops the screen handlers from arming them. State alarms are cancelled, and
            // stoppause.off is set for the end of the window.
            service.stopPauseActive = true;
            Calendar c1 = Calendar.getInstance();
            // Both calendars use the same fixed date, so their difference is only the time of day.
            // If now is past the end time, a day is added.
            c1.set(1970, Calendar.FEBRUARY, 1, Integer.parseInt(DozeService.hourFormat.format(new Date())), Integer.parseInt(DozeService.minuteFormat.format(new Date())), 0);
            long d1 = c1.getTimeInMillis();
            Calendar c2 = Calendar.getInstance();
            c2.set(1970, Calendar.FEBRUARY, 1, service.endHour, service.endMinute, 0);
            long d2 = c2.getTimeInMillis();
            service.cancelStateAlarms();
            // Seconds from now until the window ends. At 23:00 with end 07:00, 28800; at 01:30 with
            // end 05:00 (started inside the window), 12600.
            if (d1 - d2 > 0) {
                delay = (int) ((d2 + 86400000 - d1) / 1000);
            } else {
                delay = (int) ((d2 - d1) / 1000);
            }
            service.scheduleAlarm("com.bralaza.offscreen.stoppause.off", delay,true);
            service.logState("++++++设定不暂停打盹时间开始++++++", true);
        }
        //设置不暂停打盹时间结束
        else if (intent.getAction().equals("com.bralaza.offscreen.stoppause.off")) {


            // Leaving the window: stoppause.on is set for the gap from the end time to the next
            // start, measured from the end time rather than the clock. Start 23:00 with end 07:00
            // gives 57600 s; start 01:00 with end 05:00 gives 72000 s.
            service.stopPauseActive = false;
            Calendar c1 = Calendar.getInstance();
            c1.set(1970, Calendar.FEBRUARY, 1, service.startHour, service.startMinute, 0);
            long d1 = c1.getTimeInMillis();
            Calendar c2 = Calendar.getInstance();
            c2.set(1970, Calendar.FEBRUARY, 1, service.endHour, service.endMinute, 0);
            long d2 = c2.getTimeInMillis();
            if (d1 - d2 > 0) {
               service.scheduleAlarm("com.bralaza.offscreen.stoppause.on", (int) ((d1 - d2) / 1000),true);
            } else {
                service.scheduleAlarm("com.bralaza.offscreen.stoppause.on", (int) ((d1 + 86400000 - d2) / 1000),true);
            }
            service.logState("++++++设定不暂停打盹时间结束++++++", true);
            // A pause is requested in 2 s, so timed pauses resume now that the window is over.
            service.scheduleAlarm("com.bralaza.offscreen.changestate.off", 2,true);
        }
    }

}
