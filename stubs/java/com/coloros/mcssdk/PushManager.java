/*
 * Stand-in for the OPPO (ColorOS) push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): PushManager. isSupportPush is true on an OPPO (ColorOS) device; register makes a local
 * registration id (kept in preferences) and answers PushCallback.onRegister(0, id) on the main
 * thread; getRegister answers it again. A test delivers a message with deliverMessage, which
 * starts the app's PushService subclass (found in the manifest) with it.
 */
package com.coloros.mcssdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.Locale;
import java.util.UUID;

public class PushManager {

	private static final String PREFS = "oppo_push_stand_in";
	private static PushManager instance;

	private final Handler main = new Handler(Looper.getMainLooper());
	private Context context;
	private PushCallback callback;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public static boolean isSupportPush(Context context) {
		// Support is judged here from the manufacturer name alone, while the OPPO SDK asks whether
		// the phone's push service app is present.
		String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
		return m.contains("oppo") || m.contains("realme") || m.contains("oneplus");
	}

	public void register(Context context, String appKey, String appSecret, PushCallback callback) {
		if (context == null) {
			throw new IllegalArgumentException("context is null");
		}
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.callback = callback;
		SharedPreferences p = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = p.edit().putString("app_key", appKey).putString("app_secret", appSecret);
		if (p.getString("register_id", null) == null) {
			// The id is a local random value kept across calls, and appKey and appSecret are only
			// stored; the SDK gets its id from the push server, which checks the keys.
			e.putString("register_id", UUID.randomUUID().toString().replace("-", ""));
		}
		e.apply();
		getRegister();
	}

	/** Answers onRegister again with the registration id (code -1 before register). */
	public void getRegister() {
		final PushCallback cb = callback;
		final String id = getRegisterID();
		main.post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onRegister(id == null ? -1 : 0, id);
				}
			}
		});
	}

	/** The registration id, or null before register. */
	public String getRegisterID() {
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("register_id", null);
	}

	public void unRegister() {
		if (context != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
		}
		final PushCallback cb = callback;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (cb != null) {
					cb.onUnRegister(0);
				}
			}
		});
	}

	/**
	 * Delivers a message to the app's PushService subclass: type is PushService.TYPE_APP
	 * (notification), TYPE_DATA (pass-through) or TYPE_COMMAND. Returns whether a service was
	 * started.
	 */
	public static boolean deliverMessage(Context context, String type, String title, String content) {
		// The SDK has no such method; here it is the only way a message reaches the app's
		// PushService subclass.
		boolean sent = false;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services == null) {
				return false;
			}
			for (ServiceInfo s : info.services) {
				Class<?> cls;
				try {
					cls = Class.forName(s.name, false, context.getClassLoader());
				} catch (ClassNotFoundException e) {
					continue;
				}
				if (PushService.class.isAssignableFrom(cls)) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(context.getPackageName(), s.name));
					intent.putExtra(PushService.EXTRA_TYPE, type);
					intent.putExtra(PushService.EXTRA_TITLE, title);
					intent.putExtra(PushService.EXTRA_CONTENT, content);
					context.startService(intent);
					sent = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return sent;
	}
}
