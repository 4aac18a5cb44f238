/*
 * Shows the albums for one tag, the entry at index in the host activity's music_xmTagsList,
 * loading them 20 per page through CommonRequest.getAlbumList. The first page is requested when
 * the fragment first becomes visible. Pulling up from the end requests the next page only while
 * the last page came back full, and a short GetDataTask ends the refresh animation either way.
 * Each page is appended to music_xm_AlbumsList, pushed into the adapter and copied into the App's
 * xmAlbumList. audiosActivity and index must be set before the view is created.
 */
package org.renvomex.wenote.audios;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class AudioListFragment extends Fragment {
    private PullToRefreshListView mListView;
    private AudioListAdapter adapter;
    public App myApp;
    /**
     * returnnum holds the size of the last page received; pageno is the 1-based page sent with the
     * next request.
     */
    public int index,returnnum,pageno=1;
    private KProgressHUD hud;
    public List<Album> music_xm_AlbumsList;
    /**
     * Makes the first load run only once; onError clears it so a later visibility change retries.
     */
    protected boolean isDataInitiated = false;
    public AudiosActivity audiosActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View albumlayout = inflater.inflate(R.layout.fragment_audio_list, container, false);
        myApp = audiosActivity.myApp;
        if (music_xm_AlbumsList == null) {music_xm_AlbumsList = new ArrayList<Album>();}
        // Starts at a full page so the pull labels offer more data before any page has arrived.
        returnnum=20;
        mListView =  (PullToRefreshListView)albumlayout.findViewById(R.id.list_music_xm_albums);
        // Only pulling up from the bottom is enabled, so the list only pages forward.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter =new AudioListAdapter(getActivity(),music_xm_AlbumsList);
        adapter.audioListFragment=this;
        mListView.setAdapter(adapter);
        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				if(state==PullToRefreshBase.State.PULL_TO_REFRESH){
				// A page of 20 means more may follow. Anything smaller, for example 7, switches
				// the labels to the no-more-data text and blanks the refreshing label.
				if(returnnum>=20){mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
					   mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
					   mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
					   }else{
						 mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
						 mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
						 mListView.getLoadingLayoutProxy().setRefreshingLabel("");
					   }
				}
				if(state==PullToRefreshBase.State.RELEASE_TO_REFRESH){	}
				if(state==PullToRefreshBase.State.REFRESHING){ }
			}});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            		@Override
            		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		    	   new GetDataTask(AudioListFragment.this).execute();
            		}	
            		@Override
            		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            			// a full page last time means there may be more to load
            			if(returnnum>=20){pageno++;
            			    get_music_xm_AlbumsList();
            			    }
            		    	// Runs even when no request was made, so the refresh indicator always
            		    	// closes.
            		    	new GetDataTask(AudioListFragment.this).execute();
            		}
        	    });
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view, int position, long arg3) { 
				               // Shifts the list position down by one to get the adapter row, so
				               // position 3 opens row 2.
				               int mposition=position-1;
				               gotothesubactivity(mposition);
			}
		      });
		      mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Closes an open swipe layout as soon as the user starts dragging the list.
				if(scrollState==SCROLL_STATE_TOUCH_SCROLL){
				   SwipeLayoutManager.getInstance().closeCurrentLayout();
				   }		
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) { }
		});
        return albumlayout;
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    // Only the first time the page becomes visible triggers a load; later visibility changes
	    // don't refetch unless onError cleared the flag.
	    if (isVisibleToUser && !isDataInitiated) {
	        isDataInitiated = true;
	        get_music_xm_AlbumsList();
	    }
	}
	
	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
        	/**
        	 * Held weakly so a pending task doesn't keep a destroyed fragment alive; onPostExecute
        	 * does nothing once the fragment has been collected.
        	 */
        	private WeakReference<AudioListFragment> activityReference;
        	GetDataTask(AudioListFragment context) {activityReference = new WeakReference<>(context);}
        	@Override
        	protected String[] doInBackground(Void... params) {
        		// Sleeps about 10 ms and returns an array that onPostExecute ignores, so the task
        		// only delays ending the refresh.
        		try {Thread.sleep(10);
        		} catch (InterruptedException e) { }
        		String[] results={"","","","",""};
        		return results;
        	}

        	@Override
        	protected void onPostExecute(String[] result) {
            		AudioListFragment activity= activityReference.get();
            		if(activity != null) {
               			 activity.mListView.onRefreshComplete();
                		super.onPostExecute(result);
            		}
        	}
	}
	
	private void get_music_xm_AlbumsList() {
		    // The spinner can be cancelled by the user and is dismissed in both callbacks.
		    hud = KProgressHUD.create(audiosActivity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(audiosActivity.getString(R.string.Please_Waiting)).setCancellable(true);
		    hud.show();
		    Tag xmTag = audiosActivity.music_xmTagsList.get(index);
		    Map<String, String> map = new HashMap<String, String>();
		    map.put("tag_name" ,xmTag.getTagName());
		    map.put("category_id", "2");
		    map.put("calc_dimension", "1");
		    // This count matches the threshold of 20 used for returnnum, so a page counts as full
		    // exactly when it returns 20 albums.
		    map.put("count","20");
		    map.put("page", pageno+"");
		    CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList object) {
				       hud.dismiss();
				       Log.w("getAlbumList= ",index+" onSuccess");
				       // An empty page leaves the list unchanged but sets returnnum to 0, which
				       // stops further page requests on pull.
				       returnnum=object.getAlbums().size();
				       if(returnnum>0){music_xm_AlbumsList.addAll(object.getAlbums());
		                                        adapter.updateListView(music_xm_AlbumsList);
					                    updateListView(music_xm_AlbumsList);
					                    }
			}
			@Override
			public void onError(int code, String message) {
				       Log.w("getAlbumList=","onError");
				       hud.dismiss();
				       // Clearing the flag lets the next visibility change retry; pageno keeps
				       // whatever value it had.
				       isDataInitiated = false;
			}});
	}	  
	            
	/**
	 * Replaces the App's xmAlbumList with a fresh copy of list, or with an empty list on null, so
	 * App holds its own list separate from music_xm_AlbumsList.
	 */
	public void updateListView(List<Album> list) {
	    if(list==null){myApp.xmAlbumList=new ArrayList<Album>();}else{
		if (myApp.xmAlbumList != null) {myApp.xmAlbumList.clear();}	myApp.xmAlbumList = null;
		myApp.xmAlbumList = new ArrayList<Album>();	myApp.xmAlbumList.addAll(list);
	}}
	
	/**
	 * Passes the tab index and row both through App fields and as the intent extras tab_index and
	 * index before starting XmTrackActivity.
	 */
	public void gotothesubactivity(int row) {
	       myApp.xm_tab_index = index;
	       myApp.xm_row = row;
	       Intent intent=new Intent();
	       intent.putExtra("tab_index",index);
	       intent.putExtra("index", row);
	       intent.setClass(getActivity(), XmTrackActivity.class);
	       startActivity(intent);
	}
	
}
