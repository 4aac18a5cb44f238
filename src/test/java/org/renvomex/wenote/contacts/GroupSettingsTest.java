package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.qunliao.new_userqunActivity;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.State;

@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {

    /** The settings row with the given title, made by the list's own adapter (rows below the screen are not laid out). */
    private static int rowOf(Ui ui, String title) {
        android.widget.ListView list = (android.widget.ListView) ui.current().findViewById(R.id.qun_setting);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), title)) {
                return i;
            }
        }
        throw new IllegalStateException("no row " + title);
    }

    private static SwitchView switchOf(Ui ui, String title) {
        android.widget.ListView list = (android.widget.ListView) ui.current().findViewById(R.id.qun_setting);
        return findSwitch(list.getAdapter().getView(rowOf(ui, title), null, list));
    }

    private static void clickRow(Ui ui, String title) throws Exception {
        android.widget.ListView list = (android.widget.ListView) ui.current().findViewById(R.id.qun_setting);
        int pos = rowOf(ui, title);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        ui.settle();
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static SwitchView findSwitch(View v) {
        if (v instanceof SwitchView) {
            return (SwitchView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SwitchView s = findSwitch(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * From the sample data, a user made a VIP member to the end of next year, before he logs in:
     * no step of the app makes one here (the payment stand-in answers unpaid).
     */
    public static void vip(String userid) {
        BackendServer.start();
        BackendServer.reset();
        State.User u = BackendServer.state().users.get(userid);
        u.viplevel = "1";
        u.vipenddate = (java.time.Year.now().getValue() + 1) + "-12-31";
    }

    @Test
    public void theOwnerSetsAnnouncementPinAndKeyThenLeavesTheGroup() throws Exception {
        BackendServer.start();
        BackendServer.reset();
        // Alice is below the encryption rule (VIP level 1 or 3 invitees): her key is kept all the same.
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        TagsAndGroupsTest.openAliceAndBob(ui);

        ui.click("Group Announcement");
        ui.type("contacts_edit_text", "Meet at ten");
        ui.back();
        assertTrue(ui.describe(), ui.texts().contains("Meet at ten"));
        switchOf(ui, "Pin to Top").performClick();
        ui.settle();
        clickRow(ui, "Encryption Key");
        ui.type("contacts_edit_text", "k3y");
        ui.back();
        assertEquals("k3y", ((App) ui.current().getApplication()).userqun.miyao);
        TagsAndGroupsTest.titleRight(ui, R.id.id_ctb);
        ui.waitMs(500);
        State.Qun q = BackendServer.state().quns.get("30001");
        assertEquals("Meet at ten", q.gonggao);
        assertEquals("1", q.members.get(FriendsTest.ALICE).zhidingsw);
        assertEquals("k3y", q.members.get(FriendsTest.ALICE).miyao);

        TagsAndGroupsTest.openAliceAndBob(ui);
        assertTrue(ui.describe(), ui.texts().contains("Meet at ten"));
        ui.click("delete_biaoqian_Button");
        ui.click("Leave Group");
        ui.waitMs(500);
        assertFalse(q.members.containsKey(FriendsTest.ALICE));
        assertTrue(q.members.containsKey(FriendsTest.BOB));
        assertFalse(ui.current() instanceof new_userqunActivity);
    }
}
