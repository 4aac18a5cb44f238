/*
 * Shows one service request between the is_kefu side and the requesting user on a map, with a
 * detail list below it. init_params splits the '$'-joined text of myApp.serviceinfos_userchatmsg
 * into two UserInfo slots: index 0 from the kefu_* fields and index 1 from requestService. Once
 * the map has loaded, updatefwhmarkers draws a pin for each slot, labelled with the distance
 * between them. While the activity is started, a Timer posts every 15 seconds to a Handler that
 * sends a location request tagged with location_session, and local broadcasts then overwrite a
 * slot's coordinates and redraw the pins. Tapping rows 7, 12, 15 or 16 opens OpenMapViewActivity,
 * and footer buttons, added only when is_kefu is true, open the meter and cost screens.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.utils.EasyPermissions;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chatlocation.OpenMapViewActivity;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.contacts.fuwuhao.service.cost.ServiceCostActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.ServiceMeterActivity;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

/**
 * The activity is itself the listener for map clicks, camera moves, map loading, geocode and POI
 * results, view clicks, list item clicks and EasyPermissions results, so every one of those
 * callbacks is routed to the methods below.
 */
public class ServiceInfosActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnMapClickListener,AMap.OnCameraChangeListener,
        PoiSearch.OnPoiSearchListener, AMap.OnMapLoadedListener, View.OnClickListener, AdapterView.OnItemClickListener,EasyPermissions.PermissionCallbacks  {
    /**
     * Callback that checkPermission runs once all requested permissions are held, either at once
     * or later from onPermissionsAllGranted.
     */
    public interface CheckPermListener {
        void superPermission();
    }

    // 申请多个权限
    private CheckPermListener mListener;
    /**
     * Keeps only the most recent listener, so a second call before the first request finishes
     * replaces the pending callback. When every permission in mPerms is already granted the
     * listener runs synchronously; otherwise EasyPermissions shows the rationale string resString
     * and requests with code 123, and the answer comes back through onRequestPermissionsResult.
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls this activity's
        // onPermissionsGranted, onPermissionsAllGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    //多个权限全部申请通过
    @Override
    public void onPermissionsAllGranted() {
        // The null check covers a grant that arrives without checkPermission having stored a
        // listener.
        if (mListener != null)
            mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // For permissions the user has blocked with "never ask again", this offers the perm_tip
        // dialog with setting and cancel buttons; the null argument means no extra action is
        // attached.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }


    @Override
    public void onBackPressed() {
        // Stops polling before finishing, so no further location request is posted between this
        // call and onStop.
        stop_timer();
        finish();
    }

    private MapView mapView;
    private AMap aMap;
    private UiSettings uiSettings;
    private LatLonPoint latLonPoint;
    private ImageButton locationButton;
    private Marker locationMarker;
    /**
     * Last camera target reported by onCameraChangeFinish; it starts as the centre marker's
     * position set in initMap.
     */
    private LatLng mFinalChoosePosition;
    private GeocodeSearch geocoderSearch;
    /**
     * Marker whose info window was opened by a tap, so that a tap on empty map can close it again.
     */
    private Marker curShowWindowMarker;
    private ListView mListView;
    /**
     * Zoom level shared by the initial camera move and the location button; onCreate sets it to 16
     * before initMap runs.
     */
    private int zoom;

    private CustomTitleBar titlebar;
    public ServiceInfosAdapter adapter;
    public Context mcontext;
    private KProgressHUD hud;
    public App myApp;
    public boolean is_kefu;
    public String kefu_senderid;
    public String kefu_nickname;
    public String kefu_user_areacode;
    public String kefu_user_tel;
    public String kefu_longitude;
    public String kefu_latitude;
    /**
     * After init_params this always holds exactly two entries, and the code indexes them directly:
     * 0 is the kefu party, 1 is the requester. Broadcast receivers overwrite their coordinate
     * strings in place.
     */
    public List<UserInfo> userifnos;
    /**
     * Parsed from App in onCreate; they stay 0.0 when either string is missing or not numeric,
     * because the exception is swallowed.
     */
    public double latitude,longitude;
    private Button sendmessage_button,deletlianxiren_button;
    public RequestService requestService;
    private Timer timer;
    /**
     * Creation time in milliseconds as text. It is sent with every poll and compared in
     * RequestServiceHere, so location replies belonging to another screen instance are ignored.
     */
    private String location_session;
    private LayoutInflater inflater;
    /**
     * Holds only the two party markers added by updatefwhmarkers; the centre marker from initMap
     * is never added, so clearMarkers leaves it on the map.
     */
    private List<Marker> fwhMarkers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_infos);
        mcontext=this;
        inflater = LayoutInflater.from(this);
        userifnos = new ArrayList<>();
        myApp = (App) getApplication();

        // Swallowing the exception keeps onCreate going when App has no position yet; if longitude
        // fails to parse after latitude succeeded, only latitude keeps its parsed value.
        try {
            latitude = Double.parseDouble(myApp.latitude);
            longitude = Double.parseDouble(myApp.longitude);
        }
        catch (Exception e){}

        //这是客服还是用户
        is_kefu=getIntent().getBooleanExtra("is_kefu",false);
        // Must be set before initMap, which moves the camera using this zoom.
        zoom=16;
        // 获得当前时间
        long recordTimes = System.currentTimeMillis();
        location_session=""+recordTimes;

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                ServiceInfosActivity.this.onBackPressed();
            }

            @Override
            public void onRightClickListener() {

            }
        });
        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        titlebar.setRightText("");

        // Must run before initMap and the adapter are set up, because onMapLoaded calls
        // updatefwhmarkers, which reads both userifnos slots.
        init_params();

        //取初始的地址，如果没有就用个默认地址:北京
        double longitude = 116.4;
        // These locals shadow the fields and default to 116.4 / 39.9. Longitude is parsed first,
        // so if it fails both defaults stay; if only latitude fails, the parsed longitude is kept
        // with the default latitude.
        double latitude = 39.9;
        try
        {
            longitude=Double.parseDouble(myApp.longitude);
            latitude=Double.parseDouble(myApp.latitude);
        }
        catch (Exception e){}

        // Fixed home point: the location button returns here and onCameraChangeFinish compares the
        // camera against it. Nothing later in this class updates it.
        latLonPoint = new LatLonPoint(latitude, longitude);

        mapView = (MapView) findViewById(R.id.mapview);
        locationButton = (ImageButton) findViewById(R.id.position_btn);
        locationButton.setOnClickListener(this);
        // The MapView must receive onCreate before getMap is used in initMap; the other lifecycle
        // calls are forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        initMap();

        mListView = (ListView) findViewById(R.id.list_info);
        adapter = new ServiceInfosAdapter(this);
        adapter.pServiceInfosActivity=this;
        mListView.setAdapter(adapter);
        // Passes the raw ListView position to gotothesubactivity. The footer is added after the
        // data rows, so the data positions stay the same.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.w("item被点击了！，位置是-->",""+position);
                gotothesubactivity(position);
            }
        });

        if (is_kefu==true)
        {
            // The footer with the two action buttons exists only for the is_kefu side.
            View view = LayoutInflater.from(this).inflate(R.layout.si_footer, null); // listview的底部布局
            // Passing false for isSelectable keeps taps on the footer from reaching the item click
            // listener.
            mListView.addFooterView(view,null, false);
            sendmessage_button = (Button) view.findViewById(R.id.sendmessage_Button);
            deletlianxiren_button = (Button) view.findViewById(R.id.deletlianxiren_Button);
            deletlianxiren_button.setBackgroundColor(Color.parseColor("#f47920"));
            sendmessage_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.w("发消息被点击了","sendmessage");
                    open_ServiceMeter();
                }
            });
            deletlianxiren_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.w("删除被点击了","deletlianxiren");
                    requst_service_back();
                }
            });
        }

        // All three receivers use LocalBroadcastManager, so only broadcasts sent inside this app
        // arrive. They are unregistered in onDestroy using the same context.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(
                UpdateCurrentLocation,
                new IntentFilter("UpdateCurrentLocation"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                RequestServiceHere,
                new IntentFilter("RequestServiceHere"));

        LocalBroadcastManager.getInstance(this).registerReceiver(
                RequestServiceBillSubmited,
                new IntentFilter("RequestServiceBillSubmited"));
    }

    /**
     * Turns fixed list rows into map screens: row 7 shows slot 0, row 12 shows slot 1, row 15
     * shows the start point and row 16 shows the destination. Any other row does nothing. A
     * longitude string of "" or "0" counts as no position; for example, if kefu_longitude is "0",
     * is0or_empty is true and row 7 opens nothing.
     */
    public void gotothesubactivity(int row)
    {
        Log.w("row=",""+row);
        if (row==7)
        {
            boolean isEmpty = kefu_longitude.equals("") ;
            boolean is0or_empty = kefu_longitude.equals("0") | isEmpty ;
            if (!(kefu_longitude == null | is0or_empty) )
            {
                Log.w("客服位置有效","客服位置有效");
                UserInfo userifno = userifnos.get(0);
                // Coordinates come from slot 0, which location broadcasts may have updated since
                // parsing, so the map shows the latest known position rather than kefu_latitude.
                double latitude= Double.parseDouble(userifno.latitude);
                double longitude= Double.parseDouble(userifno.longitude);
                String title = kefu_nickname + getString(R.string.moreKB_location) ;
                Intent intent = new Intent();
                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);
                intent.putExtra("title",title);
                intent.putExtra("addressName",title);
                // OpenMapViewActivity receives doubles for latitude and longitude, and the same
                // text is used for both title and addressName.
                intent.setClass(ServiceInfosActivity.this, OpenMapViewActivity.class);
                startActivity(intent);
            }
        }

        if (row==12)
        {
            boolean isEmpty = requestService.longitude.equals("") ;
            boolean is0or_empty = requestService.longitude.equals("0") | isEmpty ;
            if (!(requestService.longitude == null | is0or_empty) )
            {
                Log.w("客户位置有效","客户位置有效");
                // Slot 1 holds the requester, so row 12 shows that user's most recent position.
                UserInfo userifno = userifnos.get(1);
                double latitude= Double.parseDouble(userifno.latitude);
                double longitude= Double.parseDouble(userifno.longitude);
                String title = requestService.nickname + getString(R.string.moreKB_location) ;
                Intent intent = new Intent();
                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);
                intent.putExtra("title",title);
                intent.putExtra("addressName",title);
                intent.setClass(ServiceInfosActivity.this, OpenMapViewActivity.class);
                startActivity(intent);
            }
        }

        if (row==15)
        {
            boolean isEmpty = requestService.startlongitude.equals("") ;
            boolean is0or_empty = requestService.startlongitude.equals("0") | isEmpty ;
            if (!(requestService.startlongitude == null | is0or_empty) )
            {
                Log.w("起点位置有效","起点位置有效");
                // The start and end points come straight from the parsed request fields;
                // broadcasts never change them.
                double latitude= Double.parseDouble(requestService.startlatitude);
                double longitude= Double.parseDouble(requestService.startlongitude);
                String title = getString(R.string.requestservicestartpoint) + getString(R.string.moreKB_location) ;
                Intent intent = new Intent();
                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);
                intent.putExtra("title",title);
                intent.putExtra("addressName",title);
                intent.setClass(ServiceInfosActivity.this, OpenMapViewActivity.class);
                startActivity(intent);
            }
        }

        if (row==16)
        {
            boolean isEmpty = requestService.endlongitude.equals("") ;
            boolean is0or_empty = requestService.endlongitude.equals("0") | isEmpty ;
            if (!(requestService.endlongitude == null | is0or_empty) )
            {
                Log.w("终点位置有效","终点位置有效");
                double latitude= Double.parseDouble(requestService.endlatitude);
                double longitude= Double.parseDouble(requestService.endlongitude);
                String title = getString(R.string.requestservicedestination) + getString(R.string.moreKB_location) ;
                Intent intent = new Intent();
                intent.putExtra("latitude",latitude);
                intent.putExtra("longitude",longitude);
                intent.putExtra("title",title);
                intent.putExtra("addressName",title);
                intent.setClass(ServiceInfosActivity.this, OpenMapViewActivity.class);
                startActivity(intent);
            }
        }

    }
  //
  //打开服务计价页面
  //
    public void open_ServiceMeter()
    {
        // The activity is published on the App object before ServiceMeterActivity is started.
        myApp.mServiceInfosActivity = this;
        Intent intent = new Intent();
        intent.setClass(ServiceInfosActivity.this, ServiceMeterActivity.class);
        startActivity(intent);
    }

    //
    //打开服务费用页面
    //
        public void requst_service_back()
        {
            Intent intent = new Intent();
            //跳转到请求服务返回费用
            myApp.mServiceInfosActivity = this;
            // Always sends is_kefu true together with invoke_type "2" to ServiceCostActivity; this
            // screen calls it only from the is_kefu footer.
            intent.putExtra("is_kefu",true);
            intent.putExtra("invoke_type","2");
            intent.setClass(ServiceInfosActivity.this, ServiceCostActivity.class);
            startActivity(intent);

        }

    public void start_timer()
    {
        // The null guard stops a second Timer from being created. stop_timer clears the field, so
        // onStart after onStop creates a fresh one.
        if (timer == null) {
            timer = new Timer();
            // Runs immediately (delay 0) and then every 15000 ms. TimerTask runs on the Timer's
            // own thread, so it only posts a message, and the handler does the work on the main
            // thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 0, 15000);
        }
    }

    /**
     * Created during construction on the main thread, so messages are handled on the main looper.
     */
    Handler handler = new MyHandler(this);
    /**
     * Static, holding only a weak reference, so queued timer messages do not keep a finished
     * activity reachable.
     */
    static class MyHandler extends Handler {
        WeakReference<ServiceInfosActivity> serviceInfosActivity;

        MyHandler(ServiceInfosActivity activity) {
            serviceInfosActivity = new WeakReference<ServiceInfosActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceInfosActivity theClass = serviceInfosActivity.get();
            super.handleMessage(msg);
            // what == 1 is the only message kind, posted by the TimerTask in start_timer.
            switch (msg.what) {
                case 1:
                    // 要做的事情
                    theClass.timeraction();
                    break;
            }
        }
    }

    /**
     * Asks the other party for its position. The is_kefu side addresses requestService.senderid
     * with its senderdbdir1; the other side addresses kefu_senderid with the chat message's
     * senderqunid. Both carry location_session so RequestServiceHere can match the reply.
     */
    public void timeraction()
    {
        Log.w("Where are you?","Where are you?");
        if (is_kefu==true)
        {
            myApp.mainActivity.sendUserChatMsg_RequestServiceWhere(myApp.serviceinfos_userchatmsg.senderfuwuhaoid,
                    myApp.UserID,requestService.senderid,
                    requestService.senderdbdir1,
                    location_session );
        }
        else
        {
            myApp.mainActivity.sendUserChatMsg_RequestServiceWhere(myApp.serviceinfos_userchatmsg.senderfuwuhaoid,
                    myApp.UserID,kefu_senderid,
                    myApp.serviceinfos_userchatmsg.senderqunid,
                    location_session );
        }
    }

    /**
     * Cancelling and nulling makes repeated calls harmless; it is called from onBackPressed,
     * onStop and onDestroy.
     */
    public void stop_timer()
    {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling runs only between onStart and onStop, so a screen in the background sends no
        // location requests.
        start_timer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stop_timer();
    }

    public void init_params()
    {
        //參數解析
        requestService = new RequestService();
        // The message must hold at least 24 '$'-separated fields (indexes 0 to 23); fewer makes
        // one of the array reads below throw, and nothing here catches it.
        String str_old = myApp.serviceinfos_userchatmsg.msgtext;
        // The dollar sign is escaped because String.split takes a regular expression, where a bare
        // $ means end of input.
        String[] array_str = str_old.split("\\$");

        //客服來的
        kefu_senderid=array_str[0];
        kefu_nickname=array_str[1];
        kefu_user_areacode=array_str[2];
        kefu_user_tel=array_str[3];
        kefu_longitude=array_str[4];
        kefu_latitude=array_str[5];
        requestService.senderid=array_str[6];
        requestService.nickname=array_str[7];
        requestService.areacode=array_str[8];
        requestService.mobilephone=array_str[9];
        requestService.longitude=array_str[10];
        requestService.latitude=array_str[11];
        requestService.startlongitude=array_str[12];
        requestService.startlatitude=array_str[13];
        requestService.startaddresstitle=array_str[14];
        requestService.startaddressname=array_str[15];
        requestService.endlongitude=array_str[16];
        requestService.endlatitude=array_str[17];
        requestService.endaddresstitle=array_str[18];
        requestService.endaddressname=array_str[19];
        requestService.builddate=array_str[20];
        // Index 21 is not read; keyword comes from index 22.
        requestService.keyword=array_str[22];
        requestService.senderdbdir1=array_str[23];
        // Postscript at index 24 is optional. String.split drops trailing empty strings, so both a
        // 24-field message and one ending in "$" raise ArrayIndexOutOfBoundsException here, and
        // postscript becomes "".
        try {
            requestService.postscript = array_str[24];
        }
        catch (Exception e){
            requestService.postscript ="";
        }

        //第一個用戶(客服)
        UserInfo userifno = new UserInfo();
        userifno.userID = kefu_senderid;
        userifno.nickname = kefu_nickname;
        userifno.mobilephone = kefu_user_tel;
        userifno.longitude = kefu_longitude;
        userifno.latitude = kefu_latitude;

        // The avatar is read from the local wsuser table at parse time and is not refreshed later.
        userifno.headiconsmall = get_wsuser_headiconsmall(userifno.userID);

        userifnos.add(userifno);

        //第二個用戶
        UserInfo userifno1 = new UserInfo();
        userifno1.userID = requestService.senderid;
        userifno1.nickname = requestService.nickname;
        userifno1.mobilephone = requestService.mobilephone;
        userifno1.longitude = requestService.longitude;
        userifno1.latitude = requestService.latitude;

        // Slot 1, the requester, is built the same way as slot 0 but from the requestService
        // fields.
        userifno1.headiconsmall = get_wsuser_headiconsmall(userifno1.userID);

        userifnos.add(userifno1);
    }

    /**
     * Returns the bitmap decoded from column index 7 of the wsuser row matching userid. If several
     * rows match, the last one that decodes wins. The result is null when no row matches, the blob
     * is empty, or the query throws SQLException. A row whose blob cannot be read or decoded is
     * skipped by the inner catch.
     */
    public Bitmap get_wsuser_headiconsmall(String userid)
    {
        Bitmap headiconsmall = null;
        Cursor stmt=null;
        try {
            stmt = myApp.database.query("wsuser",	//数据库的表名称
                    null,	//列名称(一个string类型的数组)（NULL代表的是全部返回）
                    "userid=?",	//查询的条件(类似SQL中where后面的语句)
                    new String[]{userid},//查询条件的参数值（数组）
                    null,	//相当于SQL语句中group by，没有则为null。
                    null,   //相当于having
                    null,    //相当于orderby
                    null);

            while (stmt.moveToNext()) {
                try {
                    int bloblength = stmt.getBlob(7).length;
                    byte[] temp_blob_headicon = stmt.getBlob(7);

                    if (bloblength != 0 && temp_blob_headicon != null) { //找到头像
                        headiconsmall = BitmapFactory.decodeByteArray(temp_blob_headicon, 0, temp_blob_headicon.length);
                    }
                }
                catch (Exception e)
                {
                }
            }//while
        } catch (SQLException e) {
        }
        // When the query itself throws, stmt stays null and there is nothing to close.
        if (stmt != null) {
            stmt.close();
        }
        return headiconsmall;
    }

    /**
     * Redraws both party markers and refits the camera. When either slot lacks a numeric
     * coordinate, nothing is redrawn.
     */
    public void updatefwhmarkers()
    {
        UserInfo userifno = userifnos.get(0);
        UserInfo userifno1 = userifnos.get(1);
        final double distance;
        try {
            // Both slots must hold numeric strings, otherwise the method returns before clearing,
            // leaving the old pins in place. The distance is in kilometres: getDistance returns
            // metres and is divided by 1000.
            distance = getDistance(Double.parseDouble(userifno.longitude),Double.parseDouble(userifno.latitude)
                    ,Double.parseDouble(userifno1.longitude),Double.parseDouble(userifno1.latitude))/1000;
        }
        catch (Exception e){
            return;
        }

        // Old party pins are removed before new ones are added, so each call leaves exactly two.
        clearMarkers();
        //-------------------------------------------------------------

        aMap.setOnMarkerClickListener(markerClickListener);

        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                // Party markers carry their UserInfo via setObject, which is how the window finds
                // the avatar, nickname and phone.
                UserInfo userifno = (UserInfo) marker.getObject();
                View view = inflater.inflate(R.layout.item_search_fuwuhao_info_window, null);
                RoundCornerImageView mainItemIcon = (RoundCornerImageView) view.findViewById(R.id.mainItemIcon);
                TextView maintitle = (TextView) view.findViewById(R.id.maintitle);
                TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

                if (userifno.headiconsmall == null) {
                    mainItemIcon.setImageResource(R.drawable.default_user);
                } else
                {
                    mainItemIcon.setImageBitmap( userifno.headiconsmall );
                }

                //计算的距离
                DecimalFormat df = new DecimalFormat("#####.#");
                String distancetext="("+df.format(distance) + mcontext.getString(R.string.fwh_km)+")";

                String title= distancetext + userifno.nickname;

                maintitle.setText(title);
                subtitle.setText(userifno.mobilephone);

                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;// 使用getInfoWindow(marker)返回的信息框
            }

        });

        //
        //点击在infowindow上，跳入该用户
        //
        aMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        marker.hideInfoWindow();
                        UserInfo userifno = (UserInfo) marker.getObject();
                        // Looks up the user among chat contacts and stores the result in
                        // myApp.sm_temp. DetailinfoActivity is opened only when a contact is
                        // found, with an empty userdata extra.
                        myApp.sm_temp =  myApp.mChatActivity.getUserContact(userifno.userID);
                        //判断是不是本地用户信息
                        if (myApp.sm_temp !=null)
                        {
                            Intent intent = new Intent();
                            intent.putExtra("userdata", "");
                            intent.setClass(mcontext, DetailinfoActivity.class);
                            startActivity(intent);
                        }
                    }
                });

        //-------------------------------------------------------------
        //设置自适应缩放地图
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Runs once per slot: i == 0 (the kefu party) gets a red pin and i == 1 (the requester) a
        // blue one.
        for (int i = 0; i < userifnos.size(); i++) {
            userifno = userifnos.get(i);
            MarkerOptions options = new MarkerOptions();

            // A user not yet among the contacts triggers loaduserdata_wsuser_forfwh with a
            // one-element list; the pin is drawn anyway.
            myApp.sm_temp =  myApp.mChatActivity.getUserContact(userifno.userID);

            if (myApp.sm_temp==null)
            {
                ArrayList<String> newmembers = new ArrayList<String>();
                newmembers.add(userifno.userID);
                //系统取用戶數據
                myApp.mainActivity.loaduserdata_wsuser_forfwh(newmembers);
            }

            //计算的距离
            DecimalFormat df = new DecimalFormat("#####.#");
            String distancetext="("+df.format(distance) + mcontext.getString(R.string.fwh_km)+")";

            String title= distancetext + userifno.nickname;


            //设置标题
            options.title(title);

            //设置图标
            if (i==0) {
                options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.pin_red)));
            }
            else {
                options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.pin_blue)));
            }

            //设置位置
            options.position(new LatLng(Double.valueOf(userifno.latitude), Double.valueOf(userifno.longitude)));

            //添加地图标注
            Marker marker = aMap.addMarker(options);

            //设置标签
            marker.setObject(userifno);
            // Tracking the marker lets the next clearMarkers call remove it.
            fwhMarkers.add(marker);

            //设置范围
            boundsBuilder.include(marker.getPosition());

            //默认显示对方的信息窗口
            if (is_kefu) {
                if (i==1) {
                    marker.showInfoWindow();
                }
            }
            else
            {
                if (i==0) {
                    marker.showInfoWindow();
                }
            }
        }

        //
        // 自适应缩放地图，边距15
        //
        //-------------------------------------------------------------
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 15));

    }

    /**
     * 计算2个经纬度的距离
     *
     * @param lng1
     * @param lat1
     * @param lng2
     * @param lat2
     * @return distince 米
     */
    public static double getDistance(double lng1, double lat1, double lng2,
                                     double lat2) {
        // Haversine formula; arguments come longitude first. For example, (116.4, 39.9) to (116.4,
        // 40.0) gives a = 0.1 degrees in radians and b = 0, which yields about 11131.95 metres.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double distince = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        // Multiplies the central angle by the same radius that EARTH_RADIUS holds, in metres.
        distince = distince * 6378137;
        // Rounds to four decimal places of a metre.
        distince = Math.round(distince * 10000) / 10000.0;
        return distince;
    }

    private static final double EARTH_RADIUS = 6378137.0;
    private static double rad(double d) {
        // Degrees to radians, for example 180 becomes π.
        return d * Math.PI / 180.0;
    }

    /**
     * Removes only markers tagged with a UserInfo, then empties the list in every case; invalidate
     * asks the map to redraw.
     */
    private void clearMarkers() {
        for (int i = 0; i < fwhMarkers.size(); i++) {
            Marker marker = fwhMarkers.get(i);
            if (marker.getObject() instanceof UserInfo)
            {
                marker.remove();
            }
        }
        fwhMarkers.clear();
        aMap.invalidate();
    }

        @Override
        public void onClick(View v) {
            // Only locationButton is registered with this listener in this class.
            if (v == locationButton) {
                goto_current_position();
            }
        }

        public void goto_current_position() {
            // Animates back to the fixed latLonPoint from onCreate, not to any position delivered
            // later by broadcasts.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(),
                    latLonPoint.getLongitude()), zoom));
        }

    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle call that the MapView needs to resume rendering.
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Only this two-argument overload passes the state on to the map view.
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Map setup runs once, guarded by aMap being null; setMap and the camera move happen on every
     * call. The centre marker is anchored at its middle on latLonPoint.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(	AMap.MAP_TYPE_NORMAL);
            uiSettings = aMap.getUiSettings();
            aMap.getUiSettings().setZoomControlsEnabled(true);
            uiSettings.setLogoPosition(0); // 左下角
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setScaleControlsEnabled(true);

            aMap.setOnMapClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);

            locationMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.marker)))
                    .position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));
            // Starts the chosen position at the centre marker before any camera movement has been
            // reported.
            mFinalChoosePosition = locationMarker.getPosition();
        }
        // Creates a new GeocodeSearch each time; getAddressFromLonLat needs this to have run
        // first.
        setMap();

        // moveCamera jumps without animation, so the map opens already centred on latLonPoint.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(),
                latLonPoint.getLongitude()), zoom));

    }

    /**
     * 对marker标注点点击响应事件
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.showInfoWindow();
            curShowWindowMarker = marker;
            return true;
        }
    };

    @Override
    public void onMapLoaded() {
        Log.w("地图加载完成","地图加载完成");
        // Pins are first drawn here, once the map is ready; later redraws come from the location
        // broadcasts.
        updatefwhmarkers();
    }

    /**
     * 响应逆地理编码
     */
    public void getAddressFromLonLat(LatLng latlon) {
        // Reverse-geocodes within a 200 metre radius using the AMAP coordinate type; the answer
        // arrives asynchronously in onRegeocodeSearched.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(
                convertToLatLonPoint(latlon), 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }

    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    private void setMap() {
        geocoderSearch = new GeocodeSearch(getApplicationContext());
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 地理编码查询回调
     */

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 逆地理编码信息回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only logs. With rCode 1000, a missing formatted address logs "没有搜到"; any other code logs
        // the code itself.
        if (rCode == 1000) {
            if (result == null || result.getRegeocodeAddress() == null
                    || result.getRegeocodeAddress().getFormatAddress() == null) {
                Log.w("没有搜到","没有搜到");
            }
        } else {
            Log.w("showerror", " " + rCode);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Closes the window last opened by a marker tap; windows opened inside updatefwhmarkers
        // are not recorded, so they stay open.
        if (curShowWindowMarker != null) {
            curShowWindowMarker.hideInfoWindow();
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     * 地图拖动后选点
     */

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Green icon when the camera rests within 0.0001 degrees of latLonPoint on both axes, grey
        // otherwise. For example, a target at latitude 39.90005 against 39.9 differs by 0.00005,
        // so that axis counts as unchanged.
        mFinalChoosePosition = cameraPosition.target;

        LatLonPoint mFinallatLonPoint = convertToLatLonPoint(mFinalChoosePosition);
        boolean lat_no_dif = false;
        boolean lng_no_dif = false;
        double dif=0.0001;
        lat_no_dif=(Math.abs(mFinallatLonPoint.getLatitude() - latLonPoint.getLatitude()) < dif)?true:false;
        lng_no_dif=(Math.abs(mFinallatLonPoint.getLongitude() - latLonPoint.getLongitude()) < dif)?true:false;

        if (lat_no_dif & lng_no_dif)
            locationButton.setBackgroundResource(R.drawable.ic_location);
        else
            locationButton.setBackgroundResource(R.drawable.ic_location_grey);
    }

    protected void doSearchQueryByPosition(String key) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped and all receivers are removed before the map view is destroyed, so
        // no poll or broadcast can touch the map afterwards.
        stop_timer();
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(UpdateCurrentLocation);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(RequestServiceHere);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(RequestServiceBillSubmited);

        super.onDestroy();
        mapView.onDestroy();
    }

    //RequestServiceBillSubmited
    // 通过广播接收器接收 “RequestServiceBillSubmited”
    private BroadcastReceiver RequestServiceBillSubmited = new BroadcastReceiver() {

        @Override
        public void onReceive(Context p1, Intent p2) {
            // The message extra is only logged; either branch sends the request-over chat message
            // for myApp.serviceinfos_userchatmsg.
            String message = p2.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            Log.w("请求服务账单","RequestServiceBillSubmitedOK");

            if (is_kefu) {
                myApp.mainActivity.sendUserChatMsg_RequestServiceOver(myApp.serviceinfos_userchatmsg );
            }
            else
            {
                myApp.mainActivity.sendUserChatMsg_RequestServiceOver(myApp.serviceinfos_userchatmsg );
            }
        }
    };

    //RequestServiceHere
    // 通过广播接收器接收 “RequestServiceHere”
    private BroadcastReceiver RequestServiceHere = new BroadcastReceiver() {

        @Override
        public void onReceive(Context p1, Intent p2) {
            // Expects at least eight '$'-separated fields: index 3 is latitude, index 4 is
            // longitude, index 5 is the receiver and index 7 is the session. Fewer fields make an
            // array read throw.
            String hereData = p2.getStringExtra("hereData");

            String[] array_str = hereData.split("\\$");
            String hereType=array_str[0];
            String sendid=array_str[1];
            String senddbdir1=array_str[2];
            String latitude=array_str[3];
            String longitude=array_str[4];
            String receiverid=array_str[5];
            String receiverdbdir1=array_str[6];
            String session=array_str[7];

            // Applied only when the reply is addressed to this user and carries this screen's
            // location_session; both comparisons are always evaluated.
            if (myApp.UserID.equals(receiverid) & location_session.equals(session)) {
                //更新对方的位置
                if (is_kefu) {
                    UserInfo userifno = userifnos.get(1);
                    userifno.latitude = latitude;
                    userifno.longitude = longitude;
                }
                else
                {
                    UserInfo userifno = userifnos.get(0);
                    userifno.latitude = latitude;
                    userifno.longitude = longitude;
                }
                updatefwhmarkers();
            }
        }
    };

    //UpdateCurrentLocation
    // 通过广播接收器接收 “UpdateCurrentLocation”
    private BroadcastReceiver UpdateCurrentLocation = new BroadcastReceiver() {

        @Override
        public void onReceive(Context p1, Intent p2) {
            String message = p2.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            // Updates this user's own slot from App's current position: slot 0 for the is_kefu
            // side, slot 1 otherwise. If those strings are not numeric, updatefwhmarkers returns
            // without redrawing.
            if (is_kefu) {
                UserInfo userifno = userifnos.get(0);
                userifno.latitude = myApp.latitude;
                userifno.longitude = myApp.longitude;
            }
            else
            {
                UserInfo userifno = userifnos.get(1);
                userifno.latitude = myApp.latitude;
                userifno.longitude = myApp.longitude;
            }
            updatefwhmarkers();
        }
    };

}
