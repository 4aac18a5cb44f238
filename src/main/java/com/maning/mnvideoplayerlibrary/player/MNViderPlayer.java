/*
 * Builds all of its UI in code over a SurfaceView and drives one android MediaPlayer through a
 * small set of flags. setDataSource or startVideo sets pendingOpen and calls openVideo, which
 * creates the player and prepares it asynchronously; onPrepared sets prepared and calls startVideo
 * again when playWhenReady is set or the source is rtsp. The surface may arrive before or after
 * the player, so surfaceCreated and openVideo each attach the display when the other already
 * exists. Most state changes are posted to a main-looper Handler, which also runs the 500 ms
 * progress task and the 3 s bar-hide task.
 */
package com.maning.mnvideoplayerlibrary.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.maning.mnvideoplayerlibrary.utils.Srt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Video player view of the chat viewer, the live-stream screens and the picker. It plays a local
 * file, an http link or an rtsp stream through android.media.MediaPlayer on its own SurfaceView,
 * with a title bar (title, battery), a subtitle line (a ".srt" file next to a local video), a
 * bottom bar (play/pause, position, seek) and a loading indicator. A tap shows or hides the bars;
 * in landscape it also sends the local broadcasts "showtitlebar"/"hidetitlebar" so the screen's own
 * title bar follows.
 * <p>
 * The listener interfaces keep the VLC MediaPlayer type their callers were written against; this
 * player has no VLC instance, so their argument is always null (no caller reads it).
 */
public class MNViderPlayer extends FrameLayout implements SurfaceHolder.Callback {

    private static final String TAG = "MNViderPlayer";

    public Context context;
    public Activity activity;
    public boolean isrtsp;
    public String videoPath;
    public String videoTitle;
    /** False only while a source is being prepared; releasing the player then is not safe. */
    public boolean can_exit = true;
    /** Set once the current source is prepared; screens poll it before calling startVideo(). */
    public MediaPlayer mediaPlayer;
    public OrientationEventListener mOrientationListener;
    /** First angle seen by the screen's orientation listener; -2 = none yet. */
    public int startRotation = -2;

    /**
     * The instance this view owns and releases; mediaPlayer mirrors it only while it is prepared.
     */
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * True between surfaceCreated and surfaceDestroyed; openVideo attaches the display only while
     * it is true.
     */
    private boolean surfaceReady;
    /**
     * True from onPrepared until releasePlayer; every call that needs a prepared player checks it
     * first.
     */
    private boolean prepared;
    /**
     * Asks onPrepared to start playback; pauseVideo and stopVideo clear it.
     */
    private boolean playWhenReady;
    /**
     * Marks that an open was asked for; openVideo clears it as its first step, so one request
     * opens the source once.
     */
    private boolean pendingOpen;

    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private TextView titleView;
    private TextView batteryView;
    private TextView subtitleView;
    private TextView playButton;
    private TextView timeView;
    private SeekBar seekBar;
    private ProgressBar loading;
    /**
     * Starts true because the bars are visible on creation; no hide is scheduled until the first
     * showBars.
     */
    private boolean barsShowing = true;

    private final List<Srt> srtList = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The layout height to restore after landscape; onConfigurationChanged saves it.
     */
    private int portraitHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private boolean needBatteryListen;
    private boolean needNetChangeListen;
    private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver netReceiver;
    private OnCompletionListener onCompletionListener;
    private OnNetChangeListener onNetChangeListener;

    /**
     * Reposts itself every 500 ms until removed. stopVideo, completion and startVideo remove it,
     * while a pause leaves it running on a position that no longer moves.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    private final Runnable hideBarsTask = new Runnable() {
        @Override
        public void run() {
            showBars(false);
        }
    };

    public MNViderPlayer(Context context) {
        this(context, null);
    }

    /**
     * activity stays null when the context is not an Activity.
     */
    public MNViderPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        initViews(context);
    }

    /**
     * Child order is drawing order: video at the bottom, then the title bar, the subtitle line,
     * the control bar and the loading indicator on top.
     */
    private void initViews(Context c) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(c);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        topBar = new LinearLayout(c);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setBackgroundColor(0x80000000);
        titleView = new TextView(c);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        batteryView = new TextView(c);
        batteryView.setTextColor(Color.WHITE);
        topBar.addView(batteryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        subtitleView = new TextView(c);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setGravity(Gravity.CENTER);
        LayoutParams sp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Lifts the subtitle line above the bottom bar, which shares the bottom edge.
        sp.bottomMargin = dp(48);
        addView(subtitleView, sp);

        bottomBar = new LinearLayout(c);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(0x80000000);
        playButton = new TextView(c);
        playButton.setTextColor(Color.WHITE);
        playButton.setPadding(dp(12), dp(8), dp(12), dp(8));
        playButton.setText("\u25B6");
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the player's real state rather than by the label, so a tap while the
                // source is preparing asks for playback once it is ready.
                if (player != null && prepared && player.isPlaying()) {
                    pauseVideo();
                } else {
                    startVideo();
                }
            }
        });
        bottomBar.addView(playButton);
        seekBar = new SeekBar(c);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                // The bar's max is the duration in ms, so progress is a position in ms. Only moves
                // made by the user seek, and rtsp streams are never seeked.
                if (fromUser && player != null && prepared && !isrtsp) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar s) {
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        timeView = new TextView(c);
        timeView.setTextColor(Color.WHITE);
        timeView.setPadding(dp(8), 0, dp(8), 0);
        bottomBar.addView(timeView);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        loading = new ProgressBar(c);
        loading.setVisibility(View.GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // A tap on the player toggles both bars and restarts or cancels the hide timer.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBars(!barsShowing);
            }
        });
    }

    private int dp(int v) {
        // Rounds to the nearest pixel: at density 3, 48 dp gives 144.5, which the cast turns into
        // 144.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ------------------------------------------------------------------ public API

    public void setVideoTitle(String title) {
        // Sets a view's text, so it must run on the main thread; setDataSource calls it from its
        // posted runnable.
        videoTitle = title;
        titleView.setText(title);
    }

    /**
     * Keeps the source and opens it as soon as the surface exists. May be called from any thread.
     */
    public void setDataSource(final String url, final String title) {
        // Posting moves every field change and view update onto the main thread. isrtsp is read
        // later, in onPrepared, init_Subtitle and updateProgress, so set it before the source is
        // prepared.
        handler.post(new Runnable() {
            @Override
            public void run() {
                videoPath = url;
                setVideoTitle(title);
                pendingOpen = true;
                openVideo();
            }
        });
    }

    /** Starts (or resumes) playback; before the source is prepared it starts once it is. */
    public void startVideo() {
        // Posted, so it returns before playback starts. With a prepared player it starts and
        // restarts the progress chain. Otherwise it records playWhenReady and, if stopVideo or an
        // error released the player, opens videoPath again. A player still preparing is left
        // alone, and onPrepared calls back here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && prepared) {
                    player.start();
                    playButton.setText("\u275A\u275A");
                    // Removing the task first keeps a single progress chain when start is called
                    // while already playing.
                    handler.removeCallbacks(progressTask);
                    handler.post(progressTask);
                    showBars(true);
                } else {
                    playWhenReady = true;
                    if (player == null && videoPath != null) {
                        pendingOpen = true;
                        openVideo();
                    }
                }
            }
        });
    }

    /**
     * Not posted: it runs at once on the caller's thread and sets a view's text, so call it on the
     * main thread. Clearing playWhenReady stops a pending prepare from starting playback, except
     * for rtsp, which onPrepared starts anyway.
     */
    public void pauseVideo() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            playButton.setText("\u25B6");
        }
        playWhenReady = false;
    }

    /** Stops playback and drops the prepared source; startVideo() opens it again. */
    public void stopVideo() {
        // Keeps videoPath, so a later startVideo finds no player and opens the same source from
        // the start.
        playWhenReady = false;
        handler.removeCallbacks(progressTask);
        releasePlayer();
        playButton.setText("\u25B6");
    }

    /** Releases the player and the listeners; the view is not used again afterwards. */
    public void destroyVideo() {
        stopVideo();
        // Also drops every posted runnable, including a setDataSource or startVideo not yet run
        // and the hide timer.
        handler.removeCallbacksAndMessages(null);
        // The receivers are registered on the application context, which outlives this view, so
        // they must be removed here.
        unregisterReceivers();
    }

    public void setIsNeedBatteryListen(boolean need) {
        // False only prevents a later registration; a receiver already registered stays until
        // destroyVideo.
        needBatteryListen = need;
        handler.post(new Runnable() {
            @Override
            public void run() {
                registerBattery();
            }
        });
    }

    public void setIsNeedNetChangeListen(boolean need) {
        // As with the battery flag, false does not unregister an existing receiver.
        needNetChangeListen = need;
        handler.post(new Runnable() {
            @Override
            public void run() {
                registerNet();
            }
        });
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnNetChangeListener(OnNetChangeListener listener) {
        onNetChangeListener = listener;
    }

    /** Landscape fills the screen; portrait goes back to the height from the layout. */
    public void onConfigurationChanged(Configuration newConfig) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Does nothing while the view has no layout params, that is, before it is added to a
        // parent.
        if (lp == null) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Repeated landscape calls do not overwrite the saved height with MATCH_PARENT.
            // Example: height 600 is saved, landscape sets MATCH_PARENT, and portrait restores
            // 600.
            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                portraitHeight = lp.height;
            }
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            lp.height = portraitHeight;
        }
        setLayoutParams(lp);
    }

    /**
     * Reads the subtitles of a local video: "name.srt" beside "name.ext". Blocks are
     * "index / hh:mm:ss,mmm --> hh:mm:ss,mmm / text lines"; a second text line is kept as the
     * second language.
     */
    public void init_Subtitle() {
        srtList.clear();
        // Streams and any path with a scheme have no file beside them, so they keep an empty list.
        if (videoPath == null || isrtsp || videoPath.contains("://")) {
            return;
        }
        int dot = videoPath.lastIndexOf('.');
        // Example: /sdcard/a/movie.mp4 gives /sdcard/a/movie.srt; a path with no dot after its
        // first character gets .srt appended whole.
        File srt = new File((dot > 0 ? videoPath.substring(0, dot) : videoPath) + ".srt");
        if (!srt.exists()) {
            return;
        }
        // Accepts a comma or a dot before the fraction, and find() also matches a timing inside a
        // longer line.
        Pattern time = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(srt), "UTF-8"))) {
            String line;
            Srt current = null;
            int node = 0;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                Matcher m = time.matcher(line);
                // A timing line opens a new cue; node numbers the cues from 1 in file order, apart
                // from the file's own index lines.
                if (m.find()) {
                    current = new Srt();
                    current.setNode(++node);
                    current.setStar(toMs(m, 1));
                    current.setEnd(toMs(m, 5));
                    srtList.add(current);
                } else if (line.length() == 0) {
                    // A blank line closes the cue, so the next index line, met with current null,
                    // is skipped.
                    current = null;
                } else if (current != null) {
                    // The first text line goes to one field and the second to contextC; any
                    // further lines are appended to contextC on new lines.
                    if (current.getContextE() == null) {
                        current.setContextE(line);
                    } else if (current.contextC == null) {
                        current.contextC = line;
                    } else {
                        current.contextC = current.contextC + "\n" + line;
                    }
                }
            }
        } catch (Exception e) {
            // A read or parse failure keeps the cues read so far.
            Log.w(TAG, "subtitle not read: " + e);
        }
    }

    /**
     * first is the group holding the hours. Example: 01:02:03,450 gives ((1*60+2)*60+3)*1000+450 =
     * 3723450.
     */
    private static int toMs(Matcher m, int first) {
        return ((Integer.parseInt(m.group(first)) * 60 + Integer.parseInt(m.group(first + 1))) * 60
                + Integer.parseInt(m.group(first + 2))) * 1000 + Integer.parseInt(m.group(first + 3));
    }

    // ------------------------------------------------------------------ playback

    private void openVideo() {
        // Needs both a request and a path; a request made with no path stays pending.
        if (!pendingOpen || videoPath == null) {
            return;
        }
        pendingOpen = false;
        // Any earlier player is reset and released first, so only one exists.
        releasePlayer();
        player = new MediaPlayer();
        // Marks a prepare in flight until onPrepared or releasePlayer sets can_exit back.
        can_exit = false;
        loading.setVisibility(View.VISIBLE);
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Without a surface, surfaceCreated attaches the display later.
            if (surfaceReady) {
                player.setDisplay(surfaceHolder);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    can_exit = true;
                    mediaPlayer = mp;
                    loading.setVisibility(View.GONE);
                    if (!isrtsp) {
                        // Math.max keeps the bar's max at 0 when the duration is unknown and
                        // getDuration returns a negative value.
                        seekBar.setMax(Math.max(0, mp.getDuration()));
                    }
                    // rtsp always starts at once; other sources start only if startVideo was
                    // called while preparing.
                    if (isrtsp || playWhenReady) {
                        // startVideo posts, so the start runs after this callback with prepared
                        // already true.
                        startVideo();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playButton.setText("\u25B6");
                    handler.removeCallbacks(progressTask);
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(null);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.w(TAG, "play error " + what + "/" + extra + " " + videoPath);
                    // Returning true marks the error handled, so MediaPlayer does not go on to the
                    // completion listener; the released player lets startVideo open the source
                    // again.
                    releasePlayer();
                    return true;
                }
            });
            player.setDataSource(videoPath);
            // Returns at once; onPrepared or onError follows later on the main thread, where this
            // player was created.
            player.prepareAsync();
        } catch (Exception e) {
            // An unreadable source drops the player, so startVideo() opens it again; the screen can
            // still be closed.
            Log.w(TAG, "cannot open " + videoPath + ": " + e);
            releasePlayer();
        }
    }

    private void releasePlayer() {
        // Clears prepared and mediaPlayer first, so callers that check them stop using the player
        // even if release throws.
        prepared = false;
        mediaPlayer = null;
        if (player != null) {
            try {
                // A failure of reset or release is only logged, and the field is still cleared.
                player.reset();
                player.release();
            } catch (Exception e) {
                Log.w(TAG, "release: " + e);
            }
            player = null;
        }
        // Also ends a prepare in flight, so can_exit is true after any release.
        can_exit = true;
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    private void updateProgress() {
        // Also runs while paused or after completion, as long as the player is prepared.
        if (player == null || !prepared) {
            return;
        }
        int pos;
        try {
            pos = player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return;
        }
        if (!isrtsp) {
            seekBar.setProgress(pos);
            timeView.setText(formatTime(pos) + "/" + formatTime(player.getDuration()));
        } else {
            timeView.setText(formatTime(pos));
        }
        String text = "";
        // Scans the cues in file order with inclusive bounds, and the first match wins; with no
        // match the empty string clears the line.
        for (Srt s : srtList) {
            if (pos >= s.getStar() && pos <= s.getEnd()) {
                text = s.getContextCn() != null ? s.getContextEn() + "\n" + s.getContextCn() : s.getContextEn();
                break;
            }
        }
        subtitleView.setText(text);
    }

    /**
     * Hours appear only when non-zero: 3725000 ms gives 1:02:05, 65000 ms gives 01:05, and -1
     * gives 00:00.
     */
    private static String formatTime(int ms) {
        int second = ms / 1000;
        int h = second / 3600;
        int m = second % 3600 / 60;
        int s = second % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    private void showBars(boolean show) {
        barsShowing = show;
        topBar.setVisibility(show ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(show ? View.VISIBLE : View.GONE);
        // Every call cancels the pending hide, and showing schedules a new one 3 s out, so each
        // tap restarts the timer.
        handler.removeCallbacks(hideBarsTask);
        if (show) {
            handler.postDelayed(hideBarsTask, 3000);
        }
        // Only in landscape does the screen's own title bar follow, through a local broadcast
        // whose action and message extra carry the same text.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(show ? "showtitlebar" : "hidetitlebar");
            intent.putExtra("message", show ? "showtitlebar" : "hidetitlebar");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    // ------------------------------------------------------------------ battery and network

    private void registerBattery() {
        // The null check keeps a second call from registering a second receiver.
        if (!needBatteryListen || batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                if (level >= 0 && scale > 0) {
                    // Example: level 45 of scale 50 shows 90%.
                    batteryView.setText(level * 100 / scale + "%");
                }
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once.
        getContext().getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private void registerNet() {
        if (!needNetChangeListen || netReceiver != null) {
            return;
        }
        netReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The listener is read on each broadcast, so one set after registration still gets
                // the events.
                if (onNetChangeListener == null) {
                    return;
                }
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                // No active network, or one that is not connected, reports onNoAvailable; any
                // connected type other than wifi counts as mobile.
                if (info == null || !info.isConnected()) {
                    onNetChangeListener.onNoAvailable(null);
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    onNetChangeListener.onWifi(null);
                } else {
                    onNetChangeListener.onMobile(null);
                }
            }
        };
        getContext().getApplicationContext().registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Exceptions from a receiver that is no longer registered are ignored, and the fields are
     * cleared so a later register call can add receivers again.
     */
    private void unregisterReceivers() {
        Context app = getContext().getApplicationContext();
        if (batteryReceiver != null) {
            try {
                app.unregisterReceiver(batteryReceiver);
            } catch (Exception ignored) {
            }
            batteryReceiver = null;
        }
        if (netReceiver != null) {
            try {
                app.unregisterReceiver(netReceiver);
            } catch (Exception ignored) {
            }
            netReceiver = null;
        }
    }

    // ------------------------------------------------------------------ surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // The player exists already when the source was opened before the surface, so it gets the
        // display now.
        if (player != null) {
            try {
                player.setDisplay(holder);
            } catch (Exception e) {
                Log.w(TAG, "setDisplay: " + e);
            }
        }
        // openVideo acts only while pendingOpen is still set with a known path.
        openVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player keeps running without a display; nothing pauses it here.
        surfaceReady = false;
        if (player != null) {
            try {
                player.setDisplay(null);
            } catch (Exception ignored) {
            }
        }
    }

    // ------------------------------------------------------------------ listeners

    public interface OnCompletionListener {
        void onCompletion(org.videolan.libvlc.media.MediaPlayer mediaPlayer);
    }

    public interface OnNetChangeListener {
        void onWifi(org.videolan.libvlc.media.MediaPlayer mediaPlayer);

        void onMobile(org.videolan.libvlc.media.MediaPlayer mediaPlayer);

        void onNoAvailable(org.videolan.libvlc.media.MediaPlayer mediaPlayer);
    }
}
