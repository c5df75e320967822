/*
 * Shows the full class name of a long-pressed activity row in a message dialog.
 */
package com.bralaza.dozex;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.util.AppHelper;

class ActivityItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DisableActivityActivity activity;

    ActivityItemLongClickListener(DisableActivityActivity disableActivityActivity) {
        this.activity = disableActivityActivity;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppHelper.showMessageDialog(this.activity, ((ActivityInfo) this.activity.adapter.getItem(position)).name);
        // Returning true consumes the long press, so the list does not also deliver a click that
        // would toggle the activity.
        return true;
    }
}
