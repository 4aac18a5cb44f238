package org.renvomex.wenote.chat;

import android.view.View;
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

    /** A message pushed to the device (the push channel's data message), as App receives it. */
    static void push(Ui ui, String wsucmsgid, String senderid, String receiverid, String receivertype,
                     String qunid, String fuwuhaoid, String text, long builddate) throws Exception {
        String data = "{\"wsucmsgid\":\"" + wsucmsgid + "\",\"senderid\":\"" + senderid + "\",\"sendertype\":\"1\","
                + "\"receiverid\":\"" + receiverid + "\",\"receivertype\":\"" + receivertype + "\","
                + "\"receiverqunid\":\"" + qunid + "\",\"receiverfuwuhaoid\":\"" + fuwuhaoid + "\","
                + "\"msgcontenttype\":\"1\",\"builddate\":\"" + builddate + "\",\"msgtext\":\"" + text + "\"}";
        String msg = "{\"aps\":{\"content-available\":\"1\",\"alert\":\"\",\"badge\":\"1\",\"sound\":\"\","
                + "\"msgtype\":\"chat\",\"dataID\":{\"ws_data\":" + data + "}}}";
        app(ui).receive_message_from_hw(msg);
        ui.settle();
    }

    static ListView chatList(Ui ui) {
        return (ListView) ui.current().findViewById(R.id.chat_listview);
    }

    /** The shown view of the chat list whose text is exactly the given text. */
    static View rowText(Ui ui, String text) {
        View v = ui.find(text);
        if (v == null) {
            throw new IllegalStateException("no '" + text + "' in " + ui.describe());
        }
        return v;
    }

    /** Clicks row `position` of the list with the given id, as a finger on that row would. */
    static void clickRow(Ui ui, int listId, int position) throws Exception {
        View found = ui.current().findViewById(listId);
        ListView list = found instanceof com.handmark.pulltorefresh.library.PullToRefreshListView
                ? ((com.handmark.pulltorefresh.library.PullToRefreshListView) found).getRefreshableView() : (ListView) found;
        list.setSelection(position);
        ui.settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ui.settle();
    }
}
