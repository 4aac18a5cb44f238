/*
 * Records walks, rides and an indoor run on the Workouts screens from fed positions and step
 * counts. It then checks the totals in History and the Annual Report, the day list and the charts.
 * openWorkout and stopAndOpenHistory carry the shared start and finish. Each waitMs after a
 * position lets the recording take the sample and lets time pass between samples. Expected
 * distances come from Location.distanceBetween or are read back from the screen, and are compared
 * as formatted text.
 */
package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;

import org.renvomex.wenote.Ui;
import org.renvomex.wenote.motion.DisplayChartActivity;
import org.renvomex.wenote.motion.FootRideActivity;
import org.renvomex.wenote.motion.MotionActivity;
import org.renvomex.wenote.motion.MotionAnnualReportActivity;
import org.renvomex.wenote.motion.MotionDayRecordActivity;
import org.renvomex.wenote.motion.MotionRecordActivity;

@RunWith(RobolectricTestRunner.class)
public class MotionTest {

	/**
	 * From Discover: the weight is set to 80 kg, a walk is recorded from fed positions and steps
	 * (distance, steps, and calories from the weight) and a ride from positions; both add up in the
	 * month and the year, the walk's chart opens from its day, and deleting the ride on the day's
	 * list takes it out of the month.
	 */
	@Test
	public void workoutsAddUpByMonthAndYearAndADeletedOneLeavesTheTotals() throws Exception {
		Ui.device();
		Ui ui = Ui.loggedIn("13800000001", "alice123");
		ui.click("Discover");
		ui.click("Workouts");
		assertEquals(MotionActivity.class, ui.current().getClass());
		ui.click("bmb");
		ui.click("Settings");
		ui.click("Weight");
		// The weight field has the id user_name. The two backs close the field and then the
		// settings screen.
		ui.type("user_name", "80");
		ui.back();
		ui.back();
		assertEquals(MotionActivity.class, ui.current().getClass());

		// Back on the motion screen, its run menu opens by itself.
		ui.click("Walk");
		assertEquals(FootRideActivity.class, ui.current().getClass());
		ui.click("btn_start");
		ui.grant();
		// About 0.5 km northwards in five legs, 130 steps a leg.
		for (int i = 0; i <= 5; i++) {
			// Makes six positions 0.0009 degrees of latitude apart: five legs of about 100 m,
			// about 0.5 km in all.
			ui.location(31.2300 + i * 0.0009, 121.4700);
			// The counter runs from 1000 to 1650, so the walk's 650 steps are the difference, not
			// the counter's value.
			ui.steps(1000 + i * 130);
			ui.waitMs(2500);
		}
		String walk = ui.text("motion_distance");
		float[] leg = new float[1];
		// All points lie on one meridian, so the straight line from first to last equals the sum
		// of the legs.
		Location.distanceBetween(31.2300, 121.4700, 31.2345, 121.4700, leg);
		java.text.DecimalFormat f = new java.text.DecimalFormat("0.00");
		assertEquals(f.format(leg[0] / 1000), walk);
		assertEquals("650", ui.text("motion_steps"));
		// Calories are weight × km × 0.8214 with one decimal: 80 × 0.50 × 0.8214 = 32.856, shown
		// as about "32.9".
		assertEquals(new java.text.DecimalFormat("0.0").format(80 * (leg[0] / 1000) * 0.8214), ui.text("motion_calorie"));
		ui.click("btn_stop");
		assertEquals(MotionActivity.class, ui.current().getClass());
		ui.click("Ride");
		ui.click("btn_start");
		for (int i = 0; i <= 5; i++) {
			// Legs of 0.0036 degrees are about 400 m, about 2 km in all.
			ui.location(31.3000 + i * 0.0036, 121.4700);
			ui.waitMs(2500);
		}
		String ride = ui.text("motion_distance");
		ui.click("btn_stop");
		// The expected total adds the two shown distances and formats the sum to two decimals
		// again, the form History shows.
		String sum = f.format(Double.parseDouble(walk) + Double.parseDouble(ride));

		ui.back(); // closes the run menu
		ui.click("bmb");
		ui.click("History");
		assertEquals(MotionRecordActivity.class, ui.current().getClass());
		assertEquals(sum, ui.text("mapmotion_distance"));
		ui.click("bmb");
		ui.click("Annual Report");
		assertEquals(MotionAnnualReportActivity.class, ui.current().getClass());
		assertEquals(sum, ui.text("mapmotion_distance"));
		ui.back();

		// Today in the calendar opens the day.
		ui.day(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		assertEquals(MotionDayRecordActivity.class, ui.current().getClass());
		ui.click(walk + " km");
		assertEquals(DisplayChartActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains(walk) && ui.texts().contains("Walk"));
		ui.back();
		// The newest (the ride) comes first; its swipe button deletes it.
		assertTrue(ui.describe(), ui.texts().contains(ride + " km"));
		// The top row is the ride, the newest, so its tv_delete removes the ride and not the walk.
		ui.click("tv_delete");
		assertTrue(ui.describe(), ui.texts().contains(walk + " km") && !ui.texts().contains(ride + " km"));
		ui.back();
		assertEquals(MotionRecordActivity.class, ui.current().getClass());
		// Once the ride is deleted, the month total is the walk alone.
		assertEquals(walk, ui.text("mapmotion_distance"));
		// Month totals: the pace of the month is its time per km (15 s for 0.5 km: 30 s a km).
		assertTrue(ui.describe(), ui.texts().contains("0'30"));
	}

	/** An indoor run takes its distance from the steps; its record's day chart opens. */
	@Test
	public void anIndoorRunsChartOpens() throws Exception {
		Ui ui = openWorkout("Run");
		// motion_switch turns on the indoor mode, in which distance comes from steps.
		ui.click("motion_switch");
		ui.click("btn_start");
		ui.grant();
		ui.location(31.2300, 121.4700);
		for (int i = 0; i <= 2; i++) {
			// The counter reads 1000, 1200 and 1400: 400 steps. The label "0.40 km(400 steps)"
			// therefore means one metre a step.
			ui.steps(1000 + i * 200);
			ui.waitMs(2500);
		}
		stopAndOpenHistory(ui);
		ui.day(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		ui.click("0.40 km(400 steps)");
		assertEquals(DisplayChartActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains("Indoor Run"));
	}

	/**
	 * A ride of about 1.5 km at an even speed: on its chart the last pace, for the stretch past the
	 * last whole kilometre, is that stretch's time over its own length, about the ride's pace.
	 */
	@Test
	public void theLastStretchOfARideShowsItsOwnPace() throws Exception {
		Ui ui = openWorkout("Ride");
		ui.click("btn_start");
		ui.grant();
		// About 190 m northwards every 10 s, in eight legs: about 53 s a km.
		for (int i = 0; i <= 8; i++) {
			// Legs of 0.0017 degrees are about 190 m every 10 s: eight legs, about 1.51 km in 80
			// s.
			ui.location(31.3000 + i * 0.0017, 121.4700);
			ui.waitMs(10000);
		}
		String ride = ui.text("motion_distance");
		stopAndOpenHistory(ui);
		ui.day(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		ui.click(ride + " km");
		assertEquals(DisplayChartActivity.class, ui.current().getClass());
		// The pace chart's labels, one a kilometre and the last for the rest, e.g. "0m53s".
		String[] paces = ((AAChartView) ui.find("AAChartView_pace")).getChartOptions().xAxisArray[1].categories;
		String last = paces[paces.length - 1];
		// Parses the "XmYYs" label: minutes before the m, seconds between the m and the last
		// character. "0m53s" gives 53, "1m02s" gives 62.
		int seconds = Integer.parseInt(last.substring(0, last.indexOf('m'))) * 60
				+ Integer.parseInt(last.substring(last.indexOf('m') + 1, last.length() - 1));
		// Allows 45 to 60 s around the expected 53 s a km.
		assertTrue(java.util.Arrays.toString(paces), seconds >= 45 && seconds <= 60);
	}

	/** On a phone in German (a comma before the decimals) a walk is filed and its month and year open. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void aWalkOnAGermanPhoneShowsInItsMonth() throws Exception {
		Ui ui = openWorkout("Walk");
		ui.click("btn_start");
		ui.grant();
		for (int i = 0; i <= 5; i++) {
			ui.location(31.2300 + i * 0.0009, 121.4700);
			ui.waitMs(2500);
		}
		// The distance is kept only as text: with a comma before the decimals, as in "0,50",
		// Double.parseDouble would throw, so no sum is formed here.
		String walk = ui.text("motion_distance");
		stopAndOpenHistory(ui);
		assertEquals(MotionRecordActivity.class, ui.current().getClass());
		assertEquals(walk, ui.text("mapmotion_distance"));
		ui.click("bmb");
		ui.click("Annual Report");
		assertEquals(MotionAnnualReportActivity.class, ui.current().getClass());
		assertEquals(walk, ui.text("mapmotion_distance"));
	}

	/** Logs Alice in and opens KIND (Walk, Ride or Run) from the run menu of Discover's Workouts. */
	static Ui openWorkout(String kind) throws Exception {
		Ui.device();
		Ui ui = Ui.loggedIn("13800000001", "alice123");
		ui.click("Discover");
		ui.click("Workouts");
		// bmb_run opens the run menu directly, where the kind is chosen.
		ui.click("bmb_run");
		ui.click(kind);
		return ui;
	}

	/** Stops the workout, closes the run menu and opens History. */
	static void stopAndOpenHistory(Ui ui) throws Exception {
		ui.click("btn_stop");
		// Back closes the run menu that is still open after stopping, so bmb can be reached.
		ui.back();
		ui.click("bmb");
		ui.click("History");
	}
}
