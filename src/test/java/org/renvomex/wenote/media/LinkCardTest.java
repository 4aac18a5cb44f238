package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Start;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.camerapusher.CameraPusherActivity;
import org.renvomex.wenote.chat.camerapusher.ChatRtspActivity;
import org.renvomex.wenote.chat.chathttp.ChatHttpActivity;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.chat.chathttp.LinkPriceActivity;
import org.jalrinix.push.MediaStream;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import billing.Billing;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Start.Services.class, Start.Surfaces.class, Start.Cameras.class})
public class LinkCardTest {

    @After
    public void unpaid() {
        Billing.answerPaidForTest(false);
    }

    private static SwitchView switchOf(View v) {
        if (v instanceof SwitchView) {
            return (SwitchView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SwitchView s = switchOf(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    static void edit(Ui ui, String row, String text) throws Exception {
        ui.click(row);
        ui.type("link_field_edit", text);
        ui.back();
    }

    @Test
    public void aLinkCardIsFilledInPreviewedAndArrivesInTheChat() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        App app = MediaTests.app();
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
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.fufeilinkpricehint)));
        ui.click(ui.current().getString(R.string.sure));
        ui.tap(switchOf(ui.root()));
        assertEquals("1", app.chathttppiclinkpaid);
        ui.click("Link Price");
        ui.type("link_field_edit", "1.234");
        ui.back();
        assertEquals(LinkPriceActivity.class, ui.current().getClass());
        ui.type("link_field_edit", "2.50");
        ui.back();
        assertEquals("2.5", app.chathttppiclinkprice);

        // The head icon from a web address is downloaded into the card.
        ((ChatHttpActivity) ui.current()).setHttpHeadIcon();
        ui.click(ui.current().getString(R.string.chathttppic));
        ui.type("link_field_edit", "http://server.example/wenotes/media/news2.png");
        ui.back();
        ui.waitMs(1000);
        ui.click(ui.current().getString(R.string.utils_clip_ok));
        assertNotNull(app.chathttpheadicon);

        // Preview of a paid link: the sheet offers the paid link and the free trial.
        ui.click("Preview");
        ui.click(ui.current().getString(R.string.mn_paidlink));
        assertEquals(HttpActivity.class, ui.current().getClass());
        ui.back();

        ui.click("Send");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Spring trip"));
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "2", "Spring trip$%"));

        // Her own paid card opens for its author without a payment.
        MediaTests.touch(MediaTests.byId(ui.root(), R.id.senderview).get(0));
        ui.waitMs(600);
        assertEquals(ui.describe(), HttpActivity.class, ui.current().getClass());
    }

    private static void tapCard(Ui ui) throws Exception {
        MediaTests.touch(MediaTests.byId(ui.root(), R.id.receiverview).get(0));
        ui.waitMs(600);
    }

    /**
     * A paid card from Bob opens for Alice only once its price is paid: the payment service
     * refusing keeps it closed with the notice; once paid it opens, and again later without a
     * payment.
     */
    @Test
    public void aPaidCardFromAnotherOpensOnlyWhenPaid() throws Exception {
        // Bob sends it from his chat with Alice.
        backend.BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        ui.click("Contacts");
        ui.click("Alice");
        ui.click("sendmessage_Button");
        ui.click("chat_more_button");
        ui.click("chat_more_link");
        edit(ui, "Title", "Bob's film");
        edit(ui, "https://www.example.com", "http://server.example/film");
        ui.tap(switchOf(ui.root()));
        ui.click("Link Price");
        ui.type("link_field_edit", "2.50");
        ui.back();
        ui.click("Send");
        ui.waitMs(500);
        ui.logInAs("13800000001", "alice123");
        ui.click("Bob");

        tapCard(ui);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.chat_link_notpaid, "2.5")));
        ui.click(ui.current().getString(R.string.sure));
        // Nor does its long press give its address away.
        ui.longPress(MediaTests.byId(ui.root(), R.id.receiverview).get(0));
        assertFalse(ui.describe(), ui.texts().contains(ui.current().getString(R.string.chat_menu_copylink)));
        ui.back();

        Billing.answerPaidForTest(true);
        tapCard(ui);
        assertEquals(ui.describe(), HttpActivity.class, ui.current().getClass());
        assertEquals("http://server.example/film", ui.current().getIntent().getStringExtra("mUrl"));
        ui.back();

        Billing.answerPaidForTest(false);
        tapCard(ui);
        assertEquals(ui.describe(), HttpActivity.class, ui.current().getClass());
    }

    @Test
    public void aLiveCardGoesLiveFromTheCameraAndItsStartAndStopArriveInTheChat() throws Exception {
        Ui.device();
        Ui ui = MediaTests.chatWithBob();
        MediaTests.microphone();
        ui.click("chat_more_button");
        ui.click("chat_more_live");
        assertEquals(ChatRtspActivity.class, ui.current().getClass());
        edit(ui, "Title", "Live from the hills");
        ui.click("Send");
        ui.waitMs(1000);
        assertEquals(CameraPusherActivity.class, ui.current().getClass());
        ui.grant();
        CameraPusherActivity live = (CameraPusherActivity) ui.current();
        MediaStream stream = Ui.field(live, "mMediaStream");

        ui.click("camera_button");
        assertTrue(stream.isStreaming());
        // The stream address: a live server of the stand-in, an MD5 id, ".sdp".
        String liveurl = Ui.field(live, "liveurl");
        assertTrue(liveurl, liveurl.matches(".*/[0-9a-f]{32}\\.sdp"));
        // The camera's frames are encoded to H.264 and pushed.
        ui.waitMs(100);
        assertTrue(Ui.<int[]>field(stream, "outLen")[0] > 0);
        assertTrue(Ui.<Boolean>field(Ui.field(stream, "pusher"), "pushing"));
        // The microphone is encoded to AAC alongside.
        assertTrue(Ui.field(stream, "audioEncoder") != null);
        ui.click("microphone_button");
        assertFalse(stream.getAudioStreamAudioEnabled());
        ui.click("camera_switch_button");
        assertTrue(stream.isStreaming());

        ui.click("tool_hangup_button");
        ui.waitMs(500);
        assertEquals(ChatActivity.class, ui.current().getClass());
        assertFalse(stream.isStreaming());
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "2", "%.sdp"));
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=? and msgtext like ?", "2", "%.stop"));
    }
}
