package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.renvomex.wenote.App;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceChatMsgs;
import org.renvomex.wenote.contacts.fuwuhao.service.bill.ServiceBillActivity;
import org.renvomex.wenote.contacts.fuwuhao.PostscriptActivity;
import org.renvomex.wenote.contacts.fuwuhao.PostscriptOnceActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_near_serviceActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.RqsDetailActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.RqsRecordActivity;

import backend.BackendServer;
import billing.Billing;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

	/** Logs in and enters the chat of "Taxi Bob" from the user's service accounts (Alice follows it, Bob owns it). */
	static Ui inTaxiBobChat(String tel, String psw) throws Exception {
		Ui ui = Ui.loggedIn(tel, psw);
		ui.click("Contacts");
		ui.click("Service Accounts");
		ui.waitMs(500);
		ui.click("Taxi Bob");
		if (ui.find("Got it") != null) {
			ui.click("Got it");
		}
		ui.click("Enter");
		ui.waitMs(500);
		return ui;
	}

	/** Alice asks Taxi Bob for a ride from the chat, then revokes and deletes the request. */
	@Test
	public void aRequestFromTheChatIsSentThenRevokedAndDeleted() throws Exception {
		BackendServer.reset();
		Ui ui = inTaxiBobChat("13800000001", "alice123");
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
		ui.click("Delete");
		ui.click("OK");
		assertTrue(ui.describe(), ui.texts().contains("No service requests yet."));
	}

	/** The payment service answers unpaid again for the tests after this one. */
	@org.junit.After
	public void unpaid() {
		Billing.answerPaidForTest(false);
	}

	/**
	 * Alice gets Bob's bill: paying is refused by the payment service (unpaid) and the bill stays
	 * open; once the payment service takes it, the bill shows paid and stays paid when reopened.
	 */
	@Test
	public void aBillIsPaidOnlyWhenThePaymentServiceTakesIt() throws Exception {
		BackendServer.reset();
		Billing.answerPaidForTest(false);
		Ui ui = inTaxiBobChat("13800000001", "alice123");
		App app = (App) RuntimeEnvironment.getApplication();
		long bd = System.currentTimeMillis() - 600000;
		UserChatMsg bill = new UserChatMsg();
		bill.wsucmsgid = "b" + bd;
		bill.senderid = "10002";
		bill.sendertype = "3";
		bill.senderqunid = "";
		bill.senderfuwuhaoid = "20001";
		bill.receiverid = "10001";
		bill.receivertype = "3";
		bill.receiverqunid = "";
		bill.receiverfuwuhaoid = "20001";
		bill.msgtype = "1";
		bill.downloadnum = "0";
		bill.msgsource = "";
		bill.msgcontenttype = "20";
		bill.msgexpire = "0";
		bill.builddate = "" + (bd + 1000);
		bill.receivernum = "1";
		bill.msgtext = "10001$Bob$10002$13800000002$10001$Alice$86$13800000001$" + bd + "$dache$To the station$22.00";
		bill.msgsdid = "";
		bill.msgrcid = "";
		bill.msgbuilddate = "";
		bill.msgid = "";
		bill.msgstype = "";
		bill.msgrtype = "";
		bill.bak0 = "";
		bill.bak1 = "";
		bill.bak2 = "";
		bill.bak3 = app.dbdir1;
		app.mainActivity.save_userchatmsg(bill);

		// As the chat opens a bill (ChatActivity.Message_SingleTap, type "20").
		app.serviceBill_userchatmsg = ServiceChatMsgs.read(app.database, "msgcontenttype=?", new String[]{"20"}).get(0);
		ui.open(new Intent(app, ServiceBillActivity.class));
		assertEquals("Status: Awaiting payment", field(ui, "bill_status"));
		ServiceOrderTest.press(ui, "pay_button");
		assertTrue(ui.describe(), ui.texts().contains("Not paid: the payment service did not take the payment."));
		ui.click("OK");
		assertEquals("Status: Awaiting payment", field(ui, "bill_status"));

		Billing.answerPaidForTest(true);
		ServiceOrderTest.press(ui, "pay_button");
		assertEquals("Status: Paid", field(ui, "bill_status"));
		ui.back();
		app.serviceBill_userchatmsg = ServiceChatMsgs.read(app.database, "msgcontenttype=?", new String[]{"20"}).get(0);
		ui.open(new Intent(app, ServiceBillActivity.class));
		assertEquals("Status: Paid", field(ui, "bill_status"));
		assertEquals(android.view.View.GONE, ((android.view.View) ServiceOrderTest.get(ui, "pay_button")).getVisibility());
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
		// Services Nearby (near_serviceActivity) opens the search of a kind of service this way
		// once its map has a position.
		Intent near = new Intent(RuntimeEnvironment.getApplication(), search_near_serviceActivity.class);
		near.putExtra("latitude", 31.2304);
		near.putExtra("longitude", 121.4737);
		near.putExtra("range", 5);
		near.putExtra("zoom", 12);
		near.putExtra("keyword", "" + org.renvomex.wenote.R.string.fwh_lahuo);
		ui.open(near);
		ui.click("Service Request");
		assertEquals(PostscriptActivity.class, ui.current().getClass());
		ui.click("Note");
		assertTrue(ui.describe(), ui.texts().contains("Medium van"));
		android.widget.ListView l = (android.widget.ListView) ServiceOrderTest.get(ui, "listView");
		android.view.View footer = l.getAdapter().getView(l.getCount() - 1, null, l);
		footer.findViewById(org.renvomex.wenote.R.id.sendmessage_Button).performClick();
		ui.waitMs(1000);
		// Truck 2 of prices.json: 70 for 5 km, 4 a km beyond; day amounts +1.2, +1, +1.2, night
		// amounts +1.5, +1, +1.5.
		boolean day = ui.texts().contains("71.2 yuan/6km") && ui.texts().contains("Over 6km: 5.2 yuan/km");
		boolean night = ui.texts().contains("72.7 yuan/7km") && ui.texts().contains("Over 7km: 6.7 yuan/km");
		assertTrue(ui.describe(), day || night);
		ui.click("Medium van");
		ui.back();
		assertEquals(PostscriptActivity.class, ui.current().getClass());
		boolean noted = false;
		for (String t : ui.texts()) {
			noted |= t.contains("Medium van");
		}
		assertTrue(ui.describe(), noted);
	}

	static String field(Ui ui, String name) throws Exception {
		return ((android.widget.TextView) ServiceOrderTest.get(ui, name)).getText().toString();
	}
}
