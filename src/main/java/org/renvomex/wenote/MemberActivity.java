/*
 * Shows the membership state once when the screen is created and starts a purchase through Billing
 * when the buy button is tapped. The status line reads the level and dates already stored on the
 * App. The purchase callback only writes a paid or unpaid message into a second text view.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import billing.Billing;

/**
 * Membership (VIP) of the Me tab: shows the user's level and its dates from the login
 * (myApp.viplevel, vipbegindate, vipenddate; "0" is no membership) and hands a purchase to the
 * payment service.
 */
public class MemberActivity extends Activity {
	public App myApp;
	private TextView member_status;
	private TextView member_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		myApp = (App) getApplication();

		CustomTitleBar titlebar = (CustomTitleBar) findViewById(R.id.member_title_bar);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});
		titlebar.setTitleText(getString(R.string.member));

		member_status = (TextView) findViewById(R.id.member_status);
		member_result = (TextView) findViewById(R.id.member_result);
		// Called only here, so the status text reflects the App fields as they were when the
		// activity was created.
		show_status();

		((Button) findViewById(R.id.member_buy)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase is keyed by "vip/" plus the user ID. For example, user 42 gives
				// "vip/42".
				Billing.pay("vip/" + myApp.UserID, "1", new Billing.Callback() {
					@Override
					public void onResult(boolean paid) {
						member_result.setText(paid ? R.string.member_paid : R.string.member_unpaid);
					}
				});
			}
		});
	}

	private void show_status() {
		// A null, empty or "0" level all count as no membership. Any other value is formatted
		// together with the two dates.
		if (myApp.viplevel == null || myApp.viplevel.length() == 0 || myApp.viplevel.equals("0")) {
			member_status.setText(R.string.member_none);
		} else {
			// Arguments fill the format string in this order: level, begin date, end date.
			member_status.setText(getString(R.string.member_level, myApp.viplevel,
					myApp.vipbegindate, myApp.vipenddate));
		}
	}
}
