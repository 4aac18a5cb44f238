/*
 * Shows one service bill and lets the client pay it. onCreate takes the bill message from
 * myApp.serviceBill_userchatmsg, and parse_bill splits it into the staff fields, a RequestService
 * and the amount. display_state then fills the list footer and decides whether the pay button
 * shows. pay_bill passes the amount to Billing.pay; on success, mark_paid appends the paid marker
 * to the stored message and broadcasts the change so the bill lists can refresh.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import billing.Billing;

import org.renvomex.utils.EasyPermissions;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;

/**
 * One service bill: the bill message myApp.serviceBill_userchatmsg (text
 * toid$kefu_nickname$kefu_user_id$kefu_user_tel$senderid$nickname$areacode$mobilephone$builddate$
 * keyword$postscript$amount, "requestservice_bill_paid" once paid) shown as the order rows of
 * ServiceBillAdapter, with the amount and the payment state below. The client can pay it; the
 * payment goes to the payment service (billing.Billing).
 */
public class ServiceBillActivity extends Activity implements EasyPermissions.PermissionCallbacks {

	public App myApp;
	public Context mcontext;
	private CustomTitleBar titlebar;
	private ListView mListView;
	private ServiceBillAdapter adapter;

	public String invoke_type;
	public boolean is_kefu;
	/**
	 * Built by parse_bill from the bill text; only the fields the bill carries are set.
	 */
	public RequestService requestService;
	public String kefu_senderid;
	public String kefu_nickname;
	public String kefu_user_areacode;
	public String kefu_user_tel;
	public String kefu_longitude;
	public String kefu_latitude;
	public String service_amount;
	public boolean is_paid;
	/**
	 * The same object as myApp.serviceBill_userchatmsg, so mark_paid's change to its text is seen
	 * through that reference too.
	 */
	private UserChatMsg billmsg;

	private TextView bill_amount;
	private TextView bill_status;
	private Button pay_button;

	public interface CheckPermListener {
		void superPermission();
	}

	private CheckPermListener mListener;

	/**
	 * Stores the listener and runs it at once when every permission in mPerms is already held;
	 * otherwise asks for them with request code 123 and the rationale text resString.
	 */
	public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
		mListener = listener;
		if (EasyPermissions.hasPermissions(this, mPerms)) {
			if (mListener != null)
				mListener.superPermission();
		} else {
			EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionsAllGranted() {
		if (mListener != null)
			mListener.superPermission();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
				R.string.setting, R.string.cancel, null, perms);
	}

	private static String fieldAt(String[] a, int i) {
		return i < a.length ? a[i] : "";
	}

	/** Reads the bill fields out of the message text. */
	public void parse_bill(UserChatMsg msg) {
		requestService = new RequestService();
		String text = msg == null || msg.msgtext == null ? "" : msg.msgtext;
		String[] a = text.split("\\$");
		// Fields 1-3 are the staff's, 4-10 the client's request and 11 the amount, with field 0
		// skipped.
		kefu_nickname = fieldAt(a, 1);
		kefu_senderid = fieldAt(a, 2);
		kefu_user_tel = fieldAt(a, 3);
		requestService.senderid = fieldAt(a, 4);
		requestService.nickname = fieldAt(a, 5);
		requestService.areacode = fieldAt(a, 6);
		requestService.mobilephone = fieldAt(a, 7);
		requestService.builddate = fieldAt(a, 8);
		requestService.keyword = fieldAt(a, 9);
		requestService.postscript = fieldAt(a, 10);
		service_amount = fieldAt(a, 11);
		// Paid state comes only from the marker mark_paid appends.
		is_paid = text.contains("requestservice_bill_paid");
		kefu_user_areacode = "";
		kefu_longitude = "";
		kefu_latitude = "";
		// A bill without its request date cannot show the order rows.
		try {
			// A request date of 1234 gives invoke_type "2"; a date such as "x" gives "3".
			Long.parseLong(requestService.builddate);
			invoke_type = "2";
		} catch (Exception e) {
			invoke_type = "3";
		}
		// Needs myApp set first. The viewer counts as staff when the bill's staff id, field 2, is
		// this user, and display_state then hides the pay button.
		is_kefu = kefu_senderid.equals(myApp.UserID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_cost);
		mcontext = this;
		myApp = (App) getApplication();
		myApp.mServiceBillActivity = this;
		billmsg = myApp.serviceBill_userchatmsg;
		// parse_bill runs right after myApp is set and before any view exists; display_state,
		// which reads both the parsed fields and the footer views, is called last.
		parse_bill(billmsg);

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
		titlebar.setTitleText(getString(R.string.p_requestservicebill));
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

		mListView = (ListView) findViewById(R.id.PullRefresh_list_setting);
		View footerView = LayoutInflater.from(this).inflate(R.layout.service_bill_footer, null);
		// The footer holds the amount, the status and the pay button; it is added before
		// setAdapter, and false keeps it from being selectable.
		mListView.addFooterView(footerView, null, false);
		bill_amount = (TextView) footerView.findViewById(R.id.bill_amount);
		bill_status = (TextView) footerView.findViewById(R.id.bill_status);
		pay_button = (Button) footerView.findViewById(R.id.pay_button);
		pay_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay_bill();
			}
		});

		// ServiceBillAdapter is given no data of its own, only the back reference set on the next
		// line.
		adapter = new ServiceBillAdapter(this);
		adapter.pServiceBillActivity = this;
		mListView.setAdapter(adapter);
		display_state();
	}

	public void display_state() {
		bill_amount.setText(getString(R.string.service_amount) + " " + service_amount);
		if (is_paid) {
			bill_status.setText(getString(R.string.service_bill_status) + getString(R.string.service_bill_status_paid));
		} else {
			bill_status.setText(getString(R.string.service_bill_status) + getString(R.string.service_bill_status_wait));
		}
		// Only the client pays, and only once.
		pay_button.setVisibility(!is_kefu && !is_paid && billmsg != null ? View.VISIBLE : View.GONE);
	}

	public void pay_bill() {
		// The button stays disabled until Billing calls back, so a second tap cannot start another
		// payment meanwhile.
		pay_button.setEnabled(false);
		// The payment is identified by the request's build date, for example "servicebill:1234".
		Billing.pay("servicebill:" + requestService.builddate, service_amount, new Billing.Callback() {
			@Override
			public void onResult(boolean paid) {
				pay_button.setEnabled(true);
				if (paid) {
					mark_paid();
				} else {
					displaymsg(getString(R.string.notice), getString(R.string.service_bill_notpaid));
				}
			}
		});
	}

	/** Marks the stored bill message as paid (the chat greys paid bills out). */
	private void mark_paid() {
		// The marker is appended in memory first, and that same text is written to the row matched
		// by its key columns, so the held message and the stored one agree.
		billmsg.msgtext = billmsg.msgtext + "$requestservice_bill_paid";
		try {
			myApp.database.execSQL("update wsuserchatmsg set msgtext=? where wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",
					new Object[]{billmsg.msgtext, billmsg.wsucmsgid, billmsg.senderid, billmsg.receiverid, billmsg.receivertype, billmsg.builddate, billmsg.bak3});
		} catch (SQLException e) {
			Log.w("ServiceBill", "not marked " + e.getMessage());
		}
		is_paid = true;
		display_state();
		// BillRecordActivity reloads on UserChatMsgChanged, so an open bill list can show the bill
		// as paid.
		if (myApp.mainActivity != null) {
			myApp.mainActivity.send_UserChatMsgChanged("", billmsg.wsucmsgid, billmsg.senderid, billmsg.receiverid, billmsg.receivertype,
					billmsg.receiverqunid, billmsg.receiverfuwuhaoid, billmsg.msgcontenttype, billmsg.builddate, billmsg.bak3);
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
		// Clears the App reference only while it still points at this instance.
		if (myApp.mServiceBillActivity == this) myApp.mServiceBillActivity = null;
		super.onDestroy();
	}
}
