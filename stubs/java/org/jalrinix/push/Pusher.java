// STAND-IN for the RTSP push client and the streaming server (a server): takes the encoded frames, reports the states, drops the data.
package org.jalrinix.push;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jalrinix.bus.StreamStat;

/**
 * STAND-IN for the RTSP push client and the streaming server it talks to (a server: none is
 * reachable from this build). It takes the stream's encoded frames (H.264 from X264Encoder, AAC
 * from AudioEncoder), counts them and reports the states a reachable server gives: 1 connecting and
 * 2 connected when started, 5 pushing at the first frame, 6 disconnected when stopped. The frames
 * themselves are dropped.
 */
public class Pusher {

    private static final String TAG = "Pusher";

    private final Handler main = new Handler(Looper.getMainLooper());
    private InitCallback callback;
    private volatile boolean started;
    private volatile boolean pushing;
    private int frames;
    private int bytes;
    private long statStart;

    public synchronized void start(String ip, String port, String id, InitCallback cb) {
        callback = cb;
        started = true;
        pushing = false;
        frames = 0;
        bytes = 0;
        statStart = System.currentTimeMillis();
        Log.w(TAG, "push to rtsp://" + ip + ":" + port + "/" + id + ".sdp");
        report(1);
        report(2);
    }

    public void pushVideo(byte[] data, int offset, int length, boolean keyFrame) {
        count(length, true);
    }

    public void pushAudio(byte[] data) {
        count(data.length, false);
    }

    private synchronized void count(int length, boolean frame) {
        if (!started) {
            return;
        }
        if (!pushing) {
            pushing = true;
            report(5);
        }
        if (frame) {
            frames++;
        }
        bytes += length;
    }

    /** Frames and bytes per second since the last call. */
    public synchronized StreamStat takeStat() {
        long now = System.currentTimeMillis();
        long ms = Math.max(1, now - statStart);
        StreamStat stat = new StreamStat((int) (frames * 1000L / ms), (int) (bytes * 1000L / ms));
        frames = 0;
        bytes = 0;
        statStart = now;
        return stat;
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            pushing = false;
            report(6);
        }
    }

    private void report(final int code) {
        final InitCallback cb = callback;
        if (cb == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                cb.onCallback(code);
            }
        });
    }
}
