/*
 * Feeds a ListView with menu rows in four layouts: a grey divider with a title, a plain white
 * divider, a named link and a link, the last two each with a title and a subtitle. The layout of
 * each row comes only from its position, through fixed tables in getItemViewType, and never from
 * the fuwuhao_menu data, so the list handed in must be ordered to match that layout. getView asks
 * getItemViewType for the type, inflates and tags a holder for new views, and rebinds text on
 * recycled ones. updateListView swaps the backing list and triggers a redraw.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class fuwuhao_menuAdapter extends BaseAdapter {
	
	public App myApp;
    /**
     * Backing list, never null after the constructor or updateListView has run; the caller's list
     * object itself is kept, so its later changes show after notifyDataSetChanged.
     */
    private List<fuwuhao_menu> mList;
    private Context mContext;

    // 四个代表不同项的常量
    private static final int group_type_a = 0;
    private static final int group_type_b = 1;
    private static final int group_type_c = 2;
    private static final int group_type_d = 3;

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing; the context is
     * kept for inflating rows and for reading the user_not_set string.
     */
    public fuwuhao_menuAdapter(Context context, List<fuwuhao_menu> data) {
        myApp = (App) context.getApplicationContext();
        mContext = context;
        if (data == null) {
            mList = new ArrayList<fuwuhao_menu>();
        } else {
            mList = data;
        }
    }

    /**
     * Applies the same null rule as the constructor, then notifyDataSetChanged makes the ListView
     * query the count again and redraw the visible rows.
     */
    public void updateListView(List<fuwuhao_menu> data) {
        if (data == null) {
            mList = new ArrayList<fuwuhao_menu>();
        } else {
            mList = data;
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
        // The position serves as the id, so an id belongs to a slot in the list rather than to a
        // particular menu entry.
        return position;
    }

    // 重写该方法，指明每种项的类型
    @Override
    public int getItemViewType(int position) {
        int type;
        int row=position;
        // Rows 0, 2, 5, 7 and so on are grey dividers, rows 6, 41 and 76 are white dividers, and
        // rows 3, 8, 11 and so on are named links. Any other row, such as 1, 4 or anything past
        // 105, is a plain link. For example, row 8 misses the first two tests, matches the third
        // and returns group_type_c. The single | evaluates every comparison but gives the same
        // result as ||.
        if ((row==0)|(row==2)|(row==5)|(row==7)|(row==10)|(row==13)|(row==16)|(row==19)|
            (row==22)|(row==25)|(row==28)|(row==31)|(row==34)|(row==37)|(row==40)|(row==42)|
            (row==45)|(row==48)|(row==51)|(row==54)|(row==57)|(row==60)|(row==63)|(row==66)|
            (row==69)|(row==72)|(row==75)|(row==77)|(row==80)|(row==83)|(row==86)|(row==89)|
            (row==92)|(row==95)|(row==98)|(row==101)|(row==104)
        ) {
            // 普通分割线
            type = group_type_a;
        } else if ((row==6)|(row==41)|(row==76)) {
            // 全白的分割线
            type = group_type_b;
        } else if ((row==3)|(row==8)|(row==11)|(row==14)|(row==17)|
    			   (row==20)|(row==23)|(row==26)|(row==29)|(row==32)|(row==35)|(row==38)|
    			   (row==43)|(row==46)|(row==49)|(row==52)|(row==55)|(row==58)|(row==61)|
    			   (row==64)|(row==67)|(row==70)|(row==73)|(row==78)|(row==81)|(row==84)|
    			   (row==87)|(row==90)|(row==93)|(row==96)|(row==99)|(row==102)|(row==105)
        ) {
            // 带名称的链接类型
            type = group_type_c;
        } else {
            // 链接类型
            type = group_type_d;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four group_type values 0 to 3, because the ListView keeps a separate pool
        // of recycled views for each type and expects every type to be below this count.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder_grey_divider holder1 = null;
        ViewHolder_white_divider holder2 = null;
        ViewHolder_linkname holder3 = null;
        ViewHolder_link holder4 = null;
        // The type decides both the layout to inflate and the holder class the tag is cast back
        // to; a recycled convertView comes from the pool for this same type, so the cast matches.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case group_type_a:
                    holder1 = new ViewHolder_grey_divider();
                    // The holder keeps the TextViews it finds here, so later bindings of this view
                    // skip findViewById.
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.fuwuhao_menu_divider_grey_item, null);
                    holder1.maintitle = (TextView) convertView
                            .findViewById(R.id.maintitle);
                    convertView.setTag(holder1);
                    holder1.maintitle.setText(mList.get(position).maintitle);
                    break;
                case group_type_b:
                    holder2 = new ViewHolder_white_divider();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.fuwuhao_menu_divider_white_item, null);
                    convertView.setTag(holder2);
                    break;
                case group_type_c:
                    holder3 = new ViewHolder_linkname();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.fuwuhao_menu_linkname_item, null);
                    holder3.maintitle = (TextView) convertView
                            .findViewById(R.id.maintitle);

                    holder3.subtitle = (TextView) convertView
                            .findViewById(R.id.subtitle);
                    convertView.setTag(holder3);
                    // The subtitle is right-aligned only when it equals the user_not_set string
                    // and left-aligned otherwise; subtitle must be non-null, since equals is
                    // called on it.
                    if (mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        holder3.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        holder3.subtitle.setGravity(Gravity.LEFT);
                    }
                    holder3.maintitle.setText(mList.get(position).maintitle);
                    holder3.subtitle.setText(mList.get(position).subtitle);
                    break;
                case group_type_d:
                    holder4 = new ViewHolder_link();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.fuwuhao_menu_link_item, null);
                    holder4.maintitle = (TextView) convertView
                            .findViewById(R.id.maintitle);

                    holder4.subtitle = (TextView) convertView
                            .findViewById(R.id.subtitle);
                    convertView.setTag(holder4);
                    if(mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        holder4.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        holder4.subtitle.setGravity(Gravity.LEFT);
                    }
                    holder4.maintitle.setText(mList.get(position).maintitle);
                    holder4.subtitle.setText(mList.get(position).subtitle);
                    break;
            }
        } else {
            // Recycled view: take the holder from the tag and set every field again, gravity
            // included, because the view may still show an earlier row's values.
            switch (type) {
                case group_type_a:
                    holder1 = (ViewHolder_grey_divider) convertView.getTag();
                    holder1.maintitle.setText(mList.get(position).maintitle);
                    break;
                // White dividers carry no data, so there is nothing to rebind.
                case group_type_b:
                    break;
                case group_type_c:
                    holder3 = (ViewHolder_linkname) convertView.getTag();
                    if (mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        holder3.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        holder3.subtitle.setGravity(Gravity.LEFT);
                    }
                    holder3.maintitle.setText(mList.get(position).maintitle);
                    holder3.subtitle.setText(mList.get(position).subtitle);
                    break;
                case group_type_d:
                    holder4 = (ViewHolder_link) convertView.getTag();
                    if(mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        holder4.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        holder4.subtitle.setGravity(Gravity.LEFT);
                    }
                    holder4.maintitle.setText(mList.get(position).maintitle);
                    holder4.subtitle.setText(mList.get(position).subtitle);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Each holder caches the TextViews its layout needs; the white divider layout has none, so its
     * holder only fills the tag.
     */
    public static class ViewHolder_grey_divider {
        public int row;
        public TextView maintitle;
    }

    public static class ViewHolder_white_divider {
        public int row;
    }

    public static class ViewHolder_linkname {
        public int row;
        public TextView maintitle;
        public TextView subtitle;
    }
    
    public static class ViewHolder_link {
        public int row;
        public TextView maintitle;
        public TextView subtitle;
    }
}
