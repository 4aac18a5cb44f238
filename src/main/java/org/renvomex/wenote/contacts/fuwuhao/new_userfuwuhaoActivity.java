package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvera.lightguideviewlib.HighLight;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.utils.VehicleEditText;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.PrivacyDialogEx;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;

/**
 * Screen for creating or editing a service account.
 */
public class new_userfuwuhaoActivity  extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher,
        JFActionSheetMenu.OnActionSheetItemClickListener, EasyPermissions.PermissionCallbacks{

    public interface CheckPermListener {
        // 权限检查通过后的回调
        void superPermission();
    }

    // 权限检查回调
    private CheckPermListener mListener;

    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null)
            mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    ArrayList<HashMap<String, Object>> settinglistItem;
    private KProgressHUD hud;

    public Context mcontext;
    public App myApp;

    private ListView m_fuwuhao_setting_ListView;
    public Drawable mClearDrawable;

    public boolean is_new_userfuwuhao;
    public String helpguid_known;

    public ScrollView members_view;
    public TableLayout members_table;

    public EditText userfuwuhao_name;
    public EditText userfuwuhao_name_text;
    public VehicleEditText userfuwuhao_name_vehicle;

    public String zhutiguid_known;
    public String kefuqun_qunzhu;
    public LinearLayout nonewfuwuhao;
    public LinearLayout newfuwuhao;
    public ArrayList<biaoqianView> contactsview;
    public ArrayList<biaoqianView> contactsview_bak;
    public ArrayList<biaoqianView> contactsview_kefuqun;
    public boolean contactsview_changed;
    public boolean hasFoucs;
    public boolean is_geren_fuwuhao;

    private CustomTitleBar titlebar;

    public TextView fuwuhaomember;
    public TextView m_wshao;
    public TextView fuwuhaohelp;
    public String fwh_category;
    public SwitchView fwhSwitch;

    public Button enter_fuwuhao_Button;
    public ImageView geren_Button;
    public ImageView qiye_Button;
    public Button update_fuwuhao_Button;
    public Button delete_fuwuhao_Button;

    public ImageView m_headiconsmall;
    public TextView m_fuwuhaoname;

    public UserFuWuHao userfuwuhao_copy;
    public String fwkind;

    private HighLight mHighLight;  //引导视图

    private JFActionSheetMenu menu = null;//菜单view

    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            finish();
        }
    };

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            UserFuwuhaoChanged();
        }
    };

    private void show_fwh_created_success(final String userid, final String fuwuhaoid) {
        final PrivacyDialogEx dialog = new PrivacyDialogEx(this);
        TextView tv_privacy_tips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = (TextView) dialog.findViewById(R.id.btn_enter);

        dialog.show();
		
        String str = getResources().getString(R.string.fwh_created_success);

        String key1 = getResources().getString(R.string.privacy_tips_key1ex);
        String key2 = getResources().getString(R.string.privacy_tips_key2ex);
        int start_xieyi = str.indexOf(key1);
        int end_xieyi = str.indexOf(key2);
        SpannableString spannedString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString.setSpan(span, start_xieyi, start_xieyi + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString.setSpan(span2, end_xieyi, end_xieyi + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan spanAbsolute = new AbsoluteSizeSpan(18, true);
        spannedString.setSpan(spanAbsolute, start_xieyi, start_xieyi + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan spanAbsolute2 = new AbsoluteSizeSpan(18, true);
        spannedString.setSpan(spanAbsolute2, end_xieyi, end_xieyi + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan span_xy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.w("帮助", "帮助");
                Intent intent = new Intent();

                int url_tag = 1;
                intent.putExtra("url_type", url_tag);

                intent.setClass( new_userfuwuhaoActivity.this, FuwuhaoHelpActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(span_xy, start_xieyi, start_xieyi + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan span_ys = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.w("帮助", "帮助");
                Intent intent = new Intent();

                int url_tag = 1;
                intent.putExtra("url_type", url_tag);

                intent.setClass( new_userfuwuhaoActivity.this, FuwuhaoHelpActivity.class);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannedString.setSpan(span_ys, end_xieyi, end_xieyi + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannedString);
        //调整dialog背景大小
        Display d = getWindowManager().getDefaultDisplay();  	//为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width =(int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);     //设置生效

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.w("暂不使用", "暂不使用");
                sendCreateFuWuHaoSuccessed(userid, fuwuhaoid);
                finish();
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.w("同意协议", "同意协议");
                sendCreateFuWuHaoSuccessed(userid, fuwuhaoid);
                finish();
            }
        });
    }

    public void sendCreateFuWuHaoSuccessed(String userid, String fuwuhaoid) {
        Intent intent = new Intent("CreateFuWuHaoSuccessed");
        intent.putExtra("userid", userid);
        intent.putExtra("fuwuhaoid", fuwuhaoid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public String removeSpaceAndNewline(String str) {
        str = str.replace(" ", "");
        str = str.replace("\r", "");
        str = str.replace("\n", "");
        return str;
    }

    @Override
    public void onBackPressed() {
        backButtonpress();
    }

    public void backButtonpress() {
        userfuwuhao_name.clearFocus();
        boolean value1 = is_fuwuhao_attribute_Changed();
        boolean value2 = is_userfuwuhao_attribute_Changed();
        if ((userfuwuhao_name.getText().toString().length() > 0) & contactsview_changed | (value1 | value2)) {
            String mnotice;
            if (is_new_userfuwuhao) {
                mnotice = getString(R.string.userfwhsavenotice);
            } else {
                mnotice = getString(R.string.userfwhsavesettingnotice);
            }
            Dialog dialog = new AlertDialog.Builder( new_userfuwuhaoActivity.this)
                    .setTitle(getString(R.string.notice))
                    .setMessage(mnotice)
                    .setPositiveButton(getString(R.string.userqunsave), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l", "按下sure键");
                            rightbuttonpress();
                        }
                    })
                    .setNegativeButton(getString(R.string.userqunnosave), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l", "按下cancel键");
                            finish();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            finish();
        }
    }

    public void rightbuttonpress() {
        //关闭键盘

        InputMethodManager imm = (InputMethodManager) userfuwuhao_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userfuwuhao_name.getWindowToken(), 0);
        Log.w("rightbuttonpress", "");
        if (is_new_userfuwuhao) {
            save_userfuwuhao();
        } else {
            update_userfuwuhao();
        }
    }

    public void helpbuttonpress() {

        Log.w("帮助", "帮助");
        Intent intent = new Intent();

        int url_tag = 1;
        intent.putExtra("url_type", url_tag);

        intent.setClass(new_userfuwuhaoActivity.this, FuwuhaoHelpActivity.class);
        startActivity(intent);
    }

    public void update_fuwuhao_type() {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible( false);
        hud = KProgressHUD.create(new_userfuwuhaoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api-host.example/wenotes/updatefwhtype.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("dwname", "");
        postparams.put("dwcode", "");
        postparams.put("kaihuname", "");
        postparams.put("kaihubank", "");
        postparams.put("bankaccount", "");
        postparams.put("renzheng", "0");
        postparams.put("shenqingstatus", "0");
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //隐藏风火轮
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
                            finish();
                        } else if (returnstatus.equals("FUWUHAO_NO_EXIST")){
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                        } else{
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    public void noguanzhu_fwh() {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible( false);
        hud = KProgressHUD.create(new_userfuwuhaoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api-host.example/wenotes/noguanzhufwh.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("fuwuhaoowner", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                //隐藏风火轮
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_noguanzhufwh_info(fuwuhaoid);
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        } else if (returnstatus.equals("FUWUHAO_NO_EXIST")){
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        } else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

}
