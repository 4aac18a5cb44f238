package org.renvomex.wenote.contacts.qunliao;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * My encryption key (miyao) for the group. It goes to myApp.userqun.miyao and is sent with updateuserqunattribute.php when the group screen saves; group text messages are encrypted with it while encryption is on.
 */
public class qun_miyaoActivity extends Activity {
	public App myApp;
	private CustomTitleBar titlebar;
	private EditText editText;

	@Override
	public void onBackPressed() {
		save_value();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_text_edit);
		myApp = (App) getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.contacts_edit_ctb);
		titlebar.setTitleText(getString(R.string.userqunmiyao));
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				save_value();
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});

		TextView hint = (TextView) findViewById(R.id.contacts_edit_hint);
		hint.setText(getString(R.string.contacts_qun_miyao_hint));
		editText = (EditText) findViewById(R.id.contacts_edit_text);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
		String value = myApp.userqun.miyao;
		editText.setText(value == null ? "" : value);
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Keeps the text in memory; the calling screen compares it with its copy and saves it to the
	 * server when the user confirms there.
	 */
	private void save_value() {
		myApp.userqun.miyao = editText.getText().toString();
	}
}
