package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterPathSmoothTool;
import org.renvomex.wenote.motion.MotionAnnualReportActivity;
import org.renvomex.wenote.motion.MotionDayRecordActivity;
import org.renvomex.wenote.motion.MotionRecordActivity;
import org.renvomex.wenote.motion.PathSmoothTool;

@RunWith(RobolectricTestRunner.class)
public class MotionRulesTest {

	/** One workout picked in the shown run menu (Walk or Ride), northwards from lat in legs of dlat degrees. */
	static String workout(Ui ui, LocationManager lm, String kind, double lat, double dlat, int legs) throws Exception {
		ui.click(kind);
		ui.click("btn_start");
		long t = System.currentTimeMillis();
		for (int k = 0; k <= legs; k++) {
			shadowOf(lm).simulateLocation(MotionTest.at(lat + k * dlat, 121.4700, t + k * 60000));
			ui.waitMs(2500);
		}
		String km = ((TextView) ui.find("motion_distance")).getText().toString();
		ui.click("btn_stop");
		return km;
	}

	static String total(Ui ui) throws Exception {
		java.lang.reflect.Field f = ui.current().getClass().getDeclaredField("mapmotion_distance");
		f.setAccessible(true);
		return ((TextView) f.get(ui.current())).getText().toString();
	}

	/**
	 * A walk and a ride of the same day add up in the month and in the year; deleting the ride on
	 * the day's list takes it out of the month.
	 */
	@Test
	public void workoutsAddUpByMonthAndYearAndADeletedOneLeavesTheTotals() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Ui ui = Ui.loggedIn("13800000001", "alice123");
		ui.click("Discover");
		ui.click("Workouts");
		ui.click("bmb_run");
		String walk = workout(ui, lm, "Walk", 31.2300, 0.0009, 5);
		String ride = workout(ui, lm, "Ride", 31.3000, 0.0036, 5);
		double sum = Double.parseDouble(walk) + Double.parseDouble(ride);

		ui.back(); // closes the run menu
		ui.click("bmb");
		ui.click("History");
		assertEquals(new java.text.DecimalFormat("0.00").format(sum), total(ui));
		ui.click("bmb");
		ui.click("Annual Report");
		assertEquals(MotionAnnualReportActivity.class, ui.current().getClass());
		assertEquals(new java.text.DecimalFormat("0.00").format(sum), total(ui));

		ui.back();
		ui.day(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		assertEquals(MotionDayRecordActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains(walk + " km") && ui.texts().contains(ride + " km"));
		// The newest (the ride) comes first; its swipe button deletes it.
		ui.click("tv_delete");
		assertTrue(ui.describe(), ui.texts().contains(walk + " km") && !ui.texts().contains(ride + " km"));
		ui.back();
		assertEquals(MotionRecordActivity.class, ui.current().getClass());
		assertEquals(walk, total(ui));
		// Month totals: the pace of the month is its time per km (15 s for 0.5 km: 30 s a km).
		assertTrue(ui.describe(), ui.texts().contains("0'30"));
	}

	/**
	 * The chart screens smooth the track with intensity 4: a single jump of the fix far off the
	 * way is dropped, the start stays, and the smoothed track keeps to the way walked.
	 */
	@Test
	public void smoothingDropsAJumpAndKeepsTheWay() {
		List<LatLng> track = new ArrayList<LatLng>();
		for (int i = 0; i <= 20; i++) {
			// 20 m steps northwards, a few metres of jitter sideways, and one jump 300 m east.
			double jitter = (i % 2 == 0 ? 1 : -1) * 0.00002;
			double lng = i == 10 ? 121.4700 + 0.003 : 121.4700 + jitter;
			track.add(new LatLng(31.2300 + i * 0.00018, lng));
		}
		for (PathSmoothTool tool : new PathSmoothTool[]{new PathSmoothTool(), new MeterPathSmoothTool()}) {
			tool.setIntensity(4);
			List<LatLng> out = tool.pathOptimize(track);
			assertEquals(track.get(0), out.get(0));
			// The filter trails the fixes a little: the end lies within 3 steps of the last fix.
			assertEquals(track.get(20).latitude, out.get(out.size() - 1).latitude, 3 * 0.00018);
			assertTrue("" + out.size(), out.size() >= 15 && out.size() <= 20);
			for (LatLng p : out) {
				// Within 10 m of the way (0.0001 degrees of longitude are about 9.5 m here).
				assertTrue(p.toString(), Math.abs(p.longitude - 121.4700) < 0.0001);
			}
		}
	}
}
