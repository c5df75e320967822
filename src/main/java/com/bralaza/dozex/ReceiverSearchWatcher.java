/*
 * Re-filters after every edit against the activity's complete allApps, so deleting text widens the
 * results rather than searching an already shrunk list.
 */
package com.bralaza.dozex;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the receiver screen's app list by the typed text, over all loaded apps.
 */
class ReceiverSearchWatcher implements TextWatcher {
    final DisableReceiverListActivity activity;

    ReceiverSearchWatcher(DisableReceiverListActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        // Both fields are read fresh on each call.
        activity.adapter.filter(s.toString(), activity.allApps);
    }
}
