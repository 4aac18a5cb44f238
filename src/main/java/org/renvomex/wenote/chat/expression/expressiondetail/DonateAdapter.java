/*
 * Backs a six-row list of donation buttons. Each row inflates item_donate, labels its button with
 * an amount picked by row position, and forwards clicks to the DonateActivity in the public
 * donateActivity field. Labels depend only on position, not on the WsEmoji list. Releasing or
 * cancelling a touch on a row also asks the activity to hide its pop view.
 */
package org.renvomex.wenote.chat.expression.expressiondetail;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;

public class DonateAdapter extends BaseAdapter {
	private Context mContext;
	private List<WsEmoji> mList;
	public DonateActivity donateActivity;

	
	// 构造函数
	public DonateAdapter(Context context, List<WsEmoji> list)

	{

		mContext = context;

		if (list == null) {

			mList = new ArrayList<WsEmoji>();

		} else {

			mList = list;

		}
	}
	
	public void updateListView(List<WsEmoji> list) {
		
		if (list == null) {
			
			mList = new ArrayList<WsEmoji>();
			
		} else {
			
			mList = list;
		}
		
		notifyDataSetChanged();

	}
	
	@Override
	public int getCount() {
		// Fixed at six rows, one for each amount in setExpressionCell, whatever the list size.
		return 6;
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
    public int getItemViewType(int position) {
        // A single row type, so every recycled view is an item_donate row already carrying its
        // holder.
        return 0;
    }
 
    @Override  
    public int getViewTypeCount() {  
        return 1;  
    } 
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.w("Expression position=", position + "");
		int type = getItemViewType(position);
        if (convertView == null) {
            if(type == 0){
                VH_ExpressionCell viewholder = new VH_ExpressionCell();
                convertView = setExpressionCell(convertView, viewholder, position);
            }
        } else {
            if(type == 0){
                VH_ExpressionCell viewholder = (VH_ExpressionCell)convertView.getTag();
                convertView = setExpressionCell(convertView, viewholder, position);
            }
        }
			
		return convertView;
	}
	

	public View setExpressionCell(View convertView, VH_ExpressionCell viewholder, final int tag) {

		boolean issetag = false;
		if (convertView == null) {
			
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_donate, null);
		}
		
		viewholder.donate_Button = (Button) convertView.findViewById(R.id.donate_Button);
		
		// Position maps to amount as 0→1, 1→2, 2→6, 3→16, 4→39, 5→68, and any other position keeps
		// the default 1. Row 3 therefore reads 16 followed by the donateyuan string.
		int donatemoney=1;
		if(tag==0){
			donatemoney=1;
		}
		if(tag==1){
			donatemoney=2;
		}
		if(tag==2){
			donatemoney=6;
		}
		if(tag==3){
			donatemoney=16;
		}
		if(tag==4){
			donatemoney=39;
		}
		if(tag==5){
			donatemoney=68;
		}
		
		String texttile =donatemoney+mContext.getString(R.string.donateyuan);
		viewholder.donate_Button.setText(texttile);
		
		if (issetag) {
			
			convertView.setTag(viewholder);
		}
		
		viewholder.donate_Button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.w("赞赏", "赞赏");
				// The row position, not the amount, is passed to the activity.
				donateActivity.donate(tag);
				
			}

		});
		
		// Returning false leaves the event unconsumed, so button clicks still work; on ACTION_UP
		// or ACTION_CANCEL the activity is told to hide its pop view.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
	         @Override
	         public boolean onTouch(View v, MotionEvent ev) 
	         {
	        	 Log.w("gifview","onTouch"+ev);
	             final boolean up = (ev.getAction() == MotionEvent.ACTION_UP);
	             final boolean cancel = (ev.getAction() == MotionEvent.ACTION_CANCEL);
	             if (up | cancel) 
	             {
	            	 donateActivity.OnEmotionItemPopViewGone(null, false, v);
	             }
	             return false;
	         }
	     });
		
		return convertView;
	}

	
	/**
	 * Removes spaces, carriage returns and line feeds, leaving other characters.
	 */
	public String removeSpaceAndNewline(String str){
		String r_str = str.replace(" ", "").replace("\r", "").replace("\n", "");
		return r_str;
	}

	public static class VH_ExpressionCell{
		public Button donate_Button;
	}
}
