/*
 * Stand-in for the Huawei HMS push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): the receiver the app extends. HMSAgent sends it explicit broadcasts, which onReceive turns
 * into the callbacks: a token (onToken), a pass-through message (onPushMsg), a notification
 * event (onEvent) and the connection state (onPushState).
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
	public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
	public static final String ACTION_EVENT = "com.huawei.android.push.intent.CLICK";
	public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

	public static final String EXTRA_TOKEN = "device_token";
	public static final String EXTRA_MESSAGE = "msg_data";
	public static final String EXTRA_EVENT = "event_type";
	public static final String EXTRA_STATE = "push_state";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		String action = intent.getAction();
		if (ACTION_TOKEN.equals(action)) {
			onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
		} else if (ACTION_PUSH_MESSAGE.equals(action)) {
			byte[] msg = intent.getByteArrayExtra(EXTRA_MESSAGE);
			onPushMsg(context, msg == null ? new byte[0] : msg, extras);
		} else if (ACTION_EVENT.equals(action)) {
			String name = intent.getStringExtra(EXTRA_EVENT);
			Event event;
			try {
				event = name == null ? Event.NOTIFICATION_OPENED : Event.valueOf(name);
			} catch (IllegalArgumentException e) {
				event = Event.NOTIFICATION_OPENED;
			}
			onEvent(context, event, extras);
		} else if (ACTION_PUSH_STATE.equals(action)) {
			onPushState(context, intent.getBooleanExtra(EXTRA_STATE, false));
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		return false;
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	public void onPushState(Context context, boolean pushState) {
	}
}
