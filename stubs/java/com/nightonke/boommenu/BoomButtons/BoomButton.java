/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): one button of the menu, a plain row/column with an image and its texts, built in code.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class BoomButton extends LinearLayout {

	protected final ImageView image;
	protected final TextView text;
	protected final TextView subText;
	protected int index;
	protected int pieceColor;
	protected OnBMClickListener listener;

	protected BoomButton(Context context, int orientation) {
		super(context);
		setOrientation(orientation);
		setGravity(Gravity.CENTER_VERTICAL | (orientation == VERTICAL ? Gravity.CENTER_HORIZONTAL : 0));
		int pad = dp(10);
		setPadding(pad, pad, pad, pad);
		image = new ImageView(context);
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		subText = new TextView(context);
		subText.setTextColor(Color.DKGRAY);
		setClickable(true);
	}

	protected int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				getResources().getDisplayMetrics());
	}

	void setUp(int index, int imageRes, CharSequence label, CharSequence subLabel, int textSizeSp,
			int pieceColor, OnBMClickListener listener) {
		this.index = index;
		this.pieceColor = pieceColor;
		this.listener = listener;
		if (imageRes != 0) {
			image.setImageResource(imageRes);
		}
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(pieceColor == Color.WHITE ? Color.LTGRAY : pieceColor);
		image.setBackground(bg);
		text.setText(label);
		if (textSizeSp > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		}
		subText.setText(subLabel);
		subText.setVisibility(subLabel == null ? GONE : VISIBLE);
	}

	public int getIndex() {
		return index;
	}

	public int getPieceColor() {
		return pieceColor;
	}

	public TextView getTextView() {
		return text;
	}

	public TextView getSubTextView() {
		return subText;
	}

	public ImageView getImageView() {
		return image;
	}

	/** Calls the builder's own listener, if any. */
	public void callListener() {
		if (listener != null) {
			listener.onBoomButtonClick(index);
		}
	}
}
