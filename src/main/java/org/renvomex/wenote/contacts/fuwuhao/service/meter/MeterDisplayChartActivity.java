/*
 * Shows one stored motion record on a map, with summary figures, a per-kilometre pace chart, an
 * altitude chart, a bill button and a QR image. onCreate reads the record's row from the local
 * database into motionRecord, then draws the smoothed track and its markers and fills the text
 * views from that record. From the path points it builds four parallel lists (kilometre labels,
 * pace text, altitude, pace seconds), which feed the two charts. The order matters: the map must
 * be set up before drawing, the record must be read before anything uses it, and the language flag
 * and lists must be set before the markers and charts are built. A menu saves a screenshot of the
 * whole scroll content to the gallery or opens the history screen, and a local broadcast marks the
 * record's bill as created.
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.regex.Matcher;

import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.GjUtils;
import org.renvomex.utils.StringUtils;
import org.renvomex.utils.createQRImage;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.FullScreenVideoView;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.contacts.fuwuhao.service.cost.ServiceCostActivity;

/**
 * Activity for one motion record, keyed by the "userid" and "builddate" intent extras; it also
 * takes permission callbacks and the map-loaded event.
 */
public class MeterDisplayChartActivity extends Activity implements
        AMap.OnMapLoadedListener ,EasyPermissions.PermissionCallbacks  {

    /**
     * Fetched from mapView once in init; drawline and place_annotations draw on it, so init must
     * run before they do.
     */
    private AMap aMap;
    private MapView mapView;
    private BoomMenuButton bmb;
    private FullScreenVideoView mVideoView;
    private LinearLayout titlebar;
    private ImageView titlebar_left;
    private TextView titlebar_title;
    public App myApp;
    public String userid;
    public String builddate;
    public Context mcontext;
    public boolean isChineseLanguage;
    public TextView wpmotion_type;
    public TextView wpmotion_date;
    public TextView mapmotion_distance;
    public TextView mapmotion_pace;
    public TextView mapmotion_time;
    public TextView mapmotion_calorie;
    public AAChartView AAChartView_pace;
    public AAChartView AAChartView_altitude;
    /**
     * Pace values in seconds per kilometre, one per chart row and parallel to categories1; they
     * become the bar data of the pace chart.
     */
    public ArrayList<Object> categories4;
    /**
     * Altitude values truncated to whole numbers, parallel to categories1; they become the data of
     * the altitude chart.
     */
    public ArrayList<Object> categories3;
    /**
     * Distance labels, one per full kilometre crossed ("1Km", "2Km", ...) plus a final row; shared
     * as x categories by both charts.
     */
    public ArrayList<String> categories1;
    /**
     * Pace text for the same rows, in the form "5m30s"; shown on the pace chart's second x axis.
     */
    public ArrayList<String> categories2;
    /**
     * Record shown by the whole screen; created empty in onCreate so later code can read its path
     * list and request fields even when no row is found.
     */
    public MeterMotionRecord motionRecord;
    public LinearLayout aaChartView_pace;
    public LinearLayout aaChartView_altitude;
    private Polyline mPolyline;
    private ScrollView mscrollView;
    /**
     * Total distance from the last path point's bak1, set in calculate_pace_altitude.
     */
    public float maxdixtance;
    /**
     * Largest per-row pace in seconds; the pace chart's y axis runs up to this plus 60.
     */
    public int maxpace;
    /**
     * Smooths the raw track before it is drawn and before the camera bounds are taken.
     */
    private MeterPathSmoothTool mpathSmoothTool;

    //--------14.begin----------下面是检查和获取权限的方法
    private CheckPermListener mListener;
    /**
     * If every requested permission is already held, the callback runs at once. Otherwise a
     * request with code 123 and the given rationale string is started, and the callback runs later
     * from onPermissionsAllGranted.
     */
    public  void checkPermission(CheckPermListener listener,int resString, String... mPerms){
        mListener = listener;
        if(EasyPermissions.hasPermissions(this, mPerms)){
            if(mListener!=null)mListener.superPermission();
        }else{
            EasyPermissions.requestPermissions(this,getString(resString),123,mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which reports back through this activity's
        // PermissionCallbacks methods.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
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
        if(mListener!=null)mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the denied permissions, a tip string and the setting and cancel button strings to
        // the library's never-ask-again check.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),R.string.setting,R.string.cancel, null,perms);
    }
    //--------14.end--------------
    //--------16.begin----------下面是点击返回时
    private void exit(){
        if(motionRecord!=null){
            // Empties the path list before the activity finishes.
            motionRecord.motionpaths.clear();
        }
        this.finish();
    }
    //---------16.end-----------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_display_chart_meter);
        myApp = (App)this.getApplication();
        // The record, its request-service object and an empty path list exist before the database
        // read, so a missing row or a path blob that cannot be read leaves empty values rather
        // than null objects.
        motionRecord = new MeterMotionRecord();
        motionRecord.requestService = new RequestService();
        motionRecord.motionpaths = new ArrayList<MeterMotionPath>();

        mscrollView=(ScrollView)this.findViewById(R.id.scrollView);
        wpmotion_type=(TextView)this.findViewById(R.id.wpmotion_type);
        wpmotion_date=(TextView)this.findViewById(R.id.wpmotion_date);
        mapmotion_distance=(TextView)this.findViewById(R.id.mapmotion_distance);
        mapmotion_pace=(TextView)this.findViewById(R.id.mapmotion_pace);
        mapmotion_time=(TextView)this.findViewById(R.id.mapmotion_time);
        mapmotion_calorie=(TextView)this.findViewById(R.id.mapmotion_calorie);
        titlebar = (LinearLayout)this.findViewById(R.id.titlebar);
        titlebar_left = (ImageView)this.findViewById(R.id.titlebar_left);
        titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
        bmb = (BoomMenuButton)this.findViewById(R.id.bmb);
        assert bmb != null;
        // The menu's button indices follow the order of the addBuilder calls below: 0 is the photo
        // item and 1 is the history item.
        bmb.setButtonEnum(ButtonEnum.Ham);
        HamButton.Builder builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion_meter)
                .normalTextRes(R.string.motion_photo)
                .subNormalTextRes(R.string.motion_photosub)
                .pieceColor(Color.WHITE);
        bmb.addBuilder(builder);
        HamButton.Builder builder1 = new HamButton.Builder()
                .normalImageRes(R.drawable.motion_meter)
                .normalTextRes(R.string.meter_motion_history)
                .subNormalTextRes(R.string.meter_motion_historysub)
                .pieceColor(Color.WHITE);
        bmb.addBuilder(builder1);
        // The tapped index goes to changeBoomButton.
        bmb.setOnBoomListener(new OnBoomListenerAdapter(){
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });
        //标题栏左按钮点击事件
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("GoogleService=", "你点击了标题栏左按钮");
                exit();//点击返回
            }
        });

        // Kept as the context for the relative-time text, the bill intent and the gallery save.
        mcontext=this;
        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        builddate = intent.getStringExtra("builddate");
        //初始化2D地图
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view has to get the saved state before init asks it for its map.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        init();

        mpathSmoothTool  = new MeterPathSmoothTool();
        mpathSmoothTool.setIntensity(4);

        // Must run before drawline, set_titlelabel and the text below, which all read
        // motionRecord. The builddate parse two lines down needs a matched row, because an unset
        // builddate cannot be parsed as a long.
        read_motionRecord_data();
        drawline(motionRecord.motionpaths);
        set_titlelabel();
        long betime = Long.valueOf(motionRecord.builddate);
        String distancetimestr = StringUtils.distanceTimeWithBeforeTime(mcontext,betime);//得到几天前这样的时间字符串
        wpmotion_date.setText(distancetimestr);
        mapmotion_distance.setText(motionRecord.distance);
        mapmotion_pace.setText(motionRecord.distribution);
        // The stored duration is a count of seconds; getTime turns it into "HH:mm:ss".
        mapmotion_time.setText(getTime(motionRecord.duration));
        mapmotion_calorie.setText(motionRecord.calorie);

        // Read from the current configuration; both the marker images and the pace chart tooltip
        // choose their wording from isChineseLanguage, so it is set before them.
        Locale locale = this.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            isChineseLanguage=true;
        else
            isChineseLanguage=false;

        // Markers and the chart lists are built here; the charts further down read categories1 to
        // categories4 and maxpace, so calculate_pace_altitude must come before them.
        place_annotations();//绘制地图上的标注图标
        calculate_pace_altitude();//计算配速和海拔
        //--------------------------------------------
        //初始化“查看服务账单”按钮
        Button bill_Button=(Button)this.findViewById(R.id.bill_Button);
        String stext =getString(R.string.requestservicebill);
        String nickname="";
        // A nickname counts as set only when it is non-null and still has characters after spaces,
        // CR and LF are removed. Otherwise the "not set" string is inserted.
        if(motionRecord.requestService.nickname!=null&&removeSpaceAndNewline(motionRecord.requestService.nickname).length()!=0){
            nickname=motionRecord.requestService.nickname;
        }else{
            nickname=getString(R.string.user_not_set);
        }
        // replaceFirst treats its first argument as a regex and gives '$' and '\' a special
        // meaning in the replacement, so the nickname is quoted to be inserted
        // literally.
        stext = stext.replaceFirst("nickname",Matcher.quoteReplacement(nickname));
        bill_Button.setText(stext);
        bill_Button.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                Log.w("账单按钮被点击了","账单按钮");
                kehu_bill();
            }
        });
        // The bill counts as invalid when the record has no sender id (null or ""). The button is
        // then greyed, disabled and relabelled, replacing the nickname text set above.
        boolean is_wuxiao_zhangdan=false;
        if(motionRecord==null){
            is_wuxiao_zhangdan=true;
        }else if(motionRecord.requestService==null){
            is_wuxiao_zhangdan=true;
        }else if(motionRecord.requestService.senderid==null||motionRecord.requestService.senderid.equals("")){
            is_wuxiao_zhangdan=true;
        }
        if(is_wuxiao_zhangdan){
            String sstext =getString(R.string.service_bill_invalid);
            bill_Button.setText(sstext);
            bill_Button.setBackgroundColor(ConstantClassField.PNButtonGrey);
            bill_Button.setEnabled(false);
        }
        //--------------------------------------------
        // 配速，高度图表
        int zl=0;
        // The pace chart gets 20 dp per row, plus 5 extra rows when there are fewer than 15. For
        // example, 3 rows give (3+5)*20 = 160 dp, and 20 rows give 400 dp.
        if(categories1.size()<15) zl=5;
        aaChartView_pace=(LinearLayout)findViewById(R.id.aaChartView_pace);
        ViewGroup.LayoutParams para=aaChartView_pace.getLayoutParams();
        para.height= DisplayUtils.dip2px((categories1.size()+zl)*20);
        aaChartView_pace.setLayoutParams(para);
        AAOptions aaOptions = customDoubleXAxesChart();
        AAChartView_pace=(AAChartView) findViewById(R.id.AAChartView_pace);
        AAChartView_pace.aa_drawChartWithChartOptions(aaOptions);
        aaChartView_altitude=(LinearLayout)findViewById(R.id.aaChartView_altitude);
        ViewGroup.LayoutParams para2=aaChartView_altitude.getLayoutParams();
        // The altitude chart keeps a fixed 300 dp height whatever the number of rows.
        para2.height= DisplayUtils.dip2px(300);
        aaChartView_altitude.setLayoutParams(para2);
        aaOptions = configure_DataLabels_XAXis_YAxis_Legend_Style();
        AAChartView_altitude=(AAChartView) findViewById(R.id.AAChartView_altitude);
        AAChartView_altitude.aa_drawChartWithChartOptions(aaOptions);
        //--------------------------------------------
        // 二维码
        FrameLayout erweima=(FrameLayout)this.findViewById(R.id.erweima);
        ImageView imageView = new ImageView(this);
        int color = 13428943;
        float scale=getResources().getDisplayMetrics().density;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The screen width is turned into dp so the QR side can be given in dp.
        int dpwidth=DisplayUtils.px2dip(this,metric.widthPixels);
        int dphight=DisplayUtils.px2dip(this,metric.heightPixels);
        // The QR image is a square two fifths of the screen width; a 360 dp wide screen gives a
        // 144 dp side.
        int pic_dp_width = (dpwidth*2)/5;
        int pic_dp_hight = pic_dp_width;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.CENTER;
        // The QR image encodes myApp.webpageaddress.
        String qrstr = myApp.webpageaddress;
        final createQRImage qrImageAndroid = new createQRImage(imageView, pic_dp_width,pic_dp_hight,scale,color,qrstr);
        qrImageAndroid.sweepIV.setLayoutParams(params);
        erweima.addView( qrImageAndroid.sweepIV);
        //--------------------------------------------
        mapView.setFocusable(true);
        mapView.setFocusableInTouchMode(true);
        mapView.requestFocus();

        // 注册监听消息
        LocalBroadcastManager.getInstance(this).registerReceiver(RequestServiceBillSubmited, new IntentFilter("RequestServiceBillSubmited"));
    }
    //-------------------------------------------------
    //去除字符串中所有的空格、回车、换行符
    public  String removeSpaceAndNewline(String str){
        // Removes only ASCII spaces, CR and LF; tabs and other whitespace stay. For example, "
        // a\nb " gives "ab".
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
    /**
     * Puts this activity on the shared App object as mMeterDisplayChartActivity, then opens
     * ServiceCostActivity with is_kefu=true and invoke_type "1".
     */
    public void kehu_bill(){
        Intent intent = new Intent();
        myApp.mMeterDisplayChartActivity = this;
        intent.putExtra("is_kefu", true);
        intent.putExtra("invoke_type", "1");
        intent.setClass(mcontext,ServiceCostActivity.class);
        startActivity(intent);
    }
    private String getTime(String time){
        // Seconds are multiplied by 1000 to milliseconds and formatted in GMT, so the device's
        // zone offset does not shift them. For example, "3725" gives 3725000 ms, which is
        // "01:02:05". A non-numeric string throws NumberFormatException.
        long totaltime = Long.valueOf(time);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String hms = formatter.format(totaltime*1000);
        return hms;
    }
    //------------------begin--------------点击不同的菜单创建不同的按钮
    private void changeBoomButton(int index){
        if(index==0){
            Log.w("bmb_run index = ","" + index);
            Save_to_album();
        }else if(index==1){
            Log.w("bmb_run index = ","" + index);
            Motion_record();
        }else if(index==2){
            Log.w("bmb_run index = ","" + index);
        }
    }
    private void Save_to_album(){
        Log.w("保存至相册","保存至相册");
        // The capture and save run only once WRITE_EXTERNAL_STORAGE is held, either at once or
        // after the user grants it.
        checkPermission(new CheckPermListener() {
            @Override public void superPermission() {
                // 截取的图片包含ScrollView的全部内容
                Log.w("保存至相册允许","保存至相册允许");
                Bitmap mScrollScreenShot = getScrollScreenShot(mscrollView);
                saveToSystemGallery(mcontext,mScrollScreenShot);
            }
        }, R.string.perm_album, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    private void Motion_record(){
        Log.w("运动记录","运动记录");
        Intent intent = new Intent();
        intent.setClass(this,MeterMotionRecordActivity.class);
        startActivity(intent);
    }
    //显示消息子程序
    public void  displaymsg(String title,String message) {
        // Simple notice dialog whose single button only closes it; the gallery save uses it to
        // report success or failure.
        Dialog systemattractdialog=null;
        systemattractdialog= new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                            }
                        })
                .create();// 创建
        systemattractdialog.show();
    }
    /**
     * Writes the bitmap as a quality-100 JPEG to a folder under external storage, registers it
     * with the media store, then asks the media scanner to scan the path. A failure in either of
     * the first two steps shows the failure dialog; the success dialog appears only after the
     * media-store insert returns.
     */
    public void saveToSystemGallery(Context context, Bitmap bitmap) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "weipeng");
        if (!appDir.exists()) {
            // mkdir creates only the last directory level, under the external storage root.
            appDir.mkdir();
        }
        // The file is named after the current time in milliseconds, so repeated saves get
        // different names.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            String title =getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title,msg);
            e.printStackTrace();
        } catch (IOException e) {
            String title =getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title,msg);
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
            String title =getString(R.string.notice);
            String msg = getString(R.string.motion_savesuccess);
            displaymsg(title,msg);
        } catch (FileNotFoundException e) {
            String title =getString(R.string.notice);
            String msg = getString(R.string.motion_savefailed);
            displaymsg(title,msg);
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(file.getAbsolutePath())));
    }
    /**
     * 对ScrollView进行截图
     */
    public Bitmap getScrollScreenShot(ScrollView scrollView) {
        if (null == scrollView) {
            return null;
        }
        // The content height is the sum of the children's heights; a ScrollView holds one direct
        // child, so this is that child's full height.
        final int count = scrollView.getChildCount();
        int height = 0;
        for (int i = 0; i < count; i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // A zero total height, such as before layout, yields null instead of a bitmap.
        if (height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Drawing the view into a canvas as tall as its content captures the rows that are
            // scrolled out of sight as well.
            scrollView.draw(canvas);
            return bitmap;
        }
        return null;
    }
    //计算配速和高度
    public  void calculate_pace_altitude(){
        categories1=new ArrayList<String>();
        categories2=new ArrayList<String>();
        categories3=new ArrayList<Object>();
        categories4=new ArrayList<Object>();
        int motion_distance=0;
        int hddistance=0;
        int old_hddistance=0;
        int nextdistance=0;
        int yongshi=0;
        int old_yongshi=0;
        float old_distance=0f;
        maxpace=0;
        maxdixtance = 0f;
        for (int i = 0; i < motionRecord.motionpaths.size(); i++) {//获得一条一条的运动轨迹点，按配速和高度进行信息表汇总
            MeterMotionPath motionpath = motionRecord.motionpaths.get(i);
            LatLng latLng = new LatLng(Double.valueOf(motionpath.latitude), Double.valueOf(motionpath.longitude));
            // The first point only sets the starting time. With a single point this branch runs
            // rather than the last-point branch, so no row is added.
            if (i == 0) {
                old_yongshi = Integer.parseInt(motionpath.mtime);;//起始计时点
            }else if (i == motionRecord.motionpaths.size()-1) {//最后一个点，按最后一段的距离计算配速
                int altitude =(int) (Double.valueOf(motionpath.elevation)*1);//海拔高度
                yongshi = Integer.parseInt(motionpath.mtime) - old_yongshi;//距上一个计时点的用时
                old_yongshi = Integer.parseInt(motionpath.mtime);;//更新计时点
                float distance = Float.valueOf(motionpath.bak1);
                // The final entry divides the time since the last kilometre entry by the distance
                // covered since that entry's point, so bak1 on the last point must exceed it; its
                // label is the total distance rounded to two places, e.g. 5.237 gives "5.24Km".
                yongshi = (int)(yongshi/(distance-old_distance));//配速=时间/距离
                // A final stretch of 120 s over 0.4 km gives 300 s/km; maxpace keeps the largest
                // row value for the chart's y range.
                if(maxpace<yongshi) maxpace=yongshi;
                maxdixtance = distance;
                DecimalFormat   df = new DecimalFormat("#.##");
                String str1= df.format(distance) + "Km";
                // Integer seconds are split into minutes and seconds; 330 gives "5m30s".
                String str2= yongshi/60+ "m"+yongshi%60+"s";
                int str3= altitude;
                int str4= yongshi;
                categories1.add(str1);//距离向量，没有Y值，只有X值
                categories2.add(str2);//用时向量，没有Y值，只有X值
                categories3.add(str3);//海拔高度向量
                categories4.add(str4);//配速向量
            }else{
                MeterMotionPath nextmotionpath = motionRecord.motionpaths.get(i+1);
                hddistance=(int) (Double.valueOf(motionpath.bak1) * 1);//当前点的距离
                old_hddistance=(int) (Double.valueOf(nextmotionpath.bak1)*1);
                nextdistance=old_hddistance;
                // Same crossing test as in place_annotations, so the kilometre rows line up with
                // the milestone markers on the map.
                if(nextdistance-hddistance==1){//当路程每增加1公里
                    motion_distance += 1;
                    int altitude =(int) (Double.valueOf(motionpath.elevation)*1);//海拔高度
                    yongshi = Integer.parseInt(motionpath.mtime) - old_yongshi;//距上一个计时点的用时
                    old_yongshi = Integer.parseInt(motionpath.mtime);;//更新计时点
                    if(maxpace<yongshi) maxpace=yongshi;
                    // Saves the exact distance at this kilometre point; the final row measures its
                    // stretch from here.
                    old_distance = Float.valueOf(motionpath.bak1);
                    // motion_distance counts crossings, so the labels run 1Km, 2Km, ... in order,
                    // whatever the exact bak1 values are.
                    String str1=motion_distance + "Km";
                    String str2=yongshi/60 +"m"+yongshi%60+"s";
                    int str3=altitude;
                    int str4=yongshi;
                    categories1.add(str1);
                    categories2.add(str2);
                    categories3.add(str3);
                    categories4.add(str4);
                }
            }
        }
    }
    /**
     * Altitude chart: a smoothed area series of categories3 over the kilometre labels in
     * categories1, on a white background with a green gradient fill. Each point carries a grey
     * data label, and the x and y axes share the dashed crosshair and bold grey label style.
     */
    private AAOptions configure_DataLabels_XAXis_YAxis_Legend_Style() {
        String backgroundColor = "#ffffff";
        // The gradient uses the same colour at both ends, which gives a flat white background.
        Map backgroundColorGradientColor = AAGradientColor.linearGradient(AALinearGradientDirection.ToBottom,backgroundColor,backgroundColor);
        Map fillColorGradientColor =AAGradientColor.linearGradient(AALinearGradientDirection.ToTop,"#28C76F","#81FBB8");
        AAChartModel aaChartModel = new AAChartModel()
                .chartType("areaspline")//图表类型
                .title("")
                .subtitle("")
                .backgroundColor(backgroundColorGradientColor)
                .yAxisVisible(true)
                .yAxisTitle("") //Y 轴标题
                .categories(categories1.toArray(new String[categories1.size()]))
                .markerRadius(0f)
                .series(new AASeriesElement[]{
                        new AASeriesElement()
                                .name(getString(R.string.motion_altitude))
                                .color(AAColor.greenColor())
                                .lineWidth(2f)
                                .fillColor(fillColorGradientColor)
                                .data(categories3.toArray(new Object[categories3.size()]))
                        ,
                }
                );
        AAOptions aaOptions = AAOptionsConstructor.configureChartOptions(aaChartModel);

        aaOptions.plotOptions
                .areaspline
                .dataLabels(new AADataLabels()
                        .enabled(true)
                        .style(new AAStyle()
                                .color(AAColor.grayColor())
                                .fontSize(14f)
                                .fontWeight("thin")
                                .textOutline("0px 0px contrast")
                        )
                )
        ;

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
                .labels(aaLabels)
        ;
        aaOptions.xAxis
                .tickWidth(2f)
                .lineWidth(1.5f)
                .lineColor(AAColor.grayColor())
                .crosshair(aaCrosshair)
                .labels(aaLabels)
        ;
        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_altitude))
                .align("left")
                .style(new AAStyle()
                        .color("#EB504E52")
                        .fontSize(20f));
        aaOptions.title(aaTitle);
        // The formatter is JavaScript run by the chart view; it adds "m" to each y value, so 120
        // shows as "120m".
        AALabels aaYAxisLabels = new AALabels()
                .formatter("function () {\n" +
                        "        let yValue = this.value;\n" +
                        "        return this.value + \"m\"\n" +
                        "    }");
        aaOptions.yAxis.labels(aaYAxisLabels);
        // The legend is off, because the single series is already named by the chart title.
        aaOptions.legend
                .enabled(false)
                .itemStyle(new AAItemStyle()
                        .color(AAColor.grayColor())
                        .fontSize(13f)
                        .fontWeight("thin"));

        return aaOptions;
    }

    /**
     * Pace chart: horizontal bars with one bar per kilometre row. The first x axis shows the
     * distance labels, and a second axis on the opposite side, linked to axis 0, shows each row's
     * pace text on the same ticks. Both axes are reversed so the first kilometre sits at the top,
     * and step(1) prints every label.
     */
    private AAOptions customDoubleXAxesChart() {
        String gradientColorDic1 = "#7052f4";
        String gradientColorDic2 = "#00b0ff";
        AAGradientColor.linearGradient(AALinearGradientDirection.ToTop,gradientColorDic1,gradientColorDic2);
        String gradientColorDic3 = "#EF71FF";
        String gradientColorDic4 = "#4740C8";

        Map fillColorGradientColor2 =
                AAGradientColor.linearGradient(AALinearGradientDirection.ToTop,gradientColorDic3,gradientColorDic4);
        AAChart aaChart = new AAChart()
                .type("bar")
                ;
        AATitle aaTitle = new AATitle()
                .text(getString(R.string.motion_pace))
                .align("left")
                .style(new AAStyle()
                        .color("#EB504E52")
                        .fontSize(20f));

        AAXAxis aaXAxis1 = new AAXAxis()
                .reversed(true)
                .categories(categories1.toArray(new String[categories1.size()]))
                .labels(new AALabels().step(1))
                ;

        AAXAxis aaXAxis2 = new AAXAxis()
                .reversed(true)
                .opposite(true)
                .categories(categories2.toArray(new String[categories2.size()]))
                .linkedTo(0)
                .labels(new AALabels().step(1))
                ;
        //Y 轴值全部转成正值展示
        AAYAxis aaYAxis = new AAYAxis()
                .gridLineWidth(0f)
                .title(new AATitle().text(""))
                .labels(new AALabels()
                        .formatter("function () {\n" +
                                "    return Math.floor((Math.abs(this.value) / 60)) + '\\'';\n" +
                                "}"))
                .min(0f)
                .max(maxpace + 60f);

        AAPlotOptions aaPlotOptions = new AAPlotOptions()
                .series(new AASeries()
                        .animation(new AAAnimation()
                                .duration(800)
                                .easing("bounce")
                        )
                        .stacking("normal")
                );
        // The tooltip shows the row's distance label and the pace as minutes and seconds; for
        // example, 330 shows as 5'30". Only the "Distance" caption changes with the language flag.
        AATooltip aaTooltip;
        if(isChineseLanguage){
            aaTooltip = (new AATooltip())
                    .enabled(true)
                    .shared(false)
                    .formatter("function () {\n" +
                            "    return '<b>' + '距离: ' + this.point.category + '</b><br/>' +\n" +
                            "            this.series.name + ': ' + Math.floor((Math.abs(this.point.y) / 60)) + '\\'' + Math.floor((Math.abs(this.point.y) % 60)) + '\\\"';\n" +
                            "}");
        }else{
            aaTooltip = (new AATooltip())
                    .enabled(true)
                    .shared(false)
                    .formatter("function () {\n" +
                            "    return '<b>' + 'Distance: ' + this.point.category + '</b><br/>' +\n" +
                            "            this.series.name + ': ' + Math.floor((Math.abs(this.point.y) / 60)) + '\\'' + Math.floor((Math.abs(this.point.y) % 60)) + '\\\"';\n" +
                            "}");
        }

        // The bars take the purple-to-blue gradient and the per-row seconds from categories4.
        AASeriesElement aaSeriesElement2 = new AASeriesElement()
                .name(getString(R.string.motion_pace))
                .color(fillColorGradientColor2)
                .data(categories4.toArray(new Object[categories4.size()]));

        AALegend aaLegend = new AALegend().enabled(false);

        AAOptions aaOptions = new AAOptions()
                .chart(aaChart)
                .title(aaTitle)
                .xAxisArray(new AAXAxis[]{aaXAxis1,aaXAxis2})
                .yAxis(aaYAxis)
                .plotOptions(aaPlotOptions)
                .tooltip(aaTooltip)
                .legend(aaLegend)
                .series(new Object[]{aaSeriesElement2})
        ;
        return aaOptions;
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
    }

    private void setMapSpan() {
    }

    @Override
    public void onMapLoaded() {

    }
    @Override
    protected void onResume() {
        // The map view has to be given each activity lifecycle event; onResume, onPause,
        // onSaveInstanceState and onDestroy pass them on.
        super.onResume();
        mapView.onResume();

    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate, so no bill broadcast reaches this activity
        // after it is destroyed.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(RequestServiceBillSubmited);// 撤销广播监听
        super.onDestroy();
        mapView.onDestroy();
    }
    //------这里开始是绘制地图标注的方法--------5.begin-------------
    private void place_annotations() {
        // Motion type "3" is the indoor type, per set_titlelabel. It gets a single marker at the
        // first point and no start, end or kilometre markers; an empty path list adds no marker.
        if(motionRecord.motiontype.equals("3") && !motionRecord.motionpaths.isEmpty()){
            MeterMotionPath motionpath = motionRecord.motionpaths.get(0);
            LatLng latLng = new LatLng(Double.valueOf(motionpath.latitude), Double.valueOf(motionpath.longitude));
            aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            this.getResources(), R.drawable.motion_point))));
        }else{
            for (int i = 0; i < motionRecord.motionpaths.size(); i++) {//逐个轨迹点放置起点、终点和公里标注
                MeterMotionPath motionpath = motionRecord.motionpaths.get(i);
                LatLng latLng = new LatLng(Double.valueOf(motionpath.latitude), Double.valueOf(motionpath.longitude));
                if (i == 0) {//起点
                    if(isChineseLanguage){
                        aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                        this.getResources(), R.drawable.motion_start))));
                    }else{
                        aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                        this.getResources(), R.drawable.motion_start_en))));
                    }
                }else if (i == motionRecord.motionpaths.size()-1) {//最后的点
                    if(isChineseLanguage){
                        aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                        this.getResources(), R.drawable.motion_end))));
                    }else{
                        aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                        this.getResources(), R.drawable.motion_end_en))));
                    }
                }else{
                    MeterMotionPath nextmotionpath = motionRecord.motionpaths.get(i+1);
                    int distance=(int) (Double.valueOf(motionpath.bak1) * 1);//当前点的距离
                    int nextdistance=(int) (Double.valueOf(nextmotionpath.bak1)*1);
                    if(nextdistance-distance==1){//当路程每增加1公里
                        Marker localMarker = aMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(getMyBitmap(nextdistance + ""))));
                        localMarker.setObject(distance);
                    }
                }
            }
        }
    }
    /**
     * Paints the kilometre text centred on a copy of the milestone image. The copy is made mutable
     * because a Canvas can draw only into a mutable bitmap.
     */
    protected Bitmap getMyBitmap(String pm_val) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.motion_milestone).copy(Bitmap.Config.ARGB_8888,true);
        bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight());
        Canvas canvas = new Canvas(bitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);// 抗锯齿
        textPaint.setTextSize(22f);
        textPaint.setColor(ConstantClassField.PNBlack_1);
        // 文字居中
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // This offset moves the baseline so the text's box is centred vertically; the baseline is
        // then raised 10 px. With a height of 60, a top of -21 and a bottom of 5, the offset is
        // 13-5=8 and the baseline is 30+8-10=28.
        float distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        float baseline = bitmap.getHeight() / 2 + distance-10;
        canvas.drawText(pm_val, bitmap.getWidth() / 2, baseline, textPaint);
        return bitmap;
    }

    /**
     * 绘制轨迹线
     */
    private void drawline(ArrayList<MeterMotionPath> motionpaths) {
        List<LatLng> originlist = new ArrayList<LatLng>(0);
        for (int i = 0; i < motionpaths.size(); i++) {//收集所有轨迹点的坐标
            MeterMotionPath motionPath = motionpaths.get(i);
            LatLng latLng = new LatLng(Double.valueOf(motionPath.latitude), Double.valueOf(motionPath.longitude));
            originlist.add(latLng);
        }
        if (originlist.size() > 0) {
            List<LatLng> pathoptimizeList = mpathSmoothTool.pathOptimize(originlist);
            if(!motionRecord.motiontype.equals("3")){
                mPolyline = aMap.addPolyline(new PolylineOptions().addAll(pathoptimizeList).color(Color.GREEN));
            }
            aMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(getBounds(pathoptimizeList), 25));
        }
    }
    /**
     * Widens the bounds to take in every point; a null list returns the builder's result with no
     * points added.
     */
    private LatLngBounds getBounds(List<LatLng> pointlist) {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (pointlist == null) {
            return b.build();
        }
        for (int i = 0; i < pointlist.size(); i++) {
            b.include(pointlist.get(i));
        }
        return b.build();
    }
    //---------------12.begin-----//设置运动类型的标题标签---------
    private void set_titlelabel() {
        if(motionRecord.motiontype.equals("0")){
            titlebar_title.setText(getString(R.string.motion_onfoot));
            wpmotion_type.setText(getString(R.string.motion_onfoot));
        }
        if(motionRecord.motiontype.equals("1")){
            titlebar_title.setText(getString(R.string.motion_ride));
            wpmotion_type.setText(getString(R.string.motion_ride));
        }
        if(motionRecord.motiontype.equals("2")){
            titlebar_title.setText(getString(R.string.meter_motion_run));
            wpmotion_type.setText(getString(R.string.meter_motion_run));
        }
        if(motionRecord.motiontype.equals("3")){
            titlebar_title.setText(getString(R.string.motion_indoor));
            // The step count is parsed as a double and truncated, so "1234.0" shows as (1234). A
            // non-numeric value throws NumberFormatException.
            String str=getString(R.string.motion_indoor)+"("+(int) (Double.valueOf(motionRecord.stepnumber)*1)+")"+getString(R.string.motion_step_number);
            wpmotion_type.setText(str);
        }
    }
    //---------12.end-------------------------
    //--------读运动记录表-------
    private void read_motionRecord_data() {
        Cursor cur = null;
        try {
            cur=this.myApp.database.query("wsmotionmeter", null, "bak4=? and userid=? and builddate=?", new String[]{this.myApp.mChatActivity.fuwuhao.fuwuhaoid,this.userid,this.builddate}, null, null, null, null);
            if(cur.moveToNext()){
                motionRecord.userid=cur.getString(0);
                motionRecord.builddate=cur.getString(1);
                motionRecord.motiontype=cur.getString(2);
                motionRecord.startlongitude=cur.getString(3);
                motionRecord.startlatitude=cur.getString(4);
                motionRecord.endlongitude=cur.getString(5);
                motionRecord.endtlatitude=cur.getString(6);
                // Column 7 holds the serialized path list. A null or unreadable blob throws inside
                // this try, which leaves the empty list created in onCreate.
                try{
                    int arraySize = cur.getBlob(7).length;
                    byte[] photo = cur.getBlob(7);
                    if(arraySize!=0&&photo!=null){
                        motionRecord.motionpaths = GjUtils.<MeterMotionPath>getInfoListFromBytes(photo);
                    }
                }catch (Exception e){}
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
            }
        } catch (SQLException e){
        }
        if(cur!=null)
            cur.close();
    }
    //------------12.begin-------用于广播处理REQUEST---------
    private BroadcastReceiver RequestServiceBillSubmited = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The message extra is only logged; any bill-submitted broadcast sets the flag.
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            Log.w("请求服务账单", "RequestServiceBillSubmitedOK");
            //更新账单信息状态
            motionRecord.isbillcreate="1";//账单已经生成
            myApp.mainActivity.save_MeterMotionRecord(motionRecord);
        }
    };
    /**
     * Callback given to checkPermission; superPermission runs once every requested permission is
     * held.
     */
    public interface CheckPermListener{
        void superPermission();
    }
    //------------12.end------
}
