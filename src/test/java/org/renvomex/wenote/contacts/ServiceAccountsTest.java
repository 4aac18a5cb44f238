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
}
