/*
 * Shows a card for the shared myApp.userfuwuhao.fuwuhao object with its head icon, name and owner
 * nickname, followed by a square QR image with a small icon centred over it. The owner's nickname
 * is read from the local wsuser table. A missing name or nickname falls back to the user_not_set
 * string. onDestroy empties the QR frame again.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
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

public class fuwuhao_erweimaActivity extends Activity {
	public App myApp;
	private CustomTitleBar titlebar;
	private RoundCornerImageView headicon;
	private TextView maintitle;
	private TextView subtitlevalue;
	private TextView subtitle;
	
	/**
	 * Removes spaces, carriage returns and line feeds, so a name made only of these counts as
	 * unset.
	 */
	public String removeSpaceAndNewline(String s)
	{
		String temp = s.replace(" ", "");
		temp = temp.replace("\r", "");
		temp = temp.replace("\n", "");
		return temp;	
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao_erweima);
		myApp = (App) getApplication();
		
        titlebar = (CustomTitleBar)  findViewById(R.id.id_ctb);//标题栏 //注意标题栏的id不要写错
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {

			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
			
		});
    	//初始化控件
    	headicon = (RoundCornerImageView) findViewById(R.id.mainItemIcon);
    	maintitle = (TextView) findViewById(R.id.maintitle);
    	subtitle = (TextView) findViewById(R.id.subtitle);
    	subtitlevalue= (TextView) findViewById(R.id.subtitlevalue);
    	
    	if(myApp.userfuwuhao.fuwuhao.headicon == null)
    	{
    		headicon.setImageResource(R.drawable.default_fuwuhao);
    	}
    	else
    	{
    		headicon.setImageBitmap(myApp.userfuwuhao.fuwuhao.headicon);
    	}
    	
    	if(myApp.userfuwuhao.fuwuhao.fuwuhaoname != null && removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.fuwuhaoname).length() != 0)
    	{
    		maintitle.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
    	}
    	else
    	{
    		maintitle.setText(getString(R.string.user_not_set));
    	}
    	subtitle.setText(getString(R.string.fuwuhaozhu) + ":");
    	
    	Cursor cur = null;
    	// Starts empty so that no matching row, a SQLException or a null column all end in the
    	// placeholder below.
    	String qunzhu_nickname = "";
    	try
		{
    		// Looks the owner up by userid using a bound argument, then reads column index 11 of
    		// the first row, which depends on that table's column order.
    		cur = myApp.database.query("wsuser", null, "userid=?",
    				new String[] { myApp.userfuwuhao.fuwuhao.fuwuhaoowner }, null,
    				null, null, null);
    		int columnCount = cur.getCount();
    		if (columnCount != 0)
    		{
    			cur.moveToFirst();
    			qunzhu_nickname = cur.getString(11);
    		}
		}
		catch (SQLException e)
		{
		}
		// Closed after the try block so the cursor is released whether the read succeeded or hit a
		// SQLException.
		if(cur != null)
		{
			cur.close();
		}
    
    	if(qunzhu_nickname == null || qunzhu_nickname.length() == 0)
    	{
    		subtitlevalue.setText(getString(R.string.user_not_set));
    	}
    	else
    	{
    		subtitlevalue.setText(qunzhu_nickname);
    	}
    	
    	FrameLayout erweima = (FrameLayout) findViewById(R.id.erweima);
        ImageView img = new ImageView(this); 
        int colerrongcuo = 0xCCE8CF;//二维码颜色
        float density = getResources().getDisplayMetrics().density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width_px = metric.widthPixels;     // 屏幕宽度（像素）
		int height_px = metric.heightPixels;   // 屏幕高度（像素）
		int width = DisplayUtils.px2dip(this, width_px);
		DisplayUtils.px2dip(this, height_px);
		
		// The QR image is requested as a square whose side is the screen width converted by
		// DisplayUtils.px2dip.
		int pic_dp_width = width; //密度有关
		int pic_dp_hight = pic_dp_width;
		
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT
				);
		params.gravity = Gravity.CENTER;
		
		// The QR content is the fixed prefix, a dollar sign and fuwuhaoid; for example, id 1234
		// gives qrf_add_userfwh$1234.
		StringBuffer QRImage = new StringBuffer("qrf_add_userfwh");
		QRImage.append("$").append(myApp.userfuwuhao.fuwuhao.fuwuhaoid);
		
		createQRImage test = new createQRImage(img, pic_dp_width, pic_dp_hight, density, colerrongcuo, QRImage.toString());
		// Only the view exposed as sweepIV is added, centred in the frame at wrap-content size.
		test.sweepIV.setLayoutParams(params);
		erweima.addView(test.sweepIV);
		
		
		
		ImageView imgwhite = new ImageView(this); 
		imgwhite.setBackgroundResource(R.drawable.ipp72);
		
		int pic_dp_width2 = 36;
		int pic_dp_hight2 = 36;
		// Converts dp to px with rounding: at density 2.0, 36 dp gives 72.5, which truncates to 72
		// px; at density 1.5 it gives 54 px.
		int pic_px_width2 = (int)(pic_dp_width2 * density + 0.5f);
		int pic_px_hight2 = (int)(pic_dp_hight2 * density + 0.5f);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(pic_px_width2, pic_px_hight2);
		params2.gravity = Gravity.CENTER;
		imgwhite.setLayoutParams(params2);
		erweima.addView(imgwhite);	//和上边的二维码图片结合，并居于中间
		
    }
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.w("内存释放onDestroy", "user_erweimaActivity");
		// The frame is looked up again because it is not kept in a field. Both images are removed
		// from it, and System.gc only requests a collection.
		FrameLayout erweima = (FrameLayout) findViewById(R.id.erweima);
		erweima.removeAllViews();
		System.gc();
	}
}
