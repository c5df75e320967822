/*
 * Shows a long toast saying the notification listener failed to start and should be switched off
 * and on again in settings.
 */
package com.bralaza.dozex;

import android.widget.Toast;

class NotificationFailToastRunnable implements Runnable {
    final NotificationToggleThread task;

    NotificationFailToastRunnable(NotificationToggleThread thread) {
        this.task = thread;
    }

    public void run() {
        Toast.makeText(this.task.context, "通知监听启动失败，请在设置中手动关闭再开启通知监听功能", Toast.LENGTH_LONG).show();
    }
}
