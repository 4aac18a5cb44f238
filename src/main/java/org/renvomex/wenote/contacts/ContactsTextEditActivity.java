/*
 * Subclasses supply the title, hint, length limit and the get/set pair for one value. onCreate
 * shows the value in the field, and both exits write the field back through setValue before
 * finishing.
 */
package org.renvomex.wenote.contacts;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * A one-field text editor of a group or service account: Back and the title bar's left button
 * keep the text in memory (setValue); the calling screen compares it with its copy and saves it
 * to the server when the user confirms there.
 */
public abstract class ContactsTextEditActivity extends Activity {
	public App myApp;
	private CustomTitleBar titlebar;
	private EditText editText;

	protected abstract int titleRes();

	protected abstract int hintRes();

	protected abstract int maxLength();

	/**
	 * Called from onCreate, so it must already work when the screen is created; a null result is
	 * shown as an empty field.
	 */
	protected abstract String getValue();

	protected abstract void setValue(String value);

	@Override
	public void onBackPressed() {
		setValue(editText.getText().toString());
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_text_edit);
		myApp = (App) getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.contacts_edit_ctb);
		titlebar.setTitleText(getString(titleRes()));
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				setValue(editText.getText().toString());
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});

		TextView hint = (TextView) findViewById(R.id.contacts_edit_hint);
		hint.setText(getString(hintRes()));
		editText = (EditText) findViewById(R.id.contacts_edit_text);
		// The length filter also applies to setText, so a stored value longer than maxLength is
		// shown, and written back, cut to that length.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength())});
		String value = getValue();
		editText.setText(value == null ? "" : value);
		// Puts the cursor after the text so typing appends to it.
		editText.setSelection(editText.getText().length());
	}
}
