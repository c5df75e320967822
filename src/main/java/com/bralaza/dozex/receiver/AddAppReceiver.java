/*
 * Keeps the app's package lists in step with installs and removals. On install it first prunes
 * every stored list against the saved app list. Then, for each of the exit, home-sleep and
 * exit-sleep lists, it decides whether the new package is new there, appends it when that list's
 * auto-add setting is on, and starts WatchDogService if any list saw it as new. On removal it only
 * remembers, per list, a package that was not in that list, so reinstalling it is not treated as
 * new. Every broadcast ends by starting StartService when NewWatchDogService is not running.
 */
package com.bralaza.dozex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bralaza.dozex.model.AppInfo;
import com.bralaza.dozex.util.PrefsHelper;
import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.service.StartService;
import com.bralaza.dozex.service.WatchDogService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class AddAppReceiver extends BroadcastReceiver {
    /**
     * One remembered package per list, set on removal when the package was absent from that list.
     * The next install of that same package then neither auto-adds it to that list nor counts as
     * new for it. Being static, these last between broadcasts only while the process lives, and a
     * later removal overwrites them.
     */
    private static String removedExitPkg = "";
    private static String removedHomeSleepPkg = "";
    private static String removedExitSleepPkg = "";

    /**
     * Rewrites each stored list so it keeps only packages found in the app list saved in apps.obj,
     * rejoined with "&". If that file yields nothing, no list is touched and false is returned.
     * Otherwise true comes back once any list was non-empty, even when nothing was dropped.
     * Example: "a&b&c" with only a and c saved becomes "a&c", and a list with no survivors is
     * stored as an empty string.
     */
    private boolean filterInstalledLists(Context context) {
        boolean isModified = false;
        ArrayList<AppInfo> appInfoList = AppInfo.loadApps(context.getFilesDir() + File.separator + "apps.obj");
        if (appInfoList != null && appInfoList.size() > 0) {
            HashSet<String> installedPkgs = new HashSet<>();
            for (AppInfo app : appInfoList) {
                installedPkgs.add(app.getPackageName());
            }

            String exitListStr = PrefsHelper.getString(context, "setting", "exitlistpak", "");
            String offListStr = PrefsHelper.getString(context, "setting", "offlistpak", "");
            String backSleepListStr = PrefsHelper.getString(context, "setting", "exitsleeplistpak", "");
            String hSleepListStr = PrefsHelper.getString(context, "setting", "homesleeplistpak", "");

            ArrayList<String> exitListExist = WatchDogService.splitList(exitListStr);
            ArrayList<String> offListExist = WatchDogService.splitList(offListStr);
            ArrayList<String> backSleepListExist = WatchDogService.splitList(backSleepListStr);
            ArrayList<String> hSleepListExist = WatchDogService.splitList(hSleepListStr);

            StringBuilder result;
            if (exitListExist != null && exitListExist.size() > 0) {
                result = new StringBuilder();
                for (String pkg : exitListExist) {
                    if (installedPkgs.contains(pkg)) {
                        result.append(pkg.trim()).append("&");
                    }
                }
                // Drops the trailing separator; when no entry survived, the builder stays empty
                // and the empty string is written.
                if (result.length() > 1) {
                    result.deleteCharAt(result.lastIndexOf("&"));
                }
                PrefsHelper.putString(context, "setting", "exitlistpak", result.toString());
                isModified = true;
            }

            if (offListExist != null && offListExist.size() > 0) {
                result = new StringBuilder();
                for (String pkg : offListExist) {
                    if (installedPkgs.contains(pkg)) {
                        result.append(pkg.trim()).append("&");
                    }
                }
                if (result.length() > 1) {
                    result.deleteCharAt(result.lastIndexOf("&"));
                }
                PrefsHelper.putString(context, "setting", "offlistpak", result.toString());
                isModified = true;
            }

            if (backSleepListExist != null && backSleepListExist.size() > 0) {
                result = new StringBuilder();
                for (String pkg : backSleepListExist) {
                    if (installedPkgs.contains(pkg)) {
                        result.append(pkg.trim()).append("&");
                    }
                }
                if (result.length() > 1) {
                    result.deleteCharAt(result.lastIndexOf("&"));
                }
                PrefsHelper.putString(context, "setting", "exitsleeplistpak", result.toString());
                isModified = true;
            }

            if (hSleepListExist != null && hSleepListExist.size() > 0) {
                result = new StringBuilder();
                for (String pkg : hSleepListExist) {
                    if (installedPkgs.contains(pkg)) {
                        result.append(pkg.trim()).append("&");
                    }
                }
                if (result.length() > 1) {
                    result.deleteCharAt(result.lastIndexOf("&"));
                }
                PrefsHelper.putString(context, "setting", "homesleeplistpak", result.toString());
                isModified = true;
            }
        }
        return isModified;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            Log.i("DOZE", "app installed " + action);
            // strip the "package:" prefix of the data URI
            String pkgName = intent.getDataString().substring(8);
            boolean restartEngine = false;
            // Set to "1" on every install, whether or not any list changes.
            PrefsHelper.putString(context, "setting", "isaddnewapp", "1");

            // Pruning runs first so the lists read below, and any list appended to, no longer hold
            // packages missing from the saved app list; its return value is not used.
            filterInstalledLists(context);

            String list = PrefsHelper.getString(context, "setting", "exitlistpak", "");
            // Matched per entry, so a package whose name is part of a listed one still counts as
            // new.
            if (!WatchDogService.splitList(list).contains(pkgName) && !pkgName.equals(removedExitPkg)) {
                // The package counts as new for this list, and so restarts WatchDogService, even
                // when auto-add is off; the setting only decides whether it is appended and the
                // toast shown.
                if (PrefsHelper.getString(context, "setting", "isautoaddappexitprogress", "false").equals("true")) {
                    Toast.makeText(context, "已添加到返回强退列表", Toast.LENGTH_SHORT).show();
                    // Adds the separator only when the list is non-empty: "" becomes "pkg", and
                    // "a&b" becomes "a&b&pkg".
                    PrefsHelper.putString(context, "setting", "exitlistpak", (list.length() > 0 ? list + "&" : "") + pkgName);
                }
                restartEngine = true;
            }

            list = PrefsHelper.getString(context, "setting", "homesleeplistpak", "");
            // Same rule as the exit list, using the home-sleep list, its own auto-add setting and
            // its own remembered removal.
            if (!WatchDogService.splitList(list).contains(pkgName) && !pkgName.equals(removedHomeSleepPkg)) {
                if (PrefsHelper.getString(context, "setting", "isautoaddappsleepprogress", "false").equals("true")) {
                    Toast.makeText(context, "已添加到HOME休眠列表", Toast.LENGTH_SHORT).show();
                    PrefsHelper.putString(context, "setting", "homesleeplistpak", (list.length() > 0 ? list + "&" : "") + pkgName);
                }
                restartEngine = true;
            }

            list = PrefsHelper.getString(context, "setting", "exitsleeplistpak", "");
            // Third pass, for the exit-sleep list, governed by the isautoaddappbacksleepprogress
            // setting.
            if (!WatchDogService.splitList(list).contains(pkgName) && !pkgName.equals(removedExitSleepPkg)) {
                if (PrefsHelper.getString(context, "setting", "isautoaddappbacksleepprogress", "false").equals("true")) {
                    Toast.makeText(context, "已添加到返回休眠列表", Toast.LENGTH_SHORT).show();
                    PrefsHelper.putString(context, "setting", "exitsleeplistpak", (list.length() > 0 ? list + "&" : "") + pkgName);
                }
                restartEngine = true;
            }
            // One start covers all three lists, however many of them saw the package as new.
            if (restartEngine) {
                context.startService(new Intent(context, WatchDogService.class));
            }
            // Sent on every install, whether or not the engine was restarted.
            context.sendBroadcast(new Intent("com.bralaza.initapp"));
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Log.i("DOZE", "app uninstalled " + action);
            String pkgName = intent.getDataString().substring(8);

            String list = PrefsHelper.getString(context, "setting", "exitlistpak", "");
            // Only a package absent from the list is remembered; otherwise the field keeps its
            // earlier value.
            if (!WatchDogService.splitList(list).contains(pkgName)) {
                removedExitPkg = pkgName;
            }

            list = PrefsHelper.getString(context, "setting", "homesleeplistpak", "");
            if (!WatchDogService.splitList(list).contains(pkgName)) {
                removedHomeSleepPkg = pkgName;
            }

            list = PrefsHelper.getString(context, "setting", "exitsleeplistpak", "");
            if (!WatchDogService.splitList(list).contains(pkgName)) {
                removedExitSleepPkg = pkgName;
            }
        }
        // Reached for both actions and for any other action delivered here.
        if (!NewWatchDogService.isRunning) {
            context.startService(new Intent(context, StartService.class));
        }
    }
}
