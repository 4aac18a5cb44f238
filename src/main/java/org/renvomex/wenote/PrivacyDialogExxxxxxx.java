/*
 * Shows dialog_privacyexxxxxxx in the PrivacyThemeDialog style; the dialog ignores back presses
 * and outside touches for cancelling.
 */
package org.renvomex.wenote;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialogExxxxxxx extends Dialog {

    public PrivacyDialogExxxxxxx(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacyexxxxxxx);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
