/*
 * Adapter that draws each SortModel of a search result as a row with its small head icon, nickname
 * and an id line. It holds the list object it is given rather than a copy. The owner changes rows
 * by editing that list and calling updateListView, which also redraws the rows.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.Contact;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.fuwuhao.add_fuwuhaoAdapter;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class add_friendAdapter extends BaseAdapter {
    private Context mContext;
    private List<SortModel> mList;
    /**
     * A null list becomes an empty list owned by the adapter, so getCount returns 0.
     */
    public add_friendAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        if (list == null) {
            this.mList = new ArrayList<SortModel>();
        } else {
            this.mList = list;
        }
    }
    public void updateListView(List<SortModel> list) {
        if (list == null) {
            this.mList = new ArrayList<SortModel>();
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
        return mList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids change whenever the rows change.
        return position;
    }
    @Override
    public View getView(int position, View view, ViewGroup arg2) {
        add_fuwuhaoAdapter.ViewHolder viewHolder;
        final Contact mContact = mList.get(position);
        if (view == null) {
            viewHolder = new add_fuwuhaoAdapter.ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_add_friend, null);
            viewHolder.mainItemIcon = (RoundCornerImageView) view.findViewById(R.id.mainItemIcon);
            viewHolder.maintitle = (TextView) view.findViewById(R.id.maintitle);
            viewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);
            view.setTag(viewHolder);
        } else {
            viewHolder = (add_fuwuhaoAdapter.ViewHolder) view.getTag();
        }
        //显示头像
        if (mList.get(position).headiconsmall == null){
            viewHolder.mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
        }else{
            viewHolder.mainItemIcon.setImageBitmap(mList.get(position).headiconsmall);
        }
        viewHolder.maintitle.setText(mList.get(position).nickname);
        // An id that is null or holds only spaces, CR or LF shows the not-set text; for example, a
        // single space followed by a newline strips to an empty string.
        if (mList.get(position).wshao == null || removeSpaceAndNewline(mList.get(position).wshao).length() == 0){
            viewHolder.subtitle.setText(mContext.getString(R.string.wenotesid) + ": "+ mContext.getString(R.string.user_not_set) );
        }else{
            viewHolder.subtitle.setText(mContext.getString(R.string.wenotesid) + ": "+ mList.get(position).wshao );
        }
        return view;
    }
    /**
     * Removes spaces, CR and LF only, and tabs stay; for example, "ab c" becomes "abc".
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
    /**
     * Holds the icon and the two text views of one row.
     */
    public static class ViewHolder {
        public  RoundCornerImageView mainItemIcon;
        public  TextView maintitle;
        public  TextView subtitle;
    }
}
