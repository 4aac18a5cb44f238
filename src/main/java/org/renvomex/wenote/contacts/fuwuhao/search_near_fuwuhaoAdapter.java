/*
 * Feeds a list of FuWuHao records into a list view, one row per record, showing a head icon, a
 * title made of the distance and the name, a gongneng line and two status images. The constructor
 * and updateListView both put an empty list in place of null, so getCount never sees null, and
 * updateListView then calls notifyDataSetChanged so the view redraws. getView reuses rows through
 * a holder kept in the view tag, and is_display_shangbiao decides whether the second status image
 * is visible.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

// 本类是searchlocalnear的 适配器
public class search_near_fuwuhaoAdapter extends BaseAdapter {
	/**
	 * Never null after construction or an update; the list passed in is assigned, not copied.
	 */
	private List<FuWuHao> mList;
	private Context mContext;


    public search_near_fuwuhaoAdapter(Context context, List<FuWuHao> list) {
        this.mContext = context;
        if (list == null) {
            this.mList = new ArrayList<>();
        }
        else
        {
            this.mList = list;
        }
    }

    /**
     * 更新列表
     * @param list
     */
    public void updateListView(List<FuWuHao> list) {
        if (list == null) {
            this.mList = new ArrayList<>();
        }
        else
        {
            this.mList = list;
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
        // The id is just the row position, so it changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		add_fuwuhaoAdapter.ViewHolder holder;
		final FuWuHao fwh = mList.get(position);
		
        if (convertView == null) {
        	holder = new add_fuwuhaoAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_fuwuhao, null);
            holder.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);//头像
            holder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.renzhengimage = (ImageView) convertView.findViewById(R.id.renzhengimage);
            holder.registerimage = (ImageView) convertView.findViewById(R.id.registerimage);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        }else{		
        	holder = (add_fuwuhaoAdapter.ViewHolder) convertView.getTag();
        }

        // Both branches set an image because a recycled row still shows the previous record's
        // icon.
        if (mList.get(position).headiconsmall==null)
        {
        	holder.mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
        }
        else
        {
        	holder.mainItemIcon.setImageBitmap(mList.get(position).headiconsmall);
        }
        
        // The pattern keeps at most one decimal and drops a trailing zero, so a distance of 3.46
        // prints as 3.5 and 12.0 prints as 12.
        DecimalFormat df = new DecimalFormat("#####.#");
        String title="("+df.format(mList.get(position).distance)+mContext.getString(R.string.fwh_km)+")"+mList.get(position).fuwuhaoname;
        holder.maintitle.setText(title);

        holder.subtitle.setText(mList.get(position).gongneng);

        // Only a renzheng of exactly "1" picks the renzheng drawable; any other value shows the
        // warning drawable.
        if (mList.get(position).renzheng.equals("1"))
        {
            holder.renzhengimage.setImageResource(R.drawable.renzheng);
        }
        else
        {
            holder.renzhengimage.setImageResource(R.drawable.warning);
        }

        // The same renzheng test chooses the register image, so both images show the warning
        // drawable together.
        if (mList.get(position).renzheng.equals("1"))
        {
            holder.registerimage.setImageResource(R.drawable.register);
        }
        else
        {
            holder.registerimage.setImageResource(R.drawable.warning);
        }

        if (is_display_shangbiao(fwh))
        {
            holder.registerimage.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the image's space in the row layout, so the title does not shift.
            holder.registerimage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    /**
     * Only spaces, carriage returns and line feeds are removed; tabs and other whitespace remain.
     */
    public String removeSpaceAndNewline(String str){
        str = str.replace(" ", "");
        str = str.replace("\r", "");
        str = str.replace("\n", "");
        return str;
    }

    /**
     * Returns true for any record whose renzheng is not "1". For renzheng "1" it returns false
     * when shangbiao is null or holds only spaces and line breaks, and true otherwise.
     */
    public boolean is_display_shangbiao(FuWuHao fwh_temp)
    {
        if (!fwh_temp.renzheng.equals("1"))
        {
            return true;
        }

        if ((fwh_temp.shangbiao==null)||(removeSpaceAndNewline(fwh_temp.shangbiao).length()==0))
        {
            return false;
        }

        return true;
    }


    public static class ViewHolder {
        public RoundCornerImageView mainItemIcon;
        public TextView maintitle;
        public TextView subtitle;
        public ImageView renzhengimage;
        public ImageView registerimage;
    }

}
