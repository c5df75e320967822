/*
 * Static helpers for the app's screens and services: they read installed packages through the
 * PackageManager, turn icons into small bitmaps, and show AlertDialogs whose buttons are the
 * listener classes in this package. getInstalledApps feeds each package icon through
 * drawableToScaledBitmap, which builds on drawableToBitmap, and in mode 2 also writes the list to
 * a file. The dialog helpers report taps through ResultCallback as a text result plus an index
 * whose meaning depends on the dialog. No state is kept between calls.
 */
package com.bralaza.dozex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;

import com.bralaza.dozex.model.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppHelper {
    
    /**
     * createBitmap rejects zero or negative sizes, and a drawable with no fixed size reports -1,
     * so such a drawable is drawn at 1x1.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);

        // Non-opaque drawables get ARGB_8888 so transparency survives. Opaque ones use RGB_565,
        // which takes two bytes per pixel instead of four.
        Bitmap.Config bitmapConfig = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap drawableBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        Canvas canvas = new Canvas(drawableBitmap);
        // A drawable paints into its bounds, which start empty, so without this step nothing would
        // land on the bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return drawableBitmap;
    }

    /**
     * Renders the drawable at its own size, then resamples it to goalWidth x goalHeight. A 96x96
     * icon asked for at 45x45 is scaled by 0.46875 on each axis, and a drawable with no fixed size
     * becomes a 1x1 bitmap stretched to the goal size.
     */
    static Bitmap drawableToScaledBitmap(Drawable drawable, int goalWidth, int goalHeight) {
        // Uses the same clamping as drawableToBitmap, so the crop below covers exactly the bitmap
        // it returns.
        int sourceWidth = Math.max(drawable.getIntrinsicWidth(), 1);
        int sourceHeight = Math.max(drawable.getIntrinsicHeight(), 1);

        Bitmap sourceBitmap = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        matrix.postScale(goalWidth / (float) sourceWidth, goalHeight / (float) sourceHeight);
        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }
    
    /**
     * Reads this app's own versionName from its package record. Flags 0 asks for no extra
     * component lists.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }
    /***
     * 获取本机安装的应用信息
     * systemApp 0仅用户应用 1仅系统应用 2获取所有应用保存到手机内存里
     */
    public static ArrayList getInstalledApps(Object activityOrService, int systemApp) {
        // Anything that is not an Activity is cast to Service, so callers must pass one of the
        // two.
        PackageManager pm;
        List<PackageInfo> packageInfoList;
        if (activityOrService instanceof Activity) {
            pm = ((Activity) activityOrService).getApplication().getPackageManager();
        } else {
            pm = ((Service) activityOrService).getApplication().getPackageManager();
        }
        packageInfoList = pm.getInstalledPackages(0);
        ArrayList apps = new ArrayList();
        for (PackageInfo packageInfo : packageInfoList) {
            // If the label cannot be loaded, the app is still listed with an empty name.
            String name = "";
            try {
                name = packageInfo.applicationInfo.loadLabel(pm).toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String packageName = packageInfo.packageName;
            // Every package's icon is rendered and scaled before filtering, including packages
            // dropped below.
            Bitmap icon = drawableToScaledBitmap(packageInfo.applicationInfo.loadIcon(pm), 45, 45);
            boolean isUserApp = (packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) == 0;
            boolean isIced = !packageInfo.applicationInfo.enabled;
            AppInfo appInfo = new AppInfo(name, packageName, icon, isUserApp, isIced);
            //过滤自己
            if ("com.bralaza.dozex".equals(packageName)) continue;
            // systemApp 0 keeps apps without FLAG_SYSTEM, 1 keeps those with it, and any other
            // value keeps all. The == 1 test holds because FLAG_SYSTEM is bit 0, so the masked
            // value is 0 or 1.
            if (systemApp == 0) {
                if ((packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) == 0) {
                    apps.add(appInfo);
                }
            } else if (systemApp == 1) {
                if ((packageInfo.applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) == 1) {
                    apps.add(appInfo);
                }
            } else {
                apps.add(appInfo);
            }
        }
        // Only 2 saves the list, and it does so before sorting, so the file holds packages in the
        // order the PackageManager returned them. A value such as 3 lists all apps but saves
        // nothing.
        if(systemApp==2){
            if (activityOrService instanceof Activity) {
                AppInfo.saveApps(apps, ((Activity) activityOrService).getFilesDir() + File.separator + "apps.obj");
            } else {
                AppInfo.saveApps(apps, ((Service) activityOrService).getFilesDir() + File.separator + "apps.obj");
            }
        }
        //返回apps(应用信息列表)
        Collections.sort(apps, new AppComparator());
        return apps;
    }

    public static void showDurationInputDialog(Context context, int mode, final ResultCallback listener) {
        // hint and title are parallel arrays of six entries, both indexed by mode - 1.
        String[] hint = {"0-1600之间", "0-90之间", "0-3600之间", "0-90之间", "0-300之间", "0-3600之间"};
        String[] title = {"开屏打盹", "开屏暂停", "关屏打盹", "关屏暂停", "关屏时延迟打盹", "禁用运动传感器"};
        final EditText editText = new EditText(context);
        // mode is 1-based: 1 selects the first hint and title. Values above 6 show no dialog.
        if (mode - 1 < hint.length) {
            editText.setHint(hint[mode - 1]);
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
            //限制只能输入数字，无法输入其他字符
            editText.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
            // Only digits can be typed, so the text passed on is a string of digits or empty. The
            // positive button hands it, with mode, to the callback through InputConfirmListener,
            // and the negative button closes without calling back.
            new AlertDialog.Builder(context)
                    .setTitle("输入" + title[mode - 1] + "时长")
                    .setView(editText)
                    .setPositiveButton("确定", new InputConfirmListener(editText, context, listener, mode))
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    public static void showMessageDialog(Context context, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示！");
        dialog.setMessage(message);
        dialog.setPositiveButton("知道了", new EmptyClickListener());
        dialog.create().show();
    }

    public static void showConfirmDialog(Context context, String message, final ResultCallback listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示！");
        dialog.setMessage(message);
        // Yes reports index 1 and No reports index 0, both with an empty result. Leaving the
        // dialog any other way calls back nothing.
        dialog.setPositiveButton("是", new YesClickListener(listener));
        dialog.setNegativeButton("否", new NoClickListener(listener));
        dialog.create().show();
    }

    public static void showListDialog(Context context, String title, String[] items, ResultCallback listener) {
        AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
        listDialog.setTitle(title);
        // The callback gets the position of the tapped entry in items, with an empty result.
        listDialog.setItems(items, new ItemClickListener(listener));
        listDialog.show();
    }

    public static boolean isComponentEnabled(String pkg, String cls, PackageManager pm) {
        // cls may carry the shell's "\$" for "$" as the callers name it
        int state = pm.getComponentEnabledSetting(new ComponentName(pkg, cls.replace("\\$", "$")));
        // DEFAULT (0) and ENABLED (1) count as enabled. The disabled states are all higher, so any
        // of them gives false.
        return state <= PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? true : false;
    }

    public static ServiceInfo[] getServices(Activity activity, String packageName) {
        PackageManager pm = activity.getApplication().getPackageManager();
        // Starts as an empty array, so an unknown package name returns no services instead of
        // throwing. GET_DISABLED_COMPONENTS keeps disabled services in the result.
        ServiceInfo[] serviceInfos = new ServiceInfo[]{};
        try {
            // PackageInfo leaves services null when the package declares none, so the result can
            // be null as well as empty.
            serviceInfos = pm.getPackageInfo(packageName,
                    PackageManager.GET_SERVICES | PackageManager.GET_DISABLED_COMPONENTS).services;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return serviceInfos;
    }

    public static void showWhiteListDialog(Context context) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("请选择！");
        dialog.setMessage("亮屏白名单为本应用为亮屏时防止某些应用出现断网所增加的功能，关屏移除亮屏时添加，系统白名单为系统自带的电池白名单，在这里加入后是永久性的。所以不要把同一个应用放在同时放在两个白名单中\n" +
                "******不建议把微信QQ类的即时消息软件加入系统白名单，加入后会保持长时唤醒导致耗电异常******");
        // The positive button opens the system list of battery optimization exemptions and the
        // neutral one opens this app's WhiteListActivity. There is no cancel button.
        dialog.setPositiveButton("系统白名单", new BatteryOptimizationListener(context));
        dialog.setNeutralButton("亮屏白名单", new WhiteListListener(context));
        dialog.create().show();
    }

    public static ActivityInfo[] getReceivers(Activity activity, String packageName) {
        PackageManager pm = activity.getApplication().getPackageManager();
        // Follows the getServices pattern for broadcast receivers: empty when the package is
        // unknown, null when it declares none.
        ActivityInfo[] receiverInfos = new ActivityInfo[]{};
        try {
            receiverInfos = pm.getPackageInfo(packageName,
                    PackageManager.GET_RECEIVERS | PackageManager.GET_DISABLED_COMPONENTS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return receiverInfos;
    }

    public static boolean isAutoBrightnessEnabled(Context context) {
        boolean autoBrightness = false;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // True only when the brightness mode equals automatic. A missing setting leaves false.
            autoBrightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return autoBrightness;
    }

    public static ActivityInfo[] getActivities(Activity activity, String packageName) {
        PackageManager pm = activity.getApplication().getPackageManager();
        // Follows the getServices pattern for activities, disabled ones included.
        ActivityInfo[] activityInfos = new ActivityInfo[]{};
        try {
            activityInfos = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_DISABLED_COMPONENTS).activities;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return activityInfos;
    }

}
