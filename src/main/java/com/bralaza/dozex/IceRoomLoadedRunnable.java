/*
 * On the UI thread, passes the loaded appList through the adapter's filter and hides the progress
 * bar. An empty list keeps the bar and only shows a toast saying the app list could not be read.
 */
package com.bralaza.dozex;

import android.view.View;

class IceRoomLoadedRunnable implements Runnable {
    final IceRoomLoadThread task;
    IceRoomLoadedRunnable(IceRoomLoadThread task) { this.task = task; }

    @Override
    public void run() {
        if (task.activity.appList.size() > 0) {
            task.activity.adapter.filter("u", task.activity.appList);
            task.activity.progressBar.setVisibility(View.GONE);
        } else {
            task.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
        }
    }
}
