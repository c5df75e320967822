/*
 * Tests the four entries of the K menu: service, receiver and activity lists with their detail
 * screens, and the backup and restore dialog. Apps with named components are put into the shadow
 * PackageManager, while the root shell reads and writes files in the PHONE folder. The tests check
 * commands through its commands.log, and rule files through /data/system/ifw. The helpers find
 * rows by component name or label, tap buttons by their text, and poll with waitUntil while the
 * main looper's clock advances. Count maps and running-service lists on the screens are static, so
 * setUp clears them. Rule files are removed both before and after every test.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.ComponentStateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * K menu 1-4: disabling services, receivers and activities per app or all at once, and the backup
 * and restore of the rules, with apps installed in the shadow PackageManager and the su stand-in
 * as the phone's root shell.
 */
@RunWith(RobolectricTestRunner.class)
public class DisableComponentsTest {
    /**
     * Folder shared with the root shell: "processes" and "services" say what is running,
     * "commands.log" records each command run and "disabled" lists what it disabled; the
     * DOZEX_PHONE environment variable overrides its place.
     */
    static final File PHONE = new File(System.getenv("DOZEX_PHONE") != null ? System.getenv("DOZEX_PHONE")
            : System.getProperty("java.io.tmpdir") + "/dozex-phone");
    static final String A = "com.dxtest.alpha", B = "com.dxtest.beta", S = "com.dxtest.sys";
    Application app;
    /**
     * Built but never created; it serves only as the context for ListNavigationHandler and to
     * catch the activities it starts.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PHONE.mkdirs();
        // Every file in the folder is cleared, so commands.log starts empty and waitForLog cannot
        // match a line from an earlier test.
        for (File f : PHONE.listFiles()) {
            f.delete();
        }
        // Marks Beta as a running process, which puts Beta first in the service list with the
        // running marker.
        Files.write(new File(PHONE, "processes").toPath(), Arrays.asList("u0_a2 " + B));
        // Lists Alpha's SyncService as running, so only that one of Alpha's services shows as
        // running.
        Files.write(new File(PHONE, "services").toPath(), Arrays.asList(A + " " + A + "/.SyncService"));
        removeRules();
        // These maps and lists are static and would carry counts from one test into the next.
        DisableServiceListActivity.serviceCounts.clear();
        DisableReceiverListActivity.counts.clear();
        DisableActivityListActivity.counts.clear();
        DisableServiceActivity.runningServices.clear();
        // Names with "$" check that inner classes are escaped in shell commands and still matched
        // by state lookups.
        install(A, "Alpha", 0, new String[]{"PushService", "Main$KeepAliveService", "SyncService"},
                new String[]{"BootReceiver", "XMPushReceiver", "Outer$Inner"}, new String[]{"MainActivity", "Ad$Page"});
        install(B, "Beta", 0, new String[]{"DaemonService"}, new String[]{"NetReceiver"}, new String[]{"Home"});
        install(S, "System App", ApplicationInfo.FLAG_SYSTEM, new String[]{"PushService"}, new String[0], new String[0]);
        main = Robolectric.buildActivity(MainActivity.class).get();
    }

    @After
    public void tearDown() {
        // Rule files written by a test would otherwise make the next test's components start out
        // disabled.
        removeRules();
    }

    /** Empties the K menu's backup folder, making it where it is missing. */
    static void emptyBackups() {
        ComponentStateUtils.prepare();
        for (File f : new File(ComponentStateUtils.backupDir).listFiles()) {
            f.delete();
        }
    }

    void removeRules() {
        // Only files starting with "com.dxtest." are deleted, leaving other packages' rules alone;
        // listFiles gives null when the folder is missing, which the loop test covers.
        File[] files = new File("/data/system/ifw").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith("com.dxtest.")) {
                files[i].delete();
            }
        }
    }

    /**
     * Each component is named pkg + "." + cls, so "Main$KeepAliveService" becomes
     * com.dxtest.alpha.Main$KeepAliveService.
     */
    void install(String pkg, String label, int flags, String[] services, String[] receivers, String[] activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        info.services = new ServiceInfo[services.length];
        for (int i = 0; i < services.length; i++) {
            info.services[i] = component(new ServiceInfo(), info, services[i]);
        }
        info.receivers = new ActivityInfo[receivers.length];
        for (int i = 0; i < receivers.length; i++) {
            info.receivers[i] = component(new ActivityInfo(), info, receivers[i]);
        }
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = component(new ActivityInfo(), info, activities[i]);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Shares the package's ApplicationInfo, so the components carry the same label and flags as
     * their app.
     */
    static <T extends ComponentInfo> T component(T c, PackageInfo info, String cls) {
        c.packageName = info.packageName;
        c.name = info.packageName + "." + cls;
        c.applicationInfo = info.applicationInfo;
        return c;
    }

    String log() throws Exception {
        File f = new File(PHONE, "commands.log");
        // Before any command has run the log does not exist, and this gives an empty string.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /**
     * Polls for up to 20 s, advancing the main looper clock 50 ms each round so delayed posts run,
     * then idles once more so work posted after the condition turned true also runs.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void waitForLog(final String line) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Matching the line with its newline keeps "pm disable X" from matching a longer
                // name that starts with X.
                return log().contains(line + "\n");
            }
        });
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Chooses entry idx of the K menu and returns the screen it opens, created and resumed. */
    <T extends Activity> ActivityController<T> kMenu(int idx, Class<T> cls) {
        // Index 1 opens the service list, 2 the receivers, 3 the activities and 4 the backup
        // dialog, as the tests use them.
        new ListNavigationHandler(main).onResult("", idx);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits until the list screen shows its apps and has counted all of them. */
    static void waitForCounts(final ListView list, final ArrayList<?> loaded, final Map<?, ?> counts) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both halves are needed: rows can show before the background count has reached
                // every loaded app.
                return list.getAdapter().getCount() > 0 && counts.size() == loaded.size();
            }
        });
    }

    /** Taps the row named label on an app list and returns the detail screen it opens. */
    static <T extends Activity> T open(Activity from, ListView list, String label, Class<T> cls) {
        // Clicking at the found position mirrors a tap on that row.
        int pos = position(list.getAdapter(), label);
        list.performItemClick(null, pos, pos);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Builds a detail screen straight from the "pkg" and "name" extras, so it reads its state
     * afresh from saved rules and the package manager.
     */
    static <T extends Activity> T reopen(Class<T> cls, String pkg, String label) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("pkg", pkg).putExtra("name", label)).setup().get();
    }

    static int position(Adapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Detail lists hold ComponentInfo, matched by full class name; app lists hold AppInfo,
            // matched by label.
            String n = item instanceof ComponentInfo ? ((ComponentInfo) item).name : ((AppInfo) item).label;
            if (name.equals(n)) {
                return i;
            }
        }
        // A missing row fails the test here rather than clicking a wrong position.
        throw new AssertionError(name + " not listed");
    }

    static View row(ListView list, String name) {
        // Asking the adapter for a fresh view with no recycled one shows the row's current state
        // even when the ListView has not laid it out.
        return list.getAdapter().getView(position(list.getAdapter(), name), null, list);
    }

    static String state(ListView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.item_chooseappstate_tv)).getText().toString();
    }

    /** An app row's counts with the spaces collapsed, e.g. "共3 禁1". */
    static String tally(ListView list, String label) {
        // For example, "(正在运行)  共1 禁0" with extra spaces becomes "(正在运行) 共1 禁0".
        return state(list, label).replaceAll("\\s+", " ").trim();
    }

    static String labels(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every label is followed by ";", so the order shows, e.g. "Beta;Alpha;".
            sb.append(((AppInfo) list.getAdapter().getItem(i)).label).append(";");
        }
        return sb.toString();
    }

    static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.progresslistView);
    }

    static void toggle(Activity a, String name, long wait) {
        ListView list = list(a);
        int pos = position(list.getAdapter(), name);
        list.performItemClick(null, pos, pos);
        // Advances the clock by wait ms so the screen's delayed refresh runs; slower screens get a
        // longer wait.
        idle(wait);
    }

    static String longPress(Activity a, String name) {
        ListView list = list(a);
        int pos = position(list.getAdapter(), name);
        // The listener must consume the long press, and the dialog it shows carries the
        // component's name as its message.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void click(View v, String text) {
        // Searches the view tree depth first and clicks every Button whose text equals text
        // exactly.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                click(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    static void click(Activity a, String text, long wait) {
        click(a.getWindow().getDecorView(), text);
        idle(wait);
    }

    static int disabledCount(Map<?, ?> counts, String pkg) {
        // Tally.level holds the number of disabled components, the same number the row shows after
        // "禁".
        return ((Tally) counts.get(pkg)).level;
    }

    @Test
    public void serviceListFiltersOpensAppAndTogglesAServiceWhoseStateIsReadBack() throws Exception {
        ActivityController<DisableServiceListActivity> controller = kMenu(1, DisableServiceListActivity.class);
        DisableServiceListActivity screen = controller.get();
        ListView apps = list(screen);
        waitForCounts(apps, screen.loadedItems, DisableServiceListActivity.serviceCounts);
        // user apps only, the running one first, each with its service counts
        assertEquals("Beta;Alpha;", labels(apps));
        // Beta has one service and runs as a process; Alpha has three services and none is counted
        // as running.
        assertEquals("(正在运行) 共1 禁0", tally(apps, "Beta"));
        assertEquals("共3 禁0", tally(apps, "Alpha"));
        EditText search = (EditText) screen.findViewById(R.id.searchet);
        // Matching ignores case, and System App, hidden from the opening list, is found by search.
        search.setText("s");
        assertEquals("System App;", labels(apps));
        search.setText("ALP");
        assertEquals("Alpha;", labels(apps));

        DisableServiceActivity detail = open(screen, apps, "Alpha", DisableServiceActivity.class);
        ListView services = list(detail);
        // Only SyncService appears in the services file, so it alone reads as running.
        assertEquals("正在运行", state(services, A + ".SyncService"));
        assertEquals("没有运行", state(services, A + ".PushService"));
        // The row changes right after the tap, while the shell command runs in the background,
        // hence the wait on the log.
        toggle(detail, A + ".SyncService", 200);
        assertEquals("已禁用", state(services, A + ".SyncService"));
        waitForLog("pm disable " + A + "/" + A + ".SyncService");
        // The long press shows the plain class name, with "$" not escaped.
        assertEquals(A + ".Main$KeepAliveService", longPress(detail, A + ".Main$KeepAliveService"));

        // the list's count follows on return, and a reopened screen reads the saved state back
        controller.pause().stop().restart().start().resume();
        assertEquals("共3 禁1", tally(apps, "Alpha"));
        DisableServiceActivity again = reopen(DisableServiceActivity.class, A, "Alpha");
        assertEquals("已禁用", state(list(again), A + ".SyncService"));
        // The rule for a package is written to /data/system/ifw under the package name with
        // ".xml".
        assertTrue(new File("/data/system/ifw", A + ".xml").exists());
        toggle(again, A + ".SyncService", 2000);
        // Once enabled, SyncService reads as running again, since the services file still lists
        // it.
        assertEquals("正在运行", state(list(again), A + ".SyncService"));
        waitForLog("pm enable " + A + "/" + A + ".SyncService");
        assertEquals(0, disabledCount(DisableServiceListActivity.serviceCounts, A));
    }

    @Test
    public void serviceButtonsDisableSuggestedOrPushAndEnableAllIncludingInnerClasses() throws Exception {
        DisableServiceActivity detail = reopen(DisableServiceActivity.class, A, "Alpha");
        ListView services = list(detail);
        // suggested services that are on get a gray row
        assertEquals(Color.GRAY, ((ColorDrawable) row(services, A + ".PushService").getBackground()).getColor());
        assertEquals(Color.BLACK, ((ColorDrawable) row(services, A + ".SyncService").getBackground()).getColor());

        // PushService and Main$KeepAliveService count as suggested and are disabled, while
        // SyncService stays as it is.
        click(detail, "禁用建议项", 400);
        assertEquals("已禁用", state(services, A + ".PushService"));
        assertEquals("已禁用", state(services, A + ".Main$KeepAliveService"));
        assertEquals("正在运行", state(services, A + ".SyncService"));
        // In the shell command "$" is escaped with a backslash.
        waitForLog("pm disable " + A + "/" + A + ".Main\\$KeepAliveService");
        // the phone's shell reads the escaped name as the inner class
        assertTrue(new String(Files.readAllBytes(new File(PHONE, "disabled").toPath()), "UTF-8").contains(A + "/" + A + ".Main$KeepAliveService\n"));
        assertEquals(2, disabledCount(DisableServiceListActivity.serviceCounts, A));
        DisableServiceActivity again = reopen(DisableServiceActivity.class, A, "Alpha");
        assertEquals("已禁用", state(list(again), A + ".Main$KeepAliveService"));

        // Enabling all empties the saved state for the package, so KeepAliveService falls back to
        // not running.
        click(again, "全部启用", 10);
        assertEquals("", ComponentStateUtils.loadComponentState(A));
        assertEquals("没有运行", state(list(again), A + ".Main$KeepAliveService"));
        // The push button disables PushService and leaves KeepAliveService alone.
        click(again, "禁用推送", 200);
        assertEquals("已禁用", state(list(again), A + ".PushService"));
        assertEquals("没有运行", state(list(again), A + ".Main$KeepAliveService"));
        // A second press finds nothing left to disable and shows a toast, and the list stays
        // usable.
        click(again, "禁用推送", 10);
        assertEquals("没有可禁用的服务", ShadowToast.getTextOfLatestToast());
        assertTrue(list(again).isEnabled());
        // the package manager's state counts for inner classes too
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(A, A + ".Main$KeepAliveService"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals("已禁用", state(list(reopen(DisableServiceActivity.class, A, "Alpha")), A + ".Main$KeepAliveService"));
        // Alpha's running service is not counted for Beta, which runs none
        String beta = ((TextView) reopen(DisableServiceActivity.class, B, "Beta").findViewById(R.id.disable_name)).getText().toString();
        assertFalse(beta, beta.contains("正在运行服务"));
    }

    @Test
    public void bottomButtonDisablesEverySuggestedServiceOfTheListedAppsAndSavesThemAsBlocked() throws Exception {
        ActivityController<DisableServiceListActivity> controller = kMenu(1, DisableServiceListActivity.class);
        DisableServiceListActivity screen = controller.get();
        waitForCounts(list(screen), screen.loadedItems, DisableServiceListActivity.serviceCounts);
        // The bottom button asks first, and only the positive button starts the run.
        screen.findViewById(R.id.disable_bottombt).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The run is over when the last alert shows the finishing message.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "阉割完成，建议重启!".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        });
        // The second dialog shown is the progress dialog; once the run is done it is hidden and
        // the screen's field is cleared.
        Dialog progress = ShadowDialog.getShownDialogs().get(1);
        assertTrue(progress instanceof ProgressDialog && !progress.isShowing() && screen.progressDialog == null);
        String log = log();
        assertTrue(log, log.contains("pm disable " + A + "/" + A + ".PushService\n"));
        assertTrue(log, log.contains("pm disable " + A + "/" + A + ".Main\\$KeepAliveService\n"));
        assertTrue(log, log.contains("pm disable " + B + "/" + B + ".DaemonService\n"));
        // SyncService is not suggested and the system app is not in the list, so no command
        // touches either.
        assertFalse(log, log.contains(A + ".SyncService") || log.contains(S + "/"));
        assertTrue(ComponentStateUtils.loadComponentState(A).contains(A + ".PushService"));
        assertEquals("已禁用", state(list(reopen(DisableServiceActivity.class, B, "Beta")), B + ".DaemonService"));
        // the list is counted again after the run
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                Object t = DisableServiceListActivity.serviceCounts.get(A);
                return t != null && ((Tally) t).level == 2;
            }
        });
        // SELinux, permissive while the list is open, is enforcing again however the list is left
        controller.pause().stop().destroy();
        waitForLog("setenforce 1");
    }

    @Test
    public void receiverScreensToggleUnderTheirOwnKeyAndCountOnReturn() throws Exception {
        ActivityController<DisableReceiverListActivity> controller = kMenu(2, DisableReceiverListActivity.class);
        DisableReceiverListActivity screen = controller.get();
        ListView apps = list(screen);
        // The receiver list keeps its loaded apps in allApps and its counts in its own static map.
        waitForCounts(apps, screen.allApps, DisableReceiverListActivity.counts);
        assertEquals("Beta;Alpha;", labels(apps));
        ((EditText) screen.findViewById(R.id.searchet)).setText("alpha");
        assertEquals("Alpha;", labels(apps));

        DisableReceiverActivity detail = open(screen, apps, "Alpha", DisableReceiverActivity.class);
        toggle(detail, A + ".Outer$Inner", 200);
        assertEquals("已禁用", state(list(detail), A + ".Outer$Inner"));
        assertEquals("已启用", state(list(detail), A + ".BootReceiver"));
        waitForLog("pm disable " + A + "/" + A + ".Outer\\$Inner");
        // The app list's count changes while the detail screen is open, without restarting the
        // list.
        assertEquals("共3 禁1", tally(apps, "Alpha"));
        assertEquals(A + ".BootReceiver", longPress(detail, A + ".BootReceiver"));
        // saved under the receiver key only, and read back from there
        assertFalse(ComponentStateUtils.loadComponentState(A).contains("Outer"));
        DisableReceiverActivity again = reopen(DisableReceiverActivity.class, A, "Alpha");
        assertEquals("已禁用", state(list(again), A + ".Outer$Inner"));

        // The push button disables XMPushReceiver, which with Outer$Inner makes two disabled.
        click(again, "禁用推送", 200);
        assertEquals("已禁用", state(list(again), A + ".XMPushReceiver"));
        assertEquals(2, disabledCount(DisableReceiverListActivity.counts, A));
        click(again, "全部启用", 10);
        assertEquals("已启用", state(list(again), A + ".Outer$Inner"));
        // Enabling all brings the count back to zero.
        assertEquals(0, disabledCount(DisableReceiverListActivity.counts, A));
        controller.pause().stop().destroy();
        waitForLog("setenforce 1");
    }

    @Test
    public void activityScreensListTheAppsActivitiesAndKeepTheirStateUnderTheActivityKey() throws Exception {
        DisableActivityListActivity screen = kMenu(3, DisableActivityListActivity.class).get();
        ListView apps = list(screen);
        waitForCounts(apps, screen.allApps, DisableActivityListActivity.counts);
        // Alpha has two activities and none is disabled yet.
        assertEquals("共2 禁0", tally(apps, "Alpha"));
        ((EditText) screen.findViewById(R.id.searchet)).setText("bet");
        assertEquals("Beta;", labels(apps));
        ((EditText) screen.findViewById(R.id.searchet)).setText("alpha");

        DisableActivityActivity detail = open(screen, apps, "Alpha", DisableActivityActivity.class);
        // Only the app's own two activities are listed, not those of other apps.
        assertEquals(2, list(detail).getAdapter().getCount());
        toggle(detail, A + ".Ad$Page", 200);
        assertEquals("已禁用", state(list(detail), A + ".Ad$Page"));
        waitForLog("pm disable " + A + "/" + A + ".Ad\\$Page");
        assertEquals("共2 禁1", tally(apps, "Alpha"));
        assertEquals(A + ".Ad$Page", longPress(detail, A + ".Ad$Page"));
        DisableActivityActivity again = reopen(DisableActivityActivity.class, A, "Alpha");
        assertEquals("已禁用", state(list(again), A + ".Ad$Page"));
        assertEquals("已启用", state(list(again), A + ".MainActivity"));
        // Here MainActivity counts as suggested, so it is disabled too, making two in all.
        click(again, "禁用建议项", 400);
        assertEquals("已禁用", state(list(again), A + ".MainActivity"));
        assertEquals(2, disabledCount(DisableActivityListActivity.counts, A));
    }

    @Test
    public void backupCopiesTheRulesAndRestorePutsThemBack() throws Exception {
        // Storage permission lets the backup folder be read and written.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        emptyBackups();
        new ListNavigationHandler(main).onResult("", 4);
        // Item 1 is restore; with an empty backup folder it only shows a toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("没有备份数据", ShadowToast.getTextOfLatestToast());

        DisableReceiverActivity receivers = reopen(DisableReceiverActivity.class, A, "Alpha");
        // Disabling a receiver writes a rule file, which gives the backup something to copy.
        toggle(receivers, A + ".BootReceiver", 200);
        new ListNavigationHandler(main).onResult("", 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("备份完成", ShadowToast.getTextOfLatestToast());
        // A receiver rule is backed up as the package name followed by "_receiver.xml".
        assertTrue(new File(ComponentStateUtils.backupDir, A + "_receiver.xml").exists());

        // With the rules gone the receiver reads as enabled, so its being disabled afterwards can
        // only come from the restore.
        removeRules();
        assertEquals("已启用", state(list(reopen(DisableReceiverActivity.class, A, "Alpha")), A + ".BootReceiver"));
        new ListNavigationHandler(main).onResult("", 4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("恢复完成，重启生效", ShadowToast.getTextOfLatestToast());
        assertEquals("已禁用", state(list(reopen(DisableReceiverActivity.class, A, "Alpha")), A + ".BootReceiver"));
    }
}
