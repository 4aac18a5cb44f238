/*
 * Robolectric tests that drive the app through Ui as a user would. The splash hands over to
 * MainActivity, the enter button opens LoginSignActivity, and the four tabs show their texts. Back
 * during the splash leaves nothing started once its wait has passed. A wrong password keeps the
 * login screen with an error, while the right one fills the Me tab.
 */
package org.renvomex.wenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashLeadsToMainActivityAndEachTabShowsItsContent() throws Exception {
        Ui ui = Ui.launch();
        assertEquals(SpalshScreenActivity.class, ui.current().getClass());
        // 2500 ms of looper time lets the splash hand over, as the next assertion checks; waitMs
        // also follows the activity it starts.
        ui.waitMs(2500);
        assertEquals(MainActivity.class, ui.current().getClass());

        ui.click("btn_enter");
        assertEquals(LoginSignActivity.class, ui.current().getClass());
        ui.back();
        assertEquals(MainActivity.class, ui.current().getClass());

        // Tabs are clicked by their text; texts() collects only shown views, so each assertion
        // sees the selected tab's content.
        ui.click("Contacts");
        assertTrue(ui.describe(), ui.texts().contains("New Friends"));
        ui.click("Discover");
        assertTrue(ui.describe(), ui.texts().containsAll(Arrays.asList("Search", "Scan", "Services Nearby", "Workouts")));
        ui.click("Me");
        assertTrue(ui.describe(), ui.texts().containsAll(Arrays.asList("Log In / Sign Up", "Not logged in", "Coupons")));
        ui.click("Chats");
        assertTrue(ui.describe(), ui.texts().contains("No messages yet"));
    }

    @Test
    public void backDuringTheSplashOpensNothingLater() throws Exception {
        // Frames wait for time to pass, as on a phone: else the logo's fade runs the clock past the splash.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Ui ui = Ui.launch();
        ui.back();
        // The finished splash is destroyed, as Android does after back.
        java.util.Deque<org.robolectric.android.controller.ActivityController<?>> stack = Ui.field(ui, "stack");
        // Ui.field reads Ui's private stack; the splash's controller on top is taken through
        // pause, stop and destroy.
        stack.peek().pause().stop().destroy();
        // Runs the main looper past the splash's wait; a null next start means the destroyed
        // splash launched nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertNull(shadowOf(ui.current()).getNextStartedActivity());
    }

    @Test
    public void loginFillsTheMeTabAndAWrongPasswordIsRefused() throws Exception {
        Ui ui = Ui.launch();
        ui.waitMs(2500);
        ui.click("btn_enter");
        ui.back();
        ui.click("Me");
        ui.click("Log In / Sign Up");
        // logIn types, clicks and waits one second; the screen stays LoginSignActivity and shows
        // the failure text.
        ui.logIn("13800000002", "wrong");
        assertEquals(LoginSignActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Login failed: wrong number or password."));

        ui.logIn("13800000002", "bob123");
        ui.click("Me");
        assertTrue(ui.describe(), ui.texts().containsAll(Arrays.asList("Bob", "bob2026")));
    }
}
