package org.renvomex.wenote.meinfo;

/** Edits the user's signature (myApp.qianming) on the nickname editor's screen. */
public class user_qianmingActivity extends user_nameActivity {
	@Override
	protected String getValue() {
		return myApp.qianming;
	}

	@Override
	protected void setValue(String value) {
		myApp.qianming = value;
	}
}
