/*
 * Stand-in for the Meizu push SDK (not served by any registry here; a push service is a server that commands devices, and none is reachable): PushManager. register makes a local push id (kept in preferences), getPushId returns it,
 * subScribeAlias keeps the alias. A test delivers a pass-through message with deliverMessage:
 * a broadcast of ACTION_MESSAGE (extra "message") to the app's own receivers, or an explicit
 * one to the receiver class given.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
	private static final String PREFS = "meizu_push_stand_in";

	private static SharedPreferences prefs(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void register(Context context, String appId, String appKey) {
		SharedPreferences p = prefs(context);
		SharedPreferences.Editor e = p.edit().putString("app_id", appId).putString("app_key", appKey);
		if (p.getString("push_id", null) == null) {
			// The push id is a local random value made at once, unlike the Meizu SDK, whose
			// register asks its server and reports the id later to the app's push receiver.
			e.putString("push_id", UUID.randomUUID().toString().replace("-", ""));
		}
		e.commit();
	}

	public static void unRegister(Context context, String appId, String appKey) {
		prefs(context).edit().clear().commit();
	}

	/** The push id made by register, or null before it. */
	public static String getPushId(Context context) {
		return prefs(context).getString("push_id", null);
	}

	public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
		// The alias is only stored locally here, where the Meizu SDK sends it to its server.
		if (pushId != null && pushId.equals(getPushId(context))) {
			prefs(context).edit().putString("alias", alias).commit();
		}
	}

	/** The alias subscribed with subScribeAlias, or null. */
	public static String getAlias(Context context) {
		return prefs(context).getString("alias", null);
	}

	/** Broadcasts a pass-through message to the app's receivers of ACTION_MESSAGE. */
	public static boolean deliverMessage(Context context, String message) {
		if (getPushId(context) == null) {
			return false;
		}
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
		return true;
	}

	/** Sends a pass-through message to the app's receiver class given. */
	public static boolean deliverMessage(Context context, Class<? extends BroadcastReceiver> receiver, String message) {
		if (getPushId(context) == null) {
			return false;
		}
		Intent intent = new Intent(context, receiver);
		intent.setAction(ACTION_MESSAGE);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
		return true;
	}
}
