package org.renvomex.wenote.contacts.qunliao;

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
 * Group list of qunliaoActivity: the group icon, the group name (my remark for the group when
 * set) and its member count.
 */
public class qunliaoAdapter extends BaseAdapter {
	private List<UserQun> mList;
	private Context mContext;
	public qunliaoActivity mqunliaoActivity;

	public qunliaoAdapter(Context context, List<UserQun> list) {
		this.mContext = context;
		if (list == null) {
			this.mList = new ArrayList<UserQun>();
		} else {
			this.mList = list;
		}
	}

	public void updateListView(List<UserQun> list) {
		if (list == null) {
			this.mList = new ArrayList<UserQun>();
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
		UserQun userqun = mList.get(position);
		holder.tvLetter.setVisibility(View.GONE);
		if (userqun.qun != null && userqun.qun.qunheadicon != null) {
			holder.ivIcon.setImageBitmap(userqun.qun.qunheadicon);
		} else {
			holder.ivIcon.setImageResource(R.drawable.default_qun);
		}
		String name = "";
		if (userqun.beizhu != null && userqun.beizhu.trim().length() > 0) {
			name = userqun.beizhu;
		} else if (userqun.qun != null && userqun.qun.qunname != null) {
			name = userqun.qun.qunname;
		}
		int num = userqun.qunmembers == null ? 0 : userqun.qunmembers.size();
		if (num > 0) {
			name = name + "(" + num + ")";
		}
		holder.tvTitle.setText(name);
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
