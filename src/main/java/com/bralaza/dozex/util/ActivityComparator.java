/*
 * Sorts ActivityInfo entries by name.
 */
package com.bralaza.dozex.util;

import android.content.pm.ActivityInfo;

import java.util.Comparator;

/**
 * Orders activities or receivers by class name.
 */
public class ActivityComparator implements Comparator<ActivityInfo> {

    @Override
    public int compare(ActivityInfo a, ActivityInfo b) {
        // String.valueOf turns a null name into "null", so a missing name sorts as that text
        // instead of throwing.
        return String.valueOf(a.name).compareTo(String.valueOf(b.name));
    }
}
