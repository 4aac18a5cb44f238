/*
 * Builds a discover screen: a pull-to-refresh list with four fixed entries (service search, QR
 * scan, nearby services, motion) and up to three optional ones (news, movies, audio), and opens a
 * matching activity when a row is tapped. onStart and each pull clear the shared item list and
 * refill it through display_weme_data; a pull goes through GetDataTask, which waits briefly off
 * the main thread and then rebuilds on it. gotothesubactivity reads the same App flags again to
 * map a tapped row back to its entry, so the order rows are added must match the row numbers it
 * computes.
 */
package org.renvomex.wenote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.utils.scanqr.activity.CaptureActivity;
import org.renvomex.wenote.audios.AudiosActivity;
import org.renvomex.wenote.contacts.fuwuhao.near_serviceActivity;
import org.renvomex.wenote.contacts.fuwuhao.search_fuwuhaoActivity;
import org.renvomex.wenote.motion.MotionActivity;
import org.renvomex.wenote.movies.MoviesActivity;
import org.renvomex.wenote.news.NewsActivity;

public class WediscoverFragment extends Fragment{
	private PullToRefreshListView mPullRefreshListView;
    public App myApp;
	/**
	 * Set true at the start of display_weme_data and false at its end; the refresh and click
	 * listeners do nothing while it is true.
	 */
	public boolean isgettingdata ;
	/**
	 * One map per row, in display order, so list index equals the row number that
	 * gotothesubactivity receives; the same list is handed to each new WediscoverAdapter.
	 */
	ArrayList<HashMap<String, Object>> wemelistItem;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View wemelayout = inflater.inflate(R.layout.wediscover_layout,
				container, false);
		// The App object supplies the flags bak and other1shsw that decide the optional rows, and
		// mainActivity, used as the context for most intents.
		myApp	= (App) this.getActivity().getApplication();

		mPullRefreshListView = (PullToRefreshListView) wemelayout
				.findViewById(R.id.PullRefresh_list_discover);
		wemelistItem = new ArrayList<HashMap<String, Object>>();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if( !isgettingdata ){
							// display_weme_data only appends, so the list is emptied first or the
							// rebuild would duplicate every row.
							wemelistItem.clear();
							new GetDataTask(WediscoverFragment.this).execute();
						}
						
					}
				});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
	    {  

            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            { 
            	// position is offset by one for the pull-to-refresh header
            	if( !isgettingdata ){
                	// Tapping the first entry gives position 1, so row 0 opens service search.
                	gotothesubactivity(position-1);
            	}

            }  
	    });

		return wemelayout;
	}

	@Override  
    public void onStart() {  
        super.onStart();  
		// Emptied before refilling for the same reason as on refresh: without it each return to
		// the fragment would append another copy of all rows.
		wemelistItem.clear();
		display_weme_data();
    }

	/**
	 * Shows a modal dialog with one confirm button whose handler does nothing beyond closing the
	 * dialog.
	 */
	public void displaymsg(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,	int arg1) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * Rows 0 to 3 are fixed; the rows of news, movies and audio are recomputed here from the same
	 * flags display_weme_data used, so both must be changed together.
	 */
	public void gotothesubactivity(int row ){
		Log.w(String.valueOf(row) +"   "+wemelistItem.get(row).get("fenxiangtitle"), "ListView");
		int kmovie = 0;
		int kaudio = 0;
		int knews = 0;
		boolean thenews_enabled = false;
		boolean ximalaya_enabled = false;
		boolean movie_enabled = false;
		if( myApp.bak!=null ){
			// Character 3 of bak enables news and character 0 enables audio; the length checks
			// stop substring from throwing on short values, and a null bak leaves both off. For
			// example "1001" enables both.
			if( myApp.bak.length()>3 && myApp.bak.substring(3,4).equals("1")){thenews_enabled = true;}
			if( myApp.bak.length()>0 && myApp.bak.substring(0,1).equals("1")){ximalaya_enabled = true;}
		}
		// Comparing from the literal makes a null other1shsw count as off instead of throwing.
		if( "1".equals(myApp.other1shsw) ){movie_enabled = true;}

		// rows of the optional entries depend on which of them are shown; 500 means not shown
		if(thenews_enabled){
			// Example: news on, movies off, audio on gives knews 4, kmovie 500, kaudio 5, matching
			// the rows display_weme_data adds: news at 4, audio at 5.
			knews	= 4;
			if( movie_enabled & ximalaya_enabled ){
				kmovie = 5;
				kaudio = 6;
			}
			if( !movie_enabled & ximalaya_enabled ){
				kmovie = 500;
				kaudio = 5;
			}
			if( !ximalaya_enabled & movie_enabled ){
				kmovie = 5;
				kaudio = 500;				
			}
			if( !ximalaya_enabled & !movie_enabled ){
				kmovie = 500;
				kaudio = 500;				
			}
		}else{
			// Without news the optional rows shift up by one, starting at 4.
			knews	= 500;
			if( movie_enabled & ximalaya_enabled ){
				kmovie = 4;
				kaudio = 5;
			}
			if( !movie_enabled & ximalaya_enabled ){
				kmovie = 500;
				kaudio = 4;
			}
			if( !ximalaya_enabled & movie_enabled ){
				kmovie = 4;
				kaudio = 500;				
			}
			if( !ximalaya_enabled & !movie_enabled ){
				kmovie = 500;
				kaudio = 500;				
			}
		}
		// These are separate ifs, not else-ifs; since knews, kmovie and kaudio are each 4 or more
		// and the shown ones never share a row, at most one branch starts an activity per tap.
		if( row==0 ){
			Intent serviceintent = new Intent();
			// The search and nearby screens receive "YES" under userdata, while the later entries
			// receive an empty string.
			serviceintent.putExtra("userdata", "YES");
			serviceintent.setClass(getActivity(), search_fuwuhaoActivity.class);
			startActivity(serviceintent); 
		}
		if( row==1 ){
			Intent openCameraIntent = new Intent();
			openCameraIntent.setClass(  myApp.mainActivity, CaptureActivity.class );
			startActivity(openCameraIntent);
		}
		if( row==2 ){
			Log.w( "附近服务","附近服务");
			Intent serviceintent = new Intent();
			serviceintent.putExtra("userdata", "YES");
			serviceintent.setClass(myApp.mainActivity, near_serviceActivity.class);
			startActivity(serviceintent);
		}
		if( row==3 ){
			Log.w( "运动","运动");
			Intent serviceintent = new Intent();
			serviceintent.putExtra("userdata", "");
			serviceintent.setClass(   myApp.mainActivity, MotionActivity.class );
			startActivity(serviceintent);
		}
		if( row==knews ){
			Log.w( "新闻资讯","新闻资讯");
			Intent serviceintent = new Intent();
			serviceintent.putExtra("userdata", "");
			serviceintent.setClass(   myApp.mainActivity, NewsActivity.class );
			startActivity(serviceintent);
		}
		if( row==kmovie ){
			Log.w( "推荐影视","推荐影视");
			Intent serviceintent = new Intent();
			serviceintent.putExtra("userdata", "");
			serviceintent.setClass(   myApp.mainActivity, MoviesActivity.class );
			startActivity(serviceintent);
		}
		if( row==kaudio ){
			Log.w( "推荐音乐","推荐音乐");
			Intent serviceintent = new Intent();
			serviceintent.putExtra("userdata", "");
			serviceintent.setClass(   myApp.mainActivity, AudiosActivity.class );
			startActivity(serviceintent);
		}
	}

	/**
	 * Strips spaces, carriage returns and line feeds, leaving tabs and other whitespace; a null
	 * argument throws NullPointerException at the first replace.
	 */
	public String removeSpaceAndNewline(String typestring) {
		String newString = typestring.replace(" ", "");
		newString = newString.replace("\r", "");
		return newString.replace("\n", "");
	}

	/**
	 * Appends rows in a fixed order: the four fixed entries, then news, movies and audio when
	 * enabled. This order defines the row numbers gotothesubactivity relies on.
	 */
	public void display_weme_data(){
		isgettingdata	= true;

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Each map names the row layout and pairs each view id with the value to put in it: icon
		// drawable, title string, a blank subtitle and the right arrow drawable.
		map.put( "LayoutID" , R.layout.wediscoveritem );		
		map.put("mainItemIcon_View_ID", R.id.mainItemIcon );
		map.put("mainItemIcon_View_value", R.drawable.searchservice_b );
		map.put("maintitle_View_ID", R.id.maintitle );
		map.put("maintitle_View_value", getString(R.string.discoversearch) );
		map.put("subtitle_View_ID", R.id.subtitle );
		map.put("subtitle_View_value", " " );
		map.put("ItemRightarrow_View_ID", R.id.ItemRightarrow );
		map.put("ItemRightarrow_View_value", R.drawable.icon_right );
		wemelistItem.add(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put( "LayoutID" , R.layout.wediscoveritem );
		map1.put("mainItemIcon_View_ID", R.id.mainItemIcon );
		map1.put("mainItemIcon_View_value", R.drawable.saoma );
		map1.put("maintitle_View_ID", R.id.maintitle );
		map1.put("maintitle_View_value", getString(R.string.siscoverscanqr) );
		map1.put("subtitle_View_ID", R.id.subtitle );
		map1.put("subtitle_View_value", " " );
		map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow );
		map1.put("ItemRightarrow_View_value", R.drawable.icon_right );
		wemelistItem.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put( "LayoutID" , R.layout.wediscoveritem );		
		map2.put("mainItemIcon_View_ID", R.id.mainItemIcon );
		map2.put("mainItemIcon_View_value", R.drawable.nearservice_b );
		map2.put("maintitle_View_ID", R.id.maintitle );
		map2.put("maintitle_View_value", getString(R.string.nearservice) );
		map2.put("subtitle_View_ID", R.id.subtitle );
		map2.put("subtitle_View_value", " " );
		map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow );
		map2.put("ItemRightarrow_View_value", R.drawable.icon_right );
		wemelistItem.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put( "LayoutID" , R.layout.wediscoveritem );		
		map3.put("mainItemIcon_View_ID", R.id.mainItemIcon );
		map3.put("mainItemIcon_View_value", R.drawable.motions );
		map3.put("maintitle_View_ID", R.id.maintitle );
		map3.put("maintitle_View_value", getString(R.string.motion) );
		map3.put("subtitle_View_ID", R.id.subtitle );
		map3.put("subtitle_View_value", " " );
		map3.put("ItemRightarrow_View_ID", R.id.ItemRightarrow );
		map3.put("ItemRightarrow_View_value", R.drawable.icon_right );
		wemelistItem.add(map3);

		boolean thenews_enabled = false;	

		if( myApp.bak !=null ){
			// Same test as in gotothesubactivity: news appears only when character 3 of bak is
			// "1".
			if( myApp.bak.length()>3 && myApp.bak.substring(3,4).equals("1") ){thenews_enabled = true;}
			if( thenews_enabled){
				HashMap<String, Object> newsmap = new HashMap<String, Object>();
				newsmap.put( "LayoutID" , R.layout.wediscoveritem );		
				newsmap.put("mainItemIcon_View_ID", R.id.mainItemIcon );
				newsmap.put("mainItemIcon_View_value", R.drawable.news );
				newsmap.put("maintitle_View_ID", R.id.maintitle );
				newsmap.put("maintitle_View_value", getString(R.string.ws_news) );
				newsmap.put("subtitle_View_ID", R.id.subtitle );
				newsmap.put("subtitle_View_value", " " );
				newsmap.put("ItemRightarrow_View_ID", R.id.ItemRightarrow );
				newsmap.put("ItemRightarrow_View_value", R.drawable.icon_right );
				wemelistItem.add(newsmap);
			}
		}

		// Movies sit between news and audio, so they take row 4 or 5 depending on whether news is
		// shown.
		if( myApp.other1shsw != null && myApp.other1shsw.equals("1") ){
			HashMap<String, Object> movies = new HashMap<String, Object>();
			movies.put( "LayoutID" , R.layout.wediscoveritem );		
			movies.put("mainItemIcon_View_ID", R.id.mainItemIcon );
			movies.put("mainItemIcon_View_value", R.drawable.movies_b );
			movies.put("maintitle_View_ID", R.id.maintitle );
			movies.put("maintitle_View_value", getString(R.string.movies) );
			movies.put("subtitle_View_ID", R.id.subtitle );
			movies.put("subtitle_View_value", " " );
			movies.put("ItemRightarrow_View_ID", R.id.ItemRightarrow );
			movies.put("ItemRightarrow_View_value", R.drawable.icon_right );
			wemelistItem.add(movies);
		}

		boolean ximalaya_enabled = false;	
		if( myApp.bak !=null ){
			// Audio is added last, controlled by character 0 of bak, so it lands on row 4, 5 or 6.
			if( myApp.bak.length()>0 && myApp.bak.substring(0,1).equals("1") ){ximalaya_enabled = true;}

			if( ximalaya_enabled){
				HashMap<String, Object> audiositemmap = new HashMap<String, Object>();
				audiositemmap.put( "LayoutID" , R.layout.wediscoveritem );		
				audiositemmap.put("mainItemIcon_View_ID", R.id.mainItemIcon );
				audiositemmap.put("mainItemIcon_View_value", R.drawable.audios_b );
				audiositemmap.put("maintitle_View_ID", R.id.maintitle );
				audiositemmap.put("maintitle_View_value", getString(R.string.audios) );
				audiositemmap.put("subtitle_View_ID", R.id.subtitle );
				audiositemmap.put("subtitle_View_value", " " );
				audiositemmap.put("ItemRightarrow_View_ID", R.id.ItemRightarrow );
				audiositemmap.put("ItemRightarrow_View_value", R.drawable.icon_right );
				wemelistItem.add(audiositemmap);
			}
		}

		// A fresh adapter is created on every rebuild and replaces the previous one, so the list
		// shows the refilled items.
		WediscoverAdapter listItemAdapter = new WediscoverAdapter(getActivity(),wemelistItem);
		listItemAdapter.myApp	= myApp;
		mPullRefreshListView.setAdapter(listItemAdapter);
		
		// Cleared only after the adapter is set, so taps and refreshes stay blocked for the whole
		// rebuild.
		isgettingdata	= false;;
	}


	/**
	 * Holds the fragment through a WeakReference so a pending task does not keep it reachable; the
	 * background step only sleeps and returns placeholder strings, and the real work happens in
	 * onPostExecute on the main thread.
	 */
	private  static class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private WeakReference<WediscoverFragment> activityReference ;
		GetDataTask(WediscoverFragment context){
			activityReference = new WeakReference<>(context);
		}


		@Override
		protected String[] doInBackground(Void... params) {
			try {
				// The pause gives the refresh animation a moment before the list is rebuilt; an
				// interrupt just ends the sleep early.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			String[] values = { "", "", "", "", "" };
			return values;
		}

		@Override
		protected void onPostExecute(String[] result) {
			WediscoverFragment activity = activityReference.get();
			// If the fragment has been collected, nothing is rebuilt.
			if (activity != null) {
				activity.display_weme_data();
				// Called after the rebuild so the pull indicator closes once the new rows are in
				// place.
				activity.mPullRefreshListView.onRefreshComplete();
				super.onPostExecute(result);
			}
		}
	}

}
