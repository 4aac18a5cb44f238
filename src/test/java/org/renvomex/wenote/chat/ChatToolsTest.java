/*
 * Robolectric tests drive Alice's logged-in app through the Ui helper to check the chat tools
 * reached from a message's Forward action or from the chat's "..." menu. Forward can target a
 * recent chat, a chat found by search, or a contact picked through the contact, group and
 * service-account pickers, where a service account can be found by the pinyin of its name. Chat
 * history search pages to older hits and opens the chat at the tapped hit. A chat's background can
 * be a preset or an album picture, and clearing the history empties it. Results are read from the
 * current activity class, the shown texts, rows counted in the wsuserchatmsg table, and the views
 * that forwardPassItOn, hits and background work with.
 */
package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.searchcontents.SearchChatContentActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest {

    @Test
    public void aMessageForwardedFromTheChatArrivesInTheChosenChats() throws Exception {
        Ui ui = forwardPassItOn();
        // Forward first opens the list of recent chats, which holds the group and service-account
        // chats that forwardPassItOn pushed.
        assertEquals(ui.describe(), TransmitActivity.class, ui.current().getClass());
        ui.click("Alice & Bob");
        ui.click("OK");
        // The receivertype "2" with the QUN id is how push addresses the group, so exactly one
        // copy went to the group.
        assertEquals(1, Ui.count("wsuserchatmsg", "receivertype=? and receiverqunid=? and msgtext=? and msgtype=?", "2", QUN, "pass it on", "2"));

        // Through the contact picker: the group and service-account pickers open from its first rows.
        ui.shown("pass it on").performLongClick();
        ui.settle();
        ui.click("Forward");
        ui.click("Choose from Contacts");
        assertEquals(ui.describe(), ChooseContactsActivity.class, ui.current().getClass());
        ui.click("Group Chats");
        assertEquals(ui.describe(), ChoosequnliaoActivity.class, ui.current().getClass());
        // Back from each sub-picker returns to the contact picker, so its next row can be tried.
        ui.back();
        ui.click("Service Accounts");
        assertEquals(ui.describe(), ChoosefuwuhaoActivity.class, ui.current().getClass());
        ui.back();
        ui.click("Bob");
        ui.click("OK");
        // After OK the app returns to the chat that the message was forwarded from.
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertEquals(1, Ui.count("wsuserchatmsg", "senderid=? and receiverid=? and receivertype=? and msgtext=? and msgtype=?",
                ALICE, BOB, "1", "pass it on", "2"));
    }

    @Test
    public void aChatFoundBySearchInTheForwardListGetsTheMessage() throws Exception {
        Ui ui = forwardPassItOn();
        // The search narrows the recent chats to the service account chat, which push f1 created
        // with id 20001 and type "3".
        ui.type("et_search", "Taxi");
        ui.click("Taxi Bob");
        ui.click("OK");
        assertEquals(1, Ui.count("wsuserchatmsg", "receivertype=? and receiverfuwuhaoid=? and msgtext=? and msgtype=?", "3", "20001", "pass it on", "2"));
        // Only the chosen chat gets the message; the group, although it is in the list, gets no
        // copy.
        assertEquals(0, Ui.count("wsuserchatmsg", "receivertype=? and msgtext=?", "2", "pass it on"));
    }

    @Test
    public void aServiceAccountIsFoundInTheForwardPickerByThePinyinOfItsName() throws Exception {
        // Alice creates a service account for her car; its plate begins with 沪 (hu).
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Contacts");
        ui.click("Service Accounts");
        ((org.renvomex.wenote.CustomTitleBar) ui.current().findViewById(R.id.id_ctb_fuwuhao)).mRightImageView.performClick();
        ui.click("Create Service Account");
        ui.click("Got it");
        ui.type("userfuwuhao_name_vehicle", "沪A12345");
        ui.click("Save");
        ui.waitMs(1000);
        ui.click("OK");
        ui.home();
        ui.click("Bob");
        ui.click("sendmessage_Button");
        ui.type("chat_input", "pass it on");
        ui.click("chat_send_button");
        ui.shown("pass it on").performLongClick();
        ui.settle();
        ui.click("Forward");
        ui.click("Choose from Contacts");
        ui.click("Service Accounts");
        ui.type("et_search", "hu");
        // The row shows the plate after a "Freight" label, and typing "hu" is enough to find it.
        assertTrue(ui.describe(), ui.texts().contains("Freight 沪A12345"));
    }

    /** Alice, with a group chat and a service account's chat in her list, sends Bob "pass it on" and opens its Forward. */
    static Ui forwardPassItOn() throws Exception {
        // The test starts in the open chat with Bob from MediaTests.
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        // These pushes are 60 s and 50 s old, so the group and service-account chats exist in the
        // forward list while the chat with Bob stays open.
        push(ui, "g1", BOB, ALICE, "2", QUN, "", "group hello", System.currentTimeMillis() - 60000);
        push(ui, "f1", BOB, ALICE, "3", "", "20001", "taxi hello", System.currentTimeMillis() - 50000);
        ui.type("chat_input", "pass it on");
        ui.click("chat_send_button");
        ui.shown("pass it on").performLongClick();
        // settle lets the long-press menu show before Forward is clicked.
        ui.settle();
        ui.click("Forward");
        return ui;
    }

    /** The hits the search list shows, oldest first. */
    static java.util.List<org.renvomex.wenote.UserChatMsgID> hits(Ui ui) {
        // The search screen's hit list is list_fuwuhao; adapter items that are not UserChatMsgID
        // are skipped.
        android.widget.ListAdapter a = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ui.current()
                .findViewById(R.id.list_fuwuhao)).getRefreshableView().getAdapter();
        java.util.List<org.renvomex.wenote.UserChatMsgID> out = new java.util.ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof org.renvomex.wenote.UserChatMsgID) {
                out.add((org.renvomex.wenote.UserChatMsgID) a.getItem(i));
            }
        }
        return out;
    }

    @Test
    public void searchFindsTheChatsTextPagesToOlderHitsAndOpensTheChatThere() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long t0 = System.currentTimeMillis() - 100000;
        for (int i = 1; i <= 25; i++) {
            // Messages s1 to s25 from Bob are one second apart, so s25 is the newest apple.
            push(ui, "s" + i, BOB, ALICE, "1", "", "", "apple " + i, t0 + i * 1000);
        }
        // "pear" is the newest message in Bob's chat at +30 s, so clicking it opens that chat; the
        // group's apple at +31 s must stay out of this chat's search.
        push(ui, "x1", BOB, ALICE, "1", "", "", "pear", t0 + 30000);
        push(ui, "x2", BOB, ALICE, "2", QUN, "", "apple in group", t0 + 31000);
        ui.click("Chats");
        ui.click("pear");
        ui.click("...");
        ui.click("Search Chat History");
        assertEquals(ui.describe(), SearchChatContentActivity.class, ui.current().getClass());
        ui.type("et_search", "apple");
        ui.action("et_search", "done");
        ui.waitMs(500);
        assertEquals(20, hits(ui).size());
        // The first page holds the 20 newest hits, s6 to s25, oldest first, so s6 leads.
        assertEquals("s6", hits(ui).get(0).wsucmsgid);
        // A row tapped while the search runs again (its query held up) opens that row's message.
        android.database.sqlite.SQLiteDatabase db = app(ui).database;
        // Holding a transaction on the app's database keeps the repeated search query from
        // finishing. The sleep gives it time to start before the tap, and ending the transaction
        // lets it go.
        db.beginTransaction();
        ui.action("et_search", "done");
        Thread.sleep(300);
        ui.click("apple 6");
        db.endTransaction();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        ui.back();
        ui.waitMs(500);
        // Pulling the list down loads the older hits.
        ((com.handmark.pulltorefresh.library.PullToRefreshListView) ui.current().findViewById(R.id.list_fuwuhao)).setRefreshing();
        ui.waitMs(1500);
        // The older page adds s1 to s5, giving all 25 hits with s1 first.
        assertEquals(25, hits(ui).size());
        assertEquals("s1", hits(ui).get(0).wsucmsgid);
        assertFalse(ui.describe(), ui.texts().contains("apple in group"));

        ui.click("apple 1");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        ListView chat = chatList(ui);
        // A negative selected position means nothing is selected, so the first visible row is
        // used; either way the chat has to be positioned at s1.
        assertEquals("s1", ((ChatActivity) ui.current()).userchatmsgIDs.get(chat.getSelectedItemPosition() < 0
                ? chat.getFirstVisiblePosition() : chat.getSelectedItemPosition()).wsucmsgid);
    }

    /** The chat's background shows the colour (within what its JPEG storage changes). */
    static void background(Ui ui, int rgb) {
        // One pixel near the corner of the background bitmap stands for the whole colour.
        int px = ((BitmapDrawable) chatList(ui).getBackground()).getBitmap().getPixel(5, 5);
        // Shifts 0, 8 and 16 compare blue, green and red one at a time; for 0xE3F2FD at shift 8,
        // the green 0xF2 (242) allows 235 to 249.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(px), Math.abs((rgb >> shift & 0xFF) - (px >> shift & 0xFF)) < 8);
        }
    }

    @Test
    public void aPresetOrPictureBackgroundShowsInTheChatAndClearingEmptiesIt() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        push(ui, "b1", BOB, ALICE, "1", "", "", "look at this", System.currentTimeMillis());
        ui.click("Chats");
        ui.click("look at this");
        ui.click("...");
        ui.click("Chat Background");
        assertEquals(ui.describe(), ChatBackGroundActivity.class, ui.current().getClass());
        ui.click("Choose Background");
        assertEquals(ui.describe(), ChooseChatBgPicActivity.class, ui.current().getClass());
        android.widget.GridView grid = ui.current().findViewById(R.id.bgpic_grid);
        // Grid item 3 is the preset that is expected to show as 0xE3F2FD.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        ui.settle();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        background(ui, 0xE3F2FD);

        // A picture from the album.
        ui.picture("album.png", null);
        ui.click("...");
        ui.click("Chat Background");
        ui.click("Choose from Album");
        // Answering with album.png finishes the pick and returns to the chat, where that picture
        // is expected to show as 0x3080E0.
        ui.answer("album.png");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        background(ui, 0x3080E0);

        ui.click("...");
        ui.click("Clear Chat History");
        ui.click("OK");
        // After OK, back leaves the chat info and returns to the chat.
        ui.back();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertFalse(ui.describe(), ui.texts().contains("look at this"));
        // Clearing the history removes the message from the table as well as from the screen.
        assertEquals(0, Ui.count("wsuserchatmsg", "wsucmsgid=?", "b1"));
    }
}
