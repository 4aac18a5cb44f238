/*
 * Shows a map centred on the user's stored location, together with a radius seek bar, a keyword
 * search box and a draggable grid of nearby-service tiles. Tapping a tile opens a search screen
 * for that tile at the chosen map centre. Each settled camera move starts a reverse geocode and an
 * AMap POI search, and their asynchronous replies fill mAddressInfoFirst and mData; onPoiSearched
 * also re-enables tile taps. The tiles are built from single-character switches in the App's bak
 * string and may then be replaced by an order saved in SharedPreferences after each drag. initMap
 * sets mFinalChoosePosition, which searches, the seek bar and tile taps all read.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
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

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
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

import org.renvomex.utils.SharedPrefsUtil;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.FeedbackActivity;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;
import org.renvomex.wenote.contacts.fuwuhao.draggridview.DragCallback;
import org.renvomex.wenote.contacts.fuwuhao.draggridview.HeaderFooterGridView;

/**
 * The activity is itself the listener for geocoding, POI search, map clicks, camera changes and
 * map load. Its own onClick reacts only to the location button, while the grid, title bar, footer
 * buttons, map switch and search box get anonymous listeners in onCreate.
 */
public class near_serviceActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnMapClickListener,
        AMap.OnCameraChangeListener,
        PoiSearch.OnPoiSearchListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener, AMap.OnMapLoadedListener {
    /**
     * Candidate locations, rebuilt by onPoiSearched whenever a reply has results. With an empty
     * keyword the list starts with mAddressInfoFirst, which is still null if no reverse-geocode
     * reply has arrived yet, so code reading row 0 has to allow for null.
     */
    private ArrayList<SearchAddressInfo> mData = new ArrayList<SearchAddressInfo>();
    private CustomTitleBar titlebar;
    public Context mcontext;
    private Button requestservice_button;
    private Button record_button;
    private HeaderFooterGridView nearsevicegridview;
    public App myApp;
    /**
     * True between the grid's startDrag and endDrag callbacks. The grid's item click listener
     * ignores taps while it is set, so releasing a dragged tile does not also open a search.
     */
    public boolean isdraging;
    private TextView fwhrange;
    private BubbleSeekBar fwhrange_seek_bar;
    private MapView mapView;
    private AMap aMap;
    private ImageButton locationButton;
    /**
     * setPostion and onItemClick clear this just before they move the camera, so the camera settle
     * they cause does not start another nearby search. onCameraChangeFinish sets it back to true
     * after every settle.
     */
    private boolean isHandDrag = true;
    /**
     * Startup location taken from the App's coordinates, or from the fallback values in onCreate.
     * The location button and every failed search bring the camera back here, and
     * onCameraChangeFinish compares each new centre with it.
     */
    private LatLonPoint latLonPoint;
    private Marker locationMarker;
    private GeocodeSearch geocoderSearch;
    /**
     * Row for the map centre itself, built by onRegeocodeSearched from the formatted address of
     * the latest successful reverse geocode. It stays null until that first success and keeps its
     * old value after a failed reply.
     */
    public SearchAddressInfo mAddressInfoFirst = null;
    /**
     * City code from the App, used as the search area of every PoiSearch.Query built in
     * doSearchQueryByPosition.
     */
    private String city;
    private UiSettings uiSettings;
    private PoiSearch poiSearch;
    private Animation centerAnimation;
    /**
     * Latest query built by doSearchQueryByPosition. Each search builds a new object, so a reply
     * belongs to the current search only if its query equals this one.
     */
    private PoiSearch.Query query;
    private PoiResult poiResult;
    private List<PoiItem> poiItems;
    private String addressName;
    /**
     * Zoom level used by initMap, setPostion and onItemClick. goto_current_position, the seek bar
     * and the search screen use the zoom field instead.
     */
    private static final float ZOOMNUM = 16;
    private ImageView centerImage;
    EditText etSearch;
    ImageView ivClearText;
    /**
     * Current map centre: first the marker position set in initMap, then the target of each
     * settled camera move, and also set directly by setPostion and onItemClick. Searches, the seek
     * bar camera jump and the extras sent on a tile tap all read it.
     */
    private LatLng mFinalChoosePosition;
    /**
     * Together with isHandDrag, it decides whether onCameraChangeFinish starts a reverse geocode
     * and a nearby search. The first settle after initMap therefore always searches, and the flag
     * is cleared after that settle.
     */
    private boolean isFirstLoad = true;
    private int currentPage = 0;
    private ImageView mapswitch;
    private boolean isMapOpen;
    /**
     * Grid rows, each a map with an "index" string resource id and an "icon_image" drawable id as
     * Integer values. When read_dataArray restores a saved order, the values become Gson
     * JsonElement objects instead.
     */
    ArrayList<HashMap<String, Object>> serviecdataItems;
    private near_serviceAdapter nearserviceadapter;
    /**
     * Radius in km, shown in the label next to the seek bar and sent to the search screen. It
     * starts at 5 and then follows the bar's reported progress.
     */
    private int range;//搜索范围
    /**
     * Starts at 16 and is recalculated from range in onProgressChanged. It is sent with each tile
     * search and used when returning to the current position.
     */
    private int zoom;//地图显示缩放
    /**
     * Turned off by doSearchQueryByPosition and back on by onPoiSearched for any result code.
     * Tiles therefore open the search screen only once the latest nearby search has answered.
     */
    private boolean search_service_enable;//是否启用附近服务

    private RelativeLayout map_view;
    private FrameLayout layoutContainer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_service);
        mcontext = this;
        titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_detail);
        // The right text of the title bar starts hidden. afterTextChanged and onPoiSearched later
        // show it only while the search box holds non-blank text.
        titlebar.setRightTextVisible(false);
        search_service_enable = false;
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // Disabling the back arrow before finish means a second quick tap cannot reach
                // this listener again while the activity is closing.
                titlebar.mLeftImageView.setEnabled(false);
                near_serviceActivity.this.finish();
            }

            @Override
            public void onRightClickListener() {
                Log.w("发送","发送");
                // The right text runs the trimmed keyword through the same search path as the
                // keyboard's Done action.
                String keyWord = etSearch.getText().toString().trim();
                doSearchQueryByPosition(keyWord);
            }
        });

        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        myApp = ((App) getApplication());
        // The list has to exist before init_nearsevicegridview fills it and read_dataArray
        // compares its size.
        serviecdataItems = new ArrayList<HashMap<String, Object>>();
        nearsevicegridview = (HeaderFooterGridView)findViewById(R.id.nearsevicegridview);
        isdraging = false;
        // The inflated layout is added as a grid footer, so its two buttons scroll below the last
        // tile.
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.near_service_footer, null);
        nearsevicegridview.addFooterView(headerView);
        requestservice_button = (Button)headerView.findViewById(R.id.requestservice_button);
        record_button = (Button)headerView.findViewById(R.id.record_button);
        requestservice_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("创建服务号","创建服务号");
                Intent intent = new Intent();
                // The string extra "YES" is the only data handed to new_userfuwuhaoActivity.
                intent.putExtra("is_new_userfuwuhao", "YES");
                intent.setClass(near_serviceActivity.this,new_userfuwuhaoActivity.class);
                startActivity(intent);
            }
        });
        record_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts FeedbackActivity with no extras.
                Log.w("告诉我们您的技能和需求","告诉我们您的技能和需求");
                Log.w("用户反馈", "用户反馈");
                Intent intent = new Intent();
                intent.setClass(near_serviceActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        /*设置搜索半径*/
        fwhrange_seek_bar = (BubbleSeekBar)findViewById(R.id.fwhrange_seek_bar);
        fwhrange = (TextView)findViewById(R.id.fwhrange);
        // range and zoom start at 5 km and 16 and are not read back from the seek bar here. The
        // label shows 5 until the bar reports progress.
        range = 5;
        zoom = 16;
        String strrange = range + getString(R.string.fwh_km);
        fwhrange.setText(strrange);
        fwhrange_seek_bar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                range = progress;
                String strrange = range + getString(R.string.fwh_km);
                fwhrange.setText(strrange);
                // Every full 6 km above 5 lowers the zoom by one level, using integer division.
                // For example, progress 17 gives (17-5)/6 = 2 and zoom 14, while progress 10 gives
                // 0 and keeps zoom 16. The camera then jumps to mFinalChoosePosition at that zoom.
                zoom = (range - 5)/6;
                zoom = 16 - zoom;
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude,mFinalChoosePosition.longitude), zoom));
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // The action-up and final callbacks only refresh range and the label. They leave
                // zoom and the camera where the last onProgressChanged put them.
                range = progress;
                String strrange = range + getString(R.string.fwh_km);
                fwhrange.setText(strrange);
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
                range = progress;
                String strrange = range + getString(R.string.fwh_km);
                fwhrange.setText(strrange);
            }
        });

        /*=====地图搜索开始=====*/
        double longitude = 116.4;
        double latitude = 39.9;
        try {
            longitude = Double.parseDouble(myApp.longitude);
            latitude = Double.parseDouble(myApp.latitude);
        }catch (Exception e){

        }
        // The city code is read once here, so later searches keep this value even if the App's
        // value changes while the screen is open.
        city = myApp.cityCode;
        latLonPoint = new LatLonPoint(latitude, longitude);
        mapView = (MapView) findViewById(R.id.mapview);
        centerImage = (ImageView) findViewById(R.id.center_image);
        locationButton = (ImageButton) findViewById(R.id.position_btn);
        locationButton.setOnClickListener(this);
        // The MapView has to get the saved state here. Its resume, pause, destroy and save-state
        // calls are passed on further down, as the map view requires.
        mapView.onCreate(savedInstanceState);
        centerAnimation = AnimationUtils.loadAnimation(this, R.anim.center_anim);
        isMapOpen = true;
        mapswitch = (ImageView)findViewById(R.id.mapswitch);
        mapswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map_switch();
            }
        });
        layoutContainer= (FrameLayout) findViewById(R.id.layoutContainer);
        map_view =(RelativeLayout)findViewById(R.id.map_view);
        ivClearText = (ImageView)findViewById(R.id.ivClearText);
        etSearch = (EditText)findViewById(R.id.et_search);
        // Keeps the soft keyboard hidden when the screen opens, even if the search box is the view
        // that gets focus.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean r = false;
                // Accepts either the Done action or an Enter key event. event is null for plain
                // IME actions, which is why it is checked first. Returning true marks the action
                // as handled after the keyboard is hidden and the search has started.
                if(actionId == EditorInfo.IME_ACTION_DONE || (event != null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String keyWord = etSearch.getText().toString().trim();
                    doSearchQueryByPosition(keyWord);
                    r = true;
                }
                return r;
            }
        });

        // Clearing the box also runs an empty-keyword search, and doSearchQueryByPosition limits
        // that search to 5000 m around the current centre.
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
                doSearchQueryByPosition("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon and the title bar's right text both follow whether the trimmed
                // text is empty, so text made only of spaces counts as empty for both.
                String inputkey = etSearch.getText().toString().trim();
                if ("".equals(inputkey)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                if (inputkey.length() > 0){
                    titlebar.setRightTextVisible(true);
                }else {
                    titlebar.setRightTextVisible(false);
                }
            }
        });
        // initMap's camera move leads to onCameraChangeFinish, which uses etSearch, the title bar
        // and the search code, so all of these are set up above first.
        initMap();

        /*=====地图搜索结束=====*/
        init_nearsevicegridview();
    }

    /**
     * Each tap flips isMapOpen, swaps the switch icon and hides or shows the map area. The first
     * tap closes the map because isMapOpen starts true.
     */
    private void map_switch() {
        if (isMapOpen){
            Log.w("关闭地图","关闭地图");
            mapswitch.setImageDrawable(getResources().getDrawable(R.drawable.mapopen));
            map_close();
            isMapOpen = false;
        }else {
            Log.w("打开地图","打开地图");
            mapswitch.setImageDrawable(getResources().getDrawable(R.drawable.mapclose));
            map_open();
            isMapOpen = true;
        }
    }

    private void map_close(){
        // Both the outer container and the map view are hidden, and the seek bar stops showing its
        // bubble. map_open reverses all three.
        layoutContainer.setVisibility(View.GONE);
        map_view.setVisibility(View.GONE);
        fwhrange_seek_bar.enableBubble = false;
    }

    private void map_open(){
        layoutContainer.setVisibility(View.VISIBLE);
        map_view.setVisibility(View.VISIBLE);
        fwhrange_seek_bar.enableBubble = true;
    }

    private void init_nearsevicegridview(){
        /*先按开关建好列表；以前存储的服务号排列和它数量一致时，read_dataArray 就用存储的排列替换它*/
        {
            /*=====服务号、餐饮、周边、行业、同城、娱乐=====*/
            boolean lahuo_enabled = false;//拉货
            boolean daijia_enabled = false;//代驾
            boolean paotui_enabled = false;//跑腿
            boolean jiazheng_enabled = false;//家政
            boolean hugong_enabled = false;//护工
            boolean dache_enabled = false;//打车
            boolean shunfengche_enabled = false;//顺风车
            boolean taxi_enabled = false;//的士
            boolean ershoufang_enabled = false;//二手房
            boolean hunqing_enabled = false;//婚庆
            boolean spa_enabled = false;//按摩
            boolean jiajiao_enabled = false;//家教
            boolean zufang_enabled = false;//租房
            boolean jiayou_enabled = false;//加油
            boolean butai_enabled = false;//补胎
            boolean xiuche_enabled = false;//修车
            boolean zhaopin_enabled = false;//招聘
            boolean ershouche_enabled = false;//二手车
            boolean teshu_enabled = false;//特殊服务
            boolean canyin_enabled = false;//餐饮服务
            boolean yanjiu_enabled = false;//研究所
            boolean zhusu_enabled = false;//住宿
            boolean diangong_enabled = false;//电工
            boolean shuigong_enabled = false;//水工
            boolean nigong_enabled = false;//泥工
            boolean wagong_enabled = false;//瓦工
            boolean fangshui_enabled = false;//防水
            boolean chuzu_enabled = false;//出租
            boolean qiuzu_enabled = false;//求租
            boolean wujin_enabled = false;//五金
            boolean feipinhuishou_enabled = false;//废品回收
            boolean tuwen_enabled = false;//图文
            boolean yanjing_enabled = false;//眼镜
            boolean yuesao_enabled = false;//月嫂
            boolean jiaxiao_enabled = false;//驾校
            boolean jiadianweixiu_enabled = false;//家电维修
            boolean xiuxie_enabled = false;//修鞋
            boolean xiubiao_enabled = false;//修表
            boolean zhuanche_enabled = false;//专车
            boolean baoche_enabled = false;//包车
            boolean zuche_enabled = false;//租车
            boolean shoujiweixiu_enabled = false;//手机维修
            boolean shoujitiemo_enabled = false;//手机贴膜
            boolean xiudiandongche_enabled = false;//修电动车
            boolean fanyi_enabled = false;//翻译
            boolean sheji_enabled = false;//设计
            boolean daoyou_enabled = false;//导游
            boolean daiban_enabled = false;//代办
            boolean xiaoshigong_enabled = false;//小时工
            boolean zhongdiangong_enabled = false;//钟点工
            boolean caboli_enabled = false;//擦玻璃
            boolean qichedahuo_enabled = false;//汽车搭火
            boolean jinjisongyou_enabled = false;//紧急送油
            boolean xinlizixun_enabled = false;//心理咨询
            boolean linzhongguanhuai_enabled = false;//临终关怀
            boolean chongwumeiyourongjizhen_enabled = false;//宠物美容和急诊
            boolean tongxiashuidao_enabled = false;//通下水道
            boolean guandaoshutong_enabled = false;//管道疏通
            boolean kaisuohuansuo_enabled = false;//开锁换锁
            boolean dingzhiyifu_enabled = false;//定制衣服
            boolean fuzhuangpifa_enabled = false;//服装批发
            boolean shounashi_enabled = false;//收纳师
            boolean sichu_enabled = false;//私厨
            boolean kongtiaoyiji_enabled = false;//空调移机
            boolean banjia_enabled = false;//搬家
            boolean jiashipeilian_enabled = false;//驾驶陪练
            boolean gangqinpeilian_enabled = false;//钢琴陪练
            // bak is read as a row of switches by fixed character index; "1" turns a service on
            // and any other character leaves it off. A null bak, or one too short for a block's
            // last index, leaves that block's switches off.
            if (myApp.bak != null && myApp.bak.length() > 7){
                // Character 7 turns on teshu_enabled, which adds four tiles further down:
                // fwh_caipiao, fwh_yaodian, fwh_zhensuo and fwh_yayi.
                String teshu_sw= myApp.bak.substring(7,8);
                if(teshu_sw.equals("1")){
                    teshu_enabled = true;
                }
            }
            // This block needs a bak of length 32 or more and reads characters 15 to 31, one per
            // service, 17 switches in all. For example, a bak of exactly 31 characters skips the
            // whole block.
            if (myApp.bak != null && myApp.bak.length() > 31){
                String fw_sw= myApp.bak.substring(15,16);
                if(fw_sw.equals("1")){
                    dache_enabled = true;
                }
                fw_sw= myApp.bak.substring(16,17);
                if(fw_sw.equals("1")){
                    shunfengche_enabled = true;
                }
                fw_sw= myApp.bak.substring(17,18);
                if(fw_sw.equals("1")){
                    taxi_enabled = true;
                }
                fw_sw= myApp.bak.substring(18,19);
                if(fw_sw.equals("1")){
                    zhuanche_enabled = true;
                }
                fw_sw= myApp.bak.substring(19,20);
                if(fw_sw.equals("1")){
                    baoche_enabled = true;
                }
                fw_sw= myApp.bak.substring(20,21);
                if(fw_sw.equals("1")){
                    zuche_enabled = true;
                }
                fw_sw= myApp.bak.substring(21,22);
                if(fw_sw.equals("1")){
                    jiayou_enabled = true;
                }
                fw_sw= myApp.bak.substring(22,23);
                if(fw_sw.equals("1")){
                    fanyi_enabled = true;
                }
                fw_sw= myApp.bak.substring(23,24);
                if(fw_sw.equals("1")){
                    sheji_enabled = true;
                }
                fw_sw= myApp.bak.substring(24,25);
                if(fw_sw.equals("1")){
                    daiban_enabled = true;
                }
                fw_sw= myApp.bak.substring(25,26);
                if(fw_sw.equals("1")){
                    xinlizixun_enabled = true;
                }
                fw_sw= myApp.bak.substring(26,27);
                if(fw_sw.equals("1")){
                    linzhongguanhuai_enabled = true;
                }
                fw_sw= myApp.bak.substring(27,28);
                if(fw_sw.equals("1")){
                    tuwen_enabled = true;
                }
                fw_sw= myApp.bak.substring(28,29);
                if(fw_sw.equals("1")){
                    yanjing_enabled = true;
                }
                fw_sw= myApp.bak.substring(29,30);
                if(fw_sw.equals("1")){
                    jiaxiao_enabled = true;
                }
                fw_sw= myApp.bak.substring(30,31);
                if(fw_sw.equals("1")){
                    chongwumeiyourongjizhen_enabled = true;
                }
                fw_sw= myApp.bak.substring(31,32);
                if(fw_sw.equals("1")){
                    zhaopin_enabled = true;
                }
            }
            // This block needs length 81 or more and reads characters 33 to 80, 48 switches. For
            // example, a bak of length 80 leaves every switch in this block off, even where its
            // characters are "1".
            if (myApp.bak != null && myApp.bak.length() > 80) {
                String fw_sw = myApp.bak.substring(33, 34);
                if (fw_sw.equals("1")) {
                    lahuo_enabled = true;
                }
                fw_sw = myApp.bak.substring(34, 35);
                if (fw_sw.equals("1")) {
                    daijia_enabled = true;
                }
                fw_sw = myApp.bak.substring(35, 36);
                if (fw_sw.equals("1")) {
                    paotui_enabled = true;
                }
                fw_sw = myApp.bak.substring(36, 37);
                if (fw_sw.equals("1")) {
                    jiazheng_enabled = true;
                }
                fw_sw = myApp.bak.substring(37, 38);
                if (fw_sw.equals("1")) {
                    hugong_enabled = true;
                }
                fw_sw = myApp.bak.substring(38, 39);
                if (fw_sw.equals("1")) {
                    ershoufang_enabled = true;
                }
                fw_sw = myApp.bak.substring(39, 40);
                if (fw_sw.equals("1")) {
                    jiajiao_enabled = true;
                }
                fw_sw = myApp.bak.substring(40, 41);
                if (fw_sw.equals("1")) {
                    zufang_enabled = true;
                }
                fw_sw = myApp.bak.substring(41, 42);
                if (fw_sw.equals("1")) {
                    butai_enabled = true;
                }
                fw_sw = myApp.bak.substring(42, 43);
                if (fw_sw.equals("1")) {
                    xiuche_enabled = true;
                }
                fw_sw = myApp.bak.substring(43, 44);
                if (fw_sw.equals("1")) {
                    ershouche_enabled = true;
                }
                fw_sw = myApp.bak.substring(44, 45);
                if (fw_sw.equals("1")) {
                    canyin_enabled = true;
                }
                fw_sw = myApp.bak.substring(45, 46);
                if (fw_sw.equals("1")) {
                    yanjiu_enabled = true;
                }
                fw_sw = myApp.bak.substring(46, 47);
                if (fw_sw.equals("1")) {
                    zhusu_enabled = true;
                }
                fw_sw = myApp.bak.substring(47, 48);
                if (fw_sw.equals("1")) {
                    diangong_enabled = true;
                }
                fw_sw = myApp.bak.substring(48, 49);
                if (fw_sw.equals("1")) {
                    shuigong_enabled = true;
                }
                fw_sw = myApp.bak.substring(49, 50);
                if (fw_sw.equals("1")) {
                    nigong_enabled = true;
                }
                fw_sw = myApp.bak.substring(50, 51);
                if (fw_sw.equals("1")) {
                    wagong_enabled = true;
                }
                fw_sw = myApp.bak.substring(51, 52);
                if (fw_sw.equals("1")) {
                    fangshui_enabled = true;
                }
                fw_sw = myApp.bak.substring(52, 53);
                if (fw_sw.equals("1")) {
                    chuzu_enabled = true;
                }
                fw_sw = myApp.bak.substring(53, 54);
                if (fw_sw.equals("1")) {
                    qiuzu_enabled = true;
                }
                fw_sw = myApp.bak.substring(54, 55);
                if (fw_sw.equals("1")) {
                    wujin_enabled = true;
                }
                fw_sw = myApp.bak.substring(55, 56);
                if (fw_sw.equals("1")) {
                    feipinhuishou_enabled = true;
                }
                fw_sw = myApp.bak.substring(56, 57);
                if (fw_sw.equals("1")) {
                    yuesao_enabled = true;
                }
                fw_sw = myApp.bak.substring(57, 58);
                if (fw_sw.equals("1")) {
                    jiadianweixiu_enabled = true;
                }
                fw_sw = myApp.bak.substring(58, 59);
                if (fw_sw.equals("1")) {
                    xiuxie_enabled = true;
                }
                fw_sw = myApp.bak.substring(59, 60);
                if (fw_sw.equals("1")) {
                    xiubiao_enabled = true;
                }
                fw_sw = myApp.bak.substring(60, 61);
                if (fw_sw.equals("1")) {
                    shoujiweixiu_enabled = true;
                }
                fw_sw = myApp.bak.substring(61, 62);
                if (fw_sw.equals("1")) {
                    shoujitiemo_enabled = true;
                }
                fw_sw = myApp.bak.substring(62, 63);
                if (fw_sw.equals("1")) {
                    xiudiandongche_enabled = true;
                }
                fw_sw = myApp.bak.substring(63, 64);
                if (fw_sw.equals("1")) {
                    daoyou_enabled = true;
                }
                fw_sw = myApp.bak.substring(64, 65);
                if (fw_sw.equals("1")) {
                    hunqing_enabled = true;
                }
                fw_sw = myApp.bak.substring(65, 66);
                if (fw_sw.equals("1")) {
                    xiaoshigong_enabled = true;
                }
                fw_sw = myApp.bak.substring(66, 67);
                if (fw_sw.equals("1")) {
                    zhongdiangong_enabled = true;
                }
                fw_sw = myApp.bak.substring(67, 68);
                if (fw_sw.equals("1")) {
                    caboli_enabled = true;
                }
                fw_sw = myApp.bak.substring(68, 69);
                if (fw_sw.equals("1")) {
                    qichedahuo_enabled = true;
                }
                fw_sw = myApp.bak.substring(69, 70);
                if (fw_sw.equals("1")) {
                    jinjisongyou_enabled = true;
                }
                fw_sw = myApp.bak.substring(70, 71);
                if (fw_sw.equals("1")) {
                    tongxiashuidao_enabled = true;
                }
                fw_sw = myApp.bak.substring(71, 72);
                if (fw_sw.equals("1")) {
                    guandaoshutong_enabled = true;
                }
                fw_sw = myApp.bak.substring(72, 73);
                if (fw_sw.equals("1")) {
                    kaisuohuansuo_enabled = true;
                }
                fw_sw = myApp.bak.substring(73, 74);
                if (fw_sw.equals("1")) {
                    dingzhiyifu_enabled = true;
                }
                fw_sw = myApp.bak.substring(74, 75);
                if (fw_sw.equals("1")) {
                    fuzhuangpifa_enabled = true;
                }
                fw_sw = myApp.bak.substring(75, 76);
                if (fw_sw.equals("1")) {
                    shounashi_enabled = true;
                }
                fw_sw = myApp.bak.substring(76, 77);
                if (fw_sw.equals("1")) {
                    sichu_enabled = true;
                }
                fw_sw = myApp.bak.substring(77, 78);
                if (fw_sw.equals("1")) {
                    kongtiaoyiji_enabled = true;
                }
                fw_sw = myApp.bak.substring(78, 79);
                if (fw_sw.equals("1")) {
                    banjia_enabled = true;
                }
                fw_sw = myApp.bak.substring(79, 80);
                if (fw_sw.equals("1")) {
                    jiashipeilian_enabled = true;
                }
                fw_sw = myApp.bak.substring(80, 81);
                if (fw_sw.equals("1")) {
                    gangqinpeilian_enabled = true;
                }
            }
            // Tiles are added in the order of these if blocks, not in the order of their bak
            // characters. For example, lahuo (character 33) comes before dache (character 15), and
            // dache comes before jiazheng (character 36).
            if (lahuo_enabled) {
                HashMap<String, Object> map1 = new HashMap<String, Object>();
                map1.put("index", R.string.fwh_lahuo);
                map1.put("icon_image", R.drawable.fwh_lahuo);
                serviecdataItems.add(map1);
            }
            if (daijia_enabled) {
                HashMap<String, Object> map0 = new HashMap<String, Object>();
                map0.put("index", R.string.fwh_daijia);
                map0.put("icon_image", R.drawable.fwh_daijia);
                serviecdataItems.add(map0);
            }
            if (paotui_enabled) {
                HashMap<String, Object> map9 = new HashMap<String, Object>();
                map9.put("index", R.string.fwh_paotui);
                map9.put("icon_image", R.drawable.fwh_paotui);
                serviecdataItems.add(map9);
            }
            if (dache_enabled) {
                HashMap<String, Object> map39 = new HashMap<String, Object>();
                map39.put("index", R.string.fwh_dache);
                map39.put("icon_image", R.drawable.fwh_dache);
                serviecdataItems.add(map39);
            }
            if (shunfengche_enabled) {
                HashMap<String, Object> map20 = new HashMap<String, Object>();
                map20.put("index", R.string.fwh_shunfengche);
                map20.put("icon_image", R.drawable.fwh_shunfengche);
                serviecdataItems.add(map20);
            }
            if (jiazheng_enabled) {
                HashMap<String, Object> map3 = new HashMap<String, Object>();
                map3.put("index", R.string.fwh_jiazheng);
                map3.put("icon_image", R.drawable.fwh_jiazheng);
                serviecdataItems.add(map3);
            }
            if (hugong_enabled) {
                HashMap<String, Object> map36 = new HashMap<String, Object>();
                map36.put("index", R.string.fwh_hugong);
                map36.put("icon_image", R.drawable.fwh_hugong);
                serviecdataItems.add(map36);
            }
            if (taxi_enabled) {
                HashMap<String, Object> map01 = new HashMap<String, Object>();
                map01.put("index", R.string.fwh_taxi);
                map01.put("icon_image", R.drawable.fwh_taxi);
                serviecdataItems.add(map01);
            }
            if (ershoufang_enabled) {
                HashMap<String, Object> map02 = new HashMap<String, Object>();
                map02.put("index", R.string.fwh_ershoufang);
                map02.put("icon_image", R.drawable.fwh_ershoufang);
                serviecdataItems.add(map02);
            }
            // Character 5 (spa) is read here, after several tiles have already been added but
            // before its own tile, so its check only needs a bak longer than 5.
            if (myApp.bak != null && myApp.bak.length() > 5){
                String spa_sw= myApp.bak.substring(5,6);
                if(spa_sw.equals("1")){
                    spa_enabled = true;
                }
            }
            if(spa_enabled){
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("index", R.string.fwh_spa);
                map2.put("icon_image", R.drawable.fwh_spa);
                serviecdataItems.add(map2);
            }
            if(jiajiao_enabled){
                HashMap<String, Object> map4 = new HashMap<String, Object>();
                map4.put("index", R.string.fwh_jiajiao);
                map4.put("icon_image", R.drawable.fwh_jiajiao);
                serviecdataItems.add(map4);
            }
            if(zufang_enabled){
                HashMap<String, Object> map5 = new HashMap<String, Object>();
                map5.put("index", R.string.fwh_zufang);
                map5.put("icon_image", R.drawable.fwh_zufang);
                serviecdataItems.add(map5);
            }
            if(jiayou_enabled){
                HashMap<String, Object> map6 = new HashMap<String, Object>();
                map6.put("index", R.string.fwh_jiayou);
                map6.put("icon_image", R.drawable.fwh_jiayou);
                serviecdataItems.add(map6);
            }
            if(butai_enabled){
                HashMap<String, Object> map7 = new HashMap<String, Object>();
                map7.put("index", R.string.fwh_butai);
                map7.put("icon_image", R.drawable.fwh_butai);
                serviecdataItems.add(map7);
            }
            if(xiuche_enabled){
                HashMap<String, Object> map8 = new HashMap<String, Object>();
                map8.put("index", R.string.fwh_xiuche);
                map8.put("icon_image", R.drawable.fwh_xiuche);
                serviecdataItems.add(map8);
            }
            if(zhaopin_enabled){
                HashMap<String, Object> map10 = new HashMap<String, Object>();
                map10.put("index", R.string.fwh_zhaopin);
                map10.put("icon_image", R.drawable.fwh_zhaopin);
                serviecdataItems.add(map10);
            }
            if(ershouche_enabled){
                HashMap<String, Object> map11 = new HashMap<String, Object>();
                map11.put("index", R.string.fwh_ershouche);
                map11.put("icon_image", R.drawable.fwh_ershouche);
                serviecdataItems.add(map11);
            }
            // First of the four tiles that teshu_enabled adds; the others are fwh_yaodian,
            // fwh_zhensuo and fwh_yayi further down.
            if(teshu_enabled){
                HashMap<String, Object> map12 = new HashMap<String, Object>();
                map12.put("index", R.string.fwh_caipiao);
                map12.put("icon_image", R.drawable.fwh_caipiao);
                serviecdataItems.add(map12);
            }
            if(canyin_enabled){
                HashMap<String, Object> map13 = new HashMap<String, Object>();
                map13.put("index", R.string.fwh_canyin);
                map13.put("icon_image", R.drawable.fwh_canyin);
                serviecdataItems.add(map13);
            }
            if(teshu_enabled){
                HashMap<String, Object> map14 = new HashMap<String, Object>();
                map14.put("index", R.string.fwh_yaodian);
                map14.put("icon_image", R.drawable.fwh_yaodian);
                serviecdataItems.add(map14);
            }
            if(yanjiu_enabled){
                HashMap<String, Object> map15 = new HashMap<String, Object>();
                map15.put("index", R.string.fwh_yanjiu);
                map15.put("icon_image", R.drawable.fwh_yanjiu);
                serviecdataItems.add(map15);
            }
            if(zhusu_enabled){
                HashMap<String, Object> map16 = new HashMap<String, Object>();
                map16.put("index", R.string.fwh_zhusu);
                map16.put("icon_image", R.drawable.fwh_zhusu);
                serviecdataItems.add(map16);
            }
            if(diangong_enabled){
                HashMap<String, Object> map21 = new HashMap<String, Object>();
                map21.put("index", R.string.fwh_diangong);
                map21.put("icon_image", R.drawable.fwh_diangong);
                serviecdataItems.add(map21);
            }
            if(shuigong_enabled){
                HashMap<String, Object> map22 = new HashMap<String, Object>();
                map22.put("index", R.string.fwh_shuigong);
                map22.put("icon_image", R.drawable.fwh_shuigong);
                serviecdataItems.add(map22);
            }
            if(nigong_enabled){
                HashMap<String, Object> map23 = new HashMap<String, Object>();
                map23.put("index", R.string.fwh_nigong);
                map23.put("icon_image", R.drawable.fwh_nigong);
                serviecdataItems.add(map23);
            }
            if(wagong_enabled){
                HashMap<String, Object> map24 = new HashMap<String, Object>();
                map24.put("index", R.string.fwh_wagong);
                map24.put("icon_image", R.drawable.fwh_wagong);
                serviecdataItems.add(map24);
            }
            if(fangshui_enabled){
                HashMap<String, Object> map25 = new HashMap<String, Object>();
                map25.put("index", R.string.fwh_fangshui);
                map25.put("icon_image", R.drawable.fwh_fangshui);
                serviecdataItems.add(map25);
            }
            if(chuzu_enabled){
                HashMap<String, Object> map26 = new HashMap<String, Object>();
                map26.put("index", R.string.fwh_chuzu);
                map26.put("icon_image", R.drawable.fwh_chuzu);
                serviecdataItems.add(map26);
            }
            if(qiuzu_enabled){
                HashMap<String, Object> map27 = new HashMap<String, Object>();
                map27.put("index", R.string.fwh_qiuzu);
                map27.put("icon_image", R.drawable.fwh_qiuzu);
                serviecdataItems.add(map27);
            }
            if(wujin_enabled){
                HashMap<String, Object> map28 = new HashMap<String, Object>();
                map28.put("index", R.string.fwh_wujin);
                map28.put("icon_image", R.drawable.fwh_wujin);
                serviecdataItems.add(map28);
            }
            if(feipinhuishou_enabled){
                HashMap<String, Object> map29 = new HashMap<String, Object>();
                map29.put("index", R.string.fwh_feipinhuishou);
                map29.put("icon_image", R.drawable.fwh_feipinhuishou);
                serviecdataItems.add(map29);
            }
            if(tuwen_enabled){
                HashMap<String, Object> map30 = new HashMap<String, Object>();
                map30.put("index", R.string.fwh_tuwen);
                map30.put("icon_image", R.drawable.fwh_tuwen);
                serviecdataItems.add(map30);
            }
            if(yanjing_enabled){
                HashMap<String, Object> map31 = new HashMap<String, Object>();
                map31.put("index", R.string.fwh_yanjing);
                map31.put("icon_image", R.drawable.fwh_yanjing);
                serviecdataItems.add(map31);
            }
            if(yuesao_enabled){
                HashMap<String, Object> map32 = new HashMap<String, Object>();
                map32.put("index", R.string.fwh_yuesao);
                map32.put("icon_image", R.drawable.fwh_yuesao);
                serviecdataItems.add(map32);
            }
            if(teshu_enabled){
                HashMap<String, Object> map33 = new HashMap<String, Object>();
                map33.put("index", R.string.fwh_zhensuo);
                map33.put("icon_image", R.drawable.fwh_zhensuo);
                serviecdataItems.add(map33);
            }
            if(jiaxiao_enabled){
                HashMap<String, Object> map34 = new HashMap<String, Object>();
                map34.put("index", R.string.fwh_jiaxiao);
                map34.put("icon_image", R.drawable.fwh_jiaxiao);
                serviecdataItems.add(map34);
            }
            if(jiadianweixiu_enabled){
                HashMap<String, Object> map35 = new HashMap<String, Object>();
                map35.put("index", R.string.fwh_jiadianweixiu);
                map35.put("icon_image", R.drawable.fwh_jiadianweixiu);
                serviecdataItems.add(map35);
            }
            if(xiuxie_enabled){
                HashMap<String, Object> map37 = new HashMap<String, Object>();
                map37.put("index", R.string.fwh_xiuxie);
                map37.put("icon_image", R.drawable.fwh_xiuxie);
                serviecdataItems.add(map37);
            }
            if(xiubiao_enabled){
                HashMap<String, Object> map38 = new HashMap<String, Object>();
                map38.put("index", R.string.fwh_xiubiao);
                map38.put("icon_image", R.drawable.fwh_xiubiao);
                serviecdataItems.add(map38);
            }
            if(zhuanche_enabled){
                HashMap<String, Object> map40 = new HashMap<String, Object>();
                map40.put("index", R.string.fwh_zhuanche);
                map40.put("icon_image", R.drawable.fwh_zhuanche);
                serviecdataItems.add(map40);
            }
            if(baoche_enabled){
                HashMap<String, Object> map41 = new HashMap<String, Object>();
                map41.put("index", R.string.fwh_baoche);
                map41.put("icon_image", R.drawable.fwh_baoche);
                serviecdataItems.add(map41);
            }
            if(zuche_enabled){
                HashMap<String, Object> map42 = new HashMap<String, Object>();
                map42.put("index", R.string.fwh_zuche);
                map42.put("icon_image", R.drawable.fwh_zuche);
                serviecdataItems.add(map42);
            }
            if(shoujiweixiu_enabled){
                HashMap<String, Object> map43 = new HashMap<String, Object>();
                map43.put("index", R.string.fwh_shoujiweixiu);
                map43.put("icon_image", R.drawable.fwh_shoujiweixiu);
                serviecdataItems.add(map43);
            }
            if(shoujitiemo_enabled){
                HashMap<String, Object> map44 = new HashMap<String, Object>();
                map44.put("index", R.string.fwh_shoujitiemo);
                map44.put("icon_image", R.drawable.fwh_shoujitiemo);
                serviecdataItems.add(map44);
            }
            if(teshu_enabled){
                HashMap<String, Object> map45 = new HashMap<String, Object>();
                map45.put("index", R.string.fwh_yayi);
                map45.put("icon_image", R.drawable.fwh_yayi);
                serviecdataItems.add(map45);
            }
            if(xiudiandongche_enabled){
                HashMap<String, Object> map46 = new HashMap<String, Object>();
                map46.put("index", R.string.fwh_xiudiandongche);
                map46.put("icon_image", R.drawable.fwh_xiudiandongche);
                serviecdataItems.add(map46);
            }
            if(fanyi_enabled){
                HashMap<String, Object> map47 = new HashMap<String, Object>();
                map47.put("index", R.string.fwh_fanyi);
                map47.put("icon_image", R.drawable.fwh_fanyi);
                serviecdataItems.add(map47);
            }
            if(sheji_enabled){
                HashMap<String, Object> map48 = new HashMap<String, Object>();
                map48.put("index", R.string.fwh_sheji);
                map48.put("icon_image", R.drawable.fwh_sheji);
                serviecdataItems.add(map48);
            }
            if(daoyou_enabled){
                HashMap<String, Object> map49 = new HashMap<String, Object>();
                map49.put("index", R.string.fwh_daoyou);
                map49.put("icon_image", R.drawable.fwh_daoyou);
                serviecdataItems.add(map49);
            }
            if(hunqing_enabled){
                HashMap<String, Object> map50 = new HashMap<String, Object>();
                map50.put("index", R.string.fwh_hunqing);
                map50.put("icon_image", R.drawable.fwh_hunqing);
                serviecdataItems.add(map50);
            }
            if(daiban_enabled){
                HashMap<String, Object> map51 = new HashMap<String, Object>();
                map51.put("index", R.string.fwh_daiban);
                map51.put("icon_image", R.drawable.fwh_daiban);
                serviecdataItems.add(map51);
            }
            if(xiaoshigong_enabled){
                HashMap<String, Object> map52 = new HashMap<String, Object>();
                map52.put("index", R.string.fwh_xiaoshigong);
                map52.put("icon_image", R.drawable.fwh_xiaoshigong);
                serviecdataItems.add(map52);
            }
            if(zhongdiangong_enabled){
                HashMap<String, Object> map53 = new HashMap<String, Object>();
                map53.put("index", R.string.fwh_zhongdiangong);
                map53.put("icon_image", R.drawable.fwh_zhongdiangong);
                serviecdataItems.add(map53);
            }
            if(caboli_enabled){
                HashMap<String, Object> map54 = new HashMap<String, Object>();
                map54.put("index", R.string.fwh_caboli);
                map54.put("icon_image", R.drawable.fwh_caboli);
                serviecdataItems.add(map54);
            }
            if(qichedahuo_enabled){
                HashMap<String, Object> map55 = new HashMap<String, Object>();
                map55.put("index", R.string.fwh_qichedahuo);
                map55.put("icon_image", R.drawable.fwh_qichedahuo);
                serviecdataItems.add(map55);
            }
            if(jinjisongyou_enabled){
                HashMap<String, Object> map56 = new HashMap<String, Object>();
                map56.put("index", R.string.fwh_jinjisongyou);
                map56.put("icon_image", R.drawable.fwh_jinjisongyou);
                serviecdataItems.add(map56);
            }
            if(xinlizixun_enabled){
                HashMap<String, Object> map57 = new HashMap<String, Object>();
                map57.put("index", R.string.fwh_xinlizixun);
                map57.put("icon_image", R.drawable.fwh_xinlizixun);
                serviecdataItems.add(map57);
            }
            if(linzhongguanhuai_enabled){
                HashMap<String, Object> map58 = new HashMap<String, Object>();
                map58.put("index", R.string.fwh_linzhongguanhuai);
                map58.put("icon_image", R.drawable.fwh_linzhongguanhuai);
                serviecdataItems.add(map58);
            }
            // This one switch adds two tiles in a row, fwh_chongwumeirong and then
            // fwh_chongwujizhen.
            if(chongwumeiyourongjizhen_enabled){
                HashMap<String, Object> map59 = new HashMap<String, Object>();
                map59.put("index", R.string.fwh_chongwumeirong);
                map59.put("icon_image", R.drawable.fwh_chongwumeirong);
                serviecdataItems.add(map59);

                HashMap<String, Object> map60 = new HashMap<String, Object>();
                map60.put("index", R.string.fwh_chongwujizhen);
                map60.put("icon_image", R.drawable.fwh_chongwujizhen);
                serviecdataItems.add(map60);
            }
            if(tongxiashuidao_enabled){
                HashMap<String, Object> map61 = new HashMap<String, Object>();
                map61.put("index", R.string.fwh_tongxiashuidao);
                map61.put("icon_image", R.drawable.fwh_tongxiashuidao);
                serviecdataItems.add(map61);
            }
            if(guandaoshutong_enabled){
                HashMap<String, Object> map62 = new HashMap<String, Object>();
                map62.put("index", R.string.fwh_guandaoshutong);
                map62.put("icon_image", R.drawable.fwh_guandaoshutong);
                serviecdataItems.add(map62);
            }
            if(kaisuohuansuo_enabled){
                HashMap<String, Object> map63 = new HashMap<String, Object>();
                map63.put("index", R.string.fwh_kaisuohuasuo);
                map63.put("icon_image", R.drawable.fwh_kaisuohuasuo);
                serviecdataItems.add(map63);
            }
            if(dingzhiyifu_enabled){
                HashMap<String, Object> map64 = new HashMap<String, Object>();
                map64.put("index", R.string.fwh_dingzhiyifu);
                map64.put("icon_image", R.drawable.fwh_dingzhiyifu);
                serviecdataItems.add(map64);
            }
            if(fuzhuangpifa_enabled){
                HashMap<String, Object> map65 = new HashMap<String, Object>();
                map65.put("index", R.string.fwh_fuzhuangpifa);
                map65.put("icon_image", R.drawable.fwh_fuzhuangpifa);
                serviecdataItems.add(map65);
            }
            if(shounashi_enabled){
                HashMap<String, Object> map66 = new HashMap<String, Object>();
                map66.put("index", R.string.fwh_shounashi);
                map66.put("icon_image", R.drawable.fwh_shounashi);
                serviecdataItems.add(map66);
            }
            if(sichu_enabled){
                HashMap<String, Object> map67 = new HashMap<String, Object>();
                map67.put("index", R.string.fwh_sichu);
                map67.put("icon_image", R.drawable.fwh_sichu);
                serviecdataItems.add(map67);
            }
            if(kongtiaoyiji_enabled){
                HashMap<String, Object> map68 = new HashMap<String, Object>();
                map68.put("index", R.string.fwh_kongtiaoyiji);
                map68.put("icon_image", R.drawable.fwh_kongtiaoyiji);
                serviecdataItems.add(map68);
            }
            if(banjia_enabled){
                HashMap<String, Object> map69 = new HashMap<String, Object>();
                map69.put("index", R.string.fwh_banjia);
                map69.put("icon_image", R.drawable.fwh_banjia);
                serviecdataItems.add(map69);
            }
            if(jiashipeilian_enabled){
                HashMap<String, Object> map70 = new HashMap<String, Object>();
                map70.put("index", R.string.fwh_jiashipeilian);
                map70.put("icon_image", R.drawable.fwh_jiashipeilian);
                serviecdataItems.add(map70);
            }
            if(gangqinpeilian_enabled){
                HashMap<String, Object> map71 = new HashMap<String, Object>();
                map71.put("index", R.string.fwh_gangqinpeilian);
                map71.put("icon_image", R.drawable.fwh_gangqinpeilian);
                serviecdataItems.add(map71);
            }

            // The "more" tile is added in every case and always ends the list built here, so even
            // with every switch off the list has one entry.
            HashMap<String, Object> map17 = new HashMap<String, Object>();
            map17.put("index", R.string.fwh_more);
            map17.put("icon_image", R.drawable.fwh_more);
            serviecdataItems.add(map17);
        }
        // read_dataArray runs after the list is complete because it compares the stored count with
        // this list's size. For example, three switches on give four tiles, and a stored count of
        // "4" then replaces them with the four saved maps.
        read_dataArray();

        // The adapter gets this same list object, and the tap handler below reads rows through the
        // adapter's serviecdataItems field.
        nearserviceadapter = new near_serviceAdapter(this,serviecdataItems);
        nearsevicegridview.setAdapter(nearserviceadapter);

        nearsevicegridview.setDragCallback(new DragCallback() {
            @Override public void startDrag(int position) {
                Log.w("", "start drag at " + position);
                isdraging = true;
            }
            // Each drag end saves the whole current order, so the next build can restore it
            // through read_dataArray if the tile count has not changed.
            @Override public void endDrag(int position) {
                Log.w("", "end drag at " + position);
                isdraging = false;
                save_dataArray();
            }
        });

        nearsevicegridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("onItemClick", "点击 " + isdraging);
                // The grid's clicked call happens on every tap, before the drag and search checks.
                nearsevicegridview.clicked(position);
                // Both flags have to allow the tap: no drag in progress, and the latest nearby
                // search has replied. Because neither operand has side effects, the single & gives
                // the same result as &&.
                if (isdraging == false & search_service_enable) {
                    HashMap<String, Object> dataSet = (HashMap<String, Object>) nearserviceadapter.serviecdataItems.get(position);
                    Log.w("搜索指定位置的服务 index=", dataSet.get("index").toString());
                    Intent intent = new Intent();
                    // The search screen gets the map centre at tap time, together with the current
                    // range and zoom.
                    intent.putExtra("latitude", mFinalChoosePosition.latitude);
                    intent.putExtra("longitude", mFinalChoosePosition.longitude);
                    intent.putExtra("range", range);
                    intent.putExtra("zoom", zoom);
                    // The keyword is the text form of the "index" value. For a built Integer this
                    // is the resource id in decimal, and a restored JsonElement number prints the
                    // same digits.
                    intent.putExtra("keyword", dataSet.get("index").toString());
                    // The target class is resolved against myApp.mainActivity as the context,
                    // while this activity is the one that starts it.
                    intent.setClass(myApp.mainActivity, search_near_serviceActivity.class);
                    startActivity(intent);
                }
            }
        });
        nearsevicegridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts the grid's drag. Returning false means the long click is not
                // reported as consumed.
                nearsevicegridview.startDrag(position);
                return false;
            }
        });
    }
    /**
     * Stores the tile count through SharedPrefsUtil and each tile as Gson JSON under dataArray0 to
     * dataArray(n-1) in the FWHDATA preferences. Keys above n left over from a longer earlier save
     * are not removed here.
     */
    public void save_dataArray(){
        SharedPrefsUtil.putValue(this, "dataArraycount", "" + nearserviceadapter.serviecdataItems.size());
        for(int i=0;i<nearserviceadapter.serviecdataItems.size();++i){
            HashMap<String, Object> map = (HashMap<String, Object>) nearserviceadapter.serviecdataItems.get(i);
            String key = "dataArray"+i;
            putHashMapData(map,key);
        }
    }
    public boolean read_dataArray(){
        boolean results = false;
        String dataArraycountstr = SharedPrefsUtil.getValue(this, "dataArraycount", null);
        // A count that was never stored is treated as "0", which never equals the built list's
        // size because the "more" tile keeps that size at one or more.
        if(dataArraycountstr==null) dataArraycountstr="0";
        int Arraycount = Integer.parseInt(dataArraycountstr);
        // A saved grid order replaces the list just built from the switches when the stored count
        // equals its size. Any other count, including the "0" used when nothing was stored, keeps
        // the built list and returns false; once bak is known it also removes the keys dataArray0
        // to dataArray(count-1) and stores the count as "0".
        // A count that is not a number makes Integer.parseInt throw NumberFormatException.
        if (Arraycount == serviecdataItems.size()){
            results = true;
            // Clearing in place keeps the same list object, which init_nearsevicegridview then
            // hands to the adapter.
            serviecdataItems.clear();
            for(int i=0;i<Arraycount;++i){
                String key = "dataArray"+i;
                HashMap<String, Object> map = getHashMapData(key);
                serviecdataItems.add(map);
            }
        }else if (myApp.bak != null){
            for(int i=0;i<Arraycount;++i){
                String key = "dataArray"+i;
                removeHashMapData(key);
            }
            SharedPrefsUtil.putValue(this, "dataArraycount", "0");

        }
        return results;
    }
    public void removeHashMapData(String key){
        // Mode 0 opens FWHDATA as private preferences. apply writes the removal in the background
        // without reporting success.
        SharedPreferences sp = getSharedPreferences("FWHDATA", 0);
        SharedPreferences.Editor editor = sp.edit();
        try{
            editor.remove(key);
        }catch(Exception e){
            e.printStackTrace();
        }
        editor.apply();
    }
    /**
     * Converts the map to JSON with Gson and queues it with apply, which writes in the background.
     * It returns false only if toJson throws, and apply still runs with nothing new to write.
     */
    public <K, V> boolean putHashMapData(Map<K, V> datas, String key) {
        boolean result;
        SharedPreferences sp = getSharedPreferences("FWHDATA", 0);
        SharedPreferences.Editor editor = sp.edit();
        try {
            Gson gson = new Gson();
            String json = gson.toJson(datas);
            editor.putString(key, json);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        editor.apply();
        return result;
    }

    /**
     * Reads the JSON stored under key in FWHDATA and copies each top-level member into a new map,
     * keeping the value as the parsed JsonElement. For example, {"index":123,"icon_image":456}
     * gives two entries whose values print as 123 and 456.
     */
    public  HashMap<String, Object> getHashMapData(String key) {
        SharedPreferences sp = getSharedPreferences("FWHDATA", 0);
        String json = sp.getString(key, "");
        HashMap<String, Object> datas = new HashMap<>();
        Gson gson = new Gson();

        JsonParser parser=new JsonParser();
        JsonObject jsonObject = parser.parse(json).getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> entryset = jsonObject.entrySet();
        for (Map.Entry<String, JsonElement> entry : entryset) {
            String entrykey = entry.getKey();
            JsonElement entryvalue = entry.getValue();
            datas.put(entrykey,entryvalue);
        }
        return datas;
    }



    /**
     * Looks through mData for the chosen row; if more than one is flagged, the last one wins. A
     * null row, meaning mAddressInfoFirst with no reverse-geocode reply yet, recentres the map and
     * stops. With a choice, the row's coordinates, title and address go back as string extras
     * under result code 21795 and the screen closes; without one a notice dialog is shown.
     */
    private void sendLocaton() {

        SearchAddressInfo chosenInfo = null;
        for (SearchAddressInfo info : mData) {
            if (info == null){
                goto_current_position();
                return;
            }
            if (info.isChoose) {
                chosenInfo = info;
            }
        }

        if (chosenInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("PICK_Location_Longitude", "" + chosenInfo.latLonPoint.getLongitude());
            intent.putExtra("PICK_Location_Latitude", "" + chosenInfo.latLonPoint.getLatitude());
            intent.putExtra("PICK_Location_title", chosenInfo.title);
            intent.putExtra("PICK_Location_addressName", chosenInfo.addressName);
            setResult(21795, intent);
            finish();
        } else {
            String title = getString(R.string.notice);
            String msg = getString(R.string.chatlocationchoose);
            displaymsg(title, msg);
        }
    }

    /**
     * Builds and shows a dialog whose only button has an empty handler, so pressing it just closes
     * the dialog.
     */
    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }


    /**
     * 拼接建议城市信息（结果未使用）
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Adds one line per suggested city with its name, city code and ad code.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
    }

    @Override
    public void onClick(View view) {
        // Only the location button reaches this handler; the other views have their own listeners.
        if (view == locationButton) {
            goto_current_position();
        }
    }

    /**
     * 回到当前位置
     */
    public void goto_current_position() {
        // Animates back to latLonPoint at the seek-bar zoom, not at ZOOMNUM. Clearing the box then
        // hides the clear icon and the title's right text through afterTextChanged. Once the move
        // settles, onCameraChangeFinish sees isHandDrag true and starts an empty search around the
        // startup point.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                latLonPoint.getLatitude(), latLonPoint.getLongitude()), zoom));
        etSearch.setText("");

    }

    @Override

    public void onPoiSearched(PoiResult result, int rcode) {
        // The keyword is read from the box when the reply arrives, not from the query, so the
        // box's current text decides whether the centre row is put first and whether the camera
        // jumps to the first POI.
        String keyWord = etSearch.getText().toString().trim();
        if (keyWord.length() > 0){
            titlebar.setRightTextVisible(true);
        }else {
            titlebar.setRightTextVisible(false);
        }
        // Tile taps are re-enabled before the result code is checked, so a failed or outdated
        // reply enables them too.
        search_service_enable = true;
        //解析result获取POI信息
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Only a reply whose query equals the one most recently built by
                // doSearchQueryByPosition is used. Any other reply is an older search's and is
                // ignored.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult
                            .getSearchSuggestionCitys();
                    // Only a reply with POIs replaces mData. An empty reply leaves the old rows in
                    // place and returns the camera to the startup point.
                    if (poiItems != null && poiItems.size() > 0) {
                        mData.clear();
                        if (keyWord.equals("")){
                            // mAddressInfoFirst can still be null here, which is why the
                            // isHandDrag check below tests row 0 for null.
                            mData.add(mAddressInfoFirst);
                        }
                        for (PoiItem info : poiItems) {
                            SearchAddressInfo tmpinfo = new SearchAddressInfo
                                    (info.getTitle(), info.getSnippet(), false, info.getLatLonPoint());
                            mData.add(tmpinfo);
                        }
                        // After a drag the first entry is marked chosen: the center entry for an
                        // empty keyword (when the reverse geocode has answered), the first POI otherwise.
                        if (isHandDrag && mData.get(0) != null) {
                            mData.get(0).isChoose = true;
                        }
                        // For a keyword search, setPostion(0) marks the first POI, clears
                        // isHandDrag and moves the camera there at ZOOMNUM, so that move does not
                        // start another nearby search.
                        if (!keyWord.equals("")){
                            //poi点直接移动到中心位置
                            setPostion(0);
                        }

                    } else if (suggestionCities != null
                            && suggestionCities.size() > 0) {
                        showSuggestCity(suggestionCities);
                        //对不起，没有搜索到相关数据
                        goto_current_position();
                    } else {
                        //对不起，没有搜索到相关数据
                        Log.w("对不起","没有搜索到相关数据");
                        goto_current_position();

                    }
                }else{
                    Log.w("忽略", "旧的搜索结果");
                }
            } else {

                //对不起，没有搜索到相关数据
                Log.w("对不起","没有搜索到相关数据");
                goto_current_position();
            }
        }else{
            // Any code other than 1000 also returns the camera to the startup point.
            goto_current_position();
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rcode) {

    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                            long l) {
        // Row i is taken from mData, not from the service grid. The map centre is set here before
        // the camera move and set again from the camera target when the move settles.
        mFinalChoosePosition = convertToLatLng(mData.get(i).latLonPoint);


        //只选中被点击的一项
        for (int x = 0; x < mData.size(); x++) {
            mData.get(x).isChoose = false;
        }
        mData.get(i).isChoose = true;

        // Clearing isHandDrag keeps the settle caused by the move below from replacing mData with
        // a fresh nearby search.
        isHandDrag = false;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), ZOOMNUM));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's resume, pause and destroy calls passed on in the same
        // order.
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Only this two-argument overload is overridden to pass the state on to the map view.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Does the same selection and camera move as onItemClick for a row picked in code. position
     * has to be within mData and its row non-null. After a keyword search, row 0 is the first POI,
     * because no centre row is added for a keyword.
     */
    public void setPostion(int position) {
        mFinalChoosePosition = convertToLatLng(mData.get(position).latLonPoint);
        for (int x = 0; x < mData.size(); x++) {
            mData.get(x).isChoose = false;
        }
        mData.get(position).isChoose = true;
        isHandDrag = false;
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), ZOOMNUM));
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The null check builds the map, its controls and the location marker only once. setMap
        // and the camera move below run on every call.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            uiSettings = aMap.getUiSettings();

            aMap.getUiSettings().setZoomControlsEnabled(true);
            uiSettings.setLogoPosition(0);
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomGesturesEnabled(true);
            uiSettings.setScrollGesturesEnabled(true);
            uiSettings.setScaleControlsEnabled(true);
            aMap.setOnMapClickListener(this);
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMapLoadedListener(this);
            // The marker uses the marker drawable at the startup point, anchored at the image
            // centre so that centre sits on the coordinate.
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(
                                    getResources(), R.drawable.marker)))
                    .position(new LatLng(latLonPoint.getLatitude(),
                            latLonPoint.getLongitude())));
            mFinalChoosePosition = locationMarker.getPosition();//初始化最终选择的位置信息
        }
        // The geocoder is created before the camera move, because the settle that follows reaches
        // getAddressFromLonLat, which uses geocoderSearch.
        setMap();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(),
                latLonPoint.getLongitude()), ZOOMNUM));
    }

    /**
     * 地图加载完成回调函数
     */
    @Override
    public void onMapLoaded() {
        Log.w("地图加载完成","地图加载完成");
    }

    public void getAddressFromLonLat(LatLng point) {
        // Asks for the address within 200 m of the point in AMap coordinates. The answer comes
        // back asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(convertToLatLonPoint(point), 200,
                GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Builds a new LatLonPoint with the same latitude and longitude each time, with no rounding.
     */
    public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * Converts the other way for camera moves. A null argument throws at the getLatitude call.
     */
    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    /**
     * 设置地图监听
     */
    private void setMap() {
        // Built with the application context, and a new instance replaces the old one on each
        // initMap call.
        geocoderSearch = new GeocodeSearch(getApplicationContext());
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Only code 1000 with a non-null formatted address updates the centre row. Every other
        // outcome just logs and keeps mAddressInfoFirst as it was.
        if (rCode == 1000) {
            if (regeocodeResult != null
                    && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress()
                    .getFormatAddress() != null) {
                addressName = regeocodeResult.getRegeocodeAddress()
                        .getFormatAddress();
                // The row takes its coordinates from mFinalChoosePosition when the reply arrives,
                // not from the query. It starts unchosen, and onPoiSearched may mark it chosen.
                mAddressInfoFirst = new SearchAddressInfo(getString(R.string.chatlocation), addressName, false, convertToLatLonPoint(mFinalChoosePosition));
            } else {
                //没有搜到
                Log.w("没有搜到","没有搜到");
            }
        } else {
            Log.w("showerror"," "+rCode);
        }
    }



    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Every settled move updates the centre, whether it came from a drag, the seek bar, a
        // search jump or the location button.
        mFinalChoosePosition = cameraPosition.target;
        LatLonPoint mFinallatLonPoint =  convertToLatLonPoint(mFinalChoosePosition);
        // Within 0.0001 degrees on both axes counts as at the startup point. For example, offsets
        // of 0.00005 and 0.00002 show ic_location, while an offset of 0.0002 on either axis shows
        // ic_location_grey.
        double dif = 0.0001;
        if((Math.abs(mFinallatLonPoint.getLatitude()-latLonPoint.getLatitude())<dif)
                &(Math.abs(mFinallatLonPoint.getLongitude()-latLonPoint.getLongitude())<dif)){
            locationButton.setBackgroundResource(R.drawable.ic_location);
        } else {
            locationButton.setBackgroundResource(R.drawable.ic_location_grey);
        }
        // The centre pin plays its animation after every settled move, including moves started in
        // code.
        centerImage.startAnimation(centerAnimation);
        // After a drag, both the reverse geocode and an empty search around the new centre start,
        // and the box is cleared. After setPostion or onItemClick, only the icon and the animation
        // update before the flag is reset below.
        if (isHandDrag || isFirstLoad) {
            getAddressFromLonLat(cameraPosition.target);
            doSearchQueryByPosition("");
            // The empty keyword has already been passed to the search, so clearing the box
            // afterwards does not change that query.
            etSearch.setText("");
        }
        isHandDrag = true;
        isFirstLoad = false;
    }

    /**
     * 开始进行poi搜索
     */
    protected void doSearchQueryByPosition(String key) {
        // Hiding the right text and disabling tile taps here lasts until onPoiSearched handles the
        // reply.
        titlebar.setRightTextVisible(false);
        search_service_enable = false;
        currentPage = 0;
        query = new PoiSearch.Query(key, "", city);// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页

        // The search centres on the current map centre, so it follows the latest settled camera
        // target or the latest row chosen in code.
        LatLonPoint llPoint = convertToLatLonPoint(mFinalChoosePosition);

        if (llPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Only the empty-keyword search is limited to a fixed 5000 m circle around the centre,
            // whatever the range field holds. A keyword search covers the city code with no
            // circle.
            if (key.equals("")) {
                poiSearch.setBound(new PoiSearch.SearchBound(llPoint, 5000,
                        true));
                // 设置搜索区域为以llPoint为圆心，其周围5000米范围
            }

            // The reply comes back on this activity's onPoiSearched, which ignores it if a newer
            // query has replaced this one.
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause is passed on after the activity's own, so the map stops drawing while the
        // screen is hidden.
        mapView.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the map view releases it together with the activity; the listeners set on
        // aMap are not removed separately.
        mapView.onDestroy();
    }

}
