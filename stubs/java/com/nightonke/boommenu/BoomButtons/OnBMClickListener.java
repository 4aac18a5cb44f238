/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): a builder's own click listener, called with the button's index.
 */
package com.nightonke.boommenu.BoomButtons;

public interface OnBMClickListener {
	void onBoomButtonClick(int index);
}
