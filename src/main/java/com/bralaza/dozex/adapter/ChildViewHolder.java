/*
 * Caches the views of one ExpandableAppAdapter child row as the row's tag.
 */
package com.bralaza.dozex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHolder {
	public CheckBox checkBox;
	public ImageView iconView;
	public TextView titleView;
}
