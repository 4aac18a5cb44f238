/*
 * Shows two browsable, searchable catalogues of emoji groups, one per segment tab. Each tab has
 * its own group list, banner carousel, page counter and loading guard; the tab-1 set carries the
 * _g suffix. onCreate wires the tabs, search boxes and pull-to-refresh lists, then loads page 1 of
 * tab 0; load_emojigroup_data and load_emojigroup_data_g post to the server on myApp.dbdir1, parse
 * the returned groups, append them and push them to the adapter and banner. The adapters call back
 * into the image helpers, which read cached images from the local wsemojigroup table or fetch and
 * save them from the server. Download buttons hand off to myApp.mainActivity, and the local
 * broadcast UserEmojiGroupChanged refreshes every group's status in both lists once a download
 * changes state.
 */
package org.renvomex.wenote.chat.expression;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.SegmentControl;
import org.renvomex.utils.bannerview.BannerView;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.CustomTitleBar.TitleBarClickListener;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.chat.expression.expressiondetail.ExpressionDetailActivity;
import org.renvomex.wenote.chat.expression.myexpression.MyExpressionActivity;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ExpressionActivity extends Activity {
	/**
	 * Set to this in onCreate; the HTTP callbacks use it for toasts and for building banner
	 * ImageViews, since inside an anonymous handler "this" is the handler.
	 */
	public Context mcontext;
	public App myApp;
    private CustomTitleBar	titlebar;
    private SegmentControl mSegmentControl;
    private int segmentindex;
    private LinearLayout segment_control_0;
    private LinearLayout segment_control_1;
    
    private PullToRefreshListView  mListView;
    ImageView ivClearText;
	public EditText etSearch;

    private PullToRefreshListView  mGridView;
    ImageView ivClearText_g;
	public EditText etSearch_g;
    
    /**
     * 1-based page number sent as the pageno parameter for tab 0. It goes up by one on each
     * pull-up and is reset to 1 whenever a new search or an emptied search box restarts the list.
     */
    public int pageno;
    /**
     * Guard for tab 0: true from the moment a request is posted until any of its callbacks
     * finishes, so load_emojigroup_data ignores calls made while a page is in flight.
     */
    public boolean _loadingMore;
    /**
     * Size of the last tab-0 page. It starts at 20 so the first pull-up may fetch more. A page of
     * 20 keeps paging open, while a page of, say, 7 switches the pull labels to the no-more-data
     * text and stops further requests. A response without arr_wsemojigroups sets it to 0.
     */
    public int returnnum;
    
    public int pageno_g;
    public boolean _loadingMore_g;
    public int returnnum_g;
    
    /**
     * Every group loaded so far for tab 0, accumulated across pages; the adapter, the item-click
     * handler and the status receiver all work on this same list instance.
     */
    private List<WsEmojiGroup> useremojigroups;
    private ExpressionAdapter adapter;
    /**
     * bannerData and viewArrayList stay index-aligned: each type "2" group appended to bannerData
     * gets a fresh ImageView appended to viewArrayList at the same index, and the two are always
     * handed to setBannerList together.
     */
    private List<WsEmojiGroup> bannerData;
    private List<View> viewArrayList;
    
    /**
     * Tab-1 counterparts of the lists above; here banner entries are the groups whose type is "5".
     */
    private List<WsEmojiGroup> useremojigroups_g;
    private ExpressionAdapter_g adapter_g;
    private List<WsEmojiGroup> bannerData_g;
    private List<View> viewArrayList_g;
    
    /**
     * Fired through LocalBroadcastManager when a download changes state elsewhere; the message
     * extra is only logged. It recomputes every group's status in both tabs and redraws both
     * lists, so already-visible cells pick up the new state.
     */
    private BroadcastReceiver UserEmojiGroupChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String message = intent.getStringExtra("message");
          Log.w("receiver", "Got message: " + message);
          
          // A group that mainActivity reports as downloaded is marked Downloaded outright;
          // otherwise its stored status, such as Downloading, is read back so the cell shows
          // progress correctly.
          for ( WsEmojiGroup emojigroup :useremojigroups ) {
        	  boolean _ret = myApp.mainActivity.is_EmojiGroupStatusDownloaded( emojigroup );
    			if ( _ret == true ) 
    			{
    				emojigroup.status = ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded;
    			}
    			else 
    			{
        	  	     emojigroup.status = myApp.mainActivity.read_WsEmojiGroup_gstatus( emojigroup );
    			}
          }
          adapter.updateListView(useremojigroups);
          
          for ( WsEmojiGroup emojigroup :useremojigroups_g ) {
        	  boolean _ret = myApp.mainActivity.is_EmojiGroupStatusDownloaded( emojigroup );
    			if ( _ret == true ) 
    			{
    				emojigroup.status = ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded;
    			}
    			else 
    			{
        	  	     emojigroup.status = myApp.mainActivity.read_WsEmojiGroup_gstatus( emojigroup );
    			}
          }
          adapter_g.updateListView(useremojigroups_g);
          
          // Ends the download phase begun in expressionCellDownloadButtonDown, which set
          // isdownloadingdata2 and disabled both title-bar buttons.
          isdownloadingdata2 = false;
          titlebar.mLeftImageView.setEnabled( true );
          titlebar.mRightImageView.setEnabled( true );
        }
      };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expression);
		
		// Tab 1 is not fetched at start-up; this flag lets the first switch to tab 1 trigger its
		// initial load exactly once.
		once_download = true;
		
		segmentindex = 0;
        mSegmentControl = (SegmentControl) findViewById(R.id.segment_control);
        segment_control_0 = (LinearLayout) findViewById(R.id.segment_control_0);
        segment_control_1 = (LinearLayout) findViewById(R.id.segment_control_1);
        segment_control_0.setVisibility(View.VISIBLE);
        segment_control_1.setVisibility(View.GONE);
        // Shows only the chosen tab's container and runs only its banner carousel, stopping the
        // hidden one. Switching back and forth after the first visit reuses the already-loaded
        // lists without another request.
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
  
              Log.w("index "+index+" is clicked!", "ExpressionActivity");
              
              ExpressionActivity.this.segmentindex = index;
              
              if ( index == 0 ) {
            	  segment_control_0.setVisibility(View.VISIBLE);
            	  segment_control_1.setVisibility(View.GONE);
            	  adapter.bannerView.bannerStartPlay(1000, 3000);
            	  adapter_g.bannerView.bannerStopPlay();
              }
              else {
            	  segment_control_0.setVisibility(View.GONE);
            	  segment_control_1.setVisibility(View.VISIBLE);
            	  adapter_g.bannerView.bannerStartPlay(1000, 3000);
            	  adapter.bannerView.bannerStopPlay();
            	  
            	  if ( once_download == true ) {
                      once_download = false;
  	                  // An empty search term asks for the unfiltered catalogue.
  	                  load_emojigroup_data_g("");
            	  }
            	  
              }
            }
          });
		
		mcontext = this;
		myApp = (App) this.getApplication();
		
		titlebar = (CustomTitleBar ) this.findViewById(R.id.id_ctb_expression);
		// Left title button closes the screen; right button opens the user's own expression
		// settings through emotionssetting.
		titlebar.setOnTitleBarClickListener(new TitleBarClickListener() {
			
			@Override
			public void onLeftClickListener() {
				ExpressionActivity.this.finish();
			}
			
			@Override
			public void onRightClickListener() {
				emotionssetting();
			}
		});
		
		// Carousel for tab 0. It is handed to the adapter further down, and the adapter field is
		// how the rest of the class reaches it. Tag 0 marks it as the tab-0 carousel.
		BannerView bannerView = new BannerView(this);
		bannerView.tag = 0;
		bannerView.expressionActivity = this;
		bannerView.bannerStartPlay(1000, 3000);
		
		////
		  ivClearText = (ImageView) bannerView.findViewById(R.id.ivClearText);
		  etSearch = (EditText) bannerView.findViewById(R.id.et_search);
		  etSearch.setSingleLine(true);
		  etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//设置“搜索”
		  // Only the keyboard's search action starts a filtered query; other editor actions return
		  // false and fall through to default handling.
		  etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            	Log.w("监听到etSearch", "actionId="+actionId);
		                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                	Log.w("监听到IME_ACTION_DONE", "etSearch");
		        			 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	         imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                    
		        	         String searchTerm = ExpressionActivity.this.etSearch.getText().toString();
		                    
		        	         // Restart from page 1. All three lists are cleared and the emptied
		        	         // lists are pushed to the adapter and banner before the request, so
		        	         // stale results vanish at once; the results are then appended from
		        	         // scratch.
		        	         ExpressionActivity.this.pageno = 1;
		        	         ExpressionActivity.this.useremojigroups.clear();
		        	         ExpressionActivity.this.bannerData.clear();
		        	         ExpressionActivity.this.viewArrayList.clear();
		        	         ExpressionActivity.this.adapter.updateListView( ExpressionActivity.this.useremojigroups );
		        	         ExpressionActivity.this.adapter.bannerView.setBannerList( ExpressionActivity.this.bannerData,  ExpressionActivity.this.viewArrayList );
		        	         // Reset to 20 so that pull-up paging is allowed again for the new
		        	         // search, even if the previous one ended on a short page.
		        	         ExpressionActivity.this.returnnum = 20;
		        	         ExpressionActivity.this.load_emojigroup_data( searchTerm );
		        	         return true;
		                }
		                return false;
		            }
		        });
		  // Emptying the text makes afterTextChanged below fire with empty content, which reloads
		  // the unfiltered page 1.
		  ivClearText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {	
                etSearch.setText("");
            }
		  });
		  etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            	String content = etSearch.getText().toString();
            	// The clear icon is hidden, not removed, while the box is empty, so the layout
            	// does not shift.
            	if ( "".equals(content) ) { ivClearText.setVisibility(View.INVISIBLE); }
            	else { ivClearText.setVisibility(View.VISIBLE); }
            	// Only an empty box reloads automatically. Typing a non-empty term changes nothing
            	// until the search key is pressed, and deleting the last character brings back the
            	// unfiltered list.
            	if ( content.length() == 0 ) {
            		ExpressionActivity.this.pageno = 1;
     	            ExpressionActivity.this.useremojigroups.clear();
     	            ExpressionActivity.this.bannerData.clear();
     	            ExpressionActivity.this.viewArrayList.clear();
            		ExpressionActivity.this.adapter.updateListView( ExpressionActivity.this.useremojigroups );
            		ExpressionActivity.this.adapter.bannerView.setBannerList( ExpressionActivity.this.bannerData,  ExpressionActivity.this.viewArrayList );
     	            ExpressionActivity.this.returnnum = 20;
            		ExpressionActivity.this.load_emojigroup_data("");
                }
            }
		  });
          ////
		

		  BannerView bannerView_g = new BannerView(this);
		  // Carousel for tab 1. Its search box, clear icon and listeners repeat the tab-0 wiring
		  // but drive pageno_g, returnnum_g, the _g lists and load_emojigroup_data_g.
		  bannerView_g.tag = 1;
		  bannerView_g.expressionActivity = this;
		  bannerView_g.bannerStartPlay(1000, 3000);
		  
		  //
		  ivClearText_g = (ImageView) bannerView_g.findViewById(R.id.ivClearText);
		  etSearch_g = (EditText) bannerView_g.findViewById(R.id.et_search);
		  etSearch_g.setSingleLine(true);
		  etSearch_g.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//设置“搜索”
		  etSearch_g.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            	Log.w("etSearch_g", "actionId="+actionId);
		                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		                	Log.w("监听到IME_ACTION_DONE", "etSearch_g");
		        			 InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	         imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		                    
		        	         String searchTerm = ExpressionActivity.this.etSearch_g.getText().toString();
		                    
		        	         ExpressionActivity.this.pageno_g = 1;
		        	         ExpressionActivity.this.useremojigroups_g.clear();
		        	         ExpressionActivity.this.bannerData_g.clear();
		        	         ExpressionActivity.this.viewArrayList_g.clear();
		        	         ExpressionActivity.this.adapter_g.updateListView( ExpressionActivity.this.useremojigroups_g );
		        	         ExpressionActivity.this.adapter_g.bannerView.setBannerList( ExpressionActivity.this.bannerData_g,  ExpressionActivity.this.viewArrayList_g );
		        	         ExpressionActivity.this.returnnum_g = 20;
		        	         ExpressionActivity.this.load_emojigroup_data_g( searchTerm );
		        	         return true;
		                }
		                return false;
		            }
		        });
		  ivClearText_g.setOnClickListener(new OnClickListener() {
             @Override
             public void onClick(View view) {	
                 etSearch_g.setText("");
             }
		  });
		  etSearch_g.addTextChangedListener(new TextWatcher() {
             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
                 
             }

             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) {

             }

             @Override
             public void afterTextChanged(Editable s) {
             	String content = etSearch_g.getText().toString();
             	if ( "".equals(content) ) { ivClearText_g.setVisibility(View.INVISIBLE); }
             	else { ivClearText_g.setVisibility(View.VISIBLE); }
             	if ( content.length() == 0 ) {
             		ExpressionActivity.this.pageno_g = 1;
      	            ExpressionActivity.this.useremojigroups_g.clear();
      	            ExpressionActivity.this.bannerData_g.clear();
      	            ExpressionActivity.this.viewArrayList_g.clear();
             		ExpressionActivity.this.adapter_g.updateListView( ExpressionActivity.this.useremojigroups_g );
             		ExpressionActivity.this.adapter_g.bannerView.setBannerList( ExpressionActivity.this.bannerData_g,  ExpressionActivity.this.viewArrayList_g );
      	            ExpressionActivity.this.returnnum_g = 20;
             		ExpressionActivity.this.load_emojigroup_data_g("");
                 }
             }
		  });
         ////
		
		///
		mListView          = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_expression);
		// Only pulling up from the end is enabled, so onPullUpToRefresh is the handler that runs;
		// the pull-down handlers just close the indicator.
		mListView.setMode(Mode.PULL_FROM_END);
		mGridView          = (PullToRefreshListView) findViewById(R.id.PullRefresh_grid_expression);
		mGridView.setMode(Mode.PULL_FROM_END);
	
		// The lists are created here, after the listeners above that use them; this works because
		// those listeners only run on later user input.
		useremojigroups    = new ArrayList<WsEmojiGroup>();
		bannerData         = new ArrayList<WsEmojiGroup>();
	    viewArrayList      = new ArrayList<View>();
		useremojigroups_g  = new ArrayList<WsEmojiGroup>();
		bannerData_g       = new ArrayList<WsEmojiGroup>();
	    viewArrayList_g    = new ArrayList<View>();
	    
	    pageno             = 1;
	    _loadingMore       = false;
	    returnnum          = 20;
	    
	    pageno_g           = 1;
	    _loadingMore_g     = false;
	    returnnum_g        = 20;
	    
	    
	    // The adapter receives the same list instance that the loaders append to; updateListView
	    // is called after each change to redraw it.
	    adapter          = new ExpressionAdapter( ExpressionActivity.this, useremojigroups );
	    adapter.expressionActivity = ExpressionActivity.this;
	    adapter.bannerView = bannerView;
	    mListView.setAdapter(adapter);
	    
	    adapter_g          = new ExpressionAdapter_g( ExpressionActivity.this,  useremojigroups_g );
	    adapter_g.expressionActivity = ExpressionActivity.this;
	    adapter_g.bannerView = bannerView_g;
	    mGridView.setAdapter(adapter_g);
		
		// Chooses the pull labels when a pull starts. With returnnum at 20 or more it offers more
		// data; below 20 it shows the no-more-data text and an empty refreshing label.
		mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
        	@Override
        	public void onPullEvent(final PullToRefreshBase<ListView> refreshView,
        			State state, Mode direction) {
        		if ( state == State.PULL_TO_REFRESH ) {
        			if ( returnnum >= 20 ) {
        			   mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
		               mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
		               mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
        			}
        			else {
        			   mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
		               mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
		               mListView.getLoadingLayoutProxy().setRefreshingLabel("");
        			}
        		}
        		
        		if ( state == State.RELEASE_TO_REFRESH ) {
        			
        		}
 
        		if ( state == State.REFRESHING ) {
        			
        		}
        	}
         });
		
		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		new GetDataTask(  ExpressionActivity.this ).execute();
        	} 
        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		
        		// A new page is requested only when the last page was full. Example: pageno 1 with
        		// returnnum 20 becomes pageno 2, and the request carries pageno=2 along with the
        		// current search text.
        		if ( returnnum >= 20 ) {
        			String searchTerm = etSearch.getText().toString();
        			if ( searchTerm.length()==0 ) {
        				
        			}
        			pageno = pageno + 1;
        			load_emojigroup_data(searchTerm);
        		}
        		
        		// Runs on every pull-up, even when no request was made, because the refresh
        		// indicator is closed by GetDataTask and not by the network callback.
        		new GetDataTask( ExpressionActivity.this ).execute();
        	}
        });

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter position is shifted down by one here and again in
				// gotothesubactivity. Position 2 opens useremojigroups.get(0), and positions 0 and
				// 1 open nothing.
				int row = position - 1;
				ExpressionActivity.this.gotothesubactivity( row );
			}
		});
		
		
		mGridView.setOnPullEventListener(new OnPullEventListener<ListView>() {
        	@Override
        	public void onPullEvent(final PullToRefreshBase<ListView> refreshView,
        			State state, Mode direction) {
        		if ( state == State.PULL_TO_REFRESH ) {
        			if ( returnnum_g >= 20 ) {
        				mGridView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
        				mGridView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
        				mGridView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
        			}
        			else {
        				mGridView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
        				mGridView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
        				mGridView.getLoadingLayoutProxy().setRefreshingLabel("");
        			}
        		}
        		
        		if ( state == State.RELEASE_TO_REFRESH ) {
        			
        		}
 
        		if ( state == State.REFRESHING ) {
        			
        		}
        	}
         });
		
		mGridView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        		new GetDataTask_g(  ExpressionActivity.this ).execute();
        	} 
        	@Override
        	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        		
        		if ( returnnum_g >= 20 ) {
        			String searchTerm = etSearch_g.getText().toString();
        			if ( searchTerm.length()==0 ) {
        				
        			}
        			pageno_g = pageno_g + 1;
        			load_emojigroup_data_g(searchTerm);
        		}
        		
        		new GetDataTask_g( ExpressionActivity.this ).execute();
        	}
        });

		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int row = position - 1;
				ExpressionActivity.this.gotothesubactivity_g( row );
			}
		});
		
		// segmentindex is still 0 at this point, so start-up always loads tab 0; tab 1 waits for
		// the once_download path. The receiver registered next must be unregistered in onDestroy.
		if ( segmentindex == 0 )
		{
			load_emojigroup_data("");
		}
		else {
			load_emojigroup_data_g("");
		}
		
		
		// 注册接收表情组状态变化的本地广播
	    LocalBroadcastManager.getInstance( ExpressionActivity.this ).registerReceiver( UserEmojiGroupChanged,	new IntentFilter( "UserEmojiGroupChanged" ));
	}
	
	
	/**
	 * Opens ExpressionDetailActivity for one tab-0 group. The group is passed through the App
	 * fields expressionActivity and wsEmojiGroup rather than as an intent extra, so those must be
	 * set before startActivity.
	 */
	public void gotothesubactivity(int row) {
		if ( row>=1 ) {
			// row is already position minus one, so row 1 maps to index 0; a row beyond the list
			// size throws IndexOutOfBoundsException.
			WsEmojiGroup wsEmojiGroup = useremojigroups.get( row-1 );
			Log.w("第" + (row-1)+ "行表情" + wsEmojiGroup.groupname, "useremojigroups");
			myApp.expressionActivity = ExpressionActivity.this;
			myApp.wsEmojiGroup = wsEmojiGroup;
			
			// 准备startActivity
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(ExpressionActivity.this, ExpressionDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Same as gotothesubactivity but reads from the tab-1 list.
	 */
	public void gotothesubactivity_g(int row) {
		if ( row>=1 ) {
			WsEmojiGroup wsEmojiGroup = useremojigroups_g.get( row-1 );
			Log.w("第" + (row-1)+ "行表情" + wsEmojiGroup.groupname, "useremojigroups");
			myApp.expressionActivity = ExpressionActivity.this;
			myApp.wsEmojiGroup = wsEmojiGroup;
			
			// 准备startActivity
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(ExpressionActivity.this, ExpressionDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens MyExpressionActivity from the right title button; the userdata extra is always an
	 * empty string.
	 */
	private void emotionssetting() {
		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass( ExpressionActivity.this, MyExpressionActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Posts a search for one page of tab-0 groups and appends the parsed results to
	 * useremojigroups, filling the banner lists as it goes. Callers that want a fresh list must
	 * clear the lists and set pageno first. It does nothing while _loadingMore is true.
	 */
	public void load_emojigroup_data(String searchTerm) {
		
		if ( !_loadingMore )
		{
		// Both title buttons stay disabled until a success or failure callback re-enables them.
		titlebar.mLeftImageView.setEnabled( false );
		titlebar.mRightImageView.setEnabled( false );
		
		this.isdownloadingdata = true;
        this._loadingMore      = true; 
        
        // A new progress dialog is created for each request and stored in the shared hud field,
        // which the callbacks dismiss.
        this.hud  = KProgressHUD.create( ExpressionActivity.this  )
                .setStyle( KProgressHUD.Style.SPIN_INDETERMINATE )
                .setLabel( this.getString(R.string.Please_Waiting) )
                .setCancellable(true);
      
        this.hud.show();
		
		/**详细信息 从服务器拉取数据*/
        AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + myApp.dbdir1 + "/wenotes/searchemojigroup.php";
		RequestParams postparams = new RequestParams();
		// Parameters are all strings: type "1" selects this tab's query, searchTerm may be empty,
		// and pageno is the 1-based page.
		postparams.put("dbdir1", myApp.dbdir1);
		postparams.put("type", "1");
		postparams.put("searchTerm", searchTerm);
		postparams.put("pageno", "" + pageno);
		postparams.put("appversion", "1.0.1"); //App版本
		Log.w("url", url);
		// Both the read timeout and the connect timeout are 60000 ms.
		client.getHttpClient().getParams().setParameter("http.socket.timeout", 60000);//设置读取超时
		client.getHttpClient().getParams().setParameter("http.connection.timeout", 60000);//设置连接超时
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				isdownloadingdata = false;
				
				try {
					// Results are parsed only for status 200 with returnstatus "YES"; any other
					// outcome shows the network-error toast and leaves the lists untouched.
					if (statusCode == 200) {
						if ( response.getString("returnstatus").equals("YES") ) {
							// A missing arr_wsemojigroups key throws inside getJSONArray; the
							// inner catch turns that into null, which is handled below as an empty
							// page.
							JSONArray arr_wsemojigroups = null;
							try {
                                  arr_wsemojigroups = response.getJSONArray("arr_wsemojigroups");              
							} catch (Exception le) {
							}
							if ( arr_wsemojigroups != null ) {	
								
								// Records this page's size for the pull-up check: 20 keeps paging
								// open, fewer closes it.
								ExpressionActivity.this.returnnum = arr_wsemojigroups.length();
                                
								for (int i = 0; i < arr_wsemojigroups.length(); i++) {
									JSONObject dic = (JSONObject) arr_wsemojigroups.getJSONObject(i);
									WsEmojiGroup emojigroup = new WsEmojiGroup();
									// A JSON null comes back from getString as the text "null".
									// Each field maps that to an empty string, or to 0 for orderid
									// and null for the two bitmaps.
									if ( ! dic.getString("wsejg_groupid").equals("null") ) { emojigroup.groupid = dic.getString("wsejg_groupid");}  else{emojigroup.groupid = "";};
									if ( ! dic.getString("wsejg_groupname").equals("null") ) { emojigroup.groupname = dic.getString("wsejg_groupname");}  else{emojigroup.groupname = "";};
									if ( ! dic.getString("wsejg_type").equals("null") ) { emojigroup.type = dic.getString("wsejg_type");}  else{emojigroup.type = "";};
									if ( ! dic.getString("wsejg_builddate").equals("null") ) { emojigroup.builddate = dic.getString("wsejg_builddate");}  else{emojigroup.builddate = "";};
									// orderid arrives as a string and is parsed to an int.
									if ( ! dic.getString("wsejg_orderid").equals("null") ) { String wsejg_orderid = dic.getString("wsejg_orderid"); emojigroup.orderid = Integer.parseInt(wsejg_orderid);} else{emojigroup.orderid = 0;};
									if ( ! dic.getString("wsejg_count").equals("null") ) { emojigroup.count = dic.getString("wsejg_count");}  else{emojigroup.count = "";};
								    if ( ! dic.getString("wsejg_groupinfo").equals("null") ) { emojigroup.groupinfo = dic.getString("wsejg_groupinfo");}  else{emojigroup.groupinfo = "";};
								    if ( ! dic.getString("wsejg_groupdetailInfo").equals("null") ) { emojigroup.groupdetailInfo = dic.getString("wsejg_groupdetailInfo");}  else{emojigroup.groupdetailInfo = "";};
								    // Both icons arrive as Base64 text and are decoded to bytes,
								    // then to Bitmaps; a null from BitmapFactory means the bytes
								    // did not form an image.
								    if ( ! dic.getString("wsejg_headicon").equals("null") ) { byte[] imagebyte = Base64.decode( dic.getString("wsejg_headicon"), Base64.DEFAULT);   emojigroup.headicon  = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);}  else{emojigroup.headicon = null;};
								    if ( ! dic.getString("wsejg_headiconsmall").equals("null") ) { byte[] imagebyte = Base64.decode( dic.getString("wsejg_headiconsmall"), Base64.DEFAULT);   emojigroup.headiconsmall  = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);}  else{emojigroup.headiconsmall = null;};
								    if ( ! dic.getString("wsejg_authname").equals("null") ) { emojigroup.authname = dic.getString("wsejg_authname");}  else{emojigroup.authname = "";};
								    if ( ! dic.getString("wsejg_authid").equals("null") ) { emojigroup.authid = dic.getString("wsejg_authid");}  else{emojigroup.authid = "";};
								    if ( ! dic.getString("wsejg_authurl").equals("null") ) { emojigroup.authurl = dic.getString("wsejg_authurl");}  else{emojigroup.authurl = "";};
								    if ( ! dic.getString("wsejg_bannerid").equals("null") ) { emojigroup.bannerid = dic.getString("wsejg_bannerid");}  else{emojigroup.bannerid = "";};
                                    if ( ! dic.getString("wsejg_bannerurl").equals("null") ) { emojigroup.bannerurl = dic.getString("wsejg_bannerurl");}  else{emojigroup.bannerurl = "";};
                                    if ( ! dic.getString("wsejg_donatenum").equals("null") ) { emojigroup.donatenum = dic.getString("wsejg_donatenum");}  else{emojigroup.donatenum = "";};
                                    if ( ! dic.getString("wsejg_bak0").equals("null") ) { emojigroup.bak0 = dic.getString("wsejg_bak0");}  else{emojigroup.bak0 = "";};
                                    if ( ! dic.getString("wsejg_bak1").equals("null") ) { emojigroup.bak1 = dic.getString("wsejg_bak1");}  else{emojigroup.bak1 = "";};
                                    if ( ! dic.getString("wsejg_bak2").equals("null") ) { emojigroup.bak2 = dic.getString("wsejg_bak2");}  else{emojigroup.bak2 = "";};
                                    if ( ! dic.getString("wsejg_bak3").equals("null") ) { emojigroup.bak3 = dic.getString("wsejg_bak3");}  else{emojigroup.bak3 = "";};
								
									// Status is derived locally, the same way the broadcast
									// receiver does it, so cells show the right download state as
									// soon as they appear.
									boolean _ret = myApp.mainActivity.is_EmojiGroupStatusDownloaded( emojigroup );
									if ( _ret == true ) 
									{
										emojigroup.status = ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded;
									}
									else 
									{
									    emojigroup.status = myApp.mainActivity.read_WsEmojiGroup_gstatus( emojigroup );

									}
								    
									// Groups of type "2" are also banner entries: each is added to
									// bannerData with a matching FIT_XY ImageView at the same
									// index.
									if (  emojigroup.type.equals("2") ) {
										ExpressionActivity.this.bannerData.add( emojigroup );
										ImageView imageView = new ImageView( mcontext );
									    imageView.setScaleType( ScaleType.FIT_XY );// 设置样式
									    ExpressionActivity.this.viewArrayList.add( imageView );
									}
									
								    // Every group, banner or not, is appended to the main list, so
								    // banner groups appear in the list as well.
								    ExpressionActivity.this.useremojigroups.add( emojigroup );
								  
								}
								
								ExpressionActivity.this.adapter.updateListView( ExpressionActivity.this.useremojigroups );
		  	                    ExpressionActivity.this.adapter.bannerView.setBannerList( ExpressionActivity.this.bannerData,  ExpressionActivity.this.viewArrayList);
				
							}
							else {
					  	     // Treated as an empty, final page: paging closes and the adapter and
					  	     // banner are redrawn with whatever was already loaded.
					  	     ExpressionActivity.this.returnnum = 0;
							  ExpressionActivity.this.adapter.updateListView( ExpressionActivity.this.useremojigroups );
					  	     ExpressionActivity.this.adapter.bannerView.setBannerList( ExpressionActivity.this.bannerData,  ExpressionActivity.this.viewArrayList);
							}
						} else {
							Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mcontext,  getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText( mcontext,  getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
				}
				
				// Reached after success, a non-YES status and a JSONException alike, so the guard
				// always reopens once onSuccess runs.
				_loadingMore              = false;
			}

			// Network or parse failure: dismiss the dialog, re-enable the title bar, toast, and
			// reopen the guard; the lists and pageno are left as they were.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ExpressionActivity.this.hud.dismiss();
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				Toast.makeText( mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
				_loadingMore              = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ExpressionActivity.this.hud.dismiss();
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				Toast.makeText( mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
				_loadingMore              = false;
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
		}
		
	}
	
	/**
	 * Closes the tab-0 refresh indicator after a short background pause; it is separate from the
	 * HTTP request and finishes regardless of it.
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Held weakly so a pending task does not keep a closed activity alive.
         */
        private WeakReference<ExpressionActivity> activityReference;
        
        GetDataTask(ExpressionActivity context) {
        	activityReference = new WeakReference<ExpressionActivity>(context);
        }
        
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// The 10 ms sleep only lets onRefreshComplete run after the pull gesture has
				// settled; the result array is never read.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			String[] results = { "", "", "", "","" };
			return results;
		}

		@Override
		protected void onPostExecute(String[] result) {
			  ExpressionActivity activity = activityReference.get();
	          // Skips the UI call when the activity has been collected or is closing.
	          if ( activity == null || activity.isFinishing() ) {                
	              return;
	          }
			
			    activity.mListView.onRefreshComplete();
	            super.onPostExecute(result);
			
		}
	}
	
	///
	public void load_emojigroup_data_g(String searchTerm) {
		
		// Tab-1 version of load_emojigroup_data. It uses its own endpoint, type "3", pageno_g and
		// the _g lists, marks isdownloadingdata_g, and treats groups of type "5" as banner
		// entries. It shares the hud field and the title-bar buttons with tab 0.
		if ( !_loadingMore_g )
		{
		titlebar.mLeftImageView.setEnabled( false );
		titlebar.mRightImageView.setEnabled( false );
		
		this.isdownloadingdata_g = true;
        this._loadingMore_g      = true; 
        
        this.hud  = KProgressHUD.create( ExpressionActivity.this  )
                .setStyle( KProgressHUD.Style.SPIN_INDETERMINATE )
                .setLabel( this.getString(R.string.Please_Waiting) )
                .setCancellable(true);
      
        this.hud.show();
		
		/**详细信息 从服务器拉取数据*/
        AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://" + myApp.dbdir1 + "/wenotes/searchemojigroupmore.php";
		RequestParams postparams = new RequestParams();
		postparams.put("dbdir1", myApp.dbdir1);
		postparams.put("type", "3");
		postparams.put("searchTerm", searchTerm);
		postparams.put("pageno", "" + pageno_g);
		postparams.put("appversion", "1.0.1"); //App版本
		Log.w("url", url);
		client.getHttpClient().getParams().setParameter("http.socket.timeout", 60000);//设置读取超时
		client.getHttpClient().getParams().setParameter("http.connection.timeout", 60000);//设置连接超时
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				isdownloadingdata_g = false;
				
				try {
					if (statusCode == 200) {
						if ( response.getString("returnstatus").equals("YES") ) {
							JSONArray arr_wsemojigroups = null;
							try {
                                  arr_wsemojigroups = response.getJSONArray("arr_wsemojigroups");              
							} catch (Exception le) {
							}
							if ( arr_wsemojigroups != null ) {	
								
								// Same page-size rule as tab 0: 20 keeps pull-up paging open,
								// fewer closes it.
								ExpressionActivity.this.returnnum_g = arr_wsemojigroups.length();
                                
								for (int i = 0; i < arr_wsemojigroups.length(); i++) {
									JSONObject dic = (JSONObject) arr_wsemojigroups.getJSONObject(i);
									WsEmojiGroup emojigroup = new WsEmojiGroup();
									if ( ! dic.getString("wsejg_groupid").equals("null") ) { emojigroup.groupid = dic.getString("wsejg_groupid");}  else{emojigroup.groupid = "";};
									if ( ! dic.getString("wsejg_groupname").equals("null") ) { emojigroup.groupname = dic.getString("wsejg_groupname");}  else{emojigroup.groupname = "";};
									if ( ! dic.getString("wsejg_type").equals("null") ) { emojigroup.type = dic.getString("wsejg_type");}  else{emojigroup.type = "";};
									if ( ! dic.getString("wsejg_builddate").equals("null") ) { emojigroup.builddate = dic.getString("wsejg_builddate");}  else{emojigroup.builddate = "";};
									if ( ! dic.getString("wsejg_orderid").equals("null") ) { String wsejg_orderid = dic.getString("wsejg_orderid"); emojigroup.orderid = Integer.parseInt(wsejg_orderid);} else{emojigroup.orderid = 0;};
									if ( ! dic.getString("wsejg_count").equals("null") ) { emojigroup.count = dic.getString("wsejg_count");}  else{emojigroup.count = "";};
								    if ( ! dic.getString("wsejg_groupinfo").equals("null") ) { emojigroup.groupinfo = dic.getString("wsejg_groupinfo");}  else{emojigroup.groupinfo = "";};
								    if ( ! dic.getString("wsejg_groupdetailInfo").equals("null") ) { emojigroup.groupdetailInfo = dic.getString("wsejg_groupdetailInfo");}  else{emojigroup.groupdetailInfo = "";};
								    if ( ! dic.getString("wsejg_headicon").equals("null") ) { byte[] imagebyte = Base64.decode( dic.getString("wsejg_headicon"), Base64.DEFAULT);   emojigroup.headicon  = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);}  else{emojigroup.headicon = null;};
								    if ( ! dic.getString("wsejg_headiconsmall").equals("null") ) { byte[] imagebyte = Base64.decode( dic.getString("wsejg_headiconsmall"), Base64.DEFAULT);   emojigroup.headiconsmall  = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);}  else{emojigroup.headiconsmall = null;};
								    if ( ! dic.getString("wsejg_authname").equals("null") ) { emojigroup.authname = dic.getString("wsejg_authname");}  else{emojigroup.authname = "";};
								    if ( ! dic.getString("wsejg_authid").equals("null") ) { emojigroup.authid = dic.getString("wsejg_authid");}  else{emojigroup.authid = "";};
								    if ( ! dic.getString("wsejg_authurl").equals("null") ) { emojigroup.authurl = dic.getString("wsejg_authurl");}  else{emojigroup.authurl = "";};
								    if ( ! dic.getString("wsejg_bannerid").equals("null") ) { emojigroup.bannerid = dic.getString("wsejg_bannerid");}  else{emojigroup.bannerid = "";};
                                    if ( ! dic.getString("wsejg_bannerurl").equals("null") ) { emojigroup.bannerurl = dic.getString("wsejg_bannerurl");}  else{emojigroup.bannerurl = "";};
                                    if ( ! dic.getString("wsejg_donatenum").equals("null") ) { emojigroup.donatenum = dic.getString("wsejg_donatenum");}  else{emojigroup.donatenum = "";};
                                    if ( ! dic.getString("wsejg_bak0").equals("null") ) { emojigroup.bak0 = dic.getString("wsejg_bak0");}  else{emojigroup.bak0 = "";};
                                    if ( ! dic.getString("wsejg_bak1").equals("null") ) { emojigroup.bak1 = dic.getString("wsejg_bak1");}  else{emojigroup.bak1 = "";};
                                    if ( ! dic.getString("wsejg_bak2").equals("null") ) { emojigroup.bak2 = dic.getString("wsejg_bak2");}  else{emojigroup.bak2 = "";};
                                    if ( ! dic.getString("wsejg_bak3").equals("null") ) { emojigroup.bak3 = dic.getString("wsejg_bak3");}  else{emojigroup.bak3 = "";};
								
									boolean _ret = myApp.mainActivity.is_EmojiGroupStatusDownloaded( emojigroup );
									if ( _ret == true ) 
									{
										emojigroup.status = ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded;
									}
									else 
									{
									    emojigroup.status = myApp.mainActivity.read_WsEmojiGroup_gstatus( emojigroup );

									}
								    
									// Tab-1 banner entries are type "5"; each gets a matching
									// FIT_XY ImageView at the same index in viewArrayList_g.
									if (  emojigroup.type.equals("5") ) {
										ExpressionActivity.this.bannerData_g.add( emojigroup );
										ImageView imageView = new ImageView( mcontext );
									    imageView.setScaleType( ScaleType.FIT_XY );// 设置样式
									    ExpressionActivity.this.viewArrayList_g.add( imageView );
									}
									
								    ExpressionActivity.this.useremojigroups_g.add( emojigroup );
								  
								}
								
								ExpressionActivity.this.adapter_g.updateListView( ExpressionActivity.this.useremojigroups_g );
		  	                    ExpressionActivity.this.adapter_g.bannerView.setBannerList( ExpressionActivity.this.bannerData_g,  ExpressionActivity.this.viewArrayList_g);
				
							}
							else {
					  	     ExpressionActivity.this.returnnum_g = 0;
							  ExpressionActivity.this.adapter_g.updateListView( ExpressionActivity.this.useremojigroups_g );
					  	     ExpressionActivity.this.adapter_g.bannerView.setBannerList( ExpressionActivity.this.bannerData_g,  ExpressionActivity.this.viewArrayList_g);
							}
						} else {
							Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mcontext,  getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText( mcontext,  getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
				}
				
				// Reopens the tab-1 guard on every onSuccess path, including the non-YES and
				// parse-error ones.
				_loadingMore_g              = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				ExpressionActivity.this.hud.dismiss();
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				Toast.makeText( mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
				_loadingMore_g              = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				ExpressionActivity.this.hud.dismiss();
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				Toast.makeText( mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
				_loadingMore_g              = false;
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
		}
		
	}
	
	/**
	 * Tab-1 twin of GetDataTask; it closes mGridView's refresh indicator.
	 */
	private static class GetDataTask_g extends AsyncTask<Void, Void, String[]> {

        private WeakReference<ExpressionActivity> activityReference;
        
        GetDataTask_g(ExpressionActivity context) {
        	activityReference = new WeakReference<ExpressionActivity>(context);
        }
        
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			String[] results = { "", "", "", "","" };
			return results;
		}

		@Override
		protected void onPostExecute(String[] result) {
			  ExpressionActivity activity = activityReference.get();
	          if ( activity == null || activity.isFinishing() ) {                
	              return;
	          }
			
			    activity.mGridView.onRefreshComplete();
	            super.onPostExecute(result);
			
		}
	}
	
	///////////////////////////
	///  与BannerView有关的
	///////////////////////////
    public Bitmap expressionBannerPublicCell_getImage_from_wsemojigroup( WsEmojiGroup wsemojigroup) {
		
		// Returns the banner image cached in the local wsemojigroup table for this group's
		// groupid, or null when there is no row or no usable blob. The adapter can then fall back
		// to expressionBannerPublicCell_getImage_from_server.
		Log.w("BannerPublicCell", "expressionBannerPublicCell_getImage_from_wsemojigroup");
		
		Bitmap image = null;
	    // 从本地数据库读取大图
	    Cursor stmt = myApp.database.query("wsemojigroup", null, "groupid=?", new String[]{wsemojigroup.groupid}, null, null, null, null );
	    // If several rows share the groupid, the last one with a decodable blob wins.
	    while ( stmt.moveToNext() ) {
	    	try {
	    		    // A null blob makes .length throw; the empty catch skips that row, leaving
	    		    // image as it was.
	    		    int photolength = stmt.getBlob( 8 ).length;
	    		    byte[] photo = stmt.getBlob( 8 );

			        if ( photolength != 0 && photo != null) {
				       image  = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			        }
				} catch (Exception e) {
					
				}
	    }
	      
	    // The cursor is closed in all cases before returning.
	    if ( stmt!=null ) {
	        stmt.close();
	    }
		
		return image;
	}
    
    /**
     * Same lookup as above but reads the blob at column 9, the cell icon, for list cells.
     */
    public Bitmap expressionCell_getImage_from_wsemojigroup( WsEmojiGroup wsemojigroup) {
		
		Log.w("expressionCell_getImage", "expressionCell_getImage_from_wsemojigroup");
		
		Bitmap image = null;
	    // 从本地数据库读取小图
	    Cursor stmt = myApp.database.query("wsemojigroup", null, "groupid=?", new String[]{wsemojigroup.groupid}, null, null, null, null );
	    while ( stmt.moveToNext() ) {
	    	try {
	    		    int photolength = stmt.getBlob( 9 ).length;
	    		    byte[] photo = stmt.getBlob( 9 );

			        if ( photolength != 0 && photo != null) {
				       image  = BitmapFactory.decodeByteArray(photo, 0, photo.length);
			        }
				} catch (Exception e) {
					
				}
	    }
	      
	    if ( stmt!=null ) {
	        stmt.close();
	    }
		
		return image;
	}
    
    /**
     * Always returns null: the image is fetched asynchronously, then set directly on the given
     * view and saved to the database by download_image_from_servr.
     */
    public  Bitmap expressionCell_getImage_from_server( WsEmojiGroup emojigroup, View view ) {
		
		download_image_from_servr( emojigroup, view, "ExpressionCell" );

	    
		return null;
	}
	
    /**
     * Banner variant: the type string makes the download callback treat view itself as the
     * ImageView to fill.
     */
    public  Bitmap expressionBannerPublicCell_getImage_from_server( WsEmojiGroup emojigroup, View view ) { 
		
		download_image_from_servr( emojigroup, view, "PictureCarouselViewCell" );
	    
		return null;
	}
    
    
    /**
     * Fetches one group by groupid and, on success, puts its image into view. The type
     * "ExpressionCell" sets the small icon on the view's mainItemIcon child, and
     * "PictureCarouselViewCell" sets the large icon on view itself. It then saves the group
     * locally so later lookups hit the cache.
     */
    public void download_image_from_servr( WsEmojiGroup emojigroup, View view, String type ) {
		
		    // The title buttons stay disabled until the success or failure callback runs.
		    titlebar.mLeftImageView.setEnabled( false );
			titlebar.mRightImageView.setEnabled( false );
			
    	    this.isdownloadingdata   = true;
	 
	   
		  /**详细信息 从服务器拉取数据*/
          AsyncHttpClient client = new AsyncHttpClient();
		  String url = "http://" + myApp.dbdir1 + "/wenotes/downloadmojigroup.php";
		  RequestParams postparams = new RequestParams();
		  postparams.put("dbdir1", myApp.dbdir1);
		  postparams.put("groupid", emojigroup.groupid);
		  postparams.put("appversion", "1.0.1"); //App版本
		  // Copied into finals so the anonymous handler can reach them after this method returns.
		  final View mview = view;
		  final String mtype = type;
		  Log.w("url", url);
		  JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Dismisses whatever progress dialog the hud field currently holds; this method
				// creates none of its own.
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				isdownloadingdata = false;
				
				try {
					if (statusCode == 200) {
						if ( response.getString("returnstatus").equals("YES") ) {
							JSONArray arr_wsemojigroups = null;
							try {
                                arr_wsemojigroups = response.getJSONArray("arr_wsemojigroups");              
							} catch (Exception le) {
							}
							if ( arr_wsemojigroups != null ) {	
								
								// 只处理第一条记录
								if ( arr_wsemojigroups.length() > 0 ) {
									// Only the first returned group is used, because the request
									// names a single groupid.
									JSONObject dic = (JSONObject) arr_wsemojigroups.getJSONObject(0);
									WsEmojiGroup emojigroup = new WsEmojiGroup();
									if ( ! dic.getString("wsejg_groupid").equals("null") ) { emojigroup.groupid = dic.getString("wsejg_groupid");}  else{emojigroup.groupid = "";};
									if ( ! dic.getString("wsejg_groupname").equals("null") ) { emojigroup.groupname = dic.getString("wsejg_groupname");}  else{emojigroup.groupname = "";};
									if ( ! dic.getString("wsejg_type").equals("null") ) { emojigroup.type = dic.getString("wsejg_type");}  else{emojigroup.type = "";};
									if ( ! dic.getString("wsejg_builddate").equals("null") ) { emojigroup.builddate = dic.getString("wsejg_builddate");}  else{emojigroup.builddate = "";};
									if ( ! dic.getString("wsejg_orderid").equals("null") ) { String wsejg_orderid = dic.getString("wsejg_orderid"); emojigroup.orderid = Integer.parseInt(wsejg_orderid);} else{emojigroup.orderid = 0;};
									if ( ! dic.getString("wsejg_count").equals("null") ) { emojigroup.count = dic.getString("wsejg_count");}  else{emojigroup.count = "";};
								    if ( ! dic.getString("wsejg_groupinfo").equals("null") ) { emojigroup.groupinfo = dic.getString("wsejg_groupinfo");}  else{emojigroup.groupinfo = "";};
								    if ( ! dic.getString("wsejg_groupdetailInfo").equals("null") ) { emojigroup.groupdetailInfo = dic.getString("wsejg_groupdetailInfo");}  else{emojigroup.groupdetailInfo = "";};
								    if ( ! dic.getString("wsejg_headicon").equals("null") ) { byte[] imagebyte = Base64.decode( dic.getString("wsejg_headicon"), Base64.DEFAULT);   emojigroup.headicon  = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);}  else{emojigroup.headicon = null;};
								    if ( ! dic.getString("wsejg_headiconsmall").equals("null") ) { byte[] imagebyte = Base64.decode( dic.getString("wsejg_headiconsmall"), Base64.DEFAULT);   emojigroup.headiconsmall  = BitmapFactory.decodeByteArray(imagebyte, 0, imagebyte.length);}  else{emojigroup.headiconsmall = null;};
								    if ( ! dic.getString("wsejg_authname").equals("null") ) { emojigroup.authname = dic.getString("wsejg_authname");}  else{emojigroup.authname = "";};
								    if ( ! dic.getString("wsejg_authid").equals("null") ) { emojigroup.authid = dic.getString("wsejg_authid");}  else{emojigroup.authid = "";};
								    if ( ! dic.getString("wsejg_authurl").equals("null") ) { emojigroup.authurl = dic.getString("wsejg_authurl");}  else{emojigroup.authurl = "";};
								    if ( ! dic.getString("wsejg_bannerid").equals("null") ) { emojigroup.bannerid = dic.getString("wsejg_bannerid");}  else{emojigroup.bannerid = "";};
                                    if ( ! dic.getString("wsejg_bannerurl").equals("null") ) { emojigroup.bannerurl = dic.getString("wsejg_bannerurl");}  else{emojigroup.bannerurl = "";};
                                    if ( ! dic.getString("wsejg_donatenum").equals("null") ) { emojigroup.donatenum = dic.getString("wsejg_donatenum");}  else{emojigroup.donatenum = "";};
                                    if ( ! dic.getString("wsejg_bak0").equals("null") ) { emojigroup.bak0 = dic.getString("wsejg_bak0");}  else{emojigroup.bak0 = "";};
                                    if ( ! dic.getString("wsejg_bak1").equals("null") ) { emojigroup.bak1 = dic.getString("wsejg_bak1");}  else{emojigroup.bak1 = "";};
                                    if ( ! dic.getString("wsejg_bak2").equals("null") ) { emojigroup.bak2 = dic.getString("wsejg_bak2");}  else{emojigroup.bak2 = "";};
                                    if ( ! dic.getString("wsejg_bak3").equals("null") ) { emojigroup.bak3 = dic.getString("wsejg_bak3");}  else{emojigroup.bak3 = "";};
								    // The type is overwritten with "4" before saving, whatever the
								    // server sent.
								    emojigroup.type = "4"; ////// 存入数据库
								   
								   // The image is set only when decoding gave a Bitmap; otherwise
								   // the view keeps its current content, but the group is still
								   // saved.
								   if ( mtype.equals("ExpressionCell") ) {//// 从服务器下载到了图片
	                                 
									   if (  emojigroup.headiconsmall != null ) {
											 
											 RoundCornerImageView mainItemIcon = (RoundCornerImageView) mview.findViewById(R.id.mainItemIcon);
						                     mainItemIcon.setImageBitmap( emojigroup.headiconsmall ); // 设置图片样式  
										
									    }
								   }
								   
								   // In this case the passed view must itself be an ImageView, or
								   // the cast throws.
								   if ( mtype.equals("PictureCarouselViewCell") ) {//// 从服务器下载到了大图片
	                                 
									   if ( emojigroup.headicon != null ) { 							    
										    ImageView imageView = (ImageView)mview;
									        imageView.setImageBitmap( emojigroup.headicon ); // 设置图片样式  								    
									    }
								   }
									
								   // Persisting here lets the next call to the database readers
								   // above find the image without another request.
								   myApp.mainActivity.save_WsEmojiGroup( emojigroup );//将下载到的EmojiGroup 存入数据库
								    
								}
						    }
						}
					}
					
				} catch (JSONException e) {
				}
			}

			// On failure only the title bar and flag are restored; no toast is shown and the view
			// keeps its current image.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				isdownloadingdata = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				titlebar.mLeftImageView.setEnabled( true );
				titlebar.mRightImageView.setEnabled( true );
				isdownloadingdata = false;
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
	}
    
    
    
    /**
     * Opens the detail screen for the tapped banner entry. The view's tag picks the list: 0 for
     * bannerData, 1 for bannerData_g, and anything else is ignored. An empty list or a position
     * outside it returns quietly.
     */
    public void onBannerItemClickListener(View v, int position)
    {
    	WsEmojiGroup wsEmojiGroup;
    	int tag = (Integer)v.getTag();
    	try {
    	    
    	    if ( tag == 0 ) {
    	       if ( bannerData.size() == 0 )
    		        return;
    		   // An out-of-range position throws here and the catch below turns it into a silent
    		   // return.
    		   wsEmojiGroup = bannerData.get(position);
    		   Log.w("第" + position +  "张图" + wsEmojiGroup.groupname, "BannerItem");
    	    }
    	    else if ( tag == 1 ) {
    	    	 if ( bannerData_g.size() == 0 )
     		        return;
     		     wsEmojiGroup = bannerData_g.get(position);
     		     Log.w("第" + position +  "张图" + wsEmojiGroup.groupname, "BannerItem");
    	    }
    	    else {
    	    	return;
    	    }
		    if ( wsEmojiGroup == null )
		    	return;
		} catch (Exception e) {
			return;
		}
    	
		// The group is passed through the App fields, the same way the list rows do it.
		myApp.expressionActivity = ExpressionActivity.this;
		myApp.wsEmojiGroup = wsEmojiGroup;
		
		// 准备startActivity
		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(ExpressionActivity.this, ExpressionDetailActivity.class);
		startActivity(intent);
		
	}
    
    /**
     * True until the first switch to tab 1 starts that tab's first load.
     */
    public boolean once_download;
    public boolean isdownloadingdata;
    public boolean isdownloadingdata_g;
    public boolean isdownloadingdata2_g; 
	
    /**
     * One field shared by both loaders and the image downloader; each loader replaces it with a
     * new dialog before showing it.
     */
    private KProgressHUD hud;
	//////////////////////////////////////////////////////
    
    @Override
    protected void onDestroy() {
    	// Unregisters the receiver added in onCreate before teardown, so no status broadcast
    	// reaches this activity after it is gone; then both carousels are stopped.
    	LocalBroadcastManager.getInstance(mcontext).unregisterReceiver( UserEmojiGroupChanged );
        super.onDestroy();
        adapter.bannerView.bannerStopPlay();
        adapter_g.bannerView.bannerStopPlay();
    }
    
    /**
     * Starts a download only from the UnDownload state, so taps on a group that is downloading or
     * downloaded do nothing. v must be the cell's TextView download button.
     */
    public void downloadButtonDown(View v, WsEmojiGroup wsEmojiGroup) {
		
		if ( wsEmojiGroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusUnDownload ) {
			 wsEmojiGroup.status     = ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloading;
			 // The Downloading status is saved before the download begins, so the receiver's
			 // status re-read (read_WsEmojiGroup_gstatus) reports it while the transfer runs.
			 myApp.mainActivity.save_WsEmojiGroup_gstatus( wsEmojiGroup );
			 
			 ////第一步：更改button的状态
			 v.setEnabled( false );
			 TextView downloadButton = (TextView) v;
			 downloadButton.setText( this.getString(R.string.chatemodownloading) );
	      	 downloadButton.setBackgroundResource( R.drawable.text_border_downloaded );
	      	 downloadButton.setTextColor( Color.parseColor("#878787") ) ;
	      	 
			 /////////////////////////////////////////////////////////////////////////////////////////
	      	 expressionCellDownloadButtonDown( wsEmojiGroup );
	      	 
		 }
	}
    
    /**
     * Hands the group to mainActivity.download_UserEmojiGroup and locks the title bar. Only the
     * UserEmojiGroupChanged receiver clears isdownloadingdata2 and re-enables the buttons
     * afterwards.
     */
    public void expressionCellDownloadButtonDown(WsEmojiGroup wsEmojiGroup) {
    	
    	isdownloadingdata2 = true;
		titlebar.mLeftImageView.setEnabled( false );
		titlebar.mRightImageView.setEnabled( false );
		
		myApp.mainActivity.download_UserEmojiGroup( wsEmojiGroup );
		
	}
    
    /**
     * True from the start of an emoji-group download until the UserEmojiGroupChanged broadcast
     * arrives.
     */
    public boolean isdownloadingdata2;
    
}
