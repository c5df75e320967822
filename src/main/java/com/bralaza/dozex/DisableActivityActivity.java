/*
 * Lists the activities of one package, given by the "pkg" extra, and disables or enables them with
 * pm commands run through DozeUtil.runCommands. disabledState holds the saved state string for the
 * key "<package>_activity". It is loaded in onCreate and handed to the adapter as its filter,
 * reloaded after each disable batch, and reset to empty after enabling. Each batch action locks
 * the list, shows the progress bar and posts refreshTask after a delay that grows with the number
 * of commands. recordCounts writes a Tally of total and disabled activities into
 * DisableActivityListActivity.counts, the static map shared with the list screen.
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

import com.bralaza.dozex.adapter.ServiceListAdapter;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.List;

public class DisableActivityActivity extends BaseActivity {
    ActivityInfo activityInfo;
    ListView listView;
    private TextView nameText;
    ServiceListAdapter adapter;
    ProgressBar progressBar;
    Handler handler = new Handler();
    private String lastState = "";
    String packageName = "";
    PackageManager packageManager = null;
    /**
     * Stays null when AppHelper.getActivities returns null; the three button handlers then do
     * nothing.
     */
    private ActivityInfo[] activityInfos = null;
    String disabledState = "";
    /**
     * Created once with this activity and posted again after every batch.
     */
    Runnable refreshTask = new DisableActivityRefresher(this);

    // Stores the total and disabled activity counts of the package for the list screen
    final void recordCounts() {
        ActivityInfo[] activities = AppHelper.getActivities(this, this.packageName);
        // A null or empty result records Tally(0, 0) and never reads the saved state.
        if (activities == null || activities.length == 0) {
            DisableActivityListActivity.counts.put(this.packageName, new Tally(0, 0));
            return;
        }
        String state = ComponentStateUtils.loadComponentState(this.packageName + "_activity");
        int disabledCount = 0;
        for (ActivityInfo activity : activities) {
            boolean isDisabled;
            // Each '$' becomes "\$", e.g. "a.Outer$Inner" becomes "a.Outer\$Inner". The enabled
            // check, the pm commands and the stored state all use this escaped form, so they must
            // agree.
            String name = activity.name.replaceAll("\\$", "\\\\\\$");
            // An activity counts as disabled if the package manager reports it disabled or if its
            // escaped name appears anywhere in the saved state. contains() is a substring test, so
            // "a.B" also matches a stored "a.B2".
            if (!AppHelper.isComponentEnabled(activity.packageName, name, this.packageManager) || state.contains(name)) {
                isDisabled = true;
            } else {
                isDisabled = false;
            }
            if (isDisabled) {
                disabledCount++;
            }
        }
        // For example, 5 activities of which 2 are disabled store Tally(5, 2).
        DisableActivityListActivity.counts.put(this.packageName, new Tally(activities.length, disabledCount));
    }

    /**
     * Queues "pm disable pkg/name" for each activity that is enabled or not yet in disabledState.
     * Each one is saved to the state with true and 2 before the commands run, and disabledState is
     * then reloaded so that it holds the new entries.
     */
    public void disableClick(View view) {
        if (this.activityInfos != null && this.activityInfos.length != 0) {
            this.listView.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            List commands = new ArrayList();
            int commandCount = 0;
            for (ActivityInfo activityInfo : this.activityInfos) {
                String activityName = activityInfo.name.replaceAll("\\$", "\\\\\\$");
                if (AppHelper.isComponentEnabled(activityInfo.packageName, activityName, this.packageManager) || !this.disabledState.contains(activityName)) {
                    commandCount++;
                    commands.add("pm disable " + activityInfo.packageName + "/" + activityName);
                    ComponentStateUtils.saveComponentState(activityInfo.packageName + "_activity", activityName, true, 2);
                }
            }
            DozeUtil.runCommands(commands);
            this.disabledState = ComponentStateUtils.loadComponentState(this.packageName + "_activity");
            // The delay is 200 ms per queued command, so 3 commands wait 600 ms; with none queued,
            // the refresh is posted with no delay.
            this.handler.postDelayed(this.refreshTask, commandCount * 200);
        }
    }

    /**
     * Considers only names that contain "push" in any case, or "XM" in exactly that case, and
     * skips those already in disabledState. Unlike disableClick, it does not consult the package
     * manager.
     */
    public void disablepushClick(View view) {
        if (this.activityInfos != null && this.activityInfos.length != 0) {
            this.listView.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            List commands = new ArrayList();
            int commandCount = 0;
            for (ActivityInfo activityInfo : this.activityInfos) {
                String activityName = activityInfo.name.replaceAll("\\$", "\\\\\\$");
                if (!activityName.toLowerCase().contains("push") && !activityName.contains("XM")) {
                    continue;
                }
                if (!this.disabledState.contains(activityName)) {
                    commandCount++;
                    commands.add("pm disable " + activityInfo.packageName + "/" + activityName);
                    ComponentStateUtils.saveComponentState(activityInfo.packageName + "_activity", activityName, true, 2);
                }
            }
            DozeUtil.runCommands(commands);
            this.disabledState = ComponentStateUtils.loadComponentState(this.packageName + "_activity");
            this.handler.postDelayed(this.refreshTask, commandCount * 200);
        }
    }

    /**
     * Enables only the activities the package manager reports as disabled, then clears the whole
     * saved "<pkg>_activity" state, so stored entries for activities that were already enabled are
     * dropped too.
     */
    public void enableClick(View view) {
        if (this.activityInfos != null && this.activityInfos.length != 0) {
            this.listView.setEnabled(false);
            this.progressBar.setVisibility(View.VISIBLE);
            List commands = new ArrayList();
            int commandCount = 0;
            for (ActivityInfo activityInfo : this.activityInfos) {
                String activityName = activityInfo.name.replaceAll("\\$", "\\\\\\$");
                if (!AppHelper.isComponentEnabled(activityInfo.packageName, activityName, this.packageManager)) {
                    commandCount++;
                    commands.add("pm enable " + activityInfo.packageName + "/" + activityName);
                }
            }
            DozeUtil.runCommands(commands);
            ComponentStateUtils.clearIfwState(this.packageName + "_activity");
            this.disabledState = "";
            // The wait here is 2000 ms per command, ten times the disable delay; 3 enables wait 6
            // seconds.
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
        this.adapter = new ServiceListAdapter(this, this.packageManager);
        // The extra sets the key for the saved state, so it must be read before that state is
        // loaded.
        this.packageName = getIntent().getStringExtra("pkg");
        this.disabledState = ComponentStateUtils.loadComponentState(this.packageName + "_activity");
        Log.i("DOZE", "pkgIFWString  " + this.disabledState);
        // Loaded once here; every batch handler iterates over this array.
        this.activityInfos = AppHelper.getActivities(this, this.packageName);
        this.nameText.setText("点击进行切换禁用或启用，个别活动改变状态后重启手机生效\n以下是"
                + getIntent().getStringExtra("name") + "中包含的活动");
        this.adapter.setActivities(this.activityInfos);
        // The adapter receives the raw saved state string as its filter.
        this.adapter.setFilter(this.disabledState);
        this.progressBar.setVisibility(View.GONE);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ActivityItemClickListener(this));
        this.listView.setOnItemLongClickListener(new ActivityItemLongClickListener(this));
    }

}
