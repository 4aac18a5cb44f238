/*
 * Shows a map with a service-tile grid below it. The map centers on the device location. Each
 * finished camera move reverse-geocodes the center and lists points of interest around it, while
 * the search box runs keyword searches in the city read from myApp. Map setup waits for the
 * location permission check, after which initMap attaches the AMap listeners and makes the
 * fragment the location source that activate and onLocationChanged drive. The grid is built in
 * init_dataArray from character flags in myApp.bak, its order is saved to shared preferences after
 * each drag and restored when the count matches, and a login broadcast rebuilds it. Tapping a tile
 * starts the nearby-service search with the current center, the seek bar range and a zoom derived
 * from it, but only when no drag is in progress and a POI search has answered.
 */
package org.renvomex.wenote;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.SharedPrefsUtil;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;
import org.renvomex.wenote.contacts.fuwuhao.draggridview.DragCallback;
import org.renvomex.wenote.contacts.fuwuhao.draggridview.HeaderFooterGridView;
import org.renvomex.wenote.contacts.fuwuhao.new_userfuwuhaoActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_near_serviceActivity;

/**
 * The fragment is its own listener for geocoding, POI search, map clicks, camera changes, map
 * load, view clicks, the location source, location updates and permission results, so all of these
 * callbacks share the fields declared below.
 */
public class WenotesFragment extends Fragment implements GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnMapClickListener, AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener,
        View.OnClickListener, AMap.OnMapLoadedListener, LocationSource, AMapLocationListener, EasyPermissions.PermissionCallbacks {

    /**
     * Set to the host activity in onCreateView and used for preferences, dialogs, toasts and SDK
     * constructors, so none of the methods that use it work before onCreateView has run.
     */
    public Context mcontext;
    /**
     * Application object read for the fallback coordinates, the city code, the service flag string
     * bak and the main activity used when launching the nearby search.
     */
    public App myApp;

    /**
     * Zoom level used by initMap, onLocationChanged, setPostion and onItemClick; the locate button
     * and the seek bar use the derived zoom field instead.
     */
    private static final float ZOOMNUM = 16;

    /**
     * Null until initMap runs after the permission check succeeds, and set back to null in
     * onDestroy; every method that moves the camera dereferences it.
     */
    private AMap aMap;
    private UiSettings uiSettings;

    /**
     * Set to true once initMap has run from a permission callback, which stops onResume from
     * repeating the permission check.
     */
    private boolean initmapsuccess = false;
    private GeocodeSearch geocoderSearch;// 创建地理编程对象
    private PoiSearch.Query query; // Poi查询条件类
    private PoiSearch poiSearch; // POI搜索
    private List<PoiItem> poiItems;// poi数据
    private PoiResult poiResult; // 关键字搜索得到的所有poi信息

    /**
     * Formatted address from the last successful onRegeocodeSearched; it becomes the detail text
     * of mAddressInfoFirst.
     */
    private String addressName;// 搜索到的地址信息
    /**
     * Starts from myApp's coordinates or the Beijing fallback and is replaced by each successful
     * location fix; the locate button returns here and onCameraChangeFinish compares the center
     * with it.
     */
    private LatLonPoint latLonPoint;//存储当前定位的点
    private Button record_button , requestservice_button;//提交我的技能和服务器需求
    private MapView mapView;
    private ImageView centerImage;
    private ImageButton locationButton;//定位按钮
    private Animation centerAnimation;//中心点动画
    private ImageView mapswitch;//地图开关
    private FrameLayout layoutContainer;//搜索框
    private RelativeLayout map_view;//地图
    private String city;//搜索城市

    private ArrayList<SearchAddressInfo> mData = new ArrayList<>();    //搜索结果
    /**
     * Cleared by setPostion and onItemClick so that the camera move they start does not trigger a
     * new nearby search; onCameraChangeFinish sets it back to true once that move ends.
     */
    private boolean isHandDrag = true;                         //是否为手动拖动界面
    /**
     * Center used for searches and tile taps, set from the marker in initMap, from each location
     * fix, from a chosen result row and from the target of every finished camera move.
     */
    private LatLng mFinalChoosePosition;                         //图钉最终显示位置
    /**
     * Built by onRegeocodeSearched for the latest reverse geocode; onPoiSearched puts it at the
     * top of the result list when the search text is empty.
     */
    public SearchAddressInfo mAddressInfoFirst = null;         //选定的点
    /**
     * Makes the first finished camera move search even if isHandDrag was cleared;
     * onCameraChangeFinish then sets it false.
     */
    private boolean isFirstLoad = true;                        //第一次加载

    EditText etSearch;        //用户输入搜索内容
    ImageView ivClearText;    //清空输入框路径按钮

    /**
     * Listener from the most recent checkPermission call; each call replaces it, and
     * onPermissionsAllGranted runs whichever one is stored.
     */
    private CheckPermListener mListener;
    /**
     * False from the start of each doSearchQueryByPosition until onPoiSearched receives any reply,
     * including an error or a stale one; tile taps open nothing while it is false.
     */
    private boolean search_service_enable;
    /**
     * Marker at the located point; initMap adds one, and each successful fix adds another and
     * keeps only the newest reference here.
     */
    private Marker locationMarker;
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * Range slider; its callbacks keep range, the km label and zoom in step.
     */
    private BubbleSeekBar fwhrange_seek_bar;
    /**
     * range is the slider value in km shown in the label, starting at 5; zoom is derived from it,
     * starts at 16, and is passed with tile taps and used by the locate button.
     */
    private int range,zoom;
    private TextView fwhrange;
    /**
     * Grid with drag support whose footer holds the create-service and feedback buttons.
     */
    private HeaderFooterGridView nearsevicegridview;
    /**
     * Tiles shown in the grid; each entry maps "index" to a string resource id and "icon_image" to
     * a drawable id, and init_dataArray clears and refills it in place.
     */
    ArrayList<HashMap<String, Object>> serviecdataItems;
    /**
     * Adapter built over serviecdataItems; its own serviecdataItems list is what drag saving and
     * tile taps read.
     */
    private WenotesAdapter nearserviceadapter;
    /**
     * True between the grid's startDrag and endDrag callbacks; a tile click while it is set does
     * not open the search.
     */
    public boolean isdraging;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption;
    //声明mLocationClient对象
    private AMapLocationClient mLocationClient;
    /**
     * Whether the map and search box are shown; it starts true and map_switch flips it.
     */
    private boolean isMapOpen;


    /**
     * 权限检测回调
     *
     * @param mPerms
     * @param listener
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        // Stored before the check so that a grant arriving later, through onPermissionsAllGranted,
        // still reaches the same listener.
        mListener = listener;
        // When every permission is already held the listener runs at once, inside this call, so
        // onCreateView can run initMap before checkPermission returns.
        if (EasyPermissions.hasPermissions(mcontext, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            // Otherwise a request goes out with code 123 and the rationale string from resString;
            // the answer comes back through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(resString),
                    123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions with this fragment as the callback target, so
        // it can report the outcome through the PermissionCallbacks methods below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
                grantResults, this);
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
        // Runs the stored listener; both callers in this class pass one that calls initMap and
        // then sets initmapsuccess.
        if (mListener != null)
            mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the denied list to EasyPermissions with the tip text and the setting and cancel
        // labels; initmapsuccess stays false, so the next onResume checks again.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    /**
     * 权限检测回调接口
     */
    public interface CheckPermListener {
        /**
         * Called once the requested permissions are held, either at once inside checkPermission or
         * after the user grants them.
         */
        void superPermission();
    }

    /**
     * Builds the view and its listeners; the map is set up only after the location permission
     * check passes, while the grid and the login receiver are set up in any case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View wenoteslayout = inflater.inflate(R.layout.wenotes_layout, container, false);

        mcontext = getActivity();
        // Tile taps stay disabled until the first POI search answers.
        search_service_enable = false;

        //通过下面的代码获取到App application对象
        myApp = (App)getActivity().getApplication();

        // Created before init_nearsevicegridview, which hands it to the adapter and fills it.
        serviecdataItems = new ArrayList<HashMap<String, Object>>();
        //获取自定义热区
        nearsevicegridview = (HeaderFooterGridView)wenoteslayout.findViewById(R.id.nearsevicegridview);
        isdraging = false;

        // Inflated without a parent and added as a grid footer, so the two buttons scroll after
        // the last tile.
        LinearLayout headerView =(LinearLayout) LayoutInflater.from(mcontext).inflate(R.layout.near_service_footer, null);
        nearsevicegridview.addFooterView(headerView);

//        创建服务号
        requestservice_button = (Button) headerView.findViewById(R.id.requestservice_button);
//        记录用户反馈
        record_button = (Button) headerView.findViewById(R.id.record_button);
//        设置按钮events
        requestservice_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.w("创建服务号","创建服务号");
                Intent intent = new Intent();
                // The create-service screen gets a string flag extra along with the explicit class
                // target.
                intent.putExtra("is_new_userfuwuhao", "YES");
                intent.setClass(mcontext,new_userfuwuhaoActivity.class);
                startActivity(intent);
            }
       });

        // Opens the feedback screen; it sends no extras.
        record_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.w("告诉我们您的技能和需求","告诉我们您的技能和需求");
                Log.w("用户反馈","用户反馈");
                Intent intent = new Intent();
                intent.setClass(mcontext,FeedbackActivity.class);
                startActivity(intent);
            }
        });

        // The slider and its label are looked up before the listener that updates both.
        fwhrange_seek_bar = (BubbleSeekBar)wenoteslayout.findViewById(R.id.fwhrange_seek_bar);
        fwhrange = (TextView)wenoteslayout.findViewById(R.id.fwhrange);

        // The starting values agree with the slider formula: range 5 gives 16 - (5 - 5) / 6 = 16.
        range = 5;
        zoom = 16;
        String strrange = range+getString(R.string.fwh_km);
        fwhrange.setText(strrange);

        fwhrange_seek_bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // While the slider is dragged, each step updates range, the label and zoom
                // together.
                range = progress;
                String strrange = range+getString(R.string.fwh_km);
                fwhrange.setText(strrange);
                // Integer division drops one zoom level for each full 6 km above 5: range 5 to 10
                // gives 16, 11 gives 15, 17 gives 14 and 23 gives 13. Java truncates toward zero,
                // so range 0 gives (0 - 5) / 6 = 0 and zoom 16.
                zoom = (range-5)/6;
                zoom = 16-zoom;
                // The camera moves only once aMap and mFinalChoosePosition are set, which initMap
                // does once location permission is granted.
                if (aMap != null && mFinalChoosePosition != null) {
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude,
                            mFinalChoosePosition.longitude), zoom));
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // Only range and the label are refreshed here, so zoom keeps the value from the
                // last onProgressChanged.
                range = progress;
                String strrange = range+getString(R.string.fwh_km);
                fwhrange.setText(strrange);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                // Same as the release callback: the label follows the final value and zoom is left
                // as it was.
                range = progress;
                String strrange = range+getString(R.string.fwh_km);
                fwhrange.setText(strrange);
            }
        });


//      默认的经纬度（北京）
        double longitude = 116.4;
        // The Beijing pair holds only when the parsing below fails.
        double latitude = 39.9;

        // Double.parseDouble throws on a null or non-numeric string and the empty catch keeps the
        // fallback. Because longitude is parsed first, a failure on latitude alone keeps the
        // parsed longitude with the fallback latitude.
        try {
            longitude = Double.parseDouble(myApp.longitude);
            latitude = Double.parseDouble(myApp.latitude);
        }catch (Exception e){

        }

        // City code for keyword searches; it is read once here and a later location fix does not
        // change it.
        city = myApp.cityCode;

        // First map center and the locate target until a location fix replaces it.
        latLonPoint = new LatLonPoint(latitude,longitude);

        mapView = (MapView)wenoteslayout.findViewById(R.id.mapview);
        centerImage = (ImageView)wenoteslayout.findViewById(R.id.center_image);
        locationButton = (ImageButton)wenoteslayout.findViewById(R.id.position_btn);
        locationButton.setOnClickListener(this);
        // MapView needs its lifecycle forwarded; this call gets the saved state, and onResume,
        // onPause, onSaveInstanceState and onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        // Played on the center pin after every finished camera move.
        centerAnimation = AnimationUtils.loadAnimation(mcontext, R.anim.center_anim);

        isMapOpen = true;//默认打开地图

        mapswitch = (ImageView)wenoteslayout.findViewById(R.id.mapswitch);
        // The switch icon toggles the map and search box through map_switch.
        mapswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map_switch();
            }
        });

        // These two containers are hidden by map_close and shown by map_open.
        layoutContainer = (FrameLayout)wenoteslayout.findViewById(R.id.layoutContainer);
        map_view = (RelativeLayout)wenoteslayout.findViewById(R.id.map_view);

        ivClearText = (ImageView)wenoteslayout.findViewById(R.id.ivClearText);
        // Search text is read on submit and again when POI results arrive.
        etSearch = (EditText)wenoteslayout.findViewById(R.id.et_search);
        //打开软键盘不能让地图上移
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Shows a search action on the keyboard; the listener below accepts either that action or
        // an Enter key event.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event can be null for editor actions, hence the null check before reading
                // the key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before the search starts so the result is not covered.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String searchText = etSearch.getText().toString().trim();
                    // Text that trims to empty runs a nearby search bounded around the map center;
                    // any other text runs a keyword search in the city.
                    doSearchQueryByPosition(searchText);
                    return true;
                }
                return false;
            }
        });

        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also reruns the nearby search at once instead of waiting for a
                // camera move.
                etSearch.setText("");
                doSearchQueryByPosition("");
            }
        });

        // Only afterTextChanged does work: it shows the clear icon while the box holds non-blank
        // text.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                //判断输入框是否为空,如果为空则隐藏删除键图标,否则显示
                String searchText = etSearch.getText().toString().trim();
                if ("".equals(searchText)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
            }
        });


//        初始化地图
        checkPermission(new CheckPermListener() {
                            @Override
                            public void superPermission() {
                                // Runs right away if both location permissions are held, or later
                                // from onPermissionsAllGranted after the user grants them.
                                initMap();
                                initmapsuccess = true;
                            }
                        }, R.string.perm_location,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);

        // The grid does not depend on the permission and is filled right away.
        init_nearsevicegridview();

        // Registered here and unregistered in onDestroy; each local broadcast with the action
        // "UserLoginedSuccess" rebuilds the tiles.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(UserLoginedSuccess,
                new IntentFilter("UserLoginedSuccess"));

        return wenoteslayout;
    }

    private void map_switch(){
        // After each toggle the icon shows the action the next tap will take: mapopen after
        // closing, mapclose after opening.
        if(isMapOpen){
            Log.w("关闭地图","关闭地图");
            mapswitch.setImageDrawable(getResources().getDrawable(R.drawable.mapopen));
            map_close();
            isMapOpen = false;
        }else{
            Log.w("打开地图","打开地图");
            mapswitch.setImageDrawable(getResources().getDrawable(R.drawable.mapclose));
            map_open();
            isMapOpen = true;
       }
    }

    /**
     * Hides the search box and the map container and turns off the slider bubble; the grid and the
     * slider itself are left as they are.
     */
    private void map_close(){
        layoutContainer.setVisibility(View.GONE);
        map_view.setVisibility(View.GONE);
        fwhrange_seek_bar.enableBubble = false;

    }

    /**
     * Reverses map_close; camera, markers and results are left as they were.
     */
    private void map_open(){
        layoutContainer.setVisibility(View.VISIBLE);
        map_view.setVisibility(View.VISIBLE);
        fwhrange_seek_bar.enableBubble = true;
    }

    /**
     * Attaches the adapter and the drag, click and long-press handlers to the grid, then fills it
     * through init_dataArray.
     */
    private void init_nearsevicegridview(){
        // The adapter receives serviecdataItems; init_dataArray passes the same list to
        // updateListView after each rebuild.
        nearserviceadapter = new WenotesAdapter(mcontext,serviecdataItems);
        nearsevicegridview.setAdapter(nearserviceadapter);
        //Hook the drag callback
        nearsevicegridview.setDragCallback(new DragCallback() {
            @Override
            public void startDrag(int pos) {
                Log.w("", "start drag at " + pos);
                // Set before the drag moves anything, so a click delivered during the drag does
                // not open the search.
                isdraging = true;
            }

            @Override
            public void endDrag(int pos) {
                Log.w("", "end drag at " + pos);
                isdraging = false;
                // Each finished drag writes the adapter's current order, which init_dataArray can
                // restore when the tile count still matches.
                save_dataArray();
            }
        });
        nearsevicegridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击
                Log.w("onItemClick", "点击 " + isdraging);
                // The grid is told of every tap, even when the search below does not start.
                nearsevicegridview.clicked(position);
                //判定进入自由组合服务号页面
                if ((!isdraging)&search_service_enable){
                    // Reads from the adapter's list, which holds the order shown after drags.
                    HashMap<String, Object> dataSet = nearserviceadapter.serviecdataItems.get(position);
                    Log.w("搜索指定位置的服务 index=",dataSet.get("index").toString());
                    Intent intent = new Intent();
                    // mFinalChoosePosition is the current map center, so the new screen searches
                    // around where the map points, which can differ from the device fix.
                    intent.putExtra("latitude",mFinalChoosePosition.latitude);
                    intent.putExtra("longitude",mFinalChoosePosition.longitude);
                    // range is in km as shown in the label, and zoom is the level derived from it
                    // in onProgressChanged.
                    intent.putExtra("range",range);
                    intent.putExtra("zoom",zoom);
                    // The keyword is the text of the tile's index value, which is the string
                    // resource id as digits, not the string itself; restored tiles hold that id as
                    // a JSON number, whose text has the same digits.
                    intent.putExtra("keyword",dataSet.get("index").toString());
                    // The intent uses the application's main activity as its context.
                    intent.setClass(myApp.mainActivity,search_near_serviceActivity.class);
                    startActivity(intent);
                }

            }
        });

        nearsevicegridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts the drag; returning false leaves the press unconsumed.
                nearsevicegridview.startDrag(position);
                // 长按时设置拖动

                return false;
            }
        });

        // The adapter exists by now, so init_dataArray can refresh it.
        init_dataArray();
    }


    /**
     * Rebuilds serviecdataItems in four steps. Each enabled flag in myApp.bak adds its tile in a
     * fixed order that differs from the flag positions, and a closing more tile is always added. A
     * saved order may then replace the list, and the adapter is refreshed.
     */
    private void init_dataArray(){
        //初始化dataArray
        serviecdataItems.clear();
        // The list is built from the flags in myApp.bak first; read_dataArray then puts a saved
        // order in its place when that order fits it.
        {
            //判断各个服务是否开启
            boolean teshu_enabled = false;//不是自由功能都弄成这样的
            // Needs at least 8 characters. A "1" at position 7 turns on teshu, which adds four
            // tiles further down: caipiao, yaodian, zhensuo and yayi.
            if(myApp.bak!=null&&myApp.bak.length()>7){
                String spa_sw=myApp.bak.substring(7,8);
                if(spa_sw.equals("1")){
                    teshu_enabled=true;
                }
            }

            // Flags for positions 15 to 31, read below only when the string has at least 32
            // characters.
            boolean dache_enabled = false;
            boolean shunfengche_enabled = false;
            boolean taxi_enabled = false;
            boolean zhuanche_enabled = false;
            boolean baoche_enabled = false;
            boolean zuche_enabled = false;
            boolean jiayou_enabled = false;
            boolean fanyi_enabled = false;
            boolean sheji_enabled = false;
            boolean daiban_enabled = false;
            boolean xinlizixun_enabled = false;
            boolean linzhongguanhuai_enabled = false;
            boolean tuwen_enabled = false;
            boolean yanjing_enabled = false;
            boolean jiaxiao_enabled = false;
            boolean chongwumeiyourongjizhen_enabled = false;
            boolean zhaopin_enabled = false;

            // A null myApp.bak, or one shorter than 32 characters, leaves every flag false.
            if(myApp.bak!=null&&myApp.bak.length()>31){
                String fw_sw;
                // substring(i, i + 1) takes the single character at position i, and only "1"
                // enables the flag. For example, a "1" at position 15 turns on dache, while "0" or
                // any other character leaves it false.
                fw_sw=myApp.bak.substring(15,16);
                if(fw_sw.equals("1")){
                    dache_enabled=true;
                }

                fw_sw=myApp.bak.substring(16,17);
                if(fw_sw.equals("1")){
                    shunfengche_enabled=true;
                }
                fw_sw=myApp.bak.substring(17,18);
                if(fw_sw.equals("1")){
                    taxi_enabled=true;
                }
                fw_sw=myApp.bak.substring(18,19);
                if(fw_sw.equals("1")){
                    zhuanche_enabled=true;
                }
                fw_sw=myApp.bak.substring(19,20);
                if(fw_sw.equals("1")){
                    baoche_enabled=true;
                }
                fw_sw=myApp.bak.substring(20,21);
                if(fw_sw.equals("1")){
                    zuche_enabled=true;
                }
                fw_sw=myApp.bak.substring(21,22);
                if(fw_sw.equals("1")){
                    jiayou_enabled=true;
                }
                fw_sw=myApp.bak.substring(22,23);
                if(fw_sw.equals("1")){
                    fanyi_enabled=true;
                }
                fw_sw=myApp.bak.substring(23,24);
                if(fw_sw.equals("1")){
                    sheji_enabled=true;
                }
                fw_sw=myApp.bak.substring(24,25);
                if(fw_sw.equals("1")){
                    daiban_enabled=true;
                }
                fw_sw=myApp.bak.substring(25,26);
                if(fw_sw.equals("1")){
                    xinlizixun_enabled=true;
                }
                fw_sw=myApp.bak.substring(26,27);
                if(fw_sw.equals("1")){
                    linzhongguanhuai_enabled=true;
                }
                fw_sw=myApp.bak.substring(27,28);
                if(fw_sw.equals("1")){
                    tuwen_enabled=true;
                }
                fw_sw=myApp.bak.substring(28,29);
                if(fw_sw.equals("1")){
                    yanjing_enabled=true;
                }
                fw_sw=myApp.bak.substring(29,30);
                if(fw_sw.equals("1")){
                    jiaxiao_enabled=true;
                }
                fw_sw=myApp.bak.substring(30,31);
                if(fw_sw.equals("1")){
                    chongwumeiyourongjizhen_enabled=true;
                }
                fw_sw=myApp.bak.substring(31,32);
                if(fw_sw.equals("1")){
                    zhaopin_enabled=true;
                }

            }
            // Flags for positions 33 to 80.
            boolean lahuo_enabled = false;
            boolean daijia_enabled = false;
            boolean paotui_enabled = false;
            boolean jiazheng_enabled = false;
            boolean hugong_enabled = false;
            boolean ershoufang_enabled = false;
            boolean jiajiao_enabled = false;
            boolean zufang_enabled = false;
            boolean butai_enabled = false;
            boolean xiuche_enabled = false;
            boolean ershouche_enabled = false;
            boolean canyin_enabled = false;
            boolean yanjiu_enabled = false;
            boolean zhusu_enabled = false;
            boolean diangong_enabled = false;
            boolean shuigong_enabled = false;
            boolean nigong_enabled = false;
            boolean wagong_enabled = false;
            boolean fangshui_enabled = false;
            boolean chuzu_enabled = false;
            boolean qiuzu_enabled = false;
            boolean wujin_enabled = false;
            boolean feipinhuishou_enabled = false;
            boolean yuesao_enabled = false;
            boolean jiadianweixiu_enabled = false;
            boolean xiuxie_enabled = false;
            boolean xiubiao_enabled = false;
            boolean shoujiweixiu_enabled = false;
            boolean shoujitiemo_enabled = false;
            boolean xiudiandongche_enabled = false;
            boolean daoyou_enabled = false;
            boolean hunqing_enabled = false;
            boolean xiaoshigong_enabled = false;
            boolean zhongdiangong_enabled = false;
            boolean caboli_enabled = false;
            boolean qichedahuo_enabled = false;
            boolean jinjisongyou_enabled = false;
            boolean tongxiashuidao_enabled = false;
            boolean guandaoshutong_enabled = false;
            boolean kaisuohuansuo_enabled = false;
            boolean dingzhiyifu_enabled = false;
            boolean fuzhuangpifa_enabled = false;
            boolean shounashi_enabled = false;
            boolean sichu_enabled = false;
            boolean kongtiaoyiji_enabled = false;
            boolean banjia_enabled = false;
            boolean jiashipeilian_enabled = false;
            boolean gangqinpeilian_enabled = false;
            // This block reads up to index 80, so a myApp.bak shorter than 81 characters leaves
            // its flags false. Index 32 is not read in this method.
            if(myApp.bak!=null&&myApp.bak.length()>80){
                String fw_sw;
                fw_sw=myApp.bak.substring(33,34);
                if(fw_sw.equals("1")){
                    lahuo_enabled=true;
                }
                fw_sw=myApp.bak.substring(34,35);
                if(fw_sw.equals("1")){
                    daijia_enabled=true;
                }
                fw_sw=myApp.bak.substring(35,36);
                if(fw_sw.equals("1")){
                    paotui_enabled=true;
                }
                fw_sw=myApp.bak.substring(36,37);
                if(fw_sw.equals("1")){
                    jiazheng_enabled=true;
                }
                fw_sw=myApp.bak.substring(37,38);
                if(fw_sw.equals("1")){
                    hugong_enabled=true;
                }
                fw_sw=myApp.bak.substring(38,39);
                if(fw_sw.equals("1")){
                    ershoufang_enabled=true;
                }
                fw_sw=myApp.bak.substring(39,40);
                if(fw_sw.equals("1")){
                    jiajiao_enabled=true;
                }
                fw_sw=myApp.bak.substring(40,41);
                if(fw_sw.equals("1")){
                    zufang_enabled=true;
                }
                fw_sw=myApp.bak.substring(41,42);
                if(fw_sw.equals("1")){
                    butai_enabled=true;
                }
                fw_sw=myApp.bak.substring(42,43);
                if(fw_sw.equals("1")){
                    xiuche_enabled=true;
                }
                fw_sw=myApp.bak.substring(43,44);
                if(fw_sw.equals("1")){
                    ershouche_enabled=true;
                }
                fw_sw=myApp.bak.substring(44,45);
                if(fw_sw.equals("1")){
                    canyin_enabled=true;
                }
                fw_sw=myApp.bak.substring(45,46);
                if(fw_sw.equals("1")){
                    yanjiu_enabled=true;
                }
                fw_sw=myApp.bak.substring(46,47);
                if(fw_sw.equals("1")){
                    zhusu_enabled=true;
                }
                fw_sw=myApp.bak.substring(47,48);
                if(fw_sw.equals("1")){
                    diangong_enabled=true;
                }
                fw_sw=myApp.bak.substring(48,49);
                if(fw_sw.equals("1")){
                    shuigong_enabled=true;
                }
                fw_sw=myApp.bak.substring(49,50);
                if(fw_sw.equals("1")){
                    nigong_enabled=true;
                }
                fw_sw=myApp.bak.substring(50,51);
                if(fw_sw.equals("1")){
                    wagong_enabled=true;
                }
                fw_sw=myApp.bak.substring(51,52);
                if(fw_sw.equals("1")){
                    fangshui_enabled=true;
                }
                fw_sw=myApp.bak.substring(52,53);
                if(fw_sw.equals("1")){
                    chuzu_enabled=true;
                }
                fw_sw=myApp.bak.substring(53,54);
                if(fw_sw.equals("1")){
                    qiuzu_enabled=true;
                }
                fw_sw=myApp.bak.substring(54,55);
                if(fw_sw.equals("1")){
                    wujin_enabled=true;
                }
                fw_sw=myApp.bak.substring(55,56);
                if(fw_sw.equals("1")){
                    feipinhuishou_enabled=true;
                }
                fw_sw=myApp.bak.substring(56,57);
                if(fw_sw.equals("1")){
                    yuesao_enabled=true;
                }
                fw_sw=myApp.bak.substring(57,58);
                if(fw_sw.equals("1")){
                    jiadianweixiu_enabled=true;
                }
                fw_sw=myApp.bak.substring(58,59);
                if(fw_sw.equals("1")){
                    xiuxie_enabled=true;
                }
                fw_sw=myApp.bak.substring(59,60);
                if(fw_sw.equals("1")){
                    xiubiao_enabled=true;
                }
                fw_sw=myApp.bak.substring(60,61);
                if(fw_sw.equals("1")){
                    shoujiweixiu_enabled=true;
                }
                fw_sw=myApp.bak.substring(61,62);
                if(fw_sw.equals("1")){
                    shoujitiemo_enabled=true;
                }
                fw_sw=myApp.bak.substring(62,63);
                if(fw_sw.equals("1")){
                    xiudiandongche_enabled=true;
                }
                fw_sw=myApp.bak.substring(63,64);
                if(fw_sw.equals("1")){
                    daoyou_enabled=true;
                }
                fw_sw=myApp.bak.substring(64,65);
                if(fw_sw.equals("1")){
                    hunqing_enabled=true;
                }
                fw_sw=myApp.bak.substring(65,66);
                if(fw_sw.equals("1")){
                    xiaoshigong_enabled=true;
                }
                fw_sw=myApp.bak.substring(66,67);
                if(fw_sw.equals("1")){
                    zhongdiangong_enabled=true;
                }
                fw_sw=myApp.bak.substring(67,68);
                if(fw_sw.equals("1")){
                    caboli_enabled=true;
                }
                fw_sw=myApp.bak.substring(68,69);
                if(fw_sw.equals("1")){
                    qichedahuo_enabled=true;
                }
                fw_sw=myApp.bak.substring(69,70);
                if(fw_sw.equals("1")){
                    jinjisongyou_enabled=true;
                }
                fw_sw=myApp.bak.substring(70,71);
                if(fw_sw.equals("1")){
                    tongxiashuidao_enabled=true;
                }
                fw_sw=myApp.bak.substring(71,72);
                if(fw_sw.equals("1")){
                    guandaoshutong_enabled=true;
                }
                fw_sw=myApp.bak.substring(72,73);
                if(fw_sw.equals("1")){
                    kaisuohuansuo_enabled=true;
                }
                fw_sw=myApp.bak.substring(73,74);
                if(fw_sw.equals("1")){
                    dingzhiyifu_enabled=true;
                }
                fw_sw=myApp.bak.substring(74,75);
                if(fw_sw.equals("1")){
                    fuzhuangpifa_enabled=true;
                }
                fw_sw=myApp.bak.substring(75,76);
                if(fw_sw.equals("1")){
                    shounashi_enabled=true;
                }
                fw_sw=myApp.bak.substring(76,77);
                if(fw_sw.equals("1")){
                    sichu_enabled=true;
                }
                fw_sw=myApp.bak.substring(77,78);
                if(fw_sw.equals("1")){
                    kongtiaoyiji_enabled=true;
                }
                fw_sw=myApp.bak.substring(78,79);
                if(fw_sw.equals("1")){
                    banjia_enabled=true;
                }
                fw_sw=myApp.bak.substring(79,80);
                if(fw_sw.equals("1")){
                    jiashipeilian_enabled=true;
                }
                fw_sw=myApp.bak.substring(80,81);
                if(fw_sw.equals("1")){
                    gangqinpeilian_enabled=true;
                }
            }



            // Tiles are appended in this block order, not in flag-position order. For example,
            // lahuo (position 33) comes before dache (position 15), so reordering these blocks
            // changes the default grid and the counts that saved orders are matched against.
            if(lahuo_enabled) {
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("index", R.string.fwh_lahuo);
                map1.put("icon_image", R.drawable.fwh_lahuo);
                serviecdataItems.add(map1);
            }

            if(daijia_enabled) {
                HashMap<String, Object> map0 = new HashMap<String, Object>();
                map0.put("index", R.string.fwh_daijia);
                map0.put("icon_image", R.drawable.fwh_daijia);
                serviecdataItems.add(map0);
            }

            if(paotui_enabled) {
                HashMap<String, Object> map9 = new HashMap<String, Object>();
                map9.put("index", R.string.fwh_paotui);
                map9.put("icon_image", R.drawable.fwh_paotui);
                serviecdataItems.add(map9);
            }

            if(dache_enabled) {
                HashMap<String, Object> map39 = new HashMap<String, Object>();
                map39.put("index", R.string.fwh_dache);
                map39.put("icon_image", R.drawable.fwh_dache);
                serviecdataItems.add(map39);
            }

            if(shunfengche_enabled) {
                HashMap<String, Object> map20 = new HashMap<String, Object>();
                map20.put("index", R.string.fwh_shunfengche);
                map20.put("icon_image", R.drawable.fwh_shunfengche);
                serviecdataItems.add(map20);
            }

            if(jiazheng_enabled) {
                HashMap<String, Object> map3 = new HashMap<String, Object>();
                map3.put("index", R.string.fwh_jiazheng);
                map3.put("icon_image", R.drawable.fwh_jiazheng);
                serviecdataItems.add(map3);
            }

            if(hugong_enabled) {
                HashMap<String, Object> map36 = new HashMap<String, Object>();
                map36.put("index", R.string.fwh_hugong);
                map36.put("icon_image", R.drawable.fwh_hugong);
                serviecdataItems.add(map36);
            }

            if(taxi_enabled) {
                HashMap<String, Object> map01 = new HashMap<String, Object>();
                map01.put("index", R.string.fwh_taxi);
                map01.put("icon_image", R.drawable.fwh_taxi);
                serviecdataItems.add(map01);
            }

            if(ershoufang_enabled) {
                HashMap<String, Object> map02 = new HashMap<String, Object>();
                map02.put("index", R.string.fwh_ershoufang);
                map02.put("icon_image", R.drawable.fwh_ershoufang);
                serviecdataItems.add(map02);
            }

            // Position 5 is read on its own and needs only 6 characters, so the spa tile can
            // appear even when the string is too short for the blocks above.
            boolean spa_enabled = false;
            if(myApp.bak!=null&&myApp.bak.length()>5){
                String spa_sw=myApp.bak.substring(5,6);
                if(spa_sw.equals("1")){
                    spa_enabled=true;
                }
            }
            if(spa_enabled) {
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("index", R.string.fwh_spa);
                map2.put("icon_image", R.drawable.fwh_spa);
                serviecdataItems.add(map2);
            }

            if(jiajiao_enabled) {
                HashMap<String, Object> map4 = new HashMap<String, Object>();
                map4.put("index", R.string.fwh_jiajiao);
                map4.put("icon_image", R.drawable.fwh_jiajiao);
                serviecdataItems.add(map4);
            }

            if(zufang_enabled) {
                HashMap<String, Object> map5 = new HashMap<String, Object>();
                map5.put("index", R.string.fwh_zufang);
                map5.put("icon_image", R.drawable.fwh_zufang);
                serviecdataItems.add(map5);
            }

            if(jiayou_enabled) {
                HashMap<String, Object> map6 = new HashMap<String, Object>();
                map6.put("index", R.string.fwh_jiayou);
                map6.put("icon_image", R.drawable.fwh_jiayou);
                serviecdataItems.add(map6);
            }

            if(butai_enabled) {
                HashMap<String, Object> map7 = new HashMap<String, Object>();
                map7.put("index", R.string.fwh_butai);
                map7.put("icon_image", R.drawable.fwh_butai);
                serviecdataItems.add(map7);
            }

            if(xiuche_enabled) {
                HashMap<String, Object> map8 = new HashMap<String, Object>();
                map8.put("index", R.string.fwh_xiuche);
                map8.put("icon_image", R.drawable.fwh_xiuche);
                serviecdataItems.add(map8);
            }

            if(zhaopin_enabled) {
                HashMap<String, Object> map10 = new HashMap<String, Object>();
                map10.put("index", R.string.fwh_zhaopin);
                map10.put("icon_image", R.drawable.fwh_zhaopin);
                serviecdataItems.add(map10);
            }

            if(ershouche_enabled) {
                HashMap<String, Object> map11 = new HashMap<String, Object>();
                map11.put("index", R.string.fwh_ershouche);
                map11.put("icon_image", R.drawable.fwh_ershouche);
                serviecdataItems.add(map11);
            }

            // First of the four tiles that teshu adds at scattered points in the order.
            if (teshu_enabled) {
                HashMap<String, Object> map12 = new HashMap<String,Object>();
                map12.put("index", R.string.fwh_caipiao);
                map12.put("icon_image", R.drawable.fwh_caipiao);
                serviecdataItems.add(map12);
            }

            if(canyin_enabled) {
                HashMap<String, Object> map13 = new HashMap<String, Object>();
                map13.put("index", R.string.fwh_canyin);
                map13.put("icon_image", R.drawable.fwh_canyin);
                serviecdataItems.add(map13);
            }

            if(teshu_enabled) {
                HashMap<String, Object> map14 = new HashMap<String, Object>();
                map14.put("index", R.string.fwh_yaodian);
                map14.put("icon_image", R.drawable.fwh_yaodian);
                serviecdataItems.add(map14);
            }

            if(yanjiu_enabled) {
                HashMap<String, Object> map15 = new HashMap<String, Object>();
                map15.put("index", R.string.fwh_yanjiu);
                map15.put("icon_image", R.drawable.fwh_yanjiu);
                serviecdataItems.add(map15);
            }

            if(zhusu_enabled) {
                HashMap<String, Object> map16 = new HashMap<String, Object>();
                map16.put("index", R.string.fwh_zhusu);
                map16.put("icon_image", R.drawable.fwh_zhusu);
                serviecdataItems.add(map16);
            }

            if(diangong_enabled) {
                HashMap<String, Object> map21 = new HashMap<String, Object>();
                map21.put("index", R.string.fwh_diangong);
                map21.put("icon_image", R.drawable.fwh_diangong);
                serviecdataItems.add(map21);
            }

            if(shuigong_enabled) {
                HashMap<String, Object> map22 = new HashMap<String, Object>();
                map22.put("index", R.string.fwh_shuigong);
                map22.put("icon_image", R.drawable.fwh_shuigong);
                serviecdataItems.add(map22);
            }

            if(nigong_enabled) {
                HashMap<String, Object> map23 = new HashMap<String, Object>();
                map23.put("index", R.string.fwh_nigong);
                map23.put("icon_image", R.drawable.fwh_nigong);
                serviecdataItems.add(map23);
            }

            if(wagong_enabled) {
                HashMap<String, Object> map24 = new HashMap<String, Object>();
                map24.put("index", R.string.fwh_wagong);
                map24.put("icon_image", R.drawable.fwh_wagong);
                serviecdataItems.add(map24);
            }

            if(fangshui_enabled) {
                HashMap<String, Object> map25 = new HashMap<String, Object>();
                map25.put("index", R.string.fwh_fangshui);
                map25.put("icon_image", R.drawable.fwh_fangshui);
                serviecdataItems.add(map25);
            }

            if(chuzu_enabled) {
                HashMap<String, Object> map26 = new HashMap<String, Object>();
                map26.put("index", R.string.fwh_chuzu);
                map26.put("icon_image", R.drawable.fwh_chuzu);
                serviecdataItems.add(map26);
            }

            if(qiuzu_enabled) {
                HashMap<String, Object> map27 = new HashMap<String, Object>();
                map27.put("index", R.string.fwh_qiuzu);
                map27.put("icon_image", R.drawable.fwh_qiuzu);
                serviecdataItems.add(map27);
            }

            if(wujin_enabled) {
                HashMap<String, Object> map28 = new HashMap<String, Object>();
                map28.put("index", R.string.fwh_wujin);
                map28.put("icon_image", R.drawable.fwh_wujin);
                serviecdataItems.add(map28);
            }

            if(feipinhuishou_enabled) {
                HashMap<String, Object> map29 = new HashMap<String, Object>();
                map29.put("index", R.string.fwh_feipinhuishou);
                map29.put("icon_image", R.drawable.fwh_feipinhuishou);
                serviecdataItems.add(map29);
            }

            if (tuwen_enabled) {
                HashMap<String, Object> map30 = new HashMap<String,Object>();
                map30.put("index", R.string.fwh_tuwen);
                map30.put("icon_image", R.drawable.fwh_tuwen);
                serviecdataItems.add(map30);
            }

            if (yanjing_enabled) {
                HashMap<String, Object> map31 = new HashMap<String,Object>();
                map31.put("index", R.string.fwh_yanjing);
                map31.put("icon_image", R.drawable.fwh_yanjing);
                serviecdataItems.add(map31);
            }

            if(yuesao_enabled) {
                HashMap<String, Object> map32 = new HashMap<String, Object>();
                map32.put("index", R.string.fwh_yuesao);
                map32.put("icon_image", R.drawable.fwh_yuesao);
                serviecdataItems.add(map32);
            }

            if(teshu_enabled) {
                HashMap<String, Object> map33 = new HashMap<String, Object>();
                map33.put("index", R.string.fwh_zhensuo);
                map33.put("icon_image", R.drawable.fwh_zhensuo);
                serviecdataItems.add(map33);
            }

            if(jiaxiao_enabled) {
                HashMap<String, Object> map34 = new HashMap<String, Object>();
                map34.put("index", R.string.fwh_jiaxiao);
                map34.put("icon_image", R.drawable.fwh_jiaxiao);
                serviecdataItems.add(map34);
            }

            if(jiadianweixiu_enabled) {
                HashMap<String, Object> map35 = new HashMap<String, Object>();
                map35.put("index", R.string.fwh_jiadianweixiu);
                map35.put("icon_image", R.drawable.fwh_jiadianweixiu);
                serviecdataItems.add(map35);
            }

            if(xiuxie_enabled) {
                HashMap<String, Object> map37 = new HashMap<String, Object>();
                map37.put("index", R.string.fwh_xiuxie);
                map37.put("icon_image", R.drawable.fwh_xiuxie);
                serviecdataItems.add(map37);
            }

            if(xiubiao_enabled) {
                HashMap<String, Object> map38 = new HashMap<String, Object>();
                map38.put("index", R.string.fwh_xiubiao);
                map38.put("icon_image", R.drawable.fwh_xiubiao);
                serviecdataItems.add(map38);
            }

            if(zhuanche_enabled) {
                HashMap<String, Object> map40 = new HashMap<String, Object>();
                map40.put("index", R.string.fwh_zhuanche);
                map40.put("icon_image", R.drawable.fwh_zhuanche);
                serviecdataItems.add(map40);
            }

            if(baoche_enabled) {
                HashMap<String, Object> map41 = new HashMap<String, Object>();
                map41.put("index", R.string.fwh_baoche);
                map41.put("icon_image", R.drawable.fwh_baoche);
                serviecdataItems.add(map41);
            }

            if(zuche_enabled) {
                HashMap<String, Object> map42 = new HashMap<String, Object>();
                map42.put("index", R.string.fwh_zuche);
                map42.put("icon_image", R.drawable.fwh_zuche);
                serviecdataItems.add(map42);
            }

            if(shoujiweixiu_enabled) {
                HashMap<String, Object> map43 = new HashMap<String, Object>();
                map43.put("index", R.string.fwh_shoujiweixiu);
                map43.put("icon_image", R.drawable.fwh_shoujiweixiu);
                serviecdataItems.add(map43);
            }

            if(shoujitiemo_enabled) {
                HashMap<String, Object> map44 = new HashMap<String, Object>();
                map44.put("index", R.string.fwh_shoujitiemo);
                map44.put("icon_image", R.drawable.fwh_shoujitiemo);
                serviecdataItems.add(map44);
            }

            if(teshu_enabled) {
                HashMap<String, Object> map45 = new HashMap<String, Object>();
                map45.put("index", R.string.fwh_yayi);
                map45.put("icon_image", R.drawable.fwh_yayi);
                serviecdataItems.add(map45);
            }

            if(xiudiandongche_enabled) {
                HashMap<String, Object> map46 = new HashMap<String, Object>();
                map46.put("index", R.string.fwh_xiudiandongche);
                map46.put("icon_image", R.drawable.fwh_xiudiandongche);
                serviecdataItems.add(map46);
            }

            if(fanyi_enabled) {
                HashMap<String, Object> map47 = new HashMap<String, Object>();
                map47.put("index", R.string.fwh_fanyi);
                map47.put("icon_image", R.drawable.fwh_fanyi);
                serviecdataItems.add(map47);
            }

            if(sheji_enabled) {
                HashMap<String, Object> map48 = new HashMap<String, Object>();
                map48.put("index", R.string.fwh_sheji);
                map48.put("icon_image", R.drawable.fwh_sheji);
                serviecdataItems.add(map48);
            }

            if(daoyou_enabled) {
                HashMap<String, Object> map49 = new HashMap<String, Object>();
                map49.put("index", R.string.fwh_daoyou);
                map49.put("icon_image", R.drawable.fwh_daoyou);
                serviecdataItems.add(map49);
            }

            if(hunqing_enabled) {
                HashMap<String, Object> map50 = new HashMap<String, Object>();
                map50.put("index", R.string.fwh_hunqing);
                map50.put("icon_image", R.drawable.fwh_hunqing);
                serviecdataItems.add(map50);
            }

            if(daiban_enabled) {
                HashMap<String, Object> map51 = new HashMap<String, Object>();
                map51.put("index", R.string.fwh_daiban);
                map51.put("icon_image", R.drawable.fwh_daiban);
                serviecdataItems.add(map51);
            }

            if(xiaoshigong_enabled) {
                HashMap<String, Object> map52 = new HashMap<String, Object>();
                map52.put("index", R.string.fwh_xiaoshigong);
                map52.put("icon_image", R.drawable.fwh_xiaoshigong);
                serviecdataItems.add(map52);
            }

            if(zhongdiangong_enabled) {
                HashMap<String, Object> map53 = new HashMap<String, Object>();
                map53.put("index", R.string.fwh_zhongdiangong);
                map53.put("icon_image", R.drawable.fwh_zhongdiangong);
                serviecdataItems.add(map53);
            }

            if(caboli_enabled) {
                HashMap<String, Object> map54 = new HashMap<String, Object>();
                map54.put("index", R.string.fwh_caboli);
                map54.put("icon_image", R.drawable.fwh_caboli);
                serviecdataItems.add(map54);
            }

            if(qichedahuo_enabled) {
                HashMap<String, Object> map55 = new HashMap<String, Object>();
                map55.put("index", R.string.fwh_qichedahuo);
                map55.put("icon_image", R.drawable.fwh_qichedahuo);
                serviecdataItems.add(map55);
            }

            if(jinjisongyou_enabled) {
                HashMap<String, Object> map56 = new HashMap<String, Object>();
                map56.put("index", R.string.fwh_jinjisongyou);
                map56.put("icon_image", R.drawable.fwh_jinjisongyou);
                serviecdataItems.add(map56);
            }

            if(xinlizixun_enabled) {
                HashMap<String, Object> map57 = new HashMap<String, Object>();
                map57.put("index", R.string.fwh_xinlizixun);
                map57.put("icon_image", R.drawable.fwh_xinlizixun);
                serviecdataItems.add(map57);
            }

            if(linzhongguanhuai_enabled) {
                HashMap<String, Object> map58 = new HashMap<String, Object>();
                map58.put("index", R.string.fwh_linzhongguanhuai);
                map58.put("icon_image", R.drawable.fwh_linzhongguanhuai);
                serviecdataItems.add(map58);
            }

            // One flag, at position 30, adds two tiles, chongwumeirong and then chongwujizhen.
            if(chongwumeiyourongjizhen_enabled) {
                HashMap<String, Object> map59 = new HashMap<String, Object>();
                map59.put("index", R.string.fwh_chongwumeirong);
                map59.put("icon_image", R.drawable.fwh_chongwumeirong);
                serviecdataItems.add(map59);

                HashMap<String, Object> map60 = new HashMap<String, Object>();
                map60.put("index", R.string.fwh_chongwujizhen);
                map60.put("icon_image", R.drawable.fwh_chongwujizhen);
                serviecdataItems.add(map60);
            }

            if(tongxiashuidao_enabled) {
                HashMap<String, Object> map61 = new HashMap<String, Object>();
                map61.put("index", R.string.fwh_tongxiashuidao);
                map61.put("icon_image", R.drawable.fwh_tongxiashuidao);
                serviecdataItems.add(map61);
            }

            if(guandaoshutong_enabled) {
                HashMap<String, Object> map62 = new HashMap<String, Object>();
                map62.put("index", R.string.fwh_guandaoshutong);
                map62.put("icon_image", R.drawable.fwh_guandaoshutong);
                serviecdataItems.add(map62);
            }

            if(kaisuohuansuo_enabled) {
                HashMap<String, Object> map63 = new HashMap<String, Object>();
                map63.put("index", R.string.fwh_kaisuohuasuo);
                map63.put("icon_image", R.drawable.fwh_kaisuohuasuo);
                serviecdataItems.add(map63);
            }

            if(dingzhiyifu_enabled) {
                HashMap<String, Object> map64 = new HashMap<String, Object>();
                map64.put("index", R.string.fwh_dingzhiyifu);
                map64.put("icon_image", R.drawable.fwh_dingzhiyifu);
                serviecdataItems.add(map64);
            }

            if(fuzhuangpifa_enabled) {
                HashMap<String, Object> map65 = new HashMap<String, Object>();
                map65.put("index", R.string.fwh_fuzhuangpifa);
                map65.put("icon_image", R.drawable.fwh_fuzhuangpifa);
                serviecdataItems.add(map65);
            }

            if(shounashi_enabled) {
                HashMap<String, Object> map66 = new HashMap<String, Object>();
                map66.put("index", R.string.fwh_shounashi);
                map66.put("icon_image", R.drawable.fwh_shounashi);
                serviecdataItems.add(map66);
            }

            if(sichu_enabled) {
                HashMap<String, Object> map67 = new HashMap<String, Object>();
                map67.put("index", R.string.fwh_sichu);
                map67.put("icon_image", R.drawable.fwh_sichu);
                serviecdataItems.add(map67);
            }

            if(kongtiaoyiji_enabled) {
                HashMap<String, Object> map68 = new HashMap<String, Object>();
                map68.put("index", R.string.fwh_kongtiaoyiji);
                map68.put("icon_image", R.drawable.fwh_kongtiaoyiji);
                serviecdataItems.add(map68);
            }

            if(banjia_enabled) {
                HashMap<String, Object> map69 = new HashMap<String, Object>();
                map69.put("index", R.string.fwh_banjia);
                map69.put("icon_image", R.drawable.fwh_banjia);
                serviecdataItems.add(map69);
            }

            if(jiashipeilian_enabled) {
                HashMap<String, Object> map70 = new HashMap<String, Object>();
                map70.put("index", R.string.fwh_jiashipeilian);
                map70.put("icon_image", R.drawable.fwh_jiashipeilian);
                serviecdataItems.add(map70);
            }

            if(gangqinpeilian_enabled) {
                HashMap<String, Object> map71 = new HashMap<String, Object>();
                map71.put("index", R.string.fwh_gangqinpeilian);
                map71.put("icon_image", R.drawable.fwh_gangqinpeilian);
                serviecdataItems.add(map71);
            }

            // Added in every case, so the list always has at least one entry; a null myApp.bak
            // gives a grid holding only this tile.
            HashMap<String, Object> map17 = new HashMap<String, Object>();
            map17.put("index", R.string.fwh_more);
            map17.put("icon_image", R.drawable.fwh_more);
            serviecdataItems.add(map17);
        }
        // Must come after the list is fully built, since read_dataArray compares the saved count
        // with its size.
        read_dataArray();
        // Hands the final list to the adapter so the grid redraws.
        nearserviceadapter.updateListView(serviecdataItems);
    }


    /**
     * Writes the tile count through SharedPrefsUtil and each tile as JSON under dataArray0,
     * dataArray1 and so on in the FWHDATA preferences, in the adapter's current order.
     */
    public void save_dataArray() {
        /***  存 ***/

        SharedPrefsUtil.putValue(mcontext, "dataArraycount", nearserviceadapter.serviecdataItems.size()+"");

        // Keys beyond the new count left by an earlier, longer save stay in place; reads stop at
        // the stored count.
        for (int putsetindex=0;putsetindex<nearserviceadapter.serviecdataItems.size();putsetindex++){
            HashMap<String, Object> map = nearserviceadapter.serviecdataItems.get(putsetindex);
            String key = "dataArray"+putsetindex;
            putHashMapData(map,key);
        }

    }

    /**
     * Returns true only when the saved list replaced the one built from flags.
     */
    public boolean read_dataArray(){
        /***  取 ***/
        boolean result = false;

        // A missing count is read as "0".
        String dataArraycount = SharedPrefsUtil.getValue(mcontext, "dataArraycount", null);
        if (dataArraycount == null){
            dataArraycount = "0";
        }
        // Integer.parseInt throws NumberFormatException if the stored count is not a number.
        int Arraycount = Integer.parseInt(dataArraycount);

        // A saved list is used when it has as many entries as the list init_dataArray has just
        // built from the flags in myApp.bak. Any other count, including 0 when nothing was saved,
        // keeps the built list, and once the flags are known the saved entries and count go.
        if(Arraycount == serviecdataItems.size()){

        // The built list is dropped only once the counts agree. Because only the count is
        // compared, a saved list of the same size but with different tiles still replaces it; for
        // example, built size 5 and saved count 5 restore dataArray0 through dataArray4.
        serviecdataItems.clear();

        for (int getarrayindex=0;getarrayindex<Arraycount;getarrayindex++){
            String key = "dataArray"+getarrayindex;
            // Each restored map holds JsonElement values from getHashMapData rather than the
            // Integer ids that freshly built tiles hold.
            HashMap<String, Object> map = getHashMapData(key);
            serviecdataItems.add(map);
        }
            // Set only in the restore branch.
            result = true;
        }else if(myApp.bak != null){
//          数目更新了，需要删掉以前的
            for (int clearsetindex=0;clearsetindex<Arraycount;clearsetindex++){
                // Removes the old entries one key at a time; with a stored count of 0 nothing is
                // removed and the count is simply written as 0 again.
                String key = "dataArray"+clearsetindex;
                removeHashMapData(key);
            }
            // Since the built list always holds at least the more tile, a stored count of 0 never
            // matches, so the grid keeps its flag order until save_dataArray runs after a drag.
            // With a null myApp.bak this branch is skipped and saved entries survive.
            SharedPrefsUtil.putValue(mcontext, "dataArraycount", "0");

        }

        return result;
    }



    /**
     * Deletes one key from the FWHDATA preferences; a key that is absent leaves the store
     * unchanged.
     */
    public void removeHashMapData( String key) {
        SharedPreferences sp = mcontext.getSharedPreferences("FWHDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        try {
            edit.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes in the background and reports no result.
        edit.apply();
    }

    //存储Hashmap数据和key
    public  <K, V> boolean putHashMapData( Map<K, V> datas, String key) {
        boolean result;
        SharedPreferences sp = mcontext.getSharedPreferences("FWHDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();//获取编辑器
        try {
            // Gson turns the map into a JSON object holding both resource ids as numbers.
            Gson gson = new Gson();
            //转换成json数据，再保存
            String strJson = gson.toJson(datas);
            edit.putString(key, strJson);
            // result reports only whether serialization and putString succeeded; the background
            // write by apply is not checked.
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        edit.apply();
        return result;
    }

    //获取Hashmap数据
    public  HashMap<String, Object> getHashMapData(String key) {

        //hashmap转换成string 保存在sharedPreferences中 string转换成hashmap取出
        String json = mcontext.getSharedPreferences("FWHDATA", Context.MODE_PRIVATE).getString(key, "");
        // Filled from the stored JSON object, which must hold an object for the parse below to
        // succeed.
        HashMap<String, Object> map = new HashMap<String, Object>();
        new Gson();
        //JsonObject 通过 JsonObject.entrySet().iterator();来遍历
        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entry = obj.entrySet();
        // Entries are copied with their JsonElement values, so callers receive numbers wrapped as
        // JSON primitives and not Integer objects.
        for (Map.Entry<String, JsonElement> entrys : entry) {
            String entrykey = entrys.getKey();
            JsonElement values = entrys.getValue();
            map.put(entrykey,values);
        }
        return map;
    }

    // 显示消息提示框
    public void displaymsg(String title,String msg){
        /*
         * 创建提示框
         */
        Dialog tipsliDialog = new AlertDialog.Builder(mcontext).setTitle(title).setMessage(msg)
        .setPositiveButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    // The handler adds nothing; AlertDialog closes itself when a button is
                    // pressed.
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                    }
                }).create();// 创建
        // 显示对话框
        tipsliDialog.show();
    }

    private void showSuggestCity(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
    }

    /**
     * onCreateView registers this listener only on the locate button, and any other view passed in
     * is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == locationButton) {
            goto_current_position();
        }
    }

    /**
     * Animates to latLonPoint at the slider-derived zoom, not ZOOMNUM, and clears the search box,
     * which hides the clear icon through the text watcher. It needs aMap, so it only works after
     * initMap. When the animation ends, onCameraChangeFinish searches around the new center,
     * because isHandDrag is normally set.
     */
    public void goto_current_position() {
        aMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), zoom));
        etSearch.setText("");
    }


    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // The text is read when the reply arrives, so a change typed after the request decides
        // whether the address row is added and whether the camera jumps to the first result.
        String searchText = etSearch.getText().toString().trim();
        // Any reply, successful or not and current or stale, re-enables tile taps.
        search_service_enable = true;

        if (rcode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Results are kept only when they answer the latest query object. Responses to
                // older searches, still in flight after a newer doSearchQueryByPosition call, are
                // ignored.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    poiResult = result;
                    poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

                    if (poiItems != null && poiItems.size() > 0) {
                        // mData is replaced only when this page has items; with no items the
                        // previous results stay.
                        mData.clear();
                        // For a nearby search with empty text, the reverse-geocoded point
                        // mAddressInfoFirst goes first when one exists. It is whatever the last
                        // onRegeocodeSearched produced.
                        if(searchText.equals("") && mAddressInfoFirst != null){
                            // A null mAddressInfoFirst, as before any reverse geocode succeeds,
                            // means the list starts directly with the POIs.
                            mData.add(mAddressInfoFirst);
                         }
                        for (PoiItem poiItem : poiItems) {
                            // Each POI becomes an unselected entry with its title, snippet and
                            // point.
                            SearchAddressInfo addressInfo = new SearchAddressInfo(poiItem.getTitle(), poiItem.getSnippet(),
                                    false, poiItem.getLatLonPoint());
                            mData.add(addressInfo);
                        }

                        // After a drag or the first load the top entry is marked chosen: with
                        // empty text that is the address row when present, otherwise the first
                        // POI.
                        if (isHandDrag) {
                            mData.get(0).isChoose = true;
                        }
                        //显示地标的情况下,第一个item是用户选择的位置.要手动切换过去

                        if(!searchText.equals("")){
                            // setPostion clears isHandDrag, so the camera move it makes does not
                            // start another nearby search that would replace these keyword
                            // results.
                            setPostion(0);
                        }
                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                        // With no items the map goes back to latLonPoint and the search box is
                        // cleared, the same fallback used for a null result and for a failure
                        // code.
                        goto_current_position();
                    } else {
                        Log.w("对不起", "没有搜索到相关数据");
                        goto_current_position();
                    }
                }else{
                    Log.w("忽略", "旧的搜索结果");
                }
            }else{
                Log.w("对不起", "没有搜索到相关数据");
                goto_current_position();
            }
        }else{
            goto_current_position();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Same steps as setPostion for a tapped row: only that row is marked chosen and the camera
     * moves there at ZOOMNUM without triggering a new search. position must be a valid index into
     * mData.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        //切换到之前点击的位置
        mFinalChoosePosition = convertToLatLng(mData.get(position).latLonPoint);
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).isChoose = false;
        }
        mData.get(position).isChoose = true;
        isHandDrag = false;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), ZOOMNUM));
    }

    /**
     * Forwards resume to the map view, then keeps checking the permission until initMap has run,
     * so granting it in system settings and returning sets up the map.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        if(!initmapsuccess){
            checkPermission(new CheckPermListener() {
                                @Override
                                public void superPermission() {
                                    initMap();
                                    initmapsuccess = true;
                                }
                            }, R.string.perm_location,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }


    /**
     * Lets the MapView store its own state in the same bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * 手动设置选择的位置
     */

    public void setPostion(int position) {
        // position must be a valid index into mData; that row's point becomes the new center.
        mFinalChoosePosition = convertToLatLng(mData.get(position).latLonPoint);
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).isChoose = false;
        }
        mData.get(position).isChoose = true;
        // Marks the coming camera move as programmatic; onCameraChangeFinish skips its search once
        // and then sets the flag back to true.
        isHandDrag = false;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), ZOOMNUM));
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The guard keeps a second call from adding another marker and reattaching listeners;
        // setMap and the camera move below still run on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            // 设置定位监听
            aMap.setLocationSource(this);
            // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMyLocationEnabled(true);
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            uiSettings = aMap.getUiSettings();
            aMap.getUiSettings().setZoomControlsEnabled(true);
            uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setScaleControlsEnabled(true);

            aMap.setOnMapClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            // The marker starts at latLonPoint, and its position seeds mFinalChoosePosition, so
            // searches and tile taps have a center before any camera move finishes.
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(
                                    getResources(),R.drawable.marker)))
                    .position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));
            mFinalChoosePosition = locationMarker.getPosition();
        }
        // Creates the geocoder used by getAddressFromLonLat; it has to exist before the first
        // onCameraChangeFinish, which the move below leads to.
        setMap();

        // This move ends in onCameraChangeFinish with isFirstLoad true, which runs the first
        // reverse geocode and nearby search.
        aMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), ZOOMNUM));

    }

    @Override
    public void onMapLoaded() {
        Log.w("地图加载完成","地图加载完成");

    }

    /**
     * 根据经纬度获取详细地址
     */
    public void getAddressFromLonLat(LatLng latLon) {
       // 逆地理编码查询条件：逆地理编码查询的地理坐标点、查询范围、坐标类型。
        RegeocodeQuery query = new RegeocodeQuery(convertToLatLonPoint(latLon), 200, GeocodeSearch.AMAP);
        // 异步查询
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 将LatLng转化成LatLonPoint
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        // Copies latitude and longitude into the search SDK's point type; a null argument throws
        // NullPointerException.
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * Reverse of convertToLatLonPoint, used to move the camera to a chosen result.
     */
    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 设置逆地理编码查询及其监听
     */
    private void setMap() {
        // Built on the application context; each setMap call replaces the previous geocoder and
        // its listener.
        geocoderSearch = new GeocodeSearch(mcontext.getApplicationContext());
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 is taken as a result; any other code is logged and mAddressInfoFirst
        // keeps its previous value.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress();

                // The row takes a fixed title string and uses mFinalChoosePosition as it stands
                // when the reply arrives, not the point sent with the query.
                mAddressInfoFirst = new SearchAddressInfo(getString(R.string.chatlocation), addressName,
                        false, convertToLatLonPoint(mFinalChoosePosition));

            } else {
                Log.w("没有搜到","没有搜到");
            }
        } else {
            Log.w("showerror"," "+rCode);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The finished target becomes the center used by searches and tile taps.
        mFinalChoosePosition = cameraPosition.target;
        LatLonPoint mFinallatLonPoint = convertToLatLonPoint(mFinalChoosePosition);
        // Tolerance in degrees on each axis. A center at 39.90005 against a located 39.9 differs
        // by 0.00005, which is under 0.0001, so with longitude also inside the tolerance the
        // button shows the active icon; a drift of 0.0002 on either axis gives the grey one.
        final double dif = 0.0001;
        boolean isnotmovecenter = (Math.abs(mFinallatLonPoint.getLatitude() - latLonPoint.getLatitude()) < dif) & (Math.abs(mFinallatLonPoint.getLongitude() - latLonPoint.getLongitude()) < dif);
        if (isnotmovecenter) {
            locationButton.setBackgroundResource(R.drawable.ic_location);
        } else {
            locationButton.setBackgroundResource(R.drawable.ic_location_grey);
        }

        // The pin animation plays after every finished move, whether programmatic or not.
        centerImage.startAnimation(centerAnimation);

        // Searches unless the move came from setPostion or onItemClick, and always on the first
        // move; moves from the slider, the locate button and a location fix all count as drags
        // here.
        if (isHandDrag || isFirstLoad) {
            getAddressFromLonLat(cameraPosition.target);
            doSearchQueryByPosition("");
            // Clears the box so the coming onPoiSearched sees empty text and treats the reply as a
            // nearby list.
            etSearch.setText("");
        }
        // Reset after every move, so only the single move after setPostion or onItemClick skips
        // the search.
        isHandDrag = true;
        isFirstLoad = false;
    }

    /**
     * 根据中心点经纬度进行搜索
     */
    protected void doSearchQueryByPosition(String key) {
        //标识是搜索指定位置的地标
        search_service_enable = false;

        // Each call builds a new Query object, and onPoiSearched compares each reply against this
        // latest one.
        currentPage = 0;
        // Results come as pages of up to 20 items, starting at page 0.
        query = new PoiSearch.Query(key, "" , city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // Needs mFinalChoosePosition to be set, which initMap does when the map is first set up.
        LatLonPoint llPoint = convertToLatLonPoint(mFinalChoosePosition);
        if (llPoint != null) {
            poiSearch = new PoiSearch(mcontext, query);
            poiSearch.setOnPoiSearchListener(this);
            // Empty text limits the search to a 5000-metre circle around the center; a keyword
            // search has no bound and covers the city given to the query.
            if(key.equals("")) {
                poiSearch.setBound(new PoiSearch.SearchBound(llPoint, 5000, true));
            }
            // The reply arrives later in onPoiSearched.
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationOption = null;
        // Location is stopped before aMap is cleared and the map view destroyed; the receiver
        // registered in onCreateView is removed last, using the same mcontext.
        deactivate();
        aMap = null;
        mapView.onDestroy();
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(UserLoginedSuccess);
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.d("zh", "activate进来了");
        // Only the first call, or the first after deactivate, builds a client; a call while a
        // client exists does nothing.
        if (mLocationClient == null) {
            try {
                // Privacy consent and display flags are set on the location SDK before the client
                // is constructed.
                AMapLocationClient.updatePrivacyAgree(getActivity().getApplicationContext(), true);
                AMapLocationClient.updatePrivacyShow(getActivity().getApplicationContext(), true, true);
                mLocationClient = new AMapLocationClient(getActivity());
            } catch (Exception e) {
                // If construction throws, a toast is shown and mLocationClient stays null, so a
                // later activate tries again.
                Toast.makeText(getActivity(), getString(R.string.chatlocationfailed), Toast.LENGTH_SHORT).show();
                return;
            }

            // Requests one high-accuracy fix with a 2000 ms network timeout; the result arrives in
            // onLocationChanged.
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置为单次定位
            mLocationOption.setOnceLocation(true);
            //设置网络请求超时时间
            mLocationOption.setHttpTimeOut(2000);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();//启动定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        Log.d("zh", "deactivate我是什么时候进来的");
        // Stops and releases the client if there is one; a second call finds null and only logs.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Clearing the field lets a later activate build a new client.
        mLocationClient = null;
    }


    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        Log.d("zh", "onLocationChanged进来了");
        Log.d("zh", aMapLocation + "");
        Log.d("zh", aMapLocation.getErrorCode() + "");
        // Only a successful fix is used; any error leaves the center, markers and camera
        // unchanged.
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            String address = aMapLocation.getAddress();
            Log.d("zh", address);
            // The fix becomes both the search center and the locate target, so the
            // onCameraChangeFinish that follows shows the active locate icon.
            mFinalChoosePosition = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
            latLonPoint = convertToLatLonPoint(mFinalChoosePosition);


            // Each fix adds a new marker; the one from initMap stays on the map and only the
            // reference is replaced.
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(
                                    getResources(),R.drawable.marker)))
                    .position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));

            // This move usually ends with isHandDrag set, so it triggers a reverse geocode and
            // nearby search around the fix.
            aMap.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), ZOOMNUM));
        }
    }

    /**
     * Receives the local login broadcast; the message extra is only logged.
     */
    private BroadcastReceiver UserLoginedSuccess = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            // Rebuilds the tiles from whatever myApp.bak holds when the broadcast arrives, then
            // applies a saved order if its count matches.
            init_dataArray();
        }
    };


}
