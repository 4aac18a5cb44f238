package org.renvomex.wenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashLeadsToMainActivityAndEachTabShowsItsContent() throws Exception {
        Ui ui = Ui.launch();
        assertEquals(SpalshScreenActivity.class, ui.current().getClass());
        ui.waitMs(2500);
        assertEquals(MainActivity.class, ui.current().getClass());

        ui.click("btn_enter");
        assertEquals(LoginSignActivity.class, ui.current().getClass());
        ui.back();
        assertEquals(MainActivity.class, ui.current().getClass());

        ui.click("Contacts");
        assertTrue(ui.describe(), ui.texts().contains("New Friends"));
        ui.click("Discover");
        assertTrue(ui.describe(), ui.texts().size() > 6);
        ui.click("Me");
        assertTrue(ui.describe(), ui.texts().size() > 6);
        ui.click("Chats");
        assertTrue(ui.describe(), ui.texts().contains("No messages yet"));
    }

    @Test
    public void loginFillsTheMeTabAndAWrongPasswordIsRefused() throws Exception {
        Ui ui = Ui.launch();
        ui.waitMs(2500);
        ui.click("btn_enter");
        ui.type("loginsign_tel", "13800000001");
        ui.type("loginsign_psw", "wrong");
        ui.click("loginsign_login");
        ui.waitMs(1000);
        assertEquals(LoginSignActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Login failed: wrong number or password."));

        ui.type("loginsign_psw", "alice123");
        ui.click("loginsign_login");
        ui.waitMs(1000);
        if (ui.find("Skip") != null) {
            ui.click("Skip");
        }
        assertEquals(MainActivity.class, ui.current().getClass());
        ui.click("Me");
        assertTrue(ui.describe(), ui.texts().contains("Alice"));
    }
}
