package com.bralaza.dozex;

import android.util.Log;
import android.view.View;

import com.bralaza.dozex.util.ComponentStateUtils;

/**
 * Runs after a toggle: hides the progress bar, re-enables the list, and reloads the saved service
 * state keyed by package name.
 */
class ServiceRefreshTask implements Runnable {
    final DisableServiceActivity activity;

    ServiceRefreshTask(DisableServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.serviceList.setEnabled(true);
        activity.pkgState = ComponentStateUtils.loadComponentState(activity.pkgName);
        activity.serviceAdapter.setFilter(activity.pkgState);
        Log.i("DOZE", "刷新" + activity.pkgState);
        activity.countServices();
    }
}
