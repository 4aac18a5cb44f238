/*
 * Shows one user's motion records for a single year as a report page with totals, a month-by-month
 * distance column chart, a donut chart of how many months fall into each distance range, and a QR
 * code. onCreate reads the year from the launching intent, builds the views and starts a worker
 * thread running reload_data. That method fills three lists from the database in a fixed order
 * (year rows, then twelve monthly sums, then range counts). It then posts update_plateview_data to
 * the main thread, which writes the totals and draws both charts from those lists. A local
 * broadcast repeats the same reload, and the floating menu saves a screenshot of the page to the
 * gallery or asks to delete the year's records.
 */
package org.renvomex.wenote.motion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Handler;
import android.os.Looper;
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
import com.kaopiz.kprogresshud.KProgressHUD;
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

/**
 * Implements EasyPermissions.PermissionCallbacks so that the permission results forwarded from
 * onRequestPermissionsResult come back to this activity, which then runs the listener stored by
 * checkPermission.
 */
public class MotionAnnualReportActivity extends Activity implements EasyPermissions.PermissionCallbacks {
    /**
     * Year shown by the report, taken from the "year" intent extra in onCreate; it is 0 when the
     * extra is absent, and every query, title and chart label uses it.
     */
    private int mCalendarYear;
    /**
     * Listener passed to the latest checkPermission call; it is kept here because the grant may
     * arrive later through onPermissionsAllGranted rather than at once.
     */
    private CheckPermListener mListener;
    /**
     * Rows of the wsmotion table for the current user whose bak1 equals the report year, rebuilt
     * on every reload; the monthly sums and the header totals are both derived from it.
     */
    public ArrayList<MotionRecord> motionRecord_year_datas;
    /**
     * Always twelve entries after a reload, one per month from January: a Float distance rounded
     * to two decimals, or null for a month whose sum is zero, so that the column chart leaves that
     * month empty.
     */
    public ArrayList<Object> motionRecord_month_datas;               //月记录数据
    /**
     * Pairs of [range label, month count], such as ["20KM", 3], holding only ranges with at least
     * one month; this list is the data for the donut chart.
     */
    public ArrayList<Object> motionRecord_month_tongji;              //月记录数据统计
    /**
     * Twelve x-axis labels for the column chart, each built from the month number followed by the
     * motion_month string; they stay index-aligned with motionRecord_month_datas.
     */
    public ArrayList<String> motionRecord_months;                    //月记月
    private FullScreenVideoView mVideoView;
    private LinearLayout titlebar;
    private ImageView titlebar_left;
    private TextView titlebar_title;
    public TextView strtitle;
    public App myApp;
    public Context mcontext;
    public TextView wpmotion_type;                   //进行时/结束时/未进行
    public TextView wpmotion_date;                   //日期
    private TextView mapmotion_distance;            //距离
    private TextView mapmotion_pace;                //配速
    private TextView mapmotion_time;                //时间
    private TextView mapmotion_calorie;             //卡路里
    /**
     * The scroll view whose whole content is drawn into the bitmap saved by the first
     * floating-menu item.
     */
    private ScrollView mscrollView;
    /**
     * Spinner shown in onCreate before the first load starts; update_plateview_data dismisses it
     * once both charts have been drawn.
     */
    private KProgressHUD hud;

    /**
     * Floating menu with two buttons; the click index follows the order of the addBuilder calls in
     * onCreate.
     */
    private BoomMenuButton bmb;
    /**
     * Despite its name this view receives the twelve-month column chart, and the monthsly view
     * below receives the distance-range donut.
     */
    public AAChartView AAChartView_dayly;            //天表
    public AAChartView AAChartView_monthsly;            //月表
    /**
     * Container layouts of the two charts; onCreate fixes each height at 400 dp.
     */
    public LinearLayout aaChartView_dayly;           //天布局
    public LinearLayout aaChartView_monthsly;           //月面布局

    public boolean isChineseLanguage;     //语言类型 true 为中文， false 为其他语言


    /***********************
     *************************
     * api > 6.0 Permission *
     **************************
     *************************/

    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        // Stores the listener before checking, so the same callback runs whether the permission is
        // already held (runs now) or is granted after the system dialog (runs from
        // onPermissionsAllGranted).
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null) mListener.superPermission();
        } else {
            // Request code 123 and the rationale text from resString go to EasyPermissions, which
            // reports back through the callbacks below.
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    /**
     * Callback used by checkPermission for the work that needs the permission; only Save_to_album
     * supplies one here.
     */
    public interface CheckPermListener {
        void superPermission();
    }

    // EasyPermissions
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions so that it can call onPermissionsAllGranted
        // or onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A partial grant does nothing; the stored listener runs from onPermissionsAllGranted instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        // Second path to the stored listener, taken when the permission was granted after the
        // system dialog rather than already held.
        if (mListener != null) mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial EasyPermissions gets the perm_tip text and the setting and cancel labels, so a
        // permanently refused permission can lead the user to the app settings screen.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip), R.string.setting, R.string.cancel, null, perms);
    }
    /***********************
     *************************
     * api > 6.0 Permission *
     **************************
     *************************/

    private void exit() {
        // Empties the four report lists before finishing; the other three lists are not
        // null-checked because onCreate creates them before the title-bar button that calls exit
        // can be clicked.
        if (motionRecord_year_datas != null) motionRecord_year_datas.clear();
        motionRecord_month_datas.clear();
        motionRecord_months.clear();
        motionRecord_month_tongji.clear();
        finish();
    }

    /**
     * Runs on a worker thread, from onCreate and from the broadcast receiver; the three steps must
     * run in this order because each one reads the list the previous one filled.
     */
    private void reload_data(int year) {
        read_motionRecord_year_data("" + year);
        jisuan_motionRecord_month_datas(year);
        load_data(year); //统计活动数据

        // The views and the chart views may only be touched on the main thread, so the update is
        // posted to the main looper instead of being run on this worker thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                update_plateview_data();     //更新主页面显示
            }
        });
    }

    /**
     * Sums the year rows into the four header values, writes the year label, then builds the
     * column and donut options from the lists reload_data filled and draws them into the two chart
     * views.
     */
    private void update_plateview_data() {
        double total_distance=0;                   //总距离
        long total_time=0;                    //总时间
        double total_caluli=0;                 //总热量
        // distance and calorie are parsed as doubles and duration as a long, so a duration stored
        // as text such as "12.5" would throw here; an empty year leaves all three totals at zero.
        for (MotionRecord motionRecord : motionRecord_year_datas) {
            total_distance = total_distance + Double.valueOf(motionRecord.distance);      //总距离
            total_time = total_time + Long.valueOf(motionRecord.duration);                //总时间
            total_caluli = total_caluli + Double.valueOf(motionRecord.calorie);           //总热量
        }

        // Two decimals with at least one integer digit, so 0 shows as "0.00" and 12.345 as about
        // "12.35".
        DecimalFormat df = new DecimalFormat("#0.00");
        String str = df.format(total_distance);
        mapmotion_distance.setText(str);

        // Pace is seconds per unit of distance: for 3000 s over 10 km the quotient is 300, which
        // splits into 5 minutes and 0 seconds and shows as "5'0", since the seconds are not
        // padded; with no time at all the fixed "0'00" is shown.
        if (total_time > 0) {
            //配速 = 总时间 / 总距离
            int distribution = (int)(total_time / total_distance);
            int fen = (int)(distribution / 60.0);
            int miao = (int)(distribution % 60.0);

            String fm = fen + "'" + miao;
            mapmotion_pace.setText(fm);
        } else {
            mapmotion_pace.setText("0'00");
        }

        // The total is in seconds. The hours are counted directly so that they go past 24, and the
        // minutes and seconds are formatted as milliseconds past the epoch in GMT so that no local
        // offset is added; for example, 5025 s shows as 01:23:45.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = String.format(Locale.getDefault(), "%02d:", total_time / 3600) + formatter.format(total_time * 1000L);
        mapmotion_time.setText(hms);

        // Calories keep one decimal, e.g. 1234.56 shows as "1234.6".
        DecimalFormat ddf = new DecimalFormat("#0.0");
        String sstr = ddf.format(total_caluli);
        mapmotion_calorie.setText(sstr);

        // Builds the year label as the year number followed by the motion_year string.
        int year = mCalendarYear;
        String ssstr = year + getString(R.string.motion_year);
        wpmotion_date.setText(ssstr);

        // Each options object is built from the current lists at draw time, so this must follow
        // reload_data's three steps; the view fields are looked up again on each update.
        AAOptions aaOptions = configure_DataLabels_XAXis_YAxis_Legend_Style();
        AAChartView_dayly = findViewById(R.id.AAChartView_dayly);
        AAChartView_dayly.aa_drawChartWithChartOptions(aaOptions);

        aaOptions = adjustPieChartTitleAndDataLabelFontStyle2();
        AAChartView_monthsly = findViewById(R.id.AAChartView_monthsly);
        AAChartView_monthsly.aa_drawChartWithChartOptions(aaOptions);

        // Also called after reloads triggered by the broadcast, when the spinner is no longer
        // showing.
        hud.dismiss();
    }

    /**
     * 统计月数据
     */
    private void load_data(int year) {
        // Counts the twelve monthly sums into distance ranges for the donut chart; the list is
        // cleared first so that a reload does not append a second set of pairs.
        motionRecord_month_tongji.clear();

        // One counter per range; each name gives the upper bound of its range, with 0km meaning
        // exactly zero and 1000km meaning anything above 900.
        int distance0km=0;          //0km
        int distance5km=0;          //5km
        int distance10km=0;         //10km
        int distance20km=0;         //20km
        int distance30km=0;         //30km
        int distance40km=0;         //40km
        int distance50km=0;         //50km
        int distance60km=0;         //60km
        int distance70km=0;         //70km
        int distance80km=0;         //80km
        int distance90km=0;         //90km
        int distance100km=0;
        int distance150km=0;
        int distance200km=0;
        int distance300km=0;
        int distance400km=0;
        int distance500km=0;
        int distance600km=0;
        int distance700km=0;
        int distance800km=0;
        int distance900km=0;
        int distance1000km=0;

        // The loop runs over all twelve month entries, so the counters always add up to twelve
        // after a reload.
        for (int i=0; i<motionRecord_month_datas.size(); i++) {
            float distance = 0;
            try {
                // A month stored as null fails to unbox here; the catch leaves distance at 0, so
                // months without records land in the 0KM range.
                distance = (float)motionRecord_month_datas.get(i);
            } catch (Exception e) {

            }

            float mdistance = distance;

            // Zero is its own range; the ranges after it are open at the bottom and closed at the
            // top, so 5.0 counts as 5km and 5.01 as 10km.
            if (mdistance == 0) distance0km++;
            // The non-short-circuit & only evaluates both simple comparisons, and at most one of
            // these tests can be true for a given value.
            if (mdistance <=5 & mdistance>0) {                              //5km
                distance5km++;
            }
            if (mdistance <=10 & mdistance>5) {                              //10km
                distance10km++;
            }
            if (mdistance <= 20  & mdistance>10) {                            //20km
                distance20km++;
            }
            if (mdistance <= 30 & mdistance>20) {                            //30km
                distance30km++;
            }
            if (mdistance <= 40 & mdistance>30) {                            //40km
                distance40km++;
            }
            if (mdistance <= 50 & mdistance>40) {                            //50km
                distance50km++;
            }
            if (mdistance <= 60 & mdistance>50) {                            //60km
                distance60km++;
            }
            if (mdistance <= 70 & mdistance>60) {                            //70km
                distance70km++;
            }
            if (mdistance <= 80 & mdistance>70) {                            //80km
                distance80km++;
            }
            if (mdistance <= 90 & mdistance>80) {                            //90km
                distance90km++;
            }
            // Up to 100 the ranges are 10 wide; above it they widen to 50 up to 200 and then to
            // 100 up to 900.
            if (mdistance <= 100 & mdistance>90) {
                distance100km++;
            }
            if (mdistance <= 150 & mdistance>100) {
                distance150km++;
            }
            if (mdistance <= 200 & mdistance>150) {
                distance200km++;
            }
            if (mdistance <= 300 & mdistance>200) {
                distance300km++;
            }
            if (mdistance <= 400 & mdistance>300) {
                distance400km++;
            }
            if (mdistance <= 500 & mdistance>400) {
                distance500km++;
            }
            if (mdistance <= 600 & mdistance>500) {
                distance600km++;
            }
            if (mdistance <= 700 & mdistance>600) {
                distance700km++;
            }
            if (mdistance <= 800 & mdistance>700) {
                distance800km++;
            }
            if (mdistance <= 900 & mdistance>800) {
                distance900km++;
            }
            // Every value above 900 is counted together and labelled "1000KM".
            if (mdistance > 900) {
                distance1000km++;
            }
        }

        // Only non-empty ranges become pairs, added in ascending order, so with 8 empty months, 3
        // months of 12.5 km and one of 48 km the list is ["0KM",8], ["20KM",3], ["50KM",1].
        if (distance0km > 0) {        //0km
            String key = "0KM";
            List list = Arrays.asList(key, distance0km);
            motionRecord_month_tongji.add(list);
        }
        if (distance5km > 0) {        //5km
            String key = "5KM";
            List list = Arrays.asList(key, distance5km);
            motionRecord_month_tongji.add(list);
        }
        if (distance10km > 0) {       //10km
            String key = "10KM";
            List list = Arrays.asList(key, distance10km);
            motionRecord_month_tongji.add(list);
        }
        if (distance20km > 0) {        //20km
            String key = "20KM";
            List list = Arrays.asList(key, distance20km);
            motionRecord_month_tongji.add(list);
        }
        if (distance30km > 0) {        //30km
            String key = "30KM";
            List list = Arrays.asList(key, distance30km);
            motionRecord_month_tongji.add(list);
        }
        if (distance40km > 0) {        //40km
            String key = "40KM";
            List list = Arrays.asList(key, distance40km);
            motionRecord_month_tongji.add(list);
        }
        if (distance50km > 0) {        //50km
            String key = "50KM";
            List list = Arrays.asList(key, distance50km);
            motionRecord_month_tongji.add(list);
        }
        if (distance60km > 0) {        //60km
            String key = "60KM";
            List list = Arrays.asList(key, distance60km);
            motionRecord_month_tongji.add(list);
        }
        if (distance70km > 0) {        //70km
            String key = "70KM";
            List list = Arrays.asList(key, distance70km);
            motionRecord_month_tongji.add(list);
        }
        if (distance80km > 0) {        //80Km
            String key = "80KM";
            List list = Arrays.asList(key, distance80km);
            motionRecord_month_tongji.add(list);
        }
        if (distance90km > 0) {        //90km
            String key = "90KM";
            List list = Arrays.asList(key, distance90km);
            motionRecord_month_tongji.add(list);
        }
        if (distance100km > 0) {        //100km
            String key = "100KM";
            List list = Arrays.asList(key, distance100km);
            motionRecord_month_tongji.add(list);
        }
        if (distance150km > 0) {        //150
            String key = "150KM";
            List list = Arrays.asList(key, distance150km);
            motionRecord_month_tongji.add(list);
        }
        if (distance200km > 0) {        //200
            String key = "200KM";
            List list = Arrays.asList(key, distance200km);
            motionRecord_month_tongji.add(list);
        }
        if (distance300km > 0) {        //300
            String key = "300KM";
            List list = Arrays.asList(key, distance300km);
            motionRecord_month_tongji.add(list);
        }
        if (distance400km > 0) {        //400
            String key = "400KM";
            List list = Arrays.asList(key, distance400km);
            motionRecord_month_tongji.add(list);
        }
        if (distance500km > 0) {        //500
            String key = "500KM";
            List list = Arrays.asList(key, distance500km);
            motionRecord_month_tongji.add(list);
        }
        if (distance600km > 0) {        //600
            String key = "600KM";
            List list = Arrays.asList(key, distance600km);
            motionRecord_month_tongji.add(list);
        }
        if (distance700km > 0) {        //700
            String key = "700KM";
            List list = Arrays.asList(key, distance700km);
            motionRecord_month_tongji.add(list);
        }
        if (distance800km > 0) {        //800
            String key = "800KM";
            List list = Arrays.asList(key, distance800km);
            motionRecord_month_tongji.add(list);
        }
        if (distance900km > 0) {        //900
            String key = "900KM";
            List<Object> list = Arrays.asList(key, distance900km);
            motionRecord_month_tongji.add(list);
        }
        if (distance1000km > 0) {        //1000
            String key = "1000KM";
            List list = Arrays.asList(key, distance1000km);
            motionRecord_month_tongji.add(list);
        }
    }

    /**
     * 计算月数据
     */
    private void jisuan_motionRecord_month_datas(int year) {
        // Both lists are cleared and then refilled with exactly twelve entries each, keeping the
        // chart's categories and data the same length.
        motionRecord_month_datas.clear();
        motionRecord_months.clear();

        //组合数据
        int days = 12;
        // Months run from 1 to 12; each pass scans every year row, so the work is twelve times the
        // number of records.
        for (int i = 1; i <= days; i++) {
            float distance = 0;           //距离
            for (MotionRecord motionRecord : motionRecord_year_datas) {
                // bak2 must hold the month number written without a leading zero, as "3", because
                // it is compared with "" + i; other spellings match no month.
                if (motionRecord.bak2.equals("" + i)) {
                    distance = distance + Float.valueOf(motionRecord.distance);    //距离
                }
            }

            // Storing null instead of 0 lets the column chart skip the month, and load_data then
            // counts it as 0KM.
            if (distance == 0) {
                motionRecord_month_datas.add(null);
            } else {
                // The US symbols force a '.' decimal separator so Float.parseFloat can read the
                // string back in locales that use a comma; for example 12.3 plus 4.456 gives
                // "16.76", stored as 16.76f.
                DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                String str = df.format(distance);
                motionRecord_month_datas.add(Float.parseFloat(str));
            }
            // Labels are added whether or not the month has data, so category i-1 always names
            // month i.
            motionRecord_months.add(i + getString(R.string.motion_month));     //月(日)
        }
    }

    /**
     * 读取年记录
     */
    private void read_motionRecord_year_data(String year) {
        Cursor cur=null;
        // Emptied first so that a reload replaces the year's rows instead of appending to them.
        motionRecord_year_datas.clear();
        try {
            // Selects every column of wsmotion for the logged-in user whose bak1 equals the year
            // text; the year is bound as a parameter rather than concatenated into the SQL.
            cur = myApp.database.query("wsmotion", null, "userid=? and bak1=?", new String[]{myApp.UserID, year}, null, null, null, null);
            while (cur.moveToNext()) {
                MotionRecord motionRecord = new MotionRecord();
                // Columns are read by position and column 7 is skipped, so these indices depend on
                // the table's column order.
                motionRecord.userid = cur.getString(0);
                motionRecord.builddate = cur.getString(1);
                motionRecord.motiontype = cur.getString(2);                       //活动类型
                motionRecord.startlongitude = cur.getString(3);
                motionRecord.startlatitude = cur.getString(4);
                motionRecord.endlongitude = cur.getString(5);
                motionRecord.endtlatitude = cur.getString(6);
                motionRecord.distance = cur.getString(8);                       //距离
                motionRecord.duration = cur.getString(9);                       //时间
                motionRecord.starttime = cur.getString(10);
                motionRecord.endtime = cur.getString(11);
                motionRecord.calorie = cur.getString(12);                       //大卡
                motionRecord.speed = cur.getString(13);                         //速度
                motionRecord.distribution = cur.getString(14);                  //配速
                motionRecord.startelevation = cur.getString(15);
                motionRecord.endelevation = cur.getString(16);
                motionRecord.heartrate = cur.getString(17);
                motionRecord.respiratoryrate = cur.getString(18);
                motionRecord.stepnumber = cur.getString(19);                    //步数
                // bak1 to bak5 hold the record's year, month, day, hour and minute; bak1 is
                // matched by the query and bak2 by the monthly sums.
                motionRecord.bak1 = cur.getString(20);                          //年
                motionRecord.bak2 = cur.getString(21);                          //月             12个月
                motionRecord.bak3 = cur.getString(22);                          //日
                motionRecord.bak4 = cur.getString(23);                          //时             24个时
                motionRecord.bak5 = cur.getString(24);                          //分钟           60个分钟
                motionRecord_year_datas.add(motionRecord);
            }
        } catch (SQLException e) {

        }
        // A SQLException ends the loop and keeps the rows read so far; the cursor is closed on
        // both paths, and stays null if the query itself threw.
        if (cur != null) cur.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything the worker thread reads, namely the lists, myApp and the views written later
        // on the main thread, is set up before the thread is started at the end of this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_annual_report);
        myApp = (App) this.getApplication();
        // Without a "year" extra the report queries year 0 and shows 0 in its titles.
        mCalendarYear = this.getIntent().getIntExtra("year", 0);
        motionRecord_year_datas = new ArrayList<>();
        motionRecord_month_datas = new ArrayList<>();
        motionRecord_months = new ArrayList<>();
        motionRecord_month_tongji = new ArrayList<>();

        //识别语言
        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Chinese covers any language code ending in "zh"; the flag decides whether the chart
        // subtitles add the motion_year suffix to the year number.
        if (language.endsWith("zh")) {
            isChineseLanguage = true;
        }else {
            isChineseLanguage = false;
        }

        mscrollView = findViewById(R.id.scrollView);
        //运动类型
        wpmotion_type = findViewById(R.id.wpmotion_type);
        //运动时间
        wpmotion_date = findViewById(R.id.wpmotion_date);

        //运动距离
        mapmotion_distance = findViewById(R.id.mapmotion_distance);
        //运动配速
        mapmotion_pace = findViewById(R.id.mapmotion_pace);
        //运动总时间
        mapmotion_time = findViewById(R.id.mapmotion_time);
        //运动消耗热量
        mapmotion_calorie = findViewById(R.id.mapmotion_calorie);

        strtitle= findViewById(R.id.strtitle);
        // Title reads the motion_motion_year_log string followed by the year in parentheses, e.g.
        // "...(2020)" for year 2020.
        String str = getString(R.string.motion_motion_year_log)+"("+mCalendarYear+")";
        strtitle.setText(str);

        titlebar = findViewById(R.id.titlebar);
        titlebar_left = findViewById(R.id.titlebar_left);
        titlebar_title = findViewById(R.id.titlebar_title);

        //悬浮按钮
        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        // Index 0 of the menu is the photo item added first and index 1 is the delete item;
        // changeBoomButton relies on this order.
        assert bmb != null;
        bmb.setButtonEnum(ButtonEnum.Ham);
        HamButton.Builder builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_photo)
                .subNormalTextRes(R.string.motion_photosub)
                .pieceColor(Color.WHITE);
        bmb.addBuilder(builder);

        HamButton.Builder builder1 = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_delete)
                .subNormalTextRes(R.string.motion_del_cur_year)
                .pieceColor(Color.WHITE);
        bmb.addBuilder(builder1);

        // Clicks are forwarded by index to changeBoomButton.
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });

        // The title bar's left button clears the lists and closes the page through exit.
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("GoogleService=","你点击了标题栏左按钮");
                exit();
            }
        });

        // Kept for onDestroy and for Save_to_album's callback, where this would refer to the
        // anonymous class instead of the activity.
        mcontext = this;
        //****************************************************//
        aaChartView_dayly = findViewById(R.id.aaChartView_dayly);
        // Both chart containers get a fixed height of 400 dp converted to pixels, overriding
        // whatever the layout file sets.
        ViewGroup.LayoutParams para = aaChartView_dayly.getLayoutParams();
        para.height = DisplayUtils.dip2px(400f);
        aaChartView_dayly.setLayoutParams(para);

        ////****************************************************//
        aaChartView_monthsly = findViewById(R.id.aaChartView_monthsly);
        para = aaChartView_monthsly.getLayoutParams();
        para.height = DisplayUtils.dip2px(400f);
        aaChartView_monthsly.setLayoutParams(para);

        //加入二维码
        FrameLayout erweima = (FrameLayout)findViewById(R.id.erweima);
        // The QR image view is created here and placed centred in the erweima frame once
        // createQRImage has drawn the code into it.
        ImageView imageView = new ImageView(this);
        int qrcodeColor = 0xcce8cf;
        float scale = this.getResources().getDisplayMetrics().density;
        DisplayMetrics metric = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        //获得dp的宽度
        int dpwidth = DisplayUtils.px2dip(this,metric.widthPixels);
        int dphight = DisplayUtils.px2dip(this,metric.heightPixels);
        // The code is square with a side of two fifths of the screen width in dp, e.g. 144 dp on a
        // 360 dp wide screen; scale turns it back into pixels.
        int pic_dp_width = dpwidth*2/5;
        int pic_dp_hight = pic_dp_width;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        String qrstr = myApp.webpageaddress;
        // The QR content is the App's webpageaddress field.
        createQRImage qrImageAndroid = new  createQRImage(imageView,pic_dp_width,pic_dp_hight,scale,qrcodeColor,qrstr);
        qrImageAndroid.sweepIV.setLayoutParams(params);
        erweima.addView(qrImageAndroid.sweepIV);
        //****************************************************//
        //让标题获得焦点
        strtitle.setFocusable(true);
        strtitle.setFocusableInTouchMode(true);
        // Moves focus onto the title text view when the page is built.
        strtitle.requestFocus();

        // Cancellable, so the user can dismiss the spinner before the first load completes.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        // The database read and the statistics run off the main thread; reload_data posts the view
        // update back when they finish.
        new Thread() {
            @Override
            public void run() {
                super.run();
                reload_data(mCalendarYear);
            }
        }.start();

        // Listens for the local "MontionRecordChanged" action; it must be unregistered with the
        // same receiver in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(MontionRecordChanged, new IntentFilter("MontionRecordChanged"));
    }

    @Override
    public void onDestroy() {
        // Uses mcontext, which onCreate set to this activity, the same context the receiver was
        // registered with.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(MontionRecordChanged);
        super.onDestroy();
    }

    //运动记录改变了
    private BroadcastReceiver MontionRecordChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra("Command");
            String strmsgid = intent.getStringExtra("Wsucmsgid");
            // Every broadcast starts a new worker thread running the full reload, whatever the
            // Command and Wsucmsgid extras carry.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    reload_data(mCalendarYear);
                }
            }.start();
        }
    };

    /**
     * 改变悬浮按钮的内容
     */
    private void changeBoomButton(int index) {
        // Index 0 saves the page image and index 1 asks before deleting the year; index 2 only
        // logs, since onCreate adds just two buttons.
        if (index == 0) {
            Log.w("bmb_run index = ", "" + index);
            Save_to_album();
        } else if (index == 1) {
            Log.w("bmb_run index = ", "" + index);
            ask_if_delete_year_records();
        } else if (index == 2) {
            Log.w("bmb_run index = ", "" + index);
        }
    }

    /**
     * 对话框
     *
     */
    public void displaymsg_exit(String title, String message) {
        // Despite its name this dialog confirms deletion: the positive button calls
        // delete_cur_year_records and the negative one only logs.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("sure", "按下sure键");
                        delete_cur_year_records();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("cancel", "按下cancel键");
                    }
                })
                .create();
        // Touching outside does not close the dialog, so deletion needs an explicit choice of
        // button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 对话框
     *
     */
    public void ask_if_delete_year_records(){
        // The prompt comes from motion_del_year with the year number put in.
        String title = getString(R.string.notice);  //"警告";
        String msg = getString(R.string.motion_del_year);   //"是否确定删除year 的所有活动记录？";
        // String.replace swaps every occurrence of the text "year" in the resource string for the
        // year number, e.g. 2020.
        msg = msg.replace("year", "" + mCalendarYear);
        displaymsg_exit(title, msg);
    }

    public void delete_cur_year_records(){
        String title = getString(R.string.notice);  //"警告";
        String msg = getString(R.string.motion_del_year);   //"是否确定删除year的所有活动记录？";
        msg = msg.replace("year", "" + mCalendarYear);
        Log.w("year", msg);

        // The deletion itself is delegated to the App's mainActivity, with the year as text.
        myApp.mainActivity.delete_Motion_Record("" + mCalendarYear);
    }

    /**
     * 保存到相册
     */
    private void Save_to_album() {
        // Writing the image to external storage needs WRITE_EXTERNAL_STORAGE, so the capture and
        // save run only inside the permission callback.
        Log.w("保存至相册","保存至相册");

        // 检查权限
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                Log.w("保存至相册允许","保存至相册允许");
                // The bitmap is taken at the moment of the grant, so it shows the charts as they
                // are drawn then.
                Bitmap mScrollScreenShot = getScrollScreenShot(mscrollView);
                saveToSystemGallery(mcontext, mScrollScreenShot);
            }
        }, R.string.perm_album, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 运动年报
     */
    private void Motion_AnnualReport() {
        Log.w("运动年报","运动年报");
    }

    /**
     * 对话框
     *
     */
    public void displaymsg(String title, String message) {
        // A one-button message dialog used to report whether saving the image succeeded or failed.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * 保存到手机相册
     *
     * @param context
     * @param bmp
     */
    public void saveToSystemGallery(Context context, Bitmap bmp) {
        // 先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "weipeng");
        // Images go into a "weipeng" folder at the root of external storage, created on first use;
        // mkdir's result is not checked.
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // The current time in milliseconds names the file, so each save gets a new name, such as
        // "1600000000000.jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG at quality 100 keeps the most detail; JPEG has no alpha channel, so transparent
            // areas of the bitmap are not kept.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            // A failed write shows the failure dialog but does not return, so the gallery step
            // below still runs and may show its own dialog.
            String title = getString(R.string.notice);  //"提示";
            String msg = getString(R.string.motion_savefailed);   //保存失败
            displaymsg(title, msg);
            e.printStackTrace();
        } catch (IOException e) {
            String title = getString(R.string.notice);  //"提示";
            String msg = getString(R.string.motion_savefailed);   //保存失败
            displaymsg(title, msg);
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            // Copies the saved file into the system image store with the file name as title and no
            // description, then shows the success dialog; a missing file throws
            // FileNotFoundException and shows the failure dialog instead. A media scan broadcast
            // for the file's path follows both outcomes.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);

            String title = getString(R.string.notice);  //"提示";
            String msg = getString(R.string.motion_savesuccess);   //保存成功
            displaymsg(title, msg);
        } catch (FileNotFoundException e) {
            String title = getString(R.string.notice);  //"提示";
            String msg = getString(R.string.motion_savefailed);   //保存失败
            displaymsg(title, msg);
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getAbsolutePath())));
    }

    /**
     * Returns null when the view is null or its children have no height, otherwise a bitmap as
     * wide as the scroll view and as tall as all of its content.
     */
    public Bitmap getScrollScreenShot(ScrollView view) {
        if (view != null) {
            int h = 0;
            // 合并所有ScrollView子ViewGroup高度
            for (int i = 0; i < view.getChildCount(); i++) {
                // The summed child heights give the full scrolled content height rather than the
                // visible height, so the image covers the whole report.
                h += view.getChildAt(i).getHeight();
            }

            // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 5000 pixel page needs about 21.6 MB.
            if (h > 0) {
                // 创建对应大小的bitmap
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The view draws itself, with its content, onto the canvas backed by the new
                // bitmap.
                view.draw(canvas);
                return bitmap;
            } else return null;
        }
        return null;
    }

    /**
     * Builds the column chart of the twelve monthly distances, so jisuan_motionRecord_month_datas
     * must have filled motionRecord_months and motionRecord_month_datas first.
     */
    private AAOptions configure_DataLabels_XAXis_YAxis_Legend_Style() {
        // Both gradient stops are white, which gives a plain white chart background.
        Map backgroundColorGradientColor = AAGradientColor.linearGradient(AALinearGradientDirection.ToBottom,
                "#ffffff", "#ffffff");


       // Columns are filled with a green gradient that runs from the bottom up.
       Map fillColorGradientColor = AAGradientColor.linearGradient(
            AALinearGradientDirection.ToTop,
            "#28C76F",
            "#81FBB8"
        );

        String str = getString(R.string.motion_monlyjilu);
        String nianyue;
        // Chinese subtitles append the motion_year string to the year number; other languages show
        // the bare number.
        if (isChineseLanguage) {
            nianyue = mCalendarYear + getString(R.string.motion_year);
        }else {
            nianyue = "" + mCalendarYear;
        }

        // The subtitle is HTML: the year in blue 13 px on the first line, and the motion_monlyjilu
        // caption in grey 10 px below the <br>.
        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" +
                nianyue +
                "</span>" +
                "  <br> " +
                "<span style=color:#A9A9A9;font-weight:thin;font-size:10px>" +
                str  +
                "</span>";

        // Categories and data come from the two twelve-entry lists in the same order, so column i
        // shows month i+1; null entries leave the column empty.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("column")
                .title("")
                .subtitle(subtitle)
                .backgroundColor(backgroundColorGradientColor)
                .yAxisVisible(true)
                .yAxisTitle("")
                .categories(motionRecord_months.toArray(new String[motionRecord_months.size()]))
                .markerRadius(0f)
                .series(new AASeriesElement[] {
                        new AASeriesElement()
                                .name(getString(R.string.motion_distance))
                                .color(AAGradientColor.oceanBlueColor())
                                .lineWidth(2.0f)
                                 .fillColor(fillColorGradientColor)
                                .data(
                                        motionRecord_month_datas.toArray(new Object[motionRecord_month_datas.size()])
                                )
                });

        //The chart view object calls the instance object of AAOptions and sets values for it to draw the chart
        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        // Each column shows its value above it in grey 14 px text.
        aaOptions.plotOptions
                .column
                .dataLabels(new AADataLabels()
                        .enabled(true)
                        .style(new AAStyle()
                                .color(AAColor.grayColor())
                                .fontSize(14f)
                                .fontWeight("thin")
                                .textOutline("0px 0px contrast")
                        )
                );

        // One crosshair object and one labels object are shared by both axes, giving them the same
        // dashed grey crosshair and axis-label style.
        AACrosshair aaCrosshair = new AACrosshair()
            .dashStyle("LongDashDot")
            .color(AAColor.grayColor())
            .width(1f);

        AALabels aaLabels = new  AALabels()
                .useHTML(true)
                .style(new AAStyle()
                        .fontSize(10f)
                        .fontWeight("bold")
                        .color(AAColor.grayColor())
                );

        // The y axis stays on the left with no grid lines; its labels are replaced further down by
        // the Km formatter.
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

        // A left-aligned title with the motion_mon_report text sits above the subtitle.
        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_mon_report))
                .align("left")                            //"left", "center" and "right". Defaults to "center".
                .style(new AAStyle()
                        .color("#EB504E52")
                        .fontSize(20f)
                );

        aaOptions
                .title(aaTitle);

        // The formatter is JavaScript run by the chart: a tick value of 40 is shown as "40Km".
        AALabels aaYAxisLabels = new AALabels()
                .formatter("" +
                        "function () {\n" +
                        "        let yValue = this.value;\n" +
                        "        return this.value + \"Km\"\n" +
                        "    }"
                );

        aaOptions.yAxis
                .labels(aaYAxisLabels);

        // The legend is off because the chart has a single series.
        aaOptions.legend
                .enabled(false)  // icos关掉
                .itemStyle(new AAItemStyle()
                        .color(AAColor.grayColor())
                        .fontSize(13f)
                        .fontWeight("thin")
                );
        return aaOptions;
    }

    /**
     * Builds a donut chart from fixed sample pairs and a fixed subtitle text rather than from the
     * record lists; only the caption and title strings come from resources.
     */
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle() {
        String nianyue = "2019年9月";
        String str = getString(R.string.motion_zhanbi);
        if (isChineseLanguage) {
        }


        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" +
                nianyue +
                "</span>" +
                "  <br> " +
                "<span style=color:#A9A9A9;font-weight:thin;font-size:10px>" +
                str  +
                "</span>";

        // Labels sit 10 px outside the slices and show the name with a percentage to one decimal:
        // the sample pair "0KM",150 out of 350 in total shows as 42.9%.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("pie")
                .backgroundColor("#ffffff")
                .title("")
                .subtitle(subtitle)
                .dataLabelsEnabled(true)
                .tooltipEnabled(true)
                .yAxisTitle("℃")
                .series(new AAPie[] {
                        new AAPie()
                                .name("")
                                .innerSize("40%")
                                .dataLabels(new AADataLabels()
                                        .enabled(true)
                                        .useHTML(true)
                                        .distance(10f)
                                        .format("" +
                                                "<span style=color:#A9A9A9;font-weight:thin;font-size:10px>{point.name}</span>" +
                                                " " +
                                                "<span style=color:#1E90FF;font-weight:bold;font-size:15px>{point.percentage:.1f}" +
                                                "</span>" +
                                                "<span style=color:#1E90FF;font-weight:thin;font-size:10px>%" +
                                                "</span>"
                                        )
                                )
                                .data(new Object[][] {
                                        {"0KM",150},
                                        {"5KM",150},
                                        {"10KM",15},
                                        {"20KM",35},
                                })
                });

        //The chart view object calls the instance object of AAOptions and sets values for it to draw the chart
        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_mon_report))
                .align("left")                             //"left", "center" and "right". Defaults to "center".
                .style(new AAStyle()
                        .color("#EB504E52")
                        .fontSize(20f)
                );

        aaOptions
                .title(aaTitle);
        // Slices take their colours from this eight-colour list in data order.
        aaOptions.colors(new Object[]{
                "#1e90ff",
                "#ef476f",
                "#ffd066",
                "#04d69f",
                "#4b2b7f",
                "#87CEFA",
                "#25547c",
                "#fd4800",
        });

        return  aaOptions;
    }

    /**
     * Builds the donut chart of how many months fall in each distance range, using
     * motionRecord_month_tongji, so load_data must have run first.
     */
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle2() {
        String str = getString(R.string.motion_zhanbi);
        String nianyue;
        // The same year text rule as the column chart: the motion_year suffix is added only for
        // Chinese.
        if (isChineseLanguage) {
            nianyue = mCalendarYear + getString(R.string.motion_year);
        }else {
            nianyue = ""+mCalendarYear;
        }

        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" +
                nianyue +
                "</span>" +
                "  <br> " +
                "<span style=color:#A9A9A9;font-weight:thin;font-size:10px>" +
                str  +
                "</span>";

        // Each pair becomes a slice with its range label as name and its month count as value; a
        // negative label distance of -40 places the white labels inside the slices, e.g. counts 8,
        // 3 and 1 show as 66.7%, 25.0% and 8.3%.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("pie")
                .backgroundColor("#ffffff")
                .title("")
                .subtitle(subtitle)
                .dataLabelsEnabled(true)
                .tooltipEnabled(true)
                .yAxisTitle("℃")
                .series(new AAPie[] {
                        new AAPie()
                                .name("")
                                .innerSize("30%")
                                .dataLabels(new AADataLabels()
                                        .enabled(true)
                                        .useHTML(true)
                                        .distance(-40f)
                                        .format("" +
                                                "<span style=color:#ffffff;font-weight:thin;font-size:10px>{point.name}</span>" +
                                                " " +
                                                "<span style=color:#ffffff;font-weight:bold;font-size:15px>{point.percentage:.1f}" +
                                                "</span>" +
                                                "<span style=color:#ffffff;font-weight:thin;font-size:10px>%" +
                                                "</span>"
                                        )
                                )
                                .data(
                                    motionRecord_month_tongji.toArray(new Object[motionRecord_month_tongji.size()])
                                )
                });

        //The chart view object calls the instance object of AAOptions and sets values for it to draw the chart
        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_year_report))
                .align("left")                             //"left", "center" and "right". Defaults to "center".
                .style(new AAStyle()
                        .color("#EB504E52")
                        .fontSize(20f)
                );

        aaOptions
                .title(aaTitle);
        aaOptions.colors(new Object[]{
                "#1e90ff",
                "#ef476f",
                "#ffd066",
                "#04d69f",
                "#4b2b7f",
                "#87CEFA",
                "#25547c",
                "#fd4800",
        });

        // A floating vertical legend in the top right corner names each range.
        aaOptions.legend
                .enabled(true)
                .floating(true)
                .align("right")
                .verticalAlign("top")
                .layout("vertical")
                .itemStyle(new AAItemStyle()
                        .color(AAColor.grayColor())
                        .fontSize(13f)
                        .fontWeight("bold")
                );

        // Tooltips stay on, shown in gold 12 px text.
        aaOptions.tooltip
                .enabled(true)
                .style(new AAStyle()
                        .color("#FFD700")
                        .fontSize(12f)
                );

        return  aaOptions;
    }
}
