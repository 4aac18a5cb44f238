/*
 * Drives the Me tab of the running app through the Ui helper, against an in-process backend, and
 * checks each flow twice: once on screen and once in the server's own user records. Each test logs
 * in as a seeded user through as(), taps rows by their text, and waits for server replies with
 * waitMs. It then reads both the App's shared fields and BackendServer.state(), so a value that
 * only changed on screen is not mistaken for a saved one. The billing answer is static, so it is
 * reset after every test.
 */
package org.renvomex.wenote.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.FeedbackActivity;
import org.renvomex.wenote.GongGaoXinxi;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.MeinfoActivity;
import org.renvomex.wenote.MemberActivity;
import org.renvomex.wenote.SettingActivity;
import org.renvomex.wenote.ShareActivity;
import org.renvomex.wenote.SpaceManagerActivity;
import org.renvomex.wenote.StorageActivity;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.coupon.CouponActivity;
import org.renvomex.wenote.coupon.NewCouponActivity;
import org.renvomex.wenote.meinfo.headicon.ClipPictureActivity;
import org.renvomex.wenote.meinfo.user_erweimaActivity;
import org.renvomex.wenote.meinfo.user_sexActivity;
import org.renvomex.wenote.meinfo.user_wenotes_idActivity;
import org.renvomex.wenote.setting.aheadoftimeActivity;
import org.renvomex.wenote.setting.remindermodeActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.State;
import billing.Billing;

/** The Me tab: its rows, the profile, the settings, storage, share, feedback, coupons, membership. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Billing.answerPaidForTest is a static switch, so its value outlives this instance; setting
     * it back to unpaid after each test means no test inherits a paid answer from the one before.
     */
    @After
    public void unpaid() {
        Billing.answerPaidForTest(false);
    }

    /**
     * The server is started before it is reset and before the login, because the login already
     * talks to it. It is reset on every call so that values the tests compare against, such as
     * Alice's nickname or her empty referrer, are not left changed by an earlier test.
     */
    private static Ui as(String tel, String psw) throws Exception {
        BackendServer.start();
        BackendServer.reset();
        Ui ui = Ui.loggedIn(tel, psw);
        ui.click("Me");
        return ui;
    }

    /**
     * The Robolectric application is the app's App object; tests read its shared fields (headicon,
     * msgswitch, mainActivity, zhucedate) directly.
     */
    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the server's record, not the app's copy, so an assertion shows what a save really
     * stored. The ids follow the logins: 10001 is Alice, 10002 Bob, 10003 Carol.
     */
    private static State.User user(String id) {
        return BackendServer.state().users.get(id);
    }

    /**
     * describe() is the failure message, so a wrong screen reports what the UI was showing at the
     * time.
     */
    private static void open(Ui ui, String row, Class<?> expected) throws Exception {
        ui.click(row);
        assertEquals(ui.describe(), expected, ui.current().getClass());
    }

    @Test
    public void eachMeRowOpensItsScreen() throws Exception {
        Ui ui = as("13800000002", "bob123");
        open(ui, "Bob", MeinfoActivity.class);
        ui.back();
        open(ui, "Membership", MemberActivity.class);
        // Bob is no member; a purchase goes to the payment service, which answers unpaid.
        assertTrue(ui.describe(), ui.texts().contains("You are not a member yet"));
        ui.click("member_buy");
        assertTrue(ui.describe(), ui.texts().contains("Not paid: the payment service did not take the payment"));
        ui.back();
        open(ui, "Share", ShareActivity.class);
        ui.back();
        open(ui, "Settings", SettingActivity.class);
        ui.back();
        open(ui, "Storage", StorageActivity.class);
        ui.back();
        open(ui, "Feedback", FeedbackActivity.class);
        ui.back();
        open(ui, "About", GongGaoXinxi.class);
        // The About screen loads its page into the WebView inside the pull-to-refresh wrapper;
        // getRefreshableView gives that WebView, whose shadow records the last URL it loaded.
        assertEquals("http://wenotes-server.example/wenotes/rice_helpmenu.html",
                shadowOf(((com.handmark.pulltorefresh.library.PullToRefreshWebView) ui.find("web_gonggaoxinxi"))
                        .getRefreshableView()).getLastLoadedUrl());
        ui.back();
        open(ui, "Coupons", CouponActivity.class);
        ui.back();
        // Back from the last row must land on MainActivity, which shows that each row opened
        // exactly one screen on top of the Me tab.
        assertEquals(MainActivity.class, ui.current().getClass());
    }

    @Test
    public void profileIsSavedAfterTheKeywordCheckAndAForbiddenWordIsRefused() throws Exception {
        Ui ui = as("13800000001", "alice123");
        open(ui, "Alice", MeinfoActivity.class);

        // A nickname with a forbidden word: the check refuses it and nothing is saved.
        ui.click("Nickname");
        ui.type("user_name", "admin Alice");
        // The first back closes the nickname editor; the second tries to leave the profile, which
        // sends the keyword check, and the 800 ms wait lets its reply arrive.
        ui.back();
        ui.back();
        ui.waitMs(800);
        assertEquals(MeinfoActivity.class, ui.current().getClass());
        assertNotNull(ui.describe(), ui.find("The nickname contains a word that is not allowed: admin"));
        ui.click("OK");
        // The refused nickname never reached the server: its record still holds the seeded
        // "Alice".
        assertEquals("Alice", user("10001").nickname);

        // A clean nickname, another sex and signature are saved together.
        ui.click("Nickname");
        ui.type("user_name", "Alicia");
        ui.back();
        open(ui, "Gender", user_sexActivity.class);
        // Picking a gender closes that screen at once, with no back needed.
        ui.click("Male");
        assertEquals(MeinfoActivity.class, ui.current().getClass());
        ui.click("Signature");
        ui.type("user_name", "New signature");
        ui.back();
        ui.click("Address");
        ui.type("user_name", "Tianjin");
        ui.back();
        ui.click("Alipay Account");
        ui.type("user_name", "alicia@pay.example");
        ui.back();
        // The last row is below the screen's edge: the list is scrolled to it.
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) ui.find("PullRefresh_list_setting")).getRefreshableView();
        rows.setSelection(rows.getAdapter().getCount() - 1);
        // setSelection only takes effect on the next layout pass, so a layout is requested and the
        // UI settled before the row can be found by its text.
        ui.current().getWindow().getDecorView().requestLayout();
        ui.settle();
        ui.click("Alipay Name");
        ui.type("user_name", "Alicia W");
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("Alicia"));
        assertTrue(ui.describe(), ui.texts().contains("Male"));
        // Leaving the profile with a clean nickname runs the check and then the save; "Settings
        // saved." is the reply to that save.
        ui.back();
        ui.waitMs(800);
        assertNotNull(ui.describe(), ui.find("Settings saved."));
        ui.click("OK");
        assertEquals(MainActivity.class, ui.current().getClass());
        assertEquals("Alicia", user("10001").nickname);
        // The gender is stored as the code "1" for Male, not as the word shown on screen.
        assertEquals("1", user("10001").xingbie);
        assertEquals("New signature", user("10001").qianming);
        assertEquals("Tianjin", user("10001").myaddress);
        // The server's saveuserinfo copies only the pay keys the request carries, and the app
        // sends the Alipay fields under "zhifubao" and "zhifrbaoname".
        assertEquals("alicia@pay.example", user("10001").pay.get("zhifubao"));
        assertEquals("Alicia W", user("10001").pay.get("zhifrbaoname"));
        assertTrue(ui.describe(), ui.texts().contains("Alicia"));
    }

    @Test
    public void profileRowsOpenTheirScreensAndAPickedPictureIsCroppedIntoTheAvatar() throws Exception {
        Ui ui = as("13800000001", "alice123");
        open(ui, "Alice", MeinfoActivity.class);
        open(ui, "My QR Code", user_erweimaActivity.class);
        // The card's code (the picture under the logo) adds Alice as a contact.
        android.view.ViewGroup card = (android.view.ViewGroup) ui.find("erweima");
        // The first child of the card is the code image; decoding it gives the add-contact payload
        // with Alice's id 10001 after the "$".
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) card.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals("qrf_add_lianxiren$10001", org.renvomex.utils.scanqr.activity.CaptureActivity.decode(shown));
        ui.back();
        open(ui, "Region", org.renvomex.wenote.meinfo.user_diquActivity.class);
        ui.back();
        // Alice's ID is set, so its row opens nothing.
        ui.click("Wenotes ID");
        assertEquals(MeinfoActivity.class, ui.current().getClass());

        // This Bitmap is kept so the check below can tell that the avatar was replaced, not
        // redrawn.
        Bitmap before = ((BitmapDrawable) app().headicon.getDrawable()).getBitmap();
        // picked.png is prepared here so that the answer below can hand it back as the picker's
        // result.
        ui.picture("picked.png", null);
        ui.click("Profile Photo");
        ui.grant();
        // The picker is another app: it hands back the picture.
        ui.answer("picked.png");
        assertEquals(ui.describe(), ClipPictureActivity.class, ui.current().getClass());
        ui.click("Use");
        assertEquals(MeinfoActivity.class, ui.current().getClass());
        Bitmap after = ((BitmapDrawable) app().headicon.getDrawable()).getBitmap();
        // assertNotSame compares instances: the ImageView must hold a new Bitmap after the crop.
        assertNotSame(before, after);
        // The centre pixel must carry the picked picture's colour, which shows that the crop, and
        // not the old avatar, is now displayed.
        assertEquals(0xFF3080E0, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
        // It is saved with the profile, for the next login and for the contacts.
        byte[] old = user("10001").headicon;
        ui.back();
        ui.waitMs(800);
        ui.click("OK");
        assertFalse(java.util.Arrays.equals(old, user("10001").headicon));
    }

    @Test
    public void aWenotesIdIsSetOnlyOnce() throws Exception {
        Ui ui = as("13800000003", "carol123");
        open(ui, "Carol", MeinfoActivity.class);
        open(ui, "Wenotes ID", user_wenotes_idActivity.class);
        // Taken and too short are refused by the check.
        ui.type("wshao", "bob2026");
        ui.click("Save");
        ui.waitMs(800);
        assertNotNull(ui.describe(), ui.find("This Wenotes ID is already taken."));
        ui.click("OK");
        ui.type("wshao", "carol2026");
        ui.click("Save");
        ui.waitMs(800);
        assertNotNull(ui.describe(), ui.find("A Wenotes ID can be set only once. Save it now?"));
        // The first OK confirms the one-time warning and sends the save; after the wait, the
        // second OK closes the reply dialog.
        ui.click("OK");
        ui.waitMs(800);
        ui.click("OK");
        assertEquals(MeinfoActivity.class, ui.current().getClass());
        assertEquals("carol2026", user("10003").wshao);
        assertTrue(ui.describe(), ui.texts().contains("carol2026"));
        // Once set, the row opens nothing.
        ui.click("Wenotes ID");
        assertEquals(MeinfoActivity.class, ui.current().getClass());
    }

    @Test
    public void settingsAreSavedOnlyWhenChangedAndRolledBackWhenTheSaveFails() throws Exception {
        Ui ui = as("13800000001", "alice123");
        App app = app();
        open(ui, "Settings", SettingActivity.class);
        // The first ItemSwitch is the notification switch. Tapping it flips the seeded "1" to "0"
        // in App at once, before anything is sent.
        ui.tap(ui.find("ItemSwitch"));
        assertEquals("0", app.msgswitch);
        // The switches in order: notifications, sound, vibration, moments, friend confirmation.
        ui.tap(ui.find("ItemSwitch#4"));
        assertEquals("1", app.addfriendyanzhengswitch);
        open(ui, "Do Not Disturb", org.renvomex.wenote.setting.dontdisturbActivity.class);
        ui.pick("dontdisturstart", "02:00");
        // Only the start time was picked, so the end stays at 0:00. The server later stores just
        // the hour, "2".
        assertTrue(ui.describe(), ui.texts().contains("2:00 ~ 0:00"));
        ui.back();
        open(ui, "Remind in Advance", aheadoftimeActivity.class);
        ui.pick("pickervalue", "2 hours");
        assertEquals("2", app.tiqianliangdefault);
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("2 hours"));
        // All six reminder methods are offered, the last (SMS) too.
        open(ui, "Reminder Method", remindermodeActivity.class);
        ui.pick("pickervalue", "SMS");
        assertEquals("6", app.tixingfangshidefault);
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("SMS"));
        // Leaving Settings after changes sends the save; the wait lets the reply dialog appear
        // before OK dismisses it.
        ui.back();
        ui.waitMs(800);
        ui.click("OK");
        assertEquals(MainActivity.class, ui.current().getClass());
        assertEquals("0", user("10001").settings.get("msgswitch"));
        assertEquals("2", user("10001").settings.get("tiqianliangdefault"));
        assertEquals("1", user("10001").settings.get("addfriendyanzhengswitch"));
        assertEquals("2", user("10001").settings.get("dontdisturbstart"));
        assertEquals("6", user("10001").settings.get("tixingfangshidefault"));

        // Unchanged: the screen closes without a save (a mark in the stand-in, which no flow sets).
        user("10001").settings.put("voiceswitch", "untouched");
        open(ui, "Settings", SettingActivity.class);
        ui.back();
        assertEquals(MainActivity.class, ui.current().getClass());
        assertEquals("untouched", user("10001").settings.get("voiceswitch"));

        // A refused save puts the values back (the password changed on another phone: no flow here).
        user("10001").psw = "changed-elsewhere";
        open(ui, "Settings", SettingActivity.class);
        ui.tap(ui.find("ItemSwitch"));
        // The same switch flips back from the saved "0" to "1" in App before the save is tried.
        assertEquals("1", app.msgswitch);
        ui.back();
        ui.waitMs(800);
        assertEquals(MainActivity.class, ui.current().getClass());
        assertEquals("The settings could not be saved.", ShadowToast.getTextOfLatestToast());
        // After the refused save, App goes back to the last saved values: msgswitch "0", and the
        // earlier "2" for the reminder lead time.
        assertEquals("0", app.msgswitch);
        assertEquals("2", app.tiqianliangdefault);
        assertEquals("0", user("10001").settings.get("msgswitch"));
    }

    /** A file Alice got 40 days ago: no flow of the app dates a message back. */
    private static void oldFile(String id, String from, long size) {
        UserChatMsg m = new UserChatMsg();
        m.wsucmsgid = id;
        m.senderid = from;
        m.receiverid = "10001";
        m.receivertype = "1";
        m.msgcontenttype = "5";
        m.msgtext = "";
        // The long literal keeps the product in long arithmetic: 40 × 24 × 3600 × 1000 =
        // 3,456,000,000 ms, which is more than Integer.MAX_VALUE (2,147,483,647) and would
        // overflow as an int.
        m.builddate = "" + (System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
        m.bak0 = "" + size;
        m.bak3 = "127.0.0.1";
        // The message is written through the main activity's save_userchatmsg into wsuserchatmsg,
        // the table that Ui.count reads at the end of the storage test.
        app().mainActivity.save_userchatmsg(m);
    }

    @Test
    public void storageSumsTheOldChatsAndTheSpaceManagerReturnsWhatItFreed() throws Exception {
        Ui ui = as("13800000001", "alice123");
        // Robolectric's ShadowStatFs counts 4096-byte blocks. Of 1,000,000 blocks, 500,000 are
        // free, so 500,000 × 4096 = 2,048,000,000 bytes are used, which is about 1.91 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // Three files of 1,048,576 bytes each, shown as 3.00MB: two from Bob (10002) and one from
        // Carol (10003).
        oldFile("m1", "10002", 1048576);
        oldFile("m2", "10002", 1048576);
        oldFile("m3", "10003", 1048576);
        open(ui, "Storage", StorageActivity.class);
        assertTrue(ui.describe(), ui.texts().contains("3.00MB"));
        // Used: half of the data partition, 2,048,000,000 bytes.
        assertTrue(ui.describe(), ui.texts().contains("1.91GB"));

        open(ui, "guanli_Button", SpaceManagerActivity.class);
        // The largest chat (Bob's two files) comes first.
        ui.click("cbBox");
        ui.click("delet");
        ui.back();
        assertEquals(StorageActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("1.00MB"));
        assertEquals(0, Ui.count("wsuserchatmsg", "senderid=?", "10002"));
    }

    @Test
    public void shareRecordsAReferrerFeedbackIsSentAndANewCouponIsClaimed() throws Exception {
        Ui ui = as("13800000001", "alice123");
        // Leaving before the reply (spinner cancelled, then back): the closed screen shows no dialog.
        open(ui, "Share", ShareActivity.class);
        ui.type("tuijianrenphone", "13899999999");
        // The reply comes after the screen is gone; the check below shows that no dialog was left
        // showing over the closed screen.
        ui.submitAndLeave();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        open(ui, "Share", ShareActivity.class);
        // A fresh Share screen allows input, because no referrer has been stored yet.
        assertTrue(ui.find("tuijianrenphone").isEnabled());
        ui.type("tuijianrenphone", "13899999999");
        ui.click("Submit");
        ui.waitMs(800);
        // The server answers status "1" when no user has the number, and the screen shows it as
        // this message.
        assertNotNull(ui.describe(), ui.find("No user with this phone number was found."));
        ui.click("OK");
        assertEquals("", user("10001").yaoqingren);
        ui.type("tuijianrenphone", "13800000002");
        ui.click("Submit");
        ui.waitMs(800);
        assertNotNull(ui.describe(), ui.find("Your referrer has been set."));
        ui.click("OK");
        assertEquals("13800000002", user("10001").yaoqingren);
        // Once a referrer is set, the field is disabled; the server would refuse a second one
        // anyway.
        assertFalse(ui.find("tuijianrenphone").isEnabled());
        ui.back();

        open(ui, "Feedback", FeedbackActivity.class);
        ui.type("user_beizhu", "Please add dark mode");
        ui.click("Submit");
        ui.waitMs(800);
        ui.click("OK");
        // The server keeps the whole feedback request, so fbtext and userid are the parameters the
        // app sent.
        assertEquals("Please add dark mode", BackendServer.state().feedbacks.get(0).get("fbtext"));
        assertEquals("10001", BackendServer.state().feedbacks.get(0).get("userid"));
        assertEquals(MainActivity.class, ui.current().getClass());
        open(ui, "Feedback", FeedbackActivity.class);
        ui.type("user_beizhu", "Please add dark mode");
        ui.submitAndLeave();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A user registered in the last 30 days may claim coupons on any day (no flow registers Alice anew).
        app().zhucedate = "" + System.currentTimeMillis() / 1000;
        open(ui, "Coupons", CouponActivity.class);
        assertTrue(ui.find("nocoupon").isShown());
        open(ui, "newcoupon", NewCouponActivity.class);
        ui.click("newcoupon");
        ui.waitMs(800);
        ui.click("OK");
        assertEquals(CouponActivity.class, ui.current().getClass());
        // The claim stores three ";"-separated entries, one for each of 60, 40 and 9, under the
        // user found by phone number; they match the coupon60, coupon40 and coupon9 views.
        assertEquals("1,60,,,,60,;1,40,,,,40,;1,9,,,,9,", user("10001").shuoming);
        assertTrue(ui.find("coupon60").isShown());
        assertTrue(ui.find("coupon40").isShown());
        assertTrue(ui.find("coupon9").isShown());
        // ui.find gives null once the no-coupon view is no longer on screen.
        assertNull(ui.find("nocoupon"));

        // They come back with a new login; Bob, on the same phone, has none.
        ui.logInAs("13800000001", "alice123");
        ui.click("Me");
        open(ui, "Coupons", CouponActivity.class);
        assertTrue(ui.find("coupon60").isShown());
        ui.logInAs("13800000002", "bob123");
        ui.click("Me");
        open(ui, "Coupons", CouponActivity.class);
        assertTrue(ui.find("nocoupon").isShown());
    }
}
