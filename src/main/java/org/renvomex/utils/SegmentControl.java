/*
 * Draws a row of equal segments, one per entry of mTexts, inside a rounded frame and fills the
 * segment at mSelectedIndex. onMeasure asks for 90 dp per segment by 32 dp. onDraw paints in a
 * fixed order: the white background, the filled selected segment, the outline and dividers, then
 * the centred labels. onTouchEvent turns a finger lift into a segment index. That index is the
 * only state that touch and drawing share: a new index triggers invalidate() and then the
 * listener, and a tap on the segment already selected changes nothing.
 */
package org.renvomex.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import org.renvomex.wenote.R;

/**
 * A segmented switch: a row of equal segments in a rounded frame, one of them selected (filled).
 * The labels come from the layout attribute sc_texts ("First|Second"); without it
 * there are two unnamed segments. A tap on another segment selects it and reports its index.
 */
public class SegmentControl extends View {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    /**
     * Two empty labels until sc_texts replaces them, so a control with no attribute still measures
     * and draws two segments.
     */
    private String[] mTexts = { "", "" };
    /**
     * Starts at 0, the first segment; onTouchEvent is the only code that changes it.
     */
    private int mSelectedIndex;
    /**
     * Used for the selected fill, the outline, the dividers and the unselected labels; the
     * selected label is drawn white instead.
     */
    private int mColor = 0xFF4DBA7A;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnSegmentControlClickListener mListener;

    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
            String texts = a.getString(R.styleable.SegmentControl_sc_texts);
            // split takes a regular expression, so the bar is escaped; "Day|Week|Month" gives
            // three segments.
            if (texts != null && texts.length() > 0) {
                mTexts = texts.split("\\|");
            }
            // The TypedArray goes back to the system once it has been read, so it must not be
            // touched after this line.
            a.recycle();
        }
        // Labels are drawn at each segment's centre x, which needs centred alignment.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 14 sp converted to pixels, so the labels follow the user's font scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int h = (int) (32 * density);
        // For three labels at density 2 this asks for 3 * 90 * 2 = 540 px by 64 px; resolveSize
        // keeps the request unless the parent's spec is exact or smaller.
        int w = (int) (mTexts.length * 90 * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // At least one pixel, so the outline stays visible at densities below 1.
        float stroke = Math.max(1, density);
        float w = getWidth(), h = getHeight();
        int n = mTexts.length;
        // Nothing to draw before layout or with no labels; this also keeps the division by n below
        // from running with zero.
        if (w <= 0 || h <= 0 || n == 0) {
            return;
        }
        float radius = 4 * density;
        // Equal share per segment: a 540 px view with three labels gives segW 180.
        float segW = w / n;

        // Inset by half the stroke so an outline drawn centred on this rectangle stays inside the
        // view.
        mRect.set(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The selected segment, clipped to the rounded frame.
        canvas.save();
        // Keeps only the selected column of the whole rounded rectangle, so an end segment takes
        // the frame's rounded corners while inner edges stay square; with segW 180 and index 1 the
        // clip runs from x 180 to 360.
        canvas.clipRect(segW * mSelectedIndex, 0, segW * (mSelectedIndex + 1), h);
        mPaint.setColor(mColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        canvas.restore();

        // Back to STROKE for the outline and dividers; the next onDraw sets FILL again before the
        // background.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        for (int i = 1; i < n; i++) {
            canvas.drawLine(segW * i, 0, segW * i, h, mPaint);
        }

        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline below
        // mid-height by the amount that centres the glyphs vertically.
        float baseline = h / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < n; i++) {
            mTextPaint.setColor(i == mSelectedIndex ? Color.WHITE : mColor);
            canvas.drawText(mTexts[i], segW * i + segW / 2, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled control leaves the event unhandled.
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            // Index from x over the segment width: x 400 on a 540 px view with three labels gives
            // 400 / 180 = 2; the clamp below keeps a lift past either edge on the first or last
            // segment.
            int index = (int) (event.getX() / (getWidth() / (float) mTexts.length));
            index = Math.max(0, Math.min(index, mTexts.length - 1));
            if (index != mSelectedIndex) {
                mSelectedIndex = index;
                // The new selection is repainted before the listener runs, so the listener sees
                // the control already changed.
                invalidate();
                if (mListener != null) {
                    mListener.onSegmentControlClick(index);
                }
            }
        }
        // Every event is consumed, ACTION_DOWN included, which is what makes the view receive the
        // later ACTION_UP.
        return true;
    }
}
