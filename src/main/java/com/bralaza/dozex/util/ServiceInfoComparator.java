/*
 * Sorts ServiceInfo entries alphabetically by class name.
 */
package com.bralaza.dozex.util;

import android.content.pm.ServiceInfo;

import java.util.Comparator;

/**
 * Orders services by class name.
 */
public class ServiceInfoComparator implements Comparator<ServiceInfo> {

    @Override
    public int compare(ServiceInfo a, ServiceInfo b) {
        // String.valueOf turns a null name into the text "null", so such an entry sorts as that
        // word instead of throwing.
        return String.valueOf(a.name).compareTo(String.valueOf(b.name));
    }
}
