/*
 * Shows the profile of the contact held in myApp.sm_temp as a list of row maps rendered by
 * add_DetailinfoAdapter, with a footer holding a send-message button and a delete-or-add button.
 * onCreate aliases that model into sm and reads the local wsaddressbooks table to decide the
 * footer label and which buttons are enabled; onStart then rebuilds the rows, so onCreate must run
 * first. Deleting posts to the server and, only on a "YES" reply, removes local rows and
 * broadcasts "ContactsChanged", which this same activity receives and answers by finishing. Adding
 * first asks the server whether the phone number exists and then opens addfriendyanzhengActivity.
 * Permission checks and action-sheet clicks come back through the shared mListener and menu.tag
 * fields.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.UserMsgLogID;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.contacts.SortModel;

public class add_DetailinfoActivity extends Activity 
				implements JFActionSheetMenu.OnActionSheetItemClickListener,
						   EasyPermissions.PermissionCallbacks{
	/**
	 * Callback run once every requested permission is held.
	 */
	public interface CheckPermListener{
		public void superPermission();
	}
	/**
	 * Kept so the asynchronous grant path can call the listener later; each checkPermission call
	 * replaces it.
	 */
	private CheckPermListener mListener;
	/**
	 * If all permissions are already held the listener runs at once; otherwise a request with code
	 * 123 is made, resString supplies the rationale text, and the listener runs later from
	 * onPermissionsAllGranted.
	 */
	public void checkPermission(CheckPermListener listener, int resString, String... mPerms){
		mListener=listener;
		if(EasyPermissions.hasPermissions(this, mPerms)){
			if(mListener!=null){
				mListener.superPermission();
			}
		}else{
			EasyPermissions.requestPermissions(this, getString(resString), 123,	mPerms);
			
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the system result to EasyPermissions, which calls the PermissionCallbacks methods
		// below on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		//不处理
	}

	@Override
	public void onPermissionsAllGranted() {
		if(mListener!=null){
			mListener.superPermission();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// On denial the listener is not called; EasyPermissions is given the perm_tip text and the
		// setting and cancel labels for its never-ask-again handling.
		EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
				getString(R.string.perm_tip),
				R.string.setting,
				R.string.cancel, null, perms);
	}
	/**
	 * Holds only the most recent action sheet; showMenu builds a new one every time.
	 */
	private JFActionSheetMenu menu = null;
	/**
	 * The tag picks the sheet: "1" is the confirmation using the blacklisthelp text, "2" the
	 * contact delete confirmation. A title is added only when style is 0 or more, and the tag is
	 * copied to menu.tag so the click callbacks know which sheet answered.
	 */
	public void showMenu(int style,boolean IsCuston,String tag) {
		menu = null;
		menu = new JFActionSheetMenu(this,style);		
		menu.setUseCustonStyle(IsCuston);
		menu.setTitleBg(R.drawable.as_other_bt_bg);
		menu.setItemBg(R.drawable.btn_style_one_normal);
		menu.setCancelBg(R.drawable.as_cancel_bt_bg);
		menu.setItemsTextClolor(Color.RED);
		if(IsCuston){
			menu.setItemsTextClolor(Color.RED);
		}
		menu.setCancelButtonTextAndColor(getString(R.string.cancel), ConstantClassField.PNBlue);
		if(style>=0){
			if(tag.equals("1")){
				menu.setTitleButtonTextAndColor(getString(R.string.blacklisthelp),Color.GRAY);
			}
			if(tag.equals("2")){
				// The nickname is wrapped in single quotes between two strings, e.g. nickname Ann
				// gives deletlianxirenhelpa + 'Ann' + deletlianxirenhelpb; sm must already be set
				// by onCreate.
				menu.setTitleButtonTextAndColor(getString(R.string.deletlianxirenhelpa)+"'"+this.sm.nickname+"'"+getString(R.string.deletlianxirenhelpb),Color.GRAY);
			}
		}		
		if(tag.equals("1")){
			menu.addItems(getString(R.string.sure));
		}
		if(tag.equals("2")){
			menu.addItems(getString(R.string.deletlianxirencontact));
		}
		menu.setItemClickListener(this);
		menu.setCancelableOnTouchMenuOutside(true);
		menu.tag=tag;
		menu.showMenu();
	}
	/**
	 * Each sheet has one item, so itemPosition is not looked at and only the tag decides the
	 * action.
	 */
	@Override
	public void onItemClick(JFActionSheetMenu menu, View v, int itemPosition) {
		if(menu.tag.equals("1")){
			// Only the field changes here; no request or database write is made.
			this.lianxirentype="3";   //黑名单
		}
		if(menu.tag.equals("2")){
			delete_lian_xi_ren();
		}
	}

	@Override
	public void onCanceClick(JFActionSheetMenu menu, View v) {
		if(menu.tag.equals("1")){
			switchView.toggleSwitch(false);
			this.lianxirentype="0";
		}
		if(menu.tag.equals("2")){
			
		}
	}
	/**
	 * Row maps for the list, cleared and rebuilt on every onStart.
	 */
	ArrayList<HashMap<String, Object>> detaillistItem ;  
	/**
	 * True while display_detail_data builds the rows; row clicks are ignored during that time.
	 */
	public boolean isgettingdata;
	
	private CustomTitleBar titlebar;
	private ListView mListView;
	private Button sendmessage_button;
	private Button deletlianxiren_button;
	
	/**
	 * Set by check_if_lianxiren; selects whether the footer button deletes or adds.
	 */
	public boolean is_lianxiren;
	/**
	 * Any row for the pair (myApp.UserID, sm.userid) counts, whatever its lianxirentype.
	 */
	public void check_if_lianxiren(){
		Cursor stmt = null;
		int num=0;
		stmt = myApp.database.query("wsaddressbooks",null,"userid=? and lianxirenuserid=?",new String[] {myApp.UserID,sm.userid},null,null,null,null);
		num=stmt.getCount();
		stmt.close();
		if(num==0){
			is_lianxiren=false;
		}else{
			is_lianxiren=true;
		}
	}
	/**
	 * Like check_if_lianxiren but matches only lianxirentype "0"; a row with type "3" makes the
	 * person a contact yet returns false here.
	 */
	public boolean check_if_sendmsg(){  //查看我是否可以给他发消息,以我的contacts表为准
		Cursor stmt = null;
		int num=0;
		stmt = myApp.database.query("wsaddressbooks",null,"userid=? and lianxirenuserid=? and lianxirentype=?",new String[] {myApp.UserID,sm.userid,"0"},null,null,null,null);
		num=stmt.getCount();
		stmt.close();
		if(num==0){
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailinfo);
		this.mcontext=this;
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {
		
			}
			
			@Override
			public void onLeftClickListener() {
				onBackPressed();
			}
		});
		// myApp must be set before trytoread_headicon, which reads myApp.sm_temp and
		// myApp.database.
		myApp = (App) getApplication();
		trytoread_headicon();
		// sm is the same object as myApp.sm_temp, so the head icon just loaded is visible through
		// sm.
		sm = myApp.sm_temp;
		lianxirentype=sm.lianxirentype;
		
		this.mListView=(ListView)findViewById(R.id.list_detail);
		View footerView=LayoutInflater.from(this).inflate(R.layout.detail_footer, null);
		// Added as not selectable, so taps on the footer area do not reach the list's item click
		// listener.
		mListView.addFooterView(footerView,null,false);
		 
		sendmessage_button=(Button)footerView.findViewById(R.id.sendmessage_Button);
		deletlianxiren_button=(Button)footerView.findViewById(R.id.deletlianxiren_Button);
		
		check_if_lianxiren();
		if(is_lianxiren){
			deletlianxiren_button.setText(getString(R.string.deletlianxiren));
		}else{
			deletlianxiren_button.setText(getString(R.string.addtocontacts));
		}
		
		// True when the profile shown is the signed-in user's own.
		boolean Isminefriend=myApp.UserID.equals(sm.userid);

		// The non-short-circuit | evaluates all three operands, so the check_if_sendmsg query
		// always runs; sending is disabled for a non-contact, for oneself, or for a contact whose
		// type is not "0".
		if(!is_lianxiren | Isminefriend | ! check_if_sendmsg() ){
			sendmessage_button.setEnabled(false); 
			sendmessage_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));
		}
		
		// On one's own profile the delete/add button is disabled as well.
		if(myApp.UserID.equals(sm.userid)) {
			deletlianxiren_button.setEnabled(false); 
			deletlianxiren_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));
		}
		
		
			sendmessage_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w("发消息被点击了","sendmessage");
				sendmessage();
			};
		});
		
		deletlianxiren_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w("删除被点击了","deletlianxiren");
				// A contact gets the tag "2" delete confirmation with style 8; anyone else goes to
				// the server phone-number lookup.
				if(is_lianxiren){
					showMenu(8, false,"2");
				}else{
					check_tel_num(sm);
				}
			};
		});
		
		
		detaillistItem = new ArrayList<HashMap<String, Object>>(); 
		
		// Row taps are forwarded only when the rows are not being rebuilt.
		this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			  
			  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
				  if(!isgettingdata){
					  gotothesubactivity(arg2);
				  }
			   }  
			  });    
		
		
		  //注册广播
		  LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver, new IntentFilter("ContactsChanged"));
		  // Both receivers are unregistered in onDestroy through the same mcontext;
		  // "ContactsChanged" is also sent by this activity after a local delete, so it closes
		  // itself then too.
		  LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));

		
	}
	
	 /**
	  * Any "FinishActivity" broadcast closes the screen; the extra message is only logged.
	  */
	 private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		      // Get extra data included in the Intent
		      String message = intent.getStringExtra("message");
		      Log.w("receiver", "Got message: " + message);
		      finish();
		    }
	};
	
	  // 修改联系人信息
	  private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    // Any "ContactsChanged" broadcast closes the screen through ContactsChanged(), so stale
	    // contact data is never left showing.
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // Get extra data included in the Intent
	      String message = intent.getStringExtra("message");
	      Log.w("receiver", "Got message: " + message);
	      ContactsChanged();
	    }
	  };
	  
	/**
	 * Columns are read by index 0 to 22, so this depends on the column order of wsusermsglog. With
	 * several matches the last row wins; with none, or on SQLException, null is returned.
	 */
	public UserMsgLog  getUserMsgLog(UserMsgLogID usermsglogid){
		UserMsgLog usermsglog = null;
		Cursor cur = null;
		try{
			cur = myApp.database.query("wsusermsglog",null,"userid=? and chattype=? and objid=?",new String[] {usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid},null,null,null,null);
			while (cur.moveToNext()) {
				usermsglog = new UserMsgLog();
				usermsglog.userid=cur.getString(0);
				usermsglog.chattype=cur.getString(1);
				usermsglog.objname=cur.getString(2);
				usermsglog.objid=cur.getString(3);
				try{
					    // A null blob throws on .length and is swallowed, leaving headiconsmall
					    // unset; an empty blob is skipped as well.
					    int bytes=cur.getBlob(4).length; 
					    byte[] photo= cur.getBlob(4);
					    if (bytes!=0 && photo!= null){
					    	Bitmap bimtap= BitmapFactory.decodeByteArray(photo, 0, photo.length);
							usermsglog.headiconsmall=bimtap;
					    }
				}catch(Exception e){}
				usermsglog.newnum=cur.getString(5);
				usermsglog.senderid=cur.getString(6);
				usermsglog.sendname=cur.getString(7);
				usermsglog.msg=cur.getString(8);
				usermsglog.builddate=cur.getString(9);
				usermsglog.messagesw=cur.getString(10);
				usermsglog.zhidingsw=cur.getString(11);
				usermsglog.msgid=cur.getString(12);
				usermsglog.bak1=cur.getString(13);
				usermsglog.bak2=cur.getString(14);
				usermsglog.bak3=cur.getString(15);
				try{
					// Same handling for the background picture in column 16.
					int bytes=cur.getBlob(16).length; 
				    byte[] photo= cur.getBlob(16);
				    if (bytes!=0 && photo!= null){
				    	Bitmap bimtap= BitmapFactory.decodeByteArray(photo, 0, photo.length);
						usermsglog.backgroundpic=bimtap;
				    }
				}catch(Exception e){}
				usermsglog.msgset=cur.getString(17);
				usermsglog.jiamisw=cur.getString(18);
				usermsglog.miyao=cur.getString(19);
				usermsglog.bak4=cur.getString(20);
				usermsglog.bak5=cur.getString(21);
				usermsglog.bak6=cur.getString(22);
				}
			} catch (SQLException e) {
			}
			if(cur!=null){cur.close();}
			return usermsglog;
	}
	/**
	 * Returns true when at least one row matches the key; an SQLException leaves the count at 0
	 * and gives false.
	 */
	private boolean is_UserMsgLogID_exist(UserMsgLogID usermsglogid){
		int num=0;
		Cursor cur = null;
	    try{
	    	cur = myApp.database.query("wsusermsglog",null,"userid=? and chattype=? and objid=?",new String[] {usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid},null,null,null,null);
			while(cur.moveToNext()) {
				num=num+1;
			}
	    } catch (SQLException e) {
	    }
		if(cur!=null){cur.close();}
		
		if(num==0){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * The one-to-one conversation is keyed by chattype "1" and the two user ids. An existing log
	 * is reloaded, otherwise a new one with zero unread count and builddate set to the current
	 * time in milliseconds is saved through mainActivity; the conversation is left in
	 * myApp.usermsglog rather than placed in the intent.
	 */
	private void sendmessage() {
		// Cleared first so a log from an earlier chat cannot remain if the lookup returns nothing.
		myApp.usermsglog=null;
		UserMsgLogID usermsglogid=new UserMsgLogID();
		usermsglogid.userid=myApp.UserID;
		usermsglogid.chattype="1";
		usermsglogid.objid=sm.userid;					
		boolean isexist = is_UserMsgLogID_exist(usermsglogid);
		if (isexist){
			myApp.usermsglog = getUserMsgLog(usermsglogid);
		}else{  //如果数据库中没有 
			myApp.usermsglog = new UserMsgLog();
			myApp.usermsglog.userid = myApp.UserID;
			myApp.usermsglog.chattype = "1";
			myApp.usermsglog.objname = sm.nickname;
			myApp.usermsglog.objid = sm.userid;
			myApp.usermsglog.newnum="0";
			myApp.usermsglog.msg="";
			myApp.usermsglog.builddate=System.currentTimeMillis()+"";
			myApp.usermsglog.messagesw="0";
			myApp.usermsglog.zhidingsw="0";
			myApp.mainActivity.save_usermsglog(myApp.usermsglog,false); //新建对象
		}
		Intent intent = new Intent();
		intent.putExtra("userdata","");
		intent.setClass(this, ChatActivity.class);  
		// is_search_text is reset before the chat screen starts.
		myApp.is_search_text=false;
		startActivity(intent);
	}
	
	private void ContactsChanged() {
		finish();

	}
	
	public Context mcontext;
	public App myApp;

	public SortModel sm;

	private KProgressHUD hud;
	
	/**
	 * Shows a cancellable spinner and posts userid and lianxirenuserid, taken from sm_temp, which
	 * is the same object as sm. Only a returnstatus of "YES" leads to the local delete; any other
	 * reply, a missing key, a non-200 status or a failure shows the savesettingfailed toast. Every
	 * outcome finishes the screen.
	 */
	public void delete_lian_xi_ren() {
		hud = KProgressHUD.create(this)
		.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
		.setLabel(getString(R.string.Please_Waiting))
		.setCancellable(true);
		hud.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url="http://notes-server.example/wenotes/deletelianxiren.php";
		RequestParams postparams = new RequestParams();
		postparams.put("userid",myApp.UserID);
		postparams.put("lianxirenuserid",myApp.sm_temp.userid);
		postparams.put("appversion","1.0.1");
		Log.w("url",url);
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hud.dismiss();
				if( statusCode == 200 ){
					try{
						String callbackstring=response.getString("returnstatus");
						if ( callbackstring.equals("YES")){  //联系人及个人表删除
							delete_local_lian_xi_ren();
							// delete_local_lian_xi_ren has already broadcast "ContactsChanged",
							// which also finishes this activity.
							finish();
						}else{  //刪除失敗
							Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
							finish();
						}
					}catch(JSONException e){
						Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,Throwable throwable,JSONObject errorResponse){
				hud.dismiss();
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,String string,Throwable throwable){
				hud.dismiss();
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		client.post(url,postparams,jsonHttpResponseHandler);
	}
	
	
	/**
	 * "0" on load for a normal contact; set to "3" by the tag "1" sheet and back to "0" when it is
	 * cancelled.
	 */
	public String lianxirentype;
	public SwitchView switchView;
	/**
	 * Removes the address-book row for this pair, then removes the wsuser row only if nothing else
	 * refers to that user. For example, if the contact is also in a group, the wsqunmember count
	 * is 1 and wsuser is kept. After that it clears this one-to-one chat and its log through
	 * mainActivity and broadcasts the change.
	 */
	public void delete_local_lian_xi_ren() {
		String sqlQuery="";
		Object[] argsQuery=null;
		int num=0;
		Cursor stmt=null;
		sqlQuery = "delete from wsaddressbooks WHERE userid=? and lianxirenuserid=?";
		argsQuery= new Object[] { myApp.UserID,sm.userid };
		  try{
			  myApp.database.execSQL(sqlQuery,argsQuery);
		  } catch(SQLException e) {  
		  }
		  
	    	// No userid filter here, so an address-book row under any owner keeps the wsuser
	    	// record.
	    	stmt= myApp.database.query("wsaddressbooks",null,"lianxirenuserid=?",new String[] {sm.userid},null,null,null, null);
	    	num=stmt.getCount();
	    	stmt.close();
	    	if(num==0){  //看群成员能不能找到
	    		stmt= myApp.database.query("wsqunmember",null,"userid=?",new String[] {sm.userid},null,null,null, null);
	    		num=stmt.getCount();
		    	stmt.close();
	    	}
	    	// Each later table is checked only while the count is still 0, so the first reference
	    	// found stops the search.
	    	if(num==0){
	    		stmt= myApp.database.query("wsfuwuhaokefu",null,"userid=?",new String[] {sm.userid},null,null,null, null);
	    		num=stmt.getCount();
		    	stmt.close();
	    	}

	    	if(num==0){
	    		sqlQuery = "delete from wsuser WHERE userid=?";
	    		argsQuery= new Object[] { sm.userid};
		    	try{
					myApp.database.execSQL(sqlQuery,argsQuery);
				} catch(SQLException e) {  
				}
	    	}

			/////////////////////个人聊天记录删除
			myApp.mainActivity.delete_geren_chat_msg(sm.userid);
			myApp.mainActivity.delete_wsusermsglog(myApp.UserID, "1", sm.userid);
			myApp.mainActivity.send_PopToRootView();
			myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
			
			
			// Also received by this activity's own mMessageReceiver, which finishes it.
			sendContactsChanged();
	}
	
	
	/**
	 * Local broadcast only; receivers are the ones registered for "ContactsChanged" in this
	 * process.
	 */
	public void sendContactsChanged() {
		Intent intent = new Intent("ContactsChanged");
		intent.putExtra("message", "This is my message ContactsChanged!");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Finishes directly; the title bar's left button routes here too.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * telnum_already_exist and isnetworkok are reset at the start of each lookup, set by the
	 * response handler, and read by check_tel_num_done.
	 */
	public boolean telnum_already_exist;
	public String addfriendyanzhengswitch;
	public boolean isnetworkok;
	public void  check_tel_num(final SortModel sm){
		hud = KProgressHUD.create(this)
		.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
		.setLabel(getString(R.string.Please_Waiting))
		.setCancellable(true);
		hud.show();
		
		telnum_already_exist=false; 
		isnetworkok=false; 
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url="http://notes-server.example/wenotes/checktelnum.php";   //检查电话簿中的电话号码是否是会员
		RequestParams postparams = new RequestParams();
		postparams.put("areaCode",sm.areacode);
		postparams.put("tel", sm.mobilephone);
		postparams.put("appversion","1.0.1");
		
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// isnetworkok becomes true only on status 200; a JSONException leaves
				// telnum_already_exist false.
				if( statusCode == 200 ){
					isnetworkok=true;
					try{
						if(response.getString("telnum_already_exist").equals("YES")){
							addfriendyanzhengswitch=response.getString("addfriendyanzhengswitch");
							telnum_already_exist=true;
						}else{
							telnum_already_exist=false;
							addfriendyanzhengswitch="";
						}
					}catch(JSONException e){
					}
				}
				// Every path, success or either failure overload, ends in check_tel_num_done,
				// which dismisses the spinner.
				check_tel_num_done();
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,Throwable throwable,JSONObject errorResponse){
				check_tel_num_done();
			}
			@Override
			public void onFailure(int statusCode,Header[] headers,String string,Throwable throwable){
				check_tel_num_done();
			}
		};
		client.post(url,postparams,jsonHttpResponseHandler);	
	}
	
	/**
	 * Uses the field sm; check_tel_num is only called with that same object.
	 */
	public void check_tel_num_done(){
		check_tel_num_done(sm);
	}
	
	/**
	 * A found number opens addfriendyanzhengActivity with the nickname, area code, phone and the
	 * server's addfriendyanzhengswitch. A failed request and a number not reported as existing
	 * both show the same networkerror notice.
	 */
	public void check_tel_num_done(final SortModel sm) {
		hud.dismiss();
		if(isnetworkok){
			if(telnum_already_exist){
				Intent intent = new Intent();
				intent.putExtra("nickname", sm.nickname);
				intent.putExtra("areacode", sm.areacode);
				intent.putExtra("phone", sm.mobilephone);
				intent.putExtra("addfriendyanzhengswitch", addfriendyanzhengswitch);
		    	intent.setClass(this, addfriendyanzhengActivity.class);
		    	startActivity(intent);
			}else{
				String title=getString(R.string.notice);
				String msg=getString(R.string.networkerror);
				displaymsg(title,msg);
			}
		}else{
			String title=getString(R.string.notice);
			String msg=getString(R.string.networkerror);
			displaymsg(title,msg);
		}
	}
	
	/**
	 * The single sure button has an empty handler, so it only closes the dialog.
	 */
	public void displaymsg(String title,String message){
	       final Dialog dialog = new AlertDialog.Builder(this)
           .setTitle(title)
           .setMessage(message)
           .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
               }
           }).create();
           dialog.show();
   }
	
	/**
	 * Reads column 5 of wsuser for the contact; with several rows the last one wins, and a null or
	 * empty blob leaves the existing headicon unchanged.
	 */
	public void trytoread_headicon(){
    	String lianxirenuserid=myApp.sm_temp.userid;
    	Cursor cur_wsuser = null;
    	cur_wsuser = myApp.database.query("wsuser",null,"userid=?",new String[] {lianxirenuserid},null,null,null,null);
    	while(cur_wsuser.moveToNext()){
    		try{
				int bytes=cur_wsuser.getBlob(5).length; 
			    byte[] photo= cur_wsuser.getBlob(5);
			    if (bytes!=0 && photo!= null){	  
			    	myApp.sm_temp.headicon= BitmapFactory.decodeByteArray(photo, 0, photo.length);
			    }
    		}catch(Exception e){
    		}
    	}
    	if(cur_wsuser!=null){cur_wsuser.close();}
	}
    
	/**
	 * The list is rebuilt every time the screen becomes visible; clearing first keeps rows from
	 * being added twice.
	 */
	@Override
	public void onStart() {
		super.onStart();
		detaillistItem.clear();
		display_detail_data();
	}

	/**
	 * Only logs the row index.
	 */
	public void gotothesubactivity(int row) {
		Log.w("item被点击了",row+""); 
	}
	
    /**
     * Removes spaces, carriage returns and line feeds but not tabs; e.g. " \n" becomes "" and the
     * nickname is then shown as user_not_set.
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
	
	/**
	 * Builds five rows in order: header (TagID "0"), divider ("1"), phone ("2"), region ("3"),
	 * divider ("7"). Each map names its row layout in LayoutID and pairs each "<name>_View_ID" key
	 * with a "<name>_View_value" key; the whole list is handed to a new adapter.
	 */
	public void display_detail_data(){
		isgettingdata=true;
		
		HashMap<String, Object> map0 = new HashMap<String, Object>(); 
			map0.put("TagID","0");
			map0.put("LayoutID",R.layout.detail_header_item);
			map0.put("mainItemIcon_View_ID", R.id.mainItemIcon);  //想显示的图标
			// Icon fallback order is headicon, then headiconsmall, then the default_user resource,
			// so the value may be a Bitmap or an Integer resource id.
			if(sm.headicon==null){
				if(sm.headiconsmall==null){
					 map0.put("mainItemIcon_View_value", R.drawable.default_user);
				}else{
					map0.put("mainItemIcon_View_value", sm.headiconsmall);
				}
			}else{
				map0.put("mainItemIcon_View_value", sm.headicon);
			}
			
			map0.put("maintitle_View_ID", R.id.maintitle);  //想填写的数据
			if(sm.nickname==null){
				map0.put("maintitle_View_value", getString(R.string.user_not_set));
			}else if(removeSpaceAndNewline(sm.nickname).length()==0){
				map0.put("maintitle_View_value", getString(R.string.user_not_set));
			}else{
				map0.put("maintitle_View_value", sm.nickname);
			}
			
			
			map0.put("subtitle_View_ID", R.id.subtitle);  //想填写的数据
			map0.put("subtitle_View_value", getString(R.string.wenotesid)+":");
			
			map0.put("subtitlevalue_View_ID", R.id.subtitlevalue);  //想填写的数据
			if(sm.wshao==null){
				map0.put("subtitlevalue_View_value", getString(R.string.user_not_set));
			}else if(sm.wshao.length()==0){
				map0.put("subtitlevalue_View_value", getString(R.string.user_not_set));
			}else{
				map0.put("subtitlevalue_View_value", sm.wshao);
			}

			// The sex icon is added only for a non-empty xingbie; "1" gives the male icon and any
			// other non-empty value the female one.
			if(sm.xingbie!=null){if(sm.xingbie.length()!=0){
				map0.put("subItemIcon_View_ID", R.id.subItemIcon);
				if(sm.xingbie.equals("1")){
					map0.put("subItemIcon_View_value", R.drawable.sex_male);
				}else{
					map0.put("subItemIcon_View_value", R.drawable.sex_female);
				}
			}}
			detaillistItem.add(map0);
		
		HashMap<String, Object> map1 = new HashMap<String, Object>(); 
			map1.put("TagID","1");
			map1.put("LayoutID",R.layout.detail_divider_item);
			map1.put("maintitle_View_ID", R.id.maintitle);  //想填写的数据
			map1.put("maintitle_View_value", " ");
			detaillistItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>(); 
			map2.put("TagID","2");
			map2.put("LayoutID",R.layout.detail_phone_item);
			map2.put("subtitle_View_ID", R.id.subtitle);  //想填写的数据
			map2.put("subtitle_View_value", getString(R.string.mobilenumber));	
			map2.put("subtitlevalue_View_ID", R.id.subtitlevalue);  //想填写的数据
			// E.g. areacode 1 and mobilephone 5550100 give "+1-5550100"; a null field is
			// concatenated as the text "null".
			map2.put("subtitlevalue_View_value", "+"+sm.areacode+"-"+sm.mobilephone);
			map2.put("subItemIcon_View_ID", R.id.subItemIcon);
			map2.put("subItemIcon_View_value", R.drawable.message_2x);
			map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
			map2.put("ItemRightarrow_View_value", R.drawable.iphone_2x);
			detaillistItem.add(map2);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>(); 
			map3.put("TagID","3");
			map3.put("LayoutID",R.layout.detail_diqu_itme);
			map3.put("subtitle_View_ID", R.id.subtitle);  //想填写的数据
			map3.put("subtitle_View_value", getString(R.string.region));	
			map3.put("subtitlevalue_View_ID", R.id.subtitlevalue);  //想填写的数据
			// currentcity is stored as is, with no user_not_set fallback.
			map3.put("subtitlevalue_View_value", sm.currentcity);
			detaillistItem.add(map3);
		
		HashMap<String, Object> map7 = new HashMap<String, Object>(); 
			map7.put("TagID","7");
			map7.put("LayoutID",R.layout.detail_divider_item);
			map7.put("maintitle_View_ID", R.id.maintitle);  //想填写的数据
			map7.put("maintitle_View_value", " ");
			detaillistItem.add(map7);

		
		add_DetailinfoAdapter listItemAdapter = new add_DetailinfoAdapter(this,detaillistItem);
		// The adapter gets back-references to this activity and the app object.
		listItemAdapter.madd_DetailinfoActivity=this;
		listItemAdapter.myApp=myApp;
		mListView.setAdapter(listItemAdapter); 
		
		// The build runs synchronously on the calling thread, so the flag is cleared as soon as
		// the adapter is set.
		isgettingdata=false;
	
	}
	
	  @Override
	  public void onDestroy() {
	    // Pairs with the registrations in onCreate; both must use the same receiver instances.
	    LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
	    LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
	    super.onDestroy();
	  }


}
