/*
 * Lets the user set a request note, a start point and a destination, shows the driving distance
 * between the two points, and passes the values back to the activity held in
 * myApp.msearch_near_serviceActivity. onCreate copies the values from that activity into this
 * one's fields, turning null strings into "", and registers this instance as
 * myApp.mPostscriptActivity. display_meinfo_data turns the fields into row maps for the list.
 * onStart rebuilds the rows and, once all four coordinates are present, starts an asynchronous
 * AMap drive route search. Its callback stores the rounded distance and rebuilds the rows again.
 * Back and the send button copy the fields back, and send also broadcasts "PostscriptOK"; the
 * cancel button finishes without copying anything.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;
import org.renvomex.wenote.meinfo.headicon.ClipPictureActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

/**
 * Of the RouteSearch.OnRouteSearchListener callbacks, only the driving one does any work; the bus,
 * ride and walk callbacks are empty.
 */
public class PostscriptActivity extends Activity implements RouteSearch.OnRouteSearchListener{

	private ListView mListView;
	/**
	 * Rebuilt by display_meinfo_data. Each map holds a "TagID", a "LayoutID" and pairs of view-id
	 * and value keys that are handed to PostscriptAdapter. A row's position in this list is the
	 * row number that gotothesubactivity tests.
	 */
	ArrayList<HashMap<String, Object>> postscriptlistItem;
	public App myApp;

	private CustomTitleBar titlebar;
	/**
	 * Set only while display_meinfo_data rebuilds the rows; the item click listener returns early
	 * while it is true.
	 */
	public boolean isgettingdata;

	public Context Settingcontext;
	private KProgressHUD hud;
	public String Postscript;  //注释信息

	/**
	 * Coordinates are kept as decimal strings. After onCreate an unset one is "" rather than null,
	 * and jisuan_distance relies on that.
	 */
	public String start_longitude; //经度
	public String start_latitude; //纬度
	public SearchAddressInfo start_addressInfo; //位置信息
	public String end_longitude; //经度
	public String end_latitude; //纬度
	public SearchAddressInfo end_addressInfo; //位置信息
	private RouteSearch routeSearch;
	/**
	 * Driving distance in kilometres, as formatted text. It stays "0" until a route result arrives
	 * and is shown followed by the motion_km string.
	 */
	private String distance;

	//底部按钮
	private Button sendmessage_button;
	private Button deletlianxiren_button;

	@Override
	public void onBackPressed() {  //处理返回键
		// Hands the possibly edited values back to the activity they were read from in onCreate.
		// The title bar's back image is disabled so it cannot call this again while the activity
		// finishes.
		myApp.msearch_near_serviceActivity.Postscript = Postscript;
		myApp.msearch_near_serviceActivity.start_longitude = start_longitude;
		myApp.msearch_near_serviceActivity.start_latitude = start_latitude;
		myApp.msearch_near_serviceActivity.start_addressInfo = start_addressInfo;
		myApp.msearch_near_serviceActivity.end_longitude = end_longitude;
		myApp.msearch_near_serviceActivity.end_latitude = end_latitude;
		myApp.msearch_near_serviceActivity.end_addressInfo = end_addressInfo;
		titlebar.mLeftImageView.setEnabled(false);
		finish();
	} 	

	public void send_requst_service(){
		// Same copy-back as onBackPressed. The broadcast afterwards lets receivers of
		// "PostscriptOK" refresh their data.
		myApp.msearch_near_serviceActivity.Postscript = Postscript;
		myApp.msearch_near_serviceActivity.start_longitude = start_longitude;
		myApp.msearch_near_serviceActivity.start_latitude = start_latitude;
		myApp.msearch_near_serviceActivity.start_addressInfo = start_addressInfo;
		myApp.msearch_near_serviceActivity.end_longitude = end_longitude;
		myApp.msearch_near_serviceActivity.end_latitude = end_latitude;
		myApp.msearch_near_serviceActivity.end_addressInfo = end_addressInfo;
		titlebar.mLeftImageView.setEnabled(false);

		send_PostscriptOK();
		finish();
	}
	/**
	 * Cancel path: once the user confirms the dialog, finish runs without any copy-back, so
	 * changes made on this screen are not written to myApp.msearch_near_serviceActivity.
	 */
	public void requst_service_cancel(){
		String title ,msg;
		title = getString(R.string.notice);
		msg = getString(R.string.requestservicecancel);
		displaymsgcancel(title,msg);
	}

	public void displaymsgcancel(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Plain notice dialog; its positive button only dismisses it.
	 */
	public void displaymsg(String title, String message) {

		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	public void send_PostscriptOK(){
		Intent intent = new Intent("PostscriptOK");  //发送广播通知更新数据
		intent.putExtra("message", "This is my message PostscriptOK!");
		// LocalBroadcastManager delivers only to receivers registered in this process for the
		// action "PostscriptOK"; the message extra is fixed text.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postscript);
		Settingcontext = this;
		// Starting at "0" means the distance row has text before any route result has arrived.
		distance = "0";

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				onBackPressed();    //按了返回键的效果
			}
			@Override
			public void onRightClickListener() {}
		});
		myApp = (App) getApplication();
		// Stores this instance in the App so other code can reach it through
		// myApp.mPostscriptActivity.
		myApp.mPostscriptActivity = this;

		if(myApp.msearch_near_serviceActivity.Postscript==null){
			Postscript ="";}
		else
		Postscript = myApp.msearch_near_serviceActivity.Postscript;
		// Missing coordinates become "", so jisuan_distance skips the route search until every
		// one is set.
		start_longitude = myApp.msearch_near_serviceActivity.start_longitude==null ? "" : myApp.msearch_near_serviceActivity.start_longitude;
		start_latitude = myApp.msearch_near_serviceActivity.start_latitude==null ? "" : myApp.msearch_near_serviceActivity.start_latitude;
		end_longitude = myApp.msearch_near_serviceActivity.end_longitude==null ? "" : myApp.msearch_near_serviceActivity.end_longitude;
		end_latitude = myApp.msearch_near_serviceActivity.end_latitude==null ? "" : myApp.msearch_near_serviceActivity.end_latitude;
		start_addressInfo = myApp.msearch_near_serviceActivity.start_addressInfo;
		end_addressInfo = myApp.msearch_near_serviceActivity.end_addressInfo;

		mListView=(ListView) findViewById(R.id.PullRefresh_list_setting);  
		postscriptlistItem=new ArrayList<HashMap<String,Object>>();  
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores taps while the row list is being rebuilt.
				if(isgettingdata){return;}
				gotothesubactivity(position);   //转到子界面
			}		
		});

		View footerView = LayoutInflater.from(this).inflate(R.layout.postscript_footer, null);
		// The footer is added as not selectable, so tapping it never reaches the item click
		// listener. It holds only the send and cancel buttons.
		mListView.addFooterView(footerView, null, false);	 

		sendmessage_button = (Button) footerView.findViewById(R.id.sendmessage_Button);
		deletlianxiren_button = (Button) footerView.findViewById(R.id.deletlianxiren_Button);
		deletlianxiren_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));

		sendmessage_button.setOnClickListener(new View.OnClickListener(){ 
			@Override public void onClick(View v) { 
				String debugtag="发消息被点击了";
				Log.w(debugtag, "sendmessage");
				send_requst_service();
			}});

		deletlianxiren_button.setOnClickListener(new View.OnClickListener(){ 
			@Override public void onClick(View v) { 
				String debugtag="删除被点击了";
				Log.w(debugtag, "deletlianxiren"); 

				requst_service_cancel();

			}});

		// onStart runs after onCreate and clears and rebuilds these same rows, so this first build
		// is replaced almost at once.
		display_meinfo_data();
	}
	@Override
	public void onStart() { // 开始
		super.onStart();
		// Clearing first keeps the rows from being appended twice. Rebuilding here shows any field
		// changes made while another screen was in front, and jisuan_distance then refreshes the
		// distance.
		postscriptlistItem.clear();
		display_meinfo_data();
		jisuan_distance();
	}
	public void gotothesubactivity(int row){

		Log.w("row=", ""+row);

		// Row numbers are positions in postscriptlistItem: 1 is the note row (tag "2"), 3 the
		// start (tag "7"), 4 the destination (tag "8") and 6 the distance and route row (tag
		// "11"). The divider and header rows at 0, 2, 5 and 7 open nothing, so any reordering in
		// display_meinfo_data must be matched here.
		if(row == 1){
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, fuwuhao_postscripActivity.class);  //设置附加说明
			startActivity(intent);
		}

		if(row == 3){
			Intent intent = new Intent();
			// "is_start_point" tells PostscriptLocationActivity which end to set: true here, false
			// for row 4.
			intent.putExtra("is_start_point", true);
			intent.setClass(this, PostscriptLocationActivity.class);//设置起点
			startActivity(intent);
		}
		if(row == 4){
			Intent intent = new Intent();
			intent.putExtra("is_start_point", false);
			intent.setClass(this, PostscriptLocationActivity.class);//设置目的地
			startActivity(intent);
		}
		if(row == 6){  //显示路线
			Intent intent = new Intent();
			// The route screen receives the coordinates as the same strings, which can still be ""
			// if a point was never set.
			intent.putExtra("start_longitude", start_longitude);
			intent.putExtra("start_latitude", start_latitude);
			intent.putExtra("end_longitude", end_longitude);
			intent.putExtra("end_latitude", end_latitude);
			intent.setClass(this, ServiceRouteActivity.class);//显示路线
			startActivity(intent);
		}

	}
	public String removeSpaceAndNewline(String str){  //去除字符串中的回车和空格
		// Example: "a b\r\nc" becomes "abc". Tabs and other whitespace remain, and a null str
		// throws NullPointerException.
		return str.replace(" ", "").replace("\r", "").replace("\n","");
	}
	public void display_meinfo_data()  {
		// Raised for the whole build and cleared only after the new adapter is attached, so taps
		// in between are dropped.
		isgettingdata = true;
		String tag;
		int LayoutID;
		int maintitle_View_ID;
		String maintitle_View_value;

		int title_View_ID;
		String title_View_value;

		HashMap<String, Object> map;

		String subtitle_View_value;


		tag ="0";
		LayoutID = R.layout.meinfo_divider_item ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value = " ";

		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		postscriptlistItem.add(map);  

		tag ="2";
		LayoutID = R.layout.fuwuhao_gonggao_item ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value =getString(R.string.requestservicepostscript);
		title_View_ID = R.id.subtitle;

		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		map.put("subtitle_View_ID", title_View_ID);

		// An empty note shows the requestserviceaddition text in its place.
		if(Postscript.length()==0){
			subtitle_View_value = getString(R.string.requestserviceaddition);
		}else {
			subtitle_View_value = Postscript;
		}

		map.put("subtitle_View_value", subtitle_View_value);
		int ItemRightarrow_View_ID = R.id.ItemRightarrow;
		map.put("ItemRightarrow_View_ID", ItemRightarrow_View_ID);
		int ItemRightarrow_View_value = R.drawable.icon_right;
		map.put("ItemRightarrow_View_value", ItemRightarrow_View_value);

		postscriptlistItem.add(map);

		tag ="6";
		LayoutID = R.layout.setting_divider_item_qun ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value =getString(R.string.requestservicelocation);

		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		postscriptlistItem.add(map);


		tag ="7";
		LayoutID = R.layout.postscript_value_item ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value =getString(R.string.requestservicestartpoint);;  //起始点	
		title_View_ID = R.id.title;
		// With no start address chosen, both the title and the address texts are empty strings;
		// the destination row below follows the same rule.
		if(start_addressInfo ==null){ title_View_value = "";}else
			title_View_value = start_addressInfo.title;

		int addressName_View_ID = R.id.addressName;

		String addressName_View_value;
		if(start_addressInfo ==null){ addressName_View_value = "";}
		else{
			addressName_View_value = start_addressInfo.addressName;}

		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		map.put("title_View_ID", title_View_ID);
		map.put("title_View_value", title_View_value);

		map.put("addressName_View_ID", addressName_View_ID);
		map.put("addressName_View_value", addressName_View_value);

		ItemRightarrow_View_ID = R.id.ItemRightarrow;
		map.put("ItemRightarrow_View_ID", ItemRightarrow_View_ID);
		ItemRightarrow_View_value = R.drawable.icon_right;
		map.put("ItemRightarrow_View_value", ItemRightarrow_View_value);

		postscriptlistItem.add(map);

		tag ="8";
		LayoutID = R.layout.postscript_value_item ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value =getString(R.string.requestservicedestination);  //目的地
		title_View_ID = R.id.title;

		if(end_addressInfo ==null){ title_View_value = "";}else
			title_View_value = end_addressInfo.title;

		addressName_View_ID = R.id.addressName;

		if(end_addressInfo ==null){ addressName_View_value="";}
		else{
			addressName_View_value = end_addressInfo.addressName;}


		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		map.put("title_View_ID", title_View_ID);
		map.put("title_View_value", title_View_value);

		map.put("addressName_View_ID", addressName_View_ID);
		map.put("addressName_View_value", addressName_View_value);

		ItemRightarrow_View_ID = R.id.ItemRightarrow;
		map.put("ItemRightarrow_View_ID", ItemRightarrow_View_ID);
		ItemRightarrow_View_value = R.drawable.icon_right;
		map.put("ItemRightarrow_View_value", ItemRightarrow_View_value);

		postscriptlistItem.add(map);

		tag ="10";
		LayoutID = R.layout.meinfo_divider_item ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value = " ";

		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		postscriptlistItem.add(map);  


		tag ="11";
		LayoutID = R.layout.postscript_distance_item ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value =getString(R.string.requestservicedistance);  //距离
		title_View_ID = R.id.title;

		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		map.put("title_View_ID", title_View_ID);

		// For example, distance "12.3" is shown as "12.3" followed by the motion_km string.
		map.put("title_View_value", distance+getString(R.string.motion_km));

		addressName_View_ID = R.id.addressName;
		addressName_View_value = getString(R.string.requestserviceroute);

		map.put("addressName_View_ID", addressName_View_ID);
		map.put("addressName_View_value", addressName_View_value);

		ItemRightarrow_View_ID = R.id.ItemRightarrow;
		map.put("ItemRightarrow_View_ID", ItemRightarrow_View_ID);
		ItemRightarrow_View_value = R.drawable.icon_right;
		map.put("ItemRightarrow_View_value", ItemRightarrow_View_value);

		postscriptlistItem.add(map);

		tag ="12";
		LayoutID = R.layout.meinfo_divider_item ;
		maintitle_View_ID = R.id.maintitle;
		maintitle_View_value = " ";

		map = new HashMap<String, Object>();
		map.put("TagID", tag);  
		map.put("LayoutID", LayoutID);
		map.put("maintitle_View_ID", maintitle_View_ID);
		map.put("maintitle_View_value", maintitle_View_value);
		postscriptlistItem.add(map);  


		// A new adapter is made on every call and given the App and this activity, replacing the
		// previous one on the list.
		PostscriptAdapter listItemAdapter = new PostscriptAdapter(this,postscriptlistItem);
		listItemAdapter.myApp = (App)getApplication();
		listItemAdapter.postscriptactivity = this;
		mListView.setAdapter(listItemAdapter);
		isgettingdata = false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
		// EasyImage reports the picker outcome. A picked file is decoded into myApp.headicontemp
		// and the clip screen is opened. A cancelled camera capture has its leftover photo file
		// deleted.
		EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() { 
			@Override 
			public void onImagePickerError(Exception e,  
					EasyImage.ImageSource source) { 
				System.out.println("头像文件error");
			} 

			@Override 
			public void onImagePicked(File imageFile, EasyImage.ImageSource source) { 

				System.out.println(imageFile.toString()+"头像文件"); 

				Bitmap bm = BitmapFactory.decodeFile(imageFile.toString());
				myApp.headicontemp.setImageBitmap(bm); 
				display_clipview(); //显示剪切界面

			} 

			@Override 
			public void onCanceled(EasyImage.ImageSource source) { 
				System.out.println("头像文件Cancel");
				if (source == EasyImage.ImageSource.CAMERA) { 
					File photoFile = EasyImage.lastlyTakenButCanceledPhoto(PostscriptActivity.this); 
					if (photoFile != null) photoFile.delete(); 
				} 
			} 
		}); 
	}
	public void jisuan_distance(){

		// The non-short-circuit | still evaluates all four comparisons. If any coordinate is
		// empty, no search starts and distance keeps its last value.
		if(start_latitude.equals("")|start_longitude.equals("")|end_latitude.equals("")|end_longitude.equals("")){return;}

		startNav();
	}

	public void startNav() {

		// LatLonPoint takes the latitude first. Each string must parse as a double, or parseDouble
		// throws NumberFormatException.
		LatLonPoint mStartPoint = new LatLonPoint(Double.parseDouble(start_latitude), Double.parseDouble(start_longitude));//起点，
		LatLonPoint mEndPoint = new LatLonPoint(Double.parseDouble(end_latitude), Double.parseDouble(end_longitude));//终点，

		// A new RouteSearch is made on each call; its result arrives later in
		// onDriveRouteSearched.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);

		// 驾车路径规划
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
		// Driving mode 0, with no waypoints, no avoided areas and an empty avoided road.
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);

	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// errorCode is not examined. Only a result with at least one path changes distance;
		// otherwise the old value stays.
		if(result == null || result.getPaths() == null || result.getPaths().isEmpty()){return;}
		DrivePath drivePath = result.getPaths().get(0);

		// Only the first path counts. Its length in metres becomes kilometres, formatted to one
		// decimal: 12345 becomes 12.345, shown as "12.3", and 800 becomes "0.8".
		float dis = ((float) drivePath.getDistance()) / 1000;
		DecimalFormat decimalFormat = new DecimalFormat("0.0");

		distance=decimalFormat.format(dis);
		// The rows are cleared and rebuilt so the distance row shows the new value.
		postscriptlistItem.clear();
		display_meinfo_data();
	}

	@Override
	public void onRideRouteSearched(RideRouteResult arg0, int arg1) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult arg0, int arg1) {

	}

	@Override
	protected void onDestroy() { 
		// EasyImage's stored configuration for this activity is cleared before the activity is
		// destroyed.
		EasyImage.clearConfiguration(this); 
		super.onDestroy();

	}
	public void display_clipview(){
		//显示大图片剪切界面
		Intent intent = new Intent();
		// The image is not put in the intent; onImagePicked has already placed it in
		// myApp.headicontemp before this call.
		intent.putExtra("userdata", "");
		intent.setClass(this, ClipPictureActivity.class);  //转到剪裁界面
		startActivity(intent);
	}
}
