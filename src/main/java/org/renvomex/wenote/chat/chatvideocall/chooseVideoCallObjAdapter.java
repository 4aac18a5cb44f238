/*
 * Reuses the contact picker's rows and changes only when a row's tick box shows as on.
 */
package org.renvomex.wenote.chat.chatvideocall;

import android.content.Context;

import java.util.List;

import org.renvomex.wenote.chat.ChooseContactsAdapter;
import org.renvomex.wenote.contacts.SortModel;

/**
 * Member list of chooseVideoCallObjActivity (who joins a video call). Rows as in the contact
 * picker (sort letter heading, remark or nickname, icon), but the tick box is on for selected "2"
 * (off for "1").
 */
public class chooseVideoCallObjAdapter extends ChooseContactsAdapter {

	public chooseVideoCallObjAdapter(Context context, List<SortModel> list, NewFriendsButtonClickListener listener) {
		super(context, list, listener);
	}

	/**
	 * Only the exact value "2" ticks the box; "1", any other value and a null selected all leave
	 * it off.
	 */
	@Override
	protected boolean ticked(SortModel item) {
		return "2".equals(item.selected);
	}
}
