/*
 * Connects the off-screen picker's search field to its adapter: each finished edit re-filters the
 * full loaded app list, and the hooks before and during the change do nothing.
 */
package com.bralaza.dozex;

import android.text.Editable;
import android.text.TextWatcher;

class OffScreenSearchWatcher implements TextWatcher {
    final OffScreenProgressActivity activity;

    OffScreenSearchWatcher(OffScreenProgressActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Filters over all loaded apps, the list AppListUpdater shows.
    public void afterTextChanged(Editable s) {
        activity.adapter.filter(s.toString(), activity.allApps);
    }
}
