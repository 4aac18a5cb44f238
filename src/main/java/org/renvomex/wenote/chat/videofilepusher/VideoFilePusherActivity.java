/*
 * Plays a local video file in an embedded player while native code pushes the same file to a live
 * server, and posts the stream's start and stop into the chat. onCreate asks an HTTP endpoint for
 * a server base, then create_url derives per-session .sdp, .livemp4 and .stop addresses from it.
 * PushThread hands the file and the .sdp address to native push, and send_start_live_msg posts the
 * .livemp4 address. A 100 ms timer polls until the player has a media player, then starts
 * playback. Every exit (back, left title button, end dialog) goes through rightbuttonpress, while
 * the right title button binds a floating window service and moves the task to the back.
 */
package org.renvomex.wenote.chat.videofilepusher;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.maning.mnvideoplayerlibrary.player.MNViderPlayer;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.MD5;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.videolan.libvlc.media.MediaPlayer;

public class VideoFilePusherActivity extends Activity {
    /**
     * Request code for the overlay settings screen; onActivityResult only forwards to super, so
     * the result is never checked here.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 100;
    public MNViderPlayer mn_videoplayer;
    public CustomTitleBar titlebar;
    /**
     * Path of the video file taken from the launching intent's "mUrl" extra; used both as the
     * player's data source and as the file argument to native push.
     */
    public String mUrl;
    public String mtitle;
    private KProgressHUD hud;
    public App myApp;
    /**
     * These three addresses are set only in create_url, so they stay null until the server reply
     * arrives.
     */
    private String liveurl;
    private String livemp4url;
    private String stopliveurl;
    private Context context;
    /**
     * True between show_mini_view and onRestart; push_end uses it to hold back the end dialog
     * while the activity is in the background.
     */
    private boolean is_mini_status;
    /**
     * JPEG bytes built 100 ms after onCreate and sent as the stop message's icon by
     * send_stop_live_msg.
     */
    public byte[] livestopheadicon;
    /**
     * Set by push_end and rightbuttonpress; onRestart checks it to show the end dialog once the
     * user comes back.
     */
    private boolean islive_end;
    private Timer playvideotimer;
    private TimerTask playvideotask;
    /**
     * 0 from onCreate, 1 once exit starts in rightbuttonpress; read through get_isexit.
     */
    public int isexit;
    /**
     * Guards send_start_live_msg so the start message goes out once per create_url.
     */
    private boolean livemsgAlreadySend;

    static {
        // Static initialiser, so the library behind push and stringFromJNI is loaded before any
        // instance exists.
        System.loadLibrary("native-lib");
    }

    private void mini_button_press() {
        // Up to API 22 the overlay permission needs no runtime check, and Settings.canDrawOverlays
        // only exists from API 23.
        if(Build.VERSION.SDK_INT<=22)
        {
            show_mini_view();
        }
        else{

            if(!Settings.canDrawOverlays(this))
            {
                // Without the permission the mini window is not shown; since onActivityResult does
                // nothing, the user must press the button again after granting it.
                showDialog();
            }
            else{
                show_mini_view();
            }
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.callvideo_open_floating_window_permissions));
        builder.setPositiveButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // From 8.0 the intent has no package data and opens the general overlay
                        // list; on 6.0 to 7.x the package: URI opens this app's own page.
                        // showDialog is only reached above API 22, so one branch always applies.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //6.0-8.0
                            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ServiceConnection mAudioServiceConnection ;

    private void show_mini_view() {
        // Kept in a field so onRestart can unbind it when the user returns.
        mAudioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Cast the IBinder and get the floating window service instance
                FloatVideoFilePushWindowService.MyBinder binder = (FloatVideoFilePushWindowService.MyBinder) service;
                // The returned service is discarded; the binding with BIND_AUTO_CREATE is what
                // brings the service up.
                binder.getService();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // Sends the whole task to the background; the activity is stopped, not destroyed, so
        // returning goes through onRestart.
        moveTaskToBack(true);
        Intent intent = new Intent(this ,FloatVideoFilePushWindowService.class);
        bindService(intent,mAudioServiceConnection, Context.BIND_AUTO_CREATE);
        is_mini_status = true;
    }

    /**
     * Common exit path. It does nothing when the player is already null, so a repeated press after
     * teardown is a no-op.
     */
    public void rightbuttonpress()
    {
        Log.w("right", "rightbuttonpress");
        if(mn_videoplayer!=null)
        {
            // While the player's can_exit flag is false, back presses and title-bar presses are
            // ignored.
            if(mn_videoplayer.can_exit==false)
            {
                return;
            }
            Log.w("PlayMedia", "PlayMedia 4");
            // The start timer asks the player on its own thread: it stops before the player goes.
            Timer timer = playvideotimer;
            if (timer != null) {
                timer.cancel();
            }
            if(mn_videoplayer!=null) {
                mn_videoplayer.destroyVideo();
                mn_videoplayer.mOrientationListener.disable();
                mn_videoplayer=null;
            }

            // The flags are set before the stop message so that anything reading isexit or
            // islive_end from here on sees the session as over.
            isexit=1;
            islive_end=true;
            send_stop_live_msg();

            Log.w("PlayMedia", "PlayMedia 5");
            // finish is posted 200 ms later rather than called directly; because mn_videoplayer is
            // already null, onDestroy then only cancels the timer and unregisters receivers.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },200);
            Log.w("PlayMedia", "PlayMedia 6");
        }
    }
    @Override
    public void onBackPressed() {
        rightbuttonpress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState );
        setContentView(R.layout.activity_video_file_pusher);
        myApp=((App)this.getApplication() );
        context = this;

        mtitle=getString(R.string.livevideo);

        is_mini_status=false;
        islive_end=false;

        titlebar=(CustomTitleBar)findViewById(R.id.id_ctb_detail);
        titlebar.setTitleText(mtitle);
        titlebar.setRightTextVisible(false);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // The left button is disabled first so a second tap cannot start exit again while
                // the first is running.
                titlebar.mLeftImageView.setEnabled(false);
                rightbuttonpress();
            }
            @Override
            public void onRightClickListener() {
                mini_button_press();
            }
        });


        // The native string is only logged.
        String str = stringFromJNI();
        Log.w("native-lib", str);

        mUrl = getIntent().getStringExtra("mUrl");
        Log.w("native-lib filename=", mUrl);

        isexit=0;
        // Starts the asynchronous server request; its reply arrives later on the main thread and
        // only then starts the push.
        download_live_fwq();

        Handler handler = new Handler();
        // JPEG has no alpha channel, so the drawable is first flattened onto a solid light grey,
        // then compressed at quality 50.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream streamsmall = new ByteArrayOutputStream();
                Bitmap btsmall =  drawBg4Bitmap(Color.parseColor("#D1D1D1"),BitmapFactory.decodeResource(getResources(), R.drawable.morekb_live));
                btsmall.compress(Bitmap.CompressFormat.JPEG, 50, streamsmall);
                livestopheadicon= streamsmall.toByteArray();
            }
        },100);

        // The player's fields must be filled before init_Subtitle and before initPlayer calls
        // setDataSource. isrtsp is false because the source is a local file.
        mn_videoplayer=(MNViderPlayer) findViewById(R.id.mn_videoplayer);
        mn_videoplayer.context=this;
        mn_videoplayer.activity=this;
        mn_videoplayer.isrtsp=false;
        mn_videoplayer.videoPath=mUrl;
        mn_videoplayer.videoTitle =mtitle;
        mn_videoplayer.init_Subtitle();
        mn_videoplayer.setVideoTitle(mtitle);


        // startListener creates the listener object that the next line enables, so the two must
        // run in this order.
        startListener();
        mn_videoplayer.mOrientationListener.enable();

        // initPlayer runs on a plain thread after a 100 ms sleep, and any exception it throws is
        // caught and dropped silently.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(100);
                    initPlayer(mUrl);
                } catch (Exception e) {
                }
            }
        }.start();

        // Playback is not started here; the timer waits until the player has a media player.
        start_playvideo_thread();

        // All three receivers are local broadcasts and are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));
        LocalBroadcastManager.getInstance(context).registerReceiver(showtitlebar, new IntentFilter("showtitlebar"));
        LocalBroadcastManager.getInstance(context).registerReceiver(hidetitlebar, new IntentFilter("hidetitlebar"));
    }


    /**
     * Cancels any earlier timer and task first so only one poller ever runs, then polls every 100
     * ms starting at once on the timer's own thread.
     */
    public void start_playvideo_thread()
    {
        if (playvideotimer != null){
            playvideotimer.cancel();
            playvideotimer = null;
        }
        if (playvideotask != null){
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
        playvideotimer.schedule(playvideotask,0,100);
    }

    /**
     * Runs on the timer thread. It reads the field once into a local because rightbuttonpress or
     * onDestroy can null it meanwhile. For example, if mediaPlayer appears after 350 ms, the ticks
     * at 0, 100, 200 and 300 ms do nothing and the 400 ms tick starts the video.
     */
    public void playvideo_thread()
    {
        MNViderPlayer player = mn_videoplayer;
        if(player!=null && player.mediaPlayer!=null)
        {
            // The timer cancels itself from inside its own task, which Timer allows, so startVideo
            // runs only once.
            if (playvideotimer != null){
                playvideotimer.cancel();
                playvideotimer = null;
            }
            if (playvideotask != null){
                playvideotask.cancel();
                playvideotask = null;
            }
            // Called from the timer thread, not the main thread.
            player.startVideo();
        }
    }

    private void initPlayer(String url) {
        mn_videoplayer.setIsNeedBatteryListen(true);
        mn_videoplayer.setIsNeedNetChangeListen(true);
        // Reaching the end of the file shows the same non-cancelable end dialog as the end of the
        // push; its button leads to rightbuttonpress.
        mn_videoplayer.setOnCompletionListener(new MNViderPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.w("mnViderPlayer", "播放完成----");
                String title=getString(R.string.notice);
                String msg=getString(R.string.live_end);
                displaymsg_end(title,msg);
            }
        });
        // All three network callbacks are empty, so network changes only have the effect the
        // player gives them itself.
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

        String mUrl = url;
        mn_videoplayer.setDataSource(mUrl,mtitle);
    }

    /**
     * These receivers show or hide the title bar on request. INVISIBLE keeps its layout space, so
     * the video does not shift.
     */
    private BroadcastReceiver showtitlebar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            titlebar.setVisibility(View.VISIBLE);
        }
    };
    private BroadcastReceiver hidetitlebar = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            titlebar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Despite its name this receiver does not finish the activity; it shows the end dialog, and
     * the user's OK leads to rightbuttonpress.
     */
    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            String title=getString(R.string.notice);
            String msg=getString(R.string.live_end);
            displaymsg_end(title,msg);
        }
    };
    /**
     * Reached when the user returns after show_mini_view. This drops the floating service binding
     * and, if the live ended meanwhile, shows the end dialog that push_end held back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(mAudioServiceConnection!=null)
        {
            unbindService(mAudioServiceConnection);
            mAudioServiceConnection=null;
        }
        is_mini_status = false;
        if(islive_end)
        {
            String title=getString(R.string.notice);
            String msg=getString(R.string.live_end);

            displaymsg_end(title,msg);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mn_videoplayer!=null) {
            mn_videoplayer.pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Same teardown as rightbuttonpress; the null check skips it when exit has already run. It
     * also clears the application-wide is_VideoFilePusher_working flag.
     */
    @Override
    public void onDestroy() {
        // The start timer asks the player on its own thread: it stops before the player goes.
        Timer timer = playvideotimer;
        if (timer != null) {
            timer.cancel();
        }
        if(mn_videoplayer!=null)
        {
            mn_videoplayer.destroyVideo();
            mn_videoplayer.mOrientationListener.disable();
            mn_videoplayer=null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(FinishActivity);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showtitlebar);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hidetitlebar);
        myApp.is_VideoFilePusher_working=false;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mn_videoplayer!=null) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                titlebar.setVisibility(View.VISIBLE);
            }
            else{
                titlebar.setVisibility(View.INVISIBLE);
            }
            mn_videoplayer.onConfigurationChanged(newConfig);
        }
    }

    /**
     * startRotation of -2 marks "no baseline yet", so the first reading becomes the baseline. The
     * difference is wrapped to at most 180 degrees. For example, a baseline of 350 and a reading
     * of 20 give 330, wrapped to 30, which is not enough. A reading of 25 gives 325, wrapped to
     * 35, which switches to sensor orientation and disables the listener for good.
     */
    private final void startListener() {
        mn_videoplayer.mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                Log.w("rotation", rotation+"");
                if(mn_videoplayer==null)
                {
                    return;
                }
                if (mn_videoplayer.startRotation == -2) {
                    mn_videoplayer.startRotation = rotation;
                }
                int diff = Math.abs(mn_videoplayer.startRotation - rotation);
                if (diff > 180) {
                    diff = 360 - diff;
                }
                // Once the device is turned far enough, hand orientation over to the sensor
                if (diff > 30) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    mn_videoplayer.mOrientationListener.disable();
                }
            }
        };
    }

    /**
     * Information dialog whose OK only dismisses it; the session keeps running.
     */
    public void displaymsg(String title,String message)
    {
        Dialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        dialog.show();
    }
    /**
     * Non-cancelable, so the only way out is OK, which runs rightbuttonpress. The dialog is
     * skipped when the activity is already finishing.
     */
    public void displaymsg_end(String title,String message)
    {
        Dialog dialog = new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rightbuttonpress();
                    }
                })
                .create();
        // The dialog's context can be a wrapper around the activity, so getActivity unwraps it to
        // check isFinishing.
        if (false == getActivity(dialog.getContext()).isFinishing()) {
            dialog.show();
        }
    }
    /**
     * Walks the ContextWrapper chain recursively until it finds an Activity; returns null for a
     * null context or a chain with no Activity in it.
     */
    private Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }

    /**
     * Shows a cancellable spinner, then POSTs dbdir1 and appversion to an address built from
     * myApp.dbdir1. Only a 200 reply with returnstatus "YES" goes on to create_url; every other
     * outcome shows the network error dialog, so no push starts and the file only plays locally.
     */
    private void download_live_fwq(){
        this.hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        this.hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url="http://"+myApp.dbdir1+"/wenotes/downloadlivefwq.php";
        RequestParams postparams = new RequestParams();
        postparams.put("dbdir1",myApp.dbdir1);
        postparams.put("appversion","1.0.1");
        Log.w("url",url);
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();

                // The library already routes non-2xx replies to onFailure, so this only filters
                // out 2xx codes other than 200.
                if(statusCode==200)
                {
                    try {
                        // getString throws JSONException when a key is missing, which falls into
                        // the same error dialog below.
                        if(response.getString("returnstatus").equals("YES"))
                        {
                            String moviepath=response.getString("moviepath");
                            Log.w("moviepath=",moviepath);
                            create_url(moviepath);
                        }
                        else{
                            String title=getString(R.string.notice);
                            String msg=getString(R.string.networkerror);
                            displaymsg(title,msg);
                        }
                    }
                    catch (JSONException e) {
                        String title=getString(R.string.notice);
                        String msg=getString(R.string.networkerror);
                        displaymsg(title,msg);
                    }
                }
                else{
                    String title=getString(R.string.notice);
                    String msg=getString(R.string.networkerror);
                    displaymsg(title,msg);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                String title=getString(R.string.notice);
                String msg=getString(R.string.networkerror);
                displaymsg(title,msg);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable)
            {
                hud.dismiss();
                String title=getString(R.string.notice);
                String msg=getString(R.string.networkerror);
                displaymsg(title,msg);
            }
        };
        client.post(url,postparams,jsonHttpResponseHandler);
    }

    /**
     * The session id is the MD5 of UserID followed by the current milliseconds; for example,
     * UserID "42" at 1000 ms hashes "421000". The three addresses share the server base and this
     * id and differ only in suffix. livefwq is joined directly, so any separator must already be
     * part of the server value.
     */
    private void create_url(String livefwq)
    {
        long recordTimes=System.currentTimeMillis();
        String recordTimess=recordTimes+"";
        String pushid=myApp.UserID+recordTimess;
        String pid= MD5.getMD5(pushid);

        liveurl=livefwq+pid+".sdp";
        Log.w("liveurl=",liveurl);

        livemp4url=livefwq+pid+".livemp4";
        Log.w("livemp4url=",livemp4url);


        stopliveurl=livefwq+pid+".stop";

        // The flag is reset before the push thread starts, so the start message that follows is
        // sent exactly once for this session.
        livemsgAlreadySend=false;
        new PushThread().start();
        send_start_live_msg();
    }



    /**
     * Looper.prepare gives the thread a looper before push runs. Looper.loop is reached only after
     * push returns, and then keeps the thread alive.
     */
    public class PushThread extends Thread {
        private int i;

        @Override
        public void run() {
            //创建一个Looper消息循环
            Looper.prepare();
            push(mUrl,liveurl);
            Looper.loop();

        }
    }

    /**
     * Implemented in native-lib; takes the local file path and the .sdp address.
     */
    public native int push(String videopath, String pushUrl) ;
    public native String stringFromJNI();
    /**
     * Makes a bitmap of the same size and config, fills it with the colour, then draws the
     * original on top at the origin. Example: a 64x64 icon becomes a 64x64 icon on a solid
     * background.
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap orginBitmap) {
        Paint paint = new Paint();
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap(orginBitmap.getWidth(), orginBitmap.getHeight(), orginBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0, 0, orginBitmap.getWidth(), orginBitmap.getHeight(), paint);
        canvas.drawBitmap(orginBitmap, 0, 0, paint);
        return bitmap;
    }


    /**
     * Sends the .livemp4 address through the chat activity held by App, using the app's shared
     * header icon, titles and paid-link settings.
     */
    public void send_start_live_msg()
    {
        if(!livemsgAlreadySend)
        {
            livemsgAlreadySend=true;
            myApp.mChatActivity.sendHttpMessage(myApp.chathttpheadicon,myApp.chathttptitle,myApp.chathttpsubtitle,livemp4url,myApp.chathttppiclinkpaid,myApp.chathttppiclinkprice);
        }

    }
    /**
     * No once-guard here, so each call sends a stop message, using livestopheadicon and the .stop
     * address.
     */
    public void send_stop_live_msg()
    {
        myApp.mChatActivity.sendHttpMessage(livestopheadicon,myApp.chathttptitle,myApp.chathttpsubtitle,stopliveurl,myApp.chathttppiclinkpaid,myApp.chathttppiclinkprice);
    }

    public int get_isexit()
    {
        return isexit;
    }

    /**
     * Broadcasts the end first and then records it. The dialog is shown only in the foreground; in
     * mini mode onRestart shows it later.
     */
    public void push_end(){

        send_VideoFilePushEnd();
        islive_end=true;
        if(!is_mini_status)
        {
            String title=getString(R.string.notice);
            String msg=getString(R.string.live_end);
            displaymsg_end(title,msg);
        }

    }

    /**
     * Local broadcast only, so only receivers inside this app registered for "VideoFilePushEnd"
     * get it.
     */
    public void send_VideoFilePushEnd()
    {
        Intent intent = new Intent("VideoFilePushEnd");
        intent.putExtra("message", "This is my message VideoFilePushEnd!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
