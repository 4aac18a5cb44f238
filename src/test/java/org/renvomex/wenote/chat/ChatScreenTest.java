/*
 * Covers the chat screen itself: opening chats of each receiver type, the long-press menu's Copy
 * and Delete, and the double-tap full-text view. It also covers a location request dropped by
 * leaving the chat, and chat info's contact link and mute setting. Each flow checks the resulting
 * activity with ui.current(), and where data changes it checks the local wsuserchatmsg table or
 * the backend's state.
 */
package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.Ui;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    @Test
    public void messagesOfEachChatTypeShowAndTheLongPressMenuCopiesAndDeletes() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long now = System.currentTimeMillis();
        // There is one message per receiver type, 1 to 4; type 2 carries the group id and type 3
        // the service account id 20001, so each is its own conversation.
        push(ui, "m1", BOB, ALICE, "1", "", "", "Hi from Bob", now - 4000);
        push(ui, "m2", BOB, ALICE, "2", QUN, "", "Hi group", now - 3000);
        push(ui, "m3", BOB, ALICE, "3", "", "20001", "Taxi is here", now - 2000);
        push(ui, "m4", BOB, ALICE, "4", "", "", "Support answer", now - 1000);
        ui.click("Chats");
        // Each row must open a ChatActivity showing that message, then return to the list.
        for (String text : new String[]{"Hi group", "Taxi is here", "Support answer", "Hi from Bob"}) {
            ui.click(text);
            assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
            assertTrue(text + " " + ui.describe(), ui.texts().contains(text));
            ui.back();
        }

        ui.click("Hi from Bob");
        ui.shown("Hi from Bob").performLongClick();
        ui.settle();
        ui.click("Copy");
        android.content.ClipboardManager cm = (android.content.ClipboardManager) ui.current()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // Copy puts exactly the message text on the system clipboard as the first item of the
        // primary clip.
        assertEquals("Hi from Bob", cm.getPrimaryClip().getItemAt(0).getText().toString());

        // A double tap opens TextDisplayView with the full text, and clicking its msgtext view
        // returns to the chat.
        ui.doubleTap(ui.shown("Hi from Bob"));
        assertEquals(ui.describe(), org.renvomex.wenote.chat.textdisplayview.TextDisplayView.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Hi from Bob"));
        ui.click("msgtext");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());

        ui.shown("Hi from Bob").performLongClick();
        ui.settle();
        ui.click("Delete");
        assertTrue(ui.describe(), !ui.texts().contains("Hi from Bob"));
        // Delete removes the row from the local table, not just from the screen.
        assertEquals(0, Ui.count("wsuserchatmsg", "wsucmsgid=?", "m1"));
    }

    /** A position asked for in a chat that is left before the fix comes is not sent. */
    @Test
    public void aLocationAskedForIsNotSentOnceTheChatIsLeft() throws Exception {
        Ui.device();
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        // Permissions are granted first so that the request goes as far as waiting for a fix.
        ui.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        ui.click("chat_more_button");
        ui.click("chat_more_location");
        ui.back();
        // The fix comes only after the chat was left, so no message of content type 8 may be
        // stored.
        ui.location(31.2304, 121.4737);
        assertEquals(0, Ui.count("wsuserchatmsg", "msgcontenttype=?", "8"));
    }

    @Test
    public void chatInfoOpensTheContactAndSavesMute() throws Exception {
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        ui.click("...");
        assertEquals(ui.describe(), ChatInfoActivity.class, ui.current().getClass());
        ui.click("Wenotes ID");
        assertEquals(ui.describe(), org.renvomex.wenote.contacts.DetailinfoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Bob"));
        ui.back();

        // Saved mute must reach the backend, where Alice's gerenMessagesw entry for Bob becomes 1
        // after the wait; Save then returns to the chat.
        ui.toggle("Mute Notifications");
        ui.click("Save");
        ui.waitMs(1000);
        assertEquals("1", backend.BackendServer.state().users.get(ALICE).gerenMessagesw.get(BOB));
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
    }
}
