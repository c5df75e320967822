/*
 * A long press adds the package to the adapter's keepOnNotify collection if it is absent, or
 * removes it if present, then redraws the list; no checkbox is touched here.
 */
package com.bralaza.dozex;

import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.model.AppInfo;

class ChooseItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final BackExitProgressActivity activity;

    ChooseItemLongClickListener(BackExitProgressActivity backExitProgressActivity) {
        this.activity = backExitProgressActivity;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        String packageName = ((AppInfo) this.activity.adapter.items.get(position)).getPackageName();
        if (this.activity.adapter.keepOnNotify.contains(packageName)) {
            this.activity.adapter.keepOnNotify.remove(packageName);
        } else {
            this.activity.adapter.keepOnNotify.add(packageName);
        }
        // Returning true consumes the press, so the tap handler does not also toggle the checked
        // set.
        this.activity.adapter.notifyDataSetChanged();
        return true;
    }
}
