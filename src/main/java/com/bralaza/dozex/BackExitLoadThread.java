/*
 * Loads the app list for the exit-on-back screen on a background thread, then hands it to the UI
 * thread. It loads the exit lists, captures root "ps" output, and takes apps from the saved
 * apps.obj file, or from the installed apps when that file gives nothing. It then marks each app
 * whose package name appears in the ps text as running, and posts AppListUpdateTask on the UI
 * thread to show the result.
 */
package com.bralaza.dozex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;

class BackExitLoadThread extends Thread {
	final BackExitProgressActivity activity;

	BackExitLoadThread(BackExitProgressActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.loadExitLists();
		activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
		String appSavePath = activity.getApplicationContext().getFilesDir()
				+ File.separator + "apps.obj";
		ArrayList<AppInfo> savedApps = AppInfo.loadApps(appSavePath);
		// A null or empty saved list falls back to the installed apps, so a first run with no
		// apps.obj file still gets a list.
		if (savedApps == null || savedApps.size() <= 0) {
			activity.allApps
					.addAll(AppHelper.getInstalledApps(activity, 2));
		} else {
			PackageManager pm = activity.getPackageManager();
			for (AppInfo info : savedApps) {
				try {
					PackageInfo packageInfo = pm.getPackageInfo(
							info.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
					// The frozen flag is refreshed from the current enabled state, not taken from
					// the file: a disabled app counts as iced.
					info.iced = !packageInfo.applicationInfo.enabled;
				} catch (PackageManager.NameNotFoundException e) {
					// An app that can no longer be found keeps its saved iced flag and is still
					// added below.
					e.printStackTrace();
				}
			}
			activity.allApps.addAll(savedApps);
		}

		for (AppInfo info : activity.allApps) {
			// This is a plain substring test on the whole ps text, so "com.a" also counts as
			// running when only "com.ab" appears.
			if (activity.psOutput.contains(info.getPackageName())) {
				activity.runningApps.add(info);
			}
		}
		// The list views may only be touched on the main thread, so the update is posted there
		// after every list is filled.
		activity.runOnUiThread(new AppListUpdateTask(this));
	}
}
