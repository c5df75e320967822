/*
 * Lists running apps so the user can choose some to force-stop. RunProgressLoadThread fills the
 * list, and a search watcher filters it. The confirm button starts ForceStopThread, and reloadApps
 * starts ProcrankMemoryLoader. The back key releases icons and clears both lists under the allList
 * lock.
 */
package com.bralaza.dozex;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bralaza.dozex.adapter.AppChooseAdapter;
import com.bralaza.dozex.model.AppInfo;

import java.util.ArrayList;

public class RunProgressListActivity extends BaseActivity {

	private ListView listView;
	AppChooseAdapter adapter;
	EditText searchEdit;
	ProgressBar progressBar;
	ArrayList selectedList = new ArrayList();
	ArrayList<AppInfo> allList = new ArrayList<AppInfo>();
	Handler handler = new Handler();
	/**
	 * Raw process listing; empty until a loader sets it.
	 */
	String psOutput="";

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_progresslist);
		changeColor((RelativeLayout) findViewById(R.id.progresslistScreen));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchEdit = (EditText) findViewById(R.id.searchet);
		listView = (ListView) findViewById(R.id.progresslistView);
		adapter = new AppChooseAdapter(this);
		listView.setAdapter(adapter);
		new RunProgressLoadThread(this).start();
		searchEdit.addTextChangedListener(new RunProgressSearchWatcher(this));
	}

	public void onBackPressed() {
		super.onBackPressed();

		// The loader fills and walks the lists under the same lock, so they are not cleared under it.
		synchronized (allList) {
			for(AppInfo appInfo:allList){
				appInfo.releaseIcon();
			}
			allList.clear();
			selectedList.clear();
		}
		// A collection hint only, after icons and lists are dropped.
		System.gc();
		
		finish();
	}

	public void cancelClick(View paramView) {
	}

	public void confirmClick(View paramView) {
		// The count is taken from selectedList before the thread starts, and passed on with this
		// activity.
		int runningCount = this.selectedList.size();
		// Nothing happens when the adapter has no selected packages, and the progress bar stays as
		// it is.
		if (this.adapter.selectedPackages.size() > 0) {
			// The progress bar shows while the stop thread runs.
			this.progressBar.setVisibility(View.VISIBLE);
			new ForceStopThread(this, runningCount).start();
		}
	}

	public void reloadApps() {
		// Each reload starts a new ProcrankMemoryLoader thread.
		new ProcrankMemoryLoader(this).start();
	}
}
