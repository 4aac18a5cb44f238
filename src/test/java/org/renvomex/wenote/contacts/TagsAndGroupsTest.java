package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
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
        List<View> out = new ArrayList<>();
        collect(ui.current().findViewById(R.id.members_table), out);
        return out;
    }

    private static void collect(View v, List<View> out) {
        if (v.getClass() == ImageView.class && v.hasOnClickListeners()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void titleRight(Ui ui, int id) throws Exception {
        ((CustomTitleBar) ui.current().findViewById(id)).mRightTextView.performClick();
        ui.waitMs(500);
    }

    static State.Tag onlyTag(String userid) {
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
    public void aTagIsCreatedWithAMemberRenamedAndDeleted() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        FriendsTest.addByPhone(ui, "13800000002", "Bob");
        FriendsTest.home(ui);
        ui.click("Tags");
        ui.click("newbiaoqianbutton");
        ui.tap(gridButtons(ui).get(0));
        ui.click("Bob");
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb_newfriends)).mLeftImageView.performClick();
        ui.settle();
        ui.type("biaoqian_name", "Work");
        titleRight(ui, R.id.id_ctb);
        State.Tag tag = onlyTag(FriendsTest.ALICE);
        assertEquals("Work", tag.name);
        assertEquals(java.util.Arrays.asList(FriendsTest.BOB), tag.members);
        assertTrue(ui.describe(), ui.texts().contains("Work(1)"));

        ui.click("Work(1)");
        ui.type("biaoqian_name", "Office");
        titleRight(ui, R.id.id_ctb);
        assertEquals("Office", onlyTag(FriendsTest.ALICE).name);

        ui.click("Office(1)");
        ui.click("delete_biaoqian_Button");
        ui.click("Delete Tag");
        ui.waitMs(500);
        assertEquals(null, onlyTag(FriendsTest.ALICE));
    }

    @Test
    public void aGroupIsCreatedWithAFriendAndItsCreatorAsTheOneOwner() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        FriendsTest.addByPhone(ui, "13800000002", "Bob");
        FriendsTest.home(ui);
        ui.click("Group Chats");
        titleRight(ui, R.id.id_ctb_qunliao);
        ui.tap(gridButtons(ui).get(0));
        ui.click("Bob");
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb_newfriends)).mLeftImageView.performClick();
        ui.settle();
        ui.type("biaoqian_name", "Team");
        titleRight(ui, R.id.id_ctb);
        State.Qun made = null;
        for (State.Qun q : BackendServer.state().quns.values()) {
            if (q.name.equals("Team")) {
                made = q;
            }
        }
        assertEquals(FriendsTest.ALICE, made.owner);
        assertEquals(java.util.Arrays.asList(FriendsTest.ALICE, FriendsTest.BOB), new ArrayList<>(made.members.keySet()));
    }

    /** Group 30001 as qunliaoActivity hands it over (myApp.userqun) from the local tables. */
    static org.renvomex.wenote.contacts.qunliao.UserQun aliceAndBob() {
        org.renvomex.wenote.contacts.qunliao.UserQun uq = new org.renvomex.wenote.contacts.qunliao.UserQun();
        uq.userid = FriendsTest.ALICE;
        uq.qunid = "30001";
        uq.qunnickname = "";
        uq.qunnicknamesw = "1";
        uq.messagesw = "1";
        uq.zhidingsw = "0";
        uq.jiamisw = "0";
        uq.miyao = "";
        uq.beizhu = "";
        uq.qun = new org.renvomex.wenote.contacts.qunliao.Qun();
        uq.qun.qunid = "30001";
        uq.qun.qunname = "Alice & Bob";
        uq.qun.qunzhu = FriendsTest.ALICE;
        uq.qun.qungonggao = "Weekend plans";
        uq.qun.builddate = "";
        uq.qun.jinyansw = "0";
        uq.qun.jiamisw = "0";
        uq.qunmembers = new ArrayList<>();
        for (String id : new String[] {FriendsTest.ALICE, FriendsTest.BOB}) {
            org.renvomex.wenote.contacts.qunliao.QunMember m = new org.renvomex.wenote.contacts.qunliao.QunMember();
            m.qunid = "30001";
            m.userid = id;
            m.membertype = id.equals(FriendsTest.ALICE) ? "1" : "0";
            uq.qunmembers.add(m);
        }
        return uq;
    }

    @Test
    public void theOwnerRenamesHisGroupSetsHisNicknameShowsItsCodeAndEntersItsChat() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        FriendsTest.addByPhone(ui, "13800000002", "Bob");
        FriendsTest.home(ui);
        ((org.renvomex.wenote.App) ui.current().getApplication()).userqun = aliceAndBob();
        android.content.Intent intent = new android.content.Intent(ui.current(), org.renvomex.wenote.contacts.qunliao.new_userqunActivity.class);
        intent.putExtra("is_new_userqun", "NO");
        ui.open(intent);
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Alice & Bob", "Weekend plans", "Bob")));
        ui.click("Group QR Code");
        ui.waitMs(800);
        assertTrue(ui.describe(), ui.texts().toString().matches(".*, 2\\d\\d s until the code expires.*"));
        ui.back();
        ui.click("My Nickname in Group");
        ui.type("user_name", "Ali");
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("Ali"));
        ui.type("biaoqian_name", "Weekend");
        titleRight(ui, R.id.id_ctb);
        State.Qun q = BackendServer.state().quns.get("30001");
        assertEquals("Weekend", q.name);
        assertEquals("Ali", q.members.get(FriendsTest.ALICE).qunnickname);
        assertEquals(FriendsTest.ALICE, q.owner);

        ((org.renvomex.wenote.App) ui.current().getApplication()).userqun = aliceAndBob();
        ui.open(intent);
        ui.click("Enter");
        assertEquals(org.renvomex.wenote.chat.ChatActivity.class, ui.current().getClass());
    }
}
