package org.renvomex.wenote.contacts.qunliao;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsTextEditActivity;

/**
 * My encryption key (miyao) for the group. It goes to myApp.userqun.miyao and is sent with updateuserqunattribute.php when the group screen saves; group text messages are encrypted with it while encryption is on.
 */
public class qun_miyaoActivity extends ContactsTextEditActivity {
	@Override
	protected int titleRes() {
		return R.string.userqunmiyao;
	}

	@Override
	protected int hintRes() {
		return R.string.contacts_qun_miyao_hint;
	}

	@Override
	protected int maxLength() {
		return 64;
	}

	@Override
	protected String getValue() {
		return myApp.userqun.miyao;
	}

	@Override
	protected void setValue(String value) {
		myApp.userqun.miyao = value;
	}
}
