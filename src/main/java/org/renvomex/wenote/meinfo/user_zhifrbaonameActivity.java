package org.renvomex.wenote.meinfo;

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
}
