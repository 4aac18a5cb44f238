/*
 * Supplies the payment account's name to the one-line editor of user_nameActivity: getValue and
 * setValue read and write myApp.zhifrbaoname, and onCreate swaps the screen title.
 */
package org.renvomex.wenote.meinfo;

import android.os.Bundle;

import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/** Edits the user's payment account's name (myApp.zhifrbaoname) on the nickname editor's screen. */
public class user_zhifrbaonameActivity extends user_nameActivity {
	@Override
	protected String getValue() {
		return myApp.zhifrbaoname;
	}

	@Override
	protected void setValue(String value) {
		myApp.zhifrbaoname = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById needs the layout that the base class puts in place, so the title is set
		// after super.onCreate.
		super.onCreate(savedInstanceState);
		((CustomTitleBar) findViewById(R.id.id_ctb)).setTitleText(getString(R.string.mn_zhifrbaoname));
	}
}
