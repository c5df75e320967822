/*
 * Caches one `item_iceroom` row's views so IceRoomAdapter reuses them.
 */
package com.bralaza.dozex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public TextView label;
    public ImageView icon;
    public ImageView checkIcon;
}
