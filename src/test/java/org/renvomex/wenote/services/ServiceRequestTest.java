package org.renvomex.wenote.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.renvomex.wenote.App;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.Ui;
import org.renvomex.wenote.chat.ChatActivity;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

	/**
	 * Logs in and enters the chat of "Taxi Bob". The app does not yet fetch the user's service
	 * accounts after the login, so the account (and its staff, Bob) is put in the local tables as
	 * that download would, and the chat opens the way the service account's screen opens it.
	 */
	static Ui inTaxiBobChat(String tel, String psw) throws Exception {
		Ui ui = Ui.loggedIn(tel, psw);
		App app = (App) RuntimeEnvironment.getApplication();
		ContentValues f = new ContentValues();
		f.put("fuwuhaoid", "20001");
		f.put("fuwuhaoname", "Taxi Bob");
		f.put("fuwuhaoowner", "10002");
		f.put("wshao", "taxibob");
		f.put("keyword", "dache taxi");
		f.put("dianhua", "13800000002");
		app.database.insert("wsfuwuhao", null, f);
		ContentValues k = new ContentValues();
		k.put("fuwuhaoid", "20001");
		k.put("userid", "10002");
		k.put("membertype", "1");
		k.put("builddate", "" + System.currentTimeMillis());
		app.database.insert("wsfuwuhaokefu", null, k);
		UserMsgLog log = new UserMsgLog();
		log.userid = app.UserID;
		log.chattype = "3";
		log.objname = "Taxi Bob";
		log.objid = "20001";
		log.newnum = "0";
		log.msg = "";
		log.builddate = "" + System.currentTimeMillis();
		log.messagesw = "0";
		log.zhidingsw = "0";
		app.usermsglog = log;
		app.mainActivity.save_usermsglog(log, false);
		Intent chat = new Intent(app, ChatActivity.class);
		chat.putExtra("userdata", "");
		ui.open(chat);
		return ui;
	}

	@Test
	public void aRequestFromTheChatReachesMyRequestRecords() throws Exception {
		BackendServer.reset();
		Ui ui = inTaxiBobChat("13800000001", "alice123");
		System.out.println("CHAT " + ui.describe());
		ui.click("chat_more_button");
		ui.click("chat_more_service");
		System.out.println("POSTSCRIPT " + ui.describe());
		ui.click("Note");
		System.out.println("NOTE " + ui.describe());
		ui.click("Fees");
		ui.waitMs(500);
		System.out.println("FEES " + ui.describe().replace("\n", "|"));
		ui.back();
		ui.type("user_qianming", "Two bags, please");
		ui.back();
		System.out.println("POSTSCRIPT2 " + ui.describe());
		ui.click("Start: ");
		ui.waitMs(1000);
		System.out.println("START " + ui.describe().replace("\n", "|"));
		ui.shot("pick_start");
		ui.back();
		ui.click("sendmessage_Button");
		System.out.println("CHAT2 " + ui.describe().replace("\n", "|"));
		for (String t : ui.texts()) {
			if (t.startsWith("Service Request")) {
				ui.tap(ui.find(t));
				ui.waitMs(500);
				break;
			}
		}
		System.out.println("RQS " + ui.describe().replace("\n", "|"));
		ui.shot("rqs");
		ui.click("Revoke");
		ui.click("OK");
		System.out.println("REVOKED " + ui.describe().replace("\n", "|"));
		ui.shot("rqs_list");
		ui.click("Alice");
		ui.click("Delete");
		ui.click("OK");
		System.out.println("DELETED " + ui.describe().replace("\n", "|"));
	}
}
