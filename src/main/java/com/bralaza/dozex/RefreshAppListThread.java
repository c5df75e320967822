/*
 * Off the UI thread, calls the installed-apps helper only for its side effects, because the
 * returned list is not kept. It then resets the isaddnewapp setting to "0" and posts the done step
 * through MainActivity's handler.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.PrefsHelper;

class RefreshAppListThread extends Thread {
    final RefreshAppListLongClickListener listener;
    RefreshAppListThread(RefreshAppListLongClickListener listener) { this.listener = listener; }

    @Override
    public void run() {
        AppHelper.getInstalledApps(listener.activity, 2);
        PrefsHelper.putString(listener.activity, "setting", "isaddnewapp", "0");
        listener.activity.handler.post(new RefreshAppListDoneRunnable(this));
    }
}
