package com.bralaza.dozex;

import android.content.pm.ServiceInfo;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.DozeUtil;

/**
 * Flips one service between enabled and disabled with a root pm command, then schedules the screen
 * to reload its saved state.
 */
class ServiceToggleClickListener implements AdapterView.OnItemClickListener {
    final DisableServiceActivity activity;

    ServiceToggleClickListener(DisableServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.serviceInfo = (ServiceInfo) activity.serviceAdapter.getItem(position);
        String name = activity.serviceInfo.name.replaceAll("\\$", "\\\\\\$");
        boolean currentlyEnabled = AppHelper.isComponentEnabled(activity.serviceInfo.packageName, name, activity.packageManager);
        // True means the service is currently off, either by the package manager or by saved
        // state. The command below then enables it.
        boolean disable = !currentlyEnabled || activity.pkgState.contains(name);
        Log.i("DOZE", "isDisable  " + disable + "  " + name);
        DozeUtil.startCommandThread("pm " + (disable ? "enable" : "disable") + " " + activity.serviceInfo.packageName + "/" + name);
        // Service state is keyed by the bare package name, unlike receivers. The enable path waits
        // 2000 ms before refreshing and the disable path 200 ms.
        if (disable) {
            ComponentStateUtils.saveComponentState(activity.serviceInfo.packageName, name, false, 0);
            activity.handler.postDelayed(activity.refreshTask, 2000L);
        } else {
            ComponentStateUtils.saveComponentState(activity.serviceInfo.packageName, name, true, 0);
            activity.handler.postDelayed(activity.refreshTask, 200L);
        }
    }
}
