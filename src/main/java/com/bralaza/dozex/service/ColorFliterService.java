/*
 * Runs a full-screen, see-through tinted overlay window whose colour and opacity come from the
 * colorsetting preferences. onCreate builds the window parameters and view in setupOverlay, then
 * registers a ColorFliterReceiver for screen-on, installer, on/off, time-change and alpha/colour
 * actions. In timed mode, updateColorTime shows or hides the overlay against a stored daily
 * window. It then arms a one-shot alarm for the next boundary, broadcasting an action that
 * receiver is registered for. isViewAdded tracks whether the view is attached, and updateColorTime
 * and onDestroy check it before adding or removing.
 */
package com.bralaza.dozex.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bralaza.dozex.R;
import com.bralaza.dozex.util.TimeRangeChecker;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ColorFliterService extends Service {
    ColorFliterReceiver colorReceiver;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    FrameLayout overlayView;
    Handler handler = new Handler();
    boolean isViewAdded = false;
    /**
     * H and m give unpadded hour (0 to 23) and minute numbers for parseInt; HH:mm:ss formats the
     * current time handed to TimeRangeChecker.
     */
    public static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat hourFormat = new SimpleDateFormat("H");
    public static SimpleDateFormat minuteFormat = new SimpleDateFormat("m");

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the overlay permission, the settings screen opens as a new task and the service
        // stops. Returning here leaves colorReceiver null and isViewAdded false, which is what
        // onDestroy's checks expect.
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            stopSelf();
            return;
        }

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                ,
                PixelFormat.TRANSLUCENT
        );
        setupOverlay();
        colorReceiver = new ColorFliterReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("com.bralaza.dozex.colorfliter.timeoff");
        filter.addAction("com.bralaza.dozex.openinstall");
        filter.addAction("com.bralaza.dozex.closeinstall");
        filter.addAction("com.bralaza.offscreen.colorfliter.on");
        filter.addAction("com.bralaza.offscreen.colorfliter.off");
        filter.addAction("com.bralaza.dozex.colorfliter.timechange");
        filter.addAction("com.bralaza.dozex.alpha");
        filter.addAction("com.bralaza.dozex.alphacolor");
        registerReceiver(colorReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView on a view that is not attached throws, hence the flag check.
        if (isViewAdded) {
            windowManager.removeView(overlayView);
            isViewAdded = false;
        }
        if (colorReceiver != null) {
            unregisterReceiver(colorReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The window is neither focusable nor touchable, so touches and keys reach the apps underneath
     * while the tint covers them.
     */
    private void setupOverlay() {

        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                ,
                PixelFormat.TRANSLUCENT
        );

        windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Sized from the real display size plus the status bar height, and shifted up by that same
        // height; FLAG_LAYOUT_NO_LIMITS lets it reach past the top edge. With a 1920 px display
        // and a 72 px status bar, the window is 1992 px tall at y = -72.
        Point sizePoint = new Point();
        windowManager.getDefaultDisplay().getRealSize(sizePoint);
        int realHeight = sizePoint.y;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = realHeight + getStatusBarHeight(this);
        layoutParams.x = 0;
        layoutParams.y = getStatusBarHeight(this) * -1;

        overlayView = (FrameLayout) LayoutInflater.from(getApplication()).inflate(R.layout.float_layout, null);
        // Alpha is stored as a percentage, so the default "20" gives 0.2. Colour "-1" selects the
        // fixed default colour; any other value is parsed as a packed ARGB int.
        String alpha = com.bralaza.dozex.util.PrefsHelper.getString(this, "colorsetting", "coloralpha", "20");
        String color = com.bralaza.dozex.util.PrefsHelper.getString(this, "colorsetting", "colorvalue", "-1");
        overlayView.setAlpha(Float.parseFloat(alpha) / 100F);
        if (color.equals("-1"))
            overlayView.setBackgroundColor(Color.parseColor("#d58c2b"));
        else
            overlayView.setBackgroundColor(Integer.parseInt(color));
        // In timed mode the view is not added here; updateColorTime adds it only inside the window
        // and arms the next alarm.
        if (com.bralaza.dozex.util.PrefsHelper.getString(this, "colorsetting", "iscolortimeopen", "false").equals("true")) {
            isViewAdded = false;
            updateColorTime();
        } else {
            isViewAdded = true;
            windowManager.addView(overlayView, layoutParams);
        }

    }

    /**
     * Reads the platform status_bar_height dimension in pixels, falling back to 200 when the
     * resource id is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 200;
    }

    /**
     * The PendingIntent built here matches the one scheduleAlarm registers (same action, request
     * code 0), which lets cancel find and drop it.
     */
    void cancelAlarm(String action) {
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        if (sender != null) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            am.cancel(sender);
        }
    }

    /**
     * Cancelling first keeps at most one pending alarm per action. ELAPSED_REALTIME_WAKEUP counts
     * from boot, so wall-clock changes do not move it, and it wakes the device. The longest delay
     * updateColorTime computes, 86400 s, is 86,400,000 ms and still fits the int multiplication.
     */
    private void scheduleAlarm(String action, int delaySeconds) {
        cancelAlarm(action);
        Intent intent = new Intent(action);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am =
                (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() +
                        delaySeconds * 1000,
                sender);
    }

    final void updateColorTime() {
        // Outside timed mode the filter stays on all day, so screen-on and the installer's close
        // only put it back.
        if (!com.bralaza.dozex.util.PrefsHelper.getString(this, "colorsetting", "iscolortimeopen", "false").equals("true")) {
            if (!isViewAdded) {
                windowManager.addView(overlayView, layoutParams);
                isViewAdded = true;
            }
            return;
        }
        // The window bounds come from the setting preferences, defaulting to 23:00 to 05:00, while
        // the timed-mode flag lives in colorsetting.
        int hour1 = Integer.parseInt(com.bralaza.dozex.util.PrefsHelper.getString(this, "setting", "colorshour", "23"));
        int min1 = Integer.parseInt(com.bralaza.dozex.util.PrefsHelper.getString(this, "setting", "colorsmin", "0"));
        int hour2 = Integer.parseInt(com.bralaza.dozex.util.PrefsHelper.getString(this, "setting", "colorehour", "5"));
        int min2 = Integer.parseInt(com.bralaza.dozex.util.PrefsHelper.getString(this, "setting", "coloremin", "0"));

        Date date = new Date();
        int nowHour = Integer.parseInt(hourFormat.format(date));
        int nowMin = Integer.parseInt(minuteFormat.format(date));

        // Pads each number to two digits, so hour 5 appears as 05 in the range string passed to
        // TimeRangeChecker.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumIntegerDigits(2);
        String times = formatter.format(hour1) + ":" + formatter.format(min1) + "-" + formatter.format(hour2) + ":" + formatter.format(min2) + ")";
        boolean inRange = TimeRangeChecker.isInRange(times, hourMinuteFormat.format(new Date()));
        if (inRange) {
            if (!isViewAdded) {
                windowManager.addView(overlayView, layoutParams);
                isViewAdded = true;
            }

            // Both times are set on one fixed date, so their difference is only the time of day.
            // Seconds are zeroed, so the delay counts from the start of the current minute.
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, Calendar.FEBRUARY, 1, nowHour, nowMin, 0);
            long firstTime = calendar.getTimeInMillis();
            calendar = Calendar.getInstance();
            calendar.set(1970, Calendar.FEBRUARY, 1, hour2, min2, 0);
            long nextTime = calendar.getTimeInMillis();
            long delayTime = 0;
            // From now to the window end; past midnight a day is added. At 23:00 for 23:00 to
            // 05:00: 05:00 minus 23:00 is -18 h, plus 24 h gives 6 h, or 21600 s.
            if (firstTime - nextTime > 0)
                delayTime = (nextTime + 24 * 60 * 60 * 1000 - firstTime) / 1000;
            else
                delayTime = (nextTime - firstTime) / 1000;
            // The off action arrives at the window end; it is one of the actions the receiver is
            // registered for.
            scheduleAlarm("com.bralaza.offscreen.colorfliter.off", (int) delayTime);
        } else {
            if (isViewAdded) {
                windowManager.removeView(overlayView);
                isViewAdded = false;
            }
            // Outside the window, the overlay is hidden and the on alarm is armed for the next
            // start: a start still ahead today is used as is, otherwise a day is added. For 20:00
            // to 22:00 at 22:30: 20:00 minus 22:30 is -2.5 h, plus 24 h gives 21.5 h, or 77400 s.
            Calendar calendar = Calendar.getInstance();
            calendar.set(1970, Calendar.FEBRUARY, 1, nowHour, nowMin, 0);
            long nowTime = calendar.getTimeInMillis();
            calendar = Calendar.getInstance();
            calendar.set(1970, Calendar.FEBRUARY, 1, hour1, min1, 0);
            long firstTime = calendar.getTimeInMillis();

            long delayTime = 0;
            if (firstTime - nowTime > 0) {
                delayTime = (firstTime - nowTime) / 1000;
            } else {
                delayTime = (firstTime + 24 * 60 * 60 * 1000 - nowTime) / 1000;
            }
            scheduleAlarm("com.bralaza.offscreen.colorfliter.on", (int) delayTime);
        }
    }
}
