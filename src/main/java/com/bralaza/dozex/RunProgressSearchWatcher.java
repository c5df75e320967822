/*
 * Ties the running-apps screen's search box to its adapter: each finished edit filters the
 * activity's selectedList, and the hooks before and during the edit are left empty.
 */
package com.bralaza.dozex;

import android.text.Editable;
import android.text.TextWatcher;

class RunProgressSearchWatcher implements TextWatcher {
    final RunProgressListActivity activity;

    RunProgressSearchWatcher(RunProgressListActivity activity) {
        this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    // Filters over the running apps, the list RunProgressUpdater shows.
    public void afterTextChanged(Editable s) {
        activity.adapter.filter(s.toString(), activity.selectedList);
    }
}
