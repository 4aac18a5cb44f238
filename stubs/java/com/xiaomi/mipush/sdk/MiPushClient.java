/*
 * Stand-in for the Xiaomi MiPush SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): MiPushClient. registerPush keeps the app id/key and makes a local registration id (kept in
 * preferences); setAlias keeps the alias (a device may hold several). Pass-through messages the
 * backend stand-in pushes (backend.Push) wait in an in-JVM mailbox per alias (the System property
 * "wenote.push.mailbox", alias -> payloads) until a registered device holds that alias; they then
 * go, on the main thread, to the app's PushMessageReceiver (a broadcast of ACTION_RECEIVE_MESSAGE
 * with the MiPushMessage in "key_message"). The backend rings the device's doorbell (the Runnable
 * under "wenote.push.doorbell", left by registerPush) after each new message. A test delivers a
 * tapped notification with deliverNotificationClicked, which opens the app's launcher activity
 * with the MiPushMessage in the extra "key_message", as the SDK does.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

	public static final String KEY_MESSAGE = "key_message";
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	private static final String PREFS = "mipush_stand_in";
	private static final String MAILBOX = "wenote.push.mailbox";
	private static final String DOORBELL = "wenote.push.doorbell";

	private static SharedPreferences prefs(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences p = prefs(context);
		SharedPreferences.Editor e = p.edit().putString("app_id", appId).putString("app_key", appKey);
		if (p.getString("reg_id", null) == null) {
			e.putString("reg_id", UUID.randomUUID().toString().replace("-", ""));
		}
		e.apply();
		final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		final Handler main = new Handler(Looper.getMainLooper());
		// Registration finishes at once and no result reaches the receiver, whereas the SDK
		// registers with its server asynchronously and reports the outcome to the
		// PushMessageReceiver's register-result callback.
		System.getProperties().put(DOORBELL, (Runnable) () -> main.post(() -> deliverWaiting(app)));
	}

	/** The registration id, or null before registerPush. */
	public static String getRegId(Context context) {
		return prefs(context).getString("reg_id", null);
	}

	public static void setAlias(Context context, String alias, String category) {
		Set<String> all = new HashSet<String>(getAllAlias(context));
		all.add(alias);
		prefs(context).edit().putString("alias", alias).putStringSet("aliases", all).apply();
		// Here the alias takes effect at once and waiting messages are handed over right away,
		// whereas the SDK sends the alias to its server and reports the outcome to the receiver's
		// command-result callback.
		deliverWaiting(context);
	}

	public static void unsetAlias(Context context, String alias, String category) {
		SharedPreferences p = prefs(context);
		Set<String> all = new HashSet<String>(getAllAlias(context));
		all.remove(alias);
		SharedPreferences.Editor e = p.edit().putStringSet("aliases", all);
		if (alias != null && alias.equals(p.getString("alias", null))) {
			e.remove("alias");
		}
		e.apply();
	}

	public static List<String> getAllAlias(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet("aliases", new HashSet<String>()));
	}

	/** The alias set with setAlias, or null. */
	public static String getAlias(Context context) {
		return prefs(context).getString("alias", null);
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().clear().apply();
	}

	/**
	 * Delivers content as a tapped notification: opens the app's launcher activity with a
	 * MiPushMessage in "key_message". Returns false when the app is not registered or has no
	 * launcher activity.
	 */
	public static boolean deliverNotificationClicked(Context context, String title, String content) {
		if (getRegId(context) == null) {
			return false;
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null) {
			return false;
		}
		MiPushMessage message = new MiPushMessage();
		message.setMessageId(UUID.randomUUID().toString());
		message.setTitle(title);
		message.setDescription(title);
		message.setContent(content);
		message.setAlias(getAlias(context));
		message.setPassThrough(false);
		launch.putExtra(KEY_MESSAGE, message);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launch);
		return true;
	}

	/** Hands the waiting messages of this device's aliases to the app's PushMessageReceiver. */
	@SuppressWarnings("unchecked")
	static void deliverWaiting(Context context) {
		Object box = System.getProperties().get(MAILBOX);
		if (getRegId(context) == null || !(box instanceof Map)) {
			return;
		}
		for (String alias : getAllAlias(context)) {
			List<String> waiting;
			synchronized (box) {
				waiting = ((Map<String, List<String>>) box).remove(alias);
			}
			if (waiting == null) {
				continue;
			}
			for (String payload : waiting) {
				MiPushMessage message = new MiPushMessage();
				message.setMessageId(UUID.randomUUID().toString());
				message.setContent(payload);
				message.setAlias(alias);
				message.setPassThrough(true);
				Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
				intent.setPackage(context.getPackageName());
				intent.putExtra(KEY_MESSAGE, message);
				context.sendBroadcast(intent);
			}
		}
	}
}
