/*
 * Receives push SDK callbacks and passes them on: a token becomes the App's pushID and a
 * "GetHWpushToken" broadcast, passthrough and event payloads go to App.receive_message_from_hw,
 * and connection-state changes reach every registered IPushCallback. The App sits in a static
 * field that setMyApp must fill before any callback arrives. One lock object guards the callback
 * list shared by register, unregister and dispatch.
 */
package org.renvomex.wenote;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.List;

public class HuaweiPushRevicer extends PushReceiver{

    public static final String TAG = "HuaweiPushRevicer";

    public static final String ACTION_UPDATEUI = "action.updateUI";

    public static final String ACTION_TOKEN = "action.updateToken";

    public static App myApp;

    /**
     * The list allows duplicates: registering the same callback twice makes it run twice, and one
     * unregister removes only one occurrence.
     */
    private static List<IPushCallback> pushCallbacks = new ArrayList();

    private static final Object CALLBACK_LOCK = new Object();


    public static void setMyApp(App myapp) {
        myApp = myapp;
    }


    public interface IPushCallback {
        void onReceive(Intent intent);
    }

    /**
     * Make push callback function.
     * @param pushCallback Callback object.
     *
     */
    public static void registerPushCallback(IPushCallback pushCallback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.add(pushCallback);
        }
    }

    /**
     * Unregister callback function.
     * @param pushCallback Callback object.
     */
    public static void unRegisterPushCallback(IPushCallback pushCallback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.remove(pushCallback);
        }
    }

    @Override
    public void onToken(final Context context, String token, Bundle extras) {
        String manufacturer = Build.MANUFACTURER;
        // For manufacturer "M" and token "T", pushID becomes "$M$T".
        myApp.pushID = "$"+ manufacturer +"$"+token;
        Log.w("hw-pushID", myApp.pushID);

        Intent intent = new Intent("GetHWpushToken");
        // The extra key is the literal "ACTION_TOKEN", not the value of the ACTION_TOKEN constant.
        intent.putExtra("ACTION_TOKEN", token);
        myApp.sendBroadcast(intent);
    }


    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try{
            // The whole UTF-8 text goes on unchanged, unlike onEvent, which strips one character
            // from each end. Any exception, including one from receive_message_from_hw, is caught
            // and ignored, and false is returned in every case.
            String content = new String(msg, "UTF-8");

            Log.w("huaweipush 透传消息", content);
            myApp.receive_message_from_hw(content);

        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        final Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // A missing id reads as 0, so only a nonzero id cancels a posted notification.
            int notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }

        // the payload is wrapped in one extra character on each side
        String title = extras.getString("pushMsg");
        if (title == null || title.length() < 2) {
            return;
        }
        // This runs for every event type. A pushMsg that is null or shorter than two characters
        // is skipped. For example, "[abc]" becomes "abc".
        String MYJSON = title.substring(1, title.length()-1);
        Log.w("huaweipush", MYJSON);

        myApp.receive_message_from_hw(MYJSON);
    }


    @Override
    public void onPushState(Context context, boolean pushState) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        // For example, a state of true yields "The Push connection status is:true" under the "log"
        // extra; this is the only method here that calls callBack.
        String content = "The Push connection status is:" + pushState;
        intent.putExtra("log", content);
        callBack(intent);
    }

    /**
     * 回调
     *
     * @param intent
     */
    private static void callBack(Intent intent) {
        synchronized (CALLBACK_LOCK) {
            // Callbacks run while the lock is held; one that registers or unregisters during
            // onReceive would change the list mid-iteration and throw
            // ConcurrentModificationException.
            for (HuaweiPushRevicer.IPushCallback callback : pushCallbacks) {
                if (callback != null) {
                    callback.onReceive(intent);
                }
            }
        }
    }

}
