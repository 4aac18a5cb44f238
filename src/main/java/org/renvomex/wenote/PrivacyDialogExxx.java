/*
 * Shows dialog_privacyexxx in the PrivacyThemeDialog style; it stays open on back presses and
 * outside touches until dismissed in code.
 */
package org.renvomex.wenote;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialogExxx extends Dialog {

    public PrivacyDialogExxx(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacyexxx);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
