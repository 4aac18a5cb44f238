package org.renvomex.wenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.FileManager;
import org.renvomex.utils.GjUtils;
import org.renvomex.utils.scanqr.activity.CaptureActivity;
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.UserEmojiGroup;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;
import org.renvomex.wenote.chat.emojiclass.WsEmojiFavorite;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.contacts.fuwuhao.add_fuwuhaoActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterMotionRecord;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.FwhKeyword;
import org.renvomex.wenote.contacts.newfriends.add_friendActivity;
import org.renvomex.wenote.coupon.Coupon;
import org.renvomex.wenote.motion.MotionRecord;
import org.renvomex.wenote.movies.WsMovies;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Main screen: hosts the five tabs (chats, contacts, notes, discover, me) over a bottom tab bar,
 * opens the local database once, runs the saved login, and holds the shared helpers that the
 * other screens reach through myApp.mainActivity (local database writes, broadcasts, login
 * state, coupons, message text).
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity";
	/** Preferences file of the saved login and profile (savetelpsw / clear_user_login_info). */
	public static final String LOGIN_PREFS = "WeNotesLogin";
	/** Preferences file of the first-start state (privacy agreement, first install). */
	public static final String START_PREFS = "WeNotesStart";

	public App myApp;
	public Context mcontext;

	// 五个标签页: 0 聊天, 1 通讯录, 2 笔记(地图), 3 发现, 4 我
	private WechatFragment wechatFragment;
	private WecontactsFragment wecontactsFragment;
	private WenotesFragment wenotesFragment;
	private WediscoverFragment wediscoverFragment;
	private WemeFragment wemeFragment;
	private Button[] tabButtons;
	private int[] tabTitles = {R.string.main_tab_chats, R.string.main_tab_contacts, R.string.main_tab_notes,
			R.string.main_tab_discover, R.string.main_tab_me};
	private TextView main_title;
	private Button main_add;

	private PopupWindow mPopupWindow;
	public FloatballManager mFloatballManager;
	/** The open login screen, if any; it is told the result of a login. */
	public LoginSignActivity mLoginSignActivity;
	/** GuideActivity is shown once per first install, after the first successful login. */
	private boolean guide_shown;

	/** Download state of emoji groups while they are downloading (not stored). */
	private HashMap<String, ChatMacros.EmojiGroupStatus> emojigroup_gstatus = new HashMap<String, ChatMacros.EmojiGroupStatus>();
	/** Users asked for by loaduserdata_wsuser_forfwh in this session. */
	private HashSet<String> requested_wsuser_ids = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (App) getApplication();
		MainActivity running = myApp.mainActivity;
		if (running != null && running != this && !running.isFinishing() && !running.isDestroyed()) {
			// 主界面只有一个: 再次打开 (引导页结束, 启动页) 时回到已有的主界面
			running.handle_push_intent(getIntent());
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		mcontext = this;
		myApp.mainActivity = this;
		// The main window's size, by which the settings screens measure their list rows.
		myApp.mMain_width = getResources().getDisplayMetrics().widthPixels;
		myApp.mMain_hight = getResources().getDisplayMetrics().heightPixels;
		HuaweiPushRevicer.setMyApp(myApp);

		open_database();

		main_title = (TextView) findViewById(R.id.main_title);
		main_add = (Button) findViewById(R.id.main_add);
		main_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow == null) {
					initPopupWindow();
				}
				mPopupWindow.showAsDropDown(main_add);
			}
		});
		tabButtons = new Button[]{(Button) findViewById(R.id.main_tab_chats), (Button) findViewById(R.id.main_tab_contacts),
				(Button) findViewById(R.id.main_tab_notes), (Button) findViewById(R.id.main_tab_discover),
				(Button) findViewById(R.id.main_tab_me)};
		for (int i = 0; i < tabButtons.length; i++) {
			final int index = i;
			tabButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabSelection(index);
				}
			});
		}
		setTabSelection(myApp.current_tab_tag);

		// 系统广播: 推送数据消息 与 华为推送 token
		// 两个广播都由本应用发出 (App / HuaweiPushRevicer), 不接收外部应用的
		// (33 以下: 发送方须持有本应用的 signature 权限)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mRemotePushMessage, new IntentFilter("RemotePushMessage"), Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(mGetHWpushToken, new IntentFilter("GetHWpushToken"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mRemotePushMessage, new IntentFilter("RemotePushMessage"), Manifest.permission.MESSAGE, null);
			registerReceiver(mGetHWpushToken, new IntentFilter("GetHWpushToken"), Manifest.permission.MESSAGE, null);
		}

		read_telpsw();
		read_first_install();

		SharedPreferences sp = getSharedPreferences(START_PREFS, Context.MODE_PRIVATE);
		myApp.user_agree = sp.getString("user_agree", "0");
		if (myApp.user_agree.equals("1")) {
			start_services_and_login();
		} else {
			show_privacy_dialog();
		}
		handle_push_intent(getIntent());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myApp.mainActivity == this) {
			set_total_not_readmsg_num();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle_push_intent(intent);
	}

	@Override
	protected void onDestroy() {
		if (myApp.mainActivity != this) {
			super.onDestroy();
			return;
		}
		try {
			unregisterReceiver(mRemotePushMessage);
			unregisterReceiver(mGetHWpushToken);
		} catch (IllegalArgumentException e) {
		}
		if (mFloatballManager != null) {
			mFloatballManager.hide();
		}
		myApp.mainActivity = null;
		super.onDestroy();
	}

	// ==================================================================================
	// 数据库
	// ==================================================================================

	/**
	 * Opens the local database once (App.database) and creates the tables of res/raw/schema.sql
	 * that are missing.
	 */
	public void open_database() {
		if (myApp.database != null && myApp.database.isOpen()) {
			return;
		}
		myApp.database = openOrCreateDatabase("wenotes.db", Context.MODE_PRIVATE, null);
		String schema = read_raw_text(R.raw.schema);
		StringBuilder sql = new StringBuilder();
		for (String line : schema.split("\n")) {
			if (line.trim().startsWith("--")) {
				continue;
			}
			sql.append(line).append('\n');
		}
		for (String statement : sql.toString().split(";")) {
			if (statement.trim().length() > 0) {
				myApp.database.execSQL(statement);
			}
		}
	}

	private String read_raw_text(int resid) {
		try {
			InputStream in = getResources().openRawResource(resid);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException("schema", e);
		}
	}

	private void exec(String sql, Object[] args) {
		try {
			myApp.database.execSQL(sql, args);
		} catch (SQLException e) {
			Log.w(TAG, sql + " : " + e);
		}
	}

	private boolean exists(String table, String where, String[] args) {
		Cursor cur = null;
		boolean ret = false;
		try {
			cur = myApp.database.query(table, null, where, args, null, null, null, null);
			ret = cur.getCount() > 0;
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return ret;
	}

	private String read_string(String table, int column, String where, String[] args) {
		Cursor cur = null;
		String ret = null;
		try {
			cur = myApp.database.query(table, null, where, args, null, null, null, null);
			if (cur.moveToFirst()) {
				ret = cur.getString(column);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return ret;
	}

	private static byte[] bitmap_bytes(Bitmap bmp, Bitmap.CompressFormat format) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(format, 100, baos);
		return baos.toByteArray();
	}

	private static byte[] b64(String s) {
		if (s == null || s.equals("") || s.equals("null")) {
			return null;
		}
		return Base64.decode(s, Base64.DEFAULT);
	}

	// ==================================================================================
	// 标签页
	// ==================================================================================

	/**
	 * Shows tab index (0 chats, 1 contacts, 2 notes, 3 discover, 4 me) and hides the others;
	 * the choice is kept in myApp.current_tab_tag.
	 */
	public void setTabSelection(int index) {
		if (index < 0 || index > 4) {
			index = 0;
		}
		myApp.current_tab_tag = index;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		hideFragments(transaction);
		Fragment shown;
		switch (index) {
			case 1:
				if (wecontactsFragment == null) {
					wecontactsFragment = new WecontactsFragment();
					transaction.add(R.id.main_content, wecontactsFragment);
				}
				shown = wecontactsFragment;
				break;
			case 2:
				if (wenotesFragment == null) {
					wenotesFragment = new WenotesFragment();
					transaction.add(R.id.main_content, wenotesFragment);
				}
				shown = wenotesFragment;
				break;
			case 3:
				if (wediscoverFragment == null) {
					wediscoverFragment = new WediscoverFragment();
					transaction.add(R.id.main_content, wediscoverFragment);
				}
				shown = wediscoverFragment;
				break;
			case 4:
				if (wemeFragment == null) {
					wemeFragment = new WemeFragment();
					transaction.add(R.id.main_content, wemeFragment);
				}
				shown = wemeFragment;
				break;
			default:
				if (wechatFragment == null) {
					wechatFragment = new WechatFragment();
					transaction.add(R.id.main_content, wechatFragment);
				}
				shown = wechatFragment;
				break;
		}
		transaction.show(shown);
		transaction.commitAllowingStateLoss();
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setTextColor(i == index ? Color.parseColor("#07C160") : Color.parseColor("#333333"));
		}
		main_title.setText(getString(tabTitles[index]));
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (wechatFragment != null) transaction.hide(wechatFragment);
		if (wecontactsFragment != null) transaction.hide(wecontactsFragment);
		if (wenotesFragment != null) transaction.hide(wenotesFragment);
		if (wediscoverFragment != null) transaction.hide(wediscoverFragment);
		if (wemeFragment != null) transaction.hide(wemeFragment);
	}

	/** Rebuilds the rows of the discover and me tabs (they depend on the login fields). */
	private void refresh_login_tabs() {
		if (wemeFragment != null && wemeFragment.wemelistItem != null && wemeFragment.getActivity() != null) {
			wemeFragment.wemelistItem.clear();
			wemeFragment.display_weme_data();
		}
		if (wediscoverFragment != null && wediscoverFragment.wemelistItem != null && wediscoverFragment.getActivity() != null) {
			wediscoverFragment.wemelistItem.clear();
			wediscoverFragment.display_weme_data();
		}
	}

	// ==================================================================================
	// 启动: 隐私协议, 推送, 登录, 引导页
	// ==================================================================================

	private void read_first_install() {
		SharedPreferences sp = getSharedPreferences(START_PREFS, Context.MODE_PRIVATE);
		String firstinstall = sp.getString("firstinstall", null);
		if (firstinstall == null) {
			// 首次安装: firstinstall = "1" 直到第一次登录后显示引导页 (displayLoginSignActivity 存 "0")
			myApp.firstinstall = "1";
		} else {
			myApp.firstinstall = firstinstall;
		}
	}

	/**
	 * The user agreement asked before anything else runs on a new install; agreeing stores
	 * user_agree "1", refusing closes the app.
	 */
	private void show_privacy_dialog() {
		final PrivacyDialogExx dialog = new PrivacyDialogExx(this);
		TextView tv_privacy_title = (TextView) dialog.findViewById(R.id.tv_privacy_title);
		TextView tv_privacy_tips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
		TextView btn_exit = (TextView) dialog.findViewById(R.id.btn_exit);
		TextView btn_enter = (TextView) dialog.findViewById(R.id.btn_enter);
		tv_privacy_title.setText(getString(R.string.main_privacy_title));
		tv_privacy_tips.setText(getString(R.string.main_privacy_tips));
		btn_exit.setText(getString(R.string.main_privacy_exit));
		btn_enter.setText(getString(R.string.main_privacy_agree));
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				myApp.user_agree = "1";
				getSharedPreferences(START_PREFS, Context.MODE_PRIVATE).edit().putString("user_agree", "1").commit();
				start_services_and_login();
			}
		});
		dialog.show();
	}

	/**
	 * After the agreement: the push channel (App.init_pushservice), the app's own push service,
	 * then the saved login, or the login screen when there is none.
	 */
	private void start_services_and_login() {
		myApp.init_pushservice();
		if (myApp.pushID != null) {
			// HMS 推送时 pushID 在收到 token (GetHWpushToken) 后才有
			myApp.pushservice();
		}
		if (has_saved_login()) {
			start_sync_login();
		} else {
			displayLoginSignActivity();
		}
	}

	private boolean has_saved_login() {
		return myApp.user_tel != null && myApp.user_tel.trim().length() > 0
				&& myApp.user_psw != null && myApp.user_psw.trim().length() > 0;
	}

	/** Logs in with myApp.user_areacode / user_tel / user_psw on a background thread. */
	public void start_sync_login() {
		myApp.isneeddownloadheadicon = true;
		Sync_tel_user_login sync = new Sync_tel_user_login();
		sync.mainActivity = this;
		sync.myApp = myApp;
		sync.start();
	}

	private void handle_push_intent(Intent intent) {
		if (intent == null) {
			return;
		}
		Object message = intent.getSerializableExtra("key_message");
		if (message instanceof com.xiaomi.mipush.sdk.MiPushMessage) {
			// 点击小米推送通知打开: 消息内容与透传消息相同, 交给 XmHandler 处理
			String content = ((com.xiaomi.mipush.sdk.MiPushMessage) message).getContent();
			if (content != null) {
				App.XmHandler handler = App.getHandler() != null ? App.getHandler() : new App.XmHandler(getApplicationContext());
				try {
					handler.receive_message_from_xm(content);
				} catch (RuntimeException e) {
					Log.w(TAG, "key_message: " + e);
				}
			}
		}
	}

	// ==================================================================================
	// 登录
	// ==================================================================================

	private void read_telpsw() {
		SharedPreferences sp = getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		myApp.user_areacode = sp.getString("user_areacode", myApp.user_areacode);
		myApp.user_tel = sp.getString("user_tel", myApp.user_tel);
		myApp.user_psw = sp.getString("user_psw", myApp.user_psw);
		myApp.nickname = sp.getString("nickname", myApp.nickname);
		myApp.wshao = sp.getString("wshao", myApp.wshao);
		myApp.xingbie = sp.getString("xingbie", myApp.xingbie);
		myApp.qianming = sp.getString("qianming", myApp.qianming);
		myApp.myaddress = sp.getString("myaddress", myApp.myaddress);
	}

	/**
	 * Saves the login (area code, number, password) and the profile fields the me screens edit,
	 * so the next start can log in again.
	 */
	public void savetelpsw() {
		SharedPreferences.Editor editor = getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("user_areacode", myApp.user_areacode);
		editor.putString("user_tel", myApp.user_tel);
		editor.putString("user_psw", myApp.user_psw);
		editor.putString("nickname", myApp.nickname);
		editor.putString("wshao", myApp.wshao);
		editor.putString("xingbie", myApp.xingbie);
		editor.putString("qianming", myApp.qianming);
		editor.putString("myaddress", myApp.myaddress);
		editor.commit();
	}

	/**
	 * The push channel delivers to the logged-in user: the user id is this device's alias beside
	 * the device's own (pushID), and the alias of a user logged in before goes.
	 */
	private void set_push_alias() {
		for (String alias : com.xiaomi.mipush.sdk.MiPushClient.getAllAlias(this)) {
			if (!alias.equals(myApp.pushID) && !alias.equals(myApp.UserID)) {
				com.xiaomi.mipush.sdk.MiPushClient.unsetAlias(this, alias, null);
			}
		}
		com.xiaomi.mipush.sdk.MiPushClient.setAlias(this, myApp.UserID, null);
	}

	/** Forgets the login: App state back to logged out and the saved login removed. */
	public void clear_user_login_info() {
		com.xiaomi.mipush.sdk.MiPushClient.unsetAlias(this, myApp.UserID, null);
		myApp.user_logined = false;
		myApp.UserID = " ";
		myApp.youkeID = " ";
		myApp.user_tel = " ";
		myApp.user_psw = " ";
		SharedPreferences.Editor editor = getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit();
		editor.remove("user_tel");
		editor.remove("user_psw");
		editor.commit();
	}

	/**
	 * Called after every login attempt (also from the login thread). Logged out: the login
	 * screen is opened, or told that the login was refused when it is already open. Logged in:
	 * the login screen closes, the tabs are refreshed, "UserLoginedSuccess" is sent and, on a
	 * first install, the guide is shown.
	 */
	public void displayLoginSignActivity() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (myApp.user_logined) {
					mark_wsloaduserdata_reload();
					// My own profile row (wsuser), which screens read before Contacts is opened.
					loaduserdata_wsuser_forfwh(new ArrayList<String>(java.util.Arrays.asList(myApp.UserID)));
					set_push_alias();
					if (mLoginSignActivity != null) {
						mLoginSignActivity.login_succeeded();
					}
					refresh_login_tabs();
					set_total_not_readmsg_num();
					Intent intent = new Intent("UserLoginedSuccess");
					intent.putExtra("message", "UserLoginedSuccess");
					LocalBroadcastManager.getInstance(mcontext).sendBroadcast(intent);
					send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
					ArrayList<String> pending = new ArrayList<String>(pending_push_payloads);
					pending_push_payloads.clear();
					for (String payload : pending) {
						mRemotePushMessage.onReceive(mcontext, new Intent("RemotePushMessage").putExtra("payload", payload));
					}
					if ("1".equals(myApp.firstinstall) && !guide_shown && myApp.bak != null) {
						guide_shown = true;
						getSharedPreferences(START_PREFS, Context.MODE_PRIVATE).edit().putString("firstinstall", "0").commit();
						startActivity(new Intent(MainActivity.this, GuideActivity.class));
					}
				} else {
					refresh_login_tabs();
					set_total_not_readmsg_num();
					send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
					if (mLoginSignActivity != null) {
						mLoginSignActivity.login_refused();
					} else {
						Intent intent = new Intent();
						intent.putExtra("userdata", "");
						intent.setClass(MainActivity.this, LoginSignActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	/** Shows a dialog with one confirm button (may be called from any thread). */
	public void displaymsg(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				Dialog dialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dialog.show();
			}
		});
	}

	/** Posts myApp.noticecontent (login field, sysnoticesw "1") as a system notification. */
	public void send_SysNotice() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("wenote_sysnotice",
					getString(R.string.main_sysnotice_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "wenote_sysnotice");
		} else {
			builder = new Notification.Builder(this);
		}
		String content = myApp.noticecontent == null ? "" : myApp.noticecontent;
		Notification notification = builder.setContentTitle(getString(R.string.main_sysnotice_title))
				.setContentText(content)
				.setStyle(new Notification.BigTextStyle().bigText(content))
				.setSmallIcon(R.drawable.default_user)
				.setAutoCancel(true)
				.build();
		nm.notify(2001, notification);
	}

	/**
	 * The "+" menu of the title bar: add a friend, add a service account, scan a QR code. Built
	 * (again) after each login.
	 */
	public void initPopupWindow() {
		if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					initPopupWindow();
				}
			});
			return;
		}
		View contentView = LayoutInflater.from(this).inflate(R.layout.main_popup_menu, null);
		mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(true);
		contentView.findViewById(R.id.main_popup_addfriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(MainActivity.this, add_friendActivity.class);
				startActivity(intent);
			}
		});
		contentView.findViewById(R.id.main_popup_addfuwuhao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(MainActivity.this, add_fuwuhaoActivity.class);
				startActivity(intent);
			}
		});
		contentView.findViewById(R.id.main_popup_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
	}

	/** The floating ball shown once the guide is done (GuideActivity). */
	public void show_suspendBall() {
		if (mFloatballManager == null) {
			mFloatballManager = new FloatballManager(this);
		}
	}

	/**
	 * A small round button floating over the main screen (bottom right); a tap brings back the
	 * chats tab.
	 */
	public static class FloatballManager {
		private MainActivity activity;
		private TextView ball;

		public FloatballManager(MainActivity activity) {
			this.activity = activity;
		}

		public void show() {
			if (ball == null) {
				ball = new TextView(activity);
				ball.setText("W");
				ball.setTextColor(Color.WHITE);
				ball.setGravity(Gravity.CENTER);
				ball.setBackgroundColor(Color.parseColor("#9907C160"));
				int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
				lp.bottomMargin = size * 2;
				lp.rightMargin = size / 3;
				ball.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.setTabSelection(0);
					}
				});
				((FrameLayout) activity.getWindow().getDecorView()).addView(ball, lp);
			}
			ball.setVisibility(View.VISIBLE);
		}

		public void hide() {
			if (ball != null) {
				ball.setVisibility(View.GONE);
			}
		}
	}

	// ==================================================================================
	// 推送广播
	// ==================================================================================

	/**
	 * Data messages of the push channels (App.receive_message_from_hw / _xm), raw JSON in
	 * "payload": {"aps":{"content-available","alert","badge","sound","msgtype","dataID":{"ws_data"}}}.
	 * msgtype "other_device_login": the account was logged in elsewhere, so this device logs out;
	 * "revoke": the sender took back the message ws_data names (wsucmsgid, senderid).
	 * Otherwise ws_data carries a chat message (the wsuserchatmsg column names as keys), which is
	 * stored as received and shown in the chat list; one that comes before the login is done (a
	 * tapped notification starting the app) is kept until the login succeeds.
	 */
	private ArrayList<String> pending_push_payloads = new ArrayList<String>();

	private BroadcastReceiver mRemotePushMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String payload = intent.getStringExtra("payload");
			Log.w("RemotePushMessage", "" + payload);
			if (payload == null) {
				return;
			}
			try {
				JSONObject aps = new JSONObject(payload).getJSONObject("aps");
				String msgtype = aps.optString("msgtype", "");
				if (msgtype.equals("other_device_login")) {
					if (myApp.user_logined) {
						myApp.old_user_tel = myApp.user_tel;
						clear_user_login_info();
						displaymsg(getString(R.string.notice), aps.optString("alert", ""));
						displayLoginSignActivity();
					}
					return;
				}
				if (!myApp.user_logined) {
					// 登录前收到的数据消息 (点击通知冷启动时): 登录成功后再处理
					pending_push_payloads.add(payload);
					return;
				}
				JSONObject dataID = aps.optJSONObject("dataID");
				if (dataID == null) {
					return;
				}
				Object ws_data = dataID.opt("ws_data");
				JSONObject data = null;
				if (ws_data instanceof JSONObject) {
					data = (JSONObject) ws_data;
				} else if (ws_data instanceof String && ((String) ws_data).startsWith("{")) {
					data = new JSONObject((String) ws_data);
				}
				if (data == null) {
					return;
				}
				if (msgtype.equals("revoke")) {
					// The sender took the message back: it goes, and its conversation's line shows what is left.
					String[] id = new String[]{data.optString("wsucmsgid"), data.optString("senderid")};
					ArrayList<UserChatMsg> gone = read_chatmsgs("wsucmsgid=? and senderid=?", id);
					delete_chatmsg_rows("wsucmsgid=? and senderid=?", id);
					String[] conv = gone.isEmpty() ? null : conversation_of(gone.get(0));
					if (conv != null) {
						clear_wsusermsglog_msg(myApp.UserID, conv[0], conv[1]);
					}
					set_total_not_readmsg_num();
					send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
					return;
				}
				UserChatMsg msg = new UserChatMsg();
				msg.wsucmsgid = data.optString("wsucmsgid", null);
				msg.senderid = data.optString("senderid", null);
				msg.sendertype = data.optString("sendertype", null);
				msg.senderqunid = data.optString("senderqunid", null);
				msg.senderfuwuhaoid = data.optString("senderfuwuhaoid", null);
				msg.receiverid = data.optString("receiverid", null);
				msg.receivertype = data.optString("receivertype", null);
				msg.receiverqunid = data.optString("receiverqunid", null);
				msg.receiverfuwuhaoid = data.optString("receiverfuwuhaoid", null);
				msg.msgtype = "1";
				msg.downloadnum = "0";
				msg.msgsource = data.optString("msgsource", null);
				msg.msgcontenttype = data.optString("msgcontenttype", "1");
				msg.msgexpire = data.optString("msgexpire", null);
				msg.builddate = data.optString("builddate", "" + System.currentTimeMillis());
				msg.receivernum = data.optString("receivernum", null);
				msg.msgtext = data.optString("msgtext", "");
				msg.msgblobsmall = b64(data.optString("msgblobsmall", null));
				msg.bak0 = data.optString("bak0", null);
				msg.bak1 = data.optString("bak1", null);
				msg.bak2 = data.optString("bak2", null);
				msg.bak3 = data.optString("bak3", myApp.dbdir1);
				if (msg.senderid == null || msg.receivertype == null) {
					return;
				}
				save_userchatmsg(msg);
				set_total_not_readmsg_num();
				send_UserChatMsgChanged("NewMessage", msg.wsucmsgid, msg.senderid, msg.receiverid, msg.receivertype,
						msg.receiverqunid, msg.receiverfuwuhaoid, msg.msgcontenttype, msg.builddate, msg.bak3);
			} catch (JSONException e) {
				Log.w("RemotePushMessage", "" + e);
			}
		}
	};

	/**
	 * HuaweiPushRevicer got its token and set myApp.pushID ("$HUAWEI$token"): the app's own push
	 * service is started with it (App.pushservice stores it as deviceID).
	 */
	private BroadcastReceiver mGetHWpushToken = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.w("GetHWpushToken", "" + intent.getStringExtra("ACTION_TOKEN"));
			myApp.pushservice();
		}
	};

	// ==================================================================================
	// 本地广播
	// ==================================================================================

	/**
	 * "UserChatMsgChanged": the chat list and the open chat screens reload. The values describe
	 * the message that changed ("" when several or none).
	 */
	public void send_UserChatMsgChanged(String command, String wsucmsgid, String senderid, String receiverid,
										String receivertype, String receiverqunid, String receiverfuwuhaoid,
										String msgcontenttype, String builddate, String bak3) {
		Intent intent = new Intent("UserChatMsgChanged");
		intent.putExtra("message", "UserChatMsgChanged");
		intent.putExtra("Command", command);
		intent.putExtra("Wsucmsgid", wsucmsgid);
		intent.putExtra("Senderid", senderid);
		intent.putExtra("Receiverid", receiverid);
		intent.putExtra("Receivertype", receivertype);
		intent.putExtra("Receiverqunid", receiverqunid);
		intent.putExtra("Receiverfuwuhaoid", receiverfuwuhaoid);
		intent.putExtra("Msgcontenttype", msgcontenttype);
		intent.putExtra("Builddate", builddate);
		intent.putExtra("Bak3", bak3);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void sendUserQunChanged() {
		Intent intent = new Intent("UserQunChanged");
		intent.putExtra("message", "UserQunChanged");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void send_PopToRootView() {
		Intent intent = new Intent("PopToRootView");
		intent.putExtra("message", "PopToRootView");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void send_local(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("message", action);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// ==================================================================================
	// 聊天消息 wsuserchatmsg 与 会话列表 wsusermsglog
	// ==================================================================================

	/** File extension of a message blob, from msgtext ("jpeg", "amr", "gif", "mp4&jpeg"). */
	private static String blob_extname(UserChatMsg msg, boolean small) {
		String text = msg.msgtext == null ? "" : msg.msgtext;
		int amp = text.indexOf('&');
		if (amp >= 0) {
			return small ? text.substring(amp + 1) : text.substring(0, amp);
		}
		if ("3".equals(msg.msgcontenttype)) return "jpeg";
		if ("4".equals(msg.msgcontenttype)) return "amr";
		if ("6".equals(msg.msgcontenttype) || "11".equals(msg.msgcontenttype)) return "gif";
		if (text.length() > 0 && text.length() <= 5 && text.matches("[A-Za-z0-9]+")) return text;
		return "dat";
	}

	private static final String CHATMSG_KEY = "wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?";

	private static String[] chatmsg_key(UserChatMsg m) {
		return new String[]{"" + m.wsucmsgid, "" + m.senderid, "" + m.receiverid, "" + m.receivertype, "" + m.builddate, "" + m.bak3};
	}

	/**
	 * Stores one message; its data (msgblob, msgblobsmall) goes to files and the rows hold the
	 * file paths. The conversation row of the message is brought up to date (last message,
	 * date, unread count).
	 */
	public void save_userchatmsg(UserChatMsg m) {
		byte[] blobpath = FileManager.insertFileData(m.msgblob, this, myApp.isExistSDCard, blob_extname(m, false));
		byte[] smallpath = FileManager.insertFileData(m.msgblobsmall, this, myApp.isExistSDCard, blob_extname(m, true));
		if (m.downloadnum == null) {
			m.downloadnum = is_me(m.senderid) ? "1" : "0";
		}
		boolean is_new = !exists("wsuserchatmsg", CHATMSG_KEY, chatmsg_key(m));
		exec("insert or replace into wsuserchatmsg(wsucmsgid,senderid,sendertype,senderqunid,senderfuwuhaoid,receiverid,receivertype,"
						+ "receiverqunid,receiverfuwuhaoid,msgtype,downloadnum,msgsource,msgcontenttype,msgexpire,builddate,receivernum,msgtext,"
						+ "msgblob,msgblobsmall,msgsdid,msgrcid,msgbuilddate,msgid,msgstype,msgrtype,bak0,bak1,bak2,bak3) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{m.wsucmsgid, m.senderid, m.sendertype, m.senderqunid, m.senderfuwuhaoid, m.receiverid, m.receivertype,
						m.receiverqunid, m.receiverfuwuhaoid, m.msgtype, m.downloadnum, m.msgsource, m.msgcontenttype, m.msgexpire,
						m.builddate, m.receivernum, m.msgtext, blobpath, smallpath, m.msgsdid, m.msgrcid, m.msgbuilddate, m.msgid,
						m.msgstype, m.msgrtype, m.bak0, m.bak1, m.bak2, m.bak3});
		update_usermsglog_for(m, is_new);
		if (is_new && is_me(m.senderid)) {
			send_userchatmsg(m);
		}
	}

	/**
	 * Sends a message of mine, with its data, to the server (saveuserchatmsg.php), which hands it
	 * to the receivers' devices. A "nosend" id (shown with the sending spinner) becomes the id the
	 * server gives back.
	 */
	private void send_userchatmsg(final UserChatMsg m) {
		RequestParams postparams = new RequestParams();
		String[] names = {"wsucmsgid", "senderid", "sendertype", "senderqunid", "senderfuwuhaoid", "receiverid", "receivertype",
				"receiverqunid", "receiverfuwuhaoid", "msgtype", "msgsource", "msgcontenttype", "msgexpire", "builddate",
				"receivernum", "msgtext", "msgsdid", "msgrcid", "msgbuilddate", "msgid", "msgstype", "msgrtype", "bak0", "bak1",
				"bak2", "bak3"};
		String[] values = {m.wsucmsgid, m.senderid, m.sendertype, m.senderqunid, m.senderfuwuhaoid, m.receiverid, m.receivertype,
				m.receiverqunid, m.receiverfuwuhaoid, m.msgtype, m.msgsource, m.msgcontenttype, m.msgexpire, m.builddate,
				m.receivernum, m.msgtext, m.msgsdid, m.msgrcid, m.msgbuilddate, m.msgid, m.msgstype, m.msgrtype, m.bak0, m.bak1,
				m.bak2, m.bak3};
		for (int i = 0; i < names.length; i++) {
			postparams.put(names[i], values[i] == null ? "" : values[i]);
		}
		postparams.put("msgblob", m.msgblob == null ? "" : Base64.encodeToString(m.msgblob, Base64.DEFAULT));
		postparams.put("msgblobsmall", m.msgblobsmall == null ? "" : Base64.encodeToString(m.msgblobsmall, Base64.DEFAULT));
		postparams.put("userid", myApp.UserID);
		postparams.put("appversion", "1.0.1");
		new AsyncHttpClient().post("http://" + m.bak3 + "/wenotes/saveuserchatmsg.php", postparams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				String id = response.optString("wsucmsgid", m.wsucmsgid);
				if (statusCode != 200 || !"YES".equals(response.optString("returnstatus")) || id.equals(m.wsucmsgid)) {
					return;
				}
				String[] key = chatmsg_key(m);
				exec("update wsuserchatmsg set wsucmsgid=? WHERE " + CHATMSG_KEY,
						new Object[]{id, key[0], key[1], key[2], key[3], key[4], key[5]});
				exec("update wsusermsglog set msgid=? WHERE msgid=?", new Object[]{id, m.wsucmsgid});
				m.wsucmsgid = id;
				send_UserChatMsgChanged("", m.wsucmsgid, m.senderid, m.receiverid, m.receivertype,
						m.receiverqunid, m.receiverfuwuhaoid, m.msgcontenttype, m.builddate, m.bak3);
			}
		});
	}

	private boolean is_me(String userid) {
		return userid != null && userid.equals(myApp.UserID);
	}

	/** Conversation of a message seen from myApp.UserID: {chattype, objid}, or null. */
	private String[] conversation_of(UserChatMsg m) {
		String type = m.receivertype;
		if (type == null) {
			return null;
		}
		if (type.equals("2")) {
			return new String[]{type, m.receiverqunid};
		}
		if (type.equals("3")) {
			return new String[]{type, m.receiverfuwuhaoid};
		}
		if (is_me(m.senderid)) {
			return new String[]{type, m.receiverid};
		}
		if (is_me(m.receiverid)) {
			return new String[]{type, m.senderid};
		}
		return null;
	}

	/** Text of a message in the chat list. */
	public String summary_of(UserChatMsg m) {
		String t = m.msgcontenttype == null ? "1" : m.msgcontenttype;
		if (t.equals("1")) return m.msgtext == null ? "" : m.msgtext;
		if (t.equals("2")) return getString(R.string.main_msg_link);
		if (t.equals("3")) return getString(R.string.main_msg_picture);
		if (t.equals("4")) return getString(R.string.main_msg_voice);
		if (t.equals("5")) return getString(R.string.main_msg_video);
		if (t.equals("6") || t.equals("11")) return getString(R.string.main_msg_emoji);
		if (t.equals("8")) return getString(R.string.main_msg_location);
		return getString(R.string.main_msg_other);
	}

	/** is_new false: the message was stored before (a repeated push), so it is not counted again as unread. */
	private void update_usermsglog_for(UserChatMsg m, boolean is_new) {
		String[] conv = conversation_of(m);
		if (conv == null || conv[1] == null) {
			return;
		}
		String[] key = new String[]{myApp.UserID, conv[0], conv[1]};
		if (!exists("wsusermsglog", "userid=? and chattype=? and objid=?", key)) {
			UserMsgLog log = new UserMsgLog();
			log.userid = myApp.UserID;
			log.chattype = conv[0];
			log.objid = conv[1];
			log.objname = objname_of(conv[0], conv[1]);
			log.newnum = "0";
			log.msg = "";
			log.builddate = m.builddate;
			log.messagesw = "0";
			log.zhidingsw = "0";
			log.jiamisw = "0";
			save_usermsglog(log, false);
		} else {
			// 会话建立时还没有名字 (联系人之后才存到本地): 现在补上
			String objname = objname_of(conv[0], conv[1]);
			if (objname != null && objname.length() > 0) {
				exec("update wsusermsglog set objname=? WHERE userid=? and chattype=? and objid=? and (objname is null or objname=?)",
						new Object[]{objname, key[0], key[1], key[2], ""});
			}
		}
		String newnum = read_string("wsusermsglog", 5, "userid=? and chattype=? and objid=?", key);
		int num = 0;
		try {
			num = Integer.parseInt(newnum);
		} catch (Exception e) {
		}
		if (is_new && "0".equals(m.downloadnum) && !is_me(m.senderid)) {
			num++;
		}
		String sendname = read_string("wsuser", 11, "userid=?", new String[]{"" + m.senderid});
		exec("update wsusermsglog set newnum=?,senderid=?,sendname=?,msg=?,builddate=?,msgid=? WHERE userid=? and chattype=? and objid=?",
				new Object[]{"" + num, m.senderid, sendname, summary_of(m), m.builddate, m.wsucmsgid, key[0], key[1], key[2]});
	}

	/** Name of a conversation partner from the local tables (user nickname, group or service account name). */
	private String objname_of(String chattype, String objid) {
		if (chattype.equals("2")) {
			String name = read_string("wsqun", 1, "qunid=?", new String[]{objid});
			if (name == null) {
				// My groups are not here yet (Contacts → Group Chats loads them): they come now and name the chat.
				download_joined("qun", "qunmember", "userqun", myApp.lock_qun, true);
			}
			return name;
		}
		if (chattype.equals("3")) {
			String name = read_string("wsfuwuhao", 1, "fuwuhaoid=?", new String[]{objid});
			if (name == null) {
				// My service accounts are not here yet (Contacts → Service Accounts loads them): they come now and name the chat.
				download_joined("fuwuhao", "fuwuhaokefu", "fuwuhao", myApp.lock_fuwuhao, true);
			}
			return name;
		}
		return read_string("wsuser", 11, "userid=?", new String[]{objid});
	}

	/**
	 * Stores a conversation row keyed by (userid, chattype, objid), the pictures as JPEG.
	 * is_replace false keeps an existing row; true overwrites it.
	 */
	public void save_usermsglog(UserMsgLog log, boolean is_replace) {
		String verb = is_replace ? "insert or replace" : "insert or ignore";
		exec(verb + " into wsusermsglog(userid,chattype,objname,objid,headiconsmall,newnum,senderid,sendname,msg,builddate,"
						+ "messagesw,zhidingsw,msgid,bak1,bak2,bak3,backgroundpic,msgset,jiamisw,miyao,bak4,bak5,bak6) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{log.userid, log.chattype, log.objname, log.objid,
						bitmap_bytes(log.headiconsmall, Bitmap.CompressFormat.JPEG), log.newnum == null ? "0" : log.newnum,
						log.senderid, log.sendname, log.msg, log.builddate == null ? "" + System.currentTimeMillis() : log.builddate,
						log.messagesw, log.zhidingsw, log.msgid, log.bak1, log.bak2, log.bak3,
						bitmap_bytes(log.backgroundpic, Bitmap.CompressFormat.JPEG), log.msgset, log.jiamisw, log.miyao,
						log.bak4, log.bak5, log.bak6});
	}

	private void read_blob_paths(String where, String[] args, ArrayList<byte[]> out) {
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsuserchatmsg", null, where, args, null, null, null, null);
			while (cur.moveToNext()) {
				out.add(cur.getBlob(17));
				out.add(cur.getBlob(18));
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
	}

	/** Deletes the messages matched by where, with their files. */
	private void delete_chatmsg_rows(String where, String[] args) {
		ArrayList<byte[]> paths = new ArrayList<byte[]>();
		read_blob_paths(where, args, paths);
		for (byte[] p : paths) {
			if (p != null && p.length > 0) {
				FileManager.deleteFileData(p);
			}
		}
		exec("delete from wsuserchatmsg WHERE " + where, args);
	}

	private void update_blob(UserChatMsg m, int column, String colname, byte[] data, boolean small) {
		String[] key = chatmsg_key(m);
		byte[] oldpath = null;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsuserchatmsg", null, CHATMSG_KEY, key, null, null, null, null);
			if (cur.moveToFirst()) {
				oldpath = cur.getBlob(column);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		byte[] newpath;
		if (data == null) {
			FileManager.deleteFileData(oldpath);
			newpath = null;
		} else {
			newpath = FileManager.updateFileData(oldpath, data, this, myApp.isExistSDCard, blob_extname(m, small));
		}
		Object[] args = new Object[]{newpath, m.msgexpire, key[0], key[1], key[2], key[3], key[4], key[5]};
		exec("update wsuserchatmsg set " + colname + "=?,msgexpire=? WHERE " + CHATMSG_KEY, args);
	}

	/** The full picture/video of a message arrived (or was deleted on the server: null). */
	public void update_userchatmsg_msgblob(UserChatMsg m) {
		update_blob(m, 17, "msgblob", m.msgblob, false);
	}

	/** The thumbnail / small data of a message arrived (or was deleted on the server: null). */
	public void update_userchatmsg_msgblobsmall(UserChatMsg m) {
		update_blob(m, 18, "msgblobsmall", m.msgblobsmall, true);
	}

	/** Deletes one message and its files; is_update_msglog also blanks the conversation's last message. */
	public void delete_userchatmsg_local(UserChatMsg m, boolean is_update_msglog) {
		if (m == null) {
			return;
		}
		delete_chatmsg_rows(CHATMSG_KEY, chatmsg_key(m));
		if (is_update_msglog) {
			String[] conv = conversation_of(m);
			if (conv != null) {
				clear_wsusermsglog_msg(myApp.UserID, conv[0], conv[1]);
			}
		}
	}

	/** All messages between me and one user. */
	public void delete_geren_chat_msg(String userid) {
		delete_chatmsg_rows("(senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?)",
				new String[]{myApp.UserID, myApp.UserID, "1", userid, userid});
	}

	/** All messages of one group. */
	public void delete_qun_chat_msg(String qunid) {
		delete_chatmsg_rows("receivertype=? and receiverqunid=?", new String[]{"2", qunid});
	}

	/** All messages of one service account. */
	public void delete_fuwuhao_chat_msg(String fuwuhaoid) {
		delete_chatmsg_rows("receivertype=? and receiverfuwuhaoid=?", new String[]{"3", fuwuhaoid});
	}

	/**
	 * After messages of a conversation went: its row shows the newest message left and counts the
	 * unread ones left; with none left it is blank.
	 */
	public void clear_wsusermsglog_msg(String userid, String chattype, String objid) {
		boolean byid = chattype.equals("2") || chattype.equals("3");
		ArrayList<UserChatMsg> left = read_chatmsgs(byid ? "receivertype=? and " + (chattype.equals("2") ? "receiverqunid=?" : "receiverfuwuhaoid=?")
						: "receivertype=? and (senderid=? or receiverid=?) and (senderid=? or receiverid=?)",
				byid ? new String[]{chattype, objid} : new String[]{chattype, userid, userid, objid, objid});
		int unread = 0;
		for (UserChatMsg m : left) {
			if ("0".equals(m.downloadnum) && !is_me(m.senderid)) {
				unread++;
			}
		}
		exec("update wsusermsglog set msg=?,newnum=?,senderid=?,sendname=?,msgid=? WHERE userid=? and chattype=? and objid=?",
				new Object[]{"", "" + unread, "", "", "", userid, chattype, objid});
		if (!left.isEmpty()) {
			update_usermsglog_for(left.get(0), false);
		}
	}

	/** The messages matched by where, newest first, with the columns the chat list reads. */
	private ArrayList<UserChatMsg> read_chatmsgs(String where, String[] args) {
		ArrayList<UserChatMsg> out = new ArrayList<UserChatMsg>();
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsuserchatmsg", null, where, args, null, null, "builddate desc", null);
			while (cur.moveToNext()) {
				UserChatMsg m = new UserChatMsg();
				m.wsucmsgid = cur.getString(0);
				m.senderid = cur.getString(1);
				m.receiverid = cur.getString(5);
				m.receivertype = cur.getString(6);
				m.receiverqunid = cur.getString(7);
				m.receiverfuwuhaoid = cur.getString(8);
				m.downloadnum = cur.getString(10);
				m.msgcontenttype = cur.getString(12);
				m.builddate = cur.getString(14);
				m.msgtext = cur.getString(16);
				out.add(m);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		return out;
	}

	public void delete_wsusermsglog(String userid, String chattype, String objid) {
		exec("delete from wsusermsglog WHERE userid=? and chattype=? and objid=?", new Object[]{userid, chattype, objid});
	}

	public void delete_usermsglog(UserMsgLog log) {
		if (log == null) {
			return;
		}
		delete_wsusermsglog(log.userid, log.chattype, log.objid);
	}

	public void set_usermsglog_newnum_zero(UserMsgLog log) {
		if (log == null) {
			return;
		}
		exec("update wsusermsglog set newnum=? WHERE userid=? and chattype=? and objid=?",
				new Object[]{"0", log.userid, log.chattype, log.objid});
	}

	/** Marks the messages of a conversation as read (downloadnum "0" = unread). */
	public void set_userchatmsg_downloadnum_nonzero(UserMsgLog log) {
		if (log == null || log.chattype == null) {
			return;
		}
		if (log.chattype.equals("2")) {
			exec("update wsuserchatmsg set downloadnum=? WHERE downloadnum=? and receivertype=? and receiverqunid=?",
					new Object[]{"1", "0", "2", log.objid});
		} else if (log.chattype.equals("3")) {
			exec("update wsuserchatmsg set downloadnum=? WHERE downloadnum=? and receivertype=? and receiverfuwuhaoid=?",
					new Object[]{"1", "0", "3", log.objid});
		} else {
			exec("update wsuserchatmsg set downloadnum=? WHERE downloadnum=? and receivertype=? and (senderid=? or receiverid=?) and (senderid=? or receiverid=?)",
					new Object[]{"1", "0", log.chattype, log.userid, log.userid, log.objid, log.objid});
		}
	}

	/** Sum of the unread counts of my conversations, shown on the chats tab. */
	public void set_total_not_readmsg_num() {
		int total = 0;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsusermsglog", null, "userid=?", new String[]{myApp.UserID}, null, null, null, null);
			while (cur.moveToNext()) {
				try {
					total += Integer.parseInt(cur.getString(5));
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		final int num = total;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String label = getString(R.string.main_tab_chats);
				if (num > 99) {
					label = label + "(99+)";
				} else if (num > 0) {
					label = label + "(" + num + ")";
				}
				tabButtons[0].setText(label);
			}
		});
	}

	/** Copies my group switches (wsuserqun) into the group's conversation row. */
	public void update_wsusermsglog_sw(String userid, String chattype, String qunid) {
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsuserqun", null, "userid=? and qunid=?", new String[]{userid, qunid}, null, null, null, null);
			if (cur.moveToFirst()) {
				exec("update wsusermsglog set messagesw=?,zhidingsw=?,jiamisw=?,miyao=? WHERE userid=? and chattype=? and objid=?",
						new Object[]{cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), userid, chattype, qunid});
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
	}

	/**
	 * Message text for display. The text is shown as it is; size is the line height the caller
	 * wants for inline images.
	 */
	public SpannableString toMessageString(String msg, int size) {
		return new SpannableString(msg == null ? "" : msg);
	}

	/** Scales a picture to newWidth x newHeight (used for the 45x45 head icons). */
	public static Bitmap resizeImage(Bitmap bitmap, int newWidth, int newHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	// ==================================================================================
	// 通讯录 / 群 / 服务号 (wsloaduserdata 记录何时需要重新下载)
	// ==================================================================================

	/** Makes sure the logged-in user has a wsloaduserdata row; a new one asks for every reload. */
	private void ensure_wsloaduserdata() {
		exec("insert or ignore into wsloaduserdata(userid,addressbooksflag,addressbooksdate,addressbooksgroupflag,addressbooksgroupdate,"
						+ "userqunflag,userqundate,fuwuhaoflag,fuwuhaodate) values(?,?,?,?,?,?,?,?,?)",
				new Object[]{myApp.UserID, "0", "0", "0", "0", "0", "0", "0", "0"});
	}

	/** Sets one flag/date pair of my wsloaduserdata row: flag "1" = loaded now, "0" = reload needed. */
	private void set_loaduserdata(String flagcol, String datecol, String flag) {
		ensure_wsloaduserdata();
		exec("update wsloaduserdata set " + flagcol + "=?," + datecol + "=? WHERE userid=?",
				new Object[]{flag, "" + (System.currentTimeMillis() / 1000), myApp.UserID});
	}

	/** A login on this device: each of my data sets is loaded again on its first visit. */
	private void mark_wsloaduserdata_reload() {
		ensure_wsloaduserdata();
		exec("update wsloaduserdata set addressbooksflag=?,userqunflag=?,fuwuhaoflag=?,addressbooksgroupflag=? WHERE userid=?",
				new Object[]{"0", "0", "0", "0", myApp.UserID});
	}

	/** Every data set must be reloaded (all users' rows). */
	public void clear_wsloaduserdata() {
		exec("update wsloaduserdata set addressbooksflag=?,userqunflag=?,fuwuhaoflag=?,addressbooksgroupflag=?",
				new Object[]{"0", "0", "0", "0"});
	}

	/** Columns of the downloaded tables whose values come as base64 ("null" = none). */
	private static final List<String> BLOB_COLUMNS = java.util.Arrays.asList("customvoice", "headicon", "headiconsmall",
			"qunheadicon", "zhuguanid1", "zhuguanid2", "dwcodepic", "zhizhaopic");

	/** What a download does with the backend's "YES" reply (under the data set's lock). */
	private interface UserDataReply {
		void save(JSONObject response) throws JSONException;
	}

	/**
	 * Writes one downloaded row over the local one: each column of the table takes the reply's
	 * "<table>_<column>" value ("" when the reply has none).
	 */
	private void save_downloaded_row(String table, JSONObject o) {
		Cursor cur = myApp.database.query(table, null, null, null, null, null, null, "0");
		String[] cols = cur.getColumnNames();
		cur.close();
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[cols.length];
		for (int i = 0; i < cols.length; i++) {
			names.append(i == 0 ? "" : ",").append(cols[i]);
			marks.append(i == 0 ? "?" : ",?");
			String v = o.optString(table + "_" + cols[i], "");
			args[i] = BLOB_COLUMNS.contains(cols[i]) ? b64(v) : v;
		}
		exec("insert or replace into " + table + "(" + names + ") values(" + marks + ")", args);
	}

	/** Saves the wsuser_* profile of each row of the reply's array. */
	private void save_wsuser_rows(JSONArray arr) throws JSONException {
		for (int i = 0; i < arr.length(); i++) {
			save_downloaded_row("wsuser", arr.getJSONObject(i));
		}
	}

	/**
	 * Posts one of the user-data downloads (userid, appversion and the extra ids) to the backend;
	 * a "YES" reply is saved under lock, then done runs (on the main thread) whether it worked or not.
	 */
	private void download_userdata(String php, List<String> ids, final java.util.concurrent.locks.Lock lock,
								   final UserDataReply reply, final Runnable done) {
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + myApp.dbdir1 + "/wenotes/" + php;
		RequestParams postparams = new RequestParams();
		postparams.put("userid", myApp.UserID);
		if (ids != null) {
			postparams.put("num", "" + ids.size());
			for (int i = 0; i < ids.size(); i++) {
				postparams.put("ids" + i, ids.get(i));
			}
		}
		postparams.put("appversion", "1.0.1");
		Log.w("url", url);
		client.post(url, postparams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200 && "YES".equals(response.optString("returnstatus"))) {
					if (lock != null) {
						lock.lock();
					}
					try {
						reply.save(response);
					} catch (JSONException e) {
						Log.w(TAG, php + ": " + e);
					} finally {
						if (lock != null) {
							lock.unlock();
						}
					}
				}
				done.run();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				done.run();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				done.run();
			}
		});
	}

	/** Downloads my contacts and friend requests (with their profiles and mine) into wsaddressbooks / wsuser. */
	public void loaduserdata_addressbooks() {
		download_userdata("downloadaddressbooks.php", null, myApp.lock_wsaddressbooks, new UserDataReply() {
			public void save(JSONObject r) throws JSONException {
				save_downloaded_row("wsuser", r);
				JSONArray arr = r.getJSONArray("arr_wsaddressbooks");
				exec("delete from wsaddressbooks WHERE userid=?", new Object[]{myApp.UserID});
				save_wsuser_rows(arr);
				for (int i = 0; i < arr.length(); i++) {
					save_downloaded_row("wsaddressbooks", arr.getJSONObject(i));
				}
				set_loaduserdata("addressbooksflag", "addressbooksdate", "1");
			}
		}, new Runnable() {
			public void run() {
				send_local("ContactsChanged");
			}
		});
	}

	/** Downloads my tags and their members into wsaddressbooksbiaoqian / wsaddressbooksgroup. */
	public void loaduserdata_addressbooksgroup() {
		download_userdata("downloadbiaoqian.php", null, null, new UserDataReply() {
			public void save(JSONObject r) throws JSONException {
				JSONArray arr = r.getJSONArray("arr_wsbiaoqians");
				exec("delete from wsaddressbooksbiaoqian WHERE userid=?", new Object[]{myApp.UserID});
				exec("delete from wsaddressbooksgroup WHERE userid=?", new Object[]{myApp.UserID});
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					save_downloaded_row("wsaddressbooksbiaoqian", o);
					JSONArray members = o.getJSONArray("arr_lianxirenuserid");
					for (int j = 0; j < members.length(); j++) {
						exec("insert into wsaddressbooksgroup(userid,biaoqianid,lianxirenuserid,wsaddressbooksgrouptongbuid) values(?,?,?,?)",
								new Object[]{myApp.UserID, o.getString("wsaddressbooksbiaoqian_wsaddressbooksbiaoqiantongbuid"), members.getString(j), ""});
					}
				}
				set_loaduserdata("addressbooksgroupflag", "addressbooksgroupdate", "1");
			}
		}, new Runnable() {
			public void run() {
				send_local("BiaoqianChanged");
			}
		});
	}

	public void loaduserdata_userqun() {
		download_joined("qun", "qunmember", "userqun", myApp.lock_qun, false);
	}

	public void loaduserdata_fuwuhao() {
		download_joined("fuwuhao", "fuwuhaokefu", "fuwuhao", myApp.lock_fuwuhao, false);
	}

	/**
	 * Downloads my groups (obj "qun") or the service accounts I follow or own ("fuwuhao"), my
	 * settings in them and their members or support staff into ws<obj> / wsuser<obj> /
	 * ws<members> / wsuser, then tells the screens ("UserQunChanged" / "UserFuwuhaoChanged").
	 */
	private void download_joined(final String obj, final String members, final String flag,
								 java.util.concurrent.locks.Lock lock, final boolean tell_chats) {
		download_userdata("downloaduser" + obj + ".php", null, lock, new UserDataReply() {
			public void save(JSONObject r) throws JSONException {
				JSONArray arr = r.getJSONArray("arr_wsuser" + obj + "s");
				exec("delete from wsuser" + obj + " WHERE userid=?", new Object[]{myApp.UserID});
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					save_downloaded_row("wsuser" + obj, o);
					save_downloaded_row("ws" + obj, o);
					exec("update wsusermsglog set objname=? WHERE userid=? and chattype=? and objid=? and (objname is null or objname=?)",
							new Object[]{o.optString("ws" + obj + "_" + obj + "name"), myApp.UserID, obj.equals("qun") ? "2" : "3",
									o.getString("ws" + obj + "_" + obj + "id"), ""});
					JSONArray rows = o.getJSONArray("arr_ws" + members + "s");
					exec("delete from ws" + members + " WHERE " + obj + "id=?", new Object[]{o.getString("ws" + obj + "_" + obj + "id")});
					save_wsuser_rows(rows);
					for (int j = 0; j < rows.length(); j++) {
						save_downloaded_row("ws" + members, rows.getJSONObject(j));
					}
				}
				set_loaduserdata(flag + "flag", flag + "date", "1");
			}
		}, new Runnable() {
			public void run() {
				send_local(obj.equals("qun") ? "UserQunChanged" : "UserFuwuhaoChanged");
				if (tell_chats) {
					send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
				}
			}
		});
	}

	/**
	 * My groups changed on the server: they are marked for reload and downloaded again, then the
	 * group screens and the chats are told. (The two switches of the callers are kept for them; no call differs by them here.)
	 */
	public void check_wsuserqun_new_info(boolean is_qun, boolean is_silent) {
		set_loaduserdata("userqunflag", "userqundate", "0");
		download_joined("qun", "qunmember", "userqun", myApp.lock_qun, true);
	}

	/** My service accounts changed on the server: marked for reload and downloaded again, screens told. */
	public void check_wsuserfuwuhao_new_info(boolean is_qun, boolean is_silent) {
		set_loaduserdata("fuwuhaoflag", "fuwuhaodate", "0");
		download_joined("fuwuhao", "fuwuhaokefu", "fuwuhao", myApp.lock_fuwuhao, true);
	}

	/** The customer-service members of the open service account are missing locally: my accounts are downloaded again. */
	public void download_new_fwh_kefu_user_info() {
		set_loaduserdata("fuwuhaoflag", "fuwuhaodate", "0");
		loaduserdata_fuwuhao();
	}

	/**
	 * Users shown in a chat or on the map without a local wsuser row: their profiles are
	 * downloaded into wsuser (each id once per session, so the screens that redraw do not ask
	 * again) and the chat redraws.
	 */
	public void loaduserdata_wsuser_forfwh(ArrayList<String> userids) {
		if (userids == null) {
			return;
		}
		ArrayList<String> ids = new ArrayList<String>();
		for (String id : userids) {
			if (id != null && requested_wsuser_ids.add(id)) {
				ids.add(id);
			}
		}
		if (ids.isEmpty()) {
			return;
		}
		download_userdata("downloadwsuser.php", ids, null, new UserDataReply() {
			public void save(JSONObject r) throws JSONException {
				save_wsuser_rows(r.getJSONArray("arr_wsusers"));
			}
		}, new Runnable() {
			public void run() {
				send_local("ChatTableViewNeedReloadData");
			}
		});
	}

	/** Stores the friend staged in myApp.wsuser_* (addlianxiren.php reply) in wsuser. */
	public void write_friend_user_info_to_local_wsuser() {
		exec("insert or replace into wsuser(userid,wsusertongbuid,customvoiceid,customvoice,headiconid,headicon,builddate,headiconsmall,"
						+ "creditlevel,wshao,currentcity,nickname,xingbie,userlevel,areacode,mobilephone) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{myApp.wsuser_userid, myApp.wsuser_wsusertongbuid, myApp.wsuser_customvoiceid,
						myApp.wsuser_customvoice == null ? null : myApp.wsuser_customvoice.getBytes(), myApp.wsuser_headiconid,
						bitmap_bytes(myApp.wsuser_headicon, Bitmap.CompressFormat.JPEG), myApp.wsuser_builddate,
						bitmap_bytes(myApp.wsuser_headiconsmall, Bitmap.CompressFormat.JPEG), myApp.wsuser_creditlevel,
						myApp.wsuser_wshao, myApp.wsuser_currentcity, myApp.wsuser_nickname, myApp.wsuser_xingbie,
						myApp.wsuser_userlevel, myApp.wsuser_areacode, myApp.wsuser_mobilephone});
	}

	/** Stores the contact relation staged in myApp.wsaddressbooks_* in wsaddressbooks. */
	public void write_friend_user_info_to_local_wsaddressbooks() {
		exec("insert or replace into wsaddressbooks(userid,lianxirenuserid,wsaddressbookstongbuid,lianxirentype,beizhu) values(?,?,?,?,?)",
				new Object[]{myApp.wsaddressbooks_userid, myApp.wsaddressbooks_lianxirenuserid,
						myApp.wsaddressbooks_wsaddressbookstongbuid, myApp.wsaddressbooks_lianxirentype, myApp.wsaddressbooks_beizhu});
	}

	/** Nickname of the owner (qunzhu) of a group, from wsqun and wsuser; "" when unknown. */
	public String get_qunzhu_name(String qunid) {
		String qunzhu = read_string("wsqun", 2, "qunid=?", new String[]{"" + qunid});
		if (qunzhu == null) {
			return "";
		}
		String nickname = read_string("wsuser", 11, "userid=?", new String[]{qunzhu});
		if (nickname == null || nickname.trim().length() == 0) {
			return getString(R.string.user_not_set);
		}
		return nickname;
	}

	/** Is userid a customer-service member of the service account? */
	public boolean is_kefu(String userid, String fuwuhaoid) {
		if (userid == null || fuwuhaoid == null) {
			return false;
		}
		return exists("wsfuwuhaokefu", "fuwuhaoid=? and userid=?", new String[]{fuwuhaoid, userid});
	}

	/** The group no longer exists: its rows, messages and conversation go. */
	public void delete_qun_all_info(String qunid) {
		exec("delete from wsuserqun WHERE qunid=?", new Object[]{qunid});
		exec("delete from wsqunmember WHERE qunid=?", new Object[]{qunid});
		exec("delete from wsqun WHERE qunid=?", new Object[]{qunid});
		delete_qun_chat_msg(qunid);
		delete_wsusermsglog(myApp.UserID, "2", qunid);
		sendUserQunChanged();
		send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
	}

	/** The service account no longer exists: its rows, its customer-service group, messages and conversation go. */
	public void delete_fuwuhao_all_info(String fuwuhaoid) {
		String kefuqunid = read_string("wsfuwuhao", 79, "fuwuhaoid=?", new String[]{fuwuhaoid});
		exec("delete from wsuserfuwuhao WHERE fuwuhaoid=?", new Object[]{fuwuhaoid});
		exec("delete from wsfuwuhaokefu WHERE fuwuhaoid=?", new Object[]{fuwuhaoid});
		exec("delete from wsfuwuhao WHERE fuwuhaoid=?", new Object[]{fuwuhaoid});
		delete_fuwuhao_chat_msg(fuwuhaoid);
		delete_wsusermsglog(myApp.UserID, "3", fuwuhaoid);
		if (kefuqunid != null && kefuqunid.length() > 0 && !kefuqunid.equals("null")) {
			delete_qun_all_info(kefuqunid);
		}
		send_local("UserFuwuhaoChanged");
		send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
	}

	/** I stopped following the service account: my link, messages and conversation go; the account row stays while others use it. */
	public void delete_noguanzhufwh_info(String fuwuhaoid) {
		exec("delete from wsuserfuwuhao WHERE userid=? and fuwuhaoid=?", new Object[]{myApp.UserID, fuwuhaoid});
		delete_fuwuhao_chat_msg(fuwuhaoid);
		delete_wsusermsglog(myApp.UserID, "3", fuwuhaoid);
		if (!exists("wsuserfuwuhao", "fuwuhaoid=?", new String[]{fuwuhaoid})) {
			exec("delete from wsfuwuhaokefu WHERE fuwuhaoid=?", new Object[]{fuwuhaoid});
			exec("delete from wsfuwuhao WHERE fuwuhaoid=?", new Object[]{fuwuhaoid});
		}
		send_local("UserFuwuhaoChanged");
		send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
	}

	// ==================================================================================
	// 服务请求消息
	// ==================================================================================

	/**
	 * Asks the other side of a running service order for its position. The request text is
	 * "where$sendid$senddbdir1$lat$lng$receiverid$receiverdbdir1$session". The code names no
	 * message type that carries it to the other side, so the request is only composed and logged here.
	 */
	public void sendUserChatMsg_RequestServiceWhere(String fuwuhaoid, String senderid, String receiverid,
													 String receiverdbdir1, String session) {
		String text = "where$" + senderid + "$" + myApp.dbdir1 + "$" + myApp.latitude + "$" + myApp.longitude
				+ "$" + receiverid + "$" + receiverdbdir1 + "$" + session;
		Log.w("RequestServiceWhere", fuwuhaoid + " " + text);
	}

	/**
	 * The bill of a service order was submitted: the other side is to be told that the order is
	 * over. The code names no message type that carries this notice, so the order is only
	 * logged here and the chats reload.
	 */
	public void sendUserChatMsg_RequestServiceOver(UserChatMsg m) {
		if (m == null) {
			return;
		}
		Log.w("RequestServiceOver", m.senderfuwuhaoid + " " + m.wsucmsgid + " " + m.senderid + " " + m.receiverid);
		send_UserChatMsgChanged("RequestServiceOver", m.wsucmsgid, m.senderid, m.receiverid, m.receivertype,
				m.receiverqunid, m.receiverfuwuhaoid, m.msgcontenttype, m.builddate, m.bak3);
	}

	/** Keyword (string resource name) and its text for every service type of the service grid. */
	public List<FwhKeyword> initmFwhKeywords() {
		int[] ids = {R.string.fwh_lahuo, R.string.fwh_daijia, R.string.fwh_paotui, R.string.fwh_dache, R.string.fwh_shunfengche,
				R.string.fwh_jiazheng, R.string.fwh_hugong, R.string.fwh_taxi, R.string.fwh_ershoufang, R.string.fwh_spa,
				R.string.fwh_jiajiao, R.string.fwh_zufang, R.string.fwh_jiayou, R.string.fwh_butai, R.string.fwh_xiuche,
				R.string.fwh_zhaopin, R.string.fwh_ershouche, R.string.fwh_caipiao, R.string.fwh_canyin, R.string.fwh_yaodian,
				R.string.fwh_yanjiu, R.string.fwh_zhusu, R.string.fwh_diangong, R.string.fwh_shuigong, R.string.fwh_nigong,
				R.string.fwh_wagong, R.string.fwh_fangshui, R.string.fwh_chuzu, R.string.fwh_qiuzu, R.string.fwh_wujin,
				R.string.fwh_feipinhuishou, R.string.fwh_tuwen, R.string.fwh_yanjing, R.string.fwh_yuesao, R.string.fwh_zhensuo,
				R.string.fwh_jiaxiao, R.string.fwh_jiadianweixiu, R.string.fwh_xiuxie, R.string.fwh_xiubiao, R.string.fwh_zhuanche,
				R.string.fwh_baoche, R.string.fwh_zuche, R.string.fwh_shoujiweixiu, R.string.fwh_shoujitiemo, R.string.fwh_yayi,
				R.string.fwh_xiudiandongche, R.string.fwh_fanyi, R.string.fwh_sheji, R.string.fwh_daoyou, R.string.fwh_hunqing,
				R.string.fwh_daiban, R.string.fwh_xiaoshigong, R.string.fwh_zhongdiangong, R.string.fwh_caboli,
				R.string.fwh_qichedahuo, R.string.fwh_jinjisongyou, R.string.fwh_xinlizixun, R.string.fwh_linzhongguanhuai,
				R.string.fwh_chongwumeirong, R.string.fwh_chongwujizhen, R.string.fwh_tongxiashuidao, R.string.fwh_guandaoshutong,
				R.string.fwh_kaisuohuasuo, R.string.fwh_dingzhiyifu, R.string.fwh_fuzhuangpifa, R.string.fwh_shounashi,
				R.string.fwh_sichu, R.string.fwh_kongtiaoyiji, R.string.fwh_banjia, R.string.fwh_jiashipeilian,
				R.string.fwh_gangqinpeilian};
		List<FwhKeyword> list = new ArrayList<FwhKeyword>();
		for (int id : ids) {
			FwhKeyword k = new FwhKeyword();
			k.keyword = getResources().getResourceEntryName(id);
			k.keyword_value = getString(id);
			list.add(k);
		}
		return list;
	}

	// ==================================================================================
	// 优惠券: myApp.shuoming 是整个列表的字符串
	// 每张券 "couponnum,couponcount,coupondate,couponcondition,coupondays,coupontype,couponbak", 券之间用 ";"
	// ==================================================================================

	/** The three coupons (60, 40, 9) with none owned, for a user without a coupon string. */
	public ArrayList<Coupon> iniCoupons() {
		ArrayList<Coupon> list = new ArrayList<Coupon>();
		String[] counts = {"60", "40", "9"};
		for (String count : counts) {
			Coupon c = new Coupon();
			c.couponnum = "0";
			c.couponcount = count;
			c.coupondate = "";
			c.couponcondition = "";
			c.coupondays = "";
			c.coupontype = count;
			c.couponbak = "";
			list.add(c);
		}
		return list;
	}

	/** Parses a coupon string made by zuhe_couponstring; coupons it lacks come from iniCoupons. */
	public ArrayList<Coupon> get_Coupons(String shuoming) {
		ArrayList<Coupon> list = iniCoupons();
		if (shuoming == null) {
			return list;
		}
		String[] items = shuoming.split(";", -1);
		for (int i = 0; i < items.length && i < list.size(); i++) {
			String[] f = items[i].split(",", -1);
			if (f.length < 7) {
				continue;
			}
			Coupon c = list.get(i);
			c.couponnum = f[0].length() == 0 ? "0" : f[0];
			c.couponcount = f[1];
			c.coupondate = f[2];
			c.couponcondition = f[3];
			c.coupondays = f[4];
			c.coupontype = f[5];
			c.couponbak = f[6];
		}
		return list;
	}

	/** Joins the coupons into the string saved by saveusercoupon.php (see get_Coupons). */
	public String zuhe_couponstring(ArrayList<Coupon> coupons) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < coupons.size(); i++) {
			Coupon c = coupons.get(i);
			if (i > 0) {
				sb.append(';');
			}
			sb.append(nz(c.couponnum)).append(',').append(nz(c.couponcount)).append(',').append(nz(c.coupondate)).append(',')
					.append(nz(c.couponcondition)).append(',').append(nz(c.coupondays)).append(',').append(nz(c.coupontype))
					.append(',').append(nz(c.couponbak));
		}
		return sb.toString();
	}

	private static String nz(String s) {
		return s == null ? "" : s.replace(",", "").replace(";", "");
	}

	// ==================================================================================
	// 表情 / 影视
	// ==================================================================================

	public void save_WsEmoji(WsEmoji e) {
		save_wsemoji_row(e, null);
	}

	private void save_wsemoji_row(WsEmoji e, String groupid) {
		if (groupid == null) {
			// 保留已有的组
			groupid = read_string("wsemoji", 11, "emojiid=?", new String[]{"" + e.emojiid});
		}
		exec("insert or replace into wsemoji(emojiid,emojiname,type,builddate,orderid,emojiicon,emojiiconsmall,picsize,picsizesmall,bak0,bak1,groupid) "
						+ "values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{e.emojiid, e.emojiname, e.type, e.builddate, "" + e.orderid, e.emojiicon, e.emojiiconsmall,
						e.picsize, e.picsizesmall, e.bak0, e.bak1, groupid});
	}

	public void save_WsEmojiGroup(WsEmojiGroup g) {
		exec("insert or replace into wsemojigroup(groupid,groupname,type,builddate,orderid,count,groupinfo,groupdetailinfo,headicon,headiconsmall,"
						+ "authname,authid,authurl,bannerid,bannerurl,donatenum,bak0,bak1,bak2,bak3) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{g.groupid, g.groupname, g.type, g.builddate, "" + g.orderid, g.count, g.groupinfo, g.groupdetailInfo,
						bitmap_bytes(g.headicon, Bitmap.CompressFormat.PNG), bitmap_bytes(g.headiconsmall, Bitmap.CompressFormat.PNG),
						g.authname, g.authid, g.authurl, g.bannerid, g.bannerurl, g.donatenum, g.bak0, g.bak1, g.bak2, g.bak3});
	}

	public void save_WsMovies(WsMovies m) {
		exec("insert or replace into wsmovies(movieid,moviename,type,builddate,orderid,count,movieinfo,moviedetailinfo,headicon,headiconsmall,"
						+ "authname,authid,authurl,bannerid,bannerurl,donatenum,viplevel,daoyan,yanyuan,moviedate,movietype,filename,moviearea,"
						+ "playcount,moviescore,bak1,bak2,bak3) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{m.movieid, m.moviename, m.type, m.builddate, "" + m.orderid, m.count, m.movieinfo, m.moviedetailInfo,
						bitmap_bytes(m.headicon, Bitmap.CompressFormat.PNG), bitmap_bytes(m.headiconsmall, Bitmap.CompressFormat.PNG),
						m.authname, m.authid, m.authurl, m.bannerid, m.bannerurl, m.donatenum, m.viplevel, m.daoyan, m.yanyuan,
						m.moviedate, m.movietype, m.filename, m.moviearea, m.playcount, m.moviescore, m.bak1, m.bak2, m.bak3});
	}

	/** A group counts as downloaded when I have it in wsuseremojigroup. */
	public boolean is_EmojiGroupStatusDownloaded(WsEmojiGroup g) {
		return exists("wsuseremojigroup", "userid=? and groupid=?", new String[]{myApp.UserID, "" + g.groupid});
	}

	public ChatMacros.EmojiGroupStatus read_WsEmojiGroup_gstatus(WsEmojiGroup g) {
		ChatMacros.EmojiGroupStatus s = emojigroup_gstatus.get(g.groupid);
		return s == null ? ChatMacros.EmojiGroupStatus.EmojiGroupStatusUnDownload : s;
	}

	public void save_WsEmojiGroup_gstatus(WsEmojiGroup g) {
		emojigroup_gstatus.put(g.groupid, g.status);
	}

	/**
	 * Downloads all emojis of a group (searchemoji.php), stores them with the group and adds the
	 * group to my groups. "UserEmojiGroupChanged" is sent when done, whether it worked or not.
	 */
	public void download_UserEmojiGroup(final WsEmojiGroup g) {
		g.status = ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloading;
		save_WsEmojiGroup_gstatus(g);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		String url = "http://" + myApp.dbdir1 + "/wenotes/searchemoji.php";
		RequestParams postparams = new RequestParams();
		postparams.put("dbdir1", myApp.dbdir1);
		postparams.put("groupid", g.groupid);
		postparams.put("pageno", "1");
		postparams.put("appversion", "1.0.1");
		Log.w("url", url);
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean ok = false;
				if (statusCode == 200) {
					try {
						if (response.getString("returnstatus").equals("YES")) {
							JSONArray arr = response.getJSONArray("arr_wsemojis");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject o = arr.getJSONObject(i);
								WsEmoji e = new WsEmoji(null);
								e.emojiid = o.getString("wsej_emojiid");
								e.emojiname = o.getString("wsej_emojiname");
								e.type = o.getString("wsej_type");
								e.builddate = o.getString("wsej_builddate");
								e.orderid = Integer.parseInt(o.getString("wsej_orderid"));
								e.emojiicon = b64(o.getString("wsej_emojiicon"));
								e.emojiiconsmall = b64(o.getString("wsej_emojiiconsmall"));
								e.picsize = o.getString("wsej_picsize");
								e.picsizesmall = o.getString("wsej_picsizesmall");
								e.bak0 = o.getString("wsej_bak0");
								e.bak1 = o.getString("wsej_bak1");
								save_wsemoji_row(e, g.groupid);
							}
							save_WsEmojiGroup(g);
							exec("insert or replace into wsuseremojigroup(userid,groupid,bak0,bak1) values(?,?,?,?)",
									new Object[]{myApp.UserID, g.groupid, "", ""});
							ok = true;
						}
					} catch (JSONException e) {
					} catch (NumberFormatException e) {
					}
				}
				download_UserEmojiGroup_done(g, ok);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				download_UserEmojiGroup_done(g, false);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				download_UserEmojiGroup_done(g, false);
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
	}

	private void download_UserEmojiGroup_done(WsEmojiGroup g, boolean ok) {
		g.status = ok ? ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded : ChatMacros.EmojiGroupStatus.EmojiGroupStatusUnDownload;
		save_WsEmojiGroup_gstatus(g);
		if (!ok) {
			Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
		}
		send_local("UserEmojiGroupChanged");
	}

	/** Removes one of my emoji groups and its emojis (favourites keep theirs). */
	public void delete_UserEmojiGroup(UserEmojiGroup u) {
		exec("delete from wsuseremojigroup WHERE userid=? and groupid=?", new Object[]{u.userid, u.groupid});
		exec("delete from wsemoji WHERE groupid=? and emojiid not in (select emojiid from wsemojifavorite)", new Object[]{u.groupid});
		emojigroup_gstatus.remove(u.groupid);
		send_local("UserEmojiGroupChanged");
	}

	public void save_WsEmojiFavorite(WsEmojiFavorite f) {
		exec("insert or replace into wsemojifavorite(userid,groupid,favoritetype,emojiid,emojiname,type,picsize,picsizesmall,emojiicon,"
						+ "emojiiconsmall,builddate,orderid,bak0,bak1,bak2,bak3) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{f.userid, f.groupid, f.favoritetype, f.emojiid, f.emojiname, f.type, f.picsize, f.picsizesmall,
						f.emojiicon, f.emojiiconsmall, f.builddate, "" + f.orderid, f.bak0, f.bak1, f.bak2, f.bak3});
		send_local("UserEmojiGroupChanged");
	}

	public void delete_WsEmojiFavorite(WsEmojiFavorite f) {
		exec("delete from wsemojifavorite WHERE userid=? and emojiid=?", new Object[]{f.userid, f.emojiid});
		send_local("UserEmojiGroupChanged");
	}

	/** Drops the cached emoji groups and emojis that are neither mine nor favourites. */
	public void clear_EmojiCacheData() {
		exec("delete from wsemojigroup WHERE groupid not in (select groupid from wsuseremojigroup)", new Object[]{});
		exec("delete from wsemoji WHERE (groupid is null or groupid not in (select groupid from wsuseremojigroup)) "
				+ "and emojiid not in (select emojiid from wsemojifavorite)", new Object[]{});
		emojigroup_gstatus.clear();
	}

	public void clear_WsMoviesCacheData() {
		exec("delete from wsmovies", new Object[]{});
	}

	// ==================================================================================
	// 运动记录 wsmotion / 计量服务记录 wsmotionmeter
	// ==================================================================================

	public void delete_MotionRecord(MotionRecord r) {
		exec("delete from wsmotion WHERE userid=? and builddate=?", new Object[]{r.userid, r.builddate});
		send_local("MontionRecordChanged");
	}

	public void delete_Motion_Record(String year) {
		exec("delete from wsmotion WHERE userid=? and bak1=?", new Object[]{myApp.UserID, year});
		send_local("MontionRecordChanged");
	}

	public void delete_Motion_Record(String year, String month) {
		exec("delete from wsmotion WHERE userid=? and bak1=? and bak2=?", new Object[]{myApp.UserID, year, month});
		send_local("MontionRecordChanged");
	}

	public void delete_Motion_Record(String year, String month, String day) {
		exec("delete from wsmotion WHERE userid=? and bak1=? and bak2=? and bak3=?", new Object[]{myApp.UserID, year, month, day});
		send_local("MontionRecordChanged");
	}

	private String meter_fuwuhaoid() {
		return myApp.mChatActivity.fuwuhao.fuwuhaoid;
	}

	/** Stores a metered service record (key: service account bak4, user, date). */
	public void save_MeterMotionRecord(MeterMotionRecord r) {
		RequestService s = r.requestService == null ? new RequestService() : r.requestService;
		byte[] paths = r.motionpaths == null ? null : GjUtils.getInfoBytesFromObject(r.motionpaths);
		exec("insert or replace into wsmotionmeter values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[]{r.userid, r.builddate, r.motiontype, r.startlongitude, r.startlatitude, r.endlongitude, r.endtlatitude,
						paths, r.distance, r.duration, r.starttime, r.endtime, r.calorie, r.speed, r.distribution, r.startelevation,
						r.endelevation, r.heartrate, r.respiratoryrate, r.stepnumber, r.bak1, r.bak2, r.bak3, r.bak4, r.bak5,
						s.senderid, s.nickname, s.areacode, s.mobilephone, s.longitude, s.latitude, s.startlongitude, s.startlatitude,
						s.startaddresstitle, s.startaddressname, s.endlongitude, s.endlatitude, s.endaddresstitle, s.endaddressname,
						s.builddate, s.keyword, s.postscript, s.maxrnum, s.receiverfuwuhaoids, s.bak, s.xiaofei, s.jiedanid, s.isvalid,
						s.bak0, s.bak1, s.bak2, s.bak3, s.bak4, s.bak5, s.bak6, s.bak7, s.bak8, s.bak9, s.bak10,
						r.kefu_senderid, r.kefu_nickname, r.kefu_user_areacode, r.kefu_user_tel, r.kefu_longitude, r.kefu_latitude,
						r.kefubak1, r.kefubak2, r.kefubak3, r.kefubak4, r.kefubak5, r.isbillcreate});
		send_local("MeterMontionRecordChanged");
	}

	public void delete_MeterMotionRecord(MeterMotionRecord r) {
		exec("delete from wsmotionmeter WHERE bak4=? and userid=? and builddate=?", new Object[]{r.bak4, r.userid, r.builddate});
		send_local("MeterMontionRecordChanged");
	}

	public void delete_MeterMotion_Record(String year) {
		exec("delete from wsmotionmeter WHERE bak4=? and userid=? and bak1=?", new Object[]{meter_fuwuhaoid(), myApp.UserID, year});
		send_local("MeterMontionRecordChanged");
	}

	public void delete_MeterMotion_Record(String year, String month) {
		exec("delete from wsmotionmeter WHERE bak4=? and userid=? and bak1=? and bak2=?",
				new Object[]{meter_fuwuhaoid(), myApp.UserID, year, month});
		send_local("MeterMontionRecordChanged");
	}

	public void delete_MeterMotion_Record(String year, String month, String day) {
		exec("delete from wsmotionmeter WHERE bak4=? and userid=? and bak1=? and bak2=? and bak3=?",
				new Object[]{meter_fuwuhaoid(), myApp.UserID, year, month, day});
		send_local("MeterMontionRecordChanged");
	}
}
