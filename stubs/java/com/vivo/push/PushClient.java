/*
 * Stand-in for the vivo push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): PushClient. isSupport is true on a vivo device; initialize makes a local registration id.
 */
package com.vivo.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public class PushClient {

	private static PushClient instance;
	private final Context context;

	private PushClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushClient getInstance(Context context) {
		if (instance == null) {
			instance = new PushClient(context);
		}
		return instance;
	}

	public boolean isSupport() {
		String m = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
		return m.contains("vivo");
	}

	public void initialize() {
		SharedPreferences p = context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE);
		if (p.getString("reg_id", null) == null) {
			p.edit().putString("reg_id", UUID.randomUUID().toString().replace("-", "")).apply();
		}
	}

	/** The registration id made by initialize, or null. */
	public String getRegId() {
		return context.getSharedPreferences("vivo_push_stand_in", Context.MODE_PRIVATE).getString("reg_id", null);
	}
}
