/*
 * Runs on the UI thread once AppLoadThread has filled the lists. It loads the apps into the
 * adapter, marks the running ones and hides the progress bar. If no app was read, it shows a toast
 * and the progress bar stays visible.
 */
package com.bralaza.dozex;

import android.view.View;

class AppListUpdater implements Runnable {
    final AppLoadThread loader;
    
    AppListUpdater(AppLoadThread loader) {
        this.loader = loader;
    }
    
    public void run() {
        if (loader.activity.allApps.size() > 0) {
            loader.activity.adapter.filter("u", loader.activity.allApps);
            loader.activity.adapter.setRunning(loader.activity.selectedPackages);
            loader.activity.progressBar.setVisibility(View.GONE);
        } else {
            loader.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
        }
    }
}
