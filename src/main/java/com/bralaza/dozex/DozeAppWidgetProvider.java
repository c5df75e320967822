/*
 * Builds the doze widget's views and binds its button to start DozeWidgetService.
 */
package com.bralaza.dozex;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bralaza.dozex.service.DozeWidgetService;

public class DozeAppWidgetProvider extends AppWidgetProvider {

     private RemoteViews remoteViews;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // For this action it only rebuilds the cached RemoteViews; nothing is pushed to any widget
        // here.
        if (TextUtils.equals("com.example.joy.action.CHANGE_IMAGE", intent.getAction())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.doze_widget);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	  remoteViews = new RemoteViews(context.getPackageName(), R.layout.doze_widget);
    	  Intent intent = new Intent(context, DozeWidgetService.class);
          // Request code 200 with FLAG_CANCEL_CURRENT replaces any matching earlier PendingIntent
          // with one built from this intent.
          PendingIntent pendingIntent = PendingIntent.getService(context, 200, intent, PendingIntent.FLAG_CANCEL_CURRENT);
          remoteViews.setOnClickPendingIntent(R.id.widgetbt, pendingIntent);
          // The same views go to every widget id in the update.
          appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

     }
}
