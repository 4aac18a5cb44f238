package org.renvomex.wenote.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvomex.wenote.chat.ChatTestSupport.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.Ui;

/**
 * Messages reach the other side: sent through the backend, pushed to the receiver's user id,
 * delivered when the receiver logs in on this device (Me, Log In / Sign Up).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDeliveryTest {

    @Test
    public void aliceTextsBobAndHisAnswerComesBack() throws Exception {
        Ui ui = org.renvomex.wenote.media.MediaTests.chatWithBob();
        ui.type("chat_input", "Hello Bob");
        ui.click("chat_send_button");
        ui.type("chat_input", "Are you there?");
        ui.click("chat_send_button");
        ui.waitMs(500);

        ui.logInAs("13800000002", "bob123");
        assertTrue(ui.describe(), ui.texts().contains("Are you there?"));
        ui.click("Are you there?");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));
        ui.type("chat_input", "Hi Alice");
        ui.click("chat_send_button");
        ui.waitMs(500);

        ui.logInAs("13800000001", "alice123");
        assertTrue(ui.describe(), ui.texts().contains("Hi Alice"));
    }

    /** In the group "Alice & Bob" (entered from Group Chats), what Alice writes reaches Bob. */
    @Test
    public void aGroupMessageReachesTheOtherMember() throws Exception {
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        org.renvomex.wenote.contacts.TagsAndGroupsTest.openGroup(ui, "Alice & Bob(2)");
        ui.click("Enter");
        ui.type("chat_input", "Hello group");
        ui.click("chat_send_button");
        ui.waitMs(500);

        ui.logInAs("13800000002", "bob123");
        ui.click("Hello group");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Hello group"));
    }

    /**
     * Carol asks the taxis near People's Square (Services Nearby, "Send the request"); Bob, staff
     * of Taxi Bob, finds the request in his orders and takes it; Carol gets the answer.
     */
    @Test
    public void aRequestFromServicesNearbyIsTakenByTaxiBobAndAnswered() throws Exception {
        backend.BackendServer.reset();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Ui ui = Ui.loggedIn("13800000003", "carol123");
        ui.click("Discover");
        ui.click("Services Nearby");
        ui.waitMs(1000);
        ui.type("et_search", "People's Square");
        ((android.widget.EditText) ui.find("et_search")).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ui.waitMs(1000);
        ui.click("Taxi");
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("(0 km)Taxi Bob"));
        ui.click("Service Request");
        ui.click("sendmessage_Button");
        ui.waitMs(500);

        ui.logInAs("13800000002", "bob123");
        // The request's row is named after the account as it arrives.
        ui.click("Chats");
        ui.click("Taxi Bob");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        ui.tap(ui.find(requestText(ui, "Service Request")));
        ui.waitMs(500);
        assertEquals(ui.describe(), org.renvomex.wenote.contacts.fuwuhao.service.DetailRequestServiceActivity.class,
                ui.current().getClass());
        ui.click("Take order");
        ui.waitMs(500);

        ui.logInAs("13800000003", "carol123");
        ui.click("Taxi Bob");
        assertTrue(ui.describe(), requestText(ui, "Service Request Accepted").contains("Support staff: Bob"));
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
        rowText(ui, "Oops").performLongClick();
        ui.settle();
        ui.click("Revoke");
        assertTrue(ui.describe(), !ui.texts().contains("Oops"));
        while (ui.current().getClass() != MainActivity.class) {
            ui.back();
        }
        ui.click("main_tab_chats");
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));

        ui.logInAs("13800000002", "bob123");
        assertTrue(ui.describe(), ui.texts().contains("Chats(1)"));
        ui.click("Hello Bob");
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));
        assertTrue(ui.describe(), !ui.texts().contains("Oops"));
    }

    /** The shown text that starts with the given words. */
    static String requestText(Ui ui, String start) {
        for (String t : ui.texts()) {
            if (t.startsWith(start)) {
                return t;
            }
        }
        throw new IllegalStateException("no " + start + " in " + ui.describe());
    }
}
