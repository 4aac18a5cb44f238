/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): a wide row: image, then text over sub text.
 */
package com.nightonke.boommenu.BoomButtons;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

public class HamButton extends BoomButton {

	public HamButton(Context context) {
		super(context, HORIZONTAL);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(dp(12), 0, 0, 0);
		texts.addView(text);
		texts.addView(subText);
		addView(image, new LayoutParams(dp(48), dp(48)));
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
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

		public Builder subNormalTextRes(int subNormalTextRes) {
			this.subNormalTextRes = subNormalTextRes;
			return this;
		}

		public Builder subNormalText(String subNormalText) {
			this.subNormalText = subNormalText;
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
			return new HamButton(context);
		}
	}
}
