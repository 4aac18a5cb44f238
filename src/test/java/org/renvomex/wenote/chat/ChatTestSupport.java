/*
 * Shared fixtures for the chat tests: the fixed ids of Alice, Bob and the group, and push, which
 * feeds a message into App as the push channel would. push builds the message JSON and wraps it in
 * the notification envelope with msgtype chat and the data under dataID.ws_data. It then hands the
 * message to receive_message_from_hw and settles the UI, so the next step sees the result.
 */
package org.renvomex.wenote.chat;

import android.widget.ListView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;

/** Steps the chat tests share (a helper of the tests, not a test). */
final class ChatTestSupport {
    static final String ALICE = "10001";
    static final String BOB = "10002";
    static final String QUN = "30001";

    private ChatTestSupport() {
    }

    static App app(Ui ui) {
        return (App) ui.current().getApplication();
    }

    // A message from another phone (no flow of this one sends it), as App receives it from the push channel.
    static void push(Ui ui, String wsucmsgid, String senderid, String receiverid, String receivertype,
                     String qunid, String fuwuhaoid, String text, long builddate) throws Exception {
        // Values are spliced in unescaped, so callers pass text without double quotes or
        // backslashes. Sender type and content type are always 1, and builddate is milliseconds
        // written as a string.
        String data = "{\"wsucmsgid\":\"" + wsucmsgid + "\",\"senderid\":\"" + senderid + "\",\"sendertype\":\"1\","
                + "\"receiverid\":\"" + receiverid + "\",\"receivertype\":\"" + receivertype + "\","
                + "\"receiverqunid\":\"" + qunid + "\",\"receiverfuwuhaoid\":\"" + fuwuhaoid + "\","
                + "\"msgcontenttype\":\"1\",\"builddate\":\"" + builddate + "\",\"msgtext\":\"" + text + "\"}";
        String msg = "{\"aps\":{\"content-available\":\"1\",\"alert\":\"\",\"badge\":\"1\",\"sound\":\"\","
                + "\"msgtype\":\"chat\",\"dataID\":{\"ws_data\":" + data + "}}}";
        app(ui).receive_message_from_hw(msg);
        // settle runs the pending UI work so the list or open chat already reflects the message.
        ui.settle();
    }

    static ListView chatList(Ui ui) {
        return ui.current().findViewById(R.id.chat_listview);
    }
}
