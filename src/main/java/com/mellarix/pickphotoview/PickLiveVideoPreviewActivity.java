/*
 * Previews one picked video and returns the choice to PickPhotoActivity. The Photo and PickData
 * arrive as serializable intent extras. A Glide-loaded image of the file is shown until the centre
 * play button swaps it for the MNViderPlayer and starts playback. Tapping the preview frame, or
 * playback finishing, brings the still image back. Back, the toolbar's back icon, the select text
 * and the dialog button all close the screen through finishForResult, which returns the Photo with
 * a selected flag.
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

public class PickLiveVideoPreviewActivity extends Activity {

    private Photo path;
    private PickData pickData;
    private RequestManager manager;
    private RelativeLayout selectLayout;
    private TextView selectText;
    private MyToolbar myToolbar;
    private static final long kFixVideoSize = 15 * 1024 * 1024;
    private FrameLayout videopreview;
    public ImageView mImageView, mn_player_iv_play_center;
    public MNViderPlayer mnViderPlayer;
    /**
     * True while the toolbar and select bar are slid off screen. hideOrShowToolbar animates from
     * the current value and then flips it.
     */
    private boolean mIsHidden;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_live_video_preview);
        manager = Glide.with(this);
        // Both extras must be present, because pickData and path are dereferenced below without
        // null checks.
        pickData = (PickData) getIntent().getSerializableExtra("intent_pick_Data");
        path = (Photo) getIntent().getSerializableExtra("intent_img_path");
        selectLayout = (RelativeLayout) findViewById(R.id.select_layout);
        selectText = (TextView) findViewById(R.id.tv_pick_photo);
        videopreview = (FrameLayout) findViewById(R.id.videopreview);
        mImageView = (ImageView) this.findViewById(R.id.image);
        mn_player_iv_play_center= (ImageView) this.findViewById(R.id.mn_player_center);

        myToolbar = (MyToolbar) findViewById(R.id.toolbar);
        myToolbar.setBackgroundColor(pickData.getToolbarColor());
        myToolbar.setIconColor(pickData.getToolbarIconColor());
        myToolbar.setLeftIcon(R.mipmap.pick_ic_back);
        myToolbar.setPhotoDirName(getString(R.string.imagepicker_vpreview));
        myToolbar.setLeftLayoutOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishForResult(false);
            }
        });
        mnViderPlayer = (MNViderPlayer) findViewById(R.id.mn_videoplayer);
        // startListener must run before enable(), because it replaces the player's listener that
        // enable() acts on.
        startListener();
        mnViderPlayer.mOrientationListener.enable();
        Uri uri = Uri.parse("file://" + path.getPath());
        manager.load(uri)

                .dontAnimate()
                .crossFade()
                .into(mImageView);


        mn_player_iv_play_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.w("mn_player", "单击" + path.getPath());
                mImageView.setVisibility(View.GONE);
                mn_player_iv_play_center.setVisibility(View.GONE);
                mnViderPlayer.setVisibility(View.VISIBLE);
                initPlayer(path.getPath());
                mnViderPlayer.startVideo();
                // This forces the bars to hide: with the flag false, hideOrShowToolbar slides them
                // out and sets it to true.
                mIsHidden = false;
                hideOrShowToolbar();
            }
        });



        videopreview.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                // Stops playback and returns to the still image. The bars toggle, so after a play
                // tap they slide back in.
                mnViderPlayer.stopVideo();
                mnViderPlayer.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                mn_player_iv_play_center.setVisibility(View.VISIBLE);
                hideOrShowToolbar();
            }
        });


        selectText.setOnClickListener(selectClick);
    }

    private View.OnClickListener selectClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            select();
        }
    };

    public void select() {
        finishForResult(true);
    }


    /**
     * 弹出对话框提示用户
     */
    public void displaymsg(String title, String message) {
        // Confirming the dialog closes the screen with no selection.
        Dialog noti_dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishForResult(false);
                    }
                }).create();
        noti_dialog.show();
    }


    private void hideOrShowToolbar() {
        // When the flag is false, the toolbar moves up by its own height and the select bar moves
        // down by its own height. When it is true, both return to offset 0.
        myToolbar.animate().translationY(mIsHidden ? 0 : -myToolbar.getHeight()).setInterpolator(new DecelerateInterpolator(2)).start();
        selectLayout.animate().translationY(!mIsHidden ? selectLayout.getHeight() : 0).setInterpolator(new DecelerateInterpolator(2)).start();
        mIsHidden = !mIsHidden;
    }

    @Override
    public void onDestroy() {
        // The field is nulled after teardown, so the orientation callback's null check stops it
        // from touching a destroyed player.
        if (mnViderPlayer != null) {
            mnViderPlayer.destroyVideo();
            mnViderPlayer.mOrientationListener.disable();
            mnViderPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mnViderPlayer != null) {
            // Forwards the new configuration only while a player still exists.
            mnViderPlayer.onConfigurationChanged(newConfig);
        }
    }

    private final void startListener() {
        // Replaces the player's own orientation listener with one that hands screen orientation to
        // the sensor after a large enough turn.
        mnViderPlayer.mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {

                Log.w("rotation", rotation + "");
                if (mnViderPlayer != null) {
                    //记录设备开始自动旋转的第一个角度
                    if (mnViderPlayer.startRotation == -2) {
                        mnViderPlayer.startRotation = rotation;
                    }
                    //为了避免自动旋转的设备只旋转了一点点角度就切回来了,
                    int r = Math.abs(mnViderPlayer.startRotation - rotation);
                    // Folds the difference across the 0/360 wrap. For example, a start of 350 and
                    // a rotation of 10 give 340, which folds to 20, so no switch happens.
                    if (r > 180) {
                        r = 360 - r;
                    }
                    //当结束角度偏移量大于30度的时候,就进行切换
                    if (r > 30) {
                        //交由传感器决定屏幕方向
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        // The listener disables itself after switching, so the switch happens at
                        // most once per enable.
                        mnViderPlayer.mOrientationListener.disable();
                    }
                }
            }
        };
    }



    private void initPlayer(String url) {
        // Battery and network listening are turned on, but the network callbacks below do nothing.
        mnViderPlayer.setIsNeedBatteryListen(true);
        mnViderPlayer.setIsNeedNetChangeListen(true);
        mnViderPlayer.setDataSource(url, "标题");
        mnViderPlayer.setOnCompletionListener(new MNViderPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                Log.w("mnViderPlayer", "播放完成----");
                // On completion the still image and play button come back, but the bars stay where
                // they are.
                mnViderPlayer.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                mn_player_iv_play_center.setVisibility(View.VISIBLE);
            }
        });

        mnViderPlayer.setOnNetChangeListener(new MNViderPlayer.OnNetChangeListener() {
            @Override
            public void onWifi(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onMobile(MediaPlayer mediaPlayer) {

            }

            @Override
            public void onNoAvailable(MediaPlayer mediaPlayer) {

            }
        });


    }




    @Override
    public void onPause() {
        super.onPause();
        // This dereferences mnViderPlayer without a check. It is only nulled in onDestroy, which
        // comes after onPause.
        mnViderPlayer.pauseVideo();
    }

    @Override
    public void onBackPressed() {
        finishForResult(false);
    }

    private void finishForResult(boolean is_seltected) {
        Intent intent = new Intent();
        // setResult does not start PickPhotoActivity; the class only labels the returned intent.
        intent.setClass(PickLiveVideoPreviewActivity.this, PickPhotoActivity.class);
        // The flag is true only when the screen closes through select().
        intent.putExtra("intent_is_selected", is_seltected);
        intent.putExtra("intent_img_path", path);
        // The caller gets back the Photo it sent, under result code 30566.
        setResult(30566, intent);
        finish();
    }
}
