/*
 * Supplies menu entries to an Android list widget, with each row showing one entry's menuname. The
 * entries are copied into a private list when the adapter is built and again on updateListView,
 * which then tells the widget to redraw. getView either inflates a new row or reuses a recycled
 * one, and in both cases passes it to setText. setText fills a holder, and only a freshly inflated
 * row gets that holder stored as its tag.
 */
package org.renvomex.wenote.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class FwhMenuAdapter extends BaseAdapter {

    public App myApp;
    public ChatActivity m_ChatActivity;

    private Context mContext = null;
    private List<FuWuHaoMenu> mList;

    /**
     * A null argument leaves the adapter empty. Otherwise the entries are copied into a new list,
     * so later changes to the caller's list only show after this is called again.
     */
    public void updateListView(List<FuWuHaoMenu> list) {
        if (list == null) {
            this.mList = new ArrayList<FuWuHaoMenu>();
        } else {
            if (this.mList != null) {
                this.mList.clear();
            }
            this.mList = null;

            this.mList = new ArrayList<FuWuHaoMenu>();
            this.mList.addAll(list);
        }
        // Makes the attached widget query getCount and getView again, so the new entries appear.
        notifyDataSetChanged();
    }
    public FwhMenuAdapter(Context context, List<FuWuHaoMenu> _list) {
        // Casts the application context to App, so any other application class makes this throw
        // ClassCastException.
        myApp = ((App)context.getApplicationContext());
        mContext = context;
        // Uses the same copy rules as updateListView, except that no redraw is requested here.
        if (_list == null) {
            mList = new ArrayList<FuWuHaoMenu>();
        } else {
            if (mList != null) {
                mList.clear();
            }
            mList = null;

            mList = new ArrayList<FuWuHaoMenu>();
            mList.addAll(_list);
        }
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
        // The id is just the position, so an entry's id changes whenever the list is replaced.
        return position;
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    @Override
    public int getViewTypeCount() {
        // Only one row type exists, so every recycled view reaching getView was built by setText
        // and carries a VH_TextCell tag.
        return 1;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FuWuHaoMenu afwhmenu = mList.get(position);

        int type = getItemViewType(position);
        View view = convertView;

        if (convertView == null) {
            switch (type) {
            case 0: {
                // A new row needs a new holder, which setText attaches to it as its tag.
                VH_TextCell holder = new VH_TextCell();
                view = setText(convertView, holder, afwhmenu);

                break;

                } // case 0

            } // switch
        } else {
            switch (type) {
            case 0: {
                // Gets back the holder that setText stored when this row was first inflated, and
                // setText then overwrites its fields with the new entry.
                VH_TextCell holder = (VH_TextCell) convertView.getTag();
                view = setText(convertView, holder, afwhmenu);

                break;

                } // case 0


            } // switch
        } // if

        return view;
    }
    public static class VH_TextCell{
        public TextView menunamelabel;
        public String menuname;
        public String menulink;
    }

    public View setText(View convertView, VH_TextCell holder, FuWuHaoMenu afwhmenu){

        boolean isSetTag = false;
        if(convertView == null){
            isSetTag = true;
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fwh_menu_item, null);

        }
        View view = convertView;

        holder.menuname = afwhmenu.menuname;
        holder.menulink = afwhmenu.menulink;
        // The label is looked up again even for reused rows, because the cached holder field is
        // overwritten here each time.
        holder.menunamelabel = (TextView) view.findViewById(R.id.menunamelabel);

        holder.menunamelabel.setText(afwhmenu.menuname);

        // The tag is set only for a new inflation, because a reused row already holds this same
        // holder object.
        if(isSetTag) convertView.setTag(holder);
        return convertView;
    }
} // class
