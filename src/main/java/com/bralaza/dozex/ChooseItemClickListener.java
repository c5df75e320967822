/*
 * Toggles whether a tapped app's package name is in the adapter's checked set, keeps the row's
 * checkbox in step, and then re-sorts the adapter items.
 */
package com.bralaza.dozex;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.bralaza.dozex.model.AppInfo;

class ChooseItemClickListener implements AdapterView.OnItemClickListener {
    final BackExitProgressActivity activity;

    ChooseItemClickListener(BackExitProgressActivity backExitProgressActivity) {
        this.activity = backExitProgressActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The package is looked up by list position in adapter.items, so the position must still
        // match the order the user saw when tapping.
        if (this.activity.adapter.checked.contains(((AppInfo) this.activity.adapter.items.get(position)).getPackageName())) {
            this.activity.adapter.checked.remove(((AppInfo) this.activity.adapter.items.get(position)).getPackageName());
            ((CheckBox) view.findViewById(R.id.item_chooseapp_rb)).setChecked(false);
            Log.d("CHOOSE", "false");
        } else {
            this.activity.adapter.checked.add(((AppInfo) this.activity.adapter.items.get(position)).getPackageName());
            ((CheckBox) view.findViewById(R.id.item_chooseapp_rb)).setChecked(true);
            Log.d("CHOOSE", "true");
        }
        // Sorting after each toggle can move rows, so the next tap's position refers to the new
        // order.
        this.activity.adapter.sortItems();
    }
}
