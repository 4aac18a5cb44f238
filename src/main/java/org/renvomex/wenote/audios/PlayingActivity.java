/*
 * Streams one track at a time from the shared track list, keeping index as the current position so
 * the previous and next buttons step from it. play updates the title, intro, duration and cover,
 * then swaps in a fresh MediaPlayer that starts by itself once prepared. The play button toggles
 * pause and resume, but only after preparation. The player is released before each new track and
 * when the screen is destroyed.
 */
package org.renvomex.wenote.audios;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.renvomex.utils.ToolUtil;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.CustomTitleBar.TitleBarClickListener;
import org.renvomex.wenote.R;
import org.xutils.x;

/**
 * Plays the track at the intent's "index" in myApp.xmTrackList (the album's tracks that
 * XmTrackActivity loaded), with play/pause and the previous and next tracks.
 */
public class PlayingActivity extends Activity {
	public App myApp;
	private int index;
	private MediaPlayer player;
	/**
	 * False from the moment a new player is made until onPrepared runs, so the play button never
	 * starts an unprepared player.
	 */
	private boolean prepared;
	private ImageView playing_icon;
	private TextView playing_title;
	private TextView playing_intro;
	private TextView playing_time;
	private Button playing_play;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playing);
		myApp = (App) getApplication();
		index = getIntent().getIntExtra("index", 0);

		CustomTitleBar titlebar = (CustomTitleBar) findViewById(R.id.playing_title_bar);
		titlebar.setOnTitleBarClickListener(new TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});
		playing_icon = (ImageView) findViewById(R.id.playing_icon);
		playing_title = (TextView) findViewById(R.id.playing_title);
		playing_intro = (TextView) findViewById(R.id.playing_intro);
		playing_time = (TextView) findViewById(R.id.playing_time);
		playing_play = (Button) findViewById(R.id.playing_play);
		playing_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pausing works whenever the player plays; starting needs the prepared flag, so
				// taps during preparation or after a failed source do nothing.
				if (player != null && player.isPlaying()) {
					player.pause();
					playing_play.setText(R.string.playing_play);
				} else if (player != null && prepared) {
					player.start();
					playing_play.setText(R.string.playing_pause);
				}
			}
		});
		findViewById(R.id.playing_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps stop at the ends of the list instead of wrapping around.
				if (index > 0) {
					play(index - 1);
				}
			}
		});
		findViewById(R.id.playing_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myApp.xmTrackList != null && index + 1 < myApp.xmTrackList.size()) {
					play(index + 1);
				}
			}
		});
		play(index);
	}

	private void play(int position) {
		// A missing list or an out-of-range position closes the screen, so a bad "index" extra
		// never leaves an empty player open.
		if (myApp.xmTrackList == null || position < 0 || position >= myApp.xmTrackList.size()) {
			finish();
			return;
		}
		index = position;
		Track track = myApp.xmTrackList.get(position);
		playing_title.setText(track.getTrackTitle());
		playing_intro.setText(track.getTrackIntro());
		// The track's duration is multiplied by 1000 before ToolUtil.formatTime turns it into
		// text.
		playing_time.setText(ToolUtil.formatTime(track.getDuration() * 1000));
		x.image().bind(playing_icon, track.getCoverUrlSmall());
		// The old player is released before the new one is made, so two tracks never play at once.
		release();
		prepared = false;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				// Playback starts by itself once prepared, and the button then offers pause.
				mp.start();
				playing_play.setText(R.string.playing_pause);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playing_play.setText(R.string.playing_play);
			}
		});
		try {
			player.setDataSource(track.getPlayUrl32());
			// prepareAsync keeps the main thread free while the stream buffers; onPrepared reports
			// when it is ready.
			player.prepareAsync();
		} catch (Exception e) {
			Log.w("PlayingActivity", "cannot play " + track.getPlayUrl32(), e);
			// On a bad source the button stays on play and prepared stays false, so the button
			// stays inert.
			playing_play.setText(R.string.playing_play);
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}
}
