/*
 * Plays one media source passed in by intent (a local file, a video link or an rtsp address) in an
 * MNViderPlayer view with a title bar above it. onCreate sets up the player and hands initPlayer
 * to a background thread after a 100 ms pause. For non-rtsp sources it also starts a 100 ms timer
 * that polls until the player's mediaPlayer exists and then starts playback. Every exit goes
 * through rightbuttonpress: the back key, the title bar's left button, playback completion and the
 * local FinishActivity broadcast. Other local broadcasts and rotation changes show or hide the
 * title bar.
 */
package org.renvomex.wenote.chat.chathttp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import com.maning.mnvideoplayerlibrary.player.MNViderPlayer;

import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.videolan.libvlc.media.MediaPlayer;

// VLC播放本地文件、视频链接和rtsp地址
public class PlayVideoFilePushMediaActivity extends FragmentActivity {
    public Context mcontext;
    public CustomTitleBar titlebar;
    public App myApp;

    public MNViderPlayer mn_videoplayer;
    public String mUrl,mtitle;
    /**
     * True when mUrl starts with the lower-case prefix "rtsp". It is copied into the player, it
     * lets rightbuttonpress exit without waiting for can_exit, and it skips the start-polling
     * timer.
     */
    public boolean isrtsp;

    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);

            rightbuttonpress();
        }
    };

    private BroadcastReceiver showtitlebar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);

            titlebar.setVisibility(View.VISIBLE);
        }
    };

    /**
     * INVISIBLE rather than GONE keeps the title bar's space in the layout, so the player view is
     * not resized when the bar hides.
     */
    private BroadcastReceiver hidetitlebar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);

            titlebar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Because | binds tighter than &&, the test reads player != null && (can_exit | isrtsp). An
     * rtsp stream may always leave, while other sources leave only once the player has set
     * can_exit. Otherwise the call is ignored and the screen stays open.
     */
    public void rightbuttonpress(){
        Log.w("right","rightbuttonpress");
        if(mn_videoplayer != null && mn_videoplayer.can_exit | isrtsp){
            Log.w("PlayMedia","PlayMedia 4");

            // The start timer asks the player on its own thread: it stops before the player goes.
            if (playvideotimer != null) {
                playvideotimer.cancel();
            }
            if (mn_videoplayer != null) {
                // The orientation listener is disabled too, so it stops changing the requested
                // orientation of a closing activity. Nulling the field makes onDestroy skip a
                // second destroyVideo.
                mn_videoplayer.destroyVideo();
                mn_videoplayer.mOrientationListener.disable();
                mn_videoplayer = null;
            }
            Log.w("PlayMedia","PlayMedia 5");
            finish();
            Log.w("PlayMedia","PlayMedia 6");
        }
    }

    @Override
    public void onBackPressed(){
        rightbuttonpress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_media);
        mcontext = this;

        Intent intent = getIntent();
        mtitle = intent.getStringExtra("mtitle");
        mUrl = intent.getStringExtra("mUrl");
        if(mUrl.substring(0,4).equals("rtsp")) {isrtsp = true;}
        else{isrtsp = false;}

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
        titlebar.setTitleText(mtitle);
        titlebar.setRightTextVisible(false);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                titlebar.mLeftImageView.setEnabled(false);

                rightbuttonpress();
            }

            @Override
            public void onRightClickListener() {

            }
        });
        myApp = (App) getApplication();

        mn_videoplayer = (MNViderPlayer) findViewById(R.id.mn_videoplayer);
        mn_videoplayer.context = this;
        mn_videoplayer.activity = this;

        mn_videoplayer.isrtsp = isrtsp;
        mn_videoplayer.videoPath = mUrl;
        mn_videoplayer.videoTitle = mtitle;
        mn_videoplayer.init_Subtitle();
        mn_videoplayer.setVideoTitle(mtitle);

        // startListener assigns mOrientationListener, so it must run before the enable() call on
        // the next line.
        startListener();
        mn_videoplayer.mOrientationListener.enable();

        // 延迟100毫秒后在新线程中初始化播放器
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(100);
                    initPlayer(mUrl);
                }catch (Exception e){
                }
            }
        }.start();

        if(!isrtsp) {
            start_playvideo_thread();
        }

        // 注册本地广播
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,
                new IntentFilter("FinishActivity"));
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(showtitlebar,
                new IntentFilter("showtitlebar"));
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(hidetitlebar,
                new IntentFilter("hidetitlebar"));

    }

    private Timer playvideotimer;
    private TimerTask playvideotask;
    /**
     * Any earlier timer and task are cancelled before new ones are scheduled, so at most one
     * poller from this activity runs. With delay 0 and period 100 ms, playvideo_thread is called
     * on the Timer's own thread at once and then every 100 ms.
     */
    public void start_playvideo_thread(){
        if (playvideotimer != null) {
            playvideotimer.cancel();
            playvideotimer = null;
        }
        if (playvideotask != null) {
            playvideotask.cancel();
            playvideotask = null;
        }
        playvideotimer = new Timer();
        playvideotask = new TimerTask() {
            @Override
            public void run() {
                playvideo_thread();
            }
        };
        long delay = 0; // 延迟
        long intevalPeriod = 100; // 重复间隔 ms
        // schedules the task to be run in an interval
        playvideotimer.schedule(playvideotask, delay, intevalPeriod);
    }

    /**
     * Runs on the Timer thread. While mediaPlayer is null it returns and waits for the next tick.
     * Once the background initPlayer has produced it, the timer cancels itself and startVideo is
     * called from this thread. For example, a player ready at about 250 ms is started on the tick
     * at 300 ms.
     */
    public void playvideo_thread(){
        if(mn_videoplayer.mediaPlayer != null) {
            if (playvideotimer != null) {
                playvideotimer.cancel();
                playvideotimer = null;
            }
            if (playvideotask != null) {
                playvideotask.cancel();
                playvideotask = null;
            }

            mn_videoplayer.startVideo();
        }
    }

    /**
     * Completion is routed to rightbuttonpress, so the screen closes when playback ends, subject
     * to that method's exit test. The network callbacks are left empty, and path and title reach
     * the player last, through setDataSource.
     */
    private void initPlayer(final String path) {
        //设置是否需要获取电池状态监听
        mn_videoplayer.setIsNeedBatteryListen(true);
        //设置是否需要获取网络监听
        mn_videoplayer.setIsNeedNetChangeListen(true);
        //设置监听
        mn_videoplayer.setOnCompletionListener(new MNViderPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.w("mnViderPlayer", "播放完成----");

                rightbuttonpress();
            }
        });

        mn_videoplayer.setOnNetChangeListener(new MNViderPlayer.OnNetChangeListener() {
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

        mn_videoplayer.setDataSource(path,mtitle);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mn_videoplayer != null) {
            mn_videoplayer.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mirrors the cleanup in rightbuttonpress. After that method has run, the player is already
     * null, so only the timer cancel and the removal of the three receivers registered in onCreate
     * happen here.
     */
    @Override
    public void onDestroy() {
        // The start timer asks the player on its own thread: it stops before the player goes.
        if (playvideotimer != null) {
            playvideotimer.cancel();
        }
        if(mn_videoplayer != null) {
            mn_videoplayer.destroyVideo();
            mn_videoplayer.mOrientationListener.disable();
            mn_videoplayer = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(FinishActivity); //取消注册
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showtitlebar);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hidetitlebar);
        super.onDestroy();
    }

    /**
     * 在AndroidManifest.xml中设置
     * android:configChanges="orientation|screenSize"
     * 属性来指定，否则会重新走生命周期
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mn_videoplayer != null) {
            if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                titlebar.setVisibility(View.VISIBLE);
            } else {
                titlebar.setVisibility(View.INVISIBLE);
            }
            mn_videoplayer.onConfigurationChanged(newConfig);
        }
    }

    /**
     * startRotation == -2 marks that no reading has been taken yet, and the first callback records
     * one. The difference is folded into 0 to 180 degrees. Start 350 and now 10 gives 340, folded
     * to 20, so nothing happens. Start 0 and now 45 gives 45, which is over 30, so the activity
     * switches to sensor-driven orientation and the listener disables itself, acting at most once
     * per enable.
     */
    private final void startListener() {
        mn_videoplayer.mOrientationListener = new OrientationEventListener(PlayVideoFilePushMediaActivity.this){
            @Override
            public void onOrientationChanged(int rotation) {
                Log.w("rotation", "" + rotation);
                if (mn_videoplayer != null) {
                    if (mn_videoplayer.startRotation == -2) {
                        mn_videoplayer.startRotation = rotation;
                    }

                    int abs = Math.abs(mn_videoplayer.startRotation - rotation);
                    abs = Math.abs(abs > 180 ? 360 - abs : abs);
                    if (abs > 30) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //跟随传感器方向
                        mn_videoplayer.mOrientationListener.disable();
                    }
                }
            }
        };
    }
}
