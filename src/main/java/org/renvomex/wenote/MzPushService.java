/*
 * Starts or stops itself as a foreground service according to the intent action. While started, it
 * shows a minimal notification on a low-importance channel. It cannot be bound, and it asks the
 * system to recreate it after being killed.
 */
package org.renvomex.wenote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * STAND-IN for the foreground service App starts before registering with Meizu push (action
 * START_FOREGROUD_SERVICE). It only keeps the app in the foreground with a plain notification, so
 * the push channel is not killed; STOP_FOREGROUD_SERVICE ends it.
 */
public class MzPushService extends Service {
    public static final String START_FOREGROUD_SERVICE = "org.renvomex.wenote.MzPushService.START_FOREGROUD_SERVICE";
    public static final String STOP_FOREGROUD_SERVICE = "org.renvomex.wenote.MzPushService.STOP_FOREGROUD_SERVICE";
    private static final String CHANNEL_ID = "wenote_push";
    /**
     * startForeground needs a non-zero ID. This ID also identifies which notification
     * stopForeground removes.
     */
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the system may deliver a null intent. That case matches neither
        // action and does nothing.
        String action = intent == null ? null : intent.getAction();
        if (START_FOREGROUD_SERVICE.equals(action)) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (STOP_FOREGROUD_SERVICE.equals(action)) {
            // Passing true also removes the notification, and stopSelf then ends the service.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On Android O and later a channel is required. Creating a channel that already exists
            // does not duplicate it. IMPORTANCE_MIN keeps the notification as unobtrusive as the
            // platform allows.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.main_app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(getString(R.string.main_app_name))
                .setSmallIcon(R.drawable.default_user)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service. It is driven only through
        // start intents.
        return null;
    }
}
