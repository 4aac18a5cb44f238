/*
 * Checks the rules inside one chat: which page of messages loads and in what order, when a time
 * title shows, loading older messages at the top, unread counts and encrypted chats. Messages
 * arrive through push. The tests then read ChatActivity's userchatmsgIDs list to check order and
 * the showTime flags directly. scrollToTop plays the user's scroll ending at the top, which is
 * what makes the chat load its older page.
 */
package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.utils.XOREncryptAndDecrypt;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.UserChatMsgID;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /** The list reaching its top, as the user's scroll ends there. */
    static void scrollToTop(Ui ui, ListView list) throws Exception {
        // Selecting row 0 and laying the list out again makes getFirstVisiblePosition report 0
        // before the listener is told.
        list.setSelection(0);
        ui.settle();
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertEquals(0, list.getFirstVisiblePosition());
        // The chat's scroll listener is read from AbsListView's private field and is called with
        // SCROLL_STATE_IDLE, the event a scroll coming to rest delivers.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ui.settle();
    }

    @Test
    public void theChatShowsItsNewest20OldestFirstWithTimeTitlesAndLoadsOlderAtTheTop() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long t0 = System.currentTimeMillis() - 3600000;
        // Arriving out of order; n23 comes ten minutes after n22.
        int[] order = {5, 1, 25, 12, 3, 24, 7, 18, 2, 9, 11, 4, 21, 6, 14, 8, 16, 10, 20, 13, 15, 22, 17, 19, 23};
        for (int n : order) {
            // builddate is t0 + n seconds, plus 600000 ms for n 23 and up, so the arrival order
            // does not matter and the ten-minute gap falls between n22 and n23.
            push(ui, "n" + n, BOB, ALICE, "1", "", "", "msg " + n, t0 + n * 1000 + (n >= 23 ? 600000 : 0));
        }
        // A group message at the same time must not leak into Bob's one-to-one chat.
        push(ui, "other", BOB, ALICE, "2", QUN, "", "not in this chat", t0);
        ui.click("Chats");
        ui.click("msg 23");   // the chat list shows the message that arrived last
        ChatActivity chat = (ChatActivity) ui.current();
        List<UserChatMsgID> ids = chat.userchatmsgIDs;
        // Only the newest 20 load, oldest first: index i holds n(i + 6), from n6 at 0 to n25 at
        // 19.
        assertEquals(20, ids.size());
        for (int i = 0; i < 20; i++) {
            assertEquals("n" + (i + 6), ids.get(i).wsucmsgid);
        }
        // The first row always gets a time title, and n7, one second after n6, does not; n23, ten
        // minutes after n22, gets one again, and n24 does not.
        assertTrue(ids.get(0).showTime);
        assertFalse(ids.get(1).showTime);
        assertTrue(ids.get(17).showTime);   // n23
        assertFalse(ids.get(18).showTime);
        assertTrue(ui.describe(), ui.texts().contains("msg 25"));

        // After reaching the top, the five older messages are added in front: n1 at 0 and n25 at
        // 24.
        scrollToTop(ui, chatList(ui));
        ids = chat.userchatmsgIDs;
        assertEquals(25, ids.size());
        assertEquals("n1", ids.get(0).wsucmsgid);
        assertEquals("n25", ids.get(24).wsucmsgid);
        for (UserChatMsgID id : ids) {
            assertFalse(id.wsucmsgid.equals("other"));
        }
    }

    @Test
    public void unreadCountsCountOthersMessagesUntilTheChatIsOpen() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long now = System.currentTimeMillis();
        push(ui, "u1", BOB, ALICE, "1", "", "", "one", now - 5000);
        push(ui, "u2", BOB, ALICE, "1", "", "", "two", now - 4000);
        // The same message again (a repeated push) is not a new unread one.
        push(ui, "u2", BOB, ALICE, "1", "", "", "two", now - 4000);
        // The group message makes a second conversation.
        push(ui, "u3", BOB, ALICE, "2", QUN, "", "three", now - 3000);
        // My own message from another device is not unread.
        push(ui, "u4", ALICE, BOB, "1", "", "", "mine", now - 2000);
        ui.click("Chats");
        // Chats(3) is u1 and u2 once each plus u3; the repeated u2 and Alice's own u4 add nothing.
        assertTrue(ui.describe(), ui.texts().contains("Chats(3)"));
        // Bob's row is first, its latest being Alice's u4, so its badge shows 2 and the group's
        // shows 1.
        assertEquals(ui.describe(), "2", ui.text("badgeValue"));
        assertEquals(ui.describe(), "1", ui.text("badgeValue#1"));

        ui.click("mine");
        // While the chat is open a new message shows at once; leaving leaves nothing unread.
        push(ui, "u5", BOB, ALICE, "1", "", "", "five", now - 1000);
        assertTrue(ui.describe(), ui.texts().contains("five"));
        // Back on the list only the group stays unread: Chats(1), and exactly one row with
        // downloadnum 0, which is u3.
        ui.back();
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Chats(1)", "Bob")));
        assertEquals(1, Ui.count("wsuserchatmsg", "downloadnum=?", "0"));
        assertEquals(1, Ui.count("wsuserchatmsg", "downloadnum=? and wsucmsgid=?", "0", "u3"));
    }

    @Test
    public void anEncryptedChatShowsTextDecryptedWithItsKeyAndStoresItEncrypted() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        long now = System.currentTimeMillis();
        String key = "s3cret";
        // The sealed text is what arrives; before a key is set the list shows it as it is, which
        // is why it is clicked by its sealed form.
        String sealed = XOREncryptAndDecrypt.encrypt("meet at 9 你好", key);
        push(ui, "e1", BOB, ALICE, "1", "", "", sealed, now - 3000);
        ui.click("Chats");
        ui.click(sealed);
        ui.click("...");
        // Turning encryption on first shows a Notice that must be confirmed.
        ui.toggle("Encrypted Messaging");
        assertTrue(ui.describe(), ui.texts().contains("Notice"));
        ui.click("OK");
        ui.click("Encryption Key");
        ui.type("miyao_text", key);
        ui.click("Save");
        ui.home();
        // Reopened after the key is saved, the chat shows the decrypted text, Chinese characters
        // included.
        ui.click(sealed);
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("meet at 9 你好"));

        // A message encrypted with another key does not read as plain text.
        push(ui, "e2", BOB, ALICE, "1", "", "", XOREncryptAndDecrypt.encrypt("wrong key", "other"), now - 2000);
        assertFalse(ui.describe(), ui.texts().contains("wrong key"));

        ui.type("chat_input", "reply 好");
        ui.click("chat_send_button");
        assertTrue(ui.describe(), ui.texts().contains("reply 好"));
        // The screen shows the reply in plain text, while the stored row holds it encrypted with
        // the chat's key.
        assertEquals(1, Ui.count("wsuserchatmsg", "senderid=? and msgtext=?", ALICE, XOREncryptAndDecrypt.encrypt("reply 好", key)));
    }
}
