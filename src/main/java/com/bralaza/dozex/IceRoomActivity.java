/*
 * Runs the freeze room, a grid of apps where tapping one opens it. The load thread fills the grid,
 * and a search watcher filters it. A background thread handles SELinux on entry, and onDestroy
 * sets enforcing again. A frozen app is enabled with a root "pm" command. It is then launched
 * after a 500 ms delay by launchTask, which reads pendingApp. An app that is not frozen is
 * launched at once, and both this screen and MainActivity close. Two switches persist the back and
 * screen-off options under "setting".
 */
package com.bralaza.dozex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.bralaza.dozex.adapter.IceRoomAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.service.StartService;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class IceRoomActivity extends BaseActivity {

	// 勾选后台或熄屏冰冻时，记录解冻启动的应用包名
	public static HashSet pendingPackages = new HashSet();

	private Switch backSwitch;
	private Switch offScreenSwitch;
	private GridView appGrid;
	EditText searchEdit;
	ProgressBar progressBar;
	IceRoomAdapter adapter;
	/**
	 * Cleared on back together with appList.
	 */
	private ArrayList trackedApps = new ArrayList();

	/**
	 * Also the lock object for onBackPressed and the loader.
	 */
	ArrayList appList = new ArrayList();
	Handler handler = new Handler();
	/**
	 * Written nowhere in this class.
	 */
	private String lastStatus = "";
	/**
	 * Empty until set; onDestroy treats anything without "permissive" as needing enforcing
	 * restored.
	 */
	String selinuxStatus = "";
	ProgressDialog progressDialog = null;
	/**
	 * The app launchTask works on once its delay runs out.
	 */
	AppInfo pendingApp = null;

	Runnable launchTask = new IceRoomExitTask(this);

	/**
	 * Launches a package through its first launcher activity. It does nothing when the package is
	 * not installed or has no launcher entry.
	 */
	public static void launchApp(String pkg, Activity context) {
		PackageManager pkgManager = context.getPackageManager();
		PackageInfo pkgInfo = null;
		try {
			pkgInfo = pkgManager.getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (pkgInfo == null)
			return;
		// Restricting the MAIN/LAUNCHER query to this package finds its launchable activities;
		// only the first result is used.
		Intent launcherQuery = new Intent(Intent.ACTION_MAIN, null);
		launcherQuery.addCategory(Intent.CATEGORY_LAUNCHER);
		launcherQuery.setPackage(pkgInfo.packageName);
		Iterator<ResolveInfo> resolveIterator = context
				.getPackageManager().queryIntentActivities(launcherQuery, 0)
				.iterator();
		ResolveInfo resolveInfo = resolveIterator.hasNext() ? resolveIterator.next() : null;
		if (resolveInfo != null) {
			String packageName = resolveInfo.activityInfo.packageName;
			String className = resolveInfo.activityInfo.name;
			// An explicit component intent targets exactly the resolved activity rather than any
			// match.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}

	public void applyState(AppInfo info) {
		// A frozen app is enabled first and launched later by launchTask; an unfrozen app is
		// launched right away.
		if (info.iced) {
			// Indeterminate and not cancelable, so the user waits until launchTask runs.
			progressDialog = ProgressDialog.show(this, null,
					"正在解冻并启动，请稍等...", true, false);
			// A package is recorded for refreezing only when the back or screen-off option is on.
			if (backSwitch.isChecked() || offScreenSwitch.isChecked()) {
				pendingPackages.add(info.getPackageName());
			}

			// In this branch info.iced is true, so the command is always "pm enable <package>". It
			// runs on its own thread and is not awaited.
			DozeUtil.startCommandThread("pm "
					+ (info.iced ? "enable" : "disable") + " "
					+ info.packageName);
			// Must be set before launchTask is posted, since the delayed task runs against
			// pendingApp.
			pendingApp = info;
			// The starter service is launched when either watchdog flag reports not running.
			if (!NewWatchDogService.isRunning || !WatchDogService.isRunning) {
				startService(new Intent(this, StartService.class));
			}
			// launchTask runs on the main thread 500 ms later; nothing here checks that the enable
			// command has finished by then.
			handler.postDelayed(launchTask, 500);
		} else {
			launchApp(info.packageName, this);
			// An unfrozen app is opened directly. This screen closes, and so does MainActivity
			// when it still exists and is not destroyed.
			finish();
			if (MainActivity.instance != null
					&& !MainActivity.instance.isDestroyed()) {
				MainActivity.instance.finish();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_iceroom);
		changeColor((RelativeLayout) findViewById(R.id.stopappScreen));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchEdit = (EditText) findViewById(R.id.searchet);
		backSwitch = (Switch) findViewById(R.id.backsw);
		offScreenSwitch = (Switch) findViewById(R.id.offscreensw);
		appGrid = (GridView) findViewById(R.id.progresslistView);
		adapter = new IceRoomAdapter(this);
		appGrid.setAdapter(adapter);
		appGrid.setOnItemClickListener(new IceRoomItemClickListener(this));
		appGrid.setOnItemLongClickListener(new IceRoomItemLongClickListener(
				this));
		// Listeners are attached before the saved state is applied. setChecked(true) on the
		// default unchecked switch therefore fires the listener, while setChecked(false) does not.
		backSwitch.setOnCheckedChangeListener(new BackIceRoomCheckListener(
				this));
		// The back option defaults to on ("true") when never saved.
		String isback = PrefsHelper.getString(this, "setting",
				"isbackiceroom", "true");
		if (isback.equals("true")) {
			backSwitch.setChecked(true);
		} else {
			backSwitch.setChecked(false);
		}
		offScreenSwitch.setOnCheckedChangeListener(new OffScreenIceRoomCheckListener(
				this));
		// The screen-off option defaults to off ("false").
		String isoffscreen = PrefsHelper.getString(this, "setting",
				"isoffscreeniceroom", "false");
		if (isoffscreen.equals("true")) {
			offScreenSwitch.setChecked(true);
		} else {
			offScreenSwitch.setChecked(false);
		}
		// Fills the grid in the background; the search watcher is attached right after and works
		// on whatever the adapter holds.
		new IceRoomLoadThread(this).start();
		searchEdit.addTextChangedListener(new IceRoomSearchWatcher(this));
		// Deals with SELinux on entry, pairing with the "setenforce 1" in onDestroy.
		new SelinuxPermissiveThread(this).start();
	}

	public void onBackPressed() {
		super.onBackPressed();
		// The loader fills the list under the same lock, so it is not walked or cleared meanwhile.
		synchronized (appList) {
			for (AppInfo info : (ArrayList<AppInfo>) appList) {
				// Icons are released before clearing so the dropped entries no longer hold them.
				info.releaseIcon();
			}
			appList.clear();
			trackedApps.clear();
		}
		// Only a hint to the VM after the lists are emptied.
		System.gc();
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Restores enforcing however the screen is left (back key, or finished after launching an
		// app), unless the status read at start was already permissive; an empty status also leads
		// to "setenforce 1".
		if (!selinuxStatus.toLowerCase().contains("permissive")) {
			DozeUtil.startCommandThread("setenforce 1");
		}
	}

	public void chooseAllClick(View view) {
		Button button = (Button) view;
		// The button text carries the state: "全选" selects every package, and any other text clears
		// the selection.
		if (button.getText().toString().equals("全选")) {
			this.adapter.collectPackageNames();
			button.setText("取消");
		} else {
			this.adapter.clearPackageNames();
			button.setText("全选");
		}
	}
}
