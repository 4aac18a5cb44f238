/*
 * Adapts sorted contacts to the shared picker list. For each row it passes the sort letter and
 * tick state to the base class helpers. It shows the remark or else the nickname, and the small
 * head icon with a default user picture as fallback.
 */
package org.renvomex.wenote.chat;

import android.content.Context;

import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.SortModel;

/**
 * Contact picker list of ChooseContactsActivity (forward to friends). A row shows its sort letter
 * as a heading when it is the first of that letter.
 */
public class ChooseContactsAdapter extends ChooseListAdapter<SortModel> {

	public ChooseContactsActivity mChooseContactsActivity;

	public ChooseContactsAdapter(Context context, List<SortModel> list, NewFriendsButtonClickListener listener) {
		super(context, list, listener);
	}

	@Override
	protected String sortLetters(SortModel item) {
		return item.sortLetters;
	}

	@Override
	protected void bindView(int position, ViewHolder viewHolder, SortModel item) {
		// The base class gets the position with the letter, so it can compare with the previous
		// row when placing headings.
		bindLetter(position, viewHolder, item.sortLetters);
		bindTick(position, viewHolder, ticked(item));
		// A remark set for the contact is shown instead of the nickname.
		if (item.beizhu != null && item.beizhu.length() > 0) {
			viewHolder.tvTitle.setText(item.beizhu);
		} else {
			viewHolder.tvTitle.setText(item.nickname);
		}
		bindIcon(viewHolder, item.headiconsmall, R.drawable.default_user);
	}

	/** Whether the item's tick box is on: here for selected "1". */
	protected boolean ticked(SortModel item) {
		// Written as "1".equals so a null selected counts as unticked instead of throwing.
		return "1".equals(item.selected);
	}
}
