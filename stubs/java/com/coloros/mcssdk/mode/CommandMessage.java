/*
 * Stand-in for the OPPO (ColorOS) push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): the answer to a command (register, alias...).
 */
package com.coloros.mcssdk.mode;

public class CommandMessage {

	private String messageId;
	private String title;
	private String content;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
