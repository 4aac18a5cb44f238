/*
 * Keeps the zoom level in mScale and the matching transform in the parent's user matrix. Pinch and
 * double tap change both together, while a drag only moves the matrix. Gestures are ignored during
 * transforms, and transformOut sets the level back to 1 before the parent resets the matrix.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * The full-screen picture viewer: SmoothImageView's zoom-in/zoom-out transforms plus pinch to
 * zoom (1x to 4x), dragging a zoomed picture, and double tap to switch between 1x and 2x.
 */
public class ZoomImageView extends SmoothImageView {

    private static final float MAX_SCALE = 4f;

    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The new level is clamped to 1..4 and the factor is recomputed from it, so the
                // matrix gets only the step actually taken. At 3.5, a pinch factor of 1.5 gives a
                // target of 4 and a factor of 4/3.5 ≈ 1.14.
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
                factor = target / mScale;
                mScale = target;
                getUserMatrix().postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1x the matrix is reset outright. This drops any drag offset and rounding
                // from repeated scaling, so the picture sits fitted again.
                if (mScale == 1f) {
                    getUserMatrix().reset();
                }
                invalidate();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging works only when zoomed. The distances are negated because
                // GestureDetector reports them as the last point minus the new one.
                if (mScale > 1f) {
                    getUserMatrix().postTranslate(-distanceX, -distanceY);
                    invalidate();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap zooms to 2x around the tapped point, or returns from any zoom to
                // fitted.
                if (mScale > 1f) {
                    mScale = 1f;
                    getUserMatrix().reset();
                } else {
                    mScale = 2f;
                    getUserMatrix().postScale(2f, 2f, e.getX(), e.getY());
                }
                invalidate();
                return true;
            }
        });
    }

    @Override
    public void transformOut() {
        // mScale must return to 1 along with the parent's matrix reset; otherwise the next pinch
        // would clamp against a stale level.
        mScale = 1f;
        super.transformOut();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are consumed without reaching the detectors during a transform and after a
        // finished transformOut, so gestures cannot change the matrix then.
        if (isTransforming()) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
