/*
 * Configures the shared ContactsTextEditActivity for the announcement: title, hint, a maxLength of
 * 500, and getValue and setValue bound to myApp.userfuwuhao.fuwuhao.fuwuhaogonggao, so that nested
 * object must be non-null when the screen opens.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsTextEditActivity;

/**
 * Announcement of the service account (owner). The text goes to myApp.userfuwuhao.fuwuhao.fuwuhaogonggao and is sent with updatefwhattribute.php when new_userfuwuhaoActivity saves.
 */
public class fuwuhao_gonggaoActivity extends ContactsTextEditActivity {
	@Override
	protected int titleRes() {
		return R.string.fuwuhaogonggao;
	}

	@Override
	protected int hintRes() {
		return R.string.contacts_fwh_gonggao_hint;
	}

	@Override
	protected int maxLength() {
		return 500;
	}

	@Override
	protected String getValue() {
		return myApp.userfuwuhao.fuwuhao.fuwuhaogonggao;
	}

	@Override
	protected void setValue(String value) {
		myApp.userfuwuhao.fuwuhao.fuwuhaogonggao = value;
	}
}
