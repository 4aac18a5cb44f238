/*
 * Shows the user's message and reminder settings as a pull-to-refresh list and saves them to a
 * server when the user leaves. onCreate copies the twelve setting strings from the App object into
 * fields as a snapshot. display_setting_data rebuilds the rows from the App's current values on
 * creation, on every onStart and after each pull-to-refresh, and tapping a value row opens a
 * sub-screen. On back or the title bar's left button, isSettingValueChanged compares the App
 * values with the snapshot. If none differ the activity just finishes; otherwise saveSettingValue
 * posts them, and on any failure restore_setting_value writes the snapshot back into App before
 * finishing.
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
import org.renvomex.wenote.setting.aheadoftimeActivity;
import org.renvomex.wenote.setting.dontdisturbActivity;
import org.renvomex.wenote.setting.remindermodeActivity;
import org.renvomex.wenote.setting.remindintervalActivity;
import org.renvomex.wenote.setting.remindrepeatActivity;
import org.renvomex.wenote.setting.remindtimesActivity;

public class SettingActivity extends Activity {


    /**
     * Used as the context for dialogs and toasts built inside the HTTP callbacks, where a bare
     * this would refer to the anonymous handler object.
     */
    public Context Settingcontext;
    public App myApp;
    /**
     * Set true while display_setting_data rebuilds the rows and false afterwards; the refresh and
     * item-click handlers do nothing while it is true.
     */
    public boolean isgettingdata;
    /**
     * Row models for SettingAdapter, one HashMap per row in display order; display_setting_data
     * only appends, so callers clear the list first or every row would appear twice.
     */
    ArrayList<HashMap<String, Object>> settinglistItem;
    private PullToRefreshListView mPullRefreshListView;
    private CustomTitleBar titlebar;
    /**
     * Both set by saveSettingValue just before the request and joined into the request URL.
     */
    public String UrlAddress;
    public String savesettingvalue;
    /**
     * Spinner shown for the length of the save request and dismissed in every callback.
     */
    private KProgressHUD hud;
    /**
     * Snapshot of the App's setting values taken in onCreate, compared by isSettingValueChanged
     * and written back by restore_setting_value; all twelve must be non-null, since
     * isSettingValueChanged calls equals on them.
     */
    public String msgswitch,voiceswitch,vibrationswitch,dontdisturbstart,dontdisturbend,pengyouquangengxinswitch;
    public String addfriendyanzhengswitch ,tixingfangshidefault  ,tiqianliangdefault   ,tixingcishudefault  ,tixingjiangedefault ,chongfuzhouqidefault;
 	
 	/**
 	 * Disables the title bar's left button first so it cannot start a second save while one is
 	 * running; the save callbacks re-enable it. With no change the activity finishes at once,
 	 * otherwise finishing waits for the save result.
 	 */
 	@Override
	public void onBackPressed() {
		titlebar.mLeftImageView.setEnabled(false);
		if (isSettingValueChanged() == true) {
			//出现变化保存返回
     		saveSettingValue();
     	}
		else 			
		{
			finish();
		}
			
 	}
 	    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Settingcontext=this;
 
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_setting);
		// The left button follows the same path as onBackPressed; the right button does nothing.
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			
			/**
			 * 左边按钮的点击事件监听.
			 */
			@Override
			public void onLeftClickListener() {
 				titlebar.mLeftImageView.setEnabled(false);
				if (isSettingValueChanged() == true) {
					//出现变化保存返回
             		saveSettingValue();
             	}
				else 			
				{
					finish();
				}
 			}
			
			/**
			 * 右边Text的点击事件监听.
			 */
			@Override
			public void onRightClickListener() {
		 
			}

		});
      	
		// The snapshot is taken once here, so any later change to these App fields shows up as a
		// difference in isSettingValueChanged.
		myApp = (App)SettingActivity.this.getApplication();  
		msgswitch=myApp.msgswitch;
		voiceswitch =myApp.voiceswitch;
		vibrationswitch =myApp.vibrationswitch;
		dontdisturbstart =myApp.dontdisturbstart;
		dontdisturbend =myApp.dontdisturbend;
		pengyouquangengxinswitch =myApp.pengyouquangengxinswitch; 
		addfriendyanzhengswitch =myApp.addfriendyanzhengswitch;  
		tixingfangshidefault =myApp.tixingfangshidefault; 
		tiqianliangdefault =myApp.tiqianliangdefault;  
		tixingcishudefault =myApp.tixingcishudefault;   
		tixingjiangedefault =myApp.tixingjiangedefault;  
		chongfuzhouqidefault =myApp.chongfuzhouqidefault;  
	   	  
       //设置列表
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_setting);
        settinglistItem = new ArrayList<HashMap<String, Object>>();
        // A pull clears the rows and runs GetDataTask, whose onPostExecute rebuilds them and ends
        // the refresh animation.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isgettingdata==false) 
                {
                 	settinglistItem.clear();
                    new GetDataTask(SettingActivity.this).execute();
                }
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //此处position含标头需要减1

                if (isgettingdata==false) gotothesubactivity(position - 1);

            }
        });
       	// onStart clears and rebuilds the list again right after this, from the same App values.
       	display_setting_data();
    }
    
    /**
     * Undoes unsaved edits by copying the onCreate snapshot back into App; called on each failed
     * save before finishing, so App holds the values it had when this screen opened.
     */
    public void restore_setting_value()
    {
		//恢复usersetting的值
    		
		myApp.msgswitch=msgswitch;
		myApp.voiceswitch =voiceswitch;
		myApp.vibrationswitch =vibrationswitch;
		myApp.dontdisturbstart =dontdisturbstart;
		myApp.dontdisturbend =dontdisturbend;
		myApp.pengyouquangengxinswitch =pengyouquangengxinswitch; 
		myApp.addfriendyanzhengswitch =addfriendyanzhengswitch;  
		myApp.tixingfangshidefault =tixingfangshidefault; 
		myApp.tiqianliangdefault =tiqianliangdefault;  
		myApp.tixingcishudefault =tixingcishudefault;   
		myApp.tixingjiangedefault =tixingjiangedefault;  
		myApp.chongfuzhouqidefault =chongfuzhouqidefault;  
    }
    /**
     * Returns true as soon as any of the twelve App values differs by string content from its
     * snapshot; e.g. a msgswitch snapshot of "1" against an App value of "0" gives true.
     */
    public boolean isSettingValueChanged()
    {
    	//判断是否发生变化
    	boolean valuechanged=false;
    	
    	if (!msgswitch.equals(myApp.msgswitch)
        ||!voiceswitch.equals(myApp.voiceswitch)
        ||!vibrationswitch.equals(myApp.vibrationswitch)
        ||!dontdisturbstart.equals(myApp.dontdisturbstart)
        ||!dontdisturbend.equals(myApp.dontdisturbend)
        ||!pengyouquangengxinswitch.equals(myApp.pengyouquangengxinswitch)
        ||!addfriendyanzhengswitch.equals(myApp.addfriendyanzhengswitch)  
        ||!tixingfangshidefault.equals(myApp.tixingfangshidefault)
        ||!tiqianliangdefault.equals(myApp.tiqianliangdefault)
        ||!tixingcishudefault.equals(myApp.tixingcishudefault)
        ||!tixingjiangedefault.equals(myApp.tixingjiangedefault)
        ||!chongfuzhouqidefault.equals(myApp.chongfuzhouqidefault)
        )
    	{
    		valuechanged=true;
    	}
    	
     
       	return valuechanged;
    }
    public void  saveSettingValue()
    {
        // Cancellable spinner; the title bar's left button stays disabled until one of the
        // callbacks runs.
        hud = KProgressHUD.create(SettingActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        UrlAddress = "https://notes-server.example/wenotes/";
        savesettingvalue = "savesettingvalue.php";
        AsyncHttpClient client = new AsyncHttpClient();
        String url = UrlAddress + savesettingvalue;
        RequestParams postparams = new RequestParams();

        // Account fields from App identify the user, followed by all twelve current setting values
        // under their own names.
        postparams.put("areaCode", myApp.user_areacode);
        postparams.put("tel", myApp.user_tel);
        postparams.put("psw", myApp.user_psw);
        // Fixed app version string sent with every save.
        postparams.put("appversion", "1.0.1");

        postparams.put("msgswitch", myApp.msgswitch);
        postparams.put("voiceswitch", myApp.voiceswitch);
        postparams.put("vibrationswitch", myApp.vibrationswitch);
        postparams.put("dontdisturbstart", myApp.dontdisturbstart);
        postparams.put("dontdisturbend", myApp.dontdisturbend);
        postparams.put("pengyouquangengxinswitch", myApp.pengyouquangengxinswitch);
        postparams.put("addfriendyanzhengswitch", myApp.addfriendyanzhengswitch);
        postparams.put("tixingfangshidefault", myApp.tixingfangshidefault);
        postparams.put("tiqianliangdefault", myApp.tiqianliangdefault);
        postparams.put("tixingcishudefault", myApp.tixingcishudefault);
        postparams.put("tixingjiangedefault", myApp.tixingjiangedefault);
        postparams.put("chongfuzhouqidefault", myApp.chongfuzhouqidefault);

        Log.w("url", url);

        // JsonHttpResponseHandler parses the body as JSON and calls onSuccess with a JSONObject,
        // or one of the two onFailure overloads when the request fails.
        client.post(url, postparams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                hud.dismiss();
                // Re-enabled before the outcome is known; a successful save still waits on the
                // dialog before finishing.
                titlebar.mLeftImageView.setEnabled(true);
                
                // Only status 200 with returnstatus "YES" counts as saved; any other status,
                // another returnstatus, or a missing returnstatus key (JSONException) restores the
                // snapshot, shows the failure toast and finishes.
                if (statusCode == 200) {
                	String returnstatus;
                	try {
                		returnstatus = response.getString("returnstatus");        
                       	if(returnstatus.equals("YES")) {
 							//保存成功
                        	
     						AlertDialog.Builder builder = new AlertDialog.Builder(Settingcontext);
     						// The dialog cannot be dismissed by back or by touching outside, so
     						// the activity finishes only through its button.
     						builder.setTitle(getString(R.string.notice));
     						builder.setMessage(getString(R.string.savesettingsuccess));
     						builder.setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {
     							@Override
     							public void onClick(DialogInterface dialog, int which) {
     								//保存成功随即结束当前页面
     								finish();
     							}
     						});
     						builder.setCancelable(false);
     						builder.show();
                       	}
                       	else
						{
    						restore_setting_value();
							Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
							finish();
                        }
	            	}
	            	catch (JSONException e) {
	                   	restore_setting_value();
						Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
						finish();
	    			}
				}
				else
				{
					restore_setting_value();
					Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
           
            // Both failure overloads do the same as a rejected save: dismiss the spinner,
            // re-enable the button, restore the snapshot into App, show the toast and finish.
            @Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				// 请求失败
        		hud.dismiss();
        		titlebar.mLeftImageView.setEnabled(true);
				
 					restore_setting_value();
					Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
					finish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
        		hud.dismiss();
        		titlebar.mLeftImageView.setEnabled(true);
 				
				
 					restore_setting_value();
					Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
					finish();
			}        
        });
     
    }

    /**
     * Rebuilds the rows from App each time the activity becomes visible again, e.g. after
     * returning from a sub-screen, so any App value changed meanwhile is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
       	settinglistItem.clear();
        display_setting_data();
    }

    /**
     * row is the list position minus the header and matches the TagID order of
     * display_setting_data: 4 opens dontdisturbActivity and 8 to 12 open the reminder sub-screens.
     * Dividers 0 and 7 and switch rows 1, 2, 3, 5 and 6 do nothing here. The ifs are independent,
     * but at most one can match, and each passes an empty "userdata" extra.
     */
    public void gotothesubactivity(int row) {
        if (row == 4) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(SettingActivity.this, dontdisturbActivity.class);
            startActivity(intent);
        }
        if (row == 8) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(SettingActivity.this, remindermodeActivity.class);
            startActivity(intent);
        }
        if (row == 9) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(SettingActivity.this, aheadoftimeActivity.class);
            startActivity(intent);
        }
        if (row == 10) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(SettingActivity.this, remindtimesActivity.class);
            startActivity(intent);
        }
        if (row == 11) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(SettingActivity.this, remindintervalActivity.class);
            startActivity(intent);
        }
        if (row == 12) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(SettingActivity.this, remindrepeatActivity.class);
            startActivity(intent);
        }
 
    }

    /**
     * Static and holding only a WeakReference, so a pending task does not keep a closed activity
     * alive; it fetches no data of its own.
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {

        private WeakReference<SettingActivity> activityReference;

        GetDataTask(SettingActivity context) {
            activityReference = new WeakReference<SettingActivity>(context);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // Only a short pause before the rebuild; the returned array is ignored by
                // onPostExecute.
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            String[] results = {"", "", "", "", ""};
            return results;
        }

        @Override
        protected void onPostExecute(String[] result) {

            SettingActivity activity = activityReference.get();
            // Skips the rebuild when the activity has been collected or is finishing, since its
            // views would no longer be shown.
            if (activity == null || activity.isFinishing()) return;

  
            // onRefresh already cleared the list, so this appends a single fresh set of rows.
            activity.display_setting_data();

            activity.mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);

        }
    }


    /**
     * Builds thirteen rows, TagID "0" to "12", each a HashMap naming a layout resource plus pairs
     * of view ID and value handed to SettingAdapter. Divider rows carry only a title, switch rows
     * the App switch string, and value rows a subtitle and a right arrow. A new adapter is set on
     * every call.
     */
    public void display_setting_data() {
        isgettingdata = true;


        HashMap<String, Object> map0 = new HashMap<String, Object>();
        map0.put("TagID", "0");
        map0.put("LayoutID",R.layout.setting_divider_item);
        map0.put("maintitle_View_ID",R.id.maintitle);
        map0.put("maintitle_View_value", getString(R.string.messagessetting));
        settinglistItem.add(map0);

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("TagID", "1");
        map1.put("LayoutID",R.layout.setting_switch_item);
        map1.put("maintitle_View_ID",R.id.maintitle);
        map1.put("maintitle_View_value", getString(R.string.notifications));
        map1.put("subtitle_View_ID",R.id.subtitle);
        map1.put("subtitle_View_value", " ");
        map1.put("ItemSwitch_View_ID",R.id.ItemSwitch);
        map1.put("ItemSwitch_View_value",myApp.msgswitch );
        settinglistItem.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("TagID", "2");
        map2.put("LayoutID",R.layout.setting_switch_item);
        map2.put("maintitle_View_ID",R.id.maintitle);
        map2.put("maintitle_View_value", getString(R.string.sound));
        map2.put("subtitle_View_ID",R.id.subtitle);
        map2.put("subtitle_View_value", " ");
        map2.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        map2.put("ItemSwitch_View_value",myApp.voiceswitch );
        settinglistItem.add(map2);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("TagID", "3");
        map3.put("LayoutID",R.layout.setting_switch_item);
        map3.put("maintitle_View_ID",R.id.maintitle);
        map3.put("maintitle_View_value", getString(R.string.vibrate));
        map3.put("subtitle_View_ID",R.id.subtitle);
        map3.put("subtitle_View_value", " ");
        map3.put("ItemSwitch_View_ID",R.id.ItemSwitch);
        map3.put("ItemSwitch_View_value",myApp.vibrationswitch);
        settinglistItem.add(map3);
 
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("TagID", "4");
        map4.put("LayoutID",R.layout.setting_value_item);
        map4.put("maintitle_View_ID",R.id.maintitle);
        map4.put("maintitle_View_value", getString(R.string.dontdisturb));
        map4.put("subtitle_View_ID",R.id.subtitle);
        // Equal start and end mean the closed label; otherwise the hours get ":00", e.g. start
        // "22" and end "7" give "22:00 ~ 7:00".
        if (myApp.dontdisturbstart.equals(myApp.dontdisturbend)) {
            map4.put("subtitle_View_value", getString(R.string.dontdisturbclose));
        } else {
            map4.put("subtitle_View_value", myApp.dontdisturbstart + ":00 ~ " + myApp.dontdisturbend + ":00");
        }
        map4.put("ItemRightarrow_View_ID",R.id.ItemRightarrow);
        map4.put("ItemRightarrow_View_value",R.drawable.icon_right);
        settinglistItem.add(map4);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("TagID", "5");
        map5.put("LayoutID",R.layout.setting_switch_item);
        map5.put("maintitle_View_ID",R.id.maintitle);
        map5.put("maintitle_View_value", getString(R.string.momentsupdates));
        map5.put("subtitle_View_ID",R.id.subtitle);
        map5.put("subtitle_View_value", " ");
        map5.put("ItemSwitch_View_ID",R.id.ItemSwitch);
        map5.put("ItemSwitch_View_value",myApp.pengyouquangengxinswitch );
        settinglistItem.add(map5);

        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("TagID", "6");
        map6.put("LayoutID",R.layout.setting_switch_item);
        map6.put("maintitle_View_ID",R.id.maintitle);
        map6.put("maintitle_View_value", getString(R.string.friendconfirmation));
        map6.put("subtitle_View_ID",R.id.subtitle);
        map6.put("subtitle_View_value", " ");
        map6.put("ItemSwitch_View_ID",R.id.ItemSwitch);
        map6.put("ItemSwitch_View_value", myApp.addfriendyanzhengswitch);
        settinglistItem.add(map6);

        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("TagID", "7");
        map7.put("LayoutID",R.layout.setting_divider_item);
        map7.put("maintitle_View_ID",R.id.maintitle);
        map7.put("maintitle_View_value", getString(R.string.reminders));
        settinglistItem.add(map7);

        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("TagID", "8");
        map8.put("LayoutID",R.layout.setting_value_item);
       map8.put("maintitle_View_ID",R.id.maintitle);
        map8.put("maintitle_View_value", getString(R.string.remindermode));
        map8.put("subtitle_View_ID",R.id.subtitle);
        // Starts as a single space, so a tixingfangshidefault outside "1" to "6" still yields a
        // non-empty subtitle.
        String  remindermode=" ";
        if (myApp.tixingfangshidefault.equals("1"))
        {remindermode=getString(R.string.remindermode1);}
        if (myApp.tixingfangshidefault.equals("2"))
        {remindermode=getString(R.string.remindermode2);}
        if (myApp.tixingfangshidefault.equals("3"))
        {remindermode=getString(R.string.remindermode3);}
        if (myApp.tixingfangshidefault.equals("4"))
        {remindermode=getString(R.string.remindermode4);}
        if (myApp.tixingfangshidefault.equals("5"))
        {remindermode=getString(R.string.remindermode5);}
        if (myApp.tixingfangshidefault.equals("6"))
        {remindermode=getString(R.string.remindermode6);}

        map8.put("subtitle_View_value", remindermode);
        map8.put("ItemRightarrow_View_ID",R.id.ItemRightarrow);
        map8.put("ItemRightarrow_View_value",R.drawable.icon_right);
        settinglistItem.add(map8);

        HashMap<String, Object> map9 = new HashMap<String, Object>();
        map9.put("TagID", "9");
        map9.put("LayoutID",R.layout.setting_value_item);
        map9.put("maintitle_View_ID",R.id.maintitle);
        map9.put("maintitle_View_value", getString(R.string.aheadoftime));
         map9.put("subtitle_View_ID",R.id.subtitle);
        // Exactly "1" picks reminderdanwei1 and any other value reminderdanwei11, placed after the
        // number and a space, e.g. "15" gives "15 " plus reminderdanwei11.
        if (myApp.tiqianliangdefault.equals("1"))
        {
        map9.put("subtitle_View_value", myApp.tiqianliangdefault+" "+ getString(R.string.reminderdanwei1));}
        else
        {map9.put("subtitle_View_value", myApp.tiqianliangdefault+" "+ getString(R.string.reminderdanwei11));}

        map9.put("ItemRightarrow_View_ID",R.id.ItemRightarrow);
        map9.put("ItemRightarrow_View_value",R.drawable.icon_right);
        settinglistItem.add(map9);

        HashMap<String, Object> map10 = new HashMap<String, Object>();
        map10.put("TagID", "10");
        map10.put("LayoutID",R.layout.setting_value_item);
        map10.put("maintitle_View_ID",R.id.maintitle);
        map10.put("maintitle_View_value", getString(R.string.times));
        map10.put("subtitle_View_ID",R.id.subtitle);
        // Same "1" versus other choice as the row above, with reminderdanwei2 and
        // reminderdanwei22.
        if (myApp.tixingcishudefault.equals("1"))
        {
            map10.put("subtitle_View_value",myApp.tixingcishudefault+" "+ getString(R.string.reminderdanwei2));
        }else
        {
            map10.put("subtitle_View_value",myApp.tixingcishudefault+" "+ getString(R.string.reminderdanwei22));
        }
         map10.put("ItemRightarrow_View_ID",R.id.ItemRightarrow);
        map10.put("ItemRightarrow_View_value",R.drawable.icon_right);
        settinglistItem.add(map10);

        HashMap<String, Object> map11 = new HashMap<String, Object>();
        map11.put("TagID", "11");
        map11.put("LayoutID",R.layout.setting_value_item);
        map11.put("maintitle_View_ID",R.id.maintitle);
        map11.put("maintitle_View_value", getString(R.string.interval));
         map11.put("subtitle_View_ID",R.id.subtitle);

        // Same choice again, with reminderdanwei3 and reminderdanwei33.
        if (myApp.tixingjiangedefault.equals("1"))
        {
            map11.put("subtitle_View_value",myApp.tixingjiangedefault+" "+ getString(R.string.reminderdanwei3));
        }else
        {
            map11.put("subtitle_View_value",myApp.tixingjiangedefault+" "+ getString(R.string.reminderdanwei33));
        }
        map11.put("ItemRightarrow_View_ID",R.id.ItemRightarrow);
        map11.put("ItemRightarrow_View_value",R.drawable.icon_right);
        settinglistItem.add(map11);

        HashMap<String, Object> map12 = new HashMap<String, Object>();
        map12.put("TagID", "12");
        map12.put("LayoutID",R.layout.setting_value_item);
        map12.put("maintitle_View_ID",R.id.maintitle);
        map12.put("maintitle_View_value", getString(R.string.repeat));
        map12.put("subtitle_View_ID",R.id.subtitle);
        // chongfuzhouqidefault holds years, months and days joined by dashes; e.g. "0-1-15" splits
        // into "0", "1" and "15", and get_yymmdd turns that into cycle_per, a space, "1" plus
        // cycle_month, then "15" plus cycle_days.
        String text_str_year=get_years(myApp.chongfuzhouqidefault);
        String text_str_month=get_months(myApp.chongfuzhouqidefault);
        String text_str_day=get_days(myApp.chongfuzhouqidefault);
        String text_str=get_yymmdd(text_str_year,text_str_month,text_str_day);
        map12.put("subtitle_View_value",text_str);
         map12.put("ItemRightarrow_View_ID",R.id.ItemRightarrow);
        map12.put("ItemRightarrow_View_value",R.drawable.icon_right);
        settinglistItem.add(map12);


        SettingAdapter listItemAdapter = new SettingAdapter(SettingActivity.this, settinglistItem);
        mPullRefreshListView.setAdapter(listItemAdapter);

        isgettingdata = false;

    }
    /**
     * Each part other than "0" becomes its number plus cycle_month or cycle_months (likewise for
     * days and years), chosen by whether it parses above 1; a year count of exactly "1" gives
     * cycle_year with no number. All three "0" gives cycle_never. The other parts must be decimal
     * integers, or parseInt throws NumberFormatException.
     */
    public String get_yymmdd(String years,String months,String days)
    {
        String _years="";
        String _months="";
        String _days="";
        if (years.equals("0")==false)
        {
            if(years.equals("1"))
            {_years=getString(R.string.cycle_year);}
            else
            {
                if (Integer.parseInt(years)>1) _years=years+getString(R.string.cycle_years);
                else  _years=years+getString(R.string.cycle_year);
            }
        }
         if (months.equals("0")==false)
         {
        	    if (Integer.parseInt(months)>1) _months=months+getString(R.string.cycle_months);
                else  _months=months+getString(R.string.cycle_month);
         }
         if (days.equals("0")==false)
         {
 	            
            if (Integer.parseInt(days)>1) _days=days+getString(R.string.cycle_days);
             else  _days=days+getString(R.string.cycle_day);
         }
         if (years.equals("0")&&months.equals("0")&&days.equals("0"))
        {
            _days=getString(R.string.cycle_never);
        }else
        {
            // _days on the right still holds the day text, because the whole right side is
            // evaluated before the assignment replaces it with the full result.
            _days=getString(R.string.cycle_per)+ " " +_years+_months+_days;
        }

         return  _days;


    }

    /**
     * Returns the text before the first dash; with no dash indexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String get_years(String cycle)
    {
          int index=-1;
        index=cycle.indexOf("-");
        String  years=cycle.substring(0,index);

         return years;
    }
    /**
     * Takes the text after the first dash, then the part before the next dash, e.g. "2-3-4" gives
     * "3"; with only one dash, the second substring throws.
     */
    public String get_months(String cycle)
    {
        int index=-1;
        index=cycle.indexOf("-");
        String  months_days=cycle.substring(index+1);
         index=-1;
        index=months_days.indexOf("-");
        String  months=months_days.substring(0,index);

        return months;
    }
    /**
     * Returns everything after the second dash, e.g. "2-3-4" gives "4"; with a single dash the
     * second indexOf is -1, so substring(0) returns the whole remainder, e.g. "2-3" gives "3".
     */
    public String get_days(String cycle)
    {
         int index=-1;
         index=cycle.indexOf("-");
        String  months_days=cycle.substring(index+1);
         index=-1;
        index=months_days.indexOf("-");
        String  days=months_days.substring(index+1);

        return days;
    }
 }
