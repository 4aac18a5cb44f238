/*
 * Feeds a ListView of emoji groups topped by one banner row. Row 0 is always the shared
 * bannerView, and rows 1..n show list entries 0..n-1. getView picks the row type, then
 * setExpressionCell inflates or reuses an item layout and fills in the icon, the titles and a
 * download button whose look follows the group's status. Image lookup, server fetches and download
 * clicks are handed to the ExpressionActivity in the public field, so bannerView and
 * expressionActivity must both be assigned before the list is shown.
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

public class ExpressionAdapter extends BaseAdapter {
	private Context mContext;
	private List<WsEmojiGroup> mList;
	public BannerView bannerView;
	public ExpressionActivity expressionActivity;

	
	// 构造函数
	public ExpressionAdapter(Context context, List<WsEmojiGroup> list)

	{

		mContext = context;

		// A null list becomes an empty one, so getCount and getItem never dereference null; a
		// non-null list is kept by reference.
		if (list == null) {

			mList = new ArrayList<WsEmojiGroup>();

		} else {

			mList = list;

		}
	}
	
	public void updateListView(List<WsEmojiGroup> list) {
		
		if (list == null) {
			
			mList = new ArrayList<WsEmojiGroup>();
			
		} else {
			
			mList = list;
		}
		
		notifyDataSetChanged();

	}
	
	@Override
	public int getCount() {
		// Adds one row for the banner: an empty list still gives a count of 1, and three groups
		// give 4.
		return (mList.size()+1);
	}
	
	@Override
	public Object getItem(int position) {
		if(position==0){
			return bannerView;
		}
		return mList.get(position-1);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override  
    public int getItemViewType(int position) {
        // Two row types, matching getViewTypeCount, so the ListView only offers recycled item rows
        // to item positions and never gives the banner to a group row.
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
                // A recycled item row already carries the holder that was tagged on it when it was
                // first inflated.
                VH_ExpressionCell viewholder = (VH_ExpressionCell)convertView.getTag();
				WsEmojiGroup wsEmojiGroup = mList.get(position-1);
                convertView = setExpressionCell(convertView, viewholder, wsEmojiGroup);
            }
        }
			
		return convertView;
	}

	public View setExpressionCell(View convertView, VH_ExpressionCell viewholder, final WsEmojiGroup wsEmojiGroup) {

		boolean issetag = false;
		// Only a freshly inflated row needs its holder attached as a tag; recycled rows were
		// tagged at that point.
		if (convertView == null) {
			
			issetag = true;
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expression, null);
		}
		
		viewholder.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
		viewholder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
		viewholder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		viewholder.downloadButton = (TextView) convertView.findViewById(R.id.downloadButton);
		
		// If the activity already has a bitmap for the group, it is shown; otherwise the
		// placeholder appears and the activity fetches from the server, receiving this row view so
		// it can apply the result.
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
		
		// Downloaded and downloading share one background and text colour and differ only in
		// label; any other status gets the download style.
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
		// The listener is replaced on every bind, so a recycled button always reports the group
		// now shown in its row.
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
	 * Removes each space, carriage return and line feed, so "a b\r\n" becomes "ab"; tabs stay, and
	 * a null argument throws.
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
