/*
 * Shows the settings list for the open conversation and carries out what each row asks for. The
 * conversation is whatever myApp.usermsglog currently holds, and its chattype string picks which
 * lookups and row actions apply. onCreate loads the local message switch for chat types "1" and
 * "4", binds ChatInfoAdapter and registers three local broadcasts that close the screen. A row tap
 * goes through gotothesubactivity, which either opens another screen or asks before clearing
 * history. Saving the switch posts it to the server first and writes the local wsaddressbooks row
 * only after the reply is "YES".
 */
package org.renvomex.wenote.chat;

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
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.searchcontents.SearchChatContentActivity;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHaoKeFu;
import org.renvomex.wenote.contacts.fuwuhao.SortUserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.UserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.new_userfuwuhaoActivity;
import org.renvomex.wenote.contacts.qunliao.Qun;
import org.renvomex.wenote.contacts.qunliao.QunMember;
import org.renvomex.wenote.contacts.qunliao.UserQun;
import org.renvomex.wenote.contacts.qunliao.new_userqunActivity;

/**
 * Activity that also receives the action-sheet callbacks itself, so showMenu can pass this as the
 * listener and the tag on each menu tells the callbacks which sheet fired.
 */
public class ChatInfoActivity extends Activity implements
		JFActionSheetMenu.OnActionSheetItemClickListener {

	/**
	 * Application object; supplies the shared SQLite database, the current user id and the
	 * usermsglog record every method here reads.
	 */
	public App myApp;
	/**
	 * Message switch of the current one-to-one contact, kept as a string; read_geren_messagesw
	 * falls back to "0".
	 */
	public String messagesw;
	public Context mcontext;
	private ListView mListView;
	public ChatInfoAdapter adapter;
	public CustomTitleBar titlebar;
	/**
	 * Progress overlay created afresh for each save request and dismissed in every response
	 * callback.
	 */
	private KProgressHUD hud;
	
	/**
	 * Rebuilt on every showMenu call, so an earlier sheet is never reused.
	 */
	private JFActionSheetMenu		menu = null; 
	
	/**
	 * Reads column 2 of the wsaddressbooks row for this user and contact into messagesw, then
	 * copies it into usermsglog. If several rows match, the last one wins; with no row the value
	 * stays "0".
	 */
	public void read_geren_messagesw() {

		
		this.messagesw = "0"; //打开用户接收消息勿扰开关
		Cursor cur_wsaddressbooks = myApp.database.query("wsaddressbooks",
				null, "userid=? and lianxirenuserid=?",
				new String[] { myApp.UserID, myApp.usermsglog.objid }, null,
				null, null, null);

		while (cur_wsaddressbooks.moveToNext()) {

			this.messagesw = cur_wsaddressbooks.getString(2);
		}

		if (cur_wsaddressbooks != null) {
			cur_wsaddressbooks.close();
		}

		// A stored empty string is treated the same as no row.
		if (this.messagesw.equals("")) {
			this.messagesw = "0"; //打开用户接收消息勿扰开关
		}

		// Copied into the shared record because the server request and the local write both read
		// usermsglog.messagesw, not this field.
		myApp.usermsglog.messagesw = this.messagesw;

	}

	/**
	 * Writes the switch from usermsglog into the local wsaddressbooks row of this contact. An
	 * SQLException is swallowed, so a failed local write leaves no trace.
	 */
	public void update_geren_messagesw() {

		this.messagesw = myApp.usermsglog.messagesw;
		
		String sqlString = "update wsaddressbooks set wsaddressbookstongbuid=? WHERE userid=? and lianxirenuserid=?";

		Object[] bindArgs = { this.messagesw, myApp.UserID, myApp.usermsglog.objid };

		try {

			myApp.database.execSQL(sqlString, bindArgs);

		} catch (SQLException e) {

		}

	}	
	
	/**
	 * The right title button saves only for chat types "1" and "4"; any other type makes it a
	 * no-op. The single | evaluates both equals calls.
	 */
	public void rightbuttonpress() {
		if (myApp.usermsglog.chattype.equals("1")
				| myApp.usermsglog.chattype.equals("4")
						) {

			Log.w("right", "rightbuttonpress");

			update_ge_ren_messagesw(); 
		}
	}		
	
	/**
	 * Runs the save: locks the title bar, shows the spinner, posts the switch, and lets the
	 * callbacks unlock the bar and either commit locally and close or show a failure toast.
	 */
	public void update_ge_ren_messagesw() { 
		
		// Disabling back while the request is in flight keeps the screen open until a callback
		// runs.
		titlebar.mLeftImageView.setEnabled(false);
		
		titlebar.setRightTextVisible(false); 


		// Cancellable, so the user can dismiss the spinner, but the request itself keeps running.
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting)).setCancellable(true);

		hud.show();

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://wenote-server.example/wenotes/updategerenmessagesw.php";
		RequestParams postparams = new RequestParams();

		postparams.put("dbdir1", myApp.dbdir1);
		postparams.put("userid", myApp.UserID);

		postparams.put("lianxirenuserid", myApp.usermsglog.objid);
		// Sends whatever value usermsglog holds at this moment.
		postparams.put("messagesw", myApp.usermsglog.messagesw);

		postparams.put("appversion", "1.0.1");

		
		Log.w("url", url);

		// Every callback dismisses the spinner and re-enables the title bar before anything else,
		// so no outcome leaves the screen locked.
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				hud.dismiss();

				titlebar.mLeftImageView.setEnabled(true);
				
				titlebar.setRightTextVisible(true);	
				
				// A success callback with any status other than 200 counts as a failed save.
				if (statusCode == 200) {

					// 返回成功之后

					try {
						String returnstatus = response
								.getString("returnstatus");

						// Only the exact string "YES" commits. Any other value shows the toast,
						// and a missing key does too through the JSONException branch.
						if (returnstatus.equals("YES")) {

							// 同时操作本地文件

							update_geren_messagesw();

							// The screen closes only after both server and local copy hold the new
							// value; on failure it stays so the user can retry.
							finish();

						} else {

							Toast.makeText(
									mcontext,
									getString(R.string.savesettingfailed),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {

						Toast.makeText(mcontext,
								getString(R.string.savesettingfailed),
								Toast.LENGTH_SHORT).show();

					}

				} else {

					Toast.makeText(mcontext,
							getString(R.string.savesettingfailed),
							Toast.LENGTH_SHORT).show();

				}
			}

			// Two onFailure overloads cover an error reply parsed as JSON and one that arrived as
			// plain text; both do the same cleanup and toast.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				hud.dismiss();

				titlebar.mLeftImageView.setEnabled(true);
				
				titlebar.setRightTextVisible(true);	
				
				Toast.makeText(mcontext,
						getString(R.string.savesettingfailed),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String string, Throwable throwable) {

				hud.dismiss();

				titlebar.mLeftImageView.setEnabled(true);
				
				titlebar.setRightTextVisible(true);	
				
				Toast.makeText(mcontext,
						getString(R.string.savesettingfailed),
						Toast.LENGTH_SHORT).show();

			}

		};

		// 发送post请求
		client.post(url, postparams, jsonHttpResponseHandler);
	}		

	/**
	 * Saves usermsglog.miyao into the wsusermsglog row keyed by user, chat type and object id,
	 * then tells the main activity to refresh its chat list. All-empty arguments are passed to
	 * that notification call.
	 */
	public void update_usermsglog_miyao() {

		//本地缓存文件操作
		String sqlString = "update wsusermsglog set miyao=? WHERE userid=? and chattype=? and objid=?";

		Object[] bindArgs = { myApp.usermsglog.miyao, myApp.usermsglog.userid, myApp.usermsglog.chattype , myApp.usermsglog.objid };

		try {

			myApp.database.execSQL(sqlString, bindArgs);

		} catch (SQLException e) {

		}
		
		//更新通知消息列表！
		
		myApp.mainActivity.send_UserChatMsgChanged("", "", "",
				"", "", 
				"", "", "",
				"", "");		
		
	}		
	
	/**
	 * Order matters here: myApp must be assigned before read_geren_messagesw and before the
	 * adapter is built, since both read usermsglog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_info);

		mcontext = this;

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);

		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {

				// Disabled first so a second quick tap cannot call finish again.
				titlebar.mLeftImageView.setEnabled(false);
				
				finish();
			}

			@Override
			public void onRightClickListener() {

				rightbuttonpress();
			}

		});

		myApp = (App) getApplication();
		// Published on the application so other screens can reach this instance.
		myApp.mChatInfoActivity = this;

		// The right text ends up hidden in both branches; only types "1" and "4" load the switch.
		if (myApp.usermsglog.chattype.equals("1")
				| myApp.usermsglog.chattype.equals("4")
				) {
			
			read_geren_messagesw();
			titlebar.setRightTextVisible(false);
		} else {
			titlebar.setRightTextVisible(false);
		}

		mListView = (ListView) findViewById(R.id.list_detail);
		adapter = new ChatInfoAdapter(this);
		// The adapter gets a back reference so it can call into this activity.
		adapter.m_ChatInfoActivity = this;
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				Log.w("item被点击了！，位置是-->", "" + position);

				gotothesubactivity(position);

			}

		});

		
		// Each of the three broadcasts only closes this screen; onDestroy unregisters them.
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(PopToRootView, new IntentFilter("PopToRootView"));
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(BgPicFinishActivity, new IntentFilter("BgPicFinishActivity"));
		
	}

	

	/**
	 * Refreshes the list on every return, so changes made in a sub-screen show up.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		adapter.updateListView();
	}		
	
	/**
	 * Returns the small head icon stored as a blob in column 7 of wsuser, or null. When several
	 * rows match, the last row that decodes wins.
	 */
	public Bitmap get_wsuser_headiconsmall(String userid) {

		Bitmap headiconsmall = null;

		Cursor stmt = null;

		try {

			stmt = myApp.database.query("wsuser", null, "userid=?",
					new String[] { userid }, null, null, null, null);

			while (stmt.moveToNext()) {

				try {
					// A null blob makes the length call throw; the catch swallows it and the icon
					// stays null. A zero-length blob is skipped.
					int headiconsmallcount = stmt.getBlob(7).length;
					byte[] headiconsmallfiledata = stmt.getBlob(7);

					if (headiconsmallcount != 0 && headiconsmallfiledata != null) {
						headiconsmall = BitmapFactory.decodeByteArray(
								headiconsmallfiledata, 0,
								headiconsmallfiledata.length);

					}

				} catch (Exception e) {

				}

			}

		} catch (SQLException e) {
		}

		// Closed outside the try; if the query itself threw, stmt is still null and nothing is
		// closed.
		if (stmt != null) {
			stmt.close();
		}

		return headiconsmall;
	}

	/**
	 * Same lookup as get_wsuser_headiconsmall, but the blob comes from column 7 of wsqun, keyed by
	 * group id.
	 */
	public Bitmap get_wsqun_qunheadicon(String qunid) {

		Bitmap qunheadicon = null;

		Cursor stmt = null;

		try {

			stmt = myApp.database.query("wsqun", null, "qunid=?",
					new String[] { qunid }, null, null, null, null);

			while (stmt.moveToNext()) {

				try {
					int headiconsmallcount = stmt.getBlob(7).length;
					byte[] headiconsmallfiledata = stmt.getBlob(7);
					if (headiconsmallcount != 0 && headiconsmallfiledata != null) {
						qunheadicon = BitmapFactory.decodeByteArray(
								headiconsmallfiledata, 0,
								headiconsmallfiledata.length);
					}

				} catch (Exception e) {

				}

			}

		} catch (SQLException e) {
		}

		if (stmt != null) {
			stmt.close();
		}

		return qunheadicon;
	}

	/**
	 * Same pattern again for service accounts, but the icon blob is in column 5 of wsfuwuhao.
	 */
	public Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid) {

		Bitmap headiconsmall = null;

		Cursor stmt = null;

		try {

			stmt = myApp.database.query("wsfuwuhao", null, "fuwuhaoid=?",
					new String[] { fuwuhaoid }, null, null, null, null);

			while (stmt.moveToNext()) {

				try {
					int headiconsmallcount = stmt.getBlob(5).length;
					byte[] headiconsmallfiledata = stmt.getBlob(5);
					
					if (headiconsmallcount != 0 && headiconsmallfiledata != null) {
						headiconsmall = BitmapFactory.decodeByteArray(
								headiconsmallfiledata, 0,
								headiconsmallfiledata.length);
					}

				} catch (Exception e) {

				}

			}

		} catch (SQLException e) {
		}

		if (stmt != null) {

			stmt.close();
		}

		return headiconsmall;
	}

	/**
	 * Maps a tapped row index to an action according to chattype. Rows 2, 4 and 6 search history,
	 * set the background and clear history for types 1–4, but row 0 differs per type. Example:
	 * chattype "3" at position 9 opens Chat_MiyaoActivity, while chattype "2" at position 9 does
	 * nothing. Indices must match the rows ChatInfoAdapter builds.
	 */
	public void gotothesubactivity(int position) {

			if (myApp.usermsglog.chattype.equals("1")
					| myApp.usermsglog.chattype.equals("4")
					) {
	
				if (position == 0) {
	
					// 得到此联系人的信息
					myApp.sm_temp = this.getUserContact(myApp.usermsglog.objid);
	
					Intent intent = new Intent();
					intent.putExtra("userdata", "");
					intent.setClass(ChatInfoActivity.this, DetailinfoActivity.class);
					ChatInfoActivity.this.startActivity(intent);
	
				}
	
				// True for 2, 4 or 6, so the inner checks run only for those rows.
				boolean answer =(position == 2) |(position == 4) |(position == 6)  ;
				
				if (answer) {
	
					if (position == 2) {
	
						Search_Chat_Content();
	
					}
					if (position == 4) {
	
						set_chat_background();
	
					}
					if (position == 6) {
	
						ask_if_clear_Chat_Message();
	
					}
				}
	
			}
			
			if (myApp.usermsglog.chattype.equals("2")
					) {

				if (position == 0) {
					// The group record travels to new_userqunActivity through myApp.userqun; the
					// "NO" extra marks it as an existing group.
					UserQun qun = this.getUserQun(myApp.usermsglog.objid);
					myApp.userqun = qun;

					 Intent intent = new Intent();
					 intent.putExtra("is_new_userqun", "NO");
					 intent.setClass(ChatInfoActivity.this,
					 new_userqunActivity.class);
					 ChatInfoActivity.this.startActivity(intent);
					 
				}

				boolean answer =(position == 2) |(position == 4) |(position == 6)  ;
				
				if (answer) {

					if (position == 2) {

						Search_Chat_Content();

					}
					if (position == 4) {

						set_chat_background();

					}
					if (position == 6) {

						ask_if_clear_Chat_Message();

					}
				}

			}
	
			if (myApp.usermsglog.chattype.equals("3")
					) {
	
				if (position == 0) {
	
					// Null when the user has no wsuserfuwuhao row for this id, and that null is
					// still stored on the app.
					SortUserFuWuHao fuwuhao = this.getUserFuWuHao(myApp.usermsglog.objid);
	
					myApp.userfuwuhao = fuwuhao;
					
					Intent intent = new Intent();
					intent.putExtra("is_new_userfuwuhao", "NO");
					intent.setClass(ChatInfoActivity.this, new_userfuwuhaoActivity.class);
					ChatInfoActivity.this.startActivity(intent);
	
				}
	
				boolean answer =(position == 4) |(position == 2) |(position == 6)  ;
				
				if (answer) {
	
					if (position == 2) {
	
						Search_Chat_Content();
	
					}
					if (position == 4) {
	
						set_chat_background();
	
					}
					if (position == 6) {
	
						ask_if_clear_Chat_Message();
	
					}
				}
	
			}
	
			if (myApp.usermsglog.chattype.equals("1")
					| myApp.usermsglog.chattype.equals("4")
					) {
	
				// The key screen sits at row 11 for types "1" and "4" but at row 9 for type "3";
				// type "2" has no such row.
				if (position == 11 
					) {
	
					Intent intent = new Intent();
					intent.putExtra("userdata", "");
					intent.setClass(ChatInfoActivity.this, Chat_MiyaoActivity.class);
					ChatInfoActivity.this.startActivity(intent);
	
				}
				
			}
			
			if (myApp.usermsglog.chattype.equals("3")
					) {
	
				if (position == 9 
					) {
	
					Intent intent = new Intent();
					intent.putExtra("userdata", "");
					intent.setClass(ChatInfoActivity.this, Chat_MiyaoActivity.class);
					ChatInfoActivity.this.startActivity(intent);
	
				}
				
			}			
			
	}

	/**
	 * Looks up usermsglog.objid in wsuser for every chat type and hands the result to the search
	 * screen through myApp.sm_temp.
	 */
	private void Search_Chat_Content() {

		myApp.sm_temp = this.getUserContact(myApp.usermsglog.objid);

		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(ChatInfoActivity.this, SearchChatContentActivity.class);
		ChatInfoActivity.this.startActivity(intent);

	}

	private void set_chat_background() {

		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(ChatInfoActivity.this, ChatBackGroundActivity.class);
		ChatInfoActivity.this.startActivity(intent);

	}

	/**
	 * Only shows the confirmation sheet; the deletion happens in onItemClick once the user
	 * confirms.
	 */
	private void ask_if_clear_Chat_Message() {

		
		showMenu(8, false, "1");

	}

	/**
	 * 显示选单 样式
	 * */
	public void showMenu(int style, boolean isCuston ,String tag) {
		menu = null;
		menu = new JFActionSheetMenu(this, style);

		menu.setUseCustonStyle(isCuston);

		// 设置背景
		menu.setTitleBg(R.drawable.as_other_bt_bg);
		menu.setItemBg(R.drawable.btn_style_one_normal);
		menu.setCancelBg(R.drawable.as_cancel_bt_bg);
		// Items are red whether or not the custom style is on; the custom branch sets the same
		// colour again.
		menu.setItemsTextClolor(0xFFFF0000);
		// 自定义
		if (isCuston) {
			menu.setItemsTextClolor(0xFFFF0000);
		}

		menu.setCancelButtonTextAndColor(getString(R.string.cancel),
				ConstantClassField.PNBlue);

		// A negative style suppresses the title even for tag "1".
		if ((style >=0) && tag.equals("1")) {

			String temp = getString(R.string.chatinfoclearjilu);
			menu.setTitleButtonTextAndColor(temp, Color.GRAY);
		}

		if (tag.equals("1"))
		{
			
		// 添加列表按钮
		menu.addItems(getString(R.string.sure));
		}
		
		 menu.setItemClickListener(this);

		menu.setCancelableOnTouchMenuOutside(true);

		menu.tag = tag;   //赋初值
		
		menu.showMenu();
	}

	/**
	 * action ActionSheet Item Click Listener
	 */	
	@Override
	public void onItemClick(JFActionSheetMenu menu, View v, int itemPosition) {
		
		if (menu.tag.equals("1"))
		{
		Log.w("删除确定", "删除确定");
		
		clear_Chat_Message();
		}
		
	}

	@Override
	public void onCanceClick(JFActionSheetMenu menu, View v) {

		if (menu.tag.equals("1"))
		{
		Log.w("删除取消", "删除取消");
		}
		}

	/**
	 * Deletes the stored messages of this conversation and clears its summary row, then refreshes
	 * the main list. Type "4" goes through the service-account path and clears with type "3":
	 * chattype "4" calls delete_fuwuhao_chat_msg(objid) and then clear_wsusermsglog_msg(UserID,
	 * "3", objid).
	 */
	private void clear_Chat_Message() {
		

		if (myApp.usermsglog.chattype.equals("1")) {
			myApp.mainActivity.delete_geren_chat_msg(myApp.usermsglog.objid);
			myApp.mainActivity.clear_wsusermsglog_msg(myApp.UserID, "1",
					myApp.usermsglog.objid);
		}

		if (myApp.usermsglog.chattype.equals("2")) {
			myApp.mainActivity.delete_qun_chat_msg(myApp.usermsglog.objid);
			myApp.mainActivity.clear_wsusermsglog_msg(myApp.UserID, "2",
					myApp.usermsglog.objid);
		}

		if (myApp.usermsglog.chattype.equals("3")
				| myApp.usermsglog.chattype.equals("4")) {
			myApp.mainActivity.delete_fuwuhao_chat_msg(myApp.usermsglog.objid);
			myApp.mainActivity.clear_wsusermsglog_msg(myApp.UserID, "3",
					myApp.usermsglog.objid);
		}

		//更新通知消息列表！
		
		myApp.mainActivity.send_UserChatMsgChanged("", "", "",
				"", "", 
				"", "", "",
				"", "");
		
	}

	/**
	 * Builds a SortModel from the wsuser row of userid, or returns null when there is none. Voice
	 * data and the full-size icon stay null; only the small icon is decoded. If several rows
	 * match, the last one wins.
	 */
	private SortModel getUserContact(String userid) {

		SortModel sm = null;

		try {

			Cursor cur_wsuser = myApp.database.query("wsuser", null,
					"userid=?", new String[] { userid }, null, null, null,
					null);

			while (cur_wsuser.moveToNext()) {

				String wsusertongbuid = cur_wsuser.getString(1);

				String customvoiceid = cur_wsuser.getString(2);
				byte[] customvoice = null;

				String headiconid = cur_wsuser.getString(4);
				Bitmap headicon = null;

				String builddate = cur_wsuser.getString(6);

				Bitmap headiconsmall = null;
				try {
					// A null or undecodable blob leaves headiconsmall null rather than failing the
					// whole contact.
					int headiconsmallcount = cur_wsuser.getBlob(7).length;
					byte[] headiconsmallfiledata = cur_wsuser.getBlob(7);
					
					if (headiconsmallcount != 0 && headiconsmallfiledata != null) {
						headiconsmall = BitmapFactory.decodeByteArray(headiconsmallfiledata, 0,
								headiconsmallfiledata.length);
					}

				} catch (Exception e) {

				}

				String creditlevel = cur_wsuser.getString(8);
				String wshao = cur_wsuser.getString(9);

				String currentcity = cur_wsuser.getString(10); // 目前居住地

				String nickname = cur_wsuser.getString(11);
				
				// A null or empty nickname is replaced by the localized "not set" text.
				if (nickname == null || nickname.equals("")) {
					nickname = getString(R.string.user_not_set);
				}

				String xingbie = cur_wsuser.getString(12);
				String userlevel = cur_wsuser.getString(13);

				String areacode = cur_wsuser.getString(14);
				String mobilephone = cur_wsuser.getString(15);

				// An empty sort key is passed because this object is not used for a sorted list
				// here.
				String sortKey = "";

				sm = new SortModel(userid, wsusertongbuid, customvoiceid,
						customvoice, headiconid, headicon, builddate,
						headiconsmall, creditlevel, wshao, currentcity,
						nickname, xingbie, userlevel, areacode, mobilephone,
						sortKey);


				// Contact type and remark come from this user's address-book entry (columns 3 and
				// 4) and stay empty when there is none.
				Cursor cur_wsaddressbooks = myApp.database.query(
						"wsaddressbooks", null, "userid=? and lianxirenuserid=?",
						new String[] { myApp.UserID, userid }, null, null, null, null);

				String lianxirentype, beizhu;
				lianxirentype = "";
				beizhu = "";
				while (cur_wsaddressbooks.moveToNext()) {
					
					lianxirentype = cur_wsaddressbooks.getString(3);
					beizhu = cur_wsaddressbooks.getString(4);
					
				}

				if (cur_wsaddressbooks != null) {
					
					cur_wsaddressbooks.close();
					
				}

				sm.lianxirentype = lianxirentype;
				sm.beizhu = beizhu;
				
			}

			if (cur_wsuser != null) {
				cur_wsuser.close();
			}

		} catch (SQLException e) {
		}

		return sm;
	}

	/**
	 * Never returns null: with no wsuserqun row the caller gets an empty UserQun with an empty
	 * member list. Each matching row copies nine columns, then attaches the group from wsqun and
	 * the members from wsqunmember.
	 */
	private UserQun getUserQun(String qunid) {

		UserQun uq = new UserQun();

		// The list is created once before the loop, so every matching row appends its members into
		// the same list.
		uq.qunmembers = new ArrayList<QunMember>();

		Cursor cur = null;
		try {

			int num = 0;
			cur = myApp.database
					.query("wsuserqun", null, "userid=? and qunid=?",
							new String[] { myApp.UserID, qunid }, null, null,
							null, null);

			while (cur.moveToNext()) {

				num++;

				uq.userid = cur.getString(0);
				uq.qunid = cur.getString(1);
				uq.qunnickname = cur.getString(2);
				uq.qunnicknamesw = cur.getString(3);
				uq.messagesw = cur.getString(4);
				uq.zhidingsw = cur.getString(5);
				uq.jiamisw = cur.getString(6);
				uq.miyao = cur.getString(7);
				uq.beizhu = cur.getString(8);

				int qun_num = 0;

				Cursor cur2 = myApp.database
						.query("wsqun", null, "qunid=?",
								new String[] { uq.qunid }, null, null, null,
								null);

				// Only the first wsqun row is used; with none, uq.qun is not set.
				if (cur2.moveToNext()) {

					qun_num++;

					Qun qun = new Qun();
					qun.qunid = cur2.getString(0);
					qun.qunname = cur2.getString(1);
					qun.qunzhu = cur2.getString(2);
					qun.qungonggao = cur2.getString(3);
					qun.jinyansw = cur2.getString(4);
					qun.jiamisw = cur2.getString(5);
					qun.builddate = cur2.getString(6);

					try {
						int qunheadiconcount = cur2.getBlob(7).length;
						byte[] qunheadiconfiledata = cur2.getBlob(7);
						
						if(qunheadiconcount != 0 && qunheadiconfiledata != null){
							qun.qunheadicon = BitmapFactory.decodeByteArray(
									qunheadiconfiledata, 0,
									qunheadiconfiledata.length);
						}

					} catch (Exception e) {
						// Undecodable data or a null blob leaves the group icon explicitly null.
						qun.qunheadicon = null;
					}

					uq.qun = qun;
				}

				int qunmember_num = 0;

				Cursor cur3 = myApp.database.query("wsqunmember", null, "qunid=?",
						new String[] { uq.qunid }, null, null, null, null);

				while (cur3.moveToNext()) {

					qunmember_num++;

					QunMember qm = new QunMember();
					qm.qunid = cur3.getString(0);
					qm.userid = cur3.getString(1);
					qm.membertype = cur3.getString(2);

					uq.qunmembers.add(qm);

				}

			}

		} catch (SQLException e) {
		}

		if (cur != null) {
			cur.close();
		}

		return uq;
	}

	/**
	 * Returns null when the user has no wsuserfuwuhao row for this id. Otherwise it builds a
	 * UserFuWuHao per row (the last one wins), attaches the service account from wsfuwuhao and its
	 * agents from wsfuwuhaokefu, and wraps it in a SortUserFuWuHao.
	 */
	private SortUserFuWuHao getUserFuWuHao(String fuwuhaoid) {

		SortUserFuWuHao sufwh = null;

		int num = 0;

		Cursor cur = null;
		try {

			cur = myApp.database.query("wsuserfuwuhao", null, "userid=? and fuwuhaoid=?",
					new String[] { myApp.UserID, fuwuhaoid }, null, null, null, null);

			while (cur.moveToNext()) {

				UserFuWuHao ufwh = new UserFuWuHao();

				ufwh.fuwuhaokefus = new ArrayList<FuWuHaoKeFu>();

				num++;
				
				ufwh.userid = cur.getString(0);
				ufwh.fuwuhaoid = cur.getString(1);
				
				ufwh.messagesw = cur.getString(2);
				ufwh.zhidingsw = cur.getString(3);
				ufwh.locationsw = cur.getString(4);
				
				ufwh.kefuid = cur.getString(5);
				
				ufwh.isfwhinfoupdate = cur.getString(6);
				
				ufwh.beizhu = cur.getString(7);
				ufwh.builddate = cur.getString(8);


				Cursor cur_fwh = null;

				try {

					cur_fwh = myApp.database
							.query("wsfuwuhao", null, "fuwuhaoid=?",
									new String[] { ufwh.fuwuhaoid }, null, null,
									null, null);
					

							// Only the first wsfuwuhao row is used; with none, ufwh.fuwuhao is not
							// assigned.
							if (cur_fwh.moveToNext()) {

								FuWuHao fuwuhao = new FuWuHao();

								fuwuhao.fuwuhaoid = cur_fwh.getString(0);
								fuwuhao.fuwuhaoname = cur_fwh.getString(1);
								fuwuhao.fuwuhaoowner = cur_fwh.getString(2);

								fuwuhao.fuwuhaogonggao = cur_fwh.getString(3);

								// Only the small icon in column 5 is decoded; the full-size icon
								// stays null and column 4 is never read.
								fuwuhao.headicon = null;

								try {
									int headiconsmallcount = cur_fwh.getBlob(5).length;
									byte[] headiconsmallfiledata = cur_fwh
											.getBlob(5);

									if(headiconsmallcount != 0 && headiconsmallfiledata != null){
										fuwuhao.headiconsmall = BitmapFactory
												.decodeByteArray(headiconsmallfiledata,
														0,
														headiconsmallfiledata.length);
									}

								} catch (Exception e) {

								}

								fuwuhao.creditlevel = cur_fwh.getString(6);
								fuwuhao.wshao = cur_fwh.getString(7);

								fuwuhao.builddate = cur_fwh.getString(8);

								fuwuhao.gongneng = cur_fwh.getString(9);
								fuwuhao.renzheng = cur_fwh.getString(10);
								fuwuhao.zhuti = cur_fwh.getString(11);

								fuwuhao.shangbiao = cur_fwh.getString(12);
								fuwuhao.dianhua = cur_fwh.getString(13);
								fuwuhao.keyword = cur_fwh.getString(14);

								fuwuhao.renzhengdate = cur_fwh.getString(15);
								fuwuhao.wuxiaoliyou = cur_fwh.getString(16);

								fuwuhao.dwname = cur_fwh.getString(17);
								fuwuhao.dwcode = cur_fwh.getString(18);
								fuwuhao.dwzhececode = cur_fwh.getString(19);
								fuwuhao.dwfaren = cur_fwh.getString(20);
								fuwuhao.jingyingfanwei = cur_fwh.getString(21);
								fuwuhao.kaihuname = cur_fwh.getString(22);
								fuwuhao.kaihubank = cur_fwh.getString(23);
								fuwuhao.bankaccount = cur_fwh.getString(24);
								fuwuhao.dwzhuguan = cur_fwh.getString(25);
								fuwuhao.dwtelephone = cur_fwh.getString(26);
								fuwuhao.dwemail = cur_fwh.getString(27);

								// 存放主管的ID列表
								fuwuhao.zhuguanid1 = null;

								fuwuhao.zhuguanid2 = null;

								// 获取存放营业执照
								fuwuhao.dwcodepic = null;

								fuwuhao.zhizhaopic = null;

								fuwuhao.beizhu = cur_fwh.getString(32);
								fuwuhao.shenqingstatus = cur_fwh.getString(33);

								fuwuhao.membernum = cur_fwh.getString(34);
								fuwuhao.kefunum = cur_fwh.getString(35);

								fuwuhao.jieshoumsgnum = cur_fwh.getString(36);
								fuwuhao.huifumsgnum = cur_fwh.getString(37);
								fuwuhao.huifulv = cur_fwh.getString(38);

								fuwuhao.homepage = cur_fwh.getString(39);

								// Menu fields are read in text order of their names, so menu10
								// follows menu1 and menu2 comes after menu19; changing the table
								// layout must keep this mapping.
								fuwuhao.menu1 = cur_fwh.getString(40);
								fuwuhao.menu10 = cur_fwh.getString(41);
								fuwuhao.menu11 = cur_fwh.getString(42);
								fuwuhao.menu12 = cur_fwh.getString(43);
								fuwuhao.menu13 = cur_fwh.getString(44);
								fuwuhao.menu14 = cur_fwh.getString(45);
								fuwuhao.menu15 = cur_fwh.getString(46);
								fuwuhao.menu16 = cur_fwh.getString(47);
								fuwuhao.menu17 = cur_fwh.getString(48);
								fuwuhao.menu18 = cur_fwh.getString(49);
								fuwuhao.menu19 = cur_fwh.getString(50);
								fuwuhao.menu2 = cur_fwh.getString(51);
								fuwuhao.menu20 = cur_fwh.getString(52);
								fuwuhao.menu21 = cur_fwh.getString(53);
								fuwuhao.menu22 = cur_fwh.getString(54);
								fuwuhao.menu23 = cur_fwh.getString(55);
								fuwuhao.menu24 = cur_fwh.getString(56);
								fuwuhao.menu25 = cur_fwh.getString(57);
								fuwuhao.menu26 = cur_fwh.getString(58);
								fuwuhao.menu27 = cur_fwh.getString(59);
								fuwuhao.menu28 = cur_fwh.getString(60);
								fuwuhao.menu29 = cur_fwh.getString(61);

								fuwuhao.menu3 = cur_fwh.getString(62);
								fuwuhao.menu30 = cur_fwh.getString(63);
								fuwuhao.menu31 = cur_fwh.getString(64);
								fuwuhao.menu32 = cur_fwh.getString(65);
								fuwuhao.menu33 = cur_fwh.getString(66);
								fuwuhao.menu34 = cur_fwh.getString(67);
								fuwuhao.menu35 = cur_fwh.getString(68);
								fuwuhao.menu36 = cur_fwh.getString(69);
								fuwuhao.menu37 = cur_fwh.getString(70);
								fuwuhao.menu38 = cur_fwh.getString(71);
								fuwuhao.menu39 = cur_fwh.getString(72);

								fuwuhao.longitude = cur_fwh.getString(73);
								fuwuhao.latitude = cur_fwh.getString(74);

								fuwuhao.currentcity = cur_fwh.getString(75);

								fuwuhao.renzhengdw = cur_fwh.getString(76);
								fuwuhao.renzhengren = cur_fwh.getString(77);
								fuwuhao.tongyixieyi = cur_fwh.getString(78);

								fuwuhao.kefuqunid = cur_fwh.getString(79);

								ufwh.fuwuhao = fuwuhao;
							}
							
				} catch (SQLException e) {
				}
    
				// The nested cursor is closed before the agent query starts, whether or not its
				// query succeeded.
				if (cur_fwh != null) {
					cur_fwh.close();
				}

				
                Cursor cur_kefu = null;
                
                try {
                	
                	// Every agent row for this service account is appended to the fresh list made
                	// for this row.
                	cur_kefu =  myApp.database.query("wsfuwuhaokefu",
                            null, "fuwuhaoid=?",
                            new String[]{ufwh.fuwuhaoid}, null, null, null,null);     								
                	
                	while (cur_kefu.moveToNext()){
						
                		FuWuHaoKeFu fuwuhaokefu = new FuWuHaoKeFu();
                		
                		fuwuhaokefu.fuwuhaoid = cur_kefu.getString(0);
                		fuwuhaokefu.userid = cur_kefu.getString(1);
                		fuwuhaokefu.membertype = cur_kefu.getString(2);
                		fuwuhaokefu.builddate = cur_kefu.getString(3);
                		               		
                		ufwh.fuwuhaokefus.add(fuwuhaokefu);
                		
					}
				} catch (SQLException e) {

				}
                
                if (cur_kefu != null) {
                	cur_kefu.close();
                }				
                
				String sortKey = "";
				// The sort key is empty, as in getUserContact.
				sufwh = new SortUserFuWuHao(ufwh, sortKey);

			}

		}

		catch (SQLException e) {
		}

		if (cur != null) {
			cur.close();
		}

		return sufwh;

	}
	

	

	/**
	 * All three receivers close the screen; the "message" extra is only logged.
	 */
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			finish();
		}
	};

	private BroadcastReceiver PopToRootView = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			finish();
		}
	};


	private BroadcastReceiver BgPicFinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			finish();
		}
	};	
	
	
	
	/**
	 * Shows a simple dialog whose single button only dismisses it.
	 */
	public void displaymsg(String title, String message) {
		 Dialog alertDialog = new AlertDialog.Builder(this).
		 setTitle(title).
		 setMessage(message).
		 setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {}
		 }).
		 create();
		 alertDialog.show();
	}

	/**
	 * Unregisters exactly the three receivers registered in onCreate before the base class tears
	 * down.
	 */
	@Override
	public void onDestroy() {
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(BgPicFinishActivity);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(FinishActivity);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(PopToRootView);

		super.onDestroy();
	}	
	
}
