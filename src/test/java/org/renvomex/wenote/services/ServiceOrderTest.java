package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import org.renvomex.wenote.App;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.service.DetailRequestServiceActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.bill.BillRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterDisplayChartActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterMotionDayRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterMotionRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.ServiceMeterActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.cost.ChooseTruckModelActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.cost.ServiceCostActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceOrderActivity;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest {

	/** A request of Alice's to Taxi Bob, as it arrives in Bob's chat messages. */
	static UserChatMsg aliceRequest(App app, long age) {
		return aliceRequest(app, age, "dache");
	}

	static UserChatMsg aliceRequest(App app, long age, String keyword) {
		UserChatMsg m = new UserChatMsg();
		long when = System.currentTimeMillis() - age;
		m.wsucmsgid = "r" + when;
		m.senderid = "10001";
		m.sendertype = "1";
		m.receiverid = "20001";
		m.receivertype = "3";
		m.receiverqunid = "";
		m.receiverfuwuhaoid = "20001";
		m.senderqunid = "";
		m.senderfuwuhaoid = "20001";
		m.msgtype = "1";
		m.downloadnum = "0";
		m.msgsource = "";
		m.msgcontenttype = "14";
		m.msgexpire = "1";
		m.builddate = "" + when;
		m.receivernum = "";
		m.msgtext = when + "$" + keyword + "$" + app.dbdir1 + "$To the station";
		m.msgsdid = "";
		m.msgrcid = "";
		m.msgbuilddate = "";
		m.msgid = "";
		m.msgstype = "";
		m.msgrtype = "";
		m.bak0 = "";
		m.bak1 = "";
		m.bak2 = "";
		m.bak3 = app.dbdir1;
		return m;
	}

	/**
	 * Bob logs in after Alice's requests to Taxi Bob (of the given ages) have arrived, opens the
	 * account's chat from his chats and, from a request's menu (More), his orders.
	 */
	static Ui bobOpensHisOrders(String keyword, long... ages) throws Exception {
		Ui.device();
		Ui ui = Ui.loggedIn("13800000002", "bob123");
		App app = (App) RuntimeEnvironment.getApplication();
		for (long age : ages) {
			app.mainActivity.save_userchatmsg(aliceRequest(app, age, keyword));
		}
		ui.click("main_tab_chats");
		ui.waitMs(500);
		ui.click("Taxi Bob");
		ui.longPress(message(ui, "Service Request\n"));
		ui.click("More");
		assertEquals(ServiceOrderActivity.class, ui.current().getClass());
		return ui;
	}

	/** The chat's latest message whose text starts with start (the chat scrolled to its ends if need be). */
	static android.view.View message(Ui ui, String start) throws Exception {
		String found = null;
		for (int end = 0; found == null && end < 3; end++) {
			if (end > 0) {
				android.widget.ListView l = (android.widget.ListView) ui.find("chat_listview");
				l.setSelection(end == 1 ? l.getCount() - 1 : 0);
				ui.settle();
			}
			for (String t : ui.texts()) {
				if (t.startsWith(start)) {
					found = t;
				}
			}
		}
		assertTrue(ui.describe(), found != null);
		return ui.find(found);
	}

	/** A tap on the answer in the chat: the phone's position is fixed, then the service screen opens. */
	static void openAnswer(Ui ui) throws Exception {
		ui.tap(message(ui, "Service Request Accepted"));
		ui.waitMs(500);
		ui.grant();
		ui.location(31.2304, 121.4737);
		assertEquals(ServiceInfosActivity.class, ui.current().getClass());
	}

	/** Presses a button the screen keeps in a field: one in a list footer, below the fold. */
	static void press(Ui ui, String field) throws Exception {
		((android.view.View) get(ui, field)).performClick();
		ui.settle();
	}

	/** A view the current screen keeps in a field. */
	static Object get(Ui ui, String name) throws Exception {
		java.lang.reflect.Field f = ui.current().getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(ui.current());
	}

	static String field(Ui ui, String name) throws Exception {
		return ((android.widget.TextView) get(ui, name)).getText().toString();
	}

	/**
	 * Bob, staff of Taxi Bob, sees Alice's open request (not one older than a day), takes it, which
	 * answers her in the chat, and bills the order from its service screen: the fee comes from the
	 * account's price table and the bill waits for payment.
	 */
	@Test
	public void bobTakesARequestAndBillsIt() throws Exception {
		BackendServer.reset();
		Ui ui = bobOpensHisOrders("dache", 60000, 25 * 3600 * 1000L);
		assertEquals(ui.describe(), 1, java.util.Collections.frequency(ui.texts(), "Note: To the station"));
		ui.click("Note: To the station");
		assertEquals(DetailRequestServiceActivity.class, ui.current().getClass());
		ui.click("Take order");
		assertTrue(ui.describe(), ui.texts().contains("No open service requests."));
		ui.back();
		String answer = null;
		for (String t : ui.texts()) {
			if (t.startsWith("Service Request Accepted")) {
				answer = t;
			}
		}
		assertTrue(ui.describe(), answer != null && answer.contains("Support staff: Bob") && answer.contains("Note: To the station"));

		openAnswer(ui);
		assertTrue(ui.describe(), ui.texts().contains("Bob") && ui.texts().contains("dache"));
		press(ui, "deletlianxiren_button");
		assertEquals(ServiceCostActivity.class, ui.current().getClass());
		ui.waitMs(500);
		// The taxi fee of prices.json for no distance: start price 10 plus its day amount 12, and
		// outside the day hours also its night amount 15.
		String amount = field(ui, "service_amount_edit");
		assertTrue(amount, amount.equals("22.00") || amount.equals("37.00"));
		press(ui, "submit_button");
		ui.click("OK");
		assertEquals(ServiceInfosActivity.class, ui.current().getClass());

		ui.back();
		ui.longPress(message(ui, "Service Bill"));
		ui.click("More");
		assertEquals(BillRecordActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains("Amount:" + amount) && ui.texts().contains("Status: Awaiting payment"));
	}

	/**
	 * Bob sets his weight and meters the ride of a taken order on foot from positions and steps he
	 * feeds; the trip is filed by month and day, and its bill is worked out from the metered
	 * distance.
	 */
	@Test
	public void bobMetersATakenOrderAndBillsTheDistance() throws Exception {
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Ui ui = bobOpensHisOrders("dache", 60000);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		ui.click("Take order");
		ui.click("OK");
		ui.back();
		openAnswer(ui);
		press(ui, "sendmessage_button");
		assertEquals(ServiceMeterActivity.class, ui.current().getClass());
		ui.click("bmb");
		ui.click("Settings");
		ui.click("Weight");
		ui.type("user_name", "75");
		ui.back();
		ui.back();
		// Back on the meter, its run menu opens by itself.
		ui.click("Walk");
		ui.click("btn_start");
		long t = System.currentTimeMillis();
		// About 15 km northwards in six legs, with 130 steps a leg.
		for (int i = 0; i <= 6; i++) {
			shadowOf(lm).simulateLocation(MotionTest.at(31.2300 + i * 0.0225, 121.4700, t + i * 60000));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
					.setValues(new float[]{500 + i * 130}).setTimestamp(i).build());
			ui.waitMs(2500);
		}
		String km = ((android.widget.TextView) ui.find("motion_distance")).getText().toString();
		assertEquals("780", ((android.widget.TextView) ui.find("motion_steps")).getText().toString());
		// Calories of a walk: weight x km x 0.8214.
		double walked = Double.parseDouble(km);
		String kcal = ((android.widget.TextView) ui.find("motion_calorie")).getText().toString();
		assertEquals(75 * walked * 0.8214, Double.parseDouble(kcal), 75 * 0.005 * 0.8214 + 0.05);
		ui.click("btn_stop");
		assertEquals(ServiceMeterActivity.class, ui.current().getClass());
		ui.back();
		ui.click("bmb");
		ui.click("History");
		assertEquals(MeterMotionRecordActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains(km));
		ui.day(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
		assertEquals(MeterMotionDayRecordActivity.class, ui.current().getClass());
		ui.click(km + " km");
		assertEquals(MeterDisplayChartActivity.class, ui.current().getClass());
		ui.click("bill_Button");
		ui.waitMs(500);
		assertEquals(ServiceCostActivity.class, ui.current().getClass());
		// Taxi fee: start price for the start distance, then a price per km (each with its day
		// amount; at night also the night amount): 10+12 for 3+3.6 km, 2+2.4 a km beyond.
		double d = Double.parseDouble(km);
		String day_fee = new java.text.DecimalFormat("0.00").format(22 + (d - 6.6) * 4.4);
		String night_fee = new java.text.DecimalFormat("0.00").format(37 + (d - 11.1) * 7.4);
		String amount = field(ui, "service_amount_edit");
		assertTrue(amount + " for " + km, amount.equals(day_fee) || amount.equals(night_fee));
	}

	/**
	 * A freight order is billed by truck model: the cost screen starts from the first model, and
	 * choosing a heavier one (ChooseTruckModelActivity) works the fee out again from its prices.
	 */
	@Test
	public void aFreightBillFollowsTheChosenTruck() throws Exception {
		BackendServer.reset();
		Ui ui = bobOpensHisOrders("lahuo", 60000);
		ui.click("Take order");
		ui.click("OK");
		ui.back();
		openAnswer(ui);
		press(ui, "deletlianxiren_button");
		ui.waitMs(500);
		assertEquals("Small van", field(ui, "trucktype_text"));
		// Truck 1 of prices.json starts at 50, truck 3 at 90; day amount +1.2, at night +1.5 more.
		String first = field(ui, "service_amount_edit");
		assertTrue(first, first.equals("51.20") || first.equals("52.70"));
		press(ui, "truck_row");
		assertEquals(ChooseTruckModelActivity.class, ui.current().getClass());
		ui.click("Small truck");
		ui.back();
		assertEquals(ServiceCostActivity.class, ui.current().getClass());
		assertEquals("Small truck", field(ui, "trucktype_text"));
		String third = field(ui, "service_amount_edit");
		assertTrue(third, third.equals(first.equals("51.20") ? "91.20" : "92.70"));
	}
}
