/*
 * Shows one of four pictures stored as bitmaps on the shared App object's userfuwuhao.fuwuhao
 * record, chosen by myApp.rzpictype, in a full-screen zoom view that grows out of the bounds
 * passed in the launching intent. read_rzpic shows the in-memory bitmap when it exists and
 * otherwise calls download_fuwuhao_rzpic, whose response handler decodes the returned Base64 image
 * into that same record field. Every outcome of the request ends in display_fuwuhao_rzpic. That
 * method writes a freshly downloaded bitmap into the local wsfuwuhao table, broadcasts
 * UserFuwuhaoChanged, and falls back to a bundled drawable when no picture is available. Back
 * press plays a zoom-out transform and finishes the activity when the transform listener reports
 * mode 2.
 */
package org.renvomex.wenote.meinfo.headicon;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class SpaceImageFuWuHaoRZActivity extends Activity {

	ZoomImageView imageView = null;
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;
	private KProgressHUD hud;
	public App myApp;
	private int is_geren;

	/**
	 * Set to true only by the download handler after it decodes a non-empty image, and read by
	 * display_fuwuhao_rzpic to decide whether the bitmap must be written to the database.
	 */
	public boolean fuwuhao_rzpic_is_down_from_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (App) getApplication();
		mLocationX = getIntent().getIntExtra("locationX", 0);
		mLocationY = getIntent().getIntExtra("locationY", 0);
		mWidth = getIntent().getIntExtra("width", 0);
		mHeight = getIntent().getIntExtra("height", 0);
		is_geren = getIntent().getIntExtra("is_geren", 0);
		imageView = new ZoomImageView(this);
		// The original on-screen size and position must be set before transformIn, because the
		// enter transform starts from those bounds; missing extras default to 0.
		imageView.setOriginalInfo(mWidth, mHeight, mLocationX, mLocationY);
		imageView.transformIn();
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		setContentView(imageView);
		// When the transform listener reports mode 2, the activity closes.
		imageView
				.setOnTransformListener(new SmoothImageView.TransformListener() {

					@Override
					public void onTransformComplete(int mode) {
						if (mode == 2) {
							finish();
						}
					}
				});
		
		// Called after setContentView, so the image view exists before any display path calls
		// setImageBitmap on it.
		read_rzpic();

	}

	public void read_rzpic() {

		// Reset so a bitmap already held in memory is shown without being compressed and written
		// to the database again.
		fuwuhao_rzpic_is_down_from_web = false;
		
		String fuwuhaoid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;

		// Only values 1 to 4 do anything; for any other value neither a download nor a display
		// happens, and the view stays empty.
		if (myApp.rzpictype == 1) {
			if (myApp.userfuwuhao.fuwuhao.zhuguanid1 == null) {
				download_fuwuhao_rzpic(fuwuhaoid);
			} else {
				display_fuwuhao_rzpic();
			}
		}

		if (myApp.rzpictype == 2) {
			if (myApp.userfuwuhao.fuwuhao.zhuguanid2 == null) {
				download_fuwuhao_rzpic(fuwuhaoid);
			} else {
				display_fuwuhao_rzpic();
			}
		}

		if (myApp.rzpictype == 3) {
			if (myApp.userfuwuhao.fuwuhao.dwcodepic == null) {
				download_fuwuhao_rzpic(fuwuhaoid);
			} else {
				display_fuwuhao_rzpic();
			}
		}

		if (myApp.rzpictype == 4) {
			if (myApp.userfuwuhao.fuwuhao.zhizhaopic == null) {
				download_fuwuhao_rzpic(fuwuhaoid);
			} else {
				display_fuwuhao_rzpic();
			}
		}

	}

	public void display_fuwuhao_rzpic() {
		
		byte[] data;
		String strSQL;
		Object[] paramArray;

		// Stays null if rzpictype is outside 1 to 4, in which case setImageBitmap receives null.
		Bitmap rzpicimage = null;

		if (myApp.rzpictype == 1) {
			
			if(myApp.userfuwuhao.fuwuhao.zhuguanid1==null)
			{
				// With no bitmap available, for example after the server returned an empty string
				// for this picture, a bundled drawable is shown and nothing is stored.
				rzpicimage = BitmapFactory.decodeResource(getResources(), R.drawable.id1);

			}
			else
			{
				// Only a picture just decoded from the server is persisted, so the local row
				// matches what the download returned.
				if (fuwuhao_rzpic_is_down_from_web) {
					ByteArrayOutputStream fuwuhao_rzpicos = new ByteArrayOutputStream();
					// Re-encoded as JPEG at quality 50, so the stored bytes are not the original
					// server bytes.
					myApp.userfuwuhao.fuwuhao.zhuguanid1.compress(Bitmap.CompressFormat.JPEG, 50,
							fuwuhao_rzpicos);
					data = fuwuhao_rzpicos.toByteArray();
					
					strSQL = "update wsfuwuhao set zhuguanid1=? WHERE fuwuhaoid=?";
					paramArray = new Object[] { data, myApp.userfuwuhao.fuwuhao.fuwuhaoid };
					
					try {
						myApp.database.execSQL(strSQL, paramArray);
						
						
					} catch (SQLException e) {
					}					
						
					// Sent after the update attempt, so receivers re-read the record even if
					// execSQL threw.
					sendUserFuwuhaoChanged();	
				}
				
				rzpicimage = myApp.userfuwuhao.fuwuhao.zhuguanid1;
			}
			

		}

		if (myApp.rzpictype == 2) {
			
			if(myApp.userfuwuhao.fuwuhao.zhuguanid2==null)
			{
				rzpicimage = BitmapFactory.decodeResource(getResources(), R.drawable.id2);

			}
			else
			{
				if (fuwuhao_rzpic_is_down_from_web) {
					ByteArrayOutputStream fuwuhao_rzpicos = new ByteArrayOutputStream();
					myApp.userfuwuhao.fuwuhao.zhuguanid2.compress(Bitmap.CompressFormat.JPEG, 50,
							fuwuhao_rzpicos);
					data = fuwuhao_rzpicos.toByteArray();
					
					strSQL = "update wsfuwuhao set zhuguanid2=? WHERE fuwuhaoid=?";
					paramArray = new Object[] { data, myApp.userfuwuhao.fuwuhao.fuwuhaoid };
					
					try {
						myApp.database.execSQL(strSQL, paramArray);
						
					} catch (SQLException e) {
					}					
						
					sendUserFuwuhaoChanged();	
				}
				
				rzpicimage = myApp.userfuwuhao.fuwuhao.zhuguanid2;
			}
			

		}

		if (myApp.rzpictype == 3) {
			
			
			if(myApp.userfuwuhao.fuwuhao.dwcodepic==null)
			{
				if(is_geren==0){
					rzpicimage = BitmapFactory.decodeResource(getResources(), R.drawable.zizhi);
				}
				else{
					rzpicimage = BitmapFactory.decodeResource(getResources(), R.drawable.zizhi);
				}

			}
			else
			{
				if (fuwuhao_rzpic_is_down_from_web) {
					ByteArrayOutputStream fuwuhao_rzpicos = new ByteArrayOutputStream();
					myApp.userfuwuhao.fuwuhao.dwcodepic.compress(Bitmap.CompressFormat.JPEG, 50,
							fuwuhao_rzpicos);
					data = fuwuhao_rzpicos.toByteArray();
					

					strSQL = "update wsfuwuhao set dwcodepic=? WHERE fuwuhaoid=?";
					paramArray = new Object[] { data, myApp.userfuwuhao.fuwuhao.fuwuhaoid };
					
					
					try {
						myApp.database.execSQL(strSQL, paramArray);
						
					} catch (SQLException e) {
					}				
						
					sendUserFuwuhaoChanged();	
					
				}
				
				rzpicimage = myApp.userfuwuhao.fuwuhao.dwcodepic;
			}
			

		}

		if (myApp.rzpictype == 4) {
			
			
			if(myApp.userfuwuhao.fuwuhao.zhizhaopic==null)
			{
				// For this picture type, is_geren chooses the placeholder: 0 gives jiazhao, and
				// any other value gives yingyezhizhao.
				if(is_geren==0){
					rzpicimage = BitmapFactory.decodeResource(getResources(), R.drawable.jiazhao);
				}
				else{
					rzpicimage = BitmapFactory.decodeResource(getResources(), R.drawable.yingyezhizhao);
				}
				

			}
			else
			{
				if (fuwuhao_rzpic_is_down_from_web) {
					ByteArrayOutputStream fuwuhao_rzpicos = new ByteArrayOutputStream();
					myApp.userfuwuhao.fuwuhao.zhizhaopic.compress(Bitmap.CompressFormat.JPEG, 50,
							fuwuhao_rzpicos);
					data = fuwuhao_rzpicos.toByteArray();
					

					strSQL = "update wsfuwuhao set zhizhaopic=? WHERE fuwuhaoid=?";
					paramArray = new Object[] { data, myApp.userfuwuhao.fuwuhao.fuwuhaoid };
					
					
					try {
						myApp.database.execSQL(strSQL, paramArray);
						
					} catch (SQLException e) {
					}				
						
					sendUserFuwuhaoChanged();	
					
				}
				
				rzpicimage = myApp.userfuwuhao.fuwuhao.zhizhaopic;
			}

		}

		imageView.setImageBitmap(rzpicimage);
		ScaleAnimation mScaleAnim;
		// Scales from half size to full size around the view's centre (pivot 0.5 relative to
		// itself) over 300 ms, starting slowly because of the accelerate interpolator.
		mScaleAnim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnim.setDuration(300);
		mScaleAnim.setInterpolator(new AccelerateInterpolator());
		imageView.startAnimation(mScaleAnim);

	}

	public void sendUserFuwuhaoChanged() {
		// Delivered only inside this app through LocalBroadcastManager; the extra is a fixed text.
		Intent intent = new Intent("UserFuwuhaoChanged");
		intent.putExtra("message", "This is my message UserFuwuhaoChanged!");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent); // Sending
																		// the
																		// intent
																		// to
																		// yourself
																		// here.
	}

	public void download_fuwuhao_rzpic(String fuwuhaoid) {

		// The spinner is dismissed in the success handler and in both failure handlers, so it
		// closes whatever the outcome.
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting))
				.setCancellable(true);
		hud.show();

		AsyncHttpClient postclient = new AsyncHttpClient();
		// Remains empty if rzpictype is not 1 to 4, although read_rzpic only calls this method for
		// those values.
		String url = "";

		if (myApp.rzpictype == 1) {
			url = "https://api.example/wenotes/downloadfwhzhuguanid1.php";

		}

		if (myApp.rzpictype == 2) {
			url = "https://api.example/wenotes/downloadfwhzhuguanid2.php";

		}

		if (myApp.rzpictype == 3) {
			url = "https://api.example/wenotes/downloadfwhdwcodepic.php";

		}

		if (myApp.rzpictype == 4) {
			url = "https://api.example/wenotes/downloadfwhzhizhaopic.php";

		}

		RequestParams postparams = new RequestParams();
		postparams.put("userid", myApp.UserID);
		postparams.put("fuwuhaoid", fuwuhaoid);
		// The fixed appversion value is sent with every request, whatever the installed build.
		postparams.put("appversion", "1.0.1");

		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				hud.dismiss();

				// A non-200 status, a returntatus other than YES, or a JSONException all leave the
				// bitmap untouched and the flag false, so the placeholder is shown.
				if (statusCode == 200) {
					try {
						if (response.getString("returntatus").equals("YES")) {


							if (myApp.rzpictype == 1) {
								// An empty string means the server has no picture. For example,
								// with rzpictype 3 and an empty dwcodepic, the field stays null
								// and display shows the zizhi drawable without a database write.
								if (!response.getString("zhuguanid1").equals("")) {
									byte[] decodedString = Base64.decode(response.getString("zhuguanid1"), Base64.DEFAULT);
									// decodeByteArray returns null for bytes that are not an
									// image; the flag is still set, but display then takes its
									// null branch and shows the placeholder.
									myApp.userfuwuhao.fuwuhao.zhuguanid1 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

									fuwuhao_rzpic_is_down_from_web = true;
								}
							}

							if (myApp.rzpictype == 2) {
								if (!response.getString("zhuguanid2").equals("")) {
									byte[] decodedString = Base64.decode(response.getString("zhuguanid2"), Base64.DEFAULT);
									myApp.userfuwuhao.fuwuhao.zhuguanid2 = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

									fuwuhao_rzpic_is_down_from_web = true;
								}
							}

							if (myApp.rzpictype == 3) {
								if (!response.getString("dwcodepic").equals("")) {
									byte[] decodedString = Base64.decode(response.getString("dwcodepic"), Base64.DEFAULT);
									myApp.userfuwuhao.fuwuhao.dwcodepic = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

									fuwuhao_rzpic_is_down_from_web = true;
								}
							}

							if (myApp.rzpictype == 4) {
								if (!response.getString("zhizhaopic").equals("")) {
									byte[] decodedString = Base64.decode(response.getString("zhizhaopic"), Base64.DEFAULT);
									myApp.userfuwuhao.fuwuhao.zhizhaopic = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

									fuwuhao_rzpic_is_down_from_web = true;
								}
							}


						}
					} catch (JSONException e) {

					}

				}

				// Display runs in every case so the viewer never stays blank; the result depends
				// on what the lines above stored.
				display_fuwuhao_rzpic();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Failure handlers skip decoding entirely and show the placeholder or whatever
				// bitmap is already in memory.
				hud.dismiss();

				display_fuwuhao_rzpic();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String string, Throwable throwable) {
				hud.dismiss();

				display_fuwuhao_rzpic();

			}
		};

		postclient.post(url, postparams, jsonHttpResponseHandler);

	}

	@Override
	public void onBackPressed() {
		// The listener is set again before transformOut so that finishing on mode 2 also applies
		// to the exit transform.
		imageView
				.setOnTransformListener(new SmoothImageView.TransformListener() {

					@Override
					public void onTransformComplete(int mode) {
						if (mode == 2) {
							finish();
						}
					}
				});
		imageView.transformOut();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Turns off the system window animation only when leaving, so the zoom-out transform is
		// the only visible exit effect.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}
}
