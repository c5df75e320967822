/*
 * Runs the action for an index picked from MainActivity's menu. The actions are a whitelist
 * dialog, log clearing, a settings reset, three test or help screens, and four home-screen
 * shortcuts at indices 6 to 9.
 */
package com.bralaza.dozex;

import android.content.Intent;

import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.ResultCallback;
import com.bralaza.dozex.util.ShortcutHelper;

import java.io.File;

class MenuActionHandler implements ResultCallback {
    final MainActivity activity;

    MenuActionHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * item is unused, and an index outside 0 to 9 does nothing.
     */
    public void onResult(String item, int idx) {
        if (idx == 0) {
            AppHelper.showWhiteListDialog(activity);
        } else if (idx == 1) {
            // Clearing the log takes three steps: deleting files/log.txt, emptying both static
            // collections in ComponentStateUtils, and blanking the log view. Clearing the
            // collections matters because DozeChangeReceiver refills the view from
            // ComponentStateUtils.getLatestLog.
            File logFile = new File(activity.getFilesDir() + File.separator + "log.txt");
            logFile.delete();
            ComponentStateUtils.cachedLogs.clear();
            ComponentStateUtils.cachedLogKeys.clear();
            activity.logView.setText("");
        } else if (idx == 2) {
            activity.resetSettings();
        } else if (idx == 3) {
            Intent intent = new Intent(activity, DozeStateTestActivity.class);
            activity.startActivity(intent);
        } else if (idx == 4) {
            Intent intent = new Intent(activity, ADBTestActivity.class);
            activity.startActivity(intent);
        } else if (idx == 5) {
            Intent intent = new Intent(activity, HelpActivity.class);
            activity.startActivity(intent);
        } else if (idx == 6) {
            // Each shortcut call is followed by a toast. Indices 6 and 9 both target EmptyActivity
            // and differ only in label and icon.
            ShortcutHelper.createShortcut("打盹锁屏", activity, EmptyActivity.class, R.drawable.power_icon);
            activity.showToast("打盹-锁屏 快捷方式创建成功");
        } else if (idx == 7) {
            ShortcutHelper.createShortcut("打盹冷藏室", activity, IceRoomActivity.class, R.drawable.icon_iceroom);
            activity.showToast("打盹-冷藏室 快捷方式创建成功");
        } else if (idx == 8) {
            ShortcutHelper.createShortcut("打盹正在运行", activity, StartRunningActivity.class, R.drawable.icon_run);
            activity.showToast("打盹-正在运行 快捷方式创建成功");
        } else if (idx == 9) {
            ShortcutHelper.createShortcut("打盹极限清理", activity, EmptyActivity.class, R.drawable.icon_clean);
            activity.showToast("打盹-极限清理 快捷方式创建成功");
        }
    }
}
