/*
 * Shows one month of a user's motion records. It marks the days that have distance on a calendar
 * and shows the month's summed distance, pace, time and calories, a column chart of daily
 * distance, and a pie chart of how many days fall in each distance band. The first onCreate, a
 * calendar month change and the local "MontionRecordChanged" broadcast all go through reload_data.
 * That method runs four steps in a fixed order: load the month's rows, turn them into a per-day
 * distance series, bucket the days and mark the calendar, then fill the text views and redraw both
 * charts. These steps share the list fields and read mCalendarYear and mCalendarMonth, so the
 * month fields must be set before a reload. A menu saves a full screenshot of the scroll view to
 * the gallery after a storage-permission check, opens an annual report, or deletes the month's
 * records after confirmation.
 */
package org.renvomex.wenote.motion;

import android.Manifest;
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

/**
 * The activity itself is the listener for calendar selection, year changes and month changes, and
 * for permission results, so each of those callbacks below runs on this activity.
 */
public class MotionRecordActivity extends Activity
        implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener, CalendarView.OnMonthChangeListener, EasyPermissions.PermissionCallbacks {

    private ScrollView mscrollView;
    public TextView wpmotion_type;
    public TextView wpmotion_date;
    private TextView mapmotion_distance;
    private TextView mapmotion_pace;
    private TextView mapmotion_time;
    private TextView mapmotion_calorie;
    private LinearLayout titlebar;
    private ImageView titlebar_left;
    private TextView titlebar_title;
    private BoomMenuButton bmb;

    public App myApp;
    public boolean isChineseLanguage;
    /**
     * Rows of the loaded month, rebuilt by read_motionRecord_month_data on every reload. Both the
     * day series and the summary totals are derived from it.
     */
    public ArrayList<MotionRecord> motionRecord_month_datas;
    /**
     * Holds one entry per day of the loaded month, at index day minus one. An entry is null when
     * the day's summed distance is zero, and otherwise a Float rounded to two decimals. It feeds
     * the column chart, the bucketing in load_data and the lookup in is_motion_day.
     */
    public ArrayList<Object> motionRecord_day_datas;
    /**
     * Calendar marks for days that have distance, keyed by each mark's own toString text.
     * load_data clears and refills it before handing it to the calendar view.
     */
    public Map<String, Calendar> motionmap;
    /**
     * Day labels "1" up to the month's length, kept parallel to motionRecord_day_datas and used as
     * the column chart's categories.
     */
    public ArrayList<String> motionRecord_days;
    /**
     * Pie data: two-element lists of a band label and a day count. Only bands with at least one
     * day appear, in ascending band order.
     */
    public ArrayList<Object> motionRecord_month_tongji;
    public LinearLayout aaChartView_dayly;
    public LinearLayout aaChartView_monthsly;
    public AAChartView AAChartView_dayly;
    public AAChartView AAChartView_monthsly;
    public Context mcontext;
    /**
     * Set in onCreate together with isChineseLanguage. When false, the lunar line is hidden and
     * the English week bar is used.
     */
    private boolean displayLunar;

    CalendarView mCalendarView;
    RelativeLayout mRelativeTool;
    CalendarLayout mCalendarLayout;
    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextLunar;
    TextView mTextCurrentDay;
    /**
     * Year shown in the header and passed to the year picker; updated on every selection.
     */
    private int mYear;
    /**
     * Year and month of the data currently loaded. onCreate and onMonthChange set them. The
     * broadcast reload, the chart subtitles, the date label, the delete prompt and the annual
     * report all read them.
     */
    private int mCalendarYear;
    private int mCalendarMonth;
    private FullScreenVideoView mVideoView;

    //权限请求监听成功
    public interface CheckPermListener {
        /**
         * Runs once the requested permissions are held, either at once from checkPermission or
         * later from onPermissionsAllGranted.
         */
        void superPermission();
    }

    /**
     * Holds only the listener from the most recent checkPermission call; onPermissionsAllGranted
     * runs that one.
     */
    private CheckPermListener mListener;

    //权限接收
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        // Stored first so the later grant path in onPermissionsAllGranted can reach the same
        // callback.
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null) {
                mListener.superPermission();
            }
        } else {
            // The permissions are not yet held, so this asks through EasyPermissions with the
            // given rationale string and request code 123. The stored callback then runs only from
            // the all-granted path.
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    //请求成功回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to EasyPermissions, passing this activity as the
        // PermissionCallbacks target for the grant and denial methods below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Partial grants need no action here; the stored listener runs only from
     * onPermissionsAllGranted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    //请求权限全部成功后的回调
    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null) {
            mListener.superPermission();
        }
    }

    //权限被拒绝后的回调
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the denied permissions, the tip text and the settings and cancel labels to
        // EasyPermissions. No listener runs on this path, so the guarded action does not happen.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }


    private void exit() {
        // Clears the shared lists before finishing. Only the month list is null-checked; the
        // others rely on onCreate having created them.
        if (motionRecord_month_datas != null) motionRecord_month_datas.clear();
        motionRecord_day_datas.clear();
        motionmap.clear();
        motionRecord_days.clear();
        motionRecord_month_tongji.clear();
        finish();
    }

    //获得某年某月有多少天
    private int getNumberOfDaysInMonth(int year, int month) {
        // The month is 1-based here, as everywhere in this activity. For example, February of a
        // leap year gives 29 and April gives 30.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        // 日，设为一号，避免月份设置时因当前日期过大而进位
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        // 年
        calendar.set(java.util.Calendar.YEAR, year);
        // 月，因为Calendar里的月是从0开始，所以要-1
        calendar.set(java.util.Calendar.MONTH, month - 1);
        // 获得某个月最大天数
        return calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    private void reload_data(int year, int month) {
        // The order matters. The day series needs the fresh month rows, load_data needs the day
        // series, and update_plateview_data draws on all of their results.
        read_motionRecord_month_data("" + year, "" + month);
        jisuan_motionRecord_day_datas(year, month);
        load_data(year, month);
        update_plateview_data();
    }

    //更新版面数据
    private void update_plateview_data() {
        // The totals parse each record's distance, duration and calorie strings as numbers, so
        // every record must hold numeric text in those fields. An empty month leaves all three
        // totals at zero.
        double total_distance = 0.0f;
        long total_time = 0;
        double total_caluli = 0.0f;
        for (MotionRecord motionRecord : motionRecord_month_datas) {
            total_distance = total_distance + Double.valueOf(motionRecord.distance);
            total_time = total_time + Long.valueOf(motionRecord.duration);
            total_caluli = total_caluli + Double.valueOf(motionRecord.calorie);
        }

        // Two decimals in the default locale, so 12.3 shows as "12.30" and an empty month shows
        // "0.00".
        DecimalFormat df = new DecimalFormat("#0.00");
        String str = df.format(total_distance);
        mapmotion_distance.setText(str);

        if (total_time > 0) {
            // Pace is whole seconds per distance unit, truncated. For example, 3000 s over 10.0
            // gives 300, which shows as 5'0 because neither part is zero-padded; 3125 s over 10.0
            // gives 312, shown as 5'12.
            int distribution = (int) (total_time / total_distance);
            int fen = (int) (distribution / 60);
            int miao = (int) (distribution % 60);
            String fm = "" + fen + "'" + miao;
            mapmotion_pace.setText(fm);
        } else {
            mapmotion_pace.setText("0'00");
        }

        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");//初始化Formatter的转换格式。
        // Rendering the second total as an epoch instant in GMT turns it into a clock-style
        // duration, with the whole hours counted directly so that they go past 24. For example,
        // 3725 s becomes 01:02:05 and 90000 s shows as 25:00:00.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // total_time counts seconds, so it is multiplied by 1000 to get the milliseconds that
        // SimpleDateFormat formats.
        String hms = String.format(Locale.getDefault(), "%02d:", total_time / 3600) + formatter.format(total_time * 1000);
        mapmotion_time.setText(hms);

        // Calories use one decimal, so 350.25 shows as "350.2" or "350.3" depending on
        // DecimalFormat's half-even rounding of the double.
        DecimalFormat ddf = new DecimalFormat("#0.0");
        String sstr = ddf.format(total_caluli);
        mapmotion_calorie.setText(sstr);
        int year = mCalendarYear;
        int month = mCalendarMonth;
        // The label comes from the loaded month fields: the year, a slash, then the month number
        // without padding.
        String ssstr = year + "/" + month;
        wpmotion_date.setText(ssstr);
        //日运动距离柱状图
        AAOptions aaOptions =
                configure_DataLabels_XAXis_YAxis_Legend_Style();

        // Both charts are redrawn on every reload from options built by the two helpers, which
        // read the lists filled earlier in reload_data.
        AAChartView_dayly = (AAChartView) findViewById(R.id.AAChartView_dayly);
        AAChartView_dayly.aa_drawChartWithChartOptions(aaOptions);
        //月运动统计图
        aaOptions =
                adjustPieChartTitleAndDataLabelFontStyle();
        AAChartView_monthsly = (AAChartView) findViewById(R.id.AAChartView_monthsly);
        AAChartView_monthsly.aa_drawChartWithChartOptions(aaOptions);
    }

    private boolean is_motion_day(int day) {

        // Days are 1-based and the list is 0-based. A null entry fails the unboxing cast, and a
        // day outside the month's range throws on the index. Both cases land in the catch and
        // count as no motion.
        int i = day - 1;
        float distance = 0.0f;
        try {
            distance = (float) motionRecord_day_datas.get(i);
        } catch (Exception e) {
            return (false);
        }
        // A day whose total rounded to 0.00 holds 0.0 rather than null, and it also returns false
        // here.
        if (distance > 0.0f) {
            return (true);
        } else {
            return (false);
        }
    }

    //当日历有了选择时，触发此函数
    private void calendar_didSelectDate(int year, int month, int day) {
        Log.w("年月日=", "" + year + "年" + month + getString(R.string.montion_yue) + day + getString(R.string.montion_day));
        // Only a day with recorded distance in the loaded series opens MotionDayRecordActivity,
        // with year, month and day passed as int extras. Any other day gets a notice dialog.
        if (is_motion_day(day)) {
            Log.w("这一天有运动记录", "这一天有运动记录");
            Intent intent = new Intent();
            intent.putExtra("year", year);
            intent.putExtra("month", month);
            intent.putExtra("day", day);
            intent.setClass(this, MotionDayRecordActivity.class);
            startActivity(intent);
        } else {
            String warning = getString(R.string.motion_norecord);
            // The resource text carries the literal placeholders "mon" and "day". String.replace
            // swaps every occurrence, so the template must not contain those letters anywhere
            // else.
            warning = warning.replace("mon", "" + month);
            warning = warning.replace("day", "" + day);
            String title = getString(R.string.notice);
            String msg = warning;
            displaymsg(title, msg);
        }
    }

    //加载数据
    private void load_data(int year, int month) {
        // One counter per distance band. Each band's label is its upper bound in km, with "0KM"
        // for no distance and "600KM" for anything above 500.
        int distance0km = 0;
        int distance5km = 0;
        int distance10km = 0;
        int distance20km = 0;
        int distance30km = 0;
        int distance40km = 0;
        int distance50km = 0;
        int distance60km = 0;
        int distance70km = 0;
        int distance80km = 0;
        int distance90km = 0;
        int distance100km = 0;
        int distance150km = 0;
        int distance200km = 0;
        int distance300km = 0;
        int distance400km = 0;
        int distance500km = 0;
        int distance600km = 0;
        // Both outputs are rebuilt from scratch on each call, so marks and bands from a previously
        // shown month do not linger.
        motionmap.clear();
        motionRecord_month_tongji.clear();
        for (int i = 0; i < motionRecord_day_datas.size(); i++) {
            float distance = 0.0f;
            try {
                // A null entry (a day without distance) throws on unboxing, which leaves distance
                // at 0 and puts that day in the 0KM band.
                distance = (float) motionRecord_day_datas.get(i);
            } catch (Exception e) {
            }
            // Two separate calls build equal marks: the first supplies the key text and the second
            // the stored value. Only days with positive distance are marked.
            if (distance > 0.0f)
                motionmap.put(
                        getSchemeCalendar(year, month, i + 1, 0xFF4A9B56, "多").toString(),
                        getSchemeCalendar(year, month, i + 1, 0xFF4A9B56, "多"));
            float mdistance = distance;
            // Each band excludes its lower bound and includes its upper bound, so every
            // non-negative day total lands in exactly one band: 5.0 counts toward 5KM and 5.01
            // toward 10KM. For example, a 30-day month with totals of 4.2, 12 and 12 on three days
            // gives 27 in 0KM, 1 in 5KM and 2 in 20KM.
            if (mdistance == 0.0f) distance0km++;
            if ((mdistance <= 5.0f) & (mdistance > 0.0f)) distance5km++;
            if ((mdistance <= 10.0f) & (mdistance > 5.0f)) distance10km++;
            if ((mdistance <= 20.0f) & (mdistance > 10.0f)) distance20km++;
            if ((mdistance <= 30.0f) & (mdistance > 20.0f)) distance30km++;
            if ((mdistance <= 40.0f) & (mdistance > 30.0f)) distance40km++;
            if ((mdistance <= 50.0f) & (mdistance > 40.0f)) distance50km++;
            if ((mdistance <= 60.0f) & (mdistance > 50.0f)) distance60km++;
            if ((mdistance <= 70.0f) & (mdistance > 60.0f)) distance70km++;
            if ((mdistance <= 80.0f) & (mdistance > 70.0f)) distance80km++;
            if ((mdistance <= 90.0f) & (mdistance > 80.0f)) distance90km++;
            if ((mdistance <= 100.0f) & (mdistance > 90.0f)) distance100km++;
            if ((mdistance <= 150.0f) & (mdistance > 100.0f)) distance150km++;
            if ((mdistance <= 200.0f) & (mdistance > 150.0f)) distance200km++;
            if ((mdistance <= 300.0f) & (mdistance > 200.0f)) distance300km++;
            if ((mdistance <= 400.0f) & (mdistance > 300.0f)) distance400km++;
            if ((mdistance <= 500.0f) & (mdistance > 400.0f)) distance500km++;
            if (mdistance > 500.0f) distance600km++;
        }
        // Empty bands are skipped, so only non-empty bands are added, in ascending order. Each
        // entry is a label and count pair that becomes one pie slice.
        if (distance0km > 0) {
            String key = "0KM";
            List list = Arrays.asList(key, distance0km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance5km > 0) {
            String key = "5KM";
            List list = Arrays.asList(key, distance5km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance10km > 0) {
            String key = "10KM";
            List list = Arrays.asList(key, distance10km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance20km > 0) {
            String key = "20KM";
            List list = Arrays.asList(key, distance20km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance30km > 0) {
            String key = "30KM";
            List list = Arrays.asList(key, distance30km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance40km > 0) {
            String key = "40KM";
            List list = Arrays.asList(key, distance40km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance50km > 0) {
            String key = "50KM";
            List list = Arrays.asList(key, distance50km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance60km > 0) {
            String key = "60KM";
            List list = Arrays.asList(key, distance60km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance70km > 0) {
            String key = "70KM";
            List list = Arrays.asList(key, distance70km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance80km > 0) {
            String key = "80KM";
            List list = Arrays.asList(key, distance80km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance90km > 0) {
            String key = "90KM";
            List list = Arrays.asList(key, distance90km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance100km > 0) {
            String key = "100KM";
            List list = Arrays.asList(key, distance100km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance150km > 0) {
            String key = "150KM";
            List list = Arrays.asList(key, distance150km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance200km > 0) {
            String key = "200KM";
            List list = Arrays.asList(key, distance200km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance300km > 0) {
            String key = "300KM";
            List list = Arrays.asList(key, distance300km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance400km > 0) {
            String key = "400KM";
            List list = Arrays.asList(key, distance400km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance500km > 0) {
            String key = "500KM";
            List list = Arrays.asList(key, distance500km
            );
            motionRecord_month_tongji.add(list);
        }
        if (distance600km > 0) {
            String key = "600KM";
            List list = Arrays.asList(key, distance600km
            );
            motionRecord_month_tongji.add(list);
        }
        // Hands the rebuilt map to the calendar so the marked days match the loaded month.
        mCalendarView.setSchemeDate(motionmap);

    }


    //计算一月份每天的运动数据
    private void jisuan_motionRecord_day_datas(int year, int month) {
        // Cleared first because this runs on every reload and only appends.
        motionRecord_day_datas.clear();
        motionRecord_days.clear();
        // The loop runs from day 1 to the month's real length, so the series has 28 to 31 entries
        // whatever days have records.
        int days = getNumberOfDaysInMonth(year, month);
        for (int i = 1; i <= days; i++) {
            float distance = 0.0f;
            for (MotionRecord motionRecord : motionRecord_month_datas) {
                // bak3 holds the day of the month as plain text, and records of the same day are
                // summed. For example, two records with bak3 "5" and distances 3.2 and 1.5 give
                // 4.7 for day 5.
                if (motionRecord.bak3.equals("" + i)) {
                    distance = distance + Float.valueOf(motionRecord.distance);
                }
            }
            if (distance == 0.0f) {
                // A day with zero distance is stored as null. The chart gets null for that day,
                // and the casts in is_motion_day and load_data fail on it and fall back to no
                // distance.
                motionRecord_day_datas.add(null);
            } else {
                //保留2位小数
                DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                String str = df.format(distance);
                motionRecord_day_datas.add((Float.parseFloat(str)));
            }
            motionRecord_days.add("" + i);
        }

    }

    //读取一个月的运动数据记录
    private void read_motionRecord_month_data(String year, String month) {
        // Cleared first. On an SQLException the exception is dropped and the list keeps whatever
        // rows were read up to that point.
        motionRecord_month_datas.clear();
        Cursor cur = null;
        try {
            // Filters on the app's current user and compares bak1 and bak2 as text with the year
            // and month passed in. Callers build those with "" + int, so stored values must be
            // unpadded digits, such as "3" and not "03". A null column list returns every column.
            cur = myApp.database.query("wsmotion", null, "userid=? and bak1=? and bak2=?", new String[]{myApp.UserID, year, month}, null, null, null, null);
            while (cur.moveToNext()) {
                MotionRecord motionRecord = new MotionRecord();
                // Columns are read by position, so the table's column order must match these
                // indices; index 7 is not read.
                motionRecord.userid = cur.getString(0);
                motionRecord.builddate = cur.getString(1);
                motionRecord.motiontype = cur.getString(2);
                motionRecord.startlongitude = cur.getString(3);
                motionRecord.startlatitude = cur.getString(4);
                motionRecord.endlongitude = cur.getString(5);
                motionRecord.endtlatitude = cur.getString(6);
                motionRecord.distance = cur.getString(8);
                motionRecord.duration = cur.getString(9);
                motionRecord.starttime = cur.getString(10);
                motionRecord.endtime = cur.getString(11);
                motionRecord.calorie = cur.getString(12);
                motionRecord.speed = cur.getString(13);
                motionRecord.distribution = cur.getString(14);
                motionRecord.startelevation = cur.getString(15);
                motionRecord.endelevation = cur.getString(16);
                motionRecord.heartrate = cur.getString(17);
                motionRecord.respiratoryrate = cur.getString(18);
                motionRecord.stepnumber = cur.getString(19);
                motionRecord.bak1 = cur.getString(20);
                motionRecord.bak2 = cur.getString(21);
                motionRecord.bak3 = cur.getString(22);
                motionRecord.bak4 = cur.getString(23);
                motionRecord.bak5 = cur.getString(24);
                motionRecord_month_datas.add(motionRecord);
            }
        } catch (SQLException e) {
        }
        // The cursor is closed outside the try, so a read that fails after the query still
        // releases it. If the query itself fails, cur stays null.
        if (cur != null) {
            cur.close();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_record);
//顶部标题栏
        myApp = (App) getApplication();
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Only a language code ending in "zh" turns on the Chinese subtitle format and the lunar
        // calendar line.
        if (language.endsWith("zh")) {
            isChineseLanguage = true;
            displayLunar = true;
        } else {
            isChineseLanguage = false;
            displayLunar = false;
        }

        // The shared lists are created before anything reads them; reload_data and exit assume
        // they are non-null.
        motionRecord_month_datas = new ArrayList<MotionRecord>();
        motionRecord_day_datas = new ArrayList<Object>();
        motionmap = new HashMap<>();
        motionRecord_days = new ArrayList<String>();
        motionRecord_month_tongji = new ArrayList<Object>();
        mscrollView = (ScrollView) findViewById(R.id.scrollView);

        wpmotion_type = (TextView) findViewById(R.id.wpmotion_type);
        wpmotion_date = (TextView) findViewById(R.id.wpmotion_date);
        mapmotion_distance = (TextView) findViewById(R.id.mapmotion_distance);
        mapmotion_pace = (TextView) findViewById(R.id.mapmotion_pace);
        mapmotion_time = (TextView) findViewById(R.id.mapmotion_time);
        mapmotion_calorie = (TextView) findViewById(R.id.mapmotion_calorie);

        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);

        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        assert bmb != null;
        // The order of the addBuilder calls below fixes the button indices 0, 1 and 2 that
        // changeBoomButton maps to save, annual report and delete.
        bmb.setButtonEnum(ButtonEnum.Ham);
        //3个
        HamButton.Builder builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_photo)
                .subNormalTextRes(R.string.motion_photosub)
                .pieceColor(0xffffffff);
        bmb.addBuilder(builder);
        HamButton.Builder builder1 = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_year_reports)
                .subNormalTextRes(R.string.motion_year_reportsub)
                .pieceColor(0xffffffff);
        bmb.addBuilder(builder1);
        HamButton.Builder builder2 = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_delete)
                .subNormalTextRes(R.string.motion_del_cur_month)
                .pieceColor(0xffffffff);
        bmb.addBuilder(builder2);


        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                // index is the clicked button's position in builder order.
                changeBoomButton(index);
            }
        });
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("GoogleService=", "你点击了标题栏左按钮");
                // The left title bar button leaves through exit, which clears the lists before
                // finishing.
                exit();
            }
        });


        // mcontext must be set before the screenshot save or onDestroy uses it.
        mcontext = this;
        // initView binds mCalendarView, which the focus calls and the current-month reads below
        // need.
        initView();
//日运动距离柱状图
        aaChartView_dayly = (LinearLayout) findViewById(R.id.aaChartView_dayly);
        android.view.ViewGroup.LayoutParams para = aaChartView_dayly.getLayoutParams();
        // The two chart containers get fixed heights of 300 dp and 400 dp, converted to pixels.
        para.height = DisplayUtils.dip2px(300);
        aaChartView_dayly.setLayoutParams(para);

//月运动统计图
        aaChartView_monthsly = (LinearLayout) findViewById(R.id.aaChartView_monthsly);
        para = aaChartView_monthsly.getLayoutParams();
        para.height = DisplayUtils.dip2px(400);
        aaChartView_monthsly.setLayoutParams(para);
//创建二维码
        FrameLayout erweima = (FrameLayout) findViewById(R.id.erweima);
        // Builds a QR image of myApp.webpageaddress and centers it in the erweima frame; the
        // screen density is passed to the helper together with the size in dp.
        ImageView imageView = new ImageView(this);
        int color = 0xcce8cf;
        float scale = this.getResources().getDisplayMetrics().density;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int dpwidth = DisplayUtils.px2dip(this, metric.widthPixels);   // 屏幕宽度（dp）
        DisplayUtils.px2dip(this, metric.heightPixels);
        // The image is a square whose side is two fifths of the screen width in dp. For example, a
        // 360 dp wide screen gives a 144 dp side.
        int pic_dp_width = dpwidth * 2 / 5;
        int pic_dp_hight = pic_dp_width;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        String qrstr = myApp.webpageaddress;
        createQRImage qrImageAndroid = new createQRImage(imageView, pic_dp_width, pic_dp_hight, scale, color, qrstr);
        qrImageAndroid.sweepIV.setLayoutParams(params);
        erweima.addView(qrImageAndroid.sweepIV);
        mCalendarView.setFocusable(true);
        mCalendarView.setFocusableInTouchMode(true);
        mCalendarView.requestFocus();

//注册广播
        mCalendarYear = mCalendarView.getCurYear();
        mCalendarMonth = mCalendarView.getCurMonth();
        reload_data(mCalendarView.getCurYear(), mCalendarView.getCurMonth());
        // Registered after the first load, so any broadcast reloads an already initialized screen,
        // always for the month currently shown.
        LocalBroadcastManager.getInstance(this).registerReceiver(MontionRecordChanged, new IntentFilter("MontionRecordChanged"));

    }

    private BroadcastReceiver MontionRecordChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("Command");
            String Wsucmsgid = intent.getStringExtra("Wsucmsgid");
            //更新页面数据
            reload_data(mCalendarYear, mCalendarMonth);
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate; mcontext is this activity.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(MontionRecordChanged);
        super.onDestroy();
    }

    //按钮点击
    private void changeBoomButton(int index) {
        // These indices follow the builder order in onCreate.
        if (index == 0) {
            Log.w("bmb_run index = ", "" + index);
            Save_to_album();
        } else if (index == 1) {
            Log.w("bmb_run index = ", "" + index);
            //运动年报
            Motion_AnnualReport();
        } else if (index == 2) {
            Log.w("bmb_run index = ", "" + index);
            ask_if_delete_month_records();
        }

    }

    public void displaymsg_exit(String title, String message) {
        // Confirmation dialog: the positive button runs delete_cur_month_records, and the negative
        // button only logs.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                        Log.w("sure", "按下sure键");
                        delete_cur_month_records();

                    }

                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("cancel", "按下cancel键");

                    }
                })
                .create();             //创建
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //询问是否删除该月份运动记录
    public void ask_if_delete_month_records() {
        String title = getString(R.string.notice);
        String msg = getString(R.string.motion_del_month);
        // The placeholders "year" and "month" in the resource text are replaced in that order, and
        // every occurrence is replaced.
        msg = msg.replace("year", "" + mCalendarYear);
        msg = msg.replace("month", "" + mCalendarMonth);
        displaymsg_exit(title, msg);

    }

    //删除该月份运动记录
    public void delete_cur_month_records() {
        String title = getString(R.string.notice);
        String msg = getString(R.string.motion_del_month);
        msg = msg.replace("year", "" + mCalendarYear);
        msg = msg.replace("month", "" + mCalendarMonth);
        Log.w("month", msg);
        // Deletion is handed to the main activity with the loaded year and month as plain text;
        // the message built above is only logged.
        myApp.mainActivity.delete_Motion_Record("" + mCalendarYear, "" + mCalendarMonth);
    }


    private void Save_to_album() {
        Log.w("保存至相册", "保存至相册");
        // The screenshot and save run only once WRITE_EXTERNAL_STORAGE is held, either right away
        // or after the grant callbacks.
        checkPermission(new CheckPermListener() {
                            public void superPermission() {
                                Log.w("保存至相册允许", "保存至相册允许");
                                // Captures the whole scroll content, not just the visible part,
                                // and passes it to the gallery save.
                                Bitmap mScrollScreenShot = getScrollScreenShot(mscrollView);
                                saveToSystemGallery(mcontext, mScrollScreenShot);
                            }
                        }, R.string.perm_album,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    private void Motion_AnnualReport() {
        Log.w("运动年报", "运动年报");
        Intent intent = new Intent();
        intent.putExtra("year", mCalendarYear);
        intent.setClass(this, MotionAnnualReportActivity.class);
        startActivity(intent);
    }


    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {//添加确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                    }
                })
                .create();             //创建
        dialog.show();
    }

    public void saveToSystemGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "notebox");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A millisecond timestamp name gives successive saves separate files.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Written as JPEG at quality 100, the highest setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title, msg);
            e.printStackTrace();
        } catch (IOException e) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title, msg);
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            // Inserts the written file into the media store with fileName as its title. A success
            // notice follows only if no exception is thrown.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savesuccess);
            displaymsg(title, msg);
        } catch (FileNotFoundException e) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title, msg);
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getAbsolutePath())));
    }

    /**
     * 获取ScrollView的完整截图。
     * ScrollView的getHeight()只是屏幕中显示区域的高度，
     * 因此截图高度取所有子视图的高度之和，再利用View的draw(Canvas canvas)绘制
     */
    public Bitmap getScrollScreenShot(ScrollView scrollView) {
        // Returns null for a missing view.
        if (scrollView == null)
            return null;
        //ScrollView的高度=所有子View的高度之和
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        // Returns null when the children have no height yet, for example before layout.
        if (h <= 0)
            return null;

        //创建新的Bitmap
        Bitmap b = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);

        // ARGB_8888 uses four bytes per pixel, so a 1080 by 6000 capture needs about 25.9 MB. draw
        // paints the full content into this tall bitmap.
        Canvas c = new Canvas(b);
        scrollView.draw(c);
        return b;
    }

    //日运动数据
    private AAOptions configure_DataLabels_XAXis_YAxis_Legend_Style() {
        // A white-to-white gradient for the background, and a green gradient that fills the
        // columns.
        Map backgroundColorGradientColor = AAGradientColor.linearGradient(
                AALinearGradientDirection.ToBottom,
                "#ffffff",
                "#ffffff"
        );
        Map fillColorGradientColor = AAGradientColor.linearGradient(
                AALinearGradientDirection.ToTop,
                "#28C76F",
                "#81FBB8"
        );
        String nianyue;
        // Chinese text uses the year and month resource words; other languages get year-month
        // numbers joined by a dash.
        if (isChineseLanguage) {
            nianyue = "" + mCalendarYear + getString(R.string.motion_year) + mCalendarMonth + getString(R.string.motion_month);
        } else {
            nianyue = "" + mCalendarYear + "-" + mCalendarMonth;
        }
        String str = getString(R.string.motion_daylyjilu);
        if (isChineseLanguage) {

        }
        // The subtitle is inline HTML: the month in blue at 13px above the description in gray at
        // 10px.
        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" + nianyue + "</span>  <br> <span style=color:#A9A9A9;font-weight:thin;font-size:10px>" + str + "</span>";


        // Categories and data both come from the day lists built in jisuan_motionRecord_day_datas,
        // so column i is day i+1. A null entry leaves that day without a column.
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
                                .data(
                                        motionRecord_day_datas.toArray(new Object[motionRecord_day_datas.size()])
                                ),
                });
//显示数据
        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);
        // Prints each column's value above it in gray.
        aaOptions.plotOptions.column.dataLabels(new AADataLabels()
                .enabled(true)
                .style(new AAStyle()
                        .color(AAColor.grayColor())
                        .fontSize(14f)
                        .fontWeight("thin")
                        .textOutline("0px 0px contrast")
                )
        );
        AACrosshair aaCrosshair = new AACrosshair()
                .dashStyle("LongDashDot")
                .color(AAColor.grayColor())
                .width(1f);

        AALabels aaLabels = new AALabels()
                .useHTML(true)
                .style(new AAStyle()
                        .fontSize(10f)
                        .fontWeight("bold")
                        .color(AAColor.grayColor())
                );


        // The y-axis sits on the left with tick and axis lines but no grid lines, and both axes
        // share the same dashed crosshair.
        aaOptions.yAxis
                .opposite(false) //y轴居左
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

        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_day_report))
                .align("left")
                .style(new AAStyle().color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);
        // JavaScript formatter source handed to the chart as text; it appends "Km" to each y-axis
        // tick, so 10 shows as 10Km. This labels call sets the y-axis labels again, after the
        // styled labels set above.
        String str0 = "function () {\n" +
                "        let yValue = this.value;\n" +
                "        return this.value + \"Km\"\n" +
                "    }";
        AALabels aaYAxisLabels = new AALabels()
                .formatter(str0);
        aaOptions.yAxis
                .labels(aaYAxisLabels
                );
        // The chart has one series, so the legend is turned off.
        aaOptions.legend
                .enabled(false)

                .itemStyle(new AAItemStyle()
                        .color(AAColor.grayColor())
                        .fontSize(13f)
                        .fontWeight("thin")
                );

        return aaOptions;
    }

    //每月统计图
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle() {
        // Same subtitle scheme as the column chart.
        String nianyue;
        if (isChineseLanguage) {
            nianyue = "" + mCalendarYear + getString(R.string.motion_year) + mCalendarMonth + getString(R.string.motion_month);
        } else {
            nianyue = "" + mCalendarYear + "-" + mCalendarMonth;
        }
        String str = getString(R.string.motion_zhanbi);
        if (isChineseLanguage) {

        }
        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" + nianyue + "</span>  <br> <span style=color:#A9A9A9;font-weight:thin;font-size:10px>" + str + "</span>";
        // A ring pie with a 40% hole over motionRecord_month_tongji. Each slice label shows the
        // band name and its share to one decimal. For example, 27, 1 and 2 out of 30 days give
        // 90.0%, 3.3% and 6.7%.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("pie")
                .backgroundColor("#ffffff")
                .title("")
                .subtitle(subtitle)
                .dataLabelsEnabled(true)
                .tooltipEnabled(true)
                .yAxisTitle("℃")
                .series(new AAPie[]{
                        new AAPie()
                                .name("")
                                .innerSize("40%")
                                .dataLabels(new AADataLabels()
                                        .useHTML(true)
                                        .enabled(true)
                                        .distance(10f)
                                        .format("<span style=color:#A9A9A9;font-weight:thin;font-size:10px>{point.name}</span> " +
                                                "<span style=color:#1E90FF;font-weight:bold;font-size:15px>{point.percentage:.1f}</span>" +
                                                "<span style=color:#1E90FF;font-weight:thin;font-size:10px>%</span>"))
                                .data(
                                        motionRecord_month_tongji.toArray(new Object[motionRecord_month_tongji.size()]))
                });

        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_mon_report))
                .align("left")
                .style(new AAStyle().color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);

        // Eight colors; with more slices than that, the chart cycles through them.
        aaOptions.colors(new Object[]{
                "#1e90ff", "#ef476f", "#ffd066",
                "#04d69f", "#4b2b7f", "#87CEFA",
                "#25547c", "#fd4800"
        });
        return aaOptions;
    }

    //每年统计图
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle2() {
        // Same layout as the monthly pie, but with a 30% hole, labels placed inside the slices by
        // the negative distance, a floating legend at the top right and a styled tooltip.
        String nianyue;
        if (isChineseLanguage) {
            nianyue = "" + mCalendarYear + getString(R.string.motion_year) + mCalendarMonth + getString(R.string.motion_month);
        } else {
            nianyue = "" + mCalendarYear + "-" + mCalendarMonth;
        }
        String str = getString(R.string.motion_zhanbi);
        if (isChineseLanguage) {

        }
        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" + nianyue + "</span>  <br> <span style=color:#A9A9A9;font-weight:thin;font-size:10px>" + str + "</span>";
        // The data is fixed in the code rather than read from the record lists: 150, 150, 15 and
        // 35 out of 350 give 42.9%, 42.9%, 4.3% and 10.0%.
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("pie")
                .backgroundColor("#ffffff")
                .title("")
                .subtitle(subtitle)
                .dataLabelsEnabled(true)
                .tooltipEnabled(true)
                .yAxisTitle("℃")
                .series(new AAPie[]{
                        new AAPie()
                                .name("")
                                .innerSize("30%")
                                .dataLabels(new AADataLabels()
                                        .useHTML(true)
                                        .enabled(true)
                                        .distance(-40f)
                                        .format("<span style=color:#A9A9A9;font-weight:thin;font-size:10px>{point.name}</span> " +
                                                "<span style=color:#1E90FF;font-weight:bold;font-size:15px>{point.percentage:.1f}</span>" +
                                                "<span style=color:#1E90FF;font-weight:thin;font-size:10px>%</span>"))
                                .data(new Object[][]{
                                        {"0KM", 150},
                                        {"5KM", 150},
                                        {"10KM", 15},
                                        {"20KM", 35},
                                })
                });

        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);
        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_year_report))
                .align("left")
                .style(new AAStyle().color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);
        aaOptions.colors(new Object[]{
                "#1e90ff", "#ef476f", "#ffd066",
                "#04d69f", "#4b2b7f", "#87CEFA",
                "#25547c", "#fd4800"
        });


        // A vertical legend floating in the top right corner lists the band names.
        aaOptions.legend
                .enabled(true)
                .floating(true)
                .align("right")
                .verticalAlign("top")
                .layout("vertical")
                .itemStyle(new AAItemStyle()
                        .color(AAColor.grayColor())
                        .fontSize(13f)
                        .fontWeight("thin")
                );

        aaOptions.tooltip
                .enabled(true)
                .style(new AAStyle().color("#FFD700").fontSize(12f));
        return aaOptions;
    }


    protected void initView() {
        // Binds the header views and the calendar view.
        mTextMonthDay = (TextView) findViewById(R.id.tv_month_day);
        mTextYear = (TextView) findViewById(R.id.tv_year);
        mTextLunar = (TextView) findViewById(R.id.tv_lunar);
        mRelativeTool = (RelativeLayout) findViewById(R.id.rl_tool);
        mCalendarView = (CalendarView) findViewById(R.id.calendarView);
        mTextCurrentDay = (TextView) findViewById(R.id.tv_current_day);

        mTextMonthDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a collapsed calendar only expands it. A tap on an expanded one opens
                // the year picker at mYear and switches the header to show just the year.
                // mCalendarLayout is assigned further down, which works because this listener
                // reads it only at click time.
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
                // Scrolls the calendar back to today.
                mCalendarView.scrollToCurrent();
            }
        });

        mCalendarLayout = (CalendarLayout) findViewById(R.id.calendarLayout);
        // These three registrations send selection, year changes and month changes to this
        // activity; onMonthChange is what reloads data when another month is shown.
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);

        // The header starts on today's year, month and day.
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));
        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(mCalendarView.getCurMonth() + getString(R.string.montion_yue) + mCalendarView.getCurDay() + getString(R.string.montion_day));

        mTextLunar.setText(getString(R.string.montion_today));
        mTextCurrentDay.setText(String.valueOf(mCalendarView.getCurDay()));

        // The lunar flag and the item height follow the language choice made in onCreate.
        mCalendarView.set_displayLunar(displayLunar);
        mCalendarView.set_mCalendarItemHeight(this, displayLunar);
        if (!displayLunar) {
            mTextLunar.setVisibility(View.GONE);
            mCalendarView.setWeekBar(EnglishWeekBar.class);
        }
    }

    protected void initData() {
        // Builds a fixed set of sample marks on days 3 to 27 of the current month and hands them
        // to the calendar; it does not read motion records.
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();

        Map<String, Calendar> map = new HashMap<>();
        map.put(getSchemeCalendar(year, month, 3, 0xFF40db25, "假").toString(),
                getSchemeCalendar(year, month, 3, 0xFF40db25, "假"));
        map.put(getSchemeCalendar(year, month, 6, 0xFFe69138, "事").toString(),
                getSchemeCalendar(year, month, 6, 0xFFe69138, "事"));
        map.put(getSchemeCalendar(year, month, 9, 0xFFdf1356, "议").toString(),
                getSchemeCalendar(year, month, 9, 0xFFdf1356, "议"));
        map.put(getSchemeCalendar(year, month, 13, 0xFFedc56d, "记").toString(),
                getSchemeCalendar(year, month, 13, 0xFFedc56d, "记"));
        map.put(getSchemeCalendar(year, month, 14, 0xFFedc56d, "记").toString(),
                getSchemeCalendar(year, month, 14, 0xFFedc56d, "记"));
        map.put(getSchemeCalendar(year, month, 15, 0xFFaacc44, "假").toString(),
                getSchemeCalendar(year, month, 15, 0xFFaacc44, "假"));
        map.put(getSchemeCalendar(year, month, 18, 0xFFbc13f0, "记").toString(),
                getSchemeCalendar(year, month, 18, 0xFFbc13f0, "记"));
        map.put(getSchemeCalendar(year, month, 25, 0xFF13acf0, "假").toString(),
                getSchemeCalendar(year, month, 25, 0xFF13acf0, "假"));
        map.put(getSchemeCalendar(year, month, 27, 0xFF13acf0, "多").toString(),
                getSchemeCalendar(year, month, 27, 0xFF13acf0, "多"));
        mCalendarView.setSchemeDate(map);
    }

    private Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        // Each mark carries the given date, color and text, plus one empty scheme and two extra
        // schemes in a fixed green labeled "假" and "节".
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

    @SuppressLint("SetTextI18n")
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The lunar text for the selected day shows only in lunar mode.
        if (displayLunar) {
            mTextLunar.setVisibility(View.VISIBLE);
            mTextLunar.setText(calendar.getLunar());
        } else {
            mTextLunar.setVisibility(View.GONE);
        }
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + getString(R.string.montion_yue) + calendar.getDay() + getString(R.string.montion_day));
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mYear = calendar.getYear();
        // Only a click triggers the record lookup and the resulting dialog or new screen; other
        // selections only update the header.
        if (isClick) {
            Log.w("年月日=", "" + calendar.getYear() + "年" + calendar.getMonth() + getString(R.string.montion_yue) + calendar.getDay() + getString(R.string.montion_day));
            calendar_didSelectDate(calendar.getYear(), calendar.getMonth(), calendar.getDay());
        }
    }

    @Override
    public void onYearChange(int year) {
        // While the year changes, the header shows only the year.
        mTextMonthDay.setText(String.valueOf(year));
    }

    @Override
    public void onMonthChange(int year, int month) {
        Log.w("年月天数=", "" + year + "年" + month + "月天数" + getNumberOfDaysInMonth(year, month));
        // Stored before the reload so the charts, the date label, deletion and the annual report
        // refer to the month now shown. For example, moving from month 3 to month 4 reloads the
        // rows whose bak2 is "4".
        mCalendarYear = year;
        mCalendarMonth = month;
        reload_data(year, month);
    }
}
