/*
 * Shows the running apps found by RunProgressLoadThread, on the UI thread. When none were found,
 * the toast tells an unreadable app list (allList empty) apart from no running apps, and the
 * progress bar stays visible.
 */
package com.bralaza.dozex;

import android.view.View;

class RunProgressUpdater implements Runnable {
    final RunProgressLoadThread loader;
    
    RunProgressUpdater(RunProgressLoadThread loader) {
        this.loader = loader;
    }
    
    public void run() {
        if (loader.activity.selectedList.size() > 0) {
            loader.activity.adapter.setItems(loader.activity.selectedList);
            loader.activity.progressBar.setVisibility(View.GONE);
        } else {
            if (loader.activity.allList.size() == 0) {
                loader.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
            } else {
                loader.activity.showToast("无法获取你的正在运行的软件列表。");
            }
        }
    }
}
