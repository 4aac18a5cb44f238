package org.renvomex.wenote.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvomex.wenote.App;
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
     * and a category then opens the accounts of that service in the range set on the bar.
     */
    @Test
    public void aCategoryFindsTheAccountsNearAPlaceFoundOnTheMap() throws Exception {
        Ui ui = login();
        ui.click("Notes");
        assertTrue(ui.describe(), ui.texts().containsAll(java.util.Arrays.asList("5 km", "Freight", "Taxi", "Spa")));
        ((BubbleSeekBar) ui.find("fwhrange_seek_bar")).setProgress(12);
        ui.waitMs(1000);
        assertTrue(ui.describe(), ui.texts().contains("12 km"));
        ui.type("et_search", "People's Square");
        ui.action("et_search", "search");
        ui.waitMs(1000);
        ui.click("Taxi");
        ui.waitMs(1000);
        assertEquals(search_near_serviceActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Taxi (12 km)"));
        ui.click("(0 km)Taxi Bob");
        assertEquals(m_fuwuhaoActivity.class, ui.current().getClass());
        assertTrue(ui.describe(), ui.texts().contains("Taxi rides in Shanghai"));
    }

    /** A category dragged onto another cell of the Notes tab stays there when the app starts again. */
    @Test
    public void aReorderedCategoryListIsKept() throws Exception {
        Ui ui = login();
        // Alice's account enables one service (flag 79) fewer than the sample one.
        BackendServer.state().login.compute("bak", (k, bak) -> bak.substring(0, 79) + "0" + bak.substring(80));
        ((App) RuntimeEnvironment.getApplication()).bak = BackendServer.state().login.get("bak");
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
        // Services Nearby shows the same categories in the same saved order.
        ui.click("Discover");
        ui.click("Services Nearby");
        assertEquals(order, ui.texts().subList(2, 5));
        ui.back();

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
}
