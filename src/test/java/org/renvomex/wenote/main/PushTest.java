/*
 * Drives the app's push path end to end: each test logs in against the backend server, builds a
 * push body with payload and chatFromBob, and delivers it as a tapped notification through
 * MiPushClient. The checks then read the screen and the saved state. A chat push is stored as
 * unread, and a plain notice stores nothing. A log-out push ends on the login screen, and a push
 * tapped after the app closed starts it afresh with the message.
 */
package org.renvomex.wenote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.LoginSignActivity;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.Ui;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Push messages through the channel App.init_pushservice picks here (MiPush, the maker being
 * neither Huawei nor Meizu): a tapped notification opens the app with the message, App's
 * receive_message_from_xm broadcasts it and MainActivity's RemotePushMessage receiver acts on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * wsData goes in unquoted as raw JSON, so callers pass an object or a quoted string such as
     * "\"\"". No argument is escaped, so none may hold a double quote.
     */
    static String payload(String contentAvailable, String msgtype, String alert, String wsData) {
        return "{\"aps\":{\"content-available\":\"" + contentAvailable + "\",\"alert\":\"" + alert + "\",\"badge\":\"1\",\"sound\":\"default\","
                + "\"msgtype\":\"" + msgtype + "\",\"dataID\":{\"ws_data\":" + wsData + "}}}";
    }

    static String chatFromBob(String id, String text) {
        // builddate is now plus the id in ms, so a higher id made later is a later message: id 502
        // lies 502 ms ahead of its build time.
        return "{\"wsucmsgid\":\"" + id + "\",\"senderid\":\"10002\",\"sendertype\":\"1\",\"receiverid\":\"10001\","
                + "\"receivertype\":\"1\",\"msgcontenttype\":\"1\",\"msgtext\":\"" + text + "\",\"builddate\":\""
                + (System.currentTimeMillis() + Long.parseLong(id)) + "\",\"bak3\":\"server.example\"}";
    }

    /** The user taps the pushed notification (no step of the app or of Ui shows one): the app opens with the message. */
    static void tapNotification(Ui ui, String content) throws Exception {
        // A false return means the message was not delivered. The 3 s wait then lets the app
        // handle the opened message.
        assertTrue("MiPush not registered", MiPushClient.deliverNotificationClicked(StartLoginTest.app(), "wenote", content));
        ui.waitMs(3000);
    }

    @Test
    public void aPushedChatMessageLandsInTheChatsListAsUnread() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        tapNotification(ui, payload("1", "1", "Bob: Hi", chatFromBob("501", "Hi from the push")));
        assertEquals(ui.describe(), MainActivity.class, ui.current().getClass());
        ui.click("Chats");
        assertTrue(ui.describe(), ui.texts().contains("Hi from the push"));
        // The tab label carries the unread count, one after the first stored push.
        assertTrue(ui.describe(), ui.texts().contains("Chats(1)"));

        // A plain notification (content-available "0") carries no data to store.
        tapNotification(ui, payload("0", "1", "Bob: note", chatFromBob("503", "Only a notice")));
        assertFalse(ui.describe(), ui.texts().contains("Only a notice"));
        assertTrue(ui.describe(), ui.texts().contains("Chats(1)"));

        tapNotification(ui, payload("1", "1", "Bob: again", chatFromBob("502", "Second one")));
        assertTrue(ui.describe(), ui.texts().contains("Second one"));
        // The newer message replaces the older text in Bob's row, and the unread count grows to 2.
        assertFalse(ui.describe(), ui.texts().contains("Hi from the push"));
        assertTrue(ui.describe(), ui.texts().contains("Chats(2)"));
    }

    @Test
    public void aPushThatTheAccountLoggedInElsewhereLogsThisDeviceOut() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        // This push carries an empty string as its data, so only its type and alert act.
        tapNotification(ui, payload("1", "other_device_login", "Your account logged in on another phone", "\"\""));
        assertEquals(ui.describe(), LoginSignActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("13800000001"));
        // Logged out: the saved login is forgotten, its area code kept.
        assertFalse(StartLoginTest.app().user_logined);
        assertEquals(" ", StartLoginTest.app().UserID);
        SharedPreferences sp = StartLoginTest.loginPrefs();
        assertNull(sp.getString("user_tel", null));
        assertNull(sp.getString("user_psw", null));
        assertEquals("86", sp.getString("user_areacode", null));
        ui.back();
        // After going back, the pushed alert's text is on screen.
        assertTrue(ui.describe(), ui.texts().contains("Your account logged in on another phone"));
    }

    @Test
    public void aNotificationTappedWhileTheAppIsClosedOpensItWithTheMessage() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        Activity last = ui.current();
        StartLoginTest.closeApp(ui);
        App app = StartLoginTest.app();
        // The app's process is gone: a new one starts logged out, as App.onCreate leaves it.
        app.user_logined = false;
        app.UserID = " ";
        // Delivered to the application itself, since no activity is open.
        assertTrue(MiPushClient.deliverNotificationClicked(app, "wenote", payload("1", "1", "Bob: Hi", chatFromBob("601", "While closed"))));
        // The launcher starts with the message; the driver opens it as the system would.
        // (Robolectric records a start twice, once "for result"; both records are taken.)
        Intent opened = shadowOf(app).getNextStartedActivity();
        shadowOf(last).getNextStartedActivityForResult();
        ui = new Ui();
        ui.open(opened);
        // 3.5 s covers the splash's 2 s and the saved login's reply, so MainActivity is up and
        // logged in when it is checked.
        ui.waitMs(3500);
        assertEquals(ui.describe(), MainActivity.class, ui.current().getClass());
        assertTrue(app.user_logined);
        ui.click("Chats");
        assertTrue(ui.describe(), ui.texts().contains("While closed"));
        assertTrue(ui.describe(), ui.texts().contains("Chats(1)"));
    }
}
