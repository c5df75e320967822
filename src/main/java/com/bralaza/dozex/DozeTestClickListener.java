/*
 * Runs the same whitelist and appversion steps as ConfirmDialogListener, then opens
 * DozeStateTestActivity instead of refreshing the status. As there, the which argument is not
 * checked.
 */
package com.bralaza.dozex;

import android.content.DialogInterface;
import android.content.Intent;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.DozeUtil;
import com.bralaza.dozex.util.PrefsHelper;

class DozeTestClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    DozeTestClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
            DozeUtil.addToWhitelist();
            PrefsHelper.putString(activity, "setting", "appversion", AppHelper.getVersionName(activity));
            Intent intent = new Intent(activity, DozeStateTestActivity.class);
            activity.startActivity(intent);
    }
}
