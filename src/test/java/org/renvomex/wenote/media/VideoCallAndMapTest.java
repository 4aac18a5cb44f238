package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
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
        Ui ui = MediaTests.chatWith("30001", "Alice & Bob", "2");
        App app = MediaTests.app();
        // The group's members as the group sync leaves them in the local tables: eight besides me.
        for (int i = 0; i < 9; i++) {
            String userid = i == 0 ? app.UserID : "2000" + i;
            ContentValues m = new ContentValues();
            m.put("qunid", "30001");
            m.put("userid", userid);
            m.put("membertype", "0");
            app.database.insert("wsqunmember", null, m);
            ContentValues u = new ContentValues();
            u.put("userid", userid);
            for (String k : new String[]{"wsusertongbuid", "customvoiceid", "headiconid", "builddate", "creditlevel",
                    "wshao", "currentcity", "xingbie", "userlevel", "areacode", "mobilephone"}) {
                u.put(k, "");
            }
            u.put("nickname", i == 0 ? "Alice" : "Member " + i);
            app.database.insertWithOnConflict("wsuser", null, u, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
        }
        ui.click("chat_more_button");
        ui.click("chat_more_videocall");
        assertEquals(chooseVideoCallObjActivity.class, ui.current().getClass());
        assertEquals(8, ((ListView) ui.find("lv_contacts")).getAdapter().getCount() - 1);
        for (int i = 1; i <= 6; i++) {
            ui.click("Member " + i);
        }
        assertEquals(6, app.videocall_receiver_userids.size());
        ui.click("Member 7");
        String notice = String.format(ui.current().getString(R.string.selectchatmember_maximum), "6");
        assertTrue(ui.describe(), ui.texts().contains(notice));
        ui.click(ui.current().getString(R.string.sure));
        assertEquals(6, app.videocall_receiver_userids.size());
        assertTrue(!app.videocall_receiver_userids.contains("20007"));
        // Unticking one frees a place.
        ui.click("Member 1");
        ui.click("Member 7");
        assertTrue(app.videocall_receiver_userids.contains("20007"));
        assertEquals(6, app.videocall_receiver_userids.size());

        ui.tap(((CustomTitleBar) ui.find("id_ctb_newfriends")).mRightTextView);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertEquals(6, app.videocall_receiver_userids.size());
        // The call's record is in the chat.
        assertEquals(1, MediaTests.count("wsuserchatmsg", "msgcontenttype=?", "12"));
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
        assertEquals(1, MediaTests.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "8", "121.4737$31.2304$%"));
        // Bob's tap opens it on the map.
        org.renvomex.wenote.chat.ChatDeliveryTest.logInAs(ui, "13800000002", "bob123");
        ui.click("[Location]");
        ui.waitMs(500);
        MediaTests.touch(MediaTests.byId(ui.root(), R.id.receiverview).get(0));
        ui.waitMs(500);
        // The map screen's own fix: the waiting notice can be cancelled and the target stays shown.
        ui.back();
        assertEquals(OpenMapViewActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("My Loca..."));

        ui.tap(((CustomTitleBar) ui.find("id_ctb_detail")).mRightTextView);
        for (int name : new int[]{R.string.chatgaodemap, R.string.chatbaidumap, R.string.chattencentmap, R.string.chatgooglemap}) {
            assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(name)));
        }
        // No map app is on this phone: each choice says so.
        ui.click(ui.current().getString(R.string.chatbaidumap));
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.openbaidumapfailed)));
    }
}
