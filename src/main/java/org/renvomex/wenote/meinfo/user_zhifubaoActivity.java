package org.renvomex.wenote.meinfo;

/** Edits the user's payment account (myApp.zhifubao) on the nickname editor's screen. */
public class user_zhifubaoActivity extends user_nameActivity {
	@Override
	protected String getValue() {
		return myApp.zhifubao;
	}

	@Override
	protected void setValue(String value) {
		myApp.zhifubao = value;
	}
}
