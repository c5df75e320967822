/*
 * Refreshes MainActivity's title and service button from DozeService.running, the device-idle
 * state and rootGranted.
 */
package com.bralaza.dozex;

import android.graphics.Color;

import com.bralaza.dozex.service.DozeService;
import com.bralaza.dozex.util.DozeUtil;

class DozeStatusUpdateRunnable implements Runnable {
    final MainActivity activity;
    DozeStatusUpdateRunnable(MainActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        // There are three title states: service running and device idle, running but not idle, and
        // stopped. When rootGranted is false, a note that the service cannot start without root is
        // appended to any of them.
        activity.titleView.setText(
                (DozeService.running ?
                        (DozeUtil.isDeviceIdle(activity.powerManager) ? "打盹已开启" : "打盹暂停中") :
                        "打盹已关闭") +
                (activity.rootGranted ? "" : "(未root无法启动)")
        );
        // Each branch sets its own text colour, white when running and #fbc259 when stopped, so
        // the colour from the previous state never carries over.
        if (DozeService.running) {
            activity.serviceButton.setTextColor(Color.WHITE);
            activity.serviceButton.setText("打盹服务已经启动，点击停止");
        } else {
            activity.serviceButton.setText("打盹服务没有启动，点击启动");
            activity.serviceButton.setTextColor(Color.parseColor("#fbc259"));
        }
    }
}
