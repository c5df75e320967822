/*
 * Toggles the clicked row's package name in the adapter's checkedApps, reading the row index from
 * the position tag that getView put on the checkbox. moveCheckedToTop then re-sorts and notifies,
 * so the row moves into or out of the checked group at the top.
 */
package com.bralaza.dozex.adapter;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.bralaza.dozex.model.AppInfo;

class CheckBoxClickListener implements View.OnClickListener {
	final AppListAdapter adapter;

	CheckBoxClickListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		CheckBox ch = (CheckBox) v;
		int position = (Integer) ch.getTag();
		if (this.adapter.checkedApps.contains(((AppInfo) this.adapter.allApps
				.get(position)).getPackageName())) {
			this.adapter.checkedApps.remove(((AppInfo) this.adapter.allApps
					.get(position)).getPackageName());
			ch.setChecked(false);
			Log.d("CHOOSE", "false");
		} else {
			this.adapter.checkedApps.add(((AppInfo) this.adapter.allApps
					.get(position)).getPackageName());
			ch.setChecked(true);
			Log.d("CHOOSE", "true");
		}
		this.adapter.moveCheckedToTop();
	}
}
