/*
 * Builds a PrivacyThemeDialog-styled dialog around dialog_privacyexxxxxx; back presses and outside
 * touches cannot close it.
 */
package org.renvomex.wenote;

import android.app.Dialog;
import android.content.Context;

public class PrivacyDialogExxxxxx extends Dialog {

    public PrivacyDialogExxxxxx(Context context) {
        super(context, R.style.PrivacyThemeDialog);
        setContentView(R.layout.dialog_privacyexxxxxx);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
