/*
 * Shows one picked video as a thumbnail with a centre play button, plays it in an MNViderPlayer
 * when tapped, and hands the user's decision back to the caller. onCreate reads the PickData
 * styling and the Photo from the intent, then wires the toolbar, thumbnail, player and select
 * button. It also installs an orientation listener that unlocks sensor rotation once the device
 * turns far enough. Tapping play hides the thumbnail and slides the bars away; tapping the preview
 * frame or reaching the end of playback brings the thumbnail back. Back, the toolbar arrow, the
 * size dialog and a successful select all finish through finishForResult.
 */
package com.mellarix.pickphotoview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.maning.mnvideoplayerlibrary.player.MNViderPlayer;
import com.mellarix.pickphotoview.model.Photo;
import com.mellarix.pickphotoview.model.PickData;
import com.mellarix.pickphotoview.widget.MyToolbar;

import org.videolan.libvlc.media.MediaPlayer;

/**
 * 视频预览
 */
// Preview of a video
public class PickVideoPreviewActivity extends Activity {

    private Photo path;
    public ImageView mImageView;
    public ImageView mn_player_iv_play_center;
    public MNViderPlayer mnViderPlayer;

    private FrameLayout videopreview;

    private RelativeLayout selectLayout;
    private TextView selectText;
    private MyToolbar myToolbar;
    private PickData pickData;
    private RequestManager manager;
    /**
     * True while the toolbar and select bar are slid off screen; starts false, so the first toggle
     * hides them.
     */
    private boolean mIsHidden;

    /**
     * 15 * 1024 * 1024 = 15,728,640, compared against Photo.getSize() in select(); the test is
     * strictly greater, so a file of exactly this size still passes.
     */
    private static final long kFixVideoSize = 15 * 1024 * 1024;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_video_preview);

        manager = Glide.with(this);

        pickData = (PickData) this.getIntent().getSerializableExtra("intent_pick_Data");
        path = (Photo) getIntent().getSerializableExtra("intent_img_path");

        selectLayout = (RelativeLayout)findViewById(R.id.select_layout);
        selectText = (TextView) findViewById(R.id.tv_pick_photo);

        videopreview = (FrameLayout) findViewById(R.id.videopreview);
        mImageView = (ImageView) findViewById(R.id.image);
        mn_player_iv_play_center = (ImageView) findViewById(R.id.mn_player_center);

        myToolbar = (MyToolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(pickData.getToolbarColor());
        myToolbar.setIconColor(pickData.getToolbarIconColor());
        myToolbar.setLeftIcon(R.mipmap.pick_ic_back);
        myToolbar.setPhotoDirName(getString(R.string.imagepicker_vpreview));
        myToolbar.setLeftLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishForResult(false);
            }
        });

        mnViderPlayer = (MNViderPlayer) findViewById(R.id.mn_videoplayer);
        // Must run before enable() below, because it replaces the player's mOrientationListener
        // with this activity's own; enabling first would switch on the player's listener instead.
        startListener();
        //启动屏幕方向感应器
        mnViderPlayer.mOrientationListener.enable();

        manager.load(Uri.parse("file://" +path.getPath())).dontAnimate().crossFade().into(mImageView);

        mn_player_iv_play_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.w("mn_player", "单击" + PickVideoPreviewActivity.this.path.getPath());
                mImageView.setVisibility(View.GONE);
                mn_player_iv_play_center.setVisibility(View.GONE);
                mnViderPlayer.setVisibility(View.VISIBLE);
                initPlayer(PickVideoPreviewActivity.this.path.getPath());
                mnViderPlayer.startVideo();
                // Forcing the flag to false makes the following toggle always slide the bars away,
                // whatever state they were in before.
                mIsHidden = false;
                hideOrShowToolbar();
            }
        });

        videopreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mnViderPlayer.stopVideo();
                mnViderPlayer.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                mn_player_iv_play_center.setVisibility(View.VISIBLE);
                // No reset here, so bars hidden by play come back; a tap while they are already
                // visible hides them instead.
                hideOrShowToolbar();
            }
        });

        selectText.setOnClickListener(selectClick);
    }

    // 选中视频的监听
    // Listening for the selected video
    private View.OnClickListener selectClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            select();
        }
    };

    public void select() {
        // Oversized videos show a notice rather than being returned as selected.
        if (path.getSize() > kFixVideoSize) {
            String title = getString(R.string.notice);
            String msg = getString(R.string.imagepicker_videotoobig);
            displaymsg(title, msg);
        } else {
            finishForResult(true);
        }
    }

    /**
     * 视频太大的错误提示
     */
    // Error message for video too large
    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the notice closes the preview with the video
                                // unselected.
                                finishForResult(false);
                            }
                        }).create();
        dialog.show();
    }

    private void hideOrShowToolbar() {
        myToolbar.animate()
                .translationY(mIsHidden ? 0 : -myToolbar.getHeight())
                .setInterpolator(new DecelerateInterpolator(2))
                .start();

        selectLayout.animate()
                .translationY(mIsHidden ? 0 : selectLayout.getHeight())
                .setInterpolator(new DecelerateInterpolator(2))
                .start();

        // Flipped after both animations are started, since their targets read the old value.
        mIsHidden = !mIsHidden;
    }

    @Override
    public void onDestroy() {
        if (mnViderPlayer != null) {
            mnViderPlayer.destroyVideo();
            // The listener is disabled before the player reference is cleared; the null check
            // inside the listener covers any event that still arrives.
            mnViderPlayer.mOrientationListener.disable();
            mnViderPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mnViderPlayer != null){
            mnViderPlayer.onConfigurationChanged(newConfig);
        }
    }

    private final void startListener() {
        mnViderPlayer.mOrientationListener  = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                Log.w("rotation", "" + rotation);
                if(mnViderPlayer == null){
                    return;
                }
                //初始化为-2，代表首次使用，然后赋值为此次的rotation，后面可以与startRotation差值计算小幅度改变
                if (mnViderPlayer.startRotation == -2) {
                    mnViderPlayer.startRotation = rotation;
                }
                // The difference is folded onto the shorter arc: baseline 350 and reading 10 give
                // 340, folded to 20, which does not unlock rotation; baseline 0 and reading 90
                // give 90, which does.
                int r = Math.abs(mnViderPlayer.startRotation - rotation);
                if (r > 180) {
                    r = 360 - r;
                }
                if (r > 30) {
                    //横竖屏转换
                    PickVideoPreviewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    // One-shot: once rotation is handed to the sensor, the listener stops, and the
                    // baseline is not reset.
                    mnViderPlayer.mOrientationListener.disable();
                }
            }
        };
    }

    //播放器初始化
    private void initPlayer(String path) {
        //设置是否需要电池监听
        mnViderPlayer.setIsNeedBatteryListen(true);
        //设置当网络改变的时候是否需要回调监听
        mnViderPlayer.setIsNeedNetChangeListen(true);
        //准备播放
        mnViderPlayer.setDataSource(path, "标题");
        //播放完成监听
        mnViderPlayer.setOnCompletionListener(new MNViderPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.w("mnViderPlayer", "播放完成----");
                // Completion restores the thumbnail and play button but does not toggle the bars,
                // so they stay hidden until the preview frame is tapped.
                mnViderPlayer.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                mn_player_iv_play_center.setVisibility(View.VISIBLE);
            }
        });
        //监听网络变化后的回调
        mnViderPlayer.setOnNetChangeListener(new MNViderPlayer.OnNetChangeListener() {
            // Network callbacks are required by the interface, but every one of them is left
            // empty.
            @Override
            public void onWifi(MediaPlayer mp) {
            }
            @Override
            public void onMobile(MediaPlayer mp) {
            }
            @Override
            public void onNoAvailable(MediaPlayer mp) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused whenever the activity leaves the foreground, so it does not keep
        // running in the background.
        mnViderPlayer.pauseVideo();
    }

    @Override
    public void onBackPressed(){
        finishForResult(false);
    }

    private void finishForResult(boolean is_seltected){
        Intent i = new Intent();
        i.setClass(PickVideoPreviewActivity.this, PickPhotoActivity.class);
        i.putExtra("intent_is_selected", is_seltected);
        // The Photo read in onCreate is returned unchanged, so the caller can match the result to
        // the video it opened.
        i.putExtra("intent_img_path", path);
        // The same result code is used for both outcomes; only the "intent_is_selected" extra
        // tells selection from cancellation.
        setResult(30566, i);
        finish();
    }


}
