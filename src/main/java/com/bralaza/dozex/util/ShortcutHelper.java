/*
 * Builds one launch intent and hands it to one of two delivery paths, chosen by platform level. On
 * Android 8 and later pinShortcut needs a stable id: the first overload uses the label and the
 * second uses the package name. Before Android 8 the intent travels inside a launcher broadcast
 * built by installIntent, with the icon attached either as a resource or as a bitmap.
 */
package com.bralaza.dozex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

/**
 * Pins home-screen shortcuts. The shortcut's intent opens the given activity with the label in
 * the "name" extra and, for a frozen app's shortcut, the package in "pkg" (read by EmptyActivity).
 * From Android 8 the launcher is asked through ShortcutManager, before that by the install
 * broadcast.
 */
public class ShortcutHelper {

    public static void createShortcut(String label, Context context, Class cls, int iconRes) {
        // ShortcutInfo rejects an intent without an action, so ACTION_MAIN is set here for both
        // paths.
        Intent intent = new Intent(context, cls).setAction(Intent.ACTION_MAIN).putExtra("name", label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The label doubles as the shortcut id, so two calls with the same label refer to the
            // same shortcut.
            pinShortcut(context, label, label, intent, Icon.createWithResource(context, iconRes));
        } else {
            context.sendBroadcast(installIntent(label, intent).putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconRes)));
        }
    }

    public static void createShortcut(String pkg, String label, Context context, Class cls, Bitmap icon) {
        Intent intent = new Intent(context, cls).setAction(Intent.ACTION_MAIN).putExtra("name", label).putExtra("pkg", pkg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This overload is keyed by package, so two apps with the same label still get
            // separate shortcuts.
            pinShortcut(context, pkg, label, intent, Icon.createWithBitmap(icon));
        } else {
            context.sendBroadcast(installIntent(label, intent).putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
        }
    }

    private static Intent installIntent(String label, Intent intent) {
        // Setting "duplicate" to false asks the launcher not to add a second shortcut with the
        // same name and intent.
        return new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, label)
                .putExtra("duplicate", false);
    }

    private static void pinShortcut(Context context, String id, String label, Intent intent, Icon icon) {
        ShortcutManager manager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        ShortcutInfo info = new ShortcutInfo.Builder(context, id).setShortLabel(label).setIcon(icon)
                .setIntent(intent).build();
        // The null callback means no notice comes back when the user accepts; the launcher may ask
        // for confirmation before pinning.
        manager.requestPinShortcut(info, null);
    }
}
