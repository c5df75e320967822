package com.bralaza.dozex;

import android.view.View;

/**
 * Runs on the UI thread. An empty app list shows a message and leaves the progress bar visible.
 */
class ServiceListLoadedTask implements Runnable {
    final ServiceListLoader loader;

    ServiceListLoadedTask(ServiceListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.activity.loadedItems.size() > 0) {
            loader.activity.appAdapter.filter("u", loader.activity.loadedItems);
            loader.activity.appAdapter.setRunning(loader.activity.selectedApps);
            loader.activity.progressBar.setVisibility(View.GONE);
        } else {
            loader.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
        }
    }
}
