/*
 * Builds a profile card from the shared App object: the head icon, the nickname and the wshao id.
 * Below them it draws a square QR code of the user ID, with a small logo centred over it.
 * createQRImage draws into an ImageView, and its sweepIV is added to the erweima FrameLayout
 * before the logo, so the logo sits on top. onDestroy empties that frame again.
 */
package org.renvomex.wenote.meinfo;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.createQRImage;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class user_erweimaActivity extends Activity {
	private RoundCornerImageView headicon;
	private TextView maintitle;
	private TextView subtitle;
	private TextView subtitlevalue;
	
	public App myApp;
	private CustomTitleBar titlebar;
	
	/**
	 * Strips only spaces, CR and LF, so a nickname of two spaces and a newline counts as empty,
	 * while tabs and other whitespace remain.
	 */
	public String removeSpaceAndNewline(String str) {
	    return str.replace(" ", "").replace("\r", "").replace("\n", "");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_user_erweima);
			myApp = (App)getApplication();
			
			titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
			titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
				
				@Override
				public void onRightClickListener() { 
					 
				}
				
				@Override
				public void onLeftClickListener() { 
					finish();
				}
			});
			
			headicon = (RoundCornerImageView) findViewById(R.id.mainItemIcon);
			maintitle = (TextView)findViewById(R.id.maintitle);
			subtitle = (TextView)findViewById(R.id.subtitle);
			subtitlevalue = (TextView)findViewById(R.id.subtitlevalue);
			
			// With no cached head icon the default drawable is shown; otherwise the bitmap comes
			// from myApp.headicon's drawable, which must be a BitmapDrawable or the cast throws.
			if(myApp.headicon==null){
				headicon.setImageResource(R.drawable.default_user); 
			}
			else{
				headicon.setImageBitmap(((BitmapDrawable)myApp.headicon.getDrawable()).getBitmap());
			} 
			
			if(myApp.nickname==null||removeSpaceAndNewline(myApp.nickname).length()==0){
				maintitle.setText(getString(R.string.user_not_set)); 
			} else{
				maintitle.setText(myApp.nickname);
			}
			
			subtitle.setText(getString(R.string.wenotesid)+":");
			
			// Unlike the nickname, the id is checked only for null or zero length, so an id of
			// spaces is shown as it is.
			if(myApp.wshao==null||myApp.wshao.length()==0){
				subtitlevalue.setText(getString(R.string.user_not_set));
			} else{
				subtitlevalue.setText(myApp.wshao);
			}			
			
			
			FrameLayout erweima = (FrameLayout) findViewById(R.id.erweima);
			
			ImageView iv = new ImageView(user_erweimaActivity.this);
			float scale = getResources().getDisplayMetrics().density;
			int bg_color = 0xCCE8CF;
			
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int pic_dp_width  = DisplayUtils.px2dip(user_erweimaActivity.this, metric.widthPixels);
			int pic_dp_hight  = DisplayUtils.px2dip(user_erweimaActivity.this, metric.heightPixels);
			
			// the QR code is square, sized to the screen width
			pic_dp_hight = pic_dp_width;
			
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			
			// The QR payload is the fixed prefix, a '$' separator and the user ID, e.g.
			// qrf_add_lianxiren$42 for ID 42.
			String qrstr = "qrf_add_lianxiren" + "$" + myApp.UserID;
			createQRImage mQRcreate = new createQRImage(iv, pic_dp_width, pic_dp_hight, scale, bg_color, qrstr);
			
			// WRAP_CONTENT with centre gravity keeps the QR view at its own size, centred in the
			// frame.
			mQRcreate.sweepIV.setLayoutParams(params); 
			erweima.addView(mQRcreate.sweepIV); 
			
			// Because FrameLayout stacks children in the order they are added, this logo is drawn
			// over the centre of the QR code.
			ImageView logo = new ImageView(user_erweimaActivity.this);
			logo.setBackgroundResource(R.drawable.ipp72); 
			pic_dp_width = 36;
			pic_dp_hight = 36;
			
			// Converts dp to px with rounding: at density 3.0, 36*3+0.5 = 108.5, which the cast
			// truncates to 108 px.
			int pic_px_width = (int) (pic_dp_width * scale + 0.5f);
			int pic_px_hight = (int) (pic_dp_hight * scale + 0.5f);
			
			params = new FrameLayout.LayoutParams(pic_px_width, pic_px_hight);
			params.gravity = Gravity.CENTER;
			logo.setLayoutParams(params);
			erweima.addView(logo);
			
	}
	 
	 @Override
	  protected void onDestroy() {
	      super.onDestroy();
	      Log.w("内存释放onDestroy", "user_erweimaActivity");
	      
	      // Removing the QR and logo views drops the frame's references to them before the
	      // explicit GC request.
	      FrameLayout erweima = (FrameLayout) findViewById(R.id.erweima);
	      erweima.removeAllViews();
	      
	      System.gc();
	        
	  } 
	 
}
