/*
 * Adapter that shows one day's motion records as swipeable list rows, each with a type icon,
 * relative creation time, distance title and a pace, duration and calorie subtitle. It keeps its
 * own copy of the records, which only the constructor and updateListView replace. It uses the
 * public motionDayRecordActivity field for strings and row navigation, so that field must be set
 * before the list draws. Tapping a row's content closes any open swipe item and opens the record
 * through the activity; tapping the swipe's delete button passes the record to the main activity
 * for deletion. Click handlers read the row index from view tags refreshed on every bind.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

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

public class MeterMotionDayRecordAdapter extends BaseAdapter implements SwipeLayout.OnSwipeStateChangeListener
{
    private Context mContext;
    /**
     * Adapter-owned copy of the records; it is never null after construction, so getCount is 0 for
     * a null input list.
     */
    private List<MeterMotionRecord> mList;
    public App myApp;
    /**
     * Must be assigned by the owner before rows are drawn or clicked: getView reads its strings,
     * and content clicks call its gotothesubactivity.
     */
    public MeterMotionDayRecordActivity motionDayRecordActivity;

    /**
     * Copies the given records into a new list, so later changes to the caller's list are not seen
     * until updateListView; a null list gives an empty adapter.
     */
    public MeterMotionDayRecordAdapter(Context context, List<MeterMotionRecord> list)
    {
        myApp = (App) context.getApplicationContext();
        this.mContext = context;
        if (list == null) {
            mList = new ArrayList<>();
        }
        else {
            if (mList != null) {
                mList.clear();
            }
            mList = null;
            mList = new ArrayList<>();
            mList.addAll(list);
        }
    }

    /**
     * Replaces the records with a copy of the given list, or an empty list for null, then asks the
     * ListView to redraw.
     */
    public void updateListView(List<MeterMotionRecord> list)
    {
        if (list == null) {
            mList = new ArrayList<>();
        }
        else {
            if (mList != null) {
                mList.clear();
            }
            mList = null;
            mList = new ArrayList<>();
            mList.addAll(list);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        MeterMotionRecord mhi = mList.get(position);
        // A fresh row is inflated and its listeners attached once; recycled rows keep those
        // listeners, so they look up the row index from the view tag rather than capturing
        // position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_motion_day_record, null);
            holder.chatcontent     =(LinearLayout) convertView.findViewById(R.id.chatcontent);
            holder.mainItemIcon    = (RoundCornerImageView) convertView.findViewById(R.id.mainItemIcon);
            holder.badgeValue = (TextView) convertView.findViewById(R.id.badgeValue);
            holder.badge = (TextView) convertView.findViewById(R.id.badge);
            holder.maintitle = (TextView) convertView.findViewById(R.id.maintitle);
            holder.timetitle = (TextView) convertView.findViewById(R.id.timetitle);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            holder.messageswimage = (ImageView) convertView.findViewById(R.id.messageswimage);
            holder.tvDelete     = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.tvZhiDing    = (TextView) convertView.findViewById(R.id.tv_zhiding);
            holder.swipeLayout  = (SwipeLayout) convertView.findViewById(R.id.swipelayout);
            holder.swipeLayout.setTag(position);
            holder.swipeLayout.setOnSwipeStateChangeListener(this);

            holder.chatcontent.setTag(position);
            holder.chatcontent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the position of the latest bind, which is the row currently
                    // shown.
                    int mposition = (int) view.getTag();
                    Log.w("item被点击","item被点击="+mposition);
                    SwipeLayoutManager.getInstance().closeCurrentLayout(); // 关闭已经打开的Item
                    SwipeLayoutManager.getInstance().clearCurrentLayout(); // 清除打开的Item
                    motionDayRecordActivity.gotothesubactivity(mposition);
                }
            });
            holder.tvDelete.setTag(position);
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int mposition = (int) view.getTag();
                    Log.w("删除","删除="+mposition);
                    // 获取数据
                    MeterMotionRecord motionRecord = mList.get(mposition);
                    // Deletion is delegated; this adapter's list only changes when updateListView
                    // is called with new data.
                    myApp.mainActivity.delete_MeterMotionRecord(motionRecord);
                    // 关闭布局
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                    // 清除当前布局
                    SwipeLayoutManager.getInstance().clearCurrentLayout();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Rebinding a recycled row must retarget both click tags to the new position, or
            // clicks would act on the record that first used this view.
            holder.chatcontent.setTag(position);
            holder.tvDelete.setTag(position);
        }
        // The checks are separate ifs, but at most one code can match, so each record gets one
        // icon.
        if (mhi.motiontype.equals("0")) {
            holder.mainItemIcon.setImageResource(R.drawable.icon_walk);
        }
        if (mhi.motiontype.equals("1")) {
            holder.mainItemIcon.setImageResource(R.drawable.icon_ride);
        }
        if (mhi.motiontype.equals("2")) {
            holder.mainItemIcon.setImageResource(R.drawable.icon_outdoor_run_meter);
        }
        if (mhi.motiontype.equals("3")) {
            holder.mainItemIcon.setImageResource(R.drawable.icon_indoor_run);
        }

        // Hidden on every bind so a recycled view never shows a badge in this list.
        holder.badgeValue.setVisibility(View.INVISIBLE);

        long betime=0;
        // A missing builddate is treated as 0 and written back into the record; a non-numeric
        // value makes parseLong throw NumberFormatException.
        if (mhi.builddate==null)  mhi.builddate="0";
        betime=Long.parseLong(mhi.builddate);
        String sst= StringUtils.distanceTimeWithBeforeTime(mContext,betime);
        holder.timetitle.setText(sst);

        String maintitle="";
        // Only indoor runs, type 3, add the step count after the distance; e.g. distance "2.5" and
        // stepnumber "3120.6" give 2.5, the km string, then (3120 and the step string), the cast
        // dropping the fraction.
        if (mhi.motiontype.equals("3"))
        {
            int stepnumber=(int) ( 1.0 * Double.valueOf(mhi.stepnumber));
            maintitle=mhi.distance+motionDayRecordActivity.getString(R.string.motion_km)+"("+stepnumber+motionDayRecordActivity.getString(R.string.motion_step_number)+")";
        }
        else
        {
            maintitle=mhi.distance+motionDayRecordActivity.getString(R.string.motion_km);
        }

        holder.maintitle.setText(maintitle);

        // Formatting the duration as a time in GMT prints elapsed seconds as HH:mm:ss with no
        // local offset; e.g. duration "3725" becomes 3,725,000 ms and prints 01:02:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = formatter.format(Long.valueOf(Long.valueOf(mhi.duration)*1000));
        String subtitle=motionDayRecordActivity.getString(R.string.motion_pace)+": "+ mhi.distribution+ " "+ motionDayRecordActivity.getString(R.string.motion_time)+": " + hms+ " "+ motionDayRecordActivity.getString(R.string.motion_calorie)+": " +mhi.calorie;
        holder.subtitle.setText(subtitle);

        holder.messageswimage.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Strips spaces, carriage returns and line feeds but not tabs; e.g. " a b\r\n" gives "ab".
     */
    public String removeSpaceAndNewline(String str)
    {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }

    /**
     * Shows the count, or a three-dot mark above 99 (e.g. 150), and hides the badge for 0 while
     * still setting its text to "0".
     */
    private void setBadgeNumber(ViewHolder holder,Integer number)
    {
        if ((Integer) number > 99)
            holder.badgeValue.setText("···");
        else
            holder.badgeValue.setText(number.toString());
        holder.badgeValue.setGravity(Gravity.CENTER);

        if ((Integer) number != 0)
            holder.badgeValue.setVisibility(View.VISIBLE);
        else
            holder.badgeValue.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the dot badge of a WechatAdapter row for any non-zero number and hides it for 0.
     */
    private void setBadge(WechatAdapter.ViewHolder holder,Integer number)
    {
        if ((Integer) number != 0)
            holder.badge.setVisibility(View.VISIBLE);
        else
            holder.badge.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onOpen(Object tag) { // tag 是 swipeLayout 的 Tag，即 position
    }

    @Override
    public void onClose(Object tag) {
    }

    /**
     * Caches a row's child views; stored as the row view's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public LinearLayout chatcontent;
        public TextView badgeValue;
        public TextView badge;
        public RoundCornerImageView mainItemIcon;
        public TextView maintitle;
        public TextView timetitle;
        public TextView subtitle;
        public ImageView messageswimage;
        private TextView tvDelete;
        private TextView tvZhiDing;
        private SwipeLayout swipeLayout;
    }

}
