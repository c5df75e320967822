/*
 * Shows a searchable list of apps from which an app's activity screen is opened. The static counts
 * map, filled by DisableActivityActivity.recordCounts, supplies the numbers for each app. onCreate
 * starts DisableListLoadThread to fill the lists in the background and attaches a watcher that
 * filters them as the search text changes. Leaving through back releases icons and empties the
 * lists under the allApps lock, and onDestroy may run "setenforce 1" depending on selinuxMode.
 */
package com.bralaza.dozex;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaza.dozex.adapter.DisableActivityListAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DisableActivityListActivity extends BaseActivity {
    DisableActivityListAdapter adapter;
    private ListView listView;
    ArrayList runningApps = new ArrayList();
    /**
     * Keyed by package name with Tally values. It is static, so entries outlive this screen and
     * are shared with the per-app screen.
     */
    public static HashMap counts = new HashMap();
    EditText searchEditText;
    ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
    private TextView textView;
    String psOutput = "";
    String selinuxMode = "";
    Handler handler = new Handler();
    Runnable refreshTask = new ActivityStatusLoader(this);
    ProgressBar progressBar;

    public void chooseAllClick(View view) {
    }

    /**
     * Icons are released before the lists are cleared, while the items are still reachable.
     */
    public void onBackPressed() {
        super.onBackPressed();
        // The loader fills and walks the lists under the same lock, so they are not cleared under it.
        synchronized (this.allApps) {
            Iterator<AppInfo> it = this.allApps.iterator();
            while (it.hasNext()) {
                it.next().releaseIcon();
            }
            this.allApps.clear();
            this.runningApps.clear();
        }
        // Asks for a collection right after the icons and lists are dropped.
        System.gc();
        finish();
    }

    /**
     * Runs "setenforce 1" unless selinuxMode contains "permissive" in any case, however the screen
     * is left. An empty selinuxMode also triggers it.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (!this.selinuxMode.toLowerCase().contains("permissive")) {
            DozeUtil.startCommandThread("setenforce 1");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disablelistservice);
        changeColor((RelativeLayout) findViewById(R.id.disableListServiceScreen));
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.searchEditText = (EditText) findViewById(R.id.searchet);
        this.textView = (TextView) findViewById(R.id.disable_tv);
        this.textView.setText("请选择应用，查看其活动列表。输入u过滤用户程序，输入s过滤系统程序。白色的数字为活动总个数，红色的为被禁用的个数");
        this.listView = (ListView) findViewById(R.id.progresslistView);
        this.adapter = new DisableActivityListAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new DisableListClickListener(this));
        new DisableListLoadThread(this).start();
        this.searchEditText.addTextChangedListener(new DisableListSearchWatcher(this));
    }

    /**
     * Redraws the list when this screen returns to the front, so it reflects changes made while it
     * was hidden.
     */
    protected void onRestart() {
        super.onRestart();
        this.adapter.notifyDataSetChanged();
    }

}
