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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import org.renvomex.wenote.Ui;
import org.renvomex.wenote.motion.FootRideActivity;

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

	@Test
	public void aWalkFedByLocationsIsSavedAndShownInTheHistory() throws Exception {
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
		System.out.println("MOTION " + ui.describe());
		ui.click("bmb_run");
		System.out.println("BOOM " + ui.describe());
		ui.click("Walk");
		System.out.println("FOOT " + ui.describe());
		ui.click("btn_start");
		long t = System.currentTimeMillis();
		// About 0.5 km northwards in five steps.
		for (int i = 0; i <= 5; i++) {
			shadowOf(lm).simulateLocation(at(31.2300 + i * 0.0009, 121.4700, t + i * 60000));
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
					.setValues(new float[]{1000 + i * 130}).setTimestamp(i).build());
			ui.waitMs(2500);
		}
		System.out.println("FOOT2 " + ui.describe());
		ui.click("btn_stop");
		System.out.println("AFTER " + ui.describe());
		ui.back();
		ui.click("bmb");
		ui.click("History");
		System.out.println("HIST " + ui.describe());
		java.util.Calendar now = java.util.Calendar.getInstance();
		android.content.Intent day = new android.content.Intent(ui.current(), org.renvomex.wenote.motion.MotionDayRecordActivity.class);
		day.putExtra("year", now.get(java.util.Calendar.YEAR));
		day.putExtra("month", now.get(java.util.Calendar.MONTH) + 1);
		day.putExtra("day", now.get(java.util.Calendar.DAY_OF_MONTH));
		ui.open(day);
		System.out.println("DAY " + ui.describe());
		ui.click("0.50 km");
		System.out.println("CHART " + ui.describe());
		ui.shot("motion_chart");
		ui.back();
		ui.back();
		ui.click("bmb");
		ui.click("Annual Report");
		ui.waitMs(500);
		System.out.println("YEAR " + ui.describe());
		ui.shot("motion_year");
	}
}
