/*
 * Shows the current group's QR code together with its icon, name and the nickname of its qunzhu.
 * It first draws the code with builddate "0", then get_qr_time asks a server for a build date and
 * a validity period. On success place_qr_image redraws the code with that date and start_timer
 * counts the period down. The count runs on a Timer thread and sends messages to a main-thread
 * Handler, which relabels the refresh button each second and re-enables it at zero. Pressing
 * refresh repeats the request. A local "UserQunChanged" broadcast closes the screen, and the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package org.renvomex.wenote.contacts.qunliao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.createQRImage;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class qun_erweimaActivity extends Activity {
	
	public App myApp;
	public Context mcontext;
	
	private CustomTitleBar titlebar;
	
	private RoundCornerImageView headicon;  
    private TextView maintitle; 
    private TextView subtitle;
    private TextView subtitlevalue;
    private  KProgressHUD hud;
    private Timer timer;
    private Button freshButton;
    /**
     * Both are reset to "0" before each request and replaced from a successful response. youxiaoqi
     * must parse as an int when start_timer runs.
     */
    private String builddate;
    private String youxiaoqi;
	/**
	 * Seconds left in the countdown. The timer thread decrements it and the handler reads it.
	 */
	public int myouxiaoqi;
	
	/**
	 * Any "UserQunChanged" broadcast finishes this screen, whatever its message.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	     public void onReceive(Context context, Intent intent) {
	     String message = intent.getStringExtra("message");
	        Log.w("receiver", "Got message: " + message);
	        UserQunChanged();
	     }
	};
	
	/**
	 * Removes only spaces, CR and LF. A name made of those characters alone counts as unset.
	 */
	public String removeSpaceAndNewline(String str) {
    	return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }

    /**
     * Created on the thread that builds the activity, so messages from the timer thread are
     * handled there and may touch views. what 1 shows the seconds left, and what 2 restores the
     * button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 1) {
				String stext = myouxiaoqi+getString(R.string.scanqrcodeshixiao);
				freshButton.setText(stext);
			}
			if(msg.what==2){
				
				String stext = getString(R.string.scanqrcodefresh);
				freshButton.setText(stext);
				freshButton.setTextColor( ConstantClassField.PNWhite);
				freshButton.setBackgroundResource(R.drawable.round_corner_button);
				freshButton.setEnabled(true);
				// Stops further ticks once the countdown has ended.
				if (timer!=null){
					timer.cancel();
				}
			}
			
            super.handleMessage(msg);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qun_erweima);
		
		myApp = (App) getApplication();
		mcontext = this;
		
		titlebar=(CustomTitleBar) findViewById(R.id.id_ctb);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}
			@Override
			public void onRightClickListener() {}
		});
		
		headicon =  (RoundCornerImageView) findViewById(R.id.mainItemIcon);
		maintitle=(TextView)findViewById(R.id.maintitle);
		subtitle=(TextView)findViewById(R.id.subtitle);
		subtitlevalue=(TextView)findViewById(R.id.subtitlevalue);
		
		if (myApp.userqun.qun.qunheadicon==null)  {		
			headicon.setImageResource(R.drawable.qun);
		}else{
			headicon.setImageBitmap(myApp.userqun.qun.qunheadicon);
		}
		
		if ((myApp.userqun.qun.qunname==null) ||(removeSpaceAndNewline(myApp.userqun.qun.qunname).length()==0)){
			maintitle.setText(getString(R.string.user_not_set));
		}else{
			maintitle.setText(myApp.userqun.qun.qunname);
		}
		
		subtitle.setText(getString(R.string.qunzhu)+":");
		      
        Cursor cur=null;
        String qunzhu_nickname="";
        try {
     	        // Looks up the qunzhu's user row. Column 11 is taken by position, so it depends on
     	        // the wsuser column order. A SQLException is swallowed and the nickname stays
     	        // empty.
     	        cur = myApp.database.query("wsuser",
     	                null, "userid=?", new String [] {myApp.userqun.qun.qunzhu}, null, null, null,null);
        	    if (cur.getCount() != 0) {
	                cur.moveToFirst();
	               	qunzhu_nickname = cur.getString(11);
	                }
        	   } catch (SQLException sqle) {}
        // The cursor is closed outside the try, so it is closed whether or not the query threw.
        if (cur!=null)
		{
			cur.close();
		}
        
	    if  ((qunzhu_nickname==null) ||(qunzhu_nickname.length()==0))
	    {
	    	subtitlevalue.setText(getString(R.string.user_not_set));
	    }else{
	    	subtitlevalue.setText(qunzhu_nickname);
	     } 
		
		FrameLayout erweima =(FrameLayout)findViewById(R.id.erweima);
		
		ImageView imageView = new ImageView(this);
        int QRbodyColor = 0xCCE8CF;
        float scale=getResources().getDisplayMetrics().density;
        
        DisplayMetrics metric = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The QR side is set to the screen width in dp, and the height reuses the same value so
        // the code is square.
        int dpwidth = DisplayUtils.px2dip(this, metric.widthPixels);
        DisplayUtils.px2dip(this, metric.heightPixels);
        
        int pic_dp_width  = dpwidth;
        int pic_dp_hight  = pic_dp_width;
               
        // The first code is drawn before any server reply, with builddate "0".
        builddate=  "0";
        youxiaoqi= "0";
        
        FrameLayout.LayoutParams Qrparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Qrparams.gravity=Gravity.CENTER;
       
        // The fields are joined with "$". For example, qunid "7" and qunzhu "15" give
        // "qrf_add_userqun$0$7$15".
        String QRCodeString="qrf_add_userqun"+ "$" +builddate+"$"+myApp.userqun.qun.qunid+"$"+myApp.userqun.qun.qunzhu;
       
        createQRImage QRImage = new createQRImage(imageView,  pic_dp_width,  pic_dp_hight,  scale,  QRbodyColor,QRCodeString);
        QRImage.sweepIV.setLayoutParams(Qrparams);
        erweima.addView(QRImage.sweepIV);
        
        // The logo is added after the code, so the FrameLayout draws it on top, centred.
        ImageView mimageView = new ImageView(this);
        mimageView.setBackgroundResource(R.drawable.ipp72) ;
        
        
         pic_dp_width  = 36;
         pic_dp_hight  = 36;
         
        // dp to px with rounding. 36 dp at density 2.0 gives 72.5, which truncates to 72.
        int pic_px_width =(int) (pic_dp_width * scale + 0.5f);
        int pic_px_hight =(int) (pic_dp_hight * scale + 0.5f);
        
        FrameLayout.LayoutParams logoparams = new FrameLayout.LayoutParams(pic_px_width,pic_px_hight);
        logoparams.gravity=Gravity.CENTER;
        mimageView.setLayoutParams(logoparams);
        
        erweima.addView(mimageView);
        
        freshButton=(Button) findViewById(R.id.freshButton);
        
        // Stays hidden until the first successful reply starts the countdown.
        freshButton.setVisibility(View.INVISIBLE);
        freshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("freshButton","freshButton");
                get_qr_time();
            }
        });
        
        get_qr_time();
        
      //广播处理群信息修改 
  		LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
  	              new IntentFilter("UserQunChanged"));
	}
	
private void UserQunChanged(){
	      	finish();
	}
	
public void place_qr_image(){
	  FrameLayout erweima =(FrameLayout)findViewById(R.id.erweima);	  
	  // Clears the earlier code and logo so that redrawing does not stack views.
	  erweima.removeAllViews();
	  
	  ImageView imageView = new ImageView(this);
      int QRbodyColor = 0xCCE8CF;
      
      float scale=getResources().getDisplayMetrics().density;
      
      DisplayMetrics metric = new DisplayMetrics();
  	  getWindowManager().getDefaultDisplay().getMetrics(metric);
      int dpwidth = DisplayUtils.px2dip(this, metric.widthPixels);
      DisplayUtils.px2dip(this, metric.heightPixels);
      
      int pic_dp_width  = dpwidth;
      int pic_dp_hight  = pic_dp_width;
      
      FrameLayout.LayoutParams Qrparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      Qrparams.gravity=Gravity.CENTER;
     
      String QRCodeString="qrf_add_userqun"+ "$" +builddate+"$"+myApp.userqun.qun.qunid+"$"+myApp.userqun.qun.qunzhu;
     
      createQRImage QRImage = new createQRImage(imageView,  pic_dp_width,  pic_dp_hight,  scale,  QRbodyColor,QRCodeString);
      QRImage.sweepIV.setLayoutParams(Qrparams);
      erweima.addView(QRImage.sweepIV);
      
      ImageView mimageView = new ImageView(this);
      mimageView.setBackgroundResource(R.drawable.ipp72) ;
      
       pic_dp_width  = 36;
       pic_dp_hight  = 36;
       
      int pic_px_width =(int) (pic_dp_width * scale + 0.5f);
      int pic_px_hight =(int) (pic_dp_hight * scale + 0.5f);
      
      FrameLayout.LayoutParams logoparams = new FrameLayout.LayoutParams(pic_px_width,pic_px_hight);
      logoparams.gravity=Gravity.CENTER;
      mimageView.setLayoutParams(logoparams);
      
      erweima.addView(mimageView);
      
      // The countdown starts only after a successful reply has set youxiaoqi.
      start_timer();
}

public void start_timer(){
				// Integer.valueOf throws if the server sent a non-numeric value.
				myouxiaoqi = Integer.valueOf(youxiaoqi);
		        freshButton.setVisibility(View.VISIBLE);
		        freshButton.setBackgroundResource(R.drawable.round_corner_button_grey_1); 
		        freshButton.setTextColor( ConstantClassField.PNDeepGrey);
				// The button stays disabled until the handler gets what 2.
				freshButton.setEnabled(false);
		    	
		    	timer = new Timer();
		    	// There is no initial delay and the period is 1 s, so the first tick decrements at
		    	// once. With youxiaoqi "60", the first tick shows 59, and the 60th tick reaches 0
		    	// and sends what 2.
		    	timer.schedule(new TimerTask() {
		    	@Override
		    	public void run() {
		    	myouxiaoqi=myouxiaoqi-1;
			    	// Only an exact zero ends the countdown.
			    	if (myouxiaoqi!=0){
			    		Message message = new Message();
				        message.what = 1;
				        handler.sendMessage(message);    		
			    	}
			    	else
			    	{
			    		Message message = new Message();
				        message.what = 2;
				        handler.sendMessage(message);
			    	}
		    	}
		    	},0, 1000);
}

public void get_qr_time(){
		builddate=  "0";
	    youxiaoqi= "0";
	    // The back arrow is disabled during the request and re-enabled in each callback.
	    titlebar.mLeftImageView.setEnabled(false);
        hud =  KProgressHUD.create(this)
		.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
		.setLabel(getString(R.string.Please_Waiting))
		.setCancellable(true);
		hud.show(); 

		AsyncHttpClient client = new AsyncHttpClient();
		
		String url= "http://qrservice.example/wenotes/getqrtime.php";
		RequestParams postparams = new RequestParams();
		// The only field posted is a fixed appversion value.
		postparams.put("appversion", "1.0.1");
		
		Log.w("url", url);
		
		JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler() {	 
	        		@Override
	        		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	        		super.onSuccess(statusCode, headers, response);
	        		hud.dismiss();
	        		titlebar.mLeftImageView.setEnabled(true);
	        		if (statusCode==200){
		        		try {
		        			 String returnstatus =  response.getString("returnstatus");
		        			 // Only returnstatus "YES" updates the fields and redraws the code.
		        			 // Any other value, a missing key or a non-200 status only shows a
		        			 // toast.
		        			 if (returnstatus.equals("YES")){

		        				 builddate =  response.getString("builddate");
		        				 youxiaoqi = response.getString("youxiaoqi");
		        				 place_qr_image();
		        			 }
		        			 else
	        				   {
	        				   Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	        				   }
						} catch (JSONException e) {
							Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
						} 
	        		}
	        		else
	        			Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	        		}

	        		@Override
	        			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	        			         hud.dismiss();
	        			         titlebar.mLeftImageView.setEnabled(true);
	        					 Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show(); 
	        		}

	        		@Override 
	        		public void onFailure(
	        				int statusCode,
	        				Header[] headers,
	        				String responseString,
	        				Throwable throwable) {
	        			 hud.dismiss();
	        			 titlebar.mLeftImageView.setEnabled(true);
						 Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show(); 
	        		}                        
		};
	        
		 client.post(url, postparams, jsonHttpResponseHandler); 
				
}
	@Override
	protected void onDestroy() {
		 // Matches the registration in onCreate so the receiver does not outlive the activity.
		 LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		Log.w("内存释放onDestroy", "user_erweimaActivity");
		// Drops the QR and logo image views when the screen is destroyed.
		FrameLayout erweima =(FrameLayout)findViewById(R.id.erweima);
	    erweima.removeAllViews();
		System.gc();
			
	}
	
}
