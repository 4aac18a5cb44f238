// STAND-IN for the RTSP push client and the streaming server (a server): takes the encoded frames, reports the states, keeps the data and serves it to viewers.
package org.jalrinix.push;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jalrinix.bus.StreamStat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the RTSP push client and the streaming server it talks to (a server: none is
 * reachable from this build). It takes the stream's encoded frames (H.264 from X264Encoder, AAC
 * from AudioEncoder), counts them and reports the states a reachable server gives: 1 connecting and
 * 2 connected when started, 5 pushing at the first frame, 6 disconnected when stopped.
 * <p>
 * The server's part: each push is kept under its stream id, with the times of its first and last
 * data. A server listens at the push's host and port (RTSP) and serves the stream to viewers at
 * rtsp://host:port/path/ID.sdp, and a pushed file also at ID.livemp4: DESCRIBE answers the
 * stream's SDP, whose range is the length kept so far; PLAY answers the data kept so far.
 */
public class Pusher {

    private static final String TAG = "Pusher";

    private final Handler main = new Handler(Looper.getMainLooper());
    private InitCallback callback;
    private volatile boolean started;
    private volatile boolean pushing;
    private int frames;
    private Stream stream;
    private int bytes;
    private long statStart;

    public synchronized void start(String ip, String port, String id, InitCallback cb) {
        callback = cb;
        started = true;
        pushing = false;
        frames = 0;
        bytes = 0;
        statStart = System.currentTimeMillis();
        stream = serve(ip, port, id);
        Log.w(TAG, "push to rtsp://" + ip + ":" + port + "/" + id + ".sdp");
        report(1);
        report(2);
    }

    public void pushVideo(byte[] data, int offset, int length, boolean keyFrame) {
        count(data, offset, length, true);
    }

    public void pushAudio(byte[] data) {
        count(data, 0, data.length, false);
    }

    private synchronized void count(byte[] data, int offset, int length, boolean frame) {
        if (!started) {
            return;
        }
        stream.keep(data, offset, length);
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

    // ------------------------------------------------------------------ the server

    /** What the server keeps of one push. */
    private static class Stream {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        long first;
        long last;

        synchronized void keep(byte[] b, int offset, int length) {
            long now = android.os.SystemClock.elapsedRealtime();
            if (data.size() == 0) {
                first = now;
            }
            last = now;
            data.write(b, offset, length);
        }

        synchronized long lengthMs() {
            return data.size() == 0 ? 0 : last - first + 100;
        }

        synchronized byte[] bytes() {
            return data.toByteArray();
        }
    }

    private static final Map<String, Stream> streams = new HashMap<>();
    private static final Map<String, ServerSocket> servers = new HashMap<>();

    /**
     * The stream kept under id (its last path segment: the camera pushes to /ID.sdp, a file to
     * /path/ID.sdp), with a server listening at host:port (started at its first push).
     */
    private static Stream serve(String host, String port, String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        synchronized (streams) {
            String at = host + ":" + port;
            if (!servers.containsKey(at)) {
                try {
                    final ServerSocket server = new ServerSocket();
                    server.setReuseAddress(true);
                    server.bind(new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(port)));
                    servers.put(at, server);
                    Thread t = new Thread("rtsp-server " + at) {
                        @Override
                        public void run() {
                            while (true) {
                                try {
                                    final Socket viewer = server.accept();
                                    new Thread("rtsp-viewer") {
                                        @Override
                                        public void run() {
                                            answer(viewer);
                                        }
                                    }.start();
                                } catch (IOException e) {
                                    return;
                                }
                            }
                        }
                    };
                    t.setDaemon(true);
                    t.start();
                } catch (IOException | RuntimeException e) {
                    Log.w(TAG, "no streaming server at " + at + ": " + e);
                }
            }
            Stream s = streams.get(id);
            if (s == null) {
                s = new Stream();
                streams.put(id, s);
            }
            return s;
        }
    }

    /** Answers a viewer's RTSP requests (DESCRIBE, PLAY, TEARDOWN, others with their CSeq) until it leaves. */
    private static void answer(Socket viewer) {
        try (Socket v = viewer) {
            InputStream in = v.getInputStream();
            OutputStream out = v.getOutputStream();
            while (true) {
                String request = readLine(in);
                if (request == null) {
                    return;
                }
                if (request.isEmpty()) {
                    continue;
                }
                String cseq = "0";
                for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                    if (line.toLowerCase().startsWith("cseq:")) {
                        cseq = line.substring(5).trim();
                    }
                }
                String[] parts = request.split(" ");
                String method = parts[0];
                String path = parts.length > 1 ? parts[1] : "";
                String name = path.substring(path.lastIndexOf('/') + 1);
                int dot = name.lastIndexOf('.');
                String ext = dot < 0 ? "" : name.substring(dot);
                Stream s;
                synchronized (streams) {
                    s = ext.equals(".sdp") || ext.equals(".livemp4") ? streams.get(name.substring(0, dot)) : null;
                }
                byte[] body = new byte[0];
                String head = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n";
                if (s == null && (method.equals("DESCRIBE") || method.equals("PLAY"))) {
                    head = "RTSP/1.0 404 Not Found\r\nCSeq: " + cseq + "\r\n";
                } else if (method.equals("DESCRIBE")) {
                    body = ("v=0\r\no=- 0 0 IN IP4 " + v.getLocalAddress().getHostAddress() + "\r\ns=" + name
                            + "\r\nt=0 0\r\na=range:npt=0-" + s.lengthMs() / 1000.0 + "\r\nm=video 0 RTP/AVP 96\r\n"
                            + "a=rtpmap:96 H264/90000\r\na=control:track1\r\n").getBytes(StandardCharsets.US_ASCII);
                    head += "Content-Base: " + path + "/\r\nContent-Type: application/sdp\r\n";
                } else if (method.equals("PLAY")) {
                    body = s.bytes();
                    head += "Range: npt=0-" + s.lengthMs() / 1000.0 + "\r\nContent-Type: application/octet-stream\r\n";
                }
                out.write((head + "Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
                if (method.equals("TEARDOWN")) {
                    return;
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "viewer: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return c == -1 && b.length() == 0 ? null : b.toString();
    }
}
