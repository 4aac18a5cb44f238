/*
 * Stand-in for the OPPO (ColorOS) push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): the service the app extends to receive messages. PushManager.deliverMessage starts it
 * with an intent (extras "type" = "command" / "app" / "data", "content", "title"); onStartCommand
 * turns that into the matching processMessage call. The base processMessage methods do nothing.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

import java.util.UUID;

public class PushService extends Service {

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_TITLE = "title";
	public static final String TYPE_COMMAND = "command";
	public static final String TYPE_APP = "app";
	public static final String TYPE_DATA = "data";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dispatch(this, intent);
		return START_NOT_STICKY;
	}

	/** Calls the processMessage that matches the intent's type. */
	public void dispatch(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String type = intent.getStringExtra(EXTRA_TYPE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String title = intent.getStringExtra(EXTRA_TITLE);
		// Each delivery gets a new random id here, while the SDK hands over the id the push server
		// gave the message.
		String id = UUID.randomUUID().toString();
		if (TYPE_APP.equals(type)) {
			AppMessage m = new AppMessage();
			m.setMessageId(id);
			m.setTitle(title);
			m.setContent(content);
			processMessage(context, m);
		} else if (TYPE_DATA.equals(type)) {
			SptDataMessage m = new SptDataMessage();
			m.setMessageId(id);
			m.setTitle(title);
			m.setContent(content);
			processMessage(context, m);
		} else if (TYPE_COMMAND.equals(type)) {
			CommandMessage m = new CommandMessage();
			m.setMessageId(id);
			m.setTitle(title);
			m.setContent(content);
			processMessage(context, m);
		}
	}

	public void processMessage(Context context, CommandMessage commandMessage) {
	}

	public void processMessage(Context context, AppMessage appMessage) {
	}

	public void processMessage(Context context, SptDataMessage sptDataMessage) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
