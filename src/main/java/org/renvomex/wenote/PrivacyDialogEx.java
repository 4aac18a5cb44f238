/*
 * Builds a dialog showing dialog_privacyex in the PrivacyThemeDialog style; back presses and
 * outside touches cannot dismiss it.
 */
package org.renvomex.wenote;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialogEx extends Dialog {

    public PrivacyDialogEx(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacyex);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
