/*
 * Builds the picker, restores the delay, mode and auto-add settings from the "setting" preferences
 * and loads the apps on BackExitLoadThread. The adapter's checked and keepOnNotify sets hold the
 * choices while the screen is open: loadExitLists fills them from storage, and joinList turns them
 * back into strings. Only leaving with the back key writes them and restarts WatchDogService, then
 * frees the icons and empties the lists.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bralaza.dozex.adapter.CheckableAppAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Picks the apps force-stopped after the back key ("exitlistpak") and, by long press, the ones
 * kept while they show a notification ("exitnofitylistpak"); both stored "&"-separated.
 */
public class BackExitProgressActivity extends BaseActivity {

    /**
     * All loaded apps; the search watcher filters over this same list object.
     */
    ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
    ArrayList<AppInfo> runningApps = new ArrayList<AppInfo>();
    CheckableAppAdapter adapter;
    ProgressBar progressBar;
    TextView exitMsg;
    String psOutput = "";

    // Marks the saved exit list checked and the saved notification list as kept.
    final void loadExitLists() {
        adapter.checked.addAll(WatchDogService.splitList(PrefsHelper.getString(this, "setting", "exitlistpak", "")));
        adapter.keepOnNotify.addAll(WatchDogService.splitList(PrefsHelper.getString(this, "setting", "exitnofitylistpak", "")));
    }

    // Joins trimmed names with "&": [a, b] gives "a&b", nothing gives "".
    static String joinList(Collection pkgs) {
        StringBuilder sb = new StringBuilder();
        for (Object pkg : pkgs) {
            // Each name is trimmed and followed by "&", so [" a", "b"] builds "a&b&" before the
            // last "&" is removed.
            sb.append(((String) pkg).trim()).append("&");
        }
        // Skipped when nothing was appended, which leaves "".
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.lastIndexOf("&"));
        }
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backexitprogress);
        changeColor((RelativeLayout) findViewById(R.id.backexitprogressScreen));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        exitMsg = (TextView) findViewById(R.id.exit_tv);
        SeekBar seekBar = (SeekBar) findViewById(R.id.exit_seekBar);
        CheckBox modeCheck = (CheckBox) findViewById(R.id.exitmode_cb);
        CheckBox autoAddCheck = (CheckBox) findViewById(R.id.autoadd_cb);
        ListView listView = (ListView) findViewById(R.id.progresslistView);
        adapter = new CheckableAppAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ChooseItemClickListener(this));
        listView.setOnItemLongClickListener(new ChooseItemLongClickListener(this));
        ExitDelaySeekListener delayListener = new ExitDelaySeekListener(this);
        // The stored delay must parse as a whole number; the default "0" applies only when nothing
        // is stored.
        seekBar.setProgress(Integer.parseInt(PrefsHelper.getString(this, "setting", "exitclosedelay", "0")));
        // Called by hand with fromUser false, so the listener handles the restored position once
        // before it is attached; setProgress alone would not reach it.
        delayListener.onProgressChanged(seekBar, seekBar.getProgress(), false);
        seekBar.setOnSeekBarChangeListener(delayListener);
        // Stored as the strings "true" and "false"; any other stored text reads as unchecked, and
        // no stored value means checked.
        modeCheck.setChecked(PrefsHelper.getString(this, "setting", "exitprogressmode", "true").equals("true"));
        modeCheck.setOnCheckedChangeListener(new ExitModeCheckListener(this));
        autoAddCheck.setChecked(PrefsHelper.getString(this, "setting", "isautoaddappexitprogress", "false").equals("true"));
        autoAddCheck.setOnCheckedChangeListener(new BackExitCheckListener(this));
        ((EditText) findViewById(R.id.searchet)).addTextChangedListener(new SleepSearchWatcher(adapter, allApps));
        // Started last, once the adapter and the search watcher are in place.
        new BackExitLoadThread(this).start();
    }

    public void chooseAllClick(View view) {
        Button bt = (Button) view;
        // The button's own text tracks the state: the first press checks every row and relabels
        // the button, and the next press clears all checks.
        if (bt.getText().toString().equals("全选")) {
            adapter.checkAll();
            bt.setText("取消");
        } else {
            adapter.clearChecked();
            bt.setText("全选");
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed only schedules the finish, so the saving below still runs.
        super.onBackPressed();
        PrefsHelper.putString(this, "setting", "exitlistpak", joinList(adapter.checked));
        PrefsHelper.putString(this, "setting", "exitnofitylistpak", joinList(adapter.keepOnNotify));
        // Started after both lists are stored, so the watchdog reads the new ones.
        startService(new Intent(this, WatchDogService.class));
        // Icons are released before the lists are cleared, while the entries are still reachable.
        for (AppInfo info : allApps) {
            info.releaseIcon();
        }
        allApps.clear();
        runningApps.clear();
    }
}
