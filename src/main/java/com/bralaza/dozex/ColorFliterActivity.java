/*
 * Restores every switch, the strength bar and the time window from preferences, then attaches
 * listeners that save each change. Each listener then tells the rest of the app by a broadcast, or
 * by starting or stopping ColorNavBarService. The on/off state and the strength live in
 * "colorsetting", while the time window is read from "setting". When the screen returns with
 * clockOpen set, onResume redraws the window and broadcasts the change.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.util.PrefsHelper;

import java.text.NumberFormat;

/**
 * The colour filter screen: the filter switch, its strength, the daily time window and the
 * navigation bar colours.
 */
public class ColorFliterActivity extends BaseActivity {
    Switch colorSwitch;
    Switch timeSwitch;
    Switch navBarSwitch;
    LinearLayout colorPanel;
    TextView timeText;
    SeekBar alphaSeek;
    // Set while SetClockActivity is open, so the window is shown again when it returns.
    boolean clockOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorfliter);
        changeColor((RelativeLayout) findViewById(R.id.colorfliterScreen));
        colorSwitch = (Switch) findViewById(R.id.colorswitch);
        colorPanel = (LinearLayout) findViewById(R.id.colorpanel);
        alphaSeek = (SeekBar) findViewById(R.id.coloralphaseek);
        timeSwitch = (Switch) findViewById(R.id.colortimeswitch);
        timeText = (TextView) findViewById(R.id.colortimetv);
        navBarSwitch = (Switch) findViewById(R.id.colornavswitch);

        // Each flag is stored as the text "true" or "false"; a missing flag means off.
        boolean open = PrefsHelper.getString(this, "colorsetting", "iscoloropen", "false").equals("true");
        colorSwitch.setChecked(open);
        // The label follows the state, and the colour panel is shown only while the filter is on.
        colorSwitch.setText(open ? "打开" : "关闭");
        colorPanel.setVisibility(open ? View.VISIBLE : View.GONE);
        // The strength defaults to 20 when unset; the stored text must parse as an integer.
        alphaSeek.setProgress(Integer.parseInt(PrefsHelper.getString(this, "colorsetting", "coloralpha", "20")));
        boolean timeOpen = PrefsHelper.getString(this, "colorsetting", "iscolortimeopen", "false").equals("true");
        timeSwitch.setChecked(timeOpen);
        timeText.setVisibility(timeOpen ? View.VISIBLE : View.GONE);
        // Drawn even while the label is hidden, so it is ready when the time switch turns on.
        showTime();
        navBarSwitch.setChecked(PrefsHelper.getString(this, "colorsetting", "isshownavbt", "false").equals("true"));

        // Listeners are set after the saved state is shown, so restoring it changes nothing.
        colorSwitch.setOnCheckedChangeListener(new ColorFilterSwitchListener(this));
        timeSwitch.setOnCheckedChangeListener(new ColorTimeSwitchListener(this));
        timeText.setOnClickListener(new ColorTimeClickListener(this));
        alphaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saved before the broadcast, so a receiver that reads the preference sees the new
                // value; this runs on every step of a drag.
                PrefsHelper.putString(ColorFliterActivity.this, "colorsetting", "coloralpha", progress + "");
                sendBroadcast(new Intent("com.bralaza.dozex.alphacolor"));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        navBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // "" + isChecked stores "true" or "false", the same text that onCreate reads back.
                PrefsHelper.putString(ColorFliterActivity.this, "colorsetting", "isshownavbt", "" + isChecked);
                Intent intent = new Intent(ColorFliterActivity.this, ColorNavBarService.class);
                // Switching on starts ColorNavBarService and switching off stops it, each time
                // after the new flag is saved.
                if (isChecked)
                    startService(intent);
                else
                    stopService(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset first, so later resumes without a clock change neither redraw nor broadcast again.
        if (clockOpen) {
            clockOpen = false;
            showTime();
            sendBroadcast(new Intent("com.bralaza.dozex.colorfliter.timechange"));
        }
    }

    /**
     * Shows the window as "HH:mm-HH:mm", read where SetClockActivity saves it.
     */
    void showTime() {
        // A minimum of two integer digits pads single figures: 5 becomes "05", so the defaults
        // give "23:00-05:00".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumIntegerDigits(2);
        // The start hour and minute come from "colorshour" and "colorsmin", the end from
        // "colorehour" and "coloremin"; each must parse as an integer.
        timeText.setText(nf.format(Integer.parseInt(PrefsHelper.getString(this, "setting", "colorshour", "23"))) + ":"
                + nf.format(Integer.parseInt(PrefsHelper.getString(this, "setting", "colorsmin", "0"))) + "-"
                + nf.format(Integer.parseInt(PrefsHelper.getString(this, "setting", "colorehour", "5"))) + ":"
                + nf.format(Integer.parseInt(PrefsHelper.getString(this, "setting", "coloremin", "0"))));
    }

    public void navColorClick(View view) {
        startActivity(new Intent(this, ColorNavBarActivity.class));
    }
}
