package com.bralaza.dozex;

import android.util.Log;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.DozeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Background thread that runs procrank as root, sums memory per app in activity.selectedList, and
 * hands the totals to the UI thread.
 */
class ProcrankMemoryLoader extends Thread {
    final RunProgressListActivity activity;

    ProcrankMemoryLoader(RunProgressListActivity runProgressListActivity) {
        this.activity = runProgressListActivity;
    }

    public void run() {
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        String runRootCommandTrimmed = DozeUtil.runRootCommandTrimmed("procrank");
        // Output that is empty or has no CRLF line break is ignored, and then no result is posted
        // at all.
        if (runRootCommandTrimmed.length() > 0 && runRootCommandTrimmed.contains("\r\n")) {
            String[] split = runRootCommandTrimmed.split("\r\n");
            for (int i = 0; i < split.length; i++) {
                // Row 0 is the header.
                if (i != 0) {
                    String[] split2 = split[i].split(" ");
                    // Rows with fewer than six space-split fields are skipped. The first dashed
                    // separator row ends the table.
                    if (split2.length >= 6 && !split[i].contains("------")) {
                        Log.i("DOZEX", split2[split2.length - 1]);
                        // The key is the last field. The value is the fourth field without its
                        // last character, divided by 1024 and truncated: "20480K" gives 20.
                        hashMap2.put(split2[split2.length - 1], Integer.valueOf(Integer.parseInt(split2[3].substring(0, split2[3].length() - 1)) / 1024));
                    } else if (split[i].contains("------")) {
                        break;
                    }
                }
            }
            Set keySet = hashMap2.keySet();
            // Walked under the lock that the back key clears the lists with.
            synchronized (this.activity.allList) {
                Iterator it = this.activity.selectedList.iterator();
                while (it.hasNext()) {
                    AppInfo appInfo = (AppInfo) it.next();
                    // Every selected app gets an entry, staying 0 when no process name matches.
                    if (!hashMap.containsKey(appInfo.getPackageName())) {
                        hashMap.put(appInfo.getPackageName(), Integer.valueOf(0));
                    }
                    Iterator it2 = keySet.iterator();
                    while (it2.hasNext()) {
                        String str = (String) it2.next();
                        // This is a substring match, so every process whose name contains the package
                        // name adds to that package's total.
                        if (str.contains(appInfo.getPackageName())) {
                            hashMap.put(appInfo.getPackageName(), Integer.valueOf(((Integer) hashMap.get(appInfo.getPackageName())).intValue() + ((Integer) hashMap2.get(str)).intValue()));
                        }
                    }
                }
            }
            this.activity.runOnUiThread(new MemoryResultPoster(this, hashMap));
        }
    }
}
