/*
 * Lets a list row slide its first child left to uncover its second child, using ViewDragHelper.
 * Touches pass through onInterceptTouchEvent and onTouchEvent into the helper, and its callback
 * clamps and moves both children as one strip. On release it picks open() or close(), which start
 * a slide that computeScroll carries on frame by frame. When the content's left edge reaches 0 or
 * -deleteWidth, the state flips, the listener is told and SwipeLayoutManager is updated. Child
 * references and sizes are re-read on inflate, size change and layout.
 */
package org.renvomex.utils.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row that reveals buttons by swiping left. Its first child is the row's content, its
 * second child the button area, laid out right of the content and pulled in with it. A swipe
 * past half of the button width (or a quick fling) opens the row, otherwise it snaps back.
 * Only one row is open at a time (SwipeLayoutManager); touching another row closes the open one.
 * The listener gets onOpen/onClose with this view's tag.
 */
public class SwipeLayout extends FrameLayout {

    public interface OnSwipeStateChangeListener {
        void onOpen(Object tag);

        void onClose(Object tag);
    }

    enum SwipeState {
        Open, Close
    }

    private View contentView;
    private View deleteView;
    private int deleteWidth;
    private int deleteHeight;
    private int contentWidth;
    private ViewDragHelper viewDragHelper;
    /**
     * Changed only in onViewPositionChanged at the two end positions; onLayout reads it to place
     * an open row again at its open offset.
     */
    private SwipeState currentState = SwipeState.Close;
    private OnSwipeStateChangeListener listener;
    /**
     * Position of the previous touch event, updated on each MOVE, so each delta runs from the last
     * event and not from the first DOWN.
     */
    private float downX, downY;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The callback field's initializer has already run after super(), so the helper gets a
        // non-null callback here.
        viewDragHelper = ViewDragHelper.create(this, callback);
    }

    public void setOnSwipeStateChangeListener(OnSwipeStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        // With fewer than two children deleteView stays null, and tryCaptureView then refuses
        // every drag.
        contentView = getChildCount() > 0 ? getChildAt(0) : null;
        deleteView = getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        findChildren();
        if (deleteView != null) {
            deleteHeight = deleteView.getMeasuredHeight();
            deleteWidth = deleteView.getMeasuredWidth();
        }
        contentWidth = contentView != null ? contentView.getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        findChildren();
        if (contentView == null) {
            return;
        }
        contentWidth = contentView.getMeasuredWidth();
        // Example: a 720px content and a 120px button, open, give content -120..600 and button
        // 600..720.
        int offset = currentState == SwipeState.Open && deleteView != null ? -deleteView.getMeasuredWidth() : 0;
        contentView.layout(offset, 0, offset + contentWidth, contentView.getMeasuredHeight());
        if (deleteView != null) {
            deleteWidth = deleteView.getMeasuredWidth();
            deleteHeight = deleteView.getMeasuredHeight();
            int l = contentView.getRight();
            deleteView.layout(l, 0, l + deleteWidth, deleteHeight);
        }
    }

    private final ViewDragHelper.Callback callback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return deleteView != null && (child == contentView || child == deleteView);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range lets the helper start a horizontal drag even when the touch lands on
            // clickable children.
            return deleteWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (child == contentView) {
                // Content left stays in [-deleteWidth, 0] and the button's left in
                // [contentWidth-deleteWidth, contentWidth], so both cover the same span.
                if (left > 0) left = 0;
                if (left < -deleteWidth) left = -deleteWidth;
            } else if (child == deleteView) {
                if (left > contentWidth) left = contentWidth;
                if (left < contentWidth - deleteWidth) left = contentWidth - deleteWidth;
            }
            return left;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (changedView == contentView) {
                // The helper moves only the captured child; the other is shifted by the same dx so
                // the two stay joined.
                deleteView.layout(deleteView.getLeft() + dx, deleteView.getTop() + dy,
                        deleteView.getRight() + dx, deleteView.getBottom() + dy);
            } else if (changedView == deleteView) {
                contentView.layout(contentView.getLeft() + dx, contentView.getTop() + dy,
                        contentView.getRight() + dx, contentView.getBottom() + dy);
            }
            // Comparing with currentState makes the listener fire once per arrival at an end, not
            // on every frame spent there.
            if (contentView.getLeft() == 0 && currentState != SwipeState.Close) {
                currentState = SwipeState.Close;
                if (listener != null) {
                    listener.onClose(getTag());
                }
                SwipeLayoutManager.getInstance().clearCurrentLayout();
            } else if (contentView.getLeft() == -deleteWidth && currentState != SwipeState.Open) {
                currentState = SwipeState.Open;
                if (listener != null) {
                    listener.onOpen(getTag());
                }
                SwipeLayoutManager.getInstance().setSwipeLayout(SwipeLayout.this);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // xvel is in pixels per second: a fling faster than 800 to the left opens and one
            // faster than 800 to the right closes. Slower releases go by position: with
            // deleteWidth 120 the limit is -60, so left -70 opens and -50 closes.
            if (xvel < -800 || (xvel <= 800 && contentView.getLeft() < -deleteWidth / 2)) {
                open();
            } else {
                close();
            }
        }
    };

    public void open() {
        if (contentView == null || deleteView == null) {
            return;
        }
        viewDragHelper.smoothSlideViewTo(contentView, -deleteWidth, contentView.getTop());
        // smoothSlideViewTo only starts the slide; the invalidate brings computeScroll, which
        // keeps the animation running.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    public void close() {
        if (contentView == null) {
            return;
        }
        viewDragHelper.smoothSlideViewTo(contentView, 0, contentView.getTop());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public void computeScroll() {
        // True while the slide is still moving, so another frame is asked for; the slide stops
        // when it returns false.
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A row that left the window settles no more: the manager forgets it if it is the open one.
        if (SwipeLayoutManager.getInstance().isShouldSwipe(this)) {
            SwipeLayoutManager.getInstance().clearCurrentLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper sees every event first, so it records the DOWN even when the result is
        // overridden below.
        boolean result = viewDragHelper.shouldInterceptTouchEvent(ev);
        if (!SwipeLayoutManager.getInstance().isShouldSwipe(this)) {
            // Another row is open: this touch only closes it.
            SwipeLayoutManager.getInstance().closeCurrentLayout();
            // Intercepting sends this gesture to onTouchEvent, which consumes it without starting
            // a drag.
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!SwipeLayoutManager.getInstance().isShouldSwipe(this)) {
            // Keeps the parent list from taking over a gesture that only closes the other row.
            requestDisallowInterceptTouchEvent(true);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                float delatX = moveX - downX;
                float delatY = moveY - downY;
                if (Math.abs(delatX) > Math.abs(delatY)) {
                    // A sideways move belongs to this row, not to the list's scrolling.
                    requestDisallowInterceptTouchEvent(true);
                }
                downX = moveX;
                downY = moveY;
                break;
        }
        // Every event, DOWN included, reaches the helper; returning true keeps the rest of the
        // gesture coming to this view.
        viewDragHelper.processTouchEvent(event);
        return true;
    }
}
