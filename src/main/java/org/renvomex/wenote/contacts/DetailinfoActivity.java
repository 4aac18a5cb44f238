/*
 * Shows one person's detail page from the shared myApp.sm_temp record and lets the user send a
 * message, remove or request to add that person, open the remark or complaint screens, and change
 * the stored lianxirentype. onCreate reads local SQLite tables to set the footer buttons, and
 * onStart rebuilds the list rows every time the page becomes visible. The remove, save-type and
 * phone-check actions post to a server with AsyncHttpClient and show a KProgressHUD while waiting.
 * On success they update the local database and broadcast "ContactsChanged"; this activity listens
 * for that broadcast itself and closes. Most paths end the activity with finish() whether the
 * request succeeded or failed.
 */
package org.renvomex.wenote.contacts;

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
import org.renvomex.wenote.contacts.newfriends.addfriendyanzhengActivity;

public class DetailinfoActivity extends Activity implements JFActionSheetMenu.OnActionSheetItemClickListener,EasyPermissions.PermissionCallbacks {
	/**
	 * Holds the callback passed to checkPermission until the permission result arrives;
	 * onPermissionsAllGranted runs it later.
	 */
	private CheckPermListener mListener;
	public App myApp;
	private Button sendmessage_button;
	private Button deletlianxiren_button;
	private ListView mListView;
	public SwitchView switchView;
	/**
	 * Set only by check_if_lianxiren. It decides the footer button's text and action, and whether
	 * messaging is allowed.
	 */
	public boolean is_lianxiren;
	/**
	 * Row models for DetailinfoAdapter. Each map has a TagID, a LayoutID and pairs of view id and
	 * value keys. It is filled in list-position order, so a row's index is its ListView position.
	 */
	ArrayList<HashMap<String, Object>> detaillistItem;
	private CustomTitleBar titlebar;
	private KProgressHUD hud;
	public Context mcontext;
	/**
	 * The same object as myApp.sm_temp, assigned in onCreate, so changes made through either name
	 * are seen by both.
	 */
	public SortModel sm;
	/**
	 * True only when check_tel_num got an HTTP 200 reply; it is reset to false before each
	 * request.
	 */
	public boolean isnetworkok;
	/**
	 * True while display_detail_data rebuilds the rows; item clicks are ignored during that time.
	 */
	public boolean isgettingdata;
	/**
	 * Set from the "telnum_already_exist" field of the phone-check reply and reset to false before
	 * each request.
	 */
	public boolean telnum_already_exist;
	/**
	 * Copied from the phone-check reply when the number exists and passed on to
	 * addfriendyanzhengActivity; it is cleared to "" when the number does not exist.
	 */
	public String addfriendyanzhengswitch;
	/**
	 * Working copy of the type, starting as sm.lianxirentype. onBackPressed compares the two and
	 * saves to the server only when they differ.
	 */
	public String lianxirentype;
	/**
	 * Replaced on every showMenu call. Its tag tells the click callbacks which menu was shown.
	 */
	private JFActionSheetMenu menu = null;
	
	/**权限检测*/
	public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
		// The listener is stored before the check so the asynchronous grant path can still reach
		// it.
		mListener = listener;
		// When every permission is already held, the listener runs at once and no request is made.
		if (EasyPermissions.hasPermissions(this, mPerms)) {
			if (mListener != null) {
				mListener.superPermission();
			}
		} else {
			EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Hands the system result to EasyPermissions, with this activity as the callback target
		// for the grant and denial methods below.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	
	public interface CheckPermListener {
		public void superPermission();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}
	
	/**同意授权*/
	@Override
	public void onPermissionsAllGranted() {
		// Runs the listener saved by the last checkPermission call; nothing happens if none was
		// given.
		if (mListener != null)
			mListener.superPermission();
	}
	
	/**拒绝授权*/
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// Passes the denied permissions to EasyPermissions with the prompt and button labels; the
		// null argument means no extra action is supplied.
		EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
				R.string.setting, R.string.cancel, null, perms);
	}
	
	/**设置回调*/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(JFActionSheetMenu menu, View v, int itemPosition) {

		// Confirming menu "1" only changes the local lianxirentype to "3". It is sent to the
		// server later, when onBackPressed sees it differs from sm.lianxirentype.
		if(menu.tag.equals("1")){
			lianxirentype = "3";
		}
		if(menu.tag.equals("2")){
			// Confirming menu "2" starts the server-side delete, which finishes the activity in
			// every outcome.
			delete_lian_xi_ren();
		}
	}

	@Override
	public void onCanceClick(JFActionSheetMenu menu, View v) {

		// Cancelling menu "1" puts the switch back off and the type back to "0". switchView must
		// already be set when that menu can be cancelled.
		if(menu.tag.equals("1")){
			switchView.toggleSwitch(false);
			lianxirentype = "0";
		}
		if(menu.tag.equals("2")){
		}
	}
	public void showMenu(int where, boolean isShowCusBtn, String tag) {
		menu = null;	
		// A new menu is built on every call, so settings from an earlier tag never carry over.
		menu = new JFActionSheetMenu(this, where);
		menu.setUseCustonStyle(isShowCusBtn);		
		menu.setTitleBg(R.drawable.as_other_bt_bg);
		menu.setItemBg(R.drawable.btn_style_one_normal);
		menu.setCancelBg(R.drawable.as_cancel_bt_bg);
		menu.setItemsTextClolor(Color.RED);
		if (isShowCusBtn){
			menu.setItemsTextClolor(Color.RED);
		}
		menu.setCancelButtonTextAndColor(getString(R.string.cancel), ConstantClassField.PNBlue);
		// The title line is added only for a non-negative where. Tag "2" puts sm.nickname in
		// single quotes between its two help strings.
		if(where>=0 ){
			if(tag.equals("1")){
				menu.setTitleButtonTextAndColor(getString(R.string.blacklisthelp), Color.GRAY);
			}
			if(tag.equals("2")){
				menu.setTitleButtonTextAndColor(getString(R.string.deletlianxirenhelpa)+"'"+sm.nickname+"'"+getString(R.string.deletlianxirenhelpb), Color.GRAY);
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
		// The tag is stored on the menu so onItemClick and onCanceClick can tell which action was
		// confirmed or cancelled.
		menu.tag= tag;
		menu.showMenu();
	}
	
	public void  check_if_lianxiren(){
		
		String tablenamestr="wsaddressbooks";
		String[] columns = null;
		String whereClause = "userid=? and lianxirenuserid=?";
		String[] whereArgs =  {myApp.UserID, sm.userid};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// All columns of wsaddressbooks rows linking the logged-in user to this person are
		// queried; only the row count is used.
		Cursor stmt=myApp.database.query(tablenamestr, columns, whereClause, whereArgs, groupBy, having, orderBy, null);
		
		int num=stmt.getCount();
		stmt.close();
		// Any matching row, whatever its lianxirentype, counts as a contact.
		if(num==0){
			is_lianxiren=false;
		}else{
			is_lianxiren=true;
		}
	
	}	
	
	public boolean  check_if_sendmsg(){
		String tablenamestr="wsaddressbooks";
		String[] columns = null;
		String whereClause = "userid=? and lianxirenuserid=? and lianxirentype=?";
		// Only relation rows whose lianxirentype is exactly "0" count here. A row with "3", for
		// example, gives false even though check_if_lianxiren gives true.
		String[] whereArgs =  {myApp.UserID, sm.userid, "0"};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		Cursor stmt=myApp.database.query(tablenamestr, columns, whereClause, whereArgs, groupBy, having, orderBy, null);
		int num = stmt.getCount();
		stmt.close();
		
		if(num==0){
			return false;
		}else{
			return true;
		}
	}
	
	//删除本地联系人数据
	public void delete_local_lian_xi_ren(){
		
		//删除联系人关系表
		String delete_sql = "delete from wsaddressbooks WHERE userid=? and lianxirenuserid=?";
		Object[] bindArgs={myApp.UserID, sm.userid};
		try{
			// The relation row is deleted first so that the count below no longer includes it.
			myApp.database.execSQL(delete_sql, bindArgs);
		}catch(SQLException e){	
		}
		
		//其他数据库列表里是否都没有了？
		String tablenamestr="wsaddressbooks";
		String[] columns = null;
		String whereClause = "lianxirenuserid=?";
		String[] whereArgs =  {sm.userid};
		String groupBy = null;
		String having = null;
		String orderBy = null;
		// Counts relation rows from any user that still point to this person.
		Cursor stmt=myApp.database.query(tablenamestr, columns, whereClause, whereArgs, groupBy, having, orderBy, null);
		int num;
		num=stmt.getCount();
		stmt.close();
		
		// Each later table is queried only while the count is still zero. If the person still
		// appears in wsqunmember, num becomes 1, so wsfuwuhaokefu is skipped and the wsuser row is
		// kept.
		if(num==0){
			tablenamestr="wsqunmember";
			columns = null;
			whereClause = "userid=?";
			whereArgs =  new String[]{sm.userid};
			groupBy = null;
			having = null;
			orderBy = null;
			stmt=myApp.database.query(tablenamestr, columns, whereClause, whereArgs, groupBy, having, orderBy, null);
			num=stmt.getCount();
			stmt.close();
		}
		
		if(num==0){
			tablenamestr = "wsfuwuhaokefu";
			columns = null;
			whereClause = "userid=?";
			whereArgs =  new String[]{sm.userid};
			groupBy = null;
			having = null;
			orderBy = null;
			stmt=myApp.database.query(tablenamestr, columns, whereClause, whereArgs, groupBy, having, orderBy, null);
			num=stmt.getCount();
			stmt.close();
		}
		
		// The person's wsuser row is removed only when no relation, wsqunmember or wsfuwuhaokefu
		// row still refers to them.
		if(num==0){
			String sql = "delete from wsuser WHERE userid=?";
			Object[] bindArgs1={sm.userid};
			try{
				myApp.database.execSQL(sql, bindArgs1);
			}catch(SQLException e){	
			}
		}
		//删除在chatgeren列表里的聊天数据
		myApp.mainActivity.delete_geren_chat_msg(sm.userid);
		//删除usermsglog里该对象的数据
		myApp.mainActivity.delete_wsusermsglog(myApp.UserID, "1", sm.userid);
		// After the local rows are gone, mainActivity is told to drop this person's chat data and
		// message-log entry and to refresh. The ContactsChanged broadcast then also closes this
		// activity through mMessageReceiver.
		myApp.mainActivity.send_PopToRootView();
		myApp.mainActivity.send_UserChatMsgChanged("","","","","",  "","","","",  "");
		sendContactsChanged();
	}
	
	public void sendContactsChanged() {
		Intent intent = new Intent("ContactsChanged");
        // You can also include some extra data.
        intent.putExtra("message", "This is my message ContactsChanged!");
        // Sent through LocalBroadcastManager, so only receivers registered in this app get it,
        // including this activity's own mMessageReceiver.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
     	}
	
	public void delete_lian_xi_ren() {
		// The spinner can be cancelled by the user; every response callback below dismisses it.
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
		hud.show();		
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wenote.example/wenotes/deletelianxiren.php";		
		RequestParams postparams=new RequestParams();
		
		postparams.put("userid", myApp.UserID);
		// The id comes from myApp.sm_temp, which is the same object as sm.
		postparams.put("lianxirenuserid", myApp.sm_temp.userid);
		postparams.put("appversion", "1.0.1");
		
		Log.w("url", url);
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// HTTP 200 with returnstatus "YES" is the only case that deletes local data. A
				// missing field, any other value or another status shows the savesettingfailed
				// toast instead, and every branch finishes the activity.
				super.onSuccess(statusCode, headers, response);					
				hud.dismiss();
				if(statusCode ==200){
					try {
						String usersave=response.getString("returnstatus");
						if(usersave.equals("YES")){												
							delete_local_lian_xi_ren();
							finish();
						}else{
							Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch(JSONException e){
						Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hud.dismiss();			
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				hud.dismiss();
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
				finish();
			}
		};		
		client.post(url, postparams, jsonHttpResponseHandler);
	}

	@Override
	public void onBackPressed() {
		
		// The title bar's back image is disabled first so a second tap cannot start another save.
		// saveuserinfoValue enables it again in each callback.
		titlebar.mLeftImageView.setEnabled(false);
		// A save is needed only when the menu callbacks changed lianxirentype from the value
		// loaded in onCreate; otherwise the page just closes.
		if(!lianxirentype.equals(sm.lianxirentype)){
			//调用接口修改数据
			saveuserinfoValue();
		}else{
			finish();
		}
	}
	
	public void saveuserinfoValue() {		
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
		hud.show();		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wenote.example/wenotes/savelianxirentype.php";		
		RequestParams postparams=new RequestParams();
		// Sends the working lianxirentype, not the value stored on sm.
		postparams.put("lianxirentype", lianxirentype);
		postparams.put("userid", myApp.UserID);
		postparams.put("lianxirenuserid", myApp.sm_temp.userid);
		postparams.put("appversion", "1.0.1");
		
		Log.w("url", url);
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);					
				hud.dismiss();
				// The back image is enabled again on every response path, before the activity
				// finishes.
				titlebar.mLeftImageView.setEnabled(true);
				if(statusCode ==200){
					try {
						String usersave=response.getString("returnstatus");
						// The local row is updated only after the server replies "YES"; other
						// replies leave the local type unchanged.
						if(usersave.equals("YES")){												
							savelocallianxirentype();
							finish();
						}else{
							Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch(JSONException e){
						Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
						finish();
					}
				}else{
					Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hud.dismiss();			
				titlebar.mLeftImageView.setEnabled(true);
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
				finish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled(true);
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
				finish();
			}
		};		
		client.post(url, postparams, jsonHttpResponseHandler);
	}
	
	public void savelocallianxirentype(){
		String updatetablename = "wsaddressbooks";
		String setsql = "lianxirentype=?";
		String wheresql = "userid=? and lianxirenuserid=?";

		String sql = "update " + updatetablename + " set " + setsql+" WHERE " + wheresql;
		// The bind values follow the placeholder order: new type, logged-in user id, then this
		// person's id.
		Object[] bindArgs={lianxirentype, myApp.UserID, myApp.sm_temp.userid};
		try{
			myApp.database.execSQL(sql, bindArgs);
		}catch(SQLException e){
		}
		
		// The broadcast makes other listeners reload contacts, and it also finishes this activity
		// through its own receiver.
		sendContactsChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailinfo);
		mcontext=this;
		// The title bar's left click goes through onBackPressed, so it follows the same
		// save-before-close path as the system back key.
		titlebar =  findViewById(R.id.id_ctb_detail);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				onBackPressed();
			}

			@Override
			public void onRightClickListener() {

			}
		});
		
		// myApp must be set before trytoread_headicon, which reads myApp.sm_temp and
		// myApp.database.
		myApp=(App)this.getApplication();
		trytoread_headicon();
		sm=myApp.sm_temp;
		// Starts equal to the stored type so onBackPressed sees no change unless a menu callback
		// edits it.
		lianxirentype=sm.lianxirentype;
		mListView = findViewById(R.id.list_detail);
		
		View footerView = LayoutInflater.from(this).inflate(R.layout.detail_footer,null);
		// Added as a footer that cannot be selected, so list positions 0 and up still match the
		// detaillistItem indexes.
		mListView.addFooterView(footerView, null, false);		
		sendmessage_button = footerView.findViewById(R.id.sendmessage_Button);
		deletlianxiren_button = footerView.findViewById(R.id.deletlianxiren_Button);
		// Must run before the button text and the disable test below, because both read
		// is_lianxiren.
		check_if_lianxiren();
		if(is_lianxiren){
			deletlianxiren_button.setText(getString(R.string.deletlianxiren));		
		}else{
			deletlianxiren_button.setText(getString(R.string.addtocontacts));		
		}
		
		boolean disable;
		boolean notcontact;
		boolean notsendenable;
		boolean ismyself;
		//发消息不可以:点击自己，不是联系人，不允许发消息
		ismyself=myApp.UserID.equals(sm.userid);
		notcontact=!is_lianxiren;
		notsendenable=!check_if_sendmsg();
		// The non-short-circuit | means check_if_sendmsg always runs. For example, on your own
		// profile ismyself is true and the send button is greyed out whatever the other two values
		// are.
		disable = ismyself | notcontact | notsendenable;
		if(disable){
			sendmessage_button.setEnabled(false);
			sendmessage_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));
		}
		// Your own profile cannot be removed or added, so that button is disabled too.
		if(myApp.UserID.equals(sm.userid)){
			deletlianxiren_button.setEnabled(false);
			deletlianxiren_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));
		}
		sendmessage_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Log.w("发消息被点击了", "sendmessage");
            	sendmessage();
            }
        }); 
		deletlianxiren_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	Log.w("删除被点击了", "deletlianxiren");    
            	
            	// Contacts get the remove confirmation menu with tag "2"; anyone else goes to the
            	// phone-number check before adding.
            	if(is_lianxiren){
            		showMenu(8 , false, "2");           		            		
            	}else{
            		check_tel_num(sm);
            	}     		
            }
        }); 
		
        // Created here because onStart, which runs after onCreate, clears it before every rebuild.
        detaillistItem  = new ArrayList<HashMap<String, Object>>();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick (AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		    	// Clicks that arrive while display_detail_data is rebuilding the rows are dropped.
		    	if(!isgettingdata){
		    		gotothesubactivity(arg2);
		    	}
		    }
		});
        
        //连接消息机
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
    			new IntentFilter("ContactsChanged"));
    	// Enable local receiver
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,
            new IntentFilter("FinishActivity"));
	}
	
	/**
	 * Reads the fields by column index 0 to 22, so it depends on the column order of wsusermsglog.
	 * If several rows match, the last one wins; with no match it returns null.
	 */
	public  UserMsgLog getUserMsgLog(UserMsgLogID usermsglogid) {
		UserMsgLog usermsglog=null;
		Cursor cur = null;
		byte[] photo;
		Bitmap bitmap;
		try{
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
					new String[]{ usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid }, null, null, null, null);
			while (cur.moveToNext()) {
				usermsglog=new UserMsgLog();
			
				usermsglog.userid=cur.getString(0);
				usermsglog.chattype=cur.getString(1);
				usermsglog.objname=cur.getString(2);
				usermsglog.objid=cur.getString(3);
				try{
					// getBlob on a NULL column makes .length throw, and the catch skips it. An
					// empty blob is also skipped, so headiconsmall stays unset.
					int bloblength=cur.getBlob(4).length;
					photo = cur.getBlob(4);
					if(bloblength!=0){
						if(photo!=null){
							bitmap= BitmapFactory.decodeByteArray(photo, 0, photo.length);	
							usermsglog.headiconsmall=bitmap;
						}
					}
				}catch(Exception e){
				}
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
					// Same guard as above, for the background picture in column 16.
					int bloblength= cur.getBlob(16).length;
					photo = cur.getBlob(16);
					if(bloblength!=0){
						if(photo!=null){
							bitmap= BitmapFactory.decodeByteArray(photo, 0, photo.length);	
							usermsglog.backgroundpic=bitmap;
						}
					}
				}catch(Exception e){
				}
				usermsglog.msgset=cur.getString(17);
				usermsglog.jiamisw=cur.getString(18);
				usermsglog.miyao=cur.getString(19);
				usermsglog.bak4=cur.getString(20);
				usermsglog.bak5=cur.getString(21);
				usermsglog.bak6=cur.getString(22);
			}
		}catch(SQLException e){	
		}
		// The cursor is closed even when the query threw, as long as it was opened.
		if (cur != null) {
			cur.close();  
		}
		return  usermsglog;  
	}
	
	private  boolean  is_UserMsgLogID_exist(UserMsgLogID usermsglogid) {
		int num=0;
		boolean result;
		Cursor cur = null;
		try{
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
					new String[]{ usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid }, null, null, null, null);
			// Counts every matching row; any count above zero means the entry exists.
			while (cur.moveToNext()) {
				num++;
			}
		}catch(SQLException e){	
		}
		
		if (cur != null) {
			cur.close();  
		}
		
		
		if(num==0){
			result=false;
		}else {
			result=true;
		}
		return  result;  
	}
	
	private void	sendmessage(){
		// Cleared first so the chat screen never gets the record from an earlier conversation.
		myApp.usermsglog=null;
		
		UserMsgLogID  usermsglogid=new UserMsgLogID();
		usermsglogid.userid=myApp.UserID;
		usermsglogid.chattype="1";
		usermsglogid.objid=sm.userid;
		// A one-to-one log (chattype "1") keyed by both user ids is loaded if it exists. Otherwise
		// a new one with zero new messages and an empty message is created, saved through
		// mainActivity, and left in myApp.usermsglog.
		if(is_UserMsgLogID_exist(usermsglogid)){
			myApp.usermsglog=getUserMsgLog(usermsglogid);
		}else{
			myApp.usermsglog = new UserMsgLog();
			myApp.usermsglog.userid=myApp.UserID;
			myApp.usermsglog.chattype="1";
			myApp.usermsglog.objname=sm.nickname;
			myApp.usermsglog.objid=sm.userid;
			myApp.usermsglog.newnum="0";
			myApp.usermsglog.msg="";
			long time=System.currentTimeMillis();
			// builddate is the current time in milliseconds as a decimal string.
			String time_str = ""+time;
			myApp.usermsglog.builddate=time_str;
			myApp.usermsglog.messagesw="0";
			myApp.usermsglog.zhidingsw="0";
			myApp.mainActivity.save_usermsglog(myApp.usermsglog,false);
		}
		
		Intent intent = new Intent();        //创建Intent对象
        intent.putExtra("userdata", "");
        intent.setClass(this, ChatActivity.class);
        // is_search_text is reset so the chat is opened as a normal conversation, not as a search
        // result.
        myApp.is_search_text=false;
        startActivity(intent);//打开新的Activity	
	}
	
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			// Any ContactsChanged broadcast, including ones this activity sends itself, closes the
			// page.
			ContactsChanged();
		}
	};
	
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			// Lets other screens close this one by sending a "FinishActivity" local broadcast.
			finish();
	    }
	};
    
    private void ContactsChanged() {
		finish();
	}
    
	/**
	 * The sm parameter is used only for the request fields. The completion path calls
	 * check_tel_num_done(), which reads the activity's sm field; these are the same object when
	 * called from the footer button.
	 */
	public  void  check_tel_num(final SortModel sm) {
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
		hud.show();
        
        // Both flags are reset before the request so an earlier result cannot leak into this one.
        telnum_already_exist=false;
        isnetworkok=false;
        
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wenote.example/wenotes/checktelnum.php";			
		RequestParams postparams=new RequestParams();
		String delspecialstr;
		
		delspecialstr="areaCode";
		postparams.put(delspecialstr, sm.areacode);
		delspecialstr="tel";
		postparams.put(delspecialstr, sm.mobilephone);
		postparams.put("appversion", "1.0.1");
		
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);			
				
				// Only HTTP 200 marks the network as working. A JSONException afterwards leaves
				// telnum_already_exist false.
				if(statusCode ==200){
					isnetworkok=true;
					try {
						String telnum_already_exist_str=response.getString("telnum_already_exist");
						if(telnum_already_exist_str.equals("YES")){
							addfriendyanzhengswitch=response.getString("addfriendyanzhengswitch");				
							telnum_already_exist=true;
						}else{
							telnum_already_exist=false;
							addfriendyanzhengswitch="";				
						}
					} catch(JSONException e){		
					}
				}
				// Every outcome, success or either failure form, ends in check_tel_num_done, which
				// dismisses the spinner.
				check_tel_num_done();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				check_tel_num_done();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				check_tel_num_done();
			}
		};
		
		client.post(url,postparams,jsonHttpResponseHandler);
	}
	
	public void check_tel_num_done() {
		// Uses the activity's sm field.
		check_tel_num_done(sm);
	}
	public void check_tel_num_done(SortModel sm) {
		hud.dismiss();
		// Only a working network with an existing number opens addfriendyanzhengActivity with the
		// person's name, phone data and the switch value. Every other case shows the notice dialog
		// with the networkerror text.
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
				
				String title= getString(R.string.notice);
				String message = getString(R.string.networkerror);
				displaymsg(title, message);
			}
		}else{			
			String title= getString(R.string.notice);
			String message = getString(R.string.networkerror);
			displaymsg(title, message);
		}
		
	}
	
	public void  displaymsg(String  title, String  message) {
		Dialog dialog =new AlertDialog.Builder(this)
				.setTitle(title)	//添加标题
				.setMessage(message)	//添加显示的内容		
				.setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {			
					// The button has no action of its own; pressing it just closes the dialog.
					@Override
					public void onClick(DialogInterface dialog, int which) {
									
					}
				})		
				.create();				//创建		
				dialog.show();				//显示
	}
	
	public void trytoread_headicon() {
		String lianxirenuserid=myApp.sm_temp.userid;
		Cursor cur_wsuser;
		byte[] photo;
		Bitmap bitmap;
		// The head icon is taken from column 5 of the matching wsuser row. An empty or NULL blob
		// leaves sm_temp.headicon unchanged, and if several rows match, the last decodable one
		// wins.
		cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[] { lianxirenuserid}, null,
					null, null, null);
			while (cur_wsuser.moveToNext()) {
				try{
					int bloblength=cur_wsuser.getBlob(5).length;
					photo = cur_wsuser.getBlob(5);
					if(bloblength!=0){
						if(photo!=null){
							bitmap= BitmapFactory.decodeByteArray(photo, 0, photo.length);	
							myApp.sm_temp.headicon=bitmap;
						}
					}
				}catch(Exception e){
					
				}
			}
		
		if(cur_wsuser!=null){
			cur_wsuser.close();
		}
	}
    
    @Override
    public void onStart()
    {
        super.onStart();
    	// The rows are rebuilt every time the page becomes visible, so any change to
    	// myApp.sm_temp, such as a new beizhu, shows up when the user comes back.
    	detaillistItem.clear();
    	display_detail_data();
    }    
    
    public void gotothesubactivity(int row){
    	Log.w("item被点击了", row+""); 
    	Intent intent;
    	boolean disable;
		boolean notcontact;
		boolean notsendenable;
		boolean ismyself;
    	// Position 4 is the TagID "4" remark row, because the rows are added in order starting at
    	// position 0.
    	if(row==4){
    		intent = new Intent(); 
    		intent.putExtra("userdata", "");
            intent.setClass(this, user_beizhuActivity.class);
            startActivity(intent);
    	}
    	
		//发消息不可以:点击自己，不是联系人，不允许发消息
		ismyself=myApp.UserID.equals(sm.userid);
		notcontact=!is_lianxiren;
		notsendenable=!check_if_sendmsg();
		// The same disable test as display_detail_data, so position 7 opens ComplaintActivity only
		// when it is the complaint row and not the divider used in the disabled case.
		disable = ismyself | notcontact | notsendenable;
    	if(!disable){		
        	if(row==7){
        		Log.w("投诉", "投诉个人"); 
        		intent = new Intent(); 
        		intent.putExtra("chattype", "1");
        		intent.putExtra("objname", myApp.sm_temp.nickname);
        		intent.putExtra("objid", myApp.sm_temp.userid);
        		intent.setClass(this, ComplaintActivity.class);
                startActivity(intent);
        	}
    	}
    }
    
    public String removeSpaceAndNewline(String inputstr) {  
        String outputstr;  
        // Removes spaces, CR and LF but keeps tabs. For example, " \n" becomes "", so that
        // nickname is shown as not set.
        outputstr = inputstr.replace(" ", "");  
        outputstr = outputstr.replace("\r", "");  
        outputstr = outputstr.replace("\n", "");
        
        return outputstr;
    }
    
    public void  display_detail_data() {
    	// Blocks item clicks until the new adapter is set at the end.
    	isgettingdata=true;
    	
    	//item初始化Start
    	HashMap<String, Object> map;
    	map=new HashMap<String, Object>();
    	//头像，昵称，联系人userid，微网id，性别，分割线 Start
    	map.put("TagID", "0");
    	map.put("LayoutID", R.layout.detail_header_item);
    	map.put("mainItemIcon_View_ID", R.id.mainItemIcon);
    	Bitmap bitmap;
    	// The icon value is sm.headiconsmall if present, otherwise column 7 of wsuser, otherwise
    	// the default_user drawable id. The adapter therefore gets either a Bitmap or an Integer
    	// under this key.
    	if(sm.headiconsmall==null){
        	if(sm.headiconsmall==null){
        		bitmap=get_wsuser_headiconsmall(sm.userid);
            	if(bitmap==null){
            		map.put("mainItemIcon_View_value", R.drawable.default_user);
            	}else{
            		map.put("mainItemIcon_View_value", bitmap);
            	}
        	}else{
        		map.put("mainItemIcon_View_value", sm.headiconsmall);
        	}
        }else{
    		map.put("mainItemIcon_View_value", sm.headiconsmall);
        }
    	map.put("maintitle_View_ID", R.id.maintitle);
    	if(sm.nickname==null || removeSpaceAndNewline(sm.nickname).length()==0 ){
    		map.put("maintitle_View_value", this.getString(R.string.user_not_set));
    	}else{
    		map.put("maintitle_View_value", sm.nickname);
    	}
    	
    	map.put("subtitle_View_ID", R.id.subtitle);
    	map.put("subtitle_View_value",this.getString(R.string.wenotesid)+":");
    	map.put("subtitlevalue_View_ID", R.id.subtitlevalue);
		if(sm.wshao==null || sm.wshao.length()==0 ){
			map.put("subtitlevalue_View_value", this.getString(R.string.user_not_set));
    	}else{
    		map.put("subtitlevalue_View_value", sm.wshao);
    	}
		
    	// The sex icon keys are added only when xingbie is not empty; "1" picks sex_male and any
    	// other value picks sex_female.
    	if(sm.xingbie!=null && sm.xingbie.length()!=0 ){
        	map.put("subItemIcon_View_ID", R.id.subItemIcon);
        	if(sm.xingbie.equals("1")){
        		map.put("subItemIcon_View_value", R.drawable.sex_male);	
        	}else{
        		map.put("subItemIcon_View_value", R.drawable.sex_female);	
        	}
    	}
		detaillistItem.add(map);
		
		map=new HashMap<String, Object>();
		map.put("TagID", "1");
		map.put("LayoutID", R.layout.detail_divider_item);
		map.put("maintitle_View_ID", R.id.maintitle);
    	map.put("maintitle_View_value", " ");
    	detaillistItem.add(map);
    	//头像，昵称，联系人userid，微网id，性别，分割线 End
    	
    	//联系人电话，地区 Start
    	map=new HashMap<String, Object>();
    	map.put("TagID", "2");
		map.put("LayoutID", R.layout.detail_phone_item);
		map.put("subtitle_View_ID", R.id.subtitle);
    	map.put("subtitle_View_value",this.getString(R.string.mobilenumber));
    	map.put("subtitlevalue_View_ID", R.id.subtitlevalue);
    	// For example, areacode "86" and mobilephone "1234" are shown as "+86-1234".
    	map.put("subtitlevalue_View_value", "+"+sm.areacode+"-"+sm.mobilephone);
    	map.put("subItemIcon_View_ID", R.id.subItemIcon);
    	map.put("subItemIcon_View_value", R.drawable.message_2x);	
    	map.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
    	map.put("ItemRightarrow_View_value", R.drawable.iphone_2x);
		detaillistItem.add(map);
		
		map=new HashMap<String, Object>();
    	map.put("TagID", "3");
		map.put("LayoutID", R.layout.detail_diqu_itme);	
		map.put("subtitle_View_ID", R.id.subtitle);
    	map.put("subtitle_View_value",this.getString(R.string.region));
    	map.put("subtitlevalue_View_ID", R.id.subtitlevalue);
    	map.put("subtitlevalue_View_value", sm.currentcity);
		detaillistItem.add(map);	
    	//联系人电话，地区 End
		
		//备注 Start
		map=new HashMap<String, Object>();
  		map.put("TagID", "4");
		map.put("LayoutID", R.layout.detail_beizhu_item);
		
    	map.put("subtitle_View_ID", R.id.subtitle);
    	map.put("subtitle_View_value",this.getString(R.string.remark));
    	map.put("subtitlevalue_View_ID", R.id.subtitlevalue);
    	
    	// The remark is read from myApp.sm_temp at rebuild time; null or empty shows the
    	// user_not_set text.
    	if(myApp.sm_temp.beizhu==null || myApp.sm_temp.beizhu.length()==0){
    		map.put("subtitlevalue_View_value", this.getString(R.string.user_not_set));	
    	}else{
        	map.put("subtitlevalue_View_value", myApp.sm_temp.beizhu);	
    	}
    	map.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
    	map.put("ItemRightarrow_View_value", R.drawable.icon_right);
    	detaillistItem.add(map);
    	//备注 End
    	
    	//分割线，拉入黑名单 Start
    		map=new HashMap<String, Object>();
    		map.put("TagID", "5");
    		map.put("LayoutID", R.layout.detail_divider_item);
    		map.put("maintitle_View_ID", R.id.maintitle);
    		map.put("maintitle_View_value", " ");
    		detaillistItem.add(map);
        	
        
        	map=new HashMap<String, Object>();
    		map.put("TagID", "6");
    		map.put("LayoutID", R.layout.detail_blacklist_item);
    		map.put("maintitle_View_ID", R.id.maintitle);
    		map.put("maintitle_View_value", this.getString(R.string.blacklist));
    		map.put("subtitle_View_ID", R.id.subtitle);
    		map.put("subtitle_View_value", " ");
    		map.put("ItemSwitch_View_ID", R.id.ItemSwitch);
    		
    		try{
    			// The switch value is "1" only when the stored type is "3". The catch also covers
    			// a null lianxirentype by falling back to "0".
    			if(myApp.sm_temp.lianxirentype.equals("3")){
    				map.put("ItemSwitch_View_value", "1");
    			}else{
    				map.put("ItemSwitch_View_value", "0");
    			}
    		}catch(Exception e){
    			map.put("ItemSwitch_View_value", "0");
    		}
    		detaillistItem.add(map);
        	
        	//分割线，拉入黑名单 End
    		boolean disable;
    		boolean ismyself;
    		boolean notcontact;
    		boolean notsendenable;
    		
    		//发消息不可以:点击自己，不是联系人，不允许发消息
    		ismyself=myApp.UserID.equals(sm.userid);
    		notcontact=!is_lianxiren;
    		notsendenable=!check_if_sendmsg();
    		disable = ismyself | notcontact | notsendenable;
    		// In the disabled case position 7 is a plain divider and the list has 8 rows.
    		// Otherwise position 7 is the complaint row and a divider is added at 8, giving 9
    		// rows.
    		if(disable){
    			map=new HashMap<String, Object>();
    			map.put("TagID", "7");
    			map.put("LayoutID", R.layout.detail_divider_item);
    			map.put("maintitle_View_ID", R.id.maintitle);
    			map.put("maintitle_View_value", " ");
    			detaillistItem.add(map);
    		}else{
    			//投诉 Start
        		map=new HashMap<String, Object>();
      	  		map.put("TagID", "7");
    			map.put("LayoutID", R.layout.detail_beizhu_item);
    			
        	    map.put("subtitle_View_ID", R.id.subtitle);
        	    map.put("subtitle_View_value",this.getString(R.string.complaint));
        	    map.put("subtitlevalue_View_ID", R.id.subtitlevalue);
        	    map.put("subtitlevalue_View_value", "");	
        	    
        	    map.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        	    map.put("ItemRightarrow_View_value", R.drawable.icon_right);
        	    detaillistItem.add(map);
        	    //投诉 End
        	    map=new HashMap<String, Object>();
    			map.put("TagID", "8");
    			map.put("LayoutID", R.layout.detail_divider_item);
    			map.put("maintitle_View_ID", R.id.maintitle);
    			map.put("maintitle_View_value", " ");
    			detaillistItem.add(map);
    		}
    		
    	//item初始化End

		//将新数据显示到列表和表格
		DetailinfoAdapter listItemAdapter = new DetailinfoAdapter(this,
				detaillistItem//数据源 
		);
		// A new adapter is made on every rebuild and given references back to this activity and
		// myApp.
		listItemAdapter.mDetailinfoActivity=this;
		listItemAdapter.myApp=myApp;
		mListView.setAdapter(listItemAdapter);//为ListView绑定适配器
		isgettingdata=false;
    }	
    
    public  Bitmap  get_wsuser_headiconsmall(String userid){
    	
    	Cursor stmt=null;
    	byte[] photo;
    	Bitmap headicon_small;
    	Bitmap result = null;
    	try{
    		// Returns the decoded column 7 blob of the last matching wsuser row. It stays null
    		// when there is no row, the blob is NULL or empty, or decoding fails.
    		stmt=myApp.database.query("wsuser", null, "userid=?", new String[]{userid}, null, null, null, null);
    		
    		while(stmt.moveToNext()){			
    			try{
    				int bloblength=stmt.getBlob(7).length;
    				photo = stmt.getBlob(7);
    				if(bloblength!=0){
    					if(photo!=null){
    					headicon_small= BitmapFactory.decodeByteArray(photo, 0, photo.length);	
    							result=headicon_small;
    					}
    				}
    			}catch(Exception e){
    			}
    		}
    	}catch(SQLException e){
    		
    	}		
		if(stmt!=null){
			stmt.close();
		}
		return result;		
    }
    
    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        // Both receivers were registered with the same LocalBroadcastManager in onCreate and are
        // removed here so none outlives the activity.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
        super.onDestroy();
    }
}
