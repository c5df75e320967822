/*
 * Backs a checkable app list: allApps holds the AppInfo rows in display order and checkedApps
 * holds the package names of checked apps. Every change to either list ends in moveCheckedToTop,
 * which sorts with AppComparator, puts checked apps first and notifies the list. getView binds
 * each row and tags its checkbox with the row position. The two click listeners read that tag to
 * toggle the package name in checkedApps.
 */
package com.bralaza.dozex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.AppComparator;

import java.util.ArrayList;
import java.util.Collections;

public class AppListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows in display order; the positions used by getView and by both click listeners index this
	 * list.
	 */
	public ArrayList allApps = new ArrayList();
	public int selectedPosition = -1;
	/**
	 * Holds package names, not AppInfo objects, so a check survives filtering and rebuilding of
	 * the AppInfo list.
	 */
	public ArrayList checkedApps = new ArrayList();

	/**
	 * Sorts, then splits stably into checked and unchecked groups, so each group keeps the sorted
	 * order: sorted [A, B, C] with only B checked gives [B, A, C].
	 */
	public void moveCheckedToTop() {
		AppComparator comparator = new AppComparator();
		Collections.sort(allApps, comparator);
		ArrayList sorted = new ArrayList();
		ArrayList unchecked = new ArrayList();
		sorted.addAll(allApps);
		allApps.clear();
		for (AppInfo app : (ArrayList<AppInfo>) sorted) {
			if (checkedApps.contains(app.getPackageName())) {
				allApps.add(app);
				continue;
			}
			unchecked.add(app);
		}

		allApps.addAll(unchecked);
		notifyDataSetChanged();
	}

	/**
	 * Matches labels case-sensitively against the trimmed key. A key of only spaces trims to
	 * empty, which every label contains, so all apps stay. appList must be a list other than
	 * allApps, because allApps is cleared before appList is read.
	 */
	public void filterApps(String key, ArrayList appList) {
		if (key.length() > 0) {
			allApps.clear();
			for (AppInfo app : (ArrayList<AppInfo>) appList) {
				if (app.getLabel().contains(key.trim())) {
					allApps.add(app);
				}
			}

		} else {
			allApps.clear();
			allApps.addAll(appList);
		}
		moveCheckedToTop();
	}

	public AppListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public void setApps(ArrayList apps) {
		this.allApps.clear();
		this.allApps.addAll(apps);
		this.moveCheckedToTop();
	}

	@Override
	public int getCount() {
		return this.allApps.size();
	}

	@Override
	public Object getItem(int position) {
		return this.allApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo app = (AppInfo) this.allApps.get(position);
		ChooseAppViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_chooseapp, null);
			holder = new ChooseAppViewHolder();
			holder.titleView = ((TextView) convertView.findViewById(R.id.item_chooseapp_tv));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_chooseapp_rb));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.item_chooseapp_img));
			convertView.setTag(holder);
		} else {
			holder = (ChooseAppViewHolder) convertView.getTag();
		}
		holder.titleView.setText(app.label);
		holder.iconView.setImageBitmap(app.getIcon());
		holder.checkBox.setTag(Integer.valueOf(position));
		if (checkedApps.contains(app.getPackageName())) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		convertView.setOnClickListener(new ChooseAppRowClickListener(this));

		holder.checkBox.setOnClickListener(new CheckBoxClickListener(this));

		return convertView;
	}
}
