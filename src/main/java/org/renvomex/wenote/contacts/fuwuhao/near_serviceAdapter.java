/*
 * Supplies cells for a draggable grid from a list of maps. Each map holds an "icon_image" drawable
 * id and an "index" string-resource id, both stored as objects whose toString parses to an int.
 * The adapter keeps its own copy of the list. updateListView replaces that copy and redraws,
 * reOrder moves one item for drag-and-drop, and each cell's delete button removes its item by
 * position.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.draggridview.DragAdapterInterface;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class near_serviceAdapter extends BaseAdapter implements DragAdapterInterface {

	private Context context;
	public ArrayList<HashMap<String, Object>> serviecdataItems;

	/**
	 * Copies the given list into a fresh ArrayList, so later changes to the caller's list do not
	 * reach the adapter. A null list gives an empty one. notifyDataSetChanged then redraws the
	 * grid.
	 */
	public void updateListView(ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		if (list == null) {
			serviecdataItems = new ArrayList<HashMap<String, Object>>();
		} else {
			if (serviecdataItems != null) {
				serviecdataItems.clear();
			}
			serviecdataItems = null;
			serviecdataItems = new ArrayList<HashMap<String, Object>>();
			serviecdataItems.addAll(list);
		}
		notifyDataSetChanged();

	}

	/**
	 * Uses the same copy rule as updateListView, but makes no redraw call. serviecdataItems is
	 * still null here, so the clear step is skipped.
	 */
	public near_serviceAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		if (list == null) {
			serviecdataItems = new ArrayList<HashMap<String, Object>>();
		} else {
			if (serviecdataItems != null) {
				serviecdataItems.clear();
			}
			serviecdataItems = null;
			serviecdataItems = new ArrayList<HashMap<String, Object>>();
			serviecdataItems.addAll(list);
		}
	}

	public near_serviceAdapter(Context context) {
		this.context = context;
		serviecdataItems = new ArrayList<HashMap<String, Object>>();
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
		// The id is the position, so ids shift after a reorder or a removal.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		final HashMap<String, Object> item = serviecdataItems.get(position);
		// Inflates and caches child views only for a new cell; a recycled cell reuses the Holder
		// stored in its tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_item, null);
			holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
			holder.iconImg = (RoundCornerImageView) convertView.findViewById(R.id.icon_img);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.container = convertView.findViewById(R.id.item_container);

			convertView.setTag(holder);
		}
		else
			holder = (Holder) convertView.getTag();

		// The listener is rebound on every call because recycled cells change position; it removes
		// whatever item is at the captured position.
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				serviecdataItems.remove(position);
				notifyDataSetChanged();
			}
		});
		// The delete button is hidden on every bind, including for recycled cells.
		holder.deleteImg.setVisibility(View.GONE);//隐藏删除按钮
		// Integer.parseInt throws NumberFormatException if the stored value's text is not a whole
		// number.
		holder.iconImg.setImageResource(Integer.parseInt((item.get("icon_image").toString())));
		holder.nameTv.setText(context.getString(Integer.parseInt(item.get("index").toString())));
		return convertView;
	}

	@Override
	public void reOrder(int startPosition, int endPosition) {
		// Moves past the end are ignored. For example, with size 5, start 1 and end 3, the item at
		// 1 is removed, the list shrinks to 4, and the item is inserted at index 3, ending at
		// position 3.
		if (endPosition < serviecdataItems.size()) {
			HashMap<String, Object> object = serviecdataItems.remove(startPosition);
			serviecdataItems.add(endPosition, object);
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a cell's child views so getView avoids repeated findViewById calls.
	 */
	class Holder {
		public RoundCornerImageView iconImg;
		public ImageView deleteImg;
		public TextView nameTv;
		public View container;
	}
}
