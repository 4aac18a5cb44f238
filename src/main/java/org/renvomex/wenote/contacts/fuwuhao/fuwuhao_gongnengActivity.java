package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Function introduction of the service account (owner). The text goes to myApp.userfuwuhao.fuwuhao.gongneng and is sent with updatefwhattribute.php when new_userfuwuhaoActivity saves.
 */
public class fuwuhao_gongnengActivity extends Activity {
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
		titlebar.setTitleText(getString(R.string.fuwuhaogongneng));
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
		hint.setText(getString(R.string.contacts_fwh_gongneng_hint));
		editText = (EditText) findViewById(R.id.contacts_edit_text);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		String value = myApp.userfuwuhao.fuwuhao.gongneng;
		editText.setText(value == null ? "" : value);
		editText.setSelection(editText.getText().length());
	}

	/**
	 * Keeps the text in memory; the calling screen compares it with its copy and saves it to the
	 * server when the user confirms there.
	 */
	private void save_value() {
		myApp.userfuwuhao.fuwuhao.gongneng = editText.getText().toString();
	}
}
