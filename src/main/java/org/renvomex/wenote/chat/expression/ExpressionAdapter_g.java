/*
 * Adapts a list of emoji groups to a ListView whose first row is a banner and whose remaining rows
 * are group cells. Position p > 0 shows the group at index p-1, and each cell gets an icon, a
 * name, detail text and a status-styled download button. The ExpressionActivity referenced by the
 * public field supplies cached images, starts server fetches and handles button clicks, so it and
 * bannerView must be set before the adapter is bound.
 */
package org.renvomex.wenote.chat.expression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.bannerview.BannerView;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ExpressionAdapter_g extends BaseAdapter {
	private Context mContext;
	private List<WsEmojiGroup> mList;
	public BannerView bannerView;
	public ExpressionActivity expressionActivity;

	
	// 构造函数
	public ExpressionAdapter_g(Context context, List<WsEmojiGroup> list)

	{

		mContext = context;

		// Null input is normalised to an empty list so size() and get() are always safe; otherwise
		// the caller's list is held directly.
		if (list == null) {

			mList = new ArrayList<WsEmojiGroup>();

		} else {

			mList = list;

		}
	}
	
	public void updateListView(List<WsEmojiGroup> list) {
		
		// Same null handling as the constructor, then the list view is told to redraw.
		if (list == null) {
			
			mList = new ArrayList<WsEmojiGroup>();
			
		} else {
			
			mList = list;
		}
		
		notifyDataSetChanged();

	}
	
	@Override
	public int getCount() {
		// The banner counts as one extra row, so two groups give a count of 3.
		return (mList.size()+1);
	}
	
	@Override
	public Object getItem(int position) {
		if(position==0){
			return bannerView;
		}
		// Position 2 returns the group at index 1 because of the banner offset.
		return mList.get(position-1);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override  
    public int getItemViewType(int position) {
        // Type 0 is the banner and type 1 is a group cell; getViewTypeCount must stay 2 to match.
        return position == 0 ? 0 : 1;
    }
 
    @Override  
    public int getViewTypeCount() {  
        return 2;  
    } 
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.w("Expression position=", position + "");
		int type = getItemViewType(position);
        if (convertView == null) {
            if(type == 0){
                return bannerView;
            } else {
                VH_ExpressionCell viewholder = new VH_ExpressionCell();
				WsEmojiGroup wsEmojiGroup = mList.get(position-1);
                convertView = setExpressionCell(convertView, viewholder, wsEmojiGroup);
            }
        } else {
            if(type == 0){
                return bannerView;
            } else {
                // The holder comes from the tag set when this row was first inflated.
                VH_ExpressionCell viewholder = (VH_ExpressionCell)convertView.getTag();
				WsEmojiGroup wsEmojiGroup = mList.get(position-1);
                convertView = setExpressionCell(convertView, viewholder, wsEmojiGroup);
            }
        }
			
		return convertView;
	}

	public View setExpressionCell(View convertView, VH_ExpressionCell viewholder, final WsEmojiGroup wsEmojiGroup) {

		boolean issetag = false;
		if (convertView == null) {
			
			issetag = true;
			// Inflated without a parent; the tag is attached further down only on this path.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expression, null);
		}
		
		viewholder.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
		viewholder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
		viewholder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		viewholder.downloadButton = (TextView) convertView.findViewById(R.id.downloadButton);
		
		// A missing bitmap shows the placeholder and triggers a server fetch that receives the row
		// view as its target.
		Bitmap image = expressionActivity.expressionCell_getImage_from_wsemojigroup(wsEmojiGroup);
		if(image != null)
		{
			viewholder.mainItemIcon.setImageBitmap(image);
		}else{
			viewholder.mainItemIcon.setImageResource(R.drawable.placeholder);
			expressionActivity.expressionCell_getImage_from_server(wsEmojiGroup,convertView);
		}
		
		if (issetag) {
			
			convertView.setTag(viewholder);
		}
		
		viewholder.maintitle.setText(wsEmojiGroup.groupname);
		viewholder.subtitle.setText(wsEmojiGroup.groupdetailInfo);
		
		// Only the downloaded and downloading statuses use the grey downloaded border; every other
		// status shows the green download style.
		if(wsEmojiGroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded)
		{
			viewholder.downloadButton.setText(mContext.getString(R.string.chatemodownloaded));
			viewholder.downloadButton.setBackgroundResource(R.drawable.text_border_downloaded);
			viewholder.downloadButton.setTextColor(Color.parseColor("#878787"));
		}else if(wsEmojiGroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloading){
			viewholder.downloadButton.setText(mContext.getString(R.string.chatemodownloading));
			viewholder.downloadButton.setBackgroundResource(R.drawable.text_border_downloaded);
			viewholder.downloadButton.setTextColor(Color.parseColor("#878787"));
		}else{
			viewholder.downloadButton.setText(mContext.getString(R.string.chatemodownload));
			viewholder.downloadButton.setBackgroundResource(R.drawable.text_border_download);
			viewholder.downloadButton.setTextColor(Color.parseColor("#49c700"));
		}
		// The group is captured per bind, so a reused button calls downloadButtonDown with the
		// group currently displayed.
		viewholder.downloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.w("downloadButton", wsEmojiGroup.groupid);
				expressionActivity.downloadButtonDown(v, wsEmojiGroup);
				
			}

		});
		
		return convertView;
	}
	
	/**
	 * Strips spaces, carriage returns and line feeds only, e.g. " x\n" becomes "x".
	 */
	public String removeSpaceAndNewline(String str){
		String r_str = str.replace(" ", "").replace("\r", "").replace("\n", "");
		return r_str;
	}

	public static class VH_ExpressionCell{
		public RoundCornerImageView mainItemIcon;
		public TextView maintitle;
		public TextView subtitle;
		public TextView downloadButton;
	}
}
