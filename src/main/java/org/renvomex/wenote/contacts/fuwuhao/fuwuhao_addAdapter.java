/*
 * Supplies a ListView with rows built from a list of fuwuhao_add items, choosing one of four row
 * layouts from the row position alone. getItemViewType maps a position to a type. getViewTypeCount
 * tells the ListView there are four types, so it only hands back recycled views of the matching
 * type. getView either inflates a new layout and stores its child views in a per-type holder
 * through setTag, or takes that holder back with getTag and only rebinds text, images and subtitle
 * alignment. The backing list is shared by reference with the caller and is replaced through
 * updateListView.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class fuwuhao_addAdapter extends BaseAdapter {
	
	/**
	 * Backing rows. This is never null after construction, because a null argument is replaced by
	 * an empty list. The caller's list object itself is kept, not a copy, so caller and adapter
	 * see the same elements.
	 */
	private List<fuwuhao_add> mList;

    private Context mContext;
    
    public App myApp;

    /**
     * Casts the application context to App, so the adapter must be built from a context whose
     * application is an App or the cast throws. A null list gives an empty adapter whose getCount
     * is 0.
     */
    public fuwuhao_addAdapter(Context context,List<fuwuhao_add> list) {
    	myApp = (App) context.getApplicationContext();
    	this.mContext = context;
    	if(list == null)
    	{
    		this.mList = new ArrayList<fuwuhao_add>();
    	}
    	else
    	{
    		this.mList = list;
    	}
    }
    
	/**
	 * Replaces the backing list, again turning null into an empty list. It then calls
	 * notifyDataSetChanged so the ListView asks for getCount and getView afresh; without that call
	 * the screen keeps showing the old rows.
	 */
	public void updateListView(List<fuwuhao_add> list) {
		if(list == null)
    	{
    		this.mList = new ArrayList<fuwuhao_add>();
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
        // Ids are just positions, so an item that moves in the list gets a new id.
        return position;
    }
    
        @Override
    public int getItemViewType(int row) {
        int result = 0;
        if (row == 0 | row == 2) {
            // 灰色分割线
            result = 0;
        } else if (row == 3) {
            // 主体item
            result = 1;
        } else if (row == 4) {
            // 商标item
            result = 2;
        } else {
            // link item
            result = 3;
        }
        return result;
    }

    @Override//需要人为的分类  一共有多少种布局  list会根据这个return的分类进行再次分类  会有listview的convertview的那个
    public int getViewTypeCount() {
        return 4;//四种不同类型
    }

    @Override//会有一个getItemViewType，起以上两种组合确定使用的布局
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder_grey_divider holder_grey_divider;
        ViewHolder_zhuti holder_zhuti;
        ViewHolder_shangbiao holder_shangbiao;
        ViewHolder_link holder_link;
        // The type picks both the layout to inflate and the holder class the tag is cast to. Since
        // recycled views only come back for the same type, the casts in the else branch match the
        // holders stored in the inflate branch.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 0:
                	holder_grey_divider = new ViewHolder_grey_divider();
                    v = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_menu_divider_grey_item, null); //要先加载Convertview的xml文件
                    holder_grey_divider.maintitle = (TextView) v.findViewById(R.id.maintitle);

                    v.setTag(holder_grey_divider);//用ViewHolder来初始化传入的View对象

                    // ViewHolder是list里item展示的数据的“模型”，布局列表中将要展示的内容全部放在“模型”中维护
                    holder_grey_divider.maintitle.setText(mList.get(position).maintitle);
                    break;
                case 1:
                	holder_zhuti = new ViewHolder_zhuti();
                    v = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_zhuti_item, null); //要先加载Convertview的xml文件
                    holder_zhuti.maintitle = (TextView) v.findViewById(R.id.maintitle);
                    holder_zhuti.subtitle = (TextView) v.findViewById(R.id.subtitle);
                    holder_zhuti.renzhengimage = (ImageView) v.findViewById(R.id.renzhengimage);
                    holder_zhuti.ItemRightarrow = (ImageView) v.findViewById(R.id.ItemRightarrow);

                    v.setTag(holder_zhuti);//用ViewHolder来初始化传入的View对象

                    // ViewHolder是list里item展示的数据的“模型”，布局列表中将要展示的内容全部放在“模型”中维护
                    holder_zhuti.maintitle.setText(mList.get(position).maintitle);
                    holder_zhuti.subtitle.setText(mList.get(position).subtitle);
                    holder_zhuti.renzhengimage.setImageBitmap(mList.get(position).renzhengimage);
                    holder_zhuti.ItemRightarrow.setImageBitmap(mList.get(position).ItemRightarrow);
                    break;   
                case 2:
                	holder_shangbiao = new ViewHolder_shangbiao();
                    v = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_shangbiao_item, null); //要先加载Convertview的xml文件
                    holder_shangbiao.maintitle = (TextView) v.findViewById(R.id.maintitle);
                    holder_shangbiao.subtitle = (TextView) v.findViewById(R.id.subtitle);
                    holder_shangbiao.renzhengimage = (ImageView) v.findViewById(R.id.renzhengimage);
                    holder_shangbiao.ItemRightarrow = (ImageView) v.findViewById(R.id.ItemRightarrow);
                    // The arrow is hidden only at inflation. Recycled views of this type stay
                    // hidden because nothing makes the arrow visible again, even though its bitmap
                    // is still rebound.
                    holder_shangbiao.ItemRightarrow.setVisibility(View.INVISIBLE);
                    v.setTag(holder_shangbiao);//用ViewHolder来初始化传入的View对象
                    
                    // Alignment marks the placeholder: a subtitle equal to the user_not_set string
                    // is right-aligned, and any other text is left-aligned. Subtitle must be
                    // non-null for types 2 and 3, since equals is called on it.
                    if(mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set)))
                	{
                		holder_shangbiao.subtitle.setGravity(Gravity.RIGHT);
                	}
                	else
                	{
                		holder_shangbiao.subtitle.setGravity(Gravity.LEFT);
                	}

                    // ViewHolder是list里item展示的数据的“模型”，布局列表中将要展示的内容全部放在“模型”中维护
                    holder_shangbiao.maintitle.setText(mList.get(position).maintitle);
                    holder_shangbiao.subtitle.setText(mList.get(position).subtitle);
                    holder_shangbiao.renzhengimage.setImageBitmap(mList.get(position).renzhengimage);
                    holder_shangbiao.ItemRightarrow.setImageBitmap(mList.get(position).ItemRightarrow);
                    break;  
                case 3:
                	holder_link = new ViewHolder_link();
                    v = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_menu_link_item, null); //要先加载Convertview的xml文件
                    holder_link.maintitle = (TextView) v.findViewById(R.id.maintitle);
                    holder_link.subtitle = (TextView) v.findViewById(R.id.subtitle);
                    holder_link.ItemRightarrow = (ImageView) v.findViewById(R.id.ItemRightarrow);
                    // As with type 2, the arrow is hidden once here; link rows have no icon image
                    // to bind.
                    holder_link.ItemRightarrow.setVisibility(View.INVISIBLE);
                    v.setTag(holder_link);//用ViewHolder来初始化传入的View对象
                    
                    if(mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set)))
                	{
                		holder_link.subtitle.setGravity(Gravity.RIGHT);
                	}
                	else
                	{
                		holder_link.subtitle.setGravity(Gravity.LEFT);
                	}

                    // ViewHolder是list里item展示的数据的“模型”，布局列表中将要展示的内容全部放在“模型”中维护
                    holder_link.maintitle.setText(mList.get(position).maintitle);
                    holder_link.subtitle.setText(mList.get(position).subtitle);
                    break;  
            }
        } else {
            // For a recycled view the holder already holds the child views, so only content is
            // rebound. Alignment for types 2 and 3 is recomputed each time because the view may
            // still carry the gravity left by a previous placeholder row.
            switch (type) {
                case 0:
                    holder_grey_divider = (ViewHolder_grey_divider) v.getTag();
                    holder_grey_divider.maintitle.setText(mList.get(position).maintitle);
                    break;
                case 1:
                    holder_zhuti = (ViewHolder_zhuti) v.getTag();
                    holder_zhuti.maintitle.setText(mList.get(position).maintitle);
                    holder_zhuti.subtitle.setText(mList.get(position).subtitle);
                    holder_zhuti.renzhengimage.setImageBitmap(mList.get(position).renzhengimage);
                    holder_zhuti.ItemRightarrow.setImageBitmap(mList.get(position).ItemRightarrow);
                    break;
                case 2:
                    holder_shangbiao = (ViewHolder_shangbiao) v.getTag();
                    
                    if(mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set)))
                	{
                		holder_shangbiao.subtitle.setGravity(Gravity.RIGHT);
                	}
                	else
                	{
                		holder_shangbiao.subtitle.setGravity(Gravity.LEFT);
                	} 
                 
                    holder_shangbiao.maintitle.setText(mList.get(position).maintitle);
                    holder_shangbiao.subtitle.setText(mList.get(position).subtitle);
                    holder_shangbiao.renzhengimage.setImageBitmap(mList.get(position).renzhengimage);
                    holder_shangbiao.ItemRightarrow.setImageBitmap(mList.get(position).ItemRightarrow);
                    break;
                case 3:
                    holder_link = (ViewHolder_link) v.getTag();
                    
                    if(mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set)))
                	{
                		holder_link.subtitle.setGravity(Gravity.RIGHT);
                	}
                	else
                	{
                		holder_link.subtitle.setGravity(Gravity.LEFT);
                	} 
                    
                    holder_link.maintitle.setText(mList.get(position).maintitle);
                    holder_link.subtitle.setText(mList.get(position).subtitle);
                    break;
            }
        }

        return v;
    }

    /**
     * Holds the single title view of a type 0 row.
     */
    public static class ViewHolder_grey_divider {
        public TextView maintitle;
        public int row;
    }
    
    /**
     * Holder for type 1 rows, which bind all four views, both images included.
     */
    public static class ViewHolder_zhuti {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView renzhengimage;
        public ImageView ItemRightarrow;
        public int row;
    }
    
    public static class ViewHolder_link {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
        public int row;
    }
    
    public static class ViewHolder_shangbiao {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
        public ImageView renzhengimage;
        public int row;
    }
}
