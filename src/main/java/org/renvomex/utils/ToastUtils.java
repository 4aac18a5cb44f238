/*
 * Keeps the last Toast in a static field so each call can cancel it before showing the next.
 */
package org.renvomex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a newer message replaces the one still on screen.
 */
public class ToastUtils {

    private static Toast mToast;

    public static void show(Context context, String msg) {
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the static Toast from holding on to an Activity.
        mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
