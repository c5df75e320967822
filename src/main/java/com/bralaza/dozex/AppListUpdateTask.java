package com.bralaza.dozex;

import android.view.View;

/**
 * Runs on the UI thread. An empty appItems shows a message and leaves the progress bar visible.
 */
class AppListUpdateTask implements Runnable {
    final BackExitLoadThread holder;

    AppListUpdateTask(BackExitLoadThread holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        if (holder.activity.allApps.size() > 0) {
            holder.activity.adapter.filter("u", holder.activity.allApps);
            holder.activity.adapter.setRunning(holder.activity.runningApps);
            holder.activity.progressBar.setVisibility(View.GONE);
        } else {
            holder.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
        }
    }
}
