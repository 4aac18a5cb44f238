package org.renvomex.wenote.contacts.qunliao;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsTextEditActivity;

/**
 * Group announcement (owner only; new_userqunActivity opens it only for the owner). The text goes to myApp.userqun.qun.qungonggao and is sent with updatequnattribute.php when the group screen saves.
 */
public class qun_gonggaoActivity extends ContactsTextEditActivity {
	@Override
	protected int titleRes() {
		return R.string.qungonggao;
	}

	@Override
	protected int hintRes() {
		return R.string.contacts_qun_gonggao_hint;
	}

	@Override
	protected int maxLength() {
		return 500;
	}

	@Override
	protected String getValue() {
		return myApp.userqun.qun.qungonggao;
	}

	@Override
	protected void setValue(String value) {
		myApp.userqun.qun.qungonggao = value;
	}
}
