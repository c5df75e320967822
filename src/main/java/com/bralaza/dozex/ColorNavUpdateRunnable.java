/*
 * On the UI thread, shows loadedItems through the adapter's filterApps with "u" and hides the
 * progress bar, or shows a toast if nothing was loaded.
 */
package com.bralaza.dozex;

import android.view.View;

class ColorNavUpdateRunnable implements Runnable {
    final ColorNavLoadThread task;

    ColorNavUpdateRunnable(ColorNavLoadThread thread) {
        this.task = thread;
    }

    public void run() {
        if (this.task.activity.loadedItems.size() > 0) {
            this.task.activity.adapter.filterApps("u", this.task.activity.loadedItems);
            this.task.activity.progressBar.setVisibility(View.GONE);
            return;
        }
        // With no items, the progress bar stays visible.
        this.task.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
    }
}
