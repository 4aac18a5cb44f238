/*
 * Shows the settings list and saves any changes to a server when the user leaves. onCreate copies
 * the current App values into this activity's fields as a snapshot, and display_setting_data
 * builds one map per row from the live App values. On back or title-bar back,
 * isSettingValueChanged compares the snapshot with App. If anything differs, saveSettingValue
 * posts every value. If that save does not succeed, restore_setting_value writes the snapshot back
 * into App before the activity finishes. The list is rebuilt in onStart and after a
 * pull-to-refresh, so it always reflects App's current values.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.setting.dontdisturbActivity;

public class SettingsActivity extends Activity {

	/**
	 * Used as the context for the result dialog and toasts inside the HTTP callbacks, where this
	 * would refer to the handler.
	 */
	public Context Settingcontext;
	public App myApp; //获得app.java里的全局变量
	/**
	 * Backing list handed to the adapter; each rebuild clears it first, otherwise rows would be
	 * appended twice.
	 */
	ArrayList<HashMap<String, Object>> settinglistItem;
	/**
	 * These fields hold the snapshot of App values taken in onCreate; they are only read
	 * afterwards, for comparison and rollback.
	 */
	public String msgswitch; //是否接收分组通知 开关
	public String voiceswitch; //是否有声音
	public String vibrationswitch; //是否有震动
	public String dontdisturbstart; //请勿打扰起始时间
	public String dontdisturbend; //请勿打扰结束时间
	public String tixingfangshidefault; //默认提醒方式
	public String tiqianliangdefault; //默认提前量
	public String tixingcishudefault; //默认提醒次数
	public String tixingjiangedefault; //默认提醒间隔
	public String chongfuzhouqidefault; //默认重复周期
	public String pengyouquangengxinswitch;
	public String addfriendyanzhengswitch;


	public String savesettingvalue;

	public String UrlAddress;
	/**
	 * True only while display_setting_data runs synchronously; refresh and item clicks are ignored
	 * while it is set.
	 */
	public boolean isgettingdata;

	private CustomTitleBar titlebar;



	/**
	 * Created anew for each save; every HTTP callback dismisses it.
	 */
	private KProgressHUD hud;

	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Deliberately skips super.onBackPressed: the activity closes only through finish(), either
	 * right away or from one of the save callbacks. Disabling the title-bar arrow keeps a second
	 * save from starting while one is in flight.
	 */
	@Override
	public void onBackPressed(){
		//保存期间禁用标题栏返回按钮
		titlebar.mLeftImageView.setEnabled(false);


		if(isSettingValueChanged()){
			saveSettingValue();
		}else{
			finish();
		}
	}



	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		Settingcontext = this;



		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_settings);
		// Mirrors onBackPressed so both exits share the same compare-then-save path.
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				titlebar.mLeftImageView.setEnabled(false);

				if(isSettingValueChanged()){
					saveSettingValue();
				}else{
					finish();
				}
			}

			@Override
			public void onRightClickListener() {

			}
		});




		//获取app.java里的全局变量
		myApp = (App) getApplication();

		//保存进入画面时的配置值，用于比较和回滚
		msgswitch = myApp.msgswitch;
		voiceswitch = myApp.voiceswitch;
		vibrationswitch = myApp.vibrationswitch;
		dontdisturbstart = myApp.dontdisturbstart;
		dontdisturbend = myApp.dontdisturbend;
		pengyouquangengxinswitch = myApp.pengyouquangengxinswitch;
		addfriendyanzhengswitch = myApp.addfriendyanzhengswitch;
		//提前设置项
		tixingfangshidefault = myApp.tixingfangshidefault; //默认提醒方式
		tiqianliangdefault = myApp.tiqianliangdefault; //默认提前量
		tixingcishudefault = myApp.tixingcishudefault; //默认提醒次数
		tixingjiangedefault = myApp.tixingjiangedefault; //默认提醒间隔
		chongfuzhouqidefault = myApp.chongfuzhouqidefault; //默认重复周期





		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_setting);

		// Filled here by display_setting_data, then cleared and filled again by onStart, which
		// runs right after onCreate.
		settinglistItem = new ArrayList<HashMap<String, Object>>();
		
		/*
        	下拉刷新时重新加载设置项
        */
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Clears now and lets GetDataTask refill the list in onPostExecute.
				if(isgettingdata == false){
					settinglistItem.clear();
					new GetDataTask(SettingsActivity.this).execute();
				}
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(isgettingdata == false){
					// The clicked position is reduced by one before being matched against
					// settinglistItem indices, so 4 means the do-not-disturb row map4.
					gotothesubactivity(position - 1);
				}
			}
		});

		display_setting_data();


	}

	/**
	 * Rollback used by every failed-save path; it writes back exactly the twelve values
	 * snapshotted in onCreate.
	 */
	public void  restore_setting_value(){
		myApp.msgswitch = msgswitch;
		myApp.voiceswitch = voiceswitch;
		myApp.vibrationswitch = vibrationswitch;
		myApp.dontdisturbstart = dontdisturbstart;
		myApp.dontdisturbend = dontdisturbend;
		myApp.pengyouquangengxinswitch = pengyouquangengxinswitch;
		myApp.addfriendyanzhengswitch = addfriendyanzhengswitch;
		//提前设置项
		myApp.tixingfangshidefault = tixingfangshidefault; //默认提醒方式
		myApp.tiqianliangdefault = tiqianliangdefault; //默认提前量
		myApp.tixingcishudefault = tixingcishudefault; //默认提醒次数
		myApp.tixingjiangedefault = tixingjiangedefault; //默认提醒间隔
		myApp.chongfuzhouqidefault = chongfuzhouqidefault; //默认重复周期

	}

	/**
	 * Compares each snapshot field with App's current value using String.equals. Any single
	 * difference returns true, for example msgswitch "1" in the snapshot but "0" in App.
	 */
	public boolean isSettingValueChanged(){
		//任意一个值有变化，将跳转到保存值画面
		if(!msgswitch.equals(myApp.msgswitch) || !voiceswitch.equals(myApp.voiceswitch)
				|| !vibrationswitch.equals(myApp.vibrationswitch) || !dontdisturbstart.equals(myApp.dontdisturbstart)
				|| !dontdisturbend.equals(myApp.dontdisturbend) || !pengyouquangengxinswitch.equals(myApp.pengyouquangengxinswitch)
				|| !addfriendyanzhengswitch.equals(myApp.addfriendyanzhengswitch)
				|| !tixingfangshidefault.equals(myApp.tixingfangshidefault)
				|| !tiqianliangdefault.equals(myApp.tiqianliangdefault)
				|| !tixingcishudefault.equals(myApp.tixingcishudefault)
				|| !tixingjiangedefault.equals(myApp.tixingjiangedefault)
				|| !chongfuzhouqidefault.equals(myApp.chongfuzhouqidefault)){


			return true;
		}
		return  false;

	}

	/**
	 * Sends the login fields plus all twelve current App values in one POST. Only a 200 response
	 * whose JSON has returnstatus "YES" keeps the new values. Every other outcome rolls back,
	 * shows a toast and finishes.
	 */
	public void saveSettingValue(){
		// Cancellable, so the user can dismiss the spinner, but the request itself keeps running.
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting))
				.setCancellable(true);
		hud.show();

		UrlAddress = "https://settings-server.example/wenotes/";
		savesettingvalue = "savesettingvalue.php";

		AsyncHttpClient client = new AsyncHttpClient();
		String url = UrlAddress + savesettingvalue;
		RequestParams postparams = new RequestParams();


		postparams.put("areaCode",  myApp.user_areacode);
		postparams.put("tel",  myApp.user_tel);
		postparams.put("psw",  myApp.user_psw);
		postparams.put("appversion",  "1.0.1");


		postparams.put("msgswitch",  myApp.msgswitch);
		postparams.put("voiceswitch",  myApp.voiceswitch);
		postparams.put("vibrationswitch",  myApp.vibrationswitch);
		postparams.put("dontdisturbstart",  myApp.dontdisturbstart);
		postparams.put("dontdisturbend",  myApp.dontdisturbend);
		postparams.put("pengyouquangengxinswitch",  myApp.pengyouquangengxinswitch);
		postparams.put("addfriendyanzhengswitch",  myApp.addfriendyanzhengswitch);

		//提前设置的默认值
		postparams.put("tixingfangshidefault",  myApp.tixingfangshidefault);
		postparams.put("tiqianliangdefault",  myApp.tiqianliangdefault);
		postparams.put("tixingcishudefault",  myApp.tixingcishudefault);
		postparams.put("tixingjiangedefault",  myApp.tixingjiangedefault);
		postparams.put("chongfuzhouqidefault",  myApp.chongfuzhouqidefault);




		Log.w("url", url);

		//接收php的回应
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			// The title-bar arrow is re-enabled before the response is inspected, on both the
			// success and the failure paths.
			@Override
			public void onSuccess(int statusCode, Header[] headers,  JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				hud.dismiss();

				titlebar.mLeftImageView.setEnabled(true);

				if (statusCode == 200) {

					try {
						String returnstatus =response.getString("returnstatus");
						// Any other returnstatus, a missing key (JSONException) or a non-200 code
						// all fall through to the same rollback branch.
						if(returnstatus.equals("YES")){
							AlertDialog.Builder builder = new AlertDialog.Builder(Settingcontext);
							builder.setTitle(getString(R.string.notice)); //设置对话框标题
							builder.setMessage(getString(R.string.savesettingsuccess)); //设置正文
							builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//点击后关闭设置界面
									finish();
								}
							});
							// Prevents dismissing the dialog without pressing OK, so the activity
							// closes only via the button's finish().
							builder.setCancelable(false); //设置按下返回按钮不会消失

							builder.show();

						}else{
							restore_setting_value();

							Toast.makeText(Settingcontext, getString(R.string.savesettingfailed),
									Toast.LENGTH_SHORT).show();

							finish();

						}
					} catch (JSONException e) {
						restore_setting_value();

						Toast.makeText(Settingcontext, getString(R.string.savesettingfailed),
								Toast.LENGTH_SHORT).show();

						finish();
					}

				} else {
					restore_setting_value();

					Toast.makeText(Settingcontext, getString(R.string.savesettingfailed),
							Toast.LENGTH_SHORT).show();

					finish();
				}

			}

			// Covers failures where the body parsed as a JSON object.
			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					Throwable e,
					JSONObject errorResponse
			) {
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled(true);
				restore_setting_value();

				Toast.makeText(Settingcontext, getString(R.string.savesettingfailed),
						Toast.LENGTH_SHORT).show();

				finish();

			}

			// Covers failures whose body arrived as a plain string; the outcome is the same as the
			// JSON variant.
			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					String responseString,
					Throwable throwable
			){
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled(true);
				restore_setting_value();

				Toast.makeText(Settingcontext, getString(R.string.savesettingfailed),
						Toast.LENGTH_SHORT).show();
				finish();

			}

		};
		//发送保存设置的post指令
		client.post(url, postparams, jsonHttpResponseHandler);




	}

	//刷新数据
	@Override
	public void onStart(){
		super.onStart();

		// Rebuilds from App, so values changed in dontdisturbActivity show up when this screen
		// returns to the foreground.
		settinglistItem.clear();
		display_setting_data();
	}

	// 点击请勿打扰项时，转到请勿打扰设置界面
	public void gotothesubactivity(int row){

		// Opens the do-not-disturb screen only when message notifications are on (msgswitch "1");
		// otherwise the tap does nothing.
		if(row == 4 && myApp.msgswitch.equals("1")){
			Intent intent = new Intent();// 创建Intent对象
			intent.putExtra("userdata", "");
			intent.setClass(SettingsActivity.this, dontdisturbActivity.class);// 切换到请勿打扰设置界面
			startActivity(intent);// 执行Intent操作
		}
	}

	/**
	 * Appends six row maps and sets a new SettingsAdapter on the list. Each map carries TagID,
	 * LayoutID and pairs of keys ending in _View_ID and _View_value, naming a view id in the row
	 * layout and the value meant for it.
	 */
	public void display_setting_data(){
		isgettingdata = true;

		//添加一个视图数据	消息设置标题
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		map0.put("TagID", "0");
		map0.put("LayoutID", R.layout.setting_divider_item);
		map0.put("maintitle_View_ID", R.id.maintitle);
		map0.put("maintitle_View_value", getString(R.string.messagessetting));
		settinglistItem.add(map0);

		//添加一个视图数据	消息提醒	MaintitleView  消息提醒
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("TagID", "1");
		map1.put("LayoutID", R.layout.setting_switch_item);
		map1.put("maintitle_View_ID", R.id.maintitle);
		map1.put("maintitle_View_value", getString(R.string.notifications));
		map1.put("subtitle_View_ID", R.id.subtitle);
		map1.put("subtitle_View_value", " ");
		map1.put("ItemSwitch_View_ID", R.id.ItemSwitch);
		map1.put("ItemSwitch_View_value", myApp.msgswitch);
		settinglistItem.add(map1);

		//添加一个视图数据	声音	MaintitleView  声音
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("TagID", "2");
		map2.put("LayoutID", R.layout.setting_switch_item);
		map2.put("maintitle_View_ID", R.id.maintitle);
		map2.put("maintitle_View_value", getString(R.string.sound));
		map2.put("subtitle_View_ID", R.id.subtitle);
		map2.put("subtitle_View_value", " ");
		map2.put("ItemSwitch_View_ID", R.id.ItemSwitch);
		map2.put("ItemSwitch_View_value", myApp.voiceswitch);
		settinglistItem.add(map2);

		//添加一个视图数据	震动	MaintitleView  震动
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("TagID", "3");
		map3.put("LayoutID", R.layout.setting_switch_item);
		map3.put("maintitle_View_ID", R.id.maintitle);
		map3.put("maintitle_View_value", getString(R.string.vibrate));
		map3.put("subtitle_View_ID", R.id.subtitle);
		map3.put("subtitle_View_value", " ");
		map3.put("ItemSwitch_View_ID", R.id.ItemSwitch);
		map3.put("ItemSwitch_View_value", myApp.vibrationswitch);
		settinglistItem.add(map3);




		//添加一个视图数据	请勿打扰	MaintitleView  请勿打扰
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("TagID", "4");
		map4.put("LayoutID", R.layout.setting_value_item);
		map4.put("maintitle_View_ID", R.id.maintitle);
		map4.put("maintitle_View_value", getString(R.string.dontdisturb));
		map4.put("subtitle_View_ID", R.id.subtitle);
		// Equal start and end hours mean the feature is off. Otherwise start "22" and end "7" give
		// the subtitle "22:00 ~ 7:00".
		if(myApp.dontdisturbstart.equals(myApp.dontdisturbend)){
			map4.put("subtitle_View_value", getString(R.string.dontdisturbclose));

		}else{
			map4.put("subtitle_View_value", myApp.dontdisturbstart + ":00 ~ " + myApp.dontdisturbend + ":00");

		}

		map4.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
		map4.put("ItemRightarrow_View_value", R.drawable.icon_right);
		settinglistItem.add(map4);

		//添加一个视图数据	添加好友需验证	MaintitleView  添加好友需验证
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		// The TagID is "6" although this is the sixth map (index 5), so TagID cannot be used as a
		// list index.
		map5.put("TagID", "6");
		map5.put("LayoutID", R.layout.setting_switch_item);
		map5.put("maintitle_View_ID", R.id.maintitle);
		map5.put("maintitle_View_value", getString(R.string.friendconfirmation));
		map5.put("subtitle_View_ID", R.id.subtitle);
		map5.put("subtitle_View_value", " ");
		map5.put("ItemSwitch_View_ID", R.id.ItemSwitch);
		map5.put("ItemSwitch_View_value", myApp.addfriendyanzhengswitch);
		settinglistItem.add(map5);


        /*
            新建一个适配器
        */
		SettingsAdapter listItemAdapter = new SettingsAdapter(this,
				settinglistItem
		);

        /*
            mPullRefreshListView与适配器相关联
        */
		mPullRefreshListView.setAdapter(listItemAdapter);

		isgettingdata = false;

	}


	/**
	 * Builds a repeat-period label from numeric strings. Years "2", months "1", days "0" give
	 * cycle_per + " " + "2"+cycle_years + "1"+cycle_month. A years value of "1" yields the bare
	 * cycle_year text with no number. All three "0" give cycle_never.
	 */
	public String get_yymmdd(String years, String months, String days){

		String _years = "";
		if(!years.equals("0")){
			if(years.equals("1")){
				_years = getString(R.string.cycle_year);
			}else{
				// Non-numeric input makes Integer.parseInt throw NumberFormatException.
				if(Integer.parseInt(years) > 1){
					_years = years + getString(R.string.cycle_years);
				}else{
					_years = years + getString(R.string.cycle_year);
				}

			}
		}

		String _months = "";
		if(!months.equals("0")){
			if(Integer.parseInt(months) > 1){
				_months = months + getString(R.string.cycle_months);
			}else{
				_months = months + getString(R.string.cycle_month);
			}
		}

		String _days = "";
		if(!days.equals("0")){
			if(Integer.parseInt(days) > 1){
				_days = days + getString(R.string.cycle_days);
			}else{
				_days = days + getString(R.string.cycle_day);
			}
		}


		String result = "";

		if(years.equals("0") && months.equals("0") && days.equals("0")){
			result = getString(R.string.cycle_never);
		}else{
			result = getString(R.string.cycle_per) + " " + _years + _months + _days;
		}

		return result;
	}

	/*
     Example of yymmdd = "2014-01-23"
   */
	public String get_years(String yymmdd){
		// With "2014-01-23" this returns "2014". Input with no '-' makes indexOf return -1, and
		// substring then throws.
		int index = yymmdd.indexOf("-");
		String years = yymmdd.substring(0, index);

		return years;
	}

	/*
        Example of yymmdd = "2014-01-23"
   */
	public String get_months(String yymmdd){
		int index = yymmdd.indexOf("-");
		// With "2014-01-23" this leaves "01-23" and returns "01". The input needs two dashes, or
		// the second substring throws.
		String months_days = yymmdd.substring(index + 1);
		int index2 = months_days.indexOf("-");
		String months = months_days.substring(0, index2);

		return months;
	}

	/*
        Example of yymmdd = "2014-01-23"
   */
	public String get_days(String yymmdd){
		int index = yymmdd.indexOf("-");
		String months_days = yymmdd.substring(index + 1);
		int index2 = months_days.indexOf("-");
		// With "2014-01-23" this returns "23".
		String days = months_days.substring(index2 + 1);

		return days;
	}


	/**
	 * Static, holding only a WeakReference, so a pending refresh does not keep a closed activity
	 * reachable.
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {

		private WeakReference<SettingsActivity> activityReference;

		GetDataTask(SettingsActivity context) {
			activityReference = new WeakReference<SettingsActivity>(context);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// A brief background delay; the returned array of five empty strings is not read
				// in onPostExecute.
				Thread.sleep(10);

			} catch (InterruptedException e) {
			}

			String[] results = {"","","","",""};
			return results;
		}

		@Override
		protected void onPostExecute(String[] result) {

			// Skips the rebuild if the activity has been collected or is finishing, since its list
			// view would no longer be shown.
			SettingsActivity activity = activityReference.get();
			if(activity != null && !activity.isFinishing()){


				//刷新新数据
				activity.display_setting_data();

				// Call onRefreshComplete when the list has been refreshed.
				activity.mPullRefreshListView.onRefreshComplete();

				// The list has already been refilled at this point; onRefreshComplete ends the
				// pull-to-refresh indicator.
				super.onPostExecute(result);
			}

		}
	}


}
