/*
 * Shows one year's motion report for the user ID and fuwuhaoid held by the App. On a worker thread
 * it loads that year's rows from the local "wsmotionmeter" table, sums distance per month, and
 * counts months per distance band; then, on the main thread, it fills the totals panel and draws a
 * column chart and a pie chart. The four ArrayList fields carry data between these steps, and they
 * must be filled in the order reload_data uses, because each step reads the list the step before
 * it wrote. A local broadcast reruns the same load. A floating menu saves a screenshot of the
 * report to the gallery after a storage permission check, or deletes the year's records after a
 * confirmation dialog.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import android.Manifest;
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
import org.renvomex.wenote.contacts.fuwuhao.RequestService;

public class MeterMotionAnnualReportActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    public TextView strtitle;
    public Context mcontext;

    public LinearLayout aaChartView_dayly;
    public LinearLayout aaChartView_monthsly;
    public AAChartView AAChartView_dayly;
    public AAChartView AAChartView_monthsly;

    private LinearLayout titlebar;
    private ImageView titlebar_left;

    private ScrollView mscrollView;
    public App myApp;

    public TextView wpmotion_type;
    public TextView wpmotion_date;

    private TextView mapmotion_distance;
    private TextView mapmotion_pace;
    private TextView mapmotion_time;
    private TextView mapmotion_calorie;
    private BoomMenuButton bmb;

    /**
     * Year being reported, taken from the "year" intent extra (0 when the extra is absent); it
     * drives the query filter, the titles and the delete request.
     */
    private int mCalendarYear;

    /**
     * Listener stored by checkPermission so that onPermissionsAllGranted can run it later, once
     * the asynchronous permission request has finished.
     */
    private CheckPermListener mListener;

    private FullScreenVideoView mVideoView;
    /**
     * Rows of the reported year as read from the database; rebuilt from scratch on each reload and
     * summed by update_plateview_data.
     */
    public ArrayList<MeterMotionRecord> motionRecord_year_datas;
    /**
     * Twelve entries, one per month in calendar order, each either a Float total distance rounded
     * to two decimals or null for a month with no distance; used as the column chart's data and as
     * the input to load_data.
     */
    public ArrayList<Object> motionRecord_month_datas;
    /**
     * Twelve category labels for the column chart, the month number followed by the motion_month
     * string, kept index-aligned with motionRecord_month_datas.
     */
    public ArrayList<String> motionRecord_months;
    /**
     * Pie chart points, each a two-element list of band label and month count, holding only bands
     * with at least one month, in ascending band order.
     */
    public ArrayList<Object> motionRecord_month_tongji;
    private TextView titlebar_title;
    /**
     * Progress spinner shown in onCreate before the first load and dismissed at the end of
     * update_plateview_data.
     */
    private KProgressHUD hud;

    /**
     * Set in onCreate from the locale language; it picks whether chart subtitles show the year
     * with the motion_year suffix or as a bare number.
     */
    public boolean isChineseLanguage;

    /**
     * Listens for the local "MeterMontionRecordChanged" broadcast registered in onCreate and
     * reloads the current year whatever extras the intent carries.
     */
    private BroadcastReceiver MeterMontionRecordChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("Command");
            String msgid = intent.getStringExtra("Wsucmsgid");

            // Reloading reads the database, so it is moved off the main thread here; reload_data
            // itself posts the view update back to the main looper.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    reload_data(mCalendarYear);
                }
            }.start();

        }
    };

    public static interface CheckPermListener {
        //权限通过后的回调方法
        public void superPermission();
    }

    //检测权限
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        // Saving the listener before the check matters: when a request is needed, the later
        // callback has only this field to find the work to run.
        mListener = listener;
        // If every permission is already held, the listener runs at once; otherwise the system
        // request goes out with request code 123 and the result comes back through
        // onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString),
                    123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls this activity's
        // onPermissionsAllGranted or onPermissionsDenied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null)
            mListener.superPermission();//通过权限的回调方法
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Shows the perm_tip dialog with setting and cancel buttons when the denied permissions
        // can no longer be requested from within the app.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);

    }

    /**
     * Empties the report lists and closes the activity; used by the title bar's left button.
     */
    private void exit() {
        if (motionRecord_year_datas != null)
            motionRecord_year_datas.clear();

        motionRecord_month_datas.clear();
        motionRecord_months.clear();
        motionRecord_month_tongji.clear();

        MeterMotionAnnualReportActivity.this.finish();
    }

    /**
     * Must run off the main thread because it queries the database; steps run in a fixed order
     * since each one reads the list the previous step filled: year rows, then monthly totals, then
     * distance bands.
     */
    private void reload_data(int year) {
        read_motionRecord_year_data("" + year);
        jisuan_motionRecord_month_datas(year);

        load_data(year);

        // Views and chart views may only be touched on the main thread, so the totals panel and
        // charts are refreshed through a Handler on the main looper.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
               update_plateview_data();
            }
        });
    }

    /**
     * Sums distance, duration and calorie over the year's rows, parsing the stored strings as
     * numbers, shows them in the panel, redraws both charts from the prepared lists and dismisses
     * the spinner.
     */
    private void update_plateview_data() {
        double total_distance = 0;
        long total_time = 0;
        double total_caluli = 0;

        for (MeterMotionRecord motionRecord : motionRecord_year_datas) {
            total_distance += Double.valueOf(motionRecord.distance);
            total_time += Long.valueOf(motionRecord.duration);
            total_caluli += Double.valueOf(motionRecord.calorie);
        }

        // Distance is shown with two decimals, for example 12.345 as "12.35" and 0 as "0.00".
        DecimalFormat df = new DecimalFormat("#0.00");
        String str = df.format(total_distance);
        mapmotion_distance.setText(str);

        if (total_time>0) {
            // Pace is seconds per distance unit, split into minutes and seconds; for example 1800
            // s over 5.0 gives 360, shown as "6'0" because the seconds part is not zero-padded.
            int distribution = (int) (total_time / total_distance);
            int fen = (int) (distribution / 60d);
            int miao = (int) (distribution % 60d);
            String fm = "" + fen + "'" + miao;
            mapmotion_pace.setText(fm);
        }else{
            // A year with no recorded duration shows a fixed zero pace instead of dividing.
            mapmotion_pace.setText("0'00");
        }

        // The summed duration in seconds is shown as whole hours, followed by minutes and seconds
        // formatted as a clock time in GMT, so the epoch offset acts as a plain duration. For
        // example, 3725 s shows as 01:02:05, and 90000 s shows as 25:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = String.format("%02d:", total_time / 3600) + formatter.format(total_time * 1000);
        mapmotion_time.setText(hms);

        // Calories are shown with one decimal, for example 250.46 as "250.5".
        DecimalFormat ddf = new DecimalFormat("#0.0");
        String sstr = ddf.format(total_caluli);
        mapmotion_calorie.setText(sstr);

        int year = mCalendarYear;

        String ssstr = year + getString(R.string.motion_year);
        wpmotion_date.setText(ssstr);

        // Column chart of monthly distance, built from motionRecord_months and
        // motionRecord_month_datas.
        AAOptions aaOptions = configure_DataLabels_XAXis_YAxis_Legend_Style();
        AAChartView_dayly = findViewById(R.id.AAChartView_dayly);
        AAChartView_dayly.aa_drawChartWithChartOptions(aaOptions);

        // Pie chart of months per distance band, built from motionRecord_month_tongji.
        aaOptions = adjustPieChartTitleAndDataLabelFontStyle2();
        AAChartView_monthsly = findViewById(R.id.AAChartView_monthsly);
        AAChartView_monthsly.aa_drawChartWithChartOptions(aaOptions);

        // Dismissing here closes the spinner that onCreate opened, once the first load has been
        // drawn.
        hud.dismiss();
    }


    /**
     * Sorts each of the twelve monthly totals into a distance band and writes one [label, count]
     * pair per non-empty band into motionRecord_month_tongji. The year parameter is not read.
     */
    private void load_data(int year) {

        // The list is cleared first so that a reload from the broadcast does not append a second
        // set of bands.
        motionRecord_month_tongji.clear();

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
        int distance700km = 0;
        int distance800km = 0;
        int distance900km = 0;
        int distance1000km = 0;


        for (int i = 0; i < motionRecord_month_datas.size(); i++) {
            float distance = 0;
            // Months stored as null make this cast throw; the empty catch leaves distance at 0, so
            // those months are counted in the 0KM band.
            try {
                distance = (float) motionRecord_month_datas.get(i);
            } catch (Exception e) {
            }

            float mdistance = distance;
            // Each band's label is its upper bound and the range is open below and closed above;
            // for example 5 goes to 5KM, 5.01 and 10 go to 10KM, and 12 goes to 20KM, while
            // anything above 900 goes to 1000KM. Bands widen to 50 km steps above 100 and to 100
            // km steps above 200.
            if (mdistance == 0) {
                distance0km++;
            }
            if ((mdistance <= 5) & (mdistance > 0)) {
                distance5km++;
            }
            if ((mdistance <= 10) & (mdistance > 5)) {
                distance10km++;
            }
            if ((mdistance <= 20) & (mdistance > 10)) {
                distance20km++;
            }
            if ((mdistance <= 30) & (mdistance > 20)) {
                distance30km++;
            }
            if ((mdistance <= 40) & (mdistance > 30)) {
                distance40km++;
            }
            if ((mdistance <= 50) & (mdistance > 40)) {
                distance50km++;
            }
            if ((mdistance <= 60) & (mdistance > 50)) {
                distance60km++;
            }
            if ((mdistance <= 70) & (mdistance > 60)) {
                distance70km++;
            }
            if ((mdistance <= 80) & (mdistance > 70)) {
                distance80km++;
            }
            if ((mdistance <= 90) & (mdistance > 80)) {
                distance90km++;
            }
            if ((mdistance <= 100) & (mdistance > 90)) {
                distance100km++;
            }
            if ((mdistance <= 150) & (mdistance > 100)) {
                distance150km++;
            }
            if ((mdistance <= 200) & (mdistance > 150)) {
                distance200km++;
            }
            if ((mdistance <= 300) & (mdistance > 200)) {
                distance300km++;
            }
            if ((mdistance <= 400) & (mdistance > 300)) {
                distance400km++;
            }
            if ((mdistance <= 500) & (mdistance > 400)) {
                distance500km++;
            }
            if ((mdistance <= 600) & (mdistance > 500)) {
                distance600km++;
            }
            if ((mdistance <= 700) & (mdistance > 600)) {
                distance700km++;
            }
            if ((mdistance <= 800) & (mdistance > 700)) {
                distance800km++;
            }
            if ((mdistance <= 900) & (mdistance > 800)) {
                distance900km++;
            }
            if ((mdistance > 900)) {
                distance1000km++;
            }

        }

        // Bands are appended in ascending order and only when non-empty, so the pie shows no zero
        // slices; for example 5 empty months, 4 in 5KM and 3 in 20KM produce
        // [["0KM",5],["5KM",4],["20KM",3]].
        if (distance0km > 0) {

            String key = "0KM";
            List list = Arrays.asList(key, distance0km);
            motionRecord_month_tongji.add(list);
        }

        if (distance5km > 0) {

            String key = "5KM";
            List list = Arrays.asList(key, distance5km);
            motionRecord_month_tongji.add(list);
        }
        if (distance10km > 0) {

            String key = "10KM";
            List list = Arrays.asList(key, distance10km);
            motionRecord_month_tongji.add(list);
        }
        if (distance20km > 0) {

            String key = "20KM";
            List list = Arrays.asList(key, distance20km);
            motionRecord_month_tongji.add(list);
        }
        if (distance30km > 0) {

            String key = "30KM";
            List list = Arrays.asList(key, distance30km);
            motionRecord_month_tongji.add(list);

        }
        if (distance40km > 0) {

            String key = "40KM";
            List list = Arrays.asList(key, distance40km);
            motionRecord_month_tongji.add(list);
        }
        if (distance50km > 0) {

            String key = "50KM";
            List list = Arrays.asList(key, distance50km);
            motionRecord_month_tongji.add(list);
        }
        if (distance60km > 0) {

            String key = "60KM";
            List list = Arrays.asList(key, distance60km);
            motionRecord_month_tongji.add(list);
        }
        if (distance70km > 0) {

            String key = "70KM";
            List list = Arrays.asList(key, distance70km);
            motionRecord_month_tongji.add(list);
        }
        if (distance80km > 0) {

            String key = "80KM";
            List list = Arrays.asList(key, distance80km);
            motionRecord_month_tongji.add(list);
        }
        if (distance90km > 0) {

            String key = "90KM";
            List list = Arrays.asList(key, distance90km);
            motionRecord_month_tongji.add(list);
        }
        if (distance100km > 0) {

            String key = "100KM";
            List list = Arrays.asList(key, distance100km);
            motionRecord_month_tongji.add(list);
        }
        if (distance150km > 0) {

            String key = "150KM";
            List list = Arrays.asList(key, distance150km);
            motionRecord_month_tongji.add(list);
        }
        if (distance200km > 0) {

            String key = "200KM";
            List list = Arrays.asList(key, distance200km);
            motionRecord_month_tongji.add(list);
        }
        if (distance300km > 0) {

            String key = "300KM";
            List list = Arrays.asList(key, distance300km);
            motionRecord_month_tongji.add(list);
        }
        if (distance400km > 0) {

            String key = "400KM";
            List list = Arrays.asList(key, distance400km);
            motionRecord_month_tongji.add(list);
        }
        if (distance500km > 0) {

            String key = "500KM";
            List list = Arrays.asList(key, distance500km);
            motionRecord_month_tongji.add(list);
        }
        if (distance600km > 0) {

            String key = "600KM";
            List list = Arrays.asList(key, distance600km);
            motionRecord_month_tongji.add(list);
        }
        if (distance700km > 0) {

            String key = "700KM";
            List list = Arrays.asList(key, distance700km);
            motionRecord_month_tongji.add(list);
        }
        if (distance800km > 0) {

            String key = "800KM";
            List list = Arrays.asList(key, distance800km);
            motionRecord_month_tongji.add(list);
        }
        if (distance900km > 0) {

            String key = "900KM";
            List list = Arrays.asList(key, distance900km);
            motionRecord_month_tongji.add(list);
        }
        if (distance1000km > 0) {

            String key = "1000KM";
            List list = Arrays.asList(key, distance1000km);
            motionRecord_month_tongji.add(list);

        }
    }


    /**
     * For months 1 to 12, adds up the distance of every year row whose bak2 equals the month
     * number as a string ("1" to "12"), then stores the rounded total or null, and the month's
     * label. The year parameter is not read.
     */
    private void jisuan_motionRecord_month_datas(int year) {

        // Both lists are cleared together so they stay index-aligned, with twelve entries each
        // after the loop.
        motionRecord_month_datas.clear();
        motionRecord_months.clear();

        int days = 12;

        for (int i = 1; i <= days; i++) {
            float distance = 0;

            for (MeterMotionRecord motionRecord : motionRecord_year_datas) {

                if (motionRecord.bak2.equals(""+i)) {
                    distance = distance + Float.valueOf(motionRecord.distance);
                }
            }

            // A zero total is stored as null so the column chart shows no bar for that month;
            // load_data later counts it as 0KM.
            if (distance == 0) {
                motionRecord_month_datas.add(null);
            } else {
                // Rounds through a Locale.US format so the decimal separator is always '.', which
                // Float.parseFloat accepts; for example 3.456 plus 1.2 gives 4.656, stored as
                // 4.66.
                DecimalFormat df = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
                String str = df.format(distance);

                motionRecord_month_datas.add(Float.parseFloat(str));
            }


            motionRecord_months.add(i + getString(R.string.motion_month));
        }
    }

    /**
     * Fills motionRecord_year_datas with every row of "wsmotionmeter" whose bak4 matches the chat
     * activity's fuwuhaoid, whose userid matches the App's UserID and whose bak1 equals the given
     * year string.
     */
    private void read_motionRecord_year_data(String year) {

        motionRecord_year_datas.clear();

        Cursor cur = null;
        try {

            // Passing null for the columns returns every column, so the getString indexes below
            // depend on the table's column order.
            cur = myApp.database.query("wsmotionmeter", null, "bak4=? and userid=? and bak1=?", new String[]{myApp.mChatActivity.fuwuhao.fuwuhaoid,myApp.UserID, year}, null, null, null, null);

            while (cur.moveToNext()) {

                MeterMotionRecord motionRecord = new MeterMotionRecord();

                motionRecord.requestService = new RequestService();

                motionRecord.userid = cur.getString(0);
                motionRecord.builddate = cur.getString(1);
                motionRecord.motiontype = cur.getString(2);
                motionRecord.startlongitude = cur.getString(3);
                motionRecord.startlatitude = cur.getString(4);
                motionRecord.endlongitude = cur.getString(5);
                motionRecord.endtlatitude = cur.getString(6);

                // Column index 7 is not copied into the record.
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

                // Columns 25 to 58 go into the nested RequestService created above, and columns 59
                // to 70 into the kefu and bill fields.
                motionRecord.requestService.senderid = cur.getString(25);
                motionRecord.requestService.nickname = cur.getString(26);
                motionRecord.requestService.areacode = cur.getString(27);
                motionRecord.requestService.mobilephone = cur.getString(28);
                motionRecord.requestService.longitude = cur.getString(29);
                motionRecord.requestService.latitude = cur.getString(30);
                motionRecord.requestService.startlongitude = cur.getString(31);
                motionRecord.requestService.startlatitude = cur.getString(32);
                motionRecord.requestService.startaddresstitle = cur.getString(33);
                motionRecord.requestService.startaddressname = cur.getString(34);
                motionRecord.requestService.endlongitude = cur.getString(35);
                motionRecord.requestService.endlatitude = cur.getString(36);
                motionRecord.requestService.endaddresstitle = cur.getString(37);
                motionRecord.requestService.endaddressname = cur.getString(38);
                motionRecord.requestService.builddate = cur.getString(39);
                motionRecord.requestService.keyword = cur.getString(40);
                motionRecord.requestService.postscript = cur.getString(41);
                motionRecord.requestService.maxrnum = cur.getString(42);
                motionRecord.requestService.receiverfuwuhaoids = cur.getString(43);
                motionRecord.requestService.bak = cur.getString(44);
                motionRecord.requestService.xiaofei = cur.getString(45);
                motionRecord.requestService.jiedanid = cur.getString(46);
                motionRecord.requestService.isvalid = cur.getString(47);
                motionRecord.requestService.bak0 = cur.getString(48);
                motionRecord.requestService.bak1 = cur.getString(49);
                motionRecord.requestService.bak2 = cur.getString(50);
                motionRecord.requestService.bak3 = cur.getString(51);
                motionRecord.requestService.bak4 = cur.getString(52);
                motionRecord.requestService.bak5 = cur.getString(53);
                motionRecord.requestService.bak6 = cur.getString(54);
                motionRecord.requestService.bak7 = cur.getString(55);
                motionRecord.requestService.bak8 = cur.getString(56);
                motionRecord.requestService.bak9 = cur.getString(57);
                motionRecord.requestService.bak10 = cur.getString(58);

                motionRecord.kefu_senderid = cur.getString(59);
                motionRecord.kefu_nickname = cur.getString(60);
                motionRecord.kefu_user_areacode = cur.getString(61);
                motionRecord.kefu_user_tel = cur.getString(62);
                motionRecord.kefu_longitude = cur.getString(63);
                motionRecord.kefu_latitude = cur.getString(64);
                motionRecord.kefubak1 = cur.getString(65);
                motionRecord.kefubak2 = cur.getString(66);
                motionRecord.kefubak3 = cur.getString(67);
                motionRecord.kefubak4 = cur.getString(68);
                motionRecord.kefubak5 = cur.getString(69);

                motionRecord.isbillcreate = cur.getString(70);

                motionRecord_year_datas.add(motionRecord);
            }
        } catch (SQLException e) {

        }
        // The cursor is closed outside the try block, so it is released after a normal loop and
        // after a caught SQLException; any rows read before the exception stay in the list.
        if (cur != null) {
            cur.close();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_annual_report_meter);

        myApp = (App) getApplication();

        // An absent extra yields year 0, which is then used for the query, the titles and the
        // delete request.
        mCalendarYear = getIntent().getIntExtra("year", 0);

        // The lists must exist before the background reload below and before any broadcast can
        // arrive.
        motionRecord_year_datas = new ArrayList<MeterMotionRecord>();
        motionRecord_month_datas = new ArrayList<>();
        motionRecord_months = new ArrayList<>();
        motionRecord_month_tongji = new ArrayList<>();

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Sets the flag when the locale language code ends with "zh".
        if (language.endsWith("zh")) {
            isChineseLanguage = true;
        } else {
            isChineseLanguage = false;
        }

        mscrollView = (ScrollView) findViewById(R.id.scrollView);

        wpmotion_type = (TextView) MeterMotionAnnualReportActivity.this.findViewById(R.id.wpmotion_type);
        wpmotion_date = (TextView) MeterMotionAnnualReportActivity.this.findViewById(R.id.wpmotion_date);

        mapmotion_distance = (TextView) MeterMotionAnnualReportActivity.this.findViewById(R.id.mapmotion_distance);
        mapmotion_pace = (TextView) MeterMotionAnnualReportActivity.this.findViewById(R.id.mapmotion_pace);
        mapmotion_time = (TextView) MeterMotionAnnualReportActivity.this.findViewById(R.id.mapmotion_time);
        mapmotion_calorie = (TextView) MeterMotionAnnualReportActivity.this.findViewById(R.id.mapmotion_calorie);

        strtitle = (TextView) MeterMotionAnnualReportActivity.this.findViewById(R.id.strtitle);

        String str = getString(R.string.meter_motion_motion_year_log) + "(" + mCalendarYear + ")";
        strtitle.setText(str);

        this.titlebar = (LinearLayout) this.findViewById(R.id.titlebar);
        this.titlebar_left = (ImageView) this.findViewById(R.id.titlebar_left);
        this.titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);

        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        assert bmb != null;
        // The two builders below add menu entries in order, so index 0 is the photo entry and
        // index 1 the delete entry in changeBoomButton.
        bmb.setButtonEnum(ButtonEnum.Ham);

        HamButton.Builder builder = new HamButton.Builder().normalImageRes(R.drawable.motion_meter).normalTextRes(R.string.motion_photo).subNormalTextRes(R.string.motion_photosub).pieceColor(Color.WHITE);
        bmb.addBuilder(builder);

        HamButton.Builder builder1 = new HamButton.Builder().normalImageRes(R.drawable.motion_meter).normalTextRes(R.string.meter_motion_delete).subNormalTextRes(R.string.meter_motion_del_cur_year).pieceColor(Color.WHITE);
        bmb.addBuilder(builder1);

        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);

                changeBoomButton(index);
            }
        });

        this.titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("GoogleService=", "你点击了标题栏左按钮");

                exit();
            }
        });

        mcontext = MeterMotionAnnualReportActivity.this;

        aaChartView_dayly = (LinearLayout) MeterMotionAnnualReportActivity.this.findViewById(R.id.aaChartView_dayly);
        ViewGroup.LayoutParams para = aaChartView_dayly.getLayoutParams();
        // Both chart containers are fixed at 400 dp high, converted to pixels by DisplayUtils.
        para.height = DisplayUtils.dip2px(400);

        aaChartView_dayly.setLayoutParams(para);

        aaChartView_monthsly = (LinearLayout) MeterMotionAnnualReportActivity.this.findViewById(R.id.aaChartView_monthsly);
        para = aaChartView_monthsly.getLayoutParams();
        para.height = DisplayUtils.dip2px(400);

        aaChartView_monthsly.setLayoutParams(para);

        FrameLayout erweima = (FrameLayout) findViewById(R.id.erweima);

        ImageView imageView = new ImageView(this);
        // Packed RGB value without an alpha byte, passed to createQRImage as its colour argument.
        int color = 0xCCE8CF;
        float scale = getResources().getDisplayMetrics().density;
        final DisplayMetrics metric = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Screen width converted to dp; the QR image is a square two fifths of that wide, for
        // example 360 dp of width gives a 144 dp side.
        int dpwidth = DisplayUtils.px2dip(this, metric.widthPixels);
        int dpheight = DisplayUtils.px2dip(this, metric.heightPixels);

        int pic_dp_width = 2 * dpwidth / 5;
        int pic_dp_hight = pic_dp_width;

        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER;

        String qrstr = myApp.webpageaddress;

        // Builds the QR image from the App's webpageaddress and centres it in the erweima frame.
        createQRImage qrImageAndroid = new createQRImage(imageView, pic_dp_width, pic_dp_hight, scale, color, qrstr);
        qrImageAndroid.sweepIV.setLayoutParams(params);

        erweima.addView(qrImageAndroid.sweepIV);

        // Giving focus to the title at the top keeps the scroll view at its top when the layout
        // first shows.
        strtitle.setFocusable(true);
        strtitle.setFocusableInTouchMode(true);
        strtitle.requestFocus();

        hud = KProgressHUD.create(MeterMotionAnnualReportActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting)).setCancellable(true);

        // The spinner is shown before the load starts and is dismissed by update_plateview_data
        // once the data has been drawn.
        hud.show();

        new Thread() {
            @Override
            public void run() {
                super.run();
                reload_data(mCalendarYear);
            }
        }.start();

        // Registered after the first load starts; every matching broadcast starts another reload
        // thread, so two reloads may run at the same time on the same lists.
        LocalBroadcastManager.getInstance(MeterMotionAnnualReportActivity.this).registerReceiver(MeterMontionRecordChanged, new IntentFilter("MeterMontionRecordChanged"));
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same LocalBroadcastManager instance, so the receiver does not
        // outlive the activity.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(MeterMontionRecordChanged);
        super.onDestroy();
    }

    /**
     * Dispatches the floating menu choice by the index order set up in onCreate; index 2 only
     * logs.
     */
    private void changeBoomButton(int index) {

        if (index == 0) { //生成相片
            Log.w("bmb_run index = ", "" + index);
            Save_to_album();

        } else if (index == 1) { //删除本年记录
            Log.w("bmb_run index = ", "" + index);

            ask_if_delete_year_records();

        } else if (index == 2) {
            Log.w("bmb_run index = ", "" + index);


        }
    }

    /**
     * Confirmation dialog for deleting the year; only the positive button triggers the delete, and
     * a touch outside the dialog does not close it.
     */
    public void displaymsg_exit(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(MeterMotionAnnualReportActivity.this)
                .setTitle(title).setMessage(message)// 创建一个AlertDialog对话框，并显示
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {// 添加“确定”按钮，
                    // 并为“确定”按钮添加一个事件监听器
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 处理按钮事件
                        Log.w("sure", "按下sure键");

                        delete_cur_year_records();
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("cancel", "按下cancel键");
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void ask_if_delete_year_records() {

        String title = getString(R.string.notice);

        String msg = getString(R.string.meter_motion_del_year);
        // The meter_motion_del_year text uses the literal word "year" as its placeholder, which is
        // swapped for the number, for example 2020.
        msg = msg.replace("year", "" + mCalendarYear);

        displaymsg_exit(title, msg);
    }

    /**
     * Asks the App's main activity to delete the stored records of mCalendarYear; the message text
     * built here is only logged.
     */
    public void delete_cur_year_records() {

        String title = getString(R.string.notice);

        String msg = getString(R.string.meter_motion_del_year);
        msg = msg.replace("year", "" + mCalendarYear);

        Log.w("year", msg);

        myApp.mainActivity.delete_MeterMotion_Record("" + mCalendarYear);
    }

    /**
     * Needs external storage write access before the screenshot can be saved, so the capture and
     * save run inside the permission callback.
     */
    private void Save_to_album() {
        Log.w("保存至相册", "保存至相册");

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                Log.w("保存至相册允许", "保存至相册允许");

                // Captures the whole scroll content, including parts scrolled out of view, because
                // getScrollScreenShot sizes the bitmap to the children's height.
                Bitmap mScrollScreenShot = getScrollScreenShot(mscrollView);

                saveToSystemGallery(mcontext, mScrollScreenShot);
            }
        }, R.string.perm_album, permissions);

    }

    private void Motion_AnnualReport() {
        Log.w("运动年报", "运动年报");
    }

    /**
     * Shows an information dialog whose single button only closes it; used for the save result
     * messages.
     */
    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(MeterMotionAnnualReportActivity.this)
                .setTitle(title).setMessage(message)// 创建一个AlertDialog对话框，并显示
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {// 添加“确定”按钮，
                    // 并为“确定”按钮添加一个事件监听器
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();

        dialog.show();
    }

    /**
     * Writes the bitmap as a full-quality JPEG named by the current time in milliseconds into a
     * "weipeng" folder on external storage, registers it with MediaStore, shows a result dialog
     * and asks the media scanner to index the file.
     */
    public void saveToSystemGallery(Context context, Bitmap bmp) {

        File appDir = new File(Environment.getExternalStorageDirectory(), "weipeng");

        if (!appDir.exists()) {
            // Only a single directory level is created, which is enough because the parent is the
            // storage root.
            appDir.mkdir();
        }

        String fileName = System.currentTimeMillis() + ".jpg";

        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality that Bitmap.compress accepts.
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

        try {
            // insertImage copies the file into the system image store under the given title; a
            // FileNotFoundException from it leads to the failure message instead of the success
            // one.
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

        // The scanner broadcast lets gallery apps see the file written in the weipeng folder as
        // well.
        context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }

    /**
     * Draws the scroll view's full content into a bitmap as wide as the view and as high as the
     * sum of its children's heights, for example a single child 2400 px high gives a 2400 px
     * bitmap. It returns null when the view is null or the content height is 0.
     */
    public Bitmap getScrollScreenShot(ScrollView view) {
        if (view != null) {
            int h = 0;
            Bitmap bitmap = null;
            for (int i = 0; i < view.getChildCount(); i++) {
                h += view.getChildAt(i).getHeight();
            }
            if (h > 0) {
                bitmap = Bitmap.createBitmap(view.getWidth(), h,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Drawing the ScrollView onto a canvas taller than the screen renders its content
                // from the top, not just the visible part.
                view.draw(canvas);
                return bitmap;
            }
        }

        return null;
    }

    /**
     * Builds the column chart of monthly distance with a white background, a green gradient fill,
     * gray axes and value labels on each bar, a subtitle with the year and the
     * meter_motion_monlyjilu text, and the legend hidden.
     */
    private AAOptions configure_DataLabels_XAXis_YAxis_Legend_Style() {

        Map backgroundColorGradientColor = AAGradientColor.linearGradient(
                AALinearGradientDirection.ToBottom,
                "#ffffff",
                "#ffffff"
        );//渐变色对象

        Map fillColorGradientColor = AAGradientColor.linearGradient(
                AALinearGradientDirection.ToTop,
                "#28C76F",
                "#81FBB8"
        );//渐变色对象

        String str = getString(R.string.meter_motion_monlyjilu);

        String nianyue = "";
        if (isChineseLanguage){
            nianyue = mCalendarYear + getString(R.string.motion_year);
        }else{
            nianyue = ""+mCalendarYear;
        }

        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" + nianyue + "</span>" + "  <br> " + "<span style=color:#A9A9A9;font-weight:thin;font-size:10px>" + str + "</span>";

        // Categories and data come from the two index-aligned monthly lists, so each of the twelve
        // bars sits under its month label; null entries draw no bar.
        AAChartModel aaChartModel = new AAChartModel().chartType("column").title("").subtitle(subtitle).backgroundColor(backgroundColorGradientColor).yAxisVisible(true).yAxisTitle("").categories(motionRecord_months.toArray(new String[motionRecord_months.size()])).markerRadius(0f).series(new AASeriesElement[]{new AASeriesElement().name(getString(R.string.motion_distance)).color(AAGradientColor.oceanBlueColor()).lineWidth(2f).fillColor(fillColorGradientColor).data(motionRecord_month_datas.toArray(new Object[motionRecord_month_datas.size()]))});

        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);//根据第一波的 chartModel 生成的 AAOptions

        aaOptions.plotOptions.column.dataLabels(new AADataLabels()
                .enabled(true)
                .style(new AAStyle()
                        .color(AAColor.grayColor())
                        .fontSize(14f)
                        .fontWeight("thin")
                        .textOutline("0px 0px contrast")
                ));//显示 Label 数据

        AACrosshair aaCrosshair = new AACrosshair().dashStyle("LongDashDot").color(AAColor.grayColor()).width(1f);//Y 轴十字交叉准星
        AALabels aaLabels = new AALabels().useHTML(true).style(new AAStyle().fontSize(10f).fontWeight("bold").color(AAColor.grayColor()));
        aaOptions.yAxis.opposite(false).tickWidth(2f).lineWidth(1.5f).lineColor(AAColor.grayColor()).gridLineWidth(0f).crosshair(aaCrosshair).labels(aaLabels);//Y 轴单位刻度+Y 轴左轴/右轴设置
        aaOptions.xAxis.tickWidth(2f).lineWidth(1.5f).lineColor(AAColor.grayColor()).crosshair(aaCrosshair).labels(aaLabels);//X 轴单位刻度+X 轴设置

        // The title set on the options replaces the empty title given to the chart model.
        AATitle aaTitle = new AATitle().text(getString(R.string.motion_mon_report)).align("left").style(new AAStyle().color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);

        // JavaScript formatter run by the chart in its web view; it appends "Km" to each y-axis
        // value, so 20 shows as "20Km".
        AALabels aaYAxisLabels = new AALabels().formatter(""
                + "function () {\n"
                + "        let yValue = this.value;\n"
                + "        return this.value + \"Km\"\n"
                + "    }");

        // Set after the axis styling above, so these labels replace the styled AALabels on the y
        // axis.
        aaOptions.yAxis.labels(aaYAxisLabels);

        aaOptions.legend.enabled(false).itemStyle(new AAItemStyle().color(AAColor.grayColor()).fontSize(13f).fontWeight("thin"));

        return aaOptions;
    }

    /**
     * Builds a ring pie chart with a 40% hole from fixed literal points and a fixed subtitle date
     * rather than from the loaded records; its labels sit 10 px outside the slices.
     */
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle() {

        String nianyue = "2019年9月";

        String str = getString(R.string.meter_motion_zhanbi);
        if (isChineseLanguage){

        }else{

        }
        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" + nianyue + "</span>" + "  <br> " + "<span style=color:#A9A9A9;font-weight:thin;font-size:10px>" + str + "</span>";

        AAChartModel aaChartModel = new AAChartModel().chartType("pie").backgroundColor("#ffffff").title("").subtitle(subtitle).dataLabelsEnabled(true).tooltipEnabled(true).yAxisTitle("℃").series(new AAPie[]{
                new AAPie()
                        .name("")
                        .innerSize("40%")//设置内部透明圆圈大小
                        .dataLabels(new AADataLabels()
                                        .enabled(true)
                                        .useHTML(true)
                                        .distance(10f)
                                        .format("<span style=color:#A9A9A9;font-weight:thin;font-size:10px>" + "{point.name}" + "</span>" + " " + "<span style=color:#1E90FF;font-weight:bold;font-size:15px>" + "{point.percentage:.1f}" + "</span><span style=color:#1E90FF;font-weight:thin;font-size:10px>%</span>")
                        )
                        .data(new Object[][]{
                                {"0KM", 150},
                                {"5KM", 150},
                                {"10KM", 15},
                                {"20KM", 35},
                        })
        });

        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        AATitle aaTitle = new AATitle().text(getString(R.string.motion_mon_report)).align("left").style(new AAStyle().color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);
        aaOptions.colors(new Object[]{"#1e90ff", "#ef476f", "#ffd066", "#04d69f", "#4b2b7f", "#87CEFA", "#25547c", "#fd4800"});

        return aaOptions;

    }

    /**
     * Builds the ring pie chart of how many months fall in each distance band, using the year in
     * the subtitle the same way as the column chart.
     */
    private AAOptions adjustPieChartTitleAndDataLabelFontStyle2() {

        String nianyue = "";

        String str = getString(R.string.meter_motion_zhanbi);
        if (isChineseLanguage){
            nianyue = mCalendarYear + getString(R.string.motion_year);
        }else{
            nianyue = ""+mCalendarYear;
        }
        String subtitle = "<span style=color:#1E90FF;font-weight:thin;font-size:13px>" + nianyue + "</span>" + "  <br> " + "<span style=color:#A9A9A9;font-weight:thin;font-size:10px>" + str + "</span>";

        AAChartModel aaChartModel = new AAChartModel().chartType("pie").backgroundColor("#ffffff").title("").subtitle(subtitle).dataLabelsEnabled(true).tooltipEnabled(true).yAxisTitle("℃").series(new AAPie[]{
                new AAPie()
                        .name("")
                        .innerSize("30%")//设置内部透明圆圈大小
                        .dataLabels(new AADataLabels()
                                        .enabled(true)
                                        .useHTML(true)
                                        .distance(-40f)
                                        .format("<span style=color:#ffffff;font-weight:thin;font-size:10px>" + "{point.name}" + "</span>" + " " + "<span style=color:#ffffff;font-weight:bold;font-size:15px>" + "{point.percentage:.1f}" + "</span><span style=color:#ffffff;font-weight:thin;font-size:10px>%</span>")
                        )
                        .data(motionRecord_month_tongji.toArray(new Object[motionRecord_month_tongji.size()]))
        });

        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        AATitle aaTitle = new AATitle().text(getString(R.string.motion_year_report)).align("left").style(new AAStyle().color("#EB504E52").fontSize(20f));
        aaOptions.title(aaTitle);
        // Eight slice colours, which the chart reuses in order when more than eight bands are
        // present.
        aaOptions.colors(new Object[]{"#1e90ff", "#ef476f", "#ffd066", "#04d69f", "#4b2b7f", "#87CEFA", "#25547c", "#fd4800"});

        // A floating vertical legend in the top right names the bands, since the slices carry
        // labels only inside the ring.
        aaOptions.legend.enabled(true).floating(true).align("right").verticalAlign("top").layout("vertical").itemStyle(new AAItemStyle().color(AAColor.grayColor()).fontSize(13f).fontWeight("bold"));

        aaOptions.tooltip.enabled(true).style(new AAStyle().color("#FFD700").fontSize(12f));

        return aaOptions;

    }

}
