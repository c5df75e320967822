/*
 * Tests the util classes' rules directly on a Robolectric runtime, with no activity or service
 * started. The setup creates the Intent Firewall folder path and records only the directories it
 * had to create. The teardown deletes the three rule files the tests can write, then those
 * directories, then the static log caches, so every test starts with no rules and an empty
 * in-memory log. Each test calls the static methods and checks either the returned strings or the
 * files they leave on disk.
 */
package com.bralaza.dozex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The rules the util classes carry for the app's jobs: the daily windows of the doze and colour
 * schedules, the "建议禁用" rule, the blocked-component state in the Intent Firewall folder, and
 * the order of the doze log.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    /**
     * Directories the setup created, outermost first, so the teardown can delete exactly these in
     * reverse order and leave folders that were already there.
     */
    private final ArrayList<File> made = new ArrayList<File>();

    @Before
    public void makeIfwFolder() {
        // The firewall folder of the phone; this machine runs the app as root, so the test makes it.
        File dir = new File(ComponentStateUtils.IFW_DIR);
        // Walks up from the firewall folder while the path does not exist, putting each parent at
        // the front; with /a present, /a/b/c gives [/a/b, /a/b/c].
        ArrayList<File> missing = new ArrayList<File>();
        for (File f = dir; f != null && !f.exists(); f = f.getParentFile()) {
            missing.add(0, f);
        }
        // Passes when the folder already exists or mkdirs builds the whole chain; the message
        // names the path that failed.
        assertTrue("cannot make " + dir, dir.isDirectory() || dir.mkdirs());
        // Only recorded once creation has succeeded, so the teardown never removes a folder that
        // was already there.
        made.addAll(missing);
    }

    @After
    public void removeWhatWasAdded() {
        // The only keys the tests save under; delete simply returns false for a file that was
        // never written.
        for (String key : new String[]{"com.test.util", "com.test.util_receiver", "com.test.util_activity"}) {
            new File(ComponentStateUtils.IFW_DIR, key + ".xml").delete();
        }
        // Deepest first, because File.delete fails on a directory that still holds children.
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
        // These caches are static and would otherwise carry log lines into the next test in the
        // same JVM.
        ComponentStateUtils.cachedLogs.clear();
        ComponentStateUtils.cachedLogKeys.clear();
    }

    @Test
    public void sameDayWindowHoldsItsStartButNotItsEnd() {
        // the form DozeService and ColorFliterService build, with the closing bracket
        assertTrue(TimeRangeChecker.isInRange("08:30-17:00)", "08:30:00"));
        // The start is inclusive and the end exclusive: 16:59:59 is inside, 17:00:00 is not.
        assertTrue(TimeRangeChecker.isInRange("08:30-17:00)", "16:59:59"));
        assertFalse(TimeRangeChecker.isInRange("08:30-17:00)", "17:00:00"));
        assertFalse(TimeRangeChecker.isInRange("08:30-17:00)", "08:29:59"));
        assertFalse(TimeRangeChecker.isInRange("08:30-17:00)", "23:00:00"));
    }

    @Test
    public void windowOverMidnightHoldsBothSidesOfIt() {
        // A start later than the end wraps past midnight, so a time counts when it is at or after
        // 23:00 or before 05:00.
        assertTrue(TimeRangeChecker.isInRange("23:00-05:00)", "23:00:00"));
        assertTrue(TimeRangeChecker.isInRange("23:00-05:00)", "23:59:59"));
        assertTrue(TimeRangeChecker.isInRange("23:00-05:00)", "00:00:00"));
        assertTrue(TimeRangeChecker.isInRange("23:00-05:00)", "04:59:59"));
        assertFalse(TimeRangeChecker.isInRange("23:00-05:00)", "05:00:00"));
        assertFalse(TimeRangeChecker.isInRange("23:00-05:00)", "12:00:00"));
        assertFalse(TimeRangeChecker.isInRange("23:00-05:00)", "22:59:59"));
    }

    @Test
    public void windowWithEqualEndsOrBadTextHoldsNothing() {
        // Equal ends make an empty window rather than a whole day.
        assertFalse(TimeRangeChecker.isInRange("07:00-07:00)", "07:00:00"));
        assertFalse(TimeRangeChecker.isInRange("07:00-07:00)", "12:00:00"));
        // Empty range text and an unreadable time both give false rather than throwing.
        assertFalse(TimeRangeChecker.isInRange("", "12:00:00"));
        assertFalse(TimeRangeChecker.isInRange("07:00-09:00)", "noon"));
    }

    @Test
    public void pushAndWakeServicesAreSuggestedForDisablingWhateverTheCase() {
        assertTrue(ComponentFilter.isSuggestedToDisable("com.xiaomi.push.service.XMPushService"));
        // The mixed-case name shows the match ignores case.
        assertTrue(ComponentFilter.isSuggestedToDisable("com.a.GeTuiPUSHService"));
        assertTrue(ComponentFilter.isSuggestedToDisable("cn.a.service.DaemonService"));
        assertTrue(ComponentFilter.isSuggestedToDisable("com.a.KeepAliveService"));
        assertTrue(ComponentFilter.isSuggestedToDisable("com.a.WakeUpReceiver$Inner"));
        // the component form ExpandableAppAdapter passes
        assertTrue(ComponentFilter.isSuggestedToDisable("com.a/com.a.PushService"));
        // Ending in "Service" alone is not enough to be suggested.
        assertFalse(ComponentFilter.isSuggestedToDisable("com.a.player.MusicPlaybackService"));
        assertFalse(ComponentFilter.isSuggestedToDisable("com.a.DownloadService"));
        assertFalse(ComponentFilter.isSuggestedToDisable(null));
    }

    @Test
    public void blockedServiceRoundTripKeepsInnerClassNamesAsCallersWriteThem() {
        String key = "com.test.util";
        // A key with nothing saved loads as the empty string, not null.
        assertEquals("", ComponentStateUtils.loadComponentState(key));

        // callers escape "$" as "\$" for the shell (DisableServiceActivity, ServiceToggleClickListener)
        ComponentStateUtils.saveComponentState(key, "com.test.util.Push\\$Inner", true, 0);
        // The last argument 0 gives service rules; the receiver test uses 1 and 2 for the other
        // kinds.
        ComponentStateUtils.saveComponentState(key, "com.test.util.Sync", true, 0);
        String state = ComponentStateUtils.loadComponentState(key);
        assertTrue(state, state.contains("com.test.util.Push\\$Inner"));
        assertTrue(state, state.contains("com.test.util.Sync"));

        // the file is an Intent Firewall rule with the real class name
        String xml = ComponentStateUtils.readFile(ComponentStateUtils.IFW_DIR + "/com.test.util.xml");
        assertTrue(xml, xml.contains("<service block=\"true\""));
        // The file holds the unescaped name as package/class, while loading gives back the escaped
        // form the caller saved.
        assertTrue(xml, xml.contains("name=\"com.test.util/com.test.util.Push$Inner\""));

        // Unblocking removes just that entry and keeps the other blocked service.
        ComponentStateUtils.saveComponentState(key, "com.test.util.Push\\$Inner", false, 0);
        state = ComponentStateUtils.loadComponentState(key);
        assertFalse(state, state.contains("Push"));
        assertTrue(state, state.contains("com.test.util.Sync"));

        ComponentStateUtils.clearIfwState(key);
        assertEquals("", ComponentStateUtils.loadComponentState(key));
        // Clearing deletes the rule file itself, not just its entries.
        assertFalse(new File(ComponentStateUtils.IFW_DIR, key + ".xml").exists());
    }

    @Test
    public void receiverAndActivityStateIsKeptApartUnderTheirOwnKeysAndTags() {
        // Each suffixed key gets its own file, and the kind picks the tag: 1 writes broadcast, 2
        // writes activity.
        ComponentStateUtils.saveComponentState("com.test.util_receiver", "com.test.util.BootReceiver", true, 1);
        ComponentStateUtils.saveComponentState("com.test.util_activity", "com.test.util.Ad\\$Page", true, 2);

        assertTrue(ComponentStateUtils.loadComponentState("com.test.util_receiver").contains("com.test.util.BootReceiver"));
        // Receiver state never shows up under the bare package key.
        assertEquals("", ComponentStateUtils.loadComponentState("com.test.util"));
        String receivers = ComponentStateUtils.readFile(ComponentStateUtils.IFW_DIR + "/com.test.util_receiver.xml");
        assertTrue(receivers, receivers.contains("<broadcast block=\"true\""));
        assertTrue(receivers, receivers.contains("name=\"com.test.util/com.test.util.BootReceiver\""));
        String activities = ComponentStateUtils.readFile(ComponentStateUtils.IFW_DIR + "/com.test.util_activity.xml");
        assertTrue(activities, activities.contains("<activity block=\"true\""));
        assertTrue(activities, activities.contains("name=\"com.test.util/com.test.util.Ad$Page\""));

        // unblocking the last one leaves no rule file behind
        ComponentStateUtils.saveComponentState("com.test.util_receiver", "com.test.util.BootReceiver", false, 1);
        // The file is deleted once its last entry is unblocked, and the activity file under the
        // other key is left untouched.
        assertFalse(new File(ComponentStateUtils.IFW_DIR, "com.test.util_receiver.xml").exists());
        assertTrue(ComponentStateUtils.loadComponentState("com.test.util_activity").contains("com.test.util.Ad\\$Page"));
    }

    @Test
    public void dozeLogShowsNewestFirstBeforeAndAfterItIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        File logFile = new File(context.getFilesDir(), "log.txt");
        // Deleting the file first means the log starts from nothing.
        logFile.delete();

        // With false the line is kept only in memory; no file is written yet.
        ComponentStateUtils.write("01:00:00 熄屏时 启动服务开始DOZE", false, context);
        ComponentStateUtils.write("...", false, context);
        ComponentStateUtils.write("02:00:00 亮屏时 结束服务退出DOZE", false, context);
        // what DozeChangeReceiver puts on top of the main screen's log
        assertEquals("02:00:00 亮屏时 结束服务退出DOZE\n", ComponentStateUtils.getLatestLog());
        // The newest line comes first and every line ends in a newline.
        String expected = "02:00:00 亮屏时 结束服务退出DOZE\n...\n01:00:00 熄屏时 启动服务开始DOZE\n";
        assertEquals(expected, ComponentStateUtils.getLogText(context));
        // Unsaved writes leave no file behind.
        assertFalse(logFile.exists());

        // DozeService.onDestroy saves it
        ComponentStateUtils.write("", true, context);
        // Saving with empty text adds no line; the file matches the in-memory log exactly.
        assertEquals(expected, ComponentStateUtils.readFile(logFile.getAbsolutePath()));

        // a new run reads the file; its new lines go on top of the saved ones
        ComponentStateUtils.cachedLogs.clear();
        // Clearing both caches acts like a new process, and the empty latest-log shows that it
        // reports only this run's writes.
        ComponentStateUtils.cachedLogKeys.clear();
        assertEquals("", ComponentStateUtils.getLatestLog());
        // The next write loads the saved file and puts the new line above it.
        ComponentStateUtils.write("03:00:00 熄屏时 充电器断开，开始打盹", false, context);
        assertEquals("03:00:00 熄屏时 充电器断开，开始打盹\n" + expected, ComponentStateUtils.getLogText(context));
        // Null with true saves the log without adding a line.
        ComponentStateUtils.write(null, true, context);
        assertEquals("03:00:00 熄屏时 充电器断开，开始打盹\n" + expected, ComponentStateUtils.readFile(logFile.getAbsolutePath()));
    }
}
