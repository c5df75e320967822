/*
 * Opens ColorSetActivity for the tapped app, passing its label as "appname" and its package as
 * "apppkg".
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bralaza.dozex.model.AppInfo;

class ColorNavItemClickListener implements AdapterView.OnItemClickListener {
    final ColorNavBarActivity activity;

    ColorNavItemClickListener(ColorNavBarActivity colorNavBarActivity) {
        this.activity = colorNavBarActivity;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        AppInfo appInfo = (AppInfo) this.activity.adapter.getItem(position);
        Intent intent = new Intent(this.activity, ColorSetActivity.class);
        intent.putExtra("appname", appInfo.getLabel());
        intent.putExtra("apppkg", appInfo.getPackageName());
        // Request code 3 lets ColorNavBarActivity's onActivityResult tell this result apart from
        // others.
        this.activity.startActivityForResult(intent, 3);
    }
}
