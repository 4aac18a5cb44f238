/*
 * Lists the groups the current user belongs to, built from the local database tables wsuserqun,
 * wsqun and wsqunmember, and shows either the list or an empty placeholder. Tapping an entry
 * stores it in myApp.userqun and opens new_userqunActivity with is_new_userqun "NO". The title
 * bar's right button and the placeholder's button open the same screen with "YES".
 * read_userqun_data rebuilds mqunliaoList in place, and the adapter is built over that same list.
 * The list is reloaded in onResume and whenever a local "UserQunChanged" broadcast arrives. A
 * "FinishActivity" broadcast closes the screen. onResume also checks a stored timestamp and asks
 * the main activity to download groups again when they are stale.
 */
package org.renvomex.wenote.contacts.qunliao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class qunliaoActivity extends Activity {

	private CustomTitleBar titlebar;
	public Context mcontext;

	public App myApp;

	public LinearLayout nouserqun;
	public LinearLayout userqun;

	public Button newuserqunbutton;
	public TextView nouserquntitle;
	public boolean isgettingdata;
	/**
	 * 群列表
	 */
	private List<UserQun> mqunliaoList;

	private ListView mListView;
	private qunliaoAdapter adapter;

	@Override
	public void onBackPressed() { // 监听到窗口关闭或返回键。
			
		// Disables the left title-bar image so a second tap during finish has no effect.
		titlebar.mLeftImageView.setEnabled(false);//不能快速双击
		
		qunliaoActivity.this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qunliao);
		mcontext = this;

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_qunliao);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {

			@Override
			public void onRightClickListener() {// 新建群聊
				Log.w("新建群按钮被点击了", "新建群");
				Intent intent_new_userqun = new Intent();
				intent_new_userqun.putExtra("is_new_userqun", "YES");
				intent_new_userqun.setClass(qunliaoActivity.this,
						new_userqunActivity.class);
				qunliaoActivity.this.startActivity(intent_new_userqun);
				
			}

			@Override
			public void onLeftClickListener() {
				titlebar.mLeftImageView.setEnabled(false);//不能快速双击
				
				qunliaoActivity.this.finish();
			}
		});

		userqun = (LinearLayout) findViewById(R.id.userqun);
		nouserqun = (LinearLayout) findViewById(R.id.nouserqun);
		nouserquntitle = (TextView) findViewById(R.id.nouserquntitle);
		nouserquntitle.getPaint().setFakeBoldText(true);
		
		newuserqunbutton = (Button) findViewById(R.id.newuserqunbutton);
		newuserqunbutton.setOnClickListener(new View.OnClickListener() { // 新建群聊按钮

					@Override
					public void onClick(View v) {
						Log.w("新建群按钮被点击了", "新建群");
						Intent intent_new_userqun = new Intent();
						intent_new_userqun.putExtra("is_new_userqun", "YES");
						intent_new_userqun.setClass(qunliaoActivity.this,
								new_userqunActivity.class);
						qunliaoActivity.this.startActivity(intent_new_userqun);
					}
				});

		// 取出app实例Application实例-------------------------------
		myApp = (App) qunliaoActivity.this.getApplication();

		mListView = (ListView) findViewById(R.id.PullRefresh_list_qunliao);

		// 数据准备
		this.mqunliaoList = new ArrayList<UserQun>();
		mListView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				UserQun userqun = (UserQun) qunliaoActivity.this.adapter
						.getItem(position);
				Log.w("item被点击了！，位置是-->", position + userqun.qun.qunname);
				// 打开该群的设置界面
				
				myApp.userqun = userqun;

				Intent intent_userqun = new Intent();
				intent_userqun.putExtra("is_new_userqun", "NO");
				intent_userqun.setClass(qunliaoActivity.this,new_userqunActivity.class);
				qunliaoActivity.this.startActivity(intent_userqun);
			}
		});
		// 为适配器绑定数据
		this.read_userqun_data(); // 读取wsuserqun of myApp.database
		this.adapter = new qunliaoAdapter(this, this.mqunliaoList);
		// Gives the adapter a reference back to this activity.
		adapter.mqunliaoActivity = this;
		this.mListView.setAdapter(adapter);

		// Both receivers are registered with the local broadcast manager, so only broadcasts sent
		// inside this app reach them. They are unregistered in onDestroy.
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(
				mMessageReceiver, new IntentFilter("UserQunChanged"));
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(
				FinishActivity, new IntentFilter("FinishActivity"));
		

	}

	private void UserQunChanged() {
		this.read_userqun_data();
		// Passes the rebuilt list to the adapter so the rows are redrawn.
		adapter.updateListView(mqunliaoList);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			UserQunChanged();
		}
	};

	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			qunliaoActivity.this.finish();
		}
	};
	


	@Override
	public void onResume() {
		Log.w("qunliaoActivity", "onResume");

		super.onResume();

		// 从数据库读取群列表
		this.read_userqun_data();
		// Reloads on every resume, so changes made in new_userqunActivity show when the user
		// returns.
		adapter.updateListView(mqunliaoList);

		String addressbooksqun = "";
		String datequn = "";

		boolean isneedloaduserdata = false;

		// 是否需要重新下载群列表
		Cursor cur = null;
		try {

			cur = myApp.database.query("wsloaduserdata", null, "userid=?",
					new String[] { myApp.UserID }, null, null, null, null);
			// Reads columns 5 and 6 by position. Column 6 holds the last download time in seconds.
			if (cur.getCount() != 0) { // loaduserdata这张表只有一行！如果查到
				cur.moveToFirst();
				addressbooksqun = cur.getString(5); // 当前被读取的数字的列数，从0开始
				datequn = cur.getString(6);
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close(); // 关闭数据游标
		}

		// Continues only when both values are non-empty. Both are initialised to "", so a missing
		// row or a failed query skips the check.
		if (!(addressbooksqun.equals("") | datequn.equals(""))) { // 只有不为空的时候才进行操作
			long jiange = System.currentTimeMillis() / 1000
					- Long.parseLong(datequn);
			// Thirty days in seconds, 2,592,000. Example: a stored time 3,000,000 seconds before
			// now is stale and triggers a download. A time 1,000,000 seconds old triggers one only
			// if the flag equals "0".
			long zhouqi = 30 * 24 * 60 * 60;
			if (jiange > zhouqi | addressbooksqun.equals("0")) {
				isneedloaduserdata = true;
			}
		}

		// 是否需要重新下载群列表
		if (isneedloaduserdata) { // 需要更新，更新
			Log.w("WecontactsFragment", "isneedloaduserdata");
			this.myApp.mainActivity.loaduserdata_userqun();
		}

	}

	public void read_userqun_data() {

		// Empties each old entry's member list before dropping the entries.
		for (int i = 0; i < this.mqunliaoList.size(); i++) {
			this.mqunliaoList.get(i).qunmembers.clear();
		}
		this.mqunliaoList.clear();

		// 遍历查询userqun 当前用户与群关系表
		int num = 0;
		Cursor cur = null;
		Cursor cur2 = null;
		Cursor cur3 = null;

		try {

			// One row per group the user is in. Columns 0 to 8 are read by position below, so the
			// column order of wsuserqun must match.
			cur = myApp.database.query("wsuserqun",
					null, "userid=?", new String[] { myApp.UserID }, 
					null, null, null, null);

			while (cur.moveToNext()) {

				int qun_num = 0;
				int qunmember_num = 0;

				UserQun userqun = new UserQun();
				userqun.qunmembers = new ArrayList<QunMember>(); // 初始化qunmembers

				// num counts kept groups. It is decremented below for skipped rows, so it ends
				// equal to the list size.
				num++;

				userqun.userid = cur.getString(0);
				userqun.qunid = cur.getString(1);
		
				userqun.qunnickname = cur.getString(2);
				userqun.qunnicknamesw = cur.getString(3);
				userqun.messagesw = cur.getString(4);
				userqun.zhidingsw = cur.getString(5);
				
				userqun.jiamisw = cur.getString(6);
				userqun.miyao = cur.getString(7);
				userqun.beizhu = cur.getString(8);
	
				// 遍历查询qun 群列表
				cur2 = myApp.database.query("wsqun", null, "qunid=?",
						new String[] { userqun.qunid }, null, null, null, null);

				// Only the first wsqun row for the id is used.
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
					// 不要读qun.qunheadicon,膨胀，应该用ImageView的tag来保存指针
					qun.qunheadicon = null;

					userqun.qun = qun;

				}
				cur2.close();

				// 遍历查询qunmember 群成员关系表
				cur3 = myApp.database.query("wsqunmember", null,
						"qunid=?", new String[] { userqun.qunid }, null, null,
						null, null);

				while (cur3.moveToNext()) {

					qunmember_num++;

					QunMember qunmember = new QunMember();
					qunmember.qunid = cur3.getString(0);
					qunmember.userid = cur3.getString(1);
					qunmember.membertype = cur3.getString(2);

					userqun.qunmembers.add(qunmember);

				}
				cur3.close();

				// Skips a group that has no wsqun row or no members. Every listed entry therefore
				// has a non-null qun, which onDestroy relies on.
				if (qun_num == 0 | qunmember_num == 0) {
					num--;
					continue; // 跳过这个userqun
				}

				this.mqunliaoList.add(userqun);

			}
		} catch (SQLException e) {
		}

		if (cur != null) {
			cur.close(); // 关闭数据游标
		}
		// These closes cover cursors left open when an exception stopped the loop.
		if (cur2 != null) {
			cur2.close(); // 关闭数据游标
		}
		if (cur3 != null) {
			cur3.close(); // 关闭数据游标
		}

		// 如果群个数为0，显示没有群
		if (num == 0) {
			nouserqun.setVisibility(View.VISIBLE);
			// The UserQun variable inside the loop is out of scope here, so userqun refers to the
			// LinearLayout field.
			userqun.setVisibility(View.GONE);

			// The right title-bar text, which creates a group, is shown only when the user is
			// already in at least one group. Otherwise the placeholder's button serves that
			// purpose.
			titlebar.setRightTextVisible(false);
			
		} else {
			nouserqun.setVisibility(View.GONE);
			userqun.setVisibility(View.VISIBLE);

			titlebar.setRightTextVisible(true);
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(
				mMessageReceiver);
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(
				FinishActivity);
		super.onDestroy();

		Log.w("内存释放onDestroy", "qunliaoActivity");

		// Recycles any group icon bitmaps the entries still hold, then releases the list.
		for (UserQun userqun : mqunliaoList) {
			if (userqun.qun.qunheadicon != null) {
				userqun.qun.qunheadicon.recycle();
				userqun.qun.qunheadicon = null;
			}
		}
		mqunliaoList.clear();
		mqunliaoList = null;
		System.gc();

	}

	public Bitmap get_wsqun_qunheadicon(String qunid) {
		Bitmap qunheadicon = null;
		Cursor stmt = null;
		try {

			stmt = myApp.database.query("wsqun", null, "qunid=?",
					new String[] { qunid }, null, null, null, null);

			// Every matching row is visited. The last row with a non-empty blob in column 7 gives
			// the icon.
			while (stmt.moveToNext()) { // 遍历每一个群头像

				int userwxiconx_length = 0;

				// A failure while reading the blob, such as a null column, is treated as length 0
				// and the row is skipped.
				try {
					userwxiconx_length = stmt.getBlob(7).length;
				} catch (Exception e) {
				}

				if (userwxiconx_length != 0) {
					byte[] userwximagex = stmt.getBlob(7);
					if (userwxiconx_length != 0 && userwximagex != null) {
						// decodeByteArray returns null for data it cannot decode, so the result
						// may still be null.
						qunheadicon = BitmapFactory.decodeByteArray(
								userwximagex, 0, userwximagex.length);
					}
				}
			}
		} catch (SQLException e) {
		}

		if (stmt != null) {
			stmt.close(); // 关闭数据游标
		}
		// Null when no row matches, no blob is present, or decoding fails.
		return qunheadicon;
	}

}
