/*
 * Draws its state from a single boolean and turns each tap into a request to the listener, which
 * decides whether to apply it. Measurement defaults to 52 by 32 dp. Drawing scales the track and
 * knob to whatever size the layout gives.
 */
package org.renvomex.wenote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob (green track when on).
 * A tap does not change the state by itself: it asks the listener through toggleToOn or
 * toggleToOff, and the listener applies the change with toggleSwitch (or leaves it, to refuse).
 * Without a listener a tap switches directly. setOpened sets the state without any callback.
 */
public class SwitchView extends View {

    private static final int COLOR_ON = 0xFF4DBA7A;
    private static final int COLOR_OFF = 0xFFE5E5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOpened;
    /**
     * The default listener accepts every request, so the switch toggles immediately until a real
     * listener replaces it.
     */
    private OnStateChangedListener listener = new OnStateChangedListener() {
        @Override
        public void toggleToOn(SwitchView view) {
            toggleSwitch(true);
        }

        @Override
        public void toggleToOff(SwitchView view) {
            toggleSwitch(false);
        }
    };

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int w = (int) (52 * density);
        int h = (int) (32 * density);
        // An exact width is used as given. Otherwise the width is capped at the default: at
        // density 2 with AT_MOST 300px, resolveSize gives 104 and the minimum stays 104.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : resolveSize(w, widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(width, w);
        }
        // Height follows the same rule, giving 64px at density 2 when not exact.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : Math.min(resolveSize(h, heightMeasureSpec), h);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The track is at most 60% of the width and is centred vertically. For 104×64 it is
        // min(64, 62.4) = 62.4 high, so top = 0.8.
        float trackH = Math.min(h, w * 0.6f);
        float top = (h - trackH) / 2;
        rect.set(0, top, w, top + trackH);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOpened ? COLOR_ON : COLOR_OFF);
        // A corner radius of half the track height gives rounded ends.
        canvas.drawRoundRect(rect, trackH / 2, trackH / 2, paint);

        // The knob is 6% of the track height smaller than the ends. For a track height of 62.4:
        // 31.2 − 3.744 = 27.456.
        float r = trackH / 2 - trackH * 0.06f;
        // The centre sits half a track height in from the chosen edge, so the knob lines up with
        // that rounded end.
        float cx = isOpened ? w - trackH / 2 : trackH / 2;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, h / 2, r, paint);
        // A 1px translucent black ring over the white fill outlines the knob against the light off
        // colour.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(0x33000000);
        canvas.drawCircle(cx, h / 2, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled lets the touch go to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming DOWN is required to receive the matching UP.
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // The super call runs any OnClickListener and the accessibility click event before the
        // state request.
        super.performClick();
        if (isOpened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return true;
    }

    /** Applies a state asked for by a tap (the listener's answer). */
    public void toggleSwitch(boolean open) {
        // Skips the redraw when the requested state is already current.
        if (isOpened != open) {
            isOpened = open;
            invalidate();
        }
    }

    /** Sets the state without telling the listener. */
    public void setOpened(boolean isOpened) {
        this.isOpened = isOpened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        // A null argument is ignored and the current listener is kept.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }
}
