/*
 * Force-stops every package selected in the adapter with one batch of "am force-stop" commands,
 * drops the matching apps from selectedList, clears the selection, and posts
 * ForceStopResultRunnable to report. count holds the total the caller passed in, and the report
 * compares it with the size of the remaining list.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.CommandRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ForceStopThread extends Thread {
    final int count;
    final RunProgressListActivity activity;

    ForceStopThread(RunProgressListActivity runProgressListActivity, int totalCount) {
        this.activity = runProgressListActivity;
        this.count = totalCount;
    }

    public void run() {
        // All commands go into one list so CommandRunner runs them in a single call.
        List commands = new ArrayList();
        ArrayList<AppInfo> toRemove = new ArrayList<AppInfo>();
        Iterator it = this.activity.adapter.selectedPackages.iterator();
        while (it.hasNext()) {
            String pkg = (String) it.next();
            commands.add("am force-stop " + pkg);
            // One package can match several AppInfo entries, and every match is collected for
            // removal.
            Iterator it2 = this.activity.selectedList.iterator();
            while (it2.hasNext()) {
                AppInfo app = (AppInfo) it2.next();
                if (pkg.equals(app.getPackageName())) {
                    toRemove.add(app);
                }
            }
        }
        CommandRunner.execCommandList(commands, true, false);
        // Removal happens after the loops, so selectedList is not changed while it is being
        // iterated.
        this.activity.selectedList.removeAll(toRemove);
        // The selection is cleared only after the loop above has finished walking
        // selectedPackages.
        this.activity.adapter.selectedPackages.clear();
        // The outcome is reported on the activity's handler after 1000 ms, not straight away.
        this.activity.handler.postDelayed(new ForceStopResultRunnable(this), 1000);
    }
}
