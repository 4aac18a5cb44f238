package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.SortUserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.new_userfuwuhaoActivity;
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
        ((EditText) ui.find("et_search")).onEditorAction(EditorInfo.IME_ACTION_DONE);
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("Taxi Bob"));
        ui.click("Taxi Bob");
        assertTrue(ui.describe(), ui.texts().contains("Taxi rides in Shanghai"));
        ui.current().findViewById(R.id.enterbutton).performClick();
        ui.settle();
        assertTrue(ui.describe(), ui.texts().contains("This service account is not certified, or its certification has expired. "
                + "Before you follow it, please read the Safety Tips and the User Agreement."));
        ui.click("btn_enter");
        ui.waitMs(1000);
        assertTrue(BackendServer.state().fuwuhaos.get("20001").followers.containsKey(FriendsTest.CAROL));

        FriendsTest.home(ui);
        ui.click("Service Accounts");
        ui.click("newfuwuhaobutton");
        ui.click("Got it");
        ui.type(ui.find("userfuwuhao_name") != null ? "userfuwuhao_name" : "userfuwuhao_name_vehicle", "A12345");
        ((CustomTitleBar) ui.current().findViewById(R.id.id_ctb)).mRightTextView.performClick();
        ui.waitMs(1000);
        State.Fuwuhao made = null;
        for (State.Fuwuhao f : BackendServer.state().fuwuhaos.values()) {
            if (f.owner.equals(FriendsTest.CAROL)) {
                made = f;
            }
        }
        assertEquals("Freight A12345", made.name);
        assertTrue(ui.describe(), ui.texts().contains("Your service account has been created. Before you use it, please read the Service Account Guide and the Service Account Rules."));
    }

    /** The owner's account as fuwuhaoActivity hands it over (myApp.userfuwuhao) from the local tables. */
    static SortUserFuWuHao taxiBob() throws Exception {
        SortUserFuWuHao mine = new SortUserFuWuHao();
        mine.fuwuhao = new FuWuHao();
        for (Object o : new Object[] {mine, mine.fuwuhao}) {
            for (java.lang.reflect.Field f : o.getClass().getFields()) {
                if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.set(o, "");
                }
            }
        }
        mine.userid = "10002";
        mine.fuwuhaoid = "20001";
        mine.messagesw = "1";
        mine.zhidingsw = "0";
        mine.locationsw = "0";
        mine.fuwuhaokefus = new java.util.ArrayList<>();
        org.renvomex.wenote.contacts.fuwuhao.FuWuHaoKeFu kefu = new org.renvomex.wenote.contacts.fuwuhao.FuWuHaoKeFu();
        kefu.fuwuhaoid = "20001";
        kefu.userid = "10002";
        kefu.membertype = "0";
        mine.fuwuhaokefus.add(kefu);
        mine.fuwuhao.fuwuhaokefus = mine.fuwuhaokefus;
        mine.fuwuhao.fuwuhaoid = "20001";
        mine.fuwuhao.fuwuhaoname = "Taxi Bob";
        mine.fuwuhao.fuwuhaoowner = "10002";
        mine.fuwuhao.wshao = "taxibob";
        mine.fuwuhao.renzheng = "0";
        mine.fuwuhao.dwname = "WS_GEREN_FUWUHAO";
        mine.fuwuhao.gongneng = "Taxi rides in Shanghai";
        mine.fuwuhao.huifulv = "1";
        return mine;
    }

    @Test
    public void theOwnerOpensHisAccountAndDeletesIt() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000002", "bob123");
        ((org.renvomex.wenote.App) ui.current().getApplication()).userfuwuhao = taxiBob();
        android.content.Intent intent = new android.content.Intent(ui.current(), new_userfuwuhaoActivity.class);
        intent.putExtra("is_new_userfuwuhao", "NO");
        ui.open(intent);
        if (ui.find("Got it") != null) {
            ui.click("Got it");
        }
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("Taxi Bob", "Delete Service Account")));
        ui.click("Delete Service Account");
        assertTrue(ui.describe(), ui.texts().contains("Deleting this service account removes it for all of its followers."));
        ui.click("Delete Service Account");
        ui.waitMs(800);
        assertFalse(BackendServer.state().fuwuhaos.containsKey("20001"));
        assertEquals(org.renvomex.wenote.MainActivity.class, ui.current().getClass());
    }
}
