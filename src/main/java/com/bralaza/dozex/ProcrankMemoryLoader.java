/*
 * Measures memory per app. It runs procrank through DozeUtil and parses each process line into a
 * size. Then, for each app in selectedList, it sums the sizes of all processes whose name contains
 * the app's package name, and posts the map to the UI thread through MemoryResultPoster.
 */
package com.bralaza.dozex;

import android.util.Log;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class ProcrankMemoryLoader extends Thread {
    final RunProgressListActivity activity;

    ProcrankMemoryLoader(RunProgressListActivity runProgressListActivity) {
        this.activity = runProgressListActivity;
    }

    public void run() {
        HashMap<String, Integer> packageSizes = new HashMap<String, Integer>();
        HashMap<String, Integer> processSizes = new HashMap<String, Integer>();
        String output = DozeUtil.runRootCommandTrimmed("procrank");
        // Output with no "\r\n" break produces no result, and nothing is posted to the UI.
        if (output.length() > 0 && output.contains("\r\n")) {
            String[] lines = output.split("\r\n");
            for (int i = 0; i < lines.length; i++) {
                // The first output line is the column header and is skipped.
                if (i != 0) {
                    String[] fields = lines[i].split(" ");
                    if (fields.length >= 6 && !lines[i].contains("------")) {
                        Log.i("DOZEX", fields[fields.length - 1]);
                        // The last field is the process name. fields[3] loses its last character
                        // and is divided by 1024 with integer division, e.g. "20480K" gives 20 and
                        // "2047K" gives 1.
                        processSizes.put(fields[fields.length - 1], Integer.parseInt(fields[3].substring(0, fields[3].length() - 1)) / 1024);
                    } else if (lines[i].contains("------")) {
                        break;
                    }
                }
            }
            Set<String> processNames = processSizes.keySet();
            // Walked under the lock that the back key clears the lists with.
            synchronized (this.activity.allList) {
                Iterator it = this.activity.selectedList.iterator();
                while (it.hasNext()) {
                    AppInfo appInfo = (AppInfo) it.next();
                    // Every selected app gets an entry starting at 0, even when no process matches
                    // it.
                    if (!packageSizes.containsKey(appInfo.getPackageName())) {
                        packageSizes.put(appInfo.getPackageName(), 0);
                    }
                    Iterator<String> it2 = processNames.iterator();
                    while (it2.hasNext()) {
                        String processName = it2.next();
                        // This is a substring test, so process "com.ab" also adds to package
                        // "com.a", and one process can count toward several packages.
                        if (processName.contains(appInfo.getPackageName())) {
                            packageSizes.put(appInfo.getPackageName(), packageSizes.get(appInfo.getPackageName()) + processSizes.get(processName));
                        }
                    }
                }
            }
            this.activity.runOnUiThread(new MemoryResultPoster(this, packageSizes));
        }
    }
}
