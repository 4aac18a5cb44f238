/*
 * Shows one stored workout: its route on a map, per-kilometre pace and altitude charts, summary
 * figures and a QR code. onCreate drives the flow. It loads the record from the database, draws
 * the smoothed route and markers, fills the labels, builds the chart rows, then sizes and draws
 * both charts. The record's point list is read by drawline, place_annotations and
 * calculate_pace_altitude. The four category lists are written by calculate_pace_altitude and read
 * by the two chart builders, so that call must come first. A floating menu saves a screenshot of
 * the scroll view to the gallery behind a storage-permission check, or opens the record list.
 */
package org.renvomex.wenote.motion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextPaint;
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartModel;
import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AAChartView;
import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AAOptionsConstructor;
import com.example.anan.AAChartCore.AAChartCoreLib.AAChartConfiger.AASeriesElement;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAAnimation;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAChart;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AACrosshair;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AADataLabels;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAItemStyle;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AALabels;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AALegend;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAPlotOptions;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AASeries;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAStyle;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AATitle;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AATooltip;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAXAxis;
import com.example.anan.AAChartCore.AAChartCoreLib.AAOptionsModel.AAYAxis;
import com.example.anan.AAChartCore.AAChartCoreLib.AATools.AAColor;
import com.example.anan.AAChartCore.AAChartCoreLib.AATools.AAGradientColor;
import com.example.anan.AAChartCore.AAChartCoreLib.AATools.AALinearGradientDirection;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.GjUtils;
import org.renvomex.utils.StringUtils;
import org.renvomex.utils.createQRImage;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.FullScreenVideoView;
import org.renvomex.wenote.R;

/**
 * 显示运动轨迹
 */

public class DisplayChartActivity extends Activity implements AMap.OnMapLoadedListener,
                                                             EasyPermissions.PermissionCallbacks {

    /**
     * Callback held between checkPermission and the permission result, so the granted path can run
     * after the system dialog returns; each new check replaces it.
     */
    private CheckPermListener mListener;
    private LinearLayout titlebar;
    private ImageView titlebar_left;
    public TextView wpmotion_type,wpmotion_date,mapmotion_distance,mapmotion_pace,
         mapmotion_time,mapmotion_calorie;
    private BoomMenuButton bmb;
    private FullScreenVideoView mVideoView;
    private TextView titlebar_title;
    private ScrollView mscrollView;
    /*----------------------------------------------------------*/
    private MapView mapView;
    private AMap aMap;

    /**
     * Smooths the raw GPS points before they are drawn; onCreate sets its intensity to 4 before
     * drawline uses it.
     */
    private PathSmoothTool mpathSmoothTool;//轨迹美化
    public Context mcontext;
    private Polyline mPolyline;//美化后的轨迹
    public String userid;
    public String builddate;
    /**
     * The single workout being shown; onCreate gives it an empty point list so later code can
     * iterate safely when the database row or its path blob is missing.
     */
    public MotionRecord motionRecord;

    /**
     * The four lists are parallel: index k in each is the same chart row, one per whole kilometre
     * crossed plus a final row for the last point, in route order.
     */
    public ArrayList<String> categories1;//里程
    public ArrayList<String> categories2;//配速|时间
    public ArrayList<Object> categories3;//海拔
    public ArrayList<Object> categories4;//配速秒
    /**
     * Largest seconds-per-kilometre value among the rows; the pace chart's y-axis runs from 0 to
     * this plus 60.
     */
    public int maxpace;//最大配速
    /**
     * Set only when the last point is processed, to that point's cumulative distance in km.
     */
    public float maxdixtance;//最大里程

    /**
     * Each chart has a LinearLayout container whose height is set in onCreate, and the AAChartView
     * inside it that renders the options.
     */
    public LinearLayout aaChartView_altitude;
    public AAChartView AAChartView_altitude;

    public LinearLayout aaChartView_pace;
    public AAChartView AAChartView_pace;
    public App myApp;
    /**
     * Chooses Chinese or English start/end marker images and tooltip text; it must be set before
     * place_annotations and customDoubleXAxesChart run.
     */
    public boolean isChineseLanguage;


    /*----------------------------------------------------------*/
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms){
        // Stores the listener first, so the later onPermissionsAllGranted callback can run it. If
        // the permissions are already held, it runs at once; otherwise they are requested with
        // request code 123 and the given rationale string.
        mListener=listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString),
                    123, mPerms);
        }
    }

    /**
     * One-method callback that checkPermission runs once the required permissions are held.
     */
    public interface CheckPermListener{
        void superPermission();//权限通过后的方法
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the system result to EasyPermissions, which then calls back
        // onPermissionsAllGranted or onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    /**
     * Runs the listener saved by the latest checkPermission call; a null listener means nothing
     * happens.
     */
    @Override
    public void onPermissionsAllGranted() {//权限通过后的回调方法
        if (mListener!=null)
            mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        // When the user has chosen never to be asked again, this offers a dialog with settings and
        // cancel buttons instead of failing silently.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null,list);
    }
    /*----------------------------------------------------------*/

    private void exit() {
            // Empties the loaded point list before finishing; the null check covers a call made
            // before onCreate has built the record.
            if (motionRecord != null) {
                motionRecord.motionpaths.clear();
            }
            this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_chart);
        myApp=(App) this.getApplication();
        // A fresh record with an empty, non-null point list, so drawline and the loops see zero
        // points rather than null when nothing is read from the database.
        motionRecord=new MotionRecord();
        motionRecord.motionpaths=new ArrayList<>();
        mscrollView=(ScrollView)findViewById(R.id.scrollView);
        wpmotion_type=(TextView)findViewById(R.id.wpmotion_type);
        wpmotion_date=(TextView)findViewById(R.id.wpmotion_date);
        mapmotion_distance=(TextView)findViewById(R.id.mapmotion_distance);
        mapmotion_pace=(TextView)findViewById(R.id.mapmotion_pace);
        mapmotion_time=(TextView)findViewById(R.id.mapmotion_time);
        mapmotion_calorie=(TextView)findViewById(R.id.mapmotion_calorie);

        titlebar=(LinearLayout)findViewById(R.id.titlebar);
        titlebar_left=(ImageView)findViewById(R.id.titlebar_left);
        titlebar_title=(TextView)findViewById(R.id.titlebar_title);
        /*----------------------------BOOMMENU---------------------------------*/
        bmb=(BoomMenuButton)findViewById(R.id.bmb);
        assert bmb != null;
        bmb.setButtonEnum(ButtonEnum.Ham);
        HamButton.Builder builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_photo)
                .subNormalTextRes(R.string.motion_photosub)
                .pieceColor(0xffffffff);
        // Builders are added in order, so the first ham button is index 0 (save to album) and the
        // second is index 1 (history), matching changeBoomButton.
        bmb.addBuilder(builder);

        HamButton.Builder builder1 = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_history)
                .subNormalTextRes(R.string.motion_historysub)
                .pieceColor(0xffffffff);
        bmb.addBuilder(builder1);

        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                // Dispatches on the tapped button's index; see changeBoomButton.
                changeBoomButton(index);
            }
        });
        /*------------------------------------------------------------------------*/
        titlebar_left.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View v) {
                Log.w("GoogleService=", "你点击了标题栏左按钮");
                exit();
            }
        });

        mcontext=this;
        // Both extras form the database key in read_motionRecord_data, so they must be read before
        // that call.
        userid=getIntent().getStringExtra("userid");//运动轨迹主用户
        builddate=getIntent().getStringExtra("builddate");//运动轨迹ID

        mapView = (MapView)findViewById(R.id.mapview);
        // The map view must receive onCreate before init asks it for its AMap; the other lifecycle
        // methods below forward in the same way.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        init();

        mpathSmoothTool = new PathSmoothTool();
        mpathSmoothTool.setIntensity(4);
        // Everything after this line depends on the loaded record: the route, the title, the
        // summary labels and the chart rows.
        read_motionRecord_data();//读入数据,包括轨迹画线数据
        drawline(motionRecord.motionpaths);
        set_titlelabel();
        /*---------------------------计算标注内容---------------------------------*/
        long betime=Long.valueOf(motionRecord.builddate);
        wpmotion_date.setText(StringUtils.distanceTimeWithBeforeTime(mcontext,betime));
        mapmotion_distance.setText(motionRecord.distance);
        mapmotion_pace.setText(motionRecord.distribution);
        mapmotion_time.setText(getTime(motionRecord.duration));
        mapmotion_calorie.setText(motionRecord.calorie);
        /*-----------------------加载轨迹图配置-----------------------------------*/
        Locale local = this.getResources().getConfiguration().locale;
        String language = local.getLanguage();
        // endsWith on a bare language code such as "zh" works as an equality check, e.g. "zh"
        // gives true and "en" gives false.
        if (language.endsWith("zh")) {
            isChineseLanguage=true;
        }
        else {
            isChineseLanguage=false;
        }
        place_annotations();
        // Fills categories1 to categories4 and maxpace, which the chart sizing and both chart
        // builders below read.
        calculate_pace_altitude();//计算配速、海拔、标注


        // Short runs get five extra rows of height, so small bar charts still have room for the
        // title and axes.
        int zl=0;
        if (categories1.size()<15){
            zl=5;
        }

        aaChartView_pace= (LinearLayout)findViewById(R.id.aaChartView_pace);
        ViewGroup.LayoutParams para = aaChartView_pace.getLayoutParams();
        // Height is 20 dp per row: 4 rows gives (4+5)*20 = 180 dp and 20 rows gives 20*20 = 400
        // dp, converted to pixels.
        para.height = DisplayUtils.dip2px(((categories1.size()+zl)*20));//轨迹图设计：配速及海拔图表
        aaChartView_pace.setLayoutParams(para);

        AAOptions aaOptions =customDoubleXAxesChart();
        AAChartView_pace = (AAChartView)findViewById(R.id.AAChartView_pace);
        AAChartView_pace.aa_drawChartWithChartOptions(aaOptions);

        aaChartView_altitude= (LinearLayout)findViewById(R.id.aaChartView_altitude);
        para = aaChartView_altitude.getLayoutParams();
        // The altitude chart always uses a fixed 300 dp height, whatever the row count.
        para.height = DisplayUtils.dip2px(300f);//轨迹图设计：配速及海拔图表
        aaChartView_altitude.setLayoutParams(para);

        aaOptions = configure_DataLabels_XAXis_YAxis_Legend_Style();
        AAChartView_altitude = (AAChartView)findViewById(R.id.AAChartView_altitude);
        AAChartView_altitude.aa_drawChartWithChartOptions(aaOptions);

        /*---------------------生成二维码、拷贝显示-----------------------*/
        FrameLayout erweima=(FrameLayout)findViewById(R.id.erweima);
        ImageView imageView=new ImageView(this);
        float density = getResources().getDisplayMetrics().density;//屏幕比例
        int color = 0xCCE8CF;//二维码颜色
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( localDisplayMetrics ); // 获取屏幕分辨率到DisplayMetrics的对象中
        // Screen size in dp; only the width is used for the QR code.
        int dpwidth= DisplayUtils.px2dip(this,localDisplayMetrics.widthPixels);
        int dphight=DisplayUtils.px2dip(this,localDisplayMetrics.heightPixels);
         // The QR code is square at two fifths of the screen width, e.g. a 360 dp wide screen
         // gives 144 by 144 dp.
         dpwidth=dpwidth*2/5;
         dphight=dpwidth;
         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The encoded content comes from the application object's webpageaddress, and the colour
        // value is passed through unchanged to createQRImage.
        String qrstr= myApp.webpageaddress;
        createQRImage qrImageAndroid=new createQRImage(imageView,
                 dpwidth,dphight,density, color,qrstr);
        qrImageAndroid.sweepIV.setLayoutParams(params);
        erweima.addView(qrImageAndroid.sweepIV);//添加二维码

        // Gives the map view focus so it takes touch input inside the scroll view.
        mapView.setFocusable(true);// 使地图具备焦点
        mapView.setFocusableInTouchMode(true);
        mapView.requestFocus();

    }


    private String getTime(String time) {
        // Treats the stored duration as seconds and formats it as time of day in GMT, so no local
        // offset is added: 3725 becomes "01:02:05".
        long totaltime=Long.valueOf(time);
         SimpleDateFormat formatter=new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = formatter.format(1000 * totaltime);
        return hms;
    }
    /**
     * Index 0 saves a screenshot and index 1 opens the record list; index 2 is only logged because
     * the menu adds just two buttons.
     */
    private void changeBoomButton(int index) {
        if (index==0){//保存至相册
            Log.w("bmb_run index = ",""+index);
            Save_to_album();
        }else if (index==1){//运动记录
            Log.w("bmb_run index = ",""+index);
            Motion_record();
        }else if (index==2){//默认
            Log.w("bmb_run index = ",""+index);
        }
    }

    //保存至相册,需要写入权限
    private void Save_to_album() {
        Log.w("保存至相册","保存至相册");

      // The screenshot and save run only inside the permission callback, either at once or after
      // the user grants write access.
      checkPermission(new CheckPermListener() {
          @Override
          public void superPermission() {
              Log.w("保存至相册允许","保存至相册允许");
              Bitmap mScrollScreenShot = getScrollScreenShot(mscrollView);
              saveToSystemGallery(mcontext,mScrollScreenShot);
          }
      }, R.string.perm_album,"android.permission.WRITE_EXTERNAL_STORAGE");

    }
    //运动记录
    private void Motion_record() {
        Log.w("运动记录","运动记录");
        // Opens the list of motion records; this activity stays on the back stack.
        Intent intent=new Intent();
         intent.setClass(this,MotionRecordActivity.class);
         startActivity(intent);
     }

    public void displaymsg(String title, String message) {
            // Simple notice dialog; the empty click handler relies on AlertDialog closing itself
            // when a button is pressed.
            final Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).create();
            dialog.show();
        }

    //保存至系统相册
    public void saveToSystemGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(),
                "weipeng");
        // The target folder sits directly under the external storage root and is created with
        // mkdir, so its parent must already exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds keeps file names distinct between saves, e.g.
        // 1700000000000.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100 is the least lossy setting for the screenshot.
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

        // Registers the written file with the media store and reports success or failure in a
        // dialog. Afterwards a media-scanner broadcast for the file path asks the gallery to pick
        // it up.
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savesuccess);
            displaymsg(title, msg);
        } catch ( FileNotFoundException e) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title, msg);
            e.printStackTrace();
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse(file.getAbsolutePath())));
    }
    /**
     * 获取ScrollView全部内容的截图
     */
    public Bitmap getScrollScreenShot(ScrollView view) {
        // Sums child heights to get the full scrolled content height rather than just the visible
        // part; a ScrollView normally has one child.
        int height = 0;
        Bitmap shotBitmap = null;
        if (view != null) {
            for (int i = 0; i < view.getChildCount(); i++) {
                height += view.getChildAt(i).getHeight();
            }
            // A null view or zero content height returns null with no bitmap created; otherwise
            // the whole view is drawn into an ARGB_8888 bitmap of that size.
            if (height > 0) {
                shotBitmap = Bitmap.createBitmap(view.getWidth(), height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shotBitmap);
                view.draw(canvas);
            }
        }
        return shotBitmap;
    }

    /*========================计算配速，定位数据集合==========================*/
    public void calculate_pace_altitude(){
        // The lists are rebuilt from scratch on each call, so calling it twice does not duplicate
        // rows.
        categories1=new ArrayList<>();
        categories2=new ArrayList<>();
        categories3=new ArrayList<>();//海拔
        categories4=new ArrayList<>();//配速

        LatLng alatLng;
        MotionPath motionpath;
        MotionPath nextmotionpath;
        motionpath=null;
        // old_yongshi holds the mtime of the point that closed the previous row, and old_distance
        // its cumulative km. Each row's pace is the time difference from that point.
        int old_yongshi = 0;
        int motion_distance=0;
        maxpace=0;
        maxdixtance=0;
        int yongshi = 0,altitude = 0;
        float distance=0;
        float old_distance=0;
        //当前点与下一个点比较，得到每公里配速
        double d1,d2;
        // Each point's bak1 is read as its cumulative distance in km and mtime as its elapsed
        // seconds. A row is emitted at each whole-kilometre crossing and for the final point.
        for (int i=0;i<motionRecord.motionpaths.size();i++) {
            motionpath = motionRecord.motionpaths.get(i);
             alatLng = new LatLng(Double.valueOf(motionpath.latitude),
                    Double.valueOf(motionpath.longitude));

            // The first point only seeds the starting time and never emits a row, so a
            // single-point record yields empty lists.
            if (i == 0){old_yongshi = Integer.parseInt(motionpath.mtime); }
            else if (i == motionRecord.motionpaths.size()-1){//计算最后一个标注
                // The final row handles the partial last kilometre. Altitude is truncated to whole
                // metres and time is measured since the last kilometre row.
                altitude =  (int) (Double.valueOf(motionpath.elevation)*1.0);
                yongshi = Integer.parseInt(motionpath.mtime) - old_yongshi;
                old_yongshi = Integer.parseInt(motionpath.mtime);
                // The last point's cumulative distance is the total shown in the final row's
                // label.
                distance = (Float.valueOf(motionpath.bak1));//里程 单位为 千米
                // This value is divided by the distance in km covered since the last row's point.
                yongshi = (int)(yongshi/(distance-old_distance));//单位千米配速
                // Pace is scaled to a full kilometre. For example, 270 s over 3.45 - 2.98 = 0.47
                // km gives (int)(270/0.47) = 574 s, shown as "9m34s".
                if (maxpace<yongshi)
                    maxpace=yongshi;
                maxdixtance=distance;
                // "#.##" prints at most two decimals and drops trailing zeros, so 3.45 gives
                // "3.45Km" and 3.0 gives "3Km".
                DecimalFormat decimalFormat=new DecimalFormat("#.##");
                String distancestr=decimalFormat.format(distance)+"Km";
                String paceStr=(yongshi/60)+"m"+(yongshi%60)+"s";
                categories1.add(distancestr);
                categories2.add(paceStr);
                categories3.add(altitude);
                categories4.add(yongshi);
            }
            else{
                // Comparing the integer kilometre of this point and the next finds the last point
                // before a kilometre boundary. bak1 values 1.98 and 2.03 floor to 1 and 2, so a
                // row is added here.
                nextmotionpath=motionRecord.motionpaths.get(i+1);
                d1=(int)(Double.valueOf(motionpath.bak1)*1.0);//当前i里程:1 2
                d2=(int)(Double.valueOf(nextmotionpath.bak1)*1.0);

                // Only a jump of exactly one counts. Points on either side of a gap of two or more
                // whole kilometres add no row.
                if ((d2-d1)==1){
                    motion_distance++;
                     altitude =  (int) (Double.valueOf(motionpath.elevation)*1.0);
                    yongshi = Integer.parseInt(motionpath.mtime) - old_yongshi;
                    old_yongshi = Integer.parseInt(motionpath.mtime);
                    // Records this point's distance so the final row can divide by the length of
                    // the last partial kilometre.
                    old_distance = Float.valueOf(motionpath.bak1);
                    if (maxpace<yongshi)
                        maxpace=yongshi;
                    // Whole-kilometre rows are labelled by count, "1Km", "2Km", and so on. Pace is
                    // the seconds spent since the previous row: mtime 600 against 300 gives 300,
                    // shown as "5m0s".
                    String distancestr=motion_distance+"Km";
                    String paceStr=(yongshi/60)+"m"+(yongshi%60)+"s";
                    categories1.add(distancestr);
                    categories2.add(paceStr);
                    categories3.add(altitude);
                    categories4.add(yongshi);
                }
            }
        }
    }

    /*============================轨迹图表处理=============================*/
    private AAOptions configure_DataLabels_XAXis_YAxis_Legend_Style() {

        // White-to-white background and a green bottom-to-top fill for the area under the altitude
        // line.
        Map backgroundColorGradientColor = AAGradientColor.linearGradient(
                AALinearGradientDirection.ToBottom, "#ffffff", "#ffffff");
        Map fillColorGradientColor = AAGradientColor.linearGradient(
                AALinearGradientDirection.ToTop, "#28C76F", "#81FBB8");

        // Area spline with kilometre labels (categories1) on the x-axis and altitudes
        // (categories3) as the data. Marker radius 0 hides the point dots.
        AAChartModel chartModel = new AAChartModel()
                .chartType("areaspline")
                .title("")
                .subtitle("")
                .backgroundColor(backgroundColorGradientColor)
                .yAxisVisible(true)
                .yAxisTitle("")
                .categories(categories1.toArray(new String[categories1.size()]))//传入类别
                .markerRadius(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name(getString(R.string.motion_altitude))
                                .color(AAColor.greenColor())
                                .lineWidth(2f)
                                .fillColor(fillColorGradientColor)
                                .data(categories3.toArray(new Object[categories3.size()])),
                });

        // Converts the simple model into full options so the axis, title and label settings below
        // can be changed on it.
        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(chartModel);

        // Shows each altitude value on the curve in grey 14 px text.
        aaOptions.plotOptions.areaspline.dataLabels(new AADataLabels().enabled(true).style(new AAStyle().color(AAColor.grayColor()).fontSize(14f).fontWeight("thin").textOutline("0px 0px contrast")));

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

        // One crosshair and label style is shared by both axes so they look alike.
        aaOptions.yAxis.opposite(false)
                .tickWidth(2f)
                .lineWidth(1.5f)
                .lineColor(AAColor.grayColor())
                .gridLineWidth(0f)
                .crosshair(aaCrosshair)
                .labels(aaLabels);

        aaOptions.xAxis.tickWidth(2f)//x轴间隔线宽度
                .lineWidth(1.5f)//x轴主轴线的宽度(粗细),设置为0时代表隐藏x轴轴线
                .lineColor(AAColor.grayColor())
                .crosshair(aaCrosshair)
                .labels(aaLabels);

        AATitle aaTitle=new AATitle()
                .text(getString(R.string.motion_altitude))
                .align("left")
                .style(new AAStyle()
                        .color("#EB504E52")
                        .fontSize(20f));
        aaOptions.title(aaTitle);

        // Appends "m" to each y-axis tick, e.g. 120 becomes "120m". This replaces the grey labels
        // style set just above on the y-axis.
        AALabels aaYAxisLabels = new AALabels()
                .formatter("function () {\n        let yValue = this.value;" +
                        "\n        return this.value + \"m\"\n    }");
        aaOptions.yAxis.labels(aaYAxisLabels);

        // There is one series and the chart title already names it, so the legend is hidden.
        aaOptions.legend.enabled(false)
                .itemStyle(new AAItemStyle().color(AAColor.grayColor()).fontSize(13f).fontWeight("thin"));

        return aaOptions;
    }


    private AAOptions customDoubleXAxesChart() {

        // Top-to-bottom gradients for bar fills.
        Map gradientColordic = //从下至上垂直渐变
                AAGradientColor.linearGradient(
                        AALinearGradientDirection.ToTop,
                        "#7052f4",
                        "#00b0ff"
                );

        Map gradientColorDic2 = //从下至上垂直渐变
                AAGradientColor.linearGradient(
                        AALinearGradientDirection.ToTop,
                        "#EF71FF",
                        "#4740C8"
                );


        // A "bar" chart draws horizontal bars, so the x-axis (kilometres) runs vertically and pace
        // values extend sideways.
        AAChart aaChart = new AAChart()
                .type("bar");

        AATitle aaTitle=new AATitle()
                .text(getString(R.string.motion_pace))
                .align("left")
                .style(new AAStyle()
                        .color("#EB504E52")
                        .fontSize(20f));

        //是否反转x轴的显示顺序 如果为 true 数据序列的排序也会倒过来
        AAXAxis aaXAxis1 = new AAXAxis()
                .reversed(true)
                .categories(categories1.toArray(new String[categories1.size()]));//传入类别

        // Reversed puts the first kilometre at the top, and a label step of 1 shows every
        // kilometre label.
        aaXAxis1.labels(new AALabels().step(1));

        // Second x-axis on the opposite side, linked to axis 0 so it shares its scale. Its labels
        // are the pace strings from categories2, so each bar shows distance on one side and pace
        // on the other.
        AAXAxis aaXAxis2 = new AAXAxis()
                .reversed(true)
                .opposite(true)
                .categories(categories2.toArray(new String[categories2.size()]))//传入类别
                .linkedTo(0)
                .labels(new AALabels().step(1));


        // Values are seconds per km. Tick labels show whole minutes followed by a ' sign, e.g. 330
        // gives 5'. With maxpace 400 the axis spans 0 to 460, leaving room past the longest bar.
        AAYAxis aaYAxis = new AAYAxis()
                .gridLineWidth(0f)
                .title(new AATitle().text(""))
                .labels(new AALabels().formatter("function () {\n    return Math.floor((Math.abs(this.value) / 60)) + '\\'';\n}"))
                .min(0f)
                .max((float)maxpace+60);

        // Bars animate in over 800 ms with a bounce easing; normal stacking is set for the series.
        AAPlotOptions aaPlotOptions = new AAPlotOptions()
                .series(new AASeries()
                        .animation(new AAAnimation()
                                .duration(800)
                                .easing("bounce")
                        )
                        .stacking("normal")//设置Y轴上的数据在堆叠图表中的排列方式为正常默认排列方式
                );

        AATooltip aaTooltip;

         // Both tooltips show the row's distance and the pace as minutes ' seconds ", e.g. 574
         // gives 9'34"; only the "distance" word changes with the language.
         if (isChineseLanguage){
           aaTooltip = new AATooltip()
                 .enabled(true)
                 .shared(false)
                 .formatter("function () {\n    return '<b>' + '距离: ' + this.point.category + '</b><br/>' +\n            this.series.name + ': ' + Math.floor((Math.abs(this.point.y) / 60)) + '\\'' + Math.floor((Math.abs(this.point.y) % 60)) + '\\\"';\n}");

        }else {
             aaTooltip = new AATooltip()
                     .enabled(true)
                     .shared(false)
                     .formatter("function () {\n    return '<b>' + 'Distance: ' + this.point.category + '</b><br/>' +\n            this.series.name + ': ' + Math.floor((Math.abs(this.point.y) / 60)) + '\\'' + Math.floor((Math.abs(this.point.y) % 60)) + '\\\"';\n}");
         }


        // The only series drawn: per-row pace in seconds from categories4, in the same order as
        // both category lists.
        AASeriesElement aaSeriesElement2 = new AASeriesElement()
                .name(getString(R.string.motion_pace))
                .color(gradientColorDic2)
                .data(categories4.toArray(new Object[categories4.size()]));//配速秒数

        AALegend aaLegend = new AALegend()
                .enabled(false);

        // Built directly as AAOptions rather than from a chart model, because the model path does
        // not take the two-x-axis array.
        AAOptions aaOptions = new AAOptions()
                .chart(aaChart)
                .title(aaTitle)
                .xAxisArray(new AAXAxis[]{
                        aaXAxis1,
                        aaXAxis2
                })
                .yAxis(aaYAxis)
                .plotOptions(aaPlotOptions)
                .tooltip(aaTooltip)
                .legend(aaLegend)
                .series(new Object[]{aaSeriesElement2});
        return aaOptions;
    }

    /*==========================地图路径处理===========================*/
    private void init() {
        // Fetches the map from the view only once; onCreate has already passed savedInstanceState
        // to the view.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Registers this activity for the map-loaded callback, whose handler here does nothing.
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view must receive resume, pause, save and destroy alongside the activity so it
        // can manage its own rendering and state.
        mapView.onResume();//必须重载
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();//必须重载
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);//must over
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();//must over
    }

    /**
     * 添加起点、终点、里程点标注
     */
    private void place_annotations() {

        MotionPath  motionpath;
        LatLng alatLng;
        /* 自定义标记 */
        if (motionRecord.motiontype.equals("3") && !motionRecord.motionpaths.isEmpty()) //室内计步
        {
            // Indoor records get a single marker at the first point. An empty list adds no
            // marker.
            motionpath=motionRecord.motionpaths.get(0);
             alatLng = new LatLng(Double.valueOf(motionpath.latitude),
                    Double.valueOf(motionpath.longitude));
            aMap.addMarker(new MarkerOptions()
                    .position(alatLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.motion_point))));
    }else{//轨迹运动
            // Outdoor types get a start marker at the first point, an end marker at the last, and
            // a milestone at each whole-kilometre crossing in between. The crossing test is the
            // same one calculate_pace_altitude uses for its rows.
            Marker marker;
            int distance=0;
            int nextdistance=0;
            for (int i=0;i<motionRecord.motionpaths.size();i++){

                motionpath=motionRecord.motionpaths.get(i);
                alatLng = new LatLng(Double.valueOf(motionpath.latitude),
                            Double.valueOf(motionpath.longitude));

                // A one-point record gets only the start marker, because index 0 is also the last
                // index.
                if (i==0)//起点
                    {
                        if (isChineseLanguage){
                        aMap.addMarker(new MarkerOptions()
                                .position(alatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeResource(
                                                getResources(), R.drawable.motion_start))));

                    }   else {
                        aMap.addMarker(new MarkerOptions()
                                .position(alatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeResource(
                                                getResources(), R.drawable.motion_start_en))));


                        }
                    }

            else if (i==(motionRecord.motionpaths.size()-1)){//终点
                    // End marker image is chosen by language like the start marker.
                    if (isChineseLanguage){
                        aMap.addMarker(new MarkerOptions()
                                .position(alatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeResource(
                                                getResources(),R.drawable.motion_end))));
                    } else {
                        aMap.addMarker(new MarkerOptions()
                                .position(alatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        BitmapFactory.decodeResource(
                                                getResources(),R.drawable.motion_end_en))));

                    }
                    }
                else {
                    MotionPath nextmotionpath;

                    // Safe to read i+1 here because the last index was handled by the branch
                    // above.
                    nextmotionpath=motionRecord.motionpaths.get(i+1);
                    distance=(int)(Double.valueOf(motionpath.bak1)*1.0);//当前i里程:1 2
                    nextdistance=(int)(Double.valueOf(nextmotionpath.bak1)*1.0);

                    // For bak1 values 1.98 and 2.03 the floors are 1 and 2, so a milestone
                    // labelled "2" is placed at the 1.98 point.
                    if ((nextdistance-distance)==1){//判断是否整公里数
                      marker=aMap.addMarker(new MarkerOptions()
                                .position(alatLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(
                                        getMyBitmap((nextdistance+"")))));
                      // The marker carries the integer kilometre of the point before the crossing
                      // (1 in that example), which is one less than the number drawn on it.
                      marker.setObject(distance);
                    }
                }
            }

       }
    }

    //生成里程碑标记
    protected Bitmap getMyBitmap(String pm_val) {
        // 获取源图像
        Bitmap bitmap= BitmapFactory.decodeResource(
                getResources(),R.drawable.motion_milestone).copy(
                Bitmap.Config.ARGB_8888, true);// 生成可修改的副本
        // Works on a mutable ARGB_8888 copy of the milestone image, so drawing the number does not
        // change the decoded resource bitmap.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() );
        Canvas canvas = new Canvas(bitmap); // 创建画布

        // Text is 22 px, anti-aliased and centred horizontally on the x coordinate given to
        // drawText.
        TextPaint p = new TextPaint();
        p.setAntiAlias(true); // 去掉锯齿
        p.setTextSize(22); // 设置字体size
        p.setColor(ConstantClassField.PNBlack_1); // 设置字体颜色
        p.setTextAlign(Paint.Align.CENTER); // 设置文字位置相对于传入的锚点

        Paint.FontMetrics fontMetrics = p.getFontMetrics();   //对于文字的高、低位等获取
        // Half the text height minus the descent is the offset from the vertical centre to the
        // baseline that centres the text on that line.
        float distance = (fontMetrics.bottom - fontMetrics.top) /2 - fontMetrics.bottom; //计算位于图片中心位置的文字baseLine

        // Centre of the image plus that offset, then 10 px higher, so the number sits above the
        // true centre of the icon.
        float baseline =  bitmap.getHeight()/2 +distance -10;

        // 画入文本
        canvas.drawText(pm_val , bitmap.getWidth() / 2,
                baseline,
                p);
        return bitmap;
    }

    private void setMapSpan() {

    }

    /**
     * 轨迹美化后画线,并将镜头移至轨迹范围
     */
    private void drawline(ArrayList<MotionPath> motionpaths) {

        LatLng alatLng;
        MotionPath  motionpath;
        // Collects every point in order, unfiltered, as input to the smoothing tool.
        List<LatLng> originlist = new ArrayList<>(0);

        for (int i=0;i<motionpaths.size();i++) {
            motionpath=motionpaths.get(i);

            alatLng = new LatLng(Double.valueOf(motionpath.latitude),
                    Double.valueOf(motionpath.longitude));

            originlist.add(alatLng);
        }
        // An empty list draws nothing and leaves the camera as it is.
        if (originlist.size() > 0) {
            // The smoothed list is used both for the line and for the camera bounds.
            List<LatLng> pathoptimizeList = mpathSmoothTool.pathOptimize(originlist);
            // Indoor records (type "3") get no route line, but the camera still moves to their
            // points.
            if (!motionRecord.motiontype.equals("3")){//0,1,2
                mPolyline = aMap.addPolyline(new PolylineOptions().
                        addAll(pathoptimizeList).color(Color.GREEN));
            }
            // Animates the camera to fit every smoothed point with 25 px padding.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(getBounds(pathoptimizeList), 25));
        }
    }

    /**
     * 轨迹范围
     */
    private LatLngBounds getBounds(List<LatLng> pointlist) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        // A null list returns bounds built from an empty builder; drawline only calls this with a
        // non-empty list.
        if (pointlist == null) {
            return b.build();
        }
        for (int i = 0; i < pointlist.size(); i++) {
            b.include(pointlist.get(i));
        }
        return b.build();
    }

    /*--------------------------显示运动类型标题 ---------------------------*/
        private void set_titlelabel(){
                // Types "0" to "3" each set a title. Any other value leaves both title views with
                // the text from the layout.
                if (motionRecord.motiontype.equals("0")){//步行
                    titlebar_title.setText(getString(R.string.motion_onfoot));
                    wpmotion_type.setText(getString(R.string.motion_onfoot));
                }
                if (motionRecord.motiontype.equals("1")){//骑行
                    titlebar_title.setText(getString(R.string.motion_ride));
                    wpmotion_type.setText(getString(R.string.motion_ride));
                }
                if (motionRecord.motiontype.equals("2")){//室外
                    titlebar_title.setText(getString(R.string.motion_outdoor));
                    wpmotion_type.setText(getString(R.string.motion_outdoor));
                }
                if (motionRecord.motiontype.equals("3")){//室内
                    titlebar_title.setText(getString(R.string.motion_indoor));
                    // The step count is parsed as a double and truncated, so "1234.0" shows as
                    // 1234 steps.
                    String title=getString(R.string.motion_indoor)+"("+(int)(Double.valueOf(motionRecord.stepnumber)*1.0)+")"+
                            getString(R.string.motion_step_number);
                    wpmotion_type.setText(title);
                }
        }

    private void read_motionRecord_data() {
        // Reads one row of "wsmotion" by user and build date into motionRecord. Columns are read
        // by position 0 to 24, so the table's column order must match these indexes.
        Cursor cur = null;
        byte[] pathsbyte = null;
        ArrayList<MotionPath> paths=null;
        try {
            cur = myApp.database.query("wsmotion", null, "userid=? and builddate=?", new String[]{
                                userid,builddate}, null, null, null, null);
            // Only the first matching row is read. If there is none, the record keeps its defaults
            // and its empty point list.
            if (cur.moveToNext()) {//数据库中已存在
                motionRecord.userid = cur.getString(0);//userid
                motionRecord.builddate = cur.getString(1);//builddate
                motionRecord.motiontype= cur.getString(2);//运动类型
                motionRecord.startlongitude= cur.getString(3);
                motionRecord.startlatitude= cur.getString(4);
                motionRecord.endlongitude = cur.getString(5);
                motionRecord.endtlatitude = cur.getString(6);
                try {
                    // A null blob makes .length throw, which the catch below swallows. In that
                    // case, or when the blob is empty or fails to decode, the empty point list
                    // from onCreate is kept.
                    int lengveh = cur.getBlob(7).length;
                    pathsbyte = cur.getBlob(7);
                    if (lengveh != 0 && pathsbyte != null) {
                        paths = GjUtils.getInfoListFromBytes(pathsbyte);//转为运动路径
                        motionRecord.motionpaths=paths;
                    }
                } catch (Exception e) {
                }
                // All summary fields are stored as strings; callers parse them when numbers are
                // needed, e.g. duration in getTime.
                motionRecord.distance= cur.getString(8);
                motionRecord.duration= cur.getString(9);
                motionRecord.starttime= cur.getString(10);
                motionRecord.endtime= cur.getString(11);
                motionRecord.calorie = cur.getString(12);
                motionRecord.speed= cur.getString(13);
                motionRecord.distribution = cur.getString(14);
                motionRecord.startelevation = cur.getString(15);
                motionRecord.endelevation = cur.getString(16);
                motionRecord.heartrate= cur.getString(17);
                motionRecord.respiratoryrate = cur.getString(18);
                motionRecord.stepnumber= cur.getString(19);
                motionRecord.bak1 = cur.getString(20);
                motionRecord.bak2 = cur.getString(21);
                motionRecord.bak3 = cur.getString(22);
                motionRecord.bak4 = cur.getString(23);
                motionRecord.bak5 = cur.getString(24);

            }
        } catch (SQLException e) {
        }
        // The cursor is closed whether or not the query or the reads failed; a SQLException from
        // the query leaves cur null and the record unfilled.
        if (cur != null)
            cur.close();
    }

}
