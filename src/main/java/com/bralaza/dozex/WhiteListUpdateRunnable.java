/*
 * On the UI thread, runs loadWhiteList, hands allApps to the adapter's setApps, and hides the
 * progress bar, in that order. When nothing was loaded it only shows a toast, and the progress bar
 * stays visible.
 */
package com.bralaza.dozex;

import android.view.View;

class WhiteListUpdateRunnable implements Runnable {
    final WhiteListLoadThread task;

    WhiteListUpdateRunnable(WhiteListLoadThread thread) {
        this.task = thread;
    }

    public void run() {
        if (this.task.activity.allApps.size() > 0) {
            this.task.activity.loadWhiteList();
            this.task.activity.adapter.setApps(this.task.activity.allApps);
            this.task.activity.progressBar.setVisibility(View.GONE);
            return;
        }
        this.task.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
    }
}
