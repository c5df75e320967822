package com.bralaza.dozex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.model.AppInfo;

/**
 * Opens the service screen for the tapped app. It passes the label as "name" and the package as
 * "pkg".
 */
class ServiceItemClickListener implements AdapterView.OnItemClickListener {
    final DisableServiceListActivity activity;

    ServiceItemClickListener(DisableServiceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo app = (AppInfo) activity.appAdapter.getItem(position);
        Intent intent = new Intent(activity, DisableServiceActivity.class);
        intent.putExtra("name", app.label);
        intent.putExtra("pkg", app.packageName);
        activity.startActivity(intent);
    }
}
