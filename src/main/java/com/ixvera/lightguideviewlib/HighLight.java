/*
 * Collects highlight steps through a chain of setters, then show() builds one HightLightView
 * inside the container chosen by containerOf and displays step 0. Each step is a ViewPosInfo in
 * mViewRects, and the view's step field is the index that onLayout, onDraw and onMaskClick all
 * read. Layout places the step's tip from margins filled by its OnPosCallback. Drawing fills a
 * reused bitmap with the mask colour and lets the LightShape clear the hole. A tap on the mask
 * either advances step or ends the guide.
 */
package com.ixvera.lightguideviewlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A guide overlay: a dark mask laid over the anchor view, with a lit hole (drawn by a LightShape)
 * over each highlighted view and, beside it, a tip layout placed by an OnPosCallback.
 * The overlay goes inside the anchor when that is a FrameLayout; otherwise the anchor is wrapped
 * in a new FrameLayout in its parent, so the tips become part of the anchor's view tree.
 * A tap on the mask shows the next highlight (enableNext) or, after the last, reports the click
 * callback and, with autoRemove, removes the overlay. intercept(true) keeps touches from the
 * views under the mask.
 */
public class HighLight {

    /** Where a highlighted view is (relative to the overlay) and how it is shown. */
    public static class ViewPosInfo {
        /**
         * -1 or 0 means the step has no tip layout; showStep inflates only other ids.
         */
        public int layoutId = -1;
        /**
         * Recomputed from the view's window position on every layout and draw of the step, so the
         * hole follows a view that has moved.
         */
        public RectF rectF;
        /**
         * Replaced by a fresh MarginInfo with every side at -1 on each layout, before the
         * OnPosCallback fills it.
         */
        public MarginInfo marginInfo;
        public View view;
        public OnPosCallback onPosCallback;
        public LightShape lightShape;
    }

    /** Margins of a tip layout inside the overlay (-1 = not set). */
    public static class MarginInfo {
        public float topMargin = -1;
        public float leftMargin = -1;
        public float rightMargin = -1;
        public float bottomMargin = -1;
    }

    /** Draws the lit hole of one highlighted view with the given (clearing) paint. */
    public interface LightShape {
        void shape(ViewPosInfo viewPosInfo, Canvas canvas, Paint paint);
    }

    /**
     * Places a tip: rightMargin/bottomMargin are the distances from the view's right/bottom edge
     * to the overlay's right/bottom edge, rectF the view's box in the overlay.
     */
    public interface OnPosCallback {
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    private final Context mContext;
    private View mAnchor;
    private final List<ViewPosInfo> mViewRects = new ArrayList<ViewPosInfo>();
    private boolean mIntercept = true;
    private boolean mAutoRemove = true;
    private boolean mNext;
    private OnClickCallback mClickCallback;
    private HightLightView mHightLightView;
    /**
     * Filled into the whole mask bitmap before each draw; the hole is then cleared out of it.
     */
    private final int mMaskColor = 0xCC000000;

    /**
     * Only an Activity context gives a default anchor, its content view. Any other context leaves
     * mAnchor null, and show() does nothing until anchor() sets one.
     */
    public HighLight(Context context) {
        mContext = context;
        if (context instanceof android.app.Activity) {
            mAnchor = ((android.app.Activity) context).findViewById(android.R.id.content);
        }
    }

    /**
     * A null anchor keeps the current one, so the default from the constructor survives.
     */
    public HighLight anchor(View anchor) {
        if (anchor != null) {
            mAnchor = anchor;
        }
        return this;
    }

    public HighLight intercept(boolean intercept) {
        mIntercept = intercept;
        return this;
    }

    public HighLight autoRemove(boolean autoRemove) {
        mAutoRemove = autoRemove;
        return this;
    }

    public HighLight enableNext() {
        mNext = true;
        return this;
    }

    /**
     * Steps are shown in the order of these calls; a null view is skipped, so the later steps move
     * up one index.
     */
    public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback onPosCallback, LightShape lightShape) {
        if (view == null) {
            return this;
        }
        ViewPosInfo info = new ViewPosInfo();
        info.layoutId = decorLayoutId;
        info.view = view;
        info.onPosCallback = onPosCallback;
        info.lightShape = lightShape;
        mViewRects.add(info);
        return this;
    }

    public HighLight setClickCallback(OnClickCallback clickCallback) {
        mClickCallback = clickCallback;
        return this;
    }

    /**
     * Runs once per overlay: a second call while one is shown returns at once. With no steps the
     * mask is drawn with no hole and no tip.
     */
    public void show() {
        if (mHightLightView != null || mAnchor == null) {
            return;
        }
        ViewGroup container = containerOf(mAnchor);
        if (container == null) {
            return;
        }
        mHightLightView = new HightLightView(mContext, container);
        // Added last, so the overlay is drawn above every other child of the container and gets
        // touches first.
        container.addView(mHightLightView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHightLightView.showStep(0);
    }

    /** Takes the overlay away; does nothing when it is not shown. */
    public void remove() {
        if (mHightLightView == null) {
            return;
        }
        // Only the overlay is detached; the container, including any wrapper, stays in the tree.
        ViewGroup parent = (ViewGroup) mHightLightView.getParent();
        if (parent != null) {
            parent.removeView(mHightLightView);
        }
        mHightLightView = null;
    }

    /** The FrameLayout the overlay goes into: the anchor itself, or a wrapper put around it. */
    private ViewGroup containerOf(View anchor) {
        // A FrameLayout anchor already stacks its children, so the overlay can go straight in.
        if (anchor instanceof FrameLayout) {
            return (ViewGroup) anchor;
        }
        ViewGroup parent = (ViewGroup) anchor.getParent();
        if (parent == null) {
            // A detached ViewGroup anchor takes the overlay directly; a detached plain view gives
            // no container, and show() gives up.
            return anchor instanceof ViewGroup ? (ViewGroup) anchor : null;
        }
        // The wrapper takes the anchor's index and layout params, so the parent lays it out where
        // the anchor was, and the anchor fills the wrapper.
        int index = parent.indexOfChild(anchor);
        ViewGroup.LayoutParams lp = anchor.getLayoutParams();
        parent.removeViewAt(index);
        FrameLayout wrapper = new FrameLayout(mContext);
        wrapper.addView(anchor, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(wrapper, index, lp);
        return wrapper;
    }

    private void onMaskClick() {
        // Advances only with enableNext and a further step. Example with three steps: taps at step
        // 0 and 1 move on, while a tap at step 2 finds 3 < 3 false and ends the guide. Without
        // enableNext the first tap ends it.
        if (mHightLightView != null && mNext && mHightLightView.step + 1 < mViewRects.size()) {
            mHightLightView.showStep(mHightLightView.step + 1);
            return;
        }
        if (mClickCallback != null) {
            mClickCallback.onClick();
        }
        if (mAutoRemove) {
            remove();
        }
    }

    /** The mask with its hole and the tip of the current step. */
    private class HightLightView extends FrameLayout {
        /**
         * The FrameLayout this overlay fills; rectOf measures positions against it.
         */
        final ViewGroup container;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int step;
        Bitmap maskBitmap;

        HightLightView(Context context, ViewGroup container) {
            super(context);
            this.container = container;
            // A ViewGroup skips onDraw by default, and the mask is painted there, so drawing must
            // be turned on.
            setWillNotDraw(false);
            // CLEAR makes every pixel the LightShape draws transparent in the mask bitmap, which
            // is what cuts the hole.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStyle(Paint.Style.FILL);
        }

        /**
         * Drops the previous step's tip before inflating this one, so at most one child exists and
         * onLayout can treat child 0 as the tip.
         */
        void showStep(int index) {
            step = index;
            removeAllViews();
            if (index < mViewRects.size()) {
                ViewPosInfo info = mViewRects.get(index);
                if (info.layoutId != -1 && info.layoutId != 0) {
                    // Inflating against this parent without attaching resolves the layout's own
                    // params, which the next line then replaces with wrap_content.
                    View tip = LayoutInflater.from(getContext()).inflate(info.layoutId, this, false);
                    addView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
            // Layout places the new tip and the redraw moves the hole; both read the new step.
            requestLayout();
            invalidate();
        }

        /** Box of the highlighted view of a step, in this overlay's coordinates. */
        private RectF rectOf(ViewPosInfo info) {
            int[] a = new int[2];
            int[] b = new int[2];
            // Both positions are in window coordinates, so their difference is the view's offset
            // in the container. For example, (100, 300) minus (0, 75) gives left 100 and top 225.
            info.view.getLocationInWindow(a);
            container.getLocationInWindow(b);
            float left = a[0] - b[0];
            float top = a[1] - b[1];
            return new RectF(left, top, left + info.view.getWidth(), top + info.view.getHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (step < mViewRects.size() && getChildCount() > 0) {
                ViewPosInfo info = mViewRects.get(step);
                info.rectF = rectOf(info);
                // A fresh MarginInfo starts every side at -1, so any side a callback leaves alone
                // counts as unset.
                info.marginInfo = new MarginInfo();
                if (info.onPosCallback != null) {
                    // The callback gets the gaps from the view's right and bottom edges to the
                    // overlay's edges.
                    info.onPosCallback.getPos(getWidth() - info.rectF.right, getHeight() - info.rectF.bottom,
                            info.rectF, info.marginInfo);
                }
                View tip = getChildAt(0);
                MarginInfo m = info.marginInfo;
                int w = tip.getMeasuredWidth();
                int h = tip.getMeasuredHeight();
                // leftMargin wins over rightMargin, and topMargin over bottomMargin; with neither
                // set, the tip sits at 0. Example: overlay width 1080, rightMargin 180 and tip
                // width 300 give left 1080 - 180 - 300 = 600, so the tip's right edge lines up at
                // 900.
                int left = m.leftMargin >= 0 ? (int) m.leftMargin
                        : (m.rightMargin >= 0 ? (int) (getWidth() - m.rightMargin - w) : 0);
                int top = m.topMargin >= 0 ? (int) m.topMargin
                        : (m.bottomMargin >= 0 ? (int) (getHeight() - m.bottomMargin - h) : 0);
                // Clamps the tip inside the overlay; a tip wider or taller than the overlay is put
                // at 0.
                left = Math.max(0, Math.min(left, Math.max(0, getWidth() - w)));
                top = Math.max(0, Math.min(top, Math.max(0, getHeight() - h)));
                tip.layout(left, top, left + w, top + h);
            } else {
                // This step has no tip, so plain FrameLayout layout applies.
                super.onLayout(changed, l, t, r, b);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            // Before the first layout the size is 0, and a bitmap of that size cannot be created.
            if (w <= 0 || h <= 0) {
                return;
            }
            // The bitmap is reused while the size stays the same and made anew after a size
            // change.
            if (maskBitmap == null || maskBitmap.getWidth() != w || maskBitmap.getHeight() != h) {
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            // Refilling every frame wipes the previous hole before the current one is cut.
            maskBitmap.eraseColor(mMaskColor);
            if (step < mViewRects.size()) {
                ViewPosInfo info = mViewRects.get(step);
                info.rectF = rectOf(info);
                if (info.lightShape != null) {
                    // The shape draws on a canvas over the bitmap, so CLEAR empties mask pixels
                    // rather than the view's own canvas.
                    info.lightShape.shape(info, new Canvas(maskBitmap), paint);
                }
            }
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without intercept the touch passes on after the down, so the tap counts there.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || (!mIntercept && event.getAction() == MotionEvent.ACTION_DOWN)) {
                onMaskClick();
            }
            // True consumes the whole gesture, so the up event arrives here and the views under
            // the mask get nothing; false lets the down event go through to them.
            return mIntercept;
        }
    }
}
