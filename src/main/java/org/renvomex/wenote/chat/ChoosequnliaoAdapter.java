/*
 * Shows a list of UserQun groups, each with a checkbox image, a title of the group name plus
 * member count in brackets, and a head icon fetched through mChoosequnliaoActivity. Checkbox
 * clicks go to one shared listener, which gets the row position from the checkbox's tag.
 * mChoosequnliaoActivity must be set before rows are drawn.
 */
package org.renvomex.wenote.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.qunliao.UserQun;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ChoosequnliaoAdapter extends BaseAdapter {
	private List<UserQun> mList;
	private Context mContext;
	private NewFriendsButtonClickListener mListener;

	public ChoosequnliaoActivity mChoosequnliaoActivity;

	public ChoosequnliaoAdapter(Context context, List<UserQun> list,
			NewFriendsButtonClickListener listener) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list == null) {
			mList = new ArrayList<UserQun>();
		} else {
			mList = list;
		}
		mListener = listener;
	}

	public static class ViewHolder {
		public TextView tvTitle;
		public RoundCornerImageView mainItemIcon;
		public ImageView chkbox;
	}

	public void updateListView(List<UserQun> list) {
		if (list == null) {
			mList = new ArrayList<UserQun>();
		} else {
			mList = list;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_choosequnliao, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.mainItemIcon = (RoundCornerImageView) convertView
					.findViewById(R.id.mainItemIcon);
			viewHolder.chkbox = (ImageView) convertView
					.findViewById(R.id.cbBox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UserQun uq = mList.get(position);
		// A selected value of "0" shows the off image and any other value shows on. The checkbox
		// stays enabled either way.
		if (uq.selected.equals("0")) {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_off);
			viewHolder.chkbox.setEnabled(true);
		} else {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_on);
			viewHolder.chkbox.setEnabled(true);
		}
		viewHolder.chkbox.setOnClickListener(mListener);
		// Reset on every bind so a recycled row reports its current position, not the old one.
		viewHolder.chkbox.setTag(position);

		// Example: a group with 3 entries in qunmembers shows its name followed by "(3)".
		viewHolder.tvTitle.setText(mList.get(position).qun.qunname + "("
				+ mList.get(position).qunmembers.size() + ")");
		viewHolder.mainItemIcon.setImageBitmap(mChoosequnliaoActivity
				.get_wsqun_qunheadicon(mList.get(position).qun.qunid));

		return convertView;
	}

	/**
	 * Turns a click into myOnClick(position, view). The clicked view's tag must be an Integer,
	 * which getView sets on each checkbox.
	 */
	public static abstract class NewFriendsButtonClickListener implements
			View.OnClickListener {

		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}
	}
}
