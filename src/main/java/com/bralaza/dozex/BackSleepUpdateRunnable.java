/*
 * Posted to the UI thread by BackSleepLoadThread, this runnable hands the loaded app lists to the
 * adapter and hides the progress bar, or shows a toast when no app was loaded.
 */
package com.bralaza.dozex;

import android.view.View;

class BackSleepUpdateRunnable implements Runnable {
    final BackSleepLoadThread task;

    BackSleepUpdateRunnable(BackSleepLoadThread thread) {
        this.task = thread;
    }

    public void run() {
        if (this.task.activity.allApps.size() > 0) {
            // Filters over allApps, then shows only the running subset in runningApps.
            this.task.activity.adapter.filter("u", this.task.activity.allApps);
            this.task.activity.adapter.setRunning(this.task.activity.runningApps);
            this.task.activity.progressBar.setVisibility(View.GONE);
            return;
        }
        // On an empty list the progress bar stays visible.
        this.task.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
    }
}
