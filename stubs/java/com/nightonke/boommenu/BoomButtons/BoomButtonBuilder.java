/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): what a button builder keeps (image, texts, colour, listener) and how it builds the view.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;

public abstract class BoomButtonBuilder {

	protected int normalImageRes = 0;
	protected int normalTextRes = 0;
	protected CharSequence normalText;
	protected int subNormalTextRes = 0;
	protected CharSequence subNormalText;
	protected int textSize = 0;
	protected int pieceColor = 0xFFFFFFFF;
	protected OnBMClickListener listener;

	public int pieceColor(Context context) {
		return pieceColor;
	}

	public int getPieceColor() {
		return pieceColor;
	}

	protected abstract BoomButton newButton(Context context);

	/** Builds the button view for position index. */
	public BoomButton build(Context context, int index) {
		BoomButton b = newButton(context);
		CharSequence label = normalText != null ? normalText
				: (normalTextRes != 0 ? context.getString(normalTextRes) : null);
		CharSequence sub = subNormalText != null ? subNormalText
				: (subNormalTextRes != 0 ? context.getString(subNormalTextRes) : null);
		b.setUp(index, normalImageRes, label, sub, textSize, pieceColor, listener);
		return b;
	}
}
