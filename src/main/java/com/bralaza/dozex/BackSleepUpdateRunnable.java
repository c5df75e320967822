package com.bralaza.dozex;

import android.view.View;

class BackSleepUpdateRunnable implements Runnable {
    final BackSleepLoadThread task;

    BackSleepUpdateRunnable(BackSleepLoadThread thread) {
        this.task = thread;
    }

    public void run() {
        if (this.task.activity.watchers.size() > 0) {
            // Filters over all watchers, then shows only the running subset in listCache.
            this.task.activity.adapter.filter("u", this.task.activity.watchers);
            this.task.activity.adapter.setRunning(this.task.activity.listCache);
            this.task.activity.progressBar.setVisibility(View.GONE);
            return;
        }
        // Reached only when no apps were loaded.
        this.task.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
    }
}
