/*
 * Reads three device strings from Build and Settings.Secure, each guarded so that a missing value
 * comes back as "" and callers can join the parts without null checks.
 */
package org.renvomex.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identity parts that App joins (with its pseudo id, imei and oaid) and hashes into
 * User_Device_Unique_ID. Each part is stable on one device; a part that cannot be read is "".
 */
public class SerialInfo {

    /**
     * The hardware serial number, or "" when the system hides it.
     */
    public static String getBuildSerialId() {
        String serial = Build.SERIAL;
        // Build.UNKNOWN is what the system reports when the serial is withheld, so it counts as a
        // missing value.
        if (serial == null || serial.equals(Build.UNKNOWN)) {
            return "";
        }
        return serial;
    }

    /**
     * Settings.Secure.ANDROID_ID of this device, or "".
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The product id: product name plus build id.
     */
    public static String getPid() {
        // Each part is guarded on its own, so a missing product name still leaves the build id in
        // the result.
        String product = Build.PRODUCT == null ? "" : Build.PRODUCT;
        String id = Build.ID == null ? "" : Build.ID;
        return product + id;
    }
}
