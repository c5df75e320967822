/*
 * Caches a row's title, subtitle, icon and checkbox views.
 */
package com.bralaza.dozex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class SimpleViewHolder {
	public CheckBox checkBox;
	public ImageView iconView;
	public TextView subtitleView;
	public TextView titleView;
}
