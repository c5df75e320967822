/*
 * Loads the app list for the disable screen off the main thread. It reads root ps output and
 * builds allApps from the saved apps.obj file or the installed apps. It starts the activity's
 * refreshTask and collects the running apps, all while holding the allApps lock.
 * DisableListUpdater is then posted to the UI thread to fill the adapter.
 */
package com.bralaza.dozex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

class DisableListLoadThread extends Thread {
	final DisableActivityListActivity activity;

	DisableListLoadThread(
			DisableActivityListActivity disableActivityListActivity) {
		this.activity = disableActivityListActivity;
	}

	public void run() {
		// The ps text is read before the lock is taken, so the slow root call does not hold up the
		// back key.
		activity.psOutput = DozeUtil.runRootCommandTrimmed("ps");
		String appSavePath = activity.getApplicationContext().getFilesDir()
				+ File.separator + "apps.obj";

		ArrayList<AppInfo> savedApps = AppInfo.loadApps(appSavePath);
		// Filled and walked under the lock that the back key clears the lists with.
		synchronized (activity.allApps) {
			// With no saved file, or an empty one, the installed apps are used instead.
			if (savedApps == null || savedApps.size() <= 0) {
				activity.allApps
						.addAll(AppHelper.getInstalledApps(activity, 2));
			} else {
				PackageManager pm = activity.getPackageManager();
				for (AppInfo info : savedApps) {
					try {
						PackageInfo packageInfo = pm.getPackageInfo(
								info.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
						// iced is recomputed from the package's current enabled flag for each
						// saved app.
						info.iced = !packageInfo.applicationInfo.enabled;
					} catch (PackageManager.NameNotFoundException e) {
						// A package that is no longer installed is logged, and its saved entry is
						// still kept in the list.
						e.printStackTrace();
					}
				}
				activity.allApps.addAll(savedApps);
			}
			// refreshTask runs on its own thread once allApps is filled, while the running list
			// is built here.
			new Thread(activity.refreshTask).start();

			Iterator<AppInfo> it = activity.allApps.iterator();
			while (it.hasNext()) {
				AppInfo appInfo = it.next();
				// Substring match against the whole ps output; an app counts as running whenever
				// its package name occurs anywhere in that text.
				if (activity.psOutput.contains(appInfo.getPackageName())) {
					activity.runningApps.add(appInfo);
				}
			}
		}
		// Posted after the lock is released, so the UI update never waits on it.
		activity.runOnUiThread(new DisableListUpdater(this));
	}
}
