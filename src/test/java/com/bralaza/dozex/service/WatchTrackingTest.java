/*
 * Robolectric tests that drive the watchdog services of com.bralaza.dozex.service through
 * accessibility events, status-bar notifications and broadcasts built here. They check the
 * broadcasts sent, the static sets the services share, and the files left in the PHONE directory.
 * setUp clears that directory and resets every shared static before each test, so no test sees
 * another's state. Background work is awaited by polling with waitUntil, which also advances the
 * paused main looper. Tests that expect force-stops seed a "processes" file and then read
 * "commands.log".
 */
package com.bralaza.dozex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.bralaza.dozex.MainActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.StartRunningActivity;
import com.bralaza.dozex.WakeAppMsgActivity;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.ComponentStateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Foreground tracking (NewWatchDogService), notification tracking (NotificationCollectorService),
 * the wake report and the running-services shortcut, with accessibility and notification events
 * built here and the su stand-in as the phone's root shell.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchTrackingTest {

    /**
     * Directory for the phone files the tests seed and inspect: the DOZEX_PHONE environment
     * variable when set, else "dozex-phone" under the JVM temp directory.
     */
    static final File PHONE = new File(System.getenv("DOZEX_PHONE") != null ? System.getenv("DOZEX_PHONE")
            : System.getProperty("java.io.tmpdir") + "/dozex-phone");
    /**
     * Three package names: HOME is registered as the launcher in setUp, and A and B are installed
     * with the labels "Alpha" and "Beta".
     */
    static final String HOME = "com.wtest.home", A = "com.wtest.a", B = "com.wtest.b";
    Application app;
    NewWatchDogService watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The directory may not exist on a first run; after it is made, only its top-level files
        // are deleted, so every test starts with no processes, logs or SELinux state.
        PHONE.mkdirs();
        for (File f : PHONE.listFiles()) {
            f.delete();
        }
        // These statics keep their values between test methods unless reset here, so a package
        // left in front or a set filled by one test would change the next test's results.
        NewWatchDogService.currentPackage = "";
        NewWatchDogService.lastPackage = "";
        NewWatchDogService.foregroundChanged = false;
        NewWatchDogService.launchedApps.clear();
        NewWatchDogService.xSwitchEnabled = false;
        NewWatchDogService.isRunning = false;
        NewWatchDogService.findState = 0;
        WatchDogService.ignoredApps.clear();
        WatchDogService.wakingApps.clear();
        WatchDogService.recentsOpened = false;
        WatchDogService.bootTime = 0;
        NotificationCollectorService.notifyPackages.clear();
        NotificationCollectorService.keptPackages.clear();
        NotificationCollectorService.pendingPackages.clear();
        NotificationCollectorService.alarmSoon = false;
        NotificationCollectorService.musicActive = false;
        // Makes a query for the MAIN/HOME intent resolve to HOME, so that front(HOME) counts as
        // returning to the launcher.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = HOME;
        home.activityInfo.name = HOME + ".Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        install(A, "Alpha");
        install(B, "Beta");
        // Connecting the accessibility service here means every test starts with it live; tests
        // that change settings call onServiceConnected again so the service rereads them.
        watch = Robolectric.buildService(NewWatchDogService.class).create().get();
        watch.onServiceConnected();
    }

    @After
    public void tearDown() {
        // The colour-filter test moves these static formats to a custom zone; resetting them keeps
        // that zone from shifting times in later tests.
        ColorFliterService.hourMinuteFormat.setTimeZone(TimeZone.getDefault());
        ColorFliterService.hourFormat.setTimeZone(TimeZone.getDefault());
        ColorFliterService.minuteFormat.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Registers an installed package whose nonLocalizedLabel is the name the wake report shows,
     * such as "Alpha" in its notification text.
     */
    void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    /**
     * Overwrites the named file with one row per line, so phone("processes", "u0_a1 " + A) lists a
     * single process.
     */
    void phone(String file, String... rows) throws Exception {
        Files.write(new File(PHONE, file).toPath(), Arrays.asList(rows));
    }

    /**
     * Reads the whole file as UTF-8 and returns an empty string when it is missing, so contains
     * checks just fail rather than throw.
     */
    String phone(String file) throws Exception {
        File f = new File(PHONE, file);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    void setting(String key, String value) {
        // commit writes synchronously, so the service reads the value on its next lookup.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; idle(0)
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Work that runs on background threads needs real time, so each round advances the looper
        // 50 ms and sleeps 20 ms of wall time. The loop fails after 20 s, and the last idle runs
        // whatever the finished work posted.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A window of pkg comes to the front. */
    void front(String pkg) {
        // TYPE_WINDOW_STATE_CHANGED with only a package name is the whole signal the service gets
        // that a window came to the front; idle(0) then runs what it posted.
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        watch.onAccessibilityEvent(event);
        idle(0);
    }

    /**
     * Actions of every broadcast sent so far, in sending order, so tests can check both counts and
     * order.
     */
    List<String> sent() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    WatchDogService watchDog() {
        // Starting the command (flags 0, start id 1) as well as creating the service registers its
        // receivers, such as the screen on/off handling the tests rely on.
        return Robolectric.buildService(WatchDogService.class).create().startCommand(0, 1).get();
    }

    StatusBarNotification sbn(String pkg, int id, String category) {
        // A null category gives a plain notification; only the package, id and category vary, and
        // two notifications of one package differ by id.
        Notification n = new Notification.Builder(app, "c").setSmallIcon(R.drawable.power_icon).setCategory(category).build();
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    @Test
    public void leavingAnAppForTheLauncherStopsItAndTheAppsOpenedFromIt() throws Exception {
        // The exit list joins packages with "&"; both processes are listed so that the force-stops
        // can be seen clearing the file.
        setting("exitlistpak", A + "&" + B);
        setting("exitprogressmode", "false");
        phone("processes", "u0_a1 " + A, "u0_a2 " + B);
        watchDog();
        front(A);
        assertEquals(A, NewWatchDogService.currentPackage);
        // Bringing A to the front sends exactly one broadcast, the open-app action.
        assertEquals(Arrays.asList("com.bralaza.openapp"), sent());
        front(B);
        // back from B to its opener is no new launch
        front(A);
        // The map keys by the opener, so A records B, and the later return to A adds no entry for
        // B.
        assertEquals(Collections.singleton(B), NewWatchDogService.launchedApps.get(A));
        assertFalse(NewWatchDogService.launchedApps.containsKey(B));
        front(HOME);
        // The fourth broadcast sent must be the back-key action.
        assertEquals("com.bralaza.backkey", sent().get(3));
        // Both stops must be logged on consecutive lines, in either order, because the test
        // accepts whichever order the stops run in.
        waitUntil(() -> phone("commands.log").contains("am force-stop " + A + "\nam force-stop " + B)
                || phone("commands.log").contains("am force-stop " + B + "\nam force-stop " + A));
        assertEquals("", phone("processes").trim());
        assertEquals("", NewWatchDogService.currentPackage);
        assertFalse(NewWatchDogService.launchedApps.containsKey(A));
    }

    @Test
    public void launcherReportsLeavingOnceAndNotAfterRecentsWasUsed() {
        // Two launcher events in a row must report leaving only once.
        watchDog();
        front(A);
        front(HOME);
        front(HOME);
        assertEquals(1, Collections.frequency(sent(), "com.bralaza.backkey"));
        // recents, then home: WatchDogReceiver forgets the app, so its return to the launcher is no leave
        front(B);
        // ACTION_CLOSE_SYSTEM_DIALOGS with reason "recentapps" and then "homekey" models opening
        // recents and pressing home.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        front(HOME);
        assertEquals(1, Collections.frequency(sent(), "com.bralaza.backkey"));
        assertTrue(WatchDogService.ignoredApps.contains(B));
    }

    @Test
    public void packageInstallerInFrontHidesTheColourFilterUntilItIsLeft() {
        // Overlay permission and the "iscolortimeopen" flag let the filter add its view when it is
        // created.
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("colorsetting", 0).edit().putString("iscolortimeopen", "true").commit();
        // 01:30, inside the filter's default window 23:00-05:00
        long now = System.currentTimeMillis() % 86400000L;
        // The offset makes local time 01:30 whatever the real clock says. At 10:00 UTC, now is
        // 36,000,000, and (5,400,000 − 36,000,000) mod one day gives 55,800,000. Adding that to
        // now and taking it mod one day yields 5,400,000, which is 01:30.
        TimeZone zone = new SimpleTimeZone((int) (((5400000L - now) % 86400000L + 86400000L) % 86400000L), "test");
        ColorFliterService.hourMinuteFormat.setTimeZone(zone);
        ColorFliterService.hourFormat.setTimeZone(zone);
        ColorFliterService.minuteFormat.setTimeZone(zone);
        ColorFliterService filter = Robolectric.buildService(ColorFliterService.class).create().get();
        assertTrue(filter.isViewAdded);
        front("com.google.android.packageinstaller");
        assertFalse(filter.isViewAdded);
        front(HOME);
        assertTrue(filter.isViewAdded);
        List<String> sent = sent();
        // The close-install broadcast must come before the back-key broadcast.
        assertTrue(sent.indexOf("com.bralaza.dozex.closeinstall") < sent.indexOf("com.bralaza.backkey"));
    }

    @Test
    public void alarmOrMusicNotificationKeepsTheDozeCycleFromStarting() throws Exception {
        NotificationCollectorService collector = Robolectric.buildService(NotificationCollectorService.class).create().get();
        StatusBarNotification alarm = sbn("com.wtest.clock", 1, Notification.CATEGORY_ALARM);
        StatusBarNotification music = sbn("com.wtest.player", 2, Notification.CATEGORY_TRANSPORT);
        collector.onNotificationPosted(alarm);
        collector.onNotificationPosted(music);
        assertTrue(NotificationCollectorService.alarmSoon);
        assertTrue(NotificationCollectorService.musicActive);
        // The doze service is built only after ten simulated seconds have run and the screen is
        // marked non-interactive.
        idle(10000);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Robolectric.buildService(DozeService.class).create();
        idle(0);
        // Deleting the log first means the check below sees only commands run after the screen-off
        // broadcast.
        new File(PHONE, "commands.log").delete();
        app.sendBroadcast(new Intent("com.bralaza.offscreen.changestate.on"));
        idle(0);
        // Doze must not be forced while the alarm flag is set, and the reason must be written to
        // the app's log text.
        assertFalse(phone("commands.log").contains("force-idle"));
        assertTrue(ComponentStateUtils.getLogText(app).contains("闹钟准备响起，无法进入打盹"));
        // Each flag clears once its only notification is removed.
        collector.onNotificationRemoved(alarm);
        collector.onNotificationRemoved(music);
        assertFalse(NotificationCollectorService.alarmSoon);
        assertFalse(NotificationCollectorService.musicActive);
    }

    @Test
    public void keptBackExitAppIsStoppedWhenItsLastNotificationGoes() throws Exception {
        // A is on both the exit list and "exitnofitylistpak"; its pending notification makes
        // leaving it keep it rather than stop it.
        setting("exitlistpak", A);
        setting("exitnofitylistpak", A);
        phone("processes", "u0_a1 " + A);
        NotificationCollectorService collector = Robolectric.buildService(NotificationCollectorService.class).create().get();
        StatusBarNotification download = sbn(A, 1, null);
        collector.onNotificationPosted(download);
        watchDog();
        front(A);
        front(HOME);
        waitUntil(() -> NotificationCollectorService.keptPackages.contains(A));
        // While the notification is still posted, A is kept and not force-stopped.
        assertFalse(phone("commands.log").contains("am force-stop " + A));
        collector.onNotificationRemoved(download);
        waitUntil(() -> phone("commands.log").contains("am force-stop " + A));
        // After the stop, A must leave both the pending set and the set of notifying packages.
        waitUntil(() -> !NotificationCollectorService.pendingPackages.contains(A));
        assertFalse(NotificationCollectorService.notifyPackages.contains(A));
    }

    @Test
    public void onlyTheLastNotificationOfAKeptAppOutOfFrontStopsIt() throws Exception {
        NotificationCollectorService collector = Robolectric.buildService(NotificationCollectorService.class).create().get();
        StatusBarNotification a1 = sbn(A, 1, null), a2 = sbn(A, 2, null), b1 = sbn(B, 1, null);
        StatusBarNotification alarm1 = sbn("com.wtest.clock", 1, Notification.CATEGORY_ALARM);
        StatusBarNotification alarm2 = sbn("com.wtest.clock", 2, Notification.CATEGORY_ALARM);
        for (StatusBarNotification s : Arrays.asList(a1, a2, b1, alarm1, alarm2)) {
            collector.onNotificationPosted(s);
        }
        // Both apps are put into the kept set directly, and B is made the front app, without any
        // accessibility events.
        NotificationCollectorService.keptPackages.addAll(Arrays.asList(A, B));
        NewWatchDogService.currentPackage = B;
        collector.onNotificationRemoved(a1);
        collector.onNotificationRemoved(b1);
        collector.onNotificationRemoved(alarm1);
        // A still has its second notification, so it stays among the notifying packages; the clock
        // also has one alarm left, so the alarm flag stays set.
        assertTrue(NotificationCollectorService.notifyPackages.contains(A));
        assertTrue(NotificationCollectorService.alarmSoon);
        // B is in front: it is no longer kept, but not stopped
        assertEquals(Collections.emptySet(), NotificationCollectorService.pendingPackages);
        assertFalse(NotificationCollectorService.keptPackages.contains(B));
        collector.onNotificationRemoved(a2);
        collector.onNotificationRemoved(alarm2);
        assertFalse(NotificationCollectorService.alarmSoon);
        // Only removing A's last notification, while A is not in front, leads to its force-stop; B
        // is never stopped.
        waitUntil(() -> phone("commands.log").contains("am force-stop " + A));
        assertFalse(phone("commands.log").contains("am force-stop " + B));
    }

    @Test
    public void wakeDetectionReportsWokenAppsAndDisablesAConfirmedService() throws Exception {
        // With the accessibility service marked off, ticking the checkbox must open the
        // accessibility settings screen and still turn the wake switch on.
        NewWatchDogService.isRunning = false; // accessibility service not on yet
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ReflectionHelpers.<Boolean>getField(main, "isReady"));
        ((CheckBox) main.findViewById(R.id.checkBox1)).setChecked(true);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(NewWatchDogService.xSwitchEnabled);
        watch.onServiceConnected();
        // Only A runs when it comes to the front; B and its PushService appear while A is in
        // front, which makes B an app woken by Alpha.
        phone("processes", "u0_a1 " + A);
        watchDog();
        front(A);
        phone("processes", "u0_a1 " + A, "u0_a2 " + B);
        phone("services", B + " " + B + "/.PushService");
        front(HOME);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Leaving A for the launcher posts one report notification; its text names Alpha and one
        // woken app, and its content intent opens WakeAppMsgActivity.
        Notification report = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("被Alpha唤醒的应用有1个,点击查看详情", report.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(report.contentIntent).getSavedIntent();
        assertEquals(WakeAppMsgActivity.class.getName(), open.getComponent().getClassName());

        try {
            ActivityController<WakeAppMsgActivity> controller = Robolectric.buildActivity(WakeAppMsgActivity.class, open).setup();
            WakeAppMsgActivity list = controller.get();
            idle(0);
            ExpandableListView view = list.findViewById(R.id.wakeapp_explist);
            assertEquals("Beta", ((AppInfo) view.getExpandableListAdapter().getGroup(0)).label);
            assertEquals(B + "/.PushService", view.getExpandableListAdapter().getChild(0, 0));
            // Flat position 1 is the row after group 0's header, that is, the PushService child;
            // confirming the dialog asks for that component to be disabled.
            view.performItemClick(null, 1, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitUntil(() -> "禁用成功".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(phone("disabled").contains(B + "/.PushService"));
            // The stored component state holds the name as B + ".PushService", without the slash
            // used in the services and disabled files.
            assertTrue(ComponentStateUtils.loadComponentState(B).contains(B + ".PushService"));
            assertEquals(0, view.getExpandableListAdapter().getChildrenCount(0));
            // SELinux is permissive only while the report is shown
            controller.pause().stop();
            waitUntil(() -> phone("selinux").startsWith("Enforcing"));
            controller.restart().start().resume();
            waitUntil(() -> phone("selinux").startsWith("Permissive"));
        } finally {
            // Clears the component state saved for B, so it does not carry into other tests.
            ComponentStateUtils.clearIfwState(B);
        }
    }

    @Test
    public void wakeDetectionTurnsItselfOffAfterFiveMinutesWithTheScreenOff() {
        // The switch is read from the "xswitch1" setting, so the service is reconnected to pick it
        // up.
        setting("xswitch1", "true");
        watch.onServiceConnected();
        WatchDogService dog = watchDog();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // Backdating the screen-off time by 4 minutes stays under the limit, so the switch stays
        // on; the next backdating of 5 minutes and 1 second must turn it off and save "false".
        dog.screenOffTime -= 4 * 60000;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertTrue(NewWatchDogService.xSwitchEnabled);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        dog.screenOffTime -= 5 * 60000 + 1000;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(0);
        assertFalse(NewWatchDogService.xSwitchEnabled);
        assertEquals("false", app.getSharedPreferences("setting", 0).getString("xswitch1", ""));
    }

    /** A settings screen whose rows hold texts; text -> row clicked. */
    static AccessibilityNodeInfo settingsRoot(final String text, final AccessibilityNodeInfo row) {
        // The label node's parent is the row, so a finder that matches the label and then clicks
        // its parent clicks the row.
        final AccessibilityNodeInfo label = new AccessibilityNodeInfo() {
            @Override
            public AccessibilityNodeInfo getParent() {
                return row;
            }
        };
        return new AccessibilityNodeInfo() {
            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String t) {
                // Only an exact match of the text finds the label; any other search finds nothing.
                // With "none" and a null row, every search fails.
                return t.equals(text) ? Collections.singletonList(label) : Collections.<AccessibilityNodeInfo>emptyList();
            }
        };
    }

    @Test
    public void runningShortcutOpensRunningServicesThroughTheFinder() {
        StartRunningActivity shortcut = Robolectric.buildActivity(StartRunningActivity.class).setup().get();
        // The shortcut opens developer settings and finishes at once; the finder then acts when a
        // settings window comes to the front.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(shortcut).getNextStartedActivity().getAction());
        assertTrue(shortcut.isFinishing());
        AccessibilityNodeInfo row = new AccessibilityNodeInfo();
        shadowOf(watch).setRootInActiveWindow(settingsRoot("Running", row));
        front("com.android.settings");
        // 600 ms covers the finder's delay before it searches; one click on the row returns
        // findState to 0.
        idle(600);
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(row).getPerformedActions());
        assertEquals(0, NewWatchDogService.findState);
        // disarmed: later settings windows are left alone
        front(A);
        front("com.android.settings");
        idle(600);
        assertEquals(1, shadowOf(row).getPerformedActions().size());
    }

    @Test
    public void finderScrollsForTheEntryAndGivesUpOnTheFourthTry() {
        // findState 1 arms the finder without the shortcut, and the root never matches, so every
        // try fails.
        NewWatchDogService.findState = 1;
        AccessibilityNodeInfo root = settingsRoot("none", null);
        shadowOf(watch).setRootInActiveWindow(root);
        front("com.android.settings");
        idle(600);
        assertEquals(2, NewWatchDogService.findState);
        idle(1000);
        // Each failed try scrolls forward once; after four scrolls the finder resets findState to
        // 0 and shows a toast.
        assertEquals(4, watch.findAttempts);
        assertEquals(Collections.nCopies(4, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD), shadowOf(root).getPerformedActions());
        assertEquals(0, NewWatchDogService.findState);
        assertEquals("无法找到正在运行的服务", ShadowToast.getTextOfLatestToast());
    }
}
