/*
 * Caches one ColorNavBarAdapter row's views; runningIcon is the view painted with the app's
 * colour.
 */
package com.bralaza.dozex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ColorBarViewHolder {
	public CheckBox checkBox;
	public ImageView iconView;
	public ImageView runningIcon;
	public TextView titleView;
}
