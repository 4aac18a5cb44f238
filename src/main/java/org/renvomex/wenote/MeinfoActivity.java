/*
 * Shows the signed-in user's profile as a pull-to-refresh list of rows built from fields held in
 * the App object, and sends edits to a server when the screen is left. onCreate copies the profile
 * strings and the head bitmap into this activity's fields as a snapshot. Row taps open per-field
 * screens or the image picker, and onStart, the refresh gesture and a WeChat sign-in broadcast
 * each clear and rebuild the rows. On back, any difference between the snapshot and App's values
 * first posts the name and signature to a keyword check, whose handlers call
 * check_if_include_keyword_done, which shows a notice or goes on to saveSettingValue. A rejected
 * or failed save copies the snapshot strings back into App before the activity finishes.
 */
package org.renvomex.wenote;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.wenote.meinfo.headicon.ClipPictureActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;
import org.renvomex.wenote.meinfo.user_addressActivity;
import org.renvomex.wenote.meinfo.user_diquActivity;
import org.renvomex.wenote.meinfo.user_erweimaActivity;
import org.renvomex.wenote.meinfo.user_nameActivity;
import org.renvomex.wenote.meinfo.user_qianmingActivity;
import org.renvomex.wenote.meinfo.user_sexActivity;
import org.renvomex.wenote.meinfo.user_wenotes_idActivity;
import org.renvomex.wenote.meinfo.user_zhifrbaonameActivity;
import org.renvomex.wenote.meinfo.user_zhifubaoActivity;

/**
 * Receives permission results through EasyPermissions.PermissionCallbacks; the row list, the HUD
 * and the snapshot fields below are shared between the UI callbacks and the HTTP handlers of this
 * one instance.
 */
public class MeinfoActivity extends Activity implements  EasyPermissions.PermissionCallbacks {
    private MeinfoAdapter listItemAdapter;    // 适配器
    private PullToRefreshListView mPullRefreshListView;

    /**
     * Row data for MeinfoAdapter, one map per row; display_meinfo_data appends eighteen maps with
     * TagID 0 to 17 in order, so an item's index equals its TagID, and the list has to be cleared
     * before each rebuild or rows would be repeated.
     */
    ArrayList<HashMap<String, Object>> meinfolistItem;
    /**
     * True only while display_meinfo_data is rebuilding the rows; the refresh listener and the
     * item click listener do nothing while it is set.
     */
    public  boolean isgettingdata;
    /**
     * Result of the latest keyword check: set false before the request and true only when the
     * handler gets status 200, so every failure path reads false in check_if_include_keyword_done.
     */
    public boolean is_network_ok;
    /**
     * Snapshot of the head picture taken in onCreate; isheadiconValueChanged compares its pixels
     * with the picture now in myApp.headicon.
     */
    public ImageView headicon;
    /**
     * This field and the seven below copy the matching App strings in onCreate;
     * isSettingValueChanged compares them with App, and restore_setting_value writes them back
     * after a failed save.
     */
    public  String nickname;
    public  String myaddress;
    public  String xingbie;
    public  String qianming;
    public  String zhifubao;
    public  String zhifrbaoname;
    public  String weixinzhifu;
    public  String weixinzhifuname;
    /**
     * Text returned by the server alongside a YES answer for the nickname or the signature; it is
     * appended to the notice shown to the user.
     */
    public  String  nickname_wshao_keyword;
    public  String qianming_wshao_keyword;

    /**
     * Set by the keyword-check handler from the server's answers; a JSON error leaves any flag not
     * yet read as it was from the previous check.
     */
    public  boolean nickname_include_keyword;
    public  boolean qianming_include_keyword;

    /**
     * Application object holding the live profile that the list shows and that the save request
     * sends.
     */
    public App myApp;
    /**
     * The activity itself, kept so the dialog and toasts inside the anonymous HTTP handlers can
     * use it as their context.
     */
    public Context Settingcontext;
    private CustomTitleBar titlebar;
    /**
     * Progress HUD shown during each of the two requests; saveSettingValue puts a new one in this
     * field, so the keyword-check HUD must already be dismissed by then.
     */
    private  KProgressHUD hud;



    /**
     * Only the latest listener is kept; a second checkPermission call before the first result
     * arrives replaces it.
     */
    private CheckPermListener mListener;
    /**
     * Runs listener.superPermission() at once when all of mPerms are held; otherwise asks for them
     * with resString as the explanation, and the stored listener runs later from
     * onPermissionsAllGranted.
     */
    public   void checkPermission(CheckPermListener listener, int resString,String... mPerms){
        this.mListener=listener;
        if (EasyPermissions.hasPermissions(MeinfoActivity.this, mPerms)) {
            if (mListener != null) {
                mListener.superPermission();
            }
        } else {
            // Request code 123 is passed along and comes back in onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getString(resString), 123,mPerms);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which reports back through the PermissionCallbacks
        // methods of this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,  this);
    }

    /**
     * Nothing is done here; the pending action waits for onPermissionsAllGranted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null) {
            mListener.superPermission();
        }
    }

    /**
     * Action to run once every requested permission is granted; gotothesubactivity uses it to open
     * the head picture chooser.
     */
    public interface CheckPermListener  {
        /**
         * 权限通过后的回调方法
         */
        public  void superPermission();
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the denied permissions to EasyPermissions with a tip text and setting/cancel
        // labels; the pending listener is not called.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(MeinfoActivity.this, getString(R.string.perm_tip), R.string.setting, R.string.cancel, null, perms);
    }

    @Override
    public void onBackPressed() {
        // The title bar's back image is disabled so a second tap cannot start another check or
        // save while one is under way; the notice paths and the save handlers enable it again.
        titlebar.mLeftImageView.setEnabled(false);
        // Either a changed text field or a changed head picture starts the keyword check, which
        // leads to the save; with neither, the activity closes without any request.
        if (isSettingValueChanged() || isheadiconValueChanged()) {
            check_if_include_keyword();
        }else{
            finish();
        }
     }
     // 检查保存按钮都完成了.
    public void  check_if_include_keyword_done(){
        // The HUD is dismissed before anything else because saveSettingValue, reached below,
        // creates a new HUD in the same field.
        hud.dismiss();
        // A network problem is reported ahead of the keyword results, since a failed request did
        // not refresh those flags.
        if (is_network_ok==false){
            Log.w("is_network_ok","is_network_ok");
            String title=getString(R.string.notice);
            String msg=getString(R.string.networkerror);
            displaymsg(title,msg);
            titlebar.mLeftImageView.setEnabled(true);
        }else{
            // The nickname is tested before the signature, so when both contain a keyword only the
            // nickname notice is shown; in both notice branches the save is skipped and the user
            // stays on the screen to edit.
            if (nickname_include_keyword==true){
                String title=getString(R.string.notice);
                String msg=getString(R.string.nicknamekeyword)+nickname_wshao_keyword;
                displaymsg(title,msg);
                titlebar.mLeftImageView.setEnabled(true);
            }else if(qianming_include_keyword==true){
                String title=getString(R.string.notice);
                String msg=getString(R.string.qianmingkeyword)+qianming_wshao_keyword;
                displaymsg(title,msg);
                titlebar.mLeftImageView.setEnabled(true);
            }else{
                // 保存数据.
                saveSettingValue();
            }
        }
    }
    /**
     * Shows a simple notice whose single button only closes the dialog.
     */
    public void displaymsg(String title,String message){
        Dialog alert = new AlertDialog.Builder(MeinfoActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        alert.show();
    }
    /**
     * Posts the current App nickname and signature to the keyword-check endpoint; each of the
     * three handlers below ends by calling check_if_include_keyword_done, which decides between a
     * notice and saveSettingValue.
     */
    public void  check_if_include_keyword(){
        //主界面需要有个环形等待.
        hud = KProgressHUD.create(MeinfoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        // The user can cancel the HUD, but the request keeps running and its handler still calls
        // check_if_include_keyword_done.
        hud.show();

        // Reset before posting so that only a 200 response in onSuccess can mark the network as
        // working.
        is_network_ok=false;

        //---------------------------------------------------异步等待返回:检查昵称、个性签名是否包含关键字---------------------------------------------------
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://wenotes-server.example/wenotes/checkifincludekeyword.php";
        RequestParams postparams = new RequestParams();
        // Values come from myApp, i.e. the edited ones, not the snapshot taken in onCreate.
        postparams.put("nickname",myApp.nickname);
        postparams.put("qianming",myApp.qianming);
        postparams.put("appversion","1.0.1");
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only a 200 reply marks the network as working and reads the keyword answers; any
                // other success code leaves is_network_ok false.
                if (statusCode == 200) {
                    is_network_ok=true;
                    try {
                        // Only the exact string YES counts as a match; a missing key throws
                        // JSONException, which skips the remaining reads.
                        if (  response.getString("nickname_include_keyword").equals("YES")){
                            nickname_wshao_keyword=response.getString("nickname_wshao_keyword");
                            nickname_include_keyword=true;
                        }else{
                            nickname_include_keyword=false;
                        }
                        if (  response.getString("qianming_include_keyword").equals("YES")){
                            qianming_wshao_keyword=response.getString("qianming_wshao_keyword");
                            qianming_include_keyword=true;
                        }else{
                            qianming_include_keyword=false;
                        }
                    } catch (JSONException e) {
                        Log.w("Sync_check_keyword","失败1");
                    }
                }else{
                    Log.w("Sync_check_keyword","失败2");
                }
                // Called on every onSuccess path, including non-200 codes and JSON errors, so the
                // HUD is dismissed there too.
                check_if_include_keyword_done();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                 // Failure with a JSON error body; is_network_ok stays false, so the network
                 // notice is shown.
                 Log.w("Sync_check_keyword","失败3");
                check_if_include_keyword_done();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                   // Failure with a plain text body or none; handled the same way as the JSON
                   // failure.
                   Log.w("Sync_check_keyword","失败4");
                check_if_include_keyword_done();
            }
        };
        // The call returns at once; the flow continues only inside the handler.
        client.post(url,postparams,jsonHttpResponseHandler);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meinfo);
        Settingcontext=this;
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // The title bar's back image takes the same path as the system back key.
                onBackPressed();

            }

            @Override
            public void onRightClickListener() {

            }

        });

        myApp = (App) getApplication();//获取全局变量
        headicon=new ImageView(this);
        // The snapshot wraps the same Bitmap object as myApp.headicon's drawable rather than a
        // pixel copy; both casts require those drawables to be BitmapDrawables.
        headicon.setImageBitmap(((BitmapDrawable)myApp.headicon.getDrawable()).getBitmap());
        // Profile strings are copied here once per activity instance, so the snapshot holds the
        // profile as it was when the screen opened.
        nickname=myApp.nickname;
        myaddress=myApp.myaddress;
        xingbie=myApp.xingbie;
        qianming=myApp.qianming;
        zhifubao=myApp.zhifubao;
        zhifrbaoname=myApp.zhifrbaoname;
        weixinzhifu=myApp.weixinzhifu;
        weixinzhifuname=myApp.weixinzhifuname;


        //---------------------------------------------------easypicker---------------------------------------------------
        try {
            // Picker setup: pictures go in a WeNotes folder inside the app's external files
            // directory, and picked existing pictures are also copied to the public location; any
            // exception here is ignored and onCreate carries on.
            EasyImage.configuration(this)
                    .setImagesFolderName("WeNotes")
                    .saveInAppExternalFilesDir()
                    .setCopyExistingPicturesToPublicLocation(true);
        } catch (Exception ex) {}

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_setting);
        // Starts empty, so this first build needs no clear; onStart, which follows, clears and
        // builds again.
        meinfolistItem = new ArrayList<>();

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull that arrives during a rebuild starts no task.
                if (isgettingdata == false) {
                    // The list is emptied and refilled together when GetDataTask finishes.
                    new GetDataTask(MeinfoActivity.this).execute();
                }
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isgettingdata == false) {
                    // gotothesubactivity reads row as a TagID, e.g. row 2 is the nickname item;
                    // the one-place shift maps the ListView position onto that index.
                    gotothesubactivity(position - 1);
                }
            }

        });
        display_meinfo_data();
        // Registered on the app-local broadcast bus for the WeiXinOAuthOK action; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(WeiXinOAuthOK, new IntentFilter("WeiXinOAuthOK"));
    }
    /**
     * Rebuilds the rows when the WeChat sign-in broadcast arrives, so the WeChat fields now in App
     * are shown; the message extra is only logged.
     */
    private  BroadcastReceiver WeiXinOAuthOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            meinfolistItem.clear();
            display_meinfo_data();

        }
    };
    /**
     * Registers the app with the WeChat SDK and sends a sign-in request with the snsapi_userinfo
     * scope; this method does not handle the answer itself.
     */
    public void  sendAuthRequest(){
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER", true);
        api.registerApp("WECHAT_APP_ID_PLACEHOLDER");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // Whether the request was handed to WeChat is only logged; nothing else depends on it.
        boolean sendresult=api.sendReq(req);
        if (sendresult==true){
            Log.w("发送授权登陆请求ok","发送授权登陆请求ok");
        }else{
            Log.w("发送授权登陆请求failed","发送授权登陆请求failed");
        }

    }
    /**
     * Copies the eight snapshot strings back into App after a failed save; the head picture in App
     * is left as it is.
     */
    public  void restore_setting_value(){
        myApp.nickname = nickname;
        myApp.myaddress = myaddress;
        myApp.xingbie = xingbie;
        myApp.qianming = qianming;
        myApp.zhifubao = zhifubao;
        myApp.zhifrbaoname = zhifrbaoname;
        myApp.weixinzhifu = weixinzhifu;
        myApp.weixinzhifuname = weixinzhifuname;
    }
    /**
     * Reports a change when any of the eight strings differs from App. An exception, such as
     * equals called on a null snapshot field, also counts as a change; a null App field against a
     * non-null snapshot gives false from equals and so a change as well.
     */
    public  boolean  isSettingValueChanged(){
       try{
           Boolean isEqual=nickname.equals(myApp.nickname) &&
                   myaddress.equals(myApp.myaddress) &&
                   xingbie.equals(myApp.xingbie) &&
                   qianming.equals(myApp.qianming) &&
                   zhifubao.equals(myApp.zhifubao) &&
                   zhifrbaoname.equals(myApp.zhifrbaoname) &&
                   weixinzhifu.equals(myApp.weixinzhifu) &&
                   weixinzhifuname.equals(myApp.weixinzhifuname)
                   ;
           if (isEqual==true){
               return  false;
           }else{
               return  true;
           }
       }catch(Exception e){
           return  true;
       }
      }
    /**
     * Compares the pictures by pixels rather than by object, so an identical copy set into
     * myApp.headicon counts as unchanged.
     */
    public  boolean  isheadiconValueChanged(){
        Bitmap bitmap1=((BitmapDrawable)myApp.headicon.getDrawable()).getBitmap();
        Bitmap bitmap2=((BitmapDrawable)(headicon.getDrawable())).getBitmap();
        return  !compare(bitmap1,bitmap2);
     }
    /**
     * Equal only when width, height and every ARGB pixel match; e.g. two 120 × 120 pictures are
     * read into two arrays of 14,400 ints and compared element by element, while a 120 × 120 and a
     * 100 × 100 picture are unequal without reading any pixels.
     */
    private static boolean compare(Bitmap bitmap1, Bitmap bitmap2) {
        if (bitmap1.getWidth() == bitmap2.getWidth() && bitmap1.getHeight() == bitmap2.getHeight()) {
            int[] pixels1 = new int[bitmap1.getWidth() * bitmap1.getHeight()];
            int[] pixels2 = new int[bitmap2.getWidth() * bitmap2.getHeight()];
            bitmap1.getPixels(pixels1, 0, bitmap1.getWidth(), 0, 0, bitmap1.getWidth(), bitmap1.getHeight());
            bitmap2.getPixels(pixels2, 0, bitmap2.getWidth(), 0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            return Arrays.equals(pixels1, pixels2);
        }
        return false;
    }
    /**
     * Encodes a bitmap as JPEG at quality 50 and returns the bytes as Base64 text for a form
     * field; Base64.DEFAULT wraps the output into lines.
     */
    private static String jpegBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
    /**
     * Posts the stored credentials and all eight App profile strings, plus the head picture when
     * it changed; a YES returnstatus keeps the changes, and every other outcome restores the
     * snapshot strings and closes the screen.
     */
    public void saveSettingValue() {
        hud = KProgressHUD.create(MeinfoActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://wenotes-server.example/wenotes/saveuserinfo.php";
        RequestParams postparams = new RequestParams();
        // Phone area code, number and password from App are sent with every save.
        postparams.put("areaCode", myApp.user_areacode);
        postparams.put("tel", myApp.user_tel);
        postparams.put("psw", myApp.user_psw);
        postparams.put("appversion","1.0.1");
        postparams.put("nickname", myApp.nickname);
        postparams.put("myaddress", myApp.myaddress);
        postparams.put("xingbie", myApp.xingbie);
        postparams.put("qianming", myApp.qianming);
        postparams.put("zhifubao", myApp.zhifubao);
        postparams.put("zhifrbaoname", myApp.zhifrbaoname);
        postparams.put("weixinzhifu", myApp.weixinzhifu);
        postparams.put("weixinzhifuname", myApp.weixinzhifuname);
        // Evaluated again at save time; an unchanged picture is not sent.
        if (isheadiconValueChanged()) {
            // A new clipped head picture goes with the profile, with the 45 × 45 one of the lists.
            Bitmap bm = ((BitmapDrawable) myApp.headicon.getDrawable()).getBitmap();
            postparams.put("headicon", jpegBase64(bm));
            postparams.put("headiconsmall", jpegBase64(Bitmap.createScaledBitmap(bm, 45, 45, true)));
        }
        Log.w("url",url);

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                 // The HUD and back image are reset first on this and both failure paths, whatever
                 // the answer.
                 hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
               if (statusCode == 200) {
                    try {
                        // Only the exact YES keeps the edits; any other status falls to the
                        // restore branch.
                        if (response.getString("returnstatus").equals("YES")) {
                            // Before the confirmation dialog, success calls savetelpsw and
                            // sendUserQunChanged on the main activity held in App.
                            myApp.mainActivity.savetelpsw();
                            myApp.mainActivity.sendUserQunChanged();
                            AlertDialog.Builder builder = new AlertDialog.Builder(Settingcontext);
                            builder.setTitle(getString(R.string.notice));
                            builder.setMessage(getString(R.string.savesettingsuccess));
                            // 设置确定按钮
                            builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                            // The dialog cannot be dismissed by back or outside taps, so the
                            // activity finishes only through its button.
                            builder.setCancelable(false);
                            builder.show();
                        } else {
                            // Restoring copies the snapshot back into App, so the text edits made
                            // on this visit are discarded before the screen closes.
                            restore_setting_value();
                            Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (JSONException e) {
                        restore_setting_value();
                        Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else {
                    restore_setting_value();
                    Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    finish();
                }


            }

            // Failure with a JSON body: same restore, notice and finish as a rejected save.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                restore_setting_value();
                Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                finish();

            }

            // Failure with a text body or none, handled the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                restore_setting_value();
                Toast.makeText(Settingcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                finish();

            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }
    /**
     * Runs after onCreate and on each return from a sub-screen, so values edited there appear;
     * clearing first prevents duplicate rows because display_meinfo_data only appends.
     */
    @Override
    public void onStart() {
        super.onStart();
        meinfolistItem.clear();
        display_meinfo_data();
    }

    /**
     * Opens the picker chooser; the picked file reaches onActivityResult.
     */
    public  void set_headicon(){
        EasyImage.openChooser(this,  getString(R.string.Pick_source), true);
    }
    /**
     * Routes a tapped row by TagID; dividers (0, 6, 10, 13) and the WeChat rows 14 to 16 open
     * nothing here.
     */
    public void gotothesubactivity(final int row) {
        if (row==1){
            // Row 1 needs camera and storage access before the chooser opens; if they are already
            // held it opens at once.
            checkPermission(new CheckPermListener() {
                @Override
                public void superPermission() {
                    set_headicon();
                }
            }, R.string.perm_camera, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (row==2){
                Intent intent = new Intent();
                intent.putExtra("userdata", "");
                intent.setClass(MeinfoActivity.this, user_nameActivity.class);
                startActivity(intent);
        }
        if (row==3){
            // The ID screen opens only while no ID is set; once App.wshao has a value, row 3 shows
            // it without an arrow and a tap does nothing.
            if (myApp.wshao==null ||myApp.wshao.length()==0) {
                Intent intent = new Intent();
                intent.putExtra("userdata", "");
                intent.setClass(MeinfoActivity.this, user_wenotes_idActivity.class);
                startActivity(intent);
            }
        }
        if (row==4){
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(MeinfoActivity.this, user_erweimaActivity.class);
            startActivity(intent);
        }
        if (row==5){
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(MeinfoActivity.this, user_addressActivity.class);
            startActivity(intent);
        }
        if (row==7){
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(MeinfoActivity.this, user_sexActivity.class);
            startActivity(intent);
        }
        if (row==8){
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(MeinfoActivity.this, user_diquActivity.class);
            startActivity(intent);
        }
        if (row==9){
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(MeinfoActivity.this, user_qianmingActivity.class);
            startActivity(intent);
        }
        if (row==11){
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(MeinfoActivity.this, user_zhifubaoActivity.class);
            startActivity(intent);
        }
        if (row==12){
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(MeinfoActivity.this, user_zhifrbaonameActivity.class);
            startActivity(intent);
        }
        //微信支付没有点击,只是授权.
    }
    /**
     * Strips spaces, carriage returns and line feeds, and is used here only to test whether a
     * value is blank; e.g. two spaces and a line break become empty and show as not set, while
     * tabs are kept. Callers test for null first.
     */
    public  String removeSpaceAndNewline(String str){
        String strtemp=str;
        strtemp=strtemp.replace(" ","");
        strtemp=strtemp.replace("\r","");
        strtemp=strtemp.replace("\n","");
        return  strtemp;
    }

    // 根据当前用户信息重建列表并刷新显示
    public void display_meinfo_data(){
        // Appends the eighteen row maps in TagID order and installs a new adapter; each map names
        // a layout plus view IDs paired with their values.
        isgettingdata = true;
        // Rows 0, 6 and 17 are blank dividers; rows 10 and 13 are dividers carrying a section
        // title.
        HashMap<String, Object> map0 = new HashMap<String, Object>();
        map0.put("TagID", "0");// 标志
        map0.put("LayoutID", R.layout.meinfo_divider_item);// 设置样式
        map0.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map0.put("maintitle_View_value", " ");// 设置标题的值
        meinfolistItem.add(map0);

        // The subtitle value here is the plain string headicon rather than text to show or a
        // drawable ID.
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("TagID", "1");// 标志
        map1.put("LayoutID", R.layout.meinfo_header_item);// 设置样式
        map1.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map1.put("maintitle_View_value", getString(R.string.user_head_image));// 设置标题的值
        map1.put("subtitle_View_ID", R.id.subItemIcon);// 设置子标题的ID
        map1.put("subtitle_View_value", "headicon");// 设置子标题的值
        map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map1.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map1);

        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("TagID", "2");// 标志
        map2.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map2.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map2.put("maintitle_View_value", getString(R.string.user_name));// 设置标题的值
        map2.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        // A null or blank nickname shows the not-set text; otherwise the original text is shown,
        // spaces included.
        if (myApp.nickname == null || removeSpaceAndNewline( myApp.nickname).length() == 0) {
            map2.put("subtitle_View_value", getString(R.string.user_not_set));// 设置子标题的值
        } else {
            map2.put("subtitle_View_value", myApp.nickname);// 设置子标题的值
        }
        map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map2.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map2);

        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("TagID", "3");// 标志
        map3.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map3.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map3.put("maintitle_View_value", getString(R.string.user_wenotes_id));// 设置标题的值
        map3.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        // The ID is checked for null or empty only, without stripping spaces; the arrow is added
        // only while it is unset, matching the tap rule in gotothesubactivity.
        if (myApp.wshao == null || myApp.wshao.length() == 0) {
            map3.put("subtitle_View_value", getString(R.string.user_not_set));// 设置子标题的值
            map3.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
            map3.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        } else {
            map3.put("subtitle_View_value", myApp.wshao);// 设置子标题的值
        }
        meinfolistItem.add(map3);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("TagID", "4");// 标志
        // The QR code row uses its own layout and a fixed icon as its value.
        map4.put("LayoutID", R.layout.meinfo_erweima_item);// 设置样式
        map4.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map4.put("maintitle_View_value", getString(R.string.user_erweima));// 设置标题的值
        map4.put("subtitle_View_ID", R.id.subItemIcon);// 设置子标题的ID
        map4.put("subtitle_View_value", R.drawable.icon_erweima);// 设置子标题的值
        map4.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map4.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map4);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("TagID", "5");// 标志
        map5.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map5.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map5.put("maintitle_View_value", getString(R.string.user_address));// 设置标题的值
        map5.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        if (myApp.myaddress == null ||removeSpaceAndNewline( myApp.myaddress).length() == 0) {
            map5.put("subtitle_View_value", getString(R.string.user_not_set));// 设置子标题的值
        } else {
            map5.put("subtitle_View_value", myApp.myaddress);// 设置子标题的值
        }
        map5.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map5.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map5);

        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("TagID", "6");// 标志
        map6.put("LayoutID", R.layout.meinfo_divider_item);// 设置样式
        map6.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map6.put("maintitle_View_value", " ");// 设置标题的值
        meinfolistItem.add(map6);

        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("TagID", "7");// 标志
        map7.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map7.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map7.put("maintitle_View_value", getString(R.string.user_sex));// 设置标题的值
        map7.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        if ( myApp.xingbie == null || removeSpaceAndNewline( myApp.xingbie).length() == 0) {
            map7.put("subtitle_View_value", getString(R.string.user_not_set));// 设置子标题的值
        } else {
            // Gender code: 1 shows male, any other non-blank value shows female, e.g. 0 or 2.
            if ( myApp.xingbie.equals("1")) {
                map7.put("subtitle_View_value", getString(R.string.user_male));// 设置子标题的值
            } else {
                map7.put("subtitle_View_value",getString(R.string.user_female));// 设置子标题的值
            }
        }
        map7.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map7.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map7);

        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("TagID", "8");// 标志
        map8.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map8.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map8.put("maintitle_View_value", getString(R.string.user_diqu));// 设置标题的值
        map8.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        // The region is shown as is, with no arrow; row 8 opens the region screen.
        map8.put("subtitle_View_value", myApp.currentcity);// 设置子标题的值
        meinfolistItem.add(map8);

        HashMap<String, Object> map9 = new HashMap<String, Object>();
        map9.put("TagID", "9");// 标志
        map9.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map9.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map9.put("maintitle_View_value", getString(R.string.user_qianming));// 设置标题的值
        map9.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        if ( myApp.qianming == null || removeSpaceAndNewline( myApp.qianming).length() == 0) {
            map9.put("subtitle_View_value", getString(R.string.user_not_set));// 设置子标题的值
        } else {
            map9.put("subtitle_View_value", myApp.qianming);// 设置子标题的值
        }
        map9.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map9.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map9);

        HashMap<String, Object> map10 = new HashMap<String, Object>();
        map10.put("TagID", "10");// 标志
        map10.put("LayoutID", R.layout.meinfo_divider_item);// 设置样式
        map10.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map10.put("maintitle_View_value", getString(R.string.mn_shoukuan_account_ali));// 设置标题的值
        meinfolistItem.add(map10);

        HashMap<String, Object> map11 = new HashMap<String, Object>();
        map11.put("TagID", "11");// 标志
        map11.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map11.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map11.put("maintitle_View_value", getString(R.string.mn_zhifubao));// 设置标题的值
        map11.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        if (myApp.zhifubao == null || removeSpaceAndNewline( myApp.zhifubao).length() == 0) {
            map11.put("subtitle_View_value", getString(R.string.user_not_set));// 设置子标题的值
        } else {
            map11.put("subtitle_View_value", myApp.zhifubao);// 设置子标题的值
        }
        map11.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map11.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map11);

        HashMap<String, Object> map12 = new HashMap<String, Object>();
        map12.put("TagID", "12");// 标志
        map12.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map12.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map12.put("maintitle_View_value", getString(R.string.mn_zhifrbaoname));// 设置标题的值
        map12.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        if (myApp.zhifrbaoname == null || removeSpaceAndNewline( myApp.zhifrbaoname).length() == 0) {
            map12.put("subtitle_View_value", getString(R.string.user_not_set));// 设置子标题的值
        } else {
            map12.put("subtitle_View_value", myApp.zhifrbaoname);// 设置子标题的值
        }
        map12.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);// 设置右箭头的ID
        map12.put("ItemRightarrow_View_value", R.drawable.icon_right);// 设置右箭头的值
        meinfolistItem.add(map12);

        HashMap<String, Object> map13 = new HashMap<String, Object>();
        map13.put("TagID", "13");// 标志
        map13.put("LayoutID", R.layout.meinfo_divider_item);// 设置样式
        map13.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map13.put("maintitle_View_value", getString(R.string.mn_shoukuan_account_wx));// 设置标题的值
        meinfolistItem.add(map13);

        HashMap<String, Object> map14 = new HashMap<String, Object>();
        map14.put("TagID", "14");// 标志
        map14.put("LayoutID", R.layout.meinfo_wxzh_item);// 设置样式
        map14.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map14.put("maintitle_View_value", getString(R.string.mn_weixinzhifu));// 设置标题的值
        map14.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        // The WeChat rows show the not-authorized text when blank and carry no arrow;
        // gotothesubactivity has no case for them.
        if (myApp.weixinzhifu == null || removeSpaceAndNewline( myApp.weixinzhifu).length() == 0) {
            map14.put("subtitle_View_value", getString(R.string.weixnoauthno));// 设置子标题的值
        } else {
            map14.put("subtitle_View_value", myApp.weixinzhifu);// 设置子标题的值
        }
        meinfolistItem.add(map14);

        HashMap<String, Object> map15 = new HashMap<String, Object>();
        map15.put("TagID", "15");// 标志
        map15.put("LayoutID", R.layout.meinfo_value_item);// 设置样式
        map15.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map15.put("maintitle_View_value", getString(R.string.mn_weixinzhifuname));// 设置标题的值
        map15.put("subtitle_View_ID", R.id.subtitle);// 设置子标题的ID
        if (myApp.weixinzhifuname == null ||removeSpaceAndNewline( myApp.weixinzhifuname).length() == 0) {
            map15.put("subtitle_View_value", getString(R.string.weixnoauthno));// 设置子标题的值
        } else {
            map15.put("subtitle_View_value", myApp.weixinzhifuname);// 设置子标题的值
        }
        meinfolistItem.add(map15);

        // Row 16 holds only the sign-in button label; no title or subtitle keys are set.
        HashMap<String, Object> map16 = new HashMap<String, Object>();
        map16.put("TagID", "16");// 标志
        map16.put("LayoutID", R.layout.meinfo_wxauth_item);// 设置样式
        map16.put("ItemRightButton_View_ID", R.id.ItemRightButton);// 设置右按钮的ID
        map16.put("ItemRightButton_View_value",  getString(R.string.weixnoauth));// 设置右按钮的值
        meinfolistItem.add(map16);

        HashMap<String, Object> map17 = new HashMap<String, Object>();
        map17.put("TagID","17");// 标志
        map17.put("LayoutID", R.layout.meinfo_divider_item);// 设置样式
        map17.put("maintitle_View_ID", R.id.maintitle);    // 设置标题的ID
        map17.put("maintitle_View_value", " ");// 设置标题的值
        meinfolistItem.add(map17);

        //生成适配器的Item和动态数组对应的元素
        listItemAdapter = null;
        // A new adapter is made on each rebuild and given the App and this activity, so the old
        // adapter is dropped rather than notified.
        listItemAdapter = new MeinfoAdapter(this,meinfolistItem);
        listItemAdapter.myApp = (App) getApplication();//获取全局变量
        listItemAdapter.meinfoactivity = this;
        mPullRefreshListView.setAdapter(listItemAdapter);
        // Cleared at the end of the same call, so the flag is set only for the span of this
        // synchronous rebuild.
        isgettingdata = false;
    }
    //---------------------------------------------------easypicker---------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EasyImage reads the result and calls back with the picked file, an error or a cancel.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
                System.out.println("头像文件error");
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
                System.out.println(imageFile.toString()+"头像文件");
                Bitmap  bm= BitmapFactory.decodeFile(imageFile.toString());
                // The whole file is decoded on the UI thread and placed in App's temporary head
                // picture before the clip screen opens.
                myApp.headicontemp.setImageBitmap(bm);
                display_clipview();
            }
            @Override
            public void onCanceled(EasyImage.ImageSource source) {
                System.out.println("头像文件Cancel");
                // For a cancelled camera capture, the last taken photo file is deleted when one
                // exists.
                if(source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(MeinfoActivity.this);
                    if(photoFile != null) photoFile.delete();
                }
            }
        });
    }
    /**
     * Clears the picker configuration and unregisters the receiver registered in onCreate before
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Clean up any configuration and/or cached files
        EasyImage.clearConfiguration(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(WeiXinOAuthOK);
        super.onDestroy();
    }
    /**
     * Opens the clip screen with an empty userdata extra; the picture to clip was placed in
     * myApp.headicontemp just before.
     */
    public  void display_clipview(){
        Intent intent = new Intent();
        intent.putExtra("userdata", "");
        intent.setClass(MeinfoActivity.this, ClipPictureActivity.class);
        startActivity(intent);
    }
    /**
     * Refresh task: it loads nothing, waits about 10 ms off the UI thread and then rebuilds the
     * rows from App on the UI thread.
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * A weak reference lets the activity be collected if it goes away while the task runs.
         */
        private WeakReference<MeinfoActivity> activityReference;
        GetDataTask(MeinfoActivity context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            // The returned array is not read by onPostExecute.
            String[] values = {"", "", "", "", ""};
            return values;
        }

        @Override
        protected void onPostExecute(String[] result) {
            MeinfoActivity activity = activityReference.get();
            // Skips the rebuild when the activity is gone or finishing; the pull indicator is then
            // not ended.
            if (activity != null && !activity.isFinishing()) {
                activity.meinfolistItem.clear();
                activity.display_meinfo_data();
                // Ends the pull indicator after the rows are rebuilt.
                activity.mPullRefreshListView.onRefreshComplete();
                super.onPostExecute(result);
            }
        }
    }
    //---------------------------------------------------easypicker end---------------------------------------------------

}
