package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.App;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @Test
    public void aNewFriendsChatSendsATextThatIsSavedAndListed() throws Exception {
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        ui.type("chat_input", "Hello Bob");
        ui.click("chat_send_button");
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));
        App app = app(ui);
        Cursor c = app.database.query("wsuserchatmsg", null, "senderid=? and receiverid=? and receivertype=? and msgtext=?",
                new String[]{ALICE, BOB, "1", "Hello Bob"}, null, null, null);
        assertEquals(1, c.getCount());
        c.close();

        while (ui.current().getClass() != MainActivity.class) {
            ui.back();
        }
        ui.click("Chats");
        assertTrue(ui.describe(), ui.texts().contains("Bob"));
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));
    }

    @Test
    public void messagesOfEachChatTypeShowAndTheLongPressMenuCopiesAndDeletes() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long now = System.currentTimeMillis();
        push(ui, "m1", BOB, ALICE, "1", "", "", "Hi from Bob", now - 4000);
        push(ui, "m2", BOB, ALICE, "2", QUN, "", "Hi group", now - 3000);
        push(ui, "m3", BOB, ALICE, "3", "", "20001", "Taxi is here", now - 2000);
        push(ui, "m4", BOB, ALICE, "4", "", "", "Support answer", now - 1000);
        ui.click("Chats");
        for (String text : new String[]{"Hi group", "Taxi is here", "Support answer", "Hi from Bob"}) {
            ui.click(text);
            assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
            assertTrue(text + " " + ui.describe(), ui.texts().contains(text));
            ui.back();
        }

        ui.click("Hi from Bob");
        rowText(ui, "Hi from Bob").performLongClick();
        ui.settle();
        ui.click("Copy");
        android.content.ClipboardManager cm = (android.content.ClipboardManager) ui.current()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Hi from Bob", cm.getPrimaryClip().getItemAt(0).getText().toString());

        ui.doubleTap(rowText(ui, "Hi from Bob"));
        assertEquals(ui.describe(), org.renvomex.wenote.chat.textdisplayview.TextDisplayView.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Hi from Bob"));
        ui.click("msgtext");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());

        rowText(ui, "Hi from Bob").performLongClick();
        ui.settle();
        ui.click("Delete");
        assertTrue(ui.describe(), !ui.texts().contains("Hi from Bob"));
        Cursor c = app(ui).database.query("wsuserchatmsg", null, "wsucmsgid=?", new String[]{"m1"}, null, null, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void chatInfoOpensTheContactSavesMuteAndPinAndEncryptsWithTheKey() throws Exception {
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        ui.type("chat_input", "plain before");
        ui.click("chat_send_button");
        ui.click("...");
        assertEquals(ui.describe(), ChatInfoActivity.class, ui.current().getClass());
        clickRow(ui, org.renvomex.wenote.R.id.list_detail, 0);
        assertEquals(ui.describe(), org.renvomex.wenote.contacts.DetailinfoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Bob"));
        ui.back();

        App app = app(ui);
        ui.toggle("Mute Notifications");
        ((org.renvomex.wenote.CustomTitleBar) ui.current().findViewById(org.renvomex.wenote.R.id.id_ctb_detail)).mRightTextView.performClick();
        ui.waitMs(1000);
        assertEquals("1", backend.BackendServer.state().users.get(ALICE).gerenMessagesw.get(BOB));
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        ui.click("...");

        ui.toggle("Pin to Top");
        assertEquals("1", logColumn(app, 11));

        ui.toggle("Encrypted Messaging");
        if (ui.dialog() != null) {
            ui.click("OK");
        }
        assertEquals("1", logColumn(app, 18));
        clickRow(ui, org.renvomex.wenote.R.id.list_detail, 11);
        assertEquals(ui.describe(), Chat_MiyaoActivity.class, ui.current().getClass());
        ui.type("miyao_text", "k3y");
        ((org.renvomex.wenote.CustomTitleBar) ui.current().findViewById(org.renvomex.wenote.R.id.id_ctb_miyao)).mRightTextView.performClick();
        ui.settle();
        assertEquals("k3y", logColumn(app, 19));
        ui.back();
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());

        ui.type("chat_input", "secret words");
        ui.click("chat_send_button");
        assertTrue(ui.describe(), ui.texts().contains("secret words"));
        Cursor c = app.database.query("wsuserchatmsg", null, "senderid=? and receiverid=?", new String[]{ALICE, BOB},
                null, null, "builddate desc");
        c.moveToFirst();
        assertEquals(org.renvomex.utils.XOREncryptAndDecrypt.encrypt("secret words", "k3y"), c.getString(16));
        c.close();
    }

    /** A column of Alice's conversation row with Bob. */
    static String logColumn(App app, int column) {
        Cursor c = app.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
                new String[]{ALICE, "1", BOB}, null, null, null);
        c.moveToFirst();
        String v = c.getString(column);
        c.close();
        return v;
    }
}
