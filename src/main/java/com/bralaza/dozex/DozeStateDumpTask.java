package com.bralaza.dozex;

import com.bralaza.dozex.util.DozeUtil;

/**
 * Appends the current deviceidle dump under the label of the step that just ran.
 */
class DozeStateDumpTask implements Runnable {
    final DozeStateTestActivity activity;

    DozeStateDumpTask(DozeStateTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String output = DozeUtil.runRootCommand("dumpsys deviceidle");
        if (activity.testStep > 0) {
            // testStep runs from 1 to 4, so stepLabels needs four entries.
            activity.stateText.append(activity.stepLabels[activity.testStep - 1]);
        }
        activity.appendDozeInfo(output);
        // After the fourth step the counter resets and the closing message is added.
        if (activity.testStep >= 4) {
            activity.testStep = 0;
            activity.stateText.append("\n****检测完毕****\n如果开始进入深睡的状态为正在打盹，开始禁止打盹的状态为没有打盹，则可以正常使用。");
        }
    }
}
