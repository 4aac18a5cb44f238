/*
 * Shows one album's header (cover, title, announcer, play count) above its tracks, which are
 * loaded 20 per page through CommonRequest.getTracks and appended to music_xm_TrackList. The album
 * comes from the AudioListFragment at tab_index of the app's audiosActivity, or from
 * myApp.xmAlbumList when that lookup fails. Pulling up from the end requests the next page only
 * while the last page was full. Each successful page is pushed to the adapter and copied into
 * myApp.xmTrackList. Tapping a row starts PlayingActivity with the row index.
 */
package org.renvomex.wenote.audios;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.CustomTitleBar.TitleBarClickListener;
import org.renvomex.wenote.R;
import org.xutils.x;

public class XmTrackActivity extends Activity {
	/**
	 * Which tab of the audios screen to read albums from; it selects the fragment in onCreate.
	 */
	public int tab_index;
	/**
	 * Position of the album in the chosen album list, and in the fallback list as well.
	 */
	public int index;
	public App myApp;
	public Context mcontext;
	private PullToRefreshListView mListView;
	private XmTrackAdapter adapter;
	/**
	 * All tracks loaded so far, in page order; each successful page is appended, never replaced.
	 */
	public List<Track> music_xm_TrackList;
	/**
	 * Page last requested, starting at 1; it is raised before a fetch and lowered again when that
	 * fetch fails.
	 */
	public int pageno;
	/**
	 * Size of the last successful page, starting at 20 so the first pull-up may fetch; a value
	 * below 20 means the end was reached.
	 */
	public int returnnum;
	public AudioListFragment audioListFragment;
	private CustomTitleBar titlebar;
	private ImageView mainitemIcon;
	private TextView maintitle;
	private TextView subtitle;
	private TextView subtitle2;

	@Override
	public void onBackPressed() {// 按系统的返回按钮的处理方法
		Log.w("AudiosActivity=", "AudiosActivity");
		exit();
	}

	// 本地退出方法
	private void exit() {
		this.finish();
	}

	private KProgressHUD hud;

	/**
	 * Shows a cancellable spinner, then asks for page pageno of the album's tracks, 20 per page in
	 * ascending order. The result arrives in a callback, so callers must set pageno before
	 * calling.
	 */
	private void get_music_xm_TrackList() {

		hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
		hud.show();

		Album album;
		// Prefers the fragment's album list; if the fragment is null or the index is out of range,
		// the exception sends the lookup to the app-wide album list.
		try {
			album = audioListFragment.music_xm_AlbumsList.get(index);
		} catch (Exception e) {
			album = myApp.xmAlbumList.get(index);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", album.getId() + "");
		map.put("sort", "asc");
		map.put("count", "20");
		map.put("page", pageno + "");

		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
			@Override
			public void onSuccess(TrackList object) {
				hud.dismiss();

				Log.w("getAlbumList=", "onSuccess");
				// Example: a page with 7 tracks sets returnnum to 7, which switches the pull
				// labels to no more data and stops further page requests.
				returnnum = object.getTracks().size();
				// An empty page adds nothing and leaves both the adapter and the shared list as
				// they were.
				if (returnnum > 0) {
					music_xm_TrackList.addAll(object.getTracks());
					adapter.updateListView(music_xm_TrackList);
					updateListView(music_xm_TrackList);
				}
			}

			@Override
			public void onError(int code, String message) {
				Log.w("getAlbumList=", "onError");
				// Undoes the increment from onPullUpToRefresh so the next pull asks for the same
				// page again.
				pageno -= 1;
				hud.dismiss();
			}
		});

	}

	/**
	 * ♪♫聆听 接口返回专辑下声音
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xm_track);
		Intent intent = getIntent();
		tab_index = intent.getIntExtra("tab_index", 0);
		index = intent.getIntExtra("index", 0);

		myApp = (App) this.getApplication();
		// If the audios screen or the fragment at tab_index is missing, audioListFragment stays
		// null and album lookups fall back to myApp.xmAlbumList.
		try {
			audioListFragment = (AudioListFragment) myApp.audiosActivity.fragments.get(tab_index);
		} catch (Exception e) {
			audioListFragment = null;
		}
		titlebar = (CustomTitleBar) findViewById(R.id.id_lognsign_title);
		titlebar.setOnTitleBarClickListener(new TitleBarClickListener() {
			@Override
			public void onRightClickListener() {// 点击最右侧标题栏按钮时回掉该方法

			}

			public void onLeftClickListener() {// 点击最左侧标题栏按钮时回掉该方法
				Log.w("AudiosActivity=", "你点击了标题栏左按钮");
				exit();
			}
		});
		mcontext = this;

		// These must be set before the adapter is built and the first page is requested below,
		// since both read them.
		music_xm_TrackList = new ArrayList<Track>();
		pageno = 1;
		returnnum = 20;

		mListView = (PullToRefreshListView) findViewById(R.id.list_music_xm_xmtracks);
		// Only pulling from the bottom is enabled, and that pull drives paging.
		mListView.setMode(Mode.PULL_FROM_END);
		adapter = new XmTrackAdapter(this, music_xm_TrackList);
		// The adapter calls back into this activity when a row's content is tapped, so this must
		// be set before the list is shown.
		adapter.xmTrackActivity = this;
		mListView.setAdapter(adapter);
		mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state,
					PullToRefreshBase.Mode direction) {
				// Labels are chosen at the start of each pull from the last page size, telling the
				// user whether another page can load.
				if (state == State.PULL_TO_REFRESH) {
					if (returnnum >= 20) {
						mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
						mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
						mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
					} else {
						mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
						mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
						mListView.getLoadingLayoutProxy().setRefreshingLabel("");
					}
				}
				if (state == State.RELEASE_TO_REFRESH) {

				}
				if (state == State.REFRESHING) {

				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				new GetDataTask(XmTrackActivity.this).execute();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				if (returnnum >= 20) {
					pageno += 1;
					get_music_xm_TrackList();
				}
				// Runs whether or not a page was requested, so the refresh indicator always stops;
				// the data callback does not end it.
				new GetDataTask(XmTrackActivity.this).execute();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from the list position before using it as a track index, e.g.
				// position 3 opens row 2.
				gotothesubactivity(position - 1);
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Starting a drag closes any swipe row left open.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					// 用户在屏幕上触摸移动
					SwipeLayoutManager.getInstance().closeCurrentLayout();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mainitemIcon = (ImageView) findViewById(R.id.mainitemIcon);
		maintitle = (TextView) findViewById(R.id.maintitle);
		subtitle = (TextView) findViewById(R.id.subtitle);
		subtitle2 = (TextView) findViewById(R.id.subtitle2);
		Album album;
		// Same lookup and fallback as in get_music_xm_TrackList, here used to fill the header
		// once.
		try {
			album = audioListFragment.music_xm_AlbumsList.get(index);
		} catch (Exception e) {
			album = myApp.xmAlbumList.get(index);
		}
		x.image().bind(mainitemIcon, album.getCoverUrlMiddle());
		maintitle.setText(album.getAlbumTitle());
		String tmp = this.getString(R.string.xmlaya_album_zhubo) + album.getAnnouncer().getNickname();
		subtitle.setText(tmp);
		tmp = this.getString(R.string.xmlaya_album_playCount) + album.getPlayCount();
		subtitle2.setText(tmp);

		// Loads page 1 only after the views and adapter exist, since the callback updates the
		// adapter.
		get_music_xm_TrackList();

	}

	/**
	 * Replaces myApp.xmTrackList with a fresh copy of the given tracks, or an empty list on null,
	 * so the application object holds its own list rather than this activity's.
	 */
	public void updateListView(List<Track> _mItems) {
		if (_mItems == null) {
			myApp.xmTrackList = new ArrayList<Track>();
		} else {

			if (myApp.xmTrackList != null) {
				myApp.xmTrackList.clear();
			}
			myApp.xmTrackList = null;
			myApp.xmTrackList = new ArrayList<Track>();
			myApp.xmTrackList.addAll(_mItems);

		}
	}

	/**
	 * Starts PlayingActivity with only the row index as an extra; no track object is passed.
	 */
	public void gotothesubactivity(int row) {
		Log.w("row=", row + "");
		Intent intent = new Intent();

		intent.putExtra("index", row);
		intent.setClass(this, PlayingActivity.class);
		startActivity(intent);
	}

	/**
	 * 短暂延时后结束下拉/上拉刷新动画
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Weak so a pending task does not keep a finished activity in memory; onPostExecute skips
		 * the work if it was collected.
		 */
		private WeakReference<XmTrackActivity> activityReference;

		GetDataTask(XmTrackActivity context) {
			activityReference = new WeakReference<>(context);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// A short pause so onRefreshComplete runs on a later main-thread turn, after the
				// pull listener has returned.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}

			String[] mStrings = { "", "", "", "", "" };
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			XmTrackActivity activity = this.activityReference.get();
			if (activity != null) {
				activity.mListView.onRefreshComplete();
				super.onPostExecute(result);
			}
		}
	}
}
