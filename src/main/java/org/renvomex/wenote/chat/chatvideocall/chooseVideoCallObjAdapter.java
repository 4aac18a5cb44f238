package org.renvomex.wenote.chat.chatvideocall;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.SortModel;

/**
 * Member list of chooseVideoCallObjActivity (who joins a video call). The list passed in is held
 * as is. A row shows its sort letter as a heading when it is the first of that letter, and a tick
 * box that is on for selected "2" (off for "1").
 */
public class chooseVideoCallObjAdapter extends BaseAdapter {
	private List<SortModel> mList;
	private Context mContext;
	private NewFriendsButtonClickListener mListener;

	public chooseVideoCallObjAdapter(Context context, List<SortModel> list, NewFriendsButtonClickListener listener) {
		mContext = context;
		if (list == null) {
			mList = new ArrayList<SortModel>();
		} else {
			mList = list;
		}
		mListener = listener;
	}

	public static class ViewHolder {
		public TextView tvLetter;
		public TextView tvTitle;
		public ImageView mainItemIcon;
		public ImageView chkbox;
	}

	public void updateListView(List<SortModel> list) {
		if (list == null) {
			mList = new ArrayList<SortModel>();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chooselist, null);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.mainItemIcon = (ImageView) convertView.findViewById(R.id.mainItemIcon);
			viewHolder.chkbox = (ImageView) convertView.findViewById(R.id.cbBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		SortModel item = mList.get(position);
		String letter = item.sortLetters;
		if (letter != null && letter.length() > 0 && position == getPositionForSection(letter.toUpperCase().charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		if ("2".equals(item.selected)) {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_on);
		} else {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_off);
		}
		viewHolder.chkbox.setOnClickListener(mListener);
		viewHolder.chkbox.setTag(position);
		// A remark set for the member is shown instead of the nickname.
		if (item.beizhu != null && item.beizhu.length() > 0) {
			viewHolder.tvTitle.setText(item.beizhu);
		} else {
			viewHolder.tvTitle.setText(item.nickname);
		}
		Bitmap icon = item.headiconsmall;
		if (icon == null) {
			viewHolder.mainItemIcon.setImageResource(R.drawable.default_user);
		} else {
			viewHolder.mainItemIcon.setImageBitmap(icon);
		}
		return convertView;
	}

	/**
	 * First position whose sort letter starts with the given character, or -1.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mList.get(i).sortLetters;
			if (sortStr != null && sortStr.length() > 0) {
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Turns a click on a tick box into myOnClick(position, view), the position being the box's
	 * Integer tag.
	 */
	public static abstract class NewFriendsButtonClickListener implements View.OnClickListener {

		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}
	}
}
