/*
 * Lists apps with a colour swatch on each row and iced apps sorted to the top. filterApps rebuilds
 * allApps from a source list. moveIcedToTop then sorts with AppComparator, moves iced apps first
 * and notifies. getView looks up ColorNavBarService.colors by package name to paint each row's
 * swatch.
 */
package com.bralaza.dozex.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.ColorNavBarActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.service.ColorNavBarService;
import com.bralaza.dozex.util.AppComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ColorNavBarAdapter extends BaseAdapter {
	private ColorNavBarActivity activity;
	private LayoutInflater inflater;
	public ArrayList allApps = new ArrayList();
	public int selectedPosition = -1;
	public ArrayList checkedApps = new ArrayList();

	/**
	 * Stable split after sorting, so each group keeps AppComparator order: sorted [A, B, C] with
	 * only C iced gives [C, A, B].
	 */
	public void moveIcedToTop() {
		AppComparator comparator = new AppComparator();
		Collections.sort(allApps, comparator);
		ArrayList sorted = new ArrayList();
		ArrayList notIced = new ArrayList();
		sorted.addAll(allApps);
		allApps.clear();
		for (AppInfo app : (ArrayList<AppInfo>) sorted) {
			if (app.iced) {
				allApps.add(app);
				continue;
			}
			notIced.add(app);
		}

		allApps.addAll(notIced);
		notifyDataSetChanged();
	}

	/**
	 * A key of exactly "u" or "U" keeps user apps, and "s" or "S" keeps the rest. Any other
	 * non-empty key is a case-insensitive match on the trimmed key, so " u" searches labels for
	 * "u". An empty key keeps everything. appList must not be allApps, which is cleared first.
	 */
	public void filterApps(String key, ArrayList appList) {
		if (key.length() > 0) {
			allApps.clear();
			if (key.equals("u") || key.equals("U")) {
				for (AppInfo app : (ArrayList<AppInfo>) appList) {
					if (app.userApp) {
						allApps.add(app);
					}
				}

			} else if (key.equals("s") || key.equals("S")) {
				for (AppInfo app : (ArrayList<AppInfo>) appList) {
					if (!app.userApp) {
						allApps.add(app);
					}
				}
			} else {
				for (AppInfo app : (ArrayList<AppInfo>) appList) {
					if (app.getLabel().toLowerCase().contains(key.trim().toLowerCase())) {
						allApps.add(app);
					}
				}
			}
		} else {
			allApps.clear();
			allApps.addAll(appList);
		}
		moveIcedToTop();
	}

	public ColorNavBarAdapter(ColorNavBarActivity context) {
		this.activity = context;
		this.inflater = LayoutInflater.from(this.activity);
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
		ColorBarViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_colorbarchooseapp, null);
			holder = new ColorBarViewHolder();
			holder.titleView = ((TextView) convertView.findViewById(R.id.item_chooseapp_tv));
			holder.runningIcon = ((ImageView) convertView.findViewById(R.id.item_chooseapp_run));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_chooseapp_rb));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.item_chooseapp_img));
			convertView.setTag(holder);
		} else {
			holder = (ColorBarViewHolder) convertView.getTag();
		}
		holder.titleView.setText(app.label);
		// The swatch always shows, even when no colour is stored.
		holder.runningIcon.setVisibility(View.VISIBLE);
		holder.iconView.setImageBitmap(app.getIcon());
		// The checkbox is removed from layout but still carries the iced flag.
		holder.checkBox.setVisibility(View.GONE);
		holder.checkBox.setChecked(app.iced);
		// Clearing the bitmap leaves only the background colour visible, even on a recycled row.
		holder.runningIcon.setImageBitmap(null);
		// Stored colours are hex digits without "#", so "ff0000" parses as red; Color.parseColor
		// throws IllegalArgumentException for text it cannot parse.
		if ((ColorNavBarService.colors.containsKey(app.getPackageName()))
				&& (ColorNavBarService.colors.get(app.getPackageName()) != null)) {
			holder.runningIcon
					.setBackgroundColor(Color.parseColor("#" + ColorNavBarService.colors.get(app.getPackageName())));
		} else {
			// Rows with no stored colour get opaque white.
			holder.runningIcon.setBackgroundColor(Color.parseColor("#ffffffff"));
		}
		return convertView;
	}
}
