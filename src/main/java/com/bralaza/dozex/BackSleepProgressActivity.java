/*
 * Follows the back-exit picker's flow with a single list. loadSleepLists restores the checked set
 * from "exitsleeplistpak" and BackSleepLoadThread loads the apps. The back key stores the set
 * through BackExitProgressActivity.joinList, restarts WatchDogService and frees the icons.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.bralaza.dozex.adapter.CheckableAppAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.ArrayList;

/**
 * Picks the apps put to sleep (am set-inactive) when left with the back key; stored
 * "&"-separated under "exitsleeplistpak".
 */
public class BackSleepProgressActivity extends BaseActivity {

    ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
    ArrayList<AppInfo> runningApps = new ArrayList<AppInfo>();
    CheckableAppAdapter adapter;
    ProgressBar progressBar;
    String psOutput = "";

    final void loadSleepLists() {
        // Adds to the adapter's set rather than replacing it, so entries that are already checked
        // stay checked.
        adapter.checked.addAll(WatchDogService.splitList(PrefsHelper.getString(this, "setting", "exitsleeplistpak", "")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homesleepprogress);
        changeColor((RelativeLayout) findViewById(R.id.homesleepprogressScreen));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Switch autoAddSwitch = (Switch) findViewById(R.id.sleepsw);
        ListView listView = (ListView) findViewById(R.id.progresslistView);
        adapter = new CheckableAppAdapter(this);
        listView.setAdapter(adapter);
        // Only the exact stored text "true" turns the switch on; no stored value means off.
        autoAddSwitch.setChecked(PrefsHelper.getString(this, "setting", "isautoaddappbacksleepprogress", "false").equals("true"));
        // Attached after setChecked, so restoring the saved state does not fire it.
        autoAddSwitch.setOnCheckedChangeListener(new AutoAddCheckListener(this));
        ((EditText) findViewById(R.id.searchet)).addTextChangedListener(new SleepSearchWatcher(adapter, allApps));
        // The loading runs off the UI thread.
        new BackSleepLoadThread(this).start();
    }

    public void chooseAllClick(View view) {
        Button bt = (Button) view;
        // The button's label is its state: the first press checks all rows, and the next clears
        // them.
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
        super.onBackPressed();
        // Written before the service is started, so WatchDogService finds the new list.
        PrefsHelper.putString(this, "setting", "exitsleeplistpak", BackExitProgressActivity.joinList(adapter.checked));
        startService(new Intent(this, WatchDogService.class));
        // Icons are freed and both lists emptied last, after the list has been saved.
        for (AppInfo info : allApps) {
            info.releaseIcon();
        }
        allApps.clear();
        runningApps.clear();
    }
}
