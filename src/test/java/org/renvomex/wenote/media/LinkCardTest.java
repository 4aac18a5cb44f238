/*
 * Drives the chat's link and live cards through the Ui helper under Robolectric, with shadows for
 * services, surfaces and cameras. Each test starts from MediaTests.chatWithBob, which resets the
 * backend and opens a fresh chat. It then works the card screens by clicking labels or view names.
 * It checks the current activity, the shown texts and the rows stored in wsuserchatmsg. Billing
 * answers are switched inside a test and put back to unpaid after each one, so the order the tests
 * run in does not change the payment state. PickerTest reuses the static edit helper.
 */
package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Start;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.camerapusher.CameraPusherActivity;
import org.renvomex.wenote.chat.camerapusher.ChatRtspActivity;
import org.renvomex.wenote.chat.chathttp.ChatHttpActivity;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.chat.chathttp.LinkPriceActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import billing.Billing;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.Services.class, Start.Surfaces.class, Start.Cameras.class})
public class LinkCardTest {

    // Runs after every test, failed ones included, so a test that switched Billing to paid cannot
    // pass that answer on to the next test.
    @After
    public void unpaid() {
        Billing.answerPaidForTest(false);
    }

    // Finds the row by the text it shows at that moment, which for an empty address row is its
    // placeholder. It types into the single link_field_edit field that every row opens, and back
    // returns to the form with the value kept.
    static void edit(Ui ui, String row, String text) throws Exception {
        ui.click(row);
        ui.type("link_field_edit", text);
        ui.back();
    }

    /**
     * Alice fills in a paid link card, previews and sends it; it opens for her, for Bob only once
     * its price is paid: the payment service refusing keeps it closed with the notice.
     */
    @Test
    public void aPaidLinkCardIsSentAndOpensForAnotherOnlyWhenPaid() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        ui.click("chat_more_button");
        ui.click("chat_more_link");
        assertEquals(ChatHttpActivity.class, ui.current().getClass());

        edit(ui, "Title", "Spring trip");
        edit(ui, "Description", "Photos of the hills");
        edit(ui, "https://www.example.com", "http://server.example/wenotes/media/news1.png");
        assertTrue(ui.describe(), ui.texts().contains("Spring trip"));
        assertTrue(ui.describe(), ui.texts().contains("Photos of the hills"));

        // The price waits for the paid switch; a bad price is refused, a good one kept.
        ui.click("Link Price");
        // Until Paid Link is switched on, Link Price only shows the fufeilinkpricehint notice,
        // which sure dismisses.
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.fufeilinkpricehint)));
        ui.click(ui.current().getString(R.string.sure));
        ui.toggle("Paid Link");
        ui.click("Link Price");
        // "1.234" has three decimals, and back does not leave LinkPriceActivity, as the next check
        // shows. The value is refused, and a second value can be typed in the same field.
        ui.type("link_field_edit", "1.234");
        ui.back();
        assertEquals(LinkPriceActivity.class, ui.current().getClass());
        ui.type("link_field_edit", "2.50");
        ui.back();
        // The kept price comes back normalised: "2.50" as typed shows as "2.5" followed by the
        // vip1yuan text.
        assertTrue(ui.describe(), ui.texts().contains("2.5 " + ui.current().getString(R.string.vip1yuan)));

        // The head icon (the default picture) from a web address is downloaded into the card.
        ui.click("@default_user");
        ui.click(ui.current().getString(R.string.chathttppic));
        ui.type("link_field_edit", "http://server.example/wenotes/media/news2.png");
        ui.back();
        // Gives the download a second to finish before the clip screen is confirmed with
        // utils_clip_ok.
        ui.waitMs(1000);
        ui.click(ui.current().getString(R.string.utils_clip_ok));
        // Once the downloaded picture has replaced it, no view shows the default_user drawable any
        // more.
        assertNull(ui.describe(), ui.find("@default_user"));

        // Preview of a paid link: the sheet offers the paid link and the free trial.
        ui.click("Preview");
        // Choosing the mn_paidlink entry of the preview sheet opens the link itself in
        // HttpActivity.
        ui.click(ui.current().getString(R.string.mn_paidlink));
        assertEquals(HttpActivity.class, ui.current().getClass());
        ui.back();

        ui.click("Send");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Spring trip"));
        // A link card is stored with msgcontenttype 2 and a text that starts with the title and a
        // $ separator. The pattern "Spring trip$%" matches this card, and a count of one means it
        // was stored once.
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "2", "Spring trip$%"));

        // Her own paid card opens for its author without a payment.
        ui.tap(ui.shown("senderview"));
        // The author's own tap goes straight to HttpActivity even though Billing answers unpaid.
        ui.waitMs(600);
        assertEquals(ui.describe(), HttpActivity.class, ui.current().getClass());

        ui.logInAs("13800000002", "bob123");
        ui.click("Alice");
        tapCard(ui);
        assertEquals(ChatActivity.class, ui.current().getClass());
        // For an unpaying receiver the chat stays current and shows chat_link_notpaid with the
        // price "2.5" filled in; sure closes it.
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.chat_link_notpaid, "2.5")));
        ui.click(ui.current().getString(R.string.sure));
        // Nor does its long press give its address away.
        ui.longPress(ui.shown("receiverview"));
        // The long-press menu of an unpaid card has no chat_menu_copylink entry.
        assertFalse(ui.describe(), ui.texts().contains(ui.current().getString(R.string.chat_menu_copylink)));
        ui.back();

        Billing.answerPaidForTest(true);
        tapCard(ui);
        assertEquals(ui.describe(), HttpActivity.class, ui.current().getClass());
        // The paid open passes the card's link address in the mUrl extra: the address row's value,
        // not the head picture's address.
        assertEquals("http://server.example/wenotes/media/news1.png", ui.current().getIntent().getStringExtra("mUrl"));
        ui.back();

        // Once paid, it opens again later without a payment.
        Billing.answerPaidForTest(false);
        // Billing answers unpaid again, yet the card opens, so a payment that went through is
        // remembered and not asked for again.
        tapCard(ui);
        assertEquals(ui.describe(), HttpActivity.class, ui.current().getClass());
    }

    /** A link without a dot in it, as an intranet host, is previewed as typed. */
    @Test
    public void aLinkWithoutADotIsPreviewed() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        ui.click("chat_more_button");
        ui.click("chat_more_link");
        edit(ui, "https://www.example.com", "http://intranet");
        ui.click("Preview");
        assertEquals(ui.describe(), HttpActivity.class, ui.current().getClass());
        // The address reaches HttpActivity unchanged, with nothing added to a host that has no
        // dot.
        assertEquals("http://intranet", ui.current().getIntent().getStringExtra("mUrl"));
    }

    // Taps the received card in view and waits 600 ms for it to open a screen or show a notice;
    // every tap on the receiver's side goes through here, so the wait is the same each time.
    private static void tapCard(Ui ui) throws Exception {
        ui.tap(ui.shown("receiverview"));
        ui.waitMs(600);
    }

    @Test
    public void aLiveCardGoesLiveFromTheCameraAndItsStartAndStopArriveInTheChat() throws Exception {
        Ui.device();
        Ui ui = MediaTests.chatWithBob();
        ui.click("chat_more_button");
        ui.click("chat_more_live");
        assertEquals(ChatRtspActivity.class, ui.current().getClass());
        edit(ui, "Title", "Live from the hills");
        ui.click("Send");
        // Sending a live card opens the camera pusher, so the test waits a second before checking
        // the screen.
        ui.waitMs(1000);
        assertEquals(CameraPusherActivity.class, ui.current().getClass());
        ui.grant();
        ui.click("camera_button");
        // Live: the button shows it and the time runs; the microphone is muted by its button.
        assertNotNull(ui.find("@camera2"));
        assertNotNull(ui.find("rec_time"));
        ui.click("microphone_button");
        assertNotNull(ui.find("@microphone2"));

        ui.click("tool_hangup_button");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        // A live start is stored with msgcontenttype 2 and a text that starts with the title and a
        // $ and ends in ".sdp". Hanging up adds a second row of the same type that ends in
        // ".stop".
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "2", "Live from the hills$%.sdp"));
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "2", "%.stop"));
    }
}
