/*
 * Positive-button handler for the confirm dialog; it calls back with an empty result and index 1.
 */
package com.bralaza.dozex.util;

import android.content.DialogInterface;

final class YesClickListener implements DialogInterface.OnClickListener {
    final ResultCallback callback;
    YesClickListener(ResultCallback callback){
        this.callback=callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onResult("",1);
    }
}
