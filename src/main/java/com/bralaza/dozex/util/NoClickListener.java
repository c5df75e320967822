/*
 * Negative-button handler for the confirm dialog; it calls back with an empty result and index 0.
 */
package com.bralaza.dozex.util;

import android.content.DialogInterface;

final class NoClickListener implements DialogInterface.OnClickListener {
    final ResultCallback callback;
    NoClickListener(ResultCallback callback){
        this.callback=callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onResult("",0);
    }
}
