/*
 * Goes through service accounts from both sides: a user finds, follows and creates one; the owner
 * of sample account 20001 edits, certifies, upgrades and deletes it; another user unfollows it.
 * Every test resets the server and logs in, and reaches the account's settings through
 * openTaxiBob. Assertions read the server's Fuwuhao record after each Save, and the waits after
 * Save give the request time to land. Single fields are edited on small screens whose value shows
 * on the settings page once they are left with back.
 */
package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class ServiceAccountsTest {

    @Test
    public void anAccountIsFoundAndFollowedAndAnotherCreated() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000003", "carol123");
        ui.click("Contacts");
        ui.click("Service Accounts");
        ui.click("addfuwuhaobutton");
        ui.type("et_search", "taxi");
        ui.action("et_search", "done");
        ui.waitMs(1000);
        ui.click("Taxi Bob");
        assertTrue(ui.describe(), ui.texts().contains("Taxi rides in Shanghai"));
        // For an account not yet followed, enterbutton first shows the certification warning, and
        // only btn_enter on that warning follows it.
        ui.click("enterbutton");
        assertTrue(ui.describe(), ui.texts().contains("This service account is not certified, or its certification has expired. "
                + "Before you follow it, please read the Safety Tips and the User Agreement."));
        ui.click("btn_enter");
        ui.waitMs(1000);
        // Carol becomes a follower on the server only after the warning is confirmed.
        assertTrue(BackendServer.state().fuwuhaos.get("20001").followers.containsKey(FriendsTest.CAROL));
        // followed: the account is downloaded, the page offers Enter, which opens its chat
        assertEquals("  Enter  ", ui.text("enterbutton"));
        ui.click("enterbutton");
        ui.waitMs(500);
        assertEquals(org.renvomex.wenote.chat.ChatActivity.class, ui.current().getClass());

        ui.home();
        ui.click("Service Accounts");
        assertTrue(ui.describe(), ui.texts().contains("Taxi Bob"));
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb_fuwuhao)).mRightImageView.performClick();
        ui.click("Create Service Account");
        ui.click("Got it");
        // Only the vehicle number is filled in; at the end the list shows the new account as
        // "Freight A12345" beside Taxi Bob.
        ui.type("userfuwuhao_name_vehicle", "A12345");
        // Save shows once the owner's own profile (wsuser) is there
        ui.click("Save");
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("Your service account has been created. Before you use it, please read the Service Account Guide and the Service Account Rules."));
        ui.click("OK");
        ui.waitMs(500);
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Freight A12345", "Taxi Bob")));
    }

    @Test
    public void theOwnerOpensHisAccountAndDeletesIt() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        openTaxiBob(ui);
        // As owner, Bob sees Delete Service Account on his own account.
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Taxi Bob", "Delete Service Account")));
        ui.click("Delete Service Account");
        assertTrue(ui.describe(), ui.texts().contains("Deleting this service account removes it for all of its followers."));
        // The first click only shows the warning; the second, on the dialog, deletes the account
        // and returns to MainActivity.
        ui.click("Delete Service Account");
        ui.waitMs(800);
        assertFalse(BackendServer.state().fuwuhaos.containsKey("20001"));
        assertEquals(org.renvomex.wenote.MainActivity.class, ui.current().getClass());
    }

    /** Opens Taxi Bob's settings screen from the user's service accounts. */
    public static void openTaxiBob(Ui ui) throws Exception {
        // Going home first lets this work from any screen, including right after a login or after
        // leaving an earlier settings visit.
        ui.home();
        ui.click("Contacts");
        ui.click("Service Accounts");
        ui.waitMs(500);
        ui.click("Taxi Bob");
        // The Got it notice does not show on every opening, so it is dismissed only when present.
        if (ui.find("Got it") != null) {
            ui.click("Got it");
        }
    }

    @Test
    public void theOwnerEditsPhoneAndSupportStaffThenUpgradesToACompany() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        openTaxiBob(ui);
        ui.click("QR Code");
        // The code image is the first child of the erweima container.
        android.graphics.Bitmap qr = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                ((android.view.ViewGroup) ui.find("erweima")).getChildAt(0)).getDrawable()).getBitmap();
        // getPixels fills one int per pixel, row by row, width times height in all, which is the
        // layout RGBLuminanceSource expects.
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing reads the drawn code back, and the decoded text must carry account id 20001.
        assertEquals("qrf_add_userfwh$20001", new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
        ui.back();
        ui.click("Phone");
        ui.type("user_name", "021-5550123");
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("021-5550123"));
        // Index 0 of the grid buttons adds support staff; picking Alice and going back lists two
        // staff, Bob and Alice.
        ui.tap(TagsAndGroupsTest.gridButtons(ui).get(0));
        ui.click("Alice");
        ui.back();
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Support Staff(2)", "Bob", "Alice")));
        ui.click("Save");
        ui.waitMs(1000);
        State.Fuwuhao taxi = BackendServer.state().fuwuhaos.get("20001");
        // dianhua holds the phone text exactly as typed, and kefu gains Alice's id.
        assertEquals("021-5550123", taxi.dianhua);
        assertTrue(taxi.kefu.toString(), taxi.kefu.contains(FriendsTest.ALICE));

        // reopened from the list, the account shows what was saved
        openTaxiBob(ui);
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("021-5550123", "Support Staff(2)", "Alice")));
        // a menu edit left with Don't Save is not kept
        ui.click("Menu");
        ui.click("Link");
        ui.type("user_qianming", "http://taxi.example");
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("http://taxi.example"));
        // The second back leaves the menu editor with unsaved changes and so asks whether to save.
        ui.back();
        ui.click("Don't Save");
        ui.click("Menu");
        assertFalse(ui.describe(), ui.texts().contains("http://taxi.example"));
        ui.back();
        ui.click("Upgrade Account Type");
        // Upgrade asks once; confirming empties dwname on the server and lands on fuwuhaoActivity.
        assertTrue(ui.describe(), ui.texts().contains("Upgrading clears the current certification details. Continue?"));
        ui.click("Upgrade Account Type");
        ui.waitMs(1000);
        // taxi is the live server record, so it shows the upgrade without being fetched again.
        assertEquals("", taxi.dwname);
        assertEquals(org.renvomex.wenote.contacts.fuwuhao.fuwuhaoActivity.class, ui.current().getClass());

        // named as a company, its "Operated By" row opens the subject page for a follower
        openTaxiBob(ui);
        ui.click("Operated By");
        ui.click("Got it");
        ui.click("Organization Name");
        ui.type("user_qianming", "Bob's Taxi Co.");
        ui.back();
        ui.click("Save");
        ui.waitMs(1000);
        assertEquals("Bob's Taxi Co.", taxi.dwname);
        // The operator certifies the account (no step of the app does).
        taxi.renzheng = "1";
        // Logged in as a follower, Alice sees Operated By under the company name, and it opens the
        // subject page instead of an editor.
        ui.logInAs("13800000001", "alice123");
        openTaxiBob(ui);
        ui.click("Bob's Taxi Co.");
        assertEquals(org.renvomex.wenote.contacts.fuwuhao.fuwuhao_zhuti_Activity.class, ui.current().getClass());
        android.webkit.WebView web = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) ui.find("web_gonggaoxinxi")).getRefreshableView();
        // The subject page is checked by the last URL its WebView loaded, which carries the
        // account id.
        assertEquals("http://wenotes-server.example/wenotes/fwhzhutirz.php?fuwuhaoid=20001",
                org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theOwnerFillsInAndSubmitsTheCertification() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        openTaxiBob(ui);
        ui.click("Operated By");
        ui.click("Got it");
        ui.click("Certification Status");
        // An account that has not applied shows Not applied; submitting while name and phone are
        // empty only shows a toast.
        assertTrue(ui.describe(), ui.texts().contains("Not applied"));
        ui.click("contacts_submit_button");
        assertEquals("Please fill in the name and the telephone number first.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ui.back();

        ui.click("Phone");
        ui.type("user_qianming", "021-5550199");
        ui.back();
        ui.click("Save");
        ui.waitMs(1000);
        State.Fuwuhao taxi = BackendServer.state().fuwuhaos.get("20001");
        // The phone typed on the certification page goes into rzinfo under dwtelephone, not into
        // dianhua.
        assertEquals("021-5550199", taxi.rzinfo.get("dwtelephone"));

        ui.click("Person in Charge#1");
        ui.type("user_qianming", "Bob Chen");
        ui.back();
        ui.click("ID Card (Front)");
        // The ID picture is supplied through the Ui helper's grant, picture and answer steps, and
        // Use accepts it.
        ui.grant();
        ui.picture("card.jpg", null);
        ui.answer("card.jpg");
        ui.click("Use");
        ui.click("Certification Status");
        // Leaving for the status page with unsaved edits asks to save first; saving stores
        // dwzhuguan before the submit.
        assertTrue(ui.describe(), ui.texts().contains("Save your changes before applying for certification?"));
        ui.click("Save");
        ui.waitMs(1000);
        assertEquals("Bob Chen", taxi.dwzhuguan);
        ui.click("contacts_submit_button");
        ui.waitMs(1500);
        assertEquals(org.renvomex.wenote.contacts.fuwuhao.fuwuhao_submitActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Application submitted"));
        // Once submitted, the page no longer has a submit button.
        assertTrue(ui.find("contacts_submit_button") == null);
        ui.back();

        // the ID card picture sent is shown full size
        android.graphics.Bitmap sent = android.graphics.BitmapFactory.decodeByteArray(taxi.zhuguanid1, 0, taxi.zhuguanid1.length);
        ((android.view.View) ui.shown("ID Card (Front)").getParent()).findViewById(R.id.subItemIcon).performClick();
        ui.waitMs(1000);
        assertEquals(org.renvomex.wenote.meinfo.headicon.SpaceImageFuWuHaoRZActivity.class, ui.current().getClass());
        android.widget.ImageView big = (android.widget.ImageView) ((android.view.ViewGroup) ui.current().findViewById(android.R.id.content)).getChildAt(0);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) big.getDrawable()).getBitmap();
        // Joining both sizes into one string makes a failure show all four numbers; 300x300 twice
        // means the picture was sent and shown at the same size.
        assertEquals("300x300 300x300", sent.getWidth() + "x" + sent.getHeight() + " " + shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void aFollowerUnfollows() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        openTaxiBob(ui);
        ui.click("Unfollow");
        // Unfollow asks for confirmation; the second click removes Alice from the followers and
        // returns to MainActivity.
        assertTrue(ui.describe(), ui.texts().contains("You will no longer receive messages from this service account."));
        ui.click("Unfollow");
        ui.waitMs(1000);
        assertFalse(BackendServer.state().fuwuhaos.get("20001").followers.containsKey(FriendsTest.ALICE));
        assertEquals(org.renvomex.wenote.MainActivity.class, ui.current().getClass());
    }
}
