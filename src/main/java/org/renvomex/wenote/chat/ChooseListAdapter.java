/*
 * Base adapter for the tick-box picker lists. getView inflates a row or reuses one, keeps its four
 * views in a ViewHolder stored as the row's tag, and hands the row and its item to the subclass's
 * bindView. Subclasses build each row from the helpers bindLetter, bindTick and bindIcon.
 * bindLetter asks getPositionForSection, which walks the whole list through the subclass's
 * sortLetters, so a heading appears only above the first item of each letter. bindTick stores the
 * row position as the tick box's tag, and NewFriendsButtonClickListener reads that tag back to
 * tell the activity which item was tapped.
 */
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
 * Common part of the tick-box picker lists (item_chooselist rows: sort letter heading, title,
 * icon, tick box). The list passed in is held as is, not copied, so the activity can refill it and
 * call notifyDataSetChanged; a null list becomes an empty one. Subclasses fill a row in bindView
 * and name an item's sort letters.
 */
public abstract class ChooseListAdapter<T> extends BaseAdapter {
	/**
	 * getCount, getView and getPositionForSection all read this list directly, so changes made to
	 * it show on the next redraw.
	 */
	protected List<T> mList;
	protected Context mContext;
	protected NewFriendsButtonClickListener mListener;

	public ChooseListAdapter(Context context, List<T> list, NewFriendsButtonClickListener listener) {
		mContext = context;
		if (list == null) {
			mList = new ArrayList<T>();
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

	/**
	 * Unlike the constructor, this also redraws the list at once.
	 */
	public void updateListView(List<T> list) {
		if (list == null) {
			mList = new ArrayList<T>();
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
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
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
		bindView(position, viewHolder, mList.get(position));
		return convertView;
	}

	/** Fills the row at position with item. */
	protected abstract void bindView(int position, ViewHolder viewHolder, T item);

	/** The item's sort letters (may be null). */
	protected abstract String sortLetters(T item);

	/** Shows the sort letter as a heading when position is the first row of that letter. */
	protected void bindLetter(int position, ViewHolder viewHolder, String letter) {
		// The heading shows only when this row is the first whose sort letters start with the same
		// upper-cased character. With items A, B, B at positions 0, 1, 2, the second B has
		// position 2 but getPositionForSection('B') returns 1, so its heading is hidden. Null or
		// empty letters always hide the heading, and the heading text is the whole letter string.
		if (letter != null && letter.length() > 0 && position == getPositionForSection(letter.toUpperCase().charAt(0))) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(letter);
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
	}

	/** Sets the tick box on or off and makes it report its position to the listener. */
	protected void bindTick(int position, ViewHolder viewHolder, boolean on) {
		if (on) {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_on);
		} else {
			viewHolder.chkbox.setBackgroundResource(R.drawable.checkbox_off);
		}
		// The position is set again on every bind, because a recycled box would otherwise report
		// the row it showed before.
		viewHolder.chkbox.setOnClickListener(mListener);
		viewHolder.chkbox.setTag(position);
	}

	/** Shows icon, or defaultRes when there is none. */
	protected void bindIcon(ViewHolder viewHolder, Bitmap icon, int defaultRes) {
		if (icon == null) {
			viewHolder.mainItemIcon.setImageResource(defaultRes);
		} else {
			viewHolder.mainItemIcon.setImageBitmap(icon);
		}
	}

	/**
	 * First position whose sort letter starts with the given character, or -1.
	 */
	public int getPositionForSection(int section) {
		// A linear scan over all items on each call, and bindLetter calls it for every row it
		// binds.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = sortLetters(mList.get(i));
			if (sortStr != null && sortStr.length() > 0) {
				char firstChar = sortStr.toUpperCase().charAt(0);
				// section is compared as a char code with the upper-cased first letter, so a
				// lower-case section never matches.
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
			// The tag must be the Integer set by bindTick; a box without a tag fails when it is
			// unboxed.
			myOnClick((Integer) v.getTag(), v);
		}
	}
}
