/*
 * Picks a start and an end time on two 24-hour pickers and stores them as strings under "setting".
 * The default keys are shour, smin, ehour and emin, with the color keys used when the intent's
 * "data" extra is "colortime". onCreate must pick the keys and find both pickers before
 * initPickers loads the saved times into them. Confirm saves the times and returns result code 18
 * with a formatted range; cancel returns 18 with no data.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.bralaza.dozex.util.PrefsHelper;

import java.text.NumberFormat;

public class SetClockActivity extends BaseActivity {

	private NumberFormat timeFormat;
	private TimePicker startPicker;
	private TimePicker endPicker;
	int startHour;
	int startMinute;
	int endHour;
	int endMinute;
	/**
	 * Defaults for the plain time range; onCreate swaps all four for the color keys.
	 */
	private String startHourKey = "shour";
	private String startMinuteKey = "smin";
	private String endHourKey = "ehour";
	private String endMinuteKey = "emin";

	private void saveTimes() {
		PrefsHelper.putString(this, "setting", startHourKey, startHour + "");
		PrefsHelper.putString(this, "setting", startMinuteKey, startMinute + "");
		PrefsHelper.putString(this, "setting", endHourKey, endHour + "");
		PrefsHelper.putString(this, "setting", endMinuteKey, endMinute + "");
	}

	private void loadTimes() {
		// With nothing saved, the range is 23:00 to 05:00. Each saved value must parse as an
		// integer.
		startHour = Integer.parseInt(PrefsHelper.getString(this, "setting", startHourKey, "23"));
		startMinute = Integer.parseInt(PrefsHelper.getString(this, "setting", startMinuteKey, "0"));
		endHour = Integer.parseInt(PrefsHelper.getString(this, "setting", endHourKey, "5"));
		endMinute = Integer.parseInt(PrefsHelper.getString(this, "setting", endMinuteKey, "0"));
		startPicker.setHour(startHour);
		startPicker.setMinute(startMinute);
		endPicker.setHour(endHour);
		endPicker.setMinute(endMinute);
	}

	public void cancelClick(View paramView) {
		// The same code 18 is used as on confirm; a caller can tell a cancel only by the missing
		// "ok" data.
		setResult(18);
		finish();
	}

	public void confirmClick(View paramView) {
		// Equal start and end, e.g. 23:00 to 23:00, is refused before anything is saved.
		if ((startHour == endHour) && (startMinute == endMinute)) {
			showToast("开始和结束时间不能相同");
			return;
		}
		saveTimes();
		Intent result = new Intent();
		// Two-digit formatting turns hour 5 and minute 0 into "05:00", so the defaults give
		// "23:00到05:00".
		result.putExtra("ok", this.timeFormat.format(startHour) + ":" + this.timeFormat.format(startMinute) + "到"
				+ this.timeFormat.format(endHour) + ":" + this.timeFormat.format(endMinute));
		setResult(18, result);
		finish();
	}

	public void initPickers() {
		timeFormat = NumberFormat.getNumberInstance();
		// Pads single digits to two places for the "ok" text.
		timeFormat.setMinimumIntegerDigits(2);
		// loadTimes uses both pickers, so they must already be found.
		loadTimes();
		startPicker.setIs24HourView(true);  
		endPicker.setIs24HourView(true); 
		startPicker.setOnTimeChangedListener(new StartTimeChangedListener(this));
		endPicker.setOnTimeChangedListener(new EndTimeChangedListener(this));
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.view_nostop);
		String mode = getIntent().getStringExtra("data");
		// Any other value, or no extra, keeps the default keys.
		if ("colortime".equals(mode)) {
			startHourKey = "colorshour";
			startMinuteKey = "colorsmin";
			endHourKey = "colorehour";
			endMinuteKey = "coloremin";
		}
		changeColor((RelativeLayout) findViewById(R.id.viewTime));
		startPicker = (TimePicker) findViewById(R.id.timePicker1);
		endPicker = (TimePicker) findViewById(R.id.timePicker2);
		initPickers();
	}
}
