package org.renvomex.wenote.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.coupon.Coupon;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * The rules MainActivity's shared members keep for the other screens (local database, unread
 * counts, coupons, logout), called through the running MainActivity as the screens call them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMembersTest {

    private static long clock = System.currentTimeMillis();

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static int count(String table, String where, String... args) {
        Cursor c = app().database.query(table, null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    static String value(String table, int column, String where, String... args) {
        Cursor c = app().database.query(table, null, where, args, null, null, null);
        String v = c.moveToFirst() ? c.getString(column) : null;
        c.close();
        return v;
    }

    static UserChatMsg message(String id, String sender, String receiver, String type, String qunid, String text) {
        UserChatMsg m = new UserChatMsg();
        m.wsucmsgid = id;
        m.senderid = sender;
        m.sendertype = "1";
        m.receiverid = receiver;
        m.receivertype = type;
        m.receiverqunid = qunid;
        m.msgtype = "1";
        m.msgcontenttype = "1";
        m.msgtext = text;
        m.builddate = "" + (++clock);
        m.bak3 = "server.example";
        return m;
    }

    static UserMsgLog log(String userid, String chattype, String objid, String objname) {
        UserMsgLog l = new UserMsgLog();
        l.userid = userid;
        l.chattype = chattype;
        l.objid = objid;
        l.objname = objname;
        l.newnum = "0";
        l.msg = "";
        return l;
    }

    @Test
    public void aConversationIsOneRowWhateverSavesIt() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        MainActivity main = app().mainActivity;
        String me = app().UserID;

        main.save_usermsglog(log(me, "1", "10002", "Bob"), false);
        main.save_usermsglog(log(me, "1", "10002", "Bob renamed"), false);
        assertEquals(1, count("wsusermsglog", "userid=? and chattype=? and objid=?", me, "1", "10002"));
        assertEquals("Bob", value("wsusermsglog", 2, "userid=? and objid=?", me, "10002"));
        main.save_usermsglog(log(me, "1", "10002", "Bob renamed"), true);
        assertEquals(1, count("wsusermsglog", "userid=? and chattype=? and objid=?", me, "1", "10002"));
        assertEquals("Bob renamed", value("wsusermsglog", 2, "userid=? and objid=?", me, "10002"));

        // Messages of that chat, either way round, keep to that row and bring it up to date.
        main.save_userchatmsg(message("1", "10002", me, "1", null, "first"));
        UserChatMsg answer = message("2", me, "10002", "1", null, "my answer");
        main.save_userchatmsg(answer);
        main.save_userchatmsg(answer);
        assertEquals(2, count("wsuserchatmsg", "receivertype=?", "1"));
        assertEquals(1, count("wsusermsglog", "userid=? and objid=?", me, "10002"));
        assertEquals("my answer", value("wsusermsglog", 8, "userid=? and objid=?", me, "10002"));
        main.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
        ui.settle();
        assertEquals(ui.describe(), 1, Collections.frequency(ui.texts(), "Bob renamed"));

        // A chat begun before its partner was stored locally gets the name once it is there.
        main.save_userchatmsg(message("3", "10003", me, "1", null, "hi, Carol here"));
        assertNull(value("wsusermsglog", 2, "userid=? and objid=?", me, "10003"));
        main.loaduserdata_wsuser_forfwh(new ArrayList<>(java.util.Arrays.asList("10003")));
        ui.waitMs(500);
        main.save_userchatmsg(message("4", "10003", me, "1", null, "still me"));
        assertEquals("Carol", value("wsusermsglog", 2, "userid=? and objid=?", me, "10003"));
    }

    @Test
    public void unreadTotalsFollowSavesAndReads() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        MainActivity main = app().mainActivity;
        String me = app().UserID;

        main.save_userchatmsg(message("11", "10002", me, "1", null, "one"));
        UserChatMsg two = message("12", "10002", me, "1", null, "two");
        main.save_userchatmsg(two);
        main.save_userchatmsg(two); // the same message again (a repeated push) is not a new unread one
        main.save_userchatmsg(message("13", me, "10002", "1", null, "mine, read"));
        main.save_userchatmsg(message("14", "10002", me, "2", "q1", "in the group"));
        main.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
        main.set_total_not_readmsg_num();
        ui.settle();
        assertTrue(ui.describe(), ui.texts().contains("Chats(3)"));
        assertEquals("2", value("wsusermsglog", 5, "userid=? and chattype=? and objid=?", me, "1", "10002"));
        assertEquals("1", value("wsusermsglog", 5, "userid=? and chattype=? and objid=?", me, "2", "q1"));

        // "Mark read" on the first row (the group's, the latest): its count and its messages'
        // unread marks go; the other chat keeps its two.
        ui.click("Chats");
        ui.click("Mark read");
        assertEquals("0", value("wsusermsglog", 5, "userid=? and chattype=? and objid=?", me, "2", "q1"));
        assertEquals("1", value("wsuserchatmsg", 10, "receiverqunid=?", "q1"));
        assertEquals(2, count("wsuserchatmsg", "receivertype=? and downloadnum=?", "1", "0"));
        assertTrue(ui.describe(), ui.texts().contains("Chats(2)"));
    }

    @Test
    public void deletingAGroupTakesItsMembersLogAndMessagesOnly() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // A second group of Alice and Bob, which Bob made on his phone.
        backend.State.Qun first = BackendServer.state().quns.get("30001");
        backend.State.Qun second = new backend.State.Qun();
        second.qunid = "30002";
        second.owner = "10002";
        second.name = "Second";
        second.builddate = first.builddate;
        second.members.putAll(first.members);
        BackendServer.state().quns.put("30002", second);
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        MainActivity main = app().mainActivity;
        String me = app().UserID;
        // Group Chats downloads them.
        org.renvomex.wenote.contacts.TagsAndGroupsTest.openGroup(ui, "Second(2)");
        for (String q : new String[] {"30001", "30002"}) {
            main.save_userchatmsg(message("21", "10002", me, "2", q, "hello " + q));
        }
        main.save_userchatmsg(message("22", "10002", me, "1", null, "private"));
        assertEquals("Alice & Bob", value("wsusermsglog", 2, "userid=? and chattype=? and objid=?", me, "2", "30001"));

        main.delete_qun_all_info("30001");
        assertEquals(0, count("wsqun", "qunid=?", "30001"));
        assertEquals(0, count("wsuserqun", "qunid=?", "30001"));
        assertEquals(0, count("wsqunmember", "qunid=?", "30001"));
        assertEquals(0, count("wsuserchatmsg", "receiverqunid=?", "30001"));
        assertEquals(0, count("wsusermsglog", "objid=?", "30001"));
        assertEquals(2, count("wsqunmember", "qunid=?", "30002"));
        assertEquals(1, count("wsuserchatmsg", "receiverqunid=?", "30002"));
        assertEquals(1, count("wsusermsglog", "objid=?", "30002"));
        assertEquals(1, count("wsuserchatmsg", "receivertype=?", "1"));
    }

    @Test
    public void couponsSurviveTheirStringAndLogoutForgetsTheLogin() throws Exception {
        BackendServer.reset();
        Ui.loggedIn("13800000001", "alice123");
        MainActivity main = app().mainActivity;

        ArrayList<Coupon> fresh = main.get_Coupons(null);
        assertEquals(3, fresh.size());
        assertEquals("60", fresh.get(0).couponcount);
        assertEquals("0", fresh.get(2).couponnum);
        fresh.get(0).couponnum = "2";
        fresh.get(1).coupondate = "2026-12-31";
        fresh.get(2).couponcondition = "over 100, once";
        String s = main.zuhe_couponstring(fresh);
        ArrayList<Coupon> back = main.get_Coupons(s);
        assertEquals(s, main.zuhe_couponstring(back));
        assertEquals("2", back.get(0).couponnum);
        assertEquals("2026-12-31", back.get(1).coupondate);
        assertEquals("40", back.get(1).couponcount);
        assertEquals("0", back.get(1).couponnum);
        assertEquals("9", back.get(2).coupontype);

        assertTrue(app().user_logined);
        main.clear_user_login_info();
        assertFalse(app().user_logined);
        android.content.SharedPreferences sp = app().getSharedPreferences(MainActivity.LOGIN_PREFS, Context.MODE_PRIVATE);
        assertNull(sp.getString("user_tel", null));
        assertNull(sp.getString("user_psw", null));
        assertEquals("86", sp.getString("user_areacode", null));
        assertEquals(" ", app().UserID);
    }
}
