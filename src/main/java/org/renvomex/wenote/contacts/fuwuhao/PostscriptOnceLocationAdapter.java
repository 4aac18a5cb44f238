/*
 * Binds a list of SearchAddressInfo entries to item_postscript_location rows, showing title and
 * address and making the check mark visible only for the entry whose isChoose is set. The list is
 * stored by reference, so the owner changes it in place and then calls notifyDataSetChanged.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;

/**
 * Places near the map centre (or found by the search box) for picking a start point or a
 * destination: title, address and a check mark on the chosen row.
 */
public class PostscriptOnceLocationAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchAddressInfo> mData;

	public PostscriptOnceLocationAdapter(Context context, ArrayList<SearchAddressInfo> arrayList) {
		this.context = context;
		this.mData = arrayList;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; every branch below resets title, address and check mark, so
		// nothing from the previous entry is left showing.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_postscript_location, null);
		}
		TextView tv_title = (TextView) convertView.findViewById(R.id.title);
		TextView tv_address = (TextView) convertView.findViewById(R.id.addressName);
		ImageView check = (ImageView) convertView.findViewById(R.id.check);

		SearchAddressInfo addressInfo = mData.get(position);
		// The first row may be the reverse-geocoded centre, which is null until the geocoder answers.
		if (addressInfo == null) {
			tv_title.setText("");
			tv_address.setText("");
			check.setVisibility(View.INVISIBLE);
			return convertView;
		}
		tv_title.setText(addressInfo.title);
		tv_address.setText(addressInfo.addressName);
		// Only isChoose decides the mark, so the owner must clear it on the other entries to keep
		// a single row checked.
		if (addressInfo.isChoose) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
