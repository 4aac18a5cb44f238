/*
 * Lists the service requests the user sent, rebuilt from the local chat database by load_data on
 * create and again whenever a local "UserChatMsgChanged" broadcast arrives. load_data keeps two
 * parallel lists: the raw messages in msgs and the RequestService rows in requestServices. Every
 * lookup by position (open_request, gotothesubactivity, msg_of) relies on the two lists having the
 * same order and length. Revoke and delete both confirm in a dialog and change the stored message,
 * then go through changed, which reloads the list and notifies the rest of the app.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;

/**
 * The requester's side: the service requests I sent (request messages "14" of the service
 * chats), newest first. A row opens RqsDetailActivity; swiping offers revoke and delete.
 * Revoking marks the request "requestservice_is_over" so it is no longer taken; deleting removes
 * the message. A request the service staff took shows as taken.
 */
public class RqsRecordActivity extends Activity {

	public App myApp;
	public Context mcontext;
	private CustomTitleBar titlebar;
	private ListView listView;
	private TextView empty_text;
	private RqsRecordAdapter adapter;

	/**
	 * Rows shown by the adapter; load_data replaces this list rather than clearing it, so the
	 * adapter sees new rows only through updateListView.
	 */
	public List<RequestService> requestServices = new ArrayList<RequestService>();
	/**
	 * Source messages, index for index with requestServices.
	 */
	private List<UserChatMsg> msgs = new ArrayList<UserChatMsg>();
	/**
	 * The row being opened; the intent started by gotothesubactivity carries no extras, so the
	 * chosen request is handed over only through this public field.
	 */
	public RequestService detailRequestService;

	/**
	 * Reloads on every local UserChatMsgChanged broadcast, including the ones this activity itself
	 * triggers from changed.
	 */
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
		// onDestroy clears this only while it still points at this instance, so destroying an
		// older instance cannot unregister a newer one.
		myApp.mRqsRecordActivity = this;

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
		titlebar.setTitleText(getString(R.string.rqs_record_title));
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
		empty_text.setText(getString(R.string.rqs_record_none));
		listView = (ListView) findViewById(R.id.listview);
		adapter = new RqsRecordAdapter(this, requestServices, new RqsRecordAdapter.OrderButtonClickListener() {
			@Override
			public void myOnClick(int position, View v) {
				gotothesubactivity(position);
			}
		});
		adapter.pRqsRecordActivity = this;
		listView.setAdapter(adapter);
		// Loaded before open_request runs, because open_request searches msgs and needs it filled.
		load_data();
		LocalBroadcastManager.getInstance(this).registerReceiver(UserChatMsgChanged, new IntentFilter("UserChatMsgChanged"));
		// Opened from a request in the chat: that request's detail is shown at once.
		open_request(getIntent().getStringExtra("wsucmsgid"));
	}

	/**
	 * Opens the row whose message has this id; a missing extra or an id not among the loaded
	 * messages does nothing.
	 */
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
		// Only request messages this user sent; read already orders them newest first, which
		// becomes the list order.
		msgs = ServiceChatMsgs.read(myApp.database, "msgcontenttype=? and senderid=?", new String[]{"14", myApp.UserID});
		requestServices = new ArrayList<RequestService>();
		for (UserChatMsg m : msgs) {
			RequestService rs = ServiceChatMsgs.to_request(myApp.database, m);
			// My own name and phone, whether or not I am in the user cache.
			rs.nickname = myApp.nickname;
			rs.areacode = myApp.user_areacode;
			rs.mobilephone = myApp.user_tel;
			// A request taken by the service staff has their answer ("16", which holds its builddate).
			if (!ServiceChatMsgs.read(myApp.database, "msgcontenttype=? and msgtext like ?", new String[]{"16", "%$" + rs.builddate + "$%"}).isEmpty()) {
				rs.bak1 = rs.bak1 + " (" + getString(R.string.rqs_record_taken) + ")";
			} else if (rs.bak.equals("1")) {
				rs.bak1 = rs.bak1 + " (" + getString(R.string.rqs_record_revoked) + ")";
			}
			requestServices.add(rs);
		}
		adapter.updateListView(requestServices);
		empty_text.setVisibility(requestServices.size() == 0 ? View.VISIBLE : View.GONE);
	}

	public void gotothesubactivity(int position) {
		// Out-of-range positions are ignored, so a click on a row from before a shrinking reload
		// does nothing.
		if (position < 0 || position >= requestServices.size()) return;
		detailRequestService = requestServices.get(position);
		Intent intent = new Intent();
		intent.setClass(this, RqsDetailActivity.class);
		startActivity(intent);
	}

	/** My head icon from the user cache, or the default picture. */
	public Bitmap get_wsuser_headiconsmall(String userid) {
		Bitmap bm = ServiceChatMsgs.get_wsuser_headiconsmall(myApp.database, userid);
		if (bm == null) bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_user);
		return bm;
	}

	/**
	 * Finds item's position in requestServices and returns the message at that index; returns null
	 * when item is not in the current list, and the callers then do nothing.
	 */
	private UserChatMsg msg_of(RequestService item) {
		int i = requestServices.indexOf(item);
		if (i < 0 || i >= msgs.size()) return null;
		return msgs.get(i);
	}

	/** Revokes a request that is still open. */
	public void chexiao_RequestService(RequestService item) {
		final UserChatMsg m = msg_of(item);
		if (m == null) return;
		// A request whose text already holds the end marker is not revoked twice; a notice is
		// shown instead.
		if (m.msgtext != null && m.msgtext.contains("requestservice_is_over")) {
			displaymsg(getString(R.string.notice), getString(R.string.rqs_record_already_revoked));
			return;
		}
		Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.rqs_record_revoke_ask))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With the marker appended, to_request later sets bak to "1", and
						// load_data labels the row revoked unless it was taken.
						String text = m.msgtext + "$requestservice_is_over";
						try {
							// The row is matched on id, sender, receiver, receiver type, build
							// date and bak3 together; a database error is only logged, and the
							// list is still reloaded.
							myApp.database.execSQL("update wsuserchatmsg set msgtext=? where wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",
									new Object[]{text, m.wsucmsgid, m.senderid, m.receiverid, m.receivertype, m.builddate, m.bak3});
						} catch (SQLException e) {
							Log.w("RqsRecord", "not revoked " + e.getMessage());
						}
						changed(m);
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).create();
		dialog.show();
	}

	public void delete_RequestService(RequestService item) {
		final UserChatMsg m = msg_of(item);
		if (m == null) return;
		Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.rqs_record_delete_ask))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myApp.mainActivity.delete_userchatmsg_local(m, false);
						changed(m);
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).create();
		dialog.show();
	}

	/**
	 * Reloads this list at once, then broadcasts the message's keys through the main activity so
	 * other open screens update; when mainActivity is null, only this list reloads.
	 */
	private void changed(UserChatMsg m) {
		load_data();
		if (myApp.mainActivity != null) {
			myApp.mainActivity.send_UserChatMsgChanged("", m.wsucmsgid, m.senderid, m.receiverid, m.receivertype,
					m.receiverqunid, m.receiverfuwuhaoid, m.msgcontenttype, m.builddate, m.bak3);
		}
	}

	public void displaymsg(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(UserChatMsgChanged);
		if (myApp.mRqsRecordActivity == this) myApp.mRqsRecordActivity = null;
		super.onDestroy();
	}
}
