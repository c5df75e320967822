/*
 * Exercises the ice room screen and its adapter, the watchdog services' refreeze triggers, and the
 * home-screen shortcuts handled by EmptyActivity, checking results in files the root shell writes
 * under PHONE. setUp empties that directory, clears the static pendingPackages and currentPackage
 * that would otherwise carry over between tests, and installs two launchable packages: com.a
 * enabled and com.b disabled. Every screen therefore starts with one frozen app and one running
 * app. Tests act through the UI, broadcasts or shortcut intents, then wait with waitForCommand or
 * the openIceRoom poll; both sleep and idle the main looper so background shell calls and their
 * posted results complete. Tests that expect a launch enable com.b in the package manager
 * themselves once "pm enable" is logged, and the launch follows.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.service.WatchDogService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Issue 8: the ice room, the home-screen shortcuts and EmptyActivity, with the su stand-in as the root shell.
 * Apps: com.a "Alpha" (running normally), com.b "Beta" (frozen).
 */
@RunWith(RobolectricTestRunner.class)
public class IceRoomTest {
    /**
     * Taken from the DOZEX_PHONE environment variable, or else dozex-phone under the temp
     * directory. It is static so the static helpers can read it.
     */
    static final File PHONE = new File(System.getenv("DOZEX_PHONE") != null ? System.getenv("DOZEX_PHONE")
            : System.getProperty("java.io.tmpdir") + "/dozex-phone");
    Application app;
    PackageManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        PHONE.mkdirs();
        // Deletes every file rather than a fixed list, so files such as disabled or processes left
        // by an earlier test cannot leak into this one.
        for (File f : PHONE.listFiles()) f.delete();
        // These statics outlive each test's activities and services, so they are reset by hand.
        IceRoomActivity.pendingPackages.clear();
        NewWatchDogService.currentPackage = "";
        install("com.a", "Alpha");
        install("com.b", "Beta");
        // com.b starts disabled, which the ice room shows as frozen.
        setEnabled("com.b", false);
    }

    /**
     * Registers a labelled package with a main activity answering MAIN/LAUNCHER, so launch lookups
     * resolve to pkg + ".Main", e.g. com.b.Main.
     */
    void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    void setEnabled(String pkg, boolean enabled) {
        // Flags 0 passes no extra options.
        pm.setApplicationEnabledSetting(pkg, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }

    /**
     * A missing file reads as "", so checks on files not written yet fail on their content rather
     * than with an exception.
     */
    static String read(String name) throws Exception {
        File f = new File(PHONE, name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (running the main thread) until the root shell has been sent the command. */
    static void waitForCommand(String command) throws Exception {
        // Waits up to 15 seconds, matching whole log lines, so waiting for "pm enable com.b" is
        // not satisfied by a longer line that merely starts with it. On timeout the loop simply
        // ends.
        long end = System.currentTimeMillis() + 15000;
        while (!Arrays.asList(read("commands.log").split("\n")).contains(command) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        // Re-checks after the loop, so a timeout fails with the command and the full log in the
        // message.
        assertTrue(command + " in " + read("commands.log"), Arrays.asList(read("commands.log").split("\n")).contains(command));
    }

    /**
     * Builds the screen, then polls up to 15 seconds until both apps are listed. It returns even
     * if fewer loaded, leaving the caller's assertions to fail.
     */
    IceRoomActivity openIceRoom() throws Exception {
        IceRoomActivity activity = Robolectric.buildActivity(IceRoomActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (activity.adapter.getCount() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        return activity;
    }

    AppInfo item(IceRoomActivity activity, int position) {
        // Row 0 is always a frozen app while one exists, because frozen apps are listed first.
        return (AppInfo) activity.adapter.getItem(position);
    }

    @Test
    public void tappingAnUnfrozenAppAsksAndFreezesIt() throws Exception {
        IceRoomActivity activity = openIceRoom();
        // Frozen Beta is listed ahead of running Alpha.
        assertEquals("Beta", item(activity, 0).label);
        assertTrue(item(activity, 0).iced);
        GridView grid = activity.findViewById(R.id.progresslistView);
        // Position 1 is Alpha, which is running, so the tap asks before freezing it.
        grid.performItemClick(null, 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否把Alpha加入冷藏室?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After pm disable, the disabled file lists com.a. With both apps frozen, Alpha sorts
        // ahead of Beta.
        waitForCommand("pm disable com.a");
        assertTrue(read("disabled").contains("com.a"));
        assertTrue(item(activity, 0).iced && item(activity, 1).iced);
        assertEquals("Alpha", item(activity, 0).label);
    }

    @Test
    public void tappingAFrozenAppUnfreezesAndLaunchesIt() throws Exception {
        IceRoomActivity activity = openIceRoom();
        ((GridView) activity.findViewById(R.id.progresslistView)).performItemClick(null, 0, 0);
        // Tapping frozen Beta shows a waiting dialog and records com.b in pendingPackages, the set
        // the watchdog later refreezes from.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(IceRoomActivity.pendingPackages.contains("com.b"));
        waitForCommand("pm enable com.b");
        // Enabling com.b lets the activity's launch lookup succeed. 600 ms of looper time covers
        // the delayed check that then launches and finishes.
        setEnabled("com.b", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(new ComponentName("com.b", "com.b.Main"), shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressMenuUnfreezesRunsAndMakesAShortcut() throws Exception {
        IceRoomActivity activity = openIceRoom();
        GridView grid = activity.findViewById(R.id.progresslistView);
        // The listener is called directly with position 0, frozen Beta, which brings up the
        // three-item menu.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertArrayEquals(new CharSequence[]{"移出冷藏室", "运行该程序", "创建快捷方式"}, menu.getItems());
        // Item 2 pins a shortcut whose intent opens EmptyActivity with a pkg extra and a bitmap
        // icon.
        menu.clickOnItem(2);
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Beta", pinned.get(0).getShortLabel());
        assertEquals("com.b", pinned.get(0).getIntent().getStringExtra("pkg"));
        assertEquals(EmptyActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        assertEquals(Icon.TYPE_BITMAP, pinned.get(0).getIcon().getType());

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // Item 0 unfreezes Beta, after which neither row shows as frozen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitForCommand("pm enable com.b");
        assertFalse(item(activity, 0).iced || item(activity, 1).iced);
        // not frozen any more: a long press runs it
        setEnabled("com.b", true);
        // Beta is now at position 1 behind Alpha. A long press on an app that is not frozen
        // launches it at once instead of showing the menu.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        assertEquals("com.b", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void switchesAreStoredAndReadBack() throws Exception {
        IceRoomActivity activity = openIceRoom();
        Switch back = activity.findViewById(R.id.backsw);
        Switch off = activity.findViewById(R.id.offscreensw);
        // Defaults: refreeze on back key is on, refreeze on screen off is off.
        assertTrue(back.isChecked());
        assertFalse(off.isChecked());
        // Each change updates the static WatchDogService flag and stores "true" or "false" in the
        // setting preferences at once. The second screen then reads those values back.
        back.setChecked(false);
        off.setChecked(true);
        assertFalse(WatchDogService.backIceRoom);
        assertTrue(WatchDogService.offScreenIceRoom);
        SharedPreferences setting = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        assertEquals("false", setting.getString("isbackiceroom", ""));
        assertEquals("true", setting.getString("isoffscreeniceroom", ""));
        IceRoomActivity again = openIceRoom();
        assertFalse(((Switch) again.findViewById(R.id.backsw)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.offscreensw)).isChecked());
    }

    @Test
    public void appFromIceRoomIsFrozenAgainOnBackKeyAndScreenOff() throws Exception {
        // The service is created and started so its receivers exist for the broadcasts below.
        Robolectric.buildService(WatchDogService.class).create().startCommand(0, 1);
        WatchDogService.backIceRoom = true;
        IceRoomActivity.pendingPackages.add("com.b");
        NewWatchDogService.currentPackage = "com.b";
        // With com.b both pending and current, the back key refreezes it and drops it from the
        // set.
        app.sendBroadcast(new Intent("com.bralaza.backkey"));
        idle();
        waitForCommand("pm disable com.b");
        assertFalse(IceRoomActivity.pendingPackages.contains("com.b"));

        WatchDogService.offScreenIceRoom = true;
        IceRoomActivity.pendingPackages.addAll(Arrays.asList("com.a", "com.b"));
        NewWatchDogService.currentPackage = "com.a";
        // On screen off, com.b is refrozen but the current app com.a is not, yet the whole pending
        // set is cleared.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        waitForCommand("pm disable com.b");
        assertFalse(read("commands.log").contains("pm disable com.a"));
        assertTrue(IceRoomActivity.pendingPackages.isEmpty());
    }

    @Test
    public void searchAndSelectAll() throws Exception {
        IceRoomActivity activity = openIceRoom();
        ((EditText) activity.findViewById(R.id.searchet)).setText("alp");
        // "alp" matches the label Alpha regardless of case, leaving one row.
        assertEquals(1, activity.adapter.getCount());
        assertEquals("Alpha", item(activity, 0).label);
        // A detached button is enough because chooseAllClick reads and flips its text. The first
        // click selects every listed app and the second clears the selection.
        Button all = new Button(activity);
        all.setText("全选");
        activity.chooseAllClick(all);
        assertEquals(Arrays.asList("com.a"), activity.adapter.packageNames);
        assertEquals("取消", all.getText().toString());
        activity.chooseAllClick(all);
        assertTrue(activity.adapter.packageNames.isEmpty());
        ((EditText) activity.findViewById(R.id.searchet)).setText("");
        assertEquals(2, activity.adapter.getCount());
    }

    @Test
    public void adapterListsFrozenAppsFirstAndFiltersUserAndSystemApps() {
        // Built without setup, so only the adapter is exercised and installed apps are not loaded.
        IceRoomActivity activity = Robolectric.buildActivity(IceRoomActivity.class).get();
        com.bralaza.dozex.adapter.IceRoomAdapter adapter = new com.bralaza.dozex.adapter.IceRoomAdapter(activity);
        ArrayList all = new ArrayList(Arrays.asList(new AppInfo("Cam", "c", null, true, false),
                new AppInfo("Zed", "z", null, true, true), new AppInfo("Sys", "s", null, false, false),
                new AppInfo("Bee", "b", null, true, false)));
        // With key "u", "s" (first flag false) is left out, "z" (both flags true) comes first,
        // then "b" before "c" by label. With the same list, "S" leaves one item and "E" leaves
        // two.
        adapter.filter("u", all);
        assertEquals("z", ((AppInfo) adapter.getItem(0)).packageName);
        assertEquals("b", ((AppInfo) adapter.getItem(1)).packageName);
        assertEquals("c", ((AppInfo) adapter.getItem(2)).packageName);
        adapter.filter("S", all);
        assertEquals(1, adapter.getCount());
        adapter.filter("E", all);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void moreMenuShortcutsCarryTheirIconsAndTargets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuActionHandler menu = new MenuActionHandler(main);
        // onResult with codes 6 to 9 creates the four shortcuts; the result text passed is empty.
        for (int i = 6; i <= 9; i++) menu.onResult("", i);
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        String[] labels = {"打盹锁屏", "打盹冷藏室", "打盹正在运行", "打盹极限清理"};
        Class[] targets = {EmptyActivity.class, IceRoomActivity.class, StartRunningActivity.class, EmptyActivity.class};
        int[] icons = {R.drawable.power_icon, R.drawable.icon_iceroom, R.drawable.icon_run, R.drawable.icon_clean};
        assertEquals(4, pinned.size());
        for (int i = 0; i < 4; i++) {
            ShortcutInfo s = null;
            // Pinned order is not relied on; each shortcut is matched by its label.
            for (ShortcutInfo p : pinned) if (p.getShortLabel().toString().equals(labels[i])) s = p;
            assertEquals(targets[i].getName(), s.getIntent().getComponent().getClassName());
            assertEquals(labels[i], s.getIntent().getStringExtra("name"));
            assertEquals(icons[i], s.getIcon().getResId());
        }
        // Only the latest toast can be read, and it comes from code 9.
        assertEquals("打盹-极限清理 快捷方式创建成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds an EmptyActivity intent with a name extra, adding the pkg extra only when pkg is
     * non-null, as the pinned shortcut above carries.
     */
    Intent shortcut(String name, String pkg) {
        Intent intent = new Intent(app, EmptyActivity.class).putExtra("name", name);
        return pkg == null ? intent : intent.putExtra("pkg", pkg);
    }

    @Test
    public void lockScreenShortcutStartsDozeAndTurnsTheScreenOff() throws Exception {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class, shortcut("打盹锁屏", null)).create().get();
        // The activity finishes straight after create, while the shell commands arrive in the
        // background.
        assertTrue(activity.isFinishing());
        waitForCommand("input keyevent 26");
        // Enable and then force-idle are sent in that order, and deviceidle records force=true.
        assertTrue(read("commands.log").contains("dumpsys deviceidle enable\ndumpsys deviceidle force-idle\n"));
        assertTrue(read("deviceidle").contains("force=true"));
    }

    @Test
    public void extremeCleanShortcutStopsRunningAppsAndToastsTheFreedMemory() throws Exception {
        // The processes file lists a user app and a system process. Cleaning kills all, then
        // force-stops only com.a, keeps the system line, and never stops the app's own package.
        Files.write(new File(PHONE, "processes").toPath(), "u0_a12 com.a\nsystem system_server\n".getBytes());
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class, shortcut("打盹极限清理", null)).create().get();
        // Polls for finishing because cleaning runs in the background.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.isFinishing());
        assertTrue(read("commands.log").contains("am kill-all\nam force-stop com.a\n"));
        assertFalse(read("commands.log").contains("force-stop com.bralaza"));
        assertEquals("system system_server\n", read("processes"));
        ProgressDialog dialog = activity.progressDialog;
        assertEquals("整理完毕，开始清理...", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("内存已释放完毕,共释放"));
    }

    @Test
    public void frozenAppShortcutUnfreezesAndLaunches() throws Exception {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class, shortcut("Beta", "com.b")).create().get();
        // The dialog stays up while waiting for com.b to become enabled, the same path as tapping
        // a frozen app in the ice room.
        assertTrue(activity.dialog.isShowing());
        waitForCommand("pm enable com.b");
        setEnabled("com.b", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(new ComponentName("com.b", "com.b.Main"), shadowOf(activity).getNextStartedActivity().getComponent());
        assertFalse(activity.dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
