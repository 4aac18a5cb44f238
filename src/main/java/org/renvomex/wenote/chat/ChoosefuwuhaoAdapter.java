/*
 * Binds each SortUserFuWuHao to a picker row: the sort-letter heading, a tick box that is on when
 * selected is "1", the account name, and the small head icon fetched from ChoosefuwuhaoActivity.
 */
package org.renvomex.wenote.chat;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.SortUserFuWuHao;

/**
 * Service-account picker list of ChoosefuwuhaoActivity (forward to service accounts). A row shows
 * its sort letter as a heading when it is the first of that letter.
 */
public class ChoosefuwuhaoAdapter extends ChooseListAdapter<SortUserFuWuHao> {

	/**
	 * Set by the activity after construction; while it is null, every row shows the default
	 * service-account icon.
	 */
	public ChoosefuwuhaoActivity mChoosefuwuhaoActivity;

	public ChoosefuwuhaoAdapter(Context context, List<SortUserFuWuHao> list, NewFriendsButtonClickListener listener) {
		super(context, list, listener);
	}

	@Override
	protected String sortLetters(SortUserFuWuHao item) {
		return item.sortLetters;
	}

	@Override
	protected void bindView(int position, ViewHolder viewHolder, SortUserFuWuHao item) {
		bindLetter(position, viewHolder, item.sortLetters);
		bindTick(position, viewHolder, "1".equals(item.selected));
		viewHolder.tvTitle.setText(item.fuwuhao.fuwuhaoname);
		Bitmap icon = null;
		if (mChoosefuwuhaoActivity != null) {
			icon = mChoosefuwuhaoActivity.get_wsfuwuhao_headiconsmall(item.fuwuhao.fuwuhaoid);
		}
		bindIcon(viewHolder, icon, R.drawable.default_fuwuhao);
	}
}
