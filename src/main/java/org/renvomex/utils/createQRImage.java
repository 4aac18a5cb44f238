/*
 * Encodes text with zxing's QRCodeWriter at the requested pixel size, maps each module of the
 * returned BitMatrix to the dark or the light colour, and sets the bitmap on the ImageView. All of
 * the work happens in the constructor, and a failed encode leaves the view's current image as it
 * was.
 */
package org.renvomex.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code of text into the given ImageView (kept in sweepIV for the caller to place).
 * The code is width_dp x height_dp, turned into pixels with the screen density scale; its dark
 * modules are black and its light modules take bgColor (an RGB value; without alpha it is made
 * opaque). The highest error correction is used, so a logo may cover the centre.
 */
public class createQRImage {

    public ImageView sweepIV;

    public createQRImage(ImageView imageView, int width_dp, int height_dp, float scale, int bgColor, String text) {
        this.sweepIV = imageView;
        // +0.5f rounds to the nearest pixel: 99 dp at scale 1.5 is 148.5, which becomes 149.
        int width = (int) (width_dp * scale + 0.5f);
        int height = (int) (height_dp * scale + 0.5f);
        // A top byte of 0 means no alpha was given: 0xEEEEEE becomes 0xFFEEEEEE.
        int light = (bgColor >>> 24) == 0 ? (0xFF000000 | bgColor) : bgColor;
        Bitmap bitmap = createQRBitmap(text, width, height, 0xFF000000, light);
        if (bitmap != null) {
            sweepIV.setImageBitmap(bitmap);
        }
    }

    /**
     * The QR bitmap of text, or null for empty text, a zero size or text too long to encode.
     */
    private static Bitmap createQRBitmap(String text, int width, int height, int darkColor, int lightColor) {
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // Lets text outside ASCII be encoded as UTF-8 bytes.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H restores the most damaged modules, which needs more modules for the same
            // text and so fits less text.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A quiet zone of one module instead of zxing's default four.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // QRCodeWriter returns at least the requested size, and more when the code has more
            // modules than there are pixels, so the bitmap takes its size from the matrix rather
            // than from width and height.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major order: pixel (x, y) goes to y * w + x, which matches setPixels
                    // with stride w below.
                    pixels[y * w + x] = matrix.get(x, y) ? darkColor : lightColor;
                }
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);
            return bmp;
        } catch (WriterException e) {
            return null;
        }
    }
}
