package com.bralaza.dozex;

import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

/**
 * Flips one receiver between enabled and disabled with a root pm command, then schedules the
 * screen to reload its saved state.
 */
class ReceiverToggleClickListener implements AdapterView.OnItemClickListener {
    final DisableReceiverActivity activity;

    ReceiverToggleClickListener(DisableReceiverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.receiverInfo = (ActivityInfo) activity.adapter.getItem(position);
        String name = activity.receiverInfo.name.replaceAll("\\$", "\\\\\\$");
        boolean currentlyEnabled = AppHelper.isComponentEnabled(activity.receiverInfo.packageName, name, activity.packageManager);
        // True means the receiver is currently off, either by the package manager or by saved
        // state. The command below then enables it.
        boolean disable = !currentlyEnabled || activity.disabledState.contains(name);
        Log.i("DOZE", "isDisable  " + disable + "  " + name);
        DozeUtil.startCommandThread("pm " + (disable ? "enable" : "disable") + " " + activity.receiverInfo.packageName + "/" + name);
        // The enable path waits 2000 ms before refreshing and the disable path 200 ms. The refresh
        // task hides the progress bar shown above.
        if (disable) {
            ComponentStateUtils.saveComponentState(activity.receiverInfo.packageName + "_receiver", name, false, 1);
            activity.handler.postDelayed(activity.refreshTask, 2000L);
        } else {
            ComponentStateUtils.saveComponentState(activity.receiverInfo.packageName + "_receiver", name, true, 1);
            activity.handler.postDelayed(activity.refreshTask, 200L);
        }
    }
}
