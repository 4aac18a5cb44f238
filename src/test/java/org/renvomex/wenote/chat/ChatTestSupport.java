package org.renvomex.wenote.chat;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

    /** Alice logs in and opens the chat of Bob, one of her contacts. */
    static Ui aliceChatsWithBob() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Contacts");
        ui.click("Bob");
        ui.click("sendmessage_Button");
        return ui;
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

    /** Two quick taps on the middle of the view. */
    static void doubleTap(Ui ui, View v) throws Exception {
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        long[] at = {0, 40, 120, 160};
        int[] act = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            long down = i < 2 ? t : t + at[2];
            MotionEvent e = MotionEvent.obtain(down, t + at[i], act[i], x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        ui.settle();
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

    /** Scrolls row `position` of the list into view and gives its switch (tagged with the row). */
    static View switchAt(Ui ui, int listId, int position) throws Exception {
        ListView list = (ListView) ui.current().findViewById(listId);
        list.setSelection(position);
        ui.settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View v = switchTagged(list, position);
        if (v == null) {
            throw new IllegalStateException("no switch at row " + position + " in " + ui.describe());
        }
        return v;
    }

    /** The SwitchView of a list whose tag is the given row index. */
    static View switchTagged(View root, int tag) {
        if (root instanceof org.renvomex.wenote.SwitchView && Integer.valueOf(tag).equals(root.getTag())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = switchTagged(g.getChildAt(i), tag);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
