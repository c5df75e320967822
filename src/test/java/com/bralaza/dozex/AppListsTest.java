/*
 * Drives the app's screens, receivers and services under Robolectric against a scratch directory,
 * which holds the process list the app's root shell reports and the log of every command it runs.
 * Each test seeds that list with phone, the cached app list with savedApps and settings with
 * setPref. It then runs a screen or service and asserts on logged commands, saved preferences,
 * toasts and started services. Background work is awaited with waitUntil, which moves the paused
 * main looper forward in small steps while real threads get time to run.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bralaza.dozex.adapter.AppChooseAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.receiver.AddAppReceiver;
import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.service.NotificationCollectorService;
import com.bralaza.dozex.service.ColorFliterService;
import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.service.StartService;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;

/**
 * Stop, sleep and clean jobs (K menu 0 and 5-9, WatchDogService, AddAppReceiver, StartService) run
 * through the app's own classes, with the su stand-in as the phone's root shell.
 */
@RunWith(RobolectricTestRunner.class)
public class AppListsTest {

    /**
     * The DOZEX_PHONE environment variable overrides the location; otherwise the directory sits
     * under the system temp directory.
     */
    static final File PHONE = new File(System.getenv("DOZEX_PHONE") != null ? System.getenv("DOZEX_PHONE")
            : System.getProperty("java.io.tmpdir") + "/dozex-phone");
    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // mkdirs runs first because listFiles returns null for a directory that doesn't exist, and
        // the loop below would then throw.
        PHONE.mkdirs();
        for (File f : PHONE.listFiles()) {
            f.delete();
        }
        // These static fields on the services outlive a single test, so each one is set back to
        // its starting value here.
        WatchDogService.ignoredApps.clear();
        WatchDogService.recentsOpened = false;
        WatchDogService.bootTime = 0;
        WatchDogService.isRunning = false;
        NewWatchDogService.currentPackage = "";
        NewWatchDogService.isRunning = false;
        NewWatchDogService.xSwitchEnabled = false;
        NewWatchDogService.launchedApps.clear();
        NotificationCollectorService.notifyPackages.clear();
        NotificationCollectorService.keptPackages.clear();
    }

    // processes the stand-in's ps and procrank list: "user pkg [pssKB]" per entry
    void phone(String... rows) throws Exception {
        // Replaces the whole list with one line per row.
        Files.write(new File(PHONE, "processes").toPath(), Arrays.asList(rows));
    }

    String log() throws Exception {
        // A missing log means no command has run since the last clearLog, so it reads as empty.
        File f = new File(PHONE, "commands.log");
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    void clearLog() {
        new File(PHONE, "commands.log").delete();
    }

    static void waitUntil(Callable<Boolean> done) throws Exception {
        // Allows up to 20 s of real time. Each round advances the main looper by 50 ms of virtual
        // time so delayed posts run, then sleeps 20 ms so worker threads can progress. The final
        // idle runs whatever the last step posted.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void savedApps(AppInfo... apps) {
        // Writes the apps.obj cache that cachedPackages reads back and that the code under test
        // loads its app list from.
        AppInfo.saveApps(new ArrayList<AppInfo>(Arrays.asList(apps)), app.getFilesDir() + File.separator + "apps.obj");
    }

    static AppInfo appInfo(String label, String pkg, boolean iced) {
        return new AppInfo(label, pkg, null, true, iced);
    }

    String pref(String key) {
        // Every list and delay setting these tests touch lives in the "setting" file; null means
        // the key was never written.
        return PrefsHelper.getString(app, "setting", key, null);
    }

    void setPref(String key, String value) {
        PrefsHelper.putString(app, "setting", key, value);
    }

    void broadcast(String action) {
        // Idling right after sending delivers the broadcast to main-thread receivers before the
        // test checks anything.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void installPackage(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Marks the package enabled, so a rebuild of the app list is expected to include it.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    HashSet<String> cachedPackages() {
        HashSet<String> pkgs = new HashSet<String>();
        for (Object o : AppInfo.loadApps(app.getFilesDir() + File.separator + "apps.obj")) {
            pkgs.add(((AppInfo) o).getPackageName());
        }
        return pkgs;
    }

    MainActivity mainScreen() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // isReady has to be true before the screen is used, so setup waits for it.
        waitUntil(() -> activity.isReady);
        return activity;
    }

    @Test
    public void memoryCleanMenuStopsRunningSavedAppsButItsOwn() throws Exception {
        // Running are com.a, the app itself and com.other; saved are com.a, the app itself and
        // com.c. Only com.a is both running and saved and is not the app's own package, so it
        // alone should be force-stopped.
        phone("u0_a1 com.a", "u0_a2 com.bralaza.dozex", "u0_a3 com.other");
        savedApps(appInfo("A", "com.a", false), appInfo("Own", "com.bralaza.dozex", false), appInfo("C", "com.c", false));
        MainActivity activity = mainScreen();
        // Clearing here leaves only the commands the menu itself causes.
        clearLog();
        activity.memoryCleanMenu();
        // Item 0 is the full clean: drop caches, kill-all and force-stop of the qualifying apps.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("内存已释放完毕"));
        String log = log();
        assertTrue(log.contains("echo 3 > /proc/sys/vm/drop_caches") && log.contains("am kill-all"));
        assertTrue(log.contains("am force-stop com.a"));
        assertFalse(log.contains("force-stop com.bralaza") || log.contains("force-stop com.c"));

        clearLog();
        activity.memoryCleanMenu();
        // Item 1 only has to issue kill-all; it is checked right after the click with no wait.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(log().contains("am kill-all"));
        clearLog();
        activity.memoryCleanMenu();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Item 2 drops caches without kill-all.
        assertTrue(log().contains("drop_caches") && !log().contains("kill-all"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("内存已释放完毕"));
    }

    @Test
    public void runningProcessesListShowsMemoryFiltersAndForceStopsSelected() throws Exception {
        // com.a has two processes of 20480 KB and 10240 KB. com.iced runs but is iced, and
        // com.idle is saved but not running, so only com.a and com.d should be listed.
        phone("u0_a1 com.a 20480", "u0_a1 com.a:push 10240", "u0_a2 com.d 4096", "u0_a3 com.iced");
        savedApps(appInfo("Alpha", "com.a", false), appInfo("Delta", "com.d", false),
                appInfo("Iced", "com.iced", true), appInfo("Idle", "com.idle", false));
        final RunProgressListActivity activity = Robolectric.buildActivity(RunProgressListActivity.class).setup().get();
        waitUntil(() -> activity.adapter.items.size() == 2 && activity.adapter.sizeMap.size() == 2);
        // procrank Pss in KB, summed over the package's processes, shown in MB
        assertEquals(30, activity.adapter.sizeMap.get("com.a"));
        // For com.a, 20480 + 10240 = 30720 KB, which is 30 MB; com.d's 4096 KB is 4 MB.
        assertEquals(4, activity.adapter.sizeMap.get("com.d"));

        ((EditText) activity.findViewById(R.id.searchet)).setText("del");
        // The filter has to ignore case: "del" must match the label Delta, and neither package
        // name contains it.
        assertEquals(1, activity.adapter.items.size());
        assertEquals("com.d", ((AppInfo) activity.adapter.items.get(0)).getPackageName());
        ((EditText) activity.findViewById(R.id.searchet)).setText("");
        // Clearing the text brings back both rows.
        assertEquals(2, activity.adapter.items.size());

        activity.adapter.selectedPackages.add("com.a");
        // confirmClick gets a null view, so it must not depend on which view was clicked; it stops
        // whatever is in selectedPackages.
        activity.confirmClick(null);
        waitUntil(() -> log().contains("am force-stop com.a"));
        // Advancing a second of looper time lets any delayed main-thread follow-up, such as the
        // result toast, run.
        idle(1000);
        waitUntil(() -> "成功杀死1个进程".equals(ShadowToast.getTextOfLatestToast()));
        // The stopped app leaves the list, while com.d stays and must not have been stopped.
        assertEquals(1, activity.adapter.items.size());
        assertFalse(log().contains("force-stop com.d"));
        // stopping the last listed app still reports and empties the list
        activity.adapter.selectedPackages.add("com.d");
        activity.confirmClick(null);
        waitUntil(() -> log().contains("am force-stop com.d"));
        idle(1000);
        // A second toast must appear even though the list is now empty.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, activity.adapter.items.size());

        // a row recycled for an app without a size shows none
        AppChooseAdapter rows = new AppChooseAdapter(activity);
        rows.setItems(new ArrayList<AppInfo>(Arrays.asList(appInfo("Alpha", "com.a", false), appInfo("Beta", "com.b", false))));
        rows.setSizes(new HashMap<String, Integer>(Collections.singletonMap("com.a", 30)));
        View row = rows.getView(0, null, null);
        assertEquals("30M", ((TextView) row.findViewById(R.id.item_chooseappstate_tv)).getText().toString());
        // Rebinding the same view for Beta, which has no size, must hide the size text that
        // Alpha's binding made visible.
        rows.getView(1, row, null);
        assertEquals(View.GONE, row.findViewById(R.id.item_chooseappstate_tv).getVisibility());
    }

    @Test
    public void backExitPickerRestoresChoicesAndSavesThemOnBack() throws Exception {
        // Only com.b is running, so it is expected at the top of the list.
        phone("u0_a1 com.b");
        savedApps(appInfo("Alpha", "com.a", false), appInfo("Beta", "com.b", false), appInfo("Gamma", "com.g", false));
        // Lists are stored as package names joined by "&".
        setPref("exitlistpak", "com.a");
        setPref("exitnofitylistpak", "com.b");
        setPref("exitclosedelay", "5");
        final BackExitProgressActivity activity = Robolectric.buildActivity(BackExitProgressActivity.class).setup().get();
        waitUntil(() -> activity.adapter.items.size() == 3);
        assertTrue(activity.adapter.checked.contains("com.a") && activity.adapter.keepOnNotify.contains("com.b"));
        assertEquals("com.b", ((AppInfo) activity.adapter.items.get(0)).getPackageName()); // running first
        SeekBar seekBar = activity.findViewById(R.id.exit_seekBar);
        TextView exitMsg = activity.findViewById(R.id.exit_tv);
        assertEquals(5, seekBar.getProgress());
        assertEquals("返回延迟5秒强制结束进程", exitMsg.getText().toString());

        ListView list = activity.findViewById(R.id.progresslistView);
        int gamma = activity.adapter.items.indexOf(findApp(activity.adapter.items, "com.g"));
        // A tap on Gamma toggles it into the exit list, so the saved list becomes com.a and com.g.
        list.performItemClick(activity.adapter.getView(gamma, null, list), gamma, gamma);
        int alpha = activity.adapter.items.indexOf(findApp(activity.adapter.items, "com.a"));
        // A long press on Alpha adds it to the keep-on-notification list next to com.b.
        list.getOnItemLongClickListener().onItemLongClick(list, null, alpha, alpha);
        seekBar.setProgress(0);
        // setProgress alone never calls onStopTrackingTouch, so the test calls it by hand to act
        // as the release of the seek bar.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("返回立刻强制结束进程", exitMsg.getText().toString());
        ((CheckBox) activity.findViewById(R.id.exitmode_cb)).performClick();
        ((CheckBox) activity.findViewById(R.id.autoadd_cb)).performClick();
        ((EditText) activity.findViewById(R.id.searchet)).setText("gam");
        // The search narrows the view to one row, yet the save below still has to keep the choices
        // made for rows that are now hidden.
        assertEquals(1, activity.adapter.items.size());

        activity.onBackPressed();
        // Sets are compared because the test doesn't fix the order of the saved packages.
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.g")), new HashSet<>(WatchDogService.splitList(pref("exitlistpak"))));
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")), new HashSet<>(WatchDogService.splitList(pref("exitnofitylistpak"))));
        assertEquals("0", pref("exitclosedelay"));
        // One click of the exit mode box must leave "false", and one click of the auto-add box
        // must leave "true".
        assertEquals("false", pref("exitprogressmode"));
        assertEquals("true", pref("isautoaddappexitprogress"));
        // Going back has to start WatchDogService as well as save.
        assertEquals(WatchDogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    static AppInfo findApp(ArrayList items, String pkg) {
        for (Object o : items) {
            if (((AppInfo) o).getPackageName().equals(pkg)) return (AppInfo) o;
        }
        return null;
    }

    @Test
    public void offScreenBackSleepAndHomeSleepPickersRestoreAndSave() throws Exception {
        phone("u0_a1 com.a");
        savedApps(appInfo("Alpha", "com.a", false), appInfo("Beta", "com.b", false));
        // The off-screen delay is left unset, so the picker must show its 30 s default.
        setPref("offlistpak", "com.b");
        setPref("exitsleeplistpak", "com.a");
        setPref("isautoaddappbacksleepprogress", "true");
        // An empty string must give no checked apps, not one entry named "".
        setPref("homesleeplistpak", "");

        final OffScreenProgressActivity off = Robolectric.buildActivity(OffScreenProgressActivity.class).setup().get();
        waitUntil(() -> off.adapter.items.size() == 2);
        assertEquals(Arrays.asList("com.b"), off.adapter.checked);
        assertEquals(30, ((SeekBar) off.findViewById(R.id.offscreen_seekBar)).getProgress());
        assertEquals("延迟30秒强制结束选中进程", off.delayText.getText().toString());
        Button chooseAll = new Button(off);
        chooseAll.setText("全选");
        // chooseAllClick is handed a fresh button carrying that label as the clicked view;
        // afterwards both apps must be saved.
        off.chooseAllClick(chooseAll);
        off.onBackPressed();
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b")), new HashSet<>(WatchDogService.splitList(pref("offlistpak"))));

        final BackSleepProgressActivity back = Robolectric.buildActivity(BackSleepProgressActivity.class).setup().get();
        waitUntil(() -> back.adapter.items.size() == 2);
        assertEquals(Arrays.asList("com.a"), back.adapter.checked);
        Switch autoAdd = back.findViewById(R.id.sleepsw);
        // The switch reflects isautoaddappbacksleepprogress, which was set to "true".
        assertTrue(autoAdd.isChecked());
        autoAdd.setChecked(false);
        back.adapter.checked.add("com.b");
        back.onBackPressed();
        // The list is saved in checked order, so the existing com.a comes first.
        assertEquals("com.a&com.b", pref("exitsleeplistpak"));
        assertEquals("false", pref("isautoaddappbacksleepprogress"));

        final HomeSleepProgressActivity home = Robolectric.buildActivity(HomeSleepProgressActivity.class).setup().get();
        waitUntil(() -> home.appAdapter.items.size() == 2);
        assertTrue(home.appAdapter.checked.isEmpty());
        ((Switch) home.findViewById(R.id.sleepsw)).setChecked(true);
        home.appAdapter.checked.add("com.b");
        home.onBackPressed();
        // The home sleep screen saves its own switch under isautoaddappsleepprogress.
        assertEquals("com.b", pref("homesleeplistpak"));
        assertEquals("true", pref("isautoaddappsleepprogress"));
    }

    ServiceController<WatchDogService> watchDog() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        return Robolectric.buildService(WatchDogService.class).create().startCommand(0, 1);
    }

    @Test
    public void backKeyStopsExitAppAfterDelaySparingOneKeptForItsNotification() throws Exception {
        phone("u0_a1 com.a", "u0_a2 com.k");
        // Both apps are running and on the exit list. com.k is also on the keep-on-notification
        // list, and notifyPackages records that it has a notification.
        setPref("exitlistpak", "com.a&com.k");
        setPref("exitnofitylistpak", "com.k");
        setPref("exitclosedelay", "2");
        NotificationCollectorService.notifyPackages.add("com.k");
        watchDog();
        // The back key acts on the package this field names as being in front.
        NewWatchDogService.currentPackage = "com.a";
        broadcast("com.bralaza.backkey");
        // 1.5 s of looper time plus 300 ms of real time is still short of the 2 s delay, so
        // nothing may have been stopped yet.
        idle(1500);
        Thread.sleep(300);
        assertFalse(log().contains("force-stop"));
        // Another 600 ms brings looper time to 2.1 s, past the delay.
        idle(600);
        waitUntil(() -> log().contains("am force-stop com.a"));
        // com.k must be left running and be recorded in keptPackages.
        assertFalse(log().contains("force-stop com.k"));
        assertTrue(NotificationCollectorService.keptPackages.contains("com.k"));
    }

    @Test
    public void exitModeDecidesWhetherRunningExitAppsBesidesTheLeftOneStop() throws Exception {
        phone("u0_a1 com.a", "u0_a2 com.b");
        setPref("exitlistpak", "com.a&com.b");
        // With "false", only the app in front is stopped.
        setPref("exitprogressmode", "false");
        ServiceController<WatchDogService> service = watchDog();
        NewWatchDogService.currentPackage = "com.a";
        broadcast("com.bralaza.backkey");
        idle(100);
        waitUntil(() -> log().contains("am force-stop com.a"));
        // Gives real time for any other stop to appear before checking that com.b was left alone.
        Thread.sleep(200);
        assertFalse(log().contains("force-stop com.b"));

        // The first service is destroyed so its receivers don't also answer the next back key.
        service.destroy();
        clearLog();
        phone("u0_a1 com.a", "u0_a2 com.b");
        // With "true", every running exit-list app is stopped, com.b included.
        setPref("exitprogressmode", "true");
        watchDog();
        NewWatchDogService.currentPackage = "com.a";
        broadcast("com.bralaza.backkey");
        idle(100);
        waitUntil(() -> log().contains("am force-stop com.a") && log().contains("am force-stop com.b"));
    }

    @Test
    public void homeKeySleepsHomeSleepAppAndBackKeySleepsBackSleepApp() throws Exception {
        setPref("homesleeplistpak", "com.h");
        setPref("exitsleeplistpak", "com.s");
        watchDog();
        // Sent without idling; the broadcast call below idles once and delivers the home key and
        // then the back key in that order.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        NewWatchDogService.currentPackage = "com.h";
        broadcast("com.bralaza.backkey");
        // After a home key, the back key puts a home-sleep app to sleep with set-inactive instead
        // of stopping it.
        waitUntil(() -> log().contains("am set-inactive com.h true"));

        NewWatchDogService.currentPackage = "com.s";
        broadcast("com.bralaza.backkey");
        waitUntil(() -> log().contains("am set-inactive com.s true"));
        // Neither sleep path may force-stop anything.
        assertFalse(log().contains("force-stop"));
    }

    @Test
    public void screenOffStopsOffScreenListAtOnceOrAfterItsDelayUnlessScreenComesBack() throws Exception {
        phone("u0_a1 com.o", "u0_a2 com.x");
        setPref("offlistpak", "com.o");
        // "0" means stop at once, so the command is already logged once the broadcast is handled;
        // com.x runs but isn't listed.
        setPref("offscreenclasedelay", "0");
        ServiceController<WatchDogService> first = watchDog();
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertTrue(log().contains("am force-stop com.o"));
        assertFalse(log().contains("force-stop com.x"));
        // Destroyed so its screen receivers don't react to the broadcasts that follow.
        first.destroy();

        // pref unset: the service and the picker take 30 s, and a screen back on cancels the stop
        clearLog();
        phone("u0_a1 com.o");
        // commit removes the key synchronously, before the next service reads the settings.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().remove("offscreenclasedelay").commit();
        watchDog();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        broadcast(Intent.ACTION_SCREEN_OFF);
        assertFalse(log().contains("force-stop"));
        // With a delay, the stop is left to one scheduled alarm instead of happening now.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        broadcast(Intent.ACTION_SCREEN_ON);
        // Turning the screen back on cancels that alarm.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // Sending this action directly still stops the listed app without waiting for any alarm.
        broadcast("com.bralaza.offsccloseapp");
        assertTrue(log().contains("am force-stop com.o"));
    }

    @Test
    public void longPressOnKButtonRefreshesTheCachedAppList() throws Exception {
        MainActivity activity = mainScreen();
        installPackage("com.newly");
        // an icon with no size of its own is listed too
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.newly", new ColorDrawable(0xff2196f3));
        // "1" marks the cache as stale, and the refresh must set it back to "0".
        setPref("isaddnewapp", "1");
        // A long press on the kbt button must rebuild the cached list from the installed packages.
        activity.findViewById(R.id.kbt).performLongClick();
        waitUntil(() -> "刷新成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cachedPackages().contains("com.newly"));
        assertEquals("0", pref("isaddnewapp"));
    }

    @Test
    public void installedAppJoinsListsWithAutoAddAndListsKeepOnlyKnownApps() throws Exception {
        savedApps(appInfo("Alpha", "com.a", false), appInfo("Beta", "com.b", false));
        // com.gone is not in the cached app list, so it must be dropped from every list.
        setPref("exitlistpak", "com.a&com.gone");
        setPref("isautoaddappexitprogress", "true");
        setPref("offlistpak", "com.gone");
        setPref("homesleeplistpak", "com.b");
        setPref("exitsleeplistpak", "");
        setPref("isautoaddappbacksleepprogress", "true");
        // The receiver takes the package name from the data URI "package:com.new".
        new AddAppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new")));
        // com.a stays, com.gone goes and com.new is appended because auto-add is on for this list.
        assertEquals("com.a&com.new", pref("exitlistpak"));
        assertEquals("", pref("offlistpak"));
        // Auto-add is not set for the home sleep list, so com.new must not join it.
        assertEquals("com.b", pref("homesleeplistpak"));
        // An empty list with auto-add on becomes just the new package.
        assertEquals("com.new", pref("exitsleeplistpak"));
        assertEquals("1", pref("isaddnewapp"));
        // The receiver must start WatchDogService first and StartService second.
        assertEquals(WatchDogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(StartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startServiceStartsWatchDogAndTheColourServicesAndRebuildsFlaggedCache() throws Exception {
        installPackage("com.fresh");
        setPref("isaddnewapp", "1");
        // The colour service flags live in the "colorsetting" file.
        app.getSharedPreferences("colorsetting", 0).edit().putString("iscoloropen", "true").putString("isshownavbt", "true").commit();
        Robolectric.buildService(StartService.class).create().startCommand(0, 1);
        // The stale flag makes StartService rebuild the cache in the background, and "0" marks
        // that rebuild as done.
        waitUntil(() -> "0".equals(pref("isaddnewapp")));
        assertTrue(cachedPackages().contains("com.fresh"));
        HashSet<String> started = new HashSet<String>();
        // Drains every recorded service start, since their order isn't checked.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(WatchDogService.class.getName()));
        assertTrue(started.contains(ColorFliterService.class.getName()));
        assertTrue(started.contains(ColorNavBarService.class.getName()));
        // StartService must also have the shell turn accessibility on.
        waitUntil(() -> log().contains("settings put secure accessibility_enabled 1"));
    }

    @Test
    public void psParsingAndListSplitting() throws Exception {
        // com.a appears twice and com.b only as a ":remote" process, so suffixes must be cut and
        // duplicates merged. The root kworker row and the row naming a path must be left out.
        phone("u0_a1 com.a", "u0_a1 com.a:push", "u0_a2 com.b:remote", "system system_server",
                "root kworker", "u0_a3 /system/bin/app_process");
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.b", "system_server")), DozeUtil.getRunningProcessNames());
        // Empty pieces between separators are kept, so "a&&b" gives three entries.
        assertEquals(Arrays.asList("a", "", "b"), WatchDogService.splitList("a&&b"));
        // An empty string gives an empty list rather than one empty entry.
        assertTrue(WatchDogService.splitList("").isEmpty());
    }
}
