/*
 * List dialog handler that passes the tapped entry's position to the callback, with an empty
 * result string.
 */
package com.bralaza.dozex.util;

import android.content.DialogInterface;

final class ItemClickListener implements DialogInterface.OnClickListener {
    final ResultCallback callback;
    ItemClickListener(ResultCallback callback){
        this.callback=callback;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onResult("",which);
    }
}
