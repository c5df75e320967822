package com.bralaza.dozex;

import android.util.Log;
import android.view.View;

import com.bralaza.dozex.util.ComponentStateUtils;

/**
 * Ends a load: hides the progress bar, re-enables the list and reapplies the
 * saved disabled state.
 */
class DisableActivityRefresher implements Runnable {
	final DisableActivityActivity activity;

	DisableActivityRefresher(DisableActivityActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.progressBar.setVisibility(View.GONE);
		this.activity.listView.setEnabled(true);
		this.activity.disabledState = ComponentStateUtils
				.loadComponentState(this.activity.packageName + "_activity");
		this.activity.adapter.setFilter(this.activity.disabledState);
		Log.i("DOZE", "刷新" + this.activity.disabledState);
		this.activity.recordCounts();
	}
}
