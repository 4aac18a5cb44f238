package org.renvomex.wenote.meinfo;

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
}
