// Contains a STAND-IN for the payment service: every payment answers "unpaid" unless a test calls setPaymentAnswerForTest.
package org.renvomex.wenote.chat.expression.expressiondetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Reward (donate to) the author of an emoji group (myApp.wsEmojiGroup): six fixed amounts
 * (DonateAdapter) or another amount (DonatemoreActivity, which calls pay_donate here through
 * myApp.mDonateActivity).
 * <p>
 * Payment: no payment service is part of this build, so {@link #pay} is a stand-in that answers
 * "unpaid" and nothing is donated. Only a test's own call to {@link #setPaymentAnswerForTest} can
 * make it answer "paid".
 */
public class DonateActivity extends Activity {

	private static final String TAG = "DonateActivity";

	/** Stand-in payment answer; false (unpaid) unless a test sets it. */
	private static boolean paymentAnswer = false;

	public Context mcontext;
	public App myApp;
	private CustomTitleBar titlebar;
	private DonateAdapter adapter;

	/** For tests only: the answer the payment stand-in gives. */
	public static void setPaymentAnswerForTest(boolean paid) {
		paymentAnswer = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donate);
		mcontext = this;
		myApp = (App) getApplication();
		myApp.mDonateActivity = this;

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_donate);
		titlebar.setTitleText(getString(R.string.donate_hint));
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {
			}

			@Override
			public void onLeftClickListener() {
				DonateActivity.this.finish();
			}
		});

		TextView hint = (TextView) findViewById(R.id.donate_hint);
		if (myApp.wsEmojiGroup != null) {
			hint.setText(myApp.wsEmojiGroup.groupname);
		}

		GridView grid = (GridView) findViewById(R.id.donate_grid);
		adapter = new DonateAdapter(this, null);
		adapter.donateActivity = this;
		grid.setAdapter(adapter);

		Button other = (Button) findViewById(R.id.donate_other_Button);
		other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("userdata", "");
				it.setClass(DonateActivity.this, DonatemoreActivity.class);
				startActivity(it);
			}
		});
	}

	/** Row of DonateAdapter to amount: 1, 2, 6, 16, 39, 68. */
	public void donate(int row) {
		int[] amounts = {1, 2, 6, 16, 39, 68};
		int money = row >= 0 && row < amounts.length ? amounts[row] : 1;
		if (myApp.wsEmojiGroup == null) {
			return;
		}
		pay_donate(myApp.wsEmojiGroup.groupid, myApp.wsEmojiGroup.authid, String.valueOf(money));
	}

	/** Called on touch up/cancel of an amount row: the row's pressed look is dropped. */
	public void OnEmotionItemPopViewGone(Object item, boolean show, View v) {
		if (v != null) {
			v.setPressed(show);
		}
	}

	/**
	 * Pays money (yuan, as typed) to the author authid for the group groupid and tells the user the
	 * outcome.
	 */
	public void pay_donate(String groupid, String authid, String money) {
		double amount;
		try {
			amount = Double.parseDouble(money.trim());
		} catch (Exception e) {
			amount = 0;
		}
		if (amount <= 0) {
			displaymsg(getString(R.string.notice), getString(R.string.donate_bad_amount));
			return;
		}
		boolean paid = pay(groupid, authid, amount);
		Log.w(TAG, "donate " + money + " to " + authid + " for " + groupid + " paid=" + paid);
		if (paid) {
			displaymsg(getString(R.string.notice), getString(R.string.donate_paid));
		} else {
			displaymsg(getString(R.string.notice), getString(R.string.donate_unpaid));
		}
	}

	/** Payment stand-in (see the class comment). */
	private static boolean pay(String groupid, String authid, double amount) {
		return paymentAnswer;
	}

	public void displaymsg(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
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
		if (myApp.mDonateActivity == this) {
			myApp.mDonateActivity = null;
		}
		super.onDestroy();
	}
}
