package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import org.renvomex.wenote.Ui;
import org.renvomex.wenote.motion.DisplayChartActivity;
import org.renvomex.wenote.motion.FootRideActivity;
import org.renvomex.wenote.motion.MotionActivity;
import org.renvomex.wenote.motion.MotionAnnualReportActivity;
import org.renvomex.wenote.motion.MotionDayRecordActivity;
import org.renvomex.wenote.motion.MotionRecordActivity;

@RunWith(RobolectricTestRunner.class)
public class MotionTest {

	static Location at(double lat, double lng, long t) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAltitude(10);
		l.setTime(t);
		l.setAccuracy(5);
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/**
	 * From Discover: the weight is set to 80 kg, a walk is recorded from fed positions and steps
	 * (distance, steps, and calories from the weight), and it is found by month, day, as one
	 * workout, and in the year's report.
	 */
	@Test
	public void aWalkIsRecordedAndFoundByMonthDayAndYear() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sm).addSensor(counter);
		Ui ui = Ui.loggedIn("13800000001", "alice123");
		ui.click("Discover");
		ui.click("Workouts");
		assertEquals(MotionActivity.class, ui.current().getClass());
		ui.click("bmb");
		ui.click("Settings");
		ui.click("Weight");
		ui.type("user_name", "80");
		ui.back();
		ui.back();
		assertEquals(MotionActivity.class, ui.current().getClass());

		// Back on the motion screen, its run menu opens by itself.
		ui.click("Walk");
		assertEquals(FootRideActivity.class, ui.current().getClass());
		ui.click("btn_start");
		long t = System.currentTimeMillis();
		// About 0.5 km northwards in five legs, 130 steps a leg.
		for (int i = 0; i <= 5; i++) {
			shadowOf(lm).simulateLocation(at(31.2300 + i * 0.0009, 121.4700, t + i * 60000));
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
					.setValues(new float[]{1000 + i * 130}).setTimestamp(i).build());
			ui.waitMs(2500);
		}
		String km = text(ui, "motion_distance");
		float[] leg = new float[1];
		double d = 0;
		for (int i = 0; i < 5; i++) {
			Location.distanceBetween(31.2300 + i * 0.0009, 121.4700, 31.2300 + (i + 1) * 0.0009, 121.4700, leg);
			d += leg[0];
		}
		assertEquals(new java.text.DecimalFormat("0.00").format(d / 1000), km);
		assertEquals("650", text(ui, "motion_steps"));
		String kcal = text(ui, "motion_calorie");
		assertEquals(new java.text.DecimalFormat("0.0").format(80 * (d / 1000) * 0.8214), kcal);
		ui.click("btn_stop");
		assertEquals(MotionActivity.class, ui.current().getClass());
		ui.back(); // closes the run menu
		ui.click("bmb");
		ui.click("History");
		assertEquals(MotionRecordActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains(km) && ui.texts().contains(kcal));

		// Today in the calendar opens the day.
		ui.day(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		assertEquals(MotionDayRecordActivity.class, ui.current().getClass());
		ui.click(km + " km");
		assertEquals(DisplayChartActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains(km) && ui.texts().contains("Walk"));
		ui.back();
		ui.back();
		ui.click("bmb");
		ui.click("Annual Report");
		assertEquals(MotionAnnualReportActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains(km) && ui.texts().contains(kcal));
	}

	/** An indoor run takes its distance from the steps; its record's day chart opens. */
	@Test
	public void anIndoorRunsChartOpens() throws Exception {
		Ui.device();
		Ui ui = Ui.loggedIn("13800000001", "alice123");
		ui.click("Discover");
		ui.click("Workouts");
		ui.click("bmb_run");
		ui.click("Run");
		ui.click("motion_switch");
		ui.click("btn_start");
		ui.grant();
		ui.location(31.2300, 121.4700);
		for (int i = 0; i <= 2; i++) {
			ui.steps(1000 + i * 200);
			ui.waitMs(2500);
		}
		ui.click("btn_stop");
		ui.back();
		ui.click("bmb");
		ui.click("History");
		ui.day(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		ui.click("0.40 km(400 steps)");
		assertEquals(DisplayChartActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains("Indoor Run"));
	}

	static String text(Ui ui, String id) {
		return ((TextView) ui.find(id)).getText().toString();
	}
}
