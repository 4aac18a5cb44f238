/*
 * Supplies the rows of the chat-background list, told apart only by position. Row 1 uses a divider
 * layout, and the other rows use a labelled layout with a right arrow whose text depends on
 * position. getView recycles rows through view holders stored as the view tag. getItemViewType and
 * getViewTypeCount must agree so that the ListView hands back a recycled view of the matching
 * layout.
 */
package org.renvomex.wenote.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class ChatBackGroundAdapter extends BaseAdapter {

	private Context mContext;
	public App myApp;
	public ChatBackGroundActivity m_ChatBackGroundActivity;

	/**
	 * App is taken from the application context, and the given context is kept for inflating
	 * layouts and looking up strings.
	 */
	public ChatBackGroundAdapter(Context context) {
		myApp = (App) context.getApplicationContext();
		mContext = context;
	}

	public void updateListView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With a fixed count of three, positions run from 0 to 2, and 1 is the divider.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		// Every row returns the same shared usermsglog object.
		return myApp.usermsglog;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0, 2 and 3 map to type 0 and position 1 to type 1. Any other position stays
		// -1, which is outside the range 0 to 1 that getViewTypeCount allows.
		int personType = -1;
		boolean b = position == 0 | position == 2 | position == 3;

		if (b) {
			personType = 0;
		}

		if (position == 1) {
			personType = 1;
		}
		return personType;
	}

	@Override
	public int getViewTypeCount() {
		return 2;// item的type数
	}

	// 创建View方法
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		if (convertView == null) {

			switch (type) {
			case 0:
				VH_search search = new VH_search();
				convertView = set_VH_search(convertView, search, position);
				break;
			case 1:
				VH_divider divider = new VH_divider();
				convertView = set_VH_divider(convertView, divider);
				break;
			}
		} else {

			switch (type) {
			case 0:
				// The tag is cast to the holder class for this type, which relies on the ListView
				// only passing back views of the same view type.
				VH_search holder = (VH_search) convertView.getTag();
				convertView = set_VH_search(convertView, holder, position);
				break;
			case 1:
				VH_divider holder2 = (VH_divider) convertView.getTag();
				convertView = set_VH_divider(convertView, holder2);
				break;
			}
		}
		return convertView;
	}

	public static class VH_search {
		public TextView subtitle;
		public ImageView ItemRightarrow;
	}

	public static class VH_divider {
		public TextView maintitle;
	}

	/**
	 * Inflates the divider only when no view is recycled and tags it with the holder. A recycled
	 * divider is returned as is, since it shows nothing that depends on position.
	 */
	public View set_VH_divider(View CVbase1, VH_divider holder) {
		boolean issetag = false;
		View convertView = CVbase1;
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.detail_divider_item, null);
		}

		/* 设置tag */
		if (issetag == true) {
			convertView.setTag(holder);
		}
		return (convertView);
	}

	public View set_VH_search(View CVbase1, VH_search holder, int position) {
		boolean issetag = false;
		View convertView = CVbase1;
		if (convertView == null) {
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatinfo_detail_search_item, null);
		}

		// The child views are looked up on every call, fresh or recycled, so the holder passed in
		// is always refreshed.
		holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		holder.ItemRightarrow = (ImageView) convertView
				.findViewById(R.id.ItemRightarrow);

		// The tag is set only on inflation, so a recycled view keeps the holder from its first
		// bind.
		if (issetag == true) {
			convertView.setTag(holder);
		}

		/* 设置资源 */
		if (position == 0) {
			// These labels match the positions gotothesubactivity acts on: 0 leads to
			// ChooseChatBgPicActivity, and 2 and 3 lead to the EasyImage chooser.
			holder.subtitle
					.setText(mContext.getString(R.string.chatchoosepic));
		}
		if (position == 2) {
			holder.subtitle.setText(mContext
					.getString(R.string.chatchoosepicfromalbum));
		}
		if (position == 3) {
			holder.subtitle.setText(mContext
					.getString(R.string.chatchoosepicfromcamera));
		}
		// The arrow icon is set again on every bind, whether the view is recycled or not.
		holder.ItemRightarrow.setImageResource(R.drawable.icon_right);
		return (convertView);
	}
}
