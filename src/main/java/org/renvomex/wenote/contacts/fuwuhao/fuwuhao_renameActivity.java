/*
 * Lets the user edit one name field, pre-filled from the app-wide fuwuhao record, and checks the
 * name with the server before saving it. Pressing Done or Enter calls check_fuwuhaoname. Every
 * outcome of that request goes to check_fuwuhaoname_done, which reads the flags set by the
 * response handler and shows either an error notice or a confirm dialog. The confirm dialog's Sure
 * button calls savefuwuhaonameValue. A successful save updates the in-memory record and the local
 * wsfuwuhao table, then closes the activity once the user acknowledges. The focus, text-change and
 * touch listeners share hasFoucs and mClearDrawable to show, hide and handle a clear icon on the
 * right.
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
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class fuwuhao_renameActivity extends Activity implements View.OnFocusChangeListener, TextWatcher {
    private CustomTitleBar titlebar;
    public App myApp;
    private KProgressHUD hud;
    public EditText fuwuhaoname;
    public Context fuwuhaonamecontext;
    public Drawable mClearDrawable; //右侧删除X
    public boolean hasFoucs;       //是否获取了焦点
    public boolean is_network_ok;       //网络请求是否成功
    public boolean fuwuhaoname_already_exist;       //fuwuhao名称是否存在
    public boolean fuwuhaoname_min_length;       //fuwuhao最小长度限制
    public String fuwuhaoname_min_length_value;       //fuwuhao最小长度值
    public boolean fuwuhaoname_include_keyword;       //fuwuhao包含关键词限制
    public String fuwuhaoname_keyword;
    /**
     * Removes only ASCII spaces, CR and LF, not tabs or other whitespace, so " a\n b" becomes
     * "ab". onCreate uses it to treat a blank stored name as empty.
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
    /**
     * Runs after every outcome of the check request, including failures, so this is where the
     * spinner gets dismissed. The checks run in a fixed priority: network, then already exists,
     * then minimum length, then keyword. Only the first one that fails is reported, and the
     * confirm dialog appears only when all of them pass.
     */
    public void check_fuwuhaoname_done(){
        hud.dismiss();
        // check_fuwuhaoname resets this to false before each request, and only a success callback
        // with status 200 sets it to true. Both onFailure paths therefore land here.
        if(is_network_ok==false){
            String title = getString(R.string.notice);
            String msg = getString(R.string.networkerror);
            Log.w("is_network_ok", "is_network_ok");
            displaymsg(title, msg);

        }else{
            // This flag is preset to true before the request. If reading its JSON key throws, the
            // "already exists" notice appears. If a later key throws, the flags after it keep
            // their values from the previous check, which are false on the first check.
            if(fuwuhaoname_already_exist==true) {
                //fuwuhao名称已被占用
                String title = getString(R.string.notice);
                String msg = getString(R.string.fuwuhaonamealreadyexist);
                displaymsg(title, msg);
            }else if(fuwuhaoname_min_length==false) {
                //fuwuhao名字小于最小长度
                String title = getString(R.string.notice);
                // The server's value is appended as-is after the resource text; for example, a
                // value of "4" is shown right after the message.
                String msg = getString(R.string.fuwuhaonameminlength)+fuwuhaoname_min_length_value;
                displaymsg(title, msg);
            }else if(fuwuhaoname_include_keyword==true) {
                //fuwuhao名称包含敏感关键词
                String title = getString(R.string.notice);
                String msg = getString(R.string.fuwuhaonamekeyword)+fuwuhaoname_keyword;
                displaymsg(title, msg);
            }else{
                String title = getString(R.string.notice);
                String msg = getString(R.string.userfuwuhaonamehint);
                // This is reached only when every check passes, and even then nothing is sent
                // until the user presses Sure in this dialog.
                displaymsgcancel(title,msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhaoname);
        fuwuhaonamecontext = this;
        myApp = (App) getApplication();
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();

            }

            @Override
            public void onRightClickListener() {

            }
        });
        fuwuhaoname = (EditText)findViewById(R.id.fuwuhaoname);

        // A null or whitespace-only stored name leaves the field empty, so the clear icon starts
        // hidden and the cursor sits at 0.
        if(myApp.userfuwuhao.fuwuhao.fuwuhaoname!=null&&removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.fuwuhaoname).length()!=0){
            fuwuhaoname.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
        }else{
            fuwuhaoname.setText("");
        }
        fuwuhaoname.setFocusable(true);
        hasFoucs=true;
        fuwuhaoname.setOnFocusChangeListener(this);
        fuwuhaoname.addTextChangedListener(this);
        // Moves the cursor after the prefilled text; a 5-character name gives selection 5.
        fuwuhaoname.setSelection(fuwuhaoname.getText().length());
        //cursor always at end



        fuwuhaoname.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //判断有没有删除icon
                    if (fuwuhaoname.getCompoundDrawables()[2] != null) {
                        // Index 2 is the right drawable, which is non-null only while
                        // setClearIconVisible(true) is in effect. A tap counts as hitting the icon
                        // when its x lies inside the right padding zone: with width 600 and total
                        // right padding 80, any x above 520 clears the field. Returning false lets
                        // the EditText still handle the touch normally.
                        boolean touchable = event.getX() > (fuwuhaoname.getWidth() - fuwuhaoname.getTotalPaddingRight());

                        if (touchable) {
                            //点击了×
                            fuwuhaoname.setText("");
                        }
                    }
                }
                return false;
            }
        });
        fuwuhaoname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For IME actions the event can be null, so that is checked before reading the key
                // code. A hardware Enter arrives as a key event instead of IME_ACTION_DONE.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //关闭键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Log.w("IME_ACTION_DONE","按下回车键");
                    check_fuwuhaoname();
                }
                return false;
            }
        });
        // Makes the soft keyboard offer a Done action, which the listener above handles.
        fuwuhaoname.setImeOptions(EditorInfo.IME_ACTION_DONE);

        mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set; this makes the
        // icon 50×50 pixels.
        mClearDrawable.setBounds(0, 0, 50, 50);
        // Makes the initial icon state match the prefilled text.
        setClearIconVisible(fuwuhaoname.getText().length() > 0);
        fuwuhaoname.setFocusableInTouchMode(true); //设置可以获取焦点。
        fuwuhaoname.requestFocus(); //获取焦点
        //延迟弹出软键盘
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) fuwuhaoname.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(fuwuhaoname, 0);
            }
        };
        // The task runs once, about one second later, on the Timer's own thread. requestFocus
        // alone does not open the keyboard.
        timer.schedule(timerTask, 998);

    }
    /**
     * Re-reads the field text here, so any edit made after the check is what gets sent, along with
     * the stored fuwuhaoid.
     */
    public void savefuwuhaonameValue() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true)
        ;

        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://wenote-server.example/wenotes/savefuwuhaoname.php";
        final RequestParams postparams = new RequestParams();
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("appversion", "1.0.1");
        String wshaotemp = fuwuhaoname.getText().toString();
        postparams.put("fuwuhaoname", wshaotemp);
        Log.w("url", url);
        final JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                if (statusCode == 200) {
                    try {
                        String loginstatus = response.getString("returnstatus");
                        // "YES" is the only success value. "fuwuhaoname_already_exist" keeps the
                        // activity open so the user can edit again. Any other value, a JSON error,
                        // a non-200 status or either failure callback shows a toast and closes the
                        // activity.
                        if (loginstatus.equals("YES")) {

                            // Takes the field text at response time, not the text that was posted.
                            myApp.userfuwuhao.fuwuhao.fuwuhaoname = fuwuhaoname.getText().toString();
                            String query = "update wsfuwuhao set fuwuhaoname=? WHERE fuwuhaoid=?";
                            Object[] args = {myApp.userfuwuhao.fuwuhao.fuwuhaoname, myApp.userfuwuhao.fuwuhao.fuwuhaoid};
                            try {
                                // An SQLException is ignored here, so the success dialog still
                                // appears and the in-memory name stays updated even if the table
                                // row is not.
                                myApp.database.execSQL(query, args);
                            } catch (SQLException e) {
                            }


                            AlertDialog.Builder builder = new AlertDialog.Builder(fuwuhaonamecontext);
                            //    设置Title的内容
                            builder.setTitle(getString(R.string.notice));
                            //    设置Content来显示一个信息
                            builder.setMessage(getString(R.string.savesettingsuccess));
                            //    设置一个PositiveButton
                            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();

                                }
                            });
                            // The dialog cannot be cancelled, so the only way out is Sure, which
                            // finishes the activity.
                            builder.setCancelable(false);
                            builder.show();


                        } else if (loginstatus.equals("fuwuhaoname_already_exist")) {
                            //fuwuhao名称已被占用
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.fuwuhaonamealreadyexist);
                            displaymsg(title, msg);
                        } else {
                            Toast.makeText(fuwuhaonamecontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (org.json.JSONException e) {
                        Toast.makeText(fuwuhaonamecontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    Toast.makeText(fuwuhaonamecontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                Toast.makeText(fuwuhaonamecontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                Toast.makeText(fuwuhaonamecontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        client.post(url, postparams, jsonHttpResponseHandler);

    }
    /**
     * Sure starts the save request; Cancel only logs and leaves the field editable.
     */
    public void displaymsgcancel(String title,String message){
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                //正面按钮
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.w("displaymsgcancel","按下sure键");
                        savefuwuhaonameValue();
                    }
                })
                //反面按钮
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.w("displaymsgcancel","按下cancel键");
                    }
                })
                .create();
        dialog.show();
    }
    /**
     * A single-button notice whose button only dismisses it.
     */
    public void displaymsg(String title,String message){
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                //正面按钮
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })

                .create();
        dialog.show();
    }
    public void check_fuwuhaoname() {
        // Builds a new spinner on each call and replaces the hud reference. check_fuwuhaoname_done
        // dismisses whichever spinner hud holds at that moment.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true)
        ;
        hud.show();
        String wshaotemp = fuwuhaoname.getText().toString();
        // These pessimistic defaults make a failed request read as a network error. The min-length
        // and keyword flags are not reset here.
        is_network_ok = false;
        fuwuhaoname_already_exist = true;

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://wenote-server.example/wenotes/checkfuwuhaoname.php";
        final RequestParams postparams = new RequestParams();
        postparams.put("fuwuhaoname", wshaotemp);
        postparams.put("appversion", "1.0.1");

        final JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    is_network_ok=true;
                    try {
                        if (response.getString("fuwuhaoname_already_exist").equals("YES")) {
                            Log.w("a", "服务号名称已经存在");
                            fuwuhaoname_already_exist=true;

                        }else{
                            Log.w("a", "服务号名称不存在");
                            fuwuhaoname_already_exist=false;
                        }
                        if (response.getString("fuwuhaoname_min_length").equals("YES")) {
                            fuwuhaoname_min_length=true;
                        }else{
                            // The length value is read only when the minimum-length check fails,
                            // and the keyword only when the keyword check fails.
                            fuwuhaoname_min_length_value=response.getString("fuwuhaoname_min_length_value");
                            fuwuhaoname_min_length=false;
                        }
                        if (response.getString("fuwuhaoname_include_keyword").equals("YES")) {
                            fuwuhaoname_keyword=response.getString("fuwuhaoname_keyword");
                            fuwuhaoname_include_keyword=true;
                        }else{
                            fuwuhaoname_include_keyword=false;
                        }
                    } catch (org.json.JSONException e) {
                        Log.w("a", "服务号名称查询失败1");
                    }
                } else {
                    Log.w("a", "服务号名称查询失败2");
                }
                // Called after both a parsed response and a parse failure, so a dialog always
                // follows.
                check_fuwuhaoname_done();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both onFailure variants, for a JSON error body and for a plain-text body, go
                // through the same result handling.
                check_fuwuhaoname_done();
                Log.w("Sync_check_wshao", "服务号名称查询失败3");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                check_fuwuhaoname_done();
                Log.w("Sync_check_wshao", "服务号名称查询失败4");
            }
        };

        client.post(url, postparams, jsonHttpResponseHandler);
    }



    /**
     * hasFocus表示当前EditText是否获得焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Stored so that onTextChanged shows the icon only while the field has focus.
        hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(fuwuhaoname.getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }
    /**
     * Keeps the left, top and bottom drawables and swaps only the right one.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        fuwuhaoname.setCompoundDrawables(fuwuhaoname.getCompoundDrawables()[0],
                fuwuhaoname.getCompoundDrawables()[1], right, fuwuhaoname.getCompoundDrawables()[3]);
    }

    /**
     * 文字发生改变时更新删除图标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Deleting the last character gives length 0 and hides the icon; typing one character
        // shows it again.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);

        }

    }

    /**
     * Empty; the TextWatcher interface requires it.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
