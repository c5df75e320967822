/*
 * Carries out the choice from MainActivity's clean menu by index. Index 0 hands over to
 * cleanMemory, 1 drops caches and kills background processes, and 2 only syncs and drops caches
 * after clearing NewWatchDogService.suspended. Options 1 and 2 measure available memory before and
 * after and show the difference in megabytes; any other index does nothing.
 */
package com.bralaza.dozex;

import android.widget.Toast;

import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.util.CommandRunner;
import com.bralaza.dozex.util.ResultCallback;

import java.util.ArrayList;
import java.util.List;

class MainActionMenuListener implements ResultCallback {
    final MainActivity activity;
    MainActionMenuListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onResult(String choice, int index) {
        if (index == 0) {
            activity.cleanMemory();
        } else if (index == 1) {
            activity.activityManager.getMemoryInfo(activity.memInfoFirst);
            List<String> cmds = new ArrayList<>();
            cmds.add("sync");
            cmds.add("echo 3 > /proc/sys/vm/drop_caches");
            cmds.add("am kill-all");
            // This runs inside the callback rather than on a worker thread, and memInfoSecond is
            // read only after execCommandList returns, so the toast reflects whatever memory had
            // been freed by then.
            CommandRunner.execCommandList(cmds, true, false);
            activity.activityManager.getMemoryInfo(activity.memInfoSecond);
            long freedSize = activity.memInfoSecond.availMem - activity.memInfoFirst.availMem;
            Toast.makeText(activity, "内存已释放完毕,共释放" + (freedSize / 1048576L) + "M", Toast.LENGTH_LONG).show();
        } else if (index == 2) {
            activity.activityManager.getMemoryInfo(activity.memInfoFirst);
            // Cleared before the commands run; option 1 leaves this flag as it was.
            NewWatchDogService.suspended = false;
            List<String> cmds = new ArrayList<>();
            cmds.add("sync");
            cmds.add("echo 3 > /proc/sys/vm/drop_caches");
            CommandRunner.execCommandList(cmds, true, false);
            activity.activityManager.getMemoryInfo(activity.memInfoSecond);
            // Same arithmetic as option 1: for example, 314572800 more bytes available afterwards
            // shows 300M, truncated toward zero.
            long freedSize = activity.memInfoSecond.availMem - activity.memInfoFirst.availMem;
            Toast.makeText(activity, "内存已释放完毕,共释放" + (freedSize / 1048576L) + "M", Toast.LENGTH_LONG).show();
        }
    }
}
