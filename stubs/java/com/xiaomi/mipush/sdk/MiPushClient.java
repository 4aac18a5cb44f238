/*
 * Stand-in for the Xiaomi MiPush SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): MiPushClient. registerPush keeps the app id/key and makes a local registration id (kept in
 * preferences); setAlias keeps the alias. A test delivers a message with
 * deliverNotificationClicked, which opens the app's launcher activity with the MiPushMessage in
 * the extra "key_message", as the SDK does when the user taps a pushed notification.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {

	public static final String KEY_MESSAGE = "key_message";
	private static final String PREFS = "mipush_stand_in";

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
	}

	/** The registration id, or null before registerPush. */
	public static String getRegId(Context context) {
		return prefs(context).getString("reg_id", null);
	}

	public static void setAlias(Context context, String alias, String category) {
		prefs(context).edit().putString("alias", alias).apply();
	}

	public static void unsetAlias(Context context, String alias, String category) {
		SharedPreferences p = prefs(context);
		if (alias != null && alias.equals(p.getString("alias", null))) {
			p.edit().remove("alias").apply();
		}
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
}
