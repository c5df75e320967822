/*
 * Confirms the MainActivity dialog by calling DozeUtil.addToWhitelist and storing the current
 * version name under appversion, then refreshes the status view.
 */
package com.bralaza.dozex;

import android.content.DialogInterface;

import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.PrefsHelper;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmDialogListener(MainActivity activity) {
        this.activity = activity;
    }
    
    /**
     * The which argument is not checked, so any button this listener is attached to runs the same
     * three steps.
     */
    public void onClick(DialogInterface dialog, int which) {
        DozeUtil.addToWhitelist();
        PrefsHelper.putString(activity, "setting", "appversion", AppHelper.getVersionName(activity));
        activity.refreshStatus();
    }
}
