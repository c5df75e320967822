/*
 * Caches one DisableActivityListAdapter row's views, including the status text, as the row's tag.
 */
package com.bralaza.dozex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class DisableActivityViewHolder {
	public CheckBox checkBox;
	public ImageView iconView;
	public TextView titleView;
	public TextView stateView;
}
