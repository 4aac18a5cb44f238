/*
 * Builds a PrivacyThemeDialog-styled dialog showing dialog_privacyexx; neither the back key nor an
 * outside touch cancels it.
 */
package org.renvomex.wenote;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialogExx extends Dialog {

    public PrivacyDialogExx(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacyexx);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
