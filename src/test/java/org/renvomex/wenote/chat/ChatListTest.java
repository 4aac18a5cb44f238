/*
 * Robolectric tests reset the local backend, log Alice in through the Ui helper, add messages with
 * push, and then check the Chats list by its shown texts and its adapter rows. They cover
 * newest-first order with a pinned chat placed above it, the unread count in the tab title, and
 * swipe buttons that mark a conversation read or delete it. They also check that a row can be
 * swiped after the main screen is destroyed and launched again, and that the list pages 20
 * conversations at a time. The swipe and rows helpers drive and read the list for the tests.
 */
package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

    @Test
    public void conversationsListNewestFirstPinnedAboveAndSwipeMarksReadOrDeletes() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long now = System.currentTimeMillis();
        // Times are set relative to now, so "group news" at now-1000 is the newest conversation
        // and Bob's two messages are older.
        push(ui, "a1", BOB, ALICE, "1", "", "", "old from Bob", now - 9000);
        push(ui, "a2", BOB, ALICE, "1", "", "", "newer from Bob", now - 8000);
        push(ui, "g1", BOB, ALICE, "2", QUN, "", "group news", now - 1000);
        ui.click("Chats");
        List<String> t = ui.texts();
        // All three pushed messages are unread, so the tab title counts 3.
        assertTrue(t.toString(), t.contains("Chats(3)"));
        assertTrue(t.toString(), t.indexOf("group news") < t.indexOf("newer from Bob"));
        // Each conversation row shows only its latest message, so Bob's older text is absent until
        // his chat is opened.
        assertFalse(t.toString(), t.contains("old from Bob"));

        // Bob's chat pinned in its chat info comes first although it is older.
        ui.click("newer from Bob");
        assertTrue(ui.describe(), ui.texts().contains("old from Bob"));
        ui.click("...");
        ui.toggle("Pin to Top");
        ui.back();
        ui.back();
        t = ui.texts();
        assertTrue(t.toString(), t.indexOf("newer from Bob") < t.indexOf("group news"));
        // Opening Bob's chat read his two messages, so only the group message is still counted.
        assertTrue(t.toString(), t.contains("Chats(1)"));

        // The group row (second now): mark read, then delete.
        ui.click("group news");
        ui.back();
        // A fresh group message makes the group row unread again, so that Mark read has something
        // to clear.
        push(ui, "g2", BOB, ALICE, "2", QUN, "", "group again", now);
        assertTrue(ui.describe(), ui.texts().contains("Chats(1)"));
        // With Bob's chat pinned first, the #1 suffix points at the group row's button, as the
        // comment above states.
        ui.click("Mark read#1");
        assertTrue(ui.describe(), ui.texts().contains("Chats"));
        // Marking read is checked in the stored rows as well as in the title.
        assertEquals(0, Ui.count("wsuserchatmsg", "downloadnum=?", "0"));
        assertTrue(ui.describe(), ui.texts().contains("group again"));
        ui.click("Delete#1");
        assertFalse(ui.describe(), ui.texts().contains("group again"));
        // Delete removes only the group conversation; the pinned chat with Bob stays.
        assertTrue(ui.describe(), ui.texts().contains("newer from Bob"));
    }

    /** A row left open when the main screen closes does not keep the rows of the next one from opening. */
    @Test
    public void aRowOpenWhenTheScreenClosedLeavesTheNextRowsSwipeable() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        push(ui, "s1", BOB, ALICE, "1", "", "", "hi from Bob", System.currentTimeMillis());
        ui.click("Chats");
        // The first row has to open before the screen is closed with that row still open.
        assertTrue(swipe(ui.find("swipelayout")));
        // Ui keeps its activity controllers in a private deque; popping the top one and driving it
        // through pause, stop and destroy closes the main screen while its row is open.
        java.util.Deque<org.robolectric.android.controller.ActivityController<?>> stack = Ui.field(ui, "stack");
        stack.pop().pause().stop().destroy();
        ui = Ui.launch();
        ui.waitMs(3500);
        ui.click("Chats");
        assertTrue(swipe(ui.find("swipelayout")));
    }

    /** A finger swipes the row to the left; true when its buttons are open. */
    static boolean swipe(android.view.View row) {
        // All events share this down time, so the views see them as one gesture.
        long t = android.os.SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Eleven events run 20 ms apart at mid-height, with x going from the full width to 0;
            // for a width of 1000, x is 1000, 900, … 0. The first event is DOWN, the last is UP
            // and the rest are MOVE.
            row.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, action, row.getWidth() * (1 - i / 10f), y, 0));
        }
        // The buttons count as open once the content view has been pushed left of the row's edge.
        return row.findViewById(R.id.chatcontent).getLeft() < 0;
    }

    @Test
    public void theListShows20ConversationsAPageAndPullingUpAddsTheOlderOnes() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long t0 = System.currentTimeMillis() - 100000;
        for (int i = 1; i <= 25; i++) {
            // Each of the 25 conversations has its own sender, 20011 to 20035. Later i means a
            // later time, so sender 20035 has the newest message.
            push(ui, "p" + i, "200" + (10 + i), ALICE, "1", "", "", "hello " + i, t0 + i * 1000);
        }
        ui.click("Chats");
        com.handmark.pulltorefresh.library.PullToRefreshListView list =
                ui.current().findViewById(R.id.list_wechat);
        assertEquals(20, rows(list).size());
        // Newest first: the first page holds 20035 down to 20016.
        assertEquals("20035", rows(list).get(0).objid);
        list.setRefreshing();
        ui.waitMs(1500);
        List<org.renvomex.wenote.UserMsgLogID> all = rows(list);
        assertEquals(25, all.size());
        // After the older page loads, the last of the 25 rows is the oldest conversation.
        assertEquals("20011", all.get(24).objid);
    }

    /**
     * Only adapter items that are UserMsgLogID are collected; any other item is skipped, so only
     * conversation rows are counted.
     */
    static List<org.renvomex.wenote.UserMsgLogID> rows(com.handmark.pulltorefresh.library.PullToRefreshListView list) {
        android.widget.ListAdapter a = list.getRefreshableView().getAdapter();
        List<org.renvomex.wenote.UserMsgLogID> out = new java.util.ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof org.renvomex.wenote.UserMsgLogID) {
                out.add((org.renvomex.wenote.UserMsgLogID) a.getItem(i));
            }
        }
        return out;
    }
}
