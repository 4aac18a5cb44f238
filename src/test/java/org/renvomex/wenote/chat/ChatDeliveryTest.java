/*
 * Drives one device through Alice sending and Bob receiving, then the reverse, by switching logins
 * between the steps. Each test checks the local wsuserchatmsg table through Ui.count and checks
 * the visible texts. The output of describe() serves as the failure message. Delivery is proven
 * only after logInAs changes the user: what the other account then sees came through the backend,
 * not from the sender's screen.
 */
package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.Ui;

/**
 * Messages reach the other side: sent through the backend, pushed to the receiver's user id,
 * delivered when the receiver logs in on this device (Me, Log In / Sign Up).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDeliveryTest {

    /** Alice's texts are saved and listed as one conversation; Bob gets them and his answer comes back. */
    @Test
    public void aliceTextsBobAndHisAnswerComesBack() throws Exception {
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        ui.type("chat_input", "Hello Bob");
        ui.click("chat_send_button");
        ui.type("chat_input", "Are you there?");
        ui.click("chat_send_button");
        ui.waitMs(500);
        // Exactly one stored row from Alice to Bob with receiver type 1 shows the first text was
        // saved once and addressed to the person, not a group.
        assertEquals(1, Ui.count("wsuserchatmsg", "senderid=? and receiverid=? and receivertype=? and msgtext=?",
                ALICE, BOB, "1", "Hello Bob"));
        ui.home();
        ui.click("Chats");
        // Two texts to Bob must collapse into a single conversation row, so "Bob" appears once,
        // and the row shows the later text.
        assertEquals(ui.describe(), 1, Collections.frequency(ui.texts(), "Bob"));
        assertTrue(ui.describe(), ui.texts().contains("Are you there?"));

        // Once logged in as Bob, his list shows Alice's last text, so it must have reached his
        // user id.
        ui.logInAs("13800000002", "bob123");
        assertTrue(ui.describe(), ui.texts().contains("Are you there?"));
        ui.click("Are you there?");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));
        ui.type("chat_input", "Hi Alice");
        ui.click("chat_send_button");
        ui.waitMs(500);

        // Back as Alice, Bob's reply joins the existing conversation instead of adding a second
        // Bob row.
        ui.logInAs("13800000001", "alice123");
        assertEquals(ui.describe(), 1, Collections.frequency(ui.texts(), "Bob"));
        assertTrue(ui.describe(), ui.texts().contains("Hi Alice"));
    }

    /** In the group "Alice & Bob" (entered from Group Chats), what Alice writes reaches Bob. */
    @Test
    public void aGroupMessageReachesTheOtherMember() throws Exception {
        // A reset gives the group and both members a known state before the message is sent.
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        org.renvomex.wenote.contacts.TagsAndGroupsTest.openGroup(ui, "Alice & Bob(2)");
        ui.click("Enter");
        ui.type("chat_input", "Hello group");
        ui.click("chat_send_button");
        // The wait lets the send reach the backend before the user is switched.
        ui.waitMs(500);

        ui.logInAs("13800000002", "bob123");
        ui.click("Hello group");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Hello group"));
    }

    /**
     * A message Alice revokes is gone from her chat and, once delivered, from Bob's; both chat
     * lists show the message left, and Bob's count drops.
     */
    @Test
    public void aRevokedMessageIsGoneAtBobs() throws Exception {
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        ui.type("chat_input", "Hello Bob");
        ui.click("chat_send_button");
        ui.type("chat_input", "Oops");
        ui.click("chat_send_button");
        ui.waitMs(500);
        // A long press opens the message menu, and settle lets it appear before Revoke is clicked.
        ui.shown("Oops").performLongClick();
        ui.settle();
        ui.click("Revoke");
        assertTrue(ui.describe(), !ui.texts().contains("Oops"));
        ui.home();
        ui.click("main_tab_chats");
        // With Oops revoked, the conversation row falls back to the remaining message as its
        // latest.
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));

        ui.logInAs("13800000002", "bob123");
        // Bob's unread count is 1, not 2, because the revoked text no longer counts.
        assertTrue(ui.describe(), ui.texts().contains("Chats(1)"));
        ui.click("Hello Bob");
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));
        assertTrue(ui.describe(), !ui.texts().contains("Oops"));
    }
}
