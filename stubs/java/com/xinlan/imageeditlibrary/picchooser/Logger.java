/*
 * Stand-in for the com.xinlan.imageeditlibrary module (no registry serves it here): writes a
 * message to the Android log.
 */
package com.xinlan.imageeditlibrary.picchooser;

import android.util.Log;

public class Logger {

	private static final String TAG = "imageeditlibrary";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
