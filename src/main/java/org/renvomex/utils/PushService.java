/*
 * The static actionStart and actionStop methods send a START or STOP intent through startService.
 * onStartCommand reads the action and keeps the "isStarted" flag in the shared preferences in step
 * with the service's lifetime. Apart from logging the stored deviceID, the service does no other
 * work.
 */
package org.renvomex.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

/**
 * STAND-IN for the app's own push (long-connection) service. The real service kept a connection
 * to the push server under the id stored as "deviceID" in the preferences "WeNotesPushService";
 * no such server exists here, so this service only starts, records "isStarted" in those
 * preferences (App.pushservice reads it) and stops. Messages reach the app through the vendor
 * push stand-ins and the "RemotePushMessage" broadcast instead.
 */
public class PushService extends Service {
    public static final String TAG = "WeNotesPushService";
    public static final String PREFS = "WeNotesPushService";
    public static final String ACTION_START = "org.renvomex.utils.PushService.START";
    public static final String ACTION_STOP = "org.renvomex.utils.PushService.STOP";

    public static void actionStart(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_START);
        ctx.startService(i);
    }

    public static void actionStop(Context ctx) {
        Intent i = new Intent(ctx, PushService.class);
        i.setAction(ACTION_STOP);
        ctx.startService(i);
    }

    private SharedPreferences mPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting a sticky service, and is treated as a
        // start.
        String action = intent == null ? ACTION_START : intent.getAction();
        if (ACTION_STOP.equals(action)) {
            setStarted(false);
            // The stop action returns NOT_STICKY so the system does not bring the service back
            // after stopSelf.
            stopSelf();
            return START_NOT_STICKY;
        }
        String deviceID = mPrefs.getString("deviceID", null);
        Log.w(TAG, "start, deviceID=" + deviceID);
        setStarted(true);
        // STICKY asks the system to restart the service if its process is killed; that restart
        // arrives with a null intent, which is handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the flag however the service ends, not only on the stop action.
        setStarted(false);
        super.onDestroy();
    }

    private void setStarted(boolean started) {
        // commit writes synchronously, so a read right after it sees the new value.
        mPrefs.edit().putBoolean("isStarted", started).commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }
}
