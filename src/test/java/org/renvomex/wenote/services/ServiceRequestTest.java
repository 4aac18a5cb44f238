/*
 * Two Robolectric tests drive the app's screens through the Ui helper against a BackendServer that
 * each test resets, then log in as the same user. The first sends a service request from a chat
 * with the Taxi Bob account and finds it among the chat's texts. It then opens, revokes and
 * deletes the request, and checks that a second revoke is refused. The second builds a freight
 * request from the nearby-services search, picks two places by search, and checks the route
 * distance, the truck fees for the time of day and the chosen truck in the note. Short waits let
 * asynchronous screens fill before texts are read.
 */
package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.contacts.fuwuhao.PostscriptActivity;
import org.renvomex.wenote.contacts.fuwuhao.PostscriptOnceActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_near_serviceActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.RqsDetailActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.RqsRecordActivity;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

	/** Alice asks Taxi Bob for a ride from the chat, then revokes and deletes the request. */
	@Test
	public void aRequestFromTheChatIsSentThenRevokedAndDeleted() throws Exception {
		BackendServer.reset();
		Ui ui = Ui.loggedIn("13800000001", "alice123");
		// Reuses the navigation from ServiceAccountsTest to reach the account's page; Enter then
		// opens its chat.
		org.renvomex.wenote.contacts.ServiceAccountsTest.openTaxiBob(ui);
		ui.click("Enter");
		ui.waitMs(500);
		ui.click("chat_more_button");
		ui.click("chat_more_service");
		assertEquals(PostscriptOnceActivity.class, ui.current().getClass());
		ui.click("Note");
		// Taxi Bob has no fee table of its kind: the fee button says so.
		ui.click("Fees");
		ui.waitMs(500);
		assertTrue(ui.describe(), ui.texts().contains("This service has not set its prices."));
		ui.back();
		ui.type("user_qianming", "Two bags, please");
		ui.back();
		assertTrue(ui.describe(), ui.texts().contains("Two bags, please"));
		ui.click("sendmessage_Button");

		assertEquals(ChatActivity.class, ui.current().getClass());
		String request = null;
		// Keeps the last text that starts with Service Request, in the order ui.texts() returns
		// them; null means the request never appeared, which the next assertion catches.
		for (String t : ui.texts()) {
			if (t.startsWith("Service Request")) {
				request = t;
			}
		}
		assertTrue(ui.describe(), request != null && request.contains("Note: Two bags, please"));
		// Tapping my request opens it among my requests.
		ui.tap(ui.find(request));
		ui.waitMs(500);
		assertEquals(RqsDetailActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains("Two bags, please"));
		// Revoking asks for confirmation, and after OK the test expects the record list, where the
		// request shows its service name dache marked revoked.
		ui.click("Revoke");
		ui.click("OK");
		assertEquals(RqsRecordActivity.class, ui.current().getClass());
		assertTrue(ui.describe(), ui.texts().contains("Service: dache (revoked)"));
		// A revoked request cannot be revoked twice.
		ui.click("Alice");
		ui.click("Revoke");
		assertTrue(ui.describe(), ui.texts().contains("This request is already revoked."));
		ui.click("OK");
		ui.click("Alice");
		// Deleting the only request empties the list; the empty-list text shows only because
		// reset() left no other requests for this user.
		ui.click("Delete");
		ui.click("OK");
		assertTrue(ui.describe(), ui.texts().contains("No service requests yet."));
	}

	/**
	 * A freight request from Services Nearby: the note screen lists the truck models with their
	 * fees from getservicefeetruck.php (day amounts, at night also the night amounts), and the
	 * chosen model goes into the note.
	 */
	@Test
	public void aFreightRequestShowsTruckFeesAndTakesTheChosenTruck() throws Exception {
		BackendServer.reset();
		Ui ui = Ui.loggedIn("13800000001", "alice123");
		ServiceOrderTest.nearPeoplesSquare(ui, "Freight");
		assertEquals(search_near_serviceActivity.class, ui.current().getClass());
		ui.click("Service Request");
		assertEquals(PostscriptActivity.class, ui.current().getClass());
		// The Bund to Shanghai Railway Station: the map service's driving route gives the distance.
		String[][] points = {{"ItemRightarrow#1", "The Bund"}, {"ItemRightarrow#2", "Shanghai Railway Station"}};
		// Each pair names the row to open and the place to search for; the search result labelled
		// with that name and #1 is picked and confirmed.
		for (String[] p : points) {
			ui.click(p[0]);
			ui.type("et_search", p[1]);
			ui.action("et_search", "search");
			ui.waitMs(1000);
			ui.click(p[1] + "#1");
			ui.click("OK");
		}
		// The distance arrives only after both points are set, so the test waits before expecting
		// 4.2 km.
		ui.waitMs(1500);
		assertTrue(ui.describe(), ui.texts().contains("4.2 km"));
		// Reopened from the search screen, the request keeps its points.
		ui.back();
		ui.click("Service Request");
		ui.waitMs(1500);
		assertTrue(ui.describe(), ui.texts().contains("The Bund") && ui.texts().contains("4.2 km"));
		ui.click("Note");
		assertTrue(ui.describe(), ui.texts().contains("Medium van"));
		ui.click("sendmessage_Button");
		ui.waitMs(1000);
		// Truck 2 of prices.json: 70 for 5 km, 4 a km beyond; day amounts +1.2, +1, +1.2, night
		// amounts +1.5, +1, +1.5.
		boolean day = ServiceOrderTest.day();
		assertTrue(ui.describe(), ui.find(day ? "71.2 yuan/6km" : "72.7 yuan/7km") != null
				&& ui.find(day ? "Over 6km: 5.2 yuan/km" : "Over 7km: 6.7 yuan/km") != null);
		ui.click("Medium van");
		ui.back();
		assertEquals(PostscriptActivity.class, ui.current().getClass());
		// The note's text may hold more than the truck name, so any text containing Medium van
		// counts.
		boolean noted = false;
		for (String t : ui.texts()) {
			noted |= t.contains("Medium van");
		}
		assertTrue(ui.describe(), noted);
	}
}
