/*
 * Drives the contacts screens end to end through the Ui helper and checks each result both on
 * screen and in BackendServer's state, which each test resets first. The first test follows a
 * friend request from search to acceptance and back to the sender's reloaded contact list. The
 * second works through a contact's profile: avatar zoom, remark, report, block and delete. The
 * third serves a fixed address book through a content provider and checks which numbers are
 * matched to members and which are offered an SMS invite. Within a test each step relies on the
 * server state and logged-in user left by the one before.
 */
package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.meinfo.headicon.SpaceImageDetailinfoActivity;
import org.renvomex.wenote.Ui;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * User ids as the server keys them; contact(a, b) looks up the row that a holds for b.
     */
    static final String ALICE = "10001";
    static final String BOB = "10002";
    static final String CAROL = "10003";

    /** From the Contacts tab: New Friends, Add Friend, search the number, open the user, send the request. */
    static void addByPhone(Ui ui, String tel, String name) throws Exception {
        ui.click("Contacts");
        ui.click("New Friends");
        ui.click("Add Friend");
        ui.type("et_search", tel);
        ui.click("Search");
        // Gives the search reply time to arrive before the result's name is clicked.
        ui.waitMs(1000);
        ui.click(name);
        ui.click("Add to Contacts");
        ui.waitMs(500);
        ui.click("Send");
        ui.waitMs(1000);
    }

    @Test
    public void contactsAreDownloadedAndARequestWaitsUntilTheOtherUserAccepts() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        // Bob is Alice's contact on the server
        ui.click("Contacts");
        assertTrue(ui.describe(), ui.texts().contains("Bob"));
        addByPhone(ui, "13800000003", "Carol");
        // Sending makes two rows: the sender's has type 1 and the receiver's type 2, and the
        // pending request is not yet a listed contact.
        assertEquals("1", BackendServer.state().contact(ALICE, CAROL).type);
        assertEquals("2", BackendServer.state().contact(CAROL, ALICE).type);
        ui.home();
        assertFalse(ui.describe(), ui.texts().contains("Carol"));
        // the request Alice sent waits, without Accept
        ui.click("New Friends");
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Carol", "Waiting")));
        assertFalse(ui.describe(), ui.texts().contains("Accept"));

        ui.logInAs("13800000003", "carol123");
        ui.click("Contacts");
        ui.click("New Friends");
        assertTrue(ui.describe(), ui.texts().contains("Alice"));
        ui.click("Accept");
        ui.waitMs(500);
        // Accepting sets both directions to type 0, after which each user lists the other.
        assertEquals("0", BackendServer.state().contact(ALICE, CAROL).type);
        assertEquals("0", BackendServer.state().contact(CAROL, ALICE).type);
        ui.home();
        assertTrue(ui.describe(), ui.texts().contains("Alice"));
        // Carol's list holds only Alice, since Bob is a contact of Alice alone.
        assertFalse(ui.describe(), ui.texts().contains("Bob"));

        // Alice again: her contacts are loaded anew and list Carol
        ui.logInAs("13800000001", "alice123");
        ui.click("Contacts");
        java.util.List<String> t = ui.texts();
        // subList's end is exclusive, hence the +1 to keep the count line; the slice from the "B"
        // entry through "2  contacts" must read exactly these five texts.
        assertEquals(ui.describe(), java.util.Arrays.asList("B", "Bob", "C", "Carol", "2  contacts"),
                t.subList(t.indexOf("B"), t.indexOf("2  contacts") + 1));
        // Typing "car" filters the list by name, so Carol stays and Bob drops out.
        ui.type("et_search", "car");
        assertTrue(ui.describe(), ui.texts().contains("Carol"));
        assertFalse(ui.describe(), ui.texts().contains("Bob"));
    }

    @Test
    public void aProfileTakesARemarkAReportABlockAndADelete() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Contacts");
        ui.click("Bob");
        assertEquals(DetailinfoActivity.class, ui.current().getClass());
        ui.click("mainItemIcon");
        ui.waitMs(800);
        assertEquals(SpaceImageDetailinfoActivity.class, ui.current().getClass());
        ui.back();
        // Waits at most 20 rounds of 100 ms for the zoom-out to leave the picture screen, taking a
        // shot each round so the drawing moves on.
        for (int i = 0; i < 20 && ui.current() instanceof SpaceImageDetailinfoActivity; i++) {
            ui.shot("avatar"); // the zoom-out moves on as the picture is drawn
            ui.waitMs(100);
        }
        // Leaving the unset remark as it is stores no remark.
        ui.click("Remark");
        ui.back();
        ui.waitMs(500);
        assertEquals("", BackendServer.state().contact(ALICE, BOB).beizhu);
        assertEquals(DetailinfoActivity.class, ui.current().getClass());
        ui.click("Remark");
        ui.type("user_beizhu", "Bobby");
        // The remark is saved by the editor's done action, not by a button.
        ui.action("user_beizhu", "done");
        ui.waitMs(500);
        assertEquals("Bobby", BackendServer.state().contact(ALICE, BOB).beizhu);
        // The profile stays open and shows the remark.
        assertEquals(DetailinfoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Bobby"));

        ui.click("Report");
        ui.type("user_beizhu", "spam");
        ui.click("Submit");
        ui.waitMs(500);
        // Each submitted report adds one entry to the server's complaints.
        assertEquals(1, BackendServer.state().complaints.size());
        ui.click("OK");
        // Leaving before the reply (spinner cancelled, then back): the closed screen shows no dialog.
        ui.click("Report");
        ui.type("user_beizhu", "spam");
        // Sends the report and leaves before the reply; the assertion below holds only if the
        // closed screen opens no dialog when the reply arrives.
        ui.submitAndLeave();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ui.toggle("Block");
        ui.click("OK");
        ui.back();
        ui.waitMs(500);
        // Blocking is saved once the profile is left, and sets Alice's row for Bob to type 3.
        assertEquals("3", BackendServer.state().contact(ALICE, BOB).type);

        // The list now shows Bob under his remark, so the profile is opened by that name.
        ui.click("Bobby");
        ui.click("Delete Contact");
        ui.click("Delete");
        ui.waitMs(500);
        // Deleting removes the row outright, so contact() returns null.
        assertEquals(null, BackendServer.state().contact(ALICE, BOB));
        ui.home();
        assertFalse(ui.describe(), ui.texts().contains("Bobby"));
    }

    /** The phone's address book, as the contacts provider gives it. */
    public static class AddressBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] args, String order) {
            // Every query gets the same three rows whatever the uri, selection or order; each row
            // has two values, so the caller's projection must name two columns or
            // MatrixCursor.addRow throws.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            c.addRow(new Object[] {"Bob", "+86 138-0000-0002"});
            c.addRow(new Object[] {"Dan", "139 0000 0009"});
            c.addRow(new Object[] {"Alice", "+852 9123 4567"});
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void phoneNumbersAreCheckedAMemberAddedAndOthersInvitedBySms() throws Exception {
        BackendServer.reset();
        // Registers the address book under the contacts authority so the app's contact query
        // reaches it.
        org.robolectric.Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // a messages app that takes smsto: links
        android.content.ComponentName messages = new android.content.ComponentName("com.example.messages", "com.example.messages.Compose");
        android.content.IntentFilter smsto = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        smsto.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        smsto.addDataScheme("smsto");
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, smsto);

        Ui ui = Ui.loggedIn("13800000003", "carol123");
        // Alice's number is from Hong Kong (852), eight digits.
        BackendServer.state().users.get(ALICE).areacode = "852";
        BackendServer.state().users.get(ALICE).tel = "91234567";
        ui.click("Contacts");
        ui.click("New Friends");
        ui.click("Add Phone Contacts");
        ui.waitMs(1500);
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Bob", "Add", "Dan", "Invite")));
        // Exactly two Add buttons: Bob and Alice are members, while Dan's number matches no user
        // and gets Invite.
        assertEquals(ui.describe(), 2, java.util.Collections.frequency(ui.texts(), "Add"));

        ui.click("Invite");
        // the OK is pressed without letting the driver follow the start, to read the SMS app's intent
        ((android.app.AlertDialog) ui.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.Intent started = null;
        // Drains every queued start and keeps the last ACTION_VIEW intent, skipping any other
        // starts made along the way.
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(ui.current()).getNextStartedActivity()) != null; ) {
            started = android.content.Intent.ACTION_VIEW.equals(i.getAction()) ? i : started;
        }
        // The number goes into the link as the address book gives it, spaces included.
        assertEquals("smsto:139 0000 0009", started.getDataString());
        assertEquals("I am using WeNote. Get it here: http://wenote.example/wenotes/download.html", started.getStringExtra("sms_body"));

        ui.click("Add");
        // The request note is filled in with the sender's own name.
        assertEquals("I am Carol", ui.text("user_name"));
        // Done closes the note; opened again it reads the same.
        ui.action("user_name", "done");
        ui.click("Add");
        assertEquals("I am Carol", ui.text("user_name"));
        ui.click("Send");
        ui.waitMs(1000);
        // Adding from the address book leaves Carol's row for Bob at type 0 at once, with no
        // pending type 1.
        assertEquals("0", BackendServer.state().contact(CAROL, BOB).type);
        assertTrue(ui.describe(), ui.texts().contains("Added"));
    }
}
