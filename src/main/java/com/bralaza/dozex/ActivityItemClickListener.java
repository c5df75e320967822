/*
 * Toggles one activity of a package between enabled and disabled when its row in the
 * DisableActivityActivity list is tapped. The handler reads the tapped ActivityInfo from the
 * adapter and stores it in the activity's shared activityInfo field. It then runs a "pm enable" or
 * "pm disable" command through DozeUtil, records the new state with ComponentStateUtils, and
 * schedules the activity's refreshTask on its handler.
 */
package com.bralaza.dozex;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

class ActivityItemClickListener implements AdapterView.OnItemClickListener {
    final DisableActivityActivity activity;

    ActivityItemClickListener(DisableActivityActivity disableActivityActivity) {
        this.activity = disableActivityActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // This listener only shows the progress bar; hiding it is left to other code.
        this.activity.progressBar.setVisibility(View.VISIBLE);
        this.activity.activityInfo = (ActivityInfo) this.activity.adapter.getItem(position);
        // Each "$" in an inner-class name becomes "\$", so "a.B$C" turns into "a.B\$C". The
        // escaped form, not the raw class name, goes to the enabled check, to disabledState and to
        // the saved state.
        String name = this.activity.activityInfo.name.replaceAll("\\$", "\\\\\\$");
        // isDisabled is true when the activity is currently off: PackageManager reports it disabled, or
        // disabledState lists it. A click then enables it, otherwise it disables it.
        boolean isDisabled = (AppHelper.isComponentEnabled(this.activity.activityInfo.packageName, name, this.activity.packageManager) && !this.activity.disabledState.contains(name)) ? false : true;
        Log.i("DOZE", "isDisable  " + isDisabled + "  " + name);
        DozeUtil.startCommandThread("pm " + (isDisabled ? "enable" : "disable") + " " + this.activity.activityInfo.packageName + "/" + name);
        if (isDisabled) {
            ComponentStateUtils.saveComponentState(this.activity.activityInfo.packageName + "_activity", name, false, 2);
            // Enabling waits 2000 ms before the refresh, while disabling waits only 200 ms.
            this.activity.handler.postDelayed(this.activity.refreshTask, 2000);
            return;
        }
        ComponentStateUtils.saveComponentState(this.activity.activityInfo.packageName + "_activity", name, true, 2);
        this.activity.handler.postDelayed(this.activity.refreshTask, 200);
    }
}
