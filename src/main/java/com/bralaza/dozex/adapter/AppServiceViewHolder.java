/*
 * Caches one ServiceListAdapter row's views, including its state text, as the row's tag.
 */
package com.bralaza.dozex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class AppServiceViewHolder {
	public CheckBox checkBox;
	public ImageView iconView;
	public TextView titleView;
	public TextView stateView;
}
