/*
 * Binds a list of FuWuHao to rows of item_search_fuwuhao, reusing each row's views through a
 * ViewHolder kept in the view's tag. The list is held by reference, so entries the activity adds
 * appear after updateListView triggers notifyDataSetChanged. Each row shows an icon, fuwuhaoname
 * and gongneng, plus two badges chosen from renzheng and shangbiao.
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

public class search_fuwuhaoAdapter extends BaseAdapter{

	
    private Context mContext;  
    private List<FuWuHao> mList;  
	
	public search_fuwuhaoAdapter(Context context, List<FuWuHao> list) {
        mContext = context;
        // A null list is replaced by an empty one, so getCount never reads null.
        if (list == null){
        	mList = new ArrayList<FuWuHao>();
        }else{
            mList = list;
        }
        
    }
	/**
	 * Swaps in the given list, or an empty one for null, and redraws; passing the list already
	 * held just refreshes the rows.
	 */
	public void updateListView(List<FuWuHao> list) {
		if (list == null){
			mList = new ArrayList<FuWuHao>();
		}else{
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		FuWuHao mContent = mList.get(position);
		// A row is inflated only when no recycled view is passed in; recycled views already carry
		// their ViewHolder in the tag.
		if (view == null) {
			viewHolder = new ViewHolder();
		    view = LayoutInflater.from(mContext).inflate(R.layout.item_search_fuwuhao, null);
		  
		    viewHolder.mainItemIcon = (RoundCornerImageView) view.findViewById(R.id.mainItemIcon);
		    viewHolder.maintitle = (TextView) view.findViewById(R.id.maintitle);
		    viewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			viewHolder.renzhengimage = (ImageView) view.findViewById(R.id.renzhengimage);
		    viewHolder.registerimage = (ImageView) view.findViewById(R.id.registerimage);
		    view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
	 		  if (mList.get(position).headiconsmall == null) {
				   viewHolder.mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
	 		  }
	 		  else
	 		  {
	 			  viewHolder.mainItemIcon.setImageBitmap(mList.get(position).headiconsmall);  
	 		  }
	 		  
			 viewHolder.maintitle.setText(mList.get(position).fuwuhaoname);
			 
			 viewHolder.subtitle.setText(mList.get(position).gongneng);
			 
			 // A renzheng of exactly "1" picks the renzheng badge; any other value picks the
			 // warning image. The next test applies the same rule to registerimage.
			 if (mList.get(position).renzheng.equals("1")) {
					
		        	viewHolder.renzhengimage.setImageResource(R.drawable.renzheng);
				} 
	 		else
	 		{
	 			viewHolder.renzhengimage.setImageResource(R.drawable.warning);
	 		}
			 if (mList.get(position).renzheng.equals("1")) {
				
		        	viewHolder.registerimage.setImageResource(R.drawable.register);
				} 
		 		else
		 		{
		 			viewHolder.registerimage.setImageResource(R.drawable.warning);
		 		}

			 FuWuHao mcon = mList.get(position);
			 // INVISIBLE rather than GONE keeps the badge's space in the row.
			 if (is_display_shangbiao(mcon))
			 {
		        	viewHolder.registerimage.setVisibility(View.VISIBLE);
			 }
			 else
			 {
				 viewHolder.registerimage.setVisibility(View.INVISIBLE);
			 }
			 
		return view;
	}
	
	public static class ViewHolder {
		 public RoundCornerImageView mainItemIcon;
	    public TextView maintitle;
		 public TextView subtitle;
		 public ImageView renzhengimage;
		 public ImageView registerimage;
	}
	/**
	 * Removes only spaces, carriage returns and line feeds; tabs remain. For example, " \r\n"
	 * becomes "", so such a shangbiao counts as empty.
	 */
	public String removeSpaceAndNewline(String str) {     
     
        String dest = str.replace(" ", "");
        dest = dest.replace("\r", "");
        dest = dest.replace("\n", "");
        return dest;
    }
	/**
	 * When renzheng is "1", returns true only if shangbiao holds text beyond spaces and line
	 * breaks; for any other renzheng it always returns true. For example, renzheng "1" with
	 * shangbiao " " returns false.
	 */
	public boolean is_display_shangbiao(FuWuHao fuwuhao)
	{
		if (fuwuhao.renzheng.equals("1"))
		{
			if ( (fuwuhao.shangbiao==null) ||  (removeSpaceAndNewline(fuwuhao.shangbiao).length()==0) )
			{
				return false;
		
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}

}
