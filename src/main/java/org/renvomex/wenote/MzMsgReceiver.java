/*
 * Takes the pass-through text from the Meizu intent and forwards it to the App's shared message
 * handler. It relies on the static App reference having been set first.
 */
package org.renvomex.wenote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver of Meizu push messages. A pass-through message carries the same "aps" JSON as the
 * Huawei and Xiaomi channels (in the extra "message"), so it goes to App.receive_message_from_hw,
 * which turns data messages into the "RemotePushMessage" broadcast. App.mz_pushservice hands the
 * App over with setMyApp before registering.
 */
public class MzMsgReceiver extends BroadcastReceiver {
    /**
     * Static, so the reference is shared by every receiver instance the system creates.
     */
    public static App myApp;

    public static void setMyApp(App myapp) {
        myApp = myapp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(com.meizu.cloud.pushsdk.PushManager.EXTRA_MESSAGE);
        Log.w("魅族推送 透传消息", "" + message);
        // Messages that arrive before setMyApp has run, or that have no text, are logged and then
        // dropped.
        if (message != null && myApp != null) {
            myApp.receive_message_from_hw(message);
        }
    }
}
