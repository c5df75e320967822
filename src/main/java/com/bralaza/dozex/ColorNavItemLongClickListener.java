/*
 * Consumes every long press on the color navigation list and does nothing else, so a long press
 * does not fall through to the item click.
 */
package com.bralaza.dozex;

import android.view.View;
import android.widget.AdapterView;

class ColorNavItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ColorNavBarActivity activity;

    ColorNavItemLongClickListener(ColorNavBarActivity colorNavBarActivity) {
        this.activity = colorNavBarActivity;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return true;
    }
}
