/*
 * Converts between dp and pixels by multiplying or dividing by the display density and rounding
 * half up; the form without a Context reads the system-wide metrics.
 */
package org.renvomex.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/px conversions. The forms without a Context use the system display metrics.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result: 10dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
