package org.renvomex.wenote.contacts.biaoqian;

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
 * Tags list of biaoqianActivity: one row per tag with its name (biaoqiandir1) and member count
 * (biaoqiandir1_num).
 */
public class biaoqianAdapter extends BaseAdapter {
	private List<BiaoQian> mList;
	private Context mContext;

	public biaoqianAdapter(Context context, List<BiaoQian> list) {
		this.mContext = context;
		if (list == null) {
			this.mList = new ArrayList<BiaoQian>();
		} else {
			this.mList = list;
		}
	}

	public void updateListView(List<BiaoQian> list) {
		if (list == null) {
			this.mList = new ArrayList<BiaoQian>();
		} else {
			this.mList = list;
		}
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
		BiaoQian biaoqian = mList.get(position);
		holder.tvLetter.setVisibility(View.GONE);
		holder.ivIcon.setVisibility(View.GONE);
		String name = biaoqian.biaoqiandir1 == null ? "" : biaoqian.biaoqiandir1;
		String num = biaoqian.biaoqiandir1_num == null ? "0" : biaoqian.biaoqiandir1_num;
		holder.tvTitle.setText(name + "(" + num + ")");
		holder.tvSubtitle.setVisibility(View.GONE);
		return view;
	}

	static class ViewHolder {
		TextView tvLetter;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvSubtitle;
	}
}
