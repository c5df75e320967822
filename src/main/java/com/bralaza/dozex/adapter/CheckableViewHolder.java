/*
 * Holds the four views of an item_chooseapp row, stored in the row's tag by CheckableAppAdapter.
 */
package com.bralaza.dozex.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class CheckableViewHolder {
	public TextView label;
	public TextView status;
	public CheckBox checkBox;
	public ImageView icon;
}
