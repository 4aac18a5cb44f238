/*
 * Stand-in for the Xiaomi MiPush SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): PushMessageReceiver, the app's receiver of pass-through messages. MiPushClient broadcasts them (ACTION_RECEIVE_MESSAGE, the MiPushMessage in "key_message").
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Object message = intent.getSerializableExtra(MiPushClient.KEY_MESSAGE);
		// Messages that are not pass-through are dropped here, while the SDK also reports clicked
		// and arrived notifications to the receiver.
		if (message instanceof MiPushMessage && ((MiPushMessage) message).isPassThrough()) {
			onReceivePassThroughMessage(context, (MiPushMessage) message);
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}
}
