/*
 * Decodes the bytes once per setMovieByteArray call into either a Movie or a Bitmap, and keeps at
 * most one of them. onMeasure and onDraw both read the picture's size through the same two
 * helpers, so whichever picture was decoded drives both layout and drawing. An animated picture
 * redraws itself about every 50ms while the view is visible, choosing the frame from the time
 * since its first draw.
 */
package org.renvomex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a picture given as bytes: an animated GIF plays in a loop, any other picture (or a GIF
 * the platform cannot play) is shown still. The picture is scaled to fit the view and centred.
 */
public class GifView extends View {

    private Movie mMovie;
    private Bitmap mBitmap;
    /**
     * Zero means no frame has been drawn yet; onDraw then takes the current time as the start of
     * the loop.
     */
    private long mMovieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovieByteArray(byte[] bytes) {
        mMovie = null;
        mBitmap = null;
        mMovieStart = 0;
        if (bytes != null && bytes.length > 0) {
            if (isGif(bytes)) {
                try {
                    Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
                    // A Movie with no size is treated as unplayable, and the still decoder below
                    // is used instead.
                    if (movie != null && movie.width() > 0 && movie.height() > 0) {
                        mMovie = movie;
                    }
                } catch (Throwable e) {
                    mMovie = null;
                }
            }
            if (mMovie == null) {
                mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        }
        requestLayout();
        invalidate();
    }

    private static boolean isGif(byte[] b) {
        // Checks only the three leading signature letters, and requires more than three bytes.
        return b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F';
    }

    private int contentWidth() {
        return mMovie != null ? mMovie.width() : (mBitmap != null ? mBitmap.getWidth() : 0);
    }

    private int contentHeight() {
        return mMovie != null ? mMovie.height() : (mBitmap != null ? mBitmap.getHeight() : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The content's pixel size is multiplied by density: a 100x50 picture at density 2 asks
        // for 200x100, which resolveSize then fits to the parent's spec.
        int w = (int) (contentWidth() * density);
        int h = (int) (contentHeight() * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cw = contentWidth();
        int ch = contentHeight();
        if (cw <= 0 || ch <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fits and centres the picture: in a 300x300 view, a 100x50 picture gets scale min(3, 6) =
        // 3, is drawn at 300x150, with left 0 and top (300 - 150) / 2 = 75.
        float scale = Math.min((float) getWidth() / cw, (float) getHeight() / ch);
        float left = (getWidth() - cw * scale) / 2f;
        float top = (getHeight() - ch * scale) / 2f;
        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        if (mMovie != null) {
            long now = SystemClock.uptimeMillis();
            if (mMovieStart == 0) {
                mMovieStart = now;
            }
            int duration = mMovie.duration();
            // Guards the modulo below, which would divide by zero for a zero duration.
            if (duration <= 0) {
                duration = 1000;
            }
            // Loops the animation: 2350ms after the start, with a 1000ms duration, the frame at
            // 350ms is shown.
            mMovie.setTime((int) ((now - mMovieStart) % duration));
            mMovie.draw(canvas, 0, 0);
            canvas.restore();
            if (getVisibility() == VISIBLE) {
                postInvalidateDelayed(50);
            }
            return;
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.restore();
    }
}
