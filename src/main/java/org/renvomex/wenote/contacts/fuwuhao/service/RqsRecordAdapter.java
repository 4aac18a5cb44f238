/*
 * Feeds a ListView with one swipeable row per RequestService, showing the sender's small head
 * icon, nickname, service item, creation date and postscript. The content area and the two swipe
 * actions store their row position in view tags. On a click, each one closes the open swipe row
 * through the SwipeLayoutManager singleton, then calls gotothesubactivity, chexiao_RequestService
 * or delete_RequestService on pRqsRecordActivity. That field must be set before the list is first
 * drawn, because getView uses it for every row.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renvomex.utils.widget.SwipeLayout;
import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

/**
 * 数据适配器
 */
public class RqsRecordAdapter extends BaseAdapter
        implements SwipeLayout.OnSwipeStateChangeListener {
    /**
     * Back reference used by getView for head icons and by the row click handlers; it must be set
     * before the adapter is drawn.
     */
    public RqsRecordActivity pRqsRecordActivity;
    private Context mContext;
    private OrderButtonClickListener mListener;
    private List<RequestService> mList;

    /**
     * A null list is replaced by an empty one, so getCount does not fail; a non-null list is kept
     * by reference, not copied.
     */
    public RqsRecordAdapter(Context context, List<RequestService> list, OrderButtonClickListener listener) {
        mContext = context;
        if (list == null) {
            this.mList = new ArrayList<RequestService>();
        } else {
            this.mList = list;
        }
        mListener = listener;
    }

    /**
     * 用来更新 listview的方法
     */
    public void updateListView(List<RequestService> list) {
        // Applies the same null handling as the constructor, then notifyDataSetChanged redraws the
        // visible rows.
        if (list == null) {
            this.mList = new ArrayList<RequestService>();
        } else {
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
        // The id is just the position, so it changes when items shift.
        return position;
    }
    public static class ViewHolder {
        public TextView maintitle;
        public TextView xmtitle;
        public TextView datetitle;
        public RoundCornerImageView mainItemIcon;
        public TextView subtitle;
        public Button button;
        private TextView tvZhiDing;
        private TextView tvDelete;
        public RelativeLayout rqscontent;
        private SwipeLayout swipeLayout;


    }

    /**
     * Reads the Integer position from the clicked view's tag and passes it to myOnClick; a missing
     * or non-Integer tag makes the cast or the unboxing throw.
     */
    public static abstract class OrderButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myOnClick((Integer) v.getTag(), v);
        }

        public abstract void myOnClick(int position, View v);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RequestService recordrequest  = mList.get(position);
        ViewHolder holder;
        // Listeners are created only when a row view is first inflated and read the position from
        // the tag at click time. When a view is recycled for another position, the else branch
        // only refreshes the tags.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rqs_record_swipe, null);

            holder.rqscontent = (RelativeLayout) convertView.findViewById(R.id.rqscontent);
            holder.mainItemIcon = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
            holder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
            holder.xmtitle = (TextView) convertView.findViewById(R.id.xmtitle);
            holder.datetitle = (TextView) convertView.findViewById(R.id.datetitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.button = (Button) convertView.findViewById(R.id.ItemRightButton);

            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.tvZhiDing = (TextView) convertView.findViewById(R.id.tv_zhiding);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipelayout);
            holder.swipeLayout.setTag(position);
            // This adapter receives the row's open and close events, which it ignores.
            holder.swipeLayout.setOnSwipeStateChangeListener(this);


            holder.rqscontent.setTag(position);
            holder.rqscontent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int mposition = (int) v.getTag();
                    Log.w("item被点击", "item被点击=" + mposition);
                    // Closes whichever row is swiped open and clears the manager's record of it
                    // before going to the detail screen.
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();

                    pRqsRecordActivity.gotothesubactivity(mposition);

                }
            });



            holder.tvZhiDing.setTag(position);
            holder.tvZhiDing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int mposition = (int) v.getTag();

                    Log.w("撤销", "撤销=" + mposition);
                    // The item is looked up at click time, so it comes from whatever list
                    // updateListView last installed.
                    RequestService item = (RequestService)mList.get(mposition);
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();

                    pRqsRecordActivity.chexiao_RequestService(item);
                }
            });

            holder.tvDelete.setTag(position);
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int mposition = (int) v.getTag();

                    Log.w("删除", "删除=" + mposition);
                    RequestService item = (RequestService)mList.get(mposition);
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();

                    pRqsRecordActivity.delete_RequestService(item);
                }
            });


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.rqscontent.setTag(position);



            holder.tvZhiDing.setTag(position);


            holder.tvDelete.setTag(position);

        }

        // The button gets the shared listener and its position but is hidden, so it never shows in
        // these rows.
        holder.button.setOnClickListener(mListener);

        holder.button.setTag(position);
        holder.button.setVisibility(View.GONE);

        // The head icon comes from the activity, looked up by the record's senderid.
        holder.mainItemIcon.setImageBitmap(pRqsRecordActivity.get_wsuser_headiconsmall(mList.get(position).senderid));
        DecimalFormat df = new DecimalFormat("#####.#");

        String mmaintitle_value = "";
        String xmtitle_value ="";
        String mdatetitle_value = "";
        String subtitle_value = "";

        // A null nickname, or one made only of spaces and line breaks, falls back to user_not_set.
        if (  mList.get(position).nickname != null) {
            if (removeSpaceAndNewline(mList.get(position).nickname).length() == 0) {
                mmaintitle_value = mContext.getString(R.string.user_not_set);


            } else {
                mmaintitle_value = mList.get(position).nickname;


            }
        } else {
            mmaintitle_value =mContext.getString(R.string.user_not_set);

        }

        // bak1 is appended right after the item label with no separator.
        xmtitle_value = mContext.getString(R.string.requestserviceitem)+mList.get(position).bak1;

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        // builddate is parsed as milliseconds since the epoch, and non-numeric text throws. For
        // example, "1000" gives 70/01/01 00:00:01 in UTC, formatted in the device's time zone.
        long lTime = Long.parseLong(mList.get(position).builddate) + 0;
        Date date = new Date(lTime);
        mdatetitle_value = mContext.getString(R.string.creatdate)+sDateFormat.format(date);


        subtitle_value =     mContext.getString(R.string.requestservicepostscript2)+mList.get(position).postscript;




        holder.maintitle.setText(mmaintitle_value);
        holder.xmtitle.setText(xmtitle_value);
        holder.datetitle.setText(mdatetitle_value);
        holder.subtitle.setText(subtitle_value);


        return convertView;

    }

    /**
     * Applies the same stripping as the detail activity, removing spaces, CR and LF; for example
     * "\r\n" becomes "" and so counts as blank.
     */
    public String removeSpaceAndNewline( String str)
    {
        String tempstr = str.replace(" ", "");
        str = tempstr.replace("\r", "");
        tempstr = str.replace("\n", "");
        return  tempstr;
    }


    /**
     * Returns true for any service whose renzheng is not "1"; for "1" it is true only if shangbiao
     * is non-null and not blank. For example, renzheng "1" with shangbiao " " gives false, and
     * renzheng "0" gives true. renzheng must be non-null.
     */
    public boolean is_display_shangbiao( FuWuHao afuwuhao){

        boolean isshow = false;

        if (afuwuhao.renzheng.equals("1")) {  //服务号已认证


            if (afuwuhao.shangbiao == null) {

            } else {
                if (  removeSpaceAndNewline(afuwuhao.shangbiao).length()== 0) {

                } else {
                    isshow = true;

                }

            }

        } else {
            //未认证的服务号
            isshow = true;
        }

        return  isshow;


    }

    /**
     * Required by OnSwipeStateChangeListener; open and close events are not acted on here.
     */
    @Override
    public void onOpen(Object value) {

    }

    @Override
    public void onClose(Object value) {

    }
}
