/*
 * Shows dialog_privacyexxxxx in the PrivacyThemeDialog style; neither the back key nor outside
 * touches cancel this dialog.
 */
package org.renvomex.wenote;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialogExxxxx extends Dialog {

    public PrivacyDialogExxxxx(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacyexxxxx);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
