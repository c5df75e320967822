/*
 * Copies each change on the start-time picker into the activity's startHour and startMinute
 * fields, so they hold the most recent pick.
 */
package com.bralaza.dozex;

import android.widget.TimePicker;

class StartTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final SetClockActivity activity;

    StartTimeChangedListener(SetClockActivity setClockActivity) {
        this.activity = setClockActivity;
    }

    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        this.activity.startHour = hour;
        this.activity.startMinute = minute;
    }
}
