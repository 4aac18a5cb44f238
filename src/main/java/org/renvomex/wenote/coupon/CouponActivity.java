/*
 * Shows which of three coupon types the user holds and whether a new-coupon entry appears. It
 * combines the coupon list kept on the App object, switch characters in myApp.bak, the
 * registration time and today's day of the month. init_coupon computes the flags and then applies
 * them to the image views. It runs once in onCreate and again on every local "UserCouponChanged"
 * broadcast, so a claim saved in NewCouponActivity refreshes this screen.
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

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Calendar;

import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class CouponActivity extends Activity {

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
	   * Recomputed on every init_coupon call; a coupon flag is true only when its held count is
	   * above zero and its switch character in myApp.bak is "1".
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
	    setContentView(R.layout.activity_coupon);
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
	    
	    // Opens the claim screen; a successful save there broadcasts "UserCouponChanged", which
	    // this activity's receiver turns into a refresh.
	    newcoupon.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View v) {
	             Log.w("新的优惠券被点击了","message");
	             Intent intent = new Intent();
	             intent.setClass(mContext, NewCouponActivity.class);
	             startActivity(intent);
	         }
	     });
	    
	    // Must follow the findViewById calls above, because it sets visibility on those views.
	    init_coupon();
	    
	    LocalBroadcastManager.getInstance(mContext).registerReceiver(UserCouponChanged,
		      new IntentFilter("UserCouponChanged"));
	  }
	  
	  /**
	   * myApp.mainActivity must be set, and its coupon list must hold at least three entries in
	   * the order read below.
	   */
	  private void init_coupon() {
		  
	      boolean is_newuser = false;
	      // Seconds rather than milliseconds, so it can be compared with myApp.zhucedate parsed as
	      // a seconds count.
	      long currentTimes = System.currentTimeMillis()/1000;
	      //如果注册时间在1个月内--免费获取新的优惠券
	      if (myApp.zhucedate != null){
	    	 // 30*24*60*60 = 2592000 seconds; a registration 10 days ago gives 864000, which is
	    	 // not greater, so is_newuser is true. A null zhucedate leaves it false.
	    	 if (currentTimes - Long.parseLong(myApp.zhucedate) > 30*24*60*60){
	   	        is_newuser = false;
	   	     }
	   		 else{
	   			is_newuser = true;
	   		 }
	      }
		  
		  ArrayList<Coupon> Coupon_array = new ArrayList<Coupon>();
		  if (myApp.shuoming == null){
			  Coupon_array = myApp.mainActivity.iniCoupons();
		  }
		  else{
			  Coupon_array = myApp.mainActivity.get_Coupons(myApp.shuoming);
		  }
		  
	      boolean coupon60_sys_enabled = false;
	      // A non-empty bak must be at least 87 characters long or substring throws; a null or
	      // empty bak leaves every switch off and the end day at 5.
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
	    	  // Two characters read as a number: "12" gives end day 12, "00" keeps the default 5,
	    	  // and non-digits throw NumberFormatException.
	    	  String fw_sw = myApp.bak.substring(85,87);  //每月可领取的截止日
	    	  if (Integer.parseInt(fw_sw)>=1) { ling_coupon_end_day = Integer.parseInt(fw_sw);}
	      }
	      
		  // Positions 0, 1 and 2 are taken as the 60, 40 and 9 types; a shorter list throws
		  // IndexOutOfBoundsException.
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
		  
		  // The empty-state image is shown only when no type is both held and switched on.
		  if (coupon60_enabled | coupon40_enabled | coupon9_enabled){
			  nocoupon_enabled = false;
		  }
		  else{
			  nocoupon_enabled = true;
		  }		  
		    
		    Calendar calendar = Calendar.getInstance();
		    // Calendar.DATE is the day of the month, 1 to 31, so only the upper bound limits the
		    // window.
		    int todaynum = calendar.get(Calendar.DATE);
		    
			// The new entry is offered on days 1 to ling_coupon_end_day, or on any day to a new
			// user, and only if some switched-on type is not held. For example, on day 3 with end
			// day 5, a count of 0 for the 60 type with its switch on gives true.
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
		    
	      if ( nocoupon_enabled ){
	    	  nocoupon.setVisibility(View.VISIBLE);
		  }
		  else
		  {
			  nocoupon.setVisibility(View.GONE);
		  }
		  
	      if ( coupon60_enabled ){
	    	  coupon60.setVisibility(View.VISIBLE);
		  }
		  else
		  {
		      coupon60.setVisibility(View.GONE);
		  }
		  
	      if ( coupon40_enabled ){
	    	  coupon40.setVisibility(View.VISIBLE);
		  }
		  else
		  {
		      coupon40.setVisibility(View.GONE);
		  }
	      
	      if ( coupon9_enabled ){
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
	      
	      if ( yhqguize_enabled ){
	    	  yhqguize.setVisibility(View.VISIBLE);
		  }
		  else
		  {
			  yhqguize.setVisibility(View.GONE);
		  }
	  }
	  

	  /**
	   * Refreshes this screen after another activity changes myApp.shuoming; the message extra is
	   * only logged.
	   */
	  private BroadcastReceiver UserCouponChanged = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      String message = intent.getStringExtra("message");
	      Log.w("receiver", "Got message: " + message);
	      //更新优惠券
	      init_coupon();
	    }
	  };	  
	  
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
	  
	    @Override
	    protected void onDestroy() {
	      // Unregister since the activity is about to be closed.
	      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(UserCouponChanged);
	      super.onDestroy();
	    }

	}
