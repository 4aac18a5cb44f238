package org.renvomex.wenote.chat;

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

/**
 * List of TransmitActivity: row 0 opens the contact chooser, row 1 is the "recent chats" heading,
 * then one row per conversation (wsusermsglog) with a tick box. The list passed in is held as is,
 * not copied, so the activity can refill it and call notifyDataSetChanged.
 */
public class TransmitAdapter extends BaseAdapter {
	private List<SortModel_Ex> mList;
	private Context mContext;
	private NewFriendsButtonClickListener mListener;

	public TransmitActivity mTransmitActivity;

	public TransmitAdapter(Context context, List<SortModel_Ex> list, NewFriendsButtonClickListener listener) {
		mContext = context;
		if (list == null) {
			mList = new ArrayList<SortModel_Ex>();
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

	public void updateListView(List<SortModel_Ex> list) {
		if (list == null) {
			mList = new ArrayList<SortModel_Ex>();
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
		SortModel_Ex sm = mList.get(position);
		viewHolder.tvLetter.setVisibility(View.GONE);
		viewHolder.tvTitle.setText(sm.objname);
		// The two fixed rows (chooser, recent heading) carry no chattype and no tick box.
		if (sm.chattype == null) {
			viewHolder.chkbox.setVisibility(View.GONE);
			viewHolder.chkbox.setOnClickListener(null);
			viewHolder.mainItemIcon.setImageBitmap(sm.headiconsmall);
			viewHolder.mainItemIcon.setVisibility(sm.headiconsmall == null ? View.GONE : View.VISIBLE);
			return convertView;
		}
		viewHolder.mainItemIcon.setVisibility(View.VISIBLE);
		viewHolder.chkbox.setVisibility(View.VISIBLE);
		if ("1".equals(sm.selected)) {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_on);
		} else {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_off);
		}
		viewHolder.chkbox.setOnClickListener(mListener);
		viewHolder.chkbox.setTag(position);

		Bitmap icon = sm.headiconsmall;
		int defaultRes = R.drawable.default_user;
		if (icon == null && mTransmitActivity != null) {
			if (sm.chattype.equals("2")) {
				icon = mTransmitActivity.get_wsqun_qunheadicon(sm.objid);
				defaultRes = R.drawable.qun;
			} else if (sm.chattype.equals("3")) {
				icon = mTransmitActivity.get_wsfuwuhao_headiconsmall(sm.objid);
				defaultRes = R.drawable.default_fuwuhao;
			} else {
				icon = mTransmitActivity.get_wsuser_headiconsmall(sm.objid);
			}
			sm.headiconsmall = icon;
		}
		if (icon == null) {
			viewHolder.mainItemIcon.setImageResource(defaultRes);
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
