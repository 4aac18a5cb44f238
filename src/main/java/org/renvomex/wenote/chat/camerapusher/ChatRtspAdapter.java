/*
 * Reuses ChatHttpAdapter's row binding and only sends the head icon tap to
 * ChatRtspActivity.setHttpHeadIcon; the tap does nothing while mChatRtspActivity is unset.
 */
package org.renvomex.wenote.chat.camerapusher;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.renvomex.wenote.chat.chathttp.ChatHttpAdapter;

/**
 * Rows of the live-link card editor (ChatRtspActivity): the same rows as ChatHttpAdapter, the head
 * icon tap going to ChatRtspActivity.
 */
public class ChatRtspAdapter extends ChatHttpAdapter {

    /**
     * Set by the activity after construction.
     */
    public ChatRtspActivity mChatRtspActivity;

    public ChatRtspAdapter(Context context, List<? extends Map<String, ?>> data) {
        super(context, data);
    }

    @Override
    protected void onHeadIconClick() {
        if (mChatRtspActivity != null) {
            mChatRtspActivity.setHttpHeadIcon();
        }
    }
}
