/*
 * Full-screen pager that shows chat pictures and videos from the chat activity's list
 * userchatmsgIDs_pic, one ImageDetailFragment per page. onCreate builds the adapter and restores
 * the page. It shows a page counter that hides itself a second later and routes pager touches
 * through a gesture detector, where a single tap closes the screen. It also registers two local
 * broadcast receivers, which onDestroy unregisters. Fragments call back in: shibieqrcode opens a
 * QR-recognition action sheet, and download_msgblob_from_servr fetches a message's blob, saves it
 * through the main activity and rebuilds every page.
 */
package org.renvomex.wenote.chat.imagebrower;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.maning.mnvideoplayerlibrary.player.MNViderPlayer;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.utils.scanqr.activity.CaptureActivity;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.UserChatMsgID;

public class ImagePagerActivity extends FragmentActivity implements JFActionSheetMenu.OnActionSheetItemClickListener
{
	/**
	 * Key under which onSaveInstanceState stores the current page; when present at creation it
	 * overrides the intent extra.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Intent extra giving the page to open first; a missing extra means page 0.
	 */
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	public App myApp;
	private int pagerPosition;
	private TextView indicator;
	/**
	 * Lets only one blob request run at a time; every response callback clears it together with
	 * the pager's disable_touch_event.
	 */
	public boolean video_msgblob_is_downloading;

	public HackyViewPager mPager;

    /**
     * Player view from this layout; getItem hands this same instance to every fragment, and
     * onDestroy releases it and sets it to null.
     */
    public MNViderPlayer mnViderPlayer;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		myApp = (App) getApplication();
		video_msgblob_is_downloading = false;

		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

		mPager = (HackyViewPager) findViewById(R.id.pager);
		mPager.disable_touch_event = false;
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(this,
				getSupportFragmentManager(), myApp.mChatActivity.userchatmsgIDs_pic);
        mPager.setAdapter(mAdapter);

        mnViderPlayer = (MNViderPlayer) findViewById(R.id.mn_videoplayer);
		indicator = (TextView) findViewById(R.id.indicator);
		// The counter starts as page 1 of the list size, and runnableRef hides it one second
		// later.
		CharSequence text = this.getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		indicator.postDelayed(runnableRef,1000);

        // startListener replaces the player's mOrientationListener, so it must run before
        // enable(); otherwise the previous listener object would be the one enabled.
        startListener();
        mnViderPlayer.mOrientationListener.enable();
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
				Log.w("onPageScrolled=",""+i+" "+v+" "+i1);
				ImageDetailFragment mCurrentFragment=((ImagePagerAdapter)mPager.getAdapter()).getCurrentFragment();
				// v is how far page i has been dragged, from 0 to 1; past 0.8 the current
				// fragment's video is stopped and its still image is shown again, with the centre
				// play button only for video pages.
				if(v > 0.8){
					mCurrentFragment.mnViderPlayer.stopVideo();
					mCurrentFragment.mnViderPlayer.setVisibility(View.GONE);
					mCurrentFragment.mImageView.setVisibility(View.VISIBLE);
					if(mCurrentFragment.isvideo){
						mCurrentFragment.mn_player_iv_play_center.setVisibility(View.VISIBLE);
					}else{
						mCurrentFragment.mn_player_iv_play_center.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				// The selected position is kept as the pager's tag.
				mPager.setTag(position);
				// The pending hide is removed before it is reposted, so each new selection
				// restarts the one-second timer and quick swipes keep the counter visible.
				indicator.removeCallbacks(runnableRef);
				indicator.setVisibility(View.VISIBLE);
				CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				Log.w("onPageSelected=",""+position);
				indicator.postDelayed(runnableRef,1000);
			}
			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// A saved page from a recreated activity takes precedence over the intent extra read
		// above.
		if (savedInstanceState != null)
		{
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);

		// 页面监听
		final GestureDetector gestureDetector = new GestureDetector(this,new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.w("mPager","单击");
				// Only a confirmed single tap closes the screen, so the two taps of a double tap
				// do not close it.
				finish();
				return false;
			}
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				Log.w("mPager","双击");
				indicator.setVisibility(View.VISIBLE);
				indicator.postDelayed(runnableRef,1000);
				return false;
			}
			@Override
			public void onLongPress(MotionEvent e) {
				Log.w("mPager","长按");
			}
		});
		mPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		// Both receivers are registered here and unregistered in onDestroy; the action strings
		// must match what the senders broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(ChatTableViewNeedReloadData,  new IntentFilter("ChatTableViewNeedReloadData"));
		LocalBroadcastManager.getInstance(this).registerReceiver(FinishActivity,  new IntentFilter("FinishActivity"));

	}
	public  ImageView qr_imageView;
	private JFActionSheetMenu menu=null;
    /**
     * The view is kept for onItemClick, which reads its drawing cache after the user picks the
     * menu item.
     */
    public void shibieqrcode(ImageView mImageView)
    {
        qr_imageView=mImageView;
        showMenu(8,false,"1");
    }
	 //action sheet menu
	public void showMenu(int style, boolean isCuston, String ntag) {
		menu = null;
		menu = new JFActionSheetMenu(this, style);
		menu.setUseCustonStyle(isCuston);
		menu.setTitleBg(R.drawable.as_other_bt_bg);
		menu.setItemBg(R.drawable.btn_style_one_normal);
		menu.setCancelBg(R.drawable.as_cancel_bt_bg);
		menu.setItemsTextClolor(ConstantClassField.PNBlue);
		if (isCuston)
			menu.setItemsTextClolor(Color.RED);
		menu.setCancelButtonTextAndColor(this.getString(R.string.cancel) , ConstantClassField.PNBlue);
		if (style >= 0 && ntag.equals("1")) {
		}
		if (ntag.equals("1")) {
			menu.addItems(getString(R.string.shibieqrcodeinmage));
		}
		menu.setItemClickListener(this);
		menu.setCancelableOnTouchMenuOutside(true);
		menu.tag = ntag;
		menu.showMenu();
	}

	// JFActionSheetMenu 点击事件的监听
	@Override
	public void onItemClick(JFActionSheetMenu menuView, View v, int itemPosition)
	{
		// Position 0 is the only item the tag "1" menu contains.
		if (menuView.tag.equals("1") && itemPosition == 0) {
			Log.w("识别图中二维码", getString(R.string.shibieqrcodeinmage));
			CaptureActivity shibie =new CaptureActivity();
			shibie.init(myApp,this);
			//获取视图的图形缓存
			qr_imageView.setDrawingCacheEnabled(true);
			// A copy is taken before the cache is disabled, because disabling the drawing cache
			// discards the cached bitmap.
			Bitmap temp = Bitmap.createBitmap(qr_imageView.getDrawingCache());
			qr_imageView.setDrawingCacheEnabled(false);
			shibie.shibieqrcode(temp);
		}
	}

	// JFActionSheetMenu 取消按钮的监听
	@Override
	public void onCanceClick(JFActionSheetMenu menuView, View v)
	{
		if (menuView.tag.equals("1"))
			Log.w("取消", "点击了取消按钮");
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the page on screen so that onCreate can restore it after recreation.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onDestroy()
	{
		// The orientation listener is disabled and the player cleared here; the listener's own
		// null check also skips work once the field is null.
		if (mnViderPlayer != null) {
			mnViderPlayer.destroyVideo();
			mnViderPlayer.mOrientationListener.disable();
			mnViderPlayer = null;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ChatTableViewNeedReloadData);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(FinishActivity);
		super.onDestroy();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mnViderPlayer != null) {
			mnViderPlayer.onConfigurationChanged(newConfig);
		}
	}

	//手机自动旋转
	private final void startListener() {
		// startRotation of -2 means no reference yet, so the first reading becomes it. The
		// difference wraps around 360: from a start of 350, a reading of 20 gives 330 and then 30,
		// which does not switch, while 25 gives 35, which switches. After one switch the listener
		// turns itself off and rotation is left to the sensor.
		mnViderPlayer.mOrientationListener=new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				Log.w("rotation",""+rotation);
				if (mnViderPlayer != null) {
					//这个算是初始化值，初始化比较角度用。后面用来判断屏幕是否进行了旋转
					if (mnViderPlayer.startRotation == -2) {
						mnViderPlayer.startRotation = rotation;
					}
					int changeRotation = Math.abs(mnViderPlayer.startRotation - rotation);
					if (changeRotation > 180) {
						changeRotation = 360 - changeRotation;
					}

					//切换横屏、竖屏
					if (changeRotation > 30) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//设置成旋转方向可变的方式旋转
						//旋转回来之后，自动禁用此监听
						mnViderPlayer.mOrientationListener.disable();
					}
				}
			}
		};
	}

	/**
	 * A call made while a request is running does nothing. Pager touches stay disabled until a
	 * response callback re-enables them.
	 */
	public void download_msgblob_from_servr(UserChatMsg userchatmsg) {
		if (!video_msgblob_is_downloading) {
			video_msgblob_is_downloading = true;
			mPager.disable_touch_event = true;
			AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
			// The server host is taken from the message's bak3 field.
			String url = "https://" + userchatmsg.bak3 + "/wenotes/downloadmsgblob.php";
			RequestParams postparams = new RequestParams();
			//区分msgid和wsucmsgid
			if (userchatmsg.msgtype.equals("1")) {
				postparams.put("dbdir1", userchatmsg.bak3);
				postparams.put("wsucmsgid", userchatmsg.wsucmsgid);
				postparams.put("receiverid", userchatmsg.receiverid);
				postparams.put("builddate", userchatmsg.builddate);
				postparams.put("senderid", userchatmsg.senderid);
				postparams.put("receivertype", userchatmsg.receivertype);
			} else {
				postparams.put("dbdir1", userchatmsg.bak2);
				postparams.put("wsucmsgid", userchatmsg.msgid);
				postparams.put("receiverid", userchatmsg.msgrcid);
				postparams.put("builddate", userchatmsg.msgbuilddate);
				postparams.put("senderid", userchatmsg.msgsdid);
				postparams.put("receivertype", userchatmsg.msgrtype);
			}
			postparams.put("uImsgtext", userchatmsg.msgtext);
			postparams.put("uIbak3", userchatmsg.bak3);
			postparams.put("uIwsucmsgid", userchatmsg.wsucmsgid);
			postparams.put("uIreceiverid", userchatmsg.receiverid);
			postparams.put("uIbuilddate", userchatmsg.builddate);
			postparams.put("uIsenderid", userchatmsg.senderid);
			postparams.put("uIreceivertype", userchatmsg.receivertype);
			postparams.put("uImsgcontenttype", userchatmsg.msgcontenttype);
			postparams.put("uImsgexpire", userchatmsg.msgexpire);
			postparams.put("uImsgtext", userchatmsg.msgtext);
			postparams.put("appversion", "1.0.1");
			Log.w("url",url);
			JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// The flags are cleared before checking the result, so any outcome unlocks the
					// pager and allows another request.
					video_msgblob_is_downloading = false;
					mPager.disable_touch_event = false;
					if (statusCode == 200) {
						try {
							if (response.getString("returnstatus").equals("YES")) {
								UserChatMsg userchatmsg = new UserChatMsg();
								userchatmsg.msgtext = response.getString("uImsgtext");
								userchatmsg.bak3 = response.getString("uIbak3");
								userchatmsg.wsucmsgid = response.getString("uIwsucmsgid");
								userchatmsg.receiverid = response.getString("uIreceiverid");
								userchatmsg.builddate = response.getString("uIbuilddate");
								userchatmsg.senderid = response.getString("uIsenderid");
								userchatmsg.receivertype = response.getString("uIreceivertype");
								userchatmsg.msgcontenttype = response.getString("uImsgcontenttype");
								userchatmsg.msgexpire = response.getString("uImsgexpire");
								userchatmsg.msgtext = response.getString("uImsgtext");
								String msgblob = response.getString("msgblob");
								// The literal string "null" means the server has no blob. That
								// case records msgexpire "0" with no bytes; otherwise the Base64
								// text is decoded and msgexpire is set to "1".
								if (!msgblob.equals("null")) {
									userchatmsg.msgexpire = "1";
									byte[] msgb = Base64.decode(msgblob, Base64.DEFAULT);
									userchatmsg.msgblob = msgb;
									// The main activity stores the updated message. Rebuilding the
									// pages afterwards, with getItemPosition returning
									// POSITION_NONE, lets the recreated fragments show it.
									myApp.mainActivity.update_userchatmsg_msgblob(userchatmsg);
									if (mPager != null) {
										try {
											mPager.getAdapter().notifyDataSetChanged();
										} catch (Exception e) {
										}
									}
								} else { //删除附件
									userchatmsg.msgexpire = "0";
									myApp.mainActivity.update_userchatmsg_msgblob(userchatmsg);
									if (mPager != null) {
										try {
											mPager.getAdapter().notifyDataSetChanged();
										} catch (Exception e) {
										}
									}
								}
							} else {
								if (mPager != null) {
									try {
										mPager.getAdapter().notifyDataSetChanged();
									} catch (Exception e) {
									}
								}
							}
						} catch (JSONException e1) {
							if (mPager != null) {
								mPager.getAdapter().notifyDataSetChanged();
							}
						}
					} else {
						if (mPager != null) {
							try {
								mPager.getAdapter().notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					video_msgblob_is_downloading = false;
					mPager.disable_touch_event = false;
					if (mPager != null) {
						try {
							mPager.getAdapter().notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
					video_msgblob_is_downloading = false;
					mPager.disable_touch_event = false;
					if (mPager != null) {
						try {
							mPager.getAdapter().notifyDataSetChanged();
						} catch (Exception e) {
						}
					}
				}
			};
			mAsyncHttpClient.post(url, postparams, jsonHttpResponseHandler);
		}
	}
	/**
	 * Hides the page counter; it is posted one second after creation, after each page change and
	 * after a double tap.
	 */
	private Runnable runnableRef = new Runnable()
	{
		@Override
		public void run()
		{
			indicator.setVisibility(View.GONE);
		}
	};
	/**
	 * Closes this screen whenever a "FinishActivity" local broadcast arrives.
	 */
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			ImagePagerActivity.this.finish();
		}
	};
	/**
	 * Re-enables pager touches and rebuilds all pages when the chat data is reported changed.
	 */
	private BroadcastReceiver ChatTableViewNeedReloadData = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			mPager.disable_touch_event = false;
			if (mPager != null)
				mPager.getAdapter().notifyDataSetChanged();
		}
	};
	private class ImagePagerAdapter extends FragmentStatePagerAdapter
	{
		private List<UserChatMsgID> mList;
		private int oldposition;
		public ImagePagerActivity imagePagerActivity;
		public ImagePagerAdapter(ImagePagerActivity activity,FragmentManager fm, List<UserChatMsgID> mlist)
		{
			super(fm);
			imagePagerActivity=activity;
			this.mList = mlist;
			oldposition=-1;
		}

		@Override
		public Fragment getItem(int position)
		{
			// Only the position and shared objects are passed; the fragment does not receive the
			// list item itself.
			return ImageDetailFragment.newInstance(imagePagerActivity,mnViderPlayer,position,myApp);
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}
		@Override
		public int getItemPosition(Object object) {
			//让pageadapter每次notifyDataSetChanged都重新调用 instantiateItem
			return POSITION_NONE;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		private ImageDetailFragment mCurrentFragment;
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// setPrimaryItem is called repeatedly for the same page. oldposition starts at -1, so
			// page 0 triggers download_msgblobsmall the first time, and later calls for page 0
			// skip it. A page rebuilt at the same position does not download again.
			mCurrentFragment = (ImageDetailFragment) object;
			if (oldposition!=position){
				mCurrentFragment.download_msgblobsmall();
				oldposition=position;
			}
			super.setPrimaryItem(container, position, object);
		}
		/**
		 * Returns null until the pager has called setPrimaryItem at least once.
		 */
		public  ImageDetailFragment getCurrentFragment(){
			return mCurrentFragment;
		}
	}

}
