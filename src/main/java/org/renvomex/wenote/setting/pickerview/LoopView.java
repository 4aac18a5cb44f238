/*
 * Draws a vertical wheel of strings in which scrollY, counted in pixels from item 0, decides which
 * row sits in the middle band. Drags change scrollY directly through the GestureDetector, while
 * flings, taps and settling animate it with an OverScroller that computeScroll reads on each
 * frame. When the gesture and any animation have ended, settle first animates to the nearest row
 * and, once that animation finishes, stores the row in selectedItem and posts the listener call.
 * itemHeight, twice the text size, is shared by measuring, drawing and all scroll arithmetic, so
 * setTextSize reshapes all three.
 */
package org.renvomex.wenote.setting.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: the items scroll vertically, the one in the middle band is the selected one
 * (darker, between two lines). Dragging or flinging moves the wheel and it settles on an item;
 * a tap above or below the middle moves to the tapped item. Each time it settles on an item
 * other than the previous one the listener gets that item's index. setInitPosition selects an
 * item without calling the listener. The wheel does not wrap around.
 */
public class LoopView extends View {

    /**
     * Rows the wheel asks to be tall: the height onMeasure wants is seven item heights.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final List<String> items = new ArrayList<String>();
    private OnItemSelectedListener listener;
    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private float textSizePx;
    private float itemHeight;
    /**
     * Item i is exactly in the middle when scrollY equals i * itemHeight; clamp keeps it between 0
     * and maxScroll().
     */
    private int scrollY;                     // pixels scrolled from item 0
    /**
     * Changes only through setItems, setInitPosition and reportIfChanged, never during a drag.
     */
    private int selectedItem;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * While a finger is down, a finished fling does not settle; the lift does that.
     */
    private boolean touching;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        paintOuter.setColor(0xFFAFAFAF);
        paintOuter.setTextAlign(Paint.Align.CENTER);
        paintCenter.setColor(0xFF313131);
        paintCenter.setTextAlign(Paint.Align.CENTER);
        paintLine.setColor(0xFFC5C5C5);
        // Must run before anything uses itemHeight: at density and font scale 1, 16 sp gives 16 px
        // text, 32 px rows and a 224 px tall wheel.
        setTextSize(16);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A finger landing on a moving wheel stops it where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which brings later items toward
                // the middle.
                scrollY = clamp((int) (scrollY + distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated for the same reason: an upward flick has negative velocityY
                // and must increase scrollY; the bounds keep the fling inside the list.
                scroller.fling(0, scrollY, 0, (int) -velocityY, 0, 0, 0, maxScroll());
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float offset = e.getY() - getHeight() / 2f;
                // The tap's distance from the middle in whole rows: with 32 px rows a tap 70 px
                // below the middle rounds 2.19 to 2 and moves two items on.
                int steps = Math.round(offset / itemHeight);
                smoothScrollToIndex(selectedIndexForScroll(scrollY) + steps);
                return true;
            }
        });
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // The old selection is kept if it still fits: 5 stays 5 in a list of 10, becomes 2 in a
        // list of 3, and an empty list gives 0.
        selectedItem = Math.max(0, Math.min(selectedItem, items.size() - 1));
        scrollY = (int) (selectedItem * itemHeight);
        requestLayout();
        invalidate();
    }

    /** Selects the item at position (kept inside the list) without calling the listener. */
    public void setInitPosition(int position) {
        if (items.isEmpty()) {
            // With no items yet the position is kept as given, and a later setItems clamps it to
            // that list.
            selectedItem = Math.max(0, position);
        } else {
            selectedItem = Math.max(0, Math.min(position, items.size() - 1));
        }
        // Stops any running animation, whose end would otherwise settle elsewhere and report a
        // change.
        scroller.forceFinished(true);
        scrollY = (int) (selectedItem * itemHeight);
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        if (size > 0) {
            textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
            paintOuter.setTextSize(textSizePx * 0.85f);
            paintCenter.setTextSize(textSizePx);
            itemHeight = textSizePx * 2f;
            // The same item stays in the middle at the new row height.
            scrollY = (int) (selectedItem * itemHeight);
            requestLayout();
            invalidate();
        }
    }

    /** Index of the selected item. */
    public int getSelectedItem() {
        return selectedItem;
    }

    private int maxScroll() {
        // The scroll that centres the last item; 0 for an empty or one-item list.
        return (int) (Math.max(0, items.size() - 1) * itemHeight);
    }

    private int clamp(int y) {
        return Math.max(0, Math.min(y, maxScroll()));
    }

    private int selectedIndexForScroll(int y) {
        if (itemHeight <= 0 || items.isEmpty()) {
            return 0;
        }
        // The nearest row: scrollY 50 with 32 px rows gives round(1.56) = 2.
        return Math.max(0, Math.min(Math.round(y / itemHeight), items.size() - 1));
    }

    private void smoothScrollToIndex(int index) {
        index = Math.max(0, Math.min(index, items.size() - 1));
        int target = (int) (index * itemHeight);
        // A 250 ms animation from the current scroll to the row's exact scroll; computeScroll
        // applies it frame by frame.
        scroller.startScroll(0, scrollY, 0, target - scrollY, 250);
        postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel leaves touches to the views behind it.
        if (items.isEmpty()) {
            return false;
        }
        // Runs first, so a fling started by this ACTION_UP has already made the scroller busy when
        // the lift is handled below.
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            // With no fling running the wheel settles at once; otherwise computeScroll settles
            // when the fling ends.
            if (scroller.isFinished()) {
                settle();
            }
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollY = clamp(scroller.getCurrY());
            invalidate();
            if (scroller.isFinished()) {
                // A fling that ends under a held finger waits for the lift to settle.
                if (!touching) {
                    settle();
                }
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Two passes: the first animates to the nearest row; when that animation ends computeScroll
     * calls settle again, which finds scrollY on the row and reports it.
     */
    private void settle() {
        int index = selectedIndexForScroll(scrollY);
        int target = (int) (index * itemHeight);
        // Less than a pixel off counts as arrived, since index * itemHeight is truncated to an
        // int.
        if (Math.abs(target - scrollY) >= 1) {
            smoothScrollToIndex(index);
        } else {
            scrollY = target;
            reportIfChanged(index);
        }
    }

    private void reportIfChanged(final int index) {
        if (index != selectedItem) {
            selectedItem = index;
            if (listener != null) {
                // Posted, so the listener runs after the current touch or frame has been handled;
                // settling back onto the same row calls nothing.
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onItemSelected(index);
                    }
                });
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Seven rows tall when the parent allows it; the width comes from the parent.
        int wanted = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty() || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, paintLine);
        canvas.drawLine(0, bottom, getWidth(), bottom, paintLine);

        // One row beyond each edge is included so that partly visible rows are drawn; e.g. scrollY
        // 320, 112 px half-height and 32 px rows give rows 5 to 15, cut to the list's end.
        int first = (int) Math.floor((scrollY - centerY) / itemHeight) - 1;
        int last = (int) Math.ceil((scrollY + centerY) / itemHeight) + 1;
        for (int i = Math.max(0, first); i <= Math.min(items.size() - 1, last); i++) {
            // The row's centre: at scrollY = i * itemHeight item i lands on centerY.
            float y = centerY + i * itemHeight - scrollY;
            // Only the row within half an item of the middle gets the darker, larger paint.
            Paint p = Math.abs(y - centerY) < itemHeight / 2f ? paintCenter : paintOuter;
            // Moves the baseline by half of ascent plus descent so the text is vertically centred
            // on y.
            float baseline = y - (p.descent() + p.ascent()) / 2f;
            canvas.drawText(items.get(i), centerX, baseline, p);
        }
    }
}
