/*
 * Writes and reads string values in the one private preferences file named by SETTING; both
 * methods open the file by that name, so every key shares one namespace.
 */
package org.renvomex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings kept in one private SharedPreferences file of the app
 * (guide "known" flags, the service grid order, weight and stride).
 */
public class SharedPrefsUtil {

    /**
     * Both methods open the file by this name, so changing it leaves every earlier value unread.
     */
    public static final String SETTING = "wenote_settings";

    /**
     * Stores value under key; commit() so a reader right after sees it.
     */
    public static void putValue(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread and blocks until the write is done, unlike
        // apply().
        editor.commit();
    }

    /**
     * Returns the stored value, or defValue when the key was never stored.
     */
    public static String getValue(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
