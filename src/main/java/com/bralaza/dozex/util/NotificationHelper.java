/*
 * Posts two notifications on one channel: a persistent status notification that is replaced in
 * place as doze state changes, and a dismissable wake report. Both show methods call init first,
 * so the channel exists before anything is posted on Android 8 and later. Both build through
 * builder, which attaches the channel id only where the platform supports it. The two ids let each
 * notification be replaced or cancelled without touching the other.
 */
package com.bralaza.dozex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bralaza.dozex.MainActivity;
import com.bralaza.dozex.R;
import com.bralaza.dozex.WakeAppMsgActivity;

/**
 * The ongoing doze status notification and the wake report notification.
 */
public class NotificationHelper {
    /**
     * Posting again with the same id replaces the notification in place, and cancel removes only
     * this one, so the wake report under id 2 is left as it is.
     */
    static final int STATE_ID = 1;
    static final int WAKE_ID = 2;
    /**
     * init, builder and every post depend on this one id, so they have to agree on it.
     */
    static final String CHANNEL_ID = "dozex";

    /**
     * Makes the channel the notifications are posted on, where the system has channels.
     */
    public static void init(Context context) {
        // Channels exist only from Android 8, and earlier releases post without one. Creating a
        // channel whose id already exists doesn't add a second one, which is why every show call
        // can safely run this again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "打盹", NotificationManager.IMPORTANCE_LOW));
        }
    }

    private static Notification.Builder builder(Context context) {
        // On Android 8 and later a notification must name an existing channel to be shown, so the
        // id is passed here. The one-argument constructor is the only form older releases have.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(context, CHANNEL_ID);
        }
        return new Notification.Builder(context);
    }

    /**
     * state 1 shows doze as on, 0 as paused; alert makes the update sound and vibrate. Tapping it
     * opens the main screen.
     */
    public static void showStateNotification(Context context, int state, boolean alert) {
        // Runs before notify below so the channel is in place when the notification is posted.
        init(context);
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 keeps this PendingIntent apart from the wake report's, which uses 1.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, 0);
        // Ongoing keeps the user from swiping the notification away, so it stays until cancel.
        // When alert is false, setOnlyAlertOnce makes an update to an already shown status
        // notification silent; when alert is true, the update may alert again.
        Notification.Builder builder = builder(context)
                .setSmallIcon(R.drawable.power_icon)
                .setContentTitle(state == 1 ? "打盹已开启" : "打盹暂停中")
                .setContentText(state == 1 ? "手机正在打盹" : "打盹服务运行中，等待进入打盹")
                .setContentIntent(pending)
                .setOngoing(true)
                .setOnlyAlertOnce(!alert);
        if (alert) {
            // DEFAULT_ALL asks for the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(STATE_ID, builder.build());
    }

    /**
     * Takes the status notification away.
     */
    public static void cancel(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(STATE_ID);
    }

    /**
     * The wake report; tapping it opens WakeAppMsgActivity.
     */
    public static void showNotification(Context context, String text) {
        init(context);
        Intent intent = new Intent(context, WakeAppMsgActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent under request code 1 takes this
        // intent's extras instead of keeping the old ones.
        PendingIntent pending = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel removes the report once it is tapped, and a later report under WAKE_ID
        // replaces the previous text.
        Notification notification = builder(context)
                .setSmallIcon(R.drawable.power_icon)
                .setContentTitle("打盹")
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(WAKE_ID, notification);
    }
}
