/*
 * Shows a count from the App object, lets the user submit a phone number to a server, and draws
 * two QR codes, one built from myApp.add_downloadaddress and one from myApp.iphonedownloadaddress,
 * stacked in one FrameLayout with a platform logo over each. onCreate wires everything once; the
 * button then flips is_Android and swaps which QR code and logo pair is visible. The title bar's
 * right text and the iscansubmit flag change together and gate tuijianren, which posts the number
 * asynchronously and reports the outcome through displaymsg. The hud field is shared between
 * tuijianren and its response callbacks, which dismiss it.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.createQRImage;

public class ShareActivity extends Activity{
    public EditText tuijianrenphone;
    private TextView yaoqingrennum;
    private CustomTitleBar titlebar;

    /**
     * True only while the title bar shows the submit text. The text watcher, the Done/Enter editor
     * action and the reset after title bar setup keep the two in step, and onRightClickListener
     * checks this flag before calling tuijianren.
     */
    private boolean iscansubmit;

    public Context mContext;
    public App myApp;

    private Button button;

    private ImageView imageView2Android;
    private ImageView imageView2Apple;

    /**
     * True while the Android QR code and logo are visible and the Apple pair is hidden. It starts
     * true, matching the Apple views being hidden at the end of onCreate.
     */
    private  boolean is_Android;


    private createQRImage qrImageAndroid;
    private createQRImage qrImageApple;
    /**
     * Replaced by a new instance on every tuijianren call. The response callbacks dismiss whatever
     * instance the field holds when they run.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_share);

        myApp = (App) getApplication();
        mContext = this;

        is_Android = true;

        yaoqingrennum = (TextView) findViewById(R.id.yaoqingrennum);
        yaoqingrennum.setText(this.getString(R.string.yaoqingrennum1) + myApp.yaoqingrennum + this.getString(R.string.yaoqingrennum2));
        tuijianrenphone = (EditText) findViewById(R.id.tuijianrenphone);

        // Compares against the literal text "null", not a Java null. Any other stored value is
        // shown in the field and the field is disabled, so the number cannot be edited or
        // resubmitted.
        if(!myApp.yaoqingren.equals("null")) {
            tuijianrenphone.setText(myApp.yaoqingren);
            tuijianrenphone.setEnabled(false);
        }
        tuijianrenphone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public  boolean onEditorAction(TextView v,int actionId,KeyEvent event){
                if(actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    Log.w("tuijianrenphone","按下回车键");
                    tuijianren();
                }
                return false;
            }
        });
        // Makes the soft keyboard show a Done key, which produces the IME_ACTION_DONE that the
        // listener below checks for.
        tuijianrenphone.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On Done or Enter, hides the keyboard and turns on the submit text and flag without
        // sending anything. Returning true consumes the action, so the editor does not apply its
        // default handling.
        tuijianrenphone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public  boolean onEditorAction(TextView v,int actionId,KeyEvent event){
                if(actionId == EditorInfo.IME_ACTION_DONE || (event != null  && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    titlebar.setRightText(getString(R.string.fcsubmit));
                    iscansubmit = true;
                }
                return true; //返回true表示事件已处理
            }
        });
        tuijianrenphone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.w("输入过程中执行该方法", "文字变化");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Log.w("输入前确认执行该方法", "开始输入");
            }

            // The only watcher callback that changes state. The two callbacks above only log.
            @Override
            public void afterTextChanged(Editable s) {
                Log.w("输入结束执行该方法", "输入结束");
                // A non-empty field shows the submit text and enables submit. Clearing the field
                // blanks the right text and disables submit, so tapping there does nothing.
                if (s.length() >0) {
                    titlebar.setRightText(getString(R.string.fcsubmit));
                    iscansubmit = true;
                } else {
                    titlebar.setRightText("");
                    iscansubmit = false;
                }
            }

        });

        button = (Button) findViewById(R.id.button);
        // The label names the platform of the hidden QR code. It starts with applestr because the
        // Android code is shown first, and each tap of the button swaps it between applestr and
        // androidstr.
        String btitle = getString(R.string.displayap) + myApp.applestr + getString(R.string.displayad);
        button.setText(btitle);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("button被点击了", "button");
                // Each branch hides one QR/logo pair and shows the other, then relabels the button
                // for the pair that is now hidden. For example, the first tap shows the Apple pair
                // and labels the button with androidstr.
                if (is_Android) {
                    is_Android = false;
                    qrImageAndroid.sweepIV.setVisibility(View.INVISIBLE);
                    imageView2Android.setVisibility(View.INVISIBLE);
                    qrImageApple.sweepIV.setVisibility(View.VISIBLE);
                    imageView2Apple.setVisibility(View.VISIBLE);
                    String btitle = getString(R.string.displayap) + myApp.androidstr + getString(R.string.displayad);
                    button.setText(btitle);
                } else {
                    is_Android = true;
                    qrImageAndroid.sweepIV.setVisibility(View.VISIBLE);
                    imageView2Android.setVisibility(View.VISIBLE);
                    qrImageApple.sweepIV.setVisibility(View.INVISIBLE);
                    imageView2Apple.setVisibility(View.INVISIBLE);
                    String btitle = getString(R.string.displayap) + myApp.applestr + getString(R.string.displayad);
                    button.setText(btitle);
                }
            }
        });

        // 按厂商及对应开关决定是否隐藏切换二维码的按钮
        String manufacturer = Build.MANUFACTURER;
        // Case-sensitive substring match on Build.MANUFACTURER, and the first matching brand wins.
        // Any unlisted maker falls back to other1shsw. When the chosen flag is "1", the button is
        // hidden and the Android QR code stays the only one shown.
        if (manufacturer.contains("Xiaomi")) {
            if (myApp.xiaomishsw.equals("1")) {
                button.setVisibility(View.INVISIBLE);
            }
        } else if (manufacturer.contains("HUAWEI")) {
            if (myApp.huaweishsw.equals("1")) {
                button.setVisibility(View.INVISIBLE);
            }
        } else if (manufacturer.contains("Meizu")) {
            if (myApp.meizushsw.equals("1")) {
                button.setVisibility(View.INVISIBLE);
            }
        } else if (manufacturer.contains("OPPO")) {
            if (myApp.opposhsw.equals("1")) {
                button.setVisibility(View.INVISIBLE);
            }
        } else if (manufacturer.contains("vivo")) {
            if (myApp.vivoshsw.equals("1")) {
                button.setVisibility(View.INVISIBLE);
            }
        } else {
            if (myApp.other1shsw.equals("1")) {
                button.setVisibility(View.INVISIBLE);
            }
        }

        // The editor and text listeners above use titlebar, which is assigned only here. They run
        // only on later user input, after this assignment.
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_storage);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {
            if (iscansubmit) {
                tuijianren();
            }
            }
        });

        // Initial state: there is no submit text and submitting is disabled until the user types
        // or presses Done.
        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        titlebar.setRightText("");
        iscansubmit = false;


        // 创建一个二维码
        FrameLayout erweima = (FrameLayout) findViewById(R.id.erweima);

        ImageView imageView = new ImageView(this);
        // 二维码颜色和密度系数
        final int color = 0xcce8cf;
        // Density is the px-per-dp factor. It is passed to createQRImage and used below to size
        // the logos.
        final float scale = getResources().getDisplayMetrics().density;
        // 获取屏幕尺寸
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Screen width in dp. The same value is passed as both width and height for each QR code.
        int dpwidth = DisplayUtils.px2dip(this, metric.widthPixels);
        DisplayUtils.px2dip(this, metric.heightPixels);

        int pic_dp_width = (int) (dpwidth);
        int pic_dp_hight = (int) (dpwidth);
        // One LayoutParams object is shared by both QR views. Both are wrap-content and centered,
        // so the two codes occupy the same spot and only visibility tells them apart.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        // 生成二维码
        String qrstr = myApp.add_downloadaddress;
        qrImageAndroid = new createQRImage(imageView, pic_dp_width, pic_dp_hight, scale, color, qrstr);
        qrImageAndroid.sweepIV.setLayoutParams(params);
        // FrameLayout draws later children on top. Adding each logo right after its QR code places
        // the logo over the centre of that code.
        erweima.addView(qrImageAndroid.sweepIV);

        //显示android的标志
        imageView2Android = new ImageView(this);
        imageView2Android.setBackgroundResource(R.drawable.adlogo);
        int pic_dp_width2 = 36;
        int pic_dp_hight2 = 36;
        // Converts 36 dp to px with rounding. At density 2.0, 36 × 2.0 + 0.5 = 72.5, truncated to
        // 72 px; at 1.5, 54.5 becomes 54 px.
        int pic_px_width2 = (int) (pic_dp_width2 * scale + 0.5f);
        int pic_px_hight2 = (int) (pic_dp_hight2 * scale + 0.5f);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                pic_px_width2, pic_px_hight2);
        params2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        imageView2Android.setLayoutParams(params2);
        erweima.addView(imageView2Android);

        // 创建一个iphone二维码
        ImageView imageView1 = new ImageView(this);
        // 生成二维码
        qrstr = myApp.iphonedownloadaddress;
        qrImageApple = new createQRImage(imageView1, pic_dp_width, pic_dp_hight, scale, color, qrstr);
        qrImageApple.sweepIV.setLayoutParams(params);
        erweima.addView(qrImageApple.sweepIV);

        //显示apple的标志
        imageView2Apple = new ImageView(this);
        imageView2Apple.setBackgroundResource(R.drawable.aplogo);
        FrameLayout.LayoutParams params21 = new FrameLayout.LayoutParams(
                pic_px_width2, pic_px_hight2);
        params21.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;
        imageView2Apple.setLayoutParams(params21);
        erweima.addView(imageView2Apple);
        // Hides the Apple pair so the first screen shows only the Android code, consistent with
        // is_Android = true.
        qrImageApple.sweepIV.setVisibility(View.INVISIBLE);
        imageView2Apple.setVisibility(View.INVISIBLE);



    }


    /**
     * Shows a cancellable spinner, then posts userid, the field's current text and a fixed
     * appversion to the endpoint. The call returns at once; the result arrives later in the
     * handler's callbacks, each of which dismisses the spinner before showing a message.
     */
    public void tuijianren() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        String tuijianrentel = tuijianrenphone.getText().toString();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.example/wenotes/tuijianren.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("tjrtelnum", tuijianrentel);
        postparams.put("appversion", "1.0.1");
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                // Maps tjr_status to a message: "0" is success, and "1" to "4" each have their own
                // failure text. Any other value, a missing key (JSONException), or a non-200
                // status shows the network error message.
                if (statusCode == 200) {
                    try {

                        String tjr_status = response.getString("tjr_status");

                        if(tjr_status.equals("0")) {
                            // On success the number is copied into myApp.yaoqingren and the field
                            // is disabled. This is the same state onCreate restores when the
                            // activity is opened again.
                            myApp.yaoqingren = tuijianrenphone.getText().toString();
                            tuijianrenphone.setEnabled(false);
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.tuijiansuccess);
                            displaymsg(title, msg);
                        } else if(tjr_status.equals("1")) {
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.tuijianfailed1);
                            displaymsg(title, msg);
                        } else if(tjr_status.equals("2")) {
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.tuijianfailed2);
                            displaymsg(title, msg);
                        } else if(tjr_status.equals("3")) {
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.tuijianfailed3);
                            displaymsg(title, msg);
                        } else if(tjr_status.equals("4")) {
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.tuijianfailed4);
                            displaymsg(title, msg);
                        } else {
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.networkerror);
                            displaymsg(title, msg);
                        }

                    } catch (JSONException e) {
                        String title = getString(R.string.notice);
                        String msg = getString(R.string.networkerror);
                        displaymsg(title, msg);
                    }
                } else {
                    String title = getString(R.string.notice);
                    String msg = getString(R.string.networkerror);
                    displaymsg(title, msg);
                }
            }

            // Invoked when the response fails and its body parsed as a JSON object.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                String title = getString(R.string.notice);
                String msg = getString(R.string.networkerror);
                displaymsg(title, msg);
            }

            // Invoked when the request fails and its body is plain text. Both overloads dismiss
            // the spinner and show the same network error message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                String title = getString(R.string.notice);
                String msg = getString(R.string.networkerror);
                displaymsg(title, msg);
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);

    }

    public void displaymsg(String title, String message) {
        // The response can arrive after the user has left the screen. Skipping the dialog when the
        // activity is finishing or destroyed avoids showing it on a dead window.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(this.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    // Empty handler: an AlertDialog button click dismisses the dialog by itself,
                    // so no extra action is needed.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
        dlg.show();
    }
}
