/*
 * Hands the content of each pass-through push message to an App.XmHandler, skipping messages
 * without content.
 */
package org.renvomex.wenote;

import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Receiver of Xiaomi push pass-through messages: the content is the "aps" JSON that
 * App.XmHandler.receive_message_from_xm turns into the "RemotePushMessage" broadcast.
 */
public class XmMsgReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.w("小米推送 透传消息", "" + message);
        // Uses the handler App holds when there is one; otherwise a new one on the application
        // context serves this message.
        App.XmHandler handler = App.getHandler() != null ? App.getHandler() : new App.XmHandler(context.getApplicationContext());
        if (message.getContent() != null) {
            handler.receive_message_from_xm(message.getContent());
        }
    }
}
