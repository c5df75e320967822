/*
 * Runs on the UI thread after AppListLoadThread finishes. A non-empty list is filtered into the
 * adapter, the running items are marked and the progress bar is hidden; an empty list leaves the
 * bar visible and only shows a toast saying the app list could not be read.
 */
package com.bralaza.dozex;

import android.view.View;

class AppListLoadedRunnable implements Runnable {
    final AppListLoadThread task;
    AppListLoadedRunnable(AppListLoadThread task) { this.task = task; }

    @Override
    public void run() {
        if (task.activity.loadedItems.size() > 0) {
            task.activity.appAdapter.filter("u", task.activity.loadedItems);
            task.activity.appAdapter.setRunning(task.activity.itemList);
            task.activity.progressBar.setVisibility(View.GONE);
        } else {
            task.activity.showToast("无法获取你的应用列表，请查看是否有限制读取。");
        }
    }
}
