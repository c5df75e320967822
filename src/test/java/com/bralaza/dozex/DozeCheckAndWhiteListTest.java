/*
 * Drives the doze check screen, the screen-on whitelist screen, the kill menu's firewall backup
 * and the ice room through Robolectric, then checks what reached the root shell by reading the
 * files under PHONE. PHONE is the directory MainScreenTest reads its command log from. Every test
 * starts from MainScreenTest's setup with those files deleted, so the command log holds only this
 * test's commands. Work done by the shell in the background is awaited with waitUntil, which polls
 * a condition while advancing the paused main looper. Steps that finish on the main thread are
 * settled with fixed looper idling instead.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.DozeService;
import com.bralaza.dozex.util.ComponentStateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Doze check screen, screen-on white list, K menu ifw backup, ice room SELinux; su stand-in as root shell. */
@RunWith(RobolectricTestRunner.class)
public class DozeCheckAndWhiteListTest {
    /**
     * Taken from the parent of a throwaway MainScreenTest's command log path, so both classes read
     * the same directory. It is static, so every test here shares it.
     */
    static final File PHONE = new MainScreenTest().commandsLog().getParentFile();
    /**
     * Helper instance whose setUp, readLog, pref, prefs and app back every test here.
     */
    MainScreenTest main = new MainScreenTest();

    @Before
    public void setUp() {
        // Runs before the deletions so the application, preferences and shell directory from
        // MainScreenTest are in place. mkdirs covers a directory that does not exist yet.
        main.setUp();
        PHONE.mkdirs();
        // Removes only the four files these tests assert on. Deleting a missing file just returns
        // false, so this also works on a first run.
        for (String f : new String[]{"commands.log", "deviceidle", "selinux", "whitelist"}) new File(PHONE, f).delete();
    }

    /**
     * Reads one of the shell's files by name through MainScreenTest.readLog, e.g.
     * phone("selinux").
     */
    String phone(String file) throws Exception {
        return main.readLog(new File(PHONE, file));
    }

    /**
     * Polls for up to 20 seconds. Each pass sleeps 20 ms for background threads, then runs 100 ms
     * of main looper time so posted UI updates land. The deadline is checked before sleeping, and
     * a condition that is already true returns at once without idling.
     */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Builds the text the check screen shows for one parsed state: the label line, a fixed deep
     * sleep time line, light and deep sleep both given the deep value, the force flag and the
     * state, then a blank line. An empty label yields a leading newline, as in the initial
     * display.
     */
    static String block(String label, String deep, String force, String state) {
        return label + "\n深睡时间: 0秒\n是否允许轻睡:" + deep + "\n是否允许深睡:" + deep + "\n当前是否强制打盹:" + force
                + "\n当前打盹状态:" + state + "\n\n";
    }

    /**
     * Strips carriage returns so comparisons with block output depend only on \n line ends.
     */
    static String shown(DozeStateTestActivity a) {
        return a.stateText.getText().toString().replace("\r", "");
    }

    /**
     * 500 ms of looper time lets a single step's shell command and display update finish before
     * the caller asserts.
     */
    void click(DozeStateTestActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void dozeCheckRunsEachDeviceIdleStepAndShowsTheParsedState() throws Exception {
        // Opens the check screen through the more menu's item 3, then builds it from the intent
        // MainActivity started, because Robolectric records started activities without launching
        // them.
        MainActivity m = MainScreenTest.start();
        m.moreChoose(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(DozeStateTestActivity.class.getName(), open.getComponent().getClassName());
        DozeStateTestActivity a = Robolectric.buildActivity(DozeStateTestActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // On opening, the screen already shows the current state with no label.
        assertEquals(block("", "是", "否", "没有打盹"), shown(a));

        click(a, R.id.state_clearbt);
        // The clear button leaves "..." in front of a fresh unlabeled state read.
        assertEquals("..." + block("", "是", "否", "没有打盹"), shown(a));
        click(a, R.id.state_start_bt);
        // endsWith is used because each single step appends to the text already shown.
        assertTrue(shown(a), shown(a).endsWith(block("----开始进入深睡----", "是", "是", "正在打盹")));
        click(a, R.id.state_stop_bt);
        assertTrue(shown(a), shown(a).endsWith(block("----开始退出深睡----", "是", "否", "没有打盹")));
        click(a, R.id.state_disablebt);
        assertTrue(shown(a), shown(a).endsWith(block("----开始禁止打盹----", "否", "否", "没有打盹")));

        // the whole run: four steps, each under its own label only
        a.findViewById(R.id.state_enable_bt).performClick();
        // The enable button starts the full four-step run in the background, so this waits for the
        // finishing marker rather than idling a fixed time.
        waitUntil(() -> shown(a).contains("****检测完毕****"));
        assertEquals(block("----开始允许打盹----", "是", "否", "没有打盹") + block("----开始进入深睡----", "是", "是", "正在打盹")
                + block("----开始退出深睡----", "是", "否", "没有打盹") + block("----开始禁止打盹----", "否", "否", "没有打盹")
                + "\n****检测完毕****\n如果开始进入深睡的状态为正在打盹，开始禁止打盹的状态为没有打盹，则可以正常使用。", shown(a));
        // testStep back at 0 shows the step counter was reset when the run finished.
        assertEquals(0, a.testStep);

        a.processClick(null);
        // processClick replaces the text with a process listing, recognised here by its column
        // header.
        assertTrue(shown(a), shown(a).startsWith("USER PID PPID VSZ RSS"));

        // refused while the doze service runs
        DozeService.running = true;
        // Log length before the click. An unchanged length afterwards proves no command was sent
        // while the refusal dialog showed.
        int sent = phone("commands.log").length();
        click(a, R.id.state_start_bt);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(sent, phone("commands.log").length());
        // Reset so later tests see the doze service as stopped.
        DozeService.running = false;
    }

    /**
     * Builds the whitelist screen from the given intent and waits until both apps are loaded. The
     * count of 2 depends on the two apps the whitelist test saves to apps.obj.
     */
    WhiteListActivity openWhiteList(Intent open) throws Exception {
        WhiteListActivity w = Robolectric.buildActivity(WhiteListActivity.class, open).setup().get();
        waitUntil(() -> w.adapter.getCount() == 2);
        return w;
    }

    /**
     * Clicks the row of the app with the given package, found by name rather than position because
     * checked apps move to the top. An unknown package does nothing.
     */
    static void toggle(WhiteListActivity w, ListView list, String pkg) {
        for (int i = 0; i < w.adapter.getCount(); i++) {
            if (((AppInfo) w.adapter.getItem(i)).getPackageName().equals(pkg)) {
                w.adapter.getView(i, null, list).performClick();
                return;
            }
        }
    }

    @Test
    public void screenOnWhiteListIsStoredReadBackAndAppliedByTheDozeService() throws Exception {
        // Saves Alpha and Beta to apps.obj in the app's files dir before MainActivity starts, so
        // the whitelist screen lists exactly these two.
        AppInfo.saveApps(new ArrayList<AppInfo>(Arrays.asList(new AppInfo("Alpha", "com.a", null, true, false),
                new AppInfo("Beta", "com.b", null, true, false))), main.app.getFilesDir() + File.separator + "apps.obj");
        MainActivity m = MainScreenTest.start();
        m.moreChoose(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // On the first pass through the dialog, the positive button opens the system battery
        // optimization settings. The second pass uses the neutral button to reach the app's own
        // whitelist screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreenTest.idle();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(m).getNextStartedActivity().getAction());
        m.moreChoose(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        MainScreenTest.idle();
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(WhiteListActivity.class.getName(), open.getComponent().getClassName());

        WhiteListActivity w = openWhiteList(open);
        ListView list = w.findViewById(R.id.whitelistView);
        // Row 1 is com.b here because nothing is checked yet.
        w.adapter.getView(1, null, list).performClick();
        // Leaving the screen saves the choice to whitelistpak at once, while the whitelist add
        // reaches the shell in the background; hence the wait.
        w.onBackPressed();
        assertEquals("com.b", main.pref("whitelistpak"));
        waitUntil(() -> phone("commands.log").contains("dumpsys deviceidle whitelist +com.b\n"));

        WhiteListActivity again = openWhiteList(open);
        assertEquals(Arrays.asList("com.b"), again.adapter.checkedApps);
        // The checked app is listed first: com.b is now at row 0 with its checkbox set.
        assertEquals("com.b", ((AppInfo) again.adapter.getItem(0)).getPackageName());
        assertTrue(((CheckBox) again.adapter.getView(0, null, list).findViewById(R.id.item_chooseapp_rb)).isChecked());

        // a new choice removes the old list before adding itself
        assertEquals("com.b\n", phone("whitelist"));
        // Unchecks com.b and checks com.a. The log is deleted before leaving so the exact match
        // below sees only the remove-then-add pair.
        toggle(again, list, "com.b");
        toggle(again, list, "com.a");
        new File(PHONE, "commands.log").delete();
        again.onBackPressed();
        assertEquals("com.a", main.pref("whitelistpak"));
        waitUntil(() -> phone("commands.log").equals("dumpsys deviceidle whitelist -com.b\ndumpsys deviceidle whitelist +com.a\n"));
        assertEquals("com.a\n", phone("whitelist"));

        // the doze service adds the list while the screen is on, removes it when off
        main.prefs.edit().putString("gpyc", "0").commit();
        ServiceController<DozeService> doze = Robolectric.buildService(DozeService.class).create();
        new File(PHONE, "commands.log").delete();
        // Sent through the application context, so the broadcast reaches the receiver the created
        // service listens with.
        main.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitUntil(() -> phone("commands.log").contains("dumpsys deviceidle whitelist +com.a\n"));
        main.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitUntil(() -> phone("commands.log").contains("dumpsys deviceidle whitelist -com.a\n"));
        // Destroyed so the service no longer answers screen broadcasts for the rest of the test.
        doze.destroy();

        WhiteListActivity last = openWhiteList(open);
        new File(PHONE, "commands.log").delete();
        // cancelClick clears the preference and the checked list immediately and shows the
        // all-removed toast. The shell removal of com.a still arrives in the background.
        last.cancelClick(null);
        assertEquals("", main.pref("whitelistpak"));
        assertTrue(last.adapter.checkedApps.isEmpty());
        assertEquals("所有移除成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> phone("commands.log").equals("dumpsys deviceidle whitelist -com.a\n"));
    }

    @Test
    public void kMenuBacksUpTheFirewallRulesAndRestoresThem() throws Exception {
        // A rule file in the system firewall directory and its expected copy in
        // ComponentStateUtils.backupDir. Both are deleted in finally so later runs start without
        // them.
        File rule = new File("/data/system/ifw", "com.test.dwl.xml");
        File copy = new File(ComponentStateUtils.backupDir, rule.getName());
        // Empties the backups first, so the copy found later can only come from this backup.
        DisableComponentsTest.emptyBackups();
        try {
            MainActivity m = MainScreenTest.start();
            Files.write(rule.toPath(), "<rules/>".getBytes("UTF-8"));
            m.killClick(null);
            // Kill menu item 4 opens the backup dialog, and its item 0 backs up; the toast and the
            // copied content confirm it.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            assertEquals("备份完成", ShadowToast.getTextOfLatestToast());
            assertEquals("<rules/>", ComponentStateUtils.readFile(copy.getPath()));

            // Deleting the rule before restoring shows the restored file came from the backup
            // copy.
            rule.delete();
            m.backupRestore();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            assertEquals("恢复完成，重启生效", ShadowToast.getTextOfLatestToast());
            assertEquals("<rules/>", ComponentStateUtils.readFile(rule.getPath()));
        } finally {
            rule.delete();
            copy.delete();
        }
    }

    @Test
    public void iceRoomTurnsSelinuxPermissiveWhileOpenAndEnforcingOnLeaving() throws Exception {
        // setup runs create, start and resume; the switch to permissive happens in the background,
        // so it is awaited.
        ActivityController<IceRoomActivity> controller = Robolectric.buildActivity(IceRoomActivity.class).setup();
        waitUntil(() -> phone("selinux").startsWith("Permissive"));
        // selinuxStatus holds the mode read on opening, Enforcing, which is the mode set again on
        // leaving.
        assertEquals("Enforcing", controller.get().selinuxStatus.trim());
        controller.get().onBackPressed();
        // Runs the lifecycle through destroy; the wait below shows enforcing is set back by then.
        controller.pause().stop().destroy();
        waitUntil(() -> phone("selinux").startsWith("Enforcing"));
        // The log order proves the mode was read before setenforce 0 was sent.
        assertTrue(phone("commands.log").contains("getenforce\nsetenforce 0\n"));
    }
}
