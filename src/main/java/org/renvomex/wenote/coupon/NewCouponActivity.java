/*
 * Lets the user claim one more coupon of each type that is switched on in myApp.bak but not
 * currently held, and saves the result to the server. init_coupon applies the same flag rules as
 * CouponActivity, then shows only the claimable types and the claim button. Tapping that button
 * runs ling_new_coupon, which reads those flags, adds one to each claimable count, rebuilds the
 * coupon string through mainActivity and passes it to updateusercoupon. A reply with returnstatus
 * "YES" stores the string in myApp.shuoming and broadcasts "UserCouponChanged"; every outcome ends
 * by closing the screen.
 */
package org.renvomex.wenote.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class NewCouponActivity extends Activity {

	  public App myApp;
	  public Context mContext;
	  private KProgressHUD hud;
	  
	  private CustomTitleBar titlebar;
	  
	  private ImageView nocoupon;
	  private ImageView coupon60;
	  private ImageView coupon40;
	  private ImageView coupon9;
	  private ImageView newcoupon;
	  private ImageView yhqguize;
	  private int isin1_5;
	  
	  /**
	   * Set by init_coupon and read again by ling_new_coupon, so a claim acts on the state from
	   * the last refresh, not on a fresh check.
	   */
	  private boolean nocoupon_enabled;
	  private boolean coupon60_enabled;
	  private boolean coupon40_enabled;
	  private boolean coupon9_enabled;
	  private boolean newcoupon_enabled;
	  private boolean yhqguize_enabled;
	  private int coupon60_num;
	  private int coupon40_num;
	  private int coupon9_num;
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_newcoupon);
	    myApp = (App)getApplication();
	    mContext = this;

	    titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_storage);
	    titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener()
	        {
	          @Override
	          public void onLeftClickListener()
	          {
	              finish();
	          }
	             
	          @Override
	          public void onRightClickListener()
	          {
	           
	          }
	    });
	    
	    titlebar.setRightTextColor(ConstantClassField.PNGreen);
        titlebar.setRightText("");
        
	    nocoupon = (ImageView)findViewById(R.id.nocoupon);
	    coupon60 = (ImageView)findViewById(R.id.coupon60);
	    coupon40 = (ImageView)findViewById(R.id.coupon40);
	    coupon9 = (ImageView)findViewById(R.id.coupon9);
	    newcoupon = (ImageView)findViewById(R.id.newcoupon);
	    yhqguize = (ImageView)findViewById(R.id.yhqguize);
	    
	    // The click reaches ling_new_coupon only while the button is visible. init_coupon makes it
	    // visible only inside the day window or for a new user, so the claim does not repeat those
	    // checks.
	    newcoupon.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	             Log.w("新的优惠券被点击了","message");
	             ling_new_coupon();
	         }
	     });
	    
	    // Must run before any click, because ling_new_coupon depends on the flags it sets.
	    init_coupon();
	    
	    // Every local "UserQunChanged" broadcast reruns init_coupon against the current App state.
	    LocalBroadcastManager.getInstance(mContext).registerReceiver(UserQunChanged,
		      new IntentFilter("UserQunChanged"));
	  }
	  
	  /**
	   * Uses the same flag rules as CouponActivity; only the mapping to views, at the end,
	   * differs.
	   */
	  private void init_coupon() {
		  
	      boolean is_newuser = false;
	      // A count of seconds, matched against myApp.zhucedate parsed as seconds. The window is
	      // 2592000 seconds and includes its edge, since the test is strictly greater.
	      long currentTimes = System.currentTimeMillis()/1000;
	      //如果注册时间在1个月内--免费获取新的优惠券
	      if (myApp.zhucedate != null){
	    	 if (currentTimes - Long.parseLong(myApp.zhucedate) > 30*24*60*60){
	   	        is_newuser = false;
	   	     }
	   		 else{
	   			is_newuser = true;
	   		 }
	      }
		  
		  ArrayList<Coupon> Coupon_array = new ArrayList<Coupon>();
		  // A null shuoming falls back to iniCoupons; otherwise get_Coupons parses the stored
		  // string.
		  if (myApp.shuoming == null){
			  Coupon_array = myApp.mainActivity.iniCoupons();
		  }
		  else{
			  Coupon_array = myApp.mainActivity.get_Coupons(myApp.shuoming);
		  }
		  
	      boolean coupon60_sys_enabled = false;
	      // Each switch is the single character at index 82, 83 or 84 of bak, and only "1" turns
	      // it on. A non-empty bak shorter than 87 characters throws.
	      if (myApp.bak != null && myApp.bak.length() > 0){
	    	  String fw_sw = myApp.bak.substring(82,83);  //系统开关：60
	    	  if (fw_sw.equals("1")){
	    		  coupon60_sys_enabled = true;
	    	  }
	      }		  
		  
	      boolean coupon40_sys_enabled = false;
	      if (myApp.bak != null && myApp.bak.length() > 0){
	    	  String fw_sw = myApp.bak.substring(83,84);  //系统开关：40
	    	  if (fw_sw.equals("1")){
	    		  coupon40_sys_enabled = true;
	    	  }
	      }	
	      
	      boolean coupon9_sys_enabled = false;
	      if (myApp.bak != null && myApp.bak.length() > 0){
	    	  String fw_sw = myApp.bak.substring(84,85);  //系统开关：9
	    	  if (fw_sw.equals("1")){
	    		  coupon9_sys_enabled = true;
	    	  }
	      }
	      
	      int ling_coupon_end_day = 5 ;//每月5号前可以领
	      if (myApp.bak != null && myApp.bak.length() > 0){
	    	  String fw_sw = myApp.bak.substring(85,87);  //每月可领取的截止日
	    	  // Values below 1 keep the default 5; for example "07" gives 7.
	    	  if (Integer.parseInt(fw_sw)>=1) { ling_coupon_end_day = Integer.parseInt(fw_sw);}
	      }
	      
		  // The list must hold at least three coupons, taken as the 60, 40 and 9 types in that
		  // order.
		  Coupon mCoupon60 = (Coupon) Coupon_array.get(0);
		  Coupon mCoupon40 = (Coupon) Coupon_array.get(1);
		  Coupon mCoupon9 = (Coupon) Coupon_array.get(2);
		  
		  //60
		  if (Integer.parseInt(mCoupon60.couponnum) > 0){
		      if (coupon60_sys_enabled)
		    	  coupon60_enabled = true;
		      else
		    	  coupon60_enabled = false;
		  }
		  else{
		      coupon60_enabled = false;
		  }
		  //40
		  if (Integer.parseInt(mCoupon40.couponnum) > 0){
		      if (coupon40_sys_enabled)
		    	  coupon40_enabled = true;
		      else
		    	  coupon40_enabled = false;
		  }
		  else{
		      coupon40_enabled = false;
		  }
		  //9
		  if (Integer.parseInt(mCoupon9.couponnum) > 0){
		      if (coupon9_sys_enabled)
		    	  coupon9_enabled = true;
		      else
			      coupon9_enabled = false;
		  }
		  else{
		      coupon9_enabled = false;
		  }
		  
		  if (coupon60_enabled | coupon40_enabled | coupon9_enabled){
			  nocoupon_enabled = false;
		  }
		  else{
			  nocoupon_enabled = true;
		  }		  
		    
		    Calendar calendar = Calendar.getInstance();
		    int todaynum = calendar.get(Calendar.DATE);
		    
			// The claim window is days 1 to ling_coupon_end_day of the month, or any day for a new
			// user, and the button shows only while some switched-on type is not held.
			if ((((todaynum >= 1) && (todaynum <= ling_coupon_end_day))|is_newuser)) {
				if ((!coupon60_enabled & coupon60_sys_enabled) | (!coupon40_enabled & coupon40_sys_enabled) | (!coupon9_enabled & coupon9_sys_enabled)){
					newcoupon_enabled = true;
				}
				else{
					newcoupon_enabled = false;
				}
		    }
		    else{
		    	newcoupon_enabled = false;
		    }
		  
		    yhqguize_enabled = true;
		    
		  // The empty-state image is always hidden on this screen.
		  nocoupon.setVisibility(View.GONE);
		  
	      // Unlike CouponActivity, an image is shown for a type that is switched on but not held,
	      // which is the coupon a claim would add.
	      if ( !coupon60_enabled & coupon60_sys_enabled ){
	    	  coupon60.setVisibility(View.VISIBLE);
		  }
		  else
		  {
		      coupon60.setVisibility(View.GONE);
		  }
		  
	      if ( !coupon40_enabled & coupon40_sys_enabled ){
	    	  coupon40.setVisibility(View.VISIBLE);
		  }
		  else
		  {
		      coupon40.setVisibility(View.GONE);
		  }
	      
	      if ( !coupon9_enabled & coupon9_sys_enabled ){
	    	  coupon9.setVisibility(View.VISIBLE);
		  }
		  else
		  {
		      coupon9.setVisibility(View.GONE);
		  }
	      
	      if ( newcoupon_enabled ){
	    	  newcoupon.setVisibility(View.VISIBLE);
		  }
		  else
		  {
			  newcoupon.setVisibility(View.GONE);
		  }
	      
		  // Always hidden on this screen.
		  yhqguize.setVisibility(View.GONE);
	      
	  }
	  
	  //领取新的优惠券
	  private void ling_new_coupon() {
		  
		  // Reloads the list from the current myApp.shuoming, or from iniCoupons, so each claim
		  // starts from the last saved counts.
		  ArrayList<Coupon> Coupon_array = new ArrayList<Coupon>();
		  if (myApp.shuoming == null){
			  Coupon_array = myApp.mainActivity.iniCoupons();
		  }
		  else{
			  Coupon_array = myApp.mainActivity.get_Coupons(myApp.shuoming);
		  }
		  
	      // The switches are read again from bak. The day limit is not, because the button's
	      // visibility already enforced it.
	      boolean coupon60_sys_enabled = false;
	      if (myApp.bak != null && myApp.bak.length() > 0){
	    	  String fw_sw = myApp.bak.substring(82,83);  //系统开关：60
	    	  if (fw_sw.equals("1")){
	    		  coupon60_sys_enabled = true;
	    	  }
	      }		  
		  
	      boolean coupon40_sys_enabled = false;
	      if (myApp.bak != null && myApp.bak.length() > 0){
	    	  String fw_sw = myApp.bak.substring(83,84);  //系统开关：40
	    	  if (fw_sw.equals("1")){
	    		  coupon40_sys_enabled = true;
	    	  }
	      }	
	      
	      boolean coupon9_sys_enabled = false;
	      if (myApp.bak != null && myApp.bak.length() > 0){
	    	  String fw_sw = myApp.bak.substring(84,85);  //系统开关：9
	    	  if (fw_sw.equals("1")){
	    		  coupon9_sys_enabled = true;
	    	  }
	      }
	      
		  Coupon mCoupon60 = (Coupon) Coupon_array.get(0);
		  Coupon mCoupon40 = (Coupon) Coupon_array.get(1);
		  Coupon mCoupon9 = (Coupon) Coupon_array.get(2);
		  
		  // Uses the flags left by the last init_coupon. A type that is switched on and not held
		  // gains one, so couponnum "0" becomes "1"; held or switched-off types keep their count.
		  if (!coupon60_enabled & coupon60_sys_enabled){
			  int num = Integer.parseInt(mCoupon60.couponnum)+1;
			  mCoupon60.couponnum = ""+num;
		  }
		  
		  if (!coupon40_enabled & coupon40_sys_enabled){
			  int num = Integer.parseInt(mCoupon40.couponnum)+1;
			  mCoupon40.couponnum = ""+num;
		  }
		  
		  if (!coupon9_enabled & coupon9_sys_enabled){
			  int num = Integer.parseInt(mCoupon9.couponnum)+1;
			  mCoupon9.couponnum = ""+num;
		  }
		  
		  // Turns the changed list back into one string, the same value that is sent as "shuoming"
		  // and, on success, stored in myApp.shuoming.
		  String couponstring = myApp.mainActivity.zuhe_couponstring(Coupon_array);
		 
		  // Nothing changes on the App object until the server reports success.
		  updateusercoupon(couponstring);

	  }
	  
	  //更新优惠券到服务器
	  public void updateusercoupon(String couponstring) {
		  // The spinner stays up until one of the response callbacks below dismisses it.
		  hud = KProgressHUD.create(NewCouponActivity.this)
		  .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
		  .setLabel(getString(R.string.Please_Waiting))
		  .setCancellable(true)
		  ;
		  hud.show();
		  AsyncHttpClient client = new AsyncHttpClient();
		  String url = "http://app.example/wenotes/saveusercoupon.php";
		  // The user is identified by myApp.user_areacode and myApp.user_tel, and shuoming carries
		  // the whole coupon string.
		  RequestParams postparams = new RequestParams();
		  postparams.put("areaCode", myApp.user_areacode);
		  postparams.put("tel", myApp.user_tel);
		  postparams.put("appversion", "1.0.1");
		  postparams.put("shuoming", couponstring);
		  
		  Log.w("url", url);
		  //给处理类传参数
		  final String mcouponstring = couponstring;
		  
		  JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		      super.onSuccess(statusCode, headers, response);
		      hud.dismiss();
		      // Every outcome dismisses the spinner and re-enables the title bar's left image view
		      // before anything else.
		      titlebar.mLeftImageView.setEnabled(true);
              // Success needs both HTTP 200 and returnstatus "YES". Any other status or
              // returnstatus shows the failure toast and closes the screen.
              if (statusCode == 200){  
            	  try {
            		  String returnstatus = response.getString("returnstatus");
            		  if(returnstatus.equals("YES")){
            			  //更新成功,更新app的优惠券
            			  myApp.shuoming = mcouponstring;
            			  //重新刷新用户优惠券
     					  Intent intent = new Intent("UserCouponChanged");
     					  intent.putExtra("message", "This is my message UserCouponChanged!");
     					  // myApp.shuoming was set just above, so CouponActivity's receiver,
     					  // rerunning init_coupon, reads the new counts.
     					  LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                   	      //提示修改成功
                   	      AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                   	      builder.setTitle(getString(R.string.notice)); 
                   	      builder.setMessage(getString(R.string.savecouponsuccess));
                   	      builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() 
                   	      { 
                   	         public void onClick(DialogInterface dialog, int whichButton) 
                   	         { 
                   	        	 finish();
                   	         } 
                   	      }); 

                   	    // The dialog cannot be cancelled, so the only way out is the button, which
                   	    // closes this screen.
                   	    builder.setCancelable(false);
                   	    builder.show(); 
            		  }
            		  else{
                   	     Toast.makeText(mContext, getString(R.string.savecouponfailed),Toast.LENGTH_SHORT).show();
                   	     finish();
            		  }
                   	} catch (JSONException e) {
                   	      // Thrown when the reply has no "returnstatus" value; it is handled the
                   	      // same as a refused save.
                   	      Toast.makeText(mContext, getString(R.string.savecouponfailed),Toast.LENGTH_SHORT).show();
                   	      finish();
                   	} 
                }
                else{
             	    Toast.makeText(mContext, getString(R.string.savecouponfailed),Toast.LENGTH_SHORT).show();
             	    finish();
                }
             } 

		    // This overload gets a parsed JSON error body and the one below gets the body as a
		    // string. Both dismiss the spinner, show the failure toast and close the screen.
		    @Override
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		      hud.dismiss();
		      titlebar.mLeftImageView.setEnabled(true);
		      Toast.makeText(mContext, getString(R.string.savecouponfailed),Toast.LENGTH_SHORT).show();
		      finish();
		    }
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String s, Throwable e) {
		      hud.dismiss();
		      titlebar.mLeftImageView.setEnabled(true);
		      Toast.makeText(mContext, getString(R.string.savecouponfailed),Toast.LENGTH_SHORT).show();
		      finish();
		    }
		  };
		  // Returns at once; the handler's callbacks run when the reply or failure arrives.
		  client.post(url,postparams,jsonHttpResponseHandler);
	 }
	  
	  /**
	   * The dialog's single button only dismisses it.
	   */
	  public void displaymsg(String title,String message){
	    Dialog dialog = new AlertDialog.Builder(this)
	        .setTitle(title)
	        .setMessage(message)
	        //确定按钮
	        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {

	                  }
	              })
	            .create();
	          dialog.show();  
	      }
	  
	  /**
	   * The message extra is only logged; the real work is rerunning init_coupon.
	   */
	  private BroadcastReceiver UserQunChanged = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		      String message = intent.getStringExtra("message");
		      Log.w("receiver", "Got message: " + message);
		      //更新优惠券
		      init_coupon();
		    }
		  };	  
	  
	    @Override
	    protected void onDestroy() {
	      // Unregister since the activity is about to be closed.
	      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(UserQunChanged);
	      // Matches the registration in onCreate, so the receiver does not outlive the activity.
	      super.onDestroy();
	    }

	}
