package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.searchcontents.SearchChatContentActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest {

    /** Adapter position of the row of a forward list whose target is (chattype, objid). */
    static int targetRow(ListView list, String chattype, String objid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof UserMsgLogID_Ex && chattype.equals(((UserMsgLogID_Ex) o).chattype)
                    && objid.equals(((UserMsgLogID_Ex) o).objid)) {
                return i;
            }
        }
        throw new IllegalStateException("no target " + chattype + "/" + objid);
    }

    static int count(App app, String where, String... args) {
        Cursor c = app.database.query("wsuserchatmsg", null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aMessageForwardedFromTheChatArrivesInTheChosenChats() throws Exception {
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        push(ui, "g1", BOB, ALICE, "2", QUN, "", "group hello", System.currentTimeMillis() - 60000);
        push(ui, "f1", BOB, ALICE, "3", "", "20001", "taxi hello", System.currentTimeMillis() - 50000);
        ui.type("chat_input", "pass it on");
        ui.click("chat_send_button");
        rowText(ui, "pass it on").performLongClick();
        ui.settle();
        ui.click("Forward");
        assertEquals(ui.describe(), TransmitActivity.class, ui.current().getClass());
        ListView list = (ListView) ui.current().findViewById(R.id.lv_contacts);
        clickRow(ui, R.id.lv_contacts, targetRow(list, "2", QUN));
        ui.click("OK");
        App app = app(ui);
        assertEquals(1, count(app, "receivertype=? and receiverqunid=? and msgtext=? and msgtype=?", "2", QUN, "pass it on", "2"));

        // Through the contact picker: the group and service-account pickers open from its first rows.
        rowText(ui, "pass it on").performLongClick();
        ui.settle();
        ui.click("Forward");
        clickRow(ui, R.id.lv_contacts, 0);
        assertEquals(ui.describe(), ChooseContactsActivity.class, ui.current().getClass());
        clickRow(ui, R.id.lv_contacts, 0);
        assertEquals(ui.describe(), ChoosequnliaoActivity.class, ui.current().getClass());
        ui.back();
        clickRow(ui, R.id.lv_contacts, 1);
        assertEquals(ui.describe(), ChoosefuwuhaoActivity.class, ui.current().getClass());
        ui.back();
        ListView friends = (ListView) ui.current().findViewById(R.id.lv_contacts);
        int bob = -1;
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            Object o = friends.getAdapter().getItem(i);
            if (o instanceof org.renvomex.wenote.contacts.SortModel && BOB.equals(((org.renvomex.wenote.contacts.SortModel) o).userid)) {
                bob = i;
            }
        }
        assertTrue(ui.describe(), bob >= 2);
        clickRow(ui, R.id.lv_contacts, bob);
        ui.click("OK");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertEquals(1, count(app, "senderid=? and receiverid=? and receivertype=? and msgtext=? and msgtype=?",
                ALICE, BOB, "1", "pass it on", "2"));
    }

    /** The hits the search list shows, oldest first. */
    static java.util.List<org.renvomex.wenote.UserChatMsgID> hits(Ui ui) {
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
            push(ui, "s" + i, BOB, ALICE, "1", "", "", "apple " + i, t0 + i * 1000);
        }
        push(ui, "x1", BOB, ALICE, "1", "", "", "pear", t0 + 30000);
        push(ui, "x2", BOB, ALICE, "2", QUN, "", "apple in group", t0 + 31000);
        ui.click("Chats");
        ui.click("pear");
        ui.click("...");
        clickRow(ui, R.id.list_detail, 2);
        assertEquals(ui.describe(), SearchChatContentActivity.class, ui.current().getClass());
        ui.type("et_search", "apple");
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb_fuwuhao)).mRightTextView.performClick();
        ui.waitMs(500);
        assertEquals(20, hits(ui).size());
        assertEquals("s6", hits(ui).get(0).wsucmsgid);
        // Pulling the list down loads the older hits.
        ((com.handmark.pulltorefresh.library.PullToRefreshListView) ui.current().findViewById(R.id.list_fuwuhao)).setRefreshing();
        ui.waitMs(1500);
        assertEquals(25, hits(ui).size());
        assertEquals("s1", hits(ui).get(0).wsucmsgid);
        assertFalse(ui.describe(), ui.texts().contains("apple in group"));

        clickRow(ui, R.id.list_fuwuhao, 1);
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        ListView chat = chatList(ui);
        assertEquals("s1", ((ChatActivity) ui.current()).userchatmsgIDs.get(chat.getSelectedItemPosition() < 0
                ? chat.getFirstVisiblePosition() : chat.getSelectedItemPosition()).wsucmsgid);
    }

    @Test
    public void aPresetOrPictureBackgroundShowsInTheChatAndClearingEmptiesIt() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        push(ui, "b1", BOB, ALICE, "1", "", "", "look at this", System.currentTimeMillis());
        ui.click("Chats");
        ui.click("look at this");
        ui.click("...");
        clickRow(ui, R.id.list_detail, 4);
        assertEquals(ui.describe(), ChatBackGroundActivity.class, ui.current().getClass());
        clickRow(ui, R.id.list_detail, 0);
        assertEquals(ui.describe(), ChooseChatBgPicActivity.class, ui.current().getClass());
        android.widget.GridView grid = (android.widget.GridView) ui.current().findViewById(R.id.bgpic_grid);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        ui.settle();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        BitmapDrawable bg = (BitmapDrawable) chatList(ui).getBackground();
        int px = bg.getBitmap().getPixel(5, 5);
        int[] want = {0xE3, 0xF2, 0xFD};
        int[] got = {(px >> 16) & 0xFF, (px >> 8) & 0xFF, px & 0xFF};
        for (int i = 0; i < 3; i++) {
            assertTrue(Integer.toHexString(px), Math.abs(want[i] - got[i]) < 8);
        }

        // A picture from the gallery (the test answers as the gallery app would).
        ui.click("...");
        clickRow(ui, R.id.list_detail, 4);
        clickRow(ui, R.id.list_detail, 2);
        java.io.File pic = new java.io.File(ui.current().getCacheDir(), "gallery.jpg");
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(pic)) {
            red.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, o);
        }
        // 7458: the request code EasyImage.openChooser starts the chooser with.
        org.robolectric.Shadows.shadowOf(ui.current()).callOnActivityResult(7458, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(pic)));
        ui.settle();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        px = ((BitmapDrawable) chatList(ui).getBackground()).getBitmap().getPixel(5, 5);
        assertTrue(Integer.toHexString(px), ((px >> 16) & 0xFF) > 240 && ((px >> 8) & 0xFF) < 16);

        ui.click("...");
        clickRow(ui, R.id.list_detail, 6);
        ui.click("OK");
        ui.back();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertFalse(ui.describe(), ui.texts().contains("look at this"));
        assertEquals(0, count(app(ui), "wsucmsgid=?", "b1"));
    }
}
