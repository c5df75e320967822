/*
 * Lists the broadcast receivers of the package given by the "pkg" extra and toggles them with pm
 * disable and pm enable commands run through DozeUtil.runCommands. disabledState holds the saved
 * state for the key "<package>_receiver". It is loaded in onCreate and given to the adapter as its
 * filter, reloaded after each disable batch, and emptied after enabling. Batch actions lock the
 * list, show the progress bar and post refreshTask after a delay scaled by the command count.
 * recordCounts stores total and disabled receiver counts in DisableReceiverListActivity.counts,
 * and onCreate also adds the package's service names to the static runningServices set.
 */
package com.bralaza.dozex;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaza.dozex.adapter.ActivityInfoAdapter;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DisableReceiverActivity extends BaseActivity {
    ActivityInfoAdapter adapter;
    ActivityInfo receiverInfo;
    ListView listView;
    private TextView nameText;
    Handler handler = new Handler();
    private String lastState = "";
    String packageName = "";
    /**
     * Static; onCreate only adds to it and never clears it, so names from packages opened earlier
     * stay in the set.
     */
    public static HashSet runningServices = new HashSet();
    PackageManager packageManager = null;
    ProgressBar progressBar;
    /**
     * Stays null when AppHelper.getReceivers returns null, in which case every button handler
     * returns at once.
     */
    private ActivityInfo[] receiverInfos = null;
    String disabledState = "";
    Runnable refreshTask = new ReceiverRefreshTask(this);

    // Stores the total and disabled receiver counts of the package for the list screen
    final void recordCounts() {
        ActivityInfo[] receivers = AppHelper.getReceivers(this, this.packageName);
        // A null or empty receiver array records Tally(0, 0) without reading the saved state.
        if (receivers == null || receivers.length == 0) {
            DisableReceiverListActivity.counts.put(this.packageName, new Tally(0, 0));
            return;
        }
        String state = ComponentStateUtils.loadComponentState(this.packageName + "_receiver");
        int disabledCount = 0;
        for (ActivityInfo receiver : receivers) {
            boolean isDisabled;
            // Each '$' becomes "\$", e.g. "a.Outer$Inner" becomes "a.Outer\$Inner". The enabled
            // check, the pm commands and the stored state must all use this same form.
            String name = receiver.name.replaceAll("\\$", "\\\\\\$");
            // A receiver counts as active only if it is enabled in the package manager and its
            // name is absent from the saved state; anything else counts as disabled. This is the
            // same rule the activity screen uses. The absence check is a substring test.
            if (AppHelper.isComponentEnabled(receiver.packageName, name, this.packageManager) && !state.contains(name)) {
                isDisabled = false;
            } else {
                isDisabled = true;
            }
            if (isDisabled) {
                disabledCount++;
            }
        }
        // For example, 8 receivers of which 3 are disabled store Tally(8, 3).
        DisableReceiverListActivity.counts.put(this.packageName, new Tally(receivers.length, disabledCount));
    }

    /**
     * Queues a disable for each receiver that is enabled or missing from disabledState. Each one
     * is saved with true and 1 before the commands run, and disabledState is reloaded afterwards.
     */
    public void disableClick(View view) {
        if (this.receiverInfos != null && this.receiverInfos.length != 0) {
            this.listView.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            int commandCount = 0;
            List list = new ArrayList();
            for (ActivityInfo receiverInfo : this.receiverInfos) {
                String receiverName = receiverInfo.name.replaceAll("\\$", "\\\\\\$");
                if (AppHelper.isComponentEnabled(receiverInfo.packageName, receiverName, this.packageManager) || !this.disabledState.contains(receiverName)) {
                    commandCount++;
                    list.add("pm disable " + receiverInfo.packageName + "/" + receiverName);
                    ComponentStateUtils.saveComponentState(receiverInfo.packageName + "_receiver", receiverName, true, 1);
                }
            }
            DozeUtil.runCommands(list);
            this.disabledState = ComponentStateUtils.loadComponentState(this.packageName + "_receiver");
            // The delay is 200 ms per command, so 4 disables wait 800 ms; 0 commands post the
            // refresh at once.
            this.handler.postDelayed(this.refreshTask, commandCount * 200);
        }
    }

    /**
     * Only names containing "push" in any case, or an uppercase "XM", pass the filter. For
     * example, "a.PushReceiver" and "a.XMReceiver" pass, but "a.xmReceiver" does not, because only
     * the "push" test lowercases the name. Receivers already in disabledState are skipped.
     */
    public void disablepushClick(View view) {
        if (this.receiverInfos != null && this.receiverInfos.length != 0) {
            this.listView.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            List list = new ArrayList();
            int commandCount = 0;
            for (ActivityInfo receiverInfo : this.receiverInfos) {
                String receiverName = receiverInfo.name.replaceAll("\\$", "\\\\\\$");
                if (!receiverName.toLowerCase().contains("push") && !receiverName.contains("XM")) {
                    continue;
                }
                if (!this.disabledState.contains(receiverName)) {
                    commandCount++;
                    list.add("pm disable " + receiverInfo.packageName + "/" + receiverName);
                    ComponentStateUtils.saveComponentState(receiverInfo.packageName + "_receiver", receiverName, true, 1);
                }
            }
            DozeUtil.runCommands(list);
            this.disabledState = ComponentStateUtils.loadComponentState(this.packageName + "_receiver");
            this.handler.postDelayed(this.refreshTask, commandCount * 200);
        }
    }

    /**
     * Enables only receivers that the package manager reports as disabled, then wipes the whole
     * saved "<pkg>_receiver" state, including entries for receivers that were already enabled.
     */
    public void enableClick(View view) {
        if (this.receiverInfos != null && this.receiverInfos.length != 0) {
            this.listView.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            List list = new ArrayList();
            int commandCount = 0;
            for (ActivityInfo receiverInfo : this.receiverInfos) {
                String receiverName = receiverInfo.name.replaceAll("\\$", "\\\\\\$");
                if (!AppHelper.isComponentEnabled(receiverInfo.packageName, receiverName, this.packageManager)) {
                    commandCount++;
                    list.add("pm enable " + receiverInfo.packageName + "/" + receiverName);
                }
            }
            DozeUtil.runCommands(list);
            ComponentStateUtils.clearIfwState(this.packageName + "_receiver");
            this.disabledState = "";
            // The enable wait is 2000 ms per command, so 2 enables wait 4 seconds.
            this.handler.postDelayed(this.refreshTask, commandCount * 2000);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disablereceiver);
        changeColor((RelativeLayout) findViewById(R.id.disableServiceScreen));
        this.packageManager = getApplication().getPackageManager();
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.listView = (ListView) findViewById(R.id.progresslistView);
        this.nameText = (TextView) findViewById(R.id.disable_name);
        this.adapter = new ActivityInfoAdapter(this, this.packageManager);
        this.packageName = getIntent().getStringExtra("pkg");
        // packageName must be set from the extra first, because it forms the state key.
        this.disabledState = ComponentStateUtils.loadComponentState(this.packageName + "_receiver");
        Log.i("DOZE", "pkgIFWString  " + this.disabledState);
        this.receiverInfos = AppHelper.getReceivers(this, this.packageName);
        // Every '/' is removed from each service name before it is stored; for example, "pkg/.Svc"
        // is stored as "pkg.Svc".
        for (String entry : (HashSet<String>) DozeUtil.getServiceNames(this.packageName)) {
            runningServices.add(entry.replace("/", ""));
            Log.i("DOZE", "s   " + entry.replace("/", ""));
        }
        this.nameText.setText("点击进行切换禁用或启用，个别广播改变状态后重启手机生效\n以下是"
                + getIntent().getStringExtra("name") + "中包含的广播");
        this.adapter.setActivities(this.receiverInfos);
        // The adapter receives the raw saved state string as its filter.
        this.adapter.setFilter(this.disabledState);
        this.progressBar.setVisibility(View.GONE);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ReceiverToggleClickListener(this));
        this.listView.setOnItemLongClickListener(new ReceiverLongClickListener(this));
    }

}
