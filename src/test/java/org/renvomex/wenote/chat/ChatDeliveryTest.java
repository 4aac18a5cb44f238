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

    /** Back to the main screen, then Me, Log In / Sign Up as another sample user. */
    public static void logInAs(Ui ui, String tel, String psw) throws Exception {
        while (ui.current().getClass() != MainActivity.class) {
            ui.back();
        }
        ui.click("Me");
        ui.click("Log In / Sign Up");
        ui.type("loginsign_tel", tel);
        ui.type("loginsign_psw", psw);
        ui.click("loginsign_login");
        ui.waitMs(1000);
        if (ui.find("Skip") != null) {
            ui.click("Skip");
        }
        ui.click("Chats");
    }

    @Test
    public void aliceTextsBobAndHisAnswerComesBack() throws Exception {
        Ui ui = aliceChatsWithBob();
        ui.type("chat_input", "Hello Bob");
        ui.click("chat_send_button");
        ui.type("chat_input", "Are you there?");
        ui.click("chat_send_button");
        ui.waitMs(500);

        logInAs(ui, "13800000002", "bob123");
        assertTrue(ui.describe(), ui.texts().contains("Are you there?"));
        ui.click("Are you there?");
        assertEquals(ui.describe(), ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Hello Bob"));
        ui.type("chat_input", "Hi Alice");
        ui.click("chat_send_button");
        ui.waitMs(500);

        logInAs(ui, "13800000001", "alice123");
        assertTrue(ui.describe(), ui.texts().contains("Hi Alice"));
    }
}
