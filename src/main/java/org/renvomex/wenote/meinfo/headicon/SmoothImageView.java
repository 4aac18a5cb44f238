/*
 * Drives each transform from onDraw. transformIn and transformOut only set the state and a start
 * flag; the next draw that has a picture and a size starts a 300 ms animator, which moves
 * mFraction between 0 and 1 and redraws on each step. Every draw derives the picture box, the
 * scale and the black backdrop's opacity from that fraction, so setOriginalInfo must be called
 * before a transform starts. When the animator ends, finishTransform returns the view to normal
 * after growing in, holds it at fraction 0 after shrinking out, and then calls the listener.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

/**
 * A full-screen ImageView that grows its picture out of the on-screen box of the thumbnail that
 * was tapped (transformIn, mode 1) and shrinks it back into that box (transformOut, mode 2),
 * telling the TransformListener when each transform has finished. setOriginalInfo gives the
 * thumbnail box: width, height and its left/top on the screen. Between transforms the picture is
 * shown centred and fitted; subclasses may add their own matrix on top (getUserMatrix).
 */
public class SmoothImageView extends ImageView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_TRANSFORM_IN = 1;
    public static final int STATE_TRANSFORM_OUT = 2;

    /**
     * The thumbnail box is in screen coordinates. onDraw turns it into view coordinates by
     * subtracting this view's own screen location.
     */
    private int mOriginalWidth;
    private int mOriginalHeight;
    private int mOriginalLocationX;
    private int mOriginalLocationY;

    private int mState = STATE_NORMAL;
    /**
     * Set by the transform methods and cleared by the draw that starts the animator, so each
     * request starts at most one animation, and only once there is something to draw.
     */
    private boolean mTransformStart;
    private float mFraction = 1f;       // 0 = thumbnail box, 1 = full screen
    private ValueAnimator mAnimator;
    private TransformListener mTransformListener;
    private final Matrix mMatrix = new Matrix();
    /**
     * Applied after fitting and only in the normal state, so zoom does not disturb a transform.
     */
    private final Matrix mUserMatrix = new Matrix();
    private final RectF mTmpRect = new RectF();

    public SmoothImageView(Context context) {
        this(context, null);
    }

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setOriginalInfo(int width, int height, int locationX, int locationY) {
        mOriginalWidth = width;
        mOriginalHeight = height;
        mOriginalLocationX = locationX;
        mOriginalLocationY = locationY;
    }

    /** Grows the picture from the thumbnail box to the full view at the next draw. */
    public void transformIn() {
        mState = STATE_TRANSFORM_IN;
        // The animator is not started here because the view may not be laid out yet; onDraw starts
        // it once a size is known.
        mTransformStart = true;
        // With a fraction of 0, the very next frame shows the picture in the thumbnail box, before
        // the first animator update.
        mFraction = 0f;
        invalidate();
    }

    /** Shrinks the picture back into the thumbnail box, then reports mode 2. */
    public void transformOut() {
        mState = STATE_TRANSFORM_OUT;
        mTransformStart = true;
        // The zoom is dropped, so a later return to the normal state starts from the plain fitted
        // picture.
        mUserMatrix.reset();
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            // Nothing on screen to animate: the transform is over at once.
            post(new Runnable() {
                @Override
                public void run() {
                    finishTransform(STATE_TRANSFORM_OUT);
                }
            });
            return;
        }
        invalidate();
    }

    public void setOnTransformListener(TransformListener listener) {
        mTransformListener = listener;
    }

    /** Extra scaling/translation applied after fitting (used for zooming). */
    protected Matrix getUserMatrix() {
        return mUserMatrix;
    }

    protected boolean isTransforming() {
        return mState != STATE_NORMAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // The animator is started from the draw, where the size and screen location needed for the
        // box are valid.
        if (mState != STATE_NORMAL && mTransformStart) {
            mTransformStart = false;
            startAnimation(mState);
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a ColorDrawable, cannot be fitted, so it is
        // drawn without updating the matrix.
        if (dw <= 0 || dh <= 0) {
            super.onDraw(canvas);
            return;
        }

        // The box the picture is drawn in for the current fraction.
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // sx and sy are the thumbnail's top-left corner in this view's coordinates.
        float sx = mOriginalLocationX - loc[0];
        float sy = mOriginalLocationY - loc[1];
        float f = mState == STATE_NORMAL ? 1f : mFraction;
        // Example: a 100x100 thumbnail at view coordinates (50, 400) in a 1080x1920 view with f =
        // 0.5 gives left 25, top 200, right 150*0.5+540 = 615 and bottom 500*0.5+960 = 1210. At f
        // = 0 the box is the thumbnail; at f = 1 it is the whole view.
        float left = sx * (1 - f);
        float top = sy * (1 - f);
        float right = (sx + mOriginalWidth) * (1 - f) + getWidth() * f;
        float bottom = (sy + mOriginalHeight) * (1 - f) + getHeight() * f;
        mTmpRect.set(left, top, right, bottom);

        // Crop-fill the small box, fit the full view, in between move from one to the other.
        float bw = Math.max(1f, mTmpRect.width());
        float bh = Math.max(1f, mTmpRect.height());
        // fill covers the box and fit shows the whole picture. For example, a 2000x1000 picture in
        // a 100x100 box gives fill 0.1 and fit 0.05.
        float fill = Math.max(bw / dw, bh / dh);
        float fit = Math.min(bw / dw, bh / dh);
        float scale = fill * (1 - f) + fit * f;
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // The scaled picture is centred on the box; with fill, the overflow is cut off by the
        // clipRect below.
        mMatrix.postTranslate(mTmpRect.centerX() - dw * scale / 2, mTmpRect.centerY() - dh * scale / 2);
        if (mState == STATE_NORMAL) {
            // User zoom is concatenated after fitting, so its pivots are in view coordinates, like
            // gesture focus points.
            mMatrix.postConcat(mUserMatrix);
        }
        setImageMatrix(mMatrix);

        // The backdrop fades with the fraction: opaque black in full screen, transparent in the
        // thumbnail box, and alpha 127 at f = 0.5.
        int alpha = (int) (255 * f);
        canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        canvas.save();
        if (mState != STATE_NORMAL) {
            // During a transform the clip hides the parts of the filled picture outside the box;
            // in the normal state a zoomed picture may use the whole view.
            canvas.clipRect(mTmpRect);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    private void startAnimation(final int state) {
        // Any running animator is cancelled so that only one drives mFraction.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = state == STATE_TRANSFORM_IN ? ValueAnimator.ofFloat(0f, 1f) : ValueAnimator.ofFloat(1f, 0f);
        mAnimator.setDuration(300);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishTransform(state);
            }
        });
        mAnimator.start();
    }

    private void finishTransform(int state) {
        if (state == STATE_TRANSFORM_IN) {
            // After growing in, the view returns to normal, which lets touches through in
            // subclasses and applies the user matrix.
            mFraction = 1f;
            mState = STATE_NORMAL;
        } else {
            // After shrinking out the state stays TRANSFORM_OUT at fraction 0, so later draws keep
            // the picture in the thumbnail box and isTransforming stays true.
            mFraction = 0f;
        }
        invalidate();
        if (mTransformListener != null) {
            mTransformListener.onTransformComplete(state);
        }
    }

    public interface TransformListener {
        /** mode 1: transformIn finished; mode 2: transformOut finished. */
        void onTransformComplete(int mode);
    }
}
