/*
 * Handles MainActivity's on/off switches, telling them apart by identity. Each switch saves its
 * state as "true" or "false" under its own key in the setting preferences. Some switches also
 * change views, restart a service or set a static flag in NewWatchDogService. Nothing runs until
 * MainActivity.isReady is set, which ServiceStarter does.
 */
package com.bralaza.dozex;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CompoundButton;

import com.bralaza.dozex.service.DozeService;
import com.bralaza.dozex.service.NewWatchDogService;
import com.bralaza.dozex.util.AppHelper;
import com.bralaza.dozex.util.PrefsHelper;

import java.text.NumberFormat;

class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity activity;
    
    SwitchCheckListener(MainActivity activity) {
        this.activity = activity;
    }
    
    public void onCheckedChanged(CompoundButton switchView, boolean checked) {
        // Toggles made before isReady is true are dropped entirely: no preference is written and
        // no broadcast is sent.
        if (!activity.isReady) {
            return;
        }
        if (switchView.equals(activity.switchCheck)) {
            if (checked && activity.isReady) {
                AppHelper.showMessageDialog(activity, "打开开关后在关屏超过五分钟后自动关闭检测开关（防止耗电），这个只能检测你所打开的APP会唤醒哪些APP中的哪些服务，当你使用APP后按下home键或返回键时如果有唤醒则会有提示通知，根据通知去K键禁用服务中禁用即可，如果成熟后面会做成自动禁用。");
            }
            // Turning the watch switch on while NewWatchDogService is not running sends the user
            // to enable the accessibility service. The static xSwitchEnabled flag is updated at
            // once either way.
            if (checked&&!NewWatchDogService.isRunning) {
                BaseActivity.enableAccessibilityService(activity);
            }
            NewWatchDogService.xSwitchEnabled = checked;
            PrefsHelper.putString(activity, "setting", "xswitch1", checked + "");
        } else if (switchView.equals(activity.easyModeCheck)) {
            PrefsHelper.putString(activity, "setting", "iseasy", checked + "");
            // Passes the new state straight to setViewsHidden so the layout follows the switch at
            // once.
            activity.setViewsHidden(activity.easyModeCheck.isChecked());
        } else if (switchView.equals(activity.logCheck)) {
            PrefsHelper.putString(activity, "setting", "islog", checked + "");
        } else if (switchView.equals(activity.autoStartCheck)) {
            PrefsHelper.putString(activity, "setting", "isautostart", checked + "");
        } else if (switchView.equals(activity.openNotTopDozeCheck)) {
            PrefsHelper.putString(activity, "setting", "isopennottopdoze", checked + "");
        } else if (switchView.equals(activity.notifyCheck)) {
            PrefsHelper.putString(activity, "setting", "isnotify", checked + "");
            // Below Android N, turning notifications off restarts DozeService, stop then start, so
            // a fresh instance runs after isnotify is saved.
            if (!checked && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Intent intent = new Intent(activity, DozeService.class);
                activity.stopService(intent);
                intent = new Intent(activity, DozeService.class);
                activity.startService(intent);
            }
        } else if (switchView.equals(activity.updateTimeCheck)) {
            PrefsHelper.putString(activity, "setting", "isupdatetime", checked + "");
        } else if (switchView.equals(activity.offStopSensorCheck)) {
            if (activity.offStopSensorCheck.isChecked()) {
                AppHelper.showMessageDialog(activity, "打开之后在关屏期间部分手机的指纹、抬起亮屏等依靠传感器的功能可能会失效。");
            }
            // motionLayout is hidden while sensor stopping is on and shown when it is off, so the
            // motion slider is offered only with it off.
            activity.motionLayout.setVisibility(checked ? View.GONE : View.VISIBLE);
            PrefsHelper.putString(activity, "setting", "isoffstopsensor", checked + "");
        } else if (switchView.equals(activity.chargingDozeCheck)) {
            PrefsHelper.putString(activity, "setting", "ischargingdoze", checked + "");
        } else if (switchView.equals(activity.stopPauseDozeCheck)) {
            PrefsHelper.putString(activity, "setting", "isstoppausedoze", checked + "");
            if (checked) {
                activity.pauseTimeButton.setVisibility(View.VISIBLE);
                activity.pauseTimeButton.setText("设置");
                NumberFormat formatter = NumberFormat.getNumberInstance();
                formatter.setMinimumIntegerDigits(2);
                // Times come from shour, smin, ehour and emin, defaulting to 23, 0, 5 and 0. With
                // two minimum integer digits, the default label reads 23:00 to 05:00.
                int sHour = Integer.parseInt(PrefsHelper.getString(activity, "setting", "shour", "23"));
                int sMin = Integer.parseInt(PrefsHelper.getString(activity, "setting", "smin", "0"));
                int eHour = Integer.parseInt(PrefsHelper.getString(activity, "setting", "ehour", "5"));
                int eMin = Integer.parseInt(PrefsHelper.getString(activity, "setting", "emin", "0"));
                activity.stopPauseDozeCheck.setText("打盹不暂停区间(" + formatter.format(sHour) + ":" + formatter.format(sMin) + "到" + formatter.format(eHour) + ":" + formatter.format(eMin) + ")");
            } else {
                // Turning it off hides the time button and drops the range from the label.
                activity.pauseTimeButton.setVisibility(View.GONE);
                activity.stopPauseDozeCheck.setText("打盹不暂停区间");
            }
        } else if (switchView.equals(activity.keepAwakeCheck)) {
            PrefsHelper.putString(activity, "setting", "iskp", checked + "");
        } else if (switchView.equals(activity.gpCheck)) {
            PrefsHelper.putString(activity, "setting", "isgp", checked + "");
        }
        // Each handled change ends with a "com.bralaza.changepref" broadcast so that receivers
        // reread the settings.
        if (activity.isReady) {
            Intent intent = new Intent();
            intent.setAction("com.bralaza.changepref");
            activity.sendBroadcast(intent);
            activity.isReady = true;
        }
    }
}
