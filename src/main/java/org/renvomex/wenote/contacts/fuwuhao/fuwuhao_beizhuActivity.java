/*
 * Configures the shared ContactsTextEditActivity for the remark: title, hint, a maxLength of 50,
 * and getValue and setValue bound to myApp.userfuwuhao.beizhu.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsTextEditActivity;

/**
 * My remark (beizhu) for the service account. The text goes to myApp.userfuwuhao.beizhu and is sent with updateuserfwhattribute.php when new_userfuwuhaoActivity saves.
 */
public class fuwuhao_beizhuActivity extends ContactsTextEditActivity {
	@Override
	protected int titleRes() {
		return R.string.userfuwuhaobeizhu;
	}

	@Override
	protected int hintRes() {
		return R.string.contacts_fwh_beizhu_hint;
	}

	@Override
	protected int maxLength() {
		return 50;
	}

	@Override
	protected String getValue() {
		return myApp.userfuwuhao.beizhu;
	}

	@Override
	protected void setValue(String value) {
		myApp.userfuwuhao.beizhu = value;
	}
}
