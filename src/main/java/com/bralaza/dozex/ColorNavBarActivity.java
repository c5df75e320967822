/*
 * Shows a searchable list of apps whose navigation bar colours live in the static
 * ColorNavBarService.colors map. onCreate builds the list, starts ColorNavLoadThread to fill it in
 * the background, and attaches click, long-click and search listeners. Saved colours are read from
 * the "navcolor" file under ComponentStateUtils.baseDir into that map, replacing what it held, and
 * then the list is redrawn. Leaving through back releases the icon of each loaded item and empties
 * both lists.
 */
package com.bralaza.dozex;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bralaza.dozex.adapter.ColorNavBarAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ColorNavBarActivity extends BaseActivity {
    ColorNavBarAdapter adapter;
    private ListView listView;
    private ArrayList pendingItems = new ArrayList();
    EditText searchEditText;
    ArrayList loadedItems = new ArrayList();
    private Handler handler = new Handler();
    ProgressBar progressBar;

    /**
     * Icons are released before clear(), because once the list is emptied the items can no longer
     * be reached from here.
     */
    public void onBackPressed() {
        super.onBackPressed();
        Iterator it = this.loadedItems.iterator();
        while (it.hasNext()) {
            ((AppInfo) it.next()).releaseIcon();
        }
        this.loadedItems.clear();
        this.pendingItems.clear();
        System.gc();
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colornavbar);
        changeColor((RelativeLayout) findViewById(R.id.stopappScreen));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        searchEditText = (EditText) findViewById(R.id.searchet);
        listView = (ListView) findViewById(R.id.progresslistView);
        adapter = new ColorNavBarAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ColorNavItemClickListener(this));
        listView.setOnItemLongClickListener(new ColorNavItemLongClickListener(this));
        new ColorNavLoadThread(this).start();
        searchEditText.addTextChangedListener(new ColorNavSearchWatcher(this));
        // Storage permissions are requested only when either one is missing; the answer comes back
        // through onRequestPermissionsResult, which loads the saved colours. With both granted they
        // are loaded at once.
        if (!PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionUtil.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        } else {
            // Calls the result handler directly with request code 0 and empty arrays, so the same
            // load path runs without a permission dialog.
            onRequestPermissionsResult(0, new String[0], new int[0]);
        }
    }

    /**
     * Runs for any request code and ignores the grant results; if the file is missing or loads as
     * null, the colour map and the list are left as they were.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        HashMap savedColors;
        File file = new File(ComponentStateUtils.baseDir, "navcolor");
        if (file.exists() && (savedColors = (HashMap) ComponentStateUtils.loadObject(file.getAbsolutePath())) != null) {
            // The map is cleared before putAll, so colours missing from the file do not carry over
            // from earlier state.
            ColorNavBarService.colors.clear();
            ColorNavBarService.colors.putAll(savedColors);
            adapter.notifyDataSetChanged();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Redraws the list whenever a started screen returns, whatever its result code, so it reflects
     * the shared colour map as it is now.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        adapter.notifyDataSetChanged();
        super.onActivityResult(requestCode, resultCode, data);
    }

}
