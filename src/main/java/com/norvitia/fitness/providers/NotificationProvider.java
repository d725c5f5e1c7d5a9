/*
 * Builds and posts a single activity notification that reopens MainActivity when tapped. The class
 * wraps a Context, so resource and system-service calls go through it. The constructor creates the
 * channel, and getNotification lazily builds one cached builder. notify and cancelNotifications
 * then act on that notification through a lazily fetched NotificationManager.
 */
package com.norvitia.fitness.providers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.activities.MainActivity;

public class NotificationProvider extends ContextWrapper {


    public static final int NOTIFICATION_UNIQUE_ID = 1;
    private static final String NOTIFICATIONS_ACTIVITY_CHANEL_ID = "com.norvitia.fitzeeewalk.activity_chanel_id";

    // Notification
    private NotificationCompat.Builder notification;
    private NotificationManager manager;

    /**
     * Channels exist only from Android O on, and there a notification posted to a channel id needs
     * that channel to exist, so the constructor calls this before any notify. IMPORTANCE_LOW shows
     * the notification without sound.
     */
    public void createNotificationChanel() {
        // Create a notifications channel if needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATIONS_ACTIVITY_CHANEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            getManager().createNotificationChannel(notificationChannel);
        }
    }

    public NotificationProvider(Context context) {
        super(context);
        createNotificationChanel();
    }

    public NotificationCompat.Builder getNotification(String text) {
        if (notification == null) {
            // Get the intent to relaunch the current norvitia if the user clicks
            // the notification
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an already running MainActivity to the front
            // instead of stacking a new instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent intent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            // Compile the notification item
            notification = new NotificationCompat.Builder(getApplicationContext(),NOTIFICATIONS_ACTIVITY_CHANEL_ID)
                    .setContentTitle(getString(R.string.application_name))
                    .setSmallIcon(R.drawable.ic_directions_run_white_24dp).setContentIntent(intent).setAutoCancel(true);
        }
        // Only the text changes on each call; the cached builder keeps the title, icon and tap
        // intent from the first build.
        notification.setStyle(
                new NotificationCompat.BigTextStyle().bigText(text));
        return notification;
    }


    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public void notify(String text) {
        // Posting again with the same id replaces the shown notification rather than adding
        // another one.
        getManager().notify(NOTIFICATION_UNIQUE_ID, getNotification(text).build());
    }
    public void cancelNotifications() {
        getManager().cancel(NOTIFICATION_UNIQUE_ID);
    }
}
