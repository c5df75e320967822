/*
 * Maps the index picked from a MainActivity list to an action. Index 0 runs memoryCleanMenu and
 * index 4 runs backupRestore. Indices 1 to 3 and 5 to 9 each start one list screen.
 */
package com.bralaza.dozex;

import android.content.Intent;

import com.bralaza.dozex.util.ResultCallback;

class ListNavigationHandler implements ResultCallback {
    final MainActivity activity;

    ListNavigationHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only idx is read and item is ignored. Since the index is a position, the branch order must
     * follow the order of the list's entries, and an index outside 0 to 9 does nothing.
     */
    public void onResult(String item, int idx) {
        if (idx == 0) {
            activity.memoryCleanMenu();
        } else if (idx == 1) {
            // Indices 1, 2 and 3 open the service, receiver and activity disable lists, in that
            // order.
            Intent intent = new Intent(activity, DisableServiceListActivity.class);
            activity.startActivity(intent);
        } else if (idx == 2) {
            Intent intent = new Intent(activity, DisableReceiverListActivity.class);
            activity.startActivity(intent);
        } else if (idx == 3) {
            Intent intent = new Intent(activity, DisableActivityListActivity.class);
            activity.startActivity(intent);
        } else if (idx == 4) {
            activity.backupRestore();
        } else if (idx == 5) {
            Intent intent = new Intent(activity, RunProgressListActivity.class);
            activity.startActivity(intent);
        } else if (idx == 6) {
            Intent intent = new Intent(activity, BackExitProgressActivity.class);
            activity.startActivity(intent);
        } else if (idx == 7) {
            Intent intent = new Intent(activity, OffScreenProgressActivity.class);
            activity.startActivity(intent);
        } else if (idx == 8) {
            Intent intent = new Intent(activity, BackSleepProgressActivity.class);
            activity.startActivity(intent);
        } else if (idx == 9) {
            Intent intent = new Intent(activity, HomeSleepProgressActivity.class);
            activity.startActivity(intent);
        }
    }
}
