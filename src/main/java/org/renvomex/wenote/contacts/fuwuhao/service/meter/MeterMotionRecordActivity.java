/*
 * Shows one month of motion records for the current user and service account. It reads that
 * month's rows from the local database, sums distance per day, marks days with distance on the
 * calendar, fills the monthly totals, and draws a daily column chart and a pie chart of distance
 * bands. All refreshing goes through reload_data, which onCreate, onMonthChange and a local
 * broadcast call. Its steps must run in order, because each one reads the lists and map the step
 * before it filled. A boom menu saves a screenshot of the scroll view to the gallery after a
 * storage permission check, opens a yearly report, or deletes the shown month after confirmation.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AAOptionsConstructor;
import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AACrosshair;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAItemStyle;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AALabels;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPie;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAStyle;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AATitle;
import com.example.anan.AAChartCore.AAChartCoreLib.AATools.AAColor;
import com.example.anan.AAChartCore.AAChartCoreLib.AATools.AAGradientColor;
import com.example.anan.AAChartCore.AAChartCoreLib.AATools.AALinearGradientDirection;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListenerAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.createQRImage;
import org.renvomex.wenote.App;
import org.renvomex.wenote.FullScreenVideoView;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.motion.EnglishWeekBar;

/**
 * Registers itself as the calendar view's select, year and month listener, and as the
 * EasyPermissions callback target, so both call back into this activity.
 */
public class MeterMotionRecordActivity extends Activity  implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener,
        CalendarView.OnMonthChangeListener ,EasyPermissions.PermissionCallbacks {
    /**
     * The application object supplies the database, UserID, the current service account through
     * mChatActivity.fuwuhao, mainActivity for deletion and webpageaddress for the QR frame.
     */
    public App myApp;
    private BoomMenuButton bmb;
    private ImageView titlebar_left;
    private LinearLayout titlebar;
    private TextView titlebar_title;
    public Context mcontext;
    public TextView wpmotion_type,wpmotion_date;
    private TextView mapmotion_distance,mapmotion_pace,mapmotion_time,mapmotion_calorie;
    /**
     * True only when the locale language ends with "zh". It decides whether lunar text is shown
     * and which calendar item height and week bar are used.
     */
    private boolean displayLunar;

    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextLunar;
    RelativeLayout mRelativeTool;
    /**
     * Year shown in the calendar header. It is updated on each selection and used when the year
     * selector is opened.
     */
    private int mYear;
    CalendarView mCalendarView;
    TextView mTextCurrentDay;
    CalendarLayout mCalendarLayout;
    /**
     * The month currently displayed, with a 1-based month. It is set in onCreate and onMonthChange
     * and read by the chart subtitles, the header date, deletion, the annual report and broadcast
     * reloads.
     */
    private int mCalendarYear,mCalendarMonth;
    /**
     * Calendar markers keyed by each Calendar's toString. load_data rebuilds it from scratch for
     * every month.
     */
    public Map<String, Calendar> motionmap;
    /**
     * Rows of the displayed month as read by read_motionRecord_month_data. They are the source for
     * both the daily totals and the monthly totals.
     */
    public ArrayList<MeterMotionRecord> motionRecord_month_datas;
    /**
     * One entry per day of the month, where index 0 is day 1. An entry is null when that day's
     * summed distance is zero, otherwise a Float rounded to two decimals.
     */
    public ArrayList<Object> motionRecord_day_datas;
    /**
     * Day labels "1" to "n", parallel to motionRecord_day_datas, used as the column chart's x-axis
     * categories.
     */
    public ArrayList<String> motionRecord_days;
    /**
     * Pie chart data as two-element [band label, day count] lists. Only bands that hold at least
     * one day are added.
     */
    public ArrayList<Object> motionRecord_month_tongji;
    private ScrollView mscrollView;
    /**
     * Selects the year-month subtitle format used in both charts.
     */
    public boolean isChineseLanguage;
    public AAChartView AAChartView_dayly,AAChartView_monthsly;
    public LinearLayout aaChartView_dayly,aaChartView_monthsly;
    private FullScreenVideoView mVideoView;

    /**
     * Registered in onCreate for the action "MeterMontionRecordChanged" and unregistered in
     * onDestroy, so any local broadcast with that action refreshes the screen.
     */
    private BroadcastReceiver MeterMontionRecordChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String Command = intent.getStringExtra("Command");
            String Wsucmsgid = intent.getStringExtra("Wsucmsgid");

                // Reloads the month currently shown in mCalendarYear and mCalendarMonth, whatever
                // extras the intent carries.
                reload_data(mCalendarYear,mCalendarMonth);


        }
    };

    //权限申请回调接口
    private CheckPermListener mListener;

    //动态申请权限
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        // Kept in a field because, when a request is needed, the action runs later from
        // onPermissionsAllGranted rather than from here.
        mListener = listener;
        // If every permission is already held, the action runs at once and no request is made.
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            // Request code 123; the rationale text comes from the given string resource.
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    //权限申请结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the results to EasyPermissions, which reports back through the onPermissions
        // callbacks on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 申请权限回调接口
     */
    public interface CheckPermListener {
        //权限通过后的回调方法
        void superPermission();
    }


    //权限申请成功
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Runs the action stored by the last checkPermission call, such as the screenshot save from
     * Save_to_album.
     */
    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null) {
            mListener.superPermission();
        }
    }

    //权限申请失败
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the denied permissions to EasyPermissions together with the tip, settings and
        // cancel string resources.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

     /**
      * Empties the day, band, marker and month lists that the charts and calendar read, then
      * closes the screen. It is called from the title bar's left button.
      */
     private void exit(){
         if (motionRecord_month_datas!=null) motionRecord_month_datas.clear();
         motionRecord_day_datas.clear();
         motionmap.clear();
         motionRecord_days.clear();
         motionRecord_month_tongji.clear();
         finish();
    }

    //获取这个月有多少天
    private int getNumberOfDaysInMonth(int year, int month) {
        // Create a calendar object and set year and month
        java.util.Calendar mycal = java.util.Calendar.getInstance();
        // The day is set to 1 before the year and month. Otherwise, with today being the 31st, a
        // 30-day target month would roll into the next month and the wrong maximum would be
        // returned.
        mycal.set(java.util.Calendar.DAY_OF_MONTH, 1);
        mycal.set(java.util.Calendar.YEAR, year);
        // Callers pass a 1-based month while java.util.Calendar months start at 0. For example,
        // year 2024 and month 2 become index 1, which gives 29 days.
        mycal.set(java.util.Calendar.MONTH, month-1);
        // Get the number of days in that month
        int daysInMonth = mycal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        return daysInMonth;
    }

    /**
     * The order is required. The row list feeds the per-day totals, those feed the markers and
     * band counts, and update_plateview_data then draws charts from all of them.
     */
    private void reload_data(int year,int month){
        read_motionRecord_month_data(""+year,""+month);
        jisuan_motionRecord_day_datas(year,month);
        load_data(year,month);
        update_plateview_data();
    }

    /**
     * Fills the four total fields, the header date and both charts from the current lists. A row
     * whose distance, duration or calorie text is not a number makes its parse throw.
     */
    private void update_plateview_data(){
        double total_distance=0;
        long total_time=0;
        double total_caluli=0;
        for(MeterMotionRecord motionRecord : motionRecord_month_datas)
        {
            total_distance+=Double.valueOf(motionRecord.distance);
            total_time+=Long.valueOf(motionRecord.duration);
            total_caluli+=Double.valueOf(motionRecord.calorie);
        }
        // Two decimals, e.g. a total of 12.3 shows as "12.30" and no records show "0.00".
        DecimalFormat df = new DecimalFormat("#0.00");
        String str = df.format(total_distance);

        mapmotion_distance.setText(str);

        // Pace is total seconds divided by total distance, split into minutes and seconds. For
        // example, 1800 s over 5.0 gives 360, so fen is 6 and miao is 0, shown as "6'0" because
        // seconds are not zero-padded.
        if (total_time>0){
            int distribution=(int) (total_time/total_distance);
            int fen=(int) (distribution/60.0);
            int miao=(int) (distribution%60.0);
            String fm=fen+"'"+miao;
            mapmotion_pace.setText(fm);
        }else{
            // With no recorded time the pace shows the fixed text "0'00".
            mapmotion_pace.setText("0'00");
        }

        // Seconds are turned into milliseconds and formatted in GMT, so no local offset is added.
        // Whole hours are prefixed separately, so totals of 24 hours or more do not wrap. For
        // example, 3725 s shows 01:02:05 and 90000 s shows 25:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = String.format("%02d:", total_time/3600) + formatter.format(total_time*1000);
        mapmotion_time.setText(hms);

        // Calories keep one decimal, e.g. 250.46 shows as "250.5".
        DecimalFormat ddf = new DecimalFormat("#0.0");
        String sstr = ddf.format(total_caluli);
        mapmotion_calorie.setText(sstr);

        int year=mCalendarYear;
        int month=mCalendarMonth;
        // Header date as year/month without padding, e.g. "2024/3".
        String ssstr=year+"/"+month;
        wpmotion_date.setText(ssstr);

        // Chart options are rebuilt on each reload, so they pick up the freshly filled day lists
        // and band counts.
        AAOptions aaOptions=configure_DataLabels_XAXis_YAxis_Legend_Style();//配置Y轴坐标数字和 图例样式
        AAChartView_dayly=findViewById(R.id.AAChartView_dayly);
        AAChartView_dayly.aa_drawChartWithChartOptions(aaOptions);

        //饼图
        aaOptions=adjustPieChartTitleAndDataLabelFontStyle();
        AAChartView_monthsly=findViewById(R.id.AAChartView_monthsly);
        AAChartView_monthsly.aa_drawChartWithChartOptions(aaOptions);
    }

    /**
     * Takes a 1-based day. A null entry or an out-of-range day throws inside the try and leaves
     * distance at 0, so the day counts as having no motion.
     */
    private boolean is_motion_day(int day){
        float distance=0;
        try{
            distance=(float)motionRecord_day_datas.get(day-1);
        }catch (Exception e)
        {

        }
        return distance>0?true:false;
    }

    //点击某一天
    private void calendar_didSelectDate(int year ,int month,int day){
        // Logs the tapped date. Only days whose summed distance is above zero open the day screen.
        Log.w("年月日=",year+"年"+month+ getString(R.string.montion_yue)+day+ getString(R.string.montion_day));
        if (is_motion_day(day)){
            Log.w("这一天有运动记录","这一天有运动记录");
            // The day screen receives year, month and day as int extras.
            Intent intent =new Intent();
            intent.putExtra("year",year);
            intent.putExtra("month",month);
            intent.putExtra("day",day);
            intent.setClass(this, MeterMotionDayRecordActivity.class);
            this.startActivity(intent);
        }else{
            // The resource text must contain the literal markers "mon" and "day". They are
            // replaced in that order with the month and day numbers.
            String recostr= getString(R.string.meter_motion_norecord);
            recostr=recostr.replace("mon",""+month);
            recostr=recostr.replace("day",""+day);
            String title = getString(R.string.notice);
            String msg = recostr;
            displaymsg(title,msg);


        }

    }

    /**
     * Turns motionRecord_day_datas into calendar markers and distance-band counts. It must run
     * after jisuan_motionRecord_day_datas for the same month.
     */
    private void load_data(int year,int month) {
        // Both outputs are cleared first so that markers and bands from the previous month do not
        // carry over.
        motionmap.clear();

        motionRecord_month_tongji.clear();


        int distance0km=0;
        int distance5km=0;
        int distance10km=0;
        int distance20km=0;
        int distance30km=0;
        int distance40km=0;
        int distance50km=0;
        int distance60km=0;
        int distance70km=0;
        int distance80km=0;
        int distance90km=0;
        int distance100km=0;
        int distance150km=0;
        int distance200km=0;
        int distance300km=0;
        int distance400km=0;
        int distance500km=0;
        int distance600km=0;

        for (int i=0;i<motionRecord_day_datas.size();i++) {
            float distance=0;
            try{
                // Null entries for days without distance throw on the cast here and leave distance
                // at 0.
                distance=(float)motionRecord_day_datas.get(i);
            }catch (Exception e)
            {

            }



            // Only days with distance get a marker. The key is the toString of one Calendar and
            // the value is a second one built with the same arguments.
            if (distance>0) {
                 motionmap.put(getSchemeCalendar(year, month, (i+1), 0xFF4A9B56,"多").toString(),
                        getSchemeCalendar(year, month, (i+1), 0xFF4A9B56, "多"));
            }

            // Each day falls into exactly one band for any distance of zero or more. Ranges
            // include their upper bound, e.g. 5.0 counts as 5KM, 5.01 as 10KM and 12 as 20KM, and
            // anything above 500 counts as 600KM. Days with no records land in 0KM, so a 30-day
            // month with runs of 3.2 and 12.5 on two days gives 0KM 28, 5KM 1 and 20KM 1.
            float mdistance=distance;
            if (mdistance==0) distance0km++;
            if (mdistance>0&mdistance<=5.0) distance5km++;
            if (mdistance>5.0&mdistance<=10.0) distance10km++;
            if (mdistance>10.0&mdistance<=20.0) distance20km++;
            if (mdistance>20.0&mdistance<=30.0) distance30km++;
            if (mdistance>30.0&mdistance<=40.0) distance40km++;
            if (mdistance>40.0&mdistance<=50.0) distance50km++;
            if (mdistance>50.0&mdistance<=60.0) distance60km++;
            if (mdistance>60.0&mdistance<=70.0) distance70km++;
            if (mdistance>70.0&mdistance<=80.0) distance80km++;
            if (mdistance>80.0&mdistance<=90.0) distance90km++;
            if (mdistance>90.0&mdistance<=100.0) distance100km++;
            if (mdistance>100.0&mdistance<=150.0) distance150km++;
            if (mdistance>150.0&mdistance<=200.0) distance200km++;
            if (mdistance>200.0&mdistance<=300.0) distance300km++;
            if (mdistance>300.0&mdistance<=400.0) distance400km++;
            if (mdistance>400.0&mdistance<=500.0) distance500km++;
            if (mdistance>500.0) distance600km++;

        }

        // Bands are appended in ascending order as [label, count] pairs and empty bands are
        // skipped. The label names the band's upper bound, except 600KM, which holds everything
        // above 500.
        if (distance0km>0) {
            String key="0KM";
            List list = Arrays.asList(key, distance0km);
            motionRecord_month_tongji.add(list);
        }
        if (distance5km>0) {
            String key="5KM";
            List list = Arrays.asList(key, distance5km);
            motionRecord_month_tongji.add(list);
        }
        if (distance10km>0) {
            String key="10KM";
            List list = Arrays.asList(key, distance10km);
            motionRecord_month_tongji.add(list);
        }
        if (distance20km>0) {
            String key="20KM";
            List list = Arrays.asList(key, distance20km);
            motionRecord_month_tongji.add(list);
        }
        if (distance30km>0) {
            String key="30KM";
            List list = Arrays.asList(key, distance30km);
            motionRecord_month_tongji.add(list);
        }
        if (distance40km>0) {
            String key="40KM";
            List list = Arrays.asList(key, distance40km);
            motionRecord_month_tongji.add(list);
        }
        if (distance50km>0) {
            String key="50KM";
            List list = Arrays.asList(key, distance50km);
            motionRecord_month_tongji.add(list);
        }
        if (distance60km>0) {
            String key="60KM";
            List list = Arrays.asList(key, distance60km);
            motionRecord_month_tongji.add(list);
        }

        if (distance70km>0) {
            String key="70KM";
            List list = Arrays.asList(key, distance70km);
            motionRecord_month_tongji.add(list);
        }
        if (distance80km>0) {
            String key="80KM";
            List list = Arrays.asList(key, distance80km);
            motionRecord_month_tongji.add(list);
        }

        if (distance90km>0) {
            String key="90KM";
            List list = Arrays.asList(key, distance90km);
            motionRecord_month_tongji.add(list);
        }
        if (distance100km>0) {
            String key="100KM";
            List list = Arrays.asList(key, distance100km);
            motionRecord_month_tongji.add(list);
        }
        if (distance150km>0) {
            String key="150KM";
            List list = Arrays.asList(key, distance150km);
            motionRecord_month_tongji.add(list);
        }
        if (distance200km>0) {
            String key="200KM";
            List list = Arrays.asList(key, distance200km);
            motionRecord_month_tongji.add(list);
        }
        if (distance300km>0) {
            String key="300KM";
            List list = Arrays.asList(key, distance300km);
            motionRecord_month_tongji.add(list);
        }
        if (distance400km>0) {
            String key="400KM";
            List list = Arrays.asList(key, distance400km);
            motionRecord_month_tongji.add(list);
        }
        if (distance500km>0) {
            String key="500KM";
            List list = Arrays.asList(key, distance500km);
            motionRecord_month_tongji.add(list);
        }
        if (distance600km>0) {
            String key="600KM";
            List list = Arrays.asList(key, distance600km);
            motionRecord_month_tongji.add(list);
        }
        // Hands the rebuilt markers to the calendar view so that only this month's motion days are
        // marked.
        mCalendarView.setSchemeDate(motionmap);
    }

    /**
     * Builds one total per day of the month, plus a matching label list, from
     * motionRecord_month_datas.
     */
    private void jisuan_motionRecord_day_datas(int year,int month){

        motionRecord_day_datas.clear();
        motionRecord_days.clear();
        int days=getNumberOfDaysInMonth(year,month);

        // Every day from 1 to the month's length gets an entry, so list index i holds day i+1 even
        // for days without records.
        for (int i=1;i<=days;i++)
        {
            float distance=0;
            for(MeterMotionRecord motionRecord : motionRecord_month_datas)
            {
                // A record belongs to day i when bak3 equals the plain number text. "7" matches
                // day 7 but "07" would not. All records of the month are scanned once per day.
                if(motionRecord.bak3.equals(""+i)){
                    distance+=Float.valueOf(motionRecord.distance);
                }
            }
            if (distance==0){
                // Null rather than 0 marks a day without distance. is_motion_day and load_data
                // both read a null entry as 0.
                motionRecord_day_datas.add(null);
            }else{
                // Locale.US keeps a dot as decimal separator so Float.parseFloat can read the
                // result back, e.g. 3.14159 becomes "3.14" and then 3.14f.
                DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                String str = df.format(distance);
                motionRecord_day_datas.add(Float.parseFloat(str));
            }


            motionRecord_days.add(""+i);
        }
    }

    /**
     * Replaces motionRecord_month_datas with every wsmotionmeter row for the current service
     * account, user, year and month.
     */
    private void read_motionRecord_month_data(String year,String month){
        motionRecord_month_datas.clear();
        // 1:查询返回结果
        Cursor cur = null;
        try {
            // Passing null columns returns all table columns in table order. The selection
            // arguments are plain strings, so the month must be stored unpadded, e.g. "3" rather
            // than "03".
            cur = myApp.database.query(
                    "wsmotionmeter",
                    null,
                    "bak4=? and userid=? and bak1=? and bak2=?",
                    new String[] {myApp.mChatActivity.fuwuhao.fuwuhaoid,myApp.UserID,year,month},
                    null, null, null,null);
            // Columns are read by position, so the indexes below depend on the table's column
            // order. Column 7 is not read.
            while (cur.moveToNext()) {
                MeterMotionRecord motionRecord = new MeterMotionRecord();
                motionRecord.requestService=new RequestService();

                motionRecord.userid=cur.getString(0);
                motionRecord.builddate=cur.getString(1);

                motionRecord.motiontype=cur.getString(2);
                motionRecord.startlongitude=cur.getString(3);
                motionRecord.startlatitude=cur.getString(4);
                motionRecord.endlongitude=cur.getString(5);
                motionRecord.endtlatitude=cur.getString(6);

                motionRecord.distance=cur.getString(8);
                motionRecord.duration=cur.getString(9);
                motionRecord.starttime=cur.getString(10);
                motionRecord.endtime=cur.getString(11);
                motionRecord.calorie=cur.getString(12);
                motionRecord.speed=cur.getString(13);
                motionRecord.distribution=cur.getString(14);
                motionRecord.startelevation=cur.getString(15);
                motionRecord.endelevation=cur.getString(16);
                motionRecord.heartrate=cur.getString(17);
                motionRecord.respiratoryrate=cur.getString(18);
                motionRecord.stepnumber=cur.getString(19);

                motionRecord.bak1=cur.getString(20);
                motionRecord.bak2=cur.getString(21);
                motionRecord.bak3=cur.getString(22);
                motionRecord.bak4=cur.getString(23);
                motionRecord.bak5=cur.getString(24);

                motionRecord.requestService.senderid=cur.getString(25);
                motionRecord.requestService.nickname=cur.getString(26);
                motionRecord.requestService.areacode=cur.getString(27);
                motionRecord.requestService.mobilephone=cur.getString(28);
                motionRecord.requestService.longitude=cur.getString(29);
                motionRecord.requestService.latitude=cur.getString(30);

                motionRecord.requestService.startlongitude=cur.getString(31);
                motionRecord.requestService.startlatitude=cur.getString(32);
                motionRecord.requestService.startaddresstitle=cur.getString(33);
                motionRecord.requestService.startaddressname=cur.getString(34);
                motionRecord.requestService.endlongitude=cur.getString(35);
                motionRecord.requestService.endlatitude=cur.getString(36);
                motionRecord.requestService.endaddresstitle=cur.getString(37);
                motionRecord.requestService.endaddressname=cur.getString(38);
                motionRecord.requestService.builddate=cur.getString(39);
                motionRecord.requestService.keyword=cur.getString(40);
                motionRecord.requestService.postscript=cur.getString(41);
                motionRecord.requestService.maxrnum=cur.getString(42);
                motionRecord.requestService.receiverfuwuhaoids=cur.getString(43);

                motionRecord.requestService.bak=cur.getString(44);
                motionRecord.requestService.xiaofei=cur.getString(45);
                motionRecord.requestService.jiedanid=cur.getString(46);
                motionRecord.requestService.isvalid=cur.getString(47);
                motionRecord.requestService.bak0=cur.getString(48);
                motionRecord.requestService.bak1=cur.getString(49);
                motionRecord.requestService.bak2=cur.getString(50);
                motionRecord.requestService.bak3=cur.getString(51);
                motionRecord.requestService.bak4=cur.getString(52);
                motionRecord.requestService.bak5=cur.getString(53);
                motionRecord.requestService.bak6=cur.getString(54);
                motionRecord.requestService.bak7=cur.getString(55);
                motionRecord.requestService.bak8=cur.getString(56);
                motionRecord.requestService.bak9=cur.getString(57);
                motionRecord.requestService.bak10=cur.getString(58);

                motionRecord.kefu_senderid=cur.getString(59);
                motionRecord.kefu_nickname=cur.getString(60);
                motionRecord.kefu_user_areacode=cur.getString(61);
                motionRecord.kefu_user_tel=cur.getString(62);
                motionRecord.kefu_longitude=cur.getString(63);
                motionRecord.kefu_latitude=cur.getString(64);

                motionRecord.kefubak1=cur.getString(65);
                motionRecord.kefubak2=cur.getString(66);
                motionRecord.kefubak3=cur.getString(67);
                motionRecord.kefubak4=cur.getString(68);
                motionRecord.kefubak5=cur.getString(69);

                motionRecord.isbillcreate=cur.getString(70);

                motionRecord_month_datas.add(motionRecord);
            }

        } catch (SQLException e) {// 捕获异常

        }

        // The cursor is closed after reading. An SQLException is caught silently and leaves
        // whatever rows were added before it.
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Sets up state, views, the menu, the QR frame and the calendar, then loads the current month
     * and starts listening for record changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_record_meter);
        myApp=((App) this.getApplication());

        // Any language code ending in "zh" turns on both Chinese subtitles and the lunar calendar
        // display.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
        {
            isChineseLanguage=true;
            displayLunar=true;
        }
        else
        {
            isChineseLanguage=false;
            displayLunar=false;
        }

        // The collections are created before initView and the first reload, because reload_data
        // clears and fills them.
        motionRecord_month_datas=new ArrayList<MeterMotionRecord>();
        motionRecord_day_datas=new ArrayList<Object>();
        motionmap=new HashMap<>();
        motionRecord_days=new ArrayList<String>();
        motionRecord_month_tongji=new ArrayList<>();


        mscrollView=findViewById(R.id.scrollView);

        wpmotion_type=(TextView)findViewById(R.id.wpmotion_type);
        wpmotion_date=(TextView)findViewById(R.id.wpmotion_date);
        mapmotion_distance=(TextView)findViewById(R.id.mapmotion_distance);
        mapmotion_pace=(TextView)findViewById(R.id.mapmotion_pace);
        mapmotion_time=(TextView)findViewById(R.id.mapmotion_time);
        mapmotion_calorie=(TextView)findViewById(R.id.mapmotion_calorie);


        titlebar=findViewById(R.id.titlebar);
        titlebar_left=findViewById(R.id.titlebar_left);
        titlebar_title=findViewById(R.id.titlebar_title);

        // Buttons are added in the order screenshot, annual report, delete month; changeBoomButton
        // relies on indexes 0, 1 and 2 following that order.
        bmb=findViewById(R.id.bmb);
        assert bmb != null;
        bmb.setButtonEnum(ButtonEnum.Ham);

        HamButton.Builder builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion_meter)
                .normalTextRes(R.string.motion_photo)
                .subNormalTextRes(R.string.motion_photosub)
                .pieceColor(Color.WHITE);
        bmb.addBuilder(builder);
        HamButton.Builder builder1 = new HamButton.Builder()
                .normalImageRes(R.drawable.motion_meter)
                .normalTextRes(R.string.motion_year_reports)
                .subNormalTextRes(R.string.meter_motion_year_reportsub)
                .pieceColor(Color.WHITE);
        bmb.addBuilder(builder1);

        HamButton.Builder builder2 = new HamButton.Builder()
                .normalImageRes(R.drawable.motion_meter)
                .normalTextRes(R.string.meter_motion_delete)
                .subNormalTextRes(R.string.meter_motion_del_cur_month)
                .pieceColor(Color.WHITE);
        bmb.addBuilder(builder2);

        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });


        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("GoogleService=", "你点击了标题栏左按钮");
                exit();
            }
        });
        // mcontext is also used to unregister the receiver in onDestroy and as the context for the
        // gallery save.
        mcontext=this;

        // initView assigns mCalendarView and the header views, which the calendar calls below
        // need.
        initView();


        // The chart containers get fixed heights of 300 dp and 400 dp, converted to pixels.
        aaChartView_dayly =findViewById(R.id.aaChartView_dayly);
        ViewGroup.LayoutParams para = aaChartView_dayly.getLayoutParams();
        para.height=DisplayUtils.dip2px(300);
        aaChartView_dayly.setLayoutParams(para);

        aaChartView_monthsly =findViewById(R.id.aaChartView_monthsly);
        para = aaChartView_monthsly.getLayoutParams();
        para.height=DisplayUtils.dip2px(400);
        aaChartView_monthsly.setLayoutParams(para);

        // Builds a square image whose side is two fifths of the screen width in dp, e.g. 144 dp on
        // a 360 dp wide screen. It passes the size, density scale, color and myApp.webpageaddress
        // to createQRImage and centres its sweepIV in the erweima frame.
        FrameLayout erweima=(FrameLayout)findViewById(R.id.erweima);
        ImageView imageView=new ImageView(this);
        int color=0xCCE8CF;

        float scale=MeterMotionRecordActivity.this.getResources().getDisplayMetrics().density;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int dpwidth= DisplayUtils.px2dip(this,metric.widthPixels);
        DisplayUtils.px2dip(this,metric.heightPixels);
        int pic_dp_width=(int) (dpwidth*2/5);
        int pic_dp_hight=pic_dp_width;
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;
        String qrstr=myApp.webpageaddress;

        createQRImage qrImageAndroid=new createQRImage(imageView,pic_dp_width,pic_dp_hight,scale,color,qrstr);
        qrImageAndroid.sweepIV.setLayoutParams(params);
        erweima.addView(qrImageAndroid.sweepIV);

        mCalendarView.setFocusable(true);
        mCalendarView.setFocusableInTouchMode(true);
        mCalendarView.requestFocus();
        // The displayed month is stored before the first reload, because the totals and chart
        // subtitles read these fields.
        mCalendarYear=mCalendarView.getCurYear();
        mCalendarMonth=mCalendarView.getCurMonth();
        reload_data(mCalendarView.getCurYear(),mCalendarView.getCurMonth());
        // The receiver is registered only after the first load, so a broadcast always finds the
        // lists and views initialised.
        LocalBroadcastManager.getInstance(this ).registerReceiver(MeterMontionRecordChanged, new IntentFilter("MeterMontionRecordChanged"));

    }



    @Override
    public void onDestroy() {
        // Unregisters through the same activity context the receiver was registered with in
        // onCreate.
        LocalBroadcastManager.getInstance(mcontext ).unregisterReceiver(MeterMontionRecordChanged);
        super.onDestroy();
    }

    /**
     * Maps the boom menu index to its action, following the order the builders were added in
     * onCreate.
     */
    private void changeBoomButton(int index){
        if (index==0)
        {
            Log.w("bmb_run index = ",""+index);
            Save_to_album();
        }
        else if (index==1)
        {
            Log.w("bmb_run index = ",""+index);
            Motion_AnnualReport();
        }
        else if (index==2){
            Log.w("bmb_run index = ",""+index);
            ask_if_delete_month_records();
        }

    }

    /**
     * Confirmation dialog whose positive button deletes the displayed month's records and whose
     * negative button only logs. Touching outside does not close it.
     */
    public void displaymsg_exit(String title,String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.w("sure", "按下sure键");
                                delete_cur_month_records();

                            }
                        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.
                        OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("cancel", "按下cancel键");
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Fills the "year" and "month" markers in the resource text with the displayed month, then
     * asks for confirmation.
     */
    public void ask_if_delete_month_records(){
        String title = getString(R.string.notice);
        String recostr= getString(R.string.meter_motion_del_month);
        recostr=recostr.replace("year",""+mCalendarYear);
        recostr=recostr.replace("month",""+mCalendarMonth);
        String msg = recostr;
        displaymsg_exit(title,msg);
    }

    /**
     * The message is built only for the log. Deletion is handed to mainActivity with the year and
     * month as strings. This method does not reload; the screen changes only on a later reload
     * such as the MeterMontionRecordChanged broadcast.
     */
    public void delete_cur_month_records(){
        String title = getString(R.string.notice);
        String recostr= getString(R.string.meter_motion_del_month);
        recostr=recostr.replace("year",""+mCalendarYear);
        recostr=recostr.replace("month",""+mCalendarMonth);
        Log.w("month",recostr);
        myApp.mainActivity.delete_MeterMotion_Record(""+mCalendarYear,""+mCalendarMonth);
    }


    /**
     * Captures the whole scroll view and writes it to the gallery, but only once the storage write
     * permission is granted.
     */
    private void Save_to_album(){
        Log.w("保存至相册","保存至相册");
        checkPermission(new MeterMotionRecordActivity.CheckPermListener() {
            @Override
            public void superPermission() {
                Log.w("保存至相册允许","保存至相册允许");

                Bitmap mScrollScreenShot=getScrollScreenShot(((ScrollView)mscrollView));
                saveToSystemGallery(mcontext,mScrollScreenShot);
            }
        }, R.string.perm_album, "android.permission.WRITE_EXTERNAL_STORAGE");

    }

    /**
     * Opens the annual report for the displayed year; only the year is passed.
     */
    private void Motion_AnnualReport(){
        Log.w("运动年报","运动年报");
        Intent intent=new Intent();
        intent.putExtra("year",mCalendarYear);
        intent.setClass(this, MeterMotionAnnualReportActivity.class);
        this.startActivity(intent);
    }

    /**
     * Information dialog with a single OK button that only dismisses it.
     */
    public void displaymsg(String title,String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();

        dialog.show();

    }

    //保存文件到指定路径
    public void saveToSystemGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "weipeng");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        // A failed write shows the failure notice and then goes on to the gallery step.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title,msg);
            e.printStackTrace();
        } catch (IOException e) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title,msg);
            e.printStackTrace();
        }
        // 最后通知图库更新
        try {
            // Inserts the saved file into the MediaStore image collection under its file name and
            // shows the success notice when no exception is thrown.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savesuccess);
            displaymsg(title,msg);
        } catch (FileNotFoundException e) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title,msg);
            e.printStackTrace();
        }
        // Asks the media scanner to scan the saved file's path.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse
                (file.getAbsolutePath())));
    }

    //滚动视图截屏
    public Bitmap getScrollScreenShot(ScrollView view) {
        if (view == null) {
            return null;
        }
        int height = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            height += view.getChildAt(i).getHeight();
        }
        if (height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the daily column chart. Categories come from motionRecord_days and values from
     * motionRecord_day_datas, so both must already describe the same month.
     */
    private AAOptions configure_DataLabels_XAXis_YAxis_Legend_Style() {




        Map backgroundColorGradientColor = AAGradientColor.linearGradient(
                AALinearGradientDirection.ToBottom,
                "#ffffff", "#ffffff");

        Map fillColorGradientColor = (Map) AAGradientColor.linearGradient(
                AALinearGradientDirection.ToTop,
                "#28C76F", "#81FBB8");

        // The subtitle shows the year and month as year, motion_year text, month and motion_month
        // text in Chinese, or as e.g. "2024-3" otherwise.
        String nianyue="";
        if (isChineseLanguage){
            nianyue= mCalendarYear + getString(R.string.motion_year) + mCalendarMonth + getString(R.string.motion_month);
        }else{
            nianyue= mCalendarYear + "-" + mCalendarMonth ;
        }
        String str=getString(R.string.meter_motion_daylyjilu);
        if (isChineseLanguage){
        }
        String subtitle="<span style=color:#1E90FF;font-weight:thin;font-size:13px>"+nianyue+"</span>  <br>"+" <span style=color:#A9A9A9;font-weight:thin;font-size:10px>"+str+"</span>";

        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")
                .title("")
                .subtitle(subtitle)
                .backgroundColor(backgroundColorGradientColor)
                .yAxisVisible(true)
                .yAxisTitle("")

                .categories(motionRecord_days.toArray(new String[motionRecord_days.size()]))
                .markerRadius(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name(getString(R.string.motion_distance))
                                .color(AAGradientColor.deepSeaColor())
                                .lineWidth(2f)
                                .fillColor(fillColorGradientColor)
                                .data(motionRecord_day_datas.toArray(new Object[motionRecord_day_datas.size()]))
                });

        // Builds the base options from the model, then adjusts data labels, axes, title, y-axis
        // label format and legend.
        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);
        aaOptions.plotOptions.column

                .dataLabels(new AADataLabels()
                        .enabled(true)
                        .style(new AAStyle()
                                .color(AAColor.grayColor())
                                .fontSize(14f)
                                .fontWeight("thin")
                                .textOutline("0px 0px contrast")
                        )
                );

        // The same crosshair and label styles are shared by both axes.
        AACrosshair aaCrosshair = new AACrosshair()
                .dashStyle("LongDashDot")
                .color(AAColor.grayColor())
                .width(1f);
        AALabels aaLabels = new AALabels()
                .useHTML(true)
                .style(new AAStyle()
                        .fontSize(10f)
                        .fontWeight("bold")
                        .color(AAColor.grayColor()));
        aaOptions.yAxis
                        .opposite(false)
                        .tickWidth(2f)
                        .lineWidth(1.5f)
                        .lineColor(AAColor.grayColor())
                        .gridLineWidth(0f)
                        .crosshair(aaCrosshair)
                        .labels(aaLabels);


        aaOptions.xAxis
                .tickWidth(2f)
                .lineWidth(1.5f)
                .lineColor(AAColor.grayColor())
                .crosshair(aaCrosshair)
                .labels(aaLabels);


        AATitle aaTitle=new AATitle()
                .text(getString(R.string.motion_day_report))
                .align("left")
                .style(new AAStyle()
                .color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);

        // Assigned after the earlier labels call on yAxis, so the y-axis ends up with this
        // formatter, which prints each tick as its value followed by Km, e.g. 10Km.
        AALabels aaYAxisLabels = new AALabels()
                .formatter("function () {\n" +
                        "        let yValue = this.value;\n" +
                        "        return this.value + \"Km\"\n" +
                        "    }");
        aaOptions.yAxis
                .labels(aaYAxisLabels);






        // The legend is turned off because the chart has a single series.
        aaOptions.legend.enabled(false)
                .itemStyle(new AAItemStyle().color(AAColor.grayColor()).fontSize(13f).fontWeight("thin"));
        return aaOptions;
    }

    /**
     * Builds the monthly distance-band donut from motionRecord_month_tongji. Slice sizes are the
     * day counts, and labels show each band's name and share to one decimal, e.g. 28 and 2 days
     * show 93.3% and 6.7%.
     */
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle() {

        String nianyue="";
        if (isChineseLanguage){
            nianyue= mCalendarYear + getString(R.string.motion_year) + mCalendarMonth + getString(R.string.motion_month);
        }else{
            nianyue= mCalendarYear + "-" + mCalendarMonth ;
        }
        String str=getString(R.string.meter_motion_zhanbi);
        if (isChineseLanguage){
        }
        String subtitle="<span style=color:#1E90FF;font-weight:thin;font-size:13px>"+nianyue+"</span>  <br>"+" <span style=color:#A9A9A9;font-weight:thin;font-size:10px>"+str+"</span>";



        AAChartModel aaChartModel = new AAChartModel()
                .chartType("pie")//图表类型
                .backgroundColor("#ffffff")
                .title("")//图表主标题
                .subtitle(subtitle)//图表副标题
                .dataLabelsEnabled(true)//是否直接显示扇形图数据
                .tooltipEnabled(true)//变量对应的值是否显示
                .yAxisTitle("℃")//y轴的变量名
                .series(new AAPie[]{
                        new AAPie()
                                .name("")
                                .innerSize("40%")
                                .dataLabels(new AADataLabels()
                                        .enabled(true)
                                        .useHTML(true)
                                        .distance(10f)
                                        .format("<span style=color:#A9A9A9;font-weight:thin;font-size:10px>{point.name}</span>" +
                                                " <span style=color:#1E90FF;font-weight:bold;font-size:15px>{point.percentage:.1f}</span>" +
                                                "<span style=color:#1E90FF;font-weight:thin;font-size:10px>%</span>"))//扇形上的名称和数据
                                .data(motionRecord_month_tongji.toArray(new Object[motionRecord_month_tongji.size()]))
                        ,
                });


        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        AATitle aaTitle=new AATitle()
                .text(getString(R.string.motion_mon_report))
                .align("left")
                .style(new AAStyle()
                        .color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);


        // Eight slice colors, assigned to slices in data order.
        Object[] colors = {"#1e90ff", "#ef476f", "#ffd066", "#04d69f","#4b2b7f","#87CEFA","#25547c","#fd4800"};
        aaOptions.colors(colors);//图表颜色数组

        return aaOptions;
    }

    /**
     * Builds a donut like the monthly one, but with four fixed data pairs instead of the month's
     * counts. Labels are placed inside the slices, there is a floating legend at the top right and
     * a styled tooltip.
     */
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle2() {
        String nianyue="";
        if (isChineseLanguage){
            nianyue= mCalendarYear + getString(R.string.motion_year) + mCalendarMonth + getString(R.string.motion_month);
        }else{
            nianyue= mCalendarYear + "-" + mCalendarMonth ;
        }
        String str=getString(R.string.meter_motion_zhanbi);
        if (isChineseLanguage){
        }
        String subtitle="<span style=color:#1E90FF;font-weight:thin;font-size:13px>"+nianyue+"</span>  <br>"+" <span style=color:#A9A9A9;font-weight:thin;font-size:10px>"+str+"</span>";



        AAChartModel aaChartModel = new AAChartModel()
                .chartType("pie")//图表类型
                .backgroundColor("#ffffff")
                .title("")//图表主标题
                .subtitle(subtitle)//图表副标题
                .dataLabelsEnabled(true)//是否直接显示扇形图数据
                .tooltipEnabled(true)//变量对应的值是否显示
                .yAxisTitle("℃")//y轴的变量名
                .series(new AAPie[]{
                        new AAPie()
                                .name("")
                                .innerSize("30%")
                                .dataLabels(new AADataLabels()
                                        .enabled(true)
                                        .useHTML(true)
                                        .distance(-40f)
                                        .format("<span style=color:#A9A9A9;font-weight:thin;font-size:10px>{point.name}</span>" +
                                                " <span style=color:#1E90FF;font-weight:bold;font-size:15px>{point.percentage:.1f}</span>" +
                                                "<span style=color:#1E90FF;font-weight:thin;font-size:10px>%</span>"))//扇形上的名称和数据
                                .data(new Object[][]{
                                        { "0KM", 150},
                                        { "5KM", 150},
                                        { "10KM", 15},
                                        { "20KM", 35},
                                })
                        ,
                });


        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        AATitle aaTitle=new AATitle()
                .text(getString(R.string.motion_year_report))
                .align("left")
                .style(new AAStyle()
                        .color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);


        Object[] colors = {"#1e90ff", "#ef476f", "#ffd066", "#04d69f","#4b2b7f","#87CEFA","#25547c","#fd4800"};
        aaOptions.colors(colors);//图表颜色数组
        aaOptions.legend.enabled(true)
                .floating(true)
                .align("right")
                .verticalAlign("top")
                .layout("vertical")//布局
                .itemStyle(new AAItemStyle().color(AAColor.grayColor()).fontSize(13f).fontWeight("thin"));

        aaOptions.tooltip
                .enabled(true)
                .style(new AAStyle()
                        .color("#FFD700")
                        .fontSize(12f)
                );

        return aaOptions;
    }

    /**
     * Binds the calendar header views and calendar, wires the header and today buttons, registers
     * the listeners and applies the lunar or English display.
     */
    protected void initView() {
        mTextMonthDay = (TextView) findViewById(R.id.tv_month_day);
        mTextYear = (TextView) findViewById(R.id.tv_year);
        mTextLunar = (TextView) findViewById(R.id.tv_lunar);
        mRelativeTool = (RelativeLayout) findViewById(R.id.rl_tool);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mTextCurrentDay = (TextView) findViewById(R.id.tv_current_day);
        // A first tap on a collapsed calendar only expands it. A tap on the expanded calendar
        // opens the year selector for mYear and shows that year in the header.
        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCalendarLayout.isExpand()) {
                    mCalendarLayout.expand();
                    return;
                }
                mCalendarView.showYearSelectLayout(mYear);
                mTextLunar.setVisibility(View.GONE);
                mTextYear.setVisibility(View.GONE);
                mTextMonthDay.setText(String.valueOf(mYear));
            }
        });

        findViewById(R.id.fl_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the calendar back to the current date.
                mCalendarView.scrollToCurrent();
            }
        });

        // Assigned here but only read inside the click handler above, which runs after initView
        // returns.
        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);

        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(mCalendarView.getCurMonth() + getString(R.string.montion_yue) + mCalendarView.getCurDay() + getString(R.string.montion_day));
        mTextLunar.setText(getString(R.string.montion_today));
        mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));

        //以下代码决定是否显示农历日历
        mCalendarView.set_displayLunar(displayLunar);
        mCalendarView.set_mCalendarItemHeight(this,displayLunar);//同时设置了item的高度
        // Without lunar display the lunar line is hidden and the week bar is replaced by
        // EnglishWeekBar.
        if (!displayLunar) {mTextLunar.setVisibility(View.GONE);mCalendarView.setWeekBar(EnglishWeekBar.class);}
    }

    /**
     * Marks nine fixed days of the current month with sample colors and texts and applies them in
     * place of any existing markers.
     */
    protected void initData() {
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();
        Map<String, Calendar> map = new HashMap<>();

        map.put(getSchemeCalendar(year, month, 3, 0xFF40db25,"假").toString(),
                getSchemeCalendar(year, month, 3, 0xFF40db25, "假"));
        map.put(getSchemeCalendar(year, month, 6, 0xFFe69138,"事").toString(),
                getSchemeCalendar(year, month, 6, 0xFFe69138, "事"));
        map.put(getSchemeCalendar(year, month, 9, 0xFFdf1356,"议").toString(),
                getSchemeCalendar(year, month, 9, 0xFFdf1356, "议"));
        map.put(getSchemeCalendar(year, month, 13, 0xFFedc56d,"记").toString(),
                getSchemeCalendar(year, month, 13, 0xFFedc56d, "记"));
        map.put(getSchemeCalendar(year, month, 14, 0xFFedc56d,"记").toString(),
                getSchemeCalendar(year, month, 14, 0xFFedc56d, "记"));
        map.put(getSchemeCalendar(year, month, 15, 0xFFaacc44,"假").toString(),
                getSchemeCalendar(year, month, 15, 0xFFaacc44, "假"));
        map.put(getSchemeCalendar(year, month, 18, 0xFFbc13f0,"记").toString(),
                getSchemeCalendar(year, month, 18, 0xFFbc13f0, "记"));
        map.put(getSchemeCalendar(year, month, 25, 0xFF13acf0,"假").toString(),
                getSchemeCalendar(year, month, 25, 0xFF13acf0, "假"));
        map.put(getSchemeCalendar(year, month, 27, 0xFF13acf0,"多").toString(),
                getSchemeCalendar(year, month, 27, 0xFF13acf0, "多"));





        mCalendarView.setSchemeDate(map);
    }

    /**
     * Creates a calendar view marker for one date with a scheme color and text, plus three extra
     * schemes. Its toString is the map key that load_data and initData use.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    /**
     * Updates the header for every selection. Only selections reported with isClick true go on to
     * calendar_didSelectDate, so other selections change the header and nothing else.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        if (displayLunar) {
            mTextLunar.setVisibility(View.VISIBLE);
            mTextLunar.setText(calendar.getLunar());
        }else {
            mTextLunar.setVisibility(View.GONE);
        }
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + getString(R.string.montion_yue) + calendar.getDay()+ getString(R.string.montion_day));
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mYear = calendar.getYear();

        if (isClick){
            Log.w("年月日=",calendar.getYear()+"年"+calendar.getMonth()+ getString(R.string.montion_yue)+calendar.getDay()+ getString(R.string.montion_day));
            calendar_didSelectDate(calendar.getYear(),calendar.getMonth(),calendar.getDay());
        }
    }



    /**
     * In year view the header shows only the year.
     */
    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }

    /**
     * Stores the new month before reloading, because update_plateview_data and the chart subtitles
     * read mCalendarYear and mCalendarMonth, not the arguments.
     */
    @Override
    public void onMonthChange(int year, int month) {
        Log.w("年月天数=",year+"年"+month+"月天数"+getNumberOfDaysInMonth(year,month));
        mCalendarYear=year;
        mCalendarMonth=month;
        reload_data(year,month);
    }


}
