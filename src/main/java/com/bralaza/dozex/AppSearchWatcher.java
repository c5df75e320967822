/*
 * Re-filters after each edit and passes the activity's full loaded list, so a shorter query widens
 * the results again.
 */
package com.bralaza.dozex;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the service screen's app list by the typed text, over all loaded apps.
 */
class AppSearchWatcher implements TextWatcher {
    final DisableServiceListActivity activity;

    AppSearchWatcher(DisableServiceListActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Both activity fields are read at each call, so they must be set before typing starts.
        activity.appAdapter.filter(s.toString(), activity.loadedItems);
    }
}
