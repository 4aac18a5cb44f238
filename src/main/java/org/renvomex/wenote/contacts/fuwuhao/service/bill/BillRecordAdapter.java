/*
 * Binds a list of service bills to rows of item_bill_record, taking the current user's avatar,
 * nickname and role from the activity held in pBillRecordActivity. That field must be set before
 * the first row is drawn. Rows are inflated once with a ViewHolder and then reused, and each reuse
 * rewrites the row's position tag. A row click closes the open swipe layout and asks the activity
 * to open the bill at that position; clicks on the right button go to the supplied
 * OrderButtonClickListener.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.bill;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvomex.utils.widget.SwipeLayout;
import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class BillRecordAdapter extends BaseAdapter implements SwipeLayout.OnSwipeStateChangeListener {
	private Context mContext;
	private List<ServiceBill> mList;
	private OrderButtonClickListener mListener;
	/**
	 * Not set by the constructor, yet getView and the row click handler dereference it, so it must
	 * be assigned before the list is shown.
	 */
	public BillRecordActivity pBillRecordActivity;
	
	public BillRecordAdapter(Context context, List<ServiceBill> list, OrderButtonClickListener listener) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list == null) {
			mList = new ArrayList<ServiceBill>();
		}else {
			mList = list;
		}
		
		mListener = listener;
	}
	
	/**
	 * Keeps a reference to the given list rather than a copy; null becomes empty, then the view
	 * redraws.
	 */
	public void updateListView(List<ServiceBill> list){
		if (list == null) {
			mList = new ArrayList<ServiceBill>();
		}else {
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
		// The position doubles as the id, so ids are not stable across updateListView calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceBill fuwuhao = mList.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bill_record, null);
			viewHolder.rqscontent = (RelativeLayout)convertView.findViewById(R.id.rqscontent);
			viewHolder.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
			viewHolder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
			viewHolder.xmtitle = (TextView) convertView.findViewById(R.id.xmtitle);
			viewHolder.datetitle = (TextView) convertView.findViewById(R.id.datetitle);
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			viewHolder.service_amount = (TextView) convertView.findViewById(R.id.service_amount);
			viewHolder.paystatus = (TextView) convertView.findViewById(R.id.paystatus);
			
			viewHolder.button = (Button) convertView.findViewById(R.id.ItemRightButton);
			
			// The click listener is created only once per inflated row, so it reads the position
			// from this tag, which is rewritten on every reuse.
			viewHolder.rqscontent.setTag(position);
			viewHolder.rqscontent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int mposition=(Integer)v.getTag();
					
					Log.w("item被点击", "item被点击="+mposition);
					SwipeLayoutManager.getInstance().closeCurrentLayout();
					SwipeLayoutManager.getInstance().clearCurrentLayout();
					
					pBillRecordActivity.gotothesubactivity(mposition);
					
				}
			});
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.rqscontent.setTag(position);
		}
		
		// The listener and tag are set on every bind, but the button is then hidden, so it cannot
		// be clicked in this state.
		viewHolder.button.setOnClickListener(mListener);
		viewHolder.button.setTag(position);
		viewHolder.button.setVisibility(View.GONE);
		
		// Every row shows the current user's avatar, not one taken from the bill.
		viewHolder.mainItemIcon.setImageBitmap(pBillRecordActivity.get_wsuser_headiconsmall(pBillRecordActivity.myApp.UserID));
    	DecimalFormat df = new DecimalFormat("#####.#");
    	
    	String maintitle = "";
    	// The prefix depends on the user's role, then the nickname is appended, or user_not_set if
    	// it is null or holds only spaces and line breaks.
    	if (pBillRecordActivity.is_kefu) {
    		maintitle = maintitle + mContext.getString(R.string.requestservicedfwhkefu);
		}else {
			maintitle = maintitle + mContext.getString(R.string.requestservicedclient);
		}
    	
    	if(pBillRecordActivity.myApp.nickname==null || this.removeSpaceAndNewline(pBillRecordActivity.myApp.nickname).length()==0) {
    		maintitle = maintitle + mContext.getString(R.string.user_not_set);
    	}else {
    		maintitle = maintitle + pBillRecordActivity.myApp.nickname;
		}

    	String xmtitle = mContext.getString(R.string.requestserviceitem) + mList.get(position).requestService_keyword;
    	SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yy/MM/dd HH:mm:ss");
    	// The build date string is read as milliseconds since the epoch; a null or non-numeric
    	// value makes Long.parseLong throw.
    	String sx = sDateFormat.format(new Date(0l+Long.parseLong(mList.get(position).requestService_builddate)));
    	String datetitle = mContext.getString(R.string.creatdate) + sx;
    	
    	String subtitle = mContext.getString(R.string.requestservicepostscript2) + mList.get(position).requestService_postscript;

    	String service_amount = mContext.getString(R.string.service_amount) + mList.get(position).service_amount;
    	
    	String paystatus = null;
    	// Only the exact string "0" counts as awaiting payment; any other value, such as "1",
    	// shows as paid, and a null paystatus throws.
    	if(mList.get(position).paystatus.equals("0")) {
    		paystatus = mContext.getString(R.string.service_bill_status) + mContext.getString(R.string.service_bill_status_wait);
    	}else {
    		paystatus = mContext.getString(R.string.service_bill_status) + mContext.getString(R.string.service_bill_status_paid);
		}

    	
		viewHolder.maintitle.setText(maintitle);
		viewHolder.xmtitle.setText(xmtitle);
		viewHolder.datetitle.setText(datetitle);
		viewHolder.subtitle.setText(subtitle);
		viewHolder.service_amount.setText(service_amount);
		viewHolder.paystatus.setText(paystatus);
		
		return convertView;
	}

	@Override
	public void onOpen(Object tag) {
		
	}

	@Override
	public void onClose(Object tag) {
		
	}
	
	/**
	 * Turns a click into a position by reading the view's tag, which must be an Integer like the
	 * one set on the button in getView.
	 */
	public static abstract class OrderButtonClickListener implements View.OnClickListener {
		public void onClick(View v) {
			myOnClick((Integer) v.getTag(), v);
		}
		public abstract void myOnClick(int position, View v);
	}
	
	//删除字符串中的所有空格和换行
	public String removeSpaceAndNewline(String sourceString){
		// Strips only spaces, carriage returns and line feeds, so " a\nb " becomes "ab" while tabs
		// remain; a null argument throws.
		String result= sourceString.replace(" ", "").replace("\r", "").replace("\n", "");
		return result;
	}
	
	/**
	 * Returns false only when renzheng is "1" and shangbiao is null or blank after stripping;
	 * every other case returns true.
	 */
	public boolean is_display_shangbiao(FuWuHao pne) {
		boolean chkstr = true;
		if (pne.renzheng.equals("1") && (pne.shangbiao==null || this.removeSpaceAndNewline(pne.shangbiao).length()==0)) {
			chkstr = false;
		}
		return chkstr;
	}

	public static class ViewHolder {
		public RoundCornerImageView mainItemIcon;
		public TextView maintitle;
		public TextView xmtitle;
		public TextView datetitle;
		public TextView subtitle;
		public TextView service_amount;
		public Button button;
		public RelativeLayout rqscontent;
		public TextView paystatus;
	}
}
