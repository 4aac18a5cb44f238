/*
 * Lets the user enter a new wshao, checks it with the server, asks for confirmation, then saves it
 * and copies it into the App object. A tap on the title bar's right text, or the keyboard's done
 * or enter key, calls check_wshao. Its HTTP callback fills the wshao_* and is_network_ok fields
 * and then calls check_wshao_done. That method reads the flags in a fixed order and shows either a
 * notice or, when every check passes, a two-button dialog whose sure button runs saveWshaoValue.
 * The activity is also the field's focus listener and text watcher, and uses both to show or hide
 * a clear icon at the field's right edge.
 */
package org.renvomex.wenote.meinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class user_wenotes_idActivity extends Activity implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Holds the logged-in user's area code, phone and password sent by saveWshaoValue, and the
     * stored wshao used to prefill the field and updated after a save.
     */
    public App myApp;
    private CustomTitleBar titlebar;
    public EditText wshao;

    /**
     * Kept so the anonymous HTTP and dialog callbacks can build dialogs and toasts with the
     * activity as context, since inside those classes this is the handler.
     */
    public Context user_wenotes_idcontext;

    public Drawable mClearDrawable;
    /**
     * Reassigned by each check_wshao and saveWshaoValue call; check_wshao_done and the save
     * callbacks dismiss whichever instance was created last.
     */
    private KProgressHUD hud;
    /**
     * Tracks the field's focus so that onTextChanged shows the clear icon only while the field is
     * focused.
     */
    public boolean hasFoucs;

    /**
     * Result flags written by check_wshao's response handler and read by check_wshao_done; they
     * live in fields because the HTTP reply arrives in a callback.
     */
    public boolean wshao_already_exist;
    public boolean wshao_min_length;
    public boolean wshao_include_keyword;
    public String wshao_min_length_value;
    public String wshao_keyword;
    public boolean is_network_ok;

    /**
     * Removes only spaces, carriage returns and line feeds, not tabs; for example " \n" becomes
     * "", so a stored value of just whitespace counts as empty.
     */
    public String removeSpaceAndNewline(String str){
        String tempstr = str;
        tempstr = tempstr.replace(" ","");
        tempstr = tempstr.replace("\r","");
        tempstr = tempstr.replace("\n","");
        return tempstr;
    }

    /**
     * The order of checks sets which message wins: network error, then name taken, then too short,
     * then forbidden keyword. For example, a server reply with wshao_min_length NO and
     * wshao_min_length_value 6 shows the wshaominlength text followed by 6. Only when no check
     * fails is the confirm dialog shown, and saving starts from there.
     */
    public void check_wshao_done(){
        // Called from both success and failure callbacks, so the spinner is always dismissed here
        // before any dialog appears.
        hud.dismiss();
        if (is_network_ok == false) {
            Log.w("is_network_ok", "is_network_ok");
            String title = getString(R.string.notice);
            String msg = getString(R.string.networkerror);
            displaymsg(title, msg);
        }else if(wshao_already_exist == true){//微鹏号已经存在
            String title = getString(R.string.notice);
            String msg = getString(R.string.wshaoalreadyexist);
            displaymsg(title, msg);
        }else if(wshao_min_length == false){
            String title = getString(R.string.notice);
            String msg = getString(R.string.wshaominlength) + wshao_min_length_value;
            displaymsg(title, msg);
        }else if(wshao_include_keyword == true){
            String title = getString(R.string.notice);
            String msg = getString(R.string.wshaokeyword) + wshao_keyword;
            displaymsg(title, msg);
        }else{
            String title = getString(R.string.notice);
            String msg = getString(R.string.wenotescantmodify);
            displaymsgcancel(title, msg);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_wenotes_id);
        user_wenotes_idcontext = user_wenotes_idActivity.this;
        myApp = (App) getApplication();

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener(){
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {

                check_wshao();

            }
        });
        // The right text starts hidden; the anonymous watcher below shows it once the field holds
        // at least one character.
        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        titlebar.setRightTextVisible(false);

        wshao = (EditText)findViewById(R.id.wshao);
        if(myApp.wshao == null || removeSpaceAndNewline(myApp.wshao).length() == 0){
            wshao.setText("");
        }else {
            wshao.setText(myApp.wshao);
        }
        wshao.setFocusable(true);
        // Set by hand because the focus listener is attached only on the next lines, so no focus
        // event has yet set it.
        hasFoucs = true;

        wshao.setOnFocusChangeListener(this);
        wshao.addTextChangedListener(this);
        // Places the cursor after any prefilled text.
        wshao.setSelection(wshao.getText().length());

        wshao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable, which is
                    // non-null only while setClearIconVisible has shown the clear icon.
                    if (wshao.getCompoundDrawables()[2] != null) {

                        //touch X checked, success
                        int user_name_width = wshao.getWidth();

                        int mClearDrawaleX = user_name_width - wshao.getTotalPaddingRight();

                        int paddingRightEdge =  user_name_width - wshao.getPaddingRight();

                        // Width minus total right padding is where the drawable area begins; with
                        // a width of 600 and a total right padding of 80, touches at x greater
                        // than 520 clear the field.
                        boolean touched = event.getX() > mClearDrawaleX;

                        if (touched) {
                            wshao.setText("");
                        }
                    }
                }
                // Returning false lets the EditText still handle the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });

        wshao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event happens for plain IME actions, so the key code is read only when an
                // event exists.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    //隐藏输入法

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    //按下回车键 模拟点击确认按钮
                    Log.w("IME_ACTION_DONE", "按下回车键");
                    check_wshao();

                }
                // Returning false leaves the default editor action handling in place after the
                // check has started.
                return false;
            }
        });
        wshao.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // A second watcher beside the activity itself; it switches the title bar's right text,
        // while the activity's own watcher switches the clear icon.
        wshao.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.w("输入前确认执行该方法", "开始输入");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.w("输入结束执行该方法", "输入结束");

                //控制确认按钮的显示和隐藏
                if(s.length()>0){
                    titlebar.setRightTextVisible(true);
                }else {
                    titlebar.setRightTextVisible(false);
                }
            }
        });

        mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
        // Bounds are needed because setCompoundDrawables draws a drawable at its own bounds;
        // without them the clear icon would have no size.
        mClearDrawable.setBounds(0, 0, 50, 50);

        // The text was set before the watcher was attached, so the starting clear-icon state for
        // prefilled text is set here directly.
        setClearIconVisible(wshao.getText().length() > 0);

        wshao.setFocusableInTouchMode(true);
        wshao.requestFocus();

        // Asks for the soft keyboard after a delay of 998 ms, by which time the field has been
        // laid out and has taken focus; the task runs on the timer's thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) wshao.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(wshao, 0);

            }
        }, 998);
    }
    //保存到服务器
    public void saveWshaoValue(){
        // Cancellable lets the user close the spinner with back, though the request keeps running.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);

        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://server.example/wenotes/savewshao.php";
        RequestParams postparams = new RequestParams();
        postparams.put("areaCode", myApp.user_areacode);
        postparams.put("tel", myApp.user_tel);
        postparams.put("psw", myApp.user_psw);
        postparams.put("appversion", "1.0.1");

        // Sends the text as typed, without the whitespace stripping used when prefilling.
        String wshaotemp = wshao.getText().toString();
        postparams.put("wshao", wshaotemp);

        Log.w("url", url);

        JsonHttpResponseHandler jsonHttpResponseHandler =  new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();//进度条关闭

                // Only a 200 response whose returnstatus is YES counts as saved; every other
                // outcome, including a missing key, shows the failure toast and closes the screen.
                if (statusCode == 200) {
                    try {
                        if (response.getString("returnstatus").equals("YES")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(user_wenotes_idcontext);
                            builder.setTitle(getString(R.string.notice));
                            builder.setMessage(getString(R.string.savesettingsuccess));

                            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //服务器返回保存成功，关闭页面
                                    myApp.wshao = wshao.getText().toString();
                                    finish();
                                }
                            });

                            // Forces the user to press sure, so the App copy is always updated
                            // before the activity finishes.
                            builder.setCancelable(false);//不能够按返回键退出
                            builder.show();


                        } else {
                            Toast.makeText(user_wenotes_idcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(user_wenotes_idcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        finish();

                    }
                } else {
                    Toast.makeText(user_wenotes_idcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                Toast.makeText(user_wenotes_idcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                finish();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                Toast.makeText(user_wenotes_idcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        client.post(url, postparams, jsonHttpResponseHandler);
    }

    //两个按钮
    public void displaymsgcancel(String title, String message){
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)

                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {//确定后，保存微鹏号
                                Log.w("displaymsgcancel", "按下sure键");
                                // Confirming is the only path to saving, so the save request is
                                // sent only after every check passed and the user agreed.
                                saveWshaoValue();
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {//取消按钮
                            public void onClick(DialogInterface dialog,int which) {
                                // The cancel button only logs; the dialog closes by default and
                                // the field keeps its text for editing.
                                Log.w("displaymsgcancel", "按下cancel键");
                            }
                        }).create();// 创建
        dialog.show();
    }
    //只有一个sure按钮
    public void displaymsg(String title, String message){
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            // No work is needed; the button just closes the notice and leaves the
                            // field as it is.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();// 创建
        dialog.show();
    }

    public void check_wshao(){
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);

        hud.show();
        String wshaotemp = wshao.getText().toString();
        // Resetting to a failure state means a failure callback that sets no flags still leads
        // check_wshao_done to its network-error branch. A JSONException on the first key leaves
        // wshao_already_exist at true from this reset.
        is_network_ok = false;
        wshao_already_exist = true;
        AsyncHttpClient client = new AsyncHttpClient();

        String url = "https://server.example/wenotes/checkwshao.php";
        RequestParams postparams = new RequestParams();
        postparams.put("wshao", wshaotemp);
        postparams.put("appversion", "1.0.1");

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (statusCode == 200) {
                    // Set before parsing, so a JSON error after a 200 reply is not reported as a
                    // network error; the flags parsed so far decide the message.
                    is_network_ok = true;

                    try {
                        if (response.getString("wshao_already_exist").equals("YES")) {
                            Log.w("Sync_check_wshao", "微鹏号已经存在");
                            wshao_already_exist = true;
                        } else {
                            Log.w("Sync_check_wshao", "微鹏号不存在");
                            wshao_already_exist = false;
                        }
                        if(response.getString("wshao_min_length").equals("YES")){
                              //长度满足要求
                            wshao_min_length = true;
                        }else{
                            // Read only when the length check fails, because check_wshao_done
                            // appends it only in that branch.
                            wshao_min_length_value = response.getString("wshao_min_length_value");
                            wshao_min_length = false;

                        }
                        if(response.getString("wshao_include_keyword").equals("YES")){
                            // Read only when a keyword matched, for the same reason as the length
                            // value above.
                            wshao_keyword = response.getString("wshao_keyword");
                            wshao_include_keyword = true;
                        }else{
                            wshao_include_keyword = false;
                        }

                    } catch (JSONException e) {
                        Log.w("Sync_check_wshao", "微鹏号查询失败1");
                    }

                } else {
                    Log.w("Sync_check_wshao", "微鹏号查询失败2");
                }
                //后续操作放在check_wshao_done里
                check_wshao_done();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // The flags stay at their reset values, so the user sees the network error notice.
                check_wshao_done();//后续操作放在check_wshao_done里，网络请求失败
                Log.w("Sync_check_wshao", "微鹏号查询失败3");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                check_wshao_done();//后续操作放在check_wshao_done里，网络请求失败
                Log.w("Sync_check_wshao", "微鹏号查询失败4");
            }
        };

        client.post(url, postparams, jsonHttpResponseHandler);
    }

    //下面是微鹏号输入框一般的控制事件
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFoucs = hasFocus;
        // Losing focus always hides the icon; gaining it shows the icon only if there is text to
        // clear.
        if (hasFocus) {
            setClearIconVisible(wshao.getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        // Only the right drawable changes; the left, top and bottom ones at indexes 0, 1 and 3 are
        // passed back unchanged.
        Drawable right = visible ? mClearDrawable : null;
        wshao.setCompoundDrawables(wshao.getCompoundDrawables()[0], wshao.getCompoundDrawables()[1],
                right, wshao.getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // s holds the full new text, so its length decides the icon on each change while focused.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
