package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvera.lightguideviewlib.HighLight;
import com.ixvera.lightguideviewlib.position.OnLeftPosCallback;
import com.ixvera.lightguideviewlib.position.OnRightPosCallback;
import com.ixvera.lightguideviewlib.shape.CircleLightShape;
import com.ixvera.lightguideviewlib.shape.RectLightShape;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.utils.SharedPrefsUtil;
import org.renvomex.utils.VehicleEditText;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.UserMsgLogID;
import org.renvomex.wenote.chat.ChatActivity;

public class new_userfuwuhaoActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, JFActionSheetMenu.OnActionSheetItemClickListener, EasyPermissions.PermissionCallbacks 
{	
	public boolean is_new_userfuwuhao = false;
	
	public Context mcontext;
	
	public App myApp;
	public EditText userfuwuhao_name;
	public EditText userfuwuhao_name_text;
	public VehicleEditText userfuwuhao_name_vehicle;
	
	public String zhutiguid_known;
	public TextView fuwuhaohelp;
	
	public String helpguid_known;
	
	public boolean is_geren_fuwuhao;
	public String fwkind;
	public boolean hasFoucs;
	/** 删除按钮的引用 */
	public Drawable mClearDrawable;
		
	private HighLight mHighLight;
	
	public TextView m_fuwuhaoname;
	private KProgressHUD hud;
	private CustomTitleBar titlebar;
	
	private void update_userfuwuhao_name()
	{
		//检测是否是物流，大车，顺风车，出租车，专车，包车
		boolean is_ableenablevehicleedittext = false;
		// The non-short-circuit | runs every equals call, and fwkind must be non-null here. Any of
		// the six kinds allows the vehicle plate editor.
		if(fwkind.equals(getString(R.string.fwh_lahuo))|
		   fwkind.equals(getString(R.string.fwh_dache))|
		   fwkind.equals(getString(R.string.fwh_shunfengche))|
		   fwkind.equals(getString(R.string.fwh_taxi))|
		   fwkind.equals(getString(R.string.fwh_zhuanche))|
		   fwkind.equals(getString(R.string.fwh_baoche)))
		{
			is_ableenablevehicleedittext = true;
		}
		
		boolean vehiclesysableflag = false;
		//检测是否开启了车牌识别
		if ((myApp.bak!=null)&&(myApp.bak.length()>0))
		{
			// Reads the single character at index 88 of myApp.bak; "1" turns plate recognition on.
			// A non-empty bak must be at least 89 characters long, or substring throws.
			if ((myApp.bak.substring(88, 89).equals("1"))) {
				vehiclesysableflag = true;
			}
		}
				
		//如果开启了车牌识别，并且个人服务号，则使用
		if (is_ableenablevehicleedittext&(vehiclesysableflag)&is_geren_fuwuhao) {
			// 使用 车牌号识别
			userfuwuhao_name_text.setVisibility(EditText.GONE);
			userfuwuhao_name_vehicle.setVisibility(EditText.VISIBLE);
			// From here on, userfuwuhao_name points at whichever of the two editors is visible.
			// All listeners below attach only to that one.
			userfuwuhao_name = userfuwuhao_name_vehicle;
		}
		else
		{
			userfuwuhao_name_text.setVisibility(EditText.VISIBLE);
			userfuwuhao_name_vehicle.setVisibility(EditText.GONE);
			userfuwuhao_name = userfuwuhao_name_text;
		}
		// Starts with the keyboard hidden and no focus, so hasFoucs is reset to match.
		userfuwuhao_name_vehicle.hide_SoftInputMethod();
		userfuwuhao_name.clearFocus();
		hasFoucs = false;
		
		userfuwuhao_name.setOnFocusChangeListener(this);
		// addTextChangedListener adds rather than replaces, so each call of this method registers
		// another watcher on the chosen field.
		userfuwuhao_name.addTextChangedListener(this);
		// Places the cursor after any existing text.
		userfuwuhao_name.setSelection(userfuwuhao_name.getText().length());
		
		userfuwuhao_name.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		            if (userfuwuhao_name.getCompoundDrawables()[2] != null) {
		                // 点击右侧删除图标区域时清空输入
		                boolean touchable = event.getX() > (userfuwuhao_name.getWidth()
		                        - userfuwuhao_name.getTotalPaddingRight());
		                if (touchable) {
		                	userfuwuhao_name.setText("");
		                }
		            }
		        }
		        // Returning false lets the normal EditText handling of the touch still run, such
		        // as focus and cursor placement.
		        return false;
			}
		});
		userfuwuhao_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 6 is EditorInfo.IME_ACTION_DONE. The event is null for IME actions and set only
				// for hardware keys, hence the null check before reading the key code.
				if (actionId == 6|| (event != null&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					//点击完成后隐藏键盘
					InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					checkifenablerightbutton();
					return true;
				}
				return false;
			}
		});
		userfuwuhao_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
		// Bounds must be set before the drawable is used as a compound drawable; 50x50 pixels is
		// the icon size.
		mClearDrawable.setBounds(0, 0, 50, 50);
		setClearIconVisible(userfuwuhao_name.getText().length()>0);
		checkifenablerightbutton();		
	}
	public void save_helpguid_known()
	{
	    SharedPrefsUtil.putValue(this, "helpguid_known", helpguid_known);
	}
	public void read_helpguid_known()
	{
		// Defaults to "0" when never saved; clickKnown sets "1" so the guide is not shown again.
		helpguid_known = SharedPrefsUtil.getValue(this, "helpguid_known", null);
		if (helpguid_known==null) {
			helpguid_known = "0";
		}
	}
	private void showGuideView() 
	{
		mHighLight = new HighLight(this);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		// getLanguage gives "zh" for any Chinese locale. That selects the Chinese mask layout;
		// every other language gets the English one.
		if (language.endsWith("zh")) 
		{
			mHighLight.autoRemove(true)
			.intercept(true)			
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()
			.addHighLight(fuwuhaohelp, R.layout.mask_help_guide_layout, new OnLeftPosCallback(1), new RectLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		else
		{
			mHighLight.autoRemove(true)
			.intercept(true)
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()
			.addHighLight(fuwuhaohelp, R.layout.mask_help_guideen_layout, new OnLeftPosCallback(1), new RectLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		mHighLight.show();

	}	
	/**
	 * Public with a View parameter, the form required by an android:onClick handler. The flag is
	 * saved before the overlay is removed.
	 */
	public void clickKnown(View v){//点击知道了  
		helpguid_known = "1";
		save_helpguid_known();
		mHighLight.remove();
    }
	public void save_zhutiguid_known()
	{
	    SharedPrefsUtil.putValue(this, "zhutiguid_known", zhutiguid_known);
	}
	public void read_zhutiguid_known()
	{
		// Same "0"/"1" scheme as helpguid_known, under its own key.
		zhutiguid_known = SharedPrefsUtil.getValue(this, "zhutiguid_known", null);
		if (zhutiguid_known==null) {
			zhutiguid_known = "0";
		}
	}
	private void showGuideView_zhuti() 
	{
		mHighLight = new HighLight(this);
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) 
		{
			mHighLight.autoRemove(true)
			.intercept(true)			
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()			
			.addHighLight(findViewById(R.id.zhutiguide), R.layout.mask_zhuti_guide_layout, new OnRightPosCallback(100), new CircleLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		else
		{
			mHighLight.autoRemove(true)
			.intercept(true)
			.anchor(findViewById(R.id.mLinearLayout_newfwh))
			.enableNext()		
			.addHighLight(findViewById(R.id.zhutiguide), R.layout.mask_zhuti_guideen_layout, new OnRightPosCallback(100), new CircleLightShape())
			.setClickCallback(new HighLight.OnClickCallback() {
				@Override
				public void onClick() {
					mHighLight.remove();
				}
			});
		}
		mHighLight.show();

	}
	public void clickKnown_zhuti(View v){//点击知道了  
		zhutiguid_known = "1";
		save_zhutiguid_known();
		mHighLight.remove();
    }
	
	@SuppressWarnings("deprecation")
	private void set_fuwuhaoname()
	{
		if (is_fuwuhaoowner()) {
			// For the owner, huifulv "1" shows the plain name. Any other value prefixes it with
			// the bracketed userfuwuhaogdwno string.
			if (myApp.userfuwuhao.fuwuhao.huifulv.equals("1")) {
				m_fuwuhaoname.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
			}
			else {
				String _fuwuhaoname = "(" + getString(R.string.userfuwuhaogdwno) + ")";
				_fuwuhaoname = _fuwuhaoname + myApp.userfuwuhao.fuwuhao.fuwuhaoname;
				m_fuwuhaoname.setText(_fuwuhaoname);
			}
			
		}
		else {
			m_fuwuhaoname.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
		}
		
	}
	//服务号信息变更后刷新显示
	private void UserFuwuhaoChanged()
	{
		// In create mode there is no existing service account to refresh.
		if(!is_new_userfuwuhao)
		{
			Log.w("UserFuwuhaoChanged", "new_userfuwuhaoActivity");
			add_fuwuhaologoview();
			update_rz_info();
			display_setting_data();
		}
		
	}	
	public void check_fwh()
	{		
		// The back button stays disabled until a response arrives. Every callback path (success
		// and both onFailure overloads) re-enables it. Cancelling the HUD does not stop the
		// request.
		titlebar.mLeftImageView.setEnabled(false);		
		hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
		hud.show();
		AsyncHttpClient client=new AsyncHttpClient();
		String url = "https://api.example/wenotes/checkfwh.php";
	    RequestParams postparams = new RequestParams();   		    
	    postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
	    postparams.put("appversion", "1.0.1");
		
		
		Log.w("url", url);	    
	    JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler()
	    {
	    	@Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            super.onSuccess(statusCode, headers, response);
	            hud.dismiss();
	            titlebar.mLeftImageView.setEnabled(true);
	            if (statusCode == 200){
	                try {
						String returnstatus = response.getString("returnstatus");						
	    				// Only "YES" opens the chat. Any other status, or a missing key, shows the
	    				// generic network error.
	    				if (returnstatus.equals("YES"))
	    				{
	    					enterfwh();
	    				}
	    				else if(returnstatus.equals("FUWUHAO_NO_EXIST"))
	    				{
	    					// The server echoes the id to delete. All local data for it is removed
	    					// and this screen closes.
	    					String fuwuhaoid = response.getString("fuwuhaoid");
	    					myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
	    					finish();
	    				}
	    				else
	    				{
	    					Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	    				}
					} catch (JSONException e) {
						Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
					} 	                
	            }else
	            {
	            	Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	            }
	        }  
	        @Override    
		    public void onFailure(int statusCode, Header[] headers, Throwable throwable,  
		            JSONObject errorResponse) 
		    {
	        	hud.dismiss();
	        	titlebar.mLeftImageView.setEnabled(true);
	        	Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
		    }
	        @Override
	        public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
	        {
	        	hud.dismiss();
	        	titlebar.mLeftImageView.setEnabled(true);
	        	Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	        }	    	
	    };  
	    client.post(url, postparams, jsonHttpResponseHandler);   
	}
	public void enterfwh()
	{
		Log.w("成功进入服务号", "成功进入服务号");
		myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
		sendmessage();
	}
	
	
	public UserMsgLog getUserMsgLog(UserMsgLogID usermsglogid)
	{
		UserMsgLog usermsglog = null;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null, null, null);			
			while (cur.moveToNext()){
			    usermsglog = new UserMsgLog();
				usermsglog.userid = cur.getString(0);
				usermsglog.chattype = cur.getString(1);
				usermsglog.objname = cur.getString(2);
				usermsglog.objid = cur.getString(3);	
				try {
					// A null blob makes .length throw, and the catch swallows it, so headiconsmall
					// simply stays unset. The same applies to undecodable bytes.
					int len = cur.getBlob(4).length; 
					byte[] photo = cur.getBlob(4);
					if((len != 0) && photo!=null){
						Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
						usermsglog.headiconsmall = bitmap;
					}
				} catch (Exception e) {
				}					
				usermsglog.newnum = cur.getString(5);
				usermsglog.senderid = cur.getString(6);
				usermsglog.sendname = cur.getString(7);
				usermsglog.msg = cur.getString(8);
				usermsglog.builddate = cur.getString(9);
				usermsglog.messagesw = cur.getString(10);	
				usermsglog.zhidingsw = cur.getString(11);	
				usermsglog.msgid = cur.getString(12);
				usermsglog.bak1 = cur.getString(13);	
				usermsglog.bak2 = cur.getString(14);	
				usermsglog.bak3 = cur.getString(15);
				
				try {
					int len = cur.getBlob(16).length; 
					byte[] photo = cur.getBlob(16);
					if((len != 0) && photo!=null){
						Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
						usermsglog.backgroundpic = bitmap;
					}
				} catch (Exception e) {
				}		
				
				usermsglog.msgset = cur.getString(17);
				usermsglog.jiamisw = cur.getString(18);
				usermsglog.miyao = cur.getString(19);
				usermsglog.bak4 = cur.getString(20);	
				usermsglog.bak5 = cur.getString(21);	
				usermsglog.bak6 = cur.getString(22);		
			}
		} catch (SQLException se) {
			
		}
		if(cur!=null)
		{
			cur.close();
		}
		return usermsglog;
	}
	
	//检测msglog是否已经在数据库里面了
	private boolean is_UserMsgLogID_exist(UserMsgLogID usermsglogid)
	{
		// A query error leaves count at 0, so this reports "not present" and the caller inserts a
		// new entry.
		boolean returnbool = true;
		int count = 0;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null, null, null);			
			while (cur.moveToNext()){
				count = count + 1;
			}
		} catch (SQLException se) {
			
		}
		if(cur!=null)
		{
			cur.close();
		}
		
		if (count==0) {
			returnbool = false;
		}
		return returnbool;
	}
	
	private void sendmessage()
	{	
		//不存在时插入表 wsusermsglog 
		
		myApp.usermsglog = null;
		// chattype "3" marks a service-account chat. The lookup and the insert below must use the
		// same value, or an existing entry would not be found.
		UserMsgLogID usermsglogid = new UserMsgLogID();
		usermsglogid.userid =  myApp.UserID;
		usermsglogid.chattype =  "3";
		usermsglogid.objid =  myApp.userfuwuhao.fuwuhao.fuwuhaoid;
		
		if(is_UserMsgLogID_exist(usermsglogid))
		{
			//如果已经存在，则直接从数据库中获取usermsglog			
			myApp.usermsglog = getUserMsgLog(usermsglogid);			
		}
		else
		{
			myApp.usermsglog = new UserMsgLog();
			myApp.usermsglog.userid =  myApp.UserID;
			myApp.usermsglog.chattype = "3";
			myApp.usermsglog.objname =  myApp.userfuwuhao.fuwuhao.fuwuhaoname;
			myApp.usermsglog.objid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
			myApp.usermsglog.newnum = "0";
			myApp.usermsglog.msg = "";
			// builddate is stored as epoch milliseconds in string form.
			myApp.usermsglog.builddate = "" + System.currentTimeMillis();
			myApp.usermsglog.messagesw = "0";
			myApp.usermsglog.zhidingsw = "0";			
			myApp.mainActivity.save_usermsglog(myApp.usermsglog,false);
		}
		//跳转到ChatActivity
		Intent intent = new Intent();		
		//为Intent设置参数
		intent.putExtra("userdata", "");
		intent.setClass(this, ChatActivity.class);
		myApp.is_search_text = false;
		startActivity(intent);  
	}
}
