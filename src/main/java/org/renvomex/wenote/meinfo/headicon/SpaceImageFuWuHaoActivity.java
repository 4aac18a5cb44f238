/*
 * Shows a fuwuhao's avatar full screen, zooming it out from the thumbnail rectangle given in the
 * intent extras and back again on Back. The record comes from myApp.userfuwuhao.fuwuhao:
 * read_headicon decodes the headicon blob from its wsfuwuhao row, and if that record's bitmap is
 * still null it calls download_fuwuhao_headicon. Every download callback ends in
 * display_fuwuhao_headicon, which shows the bitmap or a default drawable. Only after a download
 * does display store a full and a 45x45 JPEG in wsfuwuhao and broadcast UserFuwuhaoChanged. The
 * fuwuhao_headicon_is_down_from_web flag carries the download result from the callback to display.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.MainActivity;
import org.renvomex.wenote.R;

//查看服务号头像
public class SpaceImageFuWuHaoActivity extends Activity {
	
	/**
	 * Application object giving access to the database and to the userfuwuhao.fuwuhao record whose
	 * id and bitmap this screen reads and replaces.
	 */
	public App myApp;
	private KProgressHUD hud;
	
	/**
	 * False after read_headicon and true only after a download produced a response with a picture;
	 * it decides whether display saves to the database.
	 */
	public boolean fuwuhao_headicon_is_down_from_web;//服务号的头像是否是从网上下载的	
	
	/**
	 * Thumbnail position and size passed by the caller; missing extras become 0.
	 */
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;

	ZoomImageView imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (App) this.getApplication();
		
		Intent intent = getIntent();
		mLocationX = intent.getIntExtra("locationX", 0);
		mLocationY = intent.getIntExtra("locationY", 0);
		mWidth = intent.getIntExtra("width", 0);
		mHeight = intent.getIntExtra("height", 0);

		imageView = new ZoomImageView(this);
		// Set before transformIn so the zoom starts from where the thumbnail sat.
		imageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		imageView.transformIn();
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		setContentView(imageView);

		// Finishes the activity only when the transform listener reports mode 2.
		imageView.setOnTransformListener(new SmoothImageView.TransformListener() {
			@Override
			public void onTransformComplete(int mode) {
				if (mode == 2) {
					finish();
				}
			}
		});
		
		// Called after setContentView because display needs imageView in place.
		read_headicon();
	}
	
	//读取服务号头像
    public void  read_headicon()
    { 
    	fuwuhao_headicon_is_down_from_web=false;
    	
		
 	   // Rows in wsfuwuhao with this id are all read; the last one whose blob decodes sets the
 	   // bitmap.
 	   String fuwuhaoid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
 	       	  
 	   Cursor cur_userfuwuhao=myApp.database.query("wsfuwuhao", null,
 		      "fuwuhaoid=?",new String[] {fuwuhaoid},
 		       null, null,null,null);
     	

		
		 while (cur_userfuwuhao.moveToNext())
		 {
			 
			 try{
			     // Index 4 of the full row is the blob read here; empty blobs are skipped, and
			     // exceptions from a row are caught and dropped, so the bitmap keeps its prior
			     // value.
			     int length = cur_userfuwuhao.getBlob(4).length;
			     byte[]  photo  = cur_userfuwuhao.getBlob(4);
			     if(length==0||photo==null){}
			     else{
			    	 // Undecodable bytes make BitmapFactory return null, which then leads to the
			    	 // download below.
			    	 myApp.userfuwuhao.fuwuhao.headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			     }		     
			  }catch(Exception ee){}
		 }
		
		if (cur_userfuwuhao!=null)
		 {
			cur_userfuwuhao.close();
		 }
		
		// A bitmap already present on the shared record, even without a database row, skips the
		// download.
		if(myApp.userfuwuhao.fuwuhao.headicon==null)
		{
			 //我手持设备上没有存储服务号的头像去网上下载
			download_fuwuhao_headicon(fuwuhaoid);
		}else{
			//直接显示
			display_fuwuhao_headicon();
		}
    	
    }
    
  //显示服务号头像
    public void display_fuwuhao_headicon()
    {
    	Bitmap headiconimage=null;
  	 
    	// Null here means nothing usable came from the database or the server, so the bundled
    	// fuwuhao default is shown and not saved.
    	if(myApp.userfuwuhao.fuwuhao.headicon==null)
    	{
    		headiconimage = BitmapFactory.decodeResource(getResources(), R.drawable.default_fuwuhao);
    	}
    	else
    	{
    		
    		// True only right after a download; a database hit never rewrites the row or
    		// broadcasts.
    		if(fuwuhao_headicon_is_down_from_web)
     	    {
     	    	ByteArrayOutputStream streamsmall = new ByteArrayOutputStream();
     	    	// Small copy scaled to 45x45, then both copies are compressed as JPEG at quality
     	    	// 50.
     	    	Bitmap btsmall= MainActivity.resizeImage(myApp.userfuwuhao.fuwuhao.headicon, 45, 45);//调用压缩图片函数
     	    	btsmall.compress(Bitmap.CompressFormat.JPEG, 50, streamsmall);
     	    	
     	    	byte[] bytessmall = streamsmall.toByteArray();
         	     	
     	    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	        
    	        myApp.userfuwuhao.fuwuhao.headicon.compress(Bitmap.CompressFormat.JPEG, 50, stream);
     	        byte[] bytes = stream.toByteArray();
     	    	
     	    
          	    try{
          	    String sqlstr="update wsfuwuhao set headicon=?,headiconsmall=? WHERE fuwuhaoid=?";
        	        Object[] car2 = { bytes,bytessmall,myApp.userfuwuhao.fuwuhao.fuwuhaoid};
        	        
        	        // Parameters fill headicon, headiconsmall and fuwuhaoid in that order; a
        	        // failing update is ignored and the broadcast still follows.
        	        myApp.database.execSQL(sqlstr,car2);
        	      	
          	    }catch(SQLException e) {}
          	    
          	  // Notifies in-process listeners of UserFuwuhaoChanged that the stored picture
          	  // changed.
          	  sendUserFuwuhaoChanged(); 
     	    }
     	   
    		headiconimage=myApp.userfuwuhao.fuwuhao.headicon;//直接显示图片
    		
    	}
    	
    	imageView.setImageBitmap(headiconimage);
    	
    	// Scales from 0.5 to 1 about the view's centre in 300 ms with acceleration.
    	ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    	scaleAnimation.setDuration(300);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		
		imageView.startAnimation(scaleAnimation);
    }
    
  //发消息通知服务号已更新
    public void  sendUserFuwuhaoChanged()
    {
        Intent i = new Intent("UserFuwuhaoChanged");
        i.putExtra("message", "This is my message UserFuwuhaoChanged!");
        
        // Delivered through LocalBroadcastManager, so only receivers in this process get it.
        LocalBroadcastManager.getInstance(SpaceImageFuWuHaoActivity.this).sendBroadcast(i);    
    }
    
    //下载服务号头像
    public void download_fuwuhao_headicon(final String fuwuhaoid)
    {
    	// The user can cancel the spinner; the response callbacks dismiss it again and still
    	// display.
    	hud=KProgressHUD.create(SpaceImageFuWuHaoActivity.this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
    			.setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
    		    hud.show();  
		
		final AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
		String url = "http://wenote.example/wenotes/downloadfuwuhaoheadicon.php";
		final RequestParams postparams = new RequestParams();
		// Only the id and a fixed appversion are posted.
		postparams.put("fuwuhaoid", fuwuhaoid);
		postparams.put("appversion", "1.0.1");
		
		// 参数网址,请求参数,异步处理句柄
		 JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			// 异步请求成功后调用的方法
			// statusCode请求的状态码,为200时表示成功
			// headers表示请求的响应
			// errorReponse从服务加载的json对象
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					                JSONObject errorReponse) {
				super.onSuccess(statusCode, headers, errorReponse);
				hud.dismiss();
				// Any other code in the success callback skips parsing and falls through to
				// display.
				if (statusCode == 200) {
					try {
						// Parsing needs returntatus "YES" and a non-empty headicon; a missing key
						// raises a JSONException that is dropped.
						if (errorReponse.getString("returntatus").equals("YES")) {
							
							 if(!errorReponse.getString("headicon").equals("")){
					            	byte[]  mInputBytes;
									
									// Base64 text is decoded with DEFAULT flags, then the bytes
									// are decoded into a bitmap.
									mInputBytes = Base64.decode(errorReponse.getString("headicon"),Base64.DEFAULT);//先进行base64解码
									myApp.userfuwuhao.fuwuhao.headicon= BitmapFactory.decodeByteArray(mInputBytes, 0, mInputBytes.length);//再转化为位图
								   
									// Set even when the decode returned null; display's null check
									// then shows the default and skips the save.
									fuwuhao_headicon_is_down_from_web=true; 
							 }
							
						}
					} catch (JSONException e) {
					}
				} 
				
				display_fuwuhao_headicon();//显示服务号头像
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorReponse) {
				// On either failure overload the spinner closes and the existing or default
				// picture is shown.
				hud.dismiss();
				
				display_fuwuhao_headicon();//显示服务号头像
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
                    String response,Throwable throwable) {
				
				hud.dismiss();
				
				display_fuwuhao_headicon();//显示服务号头像
			}

		};
		// 调用post请求,访问网络
		client.post(url, postparams, jsonHttpResponseHandler);
    	
    	
    }
	
	@Override
	public void onBackPressed() {
		// Back starts the reverse zoom and leaves closing to the listener, so the activity ends
		// only after the zoom-out reports mode 2.
		imageView.setOnTransformListener(new SmoothImageView.TransformListener() {
			@Override
			public void onTransformComplete(int mode) {
				if (mode == 2) {
					finish();
				}
			}
		});
		imageView.transformOut();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// No system exit animation on finish, leaving the view's zoom-out as the only transition.
		if(isFinishing()){
			overridePendingTransition(0, 0);
		}
	}
}
