/*
 * Drives the emoji shop reached from a chat with Bob. It covers finding, downloading, sending,
 * favouring and deleting a group, the group detail with its donation screen, and paging the shop's
 * list. The backend server supplies the groups and Billing's test switch supplies the payment
 * answer. unpaid resets that switch after each test, so a paid answer never reaches the next test.
 */
package org.renvomex.wenote.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.expression.ExpressionActivity;
import org.renvomex.wenote.chat.expression.expressiondetail.DonateActivity;
import org.renvomex.wenote.chat.expression.expressiondetail.ExpressionDetailActivity;
import org.renvomex.wenote.chat.expression.myexpression.MyExpressionActivity;
import org.renvomex.wenote.chat.expression.myfavoriteemoji.MyFavoriteEmojiActivity;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.State;
import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class ExpressionTest {

    @After
    public void unpaid() {
        Billing.answerPaidForTest(false);
    }

    /**
     * Opens a chat with Bob, then the shop from the chat's more panel, and checks that it landed
     * there.
     */
    private static Ui shop() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        ui.click("chat_more_button");
        ui.click("chat_more_emojishop");
        ui.waitMs(1000);
        assertEquals(ExpressionActivity.class, ui.current().getClass());
        return ui;
    }

    @Test
    public void aGroupFoundAndDownloadedInTheShopIsSentKeptAndDeleted() throws Exception {
        Ui ui = shop();
        assertTrue(ui.describe(), ui.texts().contains("Smiles"));
        // Only the first tab's groups show at first; Cats belongs to the second tab.
        assertFalse(ui.describe(), ui.texts().contains("Cats"));

        // The second tab lists the "more" groups.
        ui.tap(ui.find("segment_control"), 0.75f, 0.5f);
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("Cats"));
        // A tap at a quarter of the width picks the first of the two segments again, as three
        // quarters above picked the second.
        ui.tap(ui.find("segment_control"), 0.25f, 0.5f);

        // Search on the first tab: a term that matches nothing empties the list, clearing brings it back.
        ui.type("et_search", "zzz");
        ui.action("et_search", "search");
        ui.waitMs(800);
        assertFalse(ui.describe(), ui.texts().contains("Smiles"));
        // Clearing the text with no search action brings the list back, so the list follows the
        // field's text as well.
        ui.type("et_search", "");
        ui.waitMs(800);
        assertTrue(ui.describe(), ui.texts().contains("Smiles"));

        // Download: the group and its emojis go to the local tables, the button says so.
        ui.click("Download");
        ui.waitMs(1500);
        // Download writes one group row and its two emoji rows under group 40001, the group shown
        // as Smiles.
        assertEquals(1, Ui.count("wsuseremojigroup", "groupid=?", "40001"));
        assertEquals(2, Ui.count("wsemoji", "groupid=?", "40001"));
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.chatemodownloaded)));

        // Its emojis are in the chat's emoji panel; one is sent.
        ui.back();
        ui.click("chat_emoji_button");
        assertEquals(2, Ui.collect(ui.root(), v -> v.getId() == R.id.emotion_image).size());
        ui.click("emotion_image");
        ui.waitMs(500);
        assertEquals(1, Ui.count("wsuserchatmsg", "msgcontenttype=?", "6"));
        assertEquals(1, Ui.collect(ui.root(), v -> v.getId() == R.id.sender_msgimage).size());

        // Its long press keeps it among the favourite stickers.
        ui.longPress(ui.shown("sender_msgimage"));
        ui.click("Add to Favorites");

        // My groups lists the group; deleting asks the server and drops it locally.
        ui.click("chat_more_button");
        ui.click("chat_more_emojishop");
        ui.waitMs(1000);
        ui.click("Settings");
        assertEquals(MyExpressionActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Smiles"));
        ui.click("delButtonDown");
        ui.waitMs(1000);
        // The server's copy of the user loses the group, as does the local table.
        assertFalse(BackendServer.state().users.get("10001").emojiGroups.contains("40001"));
        assertEquals(0, Ui.count("wsuseremojigroup", "groupid=?", "40001"));
        assertFalse(ui.describe(), ui.texts().contains("Smiles"));

        // The favourite stickers open from their row below the groups; the kept one is deleted.
        ui.click("Favorite Stickers");
        assertEquals(MyFavoriteEmojiActivity.class, ui.current().getClass());
        android.widget.ListView favorites = (android.widget.ListView) ui.find("PullRefresh_list_favorite");
        // The favourite outlives the deleted group: one kept sticker is listed.
        assertEquals(1, favorites.getAdapter().getCount());
        ui.click("delButtonDown");
        assertEquals(0, favorites.getAdapter().getCount());
        // Deleting from the list also empties the user's rows in the favourites table.
        assertEquals(0, Ui.count("wsemojifavorite", "userid=?", MediaTests.app().UserID));
    }

    @Test
    public void groupDetailShowsItsEmojisAndADonationStaysUnpaid() throws Exception {
        Ui ui = shop();
        ui.click("Smiles");
        ui.waitMs(1000);
        assertEquals(ExpressionDetailActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Smiles"));
        assertEquals(2, ((android.widget.GridView) ui.find("detailGridView")).getAdapter().getCount());

        ui.click("donate_Button");
        assertEquals(DonateActivity.class, ui.current().getClass());
        ui.click("donate_other_Button");
        ui.type("donate_money", "5");
        ui.click("donatemore_Button");
        // With Billing answering unpaid, the payment leaves the user on the donation screen with
        // the unpaid notice.
        assertEquals(DonateActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.donate_unpaid)));
        // The button text comes from the sure string; it closes the notice.
        ui.click(ui.current().getString(R.string.sure));

        // No amount is no payment.
        ui.click("donate_other_Button");
        ui.type("donate_money", "0");
        ui.click("donatemore_Button");
        // An amount of 0 is refused before any payment.
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.donate_bad_amount)));
        ui.click(ui.current().getString(R.string.sure));

        // One of the fixed amounts, the payment service answering paid.
        Billing.answerPaidForTest(true);
        // The fixed-amount button's label is the amount followed by the currency string.
        ui.click("16" + ui.current().getString(R.string.donateyuan));
        assertTrue(ui.describe(), ui.texts().contains(ui.current().getString(R.string.donate_paid)));
    }

    @Test
    public void shopPagesTwentyGroupsAtATime() throws Exception {
        Ui ui = MediaTests.chatWithBob();
        // No flow of this phone adds groups to the shop.
        State s = BackendServer.state();
        // Adds 25 groups of type 1 straight into the server's state, with ids 41000 to 41024 and
        // order ids 100 to 124.
        for (int i = 0; i < 25; i++) {
            State.EmojiGroup g = new State.EmojiGroup();
            g.f.put("groupid", "" + (41000 + i));
            g.f.put("groupname", "Extra " + i);
            g.f.put("type", "1");
            g.f.put("orderid", "" + (100 + i));
            s.emojiGroups.add(g);
        }
        ui.click("chat_more_button");
        ui.click("chat_more_emojishop");
        ui.waitMs(1000);
        ExpressionActivity shop = (ExpressionActivity) ui.current();
        // The activity's own fields are read through Ui.field. groups is the list the activity
        // fills, so its size is read again after the refresh.
        java.util.List<?> groups = Ui.field(shop, "useremojigroups");
        PullToRefreshListView list = Ui.field(shop, "mListView");
        // The first page holds 20 of the groups.
        assertEquals(20, groups.size());
        list.setRefreshing();
        ui.waitMs(1000);
        // The pull loads the next page: 26 is the 25 added plus one group already on the server.
        assertEquals(26, groups.size());
    }
}
