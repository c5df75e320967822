/*
 * Searches the watchdog's current accessibility window for a node whose text matches "运行" or
 * "Running", and clicks that node's parent, which sets NewWatchDogService.findState to 0.
 * findAttempts on the service persists across runs. Each miss scrolls forward and reposts
 * retryTask after 250 ms until the fourth attempt, which gives up with a toast.
 */
package com.bralaza.dozex.service;

import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;

class RunningServiceFinder implements Runnable {

    final NewWatchDogService watchDog;

    RunningServiceFinder(NewWatchDogService service) {
        watchDog = service;
    }

    public void run() {
        // The count goes up before the null check, so a missing root also uses up an attempt.
        watchDog.findAttempts++;
        if (watchDog.rootNode == null) {
            Toast.makeText(watchDog, "无法找到正在运行的服务", Toast.LENGTH_LONG).show();
        } else {
            List<AccessibilityNodeInfo> nodes;
            nodes = watchDog.rootNode.findAccessibilityNodeInfosByText("运行");
            if (nodes.size() == 0) {
                nodes = watchDog.rootNode.findAccessibilityNodeInfosByText("Running");
                if (nodes.size() == 0) {
                    watchDog.rootNode.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
                    // Attempts 1 to 3 retry and the 4th gives up. A null root shows the toast but
                    // leaves findState unchanged.
                    if (watchDog.findAttempts < 4) {
                        watchDog.handler.postDelayed(watchDog.retryTask, 250);
                    } else {
                        NewWatchDogService.findState = 0;
                        Toast.makeText(watchDog, "无法找到正在运行的服务", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Iterator<AccessibilityNodeInfo> it = nodes.iterator();
                    if (it.hasNext()) {
                        // Only the first match is used, and the click goes to its parent node.
                        it.next().getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        NewWatchDogService.findState = 0;
                    }
                }
            } else {
                Iterator<AccessibilityNodeInfo> it = nodes.iterator();
                if (it.hasNext()) {
                    it.next().getParent().performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    NewWatchDogService.findState = 0;
                }
            }
        }
    }
}
