/*
 * Binds FuWuHao search results to list rows showing an icon, a name, a function text and two badge
 * images. It keeps the caller's list object, so changes made elsewhere appear after
 * updateListView. A null list is replaced by an empty one, so getCount never fails. Row views are
 * reused through ViewHolder tags.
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
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class add_fuwuhaoAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<FuWuHao> mList;

	public add_fuwuhaoAdapter(Context mContext, List<FuWuHao> mList) {
		super();
		this.mContext = mContext;
		if (mList == null) {
			this.mList = new ArrayList<FuWuHao>();
		} else {
			this.mList = mList;
		}
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<FuWuHao> list) {
		// Null becomes an empty list. Passing the same list again still refreshes the rows, since
		// notifyDataSetChanged always runs.
		if (list == null) {
			this.mList = new ArrayList<FuWuHao>();
		} else {
			this.mList = list;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final FuWuHao thefuwuhao = this.mList.get(position);
		ViewHolder viewHolder = null;
		// Child views are looked up once per inflated row and stored in its tag; reused rows take
		// the else branch.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_fuwuhao, null);
			viewHolder.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
			viewHolder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
			viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			viewHolder.renzhengimage = (ImageView) convertView.findViewById(R.id.renzhengimage);
			viewHolder.registerimage = (ImageView) convertView.findViewById(R.id.registerimage);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		
		//headicon
		if( mList.get(position).headiconsmall == null){
			viewHolder.mainItemIcon .setImageResource(R.drawable.default_fuwuhao);
		}
		else{
			viewHolder.mainItemIcon.setImageBitmap(mList.get(position).headiconsmall);
		}
		
		
		//maintitle
		viewHolder.maintitle.setText(this.mList.get(position).fuwuhaoname);
		
		
		//subtitle
		viewHolder.subtitle.setText(this.mList.get(position).gongneng);

		//renzheng
		if(thefuwuhao.renzheng.equals("1")){
			// renzheng must not be null here, and the activity's parser always sets it. "1" shows
			// the renzheng badge and anything else shows warning.
			viewHolder.renzhengimage.setImageResource(R.drawable.renzheng);
		}
		else {
			viewHolder.renzhengimage.setImageResource(R.drawable.warning);
		}
		
		//registered
		if(thefuwuhao.renzheng.equals("1")){
			// The register image's picture also depends on renzheng; is_display_shangbiao below
			// decides whether it is visible.
			viewHolder.registerimage.setImageResource(R.drawable.register);
		}
		else {
			viewHolder.registerimage.setImageResource(R.drawable.warning);
		}
		
		if(is_display_shangbiao(thefuwuhao)){
			viewHolder.registerimage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.registerimage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}
	
	
	
	/**
	 * Strips only spaces, CR and LF; tabs and other whitespace stay. Example: " a\r\nb " becomes
	 * "ab".
	 */
	public String removeSpaceAndNewline(String string) {
        string = string.replace(" ", "");
        string = string.replace("\r", "");
        string = string.replace("\n", "");
        return string;
    }

	/**
	 * Returns false only when renzheng is "1" and shangbiao is null or blank after stripping. For
	 * example, renzheng "1" with shangbiao " \n" hides the image, while renzheng "0" always shows
	 * it.
	 */
	public boolean is_display_shangbiao(FuWuHao thefuwuhao){
		boolean isdisplayshangbiao = true;
		if(thefuwuhao.renzheng.equals("1")){
			boolean cond1 = false;
			
			if(
					thefuwuhao.shangbiao == null || 
					(removeSpaceAndNewline(thefuwuhao.shangbiao).length() == 0))
			{
				cond1 = true;
			}
				
				if(cond1)
				{
					isdisplayshangbiao = false;
				} 
				else
				{
					isdisplayshangbiao = true;
				}	
		}
		return isdisplayshangbiao;
	}

	/**
	 * Caches a row's child views so that getView skips findViewById on reused rows.
	 */
	public static class ViewHolder {

		public RoundCornerImageView mainItemIcon;

		public TextView maintitle;
	
		public TextView subtitle;

		public ImageView renzhengimage;
		
		public ImageView registerimage;
	
	}
	 

}
