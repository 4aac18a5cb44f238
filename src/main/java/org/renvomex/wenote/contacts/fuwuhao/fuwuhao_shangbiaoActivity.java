/*
 * Plugs the service account's trademark text into the shared text-edit screen. It supplies a
 * title, a hint, a length limit of 100, and a getter and setter bound directly to the shared
 * account object, so a saved edit changes myApp.userfuwuhao.fuwuhao.shangbiao in place.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.ContactsTextEditActivity;

/**
 * Trademark (shangbiao) of the service account. The text goes to myApp.userfuwuhao.fuwuhao.shangbiao and is sent with updatefwhattribute.php when new_userfuwuhaoActivity saves.
 */
public class fuwuhao_shangbiaoActivity extends ContactsTextEditActivity {
	@Override
	protected int titleRes() {
		return R.string.fuwuhaoshangbiao;
	}

	@Override
	protected int hintRes() {
		return R.string.contacts_fwh_shangbiao_hint;
	}

	@Override
	protected int maxLength() {
		return 100;
	}

	@Override
	protected String getValue() {
		return myApp.userfuwuhao.fuwuhao.shangbiao;
	}

	@Override
	protected void setValue(String value) {
		myApp.userfuwuhao.fuwuhao.shangbiao = value;
	}
}
