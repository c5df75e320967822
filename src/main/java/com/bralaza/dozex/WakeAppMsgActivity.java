/*
 * Shows apps grouped in an expandable list whose services the user can tap to disable. The tip
 * text is built from WatchDogService.wakeAppLabel. While the screen is visible, SELinux is put
 * into permissive mode unless the status read at creation was already permissive. onStop sets
 * enforcing again, and onRestart puts permissive back.
 */
package com.bralaza.dozex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaza.dozex.adapter.ExpandableAppAdapter;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.DozeUtil;

public class WakeAppMsgActivity extends BaseActivity {

	private ExpandableListView expandList;
	ExpandableAppAdapter adapter;

	private String selinuxStatus;
	
	private TextView tipText;

	ProgressDialog progressDialog = null;

	Handler handler = new Handler();

	/**
	 * Kept on the activity together with handler and progressDialog.
	 */
	Runnable refreshRunnable = new DisableDoneRunnable(this);
	
	
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_wakeappmsg);
		changeColor((RelativeLayout)findViewById(R.id.stateScreen));
		this.expandList = ((ExpandableListView) findViewById(R.id.wakeapp_explist));

		this.adapter = new ExpandableAppAdapter(this, this.expandList);
		this.expandList.setAdapter(this.adapter);
		// The adapter loads its groups before the SELinux status is read.
		this.adapter.refreshExpandableList();
		// Runs a root command on the main thread; SELinux is switched to permissive while this
		// screen is shown and restored in onStop.
		selinuxStatus = DozeUtil.runRootCommandTrimmed("getenforce");
		if (!this.selinuxStatus.toLowerCase().contains("permissive")) {
			DozeUtil.startCommandThread("setenforce 0");
		}
		tipText=(TextView) findViewById(R.id.wakeapp_tv);
		// The label from WatchDogService is spliced into the explanation text for the list.
		tipText.setText("下面是被"+WatchDogService.wakeAppLabel+"的应用,点击展开后可以禁用服务，防止唤醒。"
				+ "大多数识别出的服务是可以禁用的，当然部分服务禁止了可能会对应用产生影响，比如网易新闻会唤醒网易云音乐的playService，"
				+ "如果你禁止的它则就无法播放音乐了，所以可以自己简单判断下。如果禁止后有副作用，则在K键中的禁用服务功能里可以再次解禁");
		// Child clicks, one per service row, go to a listener that holds this activity.
		expandList.setOnChildClickListener(new ServiceChildClickListener(this));
	}


	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	protected void onStop() {
		super.onStop();
		// Only restores enforcing when the screen was the one that switched it off at start.
		if (!this.selinuxStatus.toLowerCase().contains("permissive")) {
			DozeUtil.startCommandThread("setenforce 1");
		}
	}

	protected void onRestart() {
		super.onRestart();
		// Paired with onStop, so each return to the screen switches to permissive again.
		if (!this.selinuxStatus.toLowerCase().contains("permissive")) {
			DozeUtil.startCommandThread("setenforce 0");
		}
	}
}
