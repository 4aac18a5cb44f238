/*
 * Covers contact tags and group chats: creating, renaming and deleting a tag, creating a group,
 * and the owner's group settings. The static helpers are shared with the other tests: gridButtons
 * finds the member grid's add and remove buttons, onlyTag reads a user's single tag from the
 * server, and openGroup walks from home to a group's settings by its listed label. Member pickers
 * are closed by firing the title bar's left image listener directly.
 */
package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class TagsAndGroupsTest {

    /** The plain image buttons of the member grid: the add button, then the remove button. */
    static List<View> gridButtons(Ui ui) {
        // Only views whose class is exactly ImageView and that have a click listener match, so
        // subclasses and icons without listeners are left out; callers take index 0, the add
        // button.
        return Ui.collect(ui.shown("members_table"), v -> v.getClass() == ImageView.class && v.hasOnClickListeners());
    }

    static State.Tag onlyTag(String userid) {
        // Scans every tag on the server and fails if the user owns more than one; returns null
        // when he owns none, which the delete check relies on.
        State.Tag found = null;
        for (State.Tag t : BackendServer.state().tags.values()) {
            if (t.userid.equals(userid)) {
                assertEquals(null, found);
                found = t;
            }
        }
        return found;
    }

    @Test
    public void aTagIsCreatedWithTwoMembersRenamedAndDeleted() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000003", "carol123");
        FriendsTest.addByPhone(ui, "13800000001", "Alice");
        ui.home();
        // home() comes between the two requests because addByPhone starts from the tab bar.
        FriendsTest.addByPhone(ui, "13800000002", "Bob");
        ui.home();
        ui.click("Tags");
        ui.click("newbiaoqianbutton");
        ui.tap(gridButtons(ui).get(0));
        ui.click("Alice");
        ui.click("Bob");
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb_newfriends)).mLeftImageView.performClick();
        ui.settle();
        ui.type("biaoqian_name", "Work");
        ui.click("Save");
        ui.waitMs(500);
        State.Tag tag = onlyTag(FriendsTest.CAROL);
        assertEquals("Work", tag.name);
        // Members are stored in the order they were picked.
        assertEquals(java.util.Arrays.asList(FriendsTest.ALICE, FriendsTest.BOB), tag.members);
        // The list label joins name and member count, so Work with two members shows as Work(2).
        assertTrue(ui.describe(), ui.texts().contains("Work(2)"));

        ui.click("Work(2)");
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Alice", "Bob")));
        ui.type("biaoqian_name", "Office");
        ui.click("Save");
        ui.waitMs(500);
        assertEquals("Office", onlyTag(FriendsTest.CAROL).name);

        ui.click("Office(2)");
        ui.click("delete_biaoqian_Button");
        ui.click("Delete Tag");
        ui.waitMs(500);
        // A null result means no tag of Carol's is left on the server.
        assertEquals(null, onlyTag(FriendsTest.CAROL));
    }

    @Test
    public void aGroupIsCreatedWithAFriendAndItsCreatorAsTheOneOwner() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Contacts");
        ui.click("Group Chats");
        ui.click("New Group");
        ui.tap(gridButtons(ui).get(0));
        ui.click("Bob");
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb_newfriends)).mLeftImageView.performClick();
        ui.settle();
        ui.type("biaoqian_name", "Team");
        ui.click("Save");
        ui.waitMs(500);
        State.Qun made = null;
        // The new group is looked up by name because the test does not know its id.
        for (State.Qun q : BackendServer.state().quns.values()) {
            if (q.name.equals("Team")) {
                made = q;
            }
        }
        assertEquals(FriendsTest.ALICE, made.owner);
        // Copying the keySet to a list makes order count: the assertion requires the creator
        // first, then the picked friend.
        assertEquals(java.util.Arrays.asList(FriendsTest.ALICE, FriendsTest.BOB), new ArrayList<>(made.members.keySet()));
    }

    /** Opens the settings of group 30001 from the user's group chats, where it is listed as shown. */
    static void openAliceAndBob(Ui ui) throws Exception {
        openGroup(ui, "Alice & Bob(2)");
    }

    public static void openGroup(Ui ui, String shown) throws Exception {
        ui.home();
        ui.click("Contacts");
        ui.click("Group Chats");
        ui.waitMs(500);
        ui.click(shown);
    }

    @Test
    public void theOwnerRenamesHisGroupSetsHisNicknameShowsItsCodeAndEntersItsChat() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        openAliceAndBob(ui);
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Alice & Bob", "Weekend plans", "Bob")));
        ui.click("Group QR Code");
        ui.waitMs(800);
        // The joined text list must contain a countdown from 200 to 299 seconds, such as ", 287 s
        // until the code expires"; the leading comma means it cannot be the first text.
        assertTrue(ui.describe(), ui.texts().toString().matches(".*, 2\\d\\d s until the code expires.*"));
        ui.back();
        ui.click("My Nickname in Group");
        ui.type("user_name", "Ali");
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("Ali"));
        // The group name is edited on the settings screen itself, and one Save sends it together
        // with the nickname.
        ui.type("biaoqian_name", "Weekend");
        ui.click("Save");
        ui.waitMs(500);
        State.Qun q = BackendServer.state().quns.get("30001");
        assertEquals("Weekend", q.name);
        assertEquals("Ali", q.members.get(FriendsTest.ALICE).qunnickname);
        assertEquals(FriendsTest.ALICE, q.owner);

        // After the rename the group is listed under its new label, Weekend(2).
        openGroup(ui, "Weekend(2)");
        ui.click("Enter");
        assertEquals(org.renvomex.wenote.chat.ChatActivity.class, ui.current().getClass());
    }
}
