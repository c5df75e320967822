/*
 * Backs up or restores the files in /data/system/ifw to or from ComponentStateUtils.backupDir,
 * chosen by menu index 0 or 1. Both paths call prepare first, apply setPermissions to the
 * directory, and then copy each file under its own name with readFile and writeFile. Any other
 * index only runs prepare.
 */
package com.bralaza.dozex;

import com.bralaza.dozex.util.ComponentStateUtils;
import com.bralaza.dozex.util.ResultCallback;

import java.io.File;

class IfwBackupRestoreListener implements ResultCallback {
    final MainActivity activity;
    IfwBackupRestoreListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onResult(String choice, int index) {
        ComponentStateUtils.prepare();
        if (index == 0) {
            ComponentStateUtils.setPermissions(777, "/data/system/ifw");
            File ifwDir = new File("/data/system/ifw");
            // listFiles returns null when the directory is missing or cannot be listed; that case
            // is treated like an empty directory and reported as having nothing to back up.
            File[] ifwFiles = ifwDir.listFiles();
            if (ifwFiles != null && ifwFiles.length > 0) {
                for (File ifwFile : ifwFiles) {
                    // Files are copied flat under their own names; nested directories are not
                    // walked.
                    ComponentStateUtils.writeFile(
                            new File(ComponentStateUtils.backupDir, ifwFile.getName()).getAbsolutePath(),
                            ComponentStateUtils.readFile(ifwFile.getAbsolutePath()));
                }
                activity.showToast("备份完成");
            } else {
                activity.showToast("没有禁用数据");
            }
        } else if (index == 1) {
            File ifwDir = new File("/data/system/ifw");
            // When the ifw directory is missing, setPermissions is applied to /data/system before
            // mkdirs creates it there.
            if (!ifwDir.exists()) {
                ComponentStateUtils.setPermissions(777, "/data/system");
                ifwDir.mkdirs();
            }
            ComponentStateUtils.setPermissions(777, "/data/system/ifw");
            File backupDir = new File(ComponentStateUtils.backupDir);
            File[] backupFiles = backupDir.listFiles();
            if (backupFiles != null && backupFiles.length > 0) {
                for (File backupFile : backupFiles) {
                    ComponentStateUtils.writeFile(
                            new File("/data/system/ifw", backupFile.getName()).getAbsolutePath(),
                            ComponentStateUtils.readFile(backupFile.getAbsolutePath()));
                }
                // The toast says the restore takes effect after a reboot; nothing here reloads the
                // rules.
                activity.showToast("恢复完成，重启生效");
            } else {
                activity.showToast("没有备份数据");
            }
        }
    }
}
