/*
 * Drives MainActivity and the screens it opens through clicks, listeners and dialog buttons. It
 * checks what lands in the "setting" preferences, which broadcasts and which service or activity
 * intents go out, what the views show, and which commands reach the root shell's command log.
 * setUp marks root as known and the current version as confirmed, and it resets the static service
 * flag and the log caches. start() then builds a screen and waits for its background root check
 * before each test acts. Index i of the parallel arrays ties one seek bar, label, key and limit
 * together, and the twelve checks line up with their keys the same way.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bralaza.dozex.service.DozeService;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * The main screen's jobs, through MainActivity and the classes it joins, with the su stand-in as the
 * phone's root shell.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * These are parallel arrays: entry i of KEYS, LIMITS, BARS and LABELS all describe one length
     * setting, so the loops can check bar, label and stored key together.
     */
    static final String[] KEYS = {"kpjg", "kptcsc", "gpjg", "gptcsc", "gpyc", "ydycc"};
    /**
     * Each limit is both the seek bar's max and the largest value the input dialog accepts, and
     * limit + 1 is refused; for example, 90 passes and 91 fails for the second key.
     */
    static final int[] LIMITS = {1600, 90, 3600, 90, 300, 3600};
    static final int[] BARS = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5, R.id.seekBar6};
    static final int[] LABELS = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4, R.id.textView5, R.id.textView6};
    static final int[] CHECKS = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6,
            R.id.checkBox7, R.id.checkBox8, R.id.checkBox9, R.id.checkBox10, R.id.checkBox11, R.id.checkBox12};
    /**
     * Same order as CHECKS: the check at index i stores its state under the key at index i.
     */
    static final String[] CHECK_KEYS = {"xswitch1", "iseasy", "islog", "isautostart", "isoffstopsensor", "ischargingdoze",
            "isopennottopdoze", "isnotify", "isupdatetime", "isstoppausedoze", "iskp", "isgp"};

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Root known and this version already confirmed, unless a test says otherwise.
        prefs.edit().putString("isroot", "true").putString("appversion", String.valueOf(AppHelper.getVersionName(app))).commit();
        // Both the screen and the tile read this static flag. It is reset here and after each test
        // so that a running state set by one test never decides the service button text in the
        // next.
        DozeService.running = false;
        // Emptying the static caches makes the log view depend only on what the test itself
        // writes.
        ComponentStateUtils.cachedLogs.clear();
        ComponentStateUtils.cachedLogKeys.clear();
    }

    @After
    public void tearDown() {
        DozeService.running = false;
    }

    static void idle() {
        // Runs only tasks already due on the main looper and does not advance the clock, so
        // delayed posts need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and resumes the screen, then lets the root check thread finish and post back. */
    static MainActivity start() throws Exception {
        // setup() takes the activity through create, start, resume and visible, which also starts
        // the root check on its own thread.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 s, draining the looper each time so the check's post back
        // to the main thread can run and set isReady.
        while (!a.isReady && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("root check ended", a.isReady);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Forgets service intents sent while the screen opened, so a test's getNextStartedService
        // sees only what its own taps start.
        shadowOf(a).clearStartedServices();
        return a;
    }

    String pref(String key) {
        return prefs.getString(key, null);
    }

    ShadowApplication shadowApp() {
        return shadowOf(app);
    }

    String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns the action of the newest recorded broadcast, or null when none was sent; tests
        // clear the list first, so a match proves their own step sent it.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void assertService(String what, Intent intent) {
        assertNotNull(what, intent);
        // Start and stop intents are told apart only by the shadow call that fetched them; this
        // checks just that the target class is DozeService.
        assertEquals(DozeService.class.getName(), intent.getComponent().getClassName());
    }

    File commandsLog() {
        // DOZEX_PHONE names the directory that holds commands.log; without it the path falls back
        // to TMPDIR, or to /tmp when that is unset, followed by /dozex-phone.
        String dir = System.getenv("DOZEX_PHONE");
        if (dir == null) {
            String tmp = System.getenv("TMPDIR");
            dir = (tmp == null ? "/tmp" : tmp) + "/dozex-phone";
        }
        return new File(dir, "commands.log");
    }

    String readLog(File f) throws Exception {
        // A missing log reads as empty text, so taking its length before the first command gives
        // offset 0.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void serviceButtonWithoutRootProbesAgainStoresAndToasts() throws Exception {
        MainActivity a = start();
        // Forcing both the field and the stored flag to false makes the tap take the no-root path.
        // The tap probes root again, which the shell grants, so both turn true, yet this tap only
        // shows the toast and starts nothing.
        a.rootGranted = false;
        prefs.edit().putString("isroot", "false").commit();
        a.findViewById(R.id.startservbt).performClick();
        assertTrue(a.rootGranted);
        assertEquals("true", pref("isroot"));
        assertEquals("获取root权限之后才能使用", ShadowToast.getTextOfLatestToast());
        assertNull("no start on the probing tap", shadowOf(a).getNextStartedService());
    }

    @Test
    public void serviceButtonStartsThenStopsDozeService() throws Exception {
        MainActivity a = start();
        // The first tap, with the service not running, sends a start intent and stores isselfstop
        // as "false".
        a.findViewById(R.id.startservbt).performClick();
        assertService("started", shadowOf(a).getNextStartedService());
        assertEquals("false", pref("isselfstop"));
        // Robolectric only records the start intent, so the service is created by hand. Its
        // creation sets DozeService.running, which the second tap reads to choose stopping.
        ServiceController<DozeService> service = Robolectric.buildService(DozeService.class).create();
        idle();

        assertTrue(DozeService.running);
        a.findViewById(R.id.startservbt).performClick();
        assertService("stopped", shadowOf(a).getNextStoppedService());
        assertEquals("true", pref("isselfstop"));
        // Destroying the service writes its end line to the doze log. After 1 s of posted work,
        // the log view lists entries newest first, so its first line must end with that text.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(a, R.id.logtv), text(a, R.id.logtv).split("\n")[0].endsWith("结束服务退出DOZE"));
    }

    @Test
    public void serviceButtonRefusesWhenThereIsNothingToDoze() throws Exception {
        // With both doze lengths at 0, normal mode has nothing to run and refuses with a toast.
        prefs.edit().putString("kpjg", "0").putString("gpjg", "0").commit();
        MainActivity a = start();
        a.findViewById(R.id.startservbt).performClick();
        assertEquals("至少让一种打盹方式不为0才能启动服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedService());

        // Easy mode looks at its two checks, not at the lengths.
        a.findViewById(R.id.checkBox2).performClick();
        // The click on checkBox2 turned easy mode on; this tap on checkBox12 leaves both easy
        // checks unticked, so the refusal now comes from the checks even though the lengths are
        // still 0.
        a.findViewById(R.id.checkBox12).performClick();
        assertFalse(a.gpCheck.isChecked() || a.keepAwakeCheck.isChecked());
        a.findViewById(R.id.startservbt).performClick();
        assertEquals("至少选一种打盹方式才能启动服务", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedService());
        // Ticking checkBox11 is enough for easy mode to start the service, even with both lengths
        // at 0.
        a.findViewById(R.id.checkBox11).performClick();
        a.findViewById(R.id.startservbt).performClick();
        assertService("easy mode with a tick", shadowOf(a).getNextStartedService());
    }

    @Test
    public void seekBarsLabelWhileDraggedAndStoreTheirKeyOnRelease() throws Exception {
        MainActivity a = start();
        for (int i = 0; i < 6; i++) {
            SeekBar bar = a.findViewById(BARS[i]);
            // Calls the listener directly around setProgress to imitate a drag. The label follows
            // each change, but the key is written and changepref broadcast only at the stop; for i
            // = 0 the label shows (11S) and kpjg becomes "11".
            SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
            listener.onStartTrackingTouch(bar);
            bar.setProgress(11 + i);
            assertTrue(text(a, LABELS[i]), text(a, LABELS[i]).contains("(" + (11 + i) + "S)"));
            // setUp stores no lengths, so a null read proves the drag itself wrote nothing.
            assertNull("nothing stored while dragging", pref(KEYS[i]));
            shadowApp().clearBroadcastIntents();
            listener.onStopTrackingTouch(bar);
            assertEquals(KEYS[i], String.valueOf(11 + i), pref(KEYS[i]));
            assertEquals("com.bralaza.changepref", lastBroadcast());
        }
        // The sixth label keeps an extra sentence after its value, so only its ending is checked.
        assertTrue(text(a, R.id.textView6).endsWith("指纹等传感器在关屏时可能会失效"));
    }

    @Test
    public void bothDozeLengthsAtZeroStopTheService() throws Exception {
        MainActivity a = start();
        SeekBar bright = a.findViewById(R.id.seekBar1);
        SeekBar dim = a.findViewById(R.id.seekBar3);
        // Zeroing only the first length leaves the other doze length set, so no stop follows; the
        // stop comes once the second length also reaches 0 and its stop-tracking call runs.
        bright.setProgress(0);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        assertNull("dim doze still on", shadowOf(a).getNextStoppedService());
        dim.setProgress(0);
        shadowOf(dim).getOnSeekBarChangeListener().onStopTrackingTouch(dim);
        assertService("stopped", shadowOf(a).getNextStoppedService());
    }

    AlertDialog openInput(MainActivity a, int i, String typed) {
        // Tapping a label opens an input dialog whose view is the EditText; the positive button
        // applies the typed text, and idle() runs what that posts.
        a.findViewById(LABELS[i]).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void inputDialogsStoreUpToTheLimitAndRefuseOverOrEmpty() throws Exception {
        MainActivity a = start();
        for (int i = 0; i < 6; i++) {
            SeekBar bar = a.findViewById(BARS[i]);
            assertEquals("seek bar max is the limit", LIMITS[i], bar.getMax());
            shadowApp().clearBroadcastIntents();
            // Each key takes exactly its limit, which also moves the bar there and broadcasts
            // changepref. Limit + 1 and empty text are each refused with their own toast and leave
            // the stored limit unchanged.
            openInput(a, i, String.valueOf(LIMITS[i]));
            assertEquals(KEYS[i], String.valueOf(LIMITS[i]), pref(KEYS[i]));
            assertEquals(LIMITS[i], bar.getProgress());
            assertEquals("com.bralaza.changepref", lastBroadcast());

            openInput(a, i, String.valueOf(LIMITS[i] + 1));
            assertEquals("超出范围", ShadowToast.getTextOfLatestToast());
            assertEquals(String.valueOf(LIMITS[i]), pref(KEYS[i]));

            openInput(a, i, "");
            assertEquals("不能为空！", ShadowToast.getTextOfLatestToast());
            assertEquals(String.valueOf(LIMITS[i]), pref(KEYS[i]));
        }
    }

    @Test
    public void checksStoreTrueFalseUnderTheirKeys() throws Exception {
        MainActivity a = start();
        for (int i = 0; i < 12; i++) {
            CheckBox check = a.findViewById(CHECKS[i]);
            boolean was = check.isChecked();
            shadowApp().clearBroadcastIntents();
            // Each check is clicked twice, so the stored string flips to the opposite of its
            // starting value and back, whatever its default; the broadcast is checked only after
            // the first click.
            check.performClick();
            assertEquals(CHECK_KEYS[i], String.valueOf(!was), pref(CHECK_KEYS[i]));
            assertEquals("com.bralaza.changepref", lastBroadcast());
            check.performClick();
            assertEquals(CHECK_KEYS[i], String.valueOf(was), pref(CHECK_KEYS[i]));
        }
    }

    @Test
    public void easyModeShowsOnlyItsTwoChecksAndHidesTheDetailRows() throws Exception {
        MainActivity a = start();
        int[] rows = {R.id.ll1, R.id.ll2, R.id.ll3, R.id.ll4, R.id.ll5, R.id.ll6, R.id.ydyc_ll};
        int[] detail = {R.id.checkBox1, R.id.checkBox3, R.id.checkBox5, R.id.checkBox6, R.id.checkBox7, R.id.checkBox9, R.id.checkBox10};
        int[] easy = {R.id.checkBox11, R.id.checkBox12};
        // The first pass's click turns easy mode on and the second pass's click turns it off. Each
        // pass checks one state: in easy mode the rows and detail checks are GONE and the two easy
        // checks VISIBLE, and outside it the reverse holds.
        for (boolean on : new boolean[]{true, false}) {
            a.findViewById(R.id.checkBox2).performClick();
            assertEquals(on + "", pref("iseasy"));
            for (int id : rows) assertEquals(on ? View.GONE : View.VISIBLE, a.findViewById(id).getVisibility());
            for (int id : detail) assertEquals(on ? View.GONE : View.VISIBLE, a.findViewById(id).getVisibility());
            for (int id : easy) assertEquals(on ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
        }
        // The same rule when the screen opens in easy mode.
        a.findViewById(R.id.checkBox2).performClick();
        // The click just before left easy mode on, so a fresh screen must apply the same
        // visibility from the stored iseasy alone.
        MainActivity b = start();
        assertEquals(View.GONE, b.findViewById(R.id.ll1).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.checkBox11).getVisibility());
    }

    @Test
    public void sensorCheckHidesTheMotionRowAlsoWhenEasyModeIsLeft() throws Exception {
        MainActivity a = start();
        View motion = a.findViewById(R.id.ydyc_ll);
        // checkBox5 hides the motion row while it is ticked.
        a.findViewById(R.id.checkBox5).performClick();
        assertEquals(View.GONE, motion.getVisibility());
        a.findViewById(R.id.checkBox5).performClick();
        assertEquals(View.VISIBLE, motion.getVisibility());
        a.findViewById(R.id.checkBox5).performClick();
        // With checkBox5 ticked again, entering and then leaving easy mode must not bring the
        // motion row back, and a newly opened screen must hide it as well.
        a.findViewById(R.id.checkBox2).performClick();
        a.findViewById(R.id.checkBox2).performClick();
        assertEquals("sensor check still on", View.GONE, motion.getVisibility());
        assertEquals(View.GONE, start().findViewById(R.id.ydyc_ll).getVisibility());
    }

    @Test
    public void noPauseWindowCheckShowsTheSetButtonAndTheWindow() throws Exception {
        MainActivity a = start();
        Button set = a.findViewById(R.id.timesetbt);
        // Ticking checkBox10 shows the set button and adds the window to the check's text; with no
        // stored window it reads 23:00 to 05:00, and unticking removes both.
        a.findViewById(R.id.checkBox10).performClick();
        assertEquals(View.VISIBLE, set.getVisibility());
        assertEquals("打盹不暂停区间(23:00到05:00)", text(a, R.id.checkBox10));
        a.findViewById(R.id.checkBox10).performClick();
        assertEquals(View.GONE, set.getVisibility());
        assertEquals("打盹不暂停区间", text(a, R.id.checkBox10));
    }

    @Test
    public void setClockStoresTheWindowRefusesEqualTimesAndShowsOnTheCheck() throws Exception {
        MainActivity a = start();
        a.findViewById(R.id.checkBox10).performClick();
        a.findViewById(R.id.timesetbt).performClick();
        // The set button opens SetClockActivity for a result, which is replayed by hand below.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SetClockActivity.class.getName(), open.getComponent().getClassName());

        SetClockActivity clock = Robolectric.buildActivity(SetClockActivity.class, open).setup().get();
        TimePicker startPicker = clock.findViewById(R.id.timePicker1);
        // Only the start picker is changed and the end picker still shows 05:00, so a 05:00 start
        // equals the end and is refused without finishing or storing anything.
        startPicker.setHour(5);
        startPicker.setMinute(0);
        clock.confirmClick(null);
        assertEquals("开始和结束时间不能相同", ShadowToast.getTextOfLatestToast());
        assertFalse(clock.isFinishing());
        assertNull(pref("shour"));

        startPicker.setHour(22);
        startPicker.setMinute(30);
        clock.confirmClick(null);
        assertTrue(clock.isFinishing());
        // Hours and minutes are stored as plain numbers ("5", "0"), while the result extra pads
        // them as 22:30 and 05:00; result code 18 is what the main screen is given below.
        assertEquals("22", pref("shour"));
        assertEquals("30", pref("smin"));
        assertEquals("5", pref("ehour"));
        assertEquals("0", pref("emin"));
        assertEquals(18, shadowOf(clock).getResultCode());
        Intent result = shadowOf(clock).getResultIntent();
        assertEquals("22:30到05:00", result.getStringExtra("ok"));

        shadowApp().clearBroadcastIntents();
        // Replaying the result updates the check's text and broadcasts changepref, so the service
        // reloads the window.
        shadowOf(a).receiveResult(open, 18, result);
        assertEquals("打盹不暂停区间(22:30到05:00)", text(a, R.id.checkBox10));
        assertEquals("com.bralaza.changepref", lastBroadcast());
    }

    @Test
    public void dozeNowSendsDeviceIdleEnableAndForceIdle() throws Exception {
        MainActivity a = start();
        File log = commandsLog();
        // Reading the log's length first leaves only the commands this call sends, and enable must
        // come before force-idle among them.
        int before = readLog(log).length();
        a.enableDoze(null);
        String sent = readLog(log).substring(before);
        int enable = sent.indexOf("dumpsys deviceidle enable\n");
        assertTrue(sent, enable >= 0);
        assertTrue(sent, sent.indexOf("dumpsys deviceidle force-idle\n") > enable);
    }

    @Test
    public void statusFollowsTheServiceAndTheIdleState() throws Exception {
        MainActivity a = start();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // The title comes from the static running flag together with PowerManager's idle mode:
        // running and idle, running and not idle, and not running give three different texts.
        DozeService.running = true;
        shadowOf(pm).setIsDeviceIdleMode(true);
        a.refreshStatus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("打盹已开启", text(a, R.id.textView));
        assertEquals("打盹服务已经启动，点击停止", text(a, R.id.startservbt));

        shadowOf(pm).setIsDeviceIdleMode(false);
        // A dozechange broadcast refreshes the status the same way refreshStatus does.
        app.sendBroadcast(new Intent("com.bralaza.dozechange"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("打盹暂停中", text(a, R.id.textView));

        DozeService.running = false;
        a.refreshStatus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("打盹已关闭", text(a, R.id.textView));
    }

    @Test
    public void logViewShowsTheDozeLogNewestFirstAndTheOnOffTimes() throws Exception {
        // Each write appends a line to the doze log, and the view shows the lines newest first,
        // each ending in a newline.
        ComponentStateUtils.write("first", true, app);
        ComponentStateUtils.write("second", false, app);
        MainActivity a = start();
        assertEquals("second\nfirst\n", text(a, R.id.logtv));

        ComponentStateUtils.write("third", false, app);
        // A dozechange broadcast reloads the log view, which picks up the third line.
        app.sendBroadcast(new Intent("com.bralaza.dozechange"));
        idle();
        assertEquals("third\nsecond\nfirst\n", text(a, R.id.logtv));

        // The updatetime broadcast's data extra is shown unchanged in the on-off time view.
        app.sendBroadcast(new Intent("com.bralaza.updatetime").putExtra("data", "总亮屏时长1分 总熄屏时长2分"));
        idle();
        assertEquals("总亮屏时长1分 总熄屏时长2分", text(a, R.id.tvoffontime));
    }

    @Test
    public void collapseButtonStoresAndRestoresItsState() throws Exception {
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainll).getVisibility());
        // Collapsing hides mainll and stores "0". A new screen reads that value and starts
        // collapsed with the up arrow, and a tap expands it and stores "1".
        a.findViewById(R.id.shousuobt).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.mainll).getVisibility());
        assertEquals("0", pref("shousuo"));

        MainActivity b = start();
        assertEquals(View.GONE, b.findViewById(R.id.mainll).getVisibility());
        assertEquals("▲", text(b, R.id.shousuobt));
        b.findViewById(R.id.shousuobt).performClick();
        assertEquals(View.VISIBLE, b.findViewById(R.id.mainll).getVisibility());
        assertEquals("1", pref("shousuo"));
    }

    @Test
    public void versionPromptShowsOnceAndBothButtonsStoreTheVersion() throws Exception {
        String version = AppHelper.getVersionName(app);
        assertNotNull("the manifest names a version", version);
        // Without a stored version the prompt opens on start. Either button stores the current
        // version, but only the positive one opens DozeStateTestActivity.
        prefs.edit().remove("appversion").commit();
        MainActivity a = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(version, pref("appversion"));
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(DozeStateTestActivity.class.getName(), opened.getComponent().getClassName());

        start();
        // The latest dialog is still the first prompt, so the second start, with the version
        // stored, opened none.
        assertSame("no second prompt", prompt, ShadowAlertDialog.getLatestAlertDialog());

        prefs.edit().remove("appversion").commit();
        MainActivity b = start();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(prompt, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(version, pref("appversion"));
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void moreMenuClearLogEmptiesTheFileCachesAndView() throws Exception {
        ComponentStateUtils.write("old line", true, app);
        ComponentStateUtils.write("new line", false, app);
        MainActivity a = start();
        File logFile = new File(app.getFilesDir(), "log.txt");
        assertTrue(logFile.exists());
        assertTrue(text(a, R.id.logtv).contains("old line"));

        // moreChoose is the menu handler, called here with a null view; the item indexes used in
        // these tests are 1 to clear the log, 2 to reset, 4 for the command tool and 5 for help.
        a.moreChoose(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Clearing deletes log.txt in the files directory and empties both caches, after which
        // getLogText also gives empty text.
        assertFalse(logFile.exists());
        assertTrue(ComponentStateUtils.cachedLogs.isEmpty());
        assertTrue(ComponentStateUtils.cachedLogKeys.isEmpty());
        assertEquals("", text(a, R.id.logtv));
        assertEquals("", ComponentStateUtils.getLogText(app));
    }

    @Test
    public void moreMenuAdbToolRunsATypedCommandThroughTheRootShell() throws Exception {
        MainActivity a = start();
        a.moreChoose(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ADBTestActivity.class.getName(), opened.getComponent().getClassName());
        ADBTestActivity adb = Robolectric.buildActivity(ADBTestActivity.class, opened).setup().get();
        // An empty command field only shows a toast.
        adb.runClick(null);
        assertEquals("请输入命令", ShadowToast.getTextOfLatestToast());
        ((EditText) adb.findViewById(R.id.adb_command_et)).setText("dumpsys deviceidle enable");
        adb.runClick(null);
        TextView output = adb.findViewById(R.id.adb_output_tv);
        // The typed command runs off the main thread, so the output is polled for up to 20 s; it
        // echoes the command after "# " and then shows the shell's reply.
        long end = System.currentTimeMillis() + 20000;
        while (!output.getText().toString().contains("Deep idle mode enabled") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("# dumpsys deviceidle enable\nDeep idle mode enabled\n", output.getText().toString());
    }

    @Test
    public void moreMenuHelpShowsTheVersion() throws Exception {
        MainActivity a = start();
        a.moreChoose(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), opened.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, opened).setup().get();
        assertEquals("版本号:" + AppHelper.getVersionName(app), text(help, R.id.version_tv));
    }

    @Test
    public void donateScreenHidesTheBarAndCopiesEachAccount() throws Exception {
        MainActivity a = start();
        // checkState, called with a null view, opens the donate screen.
        a.checkState(null);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(JuanZengActivity.class.getName(), opened.getComponent().getClassName());
        JuanZengActivity donate = Robolectric.buildActivity(JuanZengActivity.class, opened).setup().get();
        // The donate screen hides its action bar, and each account button copies its account to
        // the clipboard and shows a toast.
        assertFalse(donate.getActionBar().isShowing());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        donate.findViewById(R.id.jz_zfb).performClick();
        assertEquals("donor@mail.example", clipboard.getText().toString());
        assertEquals("支付宝账号已复制到你的粘贴板", ShadowToast.getTextOfLatestToast());
        donate.findViewById(R.id.jz_wx).performClick();
        assertEquals("sample_wechat_user", clipboard.getText().toString());
        assertEquals("微信账号已复制到你的粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreMenuResetWritesShowsAndAnnouncesTheDefaults() throws Exception {
        SharedPreferences.Editor e = prefs.edit();
        for (String key : KEYS) e.putString(key, "7");
        for (String key : CHECK_KEYS) e.putString(key, "false");
        // All lengths become 7, and the checks are set so that most of them, including iskp, isgp
        // and isoffstopsensor, differ from what reset writes.
        e.putString("isgp", "false").putString("iskp", "true").putString("isoffstopsensor", "true").commit();
        MainActivity a = start();

        shadowApp().clearBroadcastIntents();
        a.moreChoose(null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // These are the values reset writes for the six lengths, in KEYS order, and the bars and
        // labels must follow them.
        String[] lengths = {"180", "20", "480", "20", "0", "0"};
        for (int i = 0; i < 6; i++) {
            assertEquals(KEYS[i], lengths[i], pref(KEYS[i]));
            assertEquals(Integer.parseInt(lengths[i]), ((SeekBar) a.findViewById(BARS[i])).getProgress());
            assertTrue(text(a, LABELS[i]).contains("(" + lengths[i] + "S)"));
        }
        // Reset values for the twelve checks in CHECK_KEYS order; index 1 (easy mode) is skipped
        // because reset leaves it alone.
        boolean[] checks = {false, false, true, true, false, true, false, true, false, false, false, true};
        for (int i = 0; i < 12; i++) {
            if (i == 1) continue; // easy mode is kept as it is
            assertEquals(CHECK_KEYS[i], String.valueOf(checks[i]), pref(CHECK_KEYS[i]));
            assertEquals(CHECK_KEYS[i], checks[i], ((CheckBox) a.findViewById(CHECKS[i])).isChecked());
        }
        // Reset unticks the sensor check, so the motion row shows again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ydyc_ll).getVisibility());
        assertEquals("com.bralaza.changepref", lastBroadcast());
    }
}
