/*
 * Adapts a list of item maps to grid cells that can be reordered by dragging through
 * DragAdapterInterface.reOrder. Each map must hold "icon_image", a drawable id, and "index", a
 * string resource id, either as an Integer or as numeric text. getView parses both values and
 * shows them through a reused Holder. Items are copied from the caller's list, so later changes to
 * that list do not reach the adapter until updateListView is called again.
 */
package org.renvomex.wenote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.wenote.contacts.fuwuhao.draggridview.DragAdapterInterface;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class WenotesAdapter extends BaseAdapter implements
		DragAdapterInterface {
	private Context context;
	public ArrayList<HashMap<String, Object>> serviecdataItems;

	/**
	 * Replaces the items with a copy of menuItems, or with an empty list when menuItems is null,
	 * then redraws the grid.
	 */
	public void updateListView(
			ArrayList<HashMap<String, Object>> menuItems) {
		this.context = context;
		if (menuItems == null) {
			serviecdataItems = new ArrayList<HashMap<String, Object>>();
		} else {
			if (serviecdataItems != null) {
				serviecdataItems.clear();
			}
			serviecdataItems = null;
			serviecdataItems = new ArrayList<HashMap<String, Object>>();
			serviecdataItems.addAll(menuItems);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Leaves the item list unset; updateListView must supply items before getCount or getView is
	 * called.
	 */
	public WenotesAdapter(Context context) {
		this.context = context;
	}	


/**
 * Follows the same copy rule as updateListView, but does not redraw, since no view uses the
 * adapter yet.
 */
public WenotesAdapter(Context context, ArrayList<HashMap<String, Object>> menuItems) {
	this.context = context;
	if (menuItems == null) {
		serviecdataItems = new ArrayList<HashMap<String, Object>>();
	} else {
		if (serviecdataItems != null) {
			serviecdataItems.clear();
		}
		serviecdataItems = null;
		serviecdataItems = new ArrayList<HashMap<String, Object>>();
		serviecdataItems.addAll(menuItems);
	}
}

	@Override
	public int getCount() {
		return serviecdataItems.size();
	}

	@Override
	public Object getItem(int position) {
		return serviecdataItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> dataSet = serviecdataItems.get(position);

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_item, null);
			holder.deleteImg = (ImageView) convertView
					.findViewById(R.id.delete_img);
			holder.iconImg = (RoundCornerImageView) convertView.findViewById(R.id.icon_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.container = convertView.findViewById(R.id.item_container);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Set again on every bind because a recycled cell may now show a different position; the
		// listener removes the item at the position captured for this bind. The button itself is
		// hidden below.
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {

			// 在这里实现GridView里删除的方法
			@Override
			public void onClick(View v) {
				serviecdataItems.remove(position);
				WenotesAdapter.this.notifyDataSetChanged();
			}
		});

		// Calling toString and then parseInt accepts both Integer and numeric String values; any
		// other value throws NumberFormatException.
		int icon = (Integer.parseInt(dataSet.get("icon_image").toString()));


		holder.deleteImg.setVisibility(View.GONE);
		holder.iconImg.setImageResource(icon);
		String namestring = context.getString(Integer.parseInt(dataSet.get("index").toString()));

		holder.nameTv.setText(namestring);

		return convertView;
	}

	@Override
	public void reOrder(int startPosition, int endPosition) {
		// Moves one item: for [A,B,C,D], reOrder(0,2) removes A to give [B,C,D], then inserts it
		// at index 2, giving [B,C,A,D]. An endPosition at or past the size leaves the list
		// unchanged.
		if (endPosition < serviecdataItems.size()) {
			HashMap<String, Object> object = serviecdataItems.remove(startPosition);
			serviecdataItems.add(endPosition, object);

			notifyDataSetChanged();
		}
	}

	class Holder {
		public ImageView deleteImg;
		public RoundCornerImageView iconImg;
		public TextView nameTv;
		public View container;
	}

}
