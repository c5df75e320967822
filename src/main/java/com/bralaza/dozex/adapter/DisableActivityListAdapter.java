/*
 * Shows apps for activity disabling, with a status line on each row. filterApps and setRunningApps
 * both end in moveCheckedToTop, which sorts the list and moves running apps to the top. getView
 * looks up DisableActivityListActivity.counts by package name to show each app's Tally count and
 * level, and it marks running or iced apps.
 */
package com.bralaza.dozex.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaza.dozex.DisableActivityListActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.model.Tally;
import com.bralaza.dozex.util.AppComparator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * App list for activity disabling. runningApps holds AppInfo objects, not package names, and
 * those rows get the running marker.
 */
public class DisableActivityListAdapter extends BaseAdapter {

	public int selectedPosition = -1;

	private Activity activity;
	public ArrayList allItems = new ArrayList();
	public ArrayList runningApps = new ArrayList();
	private LayoutInflater inflater;
	private Handler handler = new Handler();

	public DisableActivityListAdapter(Activity context) {
		this.activity = context;
		this.inflater = LayoutInflater.from(this.activity);
	}

	/**
	 * Puts apps in runningApps first. Membership uses AppInfo.equals, so runningApps must hold
	 * the same or equal objects as allItems.
	 */
	public void moveCheckedToTop() {
		AppComparator comparator = new AppComparator();
		Collections.sort(this.allItems, comparator);
		ArrayList sorted = new ArrayList();
		ArrayList unchecked = new ArrayList();
		sorted.addAll(this.allItems);
		this.allItems.clear();
		for (AppInfo app : (ArrayList<AppInfo>) sorted) {
			if (this.runningApps.contains(app)) {
				this.allItems.add(app);
				continue;
			}

			unchecked.add(app);
		}

		this.allItems.addAll(unchecked);
		notifyDataSetChanged();
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not show until this method
	 * is called again.
	 */
	public void setRunningApps(ArrayList runningApps) {
		this.runningApps.clear();
		this.runningApps.addAll(runningApps);
		this.moveCheckedToTop();
	}

	/**
	 * Uses the same key rules as the colour bar list: "u"/"U" keeps user apps, "s"/"S" keeps the
	 * rest, other keys match labels case-insensitively after trimming, and an empty key keeps all.
	 * appList must be a list other than allItems, which is cleared first.
	 */
	public void filterApps(String key, ArrayList appList) {

		if (key.length() > 0) {
			this.allItems.clear();
			if (key.equals("u") || key.equals("U")) {
				for (AppInfo app : (ArrayList<AppInfo>) appList) {
					if (app.userApp) {
						this.allItems.add(app);
					}
				}
			} else {
				if (key.equals("s") || key.equals("S")) {
					for (AppInfo app : (ArrayList<AppInfo>) appList) {
						if (!app.userApp) {
							this.allItems.add(app);
						}
					}
				} else {
					for (AppInfo app : (ArrayList<AppInfo>) appList) {
						if (app.getLabel().toLowerCase().contains(key.trim().toLowerCase())) {
							this.allItems.add(app);
						}
					}
				}
			}
		} else {
			this.allItems.clear();
			this.allItems.addAll(appList);
		}
		moveCheckedToTop();
	}

	@Override
	public int getCount() {
		return this.allItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.allItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo app = (AppInfo) this.allItems.get(position);
		DisableActivityViewHolder holder;
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_chooseapp, null);
			holder = new DisableActivityViewHolder();
			holder.titleView = ((TextView) convertView.findViewById(R.id.item_chooseapp_tv));
			holder.stateView = ((TextView) convertView.findViewById(R.id.item_chooseappstate_tv));
			holder.checkBox = ((CheckBox) convertView.findViewById(R.id.item_chooseapp_rb));
			holder.iconView = ((ImageView) convertView.findViewById(R.id.item_chooseapp_img));
			convertView.setTag(holder);
		} else {
			holder = (DisableActivityViewHolder) convertView.getTag();
		}

		// Rows here show status only, so the checkbox is removed from layout on every bind.
		holder.checkBox.setVisibility(View.GONE);
		holder.titleView.setText(app.label);
		// A Tally is shown only for apps that are in counts and not iced; iced apps fall through
		// to the plain marker below.
		if ((DisableActivityListActivity.counts.containsKey(app.getPackageName())) && (!app.iced)) {
			ForegroundColorSpan color = new ForegroundColorSpan(Color.RED);
			Tally tally = (Tally) DisableActivityListActivity.counts.get(app.getPackageName());

			// With count 30 and level 12 the text is "共30      禁12   ", and a running app gets
			// "(正在运行)" and a line break in front of it.
			SpannableStringBuilder sb = new SpannableStringBuilder(this.runningApps.contains(app)
					? new StringBuilder().append("(正在运行)\n共").append(tally.count)
							.append("      禁")
							.append(tally.level)
							.append("   ")
							.toString()
					: new StringBuilder().append("共").append(tally.count)
							.append("      禁")
							.append(tally.level)
							.append("   ")
							.toString());
			// Colours the last 6 characters red with SPAN_EXCLUSIVE_EXCLUSIVE. With level 12
			// that is exactly the character before the level, "12" and three spaces. Longer or
			// shorter levels shift where the red starts.
			sb.setSpan(color, sb.length() - 6, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.stateView.setText(sb);
		} else {
			// Running takes precedence over iced: an app in runningApps shows "(正在运行)" even when
			// iced, an iced app shows "(已冻结)", and any other app gets empty text.
			holder
					.stateView
					.setText(this.runningApps.contains(app) ? "(正在运行)" : app.iced ? "(已冻结)" : "");
		}
		// The icon is set on every bind because rows are recycled.
		holder.iconView.setImageBitmap(app.getIcon());

		return convertView;
	}

}
