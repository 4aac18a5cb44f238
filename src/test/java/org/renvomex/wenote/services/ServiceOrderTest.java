/*
 * Follows a taxi or freight request from the customer's ask to the staff's order list, the answer
 * in the chat, metering and the bill. Both users log in in turn on one device. bobOpensHisOrders
 * builds the common start, with the customer's own request or a request written straight into the
 * local chat store at a chosen age. message finds chat bubbles by their starting text, and
 * openAnswer opens the service screen. day picks between the day and night amounts. Billing is set
 * inside each test and reset to unpaid after it.
 */
package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.renvomex.wenote.App;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.contacts.fuwuhao.service.DetailRequestServiceActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterDisplayChartActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterMotionDayRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterMotionRecordActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.ServiceMeterActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.cost.ChooseTruckModelActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.cost.ServiceCostActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceOrderActivity;

import backend.BackendServer;
import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest {

	/**
	 * Bob, staff of Taxi Bob, opens the account's chat and, from a request's menu (More), his orders.
	 * Before, if asked, Alice asks the taxis near People's Square (Discover, Services Nearby), and a
	 * request of the keyword and age (ms) given arrives by hand.
	 */
	static Ui bobOpensHisOrders(boolean asked, String keyword, long age) throws Exception {
		Ui.device();
		// Logs in as the asking user only when asked; otherwise the staff user logs in directly.
		Ui ui = Ui.loggedIn(asked ? "13800000001" : "13800000002", asked ? "alice123" : "bob123");
		if (asked) {
			ui.grant("ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
			nearPeoplesSquare(ui, "Taxi");
			ui.click("Service Request");
			ui.click("sendmessage_Button");
			ui.waitMs(500);
			ui.logInAs("13800000002", "bob123");
		}
		if (keyword != null) {
			// No flow sends Taxi Bob a request for freight or one older than a day.
			App app = (App) RuntimeEnvironment.getApplication();
			UserChatMsg m = new UserChatMsg();
			// when is now minus age in ms. 25 × 3600 × 1000 = 90,000,000 ms is 25 hours, just over
			// a day; 60000 is one minute.
			long when = System.currentTimeMillis() - age;
			m.wsucmsgid = "r" + when;
			m.senderid = "10001";
			m.sendertype = "1";
			m.receiverid = m.receiverfuwuhaoid = m.senderfuwuhaoid = "20001";
			m.receivertype = "3";
			m.msgtype = "1";
			m.downloadnum = "0";
			m.msgcontenttype = "14";
			m.msgexpire = "1";
			m.builddate = "" + when;
			// The same when goes into the id, builddate and the first $ field of the text,
			// followed by the keyword, app.dbdir1 and the note.
			m.msgtext = when + "$" + keyword + "$" + app.dbdir1 + "$To the station";
			m.receiverqunid = m.senderqunid = m.msgsource = m.receivernum = m.msgsdid = m.msgrcid = m.msgbuilddate = m.msgid
					= m.msgstype = m.msgrtype = m.bak0 = m.bak1 = m.bak2 = "";
			m.bak3 = app.dbdir1;
			// Saved through the main activity, so the row lands in the local chat store without
			// going through the backend.
			app.mainActivity.save_userchatmsg(m);
		}
		ui.click("main_tab_chats");
		ui.waitMs(500);
		ui.click("Taxi Bob");
		// The request bubble's text begins with "Service Request" and a newline. Long press, then
		// More, opens the order list.
		ui.longPress(message(ui, "Service Request\n"));
		ui.click("More");
		assertEquals(ServiceOrderActivity.class, ui.current().getClass());
		return ui;
	}

	/** Discover, Services Nearby: the services of the category found near People's Square. */
	static void nearPeoplesSquare(Ui ui, String category) throws Exception {
		ui.click("Discover");
		ui.click("Services Nearby");
		ui.waitMs(1000);
		ui.type("et_search", "People's Square");
		ui.action("et_search", "search");
		ui.waitMs(1000);
		ui.click(category);
		ui.waitMs(1000);
	}

	/** The chat's latest message whose text starts with start (the chat scrolled to its ends if need be). */
	static TextView message(Ui ui, String start) throws Exception {
		String found = null;
		// Makes up to three passes: the chat as shown, then scrolled to the last item, then to the
		// first. It stops after the first pass that finds a match.
		for (int end = 0; found == null && end < 3; end++) {
			if (end > 0) {
				android.widget.ListView l = (android.widget.ListView) ui.find("chat_listview");
				l.setSelection(end == 1 ? l.getCount() - 1 : 0);
				ui.settle();
			}
			// Within a pass every match overwrites found, so the last matching text in ui.texts()
			// is the one kept.
			for (String t : ui.texts()) {
				if (t.startsWith(start)) {
					found = t;
				}
			}
		}
		// Fails with the screen's description when no pass found the text.
		assertTrue(ui.describe(), found != null);
		return (TextView) ui.find(found);
	}

	/** A tap on the answer in the chat: the phone's position is fixed, then the service screen opens. */
	static void openAnswer(Ui ui) throws Exception {
		ui.tap(message(ui, "Service Request Accepted"));
		ui.waitMs(500);
		ui.grant();
		// The position is fed after the grant, and only then is ServiceInfosActivity expected as
		// the current screen.
		ui.location(31.2304, 121.4737);
		assertEquals(ServiceInfosActivity.class, ui.current().getClass());
	}

	/** The day amounts of prices.json hold from 6 to 22 o'clock (both excluded), as ServiceCostActivity reads the hour. */
	static boolean day() {
		int h = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		// Hours 7 to 21 count as day: at 06:59 h is 6 and at 22:00 h is 22, both night.
		return h > 6 && h < 22;
	}

	/** The payment service answers unpaid again for the tests after this one. */
	@After
	public void unpaid() {
		Billing.answerPaidForTest(false);
	}

	/**
	 * Bob, staff of Taxi Bob, sees Alice's open request (not one older than a day), takes it, answers
	 * her in the chat and bills the order from its service screen: the fee comes from the account's
	 * price table. Alice sees his answer, her request as taken and the bill: paying is refused by the
	 * payment service (unpaid) and the bill stays open; once the payment service takes it, the bill
	 * shows paid and stays paid.
	 */
	@Test
	public void bobTakesARequestAndBillsItAndAliceHasItPaid() throws Exception {
		BackendServer.reset();
		Billing.answerPaidForTest(false);
		Ui ui = bobOpensHisOrders(true, "dache", 25 * 3600 * 1000L);
		// The inserted "dache" request is 25 hours old and must not be listed, so only the
		// customer's fresh request gives one "Service: dache" row.
		assertEquals(ui.describe(), 1, java.util.Collections.frequency(ui.texts(), "Service: dache"));
		ui.click("(0 km)Alice");
		assertEquals(DetailRequestServiceActivity.class, ui.current().getClass());
		ui.click("Take order");
		// After the only listed request is taken, the list reports none open; the old one stays
		// hidden.
		assertTrue(ui.describe(), ui.texts().contains("No open service requests."));
		ui.back();
		ui.type("chat_input", "On my way");
		ui.click("chat_send_button");
		openAnswer(ui);
		assertTrue(ui.describe(), ui.texts().contains("Bob") && ui.texts().contains("dache"));
		ui.click("deletlianxiren_Button");
		assertEquals(ServiceCostActivity.class, ui.current().getClass());
		ui.waitMs(500);
		// The taxi fee of prices.json for no distance: start price 10 plus its day amount 12, at night also 15.
		String amount = day() ? "22.00" : "37.00";
		assertEquals(amount, ui.text("service_amount_edit"));
		ui.click("submit_button");
		ui.click("OK");
		assertEquals(ServiceInfosActivity.class, ui.current().getClass());

		ui.logInAs("13800000001", "alice123");
		ui.click("Taxi Bob");
		assertTrue(ui.describe(), ui.find("On my way") != null);
		assertTrue(ui.describe(), message(ui, "Service Request Accepted").getText().toString().contains("Support staff: Bob"));
		ui.longPress(message(ui, "Service Request\n"));
		ui.click("More");
		assertTrue(ui.describe(), ui.texts().contains("Service: dache (taken)"));
		ui.back();
		ui.tap(message(ui, "Service Bill"));
		ui.waitMs(500);
		assertEquals("Amount: " + amount, ui.text("bill_amount"));
		assertEquals("Status: Awaiting payment", ui.text("bill_status"));
		ui.click("pay_button");
		// While Billing answers unpaid, pay shows the refusal notice and the status does not
		// change.
		assertTrue(ui.describe(), ui.texts().contains("Not paid: the payment service did not take the payment."));
		ui.click("OK");
		assertEquals("Status: Awaiting payment", ui.text("bill_status"));

		Billing.answerPaidForTest(true);
		ui.click("pay_button");
		assertEquals("Status: Paid", ui.text("bill_status"));
		ui.back();
		ui.tap(message(ui, "Service Bill"));
		ui.waitMs(500);
		assertEquals("Status: Paid", ui.text("bill_status"));
		// A paid bill no longer offers pay_button, even when it is opened again.
		assertTrue(ui.describe(), ui.find("pay_button") == null);
	}

	/**
	 * Bob sets his weight and meters the ride of a taken order on foot from positions and steps he
	 * feeds; the trip is filed by month and day, and its bill is worked out from the metered
	 * distance.
	 */
	@Test
	public void bobMetersATakenOrderAndBillsTheDistance() throws Exception {
		BackendServer.reset();
		Ui ui = bobOpensHisOrders(true, null, 0);
		ui.click("Take order");
		ui.click("OK");
		ui.back();
		openAnswer(ui);
		ui.click("sendmessage_Button");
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
		// About 15 km northwards in six legs, with 130 steps a leg.
		for (int i = 0; i <= 6; i++) {
			// Legs of 0.0225 degrees are about 2.5 km each: six legs, about 15 km.
			ui.location(31.2300 + i * 0.0225, 121.4700);
			// The counter runs from 500 to 1280: 780 steps.
			ui.steps(500 + i * 130);
			ui.waitMs(2500);
		}
		String km = ui.text("motion_distance");
		assertEquals("780", ui.text("motion_steps"));
		// Calories of a walk: weight x km x 0.8214.
		double d = Double.parseDouble(km);
		// The tolerance is 75 × 0.005 × 0.8214 + 0.05, about 0.36. It covers the shown km being
		// off by up to half a hundredth and the calories by half a tenth after rounding.
		assertEquals(75 * d * 0.8214, Double.parseDouble(ui.text("motion_calorie")), 75 * 0.005 * 0.8214 + 0.05);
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
		java.text.DecimalFormat f = new java.text.DecimalFormat("0.00");
		// By day the bill is 22 + (d − 6.6) × 4.4; for d = 15.00 that is 22 + 8.4 × 4.4 = 58.96.
		// At night it is 37 + (d − 11.1) × 7.4. Both expect d to be past the start distance.
		assertEquals(km, f.format(day() ? 22 + (d - 6.6) * 4.4 : 37 + (d - 11.1) * 7.4), ui.text("service_amount_edit"));
	}

	/**
	 * A freight order is billed by truck model: the cost screen starts from the first model, and
	 * choosing a heavier one (ChooseTruckModelActivity) works the fee out again from its prices.
	 */
	@Test
	public void aFreightBillFollowsTheChosenTruck() throws Exception {
		BackendServer.reset();
		// Not asked: only the staff user logs in, and the only request is the inserted "lahuo"
		// one, a minute old.
		Ui ui = bobOpensHisOrders(false, "lahuo", 60000);
		ui.click("Take order");
		ui.click("OK");
		ui.back();
		openAnswer(ui);
		ui.click("deletlianxiren_Button");
		ui.waitMs(500);
		assertEquals("Small van", ui.text("trucktype_text"));
		// Truck 1 of prices.json starts at 50, truck 3 at 90; day amount +1.2, at night +1.5 more.
		assertEquals(day() ? "51.20" : "52.70", ui.text("service_amount_edit"));
		ui.click("truck_row");
		assertEquals(ChooseTruckModelActivity.class, ui.current().getClass());
		ui.click("Small truck");
		// Back returns to the cost screen with the chosen model kept, and the fee is worked out
		// again.
		ui.back();
		assertEquals(ServiceCostActivity.class, ui.current().getClass());
		assertEquals("Small truck", ui.text("trucktype_text"));
		// By day 90 + 1.2 = 91.20; at night 90 + 1.2 + 1.5 = 92.70.
		assertEquals(day() ? "91.20" : "92.70", ui.text("service_amount_edit"));
	}
}
