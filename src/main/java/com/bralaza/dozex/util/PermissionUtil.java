/*
 * Checks and requests runtime permissions, treating every permission as granted before Android 6,
 * where all of them are granted at install. A caller checks with hasPermissions and, if that
 * fails, calls requestPermissions; the answer comes back to the activity tagged with REQUEST_CODE.
 */
package com.bralaza.dozex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Runtime permissions (Android 6 and later).
 */
public class PermissionUtil {
    /**
     * The activity's permission-result callback receives this value, which is how it matches the
     * answer to this request.
     */
    public static final int REQUEST_CODE = 100;

    /**
     * True when every one of permissions is granted.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns at the first denied permission; an empty array skips the loop and yields true.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // The request is asynchronous and shows the system prompt. Below Android 6 nothing
        // happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }
}
