/*
 * Fades in a logo, then after a delay starts MainActivity and finishes itself. On Xiaomi devices,
 * or on any device that is neither Huawei nor Meizu, a MiPushMessage in the launching intent is
 * forwarded. onDestroy drops the pending launch, so leaving early starts nothing.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.xiaomi.mipush.sdk.MiPushMessage;

public class SpalshScreenActivity extends Activity {
	/**
	 * Delay in milliseconds before the main screen opens.
	 */
	private static final int SPLASH_DISPLAY_LENGTH = 2000;

	private ImageView iv;
	private final Handler handler = new Handler();

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(null);
		initStatus();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spalsh);
		StartAnimations();
		/* 利用Handler延迟使用户进入主界面 */
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mainActivityIntent();

				finish();
				iv = null;
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, including the delayed launch posted in
		// onCreate.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initStatus() {
		// From API 21, the layout extends under a transparent status bar. Earlier versions add the
		// translucent-status flag instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View decoderView = getWindow().getDecorView();
			decoderView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else {
			WindowManager.LayoutParams localLayoutParams = getWindow()
					.getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
	}

	private void mainActivityIntent() {
		Intent mainIntent = new Intent(this, MainActivity.class);
		String MANUFACTURER = "Xiaomi";
		String MANUFACTURER_HEUAWEI = "HUAWEI";
		String Manufacturer = Build.MANUFACTURER;
		boolean isM = Manufacturer.contains(MANUFACTURER);
		// The non-short-circuit | evaluates as: Xiaomi, or neither Huawei nor Meizu. The
		// manufacturer match is a case-sensitive substring check.
		if (!(Manufacturer.contains(MANUFACTURER_HEUAWEI)|Manufacturer.contains("Meizu")) | isM) {
			Log.w("SpalshScreenActivity", "小米推送服务 当前机型应该是：小米 或者 非华为、非魅族");
			Intent intent = getIntent();
			if (intent != null) {
				MiPushMessage message = (MiPushMessage) intent
						.getSerializableExtra("key_message");
				if (message != null) {
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("key_message",
							message);
					mainIntent.putExtras(mBundle);
				}
			}
		}
		startActivity(mainIntent);
	}

	private void StartAnimations() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
		anim.reset();

		iv = (ImageView) findViewById(R.id.logo);
		iv.clearAnimation();
		iv.startAnimation(anim);
	}
}
