/*
 * Compares apps by label with a collator for Locale.CHINA.
 */
package com.bralaza.dozex.util;

import com.bralaza.dozex.model.AppInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders apps by label, as the language of the labels sorts them (Chinese by pinyin).
 */
public class AppComparator implements Comparator<AppInfo> {
    /**
     * Made once per comparator, so a whole sort reuses one collator.
     */
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(AppInfo a, AppInfo b) {
        return collator.compare(a.getLabel(), b.getLabel());
    }
}
