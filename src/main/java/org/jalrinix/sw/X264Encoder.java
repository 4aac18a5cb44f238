/*
 * Wraps the native "x264enc" library: create stores a native encoder handle in mHandle, and encode
 * and close both pass it on, so create must run before either.
 */
package org.jalrinix.sw;

public class X264Encoder {
    private long mHandle;

    static {
        System.loadLibrary("x264enc");
    }

    private static native void create(int w, int h, int x264_mode, int x264_speed, int x264_colorspace, int x264_fps, int x264_kbps, long[] handle);

    private static native int encode(long mHandle, byte[] yv12, int offset, byte[] out, int outOffset, int[] outLen, byte[] keyFrame);

    private static native void close(long mHandle);

    public void create(int w, int h, int fps, int kbps) {
        long[] handle = new long[1];
        // Mode 3, speed 7 and colorspace 0 are fixed here; the native call returns the new handle
        // in handle[0].
        create(w, h, 3, 7, 0, fps, kbps, handle);
        mHandle = handle[0];
    }


    public int encode(byte[] yv12, int offset, byte[] out, int outOffset, int[] outLen, byte[] keyFrame) {
        return encode(mHandle, yv12, offset, out, outOffset, outLen, keyFrame);
    }


    public void close() {
        close(mHandle);
    }
}
