/*
 * Shared setup for the media tests. chatWithBob resets the backend, logs in and opens a chat from
 * the contact list. qrPictureAtBobs builds on it: it sends a picture carrying a QR text, then
 * opens it as the receiver. Both return the same Ui, so a test carries on from the screen left
 * open.
 */
package org.renvomex.wenote.media;

import org.renvomex.wenote.App;
import org.renvomex.wenote.Ui;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the media tests: the chat screen with Bob, as his contact opens it. */
public final class MediaTests {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private MediaTests() {
    }

    static App app() {
        // Casts the Robolectric application to App so tests can read the app's shared fields.
        return (App) RuntimeEnvironment.getApplication();
    }

    /** Alice logs in and opens her chat with Bob from her contacts (Contacts, Bob, Send Message). */
    public static Ui chatWithBob() throws Exception {
        // Resetting first gives every caller the same backend state, whatever earlier tests sent.
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Contacts");
        ui.click("Bob");
        ui.click("sendmessage_Button");
        return ui;
    }

    /** Alice sends Bob a picture from the phone, a QR code of the text; Bob logs in and opens it from his chats. */
    public static Ui qrPictureAtBobs(String qrText) throws Exception {
        Ui ui = chatWithBob();
        ui.picture("qr.png", qrText);
        ui.grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE");
        ui.click("chat_more_button");
        ui.click("chat_more_picture");
        // The wait lets the picker grid load before a cell is tapped.
        ui.waitMs(1000);
        ui.tap(ui.find("iv_grid"));
        ui.click("pick_preview_select");
        ui.click("tv_pick_photo");
        ui.waitMs(500);
        ui.logInAs("13800000002", "bob123");
        // The receiver's chat is picked from the chat list by the "[Picture]" text it shows.
        ui.click("[Picture]");
        ui.tap(ui.find("receiver_msgimage"));
        ui.waitMs(600);
        return ui;
    }
}
