/*
 * Copies each change on the end-time picker into the activity's endHour and endMinute fields, so
 * they hold the most recent pick.
 */
package com.bralaza.dozex;

import android.widget.TimePicker;

class EndTimeChangedListener implements TimePicker.OnTimeChangedListener {
    final SetClockActivity activity;

    EndTimeChangedListener(SetClockActivity setClockActivity) {
        this.activity = setClockActivity;
    }

    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        this.activity.endHour = hour;
        this.activity.endMinute = minute;
    }
}
