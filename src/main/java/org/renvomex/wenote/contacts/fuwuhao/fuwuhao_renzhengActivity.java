/*
 * Shows the verification details of the current service account kept in the shared App object, as
 * a ListView that loaddata rebuilds in one of two layouts: personal accounts, marked by a fixed
 * dwname value, or organisations. Tapping a row opens a text editor activity, starts a permission
 * check and image pick for one of four pictures, or opens the submission screen. On create the
 * screen snapshots the account into userfuwuhao_copy, and comparing the account with that snapshot
 * drives the save button, the back-press prompt and the save request. Local broadcasts trigger a
 * reload or a delayed move to submission, and onDestroy unregisters them and frees the picture
 * bitmaps.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvera.lightguideviewlib.HighLight;
import com.ixvera.lightguideviewlib.position.OnRightPosCallback;
import com.ixvera.lightguideviewlib.shape.CircleLightShape;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.SharedPrefsUtil;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.ClipPictureRenZhengActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

/**
 * Implements EasyPermissions.PermissionCallbacks so that permission results passed through
 * onRequestPermissionsResult come back to onPermissionsAllGranted and onPermissionsDenied below.
 */
public class fuwuhao_renzhengActivity extends Activity  implements EasyPermissions.PermissionCallbacks {
    /**
     * Action to run once the permissions asked for by checkPermission are granted. It is kept in a
     * field because the grant may arrive later through onPermissionsAllGranted, and each
     * checkPermission call replaces it.
     */
    private CheckPermListener mListener;
    /**
     * Single-method callback handed to checkPermission; updatehrzpic uses it to open the image
     * chooser once access is granted.
     */
    public interface CheckPermListener {
        //权限通过后的回调方法
        void superPermission();
    }

    //申请权限
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        // Stored before either branch so the asynchronous grant path can still find the action
        // after the system dialog returns.
        mListener = listener;
        // When every permission in mPerms is already held, the action runs at once, synchronously
        // inside this call.
        if (EasyPermissions.hasPermissions(this, mPerms)) {//检查是否获取该权限
            if (mListener != null) {
                mListener.superPermission();//调用方法
            }
        } else {
            // Otherwise a system request goes out with request code 123 and the string resource
            // resString as its text. The action then waits for onPermissionsAllGranted and is not
            // run on denial.
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);//申请权限
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handing the result to EasyPermissions with this activity as callback is what leads to
        // onPermissionsAllGranted or onPermissionsDenied being called.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //设置权限回调
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty on purpose in effect: the stored action waits for onPermissionsAllGranted, so a
     * partial grant never opens the chooser.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        // mListener is null until checkPermission has run once; the guard covers an all-granted
        // result with no stored action.
        if (mListener != null) {
            mListener.superPermission();
        }
    }

    /**
     * The stored action is not run on denial, and mListener keeps its value until the next
     * checkPermission call replaces it.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        //拒绝权限回调
        // 引导用户至设置页手动授权
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    /**
     * Shows a modal alert with the given title and message and a single confirm button. Its
     * listener does nothing, so pressing it only closes the dialog. Used for the missing-wshao
     * notice on the status row.
     */
    public void displaymsg(String noticetitle,String noticemessage){
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle(noticetitle).
                setMessage(noticemessage).
                setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).
                create();
        // The dialog is created and shown in one step; nothing keeps a reference to it afterwards.
        alertDialog.show();
    }

    /**
     * Same object as this; kept so anonymous callbacks such as the HTTP handler and the broadcast
     * registration can reach the activity context.
     */
    public Context mcontext;
    /**
     * Shared application object. myApp.userfuwuhao is the live account that loaddata, the row
     * editors, the restore step and the save request all read or write.
     */
    public App myApp;
    /**
     * Title bar whose right text acts as the save button. Its visibility follows
     * is_fuwuhao_rzinfo_Changed and it is hidden while a save request is running.
     */
    private CustomTitleBar titlebar;
    /**
     * Progress indicator for the save request, created anew for each request and dismissed in
     * every network callback.
     */
    private KProgressHUD hud;

    /**
     * Row models rebuilt from scratch by every loaddata; the same list instance is given to the
     * adapter.
     */
    private List<fuwuhao_renzheng> mfuwuhaoList;
    private ListView mListView;
    private fuwuhao_renzhengAdapter adapter;

    /**
     * Snapshot taken by user_fuwuhao_copy in onCreate and after each successful save. It is the
     * baseline for change detection and the source for user_fuwuhao_restore.
     */
    private UserFuWuHao userfuwuhao_copy;
    /**
     * Set by onBackPressed so that a successful save then finishes the activity; only that success
     * clears it again.
     */
    private boolean is_backButtonpress;
    /**
     * Set when the status row triggers the save prompt, so that a successful save afterwards opens
     * the submission screen.
     */
    private boolean is_rzstatuspress;

    /**
     * Guide overlay, assigned only in showGuideView_renzheng; clickKnown_renzheng expects it to be
     * non-null.
     */
    public HighLight mHighLight;
    /**
     * First-run guide flag as read from preferences: "0" means not yet acknowledged, "1" is
     * written by clickKnown_renzheng.
     */
    public String renzhengguid_known;

    //认证信息已提交的广播接收
    private BroadcastReceiver FuwuhaoRzInfoSubmited = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Local broadcasts arrive on the main thread, so this Handler posts to the main
            // looper; the submission screen opens 800 ms after the broadcast.
            Handler mhandler1 = new Handler();
            mhandler1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    open_rz_submit();
                }
            }, 800);
        }
    };

    //用户服务号信息变了的广播接收
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra is only logged; any broadcast with this action simply rebuilds the
            // list from myApp.userfuwuhao.
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            UserFuwuhaoChanged();
        }
    };

    //备份当前的服务号信息
    public void user_fuwuhao_copy(){
        // Copies each listed field of myApp.userfuwuhao and its nested fuwuhao into the
        // preallocated userfuwuhao_copy, one by one. Later edits that assign new strings to the
        // live object leave the snapshot unchanged. userfuwuhao_copy and its fuwuhao must already
        // exist, as onCreate arranges before the first call.
        userfuwuhao_copy.userid = myApp.userfuwuhao.userid;
        userfuwuhao_copy.fuwuhaoid = myApp.userfuwuhao.fuwuhaoid;
        userfuwuhao_copy.messagesw = myApp.userfuwuhao.messagesw;
        userfuwuhao_copy.zhidingsw = myApp.userfuwuhao.zhidingsw;
        userfuwuhao_copy.locationsw = myApp.userfuwuhao.locationsw;
        userfuwuhao_copy.kefuid = myApp.userfuwuhao.kefuid;
        userfuwuhao_copy.isfwhinfoupdate = myApp.userfuwuhao.isfwhinfoupdate;
        userfuwuhao_copy.beizhu = myApp.userfuwuhao.beizhu;
        userfuwuhao_copy.builddate = myApp.userfuwuhao.builddate;
        userfuwuhao_copy.fuwuhao.fuwuhaoid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
        userfuwuhao_copy.fuwuhao.fuwuhaoname = myApp.userfuwuhao.fuwuhao.fuwuhaoname;
        userfuwuhao_copy.fuwuhao.fuwuhaoowner = myApp.userfuwuhao.fuwuhao.fuwuhaoowner;
        userfuwuhao_copy.fuwuhao.fuwuhaogonggao = myApp.userfuwuhao.fuwuhao.fuwuhaogonggao;
        userfuwuhao_copy.fuwuhao.headicon = myApp.userfuwuhao.fuwuhao.headicon;
        userfuwuhao_copy.fuwuhao.headiconsmall = myApp.userfuwuhao.fuwuhao.headiconsmall;
        userfuwuhao_copy.fuwuhao.creditlevel = myApp.userfuwuhao.fuwuhao.creditlevel;
        userfuwuhao_copy.fuwuhao.wshao = myApp.userfuwuhao.fuwuhao.wshao;
        userfuwuhao_copy.fuwuhao.builddate = myApp.userfuwuhao.fuwuhao.builddate;
        userfuwuhao_copy.fuwuhao.gongneng = myApp.userfuwuhao.fuwuhao.gongneng;
        userfuwuhao_copy.fuwuhao.renzheng = myApp.userfuwuhao.fuwuhao.renzheng;
        userfuwuhao_copy.fuwuhao.zhuti = myApp.userfuwuhao.fuwuhao.zhuti;
        userfuwuhao_copy.fuwuhao.shangbiao = myApp.userfuwuhao.fuwuhao.shangbiao;
        userfuwuhao_copy.fuwuhao.dianhua = myApp.userfuwuhao.fuwuhao.dianhua;
        userfuwuhao_copy.fuwuhao.keyword = myApp.userfuwuhao.fuwuhao.keyword;
        userfuwuhao_copy.fuwuhao.renzhengdate = myApp.userfuwuhao.fuwuhao.renzhengdate;
        userfuwuhao_copy.fuwuhao.wuxiaoliyou = myApp.userfuwuhao.fuwuhao.wuxiaoliyou;
        userfuwuhao_copy.fuwuhao.dwname = myApp.userfuwuhao.fuwuhao.dwname;
        userfuwuhao_copy.fuwuhao.dwcode = myApp.userfuwuhao.fuwuhao.dwcode;
        userfuwuhao_copy.fuwuhao.dwzhececode = myApp.userfuwuhao.fuwuhao.dwzhececode;
        userfuwuhao_copy.fuwuhao.dwfaren = myApp.userfuwuhao.fuwuhao.dwfaren;
        userfuwuhao_copy.fuwuhao.jingyingfanwei = myApp.userfuwuhao.fuwuhao.jingyingfanwei;
        userfuwuhao_copy.fuwuhao.kaihuname = myApp.userfuwuhao.fuwuhao.kaihuname;
        userfuwuhao_copy.fuwuhao.kaihubank = myApp.userfuwuhao.fuwuhao.kaihubank;
        userfuwuhao_copy.fuwuhao.bankaccount = myApp.userfuwuhao.fuwuhao.bankaccount;
        userfuwuhao_copy.fuwuhao.dwzhuguan = myApp.userfuwuhao.fuwuhao.dwzhuguan;
        userfuwuhao_copy.fuwuhao.dwtelephone = myApp.userfuwuhao.fuwuhao.dwtelephone;
        userfuwuhao_copy.fuwuhao.dwemail = myApp.userfuwuhao.fuwuhao.dwemail;
        // Bitmap fields are copied by reference, so the snapshot and the live account point at the
        // same image objects.
        userfuwuhao_copy.fuwuhao.zhuguanid1 = myApp.userfuwuhao.fuwuhao.zhuguanid1;
        userfuwuhao_copy.fuwuhao.zhuguanid2 = myApp.userfuwuhao.fuwuhao.zhuguanid2;
        userfuwuhao_copy.fuwuhao.dwcodepic = myApp.userfuwuhao.fuwuhao.dwcodepic;
        userfuwuhao_copy.fuwuhao.zhizhaopic = myApp.userfuwuhao.fuwuhao.zhizhaopic;
        userfuwuhao_copy.fuwuhao.beizhu = myApp.userfuwuhao.fuwuhao.beizhu;

        userfuwuhao_copy.fuwuhao.shenqingstatus = myApp.userfuwuhao.fuwuhao.shenqingstatus;
        userfuwuhao_copy.fuwuhao.membernum = myApp.userfuwuhao.fuwuhao.membernum;
        userfuwuhao_copy.fuwuhao.kefunum = myApp.userfuwuhao.fuwuhao.kefunum;
        userfuwuhao_copy.fuwuhao.jieshoumsgnum = myApp.userfuwuhao.fuwuhao.jieshoumsgnum;
        userfuwuhao_copy.fuwuhao.huifumsgnum = myApp.userfuwuhao.fuwuhao.huifumsgnum;
        userfuwuhao_copy.fuwuhao.huifulv = myApp.userfuwuhao.fuwuhao.huifulv;
        userfuwuhao_copy.fuwuhao.homepage = myApp.userfuwuhao.fuwuhao.homepage;
        //菜单
        userfuwuhao_copy.fuwuhao.menu1 = myApp.userfuwuhao.fuwuhao.menu1;
        userfuwuhao_copy.fuwuhao.menu10 = myApp.userfuwuhao.fuwuhao.menu10;
        userfuwuhao_copy.fuwuhao.menu11 = myApp.userfuwuhao.fuwuhao.menu11;
        userfuwuhao_copy.fuwuhao.menu12 = myApp.userfuwuhao.fuwuhao.menu12;
        userfuwuhao_copy.fuwuhao.menu13 = myApp.userfuwuhao.fuwuhao.menu13;
        userfuwuhao_copy.fuwuhao.menu14 = myApp.userfuwuhao.fuwuhao.menu14;
        userfuwuhao_copy.fuwuhao.menu15 = myApp.userfuwuhao.fuwuhao.menu15;
        userfuwuhao_copy.fuwuhao.menu16 = myApp.userfuwuhao.fuwuhao.menu16;
        userfuwuhao_copy.fuwuhao.menu17 = myApp.userfuwuhao.fuwuhao.menu17;
        userfuwuhao_copy.fuwuhao.menu18 = myApp.userfuwuhao.fuwuhao.menu18;
        userfuwuhao_copy.fuwuhao.menu19 = myApp.userfuwuhao.fuwuhao.menu19;
        userfuwuhao_copy.fuwuhao.menu2 = myApp.userfuwuhao.fuwuhao.menu2;
        userfuwuhao_copy.fuwuhao.menu20 = myApp.userfuwuhao.fuwuhao.menu20;
        userfuwuhao_copy.fuwuhao.menu21 = myApp.userfuwuhao.fuwuhao.menu21;
        userfuwuhao_copy.fuwuhao.menu22 = myApp.userfuwuhao.fuwuhao.menu22;
        userfuwuhao_copy.fuwuhao.menu23 = myApp.userfuwuhao.fuwuhao.menu23;
        userfuwuhao_copy.fuwuhao.menu24 = myApp.userfuwuhao.fuwuhao.menu24;
        userfuwuhao_copy.fuwuhao.menu25 = myApp.userfuwuhao.fuwuhao.menu25;
        userfuwuhao_copy.fuwuhao.menu26 = myApp.userfuwuhao.fuwuhao.menu26;
        userfuwuhao_copy.fuwuhao.menu27 = myApp.userfuwuhao.fuwuhao.menu27;
        userfuwuhao_copy.fuwuhao.menu28 = myApp.userfuwuhao.fuwuhao.menu28;
        userfuwuhao_copy.fuwuhao.menu29 = myApp.userfuwuhao.fuwuhao.menu29;
        userfuwuhao_copy.fuwuhao.menu3 = myApp.userfuwuhao.fuwuhao.menu3;
        userfuwuhao_copy.fuwuhao.menu30 = myApp.userfuwuhao.fuwuhao.menu30;
        userfuwuhao_copy.fuwuhao.menu31 = myApp.userfuwuhao.fuwuhao.menu31;
        userfuwuhao_copy.fuwuhao.menu32 = myApp.userfuwuhao.fuwuhao.menu32;
        userfuwuhao_copy.fuwuhao.menu33 = myApp.userfuwuhao.fuwuhao.menu33;
        userfuwuhao_copy.fuwuhao.menu34 = myApp.userfuwuhao.fuwuhao.menu34;
        userfuwuhao_copy.fuwuhao.menu35 = myApp.userfuwuhao.fuwuhao.menu35;
        userfuwuhao_copy.fuwuhao.menu36 = myApp.userfuwuhao.fuwuhao.menu36;
        userfuwuhao_copy.fuwuhao.menu37 = myApp.userfuwuhao.fuwuhao.menu37;
        userfuwuhao_copy.fuwuhao.menu38 = myApp.userfuwuhao.fuwuhao.menu38;
        userfuwuhao_copy.fuwuhao.menu39 = myApp.userfuwuhao.fuwuhao.menu39;
        userfuwuhao_copy.fuwuhao.longitude = myApp.userfuwuhao.fuwuhao.longitude;
        userfuwuhao_copy.fuwuhao.latitude = myApp.userfuwuhao.fuwuhao.latitude;
        userfuwuhao_copy.fuwuhao.currentcity = myApp.userfuwuhao.fuwuhao.currentcity;
        userfuwuhao_copy.fuwuhao.renzhengdw = myApp.userfuwuhao.fuwuhao.renzhengdw;
        userfuwuhao_copy.fuwuhao.renzhengren = myApp.userfuwuhao.fuwuhao.renzhengren;
        userfuwuhao_copy.fuwuhao.tongyixieyi = myApp.userfuwuhao.fuwuhao.tongyixieyi;
        userfuwuhao_copy.fuwuhao.kefuqunid = myApp.userfuwuhao.fuwuhao.kefuqunid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views and title-bar listener first, then the snapshot, then the
        // pictures, the list with its header and adapter, the image setup, the receivers, and
        // finally the first-run guide.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao_renzheng);
        mcontext = this;
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_biaoqian);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // Disabling the back arrow first blocks repeated taps; only the callbacks of
                // update_fwh_rzinfo enable it again.
                titlebar.mLeftImageView.setEnabled(false);
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
                Log.w("保存按钮被点击了","");
                // The right text is the save action; update_fwh_rzinfo does nothing when no
                // tracked field differs from the snapshot.
                rightbuttonpress();
            }
        });

        myApp = (App) getApplication();
        // The snapshot and its nested account object must be allocated before user_fuwuhao_copy
        // writes into their fields.
        userfuwuhao_copy = new UserFuWuHao();
        userfuwuhao_copy.fuwuhao = new FuWuHao();
        user_fuwuhao_copy();

        // Loads the four verification pictures from the local database into myApp before the first
        // loaddata, which runs in onResume.
        readfwhpic();

        mListView = (ListView) findViewById(R.id.list_fuwuhao_renzheng);

        // Starts empty; loaddata fills it on every resume or change broadcast.
        mfuwuhaoList = new ArrayList<>();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("item被点击了！，位置是-->", position + "arg3=" + id);
                // The row id is used as the index that loaddata stores in each row, which is what
                // gotothesubactivity compares against; the header view added below shifts
                // positions, not these indices.
                gotothesubactivity((int) id);
            }
        });

        adapter = new fuwuhao_renzhengAdapter(this, mfuwuhaoList);
        // The adapter gets a back reference to this activity through a public field.
        adapter.m_fuwuhao_renzhengActivity = this;
        View headerView = getLayoutInflater().inflate(R.layout.fuwuhao_renzheng_header, null);
        // Header views must be added before setAdapter; the header takes position 0 in click
        // callbacks.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(adapter);

        try {
            // EasyImage is set to keep pictures in a WeNotes folder under the app's external files
            // directory and to copy existing pictures to a public location. Any exception from
            // this setup is swallowed so the screen still opens.
            EasyImage.configuration(this)
                    .setImagesFolderName("WeNotes")
                    .saveInAppExternalFilesDir()
                    .setCopyExistingPicturesToPublicLocation(true);
        } catch (Exception e) {

        }

//------------广播接收-------------------
        LocalBroadcastManager.getInstance(mcontext)
                .registerReceiver(
                        mMessageReceiver,
                        new IntentFilter("UserFuwuhaoChanged")
                );

        // Both receivers go to the local broadcast manager with fixed action names and are
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(
                FuwuhaoRzInfoSubmited,
                new IntentFilter("FuwuhaoRzInfoSubmited")
        );
        // The overlay appears only while the stored flag is "0", which includes the first run when
        // no value is stored yet.
        read_renzhengguid_known();
        if(renzhengguid_known.equals("0")){
            showGuideView_renzheng();
        }
    }

    public void save_renzhengguid_known(){
        // Persists the current flag under the renzhengguid_known key.
        SharedPrefsUtil.putValue(this,"renzhengguid_known", renzhengguid_known);
    }

    public void read_renzhengguid_known(){
        // A missing preference comes back as null and becomes "0", so renzhengguid_known is never
        // null after this call and the equals call in onCreate never sees null.
        renzhengguid_known = SharedPrefsUtil.getValue(this, "renzhengguid_known", null);
        if(renzhengguid_known==null){
            renzhengguid_known = "0";
        }
    }

    //高亮显示说明图层-----------------------------------------------------
    private void showGuideView_renzheng() {
        // Builds a HighLight overlay anchored to mLinearLayout_renzheng that circles the
        // renzhengguide view, with the mask layout placed by OnRightPosCallback(100).
        mHighLight = new HighLight(this);
        Locale locale = getResources().getConfiguration().locale;
        // endsWith("zh") on the language code picks the Chinese mask layout; every other language
        // uses mask_renzheng_guideen_layout. Apart from the layout the two branches are identical.
        if (locale.getLanguage().endsWith("zh")) {
            //如果语言为zh，则使用中文的引导层布局
            mHighLight
                    .autoRemove(true)
                    .intercept(true)  //拦截并消费掉 HighLightView 之外的触摸事件
                    .anchor(findViewById(R.id.mLinearLayout_renzheng))
                    .enableNext()
                    .addHighLight(findViewById(R.id.renzhengguide), R.layout.mask_renzheng_guide_layout,
                            new OnRightPosCallback(100), new CircleLightShape())
                    .setClickCallback(new HighLight.OnClickCallback() {   //蒙层点击时的回调
                        @Override
                        public void onClick() {
                            // Tapping the mask removes the overlay without writing the flag, so
                            // renzhengguid_known stays "0" and the guide shows again next time.
                            mHighLight.remove(); //移除高亮显示图层
                        }
                    });
        } else {
            mHighLight
                    .autoRemove(true)
                    .intercept(true)  //拦截并消费掉 HighLightView 之外的触摸事件
                    .anchor(findViewById(R.id.mLinearLayout_renzheng))
                    .enableNext()
                    .addHighLight(findViewById(R.id.renzhengguide), R.layout.mask_renzheng_guideen_layout,
                            new OnRightPosCallback(100), new CircleLightShape())
                    .setClickCallback(new HighLight.OnClickCallback() {   //蒙层点击时的回调
                        @Override
                        public void onClick() {
                            mHighLight.remove(); //移除高亮显示图层
                        }
                    });
        }
        // One show call after the branch displays whichever configuration was built.
        mHighLight.show();
    }

    /**
     * Takes a View so it can serve as a click handler declared in a layout. Marks the guide as
     * seen, saves that to preferences, then removes the overlay; mHighLight is non-null only after
     * showGuideView_renzheng has run.
     */
    public void clickKnown_renzheng(View v) {
        renzhengguid_known = "1";
        save_renzhengguid_known();
        mHighLight.remove(); //移除高亮显示图层
    }

    private void UserFuwuhaoChanged() {
        Log.w("UserFuwuhaoChanged", "fuwuhao_renzhengActivity");
        // Same effect as coming back to the screen: the whole list and the save button are rebuilt
        // from myApp.userfuwuhao.
        loaddata();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("onResume","onResume called.");
        // Rebuilding on each resume picks up changes made to myApp.userfuwuhao while another
        // activity was in front.
        loaddata();
    }

    //判断是否是服务号主人
    public boolean is_fuwuhaoowner() {
        boolean isowner = false;
        // True only when the logged-in user id equals the account's owner id; myApp.UserID must be
        // non-null because equals is called on it.
        if (myApp.UserID.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner)) {
            isowner = true;
        }
        return isowner;
    }

    /**
     * Dispatches a tapped row by the index loaddata gave it. The numbers differ between the
     * personal and organisation layouts, so rows added or moved in loaddata must be renumbered
     * here too. Text rows open fuwuhao_rzinfoActivity with the field name as linkname, picture
     * rows set myApp.rzpictype and start the permission check, and the status row leads to
     * submission. Title and spacer rows match no case and do nothing.
     */
    public void gotothesubactivity(int row) {
        Log.w("item被点击了！，位置是-->", "" + row);
        // Editing needs ownership and status "0" or "6". The operators & and | don't
        // short-circuit, so shenqingstatus is read even for non-owners and must not be null.
        // Example: owner with status "6" gives true & (false | true) = true; with status "1" it is
        // false and only the status row reacts.
        boolean editenabled = is_fuwuhaoowner() & (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0") | (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6")));
        // Personal rows: 1 dwzhuguan, 2 dwtelephone, 3 dwemail, 4 dwcode, 5 to 8 the four
        // pictures, 9 kaihuname, 10 kaihubank, 11 bankaccount, 12 beizhu, 14 status; 0 is the
        // title and 13 the spacer.
        if (is_geren_fuwuhao()) {
            if (row == 1 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwzhuguan");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 2 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwtelephone");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 3 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwemail");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 4 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwcode");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }

            if (row == 5 && editenabled) {
                // rzpictype records which picture slot the image flow is for: 1 zhuguanid1, 2
                // zhuguanid2, 3 dwcodepic, 4 zhizhaopic, matching the order loaddata shows them.
                myApp.rzpictype = 1;
                updatehrzpic();
            }
            if (row == 6 && editenabled) {
                myApp.rzpictype = 2;
                updatehrzpic();
            }
            if (row == 7 && editenabled) {
                myApp.rzpictype = 3;
                updatehrzpic();
            }
            if (row == 8 && editenabled) {
                myApp.rzpictype = 4;
                updatehrzpic();
            }

            if (row == 9 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "kaihuname");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 10 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "kaihubank");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 11 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "bankaccount");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }

            if (row == 12 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "beizhu");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }

            // The status row needs only ownership, not editenabled, so an owner reaches it in
            // every status.
            if (row == 14 && is_fuwuhaoowner()) {
                // wshao counts as missing when null or when nothing remains after removing spaces
                // and line breaks; then a notice replaces the submission screen.
                boolean no_wshao = (myApp.userfuwuhao.fuwuhao.wshao == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.wshao).length() == 0);
                if (no_wshao) {
                    String title1 = getString(R.string.notice);
                    String msg1 = getString(R.string.userfwhrznowsidnotice);
                    displaymsg(title1, msg1);
                } else if (is_fuwuhao_rzinfo_Changed()) {
                    is_rzstatuspress = true;
                    String mnotice = getString(R.string.userfwhrzinfosettingnotice);
                    final Dialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.notice)).setMessage(mnotice)
                            .setPositiveButton(getString(R.string.userqunsave),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Log.w("l", "按下sure键");
                                            rightbuttonpress();
                                        }
                                    }).setNegativeButton(getString(R.string.userqunnosave), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Log.w("l", "按下cancel键");
                                    user_fuwuhao_restore();
                                    open_rz_submit();
                                }
                            }).create();
                    // Tapping outside does not dismiss the prompt, so one of the two buttons
                    // decides.
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    // No pending edits, so the submission screen opens directly.
                    open_rz_submit();
                }
            }
        } else {
            // Organisation rows: 1 dwname, 2 dwcode, 3 dwzhececode, 4 dwfaren, 5 jingyingfanwei, 6
            // kaihuname, 7 kaihubank, 8 bankaccount, 10 dwzhuguan, 11 dwtelephone, 12 dwemail, 13
            // and 14 zhuguanid1 and zhuguanid2, 16 dwcodepic, 17 zhizhaopic, 18 beizhu, 20 status;
            // 0, 9 and 15 are titles and 19 the spacer.
            if (row == 1 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwname");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 2 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwcode");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 3 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwzhececode");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 4 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwfaren");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 5 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "jingyingfanwei");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 6 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "kaihuname");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 7 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "kaihubank");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 8 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "bankaccount");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }

            if (row == 10 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwzhuguan");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 11 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwtelephone");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            if (row == 12 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "dwemail");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }

            if (row == 13 && editenabled) {
                myApp.rzpictype = 1;
                updatehrzpic();
            }
            if (row == 14 && editenabled) {
                myApp.rzpictype = 2;
                updatehrzpic();
            }
            if (row == 16 && editenabled) {
                myApp.rzpictype = 3;
                updatehrzpic();
            }

            if (row == 17 && editenabled) {
                myApp.rzpictype = 4;
                updatehrzpic();
            }
            if (row == 18 && editenabled) {
                Intent intent = new Intent();
                intent.putExtra("linkname", "beizhu");
                intent.setClass(this, fuwuhao_rzinfoActivity.class);
                startActivity(intent);
            }
            // Same status-row flow as the personal layout, at index 20 here.
            if (row == 20 && is_fuwuhaoowner()) {
                boolean no_wshao = (myApp.userfuwuhao.fuwuhao.wshao == null) || (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.wshao).length() == 0);
                if (no_wshao) {
                    String title1 = getString(R.string.notice);
                    String msg1 = getString(R.string.userfwhrznowsidnotice);
                    displaymsg(title1, msg1);
                } else if (is_fuwuhao_rzinfo_Changed()) {
                    is_rzstatuspress = true;
                    String mnotice = getString(R.string.userfwhrzinfosettingnotice);
                    final Dialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.notice)).setMessage(mnotice)
                            .setPositiveButton(getString(R.string.userqunsave),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Log.w("l", "按下sure键");
                                            rightbuttonpress();
                                        }
                                    }).setNegativeButton(getString(R.string.userqunnosave), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Log.w("l", "按下cancel键");
                                    user_fuwuhao_restore();
                                    open_rz_submit();
                                }
                            }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    open_rz_submit();
                }

            }

        }
    }

    //选择图片来源
    public void update_hrzpic(){
        // Opens EasyImage's source chooser with the Pick_source title; the chosen picture comes
        // back through onActivityResult.
        EasyImage.openChooser(this, getString(R.string.Pick_source), true);
    }

    //更新认证图片，先申请相机和存储权限
    public void updatehrzpic() {
        // update_hrzpic runs only once CAMERA, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE
        // are all granted, either at once or later through onPermissionsAllGranted.
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                update_hrzpic();
            }
        }, R.string.perm_camera, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Rebuilds the whole row list from myApp.userfuwuhao and hands it to the adapter. Text rows
     * show the value when something remains after removing spaces and line breaks, otherwise the
     * not-set text, in places prefixed with help. Picture rows show the stored bitmap or a bundled
     * placeholder drawable.
     */
    public void loaddata(){
        //更新界面
        checkifenablerightbutton();
        mfuwuhaoList.clear();

        // This first object is used only by the organisation branch as its title row; the personal
        // branch creates its own.
        fuwuhao_renzheng m_fuwuhao_renzheng = new fuwuhao_renzheng();
        // i is the index stored in each row and matched by gotothesubactivity. Each row gets row =
        // i, then i++, then add, so the index equals the row's position in the list.
        int i=0;
        // Personal layout: 17 rows, indices 0 to 16.
        if(is_geren_fuwuhao()){
            fuwuhao_renzheng m_fuwuhao_renzheng_title = new fuwuhao_renzheng();
            m_fuwuhao_renzheng_title.row = i;
            m_fuwuhao_renzheng_title.maintitle = getString(R.string.fuwuhaodwzhuguaninfo);
            m_fuwuhao_renzheng_title.subtitle = "";
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng_title);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwzhuguan);
            // A value made only of spaces or line breaks, such as " \r\n", counts as unset and
            // shows the not-set text.
            if ((myApp.userfuwuhao.fuwuhao.dwzhuguan != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwzhuguan).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwzhuguan;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwtelephone);
            if ((myApp.userfuwuhao.fuwuhao.dwtelephone != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwtelephone).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwtelephone;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwemail);
            if ((myApp.userfuwuhao.fuwuhao.dwemail != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwemail).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwemail;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.fuwuhaodwemailhelp)+getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwzhuguanid);
            if ((myApp.userfuwuhao.fuwuhao.dwcode != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwcode).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwcode;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.fuwuhaodwzhuguanidhelp)+getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaozhuguanid1);
            m_fuwuhao_renzheng.subtitle = "";

            // A null bitmap, left so by readfwhpic when the blob was empty, failed to read or
            // didn't decode, shows the id1 placeholder.
            if (myApp.userfuwuhao.fuwuhao.zhuguanid1 == null) {
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.id1);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.zhuguanid1;
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaozhuguanid2);
            m_fuwuhao_renzheng.subtitle = "";

            if (myApp.userfuwuhao.fuwuhao.zhuguanid2 == null) {
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.id2);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.zhuguanid2;
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaogerenzizhi);
            m_fuwuhao_renzheng.subtitle = "";
            // Without a stored dwcodepic the hint depends on which resource strings appear in
            // fuwuhaoname: fwh_lahuo first, then any of the six in the else-if, else the generic
            // help. fuwuhaoname must be non-null here, and | evaluates all six indexOf calls.
            if(myApp.userfuwuhao.fuwuhao.dwcodepic==null) {
                if(myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_lahuo))!=-1)
                {
                    Log.w("包含","a");
                    m_fuwuhao_renzheng.subtitle =getString(R.string.fuwuhaogerenzizhihelp);
                }
               else if((myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_daijia))!=-1)|
                        (myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_dache))!=-1)|
                        (myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_shunfengche))!=-1)|
                        (myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_taxi))!=-1)|
                        (myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_zhuanche))!=-1)|
                        (myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_baoche))!=-1)){
                    m_fuwuhao_renzheng.subtitle =getString(R.string.fuwuhaogerenzizhihelp2);
                }
                else{
                    m_fuwuhao_renzheng.subtitle =getString(R.string.fuwuhaodwemailhelp);
                }
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.zizhi);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.dwcodepic;
            }

            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaogerenzizhiex);
            m_fuwuhao_renzheng.subtitle = "";

            // Same idea for zhizhaopic with a shorter list: fwh_lahuo, then fwh_dache, else the
            // generic help text.
            if(myApp.userfuwuhao.fuwuhao.zhizhaopic==null) {
                if(myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_lahuo))!=-1)
                {
                    Log.w("包含","a");
                    m_fuwuhao_renzheng.subtitle =getString(R.string.fuwuhaogerenzizhiexhelp);
                }
                else if(myApp.userfuwuhao.fuwuhao.fuwuhaoname.indexOf(getString(R.string.fwh_dache))!=-1){
                    m_fuwuhao_renzheng.subtitle =getString(R.string.fuwuhaogerenzizhiexhelp2);
                }
                else{
                    m_fuwuhao_renzheng.subtitle =getString(R.string.fuwuhaodwemailhelp);
                }
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.jiazhao);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.zhizhaopic;
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.gfuwuhaokaihuname);
            if ((myApp.userfuwuhao.fuwuhao.kaihuname != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.kaihuname).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.kaihuname;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.gfuwuhaokaihunamehelp)+getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.gfuwuhaokaihubank);
            if ((myApp.userfuwuhao.fuwuhao.kaihubank != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.kaihubank).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.kaihubank;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.gfuwuhaobankaccount);
            if ((myApp.userfuwuhao.fuwuhao.bankaccount != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.bankaccount).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.bankaccount;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaobeizhu);
            if ((myApp.userfuwuhao.fuwuhao.beizhu != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.beizhu).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.beizhu;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.fuwuhaodwemailhelp)+getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            // Blank spacer row at index 13, which gotothesubactivity leaves without action.
            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = "";
            m_fuwuhao_renzheng.subtitle = "";
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaorenzhengstatus);

            // Starts with the status-0 text so an unlisted status still shows something; each
            // matching equals overwrites it. In this layout status "0" also gets the help prefix.
            String renzhengstatus = getString(R.string.fuwuhaoshenqingstatus0);
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0")) {
                renzhengstatus = getString(R.string.fuwuhaorenzhengstatushelp) + getString(R.string.fuwuhaoshenqingstatus0);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("1")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus1);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("2")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus2);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("3")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus3);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("4")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus4);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("5")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus5);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus6);
            }
            // Falls back to the not-set text only when the chosen status string is blank after
            // removing spaces and line breaks.
            if ((renzhengstatus != null)
                    && (removeSpaceAndNewline(renzhengstatus).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = renzhengstatus;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.userfwhrzdate);
            // A renzheng of "0" leaves the date blank; otherwise renzhengdate is read as seconds
            // and shown as yyyy-MM-dd by timeStamp2Date. renzheng must not be null.
            if (myApp.userfuwuhao.fuwuhao.renzheng.equals("0")) {
                m_fuwuhao_renzheng.subtitle = "";
            } else {
                m_fuwuhao_renzheng.subtitle = timeStamp2Date(myApp.userfuwuhao.fuwuhao.renzhengdate, null);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaomembernum);
            if ((myApp.userfuwuhao.fuwuhao.membernum != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.membernum).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.membernum;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

        }
        else {
            // Organisation layout: 23 rows, indices 0 to 22, with row 0 reusing the object made
            // before the branch.
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaoinfo);
            m_fuwuhao_renzheng.subtitle = "";
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwname);
            if ((myApp.userfuwuhao.fuwuhao.dwname != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwname).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwname;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwcode);
            if ((myApp.userfuwuhao.fuwuhao.dwcode != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwcode).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwcode;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwzhececode);
            if ((myApp.userfuwuhao.fuwuhao.dwzhececode != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwzhececode).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwzhececode;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwfaren);
            if ((myApp.userfuwuhao.fuwuhao.dwfaren != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwfaren).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwfaren;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaojingyingfanwei);
            if ((myApp.userfuwuhao.fuwuhao.jingyingfanwei != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.jingyingfanwei).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.jingyingfanwei;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaokaihuname);
            if ((myApp.userfuwuhao.fuwuhao.kaihuname != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.kaihuname).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.kaihuname;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaokaihubank);
            if ((myApp.userfuwuhao.fuwuhao.kaihubank != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.kaihubank).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.kaihubank;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaobankaccount);
            if ((myApp.userfuwuhao.fuwuhao.bankaccount != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.bankaccount).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.bankaccount;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwzhuguaninfo);
            m_fuwuhao_renzheng.subtitle = "";
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwzhuguan);
            if ((myApp.userfuwuhao.fuwuhao.dwzhuguan != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwzhuguan).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwzhuguan;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwtelephone);
            if ((myApp.userfuwuhao.fuwuhao.dwtelephone != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwtelephone).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwtelephone;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwemail);
            if ((myApp.userfuwuhao.fuwuhao.dwemail != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.dwemail).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.dwemail;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaozhuguanid1);
            m_fuwuhao_renzheng.subtitle = "";

            if(myApp.userfuwuhao.fuwuhao.zhuguanid1==null) {
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.id1);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.zhuguanid1;
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaozhuguanid2);
            m_fuwuhao_renzheng.subtitle = "";
            if(myApp.userfuwuhao.fuwuhao.zhuguanid2==null) {
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.id2);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.zhuguanid2;
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            // Section title at index 15; together with the titles at 0 and 9 and the spacer at 19
            // it has no action in gotothesubactivity.
            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaodwcodepicinfo);
            m_fuwuhao_renzheng.subtitle = "";
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaogerenzizhi);
            m_fuwuhao_renzheng.subtitle = "";

            if(myApp.userfuwuhao.fuwuhao.dwcodepic==null) {
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.zizhi);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.dwcodepic;
            }

            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaozhizhaopic);
            m_fuwuhao_renzheng.subtitle = "";

            if(myApp.userfuwuhao.fuwuhao.zhizhaopic==null) {
                m_fuwuhao_renzheng.subItemIcon = BitmapFactory.decodeResource(getResources(), R.drawable.yingyezhizhao);
            } else {
                m_fuwuhao_renzheng.subItemIcon = myApp.userfuwuhao.fuwuhao.zhizhaopic;
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaobeizhu);
            if ((myApp.userfuwuhao.fuwuhao.beizhu != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.beizhu).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.beizhu;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = "";
            m_fuwuhao_renzheng.subtitle = "";
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaorenzhengstatus);

            // Unlike the personal layout, status "0" here shows only the status text, without the
            // help prefix.
            String renzhengstatus = getString(R.string.fuwuhaoshenqingstatus0);
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("0")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus0);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("1")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus1);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("2")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus2);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("3")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus3);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("4")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus4);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("5")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus5);
            }
            if (myApp.userfuwuhao.fuwuhao.shenqingstatus.equals("6")) {
                renzhengstatus = getString(R.string.fuwuhaoshenqingstatus6);
            }
            if ((renzhengstatus != null)
                    && (removeSpaceAndNewline(renzhengstatus).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = renzhengstatus;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.userfwhrzdate);
            if (myApp.userfuwuhao.fuwuhao.renzheng.equals("0")) {
                m_fuwuhao_renzheng.subtitle = "";
            } else {
                m_fuwuhao_renzheng.subtitle = timeStamp2Date(myApp.userfuwuhao.fuwuhao.renzhengdate, null);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);

            m_fuwuhao_renzheng = new fuwuhao_renzheng();
            m_fuwuhao_renzheng.row = i;
            m_fuwuhao_renzheng.maintitle = getString(R.string.fuwuhaomembernum);
            if ((myApp.userfuwuhao.fuwuhao.membernum != null)
                    && (removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.membernum).length() != 0)) {
                m_fuwuhao_renzheng.subtitle = myApp.userfuwuhao.fuwuhao.membernum;
            } else {
                m_fuwuhao_renzheng.subtitle = getString(R.string.user_not_set);
            }
            i++;
            mfuwuhaoList.add(m_fuwuhao_renzheng);
        }

        // The adapter receives the same list instance that was just cleared and refilled.
        adapter.updateListView(mfuwuhaoList);
    }

    /**
     * Formats a Unix time given in seconds as text. Null, empty or the literal "null" yield "". A
     * null or empty format defaults to yyyy-MM-dd, using the default time zone and locale.
     */
    public static String timeStamp2Date(String seconds, String format) {
        String s = "";
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return s;
        }
        if (format == null || format.isEmpty()) format = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending three zeros turns seconds into milliseconds: "60" becomes 60000, one minute
        // after the epoch. Text that is not a number throws NumberFormatException from
        // Long.valueOf.
        s = sdf.format(new Date(Long.valueOf(seconds + "000")));
        return s;
    }

    public String removeSpaceAndNewline(String str)
    {
        // Removes every space, carriage return and line feed, leaving tabs and other whitespace; "
        // a b\r\n" becomes "ab". str must be non-null, and the callers check null first.
        str=str.replace(" ", "");
        str=str.replace("\r", "");
        str=str.replace("\n", "");
        return str;
    }

    public void checkifenablerightbutton()
    {
        // Shows the save text only while a tracked field differs from the snapshot.
        if(is_fuwuhao_rzinfo_Changed()){
            titlebar.setRightTextVisible(true);
        }else{
            titlebar.setRightTextVisible(false);
        }
    }

    public boolean is_fuwuhao_rzinfo_Changed(){
        // Compares twelve text fields of the live account with the snapshot, from dwname to
        // beizhu; pictures take no part. Each snapshot field is the receiver of equals, so none
        // may be null. The same twelve fields are restored by user_fuwuhao_restore and sent by
        // update_fwh_rzinfo.
        return (!userfuwuhao_copy.fuwuhao.dwname.equals(myApp.userfuwuhao.fuwuhao.dwname))||
                (!userfuwuhao_copy.fuwuhao.dwcode.equals(myApp.userfuwuhao.fuwuhao.dwcode))||
                ( !userfuwuhao_copy.fuwuhao.dwzhececode.equals(myApp.userfuwuhao.fuwuhao.dwzhececode))||
                ( !userfuwuhao_copy.fuwuhao.dwfaren.equals(myApp.userfuwuhao.fuwuhao.dwfaren))||
                ( !userfuwuhao_copy.fuwuhao.jingyingfanwei.equals(myApp.userfuwuhao.fuwuhao.jingyingfanwei))||
                ( !userfuwuhao_copy.fuwuhao.kaihuname.equals(myApp.userfuwuhao.fuwuhao.kaihuname))||
                ( !userfuwuhao_copy.fuwuhao.kaihubank.equals(myApp.userfuwuhao.fuwuhao.kaihubank))||
                ( !userfuwuhao_copy.fuwuhao.bankaccount.equals(myApp.userfuwuhao.fuwuhao.bankaccount))||
                ( !userfuwuhao_copy.fuwuhao.dwzhuguan.equals(myApp.userfuwuhao.fuwuhao.dwzhuguan))||
                ( !userfuwuhao_copy.fuwuhao.dwtelephone.equals(myApp.userfuwuhao.fuwuhao.dwtelephone))||
                ( !userfuwuhao_copy.fuwuhao.dwemail.equals(myApp.userfuwuhao.fuwuhao.dwemail))||
                (!userfuwuhao_copy.fuwuhao.beizhu.equals(myApp.userfuwuhao.fuwuhao.beizhu));
    }

    public boolean is_geren_fuwuhao(){
        // A dwname equal to the marker WS_GEREN_FUWUHAO selects the personal layout in loaddata
        // and gotothesubactivity. That layout has no dwname row, so the marker cannot be edited
        // from this screen; dwname must be non-null.
        return myApp.userfuwuhao.fuwuhao.dwname.equals("WS_GEREN_FUWUHAO");
    }

    @Override
    public void onBackPressed() {
        // Set before the check so that, if the user chooses to save, the success callback finishes
        // the activity.
        is_backButtonpress = true;
        if (is_fuwuhao_rzinfo_Changed()) {
            String mnotice = getString(R.string.userfwhmenusettingnotice);
            final Dialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.notice)).setMessage(mnotice)
                    .setPositiveButton(getString(R.string.userqunsave),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    Log.w("l", "按下sure键");
                                    // Saving finishes the screen only after the server answers
                                    // YES; on failure the screen stays open with the flag still
                                    // set.
                                    rightbuttonpress();
                                }
                            }).setNegativeButton(getString(R.string.userqunnosave), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            Log.w("l", "按下cancel键");
                            // Leaving without saving does not call user_fuwuhao_restore, so the
                            // edited values remain in myApp.userfuwuhao.
                            finish();
                        }
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();

        } else {
            finish();//返回
        }
    }

    /**
     * Save action shared by the title bar and the save buttons of the prompts.
     */
    public void rightbuttonpress(){//提交服务号修改信息
        update_fwh_rzinfo();
    }

    //提交服务号认证信息到服务器
    public void update_fwh_rzinfo() {
        // Sends a POST only when something changed. While it runs, the back arrow is disabled, the
        // save text is hidden and a cancellable HUD is shown; every callback dismisses the HUD and
        // enables both controls again.
        if (is_fuwuhao_rzinfo_Changed()) {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            //define the url
            String url = "https://notes-backend.example/wenotes/updatefwhrzinfo.php";
            //add parameter
            RequestParams postparams = new RequestParams();
            // The twelve tracked fields go out along with userid and fuwuhaoid, whatever the user
            // actually edited.
            postparams.put("userid", myApp.UserID);
            postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
            postparams.put("dwname", myApp.userfuwuhao.fuwuhao.dwname);
            postparams.put("dwcode", myApp.userfuwuhao.fuwuhao.dwcode);
            postparams.put("dwzhececode",myApp.userfuwuhao.fuwuhao.dwzhececode);
            postparams.put("dwfaren",myApp.userfuwuhao.fuwuhao.dwfaren);
            postparams.put("jingyingfanwei",myApp.userfuwuhao.fuwuhao.jingyingfanwei);
            postparams.put("kaihuname",myApp.userfuwuhao.fuwuhao.kaihuname);
            postparams.put("kaihubank",myApp.userfuwuhao.fuwuhao.kaihubank);
            postparams.put("bankaccount",myApp.userfuwuhao.fuwuhao.bankaccount);
            postparams.put("dwzhuguan",myApp.userfuwuhao.fuwuhao.dwzhuguan);
            postparams.put("dwtelephone",myApp.userfuwuhao.fuwuhao.dwtelephone);
            postparams.put("dwemail",myApp.userfuwuhao.fuwuhao.dwemail);
            postparams.put("beizhu",myApp.userfuwuhao.fuwuhao.beizhu);
            // Picture data is added by the static helper of fuwuhao_submitActivity from the same
            // account object.
            fuwuhao_submitActivity.put_rzpics(postparams, myApp.userfuwuhao.fuwuhao);
            postparams.put("appversion", "1.0.1");
            Log.w("url",url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                //The JSON data is auto magically parsed into a JSONObject or JSONArray which is what is returned inside of the callback
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    // The save text becomes visible here whatever the outcome; the next loaddata
                    // recomputes it from the snapshot.
                    titlebar.setRightTextVisible(true);
                    // Only a 200 response with returnstatus YES counts as saved; any other status,
                    // a missing key or a JSONException shows the savesettingfailed toast.
                    if (statusCode == 200) {
                        try {
                            String returnstatus = response.getString("returnstatus");
                            if (returnstatus.equals("YES")) {
                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                                // Refreshing the snapshot makes is_fuwuhao_rzinfo_Changed return
                                // false until the next edit; after that the pending back or status
                                // action, if any, runs and clears its flag.
                                user_fuwuhao_copy();
                                if (is_backButtonpress) {
                                    is_backButtonpress = false;
                                    finish();
                                }
                                if(is_rzstatuspress){
                                    is_rzstatuspress = false;
                                    open_rz_submit();
                                }

                            }
                            else if (returnstatus.equals("FUWUHAO_NO_EXIST")) {
                                // FUWUHAO_NO_EXIST: the fuwuhaoid from the response is passed to
                                // mainActivity.delete_fuwuhao_all_info and the screen closes.
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                                finish();
                            }
                            else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }

                // A failure with a JSON body and one with a plain body are handled alike: controls
                // restored and the failure toast shown.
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
            // The post is asynchronous, so this method returns before any callback runs.
            client.post(url, postparams, jsonHttpResponseHandler);
        }
    }

    /**
     * Opens fuwuhao_submitActivity with an empty userdata extra; reached from the status row,
     * after a successful save started there, and from the submitted broadcast.
     */
    public  void open_rz_submit() {
        Intent intent = new Intent();
        intent.putExtra("userdata", "");
        intent.setClass(this, fuwuhao_submitActivity.class);
        startActivity(intent);
    }

    /**
     * Copies the twelve tracked text fields back from the snapshot, undoing edits made since the
     * last snapshot; pictures are left as they are.
     */
    public void user_fuwuhao_restore(){
        myApp.userfuwuhao.fuwuhao.dwname = userfuwuhao_copy.fuwuhao.dwname;
        myApp.userfuwuhao.fuwuhao.dwcode = userfuwuhao_copy.fuwuhao.dwcode;
        myApp.userfuwuhao.fuwuhao.dwzhececode = userfuwuhao_copy.fuwuhao.dwzhececode;
        myApp.userfuwuhao.fuwuhao.dwfaren = userfuwuhao_copy.fuwuhao.dwfaren;
        myApp.userfuwuhao.fuwuhao.jingyingfanwei = userfuwuhao_copy.fuwuhao.jingyingfanwei;
        myApp.userfuwuhao.fuwuhao.kaihuname = userfuwuhao_copy.fuwuhao.kaihuname;
        myApp.userfuwuhao.fuwuhao.kaihubank = userfuwuhao_copy.fuwuhao.kaihubank;
        myApp.userfuwuhao.fuwuhao.bankaccount = userfuwuhao_copy.fuwuhao.bankaccount;
        myApp.userfuwuhao.fuwuhao.dwzhuguan = userfuwuhao_copy.fuwuhao.dwzhuguan;
        myApp.userfuwuhao.fuwuhao.dwtelephone = userfuwuhao_copy.fuwuhao.dwtelephone;
        myApp.userfuwuhao.fuwuhao.dwemail = userfuwuhao_copy.fuwuhao.dwemail;
        myApp.userfuwuhao.fuwuhao.beizhu = userfuwuhao_copy.fuwuhao.beizhu;
    }

    /**
     * Frees and clears the four picture bitmaps, then reloads them from the wsfuwuhao rows with
     * this fuwuhaoid. Blob columns 28 to 31 fill zhuguanid1, zhuguanid2, dwcodepic and zhizhaopic
     * in that order.
     */
    public void readfwhpic() {
        if(myApp.userfuwuhao.fuwuhao.zhuguanid1!=null) {
            // recycle frees the pixel memory of the old bitmap and the field is nulled, so
            // loaddata shows a placeholder if nothing new loads.
            myApp.userfuwuhao.fuwuhao.zhuguanid1.recycle();
            myApp.userfuwuhao.fuwuhao.zhuguanid1 = null;
        }
        if(myApp.userfuwuhao.fuwuhao.zhuguanid2!=null) {
            myApp.userfuwuhao.fuwuhao.zhuguanid2.recycle();
            myApp.userfuwuhao.fuwuhao.zhuguanid2 = null;
        }
        if(myApp.userfuwuhao.fuwuhao.dwcodepic!=null) {
            myApp.userfuwuhao.fuwuhao.dwcodepic.recycle();
            myApp.userfuwuhao.fuwuhao.dwcodepic = null;
        }
        if(myApp.userfuwuhao.fuwuhao.zhizhaopic!=null) {
            myApp.userfuwuhao.fuwuhao.zhizhaopic.recycle();
            myApp.userfuwuhao.fuwuhao.zhizhaopic = null;
        }

        // Passing fuwuhaoid as a selection argument binds it as a parameter instead of writing it
        // into the SQL text.
        Cursor cur = myApp.database.query("wsfuwuhao", null, "fuwuhaoid=?", new String[]{myApp.userfuwuhao.fuwuhao.fuwuhaoid}, null, null, null, null);
        // Each column has its own try block, so a failing read leaves only that picture null and
        // the next column is still tried. When several rows match, a later non-empty blob replaces
        // an earlier picture.
        while (cur.moveToNext()){
            try{
                int nLength1 = cur.getBlob(28).length;
                byte[] mContent1 = cur.getBlob(28);
                if (nLength1 == 0||mContent1==null) {
                }
                else {
                    // decodeByteArray returns null for bytes it cannot decode, which also keeps
                    // the placeholder in use.
                    myApp.userfuwuhao.fuwuhao.zhuguanid1 = BitmapFactory.decodeByteArray(mContent1, 0, mContent1.length);
                }
            }catch(Exception e){
            }
            try{
                int nLength1 = cur.getBlob(29).length;
                byte[] mContent1 = cur.getBlob(29);
                if (nLength1 == 0||mContent1==null) {
                }
                else {
                    myApp.userfuwuhao.fuwuhao.zhuguanid2 = BitmapFactory.decodeByteArray(mContent1, 0, mContent1.length);
                }
            }catch(Exception e){
            }
            try{
                int nLength1 = cur.getBlob(30).length;
                byte[] mContent1 = cur.getBlob(30);
                if (nLength1 == 0||mContent1==null) {
                }
                else {
                    myApp.userfuwuhao.fuwuhao.dwcodepic = BitmapFactory.decodeByteArray(mContent1, 0, mContent1.length);
                }
            }catch(Exception e){
            }
            try{
                int nLength1 = cur.getBlob(31).length;
                byte[] mContent1 = cur.getBlob(31);
                if (nLength1 == 0||mContent1==null) {
                }
                else {
                    myApp.userfuwuhao.fuwuhao.zhizhaopic = BitmapFactory.decodeByteArray(mContent1, 0, mContent1.length);
                }
            }catch(Exception e){
            }
        }
        // The cursor is closed after the loop so the query does not keep database resources open.
        if (cur != null) {
            cur.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to EasyImage, which reacts only to its own requests. Errors are
        // only printed, and the stored picture stays unchanged.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback(){

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
                //Some error handling
                System.out.println("头像文件error");
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
                System.out.println(imageFile.toString()+"头像文件");

                // The picked file is decoded to a bitmap and set on the shared myApp.headicontemp
                // view before the crop screen opens.
                Bitmap bm = BitmapFactory.decodeFile(imageFile.toString());
                myApp.headicontemp.setImageBitmap(bm);
                display_clipview();
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source) {
                //Cancel handling, you might wanna remove taken photo if it was canceled
                System.out.println("头像文件Cancel");
                // A cancelled camera capture can still leave a file; it is deleted when EasyImage
                // reports one.
                if (source == EasyImage.ImageSource.CAMERA) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(fuwuhao_renzhengActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });
    }

    /**
     * Starts ClipPictureRenZhengActivity with an empty userdata extra; the intent carries no
     * picture, since the decoded bitmap was set on myApp.headicontemp just before.
     */
    public  void display_clipview() {

        Intent intent = new Intent();
        intent.putExtra("userdata", "");
        intent.setClass(this, ClipPictureRenZhengActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Clears the EasyImage setup made in onCreate before the activity goes away.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
        // Both receivers registered in onCreate are removed here, so no broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver); //解除mMessageReceiver注册
        Log.w("广播注销了", "fuwuhao_renzhengActivity mMessageReceiver");

        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FuwuhaoRzInfoSubmited);


        // The four pictures on the shared account are freed and nulled, so any later reader of
        // those fields sees null; readfwhpic reloads them when this screen is created again.
        if(myApp.userfuwuhao.fuwuhao.zhuguanid1!=null) {
            myApp.userfuwuhao.fuwuhao.zhuguanid1.recycle();
            myApp.userfuwuhao.fuwuhao.zhuguanid1 = null;
        }
        if(myApp.userfuwuhao.fuwuhao.zhuguanid2!=null) {
            myApp.userfuwuhao.fuwuhao.zhuguanid2.recycle();
            myApp.userfuwuhao.fuwuhao.zhuguanid2 = null;
        }
        if(myApp.userfuwuhao.fuwuhao.dwcodepic!=null) {
            myApp.userfuwuhao.fuwuhao.dwcodepic.recycle();
            myApp.userfuwuhao.fuwuhao.dwcodepic = null;
        }
        if(myApp.userfuwuhao.fuwuhao.zhizhaopic!=null) {
            myApp.userfuwuhao.fuwuhao.zhizhaopic.recycle();
            myApp.userfuwuhao.fuwuhao.zhizhaopic = null;
        }
    }

}
