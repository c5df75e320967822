/*
 * Caches the title, checkbox and icon of one AppListAdapter row as the row's tag.
 */
package com.bralaza.dozex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ChooseAppViewHolder {
	public CheckBox checkBox;
	public ImageView iconView;
	public TextView titleView;
}
