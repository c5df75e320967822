/*
 * Tests the screen tint overlay. ColorFliterActivity starts and stops ColorFliterService, which
 * adds a view to the window manager, sets its alpha from the saved strength, hides it outside an
 * optional daily window using alarms at the window's edges, and hides it on the install
 * broadcasts. Windows are counted through the shadow window manager. The time of day is faked by
 * shifting the zone of the service's static formats, which tearDown puts back. One test covers the
 * hex check in ColorSetActivity for navigation bar colours.
 */
package com.bralaza.dozex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.bralaza.dozex.service.ColorFliterService;
import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.util.ComponentStateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ColorFilterTest {

    static ShadowWindowManagerImpl windows() {
        // Counting the views added to this shadow shows whether the overlay is on screen.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
    }

    /** Sets the service's clock to the given time of day (ms) through the zone of its formats. */
    static void clockAt(long timeOfDay) {
        // This is the milliseconds since midnight UTC at this moment.
        long now = System.currentTimeMillis() % 86400000L;
        // The offset is how far timeOfDay lies ahead of now, wrapped into one day. At 20:00 UTC
        // aiming for 12:00, (43200000 - 72000000) % 86400000 is -28800000; adding 86400000 and
        // taking the modulo again gives 57600000, a 16 h offset.
        TimeZone zone = new SimpleTimeZone((int) (((timeOfDay - now) % 86400000L + 86400000L) % 86400000L), "test");
        // The service reads the time through these static formats, so changing their zone moves
        // its time of day without touching the system clock.
        ColorFliterService.hourMinuteFormat.setTimeZone(zone);
        ColorFliterService.hourFormat.setTimeZone(zone);
        ColorFliterService.minuteFormat.setTimeZone(zone);
    }

    /** Seconds until the scheduled alarm with this action, or -1 when none is set. */
    static double alarmIn(AlarmManager am, String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Matches on the action of the intent saved in the alarm's PendingIntent.
            if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
                // Subtracting elapsedRealtime gives a delay only for alarms set on the
                // elapsed-realtime clock; 39600, for example, is 11 h.
                return (alarm.triggerAtTime - SystemClock.elapsedRealtime()) / 1000.0;
            }
        }
        return -1;
    }

    @After
    public void tearDown() {
        // The formats are static and outlive the test, so a shifted zone would otherwise carry
        // into the next test.
        ColorFliterService.hourMinuteFormat.setTimeZone(TimeZone.getDefault());
        ColorFliterService.hourFormat.setTimeZone(TimeZone.getDefault());
        ColorFliterService.minuteFormat.setTimeZone(TimeZone.getDefault());
    }

    @Test
    public void switchAsksForTheOverlayThenTintsAtTheChosenStrengthUntilOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The overlay permission is refused first, so the switch must not start anything.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = MainScreenTest.start();
        main.colorFliterClick(null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ColorFliterActivity.class.getName(), open.getComponent().getClassName());
        ColorFliterActivity activity = Robolectric.buildActivity(ColorFliterActivity.class, open).setup().get();
        assertEquals(View.GONE, activity.colorPanel.getVisibility());
        activity.colorSwitch.setChecked(true);
        // Turning the switch on without the permission must open the overlay settings screen and
        // flip the switch back off.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.colorSwitch.isChecked());
        assertEquals(View.GONE, activity.colorPanel.getVisibility());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        activity.colorSwitch.setChecked(true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ColorFliterService.class.getName(), started.getComponent().getClassName());
        assertEquals("true", app.getSharedPreferences("colorsetting", 0).getString("iscoloropen", ""));
        assertEquals(View.VISIBLE, activity.colorPanel.getVisibility());
        // Views already present are counted so the overlay can be found at index base.
        int base = windows().getViews().size();
        ServiceController<ColorFliterService> filter = Robolectric.buildService(ColorFliterService.class, started).create();
        assertEquals(base + 1, windows().getViews().size());
        View overlay = windows().getViews().get(base);
        // With no saved strength the overlay uses 20, which shows as alpha 0.2.
        assertEquals(0.2f, overlay.getAlpha(), 0.001f);
        ((SeekBar) activity.findViewById(R.id.coloralphaseek)).setProgress(40);
        // Running the looper lets the seek bar change reach both the saved value and the live
        // overlay.
        ShadowLooper.idleMainLooper();
        assertEquals("40", app.getSharedPreferences("colorsetting", 0).getString("coloralpha", ""));
        // Strength 40 becomes alpha 0.4, the progress divided by 100.
        assertEquals(0.4f, overlay.getAlpha(), 0.001f);

        activity.colorSwitch.setChecked(false);
        // Switching off stops the service; destroy is what removes the view.
        assertEquals(ColorFliterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        filter.destroy();
        assertEquals(base, windows().getViews().size());
    }

    @Test
    public void timeWindowShowsTheFilterOnlyInsideWithAlarmsAtItsEdgesAndOffShowsItAllDay() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        clockAt(43200000L); // 12:00, outside the default 23:00-05:00 window
        app.getSharedPreferences("colorsetting", 0).edit().putString("iscoloropen", "true").commit();
        ActivityController<ColorFliterActivity> screen = Robolectric.buildActivity(ColorFliterActivity.class).setup();
        ColorFliterActivity activity = screen.get();
        int base = windows().getViews().size();
        Robolectric.buildService(ColorFliterService.class).create();
        assertEquals(base + 1, windows().getViews().size());
        View overlay = windows().getViews().get(base);

        activity.timeSwitch.setChecked(true);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.timeText.getVisibility());
        assertFalse(windows().getViews().contains(overlay));
        // From 12:00 to the 23:00 start is 11 h, or 39600 s, give or take 2 s. While the overlay
        // is hidden, the on alarm is the next edge.
        assertEquals(39600, alarmIn(am, "com.bralaza.offscreen.colorfliter.on"), 2);

        // the window becomes 11:30-05:00 through SetClockActivity
        activity.timeText.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The "data" extra tells SetClockActivity which setting it edits.
        assertEquals("colortime", open.getStringExtra("data"));
        SetClockActivity clock = Robolectric.buildActivity(SetClockActivity.class, open).setup().get();
        ((TimePicker) clock.findViewById(R.id.timePicker1)).setHour(11);
        ((TimePicker) clock.findViewById(R.id.timePicker1)).setMinute(30);
        clock.confirmClick(null);
        // Pausing and resuming makes the screen read again the window that SetClockActivity saved.
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals("11:30-05:00", activity.timeText.getText().toString());
        // 12:00 now lies inside 11:30-05:00, so the overlay returns.
        assertTrue(windows().getViews().contains(overlay));
        // The next edge is the 05:00 end; from 12:00 to 05:00 the next day is 17 h, or 61200 s.
        assertEquals(61200, alarmIn(am, "com.bralaza.offscreen.colorfliter.off"), 2);
        // Sending the off action by hand must remove the overlay, as reaching the window's end
        // would.
        app.sendBroadcast(new Intent("com.bralaza.offscreen.colorfliter.off"));
        ShadowLooper.idleMainLooper();
        assertFalse(windows().getViews().contains(overlay));

        activity.timeSwitch.setChecked(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.timeText.getVisibility());
        // Leaving timed mode must cancel both edge alarms and show the filter all day.
        assertEquals(-1, alarmIn(am, "com.bralaza.offscreen.colorfliter.on"), 0);
        assertEquals(-1, alarmIn(am, "com.bralaza.offscreen.colorfliter.off"), 0);
        assertTrue(windows().getViews().contains(overlay));
    }

    @Test
    public void navBarColourMustBeSixHexDigits() {
        Intent intent = new Intent().putExtra("appname", "A").putExtra("apppkg", "com.a");
        ColorSetActivity activity = Robolectric.buildActivity(ColorSetActivity.class, intent).setup().get();
        EditText colour = activity.findViewById(R.id.colorset_et);
        // "g" is not a hex digit, so the value must be rejected: the screen stays open, nothing is
        // stored and a toast explains the format.
        colour.setText("12345g");
        activity.confirmClick(null);
        assertFalse(activity.isFinishing());
        assertNull(ColorNavBarService.colors.get("com.a"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("六位十六进制"));
        colour.setText("2196f3");
        // Six hex digits pass. The colour must go into ColorNavBarService.colors under the
        // "apppkg" extra's package and also into the navcolor file under
        // ComponentStateUtils.baseDir.
        activity.confirmClick(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2196f3", ColorNavBarService.colors.get("com.a"));
        assertEquals("2196f3", ((java.util.HashMap) ComponentStateUtils.loadObject(new File(ComponentStateUtils.baseDir, "navcolor").getAbsolutePath())).get("com.a"));
    }

    @Test
    public void filterOnAllDayComesBackAfterTheInstallerAndOnScreenOn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        clockAt(43200000L); // 12:00, outside the default 23:00-05:00 window, which only timed mode uses
        // No "iscoloropen" value is written here, yet the service created directly still has to
        // add its overlay.
        Robolectric.buildService(ColorFliterService.class).create();
        assertEquals(1, windows().getViews().size());
        // The openinstall broadcast must remove the overlay.
        app.sendBroadcast(new Intent("com.bralaza.dozex.openinstall"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, windows().getViews().size());
        app.sendBroadcast(new Intent("com.bralaza.dozex.closeinstall"));
        // Both broadcasts are sent before the looper runs, and once they are delivered the overlay
        // must be back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(1, windows().getViews().size());
    }
}
