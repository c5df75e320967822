/*
 * Opens SetClockActivity with the extra "data" set to "colortime" when the color-time row is
 * clicked, after marking clockOpen on ColorFliterActivity.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.view.View;

class ColorTimeClickListener implements View.OnClickListener {
    final ColorFliterActivity activity;

    ColorTimeClickListener(ColorFliterActivity colorFliterActivity) {
        this.activity = colorFliterActivity;
    }

    public void onClick(View view) {
        // Sets clockOpen before opening SetClockActivity with the extra data = "colortime".
        this.activity.clockOpen = true;
        Intent intent = new Intent(this.activity, SetClockActivity.class);
        intent.putExtra("data", "colortime");
        this.activity.startActivity(intent);
    }
}
