/*
 * Lets a user write a complaint about a chat target and post it to a server. onCreate reads
 * chattype, objname and objid from the launching Intent, prefills the text box according to
 * chattype and wires up the title bar. The right title-bar button calls submit_complaint only
 * after iscansubmit has been set, either by an edit or by the done or Enter key. submit_complaint
 * posts the form with AsyncHttpClient behind a spinner, and every result path ends in
 * displaymsgexit, whose OK button closes the activity.
 */
package org.renvomex.wenote.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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

public class ComplaintActivity extends Activity {

    public String objid;
    public String beizhu;
    public String chattype;
    public String objname;
    public App myApp;

    public EditText user_beizhu;
    public Context mcontext;
    private CustomTitleBar titlebar;
    /**
     * Gate for the right title-bar button; onCreate sets it to false, and the text watcher or the
     * done/Enter handler sets it to true.
     */
    private boolean iscansubmit;
    private KProgressHUD hud;

    /**
     * Strips only ASCII spaces, carriage returns and line feeds, so " a b\r\n" becomes "ab"; tabs
     * and other whitespace stay, and a null argument throws NullPointerException at the first
     * replace.
     */
    public String removeSpaceAndNewline(String tempStr){
        String tempString=tempStr;
        tempString=tempString.replace(" ","");
        tempString=tempString.replace("\r","");
        tempString=tempString.replace("\n","");
        return tempString;
    }

    @Override
    public void onBackPressed() {//按返回键

        finish();
    }

    public void submit_complaint(){
        // The spinner is cancellable, so the user can hide it while the post is still running;
        // each callback calls dismiss on it anyway.
        this.hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        this.hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // The host comes from myApp.dbdir1 and is also sent as a form field; cptext takes whatever
        // the box holds at the moment of submission.
        String url="https://"+myApp.dbdir1+"/wenotes/submitcomplaint.php";
        RequestParams postparams = new RequestParams();
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("userid", myApp.UserID);
        postparams.put("areacode", myApp.user_areacode);
        postparams.put("telnumber", myApp.user_tel);
        postparams.put("chattype", chattype);
        postparams.put("objname", objname);
        postparams.put("objid", objid);
        postparams.put("cptext", user_beizhu.getText().toString());
        String appversion = "1.0.1";
        postparams.put("appversion", appversion);
        Log.w("url", url);
        client.post(url, postparams, new JsonHttpResponseHandler() {

            // Only status 200 with returnstatus exactly "YES" (case-sensitive) shows submitok; any
            // other value, any other status or a reply without that key (which throws
            // JSONException) shows networkerror.
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            String title = getString(R.string.notice);
                            String msg=getString(R.string.submitok);
                            displaymsgexit(title,msg);
                        } else {
                            String title = getString(R.string.notice);
                            String msg=getString(R.string.networkerror);
                            displaymsgexit(title,msg);
                        }
                    } catch (JSONException e) {
                        String title = getString(R.string.notice);
                        String msg=getString(R.string.networkerror);
                        displaymsgexit(title,msg);
                    }

                } else {
                    String title = getString(R.string.notice);
                    String msg=getString(R.string.networkerror);
                    displaymsgexit(title,msg);
                }
            }

            // Both onFailure overloads, the one with a JSON error body and the one with a plain
            // string body, show the same networkerror dialog.
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                String title = getString(R.string.notice);
                String msg=getString(R.string.networkerror);
                displaymsgexit(title,msg);
            }

            public void onFailure(int statusCode, Header[] headers,
                                  String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                String title = getString(R.string.notice);
                String msg=getString(R.string.networkerror);
                displaymsgexit(title,msg);
            }
        });
    }

    public void displaymsgexit(String title,String message){
        // Skips the dialog when the activity is finishing or destroyed, for example when the user
        // left while the post was in flight, because a dialog cannot be shown on a window that is
        // gone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // The single button finishes the activity; the dialog keeps the builder's default
        // cancelable setting, so closing it with Back leaves the activity open.
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                finish();
            }
        }).create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        Intent i = getIntent();
        // getStringExtra returns null for an absent extra; chattype is dereferenced below, so a
        // missing chattype throws NullPointerException at the first equals.
        chattype = i.getStringExtra("chattype");
        objname= i.getStringExtra("objname");
        objid = i.getStringExtra("objid");
        mcontext=this;
        myApp = (App) this.getApplication();
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
                Log.w("投诉","投诉");
                if (iscansubmit) {
                    submit_complaint();
                }
            }
        });
        // The submit label starts empty and submission is off; the listeners below turn both on
        // together.
        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        titlebar.setRightText("");
        iscansubmit = false;
        user_beizhu = (EditText) findViewById(R.id.user_beizhu);
        // Picks the prefill: "1" gives complaintgeren, "3" gives complaintfwh, "2" gives
        // complaintqun, and anything else leaves the box empty. This runs before the TextWatcher
        // is attached, so the prefill alone does not enable submit.
        if (chattype.equals("1"))  {
            user_beizhu.setText(getString(R.string.complaintgeren));
        } else if (chattype.equals("3"))  {
            user_beizhu.setText(getString(R.string.complaintfwh));
        } else if (chattype.equals("2"))  {
            user_beizhu.setText(getString(R.string.complaintqun));
        } else {
            user_beizhu.setText("");
        }
        user_beizhu.setFocusable(true);
        // Puts the cursor after the prefilled text, so typing appends to it.
        user_beizhu.setSelection(user_beizhu.getText().length());
        user_beizhu.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME done action or a hardware Enter; event is null for IME actions,
                // which is why it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //键盘收起
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    titlebar.setRightText(getString(R.string.fcsubmit));
                    iscansubmit = true;
                };
                // Returning true for every action consumes it, so Enter never inserts a newline
                // and other IME actions do nothing further.
                return true;
            }
        });
        user_beizhu.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s,int start,int before,int count){
                Log.w("输入过程中执行该方法","文字变化");
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.w("输入前确认执行该方法","开始输入");
            }
            // Any edit, including deleting all text, shows the submit label and sets iscansubmit,
            // so an empty box still passes the gate.
            public void afterTextChanged(Editable s) {
                Log.w("输入结束执行该方法","输入结束");
                titlebar.setRightText(getString(R.string.fcsubmit));
                iscansubmit = true;
            }
        });
        user_beizhu.setImeOptions(EditorInfo.IME_ACTION_DONE);
        user_beizhu.setFocusableInTouchMode(true);
        user_beizhu.requestFocus();
        // Requests the keyboard after a 998 ms delay, because a showSoftInput call made before the
        // view's window has focus may be ignored; the task runs once, on the Timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            public void run(){
                InputMethodManager inputManager =
                        (InputMethodManager)user_beizhu.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(user_beizhu, 0);
            }
        }, 998);

    }

}
