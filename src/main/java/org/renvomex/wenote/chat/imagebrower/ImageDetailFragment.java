/*
 * Shows one chat attachment in the image browser pager: a zoomable picture or, for a video
 * message, a thumbnail with a play control backed by a shared MNViderPlayer. newInstance stores
 * the pager activity, player, position and App. onCreateView uses them to look the message up
 * through the chat activity's userchatmsgIDs_pic list and its adapter. Taps on missing content
 * hand the message to the pager activity or chat adapter for download. A video that already has
 * its file starts a 100 ms timer that polls until the player has a mediaPlayer, then starts
 * playback, and onDestroy releases the decoded bitmap and the photo attacher.
 */
package org.renvomex.wenote.chat.imagebrower;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maning.mnvideoplayerlibrary.player.MNViderPlayer;
import com.zxj.imagelibrary.image.PhotoViewAttacher;

import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.UserChatMsgID;
import org.videolan.libvlc.media.MediaPlayer;

public class ImageDetailFragment extends Fragment {

	/**
	 * This index into myApp.mChatActivity.userchatmsgIDs_pic is used again by the download
	 * methods, so it must stay within that list's range.
	 */
	public int position;
	public  ImagePagerActivity imagePagerActivity;
	private PhotoViewAttacher mAttacher;
	public ImageView mImageView;
	private App myApp;
	public MNViderPlayer mnViderPlayer ;
	public ImageView mn_player_iv_play_center;
	Bitmap bitmap;
	public boolean isbigpic;
	public boolean isvideo;
	public TextView downloadButton;
	private ProgressBar progressBar;
	public boolean msgexpire;
	/**
	 * Parsed from the message's bak0 field (0 when absent) and shown in K after dividing by 1000.
	 */
	public int bigpicsize;
	private Timer playvideotimer;
	private TimerTask playvideotask;

	public static ImageDetailFragment newInstance(ImagePagerActivity imagePagerActivity,
				MNViderPlayer mnViderPlayer,
					int position,
														  App myapp) {
		// The fields are assigned directly on the new instance, and onCreateView reads myApp,
		// position and mnViderPlayer from them.
		final ImageDetailFragment f = new ImageDetailFragment();

		f.imagePagerActivity = imagePagerActivity;
		f.mnViderPlayer = mnViderPlayer;
		f.position = position;
		f.myApp = myapp;
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mn_player_iv_play_center = (ImageView) v.findViewById(R.id.mn_player_iv_play_center);
		downloadButton = (TextView) v.findViewById(R.id.downloadButton);
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		progressBar.setVisibility(View.GONE);
		// The message is found in two steps: the position gives an id from the chat activity's
		// picture list, and the chat adapter maps that id to the message.
		UserChatMsgID userchatmsgID = myApp.mChatActivity.userchatmsgIDs_pic.get(position);
		UserChatMsg userchatmsg = myApp.mChatActivity.adapter.getUserChatMsg(userchatmsgID);
		bitmap = null;
		// msgexpire is true only when the message's field is exactly "0"; null or any other value
		// gives false.
		if (userchatmsg.msgexpire == null) {
			msgexpire = false;
		} else if (userchatmsg.msgexpire.equals("0")) {
			msgexpire = true;
		} else {
			msgexpire = false;
		}
		// For content type "3" without a full blob, the thumbnail (or default_pic) is shown with a
		// download button. With a full blob, the full image is decoded and the button is hidden.
		if(userchatmsg.msgcontenttype.equals("3")){
			if (userchatmsg.msgblob == null) {
				if (userchatmsg.msgblobsmall == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.default_pic);
				} else {
					bitmap = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0,
							userchatmsg.msgblobsmall.length);
				}
				isbigpic = false;
				if (userchatmsg.bak0 == null) {
					bigpicsize = 0;
				} else {
					// bak0 must hold a decimal integer here, because a non-numeric value makes
					// parseInt throw.
					bigpicsize = Integer.parseInt(userchatmsg.bak0);
				}
				downloadButton.setVisibility(View.VISIBLE);
				downloadButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.w("downloadButton", "单击");
						downloadButtonTapped(position);
						progressBar.setVisibility(View.VISIBLE);
					}
				});
			} else {
				bitmap = BitmapFactory.decodeByteArray(userchatmsg.msgblob, 0, userchatmsg.msgblob.length);
				isbigpic = true;
				if (userchatmsg.bak0 == null) {
					bigpicsize = 0;
				} else {
					bigpicsize = Integer.parseInt(userchatmsg.bak0);
				}
				downloadButton.setVisibility(View.GONE);
			}

		}

		// Content type "5" is a video: the thumbnail or default_video is shown and the player
		// stays hidden behind the centre play icon. Every other type, "3" included, takes the else
		// branch, which sets isvideo false and hides both player views.
		if (userchatmsg.msgcontenttype.equals("5")) {
			//视频
			if (userchatmsg.msgblobsmall == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_video);
			} else {
				bitmap = BitmapFactory.decodeByteArray(userchatmsg.msgblobsmall, 0,
						userchatmsg.msgblobsmall.length);
			}
			isvideo = true;
			mnViderPlayer.setVisibility(View.GONE);
			mn_player_iv_play_center.setVisibility(View.VISIBLE);
			if (userchatmsg.msgblob == null) {
				//没有视频文件，则下载
				mn_player_iv_play_center.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.w("mn_player", "单击 下载视频");
						imagePagerActivity.download_msgblob_from_servr(userchatmsg);
						progressBar.setVisibility(View.VISIBLE);

					}
				});

			} else {

				//有了视频文件，就播放
				String videofilename = new String(userchatmsg.msgblob);
				// For a video, msgblob holds the file name as bytes. A tap swaps the still image
				// for the player, sets that source and starts polling for player readiness.
				mn_player_iv_play_center.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w("mn_player", "单击" + videofilename);
						mImageView.setVisibility(View.GONE);
						mn_player_iv_play_center.setVisibility(View.GONE);
						mnViderPlayer.setVisibility(View.VISIBLE);
						initPlayer(videofilename);
						start_playvideo_thread();

					}
				});

			}
		}else {
			//其他，仅仅显示图片

			isvideo = false;
			mnViderPlayer.setVisibility(View.GONE);
			mn_player_iv_play_center.setVisibility(View.GONE);
		}
		mImageView.setImageBitmap(bitmap);
		//不是大图也不是视频,还没过期的小图，显示原图大小
		if (!isbigpic & !isvideo & !msgexpire){
			String str = getString(R.string.chatchakanyuantu) + "(" + (bigpicsize/1000) + "K)";
			downloadButton.setText(str);
		}

		//使用时拿到PhotoViewAttacher实例
		mAttacher = new PhotoViewAttacher(mImageView);
		//设置单击监听
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float v, float v1) {
				getActivity().finish();
			}
		});
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				getActivity().finish();
			}
		});
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Log.w("mAttacher","长按");
				// Passes the attacher's image view to imagePagerActivity.shibieqrcode; returning
				// false leaves the long press unconsumed.
				imagePagerActivity.shibieqrcode(mAttacher.getImageView());
				return false;
			}
		});



		return v;
	}


	//每100毫秒检查一次播放器是否就绪
	public void start_playvideo_thread(){
		// Any earlier timer and task are cancelled first, so repeated play taps never leave two
		// pollers running.
		if (playvideotimer != null) {
			playvideotimer.cancel();
			playvideotimer = null;
		}
		if (playvideotask != null) {
			playvideotask.cancel();
			playvideotask = null;
		}
		playvideotimer = new Timer();
		playvideotask = new TimerTask() {
			@Override
			public void run() {
				playvideo_thread();
			}
		};
		// Runs at once and then every 100 ms on the Timer's background thread until
		// playvideo_thread finds a ready player.
		playvideotimer.schedule(playvideotask, 0, 100);

	}

	/**
	 * Runs on the Timer thread. Once mnViderPlayer.mediaPlayer is non-null it cancels the timer
	 * and task and calls startVideo; otherwise it does nothing until the next tick.
	 */
	public void playvideo_thread(){
		if (mnViderPlayer.mediaPlayer != null){
			//关闭计时器
			if (playvideotimer!=null){
				playvideotimer.cancel();
				playvideotimer = null;
			}
			if (playvideotask!=null){
				playvideotask.cancel();
				playvideotask = null;
			}
			mnViderPlayer.startVideo();
		}
	}



	/**
	 * Acts only when the message has no msgblobsmall. It then blocks pager swipes through
	 * disable_touch_event, asks the chat adapter to fetch the thumbnail and shows the progress
	 * bar.
	 */
	public void download_msgblobsmall(){
		UserChatMsgID userchatmsgID = myApp.mChatActivity.userchatmsgIDs_pic.get(position);
		UserChatMsg userchatmsg = myApp.mChatActivity.adapter.getUserChatMsg(userchatmsgID);
		Log.w("download_msgblobsmall","download_msgblobsmall");
		Log.w("download_msgblobsmall=", "" + position);
		if (userchatmsg.msgblobsmall == null){
			//显示进度
			Log.w("download_msgblobsmall","msgblobsmall==null");
			imagePagerActivity.mPager.disable_touch_event = true;
			myApp.chatadapter.download_msgblobsmall_from_servr(userchatmsg);
			progressBar.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Resolves the message for the index the same way onCreateView does and asks the pager
	 * activity to download its full blob.
	 */
	private void downloadButtonTapped(int index){

		UserChatMsgID userchatmsgID = myApp.mChatActivity.userchatmsgIDs_pic.get(index);
		UserChatMsg userchatmsg = myApp.mChatActivity.adapter.getUserChatMsg(userchatmsgID);
		imagePagerActivity.download_msgblob_from_servr(userchatmsg);
	}

	private void initPlayer(String url){
		mnViderPlayer.setIsNeedBatteryListen(true);
		mnViderPlayer.setIsNeedNetChangeListen(true);

		mnViderPlayer.setDataSource(url, "");

		//设置完成回调监听
		mnViderPlayer.setOnCompletionListener(new MNViderPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.w("mnViderPlayer","播放完成----");
				mnViderPlayer.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
				if (isvideo) {
					mn_player_iv_play_center.setVisibility(View.VISIBLE);
				} else {
					mn_player_iv_play_center.setVisibility(View.GONE);
				}
			}
		});

		//设置网络链接变化的监听
		mnViderPlayer.setOnNetChangeListener(new MNViderPlayer.OnNetChangeListener() {
			@Override
			public void onWifi(MediaPlayer mMediaPlayer) {
			}

			@Override
			public void onMobile(MediaPlayer mMediaPlayer) {
			}

			@Override
			public void onNoAvailable(MediaPlayer mMediaPlayer) {
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// The shared player is paused whenever this page pauses.
		mnViderPlayer.pauseVideo();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// bitmap and mAttacher are assigned in onCreateView, so this teardown relies on the view
		// having been created; recycle frees the bitmap's pixel memory.
		bitmap.recycle();
		bitmap = null;
		mAttacher.cleanup();
		mAttacher = null;
		mImageView = null;

	}


}
