/*
 * Builds one picker row per SortModel with the same header-letter rule as the contacts list, the
 * remark or nickname as the title, the stored avatar or the default one, and a check box drawn
 * from selected. Each bind gives the box a new click listener that reports the bound position to
 * the constructor's listener. That listener decides what a tap changes, and the list must be
 * redrawn for the box to follow.
 */
package org.renvomex.wenote.contacts.biaoqian;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.SortModelListAdapter;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

/**
 * Friend picker rows (tags and groups): letter header, avatar, name and a check box. The check
 * box follows SortModel.selected: "2" chosen, "1" not chosen, "0" already a member (shown checked
 * and not tappable). A tap on the box is passed to the listener with the row position.
 */
public class addcontactsAdapter extends SortModelListAdapter {

	public interface NewFriendsButtonClickListener {
		void myOnClick(int position, View v);
	}

	private NewFriendsButtonClickListener mListener;

	public addcontactsAdapter(Context context, List<SortModel> list, NewFriendsButtonClickListener listener) {
		super(context, list);
		this.mListener = listener;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		final SortModel mContent = mList.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_addcontacts, null);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.addcontacts_catalog);
			viewHolder.ivIcon = (RoundCornerImageView) view.findViewById(R.id.addcontacts_icon);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.addcontacts_title);
			viewHolder.chkbox = (ImageView) view.findViewById(R.id.addcontacts_chkbox);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		String letter = mContent.sortLetters;
		if (letter != null && letter.trim().length() > 0 && position == getPositionForSection(letter.charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		String name = mContent.nickname;
		if (mContent.beizhu != null && mContent.beizhu.length() > 0) {
			name = mContent.beizhu;
		}
		viewHolder.tvTitle.setText(name == null ? "" : name);
		if (mContent.headiconsmall != null) {
			viewHolder.ivIcon.setImageBitmap(mContent.headiconsmall);
		} else {
			viewHolder.ivIcon.setImageResource(R.drawable.default_user);
		}

		// A null selected is treated as "1"; any value other than "1" draws the box checked.
		String selected = mContent.selected == null ? "1" : mContent.selected;
		if (selected.equals("1")) {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_off);
		} else {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_on);
		}
		// Members already in the tag or group ("0") keep their box checked and dimmed.
		viewHolder.chkbox.setEnabled(!selected.equals("0"));
		// A disabled box takes no clicks, so "0" rows never reach the listener. Enabled state and
		// alpha are reset on every bind because the view may be recycled from a row in another
		// state.
		viewHolder.chkbox.setAlpha(selected.equals("0") ? 0.4f : 1.0f);
		// position is captured per bind, so a recycled box reports the row it shows now, not the
		// one it was built for.
		viewHolder.chkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.myOnClick(position, v);
				}
			}
		});
		return view;
	}

	public static class ViewHolder {
		public TextView tvLetter;
		public RoundCornerImageView ivIcon;
		public TextView tvTitle;
		public ImageView chkbox;
	}
}
