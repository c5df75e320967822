/*
 * Dialog button handler that starts this app's WhiteListActivity with an explicit intent, using
 * the Context supplied when the listener was built.
 */
package com.bralaza.dozex.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.bralaza.dozex.WhiteListActivity;

final class WhiteListListener implements DialogInterface.OnClickListener {
    final Context context;
    WhiteListListener(Context context){
        this.context=context;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(context, WhiteListActivity.class);
        context.startActivity(intent);
    }
}
