/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): a round image with its text below it.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

public class TextOutsideCircleButton extends BoomButton {

	public TextOutsideCircleButton(Context context) {
		super(context, VERTICAL);
		addView(image, new LayoutParams(dp(56), dp(56)));
		text.setGravity(Gravity.CENTER);
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		subText.setVisibility(GONE);
		addView(subText);
	}

	public static class Builder extends BoomButtonBuilder {

		public Builder normalImageRes(int normalImageRes) {
			this.normalImageRes = normalImageRes;
			return this;
		}

		public Builder normalTextRes(int normalTextRes) {
			this.normalTextRes = normalTextRes;
			return this;
		}

		public Builder normalText(String normalText) {
			this.normalText = normalText;
			return this;
		}

		public Builder textSize(int textSize) {
			this.textSize = textSize;
			return this;
		}

		public Builder pieceColor(int pieceColor) {
			this.pieceColor = pieceColor;
			return this;
		}

		public Builder listener(OnBMClickListener listener) {
			this.listener = listener;
			return this;
		}

		@Override
		protected BoomButton newButton(Context context) {
			return new TextOutsideCircleButton(context);
		}
	}
}
