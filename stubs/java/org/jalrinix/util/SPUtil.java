// STAND-IN for the streaming library (EasyPusher, not served by any registry here): the push screen's settings.
package org.jalrinix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the live-push screen, kept in the "easypusher" SharedPreferences.
 */
public class SPUtil {

    private static final String NAME = "easypusher";
    private static final String KEY_BACKGROUND_CAMERA = "key_enable_background_camera";
    private static final String KEY_ENABLE_VIDEO = "key_enable_video";
    private static final String KEY_SERVER_IP = "key_server_ip";
    private static final String KEY_SERVER_PORT = "key_server_port";
    private static final String KEY_SERVER_ID = "key_server_id";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Whether a stream keeps pushing from the camera while the screen is in the background. */
    public static void setEnableBackgroundCamera(Context context, boolean enable) {
        prefs(context).edit().putBoolean(KEY_BACKGROUND_CAMERA, enable).apply();
    }

    public static boolean getEnableBackgroundCamera(Context context) {
        return prefs(context).getBoolean(KEY_BACKGROUND_CAMERA, false);
    }

    /** Whether the camera's picture is pushed (false = sound only). */
    public static boolean getEnableVideo(Context context) {
        return prefs(context).getBoolean(KEY_ENABLE_VIDEO, true);
    }

    /** The server and stream id of the last push started (read by Config.getServerURL). */
    public static void saveServer(Context context, String ip, String port, String id) {
        prefs(context).edit().putString(KEY_SERVER_IP, ip).putString(KEY_SERVER_PORT, port)
                .putString(KEY_SERVER_ID, id).apply();
    }

    static String[] getServer(Context context) {
        SharedPreferences p = prefs(context);
        return new String[]{p.getString(KEY_SERVER_IP, ""), p.getString(KEY_SERVER_PORT, Config.DEFAULT_PORT),
                p.getString(KEY_SERVER_ID, "")};
    }
}
