/*
 * Opens the per-app screen when a row in the disable list is tapped. The tapped app's label goes
 * in the "name" extra and its package in the "pkg" extra, and DisableActivityActivity is started
 * from the list activity.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.model.AppInfo;

class DisableListClickListener implements
		AdapterView.OnItemClickListener {
	final DisableActivityListActivity activity;

	DisableListClickListener(
			DisableActivityListActivity disableActivityListActivity) {
		this.activity = disableActivityListActivity;
	}

	public void onItemClick(AdapterView adapterView, View view,
			int position, long id) {
		// The row position is looked up in the activity's adapter, and the item is cast to
		// AppInfo.
		AppInfo appInfo = (AppInfo) this.activity.adapter
				.getItem(position);
		Intent intent = new Intent(this.activity,
				DisableActivityActivity.class);
		intent.putExtra("name", appInfo.label);
		intent.putExtra("pkg", appInfo.packageName);
		this.activity.startActivity(intent);
	}
}
