/*
 * Stand-in for com.xw.repo:bubbleseekbar (not served by any registry here): a seek bar (track
 * and thumb, drawn on a Canvas, min 0 to max 100 by default) that reports its progress to an
 * OnProgressChangedListener while dragged (onProgressChanged), on lifting the finger
 * (getProgressOnActionUp) and at the end (getProgressOnFinally). While enableBubble is true a
 * bubble with the value is drawn over the thumb during a drag. Placed in XML layouts, so it
 * has the (Context, AttributeSet) constructor.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {

	public interface OnProgressChangedListener {
		void onProgressChanged(int progress, float progressFloat);

		void getProgressOnActionUp(int progress, float progressFloat);

		void getProgressOnFinally(int progress, float progressFloat);
	}

	/** An OnProgressChangedListener whose callbacks do nothing. */
	public static class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
		@Override
		public void onProgressChanged(int progress, float progressFloat) {
		}

		@Override
		public void getProgressOnActionUp(int progress, float progressFloat) {
		}

		@Override
		public void getProgressOnFinally(int progress, float progressFloat) {
		}
	}

	/** Whether the value bubble is shown over the thumb while dragging. */
	public boolean enableBubble = true;

	private float min = 0f;
	private float max = 100f;
	private float progress = 0f;
	private boolean dragging;
	private OnProgressChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BubbleSeekBar(Context context) {
		this(context, null);
	}

	public BubbleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		this.listener = listener;
	}

	public OnProgressChangedListener getOnProgressChangedListener() {
		return listener;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	public void setMin(float min) {
		this.min = min;
		setProgress(progress);
	}

	public void setMax(float max) {
		this.max = max;
		setProgress(progress);
	}

	public int getProgress() {
		return Math.round(progress);
	}

	public float getProgressFloat() {
		return progress;
	}

	/** Sets the value from code; the listener is told as at the end of a drag. */
	public void setProgress(float value) {
		progress = Math.max(min, Math.min(max, value));
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(getProgress(), progress);
			listener.getProgressOnFinally(getProgress(), progress);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = (int) dp(56);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			h = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(w, h);
	}

	private float left() {
		return getPaddingLeft() + dp(12);
	}

	private float right() {
		return getWidth() - getPaddingRight() - dp(12);
	}

	private float thumbX() {
		float span = max - min;
		float f = span <= 0 ? 0 : (progress - min) / span;
		return left() + f * (right() - left());
	}

	private float valueAt(float x) {
		float w = right() - left();
		float f = w <= 0 ? 0 : (x - left()) / w;
		f = Math.max(0f, Math.min(1f, f));
		return min + f * (max - min);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				moveTo(event.getX());
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					moveTo(event.getX());
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					invalidate();
					if (listener != null) {
						listener.getProgressOnActionUp(getProgress(), progress);
						listener.getProgressOnFinally(getProgress(), progress);
					}
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void moveTo(float x) {
		float value = valueAt(x);
		if (Math.round(value) != Math.round(progress) || value != progress) {
			int before = getProgress();
			progress = value;
			invalidate();
			if (listener != null && getProgress() != before) {
				listener.onProgressChanged(getProgress(), progress);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() - dp(16);
		float tx = thumbX();
		paint.setStrokeWidth(dp(2));
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(tx, cy, right(), cy, paint);
		paint.setColor(Color.parseColor("#FF4081"));
		canvas.drawLine(left(), cy, tx, cy, paint);
		canvas.drawCircle(tx, cy, dp(dragging ? 10 : 7), paint);
		if (enableBubble && dragging) {
			float by = cy - dp(26);
			canvas.drawCircle(tx, by, dp(14), paint);
			paint.setColor(Color.WHITE);
			canvas.drawText(String.valueOf(getProgress()), tx, by + paint.getTextSize() / 3f, paint);
		}
	}
}
