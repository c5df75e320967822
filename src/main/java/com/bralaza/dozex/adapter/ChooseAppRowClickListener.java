/*
 * Does the same checkedApps toggle as a checkbox click, but for a click anywhere on the row.
 */
package com.bralaza.dozex.adapter;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;

class ChooseAppRowClickListener implements View.OnClickListener {
	final AppListAdapter adapter;

	ChooseAppRowClickListener(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// The click target is the row, so its checkbox is looked up to read the position tag that
		// getView stored. That position indexes allApps as it was ordered at the last bind.
		CheckBox ch = (CheckBox) v.findViewById(R.id.item_chooseapp_rb);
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
