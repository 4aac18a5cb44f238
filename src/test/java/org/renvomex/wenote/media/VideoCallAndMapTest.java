/*
 * Covers two chat extras: the six-member limit of the video call picker in a group chat, and a
 * shared location opened on the map with its navigation choices. The first test writes extra users
 * straight into the backend state before logging in. It then follows the selection through
 * App.videocall_receiver_userids, which the picker fills as rows are ticked. The second test sends
 * a position from the sender's chat, logs in as the receiver and opens it on OpenMapViewActivity.
 */
package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.chatlocation.OpenMapViewActivity;
import org.renvomex.wenote.chat.chatvideocall.chooseVideoCallObjActivity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoCallAndMapTest {

    @Test
    public void aVideoCallTakesAtMostSixMembersOfTheGroup() throws Exception {
        // Starts the backend, then resets it, so the state edited below is the one the app reads
        // after login.
        backend.BackendServer.start();
        backend.BackendServer.reset();
        // No flow makes new users (the stand-in has no sign-up): seven more members of "Alice & Bob".
        backend.State s = backend.BackendServer.state();
        // Ids run from 20001 to 20007. Each is added both as a user and as a member of group
        // 30001, which the group list then shows as having nine members.
        for (int i = 1; i <= 7; i++) {
            backend.State.User u = new backend.State.User();
            u.userid = "2000" + i;
            u.nickname = "Member " + i;
            u.areacode = "86";
            u.tel = "1390000000" + i;
            u.builddate = "2026-01-01 00:00:00";
            s.users.put(u.userid, u);
            backend.State.QunMember m = new backend.State.QunMember();
            m.userid = u.userid;
            s.quns.get("30001").members.put(u.userid, m);
        }
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        org.renvomex.wenote.contacts.TagsAndGroupsTest.openGroup(ui, "Alice & Bob(9)");
        ui.click("Enter");
        App app = MediaTests.app();
        ui.click("chat_more_button");
        ui.click("chat_more_videocall");
        assertEquals(chooseVideoCallObjActivity.class, ui.current().getClass());
        assertEquals(8, ((ListView) ui.find("lv_contacts")).getAdapter().getCount() - 1);
        for (int i = 1; i <= 6; i++) {
            ui.click("Member " + i);
        }
        // Each tick adds the member's id to App.videocall_receiver_userids, the app-wide set that
        // the later checks read.
        assertEquals(6, app.videocall_receiver_userids.size());
        ui.click("Member 7");
        // selectchatmember_maximum is a format string, so the notice is matched only after it is
        // filled with "6".
        String notice = String.format(ui.current().getString(R.string.selectchatmember_maximum), "6");
        assertTrue(ui.describe(), ui.texts().contains(notice));
        ui.click(ui.current().getString(R.string.sure));
        // The refused tick leaves the set at six, without 20007.
        assertEquals(6, app.videocall_receiver_userids.size());
        assertTrue(!app.videocall_receiver_userids.contains("20007"));
        // Unticking one frees a place.
        ui.click("Member 1");
        ui.click("Member 7");
        // Unticking member 1 drops its id, so member 7's tick is taken and the size stays six.
        assertTrue(app.videocall_receiver_userids.contains("20007"));
        assertEquals(6, app.videocall_receiver_userids.size());

        // The title bar's right text confirms the choice. The receivers survive into the chat, and
        // one message of msgcontenttype 12 records the call.
        ui.tap(((CustomTitleBar) ui.find("id_ctb_newfriends")).mRightTextView);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertEquals(6, app.videocall_receiver_userids.size());
        // The call's record is in the chat.
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=?", "12"));
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.callvideo_call)));
    }

    @Test
    public void aSharedLocationShowsOnTheMapWithTheNavigationChoices() throws Exception {
        Ui.device();
        Ui ui = MediaTests.chatWithBob();
        ui.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        // The chat's Location item takes a fix of the phone's position and sends it.
        ui.click("chat_more_button");
        ui.click("chat_more_location");
        ui.location(31.2304, 121.4737);
        // The stored text starts with the longitude and then the latitude, "121.4737$31.2304$",
        // the reverse of the order passed to location.
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "8", "121.4737$31.2304$%"));
        // Bob's tap opens it on the map.
        ui.logInAs("13800000002", "bob123");
        ui.click("[Location]");
        ui.waitMs(500);
        ui.tap(ui.shown("receiverview"));
        ui.waitMs(500);
        // The map screen's own fix: the waiting notice can be cancelled and the target stays shown.
        ui.back();
        assertEquals(OpenMapViewActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("My Loca..."));

        ui.tap(((CustomTitleBar) ui.find("id_ctb_detail")).mRightTextView);
        // All four navigation choices must be listed on the sheet.
        for (int name : new int[]{R.string.chatgaodemap, R.string.chatbaidumap, R.string.chattencentmap, R.string.chatgooglemap}) {
            assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(name)));
        }
        // No map app is on this phone: each choice says so.
        ui.click(ui.current().getString(R.string.chatbaidumap));
        // With no such app on the phone, the choice shows openbaidumapfailed instead of leaving
        // the screen.
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.openbaidumapfailed)));
    }
}
