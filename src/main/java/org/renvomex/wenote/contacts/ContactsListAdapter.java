/*
 * Holds one list and builds item_contacts_list rows with the view-holder pattern. getView inflates
 * a row only when no recycled view is given, caches its four views in a ViewHolder stored as the
 * view tag, and hands the holder and the item to bindView.
 */
package org.renvomex.wenote.contacts;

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

/**
 * Common part of the contacts screens' lists of groups, tags and service accounts
 * (item_contacts_list rows: letter heading, icon, title, subtitle). A null list becomes an empty
 * one; subclasses fill a row in bindView.
 */
public abstract class ContactsListAdapter<T> extends BaseAdapter {
	protected List<T> mList;
	protected Context mContext;

	public ContactsListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mList = list == null ? new ArrayList<T>() : list;
	}

	public void updateListView(List<T> list) {
		// Replaces the list reference without copying it and redraws; later changes to that same
		// list show up on the next redraw.
		this.mList = list == null ? new ArrayList<T>() : list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_contacts_list, null);
			holder.tvLetter = (TextView) view.findViewById(R.id.contacts_list_catalog);
			holder.ivIcon = (ImageView) view.findViewById(R.id.contacts_list_icon);
			holder.tvTitle = (TextView) view.findViewById(R.id.contacts_list_title);
			holder.tvSubtitle = (TextView) view.findViewById(R.id.contacts_list_subtitle);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Recycled rows arrive with the previous item's text and visibility, so bindView must set
		// every view it uses and hide the ones it does not need.
		bindView(holder, mList.get(position), position);
		return view;
	}

	/** Fills one row with the item at position. */
	protected abstract void bindView(ViewHolder holder, T item, int position);

	public static class ViewHolder {
		public TextView tvLetter;
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvSubtitle;
	}
}
