/*
 * Collects a free-text feedback message and posts it, with the user's id, area code, phone number
 * and a fixed app version, to a feedback endpoint on the host held in the application object. The
 * submit flag starts false and the right title-bar text starts empty. The user must edit the text
 * or press Done before a right-bar tap starts the upload. While the request runs a spinner is
 * shown. Each response path dismisses it, re-enables the left title-bar image and shows a dialog
 * whose button closes the screen.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class FeedbackActivity extends Activity {

    public EditText user_beizhu;
    public String beizhu;
    public App myApp ;
    public Context mcontext;
    /**
     * Gates the right-bar tap: set false in onCreate and set true by either the editor Done action
     * or any text change.
     */
    private boolean iscansubmit ;


    private CustomTitleBar titlebar;//标题
    /**
     * Strips only ASCII spaces, CR and LF, so "a b\r\nc" becomes "abc"; tabs and full-width spaces
     * are kept.
     */
    public String removeSpaceAndNewline(String str) {
        String temp = str.replace(" ", "");//去除半角空格
        temp = temp.replace("\r", "");//去除回车
        temp = temp.replace("\n", "");//去除换行
        return temp;
    }
    @Override
    public void onBackPressed() {
        // Closes the screen directly with finish; the left title-bar button routes here too.
        finish();
        return;
    }
    private KProgressHUD hud;

    public void submit_complaint()
    {
        // Cancelling the spinner only dismisses it and does not cancel the HTTP request, so a
        // result dialog can still appear afterwards.
        hud = KProgressHUD.create(FeedbackActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // The host comes from the same dbdir1 value that is also sent as a form parameter.
        String url = "https://"+ myApp.dbdir1 +"/wenotes/submitfeedback.php";
        RequestParams postparams = new RequestParams();
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("userid", myApp.UserID);
        postparams.put("areacode",myApp.user_areacode);
        postparams.put("telnumber",myApp.user_tel);
        // Sends the field content as is, which can still be the prefilled suggestion text if the
        // user only pressed Done.
        postparams.put("fbtext",user_beizhu.getText().toString());

        postparams.put("appversion","1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                // JsonHttpResponseHandler reaches onSuccess for any 2xx code, so a 2xx code other
                // than 200 still shows the network-error message.
                if (statusCode == 200)
                {
                    //开始解析是否成功
                    try {
                        // getString throws JSONException when returnstatus is missing, which the
                        // catch below turns into the error dialog; only the exact string "YES"
                        // counts as success.
                        String  xstr =  response.getString("returnstatus");
                        if (xstr.equals("YES")) {
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.submitok);
                            displaymsgexit(title,msg);
                        }
                        else
                        {
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.networkerror);
                            displaymsgexit(title,msg);
                        }
                    }
                    catch (JSONException e){
                        String title = getString(R.string.notice);
                        String msg = getString(R.string.networkerror);
                        displaymsgexit(title,msg);
                    }
                }
                else
                {
                    String title = getString(R.string.notice);
                    String msg = getString(R.string.networkerror);
                    displaymsgexit(title,msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                String title = getString(R.string.notice);
                String msg = getString(R.string.networkerror);
                displaymsgexit(title,msg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                String title = getString(R.string.notice);
                String msg = getString(R.string.networkerror);
                displaymsgexit(title,msg);
            }
        };
        client.post(url,postparams,jsonHttpResponseHandler);
    }

    //显示信息后退出
    public void displaymsgexit(String title,String message) {
        // The callback can arrive after the screen is closing, and showing a dialog on a finishing
        // or destroyed activity fails with a bad window token.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Dialog dialog = new AlertDialog.Builder(FeedbackActivity.this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the screen for both the success and the error message.
                finish();
            }
        }).create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mcontext = FeedbackActivity.this;
        myApp = (App) FeedbackActivity.this.getApplication();
        titlebar =(CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }
            @Override
            public void onRightClickListener() {
                Log.w("投诉", "投诉");
                // Taps before any edit or Done action are ignored.
                if (iscansubmit == true) {
                    submit_complaint();
                }
            }
        });
        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        // An empty right text keeps the submit label hidden until input enables it.
        titlebar.setRightText("");

        iscansubmit = false;



        //用户输入创建
        user_beizhu = (EditText) findViewById(R.id.user_beizhu);
        // The prefill happens before the text watcher is attached, so it does not enable
        // submitting; the cursor is placed at the end so typing appends to the suggestion text.
        user_beizhu.setText(getString(R.string.suggestions));
        user_beizhu.setFocusable(true);
        user_beizhu.setSelection(user_beizhu.getText().length());
        //onEditorListener:监听软键盘上回车按钮被按下
        user_beizhu.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME actions usually pass a null event, so the null check lets Done work while a
                // hardware Enter key is caught through the event.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                    titlebar.setRightText(getString(R.string.fcsubmit));
                    iscansubmit = true;
                }
                // Returning true consumes every editor action, including ones other than Done, so
                // the default IME handling never runs for this field.
                return true;
            }
        });
        //了解添加addTextChangedListener：文本框获得了焦点，触发了edittext的监听事件
        user_beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                Log.w("输入过程中执行该方法","文字变化");
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.w("输入前确认执行该方法","开始输入");
            }
            @Override
            public void afterTextChanged(Editable s) {
                Log.w("输入结束执行该方法","输入结束");
                // Any change, including deleting all text, enables submitting.
                titlebar.setRightText(getString(R.string.fcsubmit));
                iscansubmit = true;
            }
        });

        //指定软键盘的回车按钮为完成
        user_beizhu.setImeOptions (EditorInfo.IME_ACTION_DONE);
        user_beizhu.setFocusableInTouchMode(true);
        user_beizhu.requestFocus();
        // Delays showing the keyboard by 998 ms so the field has focus and is laid out first; the
        // task runs on the Timer's own thread rather than the UI thread.
        Timer timer = new Timer ();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)user_beizhu.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(user_beizhu, 0);
            } }, 998);
    }
}
