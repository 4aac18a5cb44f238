/*
 * Shows a settings list for an HTTP link message: a preview icon, a title, a subtitle, a paid
 * switch and a price. onCreate puts default values into shared fields on App, and
 * display_meinfo_data turns those fields into row maps for ChatRtspAdapter. onStart rebuilds the
 * rows each time, so edits made in the editor activities it launches show up on return. Action
 * sheet menus tagged "2" or "3" lead either to picking an icon (EasyImage or a remote download,
 * then the clip activity through myApp.headicontemp) or to previewing the link in
 * PlayMediaActivity or HttpActivity.
 */
package org.renvomex.wenote.chat.camerapusher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chathttp.Chat_HeadIconHttpActivity;
import org.renvomex.wenote.chat.chathttp.Chat_SubTitleActivity;
import org.renvomex.wenote.chat.chathttp.Chat_TitleActivity;
import org.renvomex.wenote.chat.chathttp.HttpActivity;
import org.renvomex.wenote.chat.chathttp.LinkPriceActivity;
import org.renvomex.wenote.chat.chathttp.PlayMediaActivity;
import org.renvomex.wenote.meinfo.headicon.ClipPictureHttpActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

public class ChatRtspActivity extends Activity  implements
JFActionSheetMenu.OnActionSheetItemClickListener{
	
	private CustomTitleBar titlebar;
	public Context mcontext;
	public App myApp;
	
	
	/**
	 * Set to true only while display_meinfo_data is building rows, and back to false when it is
	 * done.
	 */
	public boolean isgettingdata;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * One map per list row, in display order; its index is the row number that gotothesubactivity
	 * receives.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	
	/**
	 * Created again for each download; the download callbacks and the catch block dismiss it.
	 */
	private KProgressHUD hud;
	
	
	
	/**
	 * Makes a new bitmap with the same size and config, fills it with the colour, then draws the
	 * original on top, so transparent pixels come out as the colour. JPEG keeps no alpha, so
	 * without the fill those pixels would not come out as the chosen background.
	 */
	public  static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {    
		Paint paint = new Paint();    
		paint.setColor(color);     
		Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(),orginBitmap.getConfig());
		Canvas canvas = new Canvas(bitmap);     
		canvas.drawRect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight(),paint);     
		canvas.drawBitmap(orginBitmap, 0, 0, paint);    
		return bitmap; 

		} 
	
	 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_chat_rtsp);
			mcontext = this;
			
			titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
			
			
			// Disabling the back image first stops repeated taps from acting again while finish()
			// runs.
			titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
				
				@Override
				public void onLeftClickListener() {
					titlebar.mLeftImageView.setEnabled(false);
					finish();
				}
				
				@Override
				public void onRightClickListener() {
					Log.w("发送","发送");
					Intent data = new Intent();
					// Hands result code 21797 and an empty Intent to the activity that launched
					// this one.
					setResult(21797, data);
					finish();
					
				
				
				}
			});
			titlebar.setRightTextColor(ConstantClassField.PNGreen);
			
			myApp = (App) getApplication();
			
			Handler handler = new Handler();
			// Runs 100 ms later on the main thread, so the default icon (gray background, JPEG
			// quality 50) is stored in myApp.chathttpheadicon after onCreate and the first onStart
			// have returned.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					
					ByteArrayOutputStream streamsmall = new ByteArrayOutputStream();
					Bitmap btsmall = drawBg4Bitmap(Color.parseColor("#D1D1D1"), BitmapFactory.decodeResource(getResources(), R.drawable.morekb_live0));// 画背景
					btsmall.compress(Bitmap.CompressFormat.JPEG, 50, streamsmall);
					myApp.chathttpheadicon = streamsmall.toByteArray();
					
				}
			}, 100);
			// Every new instance puts these defaults back, overwriting earlier values; "0" in
			// chathttppiclinkpaid means the paid switch is off.
			myApp.is_chathttpheadicon_http_ValueChanged = false;
			myApp.chathttptitle = getString(R.string.chathttptitle);
			myApp.chathttpsubtitle = getString(R.string.chathttpsubtitle);

			
			myApp.moreKB_http = getString(R.string.chathttplinkdefault);
			myApp.chathttppiclinkpaid = "0";
			myApp.chathttppiclinkprice = "0";
			
			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_http);
			listItem = new ArrayList<HashMap<String, Object>>(); 
			
			// 上拉刷新
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(
						PullToRefreshBase<ListView> refreshView) {
					
				}
				
			});
			
			//点击列表
			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3){
					
					// The pull-to-refresh header takes position 0, so subtracting 1 gives the
					// index in listItem; for example, a tap on the price row gives arg2 8 and row
					// 7.
					gotothesubactivity(arg2-1);

					
					}
			});
			
			display_meinfo_data();
			
			// Any exception from the EasyImage setup is swallowed. Picked images go to a "WeNotes"
			// folder in the app's external files directory and are also copied to a public
			// location.
			try {
				
			EasyImage.configuration(this)
			.setImagesFolderName("WeNotes")
			.saveInAppExternalFilesDir()
			.setCopyExistingPicturesToPublicLocation(true);

			} catch (Exception e1) {			
			}
			
			
		}
	
	public void diaplay_http_msg(boolean is_free) {
		
		String extrn_name = myApp.moreKB_http.substring(myApp.moreKB_http.lastIndexOf(".")+1);
		String fileName=myApp.moreKB_http.substring(0, myApp.moreKB_http.lastIndexOf("."));
		String mUrl_free = fileName+"_free."+extrn_name;
		
		
		 String VIDEO_EXTENSIONS = "*.3g2 *.3gp *.3gp2 *.3gpp *.amv *.asf *.avi *.bik *.bin *.divx *.drc *.dv *.f4v *.flv *.gvi *.gxf *.iso *.m1v *.m2v *.m2t *.m2ts *.m4v *.mkv *.mov *.mp2 *.mp4 *.mp4v *.mpe *.mpeg *.mpeg1 *.mpeg2 *.mpeg4 *.mpg *.mpv2 *.mts *.mxf *.mxg *.nsv *.nuv *.ogg *.ogm *.ogv *.ps *.rec *.rm *.rmvb *.rpl *.thp *.tod *.ts *.tts *.txd *.vob *.vro *.webm *.wm *.wmv *.wtv *.xesc *.sdp";
		 
		 String AUDIO_EXTENSIONS = "*.3ga *.669 *.a52 *.acc *.ac3 *.adt *.adts *.aif *.aiff *.amr *.aob *.ape *.awb *.caf *.dts *.flac *.it *.kar *.m4a *.m4b *.m4p *.m5p *.mid *.mka *.mlp *.mod *.mpa *.mp1 *.mp2 *.mp3 *.mpc *.mpga *.mus *.oga *.ogg *.oma *.opus *.qcp *.ra *.rmi *.s3m *.sid *.spx *.thd *.tta *.voc *.vqf *.w64 *.wav *.wma *.wv *.xa *.xm";
		                                                                                                                  
		 // contains() tests for a substring anywhere in the list, not for a whole "*.ext" entry,
		 // so a short extension such as "m" or "a" also matches.
		 Boolean playaudio = (AUDIO_EXTENSIONS.contains(extrn_name));                                                                     
		 Boolean playvideo = (VIDEO_EXTENSIONS.contains(extrn_name));                                                                    

		 // Both branches build the same extras and differ only in target: PlayMediaActivity for
		 // media extensions, HttpActivity for everything else. is_free true sends moreKB_http
		 // unchanged, and false sends the "_free" variant.
		 if (playvideo || playaudio) {
				Intent i = new Intent();
				i.putExtra("mtitle", myApp.chathttptitle);
				if (is_free) {
					i.putExtra("mUrl", myApp.moreKB_http);
				} else {
					i.putExtra("mUrl", mUrl_free);
				}
				
				i.setClass(ChatRtspActivity.this, PlayMediaActivity.class);
				startActivity(i);			 
		 } else {
				Intent i = new Intent();
				i.putExtra("mtitle", myApp.chathttptitle);
				if (is_free) {
					i.putExtra("mUrl", myApp.moreKB_http);
				} else {
					i.putExtra("mUrl", mUrl_free);
				}
				
				i.setClass(ChatRtspActivity.this, HttpActivity.class);
				startActivity(i);			 
			 
		 }
		
	}
	
	/**
	 * row is a listItem index, not a TagID; the two match only for indexes 0 to 4. Index 7 holds
	 * the price row (TagID "8"), and index 6 holds the switch row (TagID "7").
	 */
	public void gotothesubactivity(int row) {
		
		if (row == 1) {
			if (myApp.chathttppiclinkpaid.equals("1")  ) {
			}
			
		}
		
		if (row == 3) {
			Intent i = new Intent();
			i.putExtra("userdata", "");
			i.setClass(ChatRtspActivity.this, Chat_TitleActivity.class);
			startActivity(i);
		}
		
		
		if (row == 4) {
			Intent i = new Intent();
			i.putExtra("userdata", "");
			i.setClass(ChatRtspActivity.this, Chat_SubTitleActivity.class);
			startActivity(i);
		}
		
		if (row == 7) {
			// While the paid switch value is "0", the price editor does not open and a notice
			// dialog explains why.
			if (myApp.chathttppiclinkpaid.equals("0")) {
				String mtitle = getString(R.string.notice);
				String mmsg = getString(R.string.fufeilinkpricehint);
				displaymsg(mtitle, mmsg);
				
				
			} else {
				Intent i = new Intent();
				i.putExtra("userdata", "");
				i.setClass(ChatRtspActivity.this, LinkPriceActivity.class);
				startActivity(i);
			}
		}
		
	}
	
	/**
	 * Removes only spaces, CR and LF; tabs and other whitespace remain. Callers use it to treat a
	 * value made only of spaces and line breaks as unset.
	 */
	public String removeSpaceAndNewline(String str) {  
	    str = str.replace(" ", "");  
	    str = str.replace("\r", "");  
	    str = str.replace("\n", "");   
	    return str;  
	}
	
	/**
	 * Appends eight rows to listItem without clearing it first, so callers must clear it
	 * themselves, as onStart does. Each map gives a LayoutID for the row plus pairs of view id and
	 * value, and every call sets a fresh adapter on the list.
	 */
	public void display_meinfo_data() {
		
		
		isgettingdata = true;
		
		/**分组示例数据***/
		HashMap<String, Object> mapgroup0 = new HashMap<String, Object>();
		mapgroup0.put("TagID", "0");
		mapgroup0.put("LayoutID", R.layout.meinfo_divider_item);
		mapgroup0.put("maintitle_View_ID", R.id.maintitle);
		mapgroup0.put("maintitle_View_value",  " ");
		listItem.add(mapgroup0);
		
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("TagID", "1");
		map1.put("LayoutID", R.layout.rtsp_header_item);
		
		map1.put("maintitle_View_ID", R.id.maintitle);
		map1.put("maintitle_View_value",  getString(R.string.chathttppreview));
		
		map1.put("subtitle_View_ID", R.id.subItemIcon);
		map1.put("subtitle_View_value",  "headicon");
		
		map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
		map1.put("ItemRightarrow_View_value",  R.drawable.icon_right);
		listItem.add(map1);
		
		HashMap<String, Object> mapgroup2 = new HashMap<String, Object>();
		mapgroup2.put("TagID", "2");
		mapgroup2.put("LayoutID", R.layout.meinfo_divider_item);
		mapgroup2.put("maintitle_View_ID", R.id.maintitle);
		mapgroup2.put("maintitle_View_value",  " ");
		listItem.add(mapgroup2);
		
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("TagID", "3");
		map3.put("LayoutID", R.layout.meinfo_value_item);
		
		map3.put("maintitle_View_ID", R.id.maintitle);
		map3.put("maintitle_View_value",  getString(R.string.chathttptitle));
		
		map3.put("subtitle_View_ID", R.id.subtitle);
		
		// A title that is null or made only of spaces and line breaks shows the user_not_set text
		// instead.
		if (myApp.chathttptitle == null || removeSpaceAndNewline(myApp.chathttptitle).length() == 0) {
			map3.put("subtitle_View_value", getString(R.string.user_not_set));
		} else {
			map3.put("subtitle_View_value",  myApp.chathttptitle);
		}
		
		map3.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
		map3.put("ItemRightarrow_View_value",  R.drawable.icon_right);
		listItem.add(map3);
		
		
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("TagID", "4");
		map4.put("LayoutID", R.layout.meinfo_value_item);

		map4.put("maintitle_View_ID", R.id.maintitle);
		map4.put("maintitle_View_value", getString(R.string.chathttpsubtitle));
		
		map4.put("subtitle_View_ID", R.id.subtitle);
		
		if (myApp.chathttpsubtitle == null || removeSpaceAndNewline(myApp.chathttpsubtitle).length() == 0) {
			map4.put("subtitle_View_value", getString(R.string.user_not_set));
		} else {
			map4.put("subtitle_View_value",  myApp.chathttpsubtitle);
		}
		
		
		map4.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
		map4.put("ItemRightarrow_View_value",  R.drawable.icon_right);
		listItem.add(map4);
		
				
		HashMap<String, Object> mapgroup6 = new HashMap<String, Object>();
		mapgroup6.put("TagID", "6");
		mapgroup6.put("LayoutID", R.layout.meinfo_divider_item);
		mapgroup6.put("maintitle_View_ID", R.id.maintitle);
		mapgroup6.put("maintitle_View_value",  " ");
		listItem.add(mapgroup6);
		
		HashMap<String, Object> map7 = new HashMap<String, Object>();
		map7.put("TagID", "7");
		map7.put("LayoutID", R.layout.linkpaid_switch_item);
		map7.put("maintitle_View_ID", R.id.maintitle);
		map7.put("maintitle_View_value",  getString(R.string.chathttppiclinkpaid));
		
		
		map7.put("subtitle_View_ID", R.id.subtitle);
		map7.put("subtitle_View_value",   " ");
		map7.put("ItemSwitch_View_ID", R.id.ItemSwitch);
		// The switch gets the string "0" or "1" straight from App, not a boolean.
		map7.put("ItemSwitch_View_value",  myApp.chathttppiclinkpaid);
		listItem.add(map7);
		
		HashMap<String, Object> map8 = new HashMap<String, Object>();
		map8.put("TagID", "8");
		map8.put("LayoutID", R.layout.linkprice_value_item);

		map8.put("maintitle_View_ID", R.id.maintitle);
		map8.put("maintitle_View_value", getString(R.string.chathttppiclinkprice));
		map8.put("subtitle_View_ID", R.id.subtitle);
		
		// Shows the price string followed by a space and the vip1yuan text, e.g. "0 " plus that
		// text.
		map8.put("subtitle_View_value",  myApp.chathttppiclinkprice+" "+getString(R.string.vip1yuan));
		
		
		map8.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
		map8.put("ItemRightarrow_View_value",  R.drawable.icon_right);
		listItem.add(map8);
		
		
		
		
		
		ChatRtspAdapter listItemAdapter = new ChatRtspAdapter(this,listItem);
		
		// The adapter gets references to App and to this activity so that its rows can reach both.
		listItemAdapter.myApp= (App) getApplication(); 
		listItemAdapter.mChatRtspActivity =this;
		
		// 绑定数据和动态创建的组件( getListView() )
		mPullRefreshListView.setAdapter(listItemAdapter);
		
		isgettingdata = false;
		
	}
	@Override
	public void onStart(){
		super.onStart();	
		
		// Clearing before the rebuild is required because display_meinfo_data only appends;
		// without it, rows would double each time the activity returns to the foreground.
		listItem.clear();
		display_meinfo_data();
		
		
		boolean mValueChanged = myApp.is_chathttpheadicon_http_ValueChanged;
		// Downloads only when a remote icon URL is set and flagged as changed. The single &
		// evaluates both sides, which makes no difference here because neither side has side
		// effects.
		if (myApp.chathttpheadicon_http != null & mValueChanged) {
			download_chathttpheadicon();
			// The flag is cleared as soon as the asynchronous request starts, so a quick stop and
			// restart does not download the icon twice.
			myApp.is_chathttpheadicon_http_ValueChanged = false;
		}
		
		
	}
	
	
	/**
	 * Fetches myApp.chathttpheadicon_http while showing a cancellable determinate progress HUD. On
	 * success it puts the decoded image into myApp.headicontemp and opens the clip activity.
	 */
	public void download_chathttpheadicon() {
		hud = KProgressHUD.create(ChatRtspActivity.this)  
		.setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)  
		.setLabel(getString(R.string.Please_Waiting))  
		.setMaxProgress(100)

		.setCancellable(true) ; 
		hud.show();
		

		AsyncHttpClient client = new AsyncHttpClient();
		String url = myApp.chathttpheadicon_http;
		try {
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {	
					
					hud.dismiss();
					myApp.is_chathttpheadicon_http_ValueChanged = false;
					BitmapFactory bitmapfactory = new BitmapFactory();
					Bitmap bitmap = bitmapfactory.decodeByteArray(arg2, 0, arg2.length);
					myApp.headicontemp.setImageBitmap(bitmap);
					display_clipview();
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

					hud.dismiss();
					
					myApp.is_chathttpheadicon_http_ValueChanged = false;
					// Clearing the URL as well as the flag means later onStart calls will not try
					// to download it again.
					myApp.chathttpheadicon_http = null;
					String mtitle = getString(R.string.notice);
					String mmsg = getString(R.string.chathttppiclinkfailed);
					displaymsg(mtitle, mmsg);
					

				}

				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
					// Turns the byte counts into a percentage for the HUD; for example, 512 of
					// 2048 bytes gives 0.25 × 100 = 25.
					int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
					// 此处进度条
					hud.setProgress(count);
					Log.e("下载 Progress>>>>>", bytesWritten + " / " + totalSize);

				}

 
				
				@Override  
				public void onRetry(int retryNo){  
				// called when request is retried  
					super.onRetry(retryNo);
 
				}

			});
		} catch (Exception e1) {
			
			// Handles exceptions thrown by client.get itself before any callback runs; it shows
			// the same notice as onFailure but leaves the URL in place.
			hud.dismiss();
			String mtitle = getString(R.string.notice);
			String mmsg = getString(R.string.chathttppiclinkfailed);
			displaymsg(mtitle, mmsg);
			
		}


	}
	
	
	/**
	 * The OK button's listener does nothing; the dialog closes because AlertDialog buttons dismiss
	 * it after the click.
	 */
	public void displaymsg(String mtitle, String mmsg) {
		Dialog alertDialog = new AlertDialog.Builder(this).
		        setTitle(mtitle).
		        setMessage(mmsg).
		        setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                
		            }
		        }).
		        create();
		alertDialog.show();
		
	}
	
	
	public void setHttpHeadIcon() {
		
		// Opens the action sheet tagged "2", which offers the icon sources.
		showMenu(8, false, "2", null);
		
	}
	
	
	/**
	 * mapgroup_ID selects both the items and the title: "2" offers camera/album or a picture link,
	 * and "3" offers paid or free content with the current price formatted into the title. The
	 * title is set only when ntitle >= 0, and the tag stored on the menu is what onItemClick and
	 * onCanceClick use to route the click.
	 */
	public void showMenu(int ntitle, boolean isCuston, String mapgroup_ID, Object userchatmsg) {

		JFActionSheetMenu menu = new JFActionSheetMenu(ChatRtspActivity.this, ntitle);
		menu.setUseCustonStyle(isCuston);//使用自定义样式开关
		menu.setTitleBg(R.drawable.as_other_bt_bg);//设置自定义的标题背景
		menu.setItemBg(R.drawable.btn_style_one_normal);//设置自定义的菜单item背景
		menu.setCancelBg(R.drawable.as_cancel_bt_bg);//设置自定义的取消按钮背景

		menu.setItemsTextClolor(ConstantClassField.PNGreen);//默认菜单item字体颜色
		if(isCuston)//自定义样式
			menu.setItemsTextClolor(ConstantClassField.PNGreen);//设置自定义样式的菜单item字体颜色

		menu.setCancelButtonTextAndColor(getString(R.string.cancel),ConstantClassField.PNBlue);//设置取消按钮文本和字体颜色

		if(ntitle>=0) {
			
		   if (mapgroup_ID.equals("2")) {
			   menu.setTitleButtonTextAndColor(getString(R.string.chathttpchoosesource),ConstantClassField.PNButtonGrey);//设置title按钮文本和字体颜色
		   }
		   
		   if (mapgroup_ID.equals("3")) {

			   menu.setTitleButtonTextAndColor(String.format(getString(R.string.mn_pricelink), myApp.chathttppiclinkprice),Color.GRAY);//设置title按钮文本和字体颜色
		   }
		}

		
		if (mapgroup_ID.equals("2")) {
			menu.addItems(getString(R.string.chathttpcameraalbum),getString(R.string.chathttppic));
		}
		if (mapgroup_ID.equals("3")) {
			menu.addItems(getString(R.string.mn_paidlink),getString(R.string.mn_freelink));
		}

		menu.setItemClickListener(ChatRtspActivity.this);//设置监听器
		menu.setCancelableOnTouchMenuOutside(true);//设置点击菜单外部，菜单是否会消失
		menu.tag = mapgroup_ID;
		menu.showMenu();//显示出菜单	

	}
	
	
	@Override
	public void onItemClick(JFActionSheetMenu actionsheet, View v, int which) {

		// With tag "2", item 0 opens the EasyImage chooser, whose result arrives in
		// onActivityResult, and item 1 opens Chat_HeadIconHttpActivity to enter a picture link.
		if (actionsheet.tag.equals("2")) {
			Log.w("确定", "="+which);
			if (which== 0) {
				EasyImage.openChooser(ChatRtspActivity.this, getString(R.string.Pick_source), true);

			}
			if (which== 1) {
				httppic();	
			}	
		}
		
		if (actionsheet.tag.equals("3")) {
			Log.w("作者的视频","作者的视频");
			Log.w("确定", "="+which);
			// With tag "3", item 0 previews the unchanged URL and item 1 previews the "_free" URL.
			if (which== 0) {
				Log.w("付费内容","付费内容");
				diaplay_http_msg(true);	
			}	
			if (which== 1) {
				Log.w("免费试看","免费试看");
				diaplay_http_msg(false);	
			}	
		}
	}
	
	@Override
	public void onCanceClick(JFActionSheetMenu actionsheet, View v) {
		
		if (actionsheet.tag.equals("2")) {
			Log.w("取消","取消");
		}
		if (actionsheet.tag.equals("3")) {
			Log.w("作者的视频取消","作者的视频取消");
		}
	}
	
	public void httppic() {
		Intent i = new Intent();
		i.putExtra("userdata", "");
		i.setClass(ChatRtspActivity.this, Chat_HeadIconHttpActivity.class);
		startActivity(i);	
		
	}
	
	/**
	 * EasyImage gets every activity result and calls back only for its own requests. A picked file
	 * is decoded into myApp.headicontemp before the clip activity opens, the same hand-off that
	 * the download path uses.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		EasyImage.handleActivityResult(requestCode, resultCode, data, ChatRtspActivity.this, new DefaultCallback() {
			@Override
			public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
				System.out.println("头像文件error");
			}

			@Override
			public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
				System.out.println(imageFile.toString()+"头像文件");
				
				Bitmap bm = BitmapFactory.decodeFile(imageFile.toString());
				myApp.headicontemp.setImageBitmap(bm);
				display_clipview();					
			}

			@Override
			public void onCanceled(EasyImage.ImageSource source) {
				System.out.println("头像文件Cancel");
				// A camera capture that is cancelled can still leave a photo file, so that file is
				// deleted here.
				if(source == EasyImage.ImageSource.CAMERA) {
					File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ChatRtspActivity.this);
					if (photoFile != null) {
						photoFile.delete();
					}
					
					
				}

			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// Removes the EasyImage configuration set up in onCreate before the activity is torn down.
		EasyImage.clearConfiguration(this);
		super.onDestroy();
	}
	
	/**
	 * The "userdata" extra is empty, so the image reaches ClipPictureHttpActivity only through
	 * myApp.headicontemp; callers set that ImageView before calling this method.
	 */
	public void display_clipview() {
		Intent i = new Intent();
		i.putExtra("userdata", "");
		i.setClass(ChatRtspActivity.this, ClipPictureHttpActivity.class);
		startActivity(i);		

		
	}
	
}
