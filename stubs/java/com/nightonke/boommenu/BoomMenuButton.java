/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): a round button that
 * draws one small piece per added button; clicked (or boom()), it shows the added buttons in a
 * plain dialog, and a click on one calls the builder's listener and the OnBoomListener with its
 * index. Optionally draggable. Placed in XML layouts, so it has the (Context, AttributeSet)
 * constructor.
 */
package com.nightonke.boommenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.BoomButtonBuilder;

import java.util.ArrayList;
import java.util.List;

public class BoomMenuButton extends View {

	private final ArrayList<BoomButtonBuilder> builders = new ArrayList<BoomButtonBuilder>();
	private final ArrayList<PointF> customButtonPlacePositions = new ArrayList<PointF>();
	private ButtonEnum buttonEnum = ButtonEnum.Unknown;
	private OnBoomListener onBoomListener;
	private boolean draggable = false;
	private Dialog dialog;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private float downRawX, downRawY, startTx, startTy;
	private boolean dragging;

	public BoomMenuButton(Context context) {
		this(context, null);
	}

	public BoomMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boom();
			}
		});
	}

	public void setButtonEnum(ButtonEnum buttonEnum) {
		this.buttonEnum = buttonEnum;
		invalidate();
	}

	public ButtonEnum getButtonEnum() {
		return buttonEnum;
	}

	public void addBuilder(BoomButtonBuilder builder) {
		builders.add(builder);
		invalidate();
	}

	public void clearBuilders() {
		builders.clear();
		invalidate();
	}

	public List<BoomButtonBuilder> getBuilders() {
		return builders;
	}

	public void setOnBoomListener(OnBoomListener onBoomListener) {
		this.onBoomListener = onBoomListener;
	}

	public OnBoomListener getOnBoomListener() {
		return onBoomListener;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public boolean isDraggable() {
		return draggable;
	}

	/** Kept for callers; the plain dialog lists the buttons in builder order. */
	public ArrayList<PointF> getCustomButtonPlacePositions() {
		return customButtonPlacePositions;
	}

	public boolean isBoomed() {
		return dialog != null && dialog.isShowing();
	}

	/** Shows the added buttons. */
	public void boom() {
		if (builders.isEmpty() || isBoomed()) {
			return;
		}
		Context context = getContext();
		if (onBoomListener != null) {
			// The show callbacks fire around a plain dialog.show(), with no animation between
			// them, unlike the library, which calls onBoomWillShow before its boom animation and
			// onBoomDidShow after it.
			onBoomListener.onBoomWillShow();
		}
		final Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(buttonEnum == ButtonEnum.Ham ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		box.setGravity(Gravity.CENTER);
		box.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < builders.size(); i++) {
			final BoomButton button = builders.get(i).build(context, i);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
					button.callListener();
					if (onBoomListener != null) {
						onBoomListener.onClicked(index, button);
					}
				}
			});
			LinearLayout.LayoutParams lp = buttonEnum == ButtonEnum.Ham
					? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			box.addView(button, lp);
		}
		if (buttonEnum == ButtonEnum.Ham) {
			ScrollView scroll = new ScrollView(context);
			scroll.addView(box);
			d.setContentView(scroll);
		} else {
			d.setContentView(box);
		}
		if (d.getWindow() != null) {
			d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		d.setCanceledOnTouchOutside(true);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (onBoomListener != null) {
					onBoomListener.onBackgroundClick();
				}
			}
		});
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (onBoomListener != null) {
					// Both hide callbacks run back to back on dismiss here, unlike the library,
					// where the hide animation runs between onBoomWillHide and onBoomDidHide.
					onBoomListener.onBoomWillHide();
					onBoomListener.onBoomDidHide();
				}
			}
		});
		dialog = d;
		d.show();
		if (onBoomListener != null) {
			onBoomListener.onBoomDidShow();
		}
	}

	/** Hides the shown buttons. */
	public void reboom() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!draggable) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				startTx = getTranslationX();
				startTy = getTranslationY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downRawX;
				float dy = event.getRawY() - downRawY;
				if (!dragging && Math.hypot(dx, dy) > touchSlop) {
					dragging = true;
					setPressed(false);
				}
				if (dragging) {
					setTranslationX(startTx + dx);
					setTranslationY(startTy + dy);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = Util.dp2px(48);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = w / 2f, cy = h / 2f, r = Math.min(w, h) / 2f;
		if (buttonEnum != ButtonEnum.Ham) {
			paint.setColor(Color.parseColor("#FF4081"));
			canvas.drawCircle(cx, cy, r, paint);
		}
		int n = Math.max(1, builders.size());
		for (int i = 0; i < n; i++) {
			paint.setColor(builders.isEmpty() ? Color.WHITE : builders.get(i).getPieceColor());
			if (buttonEnum == ButtonEnum.Ham) {
				float pieceH = r / 5f;
				float gap = pieceH;
				float total = n * pieceH + (n - 1) * gap;
				float top = cy - total / 2f + i * (pieceH + gap);
				canvas.drawRect(cx - r * 0.6f, top, cx + r * 0.6f, top + pieceH, paint);
			} else {
				double angle = 2 * Math.PI * i / n - Math.PI / 2;
				float pr = n == 1 ? 0 : r / 2.5f;
				canvas.drawCircle(cx + (float) (pr * Math.cos(angle)), cy + (float) (pr * Math.sin(angle)), r / 6f, paint);
			}
		}
	}
}
