/*
 * Lists requests other users sent to service accounts, keeping only those the current user serves
 * as staff that are still open and under a day old. load_data filters the stored request messages
 * into two parallel lists, msgs and requestServices, which open_request, gotothesubactivity and
 * grabtheorder index together. grabtheorder saves a response message built from both parties'
 * details, marks the request's own message as over and broadcasts the change. The registered
 * receiver then reloads this list, so the taken request drops out.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;

/**
 * The provider's side: open service requests sent to the service accounts I serve (request
 * messages "14" received in service chats, less than a day old and neither revoked nor taken).
 * A row opens DetailRequestServiceActivity; its button, or the one there, takes the order, which
 * answers the client with a response message ("16") in the service chat.
 */
public class ServiceOrderActivity extends Activity {

	public App myApp;
	public Context mcontext;
	private CustomTitleBar titlebar;
	private ListView listView;
	private TextView empty_text;
	private ServiceOrderAdapter adapter;

	public List<RequestService> requestServices = new ArrayList<RequestService>();
	private List<UserChatMsg> msgs = new ArrayList<UserChatMsg>();
	/**
	 * The row being opened; the intent carries no extras, so the chosen request is handed over
	 * only through this public field.
	 */
	public RequestService detailRequestService;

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
		// onDestroy clears this only while it still points at this instance.
		myApp.mServiceOrderActivity = this;

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
		titlebar.setTitleText(getString(R.string.service_order_title));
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
		empty_text.setText(getString(R.string.service_order_none));
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ServiceOrderAdapter(this, requestServices, new ServiceOrderAdapter.OrderButtonClickListener() {
			@Override
			public void myOnClick(int position, View v) {
				// The position is checked against the current list, which a reload may have
				// shortened since the row was drawn.
				if (position < requestServices.size()) {
					grabtheorder(ServiceOrderActivity.this, requestServices.get(position), true);
				}
			}
		});
		adapter.pServiceOrderActivity = this;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gotothesubactivity(position);
			}
		});
		load_data();
		LocalBroadcastManager.getInstance(this).registerReceiver(UserChatMsgChanged, new IntentFilter("UserChatMsgChanged"));
		// Opened from a request in the chat: that request's detail is shown at once.
		open_request(getIntent().getStringExtra("wsucmsgid"));
	}

	private void open_request(String wsucmsgid) {
		if (wsucmsgid == null) return;
		for (int i = 0; i < msgs.size(); i++) {
			if (wsucmsgid.equals(msgs.get(i).wsucmsgid)) {
				gotothesubactivity(i);
				return;
			}
		}
	}

	public void load_data() {
		// Request messages received by service accounts from anyone except this user, so a user's
		// own requests never appear as orders.
		List<UserChatMsg> all = ServiceChatMsgs.read(myApp.database, "msgcontenttype=? and receivertype=? and senderid<>?",
				new String[]{"14", "3", "" + myApp.UserID});
		msgs = new ArrayList<UserChatMsg>();
		requestServices = new ArrayList<RequestService>();
		long now = System.currentTimeMillis();
		for (UserChatMsg m : all) {
			// A null text, or one carrying the end marker, is skipped; grabtheorder appends that
			// same marker, so taken requests go too.
			if (m.msgtext == null || m.msgtext.contains("requestservice_is_over")) continue;
			// Requests older than a day are shown as expired in the chat, so they are not offered.
			try {
				// 24 hours is 86,400,000 ms. A request built 86,400,001 ms ago is dropped, one
				// built exactly 86,400,000 ms ago stays, and a builddate that does not parse as a
				// number is dropped too.
				if (now - Long.parseLong(m.builddate) > 1000 * 60 * 60 * 24) continue;
			} catch (Exception e) {
				continue;
			}
			// Keeps only requests to service accounts where is_kefu says this user is staff; while
			// mainActivity is null, this check is skipped and all requests are kept.
			if (myApp.mainActivity != null && !myApp.mainActivity.is_kefu(myApp.UserID, m.receiverfuwuhaoid)) continue;
			RequestService rs = ServiceChatMsgs.to_request(myApp.database, m);
			rs.distance = 0;
			// Both lists are appended together so their indices stay aligned.
			msgs.add(m);
			requestServices.add(rs);
		}
		adapter.updateListView(requestServices);
		empty_text.setVisibility(requestServices.size() == 0 ? View.VISIBLE : View.GONE);
	}

	public void gotothesubactivity(int position) {
		if (position < 0 || position >= requestServices.size()) return;
		detailRequestService = requestServices.get(position);
		Intent intent = new Intent();
		intent.setClass(this, DetailRequestServiceActivity.class);
		startActivity(intent);
	}

	/** The sender's head icon from the user cache, or the default picture. */
	public Bitmap get_wsuser_headiconsmall(String userid) {
		Bitmap bm = ServiceChatMsgs.get_wsuser_headiconsmall(myApp.database, userid);
		if (bm == null) bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_user);
		return bm;
	}

	/**
	 * Takes the order of rs. With ask, a dialog on ctx confirms first. The client is answered
	 * with a response message, the request is marked taken, and "UserChatMsgChanged" goes out
	 * (which also closes DetailRequestServiceActivity).
	 */
	public void grabtheorder(final Activity ctx, final RequestService rs, boolean ask) {
		if (rs == null) return;
		// With ask, the confirm button calls this method again with ask false, so the work below
		// runs only after confirmation.
		if (ask) {
			Dialog dialog = new AlertDialog.Builder(ctx).setTitle(getString(R.string.notice))
					.setMessage(getString(R.string.service_order_grab_ask))
					.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							grabtheorder(ctx, rs, false);
						}
					})
					.setNegativeButton(getString(R.string.cancel), null).create();
			dialog.show();
			return;
		}
		// The request message is found by rs's position in the current list. If a reload has
		// replaced the list and rs is not in it, req is null, and only the response is saved
		// without marking the request.
		int i = requestServices.indexOf(rs);
		UserChatMsg req = i >= 0 && i < msgs.size() ? msgs.get(i) : null;
		long now = System.currentTimeMillis();
		// The response text has 25 dollar-separated fields: 0-5 this user, 6-11 the client, 12-19
		// the start and end addresses, 20 the request's builddate, then jiedanid, keyword,
		// senderdbdir1 and postscript. Field 20 is what RqsRecordActivity's LIKE pattern finds,
		// and the postscript is last with its dollar signs removed so it cannot add fields.
		String tel = myApp.user_tel == null ? "" : myApp.user_tel;
		// Fields 0-5 as ServiceInfosActivity reads them: my user id, nickname, area code, phone and
		// position; then the client's (whose position is "0", none, until it is asked for).
		String text = v(myApp.UserID) + "$" + v(myApp.nickname) + "$" + v(myApp.user_areacode) + "$" + tel
				+ "$" + pos(myApp.longitude) + "$" + pos(myApp.latitude)
				+ "$" + v(rs.senderid) + "$" + v(rs.nickname) + "$" + v(rs.areacode) + "$" + v(rs.mobilephone)
				+ "$" + pos(rs.longitude) + "$" + pos(rs.latitude)
				+ "$" + v(rs.startlongitude) + "$" + v(rs.startlatitude) + "$" + v(rs.startaddresstitle) + "$" + v(rs.startaddressname)
				+ "$" + v(rs.endlongitude) + "$" + v(rs.endlatitude) + "$" + v(rs.endaddresstitle) + "$" + v(rs.endaddressname)
				+ "$" + v(rs.builddate) + "$" + v(rs.jiedanid) + "$" + v(rs.keyword) + "$" + v(rs.senderdbdir1)
				+ "$" + v(rs.postscript).replace("$", "");
		// Built as a message from this user to the request's sender, under the request's service
		// account on both sides; the id and both dates come from the same now.
		UserChatMsg m = new UserChatMsg();
		// "nosend" marks a message the chat has not delivered yet.
		m.wsucmsgid = "nosend" + now;
		m.senderid = myApp.UserID;
		m.sendertype = "3";
		m.senderqunid = "";
		m.senderfuwuhaoid = rs.receiverfuwuhaoids;
		m.receiverid = rs.senderid;
		m.receivertype = "3";
		m.receiverqunid = "";
		m.receiverfuwuhaoid = rs.receiverfuwuhaoids;
		m.msgtype = "1";
		m.downloadnum = "1";
		m.msgsource = "";
		m.msgcontenttype = "16";
		m.msgexpire = "0";
		m.builddate = "" + now;
		m.receivernum = "1";
		m.msgtext = text;
		m.msgsdid = "";
		m.msgrcid = "";
		m.msgbuilddate = "" + now;
		m.msgid = "";
		m.msgstype = "";
		m.msgrtype = "";
		m.bak0 = "";
		m.bak1 = "";
		// bak3 carries this user's dbdir1 and is one of the key columns the update statements
		// match on.
		m.bak2 = myApp.UserID;
		m.bak3 = myApp.dbdir1;
		try {
			// The response is saved first, and the request is marked over only if saving did not
			// throw; an SQLException from either step is only logged.
			myApp.mainActivity.save_userchatmsg(m);
			if (req != null) {
				myApp.database.execSQL("update wsuserchatmsg set msgtext=? where wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",
						new Object[]{req.msgtext + "$requestservice_is_over", req.wsucmsgid, req.senderid, req.receiverid, req.receivertype, req.builddate, req.bak3});
			}
		} catch (SQLException e) {
			Log.w("ServiceOrder", "order not taken " + e.getMessage());
		}
		Toast.makeText(ctx, getString(R.string.service_order_grabbed), Toast.LENGTH_SHORT).show();
		// The broadcast also reaches this activity's own receiver, whose reload is what removes
		// the taken row.
		myApp.mainActivity.send_UserChatMsgChanged("", m.wsucmsgid, m.senderid, m.receiverid, m.receivertype,
				m.receiverqunid, m.receiverfuwuhaoid, m.msgcontenttype, m.builddate, m.bak3);
	}

	/**
	 * Null becomes an empty field, so no "null" text enters the message.
	 */
	private static String v(String s) {
		return s == null ? "" : s;
	}

	/** A coordinate; ServiceInfosActivity parses them as numbers and takes "0" as unknown. */
	private static String pos(String s) {
		return s == null || s.length() == 0 ? "0" : s;
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(UserChatMsgChanged);
		if (myApp.mServiceOrderActivity == this) myApp.mServiceOrderActivity = null;
		super.onDestroy();
	}
}
