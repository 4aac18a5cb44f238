// STAND-IN for the streaming library (EasyPusher, not served by any registry here): the camera live push (camera, encoders, Pusher).
package org.jalrinix.push;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalravik.audiorecoder.AudioUnit.AudioEncoder;
import com.dalravik.audiorecoder.AudioUnit.EncoderCallback;

import org.jalrinix.bus.StreamStat;
import org.jalrinix.sw.X264Encoder;
import org.jalrinix.util.SPUtil;

import java.io.IOException;
import java.util.List;

/**
 * The camera live push: the camera's preview (on the screen's SurfaceTexture, or the background
 * service's) is encoded to H.264 by X264Encoder, the microphone (8 kHz mono) to AAC by
 * AudioEncoder, and both go to the server through Pusher. The x264 library is loaded only when the
 * first camera frame of a running push arrives; the preview alone never loads it.
 */
public class MediaStream implements Camera.PreviewCallback {

    private static final String TAG = "MediaStream";
    private static final int FPS = 20;
    private static final int KBPS = 512;
    private static final int SAMPLE_RATE = 8000;
    private static final int AUDIO_CHUNK = 2048;

    private final Context context;
    private final boolean enableVideo;
    private SurfaceTexture surfaceTexture;
    private String recordPath;

    private Camera camera;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int width = 480;
    private int height = 640;
    private int previewWidth;
    private int previewHeight;
    private int displayDegree;
    private boolean previewing;

    private volatile boolean streaming;
    private volatile boolean audioEnabled = true;
    private final Pusher pusher = new Pusher();

    private X264Encoder x264;
    private int x264Width;
    private int x264Height;
    private byte[] h264;
    private final int[] outLen = new int[1];
    private final byte[] keyFrame = new byte[1];

    private AudioEncoder audioEncoder;
    private Thread audioThread;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable statTask = new Runnable() {
        @Override
        public void run() {
            StreamStat stat = pusher.takeStat();
            Log.w(TAG, "fps=" + stat.framePerSecond + " kbps=" + stat.bytesPerSecond * 8 / 1024);
            if (streaming) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public MediaStream(Context context, SurfaceTexture surfaceTexture, boolean enableVideo) {
        this.context = context;
        this.surfaceTexture = surfaceTexture;
        this.enableVideo = enableVideo;
    }

    /** Folder for local recordings of the stream. */
    public void setRecordPath(String path) {
        recordPath = path;
    }

    /** Wanted picture size (portrait numbers as the screen gives them, e.g. 480x640). */
    public void updateResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Rotation of the display in degrees (0, 90, 180, 270). */
    public void setDgree(int degree) {
        displayDegree = degree;
        if (camera != null) {
            setDisplayOrientation();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public void createCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            Log.w(TAG, "camera not opened: " + e);
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            int longSide = Math.max(width, height);
            int shortSide = Math.min(width, height);
            Camera.Size best = null;
            List<Camera.Size> sizes = p.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size s : sizes) {
                    if (best == null || Math.abs(s.width - longSide) + Math.abs(s.height - shortSide)
                            < Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
                        best = s;
                    }
                }
            }
            previewWidth = best != null ? best.width : longSide;
            previewHeight = best != null ? best.height : shortSide;
            p.setPreviewSize(previewWidth, previewHeight);
            p.setPreviewFormat(ImageFormat.YV12);
            List<String> focus = p.getSupportedFocusModes();
            if (focus != null && focus.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(p);
        } catch (Exception e) {
            Log.w(TAG, "camera parameters: " + e);
            previewWidth = Math.max(width, height);
            previewHeight = Math.min(width, height);
        }
        setDisplayOrientation();
    }

    private void setDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {
            return;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + displayDegree) % 360) % 360;
        } else {
            result = (info.orientation - displayDegree + 360) % 360;
        }
        try {
            camera.setDisplayOrientation(result);
        } catch (Exception e) {
            Log.w(TAG, "display orientation: " + e);
        }
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
    }

    public void startPreview() {
        if (camera == null || previewing) {
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            int size = previewWidth * previewHeight * 3 / 2;
            camera.addCallbackBuffer(new byte[size]);
            camera.addCallbackBuffer(new byte[size]);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "preview not started: " + e);
        }
    }

    public void stopPreview() {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.w(TAG, "stopPreview: " + e);
        }
        previewing = false;
    }

    /** Back camera to front and back again; the preview (and a push) go on with the other one. */
    public void switchCamera() {
        boolean wasPreviewing = previewing;
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        createCamera();
        if (wasPreviewing) {
            startPreview();
        }
    }

    public boolean isStreaming() {
        return streaming;
    }

    public boolean getAudioStreamAudioEnabled() {
        return audioEnabled;
    }

    /** Mute (false) sends silence instead of the microphone. */
    public void setAudioStream(boolean enable) {
        audioEnabled = enable;
    }

    public void startStream(String ip, String port, String id, InitCallback callback) {
        if (streaming) {
            return;
        }
        SPUtil.saveServer(context, ip, port, id);
        pusher.start(ip, port, id, callback);
        streaming = true;
        startAudio();
        handler.postDelayed(statTask, 1000);
    }

    public void stopStream() {
        if (!streaming) {
            return;
        }
        streaming = false;
        handler.removeCallbacks(statTask);
        stopAudio();
        pusher.stop();
        synchronized (this) {
            if (x264 != null) {
                x264.close();
                x264 = null;
            }
        }
    }

    public void release() {
        stopStream();
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            if (streaming && enableVideo && data != null) {
                encodeVideo(data);
            }
        } finally {
            if (cam != null) {
                cam.addCallbackBuffer(data);
            }
        }
    }

    private synchronized void encodeVideo(byte[] yv12) {
        if (x264 == null || x264Width != previewWidth || x264Height != previewHeight) {
            if (x264 != null) {
                x264.close();
            }
            x264 = new X264Encoder();
            x264.create(previewWidth, previewHeight, FPS, KBPS);
            x264Width = previewWidth;
            x264Height = previewHeight;
            h264 = new byte[previewWidth * previewHeight * 3 / 2];
        }
        outLen[0] = 0;
        keyFrame[0] = 0;
        x264.encode(yv12, 0, h264, 0, outLen, keyFrame);
        if (outLen[0] > 0) {
            pusher.pushVideo(h264, 0, outLen[0], keyFrame[0] != 0);
        }
    }

    // ------------------------------------------------------------------ audio

    private static boolean hasAacEncoder() {
        try {
            for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (!info.isEncoder()) continue;
                for (String type : info.getSupportedTypes()) {
                    if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(type)) return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void startAudio() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || !hasAacEncoder()) {
            Log.w(TAG, "no microphone or AAC encoder: pushing without sound");
            return;
        }
        audioEncoder = new AudioEncoder(new EncoderCallback() {
            @Override
            public void encodeEnd() {
            }

            @Override
            public void encodeCallback(byte[] aac) {
                if (streaming) {
                    pusher.pushAudio(aac);
                }
            }
        });
        audioEncoder.start();
        final AudioEncoder encoder = audioEncoder;
        audioThread = new Thread("live-audio") {
            @Override
            public void run() {
                AudioRecord record = null;
                try {
                    AudioEncoder.Worker worker = encoder.mWorker;
                    if (worker != null) {
                        worker.join();
                    }
                    int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, Math.max(min, AUDIO_CHUNK * 2));
                    record.startRecording();
                    byte[] pcm = new byte[AUDIO_CHUNK];
                    while (streaming && !isInterrupted()) {
                        int n = record.read(pcm, 0, pcm.length);
                        if (n <= 0) {
                            continue;
                        }
                        byte[] chunk = new byte[n];
                        if (audioEnabled) {
                            System.arraycopy(pcm, 0, chunk, 0, n);
                        }
                        AudioEncoder.Worker w = encoder.mWorker;
                        if (w == null) {
                            break;
                        }
                        w.encode(chunk);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "audio: " + e);
                } finally {
                    if (record != null) {
                        try {
                            record.stop();
                        } catch (Exception ignored) {
                        }
                        record.release();
                    }
                }
            }
        };
        audioThread.start();
    }

    private void stopAudio() {
        if (audioThread != null) {
            audioThread.interrupt();
            try {
                audioThread.join(500);
            } catch (InterruptedException ignored) {
            }
            audioThread = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder = null;
        }
    }
}
