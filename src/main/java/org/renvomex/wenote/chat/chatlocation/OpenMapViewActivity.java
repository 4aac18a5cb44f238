/*
 * Shows a map of a destination passed in by intent, marks both that destination and the user's
 * current position, and can hand navigation to an installed external map app. onCreate reads the
 * destination, shortens the title and asks for location permission. Once permission is held,
 * getLonLat requests a location behind a progress dialog. A successful fix is stored in the App
 * object, and only then does initMap build the map. The title bar's right button opens an action
 * sheet whose item index picks one of four open_* methods, each showing an alert when its app is
 * missing.
 */
package org.renvomex.wenote.chat.chatlocation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.utils.MapUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class OpenMapViewActivity extends Activity implements AMap.OnCameraChangeListener,
        AMap.OnMapLoadedListener, View.OnClickListener, JFActionSheetMenu.OnActionSheetItemClickListener,
        EasyPermissions.PermissionCallbacks {

    // dealing with Manifest.permission
    private CheckPermListener mListener;
    /**
     * Keeps the callback in mListener, then runs it at once if every permission in mPerms is
     * already held. Otherwise it asks with request code 123, and the callback runs later from
     * onPermissionsAllGranted. Only one callback is kept, so a second call before the answer
     * replaces the first.
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null) mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    public interface CheckPermListener {
        //与权限相关的方法
        public abstract void superPermission();
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }
    /**
     * This completes a request started by checkPermission. The per-request onPermissionsGranted
     * above does nothing, so location starts only from here or directly inside checkPermission.
     */
    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null) mListener.superPermission();
    }

    /**
     * No location request follows a denial, so initMap never runs and aMap stays null for the rest
     * of this screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    public Context mcontext;
    private CustomTitleBar titlebar;
    public App myApp;
    private ImageButton locationButton;
    private AMap aMap;
    private MapView mapView;
    /**
     * Destination coordinates from the intent, defaulting to 39.9 and 116.4 when the extras are
     * absent. The user's own position is kept in myApp instead.
     */
    private double latitude, longitude;
    private String title, addressName;
    private KProgressHUD hud;
    private MapUtils mapUtils;

    /**
     * The same zoom is used for the initial camera on the destination and for recentring on the
     * user.
     */
    private static final float ZOOMNUM = 16.6f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_map_view);

        mcontext = this;

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
        titlebar.setRightTextVisible(false);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
                //显示ActionSheetMenu菜单
                Log.w("OpenMapViewActivity","标题栏右按钮 导航");
                showMenu(8, false, "2", null);
            }
        });
        myApp = (App) getApplication();

        // 设置保存地图状态
        mapView = (MapView) findViewById(R.id.mapview);
        // The map view must get the saved state here in onCreate. The lifecycle methods at the end
        // forward resume, pause, state saving and destroy to it.
        mapView.onCreate(savedInstanceState);
        locationButton = (ImageButton) findViewById(R.id.position_btn);
        locationButton.setOnClickListener(this);

        Intent intent = getIntent();
        latitude = intent.getDoubleExtra("latitude",39.9);
        longitude = intent.getDoubleExtra("longitude",116.4);
        title = intent.getStringExtra("title");
        addressName = intent.getStringExtra("addressName");

        // The title extra must be non-null. Titles longer than seven characters are cut to their
        // first seven plus "...", so a ten-character title shows seven characters and the dots.
        // Titles of seven or fewer are shown whole.
        String endstr = "";
        int sublen = title.length();
        if(sublen > 7){
            sublen = 7;
            endstr = "...";
        }
        titlebar.setTitleText(title.substring(0,sublen) + endstr);

        user_Location();
    }

    /**
     * Only tag "2" fills the sheet. It adds the choose-map title button, but only when style is
     * not negative, and four items whose order (0 to 3) matches open_gaodemap, open_baidumap,
     * open_tencentmap and open_googlemap. The tag is stored on the menu so the click callbacks can
     * tell which sheet fired.
     */
    public void showMenu(int style,boolean isCuston,String tag,Object userchatmsg) {
        final JFActionSheetMenu menu = new JFActionSheetMenu(this, style);
        menu.setUseCustonStyle(isCuston);
        menu.setTitleBg(R.drawable.as_other_bt_bg);
        menu.setItemBg(R.drawable.btn_style_one_normal);
        menu.setCancelBg(R.drawable.as_cancel_bt_bg);
        menu.setItemsTextClolor(ConstantClassField.PNGreen);
        if (isCuston)
            menu.setItemsTextClolor(ConstantClassField.PNGreen);
        menu.setCancelButtonTextAndColor(getString(R.string.cancel),ConstantClassField.PNBlue);
        if(style >= 0) {
            if(tag.equals("2"))
                menu.setTitleButtonTextAndColor(getString(R.string.chatchoosemap), ConstantClassField.PNButtonGrey);
        }

        if(tag.equals("2"))
            menu.addItems(getString(R.string.chatgaodemap),getString(R.string.chatbaidumap),
                getString(R.string.chattencentmap),getString(R.string.chatgooglemap));

        menu.setItemClickListener(this);
        menu.setCancelableOnTouchMenuOutside(true);

        menu.tag = tag;

        menu.showMenu();
    }

    @Override
    public void onItemClick(JFActionSheetMenu menu, View v, int itemPosition) {
        // itemPosition must match the addItems order in showMenu, and changing one without the
        // other opens the wrong app. A position outside 0 to 3 does nothing.
        if(menu.tag.equals("2")) {
            Log.w("确定", "=" + itemPosition);
            if (itemPosition == 0) {
                open_gaodemap();
            }
            if (itemPosition == 1) {
                open_baidumap();
            }
            if (itemPosition == 2) {
                open_tencentmap();
            }
            if (itemPosition == 3) {
                open_googlemap();
            }
        }
    }

    @Override
    public void onCanceClick(JFActionSheetMenu menu, View v) {
        if(menu.tag.equals("2"))
            Log.w("取消","取消");
    }

    public void open_gaodemap(){
        //到高德地图导航
        Log.w("高德地图","高德地图");
        // Each open_* method checks the target package first, because startActivity with an intent
        // no installed app can handle throws ActivityNotFoundException. When the package is
        // missing, a notice dialog is shown instead. This route passes the destination coordinates
        // and addressName with an empty start point.
        if(isPackageInstalled("com.autonavi.minimap")){
            //到高德地图导航
            Intent naviIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("androidamap://route?sourceApplication=appName&slat=&slon=" +
                            "&sname=我的位置&dlat=" +
                            latitude + "&dlon=" + longitude + "&dname=" +
                            addressName + "&dev=0&t=2"));
            startActivity(naviIntent);
        } else {
            String title = getString(R.string.notice);
            String msg = getString(R.string.opengaodemapfailed);
            displaymsg(title, msg);
        }
    }

    public void open_baidumap(){
        Log.w("百度地图","百度地图");
        // Only the destination point goes into this URI; addressName is not used for this app.
        if(isPackageInstalled("com.baidu.BaiduMap")){
            //到百度地图导航
            Intent naviIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("baidumap://map/geocoder?location="
                            + latitude + "," + longitude));
            startActivity(naviIntent);
        } else {
            String title = getString(R.string.notice);
            String msg = getString(R.string.openbaidumapfailed);
            displaymsg(title, msg);
        }
    }

    public void open_tencentmap(){
        Log.w("腾讯地图","腾讯地图");
        if(isPackageInstalled("com.tencent.map")){
            Intent naviIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord="
                            +"&to=" + addressName + "&tocoord="
                            +latitude + "," + longitude + "&policy=0&referer=appName"));
            startActivity(naviIntent);
        } else {
            String title = getString(R.string.notice);
            String msg = getString(R.string.opentencentmapfailed);
            displaymsg(title, msg);
        }
    }

    public void open_googlemap(){
        Log.w("谷歌地图","谷歌地图");
        // setPackage confines the intent to that one app, so this installed check is what keeps
        // startActivity from failing.
        if(isPackageInstalled("com.google.android.apps.maps")){
            //到谷歌地图导航
            Intent naviIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("google.navigation:q="
                    + latitude + "," + longitude));
            naviIntent.setPackage("com.google.android.apps.maps"); //然后在setPackage中指定App的包名

            startActivity(naviIntent);
        } else {
            String title = getString(R.string.notice);
            String msg = getString(R.string.opengooglemapfailed);
            displaymsg(title, msg);
        }
    }

    public boolean isPackageInstalled(String packagename) {
        // A package counts as installed when the PackageManager can find it.
        try {
            getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Both coarse and fine location are requested together, and getLonLat runs only once both are
     * held, either at once or after the user answers.
     */
    public void user_Location(){
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                getLonLat();
            }
        }, R.string.perm_location, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * The HUD can be cancelled, but nothing here stops the request when it is. MyLonLatListener
     * dismisses the HUD on any callback. mapUtils is kept in a field so that onDestroy can release
     * it.
     */
    public void getLonLat(){
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setMaxProgress(100)
                .setCancellable(true);
        hud.show();

        mapUtils = new MapUtils();
        mapUtils.getLonLat(this,new MyLonLatListener());
    }

    /**
     * Error code 0 is a successful fix. It is stored as strings in myApp (latitude, longitude,
     * city code and "province-city"), and then initMap builds the map. A non-zero code shows an
     * alert and leaves the map unbuilt. A null result only dismisses the HUD.
     */
    class MyLonLatListener implements MapUtils.LonLatListener {
        public void getLonLat(AMapLocation amapLocation) {
            hud.dismiss();
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见官方定位类型表
                    myApp.latitude = amapLocation.getLatitude() + "";//获取纬度
                    myApp.longitude = amapLocation.getLongitude() + "";//获取经度
                    myApp.cityCode = amapLocation.getCityCode();
                    myApp.currentcity = amapLocation.getProvince() + "-" + amapLocation.getCity();

                    amapLocation.getAccuracy();//获取精度信息

                    initMap();

                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                    Log.w("定位失败","定位失败");
                    String title = getString(R.string.notice);
                    String msg = getString(R.string.chatlocationfailed);
                    displaymsg(title, msg);
                }
            }
        }
    }

    public void displaymsg(String title,String message) {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // 地图未初始化时（如未获得定位权限）不处理
        if (v == locationButton && aMap != null) {
            // These defaults match the intent defaults. They remain when myApp's strings are null
            // or not numbers, because parseDouble then throws and the catch ignores it.
            double mlongitude = 116.4;
            double mlatitude = 39.9;

            try {
                mlongitude = Double.parseDouble(myApp.longitude);
                mlatitude = Double.parseDouble(myApp.latitude);
            } catch (Exception e) {
            }

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mlatitude, mlongitude), ZOOMNUM));
        }
    }

    private void initMap(){
        // Runs only after a successful fix, and this is the only place aMap is assigned.
        aMap = mapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        UiSettings uiSettings = aMap.getUiSettings();
        aMap.getUiSettings().setZoomControlsEnabled(true);
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
        uiSettings.setCompassEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setScaleControlsEnabled(true);

        double mlongitude = 116.4;
        double mlatitude = 39.9;

        try {
            mlongitude = Double.parseDouble(myApp.longitude);
            mlatitude = Double.parseDouble(myApp.latitude);
        } catch (Exception e) {
        }

        // Two markers, each centred on its point by the 0.5/0.5 anchor: the marker icon at the
        // user's position from myApp, and positionb at the intent's destination.
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker)))
                .position(new LatLng(mlatitude, mlongitude)));

        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.positionb)))
                .position(new LatLng(latitude, longitude)));

        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapLoadedListener(this);

        Log.w("latitude","=" + latitude);
        Log.w("longitude","=" + longitude);
        // The camera opens on the destination, not on the user. The location button recentres on
        // the user.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), ZOOMNUM));
    }

    @Override
    public void onMapLoaded() {
        Log.w("地图加载完成","地图加载完成");
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapUtils is null when no location request was made, for example after permission was
        // refused, hence the check before releasing it.
        if (mapUtils != null) {
            mapUtils.Destroy();
        }
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }
}
