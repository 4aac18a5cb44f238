/*
 * Stand-in for the Huawei HMS push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): the result of an HMSAgent.Push call (0 = success), called on the main thread.
 */
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNormalMsgHandler {
	void onResult(int rst);
}
