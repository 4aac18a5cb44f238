/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): callbacks of a BoomMenuButton (a button was clicked, the menu shows/hides).
 */
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

public interface OnBoomListener {

	void onClicked(int index, BoomButton boomButton);

	void onBackgroundClick();

	void onBoomWillHide();

	void onBoomDidHide();

	void onBoomWillShow();

	void onBoomDidShow();
}
