/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): an OnBoomListener whose callbacks do nothing, to override only what is needed.
 */
package com.nightonke.boommenu;

import com.nightonke.boommenu.BoomButtons.BoomButton;

public class OnBoomListenerAdapter implements OnBoomListener {

	@Override
	public void onClicked(int index, BoomButton boomButton) {
	}

	@Override
	public void onBackgroundClick() {
	}

	@Override
	public void onBoomWillHide() {
	}

	@Override
	public void onBoomDidHide() {
	}

	@Override
	public void onBoomWillShow() {
	}

	@Override
	public void onBoomDidShow() {
	}
}
