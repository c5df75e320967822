package com.bralaza.dozex;

import android.util.Log;
import android.view.View;

import com.bralaza.dozex.util.ComponentStateUtils;

/**
 * Runs after a toggle: hides the progress bar, re-enables the list, and reloads the saved receiver
 * state.
 */
class ReceiverRefreshTask implements Runnable {
    final DisableReceiverActivity activity;

    ReceiverRefreshTask(DisableReceiverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        activity.listView.setEnabled(true);
        // State is read back from storage rather than kept in memory, so the list reflects what
        // was actually saved.
        activity.disabledState = ComponentStateUtils.loadComponentState(activity.packageName + "_receiver");
        activity.adapter.setFilter(activity.disabledState);
        Log.i("DOZE", "刷新" + activity.disabledState);
        activity.recordCounts();
    }
}
