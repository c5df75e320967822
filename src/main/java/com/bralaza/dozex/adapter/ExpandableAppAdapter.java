/*
 * Shows WatchDogService's wake apps as groups, each expanding to the component strings recorded
 * for that app. Group positions index WatchDogService.wakeApps. Children come from
 * WatchDogService.wakeAppServices, keyed by the app's label rather than its package name.
 * refreshExpandableList posts to a GroupExpandHandler, which notifies and then collapses and
 * re-expands every group so the rows are read again.
 */
package com.bralaza.dozex.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.R;
import com.bralaza.dozex.service.WatchDogService;
import com.bralaza.dozex.util.ComponentFilter;

public class ExpandableAppAdapter extends BaseExpandableListAdapter {
	Context context;
	LayoutInflater inflater;
	Handler handler;

	public ExpandableAppAdapter(Context context, ExpandableListView expand) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Handler() binds to the constructing thread's Looper, so the adapter must be built on a
		// thread that has one, normally the UI thread. refreshExpandableList can then be called
		// from any thread.
		this.handler = new GroupExpandHandler(this, expand);
	}

	public void refreshExpandableList() {
		this.handler.sendMessage(new Message());
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children are looked up by label, so two wake apps with the same label share one child
		// list.
		return WatchDogService.wakeAppServices
				.get(WatchDogService.wakeApps.get(groupPosition).label)
						.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every id is 0 and hasStableIds is false, so the list cannot track rows by id across
		// changes.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		String packageName = WatchDogService.wakeApps.get(groupPosition).packageName;
		String comp = WatchDogService.wakeAppServices
				.get(WatchDogService.wakeApps.get(groupPosition).label)
						.get(childPosition);
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_chooseapp, null);
			holder = new ChildViewHolder();
			holder.titleView = ((TextView) convertView.findViewById(R.id.item_chooseapp_tv));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_chooseapp_rb));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.item_chooseapp_img));
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		convertView.setBackgroundColor(Color.parseColor("#333333"));
		// The suffix in parentheses is chosen by ComponentFilter.isSuggestedToDisable for this
		// component string.
		boolean needAlert = ComponentFilter.isSuggestedToDisable(comp);
		// Strips the "package/" prefix, so "com.x/com.x.SyncService" shows as "com.x.SyncService"
		// followed by the suffix.
		holder.titleView.setText(comp.replace(new StringBuilder().append(packageName).append("/").toString(), "")
				+ (needAlert ? new StringBuilder().append("(").append("建议禁止").append(")").toString()
						: new StringBuilder().append("(").append("请自行判断").append(")").toString()));
		// The icon and checkbox keep their space but are not drawn.
		holder.iconView.setVisibility(View.INVISIBLE);
		holder.checkBox.setVisibility(View.INVISIBLE);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return WatchDogService.wakeAppServices
				.get(WatchDogService.wakeApps.get(groupPosition).label).size();
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return WatchDogService.wakeApps.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return WatchDogService.wakeApps.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String label = WatchDogService.wakeApps.get(groupPosition).label;
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_chooseapp, null);
			holder = new GroupViewHolder();
			holder.titleView = ((TextView) convertView.findViewById(R.id.item_chooseapp_tv));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_chooseapp_rb));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.item_chooseapp_img));
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Group rows are drawn in a lighter grey than the #333333 child rows.
		convertView.setBackgroundColor(Color.parseColor("#636363"));
		holder.titleView.setText(label);
		holder.iconView.setVisibility(View.INVISIBLE);
		holder.checkBox.setVisibility(View.INVISIBLE);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, even when wakeApps is empty.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	/**
	 * Observers are never kept, so notifyDataSetChanged reaches no list view. The handler's
	 * collapse and expand of every group is what refreshes the rows on screen.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
