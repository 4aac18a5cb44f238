/*
 * Lets the user set the chat background for the conversation held in myApp.usermsglog. A short
 * list drives the choice: row 0 opens ChooseChatBgPicActivity, and rows 2 and 3 open the EasyImage
 * chooser. A picked image is decoded into usermsglog.backgroundpic, written to the wsusermsglog
 * table and announced to the main activity, and then a BgPicFinishActivity broadcast is sent.
 * onCreate registers the activity on App as mChatBackGroundActivity and registers three local
 * receivers that all finish it. onDestroy unregisters those receivers and clears the EasyImage
 * configuration.
 */
package org.renvomex.wenote.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

public class ChatBackGroundActivity extends Activity {

	private ListView mListView;
	private CustomTitleBar titlebar;
	public ChatBackGroundAdapter adapter;
	public App myApp;
	public Context mcontext;
	private JFActionSheetMenu menu = null;

	/**
	 * Saves the in-memory background of myApp.usermsglog into the wsusermsglog row keyed by
	 * userid, chattype and objid. A null bitmap sets the column to NULL. Otherwise the column gets
	 * JPEG bytes at quality 50, so a picture read back later has less detail than the bitmap in
	 * memory.
	 */
	public void update_usermsglog_backgroundpic() {
		Bitmap bitmap = myApp.usermsglog.backgroundpic;
		byte[] bytessmall = null;
		if (bitmap == null) {
			bytessmall = null;
		} else {
			ByteArrayOutputStream streamsmall = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, streamsmall);
			bytessmall = streamsmall.toByteArray();
		}
		String updatesqstring = "update wsusermsglog set backgroundpic=? WHERE userid=? and chattype=? and objid=?";
		Object[] updateArgs = { bytessmall, myApp.usermsglog.userid,
				myApp.usermsglog.chattype, myApp.usermsglog.objid };
		try {
			// A failed update is swallowed, and the change notification below is sent even when
			// nothing was stored.
			myApp.database.execSQL(updatesqstring, updateArgs);
		} catch (SQLException e) {
		}
		// 通知聊天消息已变更
		myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "",
				"", "", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_back_ground);
		mcontext = this;
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() { // 标题栏两个按钮响应
					@Override
					public void onLeftClickListener() {
						titlebar.mLeftImageView.setEnabled(false); // 设置不可被再按
						finish();
					}

					@Override
					public void onRightClickListener() {

					}
				});
		// onImagePicked reaches update_usermsglog_backgroundpic through this App field rather than
		// calling it directly, so the field is set here before any picker result can arrive.
		myApp = (App) getApplication();
		myApp.mChatBackGroundActivity = this;

		mListView = (ListView) findViewById(R.id.list_detail);
		adapter = new ChatBackGroundAdapter(this);
		adapter.m_ChatBackGroundActivity = this;
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("item被点击了！，位置是-->", "" + position);
				gotothesubactivity(position);
			}
		});

		// Taken pictures go to a WeNotes folder under the app's external files directory and are
		// also copied to a public location. Any failure while configuring is ignored.
		try {
			EasyImage.configuration(this).setImagesFolderName("WeNotes")
					.saveInAppExternalFilesDir()
					.setCopyExistingPicturesToPublicLocation(true);
		} catch (Exception e) {

		}

		// Each of these three actions finishes this screen, and onDestroy unregisters the same
		// three receiver objects.
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(
				FinishActivity, new IntentFilter("FinishActivity"));
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(
				PopToRootView, new IntentFilter("PopToRootView"));
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(
				BgPicFinishActivity, new IntentFilter("BgPicFinishActivity"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the fixed rows each time the screen comes back to the front, for example after
		// returning from ChooseChatBgPicActivity.
		adapter.updateListView();
	}

	public void gotothesubactivity(final int position) {
		// The non-short-circuit | only combines plain comparisons, so the result matches ||. Row 1
		// is the divider, so clicking it does nothing.
		boolean b = position == 0 | position == 2 | position == 3;
		if (b) {
			if (position == 0) {// 选择背景图
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, ChooseChatBgPicActivity.class);
				startActivity(intent);
			}

			// Rows 2 and 3 open the same chooser, so the row label does not limit the image
			// source. The result arrives in onActivityResult.
			if (position == 3 | position == 2) {
				// 选择或拍摄照片
				EasyImage.openChooser(this,
						getString(R.string.Pick_source), true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is handed to EasyImage, which reports back through one of the
		// callbacks below.
		EasyImage.handleActivityResult(requestCode, resultCode, data, this,
				new DefaultCallback() {
					@Override
					public void onImagePickerError(Exception e,
							EasyImage.ImageSource source) {
						System.out.println("头像文件error");
					}

					@Override
					public void onImagePicked(File imageFile,
							EasyImage.ImageSource source) {
						// Handle the image
						System.out.println(imageFile.toString() + "头像文件");
						// decodeFile returns null when the file cannot be decoded, and the update
						// below then stores NULL, which clears the background.
						myApp.usermsglog.backgroundpic = BitmapFactory
								.decodeFile(imageFile.toString());
						myApp.mChatBackGroundActivity
								.update_usermsglog_backgroundpic();
						// The row is written before the broadcast goes out and before finish. This
						// activity's own BgPicFinishActivity receiver also calls finish.
						send_BgPicFinishActivity();
						finish();
					}

					@Override
					public void onCanceled(EasyImage.ImageSource source) {
						// Cancel handling, remove the taken photo if it was
						// canceled
						System.out.println("头像文件Cancel");
						// Only the camera source is cleaned up: the cancelled capture's photo file
						// is deleted if EasyImage reports one.
						if (source == EasyImage.ImageSource.CAMERA) {
							File photoFile = EasyImage
									.lastlyTakenButCanceledPhoto(mcontext);
							if (photoFile != null)
								photoFile.delete();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up. Unregistering works because the receivers are fields, the
		// same instances that were registered.
		EasyImage.clearConfiguration(this);
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(
				BgPicFinishActivity);
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(
				FinishActivity);
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(
				PopToRootView);
		super.onDestroy();
	}

	/**
	 * send_BgPicFinishActivity also reaches this receiver while the activity is still registered.
	 */
	private BroadcastReceiver BgPicFinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			finish();
		}
	};

	public void send_BgPicFinishActivity() {
		// This action string must equal the IntentFilter action registered in onCreate, or the
		// receiver never fires.
		Intent intent = new Intent("BgPicFinishActivity"); // 自定义的Action
		intent.putExtra("message", "This is my message BgPicFinishActivity!");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * FinishActivity and PopToRootView behave like BgPicFinishActivity: each logs the message
	 * extra and finishes, and only the action they listen for differs.
	 */
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			finish();
		}
	};
	private BroadcastReceiver PopToRootView = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Extract data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			finish();
		}
	};
}
