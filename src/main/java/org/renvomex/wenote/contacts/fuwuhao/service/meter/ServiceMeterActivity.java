/*
 * Runs a motion-meter screen: it loops a randomly chosen bundled video behind two boom menus and
 * turns menu taps into launches of the record, settings and tracking screens. onCreate registers
 * this activity on the shared App object and loads weight and stride from shared preferences,
 * falling back to defaults. onCreate then branches on whether App holds a service-info activity.
 * If not, it shows a mall icon gated by a flag character in App.bak. If so, it shows the avatar
 * and nickname of that activity's second user entry instead. Permission checks store a listener,
 * which runs at once when everything is granted or later from onPermissionsAllGranted.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.TextOutsideCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListenerAdapter;
import com.nightonke.boommenu.Util;

import java.util.List;
import java.util.Random;

import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.SharedPrefsUtil;
import org.renvomex.wenote.App;
import org.renvomex.wenote.FullScreenVideoView;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.service.UserInfo;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;
import org.renvomex.wenote.motion.tubu100mallActivity;

/**
 * Implements the EasyPermissions callbacks so that permission results requested in checkPermission
 * come back to this activity.
 */
public class ServiceMeterActivity extends Activity implements EasyPermissions.PermissionCallbacks{
    public App myApp;
    private FullScreenVideoView mVideoView;
    private BoomMenuButton bmb_run;
    private BoomMenuButton bmb;
    private LinearLayout titlebar;
    private ImageView titlebar_left;
    private TextView titlebar_title;
    /**
     * Stays 0 through the first onResume after onCreate, then becomes 1, so only later resumes
     * burst the run menu open.
     */
    private int firstin;
    public ImageView sports_gear;
    /**
     * Kept as strings because they are stored and read as strings in shared preferences.
     */
    public String weight;		//体重设置
    public String stride;		//步幅设置
    public double min_motion_distance;
    public boolean motion_distance_ok;

    /**
     * Writes under the same "weight" and "stride" keys that read_motion_setting reads, so a save
     * followed by a read round-trips the values.
     */
    public void save_motion_setting(){
        SharedPrefsUtil.putValue(this,"weight",weight);
        SharedPrefsUtil.putValue(this,"stride",stride);
    }

    /**
     * A null default marks a missing key; on a fresh install weight becomes "60" and stride
     * becomes "1.0".
     */
    public void read_motion_setting(){
        weight=SharedPrefsUtil.getValue(this,"weight",null);
        if (weight==null) weight="60";
        stride=SharedPrefsUtil.getValue(this,"stride",null);
        if (stride==null) stride="1.0";
    }

    public interface CheckPermListener { void superPermission();}
    /**
     * Held in a field because the listener may have to run later, after the asynchronous
     * permission dialog, not inside checkPermission.
     */
    private ServiceMeterActivity.CheckPermListener mListener; //权限检测回调函数定义
    /**
     * When every permission is already held, the listener runs synchronously; otherwise a request
     * goes out with code 123 and the resString text, and the listener waits for
     * onPermissionsAllGranted. Each call replaces the previously stored listener.
     */
    public void checkPermission(ServiceMeterActivity.CheckPermListener listener, int resString, String... mPerms){
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null) {
                mListener.superPermission();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123 , mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions, which reports back through the
        // PermissionCallbacks methods below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        // Guarded because checkPermission accepts a null listener.
        if (mListener != null) {
            mListener.superPermission();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On denial the stored listener is never run; the denied list goes to EasyPermissions with
        // the perm_tip message and setting/cancel labels.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(
                this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    private void playVideoView() {
        // nextInt(3)+1 yields 1 to 3; values 1 and 3 both select sports_sport6 and 2 selects
        // sports_sport3, so sport6 plays two times in three.
        int li=new Random().nextInt(3) + 1;
        if (li==1)
        mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sports_sport6));
        else
        if (li==2)
            mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sports_sport3));
            else
            mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.sports_sport6));

        mVideoView.start();
        // Restarting on completion makes the clip loop for as long as the screen is shown.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                /*播放完成后重新开始*/
                mVideoView.start();
            }
        });
    }

    @Override
    protected void onResume() {
        // Playback is rebuilt on every resume because onPause calls stopPlayback.
        playVideoView();
        // On the first resume (firstin 0) the run menu stays closed; after returning from another
        // screen it bursts open again.
        if (firstin!=0)
            bmb_run.boom();
        firstin=1;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the video whenever the screen leaves the foreground; onResume restarts it.
        mVideoView.stopPlayback();
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_meter);

        boolean tubu100_enabled;

        firstin=0;
        // Minimum recording distance, set here to 0.2.
        min_motion_distance=0.2;//最小记录距离
        mVideoView = (FullScreenVideoView) findViewById(R.id.videoView);
        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);
        //Set up title bar BoomMenuButton
        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        assert bmb != null;
        // Builder order fixes the click index: 0 is motion history and 1 is motion settings, as
        // mapped in changeBoomButtonTitlebar.
        bmb.setButtonEnum(ButtonEnum.Ham);
        HamButton.Builder builder;
        builder=new HamButton.Builder().normalImageRes(R.drawable.motion_meter).normalTextRes(R.string.meter_motion_history).subNormalTextRes(R.string.meter_motion_historysub).pieceColor(Color.WHITE);
        bmb.addBuilder(builder);
        builder = new HamButton.Builder().normalImageRes(R.drawable.motion_meter).normalTextRes(R.string.meter_motion_setting).subNormalTextRes(R.string.meter_motion_settingsub).pieceColor(Color.WHITE);
        bmb.addBuilder(builder);
        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButtonTitlebar(index);
            }
        });

        // Set Title bar left button on click listener
        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("GoogleService=", "你点击了标题栏左按钮");
                finish();
            }
        });

        myApp = (App) getApplication();
        // Stores this instance on the shared App object; onDestroy does not clear it.
        myApp.mServiceMeterActivity=this;
        read_motion_setting();
        playVideoView();

        // The App reference to the service-info activity chooses between the two header layouts.
        if (myApp.mServiceInfosActivity==null) {//在服务列表点击的服务号
            //取出运动模块图标的“使能”，就是之前存在bak的字符串里面
            sports_gear = (ImageView) findViewById(R.id.sports_gear);
            tubu100_enabled =false;
            // The flag is the second character of bak: "01" gives substring "1" and shows the
            // icon, while "1" (too short), "00" or null hide it.
            if (myApp.bak!=null)
                if ((myApp.bak.length()>1)&&(myApp.bak.substring(1,2).equals("1")))
                    tubu100_enabled =true;
            if (tubu100_enabled)
                sports_gear.setVisibility(View.VISIBLE);
            else
                sports_gear.setVisibility(View.GONE);
            sports_gear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shypermarket_ButtonDown();
                }
            });

        }
        else {//在服务界面点击的服务号
            sports_gear = (ImageView) findViewById(R.id.sports_gear);
            sports_gear.setVisibility(View.GONE);//隐藏“商城”图标
            LinearLayout beijiaoheadiconview = (LinearLayout) findViewById(R.id.beijiaoheadiconview);
            beijiaoheadiconview.setVisibility(View.VISIBLE);//显示头像和昵称
            //加载头像和昵称
            RoundCornerImageView beijiaoheadicon = (RoundCornerImageView) findViewById(R.id.beijiaoheadicon);
            // Reads index 1 of userifnos, so this branch needs that list to hold at least two
            // entries.
            UserInfo userifno1 = myApp.mServiceInfosActivity.userifnos.get(1);
            beijiaoheadicon.setImageBitmap(userifno1.headiconsmall);
            TextView beijiaonickname = (TextView) findViewById(R.id.beijiaonickname);
            beijiaonickname.setText(userifno1.nickname);
        }

        //Set up run BoomMenuButton
        bmb_run = (BoomMenuButton) findViewById(R.id.bmb_run);
        bmb_run.setDraggable(true);
        // Button order gives the indices used by changeBoomButton: 0 on foot, 1 ride, 2 run;
        // pieceColor(-1) is opaque white as an ARGB int.
        bmb_run.addBuilder(new TextOutsideCircleButton.Builder().normalImageRes(R.drawable.onfoot).normalTextRes(R.string.motion_onfoot).textSize(Util.px2sp(this,Util.dp2px(16))).pieceColor(-1));
        bmb_run.addBuilder(new TextOutsideCircleButton.Builder().normalImageRes(R.drawable.ride).normalTextRes(R.string.motion_ride).textSize(Util.px2sp(this,Util.dp2px(16))).pieceColor(-1));
        bmb_run.addBuilder(new TextOutsideCircleButton.Builder().normalImageRes(R.drawable.run_meter).normalTextRes(R.string.meter_motion_run).textSize(Util.px2sp(this,Util.dp2px(16))).pieceColor(-1));
        // One custom position per button in the same order: x at -110, 0 and 110 dp, all 100 dp
        // down, which lays the three buttons out in a row.
        bmb_run.getCustomButtonPlacePositions().add(new PointF(Util.dp2px(-110), Util.dp2px(100)));
        bmb_run.getCustomButtonPlacePositions().add(new PointF(Util.dp2px(0), Util.dp2px(100)));
        bmb_run.getCustomButtonPlacePositions().add(new PointF(Util.dp2px(110), Util.dp2px(100)));
            bmb_run.setOnBoomListener(new OnBoomListenerAdapter() {
                @Override
                public void onClicked(int index, BoomButton boomButton) {
                    super.onClicked(index, boomButton);
                    changeBoomButton(index);
                }
            });
    }

    public void displaymsg(String title,String message){
        // The positive button only logs, and the dialog has no other action.
        Dialog dialog=new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.w("displaymsg","按下sure键");
            }
        }).create();
        dialog.show();
    }

    private void shypermarket_ButtonDown(){
        Log.w("徒步100户外商城","徒步100户外商城");
        // Passed to the mall activity under the "url_type" extra.
        int url_type=3;
        Intent intent = new Intent();
        intent.putExtra("url_type",url_type);
        intent.setClass(ServiceMeterActivity.this, tubu100mallActivity.class);
        this.startActivity(intent);
    }

    private void Motion_record(){
        Log.w("运动记录","运动记录");
        Intent intent = new Intent();
        intent.setClass(ServiceMeterActivity.this, MeterMotionRecordActivity.class);
        this.startActivity(intent);
    }

    private void Motion_setting(){
        Log.w("运动设置","运动设置");
        Intent intent = new Intent();
        intent.setClass(ServiceMeterActivity.this, MeterMotionSettingActivity.class);
        this.startActivity(intent);
    }

    private void changeBoomButtonTitlebar(int index) {
        // Indices 0 and 1 open the record and settings screens; index 2 only logs.
        if (index==0) {//运动记录
            Log.w("bmb_run index = ", "" + index);
            Motion_record();
        }
        else
            if (index==1){//运动设置
                Log.w("bmb_run index = ", "" + index);
                Motion_setting();
            }
            else
                if (index==2){
                    Log.w("bmb_run index = ", "" + index);
                }
    }


    /**
     * Only the on-foot button passes isFoot true; ride and run both pass false and differ only in
     * the title string.
     */
    private void changeBoomButton(int index) {
        Log.w("bmb_run index = ", ""+index);
        if (index==0){
            Log.w("bmb_run index = ", "onfoot " + index);
            FootRide(true,getString(R.string.motion_onfoot));
        }
        else
            if (index==1){
                Log.w("bmb_run index = ", "ride " + index);
                FootRide(false,getString(R.string.motion_ride));
            }
            else
            if (index==2){
                Log.w("bmb_run index = ", "run " + index);
                FootRide(false,getString(R.string.meter_motion_run));
            }
    }

    private void FootRide(boolean isFoot,String title) {
        Log.w("运动", "运动");
        // The tracking screen receives the mode as the "isFoot" and "title" extras.
        Intent intent = new Intent();
        intent.putExtra("isFoot",isFoot);
        intent.putExtra("title",title);
        intent.setClass(ServiceMeterActivity.this, MeterFootRideActivity.class);
        this.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Only delegates to super; the video is already stopped in onPause.
        super.onDestroy();
    }

}
