/*
 * Feeds a list view with rows built from a list of fuwuhao_renzheng items, choosing one of four
 * row layouts (grey divider, picture, linkname, link) from the row position alone. Which positions
 * map to which layout depends on m_fuwuhao_renzhengActivity.is_geren_fuwuhao(), so that field must
 * be assigned before the list first asks for item types or views. getView inflates or reuses a
 * row, caches its child views in a holder stored as the view tag, and binds the item's texts and
 * bitmap. Tapping a picture row's icon records a picture slot in myApp.rzpictype and opens
 * SpaceImageFuWuHaoRZActivity with the icon's screen bounds.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import org.renvomex.wenote.meinfo.headicon.SpaceImageFuWuHaoRZActivity;

/**
 * Adapter whose layout choice comes from fixed position sets rather than from the item data, so
 * the item list must be ordered to match those positions.
 */
public class fuwuhao_renzhengAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts and to read the user_not_set string resource.
     */
    private Context mContext;
    /**
     * Backing list, kept by reference; it is an empty list rather than null when none is given.
     */
    private List<fuwuhao_renzheng> mList;
    /**
     * Public and set from outside; getItemViewType, getView and the click listeners dereference
     * it, so leaving it null makes them throw a NullPointerException.
     */
    public  fuwuhao_renzhengActivity m_fuwuhao_renzhengActivity;
    /**
     * Application object; it supplies userfuwuhao for the edit check and receives rzpictype on
     * icon clicks.
     */
    public App myApp;


    /**
     * A null list becomes an empty list so getCount returns 0 instead of throwing; a non-null list
     * is stored as is, not copied.
     */
    public fuwuhao_renzhengAdapter(Context context, List<fuwuhao_renzheng> aArray) {
        // The cast requires the application class to be App, otherwise a ClassCastException is
        // thrown here.
        myApp = (App) context.getApplicationContext();

        mContext = context;
        if (aArray == null) {
            mList = new ArrayList<fuwuhao_renzheng>();
        } else {
            mList = aArray;
        }
    }

    /**
     * 更新List
     */
    public void updateListView(List<fuwuhao_renzheng> aArray) {
        if (aArray == null) {
            mList = new ArrayList<fuwuhao_renzheng>();
        } else {
            mList = aArray;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Follows List.get, so a position outside 0..size-1 throws IndexOutOfBoundsException.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        int nRow = position;
        if (m_fuwuhao_renzhengActivity.is_geren_fuwuhao()) {
            // Comparison binds tighter than the non-short-circuit |, so each line is an OR of
            // equality tests; every test is evaluated but the result is the same as with ||.
            boolean isDividerGrey = nRow == 13 | nRow == 0;
            boolean isPic         = nRow == 5 | nRow == 6 | nRow == 7 | nRow == 8;
            boolean isLinkNew     = nRow == 14 | nRow == 15 | nRow == 16;
            if (isDividerGrey) {
                viewType = 0;
            } else if (isPic) {
                viewType = 1;
            } else if (isLinkNew) {
                viewType = 2;
            } else {
                viewType = 3;
            }

        } else {
            boolean isDividerGrey = nRow == 0 | nRow == 9 | nRow == 15 | nRow == 19;
            boolean isPic         = nRow == 13 | nRow == 14 | nRow == 16 | nRow == 17;
            boolean isLinkNew     = nRow == 20 | nRow == 21 | nRow == 22;
            if (isDividerGrey) {
                viewType = 0;
            } else if (isPic) {
                viewType = 1;
            } else if (isLinkNew) {
                viewType = 2;
            } else {
                viewType = 3;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { //求每行的布局

        int type = getItemViewType(position);
        ViewHolder_grey_divider viewHolder_grey_divider = null;
        ViewHolder_pic viewHolder_pic = null;
        ViewHolder_link viewHolder_link = null;
        ViewHolder_linkname viewHolder_linkname = null;
        // Computed once per call: the arrow icons show only when the activity reports an owner and
        // shenqingstatus equals "0" or "6". Example: owner with status "6" gives true, owner with
        // status "1" gives false. A null shenqingstatus, userfuwuhao or fuwuhao throws a
        // NullPointerException.
        boolean editenabled = m_fuwuhao_renzhengActivity.is_fuwuhaoowner() & (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0") | myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6"));

        // A recycled convertView comes from the pool for the same type returned above, which is
        // why the else branch can cast its tag straight to the matching holder class.
        if (convertView == null) {
            switch (type) {
                case 0:
                    viewHolder_grey_divider = new ViewHolder_grey_divider();
                    // Inflated without a parent; the list attaches the returned view itself.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_renzheng_divider_grey_item, null);
                    viewHolder_grey_divider.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
                    convertView.setTag(viewHolder_grey_divider);
                    viewHolder_grey_divider.maintitle.setText(mList.get(position).maintitle);
                    break;
                case 1:
                    viewHolder_pic = new ViewHolder_pic();
                    convertView              = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_renzheng_pic_item, null);
                    viewHolder_pic.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
                    viewHolder_pic.subtitle  = (TextView) convertView.findViewById(R.id.subtitle);
                    viewHolder_pic.subItemIcon      = (ImageView) convertView.findViewById(R.id.subItemIcon);
                    viewHolder_pic.ItemRightarrow   = (ImageView) convertView.findViewById(R.id.ItemRightarrow);
                    convertView.setTag(viewHolder_pic);

                    viewHolder_pic.maintitle.setText(mList.get(position).maintitle);
                    viewHolder_pic.subtitle.setText(mList.get(position).subtitle);
                    viewHolder_pic.subItemIcon.setImageBitmap(mList.get(position).subItemIcon);
                    // The item's row is copied into the holder so the click listener reads it at
                    // click time from the icon's tag, which reflects the latest binding of a
                    // reused view.
                    viewHolder_pic.row = mList.get(position).row;

                    // The holder goes on the icon as well as on convertView, so the listener can
                    // reach the row through the clicked view alone.
                    viewHolder_pic.subItemIcon.setTag(viewHolder_pic);
                    viewHolder_pic.subItemIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.w("头像被点击了", "headicon");
                            ViewHolder_pic tag = (ViewHolder_pic) v.getTag();
                            // Reset to 0 first, so a row outside the matched values leaves
                            // rzpictype at 0. Example: in the non-geren branch row 16 sets 3, and
                            // row 15 leaves 0.
                            myApp.rzpictype = 0;
                            int is_geren ;
                            if ( m_fuwuhao_renzhengActivity.is_geren_fuwuhao()) {
                                // The is_geren extra is 0 when is_geren_fuwuhao() is true and 1
                                // otherwise; the receiving activity gets these exact values.
                                is_geren = 0;
                                if (tag.row == 5) myApp.rzpictype = 1;
                                if (tag.row == 6) myApp.rzpictype = 2;
                                if (tag.row == 7) myApp.rzpictype = 3;
                                if (tag.row == 8) myApp.rzpictype = 4;
                            } else {
                                is_geren = 1;
                                if (tag.row == 13) myApp.rzpictype = 1;
                                if (tag.row == 14) myApp.rzpictype = 2;
                                if (tag.row == 16) myApp.rzpictype = 3;
                                if (tag.row == 17) myApp.rzpictype = 4;
                            }
                            int[] location =new int[2];
                            Intent intent = new Intent(m_fuwuhao_renzhengActivity, SpaceImageFuWuHaoRZActivity.class);
                            // Fills location with the icon's x and y on screen, passed with its
                            // width and height so the opened activity knows where the icon sits.
                            v.getLocationOnScreen(location);
                            intent.putExtra("locationX", location[0]);
                            intent.putExtra("locationY", location[1]);
                            intent.putExtra("width", v.getWidth());
                            intent.putExtra("height", v.getHeight());
                            intent.putExtra("is_geren", is_geren);
                            m_fuwuhao_renzhengActivity.startActivity(intent);
                            // Zero resource ids turn off the default window transition for this
                            // launch.
                            m_fuwuhao_renzhengActivity.overridePendingTransition(0, 0);
                        }
                    });
                    // Picture rows show the arrow only when editing is allowed; INVISIBLE keeps
                    // the arrow's space so the row layout does not shift.
                    if (editenabled) {
                        viewHolder_pic.ItemRightarrow.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder_pic.ItemRightarrow.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    viewHolder_linkname              = new ViewHolder_linkname();
                    convertView                      = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_renzheng_linkname_item, null);
                    viewHolder_linkname.maintitle    = (TextView) convertView.findViewById(R.id.maintitle);
                    viewHolder_linkname.subtitle     = (TextView) convertView.findViewById(R.id.subtitle);
                    viewHolder_linkname.ItemRightarrow      = (ImageView) convertView.findViewById(R.id.ItemRightarrow);
                    convertView.setTag(viewHolder_linkname);

                    // Subtitle text equal to the user_not_set string is right-aligned, other text
                    // left-aligned; a null subtitle throws a NullPointerException here.
                    if (mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        viewHolder_linkname.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        viewHolder_linkname.subtitle.setGravity(Gravity.LEFT);
                    }
                    viewHolder_linkname.maintitle.setText(mList.get(position).maintitle);
                    viewHolder_linkname.subtitle.setText(mList.get(position).subtitle);
                    // Tests the position, not the item's row. Positions 21 and 22 are type 2 only
                    // in the non-geren branch, so only those rows hide the arrow, while row 20
                    // keeps it visible.
                    if ( position == 22 | position == 21) {
                        viewHolder_linkname.ItemRightarrow.setVisibility(View.INVISIBLE);
                    }else {
                        viewHolder_linkname.ItemRightarrow.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    viewHolder_link              = new ViewHolder_link();
                    convertView                  = LayoutInflater.from(mContext).inflate(R.layout.fuwuhao_renzheng_link_item, null);
                    viewHolder_link.maintitle    = (TextView) convertView.findViewById(R.id.maintitle);
                    viewHolder_link.subtitle     = (TextView) convertView.findViewById(R.id.subtitle);
                    viewHolder_link.ItemRightarrow      = (ImageView) convertView.findViewById(R.id.ItemRightarrow);
                    convertView.setTag(viewHolder_link);

                    if (mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        viewHolder_link.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        viewHolder_link.subtitle.setGravity(Gravity.LEFT);
                    }
                    viewHolder_link.maintitle.setText(mList.get(position).maintitle);
                    viewHolder_link.subtitle.setText(mList.get(position).subtitle);
                    // Unlike linkname rows, link rows tie the arrow to editenabled.
                    if (editenabled) {
                        viewHolder_link.ItemRightarrow.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder_link.ItemRightarrow.setVisibility(View.INVISIBLE);
                    }
                    break;
            }


        } else {
            // Reuse path: the cached holder is rebound with the current item's data, so no
            // findViewById runs.
            switch (type) {
                case 0:
                    viewHolder_grey_divider = (ViewHolder_grey_divider) convertView.getTag();
                    viewHolder_grey_divider.maintitle.setText(mList.get(position).maintitle);
                    break;
                case 1:
                    viewHolder_pic = (ViewHolder_pic) convertView.getTag();
                    viewHolder_pic.maintitle.setText(mList.get(position).maintitle);
                    viewHolder_pic.subtitle.setText(mList.get(position).subtitle);
                    viewHolder_pic.subItemIcon.setImageBitmap(mList.get(position).subItemIcon);
                    viewHolder_pic.row = mList.get(position).row;

                    viewHolder_pic.subItemIcon.setTag(viewHolder_pic);
                    // A new listener replaces the one left from the view's previous binding; the
                    // click behaviour is the same as in the inflate path.
                    viewHolder_pic.subItemIcon.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.w("头像被点击了", "headicon");
                            ViewHolder_pic tag = (ViewHolder_pic) v.getTag();
                            myApp.rzpictype = 0;
                            int is_geren;
                            if (m_fuwuhao_renzhengActivity.is_geren_fuwuhao()) {
                                is_geren = 0;
                                if (tag.row == 5) myApp.rzpictype = 1;
                                if (tag.row == 6) myApp.rzpictype = 2;
                                if (tag.row == 7) myApp.rzpictype = 3;
                                if (tag.row == 8) myApp.rzpictype = 4;
                            } else {
                                is_geren = 1;
                                if (tag.row == 13) myApp.rzpictype = 1;
                                if (tag.row == 14) myApp.rzpictype = 2;
                                if (tag.row == 16) myApp.rzpictype = 3;
                                if (tag.row == 17) myApp.rzpictype = 4;
                            }
                            int[] location = new int[2];
                            Intent intent = new Intent(m_fuwuhao_renzhengActivity, SpaceImageFuWuHaoRZActivity.class);
                            v.getLocationOnScreen(location);
                            intent.putExtra("locationX", location[0]);
                            intent.putExtra("locationY", location[1]);
                            intent.putExtra("width", v.getWidth());
                            intent.putExtra("height", v.getHeight());
                            intent.putExtra("is_geren", is_geren);
                            m_fuwuhao_renzhengActivity.startActivity(intent);
                            m_fuwuhao_renzhengActivity.overridePendingTransition(0, 0);
                        }
                    });
                    // Rechecked on reuse because editenabled may differ from when this view was
                    // inflated.
                    if (editenabled) {
                        viewHolder_pic.ItemRightarrow.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder_pic.ItemRightarrow.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:

                    viewHolder_linkname = (ViewHolder_linkname) convertView.getTag();

                    // The alignment is rechecked because a reused view may still carry the
                    // previous item's gravity.
                    if (mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        viewHolder_linkname.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        viewHolder_linkname.subtitle.setGravity(Gravity.LEFT);
                    }
                    viewHolder_linkname.maintitle.setText(mList.get(position).maintitle);
                    viewHolder_linkname.subtitle.setText(mList.get(position).subtitle);
                    break;
                case 3:
                    viewHolder_link = (ViewHolder_link) convertView.getTag();
                    if (mList.get(position).subtitle.equals(mContext.getString(R.string.user_not_set))) {
                        viewHolder_link.subtitle.setGravity(Gravity.RIGHT);
                    } else {
                        viewHolder_link.subtitle.setGravity(Gravity.LEFT);
                    }
                    viewHolder_link.maintitle.setText(mList.get(position).maintitle);
                    viewHolder_link.subtitle.setText(mList.get(position).subtitle);
                    if (editenabled) {
                        viewHolder_link.ItemRightarrow.setVisibility(View.VISIBLE);
                    }else{
                        viewHolder_link.ItemRightarrow.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

        }
        // Returns either the newly inflated view or the rebound recycled one, with its holder kept
        // as the tag for the next reuse.
        return convertView;


    }


    /**
     * Holder for divider rows; it caches the title view so reuse skips the lookup.
     */
    public static class ViewHolder_grey_divider {
        public TextView maintitle;
        public int row;
    }

    /**
     * Holder for picture rows; row is written on every bind and read by the icon's click listener
     * to pick rzpictype.
     */
    public static class ViewHolder_pic {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView subItemIcon;
        public ImageView ItemRightarrow;
        public int row;
    }

    /**
     * Holder for plain link rows, cached as the tag of type-3 views.
     */
    public static class ViewHolder_link {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
        public int row;
    }

    /**
     * Holder for linkname rows, cached as the tag of type-2 views.
     */
    public static class ViewHolder_linkname {
        public TextView maintitle;
        public TextView subtitle;
        public ImageView ItemRightarrow;
        public int row;
    }

}
