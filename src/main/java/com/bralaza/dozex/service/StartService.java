/*
 * Starts the app's helper pieces on each start command. It calls the accessibility and
 * notification-listener helpers, and starts WatchDogService, only when that piece's static
 * isRunning flag is false. It starts the color filter and nav-bar services when their
 * "colorsetting" prefs read "true", and runs AddNewAppResetThread when the app list needs
 * rebuilding. It then posts StopSelfRunnable five seconds later.
 */
package com.bralaza.dozex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.bralaza.dozex.BaseActivity;
import com.bralaza.dozex.util.PrefsHelper;

import java.io.File;

public class StartService extends Service {

    /**
     * Created when the service is constructed, so it posts to the looper of the thread that builds
     * the service.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!NewWatchDogService.isRunning) BaseActivity.keepAccessibilityAlive(StartService.this);
        if (!NotificationCollectorService.isRunning) BaseActivity.ensureNotificationListener(StartService.this, this.getPackageManager());
        if (!WatchDogService.isRunning) {
            Intent dogservice = new Intent(StartService.this, WatchDogService.class);
            // The intent may be null on a system restart, so it is checked first. Only the
            // presence of "bootstart" matters, so it is forwarded with an empty value.
            if (intent != null && intent.hasExtra("bootstart")) {
                dogservice.putExtra("bootstart", "");
            }
            startService(dogservice);
        }
        if (PrefsHelper.getString(this, "colorsetting", "iscoloropen", "false").equals("true")) {
            Intent colorservice = new Intent(StartService.this, ColorFliterService.class);
            startService(colorservice);
        }
        if (PrefsHelper.getString(this, "colorsetting", "isshownavbt", "false").equals("true")) {
            Intent colorNavBarService = new Intent(StartService.this, ColorNavBarService.class);
            startService(colorNavBarService);
        }

        // Putting the literal first keeps the comparison free of a null receiver. A missing
        // apps.obj in the files dir forces a rebuild even when the flag is "0".
        if ("1".equals(PrefsHelper.getString(this,"setting","isaddnewapp","0")) || !new File(getFilesDir() + File.separator +"apps.obj").exists()){
            new AddNewAppResetThread(StartService.this).start();
        }
        // Fires once, 5000 ms after each start command, so several start commands queue several
        // runnables.
        handler.postDelayed(new StopSelfRunnable(StartService.this), 5000);
        return super.onStartCommand(intent, flags, startId);
    }
}
