/*
 * Serializable record of one installed app. The icon is kept as bytes through BitmapUtil, so whole
 * lists can be written and read with Java object streams by `saveApps` and `loadApps`.
 */
package com.bralaza.dozex.model;

import android.graphics.Bitmap;

import com.bralaza.dozex.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class AppInfo implements Serializable {
    public boolean iced = false;
    public String label;
    /**
     * Encoded icon. `getIcon` decodes it again on each call, and `releaseIcon` drops it.
     */
    public byte[] iconData;
    public String packageName;
    public boolean userApp;

    public AppInfo() {
    }

    public AppInfo(String label, String packageName, Bitmap icon, boolean userApp, boolean iced) {
        this.label = label;
        this.packageName = packageName;
        this.iconData = BitmapUtil.bitmapToBytes(icon);
        this.userApp = userApp;
        this.iced = iced;
    }

    /**
     * A missing file gives an empty list. If reading or the cast fails, `apps` is still empty;
     * that empty list is written to `apps.obj` under the app's files directory, whatever
     * `filePath` was, and returned.
     */
    public static ArrayList loadApps(String filePath) {
        ArrayList apps = new ArrayList();
        File f = new File(filePath);
        if (f.exists()) {
            try (FileInputStream fileIn = new FileInputStream(new File(filePath))) {
                ObjectInputStream in = new ObjectInputStream(fileIn);
                apps = (ArrayList) in.readObject();
                in.close();
            } catch (Exception e) {
                saveApps(apps, "data/data/com.bralaza.dozex/files" + File.separator + "apps.obj");
                e.printStackTrace();
            }
        }
        return apps;
    }

    public static void saveApps(ArrayList apps, String filePath) {
        try (FileOutputStream fileOut = new FileOutputStream(new File(filePath))) {
            ObjectOutputStream objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(apps);
            objOut.flush();
            objOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null becomes an empty string, so the adapters can lower-case and search labels without a
     * null check.
     */
    public String getLabel() {
        return label == null ? "" : label;
    }

    public String getPackageName() {
        return packageName == null ? "" : packageName;
    }

    public Bitmap getIcon() {
        return BitmapUtil.bytesToBitmap(iconData);
    }

    public void releaseIcon() {
        if (iconData != null && iconData.length > 0) {
            iconData = null;
        }

    }
}
