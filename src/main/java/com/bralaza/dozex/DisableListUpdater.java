/*
 * Runs on the UI thread after DisableListLoadThread finishes. When apps were loaded, it filters
 * them into the adapter with mode "u", marks the running ones and hides the progress bar. When the
 * list is empty, it leaves the spinner and shows a toast saying the app list could not be read.
 */
package com.bralaza.dozex;

import android.view.View;

class DisableListUpdater implements Runnable {
	final DisableListLoadThread loader;

	DisableListUpdater(DisableListLoadThread disableListLoadThread) {
		this.loader = disableListLoadThread;
	}

	public void run() {
		if (this.loader.activity.allApps.size() > 0) {
			this.loader.activity.adapter.filterApps("u",
					this.loader.activity.allApps);
			this.loader.activity.adapter
					.setRunningApps(this.loader.activity.runningApps);
			this.loader.activity.progressBar.setVisibility(View.GONE);
			return;
		}
		// An empty list is the only case that reaches here.
		this.loader.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
	}
}
