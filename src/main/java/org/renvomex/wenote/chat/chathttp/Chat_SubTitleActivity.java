/*
 * Stores the subtitle as typed, spaces and line breaks included, and accepts every value, so an
 * emptied field clears it.
 */
package org.renvomex.wenote.chat.chathttp;

import org.renvomex.wenote.R;

/**
 * Edits the subtitle of a link card (myApp.chathttpsubtitle).
 */
public class Chat_SubTitleActivity extends ChatLinkFieldActivity {
    @Override
    protected String title() {
        return getString(R.string.chathttpsubtitle);
    }

    @Override
    protected String load() {
        return myApp.chathttpsubtitle;
    }

    @Override
    protected boolean save(String text) {
        myApp.chathttpsubtitle = text;
        return true;
    }
}
