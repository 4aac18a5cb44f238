/*
 * Lists service bills from the local chat database. The is_kefu extra, read once in onCreate,
 * makes load_data pick either the bills this user sent or the bills this user received. Each bill
 * message's dollar-separated text becomes a ServiceBill row, while the message itself stays in
 * msgs at the same index. A tapped row therefore hands the full message to ServiceBillActivity
 * through myApp.serviceBill_userchatmsg. The list reloads on every local UserChatMsgChanged
 * broadcast, which is how a bill paid elsewhere shows its new state here.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.bill;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceChatMsgs;

/**
 * Bill records, newest first: with the extra "is_kefu" the bills I sent as service staff,
 * otherwise the bills I received as a client (bill messages "20" of the service chats). A row
 * opens ServiceBillActivity.
 */
public class BillRecordActivity extends Activity {

	public App myApp;
	public Context mcontext;
	public boolean is_kefu;
	private CustomTitleBar titlebar;
	private ListView listView;
	private TextView empty_text;
	private BillRecordAdapter adapter;

	public List<ServiceBill> serviceBills = new ArrayList<ServiceBill>();
	private List<UserChatMsg> msgs = new ArrayList<UserChatMsg>();

	private BroadcastReceiver UserChatMsgChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			load_data();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_records);
		mcontext = this;
		myApp = (App) getApplication();
		// Read before load_data, which branches on it.
		is_kefu = getIntent().getBooleanExtra("is_kefu", false);

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
		titlebar.setTitleText(getString(R.string.service_bill_records));
		titlebar.setRightTextVisible(false);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				titlebar.mLeftImageView.setEnabled(false);
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});
		empty_text = (TextView) findViewById(R.id.empty_text);
		empty_text.setText(getString(R.string.service_bill_none));
		listView = (ListView) findViewById(R.id.listview);
		adapter = new BillRecordAdapter(this, serviceBills, new BillRecordAdapter.OrderButtonClickListener() {
			@Override
			public void myOnClick(int position, View v) {
				gotothesubactivity(position);
			}
		});
		adapter.pBillRecordActivity = this;
		listView.setAdapter(adapter);
		load_data();
		LocalBroadcastManager.getInstance(this).registerReceiver(UserChatMsgChanged, new IntentFilter("UserChatMsgChanged"));
	}

	/**
	 * Missing fields, including trailing empty ones that split drops, read as empty strings.
	 */
	private static String fieldAt(String[] a, int i) {
		return i < a.length ? a[i] : "";
	}

	public void load_data() {
		if (is_kefu) {
			msgs = ServiceChatMsgs.read(myApp.database, "msgcontenttype=? and senderid=?", new String[]{"20", "" + myApp.UserID});
		} else {
			msgs = ServiceChatMsgs.read(myApp.database, "msgcontenttype=? and receiverid=?", new String[]{"20", "" + myApp.UserID});
		}
		serviceBills = new ArrayList<ServiceBill>();
		for (UserChatMsg m : msgs) {
			String text = m.msgtext == null ? "" : m.msgtext;
			String[] a = text.split("\\$");
			ServiceBill b = new ServiceBill();
			// Field 0 is skipped. For "t$k$s$555$c$n$86$777$1234$repair$note$30", the staff fields
			// are k, s and 555; the client's are c, n, 86 and 777; then come request date 1234,
			// keyword repair, postscript note and amount 30.
			b.kefu_nickname = fieldAt(a, 1);
			b.kefu_senderid = fieldAt(a, 2);
			b.kefu_user_tel = fieldAt(a, 3);
			b.kefu_user_areacode = "";
			b.requestService_senderid = fieldAt(a, 4);
			b.requestService_nickname = fieldAt(a, 5);
			b.requestService_areacode = fieldAt(a, 6);
			b.requestService_mobilephone = fieldAt(a, 7);
			b.requestService_builddate = fieldAt(a, 8);
			// A request date that is not a whole number is replaced by the bill message's own
			// builddate.
			try {
				Long.parseLong(b.requestService_builddate);
			} catch (Exception e) {
				b.requestService_builddate = m.builddate;
			}
			b.requestService_keyword = fieldAt(a, 9);
			b.requestService_postscript = fieldAt(a, 10);
			b.service_amount = fieldAt(a, 11);
			// costbuilddateok is the bill message's own date, not the request's.
			b.costbuilddateok = m.builddate;
			b.fuwuhaoid = m.receiverfuwuhaoid;
			// Paid is read only from the marker ServiceBillActivity appends after a successful
			// payment.
			b.paystatus = text.contains("requestservice_bill_paid") ? "1" : "0";
			b.paytype = "";
			serviceBills.add(b);
		}
		adapter.updateListView(serviceBills);
		empty_text.setVisibility(serviceBills.size() == 0 ? View.VISIBLE : View.GONE);
	}

	public void gotothesubactivity(int position) {
		// Positions index msgs, which load_data fills in the same order as serviceBills.
		if (position < 0 || position >= msgs.size()) return;
		// The message travels through App, not the intent; ServiceBillActivity picks it up in
		// onCreate.
		myApp.serviceBill_userchatmsg = msgs.get(position);
		Intent intent = new Intent();
		intent.setClass(this, ServiceBillActivity.class);
		startActivity(intent);
	}

	public Bitmap get_wsuser_headiconsmall(String userid) {
		Bitmap bm = ServiceChatMsgs.get_wsuser_headiconsmall(myApp.database, userid);
		if (bm == null) bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_user);
		return bm;
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(UserChatMsgChanged);
		super.onDestroy();
	}
}
