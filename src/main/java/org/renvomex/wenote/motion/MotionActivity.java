/*
 * Serves as the sports home screen: it loops a randomly chosen background clip, loads the stored
 * weight and stride, and builds two boom menus whose clicks start other activities. The title-bar
 * menu opens the record or settings screen, while the draggable run menu opens FootRideActivity
 * (with an isFoot flag for walking versus riding) or RunActivity. Runtime permission checks go
 * through EasyPermissions: checkPermission keeps the listener, and the callbacks below call it
 * once every permission is granted. onResume restarts the video and, on every resume after the
 * first, springs the run menu open.
 */
package org.renvomex.wenote.motion;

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

public class MotionActivity extends Activity implements EasyPermissions.PermissionCallbacks{
    private LinearLayout titlebar;
    private ImageView titlebar_left;
    private TextView titlebar_title;
    private BoomMenuButton bmb;
    private BoomMenuButton bmb_run;
    /**
     * Zero until the first onResume finishes, then 1, so onResume can tell the first showing from
     * a return to this screen.
     */
    private int firstin;
    public App myApp;

    public ImageView sports_gear;   //运动器材

    public double min_motion_distance;
    public boolean motion_distance_ok;

    public String weight ;          //体重
    public String stride;           //步幅
    private CheckPermListener mListener;

    /**
     * Writes both values as strings under the keys "weight" and "stride", which
     * read_motion_setting reads back.
     */
    public void save_motion_setting(){
        SharedPrefsUtil.putValue(this, "weight", weight);
        SharedPrefsUtil.putValue(this, "stride", stride);
    }
    /**
     * A missing key falls back to "60" for weight and "1.0" for stride, so neither field is null
     * after this call.
     */
    public void read_motion_setting(){
        weight=SharedPrefsUtil.getValue(this, "weight", null);
        if(weight==null )weight="60";
        stride=SharedPrefsUtil.getValue(this, "stride", null);
        if(stride==null)stride = "1.0";
    }

    /**
     * 检查运行时权限
     *
     * @param resString 说明权限用途的字符串
     * @param mPerms    申请的权限
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();//权限通过  处理自己的事
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passing this as the callback target lets EasyPermissions route the result to
        // onPermissionsAllGranted or onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        //用户授予了所有需要的权限
        if (mListener != null)
            mListener.superPermission();//权限通过  处理自己的事
    }
    /**
     * Gives the denied permissions, the perm_tip message and the setting/cancel labels to
     * EasyPermissions, with null in the fourth slot.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //当用户拒绝某些权限时的操作
        //弹出 dialog
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }
    public interface CheckPermListener {
        void superPermission();
    }
    private FullScreenVideoView mVideoView ;
    /**
     * Called from both onCreate and onResume; because onPause stops playback, each resume needs a
     * new URI and start.
     */
    private void playVideoView() {
        // 初始化视频文件
        int li=new Random().nextInt(3)+1;
        if(li==1){
            mVideoView.setVideoURI(Uri.parse("android.resource://"+ getPackageName() +"/" + R.raw.sports_sport6));
        }else if(li==2){
            mVideoView.setVideoURI(Uri.parse("android.resource://"+ getPackageName() +"/" + R.raw.sports_sport3));
        }else {
            mVideoView.setVideoURI(Uri.parse("android.resource://"+ getPackageName() +"/" + R.raw.sports_sport6));
        }
        mVideoView.start();

        // Starting the view again when the clip ends makes the background video loop.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoView.start();
            }
        });
    }
    @Override
    protected  void onResume(){
        playVideoView();
        // On the first onResume right after onCreate, firstin is 0, so the menu stays closed.
        // After the user comes back from an activity this screen started, firstin is 1 and the run
        // menu opens right away.
        if(firstin!=0){
            bmb_run.boom();
        }
        firstin=1;
        super.onResume();
    }
    @Override
    protected void onPause() {
        // 停止播放
        mVideoView.stopPlayback();
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion);
        firstin=0;
        min_motion_distance=0.2;      //定位距离（激活）0.2公里
        mVideoView = (FullScreenVideoView) findViewById(R.id.videoView);

        titlebar=(LinearLayout)this.findViewById(R.id.titlebar) ;
        titlebar_left=(ImageView)this.findViewById(R.id.titlebar_left) ;
        titlebar_title=(TextView)this.findViewById(R.id.titlebar_title) ;

        // Two Ham buttons are added in order, so click index 0 is the history entry and index 1 is
        // the settings entry, as changeBoomButtonTitlebar expects.
        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        assert bmb != null;
        bmb.setButtonEnum(ButtonEnum.Ham);
        HamButton.Builder  builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)     //设置 bmb 正常状态按钮图片
                .normalTextRes(R.string.motion_history)                 //设置文字
                .subNormalTextRes(R.string.motion_historysub)
                .pieceColor(Color.WHITE);           //设置 bomb按钮放开时的颜色
        bmb.addBuilder(builder);

        builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion)     //设置 bmb 正常状态按钮图片
                .normalTextRes(R.string.motion_setting)                 //设置文字
                .subNormalTextRes(R.string.motion_settingsub)
                .pieceColor(Color.WHITE);           //设置 bomb按钮放开时的颜色
        bmb.addBuilder(builder);

        bmb.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButtonTitlebar(index);
            }
        });

        titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("GoogleService=", "你点击了标题栏左按钮");
                finish();
            }
        });

        // Puts this instance in the App object's mMotionActivity field, where code holding the App
        // can reach it.
        myApp = (App) getApplication();
        myApp.mMotionActivity=this;

        read_motion_setting();      //读取体重和步幅
        playVideoView();            //播放顶部视频
        sports_gear=(ImageView) this.findViewById(R.id.sports_gear);
        boolean tubu100_enabled=false;

        // The length check keeps substring(1, 2) in range, and the test reads only the second
        // character. For example, "01" shows the gear, while "0", "10" or null hide it.
        if(myApp.bak!=null && myApp.bak.length()>1 && myApp.bak.substring(1, 2).equals("1")){     //有无权限
            tubu100_enabled=true;
        }
        if(tubu100_enabled){
            sports_gear.setVisibility(View.VISIBLE);
        }else {
            sports_gear.setVisibility(View.GONE);
        }
        // Clicking the gear image opens the mall screen through shypermarket_ButtonDown.
        sports_gear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shypermarket_ButtonDown();
            }
        });

        //bmb_run
        bmb_run = (BoomMenuButton) this.findViewById(R.id.bmb_run);
        //可拖动
        bmb_run.setDraggable(true);
        // Util.dp2px(16) turns 16 dp into pixels and px2sp turns that back into sp, so the label
        // size is the sp value that matches 16 dp on this screen.
        TextOutsideCircleButton.Builder builder_run = new TextOutsideCircleButton.Builder()
                .normalImageRes(R.drawable.onfoot)
                .normalTextRes(R.string.motion_onfoot)
                .textSize(Util.px2sp(this, Util.dp2px(16)))
                .pieceColor(Color.WHITE);
        bmb_run.addBuilder(builder_run);

        builder_run = new TextOutsideCircleButton.Builder()
                .normalImageRes(R.drawable.ride)
                .normalTextRes(R.string.motion_ride)
                .textSize(Util.px2sp(this, Util.dp2px(16)))
                .pieceColor(Color.WHITE);
        bmb_run.addBuilder(builder_run);

        builder_run = new TextOutsideCircleButton.Builder()
                .normalImageRes(R.drawable.run)
                .normalTextRes(R.string.motion_run)
                .textSize(Util.px2sp(this, Util.dp2px(16)))
                .pieceColor(Color.WHITE);
        bmb_run.addBuilder(builder_run);

        // One custom position is added per builder, in the order the builders were added: on foot
        // at x -110 dp, ride at 0, run at 110 dp, all at y 100 dp. The number of positions should
        // match the three builders above.
        bmb_run.getCustomButtonPlacePositions().add(new PointF(Util.dp2px(-110),Util.dp2px(100)));
        bmb_run.getCustomButtonPlacePositions().add(new PointF(Util.dp2px(0),Util.dp2px(100)));
        bmb_run.getCustomButtonPlacePositions().add(new PointF(Util.dp2px(110),Util.dp2px(100)));

        bmb_run.setOnBoomListener(new OnBoomListenerAdapter() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                super.onClicked(index, boomButton);
                changeBoomButton(index);
            }
        });
        //bmb_run initialization complete

    }

    /**
     * Shows a one-button alert with the given title and message; the sure button only logs.
     */
    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Log.w("displaymsg", "按下sure键");
                    }
                })
                .create();
        dialog.show();
    }
    /**
     * Sends the integer extra url_type = 3 to tubu100mallActivity.
     */
    private void shypermarket_ButtonDown(){
        Log.w("徒步100户外商城","徒步100户外商城");
        Intent intent = new Intent();
        int url_tag=3;
        intent.putExtra("url_type", url_tag);
        intent.setClass(this,tubu100mallActivity.class);
        startActivity(intent);
    }
    private void Motion_record(){
        Log.w("运动记录","运动记录");
        Intent intent = new Intent();
        intent.setClass(this,MotionRecordActivity.class);
        startActivity(intent);
    }
    private void Motion_setting(){
        Log.w("运动设置","运动设置");
        Intent intent = new Intent();
        intent.setClass(this,MotionSettingActivity.class);
        startActivity(intent);
    }
    /**
     * Indexes follow the order of the Ham builders in onCreate: 0 opens the motion record screen
     * and 1 opens motion settings.
     */
    private void changeBoomButtonTitlebar(int index) {
        if (index == 0) {
            Log.w("bmb_run index = ", ""+index);
            Motion_record();
        } else if (index == 1) {
            Log.w("bmb_run index = ", ""+index);
            Motion_setting();
        } else if (index == 2) {
            Log.w("bmb_run index = ", ""+index);
        }
    }
    /**
     * Indexes follow the order of the run-menu builders: 0 is on foot and 1 is ride, both sent to
     * FootRideActivity and told apart by isFoot; 2 is run, sent to RunActivity. Each gets the
     * matching string resource as its title.
     */
    private void changeBoomButton(int index) {
        Log.w("bmb_run index = ", ""+index);
        if (index == 0) {
            Log.w("bmb_run index = ", "onfoot "+index);
            FootRide(true,getString(R.string.motion_onfoot));
        } else if (index == 1) {
            Log.w("bmb_run index = ", "ride "+index);
            FootRide(false,getString(R.string.motion_ride));
        } else if (index == 2) {
            Log.w("bmb_run index = ", "run "+index);
            Run(getString(R.string.motion_run));
        }
    }
    /**
     * The receiving activity gets the boolean extra "isFoot" (true for walking, false for riding)
     * and a "title" string extra.
     */
    private void FootRide(boolean isFoot,String title){
        Log.w("运动","运动");
        Intent intent = new Intent();
        intent.putExtra("isFoot", isFoot);
        intent.putExtra("title", title);
        intent.setClass(this, FootRideActivity.class);
        startActivity(intent);
    }
    private void Run(String title){
        Log.w("运动","运动");
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.setClass(this, RunActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
