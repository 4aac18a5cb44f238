/*
 * Supplies the address to the one-line editor of user_nameActivity: getValue and setValue read and
 * write myApp.myaddress, and onCreate swaps the screen title.
 */
package org.renvomex.wenote.meinfo;

import android.os.Bundle;

import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/** Edits the user's address (myApp.myaddress) on the nickname editor's screen. */
public class user_addressActivity extends user_nameActivity {
	@Override
	protected String getValue() {
		return myApp.myaddress;
	}

	@Override
	protected void setValue(String value) {
		myApp.myaddress = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViewById needs the layout that the base class puts in place, so the title is set
		// after super.onCreate.
		super.onCreate(savedInstanceState);
		((CustomTitleBar) findViewById(R.id.id_ctb)).setTitleText(getString(R.string.user_address));
	}
}
