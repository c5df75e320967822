package com.bralaza.dozex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.model.AppInfo;

/**
 * Opens the receiver screen for the tapped app. It passes the label as "name" and the package as
 * "pkg", the extras that screen reads.
 */
class ReceiverItemClickListener implements AdapterView.OnItemClickListener {
    final DisableReceiverListActivity activity;

    ReceiverItemClickListener(DisableReceiverListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo app = (AppInfo) activity.adapter.getItem(position);
        Intent intent = new Intent(activity, DisableReceiverActivity.class);
        intent.putExtra("name", app.label);
        intent.putExtra("pkg", app.packageName);
        activity.startActivity(intent);
    }
}
