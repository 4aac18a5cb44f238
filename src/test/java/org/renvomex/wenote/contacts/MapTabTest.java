package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.m_fuwuhaoActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_near_serviceActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    /**
     * The Notes tab shows the service categories on a map; a place found by name moves the pin,
     * and a category then opens the accounts of that service near the pin.
     */
    @Test
    public void aCategoryFindsTheAccountsNearAPlaceFoundOnTheMap() throws Exception {
        BackendServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Notes");
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("5 km", "Freight", "Taxi", "Spa")));
        ui.waitMs(1000);
        ui.type("et_search", "People's Square");
        ((EditText) ui.find("et_search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ui.waitMs(1000);

        ui.click("Taxi");
        ui.waitMs(1000);
        assertEquals(search_near_serviceActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Taxi (5 km)"));
        assertTrue(ui.describe(), ui.texts().contains("(0 km)Taxi Bob"));
        ui.click("(0 km)Taxi Bob");
        assertEquals(m_fuwuhaoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Taxi rides in Shanghai"));
    }
}
