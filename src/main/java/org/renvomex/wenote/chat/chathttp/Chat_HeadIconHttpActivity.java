/*
 * save keeps the old address when the field is left empty. It raises the change flag only when the
 * cleaned address differs from the stored one, so leaving the address as it was sets no flag.
 */
package org.renvomex.wenote.chat.chathttp;

import android.text.InputType;

import org.renvomex.wenote.R;

/**
 * Edits the web address of a link card's head icon (myApp.chathttpheadicon_http). A changed
 * address is marked (is_chathttpheadicon_http_ValueChanged) so the card screen downloads the
 * picture when it shows again.
 */
public class Chat_HeadIconHttpActivity extends ChatLinkFieldActivity {
    @Override
    protected String title() {
        return getString(R.string.chathttppic);
    }

    @Override
    protected String load() {
        return myApp.chathttpheadicon_http;
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
    }

    @Override
    protected boolean save(String text) {
        String link = removeSpaceAndNewline(text);
        // An emptied field leaves the old address in place rather than clearing it.
        if (link.length() == 0) {
            return true;
        }
        if (!link.equals(myApp.chathttpheadicon_http)) {
            myApp.chathttpheadicon_http = link;
            myApp.is_chathttpheadicon_http_ValueChanged = true;
        }
        return true;
    }
}
