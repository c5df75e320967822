/*
 * Runs DozeService inside Robolectric and drives it only from outside. Screen and idle state are
 * set on the shadow PowerManager, broadcasts are delivered through the main looper, due alarms are
 * read back from the shadow AlarmManager in seconds, and root commands are read from the shell's
 * commands.log. setUp deletes that log, resets every static flag the service consults and moves
 * the service's clock formats to noon, so each test starts from the same daytime, undisturbed
 * state. Later tests also cover the boot receiver, the quick settings tile and the widget, which
 * start or stop the same service.
 */
package com.bralaza.dozex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.service.quicksettings.Tile;
import android.telephony.TelephonyManager;

import com.bralaza.dozex.DozeAppWidgetProvider;
import com.bralaza.dozex.MainActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.receiver.BootStartReceiver;
import com.bralaza.dozex.receiver.PhoneStateReciver;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The doze cycle as DozeService and its receiver run it: broadcasts are sent to the service, alarms
 * are read from the shadow AlarmManager and root commands from the su stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class DozeServiceTest {
    Application app;
    PowerManager pm;
    ServiceController<DozeService> controller;
    /**
     * This is the commands.log the root shell writes; it is deleted before and during tests so
     * commands() returns only what came after.
     */
    File commandLog;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        String phone = System.getenv("DOZEX_PHONE");
        // The path is DOZEX_PHONE, or java.io.tmpdir followed by /dozex-phone, with commands.log
        // inside it.
        commandLog = new File(phone != null ? phone : System.getProperty("java.io.tmpdir") + "/dozex-phone", "commands.log");
        commandLog.delete();
        DozeService.running = false;
        // Static flags shared by the service, receivers and screen are reset so that no call,
        // alarm, music, restricted sensor or visible screen left by an earlier test changes the
        // service's choices.
        DozeUtil.dozeEnabled = true;
        DozeUtil.sensorsRestricted = false;
        PhoneStateReciver.callActive = false;
        NotificationCollectorService.alarmSoon = false;
        NotificationCollectorService.musicActive = false;
        MainActivity.visible = false;
        ComponentStateUtils.cachedLogs.clear();
        ComponentStateUtils.cachedLogKeys.clear();
        setting("gpyc", "0");
        // Noon keeps the night rules out of tests that don't set their own hour.
        clock(12, 0);
        idle(10000);
    }

    @After
    public void tearDown() {
        // Hour -1 puts the real default zone back on the three formats.
        clock(-1, 0);
    }

    void setting(String key, String value) {
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** Makes the service's clock formats read hour:minute:30 now (hour -1: the real zone again). */
    void clock(int hour, int minute) {
        TimeZone zone = TimeZone.getDefault();
        if (hour >= 0) {
            long day = 86400000L, now = System.currentTimeMillis() % day;
            // The zone's raw offset is (target + 30 s − now) mod one day, kept within 0..day. For
            // example, at 10:00:00 UTC a 12:00 target gives 7,230,000 ms, so the formats read
            // 12:00:30. Only these three formats change; other clocks keep real time.
            zone = new SimpleTimeZone((int) (((hour * 3600000L + minute * 60000L + 30000 - now) % day + day) % day), "test");
        }
        DozeService.timeFormat.setTimeZone(zone);
        DozeService.hourFormat.setTimeZone(zone);
        DozeService.minuteFormat.setTimeZone(zone);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void screen(boolean on, boolean dozing) {
        // The service reads interactive and device-idle state from PowerManager, so tests set both
        // before each broadcast that should see them.
        shadowOf(pm).setIsInteractive(on);
        shadowOf(pm).setIsDeviceIdleMode(dozing);
    }

    DozeService start(boolean screenOn) {
        // Screen state is set before create so the service's first decisions see it, and the
        // controller is kept for destroy().
        screen(screenOn, false);
        controller = Robolectric.buildService(DozeService.class).create();
        idle(0);
        return controller.get();
    }

    void send(String action) {
        // Delivery is posted to the main looper, and idle(0) runs it at once without moving the
        // clock, so alarms read right after still count from the same moment.
        app.sendBroadcast(new Intent(action));
        idle(0);
    }

    /** Seconds until the alarm for the action goes off, -1 when none is set. */
    double alarm(String action) {
        // Takes the first scheduled alarm whose PendingIntent carries the action and returns its
        // trigger time minus elapsedRealtime, in seconds; tests compare with a tolerance of 1 s.
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return (a.triggerAtTime - SystemClock.elapsedRealtime()) / 1000.0;
            }
        }
        return -1;
    }

    String commands() throws Exception {
        return commandLog.exists() ? new String(Files.readAllBytes(commandLog.toPath()), "UTF-8") : "";
    }

    String log() {
        return ComponentStateUtils.getLogText(app);
    }

    /**
     * This prefix is shared by the service's alarm actions: changestate, check, stoppause and
     * changemotion, each with .on or .off.
     */
    static final String P = "com.bralaza.offscreen.";

    @Test
    public void startWhitelistsAndStartsDozeForTheScreenState() throws Exception {
        // With the screen on, start schedules the check in 3 s and the doze change after kpjg (180
        // s), and sends force-idle at once. The whitelist command arrives later from another
        // thread, so it is polled for up to 10 s.
        setting("kpjg", "180");
        start(true);
        assertTrue(DozeService.running);
        assertEquals(3, alarm(P + "check.on"), 1);
        assertEquals(180, alarm(P + "changestate.off"), 1);
        assertTrue(commands().contains("dumpsys deviceidle force-idle"));
        long end = System.currentTimeMillis() + 10000;
        while (!commands().contains("dumpsys deviceidle whitelist +com.bralaza.dozex") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(commands().contains("dumpsys deviceidle whitelist +com.bralaza.dozex"));
        assertTrue(log().contains("启动服务开始DOZE"));
    }

    @Test
    public void screenOffAndOnPauseAndRestartDozeByTheirLengths() throws Exception {
        // Screen off sets changestate.on in 2 s and check.on in 4 s. changestate.on then schedules
        // the pause after gpjg (480 s) and cancels itself, and the pause sends unforce then
        // disable and schedules the restart after gptcsc (30 s).
        setting("gpjg", "480");
        setting("gptcsc", "30");
        setting("kptcsc", "5");
        start(true);
        screen(false, false);
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(2, alarm(P + "changestate.on"), 1);
        assertEquals(4, alarm(P + "check.on"), 1);
        // Each idle(2000) puts the next broadcast past the debounce windows that
        // changeStateOnAndOffAreDebounced checks.
        idle(2000);
        send(P + "changestate.on");
        assertEquals(480, alarm(P + "changestate.off"), 1);
        assertEquals(-1, alarm(P + "changestate.on"), 1);
        screen(false, true);
        idle(2000);
        commandLog.delete();
        send(P + "changestate.off");
        assertTrue(commands().contains("dumpsys deviceidle unforce\ndumpsys deviceidle disable\n"));
        assertEquals(30, alarm(P + "changestate.on"), 1);
        // Screen on with "only the app in front" off: leave doze, restart after at least 10 s.
        screen(true, false);
        send(Intent.ACTION_SCREEN_ON);
        // kptcsc is 5, yet the restart waits 10 s, so a screen-on restart is held to at least 10
        // s.
        assertEquals(10, alarm(P + "changestate.on"), 1);
    }

    @Test
    public void nightExtendsTheScreenOffPauseInterval() {
        setting("gpjg", "600");
        start(false);
        // With gpjg at 600, half past each hour gives these intervals in seconds: 600 at 12, 900
        // at 23 and 6, 1800 at 0 and 4, 2700 at 3, and 1400 at 5.
        int[][] hourAndInterval = {{12, 600}, {23, 900}, {0, 1800}, {3, 2700}, {4, 1800}, {5, 1400}, {6, 900}};
        for (int[] c : hourAndInterval) {
            clock(c[0], 30);
            idle(2000);
            send(P + "changestate.on");
            assertEquals("hour " + c[0], c[1], alarm(P + "changestate.off"), 1);
        }
    }

    @Test
    public void changeStateOnAndOffAreDebounced() throws Exception {
        // The first pause is dropped for coming right after a start, and runs when sent 1.2 s
        // later, at time t. After that, a start at t+100 ms is dropped (within 300 ms of a pause),
        // a pause at t+300 ms is dropped (within 1 s of a pause), a start at t+400 ms runs, and
        // another start at t+800 ms is dropped (within 1 s of a start).
        start(false);
        idle(2000);
        send(P + "changestate.on");
        screen(false, true);
        commandLog.delete();
        send(P + "changestate.off");
        assertFalse("pause within 300 ms of a start", commands().contains("unforce"));
        idle(1200);
        send(P + "changestate.off");
        assertTrue(commands().contains("unforce"));
        screen(false, false);
        commandLog.delete();
        idle(100);
        send(P + "changestate.on");
        assertFalse("start within 300 ms of a pause", commands().contains("force-idle"));
        screen(false, true);
        idle(200);
        send(P + "changestate.off");
        assertFalse("pause within 1 s of a pause", commands().contains("unforce"));
        screen(false, false);
        idle(100);
        send(P + "changestate.on");
        assertTrue(commands().contains("force-idle"));
        commandLog.delete();
        idle(400);
        send(P + "changestate.on");
        assertFalse("start within 1 s of a start", commands().contains("force-idle"));
    }

    @Test
    public void chargerPausesDozeOnlyWhenChargingDozeIsOff() throws Exception {
        // With charging doze off, plugging in sends unforce, cancels changestate.off and logs a
        // line; while charging, screen on sets no restart; unplugging forces idle again and
        // restores the 180 s kpjg alarm.
        setting("ischargingdoze", "false");
        setting("kpjg", "180");
        start(false);
        screen(false, true);
        commandLog.delete();
        send(Intent.ACTION_POWER_CONNECTED);
        assertTrue(commands().contains("unforce"));
        assertEquals(-1, alarm(P + "changestate.off"), 1);
        assertTrue(log().contains("充电器连接，暂停打盹"));
        screen(true, false);
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(-1, alarm(P + "changestate.on"), 1);
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertTrue(commands().contains("force-idle"));
        assertEquals(180, alarm(P + "changestate.off"), 1);

        setting("ischargingdoze", "true");
        // changepref makes the service reload its settings; with charging doze on, plugging in
        // just schedules changestate.on in 3 s.
        send("com.bralaza.changepref");
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(3, alarm(P + "changestate.on"), 1);
    }

    @Test
    public void noPauseWindowIsFoundOverMidnightAndHoldsThePause() throws Exception {
        setting("isstoppausedoze", "true");
        setting("shour", "23");
        setting("smin", "0");
        setting("ehour", "5");
        setting("emin", "0");
        // With the window at 23:00-05:00 and the clock at 01:30, the time is inside the window, so
        // stoppause.on is due in 2 s. At 22:30 it waits 1800 s until 23:00, at 05:30 it waits
        // 63000 s (17.5 h), and a window of 08:00-12:00 at 10:00 gives 2 s again. Waits come out
        // in whole minutes, ignoring the 30 s that clock() adds.
        clock(1, 30);
        start(false);
        assertEquals(2, alarm(P + "stoppause.on"), 1);
        clock(22, 30);
        send("com.bralaza.changepref");
        assertEquals(1800, alarm(P + "stoppause.on"), 1);
        clock(5, 30);
        send("com.bralaza.changepref");
        assertEquals(63000, alarm(P + "stoppause.on"), 1);
        setting("shour", "8");
        setting("ehour", "12");
        clock(10, 0);
        send("com.bralaza.changepref");
        assertEquals(2, alarm(P + "stoppause.on"), 1);

        // Inside 23:00-05:00 at 01:30: the pause is held until 05:00, not for the window's length.
        setting("shour", "23");
        setting("ehour", "5");
        clock(1, 30);
        send("com.bralaza.changepref");
        send(P + "stoppause.on");
        // 12600 s is 3.5 h, from 01:30 to 05:00: the hold ends at the window's end, and while it
        // lasts changestate.off sends no unforce.
        assertEquals(12600, alarm(P + "stoppause.off"), 1);
        screen(false, true);
        idle(2000);
        commandLog.delete();
        send(P + "changestate.off");
        assertFalse(commands().contains("unforce"));
        clock(5, 0);
        send(P + "stoppause.off");
        // At 05:00, stoppause.off schedules the next start 18 h later at 23:00 and resumes pausing
        // with changestate.off in 2 s.
        assertEquals(64800, alarm(P + "stoppause.on"), 1);
        assertEquals(2, alarm(P + "changestate.off"), 1);
    }

    @Test
    public void frequentWakesRestrictTheMotionSensors() throws Exception {
        setting("ydycc", "60");
        setting("gptcsc", "20");
        start(false);
        // Six idle-mode changes arrive in a row. After the fifth, changestate.on is 100 s away
        // with gptcsc at 20; after the sixth, the motion detector is restricted for ydycc (60 s),
        // and changemotion.on later turns the sensors back on.
        for (int i = 1; i <= 6; i++) {
            send("android.os.action.DEVICE_IDLE_MODE_CHANGED");
            if (i == 5) {
                assertEquals(100, alarm(P + "changestate.on"), 1);
            }
        }
        assertEquals(60, alarm(P + "changemotion.on"), 1);
        assertTrue(log().contains("正在运动，关闭运动传感器，60秒后或亮屏时自动打开"));
        assertTrue(commands().contains("dumpsys sensorservice restrict com.android.server.AnyMotionDetector"));
        commandLog.delete();
        send(P + "changemotion.on");
        assertTrue(commands().contains("dumpsys sensorservice enable"));
    }

    @Test
    public void offScreenSensorStopWaitsForTheCallToEnd() throws Exception {
        setting("isoffstopsensor", "true");
        start(true);
        // A ringing call sets callActive, so screen off leaves the sensors alone. Once the call
        // goes idle, the next screen off restricts the motion detector, and screen on enables the
        // sensors again.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(ringing);
        screen(false, false);
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(PhoneStateReciver.callActive);
        assertFalse(commands().contains("sensorservice restrict"));
        Intent idleCall = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        idleCall.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        app.sendBroadcast(idleCall);
        screen(true, false);
        send(Intent.ACTION_SCREEN_ON);
        screen(false, false);
        send(Intent.ACTION_SCREEN_OFF);
        assertTrue(commands().contains("dumpsys sensorservice restrict com.android.server.AnyMotionDetector"));
        commandLog.delete();
        screen(true, false);
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(commands().contains("dumpsys sensorservice enable"));
    }

    @Test
    public void dozeIsRefusedWhileAnAlarmIsDueOrMusicPlays() throws Exception {
        start(false);
        // alarmSoon blocks force-idle from both changestate.on and check.on, each of which logs
        // its own line. For music, both the static flag and AudioManager report playing, and three
        // check.on sends are made before its line is checked.
        NotificationCollectorService.alarmSoon = true;
        commandLog.delete();
        send(P + "changestate.on");
        send(P + "check.on");
        assertFalse(commands().contains("force-idle"));
        assertTrue(log().contains("闹钟准备响起，无法进入打盹"));
        assertTrue(log().contains("无法启动打盹,有闹钟将要响起无法进入打盹"));
        NotificationCollectorService.alarmSoon = false;
        NotificationCollectorService.musicActive = true;
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        for (int i = 0; i < 3; i++) {
            send(P + "check.on");
        }
        assertTrue(log().contains("无法启动打盹,有音乐正在播放无法进入打盹"));
    }

    @Test
    public void dozePeriodIsLoggedWithBatteryAndNotified() {
        start(true);
        // 45 of 50 is 90% and 44 of 50 is 88%, so the end of the doze period logs a 2% drop with
        // 88% left; the notification title follows the idle state at each change.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50);
        app.sendBroadcast(battery);
        screen(true, true);
        send("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("打盹已开启", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        app.sendBroadcast(battery.putExtra("level", 44));
        screen(true, false);
        send("android.os.action.DEVICE_IDLE_MODE_CHANGED");
        assertTrue(log(), log().matches("(?s).*\\(亮\\)----.*\\(亮\\) 打盹\\d\\d:\\d\\d 耗电2% 剩余88%.*"));
        assertEquals("打盹暂停中", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void onOffTimeAnswersWithScreenTotals() {
        // The array slot lets the anonymous receiver hand back the data extra.
        final String[] data = new String[1];
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) {
                data[0] = i.getStringExtra("data");
            }
        }, new IntentFilter("com.bralaza.updatetime"));
        start(true);
        screen(false, false);
        send(Intent.ACTION_SCREEN_OFF);
        // 61 s of looper time with the screen off gives an off total of 00:01:01, while the on
        // total stays under a minute.
        idle(61000);
        screen(true, false);
        send(Intent.ACTION_SCREEN_ON);
        // visible is true only around the request and is then cleared, so it stays false as setUp
        // left it.
        MainActivity.visible = true;
        send("com.bralaza.getonofftime");
        MainActivity.visible = false;
        assertTrue(data[0], data[0].startsWith("总亮屏时长00:00:") && data[0].endsWith("总熄屏时长00:01:01"));
    }

    @Test
    public void easyModeUsesOnlyItsTwoSwitches() {
        // In easy mode the two lengths at 0 don't matter: with isgp on, the service runs, sets
        // changestate.off 10,000,000 s away, and screen on schedules no restart.
        setting("iseasy", "true");
        setting("isgp", "true");
        setting("kpjg", "0");
        setting("gpjg", "0");
        start(false);
        assertTrue(DozeService.running);
        assertEquals(10000000, alarm(P + "changestate.off"), 1);
        screen(true, false);
        send(Intent.ACTION_SCREEN_ON);
        assertEquals(-1, alarm(P + "changestate.on"), 1);
    }

    @Test
    public void stoppingEndsDozeRestoresSensorsAndCancelsAlarms() throws Exception {
        start(false);
        screen(false, true);
        commandLog.delete();
        // Destroying the service while dozing sends sensor enable and unforce, clears running,
        // cancels changestate.off and writes the end line to log.txt.
        controller.destroy();
        assertFalse(DozeService.running);
        assertTrue(commands().contains("dumpsys sensorservice enable"));
        assertTrue(commands().contains("dumpsys deviceidle unforce"));
        assertEquals(-1, alarm(P + "changestate.off"), 1);
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "log.txt").toPath()), "UTF-8").contains("结束服务退出DOZE"));
    }

    @Test
    public void bootStartsDozeOnlyWhenItsConditionsHold() {
        // With isselfstop and isroot unset, boot starts only StartService, with a bootstart extra.
        // Once isselfstop is "false" and isroot is "true", boot starts DozeService first and then
        // StartService.
        new BootStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent first = shadowOf(app).getNextStartedService();
        assertEquals(StartService.class.getName(), first.getComponent().getClassName());
        assertTrue(first.hasExtra("bootstart"));
        setting("isselfstop", "false");
        setting("isroot", "true");
        new BootStartReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(DozeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(StartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tileTogglesTheService() {
        MyTileService tile = Robolectric.buildService(MyTileService.class).create().get();
        // When the service is not running, a click starts DozeService, stores isselfstop as
        // "false" and makes the tile active. With running set, a click stops it, stores "true" and
        // relabels the tile.
        tile.onClick();
        assertEquals(DozeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("false", app.getSharedPreferences("setting", 0).getString("isselfstop", ""));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        DozeService.running = true;
        tile.onClick();
        assertEquals(DozeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("true", app.getSharedPreferences("setting", 0).getString("isselfstop", ""));
        assertEquals("打盹已关闭", tile.getQsTile().getLabel().toString());
    }

    @Test
    public void widgetButtonTogglesTheServiceThroughDozeWidgetService() {
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        int id = shadowOf(awm).createWidget(DozeAppWidgetProvider.class, R.layout.doze_widget);
        // The widget button sends an intent to DozeWidgetService, and running that command starts
        // DozeService and stores isselfstop as "false".
        shadowOf(awm).getViewFor(id).findViewById(R.id.widgetbt).performClick();
        Intent widget = shadowOf(app).getNextStartedService();
        assertEquals(DozeWidgetService.class.getName(), widget.getComponent().getClassName());
        Robolectric.buildService(DozeWidgetService.class, widget).create().startCommand(0, 1);
        assertEquals(DozeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("false", app.getSharedPreferences("setting", 0).getString("isselfstop", ""));
    }
}
