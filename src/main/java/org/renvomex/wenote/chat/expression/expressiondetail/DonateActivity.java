/*
 * Builds the reward screen, registers itself in the App so the other-amount screen can reach
 * pay_donate, and turns a chosen row or a typed amount into one payment request. A fixed row goes
 * through donate, which maps the row to an amount and the current emoji group. Both paths then
 * meet in pay_donate, which checks the amount, calls Billing.pay and shows the answer in a dialog.
 * The App field must point here while the screen is open, so it is set in onCreate and undone in
 * onDestroy.
 */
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

import billing.Billing;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Reward (donate to) the author of an emoji group (myApp.wsEmojiGroup): six fixed amounts
 * (DonateAdapter) or another amount (DonatemoreActivity, which calls pay_donate here through
 * myApp.mDonateActivity).
 * The payment goes to the payment service (billing.Billing, a stand-in that answers "unpaid"
 * unless a test says otherwise) and its answer is shown.
 */
public class DonateActivity extends Activity {

	private static final String TAG = "DonateActivity";

	public Context mcontext;
	public App myApp;
	private CustomTitleBar titlebar;
	private DonateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donate);
		mcontext = this;
		myApp = (App) getApplication();
		// Must be set before DonatemoreActivity is started from the button below, since that
		// screen pays through this reference.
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
		// The adapter starts with no list and gets this activity as its back link to donate.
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
		// A row outside 0..5 falls back to the smallest amount: row 3 gives 16, row 9 gives 1.
		int money = row >= 0 && row < amounts.length ? amounts[row] : 1;
		// With no current emoji group there is no one to pay, so the tap does nothing and no
		// message appears.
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
	public void pay_donate(final String groupid, final String authid, final String money) {
		double amount;
		try {
			// Unparsable text counts as zero, so "abc" and "0" both end at the bad-amount message;
			// " 5 " parses to 5.0 and is paid, though the untrimmed text is what reaches Billing.
			amount = Double.parseDouble(money.trim());
		} catch (Exception e) {
			amount = 0;
		}
		if (amount <= 0) {
			displaymsg(getString(R.string.notice), getString(R.string.donate_bad_amount));
			return;
		}
		Billing.pay("emoji/" + groupid + "/" + authid, money, new Billing.Callback() {
			@Override
			public void onResult(boolean paid) {
				Log.w(TAG, "donate " + money + " to " + authid + " for " + groupid + " paid=" + paid);
				if (paid) {
					displaymsg(getString(R.string.notice), getString(R.string.donate_paid));
				} else {
					displaymsg(getString(R.string.notice), getString(R.string.donate_unpaid));
				}
			}
		});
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
		// Clears the App link only while it still points here, so destroying an older donate
		// screen does not unhook a newer one that has registered itself.
		if (myApp.mDonateActivity == this) {
			myApp.mDonateActivity = null;
		}
		super.onDestroy();
	}
}
