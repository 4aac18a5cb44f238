/*
 * Keeps the shared list handling for letter-sorted adapters and implements SectionIndexer by
 * treating the first character of sortLetters as the section id.
 */
package org.renvomex.wenote.contacts;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the letter-sorted SortModel lists (friend pickers, new friends): holds the list
 * passed in as is (a null list becomes an empty one) and finds rows by sort letter. Subclasses
 * make the rows.
 */
public abstract class SortModelListAdapter extends BaseAdapter implements SectionIndexer {

	protected List<SortModel> mList;
	protected Context mContext;

	public SortModelListAdapter(Context context, List<SortModel> list) {
		this.mContext = context;
		if (list == null) {
			this.mList = new ArrayList<SortModel>();
		} else {
			this.mList = list;
		}
	}

	public void updateListView(List<SortModel> list) {
		if (list == null) {
			this.mList = new ArrayList<SortModel>();
		} else {
			this.mList = list;
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getSectionForPosition(int position) {
		String letter = mList.get(position).sortLetters;
		if (letter == null || letter.length() == 0) {
			// Sections are char codes: "B" gives 66, and an empty letter gives 32, the code of a
			// space.
			return ' ';
		}
		return letter.charAt(0);
	}

	/**
	 * The first row whose sort letter starts with section, or -1 when there is none.
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top, so the result is the first match; each row's letter is
		// upper-cased before comparing, while section is compared as given.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mList.get(i).sortLetters;
			if (sortStr == null || sortStr.length() == 0) {
				continue;
			}
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * No section labels are provided; callers use the two lookups above instead.
	 */
	public Object[] getSections() {
		return null;
	}
}
