/*
 * Stand-in for the Huawei HMS push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): HMSAgent. init keeps the Application; Push answers through the handlers the app gives
 * (code 0 on the main thread) and tells the app's PushReceiver subclasses (found in the
 * manifest) by explicit broadcasts: getToken makes a local token (kept in preferences) and
 * delivers it to onToken, getPushState delivers onPushState(true). A test delivers messages
 * with Push.deliverPushMsg (pass-through, to onPushMsg) and Push.deliverNotificationEvent
 * (to onEvent).
 */
package com.huawei.android.hms.agent;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.Charset;
import java.util.UUID;

public final class HMSAgent {

	/** Result code when init was not called. */
	public static final int AGENT_NOT_INIT = -1000;
	public static final int SUCCESS = 0;

	private static final String PREFS = "hms_push_stand_in";
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static Application app;

	private HMSAgent() {
	}

	public static boolean init(Application application) {
		app = application;
		return application != null;
	}

	public static void destroy() {
		app = null;
	}

	private static void answer(final Runnable r) {
		MAIN.post(r);
	}

	/** Sends intent to each receiver of the app that extends PushReceiver. */
	private static void toReceivers(Context context, Intent intent) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
			if (info.receivers == null) {
				return;
			}
			for (ActivityInfo r : info.receivers) {
				Class<?> cls;
				try {
					cls = Class.forName(r.name, false, context.getClassLoader());
				} catch (ClassNotFoundException e) {
					continue;
				}
				if (PushReceiver.class.isAssignableFrom(cls)) {
					Intent explicit = new Intent(intent);
					explicit.setComponent(new ComponentName(context.getPackageName(), r.name));
					context.sendBroadcast(explicit);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Not installed: nobody to tell.
		}
	}

	public static final class Push {

		private Push() {
		}

		private static SharedPreferences prefs() {
			return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		}

		/** The token getToken made, or null. */
		public static String currentToken() {
			return app == null ? null : prefs().getString("token", null);
		}

		public static void getToken(final GetTokenHandler handler) {
			if (app == null) {
				answer(new Runnable() {
					@Override
					public void run() {
						if (handler != null) {
							handler.onResult(AGENT_NOT_INIT);
						}
					}
				});
				return;
			}
			String token = prefs().getString("token", null);
			if (token == null) {
				// Made locally from a random UUID and reused until deleteToken removes it; the
				// real SDK gets its token from the HMS service, so no server can push to this one.
				token = UUID.randomUUID().toString().replace("-", "");
				prefs().edit().putString("token", token).apply();
			}
			final String result = token;
			answer(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						handler.onResult(SUCCESS);
					}
					Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
					intent.putExtra(PushReceiver.EXTRA_TOKEN, result);
					toReceivers(app, intent);
				}
			});
		}

		public static void deleteToken(final String token, final DeleteTokenHandler handler) {
			final int code;
			if (app == null) {
				code = AGENT_NOT_INIT;
			} else {
				if (token != null && token.equals(prefs().getString("token", null))) {
					prefs().edit().remove("token").apply();
				}
				code = SUCCESS;
			}
			answer(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						handler.onResult(code);
					}
				}
			});
		}

		public static void getPushState(final GetPushStateHandler handler) {
			final int code = app == null ? AGENT_NOT_INIT : SUCCESS;
			answer(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						handler.onResult(code);
					}
					if (code == SUCCESS) {
						Intent intent = new Intent(PushReceiver.ACTION_PUSH_STATE);
						// Always reports true; the real SDK reports the state it gets from the
						// push service.
						intent.putExtra(PushReceiver.EXTRA_STATE, true);
						toReceivers(app, intent);
					}
				}
			});
		}

		public static void enableReceiveNormalMsg(final boolean enable, final EnableReceiveNormalMsgHandler handler) {
			final int code = app == null ? AGENT_NOT_INIT : SUCCESS;
			if (app != null) {
				prefs().edit().putBoolean("normal", enable).apply();
			}
			answer(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						handler.onResult(code);
					}
				}
			});
		}

		public static void enableReceiveNotifyMsg(final boolean enable, final EnableReceiveNotifyMsgHandler handler) {
			final int code = app == null ? AGENT_NOT_INIT : SUCCESS;
			if (app != null) {
				// Only stored, and deliverNotificationEvent does not read it; in the real SDK,
				// false stops notification messages from being shown.
				prefs().edit().putBoolean("notify", enable).apply();
			}
			answer(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						handler.onResult(code);
					}
				}
			});
		}

		/**
		 * Delivers a pass-through message (UTF-8 text) to the app's PushReceiver.onPushMsg, unless
		 * the app turned normal messages off. Returns whether it was sent.
		 */
		public static boolean deliverPushMsg(Context context, String payload) {
			// Has no counterpart in the real HMSAgent, where messages arrive from the push service
			// instead of from a call.
			Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			if (!ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("normal", true)) {
				return false;
			}
			Intent intent = new Intent(PushReceiver.ACTION_PUSH_MESSAGE);
			intent.putExtra(PushReceiver.EXTRA_MESSAGE, payload.getBytes(Charset.forName("UTF-8")));
			toReceivers(ctx, intent);
			return true;
		}

		/**
		 * Delivers a notification event (e.g. the user opened the notification) to the app's
		 * PushReceiver.onEvent with the extras given (such as "pushMsg" and "pushNotifyId").
		 */
		public static void deliverNotificationEvent(Context context, PushReceiver.Event event, Bundle extras) {
			Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			Intent intent = new Intent(PushReceiver.ACTION_EVENT);
			if (extras != null) {
				intent.putExtras(extras);
			}
			intent.putExtra(PushReceiver.EXTRA_EVENT, event == null ? PushReceiver.Event.NOTIFICATION_OPENED.name() : event.name());
			toReceivers(ctx, intent);
		}
	}
}
