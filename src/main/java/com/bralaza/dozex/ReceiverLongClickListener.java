package com.bralaza.dozex;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.util.AppHelper;

/**
 * Shows the full receiver class name in a dialog.
 */
class ReceiverLongClickListener implements AdapterView.OnItemLongClickListener {
    final DisableReceiverActivity activity;

    ReceiverLongClickListener(DisableReceiverActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityInfo info = (ActivityInfo) activity.adapter.getItem(position);
        AppHelper.showMessageDialog(activity, info.name);
        // Returning true consumes the long press, so the item click toggle does not also fire.
        return true;
    }
}
