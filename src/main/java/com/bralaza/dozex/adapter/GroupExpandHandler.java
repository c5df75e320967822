/*
 * Refreshes ExpandableAppAdapter's list on the handler's thread. It notifies, then collapses and
 * re-expands each group index up to the current size of WatchDogService.wakeApps, which leaves
 * every group open.
 */
package com.bralaza.dozex.adapter;

import android.os.Handler;
import android.os.Message;
import android.widget.ExpandableListView;

import com.bralaza.dozex.service.WatchDogService;

class GroupExpandHandler extends Handler {
	final ExpandableAppAdapter adapter;
	final ExpandableListView listView;

	GroupExpandHandler(ExpandableAppAdapter adapter, ExpandableListView listView) {
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public void handleMessage(Message msg) {
		this.adapter.notifyDataSetChanged();
		for (int i = 0; i < WatchDogService.wakeApps.size(); i++) {
			this.listView.collapseGroup(i);
			this.listView.expandGroup(i);
		}
		super.handleMessage(msg);
	}
}
