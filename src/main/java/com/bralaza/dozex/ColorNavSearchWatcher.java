/*
 * Runs after each edit and hands the activity's full list of loaded apps to the adapter, so
 * clearing or shortening the text widens the results again.
 */
package com.bralaza.dozex;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the colour list by the typed text over all loaded apps.
 */
class ColorNavSearchWatcher implements TextWatcher {
    final ColorNavBarActivity activity;

    ColorNavSearchWatcher(ColorNavBarActivity colorNavBarActivity) {
        this.activity = colorNavBarActivity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Reads adapter and loadedItems at each call, so both must exist before the first edit.
        this.activity.adapter.filterApps(s.toString(), this.activity.loadedItems);
    }
}
