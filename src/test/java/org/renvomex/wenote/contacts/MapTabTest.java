package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.m_fuwuhaoActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_near_serviceActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import com.xw.repo.BubbleSeekBar;

@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    /**
     * The Notes tab shows the service categories on a map; a place found by name moves the pin,
     * and a category then opens the accounts of that service near the pin.
     */
    @Test
    public void aCategoryFindsTheAccountsNearAPlaceFoundOnTheMap() throws Exception {
        Ui ui = login();
        ui.click("Notes");
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("5 km", "Freight", "Taxi", "Spa")));
        findTaxiNearPeoplesSquare(ui, "Taxi (5 km)");
        ui.click("(0 km)Taxi Bob");
        assertEquals(m_fuwuhaoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Taxi rides in Shanghai"));
    }

    /** The same from Discover's "Services Nearby", with the range bar moved to 12 km. */
    @Test
    public void servicesNearbySearchesTheRangeSetOnItsBar() throws Exception {
        Ui ui = login();
        ui.click("Discover");
        ui.click("Services Nearby");
        ((BubbleSeekBar) ui.find("fwhrange_seek_bar")).setProgress(12);
        ui.settle();
        assertTrue(ui.describe(), ui.texts().contains("12 km"));
        findTaxiNearPeoplesSquare(ui, "Taxi (12 km)");
    }

    /** A category dragged onto another cell of the Notes tab stays there when the app starts again. */
    @Test
    public void aReorderedCategoryListIsKept() throws Exception {
        Ui ui = login();
        ui.click("Notes");
        GridView grid = (GridView) ui.find("nearsevicegridview");
        View second = grid.getChildAt(1);
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        long t = SystemClock.uptimeMillis();
        float x = second.getLeft() + second.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ui.settle();
        List<String> order = java.util.Arrays.asList("Designated Driver", "Freight", "Errands");
        assertEquals(order, ui.texts().subList(3, 6));

        ui.current().finish();
        ui.settle();
        Ui again = Ui.launch();
        again.waitMs(2500);
        again.click("Notes");
        assertEquals(order, again.texts().subList(3, 6));
    }

    private static Ui login() throws Exception {
        BackendServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Ui.loggedIn("13800000001", "alice123");
    }

    /** Finds People's Square by name on the map, then taps the Taxi category. */
    private static void findTaxiNearPeoplesSquare(Ui ui, String title) throws Exception {
        ui.waitMs(1000);
        ui.type("et_search", "People's Square");
        ((EditText) ui.find("et_search")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ui.waitMs(1000);
        ui.click("Taxi");
        ui.waitMs(1000);
        assertEquals(search_near_serviceActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains(title));
        assertTrue(ui.describe(), ui.texts().contains("(0 km)Taxi Bob"));
    }
}
