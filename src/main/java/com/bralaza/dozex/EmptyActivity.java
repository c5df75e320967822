/*
 * Chooses what to do from the extras. A "pkg" shows a progress dialog that cannot be cancelled,
 * runs "pm enable" on that package in a command thread and posts retryTask half a second later.
 * The clean label starts MemoryCleanTask. Any other label finishes at once, after dozing and
 * turning the screen off for the lock label.
 */
package com.bralaza.dozex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;

import com.bralaza.dozex.util.DozeUtil;

/**
 * Target of the home-screen shortcuts, with no screen of its own. ShortcutHelper puts the
 * shortcut's label in the "name" extra and, for a frozen app's shortcut, its package in "pkg".
 */
public class EmptyActivity extends Activity {
    // The package of the frozen app to unfreeze and launch.
    String pkg = null;
    ProgressDialog dialog = null;
    ProgressDialog progressDialog = null;
    Handler handler = new Handler();
    Runnable retryTask = new IceRoomFinishTask(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pkg = intent.getStringExtra("pkg");
        String name = intent.getStringExtra("name");
        // An empty "pkg" counts as absent, so the label decides.
        if (pkg != null && pkg.length() > 0) {
            dialog = ProgressDialog.show(this, null, "正在解冻并启动，请稍等...", true, false);
            DozeUtil.startCommandThread("pm enable " + pkg);
            // The dialog stays up until the delayed task runs 500 ms later; this branch does not
            // finish the activity itself.
            handler.postDelayed(retryTask, 500);
        } else if ("打盹极限清理".equals(name)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("开始整理内存，请稍后...");
            new MemoryCleanTask(this).start();
        } else {
            if ("打盹锁屏".equals(name)) {
                DozeUtil.startDoze((PowerManager) getSystemService(Context.POWER_SERVICE));
                DozeUtil.sleepScreen();
            }
            finish();
        }
    }
}
