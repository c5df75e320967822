package com.bralaza.dozex;

/**
 * Launches the app, closes the dialog and finishes. If launching throws, the task retries via
 * retryTask after 300 ms.
 */
class IceRoomFinishTask implements Runnable {
    final EmptyActivity activity;

    IceRoomFinishTask(EmptyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            IceRoomActivity.launchApp(activity.pkg, activity);
            if (activity.dialog != null && activity.dialog.isShowing()) {
                // A failed cancel is ignored so finish() still runs.
                try {
                    activity.dialog.cancel();
                } catch (Exception e) {
                }
            }
            activity.finish();
        } catch (Exception e) {
            activity.handler.postDelayed(activity.retryTask, 300L);
        }
    }
}
