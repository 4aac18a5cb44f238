/*
 * Gathers the certification data already held in the shared service account object, shows it with
 * the current application status, and posts it together with its pictures in one request when the
 * owner submits. display_status runs once in onCreate and decides whether the submit button shows.
 * The click handler checks completeness before calling submit_rzinfo, which locks the button until
 * one of its three callbacks answers. Every field is read from myApp.userfuwuhao.fuwuhao at call
 * time, so whatever was edited elsewhere before submitting is what gets sent.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Submit page of the certification (renzheng) of myApp.userfuwuhao, opened from
 * fuwuhao_renzhengActivity. It shows the application status (shenqingstatus "0" to "6") and a
 * summary of the data; while the status is "0" (not applied) or "6" (rejected) the owner can
 * submit: the data go to updatefwhrzinfo.php with shenqingstatus "1", the accounts are re-synced
 * and "FuwuhaoRzInfoSubmited" is broadcast, which makes the certification screen show this page
 * again with the new status.
 */
public class fuwuhao_submitActivity extends Activity {
	public App myApp;
	private CustomTitleBar titlebar;
	private TextView statusText;
	private TextView infoText;
	private Button submitButton;
	/**
	 * Progress spinner of the running submit; a new one is created for each request and dismissed
	 * by whichever callback answers.
	 */
	private KProgressHUD hud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_fwh_submit);
		myApp = (App) getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.contacts_submit_ctb);
		titlebar.setTitleText(getString(R.string.contacts_fwh_submit_title));
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});
		statusText = (TextView) findViewById(R.id.contacts_submit_status);
		infoText = (TextView) findViewById(R.id.contacts_submit_info);
		submitButton = (Button) findViewById(R.id.contacts_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked before any network work, so an incomplete form only shows a toast and
				// leaves the status unchanged.
				if (!is_rzinfo_complete()) {
					Toast.makeText(fuwuhao_submitActivity.this, getString(R.string.contacts_fwh_submit_incomplete),
							Toast.LENGTH_SHORT).show();
					return;
				}
				submit_rzinfo();
			}
		});
		display_status();
	}

	private String status() {
		String s = myApp.userfuwuhao.fuwuhao.shenqingstatus;
		// A missing status counts as "0" (not applied), so an account that has never applied can
		// submit.
		return s == null ? "0" : s;
	}

	/**
	 * Turns null into an empty string, so the summary and the checks never print the text null or
	 * dereference null.
	 */
	private static String v(String s) {
		return s == null ? "" : s;
	}

	/** dwname, without the marker a personal account keeps there (it names no unit). */
	private static String unit(FuWuHao f) {
		// For example, a dwname equal to the marker becomes empty, so such an account needs
		// dwzhuguan to pass is_rzinfo_complete.
		return v(f.dwname).replace("WS_GEREN_FUWUHAO", "");
	}

	public void display_status() {
		String s = status();
		// Index i holds the label of status i, so the array order must follow the status codes 0
		// to 6.
		int[] ids = {R.string.fuwuhaoshenqingstatus0, R.string.fuwuhaoshenqingstatus1, R.string.fuwuhaoshenqingstatus2,
				R.string.fuwuhaoshenqingstatus3, R.string.fuwuhaoshenqingstatus4, R.string.fuwuhaoshenqingstatus5,
				R.string.fuwuhaoshenqingstatus6};
		int index = 0;
		// A status that isn't a number, such as "abc", or that lies outside 0 to 6, such as "7",
		// falls back to the label of "0".
		try {
			index = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			index = 0;
		}
		if (index < 0 || index >= ids.length) {
			index = 0;
		}
		statusText.setText(getString(ids[index]));
		FuWuHao f = myApp.userfuwuhao.fuwuhao;
		// Six lines in a fixed order; a null field gives an empty line rather than the text null.
		infoText.setText(v(f.fuwuhaoname) + "\n" + unit(f) + "\n" + v(f.dwcode) + "\n" + v(f.dwzhuguan)
				+ "\n" + v(f.dwtelephone) + "\n" + v(f.dwemail));
		// Uses the raw status, not the clamped index: "abc" shows the "0" label yet hides the
		// button, since only the exact strings "0" and "6" allow a submit. Users other than the
		// owner never see the button.
		boolean canSubmit = myApp.UserID.equals(f.fuwuhaoowner) && (s.equals("0") || s.equals("6"));
		submitButton.setVisibility(canSubmit ? View.VISIBLE : View.GONE);
	}

	/**
	 * The unit name or the head's name, and a phone number, must be filled in.
	 */
	public boolean is_rzinfo_complete() {
		FuWuHao f = myApp.userfuwuhao.fuwuhao;
		// Values made only of spaces count as empty because of trim; for example, an empty dwname
		// and a dwzhuguan of spaces give hasName false.
		boolean hasName = unit(f).trim().length() > 0 || v(f.dwzhuguan).trim().length() > 0;
		return hasName && v(f.dwtelephone).trim().length() > 0;
	}

	/** The certification pictures of f that are set, as JPEG in base64, for updatefwhrzinfo.php. */
	static void put_rzpics(RequestParams postparams, FuWuHao f) {
		// pics and names are parallel arrays: the picture at index i is posted under names[i].
		Bitmap[] pics = {f.zhuguanid1, f.zhuguanid2, f.dwcodepic, f.zhizhaopic};
		String[] names = {"zhuguanid1", "zhuguanid2", "dwcodepic", "zhizhaopic"};
		for (int i = 0; i < pics.length; i++) {
			// Null or recycled bitmaps are skipped, so their parameter is simply absent from the
			// request; compressing a recycled bitmap would throw.
			if (pics[i] != null && !pics[i].isRecycled()) {
				postparams.put(names[i], jpeg_base64(pics[i], 80));
			}
		}
	}

	/** A picture as JPEG in base64, as the backend takes pictures. */
	static String jpeg_base64(Bitmap bitmap, int quality) {
		// The whole JPEG is built in memory before encoding, so both the bytes and their base64
		// text exist at once; put_rzpics passes quality 80 for every picture.
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.DEFAULT);
	}

	public void submit_rzinfo() {
		hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting))
				.setCancellable(true);
		hud.show();
		// Disabled so a second tap can't post a duplicate while this request runs; every callback
		// enables it again.
		submitButton.setEnabled(false);
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://notes-backend.example/wenotes/updatefwhrzinfo.php";
		FuWuHao f = myApp.userfuwuhao.fuwuhao;
		RequestParams postparams = new RequestParams();
		postparams.put("userid", myApp.UserID);
		postparams.put("fuwuhaoid", f.fuwuhaoid);
		// dwname is sent as stored, with the marker included; unit() serves only the display and
		// the completeness check.
		postparams.put("dwname", f.dwname);
		postparams.put("dwcode", f.dwcode);
		postparams.put("dwzhececode", f.dwzhececode);
		postparams.put("dwfaren", f.dwfaren);
		postparams.put("jingyingfanwei", f.jingyingfanwei);
		postparams.put("kaihuname", f.kaihuname);
		postparams.put("kaihubank", f.kaihubank);
		postparams.put("bankaccount", f.bankaccount);
		postparams.put("dwzhuguan", f.dwzhuguan);
		postparams.put("dwtelephone", f.dwtelephone);
		postparams.put("dwemail", f.dwemail);
		postparams.put("beizhu", f.beizhu);
		// The request itself asks for status "1"; the local copy is set to match only after the
		// server answers YES.
		postparams.put("shenqingstatus", "1");
		put_rzpics(postparams, f);
		postparams.put("appversion", "1.0.1");
		Log.w("url", url);
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hud.dismiss();
				submitButton.setEnabled(true);
				// A non-200 success, a missing returnstatus or any other answer falls through to
				// the network error toast below.
				if (statusCode == 200) {
					try {
						String returnstatus = response.getString("returnstatus");
						if (returnstatus.equals("YES")) {
							// Set locally before the re-sync and the broadcast, so the
							// certification screen already finds the submitted status; the return
							// then skips the error toast.
							myApp.userfuwuhao.fuwuhao.shenqingstatus = "1";
							myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
							Toast.makeText(fuwuhao_submitActivity.this, getString(R.string.submitok), Toast.LENGTH_SHORT).show();
							Intent intent = new Intent("FuwuhaoRzInfoSubmited");
							intent.putExtra("message", "This is my message FuwuhaoRzInfoSubmited!");
							LocalBroadcastManager.getInstance(fuwuhao_submitActivity.this).sendBroadcast(intent);
							finish();
							return;
						} else if (returnstatus.equals("FUWUHAO_NO_EXIST")) {
							// The account no longer exists on the server, so the accounts are
							// re-synced, but the user still gets the error toast.
							myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
						}
					} catch (JSONException e) {
					}
				}
				Toast.makeText(fuwuhao_submitActivity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Both failure forms only unlock the button and report a network error; the local
				// status stays as it was.
				hud.dismiss();
				submitButton.setEnabled(true);
				Toast.makeText(fuwuhao_submitActivity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
				hud.dismiss();
				submitButton.setEnabled(true);
				Toast.makeText(fuwuhao_submitActivity.this, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
	}
}
