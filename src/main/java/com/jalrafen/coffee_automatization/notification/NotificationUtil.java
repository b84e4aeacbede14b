package com.jalrafen.coffee_automatization.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

/**
 * Builds tray notifications that open SplashActivity. The push fields travel to it as intent
 * extras.
 */
public class NotificationUtil {

    /**
     * Show Parse type notification
     *
     * @param context       Context
     * @param head          Notification title
     * @param notMessage    Notification body message
     * @param extraData     Extra data passed to the opened screen
     * @param analyticsID   TrackId for analytics
     * @param type          Type notification
     * @param showDifferent Whether the message should be shown as a popup
     */
    public static void showParseNotification(Context context, String head, String notMessage,
                                             String extraData, String analyticsID, int type,
                                             boolean showDifferent) {
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtra("from_push", true);
        resultIntent.putExtra("push_body", notMessage);
        resultIntent.putExtra("push_head", head);
        resultIntent.putExtra("extra_data", extraData);
        resultIntent.putExtra("analytics_id", analyticsID);
        resultIntent.putExtra("push_type", type);
        resultIntent.putExtra("should_popup", showDifferent);

        // The request code is the notification's id, so each shown notification keeps its own
        // PendingIntent (extras are not compared). FLAG_CANCEL_CURRENT cancels only the one it
        // replaces, so the tap always carries this call's extras.
        PendingIntent resultPIntent = PendingIntent.getActivity(context, extraData.hashCode(), resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        // The vibration pattern {500, 500} means wait 500 ms, then vibrate 500 ms.
        nb.setContentIntent(resultPIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.appName))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(head)
                .setContentText(notMessage)
                .setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(notMessage))
                .setVibrate(new long[]{500, 500});
        // The id comes from extraData, so a push with equal extraData replaces the shown
        // notification instead of adding another. extraData must not be null.
        notificationManager.notify(extraData.hashCode(), nb.build());
        // The label has the form "text|analyticsID", matching the push_received event.
        AnalyticsTracker.sendEvent(
                context,
                R.string.pushScreen,
                "push_showed",
                notMessage + "|" + analyticsID
        );
    }

    /**
     * Show simple notification
     *
     * @param context     Context
     * @param head        Notification title
     * @param notMessage  Notification body text
     * @param analyticsID TrackId for analytics
     */
    public static void showSimpleNotification(Context context, String head, String notMessage,
                                              String analyticsID) {
        // Unlike showParseNotification, this sets no type, extra data or popup flag, so the opened
        // screen gets only title, body and analytics id.
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtra("from_push", true);
        resultIntent.putExtra("push_body", notMessage);
        resultIntent.putExtra("analytics_id", analyticsID);
        resultIntent.putExtra("push_head", head);
        PendingIntent resultPIntent = PendingIntent.getActivity(context, notMessage.hashCode(), resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder nb = new NotificationCompat.Builder(context);
        nb.setContentIntent(resultPIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setTicker(context.getString(R.string.appName))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(head)
                .setContentText(notMessage)
                .setStyle(new NotificationCompat
                        .BigTextStyle()
                        .bigText(notMessage))
                .setVibrate(new long[]{500, 500});
        // Keyed by the message text, so pushes with identical text replace each other.
        notificationManager.notify(notMessage.hashCode(), nb.build());
        AnalyticsTracker.sendEvent(
                context,
                R.string.pushScreen,
                "push_showed",
                notMessage + "|" + analyticsID
        );
    }
}
