/*
 * Exercises a group owner's settings screen (announcement, pin to top, encryption key, then
 * leaving) and checks each step against the server's record for sample group 30001. vip is a
 * shared helper that starts and resets the server and then edits a user's VIP fields in place, so
 * it must run before Ui.loggedIn.
 */
package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.qunliao.new_userqunActivity;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

    /**
     * From the sample data, a user made a VIP member to the end of next year, before he logs in:
     * no step of the app makes one here (the payment stand-in answers unpaid).
     */
    public static void vip(String userid) {
        BackendServer.start();
        BackendServer.reset();
        // Edits the live server record after the reset, which is why start and reset come first.
        State.User u = BackendServer.state().users.get(userid);
        u.viplevel = "1";
        // The end date is the year after the current one followed by -12-31, so it lies in the
        // future whenever the test runs.
        u.vipenddate = (java.time.Year.now().getValue() + 1) + "-12-31";
    }

    @Test
    public void theOwnerSetsAnnouncementPinAndKeyThenLeavesTheGroup() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // Alice is below the encryption rule (VIP level 1 or 3 invitees): her key is kept all the same.
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        TagsAndGroupsTest.openAliceAndBob(ui);

        ui.click("Group Announcement");
        ui.type("contacts_edit_text", "Meet at ten");
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("Meet at ten"));
        ui.toggle("Pin to Top");
        ui.click("Encryption Key");
        ui.type("contacts_edit_text", "k3y");
        ui.back();
        // Before Save, the key exists only in the userqun held by App, not yet on the server.
        assertEquals("k3y", ((App) ui.current().getApplication()).userqun.miyao);
        ui.click("Save");
        ui.waitMs(500);
        // q is the live server record, so later checks on its members see the effect of leaving
        // without fetching it again.
        State.Qun q = BackendServer.state().quns.get("30001");
        assertEquals("Meet at ten", q.gonggao);
        assertEquals("1", q.members.get(FriendsTest.ALICE).zhidingsw);
        assertEquals("k3y", q.members.get(FriendsTest.ALICE).miyao);

        TagsAndGroupsTest.openAliceAndBob(ui);
        assertTrue(ui.describe(), ui.texts().contains("Meet at ten"));
        // Leaving removes only Alice's membership, keeps Bob's and closes the settings screen.
        ui.click("delete_biaoqian_Button");
        ui.click("Leave Group");
        ui.waitMs(500);
        assertFalse(q.members.containsKey(FriendsTest.ALICE));
        assertTrue(q.members.containsKey(FriendsTest.BOB));
        assertFalse(ui.current() instanceof new_userqunActivity);
        ui.home();
        ui.click("Contacts");
        ui.click("Group Chats");
        ui.waitMs(500);
        // find returns null when no view shows that text, so the group is no longer listed for
        // Alice.
        assertEquals(ui.describe(), null, ui.find("Alice & Bob(2)"));
    }
}
