// STAND-IN for the streaming library (EasyPusher, not served by any registry here): the service that keeps a camera push going in the background.
package org.jalrinix.easypusher;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.jalrinix.push.MediaStream;

/**
 * Keeps the camera live push (MediaStream) alive while its screen is away: the screen hands its
 * MediaStream over, and when it leaves with a push running activePreview() moves the camera
 * preview onto an off-screen texture of the service; inActivePreview() ends that when the screen
 * takes the preview back. Stopping the service ends the push.
 */
public class BackgroundCameraService extends Service {

    private static final String TAG = "BackgroundCameraService";

    private final IBinder binder = new LocalBinder();
    private MediaStream mediaStream;
    private SurfaceTexture backgroundTexture;

    public class LocalBinder extends Binder {
        public BackgroundCameraService getService() {
            return BackgroundCameraService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(MediaStream stream) {
        mediaStream = stream;
    }

    /** Preview (and so the push) goes on without a screen. */
    public void activePreview() {
        if (mediaStream == null) {
            return;
        }
        if (backgroundTexture == null) {
            backgroundTexture = new SurfaceTexture(0);
        }
        mediaStream.stopPreview();
        mediaStream.setSurfaceTexture(backgroundTexture);
        mediaStream.startPreview();
        Log.w(TAG, "camera preview kept in the background");
    }

    /** The screen has taken the preview back; the off-screen texture is dropped. */
    public void inActivePreview() {
        if (backgroundTexture != null) {
            backgroundTexture.release();
            backgroundTexture = null;
        }
    }

    @Override
    public void onDestroy() {
        if (mediaStream != null) {
            mediaStream.release();
            mediaStream = null;
        }
        inActivePreview();
        super.onDestroy();
    }
}
