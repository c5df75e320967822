/*
 * Shared by the sleep and exit pickers: it holds one adapter and one app list and, after each
 * edit, asks the adapter to filter that list.
 */
package com.bralaza.dozex;

import android.text.Editable;
import android.text.TextWatcher;

import com.bralaza.dozex.adapter.CheckableAppAdapter;

import java.util.ArrayList;

/**
 * Filters a picker's list by the typed text over all its loaded apps ("u"/"s" pick user/system
 * apps, as in CheckableAppAdapter.filter).
 */
class SleepSearchWatcher implements TextWatcher {
    final CheckableAppAdapter adapter;
    final ArrayList apps;

    SleepSearchWatcher(HomeSleepProgressActivity activity) {
        // Reads the activity's adapter and list now, so both must be set before this watcher is
        // made.
        this(activity.appAdapter, activity.loadedItems);
    }

    SleepSearchWatcher(CheckableAppAdapter adapter, ArrayList apps) {
        this.adapter = adapter;
        // The list is kept by reference, so apps added to it later by a loader are searched too.
        this.apps = apps;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
        adapter.filter(s.toString(), apps);
    }
}
