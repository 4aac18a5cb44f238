/*
 * Stand-in for the OPPO (ColorOS) push SDK (a vendor jar no registry serves here; a push service is a server that commands devices, and none is reachable): the answers of PushManager calls (code 0 = success), called on the main thread.
 */
package com.coloros.mcssdk.callback;

import com.coloros.mcssdk.mode.SubscribeResult;

import java.util.List;

public interface PushCallback {

	void onRegister(int code, String registerId);

	void onUnRegister(int code);

	void onGetAliases(int code, List<SubscribeResult> list);

	void onSetAliases(int code, List<SubscribeResult> list);

	void onUnsetAliases(int code, List<SubscribeResult> list);

	void onSetTags(int code, List<SubscribeResult> list);

	void onUnsetTags(int code, List<SubscribeResult> list);

	void onGetTags(int code, List<SubscribeResult> list);

	void onGetPushStatus(int code, int status);

	void onGetNotificationStatus(int code, int status);

	void onSetPushTime(int code, String result);
}
