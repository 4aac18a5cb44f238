// STAND-IN for the streaming library (EasyPusher, not served by any registry here): the push's addresses.
package org.jalrinix.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Addresses of the live push: the app gets its server as an rtsp URL ("rtsp://host:port/path/")
 * and pushes to host:port under a stream id; local recordings go to EasyPusher on the storage.
 */
public class Config {

    /** The RTSP port when the URL names none. */
    public static final String DEFAULT_PORT = "554";

    /** Host of an rtsp URL, e.g. "rtsp://1.2.3.4:8554/live/abc" gives "1.2.3.4"; "" when none. */
    public static String getIp(String url) {
        try {
            String host = Uri.parse(url).getHost();
            return host == null ? "" : host;
        } catch (Exception e) {
            return "";
        }
    }

    /** Port of an rtsp URL as text; DEFAULT_PORT when the URL names none. */
    public static String getPort(String url) {
        try {
            int port = Uri.parse(url).getPort();
            return port > 0 ? String.valueOf(port) : DEFAULT_PORT;
        } catch (Exception e) {
            return DEFAULT_PORT;
        }
    }

    /** Folder of local recordings. */
    public static String recordPath() {
        return new File(Environment.getExternalStorageDirectory(), "EasyPusher").getPath();
    }

    /** URL of the stream being pushed, "rtsp://ip:port/id.sdp", from the last push started. */
    public static String getServerURL(Context context) {
        String[] s = SPUtil.getServer(context);
        return "rtsp://" + s[0] + ":" + s[1] + "/" + s[2] + ".sdp";
    }
}
