/*
 * Lets the user set the wshao value of the current service account (myApp.userfuwuhao.fuwuhao)
 * from one text field. The right title-bar button or the keyboard Done action calls check_wshao.
 * It asks the server whether the text is already taken, long enough and free of a blocked keyword,
 * and stores each answer in the public flags. check_wshao_done then turns those flags into a
 * notice dialog. Only when every check passes does a confirm dialog appear; its OK button calls
 * saveWshaoValue, which posts the value, updates the local wsfuwuhao row and closes the screen.
 * The shared hud is recreated by each request and dismissed by that request's callbacks, and the
 * activity also serves as the field's focus and text watcher for the clear icon.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class fuwuhao_wenotes_idActivity extends Activity implements View.OnFocusChangeListener,TextWatcher {

	private CustomTitleBar titlebar;
	/**
	 * Tracks whether the field has focus. onTextChanged toggles the clear icon only while this is
	 * true, and it starts true because onCreate requests focus for the field.
	 */
	public boolean hasFoucs ;
	public Drawable mClearDrawable;
	public EditText wshao;
	public boolean is_network_ok;
	/**
	 * check_wshao sets this to true before each request, so a failed or unparsed reply never
	 * counts as free. Only a 200 reply whose "wshao_already_exist" is not "YES" clears it.
	 */
	public boolean wshao_already_exist;
	/**
	 * False means the server judged the text too short; wshao_min_length_value then holds the
	 * minimum that is shown to the user.
	 */
	public boolean wshao_min_length;
	public String wshao_min_length_value;
	public boolean wshao_include_keyword;
	public String wshao_keyword;
	public App myApp;
	public Context fuwuhao_wenotes_idcontext;
	private KProgressHUD hud;

	/**
	 * Strips only spaces, CR and LF, not tabs. For example, a stored value of " \n" becomes ""
	 * with length 0 and is treated as empty.
	 */
	public String removeSpaceAndNewline(String input){
		return input.replace(" ","").replace("\r","").replace("\n","");
	}

	/**
	 * Runs after every check_wshao callback. The branches are tested in order, so only the first
	 * failing rule is reported: network, already taken, too short, then blocked keyword.
	 */
	public void check_wshao_done(){
		hud.dismiss();
		// The onFailure callbacks never set is_network_ok, so it keeps the false that check_wshao
		// gave it and any transport failure lands here.
		if(is_network_ok==false) {
			Log.w("is_network_ok", "is_network_ok");
			String title =getString(org.renvomex.wenote.R.string.notice);
			String msg = getString(org.renvomex.wenote.R.string.networkerror);
			displaymsg(title,msg);
		}else if(wshao_already_exist==true){

			String title =getString(org.renvomex.wenote.R.string.notice);
			String msg = getString(org.renvomex.wenote.R.string.wshaoalreadyexist);
			displaymsg(title,msg);
		}else if(wshao_min_length==false){

			String title =getString(org.renvomex.wenote.R.string.notice);
			// The server-supplied minimum is appended as-is to the localized message.
			String msg = getString(org.renvomex.wenote.R.string.wshaominlength)+wshao_min_length_value;
			displaymsg(title,msg);
		}else if(wshao_include_keyword==true){
			String title =getString(org.renvomex.wenote.R.string.notice);
			String msg = getString(org.renvomex.wenote.R.string.wshaokeyword)+wshao_keyword;
			displaymsg(title,msg);
		}else{
			String title =getString(org.renvomex.wenote.R.string.notice);
			String msg = getString(org.renvomex.wenote.R.string.wenotescantmodify);
			// The only path to saveWshaoValue, through this dialog's positive button.
			displaymsgcancel(title,msg);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(org.renvomex.wenote.R.layout.activity_user_wenotes_id);
		fuwuhao_wenotes_idcontext=this;

		myApp = (App) getApplication();
		titlebar=(CustomTitleBar)findViewById(org.renvomex.wenote.R.id.id_ctb);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {

				// The right text is shown only while the field has text (see the watcher below).
				// The Done action, however, calls check_wshao even when the field is empty.
				check_wshao();
			}

			@Override
			public void onLeftClickListener() {
				finish();
			}
		});

		titlebar.setRightTextColor(ConstantClassField.PNGreen);
		titlebar.setRightTextVisible(false);

		wshao=(EditText)findViewById(org.renvomex.wenote.R.id.wshao);
		// A null or whitespace-only stored value starts the field empty; otherwise the current
		// value is prefilled.
		if(myApp.userfuwuhao.fuwuhao.wshao==null || removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.wshao).length()==0){
			wshao.setText("");
		}else{
			wshao.setText(myApp.userfuwuhao.fuwuhao.wshao);
		}
		wshao.setFocusable(true);
		hasFoucs = true;
		wshao.setOnFocusChangeListener(this);
		wshao.addTextChangedListener(this);

		// Puts the cursor after the prefilled text.
		wshao.setSelection(wshao.getText().length());

		wshao.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Index 2 is the right-hand drawable, which is non-null only while
					// setClearIconVisible(true) is in effect.
					if (wshao.getCompoundDrawables()[2] != null) {
						int user_name_width=wshao.getWidth();
						// The left edge of the icon zone is the width minus the total right
						// padding, which includes the drawable. For example, width 600 and total
						// right padding 80 give 520, so a tap at x > 520 clears the field.
						int mClearDrawaleX=(user_name_width - wshao.getTotalPaddingRight());
						int paddingRight=(user_name_width - wshao.getPaddingRight());
						boolean isInnerWidth = (event.getX() > mClearDrawaleX);
						if (isInnerWidth) {
							wshao.setText("");
						}
					}
				}
				// Returning false lets the EditText still handle the touch for cursor placement
				// and focus.
				return false;
			}
		});

		wshao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME actions pass a null event, so event is checked before reading its key code.
				// A hardware Enter key also triggers the check.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
					Log.w("IME_ACTION_DONE", "按下回车键");
					check_wshao();
				}
				// Returning false keeps the default editor-action handling.
				return false;
			}
		});
		wshao.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// A second watcher, separate from the activity's own. It shows the save text in the title
		// bar only while the field is non-empty.
		wshao.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				Log.w("输入过程中执行该方法", "文字变化");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				Log.w("输入前确认执行该方法", "开始输入");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.w("输入结束执行该方法", "输入结束");
				if (s.length() > 0) {
					titlebar.setRightTextVisible(true);
				}else{
					titlebar.setRightTextVisible(false);
				}
			}
		});

		mClearDrawable = getResources().getDrawable(org.renvomex.wenote.R.drawable.delete_selector);
		// setCompoundDrawables uses these bounds as given, so the icon is drawn at 50 by 50
		// pixels.
		mClearDrawable.setBounds(0, 0, 50, 50);
		setClearIconVisible(wshao.getText().length() > 0);

		//打开软键盘
		wshao.setFocusableInTouchMode(true);
		wshao.requestFocus();
		// The task runs once, 998 ms after onCreate, on the Timer's own background thread rather
		// than the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) wshao.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(wshao, 0);
			}
		}, 998);

	}

	/**
	 * Posts fuwuhaoid, the fixed appversion and the current field text. The shared hud is
	 * dismissed before any reply is handled.
	 */
	public void saveWshaoValue() {
		hud= KProgressHUD.create(fuwuhao_wenotes_idActivity.this)
							.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
							.setLabel(getString(org.renvomex.wenote.R.string.Please_Waiting))
							.setCancellable(true);
		hud.show();
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://wenotes-server.example/wenotes/savefuwuhaowshao.php";
		RequestParams postparams = new RequestParams();
		postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
		postparams.put("appversion", "1.0.1");//固定为1.0.1
		String wshaotemp=wshao.getText().toString();
		postparams.put("wshao", wshaotemp);
		Log.w("url",url);
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hud.dismiss();
				if (statusCode == 200) {
					try {
						// "YES" updates memory and the local database, then shows a success
						// dialog. "wshao_already_exist" shows a notice and keeps the screen open
						// for another try. Any other status, a JSON error, a non-200 status or a
						// failure shows a toast and finishes.
						String loginstatus = response.getString("returnstatus");
						if (loginstatus.equals("YES")) {
							// Memory is updated first, and the SQL update reads from it, so the
							// local row matches what the server accepted.
							myApp.userfuwuhao.fuwuhao.wshao =wshao.getText().toString();

							String detele_sql="update wsfuwuhao set wshao=? WHERE fuwuhaoid=?";
							Object[] object={myApp.userfuwuhao.fuwuhao.wshao,myApp.userfuwuhao.fuwuhao.fuwuhaoid};
							try{
								// An SQLException here is swallowed, so the success dialog still
								// appears.
								myApp.database.execSQL(detele_sql, object);
							}
							catch (SQLException e){
							}
							//弹出提示框
							AlertDialog.Builder b = new AlertDialog.Builder(fuwuhao_wenotes_idcontext);
							b.setTitle(getString(org.renvomex.wenote.R.string.notice));
							b.setMessage(getString(org.renvomex.wenote.R.string.savesettingsuccess));
							b.setPositiveButton(getString(org.renvomex.wenote.R.string.sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									fuwuhao_wenotes_idActivity.this.finish();
								}
							});
							// The dialog cannot be dismissed by back or by an outside tap, so the
							// OK button, which finishes the activity, is the only exit.
							b.setCancelable(false);
							b.show();

						} else if(loginstatus.equals("wshao_already_exist")){
							String title =getString(org.renvomex.wenote.R.string.notice);
							String msg = getString(org.renvomex.wenote.R.string.wshaoalreadyexist);
							displaymsg(title,msg);
						}else{
							Toast.makeText(fuwuhao_wenotes_idcontext,getString(org.renvomex.wenote.R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
							fuwuhao_wenotes_idActivity.this.finish();
						}
					} catch (JSONException e) {
						Toast.makeText(fuwuhao_wenotes_idcontext,getString(org.renvomex.wenote.R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
						fuwuhao_wenotes_idActivity.this.finish();
					}
				}else{
					Toast.makeText(fuwuhao_wenotes_idcontext,getString(org.renvomex.wenote.R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
					fuwuhao_wenotes_idActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				hud.dismiss();
				Toast.makeText(fuwuhao_wenotes_idcontext,getString(org.renvomex.wenote.R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
				fuwuhao_wenotes_idActivity.this.finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				hud.dismiss();
				Toast.makeText(fuwuhao_wenotes_idcontext,getString(org.renvomex.wenote.R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
				fuwuhao_wenotes_idActivity.this.finish();
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
	}

	//确认是否保存该微鹏号的提示框弹出
	public void displaymsgcancel(String title,String message)
	{
		// The OK button starts saveWshaoValue. Cancel only logs, leaving the field open for
		// editing.
		Dialog alertDialog = new AlertDialog.Builder(fuwuhao_wenotes_idActivity.this).
				setTitle(title).
				setMessage(message).
				setPositiveButton(getString(org.renvomex.wenote.R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.w("displaymsgcancel", "按下sure键");
						saveWshaoValue();
					}
				}).
				setNegativeButton(getString(org.renvomex.wenote.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.w("displaymsgcancel", "按下cancel键");
					}
				}).
				create();
		alertDialog.show();
	}

	//提示框弹出
	public void displaymsg(String title,String message)
	{
		// A notice with one OK button that simply closes it.
		Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle(title).
				setMessage(message).
				setPositiveButton(getString(org.renvomex.wenote.R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).
				create();
		alertDialog.show();
	}

	/**
	 * Starts an asynchronous check and returns at once. The result arrives only through the
	 * callbacks, which always end in check_wshao_done.
	 */
	public void check_wshao() {
		hud= KProgressHUD.create(fuwuhao_wenotes_idActivity.this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(org.renvomex.wenote.R.string.Please_Waiting))
				.setCancellable(true);
		hud.show();
		String wshaotemp=wshao.getText().toString();

		is_network_ok=false;
		// Until the server answers, the value is assumed to be taken.
		wshao_already_exist=true;//先初始化，每次检查都要查询微鹏号

		AsyncHttpClient client = new AsyncHttpClient();
		String url= "http://wenotes-server.example/wenotes/checkfuwuhaowshao.php";
		RequestParams postparams = new RequestParams();
		postparams.put("wshao", wshaotemp);
		postparams.put("appversion", "1.0.1");
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Any status other than 200, even another success code, leaves is_network_ok false
				// and is reported as a network error.
				if (statusCode == 200) {
					is_network_ok=true;
					try {
						// Each key is read with getString, which throws if the key is missing. The
						// catch then leaves the later flags at their values from the previous
						// check or their field defaults.
						String loginstatus = response.getString("wshao_already_exist");
						if (loginstatus.equals("YES")) {
							Log.w("Sync_check_wshao", "微鹏号已经存在");
							wshao_already_exist=true;
						} else {
							Log.w("Sync_check_wshao", "微鹏号不存在");
							wshao_already_exist=false;
						}

						String wshao_min_length_check= response.getString("wshao_min_length");
						if(wshao_min_length_check.equals("YES")){
							wshao_min_length=true;
						}else{
							// The minimum is read only when the text is too short.
							wshao_min_length_value= response.getString("wshao_min_length_value");
							wshao_min_length=false;
						}

						String wshao_include_keyword_check= response.getString("wshao_include_keyword");
						if(wshao_include_keyword_check.equals("YES")){
							// The keyword is read only when the server reports one.
							wshao_keyword= response.getString("wshao_keyword");
							wshao_include_keyword=true;
						}else{
							wshao_include_keyword=false;
						}

					} catch (JSONException e) {
						Log.w("Sync_check_wshao","微鹏号查询失败1");
					}
				}else{
					Log.w("Sync_check_wshao","微鹏号查询失败2");
				}
				// Reached on every success path, including the JSON-error and non-200 paths.
				check_wshao_done();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// is_network_ok is still false here, so the summary shows the network-error
				// notice.
				check_wshao_done();
				Log.w("Sync_check_wshao","微鹏号查询失败3");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				check_wshao_done();
				Log.w("Sync_check_wshao","微鹏号查询失败4");
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		hasFoucs=hasFocus;
		if(hasFocus) {
			// Regaining focus restores the icon only if there is text to clear.
			setClearIconVisible(wshao.getText().length() > 0);
		}else{
			setClearIconVisible(false);
		}
	}
	/**
	 * Replaces only the right drawable and passes the left, top and bottom drawables through
	 * unchanged.
	 */
	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		wshao.setCompoundDrawables(wshao.getCompoundDrawables()[0], wshao.getCompoundDrawables()[1], right, wshao.getCompoundDrawables()[3]);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Text set while the field is unfocused leaves the icon as it is; onFocusChange resyncs it
		// when focus returns.
		if(hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
	/**
	 * Empty because the interface requires it; the anonymous watcher in onCreate handles
	 * afterTextChanged.
	 */
	@Override
	public void afterTextChanged(Editable s) {

	}
}
