/*
 * Lists apps for service blocking. onCreate wires the adapter, the item click and the search
 * watcher, then starts ServiceListLoader. startLoading shows a progress dialog and starts
 * ServiceBlockerThread. chooseAllClick asks for confirmation and passes the answer to
 * ServiceStateListener.
 */
package com.bralaza.dozex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bralaza.dozex.adapter.DisableServiceListAdapter;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DisableServiceListActivity extends BaseActivity {
	ArrayList selectedApps = new ArrayList();
	ArrayList<AppInfo> loadedItems = new ArrayList<AppInfo>();
	private ListView appList;
	DisableServiceListAdapter appAdapter;
	String psOutput = "";
	Handler handler = new Handler();
	ProgressBar progressBar;
	EditText searchBox;
	String selinuxMode = "";
	/**
	 * Static map from package name to Tally, written by DisableServiceActivity.countServices.
	 */
	public static HashMap serviceCounts = new HashMap();

	Runnable loadTask = new ServiceStatusLoader(this);

	final void startLoading() {

		// A dialog already shown is reused, so repeated calls start another thread without
		// stacking dialogs.
		if (progressDialog == null)
			progressDialog = ProgressDialog.show(this, "正在阉割", "准备阉割...", true, false);

		new ServiceBlockerThread(this).start();
	}
	ProgressDialog progressDialog = null;

	public void chooseAllClick(View theButton) {
		AppHelper.showConfirmDialog(this, "是否禁用所有用户应用的推送唤醒服务？等待时间可能会比较长。",
				new ServiceStateListener(this));
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Icons are released before the lists are cleared.
		// The loader fills and walks the lists under the same lock, so they are not cleared under it.
		synchronized (loadedItems) {
			Iterator iter = loadedItems.iterator();
			while (iter.hasNext()) {
				AppInfo info = (AppInfo) iter.next();
				info.releaseIcon();
			}
			loadedItems.clear();
			selectedApps.clear();
		}
		// Requested after the icons are released and the lists dropped.
		System.gc();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// restores enforcing mode unless SELinux was permissive before, however the screen is left
		if (!selinuxMode.toLowerCase().contains("permissive")) {
			DozeUtil.startCommandThread("setenforce 1");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_disablelistservice);
		changeColor((RelativeLayout) findViewById(R.id.disableListServiceScreen));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchBox = (EditText) findViewById(R.id.searchet);
		findViewById(R.id.disable_bottombt).setVisibility(View.VISIBLE);
		appList = (ListView) findViewById(R.id.progresslistView);

		appAdapter = new DisableServiceListAdapter(this);
		appList.setAdapter(appAdapter);
		appList.setOnItemClickListener(new ServiceItemClickListener(this));
		new ServiceListLoader(this).start();

		searchBox.addTextChangedListener(new AppSearchWatcher(this));

	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Redraws the rows on return from another screen, so counts changed there show up.
		appAdapter.notifyDataSetChanged();
	}
}
