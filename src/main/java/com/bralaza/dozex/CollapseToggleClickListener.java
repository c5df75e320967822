/*
 * Shows or hides MainActivity's main layout on each click. collapseState is "1" while the layout
 * is shown and "0" while it is hidden, and it is saved under the shousuo setting so the state
 * survives a restart.
 */
package com.bralaza.dozex;

import android.view.View;

import com.bralaza.dozex.util.PrefsHelper;

class CollapseToggleClickListener implements View.OnClickListener {
    final MainActivity activity;
    CollapseToggleClickListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        // Any value other than "0", including an unexpected one, is treated as shown, so the click
        // collapses the layout.
        if (activity.collapseState.equals("0")) {
            activity.collapseState = "1";
            activity.collapseButton.setText("▼");
            activity.mainLayout.setVisibility(View.VISIBLE);
        } else {
            activity.collapseState = "0";
            activity.collapseButton.setText("▲");
            activity.mainLayout.setVisibility(View.GONE);
        }
        PrefsHelper.putString(activity, "setting", "shousuo", activity.collapseState);
    }
}
