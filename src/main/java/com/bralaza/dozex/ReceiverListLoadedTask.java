package com.bralaza.dozex;

import android.view.View;

/**
 * Runs on the UI thread. An empty app list shows a message and leaves the progress bar visible.
 */
class ReceiverListLoadedTask implements Runnable {
    final ReceiverListLoader loader;

    ReceiverListLoadedTask(ReceiverListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.activity.allApps.size() > 0) {
            loader.activity.adapter.filter("u", loader.activity.allApps);
            loader.activity.adapter.setRunning(loader.activity.runningApps);
            loader.activity.progressBar.setVisibility(View.GONE);
        } else {
            loader.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
        }
    }
}
