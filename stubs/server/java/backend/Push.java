package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the push server behind the vendor push services: the backend hands it a message
 * for an alias, and the message waits in an in-JVM mailbox until a device that registered the
 * alias takes it (the device side is the push stand-in com.xiaomi.mipush.sdk.MiPushClient in
 * stubs/java). The mailbox is kept in the System properties as plain JDK objects under
 * "wenote.push.mailbox" (alias -> payloads, locked on itself), because Robolectric loads the app
 * in a class loader of its own per test class; a registered device leaves a Runnable under
 * "wenote.push.doorbell", run after each new message.
 */
final class Push {

	static final String MAILBOX = "wenote.push.mailbox";
	static final String DOORBELL = "wenote.push.doorbell";

	private Push() {
	}

	@SuppressWarnings("unchecked")
	static void send(String alias, String payload) {
		Map<String, List<String>> box = (Map<String, List<String>>) System.getProperties()
				.computeIfAbsent(MAILBOX, k -> new HashMap<String, List<String>>());
		synchronized (box) {
			box.computeIfAbsent(alias, k -> new ArrayList<>()).add(payload);
		}
		// The doorbell runs at once on the sending thread, whereas the real vendor push services
		// deliver over the network.
		Object bell = System.getProperties().get(DOORBELL);
		if (bell instanceof Runnable) {
			((Runnable) bell).run();
		}
	}

	/** Drops every waiting message (the backend's state is loaded afresh). */
	static void clear() {
		System.getProperties().remove(MAILBOX);
	}
}
