package com.bralaza.dozex;

import com.bralaza.dozex.util.ResultCallback;

/**
 * Only a return code of 1 triggers a reload. Any other result is ignored.
 */
class ServiceStateListener implements ResultCallback {
    final DisableServiceListActivity activity;

    ServiceStateListener(DisableServiceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String result, int returnCode) {
        if (returnCode == 1) {
            activity.handler.postDelayed(new ServiceListRefreshTask(this), 100L);
        }
    }
}
