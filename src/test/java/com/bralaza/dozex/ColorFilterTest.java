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
import android.view.WindowManager;
import android.widget.EditText;
import android.os.SystemClock;
import android.widget.SeekBar;

import com.bralaza.dozex.service.ColorFliterService;
import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.util.ComponentStateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ColorFilterTest {

    @Test
    public void switchStartsTheFilterAndTheBarSetsItsStrength() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        ColorFliterActivity activity = Robolectric.buildActivity(ColorFliterActivity.class).setup().get();
        assertEquals(View.GONE, activity.colorPanel.getVisibility());
        activity.colorSwitch.setChecked(true);
        assertEquals(ColorFliterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("true", app.getSharedPreferences("colorsetting", 0).getString("iscoloropen", ""));
        assertEquals(View.VISIBLE, activity.colorPanel.getVisibility());
        ((SeekBar) activity.findViewById(R.id.coloralphaseek)).setProgress(40);
        assertEquals("40", app.getSharedPreferences("colorsetting", 0).getString("coloralpha", ""));
        assertEquals("com.bralaza.dozex.alphacolor", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void navBarColourMustBeSixHexDigits() {
        Intent intent = new Intent().putExtra("appname", "A").putExtra("apppkg", "com.a");
        ColorSetActivity activity = Robolectric.buildActivity(ColorSetActivity.class, intent).setup().get();
        EditText colour = activity.findViewById(R.id.colorset_et);
        colour.setText("12345g");
        activity.confirmClick(null);
        assertFalse(activity.isFinishing());
        assertNull(ColorNavBarService.colors.get("com.a"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("六位十六进制"));
        colour.setText("2196f3");
        activity.confirmClick(null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("2196f3", ColorNavBarService.colors.get("com.a"));
        assertEquals("2196f3", ((java.util.HashMap) ComponentStateUtils.loadObject(new File(ComponentStateUtils.baseDir, "navcolor").getAbsolutePath())).get("com.a"));
    }

    @Test
    public void timedFilterGoesOffAtTheWindowEnd() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        app.getSharedPreferences("colorsetting", 0).edit().putString("iscolortimeopen", "true").commit();
        // Window 23:00-05:00 (the defaults), service started at 01:30.
        long now = System.currentTimeMillis() % 86400000L;
        TimeZone zone = new SimpleTimeZone((int) (((5430000L - now) % 86400000L + 86400000L) % 86400000L), "test");
        ColorFliterService.hourMinuteFormat.setTimeZone(zone);
        ColorFliterService.hourFormat.setTimeZone(zone);
        ColorFliterService.minuteFormat.setTimeZone(zone);
        try {
            Robolectric.buildService(ColorFliterService.class).create();
            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            assertEquals("com.bralaza.offscreen.colorfliter.off", shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getAction());
            assertEquals(12600, (shadowOf(am).peekNextScheduledAlarm().triggerAtTime - SystemClock.elapsedRealtime()) / 1000.0, 2);
        } finally {
            ColorFliterService.hourMinuteFormat.setTimeZone(TimeZone.getDefault());
            ColorFliterService.hourFormat.setTimeZone(TimeZone.getDefault());
            ColorFliterService.minuteFormat.setTimeZone(TimeZone.getDefault());
        }
    }

    @Test
    public void filterOnAllDayComesBackAfterTheInstallerAndOnScreenOn() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // 12:00, outside the default 23:00-05:00 window, which only timed mode uses.
        long now = System.currentTimeMillis() % 86400000L;
        TimeZone zone = new SimpleTimeZone((int) (((43200000L - now) % 86400000L + 86400000L) % 86400000L), "test");
        ColorFliterService.hourMinuteFormat.setTimeZone(zone);
        try {
            Robolectric.buildService(ColorFliterService.class).create();
            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
            app.sendBroadcast(new Intent("com.bralaza.dozex.openinstall"));
            ShadowLooper.idleMainLooper();
            assertEquals(0, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
            app.sendBroadcast(new Intent("com.bralaza.dozex.closeinstall"));
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            ShadowLooper.idleMainLooper();
            assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size());
        } finally {
            ColorFliterService.hourMinuteFormat.setTimeZone(TimeZone.getDefault());
        }
    }
}
