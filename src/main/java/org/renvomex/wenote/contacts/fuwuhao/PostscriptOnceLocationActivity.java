/*
 * Lets the user pick a point on an AMap 2D map as either a request's start or its destination,
 * depending on the "is_start_point" extra. Moving the map is the main input. Each finished camera
 * move records the map centre as mFinalChoosePosition, reverse-geocodes it into mAddressInfoFirst,
 * and runs a nearby POI search whose hits fill the list. Typing a keyword runs a search within
 * myApp.cityCode instead. Tapping a row moves the camera without searching again, which the
 * isHandDrag flag controls. The title bar's right action stores the centre and the checked row
 * through the hooks, reverse-geocodes once more, and closes the screen when that answer arrives.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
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

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;

/**
 * Screen for picking the start point or the destination of a request on the map. The chosen
 * coordinates and list entry are written into myApp.mPostscriptOnceActivity rather than returned
 * as an activity result (through the four hooks below, which PostscriptLocationActivity points at
 * myApp.mPostscriptActivity).
 */
public class PostscriptOnceLocationActivity extends Activity implements
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnMapClickListener,
		AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener,
		AdapterView.OnItemClickListener, View.OnClickListener, AMap.OnMapLoadedListener {

	private AMap aMap;
	private MapView mapView;
	private Marker locationMarker;
	private UiSettings uiSettings;
	private ImageView centerImage;
	private Animation centerAnimation;
	/**
	 * The current pick. initMap seeds it from the marker's position, and every finished camera
	 * move, row tap or setPostion call replaces it. sendLocaton reads it, so it must be set before
	 * the title bar action can run.
	 */
	private LatLng mFinalChoosePosition;
	private GeocodeSearch geocoderSearch;
	private String addressName;
	private ImageButton locationButton;
	private static final float ZOOMNUM = 16.6f;
	private ListView listView;
	private PostscriptOnceLocationAdapter addressAdapter;
	/**
	 * Data
	 */
	private LatLonPoint latLonPoint;
	/**
	 * Rows shown by addressAdapter. sendLocaton stores the first row whose isChoose flag is set.
	 */
	private ArrayList<SearchAddressInfo> mData = new ArrayList<SearchAddressInfo>();
	/**
	 * 搜索
	 */
	EditText etSearch;
	ImageView ivClearText;
	/**
	 * 拖动地图
	 */
	private boolean isHandDrag = true;
	private ProgressBar Refresh_Indicator;
	/**
	 * 是否显示按钮
	 */
	private Button send_btn;
	/**
	 * 初始定位地址信息
	 */
	public SearchAddressInfo mAddressInfoFirst = null;
	/**
	 * Makes the first camera move, the one initMap makes, load addresses whatever isHandDrag
	 * holds. onCameraChangeFinish then clears it.
	 */
	private boolean isFirstLoad=true;
	private boolean is_start_point;

	public Context mcontext;
	private CustomTitleBar titlebar;
	public App myApp;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postscript_location);
		mcontext=this;
		// Defaults to true, so without the extra the screen edits the start point. The same value
		// is passed as the start argument of every hook.
		is_start_point=getIntent().getBooleanExtra("is_start_point",true);
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
		titlebar.setRightTextVisible(false);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				// Disabling the arrow stops repeated taps from acting while the activity closes.
				titlebar.mLeftImageView.setEnabled(false);
				finish();
			}
			@Override
			public void onRightClickListener() {
				Log.w("发送", "发送");
				sendLocaton();
			}
		});
		titlebar.setRightTextColor(ConstantClassField.PNGreen);
		if(is_start_point){		
			titlebar.setTitleText(getString(R.string.requestservicestartpoint));
		}else{
			titlebar.setTitleText(getString(R.string.requestservicedestination));
		}
		
		myApp = (App) getApplication();

		Refresh_Indicator = (ProgressBar) findViewById(R.id.Refresh_Indicator);
		send_btn = (Button) findViewById(R.id.send_btn);
		// afterTextChanged shows it again only while the box holds non-blank text.
		send_btn.setVisibility(View.GONE);
		send_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hide in the soft input
				InputMethodManager imm = (InputMethodManager) etSearch
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

				String newtext = etSearch.getText().toString().trim();
				doSearchQueryByPosition(newtext);
			}
		});

		// Fallback coordinates, kept when myApp's strings cannot be parsed as numbers.
		double longitude=116.4;
		double latitude=39.9;
		try {
			longitude = Double.parseDouble(myApp.longitude);
			latitude = Double.parseDouble(myApp.latitude);
		} catch (Exception e) {
		}
		city = myApp.cityCode;
		// The user's own position. The location button returns the camera here, and
		// onCameraChangeFinish compares against it to choose the button icon.
		latLonPoint = new LatLonPoint(latitude, longitude);			
		mapView = (MapView) findViewById(R.id.mapview);
		listView = (ListView) findViewById(R.id.listview);
		centerImage = (ImageView) findViewById(R.id.center_image);
		locationButton = (ImageButton) findViewById(R.id.position_btn);
		locationButton.setOnClickListener(this);
		// MapView needs each lifecycle call forwarded; onResume, onPause and onDestroy do the same
		// below.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		centerAnimation = AnimationUtils.loadAnimation(this, R.anim.center_anim);
		addressAdapter = new PostscriptOnceLocationAdapter(this, mData);
		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		etSearch = (EditText) findViewById(R.id.et_search);
		// 弹出时隐藏键盘
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 设置键盘的功能键
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// 点击键盘上的功能键
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 当actionId = IME_ACTION_DONE或按下回车键时，触发搜索事件。
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// Hide in the soft input
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					 String newtext = etSearch.getText().toString().trim();
					 doSearchQueryByPosition(newtext);
					return true;
				}
				return false;
			}
		});

		ivClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				// An empty query means a nearby search around the map centre rather than a keyword
				// search.
				doSearchQueryByPosition("");
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				String newtext = etSearch.getText().toString().trim();
				if ("".equals(newtext))
					ivClearText.setVisibility(View.INVISIBLE);
				else
					ivClearText.setVisibility(View.VISIBLE);
				if (newtext.length() > 0)
					send_btn.setVisibility(View.VISIBLE);
				else
					send_btn.setVisibility(View.GONE);
			}
		});

		listView.setAdapter(addressAdapter);
		listView.setOnItemClickListener(this);
		// Runs last because it reads latLonPoint and moves the camera, and the camera callback
		// uses the list, adapter and search box set up above.
		initMap();
	}

	private void sendLocaton() {
		LatLonPoint mFinallatLonPoint=convertToLatLonPoint(mFinalChoosePosition);
		// The coordinates are stored as decimal strings by concatenation, so a latitude of 39.9
		// becomes "39.9".
		putPoint(is_start_point, ""+mFinallatLonPoint.getLatitude(), ""+mFinallatLonPoint.getLongitude());								

		SearchAddressInfo addressInfo = null;
		for (SearchAddressInfo info : mData) {
			if (info != null && info.isChoose) {
				addressInfo = info;
				break;
			}
		}
		// With no checked row, only the coordinates change and the previously stored address entry
		// stays as it was.
		if(addressInfo!=null){
			putAddressInfo(is_start_point, addressInfo);
		}
		

		// The screen is not closed here. getCurrentCity closes it when its reverse-geocode answer
		// arrives.
		getCurrentCity(mFinallatLonPoint.getLatitude(), mFinallatLonPoint.getLongitude());
	}

	/** Hook: the stored latitude of the start (or the end) of the screen the pick goes into. */
	protected String storedLatitude(boolean start) {
		return start ? myApp.mPostscriptOnceActivity.start_latitude : myApp.mPostscriptOnceActivity.end_latitude;
	}

	/** Hook: the stored longitude of the start (or the end). */
	protected String storedLongitude(boolean start) {
		return start ? myApp.mPostscriptOnceActivity.start_longitude : myApp.mPostscriptOnceActivity.end_longitude;
	}

	/** Hook: stores the picked coordinates as the start (or the end). */
	protected void putPoint(boolean start, String latitude, String longitude) {
		if (start) {
			myApp.mPostscriptOnceActivity.start_latitude = latitude;
			myApp.mPostscriptOnceActivity.start_longitude = longitude;
		} else {
			myApp.mPostscriptOnceActivity.end_latitude = latitude;
			myApp.mPostscriptOnceActivity.end_longitude = longitude;
		}
	}

	/** Hook: stores the picked list entry as the start (or the end). */
	protected void putAddressInfo(boolean start, SearchAddressInfo addressInfo) {
		if (start) {
			myApp.mPostscriptOnceActivity.start_addressInfo = addressInfo;
		} else {
			myApp.mPostscriptOnceActivity.end_addressInfo = addressInfo;
		}
	}

	/**
	 * Uses its own GeocodeSearch with an inline listener, so this answer bypasses
	 * onRegeocodeSearched. On success the callback refreshes mAddressInfoFirst. Success or not, it
	 * then finishes the activity.
	 */
	private void getCurrentCity(double start_latitude, double start_longitude) {
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
				if (arg1 == AMapException.CODE_AMAP_SUCCESS && arg0 != null) {
					addressName = arg0.getRegeocodeAddress().getFormatAddress();
					mAddressInfoFirst = new SearchAddressInfo(getString(R.string.chatlocation),
							addressName, false, convertToLatLonPoint(mFinalChoosePosition));
				}
				PostscriptOnceLocationActivity.this.finish();
			}
		});

		LatLonPoint lp = new LatLonPoint(start_latitude, start_longitude);
		// Looks up the address within a 200 m radius of the point, using AMap coordinates.
		RegeocodeQuery query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public void displaymsg(String title, String msgstr) {

		Dialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(msgstr).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).create();
		alertDialog.show();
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
	 * Only locationButton registers this activity as its click listener.
	 */
	@Override
	public void onClick(View view) {
		if (view == locationButton) {
			goto_current_position();
		}
	}

	public void goto_current_position() {
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
				latLonPoint.getLatitude(), latLonPoint.getLongitude()), ZOOMNUM));
		// Clearing the box also fires afterTextChanged, which hides the clear icon and send_btn.
		etSearch.setText("");
	}

	private String city;
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private List<PoiItem> poiItems;// poi数据
	private int currentPage = 0;// 当前页面，从0开始计数

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// doSearchQueryByPosition hid the right title action and showed the spinner. Both are
		// restored here, whatever the result code.
		listView.smoothScrollToPosition(0);
		titlebar.setRightTextVisible(true);
		Refresh_Indicator.setVisibility(View.GONE);
		if (rcode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Each doSearchQueryByPosition replaces query. An answer for an earlier query
				// therefore fails this check and is dropped, so only the latest search fills the
				// list.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					if (poiItems != null && poiItems.size() > 0) {
						// The list is replaced only when there are hits. Otherwise the old rows
						// stay and the camera goes back to the user's position.
						mData.clear();
						String newtext = etSearch.getText().toString().trim();
						if (newtext.equals("") && mAddressInfoFirst != null)
							mData.add(mAddressInfoFirst);
						for (PoiItem poiItem : poiItems) {
							SearchAddressInfo addressinfo = new SearchAddressInfo(
									poiItem.getTitle(), poiItem.getSnippet(),
									false, poiItem.getLatLonPoint());
							mData.add(addressinfo);
						}
						// After a drag the first row is pre-checked, which is the centre's address
						// when the box is empty. After a row tap or setPostion, isHandDrag is
						// false and no row is checked here.
						if (isHandDrag) {
							mData.get(0).isChoose = true;
						}
						addressAdapter.notifyDataSetChanged();
						// For a keyword search, setPostion(0) checks the first hit and moves the
						// camera to it. Because setPostion clears isHandDrag, that camera move
						// only redraws the list and does not start a new search.
						if (!newtext.equals(""))
							setPostion(0);
					} else if (suggestionCities != null	&& suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
						goto_current_position();
					} else {
						Log.w("对不起", "没有搜索到相关数据");
						goto_current_position();
					}
				} else {
					Log.w("忽略", "旧的搜索结果");
				}

			} else {
				Log.w("对不起", "没有搜索到相关数据");
				goto_current_position();
			}
		} else {
			goto_current_position();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem arg0, int arg1) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clearing isHandDrag before moving the camera makes onCameraChangeFinish only call
		// notifyDataSetChanged, which draws the new check mark, instead of searching around the
		// row.
		mFinalChoosePosition = convertToLatLng(mData.get(position).latLonPoint);
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).isChoose = false;
		}
		mData.get(position).isChoose = true;
		isHandDrag = false;
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), ZOOMNUM));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState, final android.os.PersistableBundle outPersistentState) {	
		super.onSaveInstanceState(outState, outPersistentState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 为了定位选中
	 */
	public void setPostion(int position) {
		// Does the same as onItemClick for a given index. onPoiSearched uses it to jump to the
		// first keyword hit, and the index must be within mData.
		mFinalChoosePosition = convertToLatLng(mData.get(position).latLonPoint);
		for (int i = 0; i < mData.size(); i++) {
			mData.get(i).isChoose = false;
		}
		mData.get(position).isChoose = true;
		isHandDrag = false;
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), ZOOMNUM));
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The map, its listeners and the marker are set up only once, but setMap and the camera
		// move below run on every call.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			uiSettings = aMap.getUiSettings();
			aMap.getUiSettings().setZoomControlsEnabled(true); // 设置地图的zoom按钮可见，默认可见。

			uiSettings.setLogoPosition(0);
			uiSettings.setCompassEnabled(true);	//设置指南针
			uiSettings.setZoomGesturesEnabled(true);//手势支持缩放，默认可见
			uiSettings.setScrollGesturesEnabled(true);//手势支持滑动，默认可见
			uiSettings.setScaleControlsEnabled(true);// 控制比例尺控件是否显示

			aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
			aMap.setOnCameraChangeListener(this);// 对amap添加地图状态变化监听器
			aMap.setOnMapLoadedListener(this);

			// The marker is centred on the user's position. This class never moves it afterwards.
			locationMarker = aMap.addMarker((new MarkerOptions()).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker))).position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));
			mFinalChoosePosition = locationMarker.getPosition();
		}
			setMap();

			if(is_start_point){
				// If either stored string is empty, the camera opens on the user's position.
				// Otherwise it opens on the stored pick. For example, "31.2" and "121.5" put the
				// camera at 31.2, 121.5. If either string fails to parse, mFinalChoosePosition
				// keeps the marker position.
				if(storedLatitude(true).equals("")|storedLongitude(true).equals("")){
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), ZOOMNUM));
				}else{
					double longitude = 116.4;
					double latitude = 39.9;
					try{
						longitude=Double.parseDouble(storedLongitude(true));
						latitude=Double.parseDouble(storedLatitude(true));
						mFinalChoosePosition=convertToLatLng(new LatLonPoint(latitude, longitude));
					}catch(Exception e){}
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mFinalChoosePosition, ZOOMNUM));
				}
			}else{
				if(storedLatitude(false).equals("")|storedLongitude(false).equals("")){
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()), ZOOMNUM));
				}else{
					double longitude = 116.4;
					double latitude = 39.9;
					try{
						longitude=Double.parseDouble(storedLongitude(false));
						latitude=Double.parseDouble(storedLatitude(false));
						mFinalChoosePosition=convertToLatLng(new LatLonPoint(latitude, longitude));
					}catch(Exception e){}
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mFinalChoosePosition, ZOOMNUM));
				}
			}
	}

	@Override
	public void onMapLoaded() {
		Log.w("地图加载完成", "地图加载完成");
	}

	/** 根据经纬度得到具体的地址描述 */
	public void getAddressFromLonLat(LatLng latLonPoint) {
		// Uses the geocoderSearch that setMap created, so initMap must have run first. The answer
		// arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(convertToLatLonPoint(latLonPoint), 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * 把LatLng对象转化为LatLonPoint对象
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon) {
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}

	/**
	 * 把LatLonPoint对象转化为LatLon对象
	 */
	public LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setMap() {
		// The application context is used here, while getCurrentCity builds its own search with
		// the activity.
		geocoderSearch = new GeocodeSearch(getApplicationContext());
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				addressName = result.getRegeocodeAddress().getFormatAddress();
				// The row takes its coordinates from mFinalChoosePosition at the time the answer
				// arrives, not from the point that was queried.
				mAddressInfoFirst = new SearchAddressInfo(getString(R.string.chatlocation), addressName, false, convertToLatLonPoint(mFinalChoosePosition));
			} else {
				Log.w("没有搜到", "没有搜到");
			}
		} else {
			Log.w("showerror", " " + rCode);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

	}

	@Override
	public void onMapClick(LatLng marker) {
		Toast.makeText(this, "latitude" + String.valueOf(marker.latitude),Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Each finished move, whether a drag, a tap-driven move or the initial move, becomes the
		// current pick.
		mFinalChoosePosition = cameraPosition.target;
		LatLonPoint mFinallatLonPoint=convertToLatLonPoint(mFinalChoosePosition);
		double dif=0.0001;
		// The icon is the active one only when both axes lie within 0.0001 degrees of the user's
		// position. For example, a centre at 39.90005 against 39.9 differs by 0.00005, which
		// qualifies on that axis.
		if(Math.abs(mFinallatLonPoint.getLatitude()-latLonPoint.getLatitude())<dif & Math.abs(mFinallatLonPoint.getLongitude()-latLonPoint.getLongitude())<dif)
			locationButton.setBackgroundResource(R.drawable.ic_location);
		else
			locationButton.setBackgroundResource(R.drawable.ic_location_grey);
		centerImage.startAnimation(centerAnimation);
		// A user drag or the first load reverse-geocodes the centre, runs a nearby search and
		// clears the box. A move made by a row tap only redraws the list.
		if (isHandDrag || isFirstLoad) {
			getAddressFromLonLat(cameraPosition.target);
			doSearchQueryByPosition("");
			etSearch.setText("");
		} else {
			addressAdapter.notifyDataSetChanged();
		}
		// Re-arms searching for the next move, so only the single move that directly follows a tap
		// or setPostion is exempt.
		isHandDrag = true;
		isFirstLoad=false;
	}

	protected void doSearchQueryByPosition(String newtext) {
		// The right title action stays hidden until onPoiSearched answers, so a send cannot happen
		// mid-search.
		titlebar.setRightTextVisible(false);
		Refresh_Indicator.setVisibility(View.VISIBLE);
		currentPage = 0;
		query = new PoiSearch.Query(newtext, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		LatLonPoint llPoint = convertToLatLonPoint(mFinalChoosePosition);
		if (llPoint != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// An empty query is limited to 5000 m around the current pick. A keyword query has no
			// bound and is scoped only by the city code.
			if (newtext.equals(""))
				// 设置搜索区域为以llPoint为中心,5000米范围
				poiSearch.setBound(new PoiSearch.SearchBound(llPoint, 5000,	true));
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

}
