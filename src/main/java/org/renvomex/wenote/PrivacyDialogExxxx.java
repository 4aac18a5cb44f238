/*
 * Builds a dialog with the dialog_privacyexxxx layout and PrivacyThemeDialog style; back and
 * outside touches leave it open.
 */
package org.renvomex.wenote;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialogExxxx extends Dialog {

    public PrivacyDialogExxxx(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacyexxxx);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
