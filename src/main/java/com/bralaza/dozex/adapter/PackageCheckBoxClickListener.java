/*
 * Toggles a row's package name in the adapter's selectedPackages, sets the clicked box to match,
 * then calls the adapter's sortItems.
 */
package com.bralaza.dozex.adapter;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.bralaza.dozex.model.AppInfo;

/**
 * Does the same toggle as PackageClickListener, but it is attached to the checkbox itself, so v is
 * the CheckBox.
 */
class PackageCheckBoxClickListener implements View.OnClickListener {
    final AppChooseAdapter adapter;

    PackageCheckBoxClickListener(AppChooseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        // The row position must be stored as an Integer tag; a missing tag fails on unboxing.
        int position = (Integer) cb.getTag();
        // The contains check keeps each package name in the list at most once.
        if (adapter.selectedPackages.contains(((AppInfo) adapter.items.get(position)).getPackageName())) {
            adapter.selectedPackages.remove(((AppInfo) adapter.items.get(position)).getPackageName());
            // The box has already flipped itself on click, so its state is set from the list, not
            // trusted.
            cb.setChecked(false);
            Log.d("CHOOSE", "false");
        } else {
            adapter.selectedPackages.add(((AppInfo) adapter.items.get(position)).getPackageName());
            cb.setChecked(true);
            Log.d("CHOOSE", "true");
        }
        adapter.sortItems();
    }
}
