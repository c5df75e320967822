package com.bralaza.dozex;

import android.content.pm.ServiceInfo;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.util.AppHelper;

/**
 * Shows the full service class name in a dialog.
 */
class ServiceLongClickListener implements AdapterView.OnItemLongClickListener {
    final DisableServiceActivity activity;

    ServiceLongClickListener(DisableServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ServiceInfo info = (ServiceInfo) activity.serviceAdapter.getItem(position);
        AppHelper.showMessageDialog(activity, info.name);
        // Returning true consumes the long press, so the item click toggle does not also fire.
        return true;
    }
}
