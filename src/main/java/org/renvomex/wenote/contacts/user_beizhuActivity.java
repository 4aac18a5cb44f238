/*
 * Lets the user edit the beizhu text of the contact held in myApp.sm_temp. onCreate keeps the
 * starting value in beizhu and fills the field, showing the user_not_set string when the value is
 * null or blank. Back, the title bar's left button and the keyboard's Done action all go through
 * onBackPressed, which copies the text into sm_temp and, if it changed, posts it to the server. A
 * "YES" returnstatus also writes it to the local wsaddressbooks row, while any failure restores
 * sm_temp.beizhu to the starting value. Every outcome ends by finishing the activity.
 */
package org.renvomex.wenote.contacts;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class user_beizhuActivity extends Activity {

	public App myApp;
	private CustomTitleBar titlebar;
	private KProgressHUD hud;
	public Context mcontext;
	public EditText user_beizhu;

	/**
	 * Removes only ASCII spaces, CR and LF, so " a b\n" becomes "ab" while tabs stay; it is used
	 * to treat blank values as empty.
	 */
	public String removeSpaceAndNewline(String str){
		String str_temp=str.replace(" ", "");
		str_temp=str_temp.replace("\r", "");
		str_temp=str_temp.replace("\n", "");
		return str_temp;		
	}
	
	/**
	 * Value at entry: the baseline for change detection and for the restore done after a failed
	 * save.
	 */
	public String beizhu;
	
	@Override
	public void onBackPressed(){
		
		// If the field still shows the placeholder and the original value was empty, the activity
		// leaves without saving, so the placeholder text is never stored as a value.
		if(user_beizhu.getText().toString().equals(getString(R.string.user_not_set)) && (beizhu==null || removeSpaceAndNewline(beizhu).length()==0)){
			finish();
			return;
		}
		
		// sm_temp is updated before the comparison, because isSettingValueChanged compares the
		// starting value with it.
		myApp.sm_temp.beizhu=user_beizhu.getText().toString();
		
		if(isSettingValueChanged()){
		
		// In this branch the activity finishes in the HTTP callback, not here.
		saveSettingValue();		
		}else{
			finish();
		}
		
	}		

	public void restore_setting_value(){
		myApp.sm_temp.beizhu=beizhu;
		
	}

	
	/**
	 * A null starting value makes equals throw; the catch returns true, so a null original always
	 * counts as changed.
	 */
	public boolean isSettingValueChanged(){
		boolean bol=true;
		
		try{
			if(beizhu.equals(myApp.sm_temp.beizhu)){
				bol=false;
			}
			
			
			return bol;
		}catch(Exception e){
			return bol;
		}
	}

	/**
	 * Runs only after the server answers "YES". An SQLException is swallowed, leaving the local
	 * row unchanged.
	 */
	public void savelocalbeizhu(){

		try{

			String sql_all="update wsaddressbooks set beizhu=? WHERE userid=? and lianxirenuserid=?";
			Object[] bindArgs_all={myApp.sm_temp.beizhu,myApp.UserID,myApp.sm_temp.userid};		

			myApp.database.execSQL(sql_all,bindArgs_all);

		}catch(SQLException sqlex){

		}


	}

	public void saveSettingValue(){		

		// The progress view can be cancelled by the user, but the request itself keeps running.
		hud = KProgressHUD.create(mcontext)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting))
				.setCancellable(true);
		hud.show();		

		AsyncHttpClient client = new AsyncHttpClient();
		String url="http://api.example/wenotes/saveuserbeizhu.php";


		RequestParams postparams = new RequestParams();
		postparams.put("beizhu", myApp.sm_temp.beizhu);
		postparams.put("userid", myApp.UserID);
		postparams.put("lianxirenuserid", myApp.sm_temp.userid);
		postparams.put("appversion", "1.0.1");

		Log.w("url",url);
		JsonHttpResponseHandler jsonhttpresponsehandler=new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled(true);

				// Only status 200 counts as success; any other status rolls back like a failure.
				if(statusCode==200){	


					try {
						// A missing returnstatus key throws JSONException, which is handled as a
						// failed save.
						String daresult = response.getString("returnstatus");
						if(daresult.equals("YES")){

							savelocalbeizhu();

							finish();
						}else{
							restore_setting_value();
							Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
							finish();
						}

					} catch (JSONException e) {
						restore_setting_value();
						Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();				
						finish();
					}				

				}else {
					restore_setting_value();
					Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
					finish();		
				}
			}	    	

			// This overload handles an error with a JSON body and the next handles one with a
			// plain-text body; both roll back, show a toast and finish.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {

				hud.dismiss();
				titlebar.mLeftImageView.setEnabled(true);

				restore_setting_value();
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();					
				finish();					
			}


			@Override
			public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable)
			{
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled(true);

				restore_setting_value();
				Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();					
				finish();		

			}

		};
		client.post(url, postparams, jsonhttpresponsehandler);	
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_beizhu);
		mcontext=this;
		myApp=((App)getApplication());
		
		beizhu=myApp.sm_temp.beizhu;

		titlebar = (CustomTitleBar)findViewById(R.id.id_ctb);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override			
			public void onLeftClickListener() {

				onBackPressed();

			}

			@Override
			public void onRightClickListener() {

			}
		}); 		

		user_beizhu=(EditText)findViewById(R.id.user_beizhu);

		// A null or blank value shows the placeholder, matching the test in onBackPressed.
		if(myApp.sm_temp.beizhu==null){
			user_beizhu.setText(getString(R.string.user_not_set));
		}else{
			String tempbeizhu=removeSpaceAndNewline(myApp.sm_temp.beizhu);
			if(tempbeizhu.length()==0){
				user_beizhu.setText(getString(R.string.user_not_set));
			}else{
				user_beizhu.setText(myApp.sm_temp.beizhu);
			}
		}	

		user_beizhu.setFocusable(true);

		// Places the cursor after the existing text.
		user_beizhu.setSelection(user_beizhu.getText().length());

		user_beizhu.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					onBackPressed();

				}
				// Returns true for every editor action, so none reach the default handling.
				return true;
			}

		});

		user_beizhu.setImeOptions(EditorInfo.IME_ACTION_DONE);		      

		user_beizhu.setFocusableInTouchMode(true);
		user_beizhu.requestFocus();


		// 延迟弹出软键盘
		Timer timer = new Timer();     
		// Shows the keyboard after the delay; the task runs on the Timer's own thread, not the UI
		// thread.
		timer.schedule(new TimerTask() { 
			public void run() 
			{ 
				InputMethodManager inputManager = (InputMethodManager)user_beizhu.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(user_beizhu, 0);
			} 

		}, 998);

	}



}
