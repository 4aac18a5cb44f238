package org.renvomex.wenote.discover;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's media decoder, for the tests and the start command (a Robolectric plugin, named in
 * META-INF/services): Robolectric's MediaPlayer opens only what it is told the length of. Here that
 * length is read from the file itself, fetched from its URL (the backend stand-in) or read from its
 * path: a PCM WAV file or an MP4 file. An rtsp:// stream's length is the range of the SDP that its
 * server answers to DESCRIBE. Any other source, or one that can't be had, can't be opened, as before.
 */
public class MediaDecoder implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaDecoder::open);
    }

    private static ShadowMediaPlayer.MediaInfo open(DataSource source) {
        try {
            // DataSource has no getter for the string it was made from, so its private field is
            // read by reflection. A missing field throws, and the catch turns that into null.
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            String where = (String) f.get(source);
            if (where.startsWith("rtsp://")) {
                long ms = rtspLengthMs(where);
                // A range of 0 ms or less is refused here, while a 0 ms file below still opens.
                return ms <= 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
            }
            byte[] data;
            if (where.startsWith("http://") || where.startsWith("https://")) {
                try (InputStream in = new URL(where).openStream()) {
                    data = in.readAllBytes();
                }
            } else {
                data = Files.readAllBytes(Paths.get(where));
            }
            long ms = durationMs(ByteBuffer.wrap(data));
            return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The range of the stream's SDP (RTSP DESCRIBE) in ms, or -1 when its server has no such stream. */
    private static long rtspLengthMs(String url) throws Exception {
        java.net.URI u = new java.net.URI(url);
        // A URL with no port makes getPort return -1, so the RTSP default 554 is used.
        try (java.net.Socket s = new java.net.Socket(u.getHost(), u.getPort() > 0 ? u.getPort() : 554)) {
            s.getOutputStream().write(("DESCRIBE " + url + " RTSP/1.0\r\nCSeq: 1\r\nAccept: application/sdp\r\n\r\n")
                    .getBytes(java.nio.charset.StandardCharsets.US_ASCII));
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream(),
                    java.nio.charset.StandardCharsets.US_ASCII));
            if (!in.readLine().contains(" 200 ")) {
                return -1;
            }
            int length = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    // 15 is the length of the header name with its colon. A reply without this
                    // header leaves length 0, which gives an empty body and so -1.
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            char[] body = new char[length];
            // read may return fewer chars than asked, so this loops until the whole body is in.
            for (int n = 0; n < length; ) {
                n += in.read(body, n, length - n);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("a=range:npt=0-([0-9.]+)").matcher(new String(body));
            // Only a range that starts at 0 and has a numeric end matches: "a=range:npt=0-12.5"
            // gives 12500 ms, while an open end such as "npt=0-" gives -1.
            return m.find() ? (long) (Double.parseDouble(m.group(1)) * 1000) : -1;
        }
    }

    /** The length in ms of a WAV file (data bytes over bytes a second) or an MP4 file (its mvhd box), else -1. */
    static long durationMs(ByteBuffer b) {
        if (b.limit() > 12 && b.getInt(0) == 0x52494646 && b.getInt(8) == 0x57415645) {
            ByteBuffer le = b.duplicate().order(ByteOrder.LITTLE_ENDIAN);
            long byteRate = 0;
            // Chunks follow the 12-byte header, each being an 8-byte tag and little-endian size
            // plus a body padded to even length: a size of 17 steps 8 + 18 = 26 bytes.
            for (int at = 12; at + 8 <= b.limit(); at += 8 + ((le.getInt(at + 4) + 1) & ~1)) {
                if (b.getInt(at) == 0x666d7420) {
                    byteRate = le.getInt(at + 16) & 0xffffffffL;
                } else if (b.getInt(at) == 0x64617461 && byteRate > 0) {
                    // Data bytes over bytes a second: 16000 bytes at 16000 bytes/s give 1000 ms.
                    // The length chunk counts only after the byte-rate chunk has been seen.
                    return (le.getInt(at + 4) & 0xffffffffL) * 1000 / byteRate;
                }
            }
            return -1;
        }
        int moov = box(b, 0, b.limit(), 0x6d6f6f76);
        int mvhd = moov < 0 ? -1 : box(b, moov + 8, moov + b.getInt(moov), 0x6d766864);
        if (mvhd < 0) {
            return -1;
        }
        // Byte 8 of the box is its version. Version 1 widens the times to 64 bits, which moves the
        // timescale from offset 20 to 28 and the duration to 32.
        boolean v1 = b.get(mvhd + 8) == 1;
        long scale = b.getInt(mvhd + (v1 ? 28 : 20)) & 0xffffffffL;
        long length = v1 ? b.getLong(mvhd + 32) : b.getInt(mvhd + 24) & 0xffffffffL;
        // Duration in timescale units to ms: 3000 units at 600 a second give 5000 ms.
        return scale > 0 ? length * 1000 / scale : -1;
    }

    /** Where the MP4 box of the given type starts between from and to, or -1. */
    private static int box(ByteBuffer b, int from, int to, int type) {
        for (int at = from; at + 8 <= Math.min(to, b.limit()); at += b.getInt(at)) {
            if (b.getInt(at + 4) == type) {
                return at;
            }
            // A size below 8 would not move past the header, so the walk stops here instead of
            // looping or stepping back.
            if (b.getInt(at) < 8) {
                return -1;
            }
        }
        return -1;
    }
}
