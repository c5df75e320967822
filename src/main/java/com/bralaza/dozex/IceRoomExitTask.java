/*
 * Launches the app chosen in the ice room, then closes this screen and any MainActivity instance
 * that is still alive.
 */
package com.bralaza.dozex;

class IceRoomExitTask implements Runnable {
    final IceRoomActivity activity;
    IceRoomExitTask(IceRoomActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        try {
            // If the launch or any step after it throws, the catch reposts the activity's
            // launchTask after 300 ms, so the finish calls below run only on a pass where the
            // launch returned normally.
            IceRoomActivity.launchApp(activity.pendingApp.packageName, activity);
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                try { activity.progressDialog.cancel(); } catch (Exception e) {}
            }
            activity.finish();
            // The isDestroyed check skips a MainActivity that has already been torn down.
            if (MainActivity.instance != null && !MainActivity.instance.isDestroyed()) {
                MainActivity.instance.finish();
            }
        } catch (Exception e) {
            // retry shortly
            activity.handler.postDelayed(activity.launchTask, 300);
        }
    }
}
