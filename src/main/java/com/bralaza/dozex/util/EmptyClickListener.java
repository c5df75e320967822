/*
 * Dialog button handler that does nothing, so a click only closes the dialog.
 */
package com.bralaza.dozex.util;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
