/*
 * Opens SetClockActivity for a result. Request code 18 keeps its reply apart from the code 17
 * write-settings request in SeekBarListener.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.view.View;

class SetClockClickListener implements View.OnClickListener {
    final MainActivity activity;
    SetClockClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View view) {
            Intent intent = new Intent(activity, SetClockActivity.class);
            activity.startActivityForResult(intent, 18);
    }
}
