/*
 * Stand-in for the OPPO (ColorOS) push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): one alias/tag subscription in a callback's list.
 */
package com.coloros.mcssdk.mode;

public class SubscribeResult {

	private String subscribeId;
	private String content;

	public SubscribeResult() {
	}

	public SubscribeResult(String subscribeId, String content) {
		this.subscribeId = subscribeId;
		this.content = content;
	}

	public String getSubscribeId() {
		return subscribeId;
	}

	public void setSubscribeId(String subscribeId) {
		this.subscribeId = subscribeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "SubscribeResult{mSubscribeId='" + subscribeId + "', mContent='" + content + "'}";
	}
}
