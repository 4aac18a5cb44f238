/*
 * Stand-in for the Ximalaya open SDK (a vendor jar no registry serves here; its audio service cannot be reached): the answer to a CommonRequest call, delivered on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

	void onSuccess(T object);

	void onError(int code, String message);
}
