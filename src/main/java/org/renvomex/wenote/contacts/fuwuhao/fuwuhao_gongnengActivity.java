/*
 * Plugs the service account's function text into the shared text-edit screen. It supplies a title,
 * a hint, a length limit of 500, and a getter and setter bound directly to the shared account
 * object, so a saved edit changes myApp.userfuwuhao.fuwuhao.gongneng in place.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsTextEditActivity;

/**
 * Function introduction of the service account (owner). The text goes to myApp.userfuwuhao.fuwuhao.gongneng and is sent with updatefwhattribute.php when new_userfuwuhaoActivity saves.
 */
public class fuwuhao_gongnengActivity extends ContactsTextEditActivity {
	@Override
	protected int titleRes() {
		return R.string.fuwuhaogongneng;
	}

	@Override
	protected int hintRes() {
		return R.string.contacts_fwh_gongneng_hint;
	}

	@Override
	protected int maxLength() {
		return 500;
	}

	@Override
	protected String getValue() {
		return myApp.userfuwuhao.fuwuhao.gongneng;
	}

	@Override
	protected void setValue(String value) {
		myApp.userfuwuhao.fuwuhao.gongneng = value;
	}
}
