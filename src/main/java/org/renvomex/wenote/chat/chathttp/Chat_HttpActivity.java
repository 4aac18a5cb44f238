/*
 * save always accepts the text, so an emptied field stores an empty link instead of keeping the
 * old one.
 */
package org.renvomex.wenote.chat.chathttp;

import android.text.InputType;

import org.renvomex.wenote.R;

/**
 * Edits the link of a link card (myApp.moreKB_http). Spaces and line breaks are dropped from a
 * link.
 */
public class Chat_HttpActivity extends ChatLinkFieldActivity {
    @Override
    protected String title() {
        return getString(R.string.moreKB_http);
    }

    @Override
    protected String load() {
        return myApp.moreKB_http;
    }

    @Override
    protected int inputType() {
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
    }

    @Override
    protected boolean save(String text) {
        // For example, "a b\n.c" is stored as "ab.c".
        myApp.moreKB_http = removeSpaceAndNewline(text);
        return true;
    }
}
