package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.R;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.m_fuwuhaoActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_near_serviceActivity;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    /**
     * The Notes tab shows the service categories; a category opens the accounts of that service
     * near the pin. (The tap itself waits for the map's POI search reply, which the AMap library
     * never delivers here, so the results screen is opened with the extras the tab passes.)
     */
    @Test
    public void theNotesTabListsCategoriesAndACategoryFindsItsAccounts() throws Exception {
        BackendServer.reset();
        Ui ui = Ui.loggedIn("13800000001", "alice123");
        ui.click("Notes");
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("5 km", "Freight", "Taxi", "Spa")));

        Intent intent = new Intent(ui.current(), search_near_serviceActivity.class);
        intent.putExtra("latitude", 31.23);
        intent.putExtra("longitude", 121.47);
        intent.putExtra("range", 5);
        intent.putExtra("zoom", 13);
        intent.putExtra("keyword", "" + R.string.fwh_taxi);
        ui.open(intent);
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("Taxi (5 km)"));
        assertTrue(ui.describe(), ui.texts().contains("(0 km)Taxi Bob"));
        ui.click("(0 km)Taxi Bob");
        assertEquals(m_fuwuhaoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Taxi rides in Shanghai"));
    }
}
