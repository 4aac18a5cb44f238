/*
 * bindView splits rows by chattype. The fixed rows have none and show only a title and an optional
 * icon. Conversation rows get a tick box and a head icon, which is looked up once through
 * TransmitActivity according to the chat type and cached on the item.
 */
package org.renvomex.wenote.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

import org.renvomex.wenote.R;

/**
 * List of TransmitActivity: row 0 opens the contact chooser, row 1 is the "recent chats" heading,
 * then one row per conversation (wsusermsglog) with a tick box.
 */
public class TransmitAdapter extends ChooseListAdapter<SortModel_Ex> {

	public TransmitActivity mTransmitActivity;

	public TransmitAdapter(Context context, List<SortModel_Ex> list, NewFriendsButtonClickListener listener) {
		super(context, list, listener);
	}

	@Override
	protected String sortLetters(SortModel_Ex item) {
		return item.sortLetters;
	}

	@Override
	protected void bindView(int position, ViewHolder viewHolder, SortModel_Ex sm) {
		// This list never shows letter headings, so bindLetter is not used.
		viewHolder.tvLetter.setVisibility(View.GONE);
		viewHolder.tvTitle.setText(sm.objname);
		// The two fixed rows (chooser, recent heading) carry no chattype and no tick box.
		if (sm.chattype == null) {
			viewHolder.chkbox.setVisibility(View.GONE);
			viewHolder.chkbox.setOnClickListener(null);
			viewHolder.mainItemIcon.setImageBitmap(sm.headiconsmall);
			viewHolder.mainItemIcon.setVisibility(sm.headiconsmall == null ? View.GONE : View.VISIBLE);
			return;
		}
		// A recycled row may come from a fixed row that hid these views, so they are made visible
		// again here.
		viewHolder.mainItemIcon.setVisibility(View.VISIBLE);
		viewHolder.chkbox.setVisibility(View.VISIBLE);
		bindTick(position, viewHolder, "1".equals(sm.selected));

		Bitmap icon = sm.headiconsmall;
		int defaultRes = R.drawable.default_user;
		if (icon == null && mTransmitActivity != null) {
			// "2" takes the group icon, "3" the service-account icon, and any other type the user
			// icon, each with its own default picture.
			if (sm.chattype.equals("2")) {
				icon = mTransmitActivity.get_wsqun_qunheadicon(sm.objid);
				defaultRes = R.drawable.qun;
			} else if (sm.chattype.equals("3")) {
				icon = mTransmitActivity.get_wsfuwuhao_headiconsmall(sm.objid);
				defaultRes = R.drawable.default_fuwuhao;
			} else {
				icon = mTransmitActivity.get_wsuser_headiconsmall(sm.objid);
			}
			// Caching lets later binds skip the lookup. A null result is stored as well, so the
			// lookup repeats for as long as no icon exists.
			sm.headiconsmall = icon;
		}
		bindIcon(viewHolder, icon, defaultRes);
	}
}
