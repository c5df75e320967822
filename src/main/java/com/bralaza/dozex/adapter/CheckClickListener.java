/*
 * Toggles an app's package name in CheckableAppAdapter.checked when a row's checkbox is clicked,
 * then re-sorts so checked apps move ahead of unchecked ones.
 */
package com.bralaza.dozex.adapter;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.bralaza.dozex.model.AppInfo;

class CheckClickListener implements android.view.View.OnClickListener {

	final CheckableAppAdapter adapter;
	
	CheckClickListener(CheckableAppAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View arg0) {
		CheckBox box = (CheckBox)arg0;
		// The position comes from the tag that getView sets on each bind, and it indexes items as
		// they were ordered at that bind.
		int position = (Integer)box.getTag();
		if(adapter.checked.contains(((AppInfo)adapter.items.get(position)).getPackageName()))
		{
			adapter.checked.remove(((AppInfo)adapter.items.get(position)).getPackageName());	
			box.setChecked(false);
			Log.d("CHOOSE", "false");
		}
		else {		
			adapter.checked.add(((AppInfo)adapter.items.get(position)).getPackageName());
			box.setChecked(true);
			Log.d("CHOOSE", "true");
		}
		adapter.sortItems();
	}
	
}
