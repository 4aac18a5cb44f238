/*
 * Keeps a small draggable overlay on screen while a video file push runs and brings
 * VideoFilePusherActivity back. onCreate adds the overlay view through WindowManager, wires a
 * click that reopens the activity and a touch listener that drags the window, then listens for the
 * local "VideoFilePushEnd" broadcast, which also reopens it. The touch listener shares wmParams
 * and the drag fields with the window, and onDestroy removes the view and unregisters the
 * receiver.
 */
package org.renvomex.wenote.chat.videofilepusher;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class FloatVideoFilePushWindowService extends Service {

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private View mFloatingLayout;
	private int mTouchStartX;
	private int mTouchStartY;
	private int mTouchCurrentX;
	private int mTouchCurrentY;
	private int mStartX;
	private int mStartY;
	private int mStopX;
	private int mStopY;
	/**
	 * Set only on ACTION_UP and cleared on ACTION_DOWN, it decides whether the gesture ends as a
	 * click or a drag.
	 */
	private boolean isMove;
	private LayoutInflater inflater;

	public App myApp;

	private LinearLayout smallSizePreviewLayout;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		myApp = (App) getApplication();

		// initWindow must run first, since initFloating looks up its view inside mFloatingLayout.
		initWindow();
		initFloating();

		// VideoFilePushEnd
		LocalBroadcastManager.getInstance(this).registerReceiver(
				VideoFilePushEnd, new IntentFilter("VideoFilePushEnd"));

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFloatingLayout != null)
			mWindowManager.removeView(mFloatingLayout);

		// VideoFilePushEnd
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				VideoFilePushEnd);

	}

	private void initWindow() {

		mWindowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		wmParams = getParams_2();

		wmParams.format = PixelFormat.TRANSLUCENT;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// With LEFT|TOP gravity these are pixel offsets from the top-left corner, and dragging
		// changes them.
		wmParams.x = 8;
		wmParams.y = 160;

		inflater = LayoutInflater.from(getApplicationContext());
		mFloatingLayout = inflater.inflate(
				R.layout.float_videofilepush_layout, null);
		mWindowManager.addView(mFloatingLayout, wmParams);
	}

	private WindowManager.LayoutParams getParams_2() {
		// Also stores the new object in the wmParams field; initWindow then assigns the same
		// object again.
		wmParams = new WindowManager.LayoutParams();

		// From API 26 overlay windows must use TYPE_APPLICATION_OVERLAY, while older versions use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		// Not focusable and not touch-modal, so key input and touches outside the small window go
		// to the apps underneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR |
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return wmParams;
	}

	private void initFloating() {

		smallSizePreviewLayout = (LinearLayout) mFloatingLayout
				.findViewById(R.id.small_size_preview);
		smallSizePreviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return_Activity();
			}
		});

		smallSizePreviewLayout.setOnTouchListener(new FloatingListener());

	}

	private void return_Activity() {

		Intent mintent = new Intent();
		// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
		mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mintent.setClass(FloatVideoFilePushWindowService.this,
				VideoFilePusherActivity.class);
		startActivity(mintent);

	}

	private class FloatingListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				isMove = false;
				mTouchStartX = (int) event.getRawX();
				mTouchStartY = (int) event.getRawY();
				mStartX = (int) event.getRawX();
				mStartY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				mTouchCurrentX = (int) event.getRawX();
				mTouchCurrentY = (int) event.getRawY();
				// Moves by the difference since the last event, not since the gesture began. For
				// example, x=8 with the finger going from 100 to 130 gives x=38, and the start is
				// reset to 130.
				wmParams.x += mTouchCurrentX - mTouchStartX;
				wmParams.y += mTouchCurrentY - mTouchStartY;
				mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
				mTouchStartX = mTouchCurrentX;
				mTouchStartY = mTouchCurrentY;
				break;
			case MotionEvent.ACTION_UP:
				mStopX = (int) event.getRawX();
				mStopY = (int) event.getRawY();
				// Any change of one pixel or more counts as a drag; for example, a start of
				// (100,200) and a stop of (100,201) differ by 1, which is not < 1.
				if (Math.abs(mStartX - mStopX) < 1
						&& Math.abs(mStartY - mStopY) < 1) {
					// 位置不变则不算移动
				} else {
					isMove = true;
				}
				break;
			default:
				break;
			}
			// Returning true on ACTION_UP after a drag consumes the event, so the click listener
			// does not fire; an unmoved tap returns false and reaches onClick.
			return isMove;
		}
	}

	public class MyBinder extends Binder {
		public FloatVideoFilePushWindowService getService() {
			return FloatVideoFilePushWindowService.this;
		}
	}

	// VideoFilePushEnd
	private BroadcastReceiver VideoFilePushEnd = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			// The end of a push reopens the activity in the same way a tap on the overlay does.
			return_Activity();
		}
	};

}
