/*
 * Stand-in for com.nightonke:boommenu (not served by any registry here): dp/px/sp conversions with the system display metrics.
 */
package com.nightonke.boommenu;

import android.content.Context;
import android.content.res.Resources;

public class Util {

	public static int dp2px(float dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int px2sp(Context context, float px) {
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(px / scaled);
	}

	public static int sp2px(Context context, float sp) {
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		return Math.round(sp * scaled);
	}
}
