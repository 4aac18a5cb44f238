/*
 * Lists service requests from a List of RequestService, one row each showing the sender's avatar,
 * the distance and nickname, the service item, the creation time and the postscript. Every row's
 * button shares one OrderButtonClickListener, which finds the clicked row from the position stored
 * in the button's tag. pServiceOrderActivity must be assigned before rows are drawn, because it
 * supplies the avatars.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ServiceOrderAdapter extends BaseAdapter {

	private Context 				mContext;
	/**
	 * Never null, since both the constructor and updateListView replace a null list with an empty
	 * one, so getCount returns 0 instead of throwing. The given list is stored by reference, not
	 * copied.
	 */
	private List<RequestService> 	mList;
	private OrderButtonClickListener mListener;

	public	ServiceOrderActivity	pServiceOrderActivity;

	public ServiceOrderAdapter(Context context, List<RequestService> list, OrderButtonClickListener listener){
		this.mContext = context;
		if(list==null){
			this.mList = new ArrayList<RequestService>();
		}else{
			this.mList = list;
		}
		this.mListener = listener;
	}

	/**
	 * Swaps in the new list, with null treated as empty, and redraws every row.
	 */
	public void updateListView(List<RequestService> list) {
		if(list==null){
			this.mList = new ArrayList<RequestService>();
		}else{
			this.mList = list;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() { return mList.size(); }

	@Override
	public Object getItem(int position) { return mList.get(position); }

	@Override
	public long getItemId(int position) { return position; }


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final RequestService info = mList.get(position);
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_requestservice, null);
			mViewHolder.mainItemIcon=   (RoundCornerImageView)convertView.findViewById(R.id.mainItemIcon);
			mViewHolder.maintitle =     (TextView)convertView.findViewById(R.id.maintitle);
			mViewHolder.xmtitle =       (TextView)convertView.findViewById(R.id.xmtitle);
			mViewHolder.datetitle =       (TextView)convertView.findViewById(R.id.datetitle);
			mViewHolder.subtitle =      (TextView)convertView.findViewById(R.id.subtitle);
			mViewHolder.button =        (Button)convertView.findViewById(R.id.ItemRightButton);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// One listener serves every row; the position tag set here is what
		// OrderButtonClickListener reads, and it is reset on each bind so a recycled button
		// reports its current row.
		mViewHolder.button.setOnClickListener(mListener);
		mViewHolder.button.setTag(position);

		mViewHolder.mainItemIcon.setImageBitmap(pServiceOrderActivity.get_wsuser_headiconsmall(mList.get(position).senderid));


		// 距离   客户名
		String maintitle = "";
		// The pattern keeps at most one decimal and drops a trailing zero, so a distance of 12.34
		// gives "(12.3" plus the km string and ")", and 2.0 gives "(2".
		DecimalFormat df  = new DecimalFormat("#####.#");
		maintitle = "(" + df.format(mList.get(position).distance) + mContext.getString(R.string.fwh_km) + ")";
		maintitle = maintitle + mList.get(position).nickname;

		// 服务项目 : bak1
		String 	xmtitle = "";
		xmtitle = mContext.getString(R.string.requestserviceitem) + mList.get(position).bak1;

		// 创建时间
		String 	datetitle = "";
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		// builddate is read as epoch milliseconds; a null or non-numeric value makes
		// Long.parseLong throw.
		datetitle = mContext.getString(R.string.creatdate) + sDateFormat.format(new Date(Long.parseLong(mList.get(position).builddate) + 0));   // 创建时间

		// 附言
		String 	sbtitle = "";
		sbtitle = mContext.getString(R.string.requestservicepostscript2) + mList.get(position).postscript;


		mViewHolder.maintitle.setText(maintitle);
		mViewHolder.xmtitle.setText(xmtitle);
		mViewHolder.datetitle.setText(datetitle);
		mViewHolder.subtitle.setText(sbtitle);

		return convertView;
	}

	/**
	 * Removes spaces, carriage returns and line feeds anywhere in the string, so " a b\n" becomes
	 * "ab"; other whitespace such as tabs stays. A null argument throws NullPointerException.
	 */
	public String removeSpaceAndNewline(String toBeTrimed){
		return toBeTrimed.replace(" ",   "")
				.replace("\r",  "")
				.replace("\n",  "");
	}


	/**
	 * Returns true unless renzheng equals "1" and shangbiao is null or holds only spaces and line
	 * breaks; a null renzheng throws NullPointerException.
	 */
	public boolean is_display_shangbiao(FuWuHao p_fwh) {
		boolean	rt = true;
		if (p_fwh.renzheng.equals("1")) {
			rt  = ((p_fwh.shangbiao == null) || (removeSpaceAndNewline(p_fwh.shangbiao).length() == 0)) ? false:true;
		}
		return rt;
	}




	public static class ViewHolder {
		public RoundCornerImageView mainItemIcon;

		public TextView  maintitle;
		public TextView  xmtitle;
		public TextView  datetitle;
		public TextView  subtitle;
		public Button    button;
	}

	public static abstract class OrderButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// The cast assumes the clicked view's tag is the Integer position set in getView.
			myOnClick((Integer)v.getTag(), v);
		}
		public abstract void myOnClick(int position, View v);
	}

}
