/*
 * Reads and writes single string values in private preference files chosen by name on every call,
 * so callers share a file by passing the same name.
 */
package com.bralaza.dozex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in a named preferences file ("setting", "colorsetting").
 */
public class PrefsHelper {

    public static String getString(Context context, String file, String key, String defValue) {
        // A key that was never written returns defValue, which may be null.
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but a later getString on the same file sees the
        // new value at once.
        prefs.edit().putString(key, value).apply();
    }
}
