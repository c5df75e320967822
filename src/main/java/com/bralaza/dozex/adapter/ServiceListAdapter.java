/*
 * Lists a package's activities as ActivityInfo entries, each shown as enabled or disabled. An
 * entry counts as disabled when AppHelper.isComponentEnabled reports it off for this
 * PackageManager, or when the filter string contains its escaped name. setActivities and setFilter
 * both end in sortApps, which puts disabled entries first and notifies. getView shows the short
 * class name and a coloured state.
 */
package com.bralaza.dozex.adapter;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.DisableServiceActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.util.ActivityComparator;
import com.bralaza.dozex.util.AppHelper;

import java.util.ArrayList;
import java.util.Collections;

public class ServiceListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds ActivityInfo objects in display order.
	 */
	public ArrayList apps = new ArrayList();
	private PackageManager packageManager;
	/**
	 * Names of components that also count as disabled; matching is a substring test on this whole
	 * string.
	 */
	private String filter = "";

	public ServiceListAdapter(Context context, PackageManager pm) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.packageManager = pm;
	}

	/**
	 * Sorts with ActivityComparator, then splits into disabled and enabled groups that each keep
	 * the sorted order. It queries isComponentEnabled once per entry on every call.
	 */
	public void sortApps() {
		ArrayList checked = new ArrayList();
		ArrayList unchecked = new ArrayList();

		ActivityComparator comparator = new ActivityComparator();
		Collections.sort(this.apps, comparator);
		boolean existFilter;
		for (ActivityInfo app : (ArrayList<ActivityInfo>) this.apps) {
			// "$" in nested class names becomes "\$", e.g. "a.B$C" becomes "a.B\$C". This form is
			// both queried and matched against the filter.
			String compName = app.name.replaceAll("\\$", new StringBuilder().append("\\\\")
					.append("\\$")
					.toString());
			boolean enable = AppHelper.isComponentEnabled(app.packageName, compName, this.packageManager);
			existFilter = this.filter.contains(compName);
			if ((!enable) || (existFilter)) {
				checked.add(app);
			} else {
				unchecked.add(app);
			}

		}

		this.apps.clear();
		this.apps.addAll(checked);
		this.apps.addAll(unchecked);

		notifyDataSetChanged();
	}

	public void setFilter(String filter) {
		this.filter = filter;
		sortApps();
	}

	public void setActivities(ActivityInfo[] activities) {
		// A null or empty array returns early and leaves the previous list and its order
		// unchanged.
		if ((activities == null) || (activities.length == 0))
			return;
		this.apps.clear();
		for (ActivityInfo info : activities) {
			this.apps.add(info);
		}

		sortApps();
	}

	@Override
	public int getCount() {
		return this.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return this.apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityInfo app = (ActivityInfo) this.apps.get(position);
		AppServiceViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_chooseapp, null);
			holder = new AppServiceViewHolder();
			holder.titleView = ((TextView) convertView.findViewById(R.id.item_chooseapp_tv));
			holder.stateView = ((TextView) convertView.findViewById(R.id.item_chooseappstate_tv));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_chooseapp_rb));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.item_chooseapp_img));
			convertView.setTag(holder);
		} else {
			holder = (AppServiceViewHolder) convertView.getTag();
		}

		holder.checkBox.setVisibility(View.GONE);

		// Shows the part after the last ".": "com.x.MainActivity" shows "MainActivity". A tail of
		// one character or none, as in "com.x.A" or "com.x.", shows the full name.
		if (app.name.indexOf(".") > -1) {
			String s = app.name.substring(app.name.lastIndexOf(".") + 1).trim();
			holder.titleView.setText(s.length() > 1 ? s : app.name);
		} else {
			holder.titleView.setText(app.name);
		}

		String compName = app.name.replaceAll("\\$", new StringBuilder().append("\\\\")
				.append("\\$")
				.toString());
		// Uses the same disabled test as sortApps, so the state text agrees with the row's group.
		boolean isDisable = (!AppHelper.isComponentEnabled(app.packageName, compName, this.packageManager))
				|| (this.filter.contains(compName));

		holder.stateView.setText(isDisable ? "已禁用" : "已启用");
		// Green (0xFF00FF00) if DisableServiceActivity.runningServices holds the raw name without
		// the \$ rewrite. Otherwise red (0xFFFF0000) when disabled, or white (-1).
		holder.stateView.setTextColor(DisableServiceActivity.runningServices.contains(app.name) ? Color.GREEN
				: isDisable ? Color.RED : Color.WHITE);
		// Rows have no icon, and GONE frees its space.
		holder.iconView.setVisibility(View.GONE);
		return convertView;
	}
}
