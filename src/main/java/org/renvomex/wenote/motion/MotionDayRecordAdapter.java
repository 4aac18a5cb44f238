/*
 * Turns a list of motion records into swipeable rows. Each row shows an activity-type icon, the
 * time since the record, the distance (plus steps for type "3"), and pace, duration and calorie
 * text. The adapter keeps its own copy of the records, so its owner must call updateListView after
 * each change. Row taps and the swipe-out delete button read the row position from view tags. They
 * then call back into the day-record activity or the app's main activity.
 */
package org.renvomex.wenote.motion;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.renvomex.utils.StringUtils;
import org.renvomex.utils.widget.SwipeLayout;
import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.WechatAdapter;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class MotionDayRecordAdapter extends BaseAdapter implements SwipeLayout.OnSwipeStateChangeListener {

    public App myApp;

    /**
     * Must be set before the first getView, because rows use it for string resources and to open a
     * record's chart.
     */
    public MotionDayRecordActivity motionDayRecordActivity;

    private Context mContext;
    private List<MotionRecord> mList;

    /**
     * Copies the given list instead of keeping a reference to it; a null list gives an empty
     * adapter.
     */
    public MotionDayRecordAdapter(Context context, List<MotionRecord> list) {
        myApp = (App) context.getApplicationContext();
        mContext = context;
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            if(mList!=null){
                mList.clear();
            }
            mList=null;
            mList = new ArrayList<>();
            mList.addAll(list);
        }
    }

    /**
     * Replaces the internal copy with the given list's contents (empty on null) and redraws the
     * list.
     */
    public void updateListView(List<MotionRecord> list) {
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            if(mList!=null){
                mList.clear();
            }
            mList=null;
            mList = new ArrayList<>();
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one row's views so a recycled row skips findViewById. It is stored as the row view's
     * tag.
     */
    public static class ViewHolder {

        public LinearLayout chatcontent;
        public RoundCornerImageView mainItemIcon;
        public TextView badgeValue;
        public TextView badge;

        public TextView maintitle;
        public TextView timetitle;
        public TextView subtitle;
        public ImageView messageswimage;

        private TextView tvDelete;//删除按钮
        private TextView tvZhiDing;//置顶按钮
        private SwipeLayout swipeLayout;//滑动控件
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
    public View getView(final int position, View v, ViewGroup parent) {
        final ViewHolder holder;

        final MotionRecord motionRecord = mList.get(position);

        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_motion_day_record, null);

            holder.chatcontent = (LinearLayout) v.findViewById(R.id.chatcontent);
            holder.mainItemIcon = (RoundCornerImageView) v.findViewById(R.id.mainItemIcon);
            holder.badgeValue = (TextView) v.findViewById(R.id.badgeValue);
            holder.badge = (TextView) v.findViewById(R.id.badge);
            holder.maintitle = (TextView) v.findViewById(R.id.maintitle);
            holder.timetitle = (TextView) v.findViewById(R.id.timetitle);
            holder.subtitle = (TextView) v.findViewById(R.id.subtitle);
            holder.messageswimage = (ImageView) v.findViewById(R.id.messageswimage);

            holder.tvDelete = (TextView) v.findViewById(R.id.tv_delete);
            holder.tvZhiDing = (TextView) v.findViewById(R.id.tv_zhiding);
            holder.swipeLayout = (SwipeLayout) v.findViewById(R.id.swipelayout);

            holder.swipeLayout.setTag(position);
            holder.swipeLayout.setOnSwipeStateChangeListener(this);

            // Positions travel in view tags because the click listeners are created once per row
            // view. Each listener must act on whatever position the row currently shows.
            holder.chatcontent.setTag(position);
            holder.chatcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int mposition = (int)v.getTag();
                    Log.w("item被点击","item被点击="+mposition);
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();

                    // The tag already holds an index into the records, so no header offset is
                    // subtracted here.
                    motionDayRecordActivity.gotothesubactivity(mposition);

                }
            });

            holder.tvDelete.setTag(position);
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int mposition = (int)v.getTag();
                    Log.w("删除","删除="+mposition);

                    MotionRecord motionRecord=mList.get(mposition);
                    // Deletion goes to the main activity. The row stays until this adapter
                    // receives an updated list through updateListView.
                    myApp.mainActivity.delete_MotionRecord(motionRecord);

                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    SwipeLayoutManager.getInstance().clearCurrentLayout();
                }
            });

            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
            // Reused rows keep their listeners, and only the position tags are refreshed.
            holder.chatcontent.setTag(position);
            holder.tvDelete.setTag(position);
        }

        //-------开始加载数据

        if (motionRecord.motiontype.equals("0")) {
            // Type codes "0" to "3" pick the walk, ride, outdoor run and indoor run icons; any
            // other code sets no icon.
            holder.mainItemIcon.setImageResource(R.drawable.icon_walk);
        }
        if (motionRecord.motiontype.equals("1")) {
            holder.mainItemIcon.setImageResource(R.drawable.icon_ride);
        }
        if (motionRecord.motiontype.equals("2")) {
            holder.mainItemIcon.setImageResource(R.drawable.icon_outdoor_run);
        }
        if (motionRecord.motiontype.equals("3")) {
            holder.mainItemIcon.setImageResource(R.drawable.icon_indoor_run);
        }

        holder.badgeValue.setVisibility(View.INVISIBLE);

        // A null builddate is written back as "0" so the parse below always gets a string. The
        // value is read as a long timestamp for the relative-time text.
        if(motionRecord.builddate==null){
            motionRecord.builddate="0";
        }
        long betime=Long.parseLong(motionRecord.builddate);
        holder.timetitle.setText(StringUtils.distanceTimeWithBeforeTime(mContext,betime));

        String txt_main="";

        // Type "3" adds the step count, parsed as a double and truncated to an int. For example,
        // distance "2.5" and steps "3104.0" give "2.5", the km text, then "(3104", the step text
        // and ")".
        if(motionRecord.motiontype.equals("3")){
            //如果是室内跑步，则要显示步数

            txt_main=motionRecord.distance+motionDayRecordActivity.getString(R.string.motion_km)+"("+(int)(1.0*Double.valueOf(motionRecord.stepnumber))+motionDayRecordActivity.getString(R.string.motion_step_number)+")";
        }else{
            txt_main=motionRecord.distance+motionDayRecordActivity.getString(R.string.motion_km);
        }

        holder.maintitle.setText(txt_main);


        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // Formatting in GMT with no offset makes the pattern show elapsed time. Duration is stored
        // in seconds, so 3725 becomes 3725000 ms and shows "01:02:05".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String duration=formatter.format(1000*Long.valueOf(motionRecord.duration));


        String txt_sub=motionDayRecordActivity.getString(R.string.motion_pace)+": "+motionRecord.distribution+" "+motionDayRecordActivity.getString(R.string.motion_time)+": "+duration+" "+motionDayRecordActivity.getString(R.string.motion_calorie)+": "+motionRecord.calorie;

        holder.subtitle.setText(txt_sub);

        holder.messageswimage.setVisibility(View.INVISIBLE);

        //-----完成加载数据

        return v;

    }

    /**
     * Strips spaces, carriage returns and line feeds; for example, "a b\r\n" becomes "ab". Tabs
     * and other whitespace are kept.
     */
    public String removeSpaceAndNewline(String strs) {

        strs = strs.replace(" ", "");
        strs = strs.replace("\r", "");
        strs = strs.replace("\n", "");
        return strs;
    }


    /**
     * 显示badge number
     */
    private void setBadgeNumber(ViewHolder viewHolder, Integer badgeNumber) {
        // Numbers above 99 show an ellipsis instead. Zero hides the badge, and any other value
        // shows it.
        if (badgeNumber > 99) {
            viewHolder.badgeValue.setText("···");
        } else {
            viewHolder.badgeValue.setText(badgeNumber.toString());
        }
        viewHolder.badgeValue.setGravity(Gravity.CENTER);
        if (badgeNumber != 0) {
            viewHolder.badgeValue.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeValue.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shows the badge view of a WechatAdapter row when the number is nonzero and hides it for
     * zero.
     */
    private void setBadge(WechatAdapter.ViewHolder viewHolder, Integer badgeNumber) {
        if (badgeNumber != 0) {
            viewHolder.badge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badge.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onOpen(Object as) {

    }

    @Override
    public void onClose(Object as) {

    }


}
