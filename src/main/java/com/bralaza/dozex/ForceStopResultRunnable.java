package com.bralaza.dozex;

import android.view.View;

class ForceStopResultRunnable implements Runnable {
    final ForceStopThread task;

    ForceStopResultRunnable(ForceStopThread thread) {
        this.task = thread;
    }

    public void run() {
        // Shown also when no app is left in selectedList (every listed app was stopped).
        if (this.task.count > 0) {
            this.task.activity.adapter.setItems(this.task.activity.selectedList);
            this.task.activity.progressBar.setVisibility(View.GONE);
            // The reported number is count minus the remaining entries: 10 − 7 = 3.
            this.task.activity.showToast("成功杀死" + (this.task.count - this.task.activity.selectedList.size()) + "个进程");
        }
    }
}
