/*
 * Callback for dialog results: a text value plus an index.
 */
package com.bralaza.dozex.util;

public interface ResultCallback {
    void onResult(String result,int index);
}
