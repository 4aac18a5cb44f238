/*
 * Sets the encryption key of the chat held in the shared myApp.usermsglog. The screen loads the
 * current key into a text field, and the title bar's save button writes the edited text back to
 * that same object. It then asks the chat info screen, if one is open, to store the key.
 */
package org.renvomex.wenote.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Edits the encryption key (miyao) of the open chat (myApp.usermsglog), opened from chat info.
 * Save stores it in the conversation row through ChatInfoActivity.update_usermsglog_miyao; text
 * messages of the chat are then encrypted with it while encryption (jiamisw) is on.
 */
public class Chat_MiyaoActivity extends Activity {
	public App myApp;
	private CustomTitleBar titlebar;
	private EditText miyaoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_miyao);
		myApp = (App) getApplication();
		// With no chat open there is nothing to edit, so the screen closes before any view is
		// bound.
		if (myApp.usermsglog == null) {
			finish();
			return;
		}
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_miyao);
		titlebar.setTitleText(getString(R.string.chat_miyao_title));
		titlebar.setRightText(getString(R.string.chat_miyao_save));
		titlebar.setRightTextVisible(true);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
				save_miyao();
			}
		});
		miyaoText = (EditText) findViewById(R.id.miyao_text);
		if (myApp.usermsglog.miyao != null) {
			miyaoText.setText(myApp.usermsglog.miyao);
			// Puts the cursor after the existing key so typing appends to it.
			miyaoText.setSelection(myApp.usermsglog.miyao.length());
		}
	}

	private void save_miyao() {
		// Trimming makes whitespace-only input an empty string, never null.
		myApp.usermsglog.miyao = miyaoText.getText().toString().trim();
		// If the chat info screen is gone, the new key is only set on the in-memory object.
		if (myApp.mChatInfoActivity != null) {
			myApp.mChatInfoActivity.update_usermsglog_miyao();
		}
		finish();
	}
}
