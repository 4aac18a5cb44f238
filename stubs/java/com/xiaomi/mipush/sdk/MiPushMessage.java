/*
 * Stand-in for the Xiaomi MiPush SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): one pushed message, Serializable so it travels in an Intent (extra "key_message").
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only some of the SDK message's fields are kept; the SDK's class also carries topic, category
	 * and notification settings, which this stub lacks.
	 */
	private String messageId;
	private String content;
	private String title;
	private String description;
	private String alias;
	private boolean passThrough;
	private HashMap<String, String> extra = new HashMap<String, String>();

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isPassThrough() {
		return passThrough;
	}

	public void setPassThrough(boolean passThrough) {
		this.passThrough = passThrough;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return "messageId={" + messageId + "},passThrough={" + passThrough + "},alias={" + alias
				+ "},content={" + content + "},description={" + description + "},title={" + title + "}";
	}
}
