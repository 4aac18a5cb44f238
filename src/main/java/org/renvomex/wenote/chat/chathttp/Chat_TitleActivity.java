/*
 * Stores the title text unchanged and accepts every value, so emptying the field clears the card's
 * title.
 */
package org.renvomex.wenote.chat.chathttp;

import org.renvomex.wenote.R;

/**
 * Edits the title of a link card (myApp.chathttptitle).
 */
public class Chat_TitleActivity extends ChatLinkFieldActivity {
    @Override
    protected String title() {
        return getString(R.string.chathttptitle);
    }

    @Override
    protected String load() {
        return myApp.chathttptitle;
    }

    @Override
    protected boolean save(String text) {
        myApp.chathttptitle = text;
        return true;
    }
}
