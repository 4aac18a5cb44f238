/*
 * Lets the user donate a custom amount. The amount field is prefilled with 1, and the button sends
 * its text, together with the current group's id and author id, to the donate activity stored on
 * App before closing this screen.
 */
package org.renvomex.wenote.chat.expression.expressiondetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class DonatemoreActivity extends Activity {

	private CustomTitleBar titlebar;
	public EditText donate_money;
	private Button donatemore_Button;
	public Context mcontext;
	public App myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donatemore);
		mcontext=this;
		myApp = ((App) getApplication());
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_setting);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {

			}
			@Override
			public void onLeftClickListener() {
				// The left title button closes the screen; the right one does nothing.
				DonatemoreActivity.this.finish();
			}
		});
		
		donate_money= (EditText) findViewById(R.id.donate_money);
		donate_money.setText("1");
		
		donatemore_Button=(Button) findViewById(R.id.donatemore_Button);
		donatemore_Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.w("其他金额赞赏被点击了 money=", donate_money.getText().toString());
				// Requires App.mDonateActivity and App.wsEmojiGroup to be set already; the amount
				// is passed as raw text without parsing.
				myApp.mDonateActivity.pay_donate(myApp.wsEmojiGroup.groupid,myApp.wsEmojiGroup.authid,donate_money.getText().toString());
				DonatemoreActivity.this.finish();
			}

		});
		
	}
}
