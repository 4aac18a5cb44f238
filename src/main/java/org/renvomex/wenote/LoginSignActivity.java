/*
 * Prefills the area code and number from App, then on submit stores the entered values on App and
 * asks MainActivity to run the login. Before that it registers itself on MainActivity, so that
 * login_succeeded or login_refused is called back later. is_logging and a non-cancellable progress
 * dialog block a second submit until one of those callbacks arrives.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Login screen: area code, mobile number and password. The login runs through
 * Sync_tel_user_login (teluserlogin.php) like the saved login at start; MainActivity's
 * displayLoginSignActivity tells this screen the result. Success saves the login and closes the
 * screen; a refused login stays here and says why.
 */
public class LoginSignActivity extends Activity {
	public App myApp;
	private EditText areacode_edit;
	private EditText tel_edit;
	private EditText psw_edit;
	private Button login_button;
	private TextView status_text;
	private KProgressHUD hud;
	private boolean is_logging;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginsign);
		myApp = (App) getApplication();
		if (myApp.mainActivity != null) {
			// Registers at creation so a result can reach this screen.
			myApp.mainActivity.mLoginSignActivity = this;
		}
		areacode_edit = (EditText) findViewById(R.id.loginsign_areacode);
		tel_edit = (EditText) findViewById(R.id.loginsign_tel);
		psw_edit = (EditText) findViewById(R.id.loginsign_psw);
		login_button = (Button) findViewById(R.id.loginsign_login);
		status_text = (TextView) findViewById(R.id.loginsign_status);

		// 已保存(或上次使用)的号码
		if (myApp.user_areacode != null && myApp.user_areacode.trim().length() > 0) {
			areacode_edit.setText(myApp.user_areacode.trim());
		}
		String tel = myApp.user_tel;
		// Falls back to the previously used number when no current one is stored.
		if ((tel == null || tel.trim().length() == 0) && myApp.old_user_tel != null) {
			tel = myApp.old_user_tel;
		}
		if (tel != null && tel.trim().length() > 0) {
			tel_edit.setText(tel.trim());
		}
		// An earlier other-device refusal is shown as soon as the screen opens.
		show_other_device_info();

		login_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (hud != null) {
			// Dismisses the dialog so it does not outlive this activity.
			hud.dismiss();
		}
		// Clears the reference only if it still points here, so a newer login screen stays
		// registered.
		if (myApp.mainActivity != null && myApp.mainActivity.mLoginSignActivity == this) {
			myApp.mainActivity.mLoginSignActivity = null;
		}
		super.onDestroy();
	}

	private void login() {
		// Ignores taps while a login is pending.
		if (is_logging) {
			return;
		}
		String areacode = areacode_edit.getText().toString().trim();
		String tel = tel_edit.getText().toString().trim();
		// The password is not trimmed, so leading and trailing spaces stay part of it.
		String psw = psw_edit.getText().toString();
		if (areacode.length() == 0 || tel.length() == 0 || psw.length() == 0) {
			status_text.setText(getString(R.string.main_login_empty));
			return;
		}
		if (myApp.mainActivity == null) {
			return;
		}
		// Re-registers, so that this instance gets the result even if another login screen
		// registered in between.
		myApp.mainActivity.mLoginSignActivity = this;
		// Stored on App before start_sync_login, which takes no arguments.
		myApp.user_areacode = areacode;
		myApp.user_tel = tel;
		myApp.user_psw = psw;
		is_logging = true;
		login_button.setEnabled(false);
		status_text.setText(getString(R.string.main_login_logging));
		hud = KProgressHUD.create(LoginSignActivity.this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting))
				.setCancellable(false);
		hud.show();
		myApp.mainActivity.start_sync_login();
	}

	/** The login went through: Sync_tel_user_login filled App and saves the login; close. */
	public void login_succeeded() {
		is_logging = false;
		if (hud != null) {
			hud.dismiss();
		}
		Toast.makeText(this, getString(R.string.main_login_success), Toast.LENGTH_SHORT).show();
		finish();
	}

	/** The login was refused (wrong number/password, other device, no reply): say so and stay. */
	public void login_refused() {
		is_logging = false;
		if (hud != null) {
			hud.dismiss();
		}
		login_button.setEnabled(true);
		// The other-device message replaces the generic refusal text.
		if (!show_other_device_info()) {
			status_text.setText(getString(R.string.main_login_refused));
		}
	}

	/** NOT_SAME_DEVICE: shows the device the account was last used on. */
	private boolean show_other_device_info() {
		// Comparing from the literal also covers a null flag.
		if ("YES".equals(myApp.found_different_device)) {
			status_text.setText(getString(R.string.main_login_other_device, myApp.old_device_name,
					myApp.old_device_systemversion, myApp.old_appversion, myApp.old_lastlogindate));
			return true;
		}
		return false;
	}
}
