/*
 * Checks the app's starts from the launcher: the privacy dialog until it is agreed, the guide
 * after a first login, and later starts that log in again with the saved phone and password. The
 * helpers shape each start. closeApp empties the driver's activity stack. relaunch resets App's
 * login fields to the values a new process has, then launches. alice gives the backend's own user
 * record, so a test can change it between starts.
 */
package org.renvomex.wenote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.GuideActivity;
import org.renvomex.wenote.LoginSignActivity;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.Ui;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.State;

/** First start (privacy, guide) and the start with a saved login (Sync_tel_user_login). */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    /** Closes every activity the driver holds, as leaving the app does, so a new launch starts afresh. */
    static void closeApp(Ui ui) throws Exception {
        // Ui keeps its activities in a private stack, read here through Ui.field. Popping takes
        // the newest first, so activities are finished and torn down from the top down and the
        // stack ends empty.
        Deque<ActivityController<? extends Activity>> stack = Ui.field(ui, "stack");
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.pop();
            c.get().finish();
            c.pause().stop().destroy();
        }
    }

    /**
     * A later start of the app in a new process (App logged out, as App.onCreate leaves it):
     * launcher, the splash's 2 s, the saved login's reply.
     */
    static Ui relaunch() throws Exception {
        // A single space is the logged-out UserID, which PushTest also expects after a log-out.
        app().user_logined = false;
        app().UserID = " ";
        Ui ui = Ui.launch();
        ui.waitMs(3500);
        return ui;
    }

    static App app() {
        // The cast throws ClassCastException if the test application is not App.
        return (App) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences loginPrefs() {
        return app().getSharedPreferences(MainActivity.LOGIN_PREFS, Context.MODE_PRIVATE);
    }

    static State.User alice() {
        // The tests change this record's fields and expect the next login to see them, so it must
        // be the server's own object.
        return BackendServer.state().userByCredentials("86", "13800000001", "alice123");
    }

    @Test
    public void privacyIsAskedUntilAgreedAndTheGuideFollowsTheFirstLogin() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.launch();
        ui.waitMs(2500);
        assertTrue(ui.describe(), ui.texts().contains("Privacy and user agreement"));
        // Exit finishes the activity without agreeing, so the next launch asks again.
        ui.click("btn_exit");
        assertTrue(ui.current().isFinishing());
        closeApp(ui);

        ui = Ui.launch();
        ui.waitMs(2500);
        assertNotNull("asked again after Exit: " + ui.describe(), ui.dialog());
        ui.click("btn_enter");
        assertEquals(LoginSignActivity.class, ui.current().getClass());
        ui.type("loginsign_tel", "13800000001");
        ui.type("loginsign_psw", "alice123");
        ui.click("loginsign_login");
        ui.waitMs(1000);
        // The first login on this install goes to the guide, not straight to the main screen.
        assertEquals(ui.describe(), GuideActivity.class, ui.current().getClass());
        ui.click("Skip");
        assertEquals(MainActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("W"));
        closeApp(ui);

        ui = relaunch();
        // Agreement and the guide are remembered, so the third start goes straight to the main
        // screen.
        assertNull("privacy asked again: " + ui.describe(), ui.dialog());
        assertEquals("guide or login shown again: " + ui.describe(), MainActivity.class, ui.current().getClass());
    }

    @Test
    public void aSavedLoginLogsInAgainAtTheNextStart() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Me");
        ui.click("Alice");
        ui.click("Nickname");
        ui.type("user_name", "Alice Again");
        ui.back();
        ui.back();
        ui.waitMs(800);
        // OK confirms the change before the app is closed.
        ui.click("OK");
        closeApp(ui);

        ui = relaunch();
        assertEquals(ui.describe(), MainActivity.class, ui.current().getClass());
        assertTrue(app().user_logined);
        ui.click("Me");
        assertTrue(ui.describe(), ui.texts().contains("Alice Again"));
    }

    @Test
    public void aSavedLoginUsedElsewhereOrChangedEndsOnTheLoginScreen() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        closeApp(ui);

        // Used on another phone since (no flow of this phone makes that login): NOT_SAME_DEVICE names it.
        alice().deviceid = "other-device";
        // Both fields change on the server's record; the device name is what the login screen must
        // show.
        alice().devicename = "OtherPhone-X1";
        ui = relaunch();
        assertEquals(ui.describe(), LoginSignActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().toString().contains("OtherPhone-X1"));
        assertTrue(ui.describe(), ui.texts().contains("13800000001"));
        // This device is the account's device now: logging in again goes through.
        ui.type("loginsign_psw", "alice123");
        ui.click("loginsign_login");
        ui.waitMs(1000);
        assertEquals(ui.describe(), MainActivity.class, ui.current().getClass());
        // The new login saves the password again for the next start.
        assertEquals("alice123", loginPrefs().getString("user_psw", null));
        closeApp(ui);

        // The password was changed on another phone (no flow here): refused ("NO").
        alice().psw = "changed";
        ui = relaunch();
        assertEquals(ui.describe(), LoginSignActivity.class, ui.current().getClass());
        // This refusal names no device, unlike the one before.
        assertFalse(ui.describe(), ui.texts().toString().contains("OtherPhone-X1"));
    }
}
