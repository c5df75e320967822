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
		activity.filter = DozeUtil.runRootCommandTrimmed("ps");
		String str = activity.getApplicationContext().getFilesDir()
				+ File.separator + "apps.obj";

		ArrayList<AppInfo> listCache = AppInfo.loadApps(str);
		// Filled and walked under the lock that the back key clears the lists with.
		synchronized (activity.selectedItems) {
			if (listCache == null || listCache.size() <= 0) {
				activity.selectedItems
						.addAll(AppHelper.getInstalledApps(activity, 2));
			} else {
				PackageManager localPackageManager = activity.getPackageManager();
				for (AppInfo info : listCache) {
					try {
						PackageInfo packageInfo = localPackageManager.getPackageInfo(
								info.getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS);
						info.iced = !packageInfo.applicationInfo.enabled;
					} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
						localNameNotFoundException
								.printStackTrace();
					}
				}
				activity.selectedItems.addAll(listCache);
			}
			// refreshTask runs on its own thread once selectedItems is filled, while the running list
			// is built here.
			new Thread(activity.refreshTask).start();

			Iterator localIterator2 = activity.selectedItems.iterator();
			while (localIterator2.hasNext()) {
				AppInfo localServiceItem = (AppInfo) localIterator2.next();
				// Apps whose package name appears anywhere in the ps output count as running.
				if (activity.filter.contains(localServiceItem.getPackageName())) {
					activity.items.add(localServiceItem);
				}
			}
		}
		activity.runOnUiThread(new DisableListUpdater(this));
	}
}
