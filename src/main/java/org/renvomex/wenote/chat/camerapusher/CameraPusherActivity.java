/*
 * Runs a live camera broadcast screen. On create it builds the control views, asks for camera,
 * audio and storage permissions, and fetches a streaming server path over HTTP; create_url turns
 * that path into the push host, port, id and the two message URLs. Once permissions are held,
 * init_CameraPusher starts and binds BackgroundCameraService. When both the service and the
 * TextureView surface are ready, goonWithAvailableTexture either reuses the service's MediaStream
 * or creates one and hands it to the service. The camera button toggles pushing through
 * onStartOrStopPush, whose one-second timer posts to MHandler to refresh the elapsed-time label.
 * exit_stream, run on pause, back and hang-up, releases the stream and service unless the screen
 * was sent to the background in mini mode while streaming.
 */
package org.renvomex.wenote.chat.camerapusher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.jalrinix.bus.StreamStat;
import org.jalrinix.easypusher.BackgroundCameraService;
import org.jalrinix.push.InitCallback;
import org.jalrinix.push.MediaStream;
import org.jalrinix.util.Config;
import org.jalrinix.util.SPUtil;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.MD5;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class CameraPusherActivity extends Activity implements View.OnClickListener, EasyPermissions.PermissionCallbacks,
        TextureView.SurfaceTextureListener {
    /**
     * Request code sent with the overlay-settings intent; onActivityResult only forwards to super,
     * so the result is never examined.
     */
    private static final int OVERLAY_PERMISSION_REQUEST_CODE = 100;
    /**
     * Set in onServiceConnected; goonWithAvailableTexture and the mini-mode branch of exit_stream
     * dereference it, so they depend on the binding having completed.
     */
    private BackgroundCameraService mService;
    /**
     * Stored by checkPermission and run either at once or later from onPermissionsAllGranted; each
     * checkPermission call replaces it.
     */
    private CheckPermListener mListener;
    private static final String TAG = "摄像机直播";

    /**
     * Both are built in create_url from the server path and the MD5 id: liveurl ends in ".sdp" and
     * goes out when pushing starts, stopliveurl ends in ".stop" and goes out on exit. They stay
     * null until the HTTP request succeeds.
     */
    private String liveurl,stopliveurl;

    private ServiceConnection mAudioServiceConnection;

    private KProgressHUD hud;

    private Context context;

    /**
     * The stream currently driving the preview; null until goonWithAvailableTexture runs and again
     * after exit_stream releases it, which is why every button handler checks it first.
     */
    MediaStream mMediaStream;

    private LinearLayout communicate_double_video_view,communicate_tool_bar_view;
    /**
     * Mirrors the tool bar's visibility so SingleTap can toggle it; animateHide and animateShow
     * keep the flag and the view in step.
     */
    private boolean communicate_tool_bar_view_is_showing;
    private TextureView surfaceView_self, surfaceView_another;
    private LinearLayout mini_v_view;
    /**
     * JPEG bytes of the live icon drawn over a grey fill, filled 100 ms after onCreate and used as
     * the head icon of the stop message.
     */
    public byte[] livestopheadicon;
    private Timer chattimer;
    private TimerTask chattask;
    private TextView rec_time;
    /**
     * Seconds since the epoch at the last camera-button press; while it is zero, update_chattime
     * shows nothing.
     */
    private long start_timestamp;
    private ImageView tool_mini_button;

    /**
     * Reset to false whenever create_url builds new URLs, so at most one start message goes out
     * per fetched server path.
     */
    private boolean livemsgAlreadySend;// 这个变量控制只发一条直播消息
    public App myApp;

    /**
     * True once the service has connected; init_CameraPusher skips startService while it is set,
     * and every branch of exit_stream that stops the service clears it.
     */
    private boolean isServicOk;

    @Override
    public void onClick(View v) {
        // Only the large preview's clicks reach here, because init_CameraPusher registers this
        // listener on surfaceView_another alone.
        switch (v.getId()) {
            case R.id.surfaceView_another://对焦并切换工具栏显示
                try {
                    // Any exception, for example from a null stream before the camera is created,
                    // is swallowed so the tap still toggles the tool bar.
                    mMediaStream.getCamera().autoFocus(null);
                }catch (Exception e){}
                SingleTap();
                break;
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, so it only posts TIMERCHATUPDATE to mHandler
     * and the label is changed on the main thread. onStartOrStopPush passes 1000 and 1000, so the
     * first refresh comes one second after the press and then every second.
     */
    public void start_chat_timer(long delaytime, long periodtime){
        //        开启定时器，定时刷新直播时长
        chattimer = new Timer();
        chattask = new TimerTask() {
            @Override
            public void run() {
                Message m = mHandler.obtainMessage();
                m.what = TIMERCHATUPDATE;
                m.sendToTarget();

            }
        };
        chattimer.schedule(chattask, delaytime, periodtime);
    }

    /**
     * Cancels and nulls both the timer and the task, so calling it again, or before any start,
     * does nothing.
     */
    public void stop_chat_timer(){
        //        停止定时器
        if (chattimer != null) {
            chattimer.cancel();
            chattimer = null;
        }
        if (chattask != null) {
            chattask.cancel();
            chattask = null;
        }
    }

    /**
     * Splits the elapsed seconds into zero-padded hours, minutes and seconds. Example: 3725 s
     * gives 3725/3600 = 1, 3725%3600/60 = 2, 3725%60 = 5, shown as 01:02:05. Hours are not capped,
     * so 100 hours or more show three digits.
     */
    private void update_chattime(){
        //        更新直播时长显示
        if(start_timestamp!=0) {
            long current_timestamp = System.currentTimeMillis() / 1000;


            long tongxuntime = (current_timestamp - start_timestamp);
            int hour = (int) (tongxuntime / 3600);
            int mint = (int) (tongxuntime % 3600 / 60);
            int sed = (int) (tongxuntime % 60);

            String hourr = String.valueOf(hour);
            if (hour < 10) {
                hourr = "0" + hourr;
            }
            String mintt = String.valueOf(mint);
            if (mint < 10) {
                mintt = "0" + mintt;
            }
            String sedd = String.valueOf(sed);
            if (sed < 10) {
                sedd = "0" + sedd;
            }
            // In mini mode the label is left alone, but the timer keeps firing.
            if(!is_mini_status) {
                String recordtime = hourr + ":" + mintt + ":" + sedd;//设置直播时间
                rec_time.setText(recordtime);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // If the service has not connected yet, nothing happens here; onServiceConnected later
        // checks isAvailable and attaches the texture itself, so the surface and the service may
        // become ready in either order.
        if (mService!=null) {
            goonWithAvailableTexture(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture once this callback
        // returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public interface CheckPermListener{
        //权限通过后的回调方法
        void superPermission();
    }

    /**
     * If every permission in mPerm is already granted the listener runs at once. Otherwise they
     * are requested with request code 123 and the resString rationale, and the listener runs later
     * from onPermissionsAllGranted.
     */
    public void checkPermission(CheckPermListener listener,int resString ,String... mPerm) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerm)) {//检查是否获取该权限
            if (mListener!=null) {
                mListener.superPermission();//调用方法
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerm);//申请权限
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which reports back through the PermissionCallbacks
        // methods below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener!=null) {
            mListener.superPermission();//调用方法
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Offers a dialog leading to settings for permissions denied with never-ask-again. The
        // listener does not run, so the camera stays uninitialised until a later onResume finds
        // all permissions granted.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);//拒绝权限的回调，弹窗提示
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_pusher);


        myApp = (App) getApplication();
        context = this;
        is_mini_status = false;
        isServicOk = false;

        // The views must exist before the permission callback, because init_CameraPusher uses
        // surfaceView_another.
        init_communicate_double_video_view();
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {// 请求摄像头、录音及读写SD卡权限
                init_CameraPusher();
            }
        }, R.string.perm_camera, Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);



        // The server path is fetched alongside the permission flow; pushing cannot start before it
        // arrives, since onStartOrStopPush returns early while mip is null.
        download_live_fwq();
        Handler handler = new Handler();
        // Builds the stop-message icon 100 ms later on the main thread; a stop message sent before
        // this runs carries a null icon.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream streamsmall = new ByteArrayOutputStream();
                // drawBg4Bitmap places the icon over a #D1D1D1 fill before JPEG compression at
                // quality 50.
                Bitmap btsmall = drawBg4Bitmap(Color.parseColor("#D1D1D1"), BitmapFactory.decodeResource(getResources(), R.drawable.morekb_live));
                //获取到目标字节数组
                btsmall.compress(Bitmap.CompressFormat.JPEG, 50, streamsmall);
                livestopheadicon = streamsmall.toByteArray();
            }
        }, 100);

    }

    //弹出提示框
    public void displaymsg(String title,String msg){
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Shows a cancellable spinner and POSTs to downloadlivefwq.php on the host held in
     * myApp.dbdir1. Only status 200 with returnstatus "YES" passes moviepath on to create_url; a
     * different returnstatus, a missing field or either failure callback shows the network-error
     * dialog instead.
     */
    private void download_live_fwq(){
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" +  myApp.dbdir1 + "/wenotes/downloadlivefwq.php";
        RequestParams postparams = new RequestParams();
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                if (statusCode == 200) {
                    try {
                        String jsonmeg = response.getString("returnstatus");
                        if(jsonmeg.equals("YES")){
                            String moviepath = response.getString("moviepath");
                            Log.w("moviepath=",moviepath);
                            create_url(moviepath);
                        }else{
                            String title = getString(R.string.notice);
                            String msg = getString(R.string.networkerror);
                            displaymsg(title,msg);
                        }
                    } catch (JSONException e) {
                        String title = getString(R.string.notice);
                        String msg = getString(R.string.networkerror);
                        displaymsg(title,msg);
                    }

                } else {
                    String title = getString(R.string.notice);
                    String msg = getString(R.string.networkerror);
                    displaymsg(title,msg);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                String title = getString(R.string.notice);
                String msg = getString(R.string.networkerror);
                displaymsg(title,msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                String title = getString(R.string.notice);
                String msg = getString(R.string.networkerror);
                displaymsg(title,msg);
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * The broadcast id is the MD5 of the user id followed by the current millisecond time, so each
     * press of a new session gets a fresh id; for example user "42" at time 123 hashes "42123".
     */
    private void create_url(String livefwq){
        long recordTimes = System.currentTimeMillis();
        String recordTimess = "" + recordTimes;
        String pushid =  myApp.UserID + recordTimess;
        String pid = MD5.getMD5(pushid);
        // liveurl is path + id + ".sdp"; stopliveurl below is path + id + ".stop".
        liveurl = livefwq + pid + ".sdp";
        Log.w("liveurl=",liveurl);
        stopliveurl = livefwq + pid + ".stop";
        livemsgAlreadySend = false;

        // Host and port are derived by Config from path + id and kept for onStartOrStopPush; this
        // assignment is what lifts its mip == null guard.
        mip = Config.getIp(livefwq + pid);
        mport = Config.getPort(livefwq + pid);
        mid = pid;


    }

    /**
     * Capture resolution applied by startCamera through updateResolution.
     */
    int width = 480;
    int height = 640;
    private String mip;
    private String mport;
    private String mid;

    private void setSurfaceTextureListener(TextureView surfaceView) {
        surfaceView.setSurfaceTextureListener(this);
    }

    /**
     * Created with the activity, so its handler uses the main looper and the timer's messages run
     * on the UI thread.
     */
    MHandler mHandler = new MHandler(this);
    private ServiceConnection conn;
    /**
     * True after the mini button sent the task to the background; onRestart clears it. exit_stream
     * reads it to decide whether streaming may continue in the service.
     */
    private boolean is_mini_status;

    static class MHandler extends Handler {

        /**
         * A weak reference, so messages still queued from the timer do not keep a finished
         * activity reachable.
         */
        WeakReference<CameraPusherActivity> videoCallActivity;

        MHandler(CameraPusherActivity activity) {
            videoCallActivity = new WeakReference<CameraPusherActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraPusherActivity theClass = videoCallActivity.get();
            switch (msg.what) {
                case TIMERCHATUPDATE://刷新直播时长
                    theClass.update_chattime();
                    break;
            }

            super.handleMessage(msg);
        }
    }

    final static int TIMERCHATUPDATE = 9;

    /**
     * Called from onCreate's permission callback and from every onResume. The conn check makes
     * repeated calls no-ops while bound; exit_stream nulls conn, so a later resume binds again.
     */
    private void init_CameraPusher() {
        TextureView surfaceView = surfaceView_another;
        // The click listener is set before the early return, so it is in place even when already
        // bound.
        surfaceView.setOnClickListener(this);
        if (conn != null) {
            return;
        }
        if(!isServicOk) {
            Intent intent = new Intent(this, BackgroundCameraService.class);
            // The service is started explicitly because the bind below uses flags 0, which does
            // not create it.
            startService(intent);
        }

        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = BackgroundCameraService.LocalBinder.class.cast(service).getService();
                isServicOk = true;
                // Turned on at every connect, so exit_stream in mini mode takes the branch that
                // hands the preview to the service and keeps streaming.
                SPUtil.setEnableBackgroundCamera(context, true);
                setSurfaceTextureListener(surfaceView);
                if (surfaceView.isAvailable()) {
                    goonWithAvailableTexture(surfaceView.getSurfaceTexture());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        bindService(new Intent(this, BackgroundCameraService.class), conn, 0);

    }

    /**
     * If the service already holds a stream, such as one kept alive in the background, its preview
     * is moved onto this texture and taken back from the service's background preview. Otherwise a
     * new MediaStream is built on the texture, the camera is opened and the stream is stored in
     * the service for reuse.
     */
    private void goonWithAvailableTexture(SurfaceTexture surfaceTexture) {
        MediaStream ms = null;


        // Makes sure the record directory exists; mkdir's result is ignored, including when the
        // directory is already there.
        File easyPusher = new File(Config.recordPath());
        easyPusher.mkdir();

        ms = mService.getMediaStream();
        if (ms != null) {
            // The preview is stopped before the texture is swapped and restarted after it.
            ms.stopPreview();
            mService.inActivePreview();
            ms.setSurfaceTexture(surfaceTexture);
            ms.startPreview();
            mMediaStream = ms;
            if (ms.isStreaming()) {
                Config.getServerURL(this);
            }
        } else {

            boolean enableVideo = SPUtil.getEnableVideo(this);


            // Video is enabled or not according to the stored SPUtil setting.
            ms = new MediaStream(getApplicationContext(), surfaceTexture, enableVideo);
            ms.setRecordPath(easyPusher.getPath());
            mMediaStream = ms;
            startCamera();
            mService.setMediaStream(mMediaStream);
        }


    }

    /**
     * Resolution and rotation are set before createCamera, and the preview starts only after the
     * camera exists.
     */
    private void startCamera() {
        mMediaStream.updateResolution(width, height);
        mMediaStream.setDgree(getDisplayRotationDegree());
        mMediaStream.createCamera();
        mMediaStream.startPreview();
        if (mMediaStream.isStreaming()) {
        }
    }

    /**
     * Maps the display rotation constant to 0, 90, 180 or 270 degrees; any other value leaves 0.
     */
    private int getDisplayRotationDegree() {
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;

    }

    private void init_communicate_double_video_view() {
        communicate_double_video_view = (LinearLayout) findViewById(R.id.communicate_double_video_view);
        communicate_double_video_view.setVisibility(View.VISIBLE);

        mini_v_view = (LinearLayout) findViewById(R.id.mini_v_view);
        mini_v_view.setVisibility(View.VISIBLE);

        //时间的视图
        rec_time = (TextView) findViewById(R.id.rec_time);
        // Hidden until pushing starts; onStartOrStopPush shows and hides it.
        rec_time.setVisibility(View.INVISIBLE);

        surfaceView_another = (TextureView) findViewById(R.id.surfaceView_another);
        surfaceView_self = (TextureView) findViewById(R.id.surfaceView_self);


        // Taps on the video area toggle the tool bar, just as taps on the large preview do.
        communicate_double_video_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleTap();
            }
        });

        init_communicate_tool_bar_view();
    }


    private void init_communicate_tool_bar_view(){
        communicate_tool_bar_view = (LinearLayout) findViewById(R.id.communicate_tool_bar_view);

        //缩小的按钮
        tool_mini_button = (ImageView) findViewById(R.id.tool_mini_button);//缩小的按钮
        tool_mini_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mini_button_press();
            }
        });

        // Mini mode is only offered while pushing; onStartOrStopPush toggles this button's
        // visibility.
        tool_mini_button.setVisibility(View.INVISIBLE);

        //静音开关按钮
        ImageView microphone_button = (ImageView) findViewById(R.id.microphone_button);
        microphone_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                microphone_button_press();
            }
        });

        //开始或停止推流按钮
        ImageView camera_button = (ImageView) findViewById(R.id.camera_button);
        camera_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera_button_press();
            }
        });

        //退出直播按钮
        ImageView tool_hangup_button = (ImageView) findViewById(R.id.tool_hangup_button);
        tool_hangup_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hangup_button_press_over();
            }
        });

        //切换前后摄像头
        ImageView camera_switch_button = (ImageView) findViewById(R.id.camera_switch_button);//切换摄像头
        camera_switch_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera_switch_button_press();
            }
        });


        communicate_tool_bar_view.setVisibility(View.VISIBLE);

        communicate_tool_bar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingleTap();
            }
        });

        // The bar starts visible, so autoFadeOutControlBar arms its 3-second hide right away.
        communicate_tool_bar_view_is_showing = true;

        autoFadeOutControlBar();
    }

    private void mini_button_press(){
        // Up to API 22 no runtime overlay grant exists, so mini mode starts at once; from 23
        // canDrawOverlays is checked and the settings dialog is offered when it is missing.
        if(Build.VERSION.SDK_INT <= 22){//6.0 检测
            show_mini_view();
        }else {
            if (!Settings.canDrawOverlays(CameraPusherActivity.this)) {
                showDialog();
            }else {
                show_mini_view();
            }
        }
    }

    //申请悬浮窗权限
    private void showDialog(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.callvideo_open_floating_window_permissions));
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                int currentapiVersion = Build.VERSION.SDK_INT;
                // From API 26 the bare settings action is used; on 23 to 25 the package URI is
                // added so this app's entry opens directly.
                if (currentapiVersion >= 26) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                } else if (currentapiVersion >= 23) {
                    // 拉起悬浮窗开关界面设置动态权限
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, OVERLAY_PERMISSION_REQUEST_CODE);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The overlay result is not examined; after granting, the user has to press the mini
        // button again.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void show_mini_view(){
        // moveTaskToBack runs first, but onPause comes later on the main thread, after the flag
        // below is set, so exit_stream sees mini mode.
        moveTaskToBack(true);//小窗口
        is_mini_status = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back clears mini mode; onResume then rebinds if exit_stream dropped conn.
        is_mini_status = false;
    }


    //静音开关按钮
    private void microphone_button_press(){
        Log.w(TAG,"microphone_button_press");

        ImageView microphone_button = (ImageView) findViewById(R.id.microphone_button);
        if (mMediaStream == null) {
            return;
        }
        // Flips audio on the stream; the microphone1 icon means audio is on, microphone2 means
        // muted.
        if(mMediaStream.getAudioStreamAudioEnabled()==false){
            mMediaStream.setAudioStream(true);
            microphone_button.setImageDrawable(getResources().getDrawable(R.drawable.microphone1));
        }else {
            mMediaStream.setAudioStream(false);
            microphone_button.setImageDrawable(getResources().getDrawable(R.drawable.microphone2));
        }
    }

    //开始或停止推流
    private void camera_button_press(){
        Log.w(TAG,"camera_button_press");

        if (mMediaStream == null) {
            return;
        }
        // The push state is toggled first and the icon then shows the result: camera2 while
        // streaming, camera1 otherwise, including when pushing could not start because mip is
        // still null.
        onStartOrStopPush();

        if(mMediaStream.isStreaming()){
            //这里是正常可直播状态

            ImageView camera_button = (ImageView) findViewById(R.id.camera_button);
            camera_button.setImageDrawable(getResources().getDrawable(R.drawable.camera2));
        }else {
            //不允许直播状态
            ImageView camera_button = (ImageView) findViewById(R.id.camera_button);
            camera_button.setImageDrawable(getResources().getDrawable(R.drawable.camera1));
        }
    }

    //切换前后摄像头
    private void camera_switch_button_press(){
        Log.w(TAG,"camera_switch_button_press");

        if(mMediaStream!=null){
            mMediaStream.switchCamera();
        }
    }

    //挂断按钮
    private void hangup_button_press_over(){
        // The stream is torn down before the stop message goes out. finish then triggers onPause,
        // whose exit_stream finds mMediaStream and conn already null.
        exit_stream();
        send_stop_live_msg();
        finish();
    }


    private void SingleTap(){//点击了一下view
        if(communicate_tool_bar_view_is_showing){
            animateHide();
        }else {
            animateShow();
        }
    }

    //隐藏工具栏
    private void animateHide() {
        if(communicate_tool_bar_view_is_showing) {
            communicate_tool_bar_view_is_showing = false;
            communicate_tool_bar_view.setVisibility(View.GONE);
        }
    }


    //显示工具栏
    private void animateShow() {
        if(communicate_tool_bar_view_is_showing==false) {
            communicate_tool_bar_view_is_showing = true;
            communicate_tool_bar_view.setVisibility(View.VISIBLE);
            autoFadeOutControlBar();
        }
    }

    //3秒后自动隐藏工具栏
    private void autoFadeOutControlBar() {
        if(communicate_tool_bar_view_is_showing) {
            // All pending callbacks are cleared first, so only the latest show's 3-second hide
            // remains queued.
            myHandler.removeCallbacksAndMessages(null);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateHide();
                }
            }, 3000);
        }
    }

    static final Handler myHandler = new Handler(Looper.getMainLooper());

    /**
     * start_timestamp is reset on every press, including a stop or an early return. When not
     * streaming and an address exists, it shows the mini button and time label, starts the
     * one-second timer, calls startStream with mip, mport and mid, then sends the start message.
     * When streaming, it hides them, stops the timer and stops the stream.
     */
    public void onStartOrStopPush() {

        start_timestamp = System.currentTimeMillis()/1000;
        if (!mMediaStream.isStreaming()) {
            //开始传输
            if (mip == null) {
                return;
            }
            tool_mini_button.setVisibility(View.VISIBLE);
            rec_time.setVisibility(View.VISIBLE);
            start_chat_timer(1000, 1000);
            String mIP = mip;
            String mPort = mport;
            String mID = mid;

            mMediaStream.startStream(mIP, mPort, mID, new InitCallback() {
                @Override
                public void onCallback(int code) {
                    // The status codes are only logged and change no UI, so camera_button_press
                    // sets its icon from isStreaming right after this call returns.
                    switch (code) {
                        case 0://激活成功
                            Log.w("onStartOrStopPush", "激活成功");
                            break;
                        case 1://连接中
                            Log.w("onStartOrStopPush", "连接中");
                            break;
                        case 2://连接成功
                            Log.w("onStartOrStopPush", "连接成功");
                            break;
                        case 3://连接失败
                            Log.w("onStartOrStopPush", "连接失败");
                            break;
                        case 4://连接异常中断
                            Log.w("onStartOrStopPush", "连接异常中断");
                            break;
                        case 5://推流中
                            Log.w("onStartOrStopPush", "推流中");
                            break;
                        case 6://断开连接
                            Log.w("onStartOrStopPush", "断开连接");
                            break;
                        case -1://无效Key
                            Log.w("onStartOrStopPush", "无效Key");
                            break;
                        case -3://进程名称长度不匹配
                            Log.w("onStartOrStopPush", "进程名称长度不匹配");
                            break;
                        case -6://平台不匹配
                            Log.w("onStartOrStopPush", "平台不匹配");
                            break;
                        case -7://COMPANY不匹配
                            Log.w("onStartOrStopPush", "COMPANY不匹配");
                            break;
                    }


                }

            });


            // Sent as soon as startStream returns, without waiting for a connected status in the
            // callback.
            send_start_live_msg();

        } else {
            tool_mini_button.setVisibility(View.INVISIBLE);
            rec_time.setVisibility(View.INVISIBLE);
            stop_chat_timer();
            mMediaStream.stopStream();

        }
    }

    /**
     * Creates a bitmap with the original's size and config, fills it with color and draws the
     * original on top, so transparent pixels end up showing the fill color.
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
     * The flag makes repeated start presses send one start message per fetched URL; it carries
     * liveurl and the app's stored head icon and texts.
     */
    public void send_start_live_msg() {
        //发送直播开始消息
        if (livemsgAlreadySend == false) {
            livemsgAlreadySend = true;
            myApp.mChatActivity.sendHttpMessage(myApp.chathttpheadicon, myApp.chathttptitle, myApp.chathttpsubtitle,
                    liveurl, myApp.chathttppiclinkpaid, myApp.chathttppiclinkprice);
        }
    }

    /**
     * Not guarded, so back and hang-up each send one; it carries stopliveurl and livestopheadicon.
     */
    public void send_stop_live_msg() {
        //发送直播结束消息

        myApp.mChatActivity.sendHttpMessage(livestopheadicon, myApp.chathttptitle, myApp.chathttpsubtitle,
                stopliveurl, myApp.chathttppiclinkpaid, myApp.chathttppiclinkprice);
    }

    public void onStreamStat(StreamStat stat) {
        // bytesPerSecond * 8 / 1024 gives kilobits per second; for example 16384 B/s logs 128.
        Log.w("获取fps、bps", "获取fps=" + stat.framePerSecond + "bps=" + (stat.bytesPerSecond * 8 / 1024));
    }

    @Override
    public void onBackPressed() {
        exit_stream();
        send_stop_live_msg();
        super.onBackPressed();

    }


    @Override
    protected void onPause() {
        // Every pause runs exit_stream, including the one caused by mini mode and the one caused
        // by opening the overlay settings; onResume initialises again afterwards.
        exit_stream();
        super.onPause();

    }

    /**
     * In mini mode while streaming, the preview stops and, with background camera enabled, the
     * service takes over preview with the stream kept alive; otherwise the stream is released and
     * the service stopped. Both paths unbind, and the timer keeps running. In mini mode without
     * streaming, and outside mini mode, the stream is stopped, released and nulled, the service is
     * stopped, and the connection and timer are cleared.
     */
    private void exit_stream(){

        if (is_mini_status) {
            boolean streaming = false;
            if (mMediaStream != null && mMediaStream.isStreaming()) {
                streaming = true;
            }
            if (streaming) {
                if (mMediaStream != null) {
                    mMediaStream.stopPreview();
                    if (streaming && SPUtil.getEnableBackgroundCamera(CameraPusherActivity.this)) {
                        mService.activePreview();
                    } else {
                        mMediaStream.stopStream();
                        mMediaStream.release();
                        mMediaStream = null;
                        stopService(new Intent(CameraPusherActivity.this, BackgroundCameraService.class));
                        isServicOk = false;
                    }
                }
                if (conn != null) {
                    unbindService(conn);
                    conn = null;
                }
            } else {
                if (mMediaStream != null) {
                    if (mMediaStream.isStreaming()) {
                        mMediaStream.stopStream();
                    }
                    mMediaStream.stopPreview();

                    mMediaStream.release();
                    mMediaStream = null;
                    stopService(new Intent(CameraPusherActivity.this, BackgroundCameraService.class));isServicOk = false;
                }

                if (conn != null) {
                    unbindService(conn);
                    conn = null;
                }
                stop_chat_timer();
            }
        } else {
            if (mMediaStream != null) {
                if (mMediaStream.isStreaming()) {
                    mMediaStream.stopStream();
                }
                mMediaStream.stopPreview();

                mMediaStream.release();
                mMediaStream = null;
                stopService(new Intent(CameraPusherActivity.this, BackgroundCameraService.class));isServicOk = false;
            }

            if (conn != null) {
                unbindService(conn);
                conn = null;
            }
            stop_chat_timer();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();


        // Initialises again only when all four permissions are already held; the first grant is
        // handled by onCreate's callback, and init_CameraPusher's conn check prevents a second
        // bind.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            init_CameraPusher();
        }

    }


    @Override
    protected void onDestroy() {
        myApp.is_CameraPusher_working = false;
        super.onDestroy();
    }
}
