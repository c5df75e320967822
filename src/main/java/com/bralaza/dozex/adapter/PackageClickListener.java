/*
 * Handles a tap on an AppChooseAdapter row. It reads the row position from the checkbox tag,
 * toggles that app's package in `selectedPackages`, updates the checkbox and re-sorts so ticked
 * apps move to the top.
 */
package com.bralaza.dozex.adapter;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import com.bralaza.dozex.R;
import com.bralaza.dozex.model.AppInfo;

class PackageClickListener implements View.OnClickListener {
    final AppChooseAdapter adapter;

    PackageClickListener(AppChooseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // `v` is the row view that `getView` attached this listener to, so the row's own checkbox
        // is found inside it.
        CheckBox cb = (CheckBox) v.findViewById(R.id.item_chooseapp_rb);
        int position = (Integer) cb.getTag();
        if (adapter.selectedPackages.contains(((AppInfo) adapter.items.get(position)).getPackageName())) {
            adapter.selectedPackages.remove(((AppInfo) adapter.items.get(position)).getPackageName());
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
