/*
 * Shows two tabbed, pull-to-refresh lists of movie entries fetched page by page from a server,
 * each topped by an auto-playing banner that holds a search box. Each tab keeps its own page
 * number, last page size, in-flight flag, row list, banner list and banner views: the plain-named
 * fields serve the first tab and the _g fields serve the second. A search, an emptied search box
 * or a pull from the end calls that tab's loader. The loader posts to the server, turns every JSON
 * row into a WsMovies, appends it, sorts by orderid and pushes the lists to the adapter and
 * banner. Adapters and banners call back here to fetch images from the local wsmovies table or the
 * server and to report banner clicks, and a tapped entry reaches its detail screen through fields
 * on App.
 */
package org.renvomex.wenote.movies;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView.OnEditorActionListener;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.SegmentControl;
import org.renvomex.utils.SegmentControl.OnSegmentControlClickListener;
import org.renvomex.utils.moviesbannerview.MoviesBannerView;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.CustomTitleBar.TitleBarClickListener;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;
import org.renvomex.wenote.movies.moviesdetail.MoviesDetailActivity;
import org.renvomex.wenote.movies.wstvshowdetail.WsTvshowDetailActivity;

/**
 * Activity that owns both tabs' data and is the callback target for MoviesAdapter, MoviesAdapter_g
 * and both MoviesBannerView instances, which reach it through their moviesActivity fields.
 */
public class MoviesActivity extends Activity {
	
	/**
	 * Set to this activity in onCreate; the JSON handlers use it to build Toasts and new banner
	 * ImageViews.
	 */
	public Context mcontext;
	private CustomTitleBar titlebar;
	/**
	 * Application object that supplies the server host dbdir1, the local database and the main
	 * activity used for saving and downloading. It also holds the fields through which the
	 * selected movie reaches the detail screens.
	 */
	public App myApp;
	/**
	 * One progress dialog slot shared by both loaders, and each load replaces it. The image
	 * download dismisses whichever dialog is held here and creates none of its own.
	 */
	private KProgressHUD hud;
	
	/**
	 * First tab paging: pageno is the page to request and starts at 1. _loadingMore blocks a
	 * second request while one is in flight. returnnum is the row count of the last page, where 20
	 * or more means another page may exist.
	 */
	public int pageno;
	public boolean _loadingMore;
	public int returnnum;
	/**
	 * The same paging triple for the second tab, read and written only by its own listeners and
	 * load_emojigroup_data_g.
	 */
	public int pageno_g;
	public boolean _loadingMore_g;
	public int returnnum_g;
	
	/**
	 * Index of the visible tab, 0 or 1, as last reported by the segment control.
	 */
	private int segmentindex;
	
	private SegmentControl mSegmentControl;
	/**
	 * Containers of the two tabs; exactly one is VISIBLE at a time and the other is GONE.
	 */
	private LinearLayout segment_control_0;
	private LinearLayout segment_control_1;
	
	
	private PullToRefreshListView mListView;
	/**
	 * All rows loaded so far for the first tab, put in orderid order after each load. The adapter
	 * is given this same list object, so clearing it here empties what the adapter shows.
	 */
	private List<WsMovies> useremojigroups;
	private MoviesAdapter adapter;
	/**
	 * First-tab rows whose type is "2". viewArrayList holds one ImageView per entry at the same
	 * index, and the two lists are always handed to the banner together.
	 */
	private List<WsMovies> bannerData;
	private List<View>     viewArrayList;
	
	private PullToRefreshListView mGridView;
	/**
	 * The second tab's rows, banner rows (type "5") and banner views, kept the same way as the
	 * first tab's lists.
	 */
	private List<WsMovies> useremojigroups_g;
	private MoviesAdapter_g adapter_g;
	private List<WsMovies> bannerData_g;
	private List<View>     viewArrayList_g;
	
	/**
	 * Set true when a first-tab list load or an image download starts, and false on a successful
	 * response. isdownloadingdata_g does the same for the second tab's loader.
	 */
	public boolean isdownloadingdata;
	/**
	 * Set by expressionCellDownloadButtonDown just before it hands a group to the main activity.
	 */
	public boolean isdownloadingdata2;
	public boolean once_download;//第一次打开界面，程序只自动下载一次具体表情数据。
	public boolean isdownloadingdata2_g;
	public boolean isdownloadingdata_g;
	
	
	/**
	 * The search boxes live inside each tab's banner view, so they are found through the banner,
	 * not through the activity layout.
	 */
	public EditText etSearch;
	public EditText etSearch_g;
	/**
	 * Clear buttons, shown only while the matching search box holds text.
	 */
	ImageView ivClearText;
	ImageView ivClearText_g;
    
	
	/**
	 * Builds both tabs, wires the search, paging and click listeners, then loads the first page of
	 * the first tab. The lists and adapters are created after the listeners are registered. This
	 * works only because none of those listeners can fire before onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movies);
		// Lets the first switch to the second tab trigger its initial load; later switches reuse
		// what is already loaded.
		once_download= true;
		segmentindex = 0;
		
		mSegmentControl = (SegmentControl) findViewById(R.id.segment_control);
		segment_control_0 = (LinearLayout) findViewById(R.id.segment_control_0);
		segment_control_1 = (LinearLayout) findViewById(R.id.segment_control_1);
		
		segment_control_0.setVisibility(View.VISIBLE);
		segment_control_1.setVisibility(View.GONE);
		
		// Switching tabs swaps visibility and keeps only the visible banner cycling. It reads
		// adapter and adapter_g, which are assigned further down, so it relies on clicks arriving
		// after onCreate has finished.
		mSegmentControl.setOnSegmentControlClickListener(new OnSegmentControlClickListener() {
            public void onSegmentControlClick(int index) {
            	Log.w("index "+index+" is clicked!", "ExpressionActivity");
            	segmentindex = index;
            	if (index == 0) {
            		segment_control_0.setVisibility(View.VISIBLE);
            		segment_control_1.setVisibility(View.GONE);
            		// The shown banner waits 1000 ms and then pages every 3000 ms, while the
            		// hidden tab's banner is stopped so only one timer runs.
            		adapter.bannerView.bannerStartPlay(1000, 3000);
            		adapter_g.bannerView.bannerStopPlay();
            	} else {
            		segment_control_0.setVisibility(View.GONE);
            		segment_control_1.setVisibility(View.VISIBLE);
            		adapter_g.bannerView.bannerStartPlay(1000, 3000);
            		adapter.bannerView.bannerStopPlay();
            		
            		// First visit to the second tab: the flag is cleared before loading so a later
            		// click cannot start another initial load, then its unfiltered first page is
            		// fetched.
            		if ( once_download ) {
            			once_download = false;
            			load_emojigroup_data_g("");
        			}
            	}
            	
            }
        });
		
		
		
		
		mcontext = this;
		myApp = (App)this.getApplication();
		
		titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_expression);
		// The left button closes the screen and the right button opens MoviesClearCacheActivity
		// through emotionssetting. Both are disabled while a list load is running.
		titlebar.setOnTitleBarClickListener(new TitleBarClickListener(){
			public void onLeftClickListener(){
				finish();
			}
 			public void onRightClickListener(){
 				emotionssetting();
 			 }
		});
		
		/********************第一页的界面************************************/
		//定义Banner的View和CustomAdapter
		MoviesBannerView bannerView = new MoviesBannerView(this);
        // Tag 0 marks the first tab's banner; onBannerItemClickListener uses the clicked view's
        // tag to choose which banner list to read.
        bannerView.tag = 0;
        bannerView.moviesActivity = this;
        bannerView.bannerStartPlay(1000, 3000);//设置初始Banner延迟1000毫秒后即开始显示，每3秒显示后一页面
        ivClearText  = (ImageView) bannerView.findViewById(R.id.ivClearText);
        
        // A single-line box whose keyboard action key is Search, so onEditorAction below receives
        // IME_ACTION_SEARCH.
        etSearch   = (EditText) bannerView.findViewById(R.id.et_search);
        etSearch.setSingleLine(true);    // 设置单行 
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setOnEditorActionListener(new OnEditorActionListener() {   
                       @Override   
                       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
                         Log.w("监听到etSearch", "actionId="+actionId);   
                           // On Search the keyboard is hidden, paging restarts at page 1, and the
                           // rows, banner rows and banner views are emptied and shown empty before
                           // the typed term is fetched. Setting returnnum to 20 lets a later pull
                           // ask for page 2 even if the previous result was short. If a load is
                           // still in flight, the loader returns at once, and the lists stay empty
                           // until that earlier response appends its rows.
                           if (actionId == EditorInfo.IME_ACTION_SEARCH) {//处理事件

                       		Log.w("监听到IME_ACTION_DONE", "etSearch");  
                       		InputMethodManager imm = (InputMethodManager) v.getContext()  
                           .getSystemService(Context.INPUT_METHOD_SERVICE);  
                       		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                       		
                       		String searchTerm = etSearch.getText().toString();
                       		
            	            pageno = 1;
            	    		useremojigroups.clear();
            	    		bannerData.clear();
            	            viewArrayList.clear();
            	            adapter.updateListView(useremojigroups);
            	            adapter.bannerView.setBannerList(bannerData, viewArrayList);
            	            
                       		returnnum = 20;
            	            load_emojigroup_data(searchTerm);
                       		
                       		// Returning true consumes the Search action; other action ids return
                       		// false and get the default handling.
                       		return true;   
                       }   
                   return false;   
               }
        }   );
        // Emptying the box fires afterTextChanged, which reloads the unfiltered list.
        ivClearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除文本框
				etSearch.setText("");
			}
		});
        
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable e) {
            	// Runs after every edit, including the setText("") from the clear button.
            	String content=etSearch.getText().toString();
                if (content.equals("")) {
                    // 隐藏“×”图片
                	ivClearText.setVisibility(View.INVISIBLE);
                }
                else {
                    // 显示“×”图片
                	ivClearText.setVisibility(View.VISIBLE);
                }
                
                // An empty box, whether cleared by the button or erased by hand, resets paging and
                // reloads page 1 with an empty search term, so the list returns to the unfiltered
                // results.
                if ( content.length()==0 ) {
                	pageno = 1;
                	useremojigroups.clear();
                	bannerData.clear();
                    viewArrayList.clear();
                    adapter.updateListView(useremojigroups);
                    adapter.bannerView.setBannerList(bannerData, viewArrayList);
                	
                	returnnum = 20;
                	load_emojigroup_data("");
                }
                
            } 
        });
		
        
        /****************************第2页的界面**********************************/
		//定义Banner的View和CustomAdapter
		MoviesBannerView bannerView_g = new MoviesBannerView(this);
        // Tag 1 marks the second tab's banner for onBannerItemClickListener.
        bannerView_g.tag = 1;
        bannerView_g.moviesActivity = this;
        bannerView_g.bannerStartPlay(1000, 3000);//设置初始Banner延迟1000毫秒后即开始显示，每3秒显示后一页面
        ivClearText_g  = (ImageView) bannerView_g.findViewById(R.id.ivClearText);

        // The same search wiring as the first tab, but every step uses the _g state and
        // load_emojigroup_data_g.
        etSearch_g   = (EditText) bannerView_g.findViewById(R.id.et_search);
        etSearch_g.setSingleLine(true);    // 设置单行 
        etSearch_g.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch_g.setOnEditorActionListener(new OnEditorActionListener() {   
                       @Override   
                       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
                         Log.w("etSearch_g", "actionId="+actionId);
                           if (actionId == EditorInfo.IME_ACTION_SEARCH) {//处理事件
                        	   Log.w("监听到IME_ACTION_DONE", "etSearch_g");  
                        	   InputMethodManager imm = (InputMethodManager) v.getContext()  
                        			   .getSystemService(Context.INPUT_METHOD_SERVICE);  
                        	   imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        	   String searchTerm = etSearch_g.getText().toString();
                			   pageno_g = 1;
                			   useremojigroups_g.clear();
                			   bannerData_g.clear();
                			   viewArrayList_g.clear();
                			   adapter_g.updateListView(useremojigroups_g);
                			   adapter_g.bannerView.setBannerList(bannerData_g, viewArrayList_g);
                			   returnnum_g = 20;
                			   load_emojigroup_data_g(searchTerm);
                			   
                			   return true;   
                           }   
                   return false;   
               }   
        }   );
        ivClearText_g.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除文本框
            	etSearch_g.setText("");
            }
        });
        
        etSearch_g.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                String content=etSearch_g.getText().toString();
                if (content.equals("")) {
                    // 隐藏“×”图片
                	ivClearText_g.setVisibility(View.INVISIBLE);
                }
                else {
                    // 显示“×”图片
                	ivClearText_g.setVisibility(View.VISIBLE);
                }
                
                // Mirrors the first tab: an empty box restarts the second tab at page 1 with no
                // search term.
                if ( content.length()==0 ) {
                	pageno_g = 1;
                	useremojigroups_g.clear();
                	bannerData_g.clear();
                    viewArrayList_g.clear();
                    adapter_g.updateListView(useremojigroups_g);
                    adapter_g.bannerView.setBannerList(bannerData_g, viewArrayList_g);
                	returnnum_g = 20;
                	load_emojigroup_data_g("");
                }
            } 
        });
		
		
		//ListView吸在一個方框控件中，這個方框也就是一個PullToRefreshListView
		mListView = (PullToRefreshListView)findViewById(R.id.PullRefresh_list_expression);
		// Only pulls from the end of the list are offered, so the pull-up callback is the one that
		// drives paging.
		mListView.setMode(Mode.PULL_FROM_END);
		
		//ListView吸在一個方框控件中，這個方框也就是一個PullToRefreshListView
		mGridView = (PullToRefreshListView)findViewById(R.id.PullRefresh_grid_expression);
		mGridView.setMode(Mode.PULL_FROM_END);
		
		// The lists are created once and never replaced, only cleared and appended. This way the
		// adapters and banners keep seeing the same objects.
		useremojigroups = new ArrayList<WsMovies>();
		bannerData = new ArrayList<WsMovies>();
		viewArrayList = new ArrayList<View>();
		
		useremojigroups_g = new ArrayList<WsMovies>();
		bannerData_g = new ArrayList<WsMovies>();
		viewArrayList_g = new ArrayList<View>();
		
		// Both tabs start at page 1 with no load running, and a returnnum of 20 lets the first
		// pull-up ask for page 2.
		pageno = 1;
		_loadingMore = false;
		returnnum = 20;
		pageno_g = 1;
		_loadingMore_g = false;
		returnnum_g = 20;
		
		// The adapter keeps a link back to this activity and to its banner; the segment listener
		// and the loaders reach the banner through adapter.bannerView.
		adapter = new MoviesAdapter(this, useremojigroups); 
		adapter.moviesActivity = this;
        adapter.bannerView = bannerView;
		mListView.setAdapter(adapter);		    
		
		adapter_g = new MoviesAdapter_g(this, useremojigroups_g); 
		adapter_g.moviesActivity = this;
		adapter_g.bannerView = bannerView_g;
		mGridView.setAdapter(adapter_g);
		
		
		//下拉刷新之前的事件（如果下拉加载新数据的效果有自己独特的样式，不使用默认样式，则在这里进行操作
		mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				// When a pull starts, the labels say whether more data can come. For example, if
				// the last page returned 20 rows, the pull-for-more text shows. If it returned 7
				// rows, the no-more-data text shows and the refreshing label is blank.
				if ( state == State.PULL_TO_REFRESH ) {
					if ( returnnum >= 20 ) {
						mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
						mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
						mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
					} else {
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
			//当下拉刷新时执行的回调
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only ends the refresh indicator; a pull from the start loads no data.
				new GetDataTask(MoviesActivity.this).execute();
			}
	
			//当上拉加载时执行的回调
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Another page is requested only when the last page was full. For example, pageno
				// 2 with returnnum 20 requests page 3 with the current search term, while
				// returnnum 7 requests nothing.
				if ( returnnum >= 20 ) {
					String searchTerm = etSearch.getText().toString();
	        		
	        		if ( searchTerm.length()==0 ) {
	        			
	        		}
	        		// The page number is advanced before the call, so load_emojigroup_data posts
	        		// the new value.
	        		pageno = pageno + 1;
	        		load_emojigroup_data(searchTerm);
				}
				// Runs on every pull-up, whether or not a load started, so the pull indicator is
				// always released shortly afterwards.
				new GetDataTask(MoviesActivity.this).execute();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view, int position, long id) {
				// The position is shifted by one here and again inside gotothesubactivity. For
				// example, position 2 gives row 1 and opens item 0, while positions 0 and 1 open
				// nothing.
				gotothesubactivity(position-1);
			}
		});		
		
		
		
		
		mGridView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@SuppressWarnings("deprecation")
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				if ( state == State.PULL_TO_REFRESH ) {
					if ( returnnum_g >= 20 ) {
						mGridView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
						mGridView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
						mGridView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
					} else {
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
			//当下拉刷新时执行的回调
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask_g(MoviesActivity.this).execute();
			}
	
			//当上拉加载时执行的回调
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The same paging rule for the second tab, driven by returnnum_g and pageno_g.
				if ( returnnum_g >= 20 ) {
					String searchTerm = etSearch_g.getText().toString();
	        		
	        		if ( searchTerm.length()==0 ) {
	        			
	        		}
	        		
	        		pageno_g = pageno_g + 1;
	        		load_emojigroup_data_g(searchTerm);
				}
				new GetDataTask_g(MoviesActivity.this).execute();
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView,View view, int position, long id) {
				gotothesubactivity_g(position-1);
			}
		});
		
		

		
		// segmentindex is still 0 here, so the first tab's unfiltered first page is loaded. The
		// second tab waits for its first segment click.
		if ( segmentindex == 0 ) {
			load_emojigroup_data("");
		} else {
    		load_emojigroup_data_g("");
		}
	}

	/**
	 * Opens the detail screen for a first-tab row. row is the list position minus one and the item
	 * read is row-1, so row 0 and below are ignored. The chosen WsMovies and this activity are
	 * stored on App for the next screen to read, and the intent carries only an empty userdata
	 * extra.
	 */
	public void gotothesubactivity(int row) {
		if ( row >= 1 ) {
	    	WsMovies wsEmojiGroup = useremojigroups.get(row-1);
	    	
	    	Log.w("第"+(row-1)+"行表情"+wsEmojiGroup.moviename, "useremojigroups");
	    	
	    	myApp.moviesActivity = this;
	    	myApp.wsMovies = wsEmojiGroup;
	    	
	    	// bak2 picks the screen: "0" opens MoviesDetailActivity and "1" opens
	    	// WsTvshowDetailActivity. Any other value opens nothing, including the empty string
	    	// that a JSON null becomes.
	    	if ( wsEmojiGroup.bak2.equals("0") ) {
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, MoviesDetailActivity.class);
				startActivity(intent);
			}
			if ( wsEmojiGroup.bak2.equals("1") ) {
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, WsTvshowDetailActivity.class);
				startActivity(intent);
			}
	    }
	}
	
	/**
	 * Same as gotothesubactivity, but reads the second tab's list.
	 */
	public void gotothesubactivity_g(int row) {
		if ( row >= 1 ) {
	    	WsMovies wsEmojiGroup = useremojigroups_g.get(row-1);
	    	
	    	Log.w("第"+(row-1)+"行表情"+wsEmojiGroup.moviename, "useremojigroups");
	    	
	    	myApp.moviesActivity = this;
	    	myApp.wsMovies = wsEmojiGroup;
	    	
	    	if ( wsEmojiGroup.bak2.equals("0") ) {
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, MoviesDetailActivity.class);
				startActivity(intent);
			}
			if ( wsEmojiGroup.bak2.equals("1") ) {
				Intent intent = new Intent();
				intent.putExtra("userdata", "");
				intent.setClass(this, WsTvshowDetailActivity.class);
				startActivity(intent);
			}
	    }
	}
	
	/**
	 * Opened by the title bar's right button.
	 */
	private void emotionssetting() {
		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(this, MoviesClearCacheActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * Fetches one page of the first tab and appends it. Only one request runs at a time: while
	 * _loadingMore is true the call does nothing. The title bar buttons stay disabled and a
	 * spinner shows until a response or failure arrives, and every outcome clears _loadingMore.
	 */
	public void load_emojigroup_data( String searchTerm ) {
		if ( !_loadingMore ) {
			titlebar.mLeftImageView.setEnabled(false);
			titlebar.mRightImageView.setEnabled(false);
			
			isdownloadingdata = true;
			_loadingMore = true;
			
			// A new dialog replaces hud on every load. Cancelling it only hides the dialog: the
			// request keeps running, and its handler still calls dismiss.
			hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting))
				.setCancellable(true);
			hud.show();
			// 向服务器请求数据！
	    	AsyncHttpClient client = new AsyncHttpClient();
	    	// 设置服务器地址
	    	String url = "http://"+myApp.dbdir1+"/wenotes/searchmovies.php";
	    	
	    	// Form POST carrying the host, type "1", the search term (empty for no filter), the
	    	// page number as text and an app version string.
	    	RequestParams postparams = new RequestParams();
	    	postparams.put("dbdir1", myApp.dbdir1);
	    	postparams.put("type","1");
	    	postparams.put("searchTerm", searchTerm);
	    	postparams.put("pageno", pageno+"");
	    	postparams.put("appversion", "1.0.1");
	    	Log.w("url", url);
	    	
	    	// Read and connect timeouts are both 60 seconds. They apply only to this client,
	    	// because a new client is made for every request.
	    	client.getHttpClient().getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60*1000); // 设置链接超时
	    	client.getHttpClient().getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60*1000);
	    	
			// Handler callbacks arrive on the thread that made the request, the main thread here,
			// so they can touch the views and lists directly.
			JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					hud.dismiss();
					titlebar.mLeftImageView.setEnabled(true);
					titlebar.mRightImageView.setEnabled(true);
					
					isdownloadingdata = false;
					// Rows are read only from a 200 response whose returnstatus is "YES". Any
					// other status, any other returnstatus or a JSONException shows the
					// network-error toast.
					if (statusCode == 200) {
						
						JSONObject dic;
						int i = 0;
						try {
							// returnstatus is read with getString, so a response without it throws
							// JSONException and ends in the toast.
							if (response.getString("returnstatus").equals("YES")) {
								JSONArray arr_wsemojigroups = null;
								// A missing or non-array arr_wsemojigroups leaves the array null,
								// and that case is handled below as an empty page.
								try {
									arr_wsemojigroups = response.getJSONArray("arr_wsemojigroups");
								} catch (Exception e) {
	
								}
								if (arr_wsemojigroups != null) {
									// The page size is recorded before parsing and decides the
									// next pull's label and whether it loads. A short page, such
									// as 7 rows, stops further paging.
									returnnum = arr_wsemojigroups.length();
									for ( i = 0; i < arr_wsemojigroups.length(); i++) {
										dic = arr_wsemojigroups.getJSONObject(i);
										WsMovies emojigroup = new WsMovies();
										// getString returns the text "null" for a JSON null, so
										// each field maps that to an empty string, or to 0 or null
										// further on. A missing key throws JSONException, which
										// ends this loop, and rows added before it stay in the
										// list.
										if (!dic.getString("wsejg_movieid").equals("null")) {
											emojigroup.movieid = dic.getString("wsejg_movieid");
										} else {
											emojigroup.movieid = "";
										}
										if (!dic.getString("wsejg_moviename").equals("null")) {
											emojigroup.moviename = dic.getString("wsejg_moviename");
										} else {
											emojigroup.moviename = "";
										}
										if (!dic.getString("wsejg_type").equals("null")) {
											emojigroup.type = dic.getString("wsejg_type");
										} else {
											emojigroup.type = "";
										}
										if (!dic.getString("wsejg_builddate").equals("null")) {
											emojigroup.builddate = dic.getString("wsejg_builddate");
										} else {
											emojigroup.builddate = "";
										}
										// orderid is parsed to an int because the comparator sorts
										// by it.
										if (!dic.getString("wsejg_orderid").equals("null")) {
											String wsejg_orderid = dic.getString("wsejg_orderid");
											emojigroup.orderid = Integer.parseInt(wsejg_orderid);
										} else {
											emojigroup.orderid = 0;
										}
										if (!dic.getString("wsejg_count").equals("null")) {
											emojigroup.count = dic.getString("wsejg_count");
										} else {
											emojigroup.count = "";
										}
										if (!dic.getString("wsejg_movieinfo").equals("null")) {
											emojigroup.movieinfo = dic.getString("wsejg_movieinfo");
										} else {
											emojigroup.movieinfo = "";
										}
										if (!dic.getString("wsejg_moviedetailInfo").equals("null")) {
											emojigroup.moviedetailInfo = dic.getString("wsejg_moviedetailInfo");
										} else {
											emojigroup.moviedetailInfo = "";
										}
										
										// Image fields arrive as Base64 text and are decoded into
										// Bitmaps here; decodeByteArray yields null for bytes it
										// cannot read.
										if (!dic.getString("wsejg_headicon").equals("null")) {
											byte[] decode = Base64.decode(dic.getString("wsejg_headicon"), Base64.DEFAULT);
											emojigroup.headicon = BitmapFactory.decodeByteArray(decode, 0, decode.length);
										} else {
											emojigroup.headicon = null;
										}
										if (!dic.getString("wsejg_headiconsmall").equals("null")) {
											byte[] decode = Base64.decode(dic.getString("wsejg_headiconsmall"), Base64.DEFAULT);
											emojigroup.headiconsmall = BitmapFactory.decodeByteArray(decode, 0, decode.length);
										} else {
											emojigroup.headiconsmall = null;
										}
										
										if (!dic.getString("wsejg_authname").equals("null")) {
											emojigroup.authname = dic.getString("wsejg_authname");
										} else {
											emojigroup.authname = "";
										}
										if (!dic.getString("wsejg_authid").equals("null")) {
											emojigroup.authid = dic.getString("wsejg_authid");
										} else {
											emojigroup.authid = "";
										}
										if (!dic.getString("wsejg_authurl").equals("null")) {
											emojigroup.authurl = dic.getString("wsejg_authurl");
										} else {
											emojigroup.authurl = "";
										}
										if (!dic.getString("wsejg_bannerid").equals("null")) {
											emojigroup.bannerid = dic.getString("wsejg_bannerid");
										} else {
											emojigroup.bannerid = "";
										}
										if (!dic.getString("wsejg_bannerurl").equals("null")) {
											emojigroup.bannerurl = dic.getString("wsejg_bannerurl");
										} else {
											emojigroup.bannerurl = "";
										}
										if (!dic.getString("wsejg_donatenum").equals("null")) {
											emojigroup.donatenum = dic.getString("wsejg_donatenum");
										} else {
											emojigroup.donatenum = "";
										}
										if (!dic.getString("wsejg_viplevel").equals("null")) {
											emojigroup.viplevel = dic.getString("wsejg_viplevel");
										} else {
											emojigroup.viplevel = "";
										}
										
										if (!dic.getString("wsejg_daoyan").equals("null")) {
											emojigroup.daoyan = dic.getString("wsejg_daoyan");
										} else {
											emojigroup.daoyan = "";
										}
										if (!dic.getString("wsejg_yanyuan").equals("null")) {
											emojigroup.yanyuan = dic.getString("wsejg_yanyuan");
										} else {
											emojigroup.yanyuan = "";
										}
										if (!dic.getString("wsejg_moviedate").equals("null")) {
											emojigroup.moviedate = dic.getString("wsejg_moviedate");
										} else {
											emojigroup.moviedate = "";
										}
										
										if (!dic.getString("wsejg_movietype").equals("null")) {
											emojigroup.movietype = dic.getString("wsejg_movietype");
										} else {
											emojigroup.movietype = "";
										}
										if (!dic.getString("wsejg_filename").equals("null")) {
											emojigroup.filename = dic.getString("wsejg_filename");
										} else {
											emojigroup.filename = "";
										}
										if (!dic.getString("wsejg_moviearea").equals("null")) {
											emojigroup.moviearea = dic.getString("wsejg_moviearea");
										} else {
											emojigroup.moviearea = "";
										}
										if (!dic.getString("wsejg_playcount").equals("null")) {
											emojigroup.playcount = dic.getString("wsejg_playcount");
										} else {
											emojigroup.playcount = "";
										}
										if (!dic.getString("wsejg_moviescore").equals("null")) {
											emojigroup.moviescore = dic.getString("wsejg_moviescore");
										} else {
											emojigroup.moviescore = "";
										}
										
										if (!dic.getString("wsejg_bak1").equals("null")) {
											emojigroup.bak1 = dic.getString("wsejg_bak1");
										} else {
											emojigroup.bak1 = "";
										}
										if (!dic.getString("wsejg_bak2").equals("null")) {
											emojigroup.bak2 = dic.getString("wsejg_bak2");
										} else {
											emojigroup.bak2 = "";
										}
										if (!dic.getString("wsejg_bak3").equals("null")) {
											emojigroup.bak3 = dic.getString("wsejg_bak3");
										} else {
											emojigroup.bak3 = "";
										}
										
										// Type "2" rows also feed the banner: each gets a new
										// FIT_XY ImageView at the same index in viewArrayList,
										// which the banner fills later. The row is still added to
										// the main list below.
										if ( emojigroup.type.equals("2")==true ) {
											bannerData.add(emojigroup);
											ImageView imageView = new ImageView(mcontext);
	                			            imageView.setScaleType(ScaleType.FIT_XY);
	                			            viewArrayList.add(imageView);
										}
										
										useremojigroups.add(emojigroup);
									}
									// The whole accumulated list is re-sorted, so rows from a new
									// page can land among earlier ones. For example, orderids 3,
									// 1, 2 end up as 1, 2, 3.
									Collections.sort(useremojigroups, comparator);//用集合类中的sort方法（集合，比较器）;
									adapter.updateListView(useremojigroups);
									adapter.bannerView.setBannerList(bannerData, viewArrayList);
								} else {
									// A missing array counts as an empty page. returnnum 0 stops
									// further pull-up loads until a new search resets it, and the
									// lists are pushed unchanged.
									returnnum = 0;
									adapter.updateListView(useremojigroups);
									adapter.bannerView.setBannerList(bannerData, viewArrayList);
								}
							} else {
								Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
						}
		
					} else {
						Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
					}
					
					// Cleared at the end of every success path, whatever the outcome, so the next
					// search or pull can load.
					_loadingMore = false;
				}
	
				// On a failure with either a JSON body or a raw text body, the buttons are
				// restored, the spinner is dropped, the toast shows and _loadingMore is cleared.
				// pageno keeps its advanced value.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					hud.dismiss();
					titlebar.mLeftImageView.setEnabled(true);
					titlebar.mRightImageView.setEnabled(true);
					Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
					_loadingMore = false;
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
					hud.dismiss();
					titlebar.mLeftImageView.setEnabled(true);
					titlebar.mRightImageView.setEnabled(true);
					Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
					_loadingMore = false;
				}
			};
			client.post(url, postparams, jsonHttpResponseHandler);
		}
		
	}
	
	/**
	 * The second tab's loader: the same flow as load_emojigroup_data, but with its own state, a
	 * different server script and type "3".
	 */
	public void load_emojigroup_data_g( String searchTerm ) {
		if ( !_loadingMore_g ) {
			titlebar.mLeftImageView.setEnabled(false);
			titlebar.mRightImageView.setEnabled(false);
			
			isdownloadingdata_g = true;
			_loadingMore_g = true;
			
			hud = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(getString(R.string.Please_Waiting))
				.setCancellable(true);
			hud.show();
			// 向服务器请求数据！
	    	AsyncHttpClient client = new AsyncHttpClient();
	    	// 设置服务器地址
	    	String url = "http://"+myApp.dbdir1+"/wenotes/searchmoviesmore.php";
	    	
	    	RequestParams postparams = new RequestParams();
	    	postparams.put("dbdir1", myApp.dbdir1);
	    	postparams.put("type","3");
	    	postparams.put("searchTerm", searchTerm);
	    	postparams.put("pageno", pageno_g+"");
	    	postparams.put("appversion", "1.0.1");
	    	Log.w("url", url);
	    	
	    	client.getHttpClient().getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60*1000); // 设置链接超时
	    	client.getHttpClient().getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60*1000);
	    	
			JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					hud.dismiss();
					titlebar.mLeftImageView.setEnabled(true);
					titlebar.mRightImageView.setEnabled(true);
					
					isdownloadingdata_g = false;
					if (statusCode == 200) {

						JSONObject dic;
						int i = 0;
						try {
							if (response.getString("returnstatus").equals("YES")) {
								JSONArray arr_wsemojigroups = null;
								try {
									arr_wsemojigroups = response.getJSONArray("arr_wsemojigroups");
								} catch (Exception e) {
	
								}
								if (arr_wsemojigroups != null) {
									returnnum_g = arr_wsemojigroups.length();
									for ( i = 0; i < arr_wsemojigroups.length(); i++) {
										dic = arr_wsemojigroups.getJSONObject(i);
										WsMovies emojigroup = new WsMovies();
										if (!dic.getString("wsejg_movieid").equals("null")) {
											emojigroup.movieid = dic.getString("wsejg_movieid");
										} else {
											emojigroup.movieid = "";
										}
										if (!dic.getString("wsejg_moviename").equals("null")) {
											emojigroup.moviename = dic.getString("wsejg_moviename");
										} else {
											emojigroup.moviename = "";
										}
										if (!dic.getString("wsejg_type").equals("null")) {
											emojigroup.type = dic.getString("wsejg_type");
										} else {
											emojigroup.type = "";
										}
										if (!dic.getString("wsejg_builddate").equals("null")) {
											emojigroup.builddate = dic.getString("wsejg_builddate");
										} else {
											emojigroup.builddate = "";
										}
										if (!dic.getString("wsejg_orderid").equals("null")) {
											String wsejg_orderid = dic.getString("wsejg_orderid");
											emojigroup.orderid = Integer.parseInt(wsejg_orderid);
										} else {
											emojigroup.orderid = 0;
										}
										if (!dic.getString("wsejg_count").equals("null")) {
											emojigroup.count = dic.getString("wsejg_count");
										} else {
											emojigroup.count = "";
										}
										if (!dic.getString("wsejg_movieinfo").equals("null")) {
											emojigroup.movieinfo = dic.getString("wsejg_movieinfo");
										} else {
											emojigroup.movieinfo = "";
										}
										if (!dic.getString("wsejg_moviedetailInfo").equals("null")) {
											emojigroup.moviedetailInfo = dic.getString("wsejg_moviedetailInfo");
										} else {
											emojigroup.moviedetailInfo = "";
										}
										
										if (!dic.getString("wsejg_headicon").equals("null")) {
											byte[] decode = Base64.decode(dic.getString("wsejg_headicon"), Base64.DEFAULT);
											emojigroup.headicon = BitmapFactory.decodeByteArray(decode, 0, decode.length);
										} else {
											emojigroup.headicon = null;
										}
										if (!dic.getString("wsejg_headiconsmall").equals("null")) {
											byte[] decode = Base64.decode(dic.getString("wsejg_headiconsmall"), Base64.DEFAULT);
											emojigroup.headiconsmall = BitmapFactory.decodeByteArray(decode, 0, decode.length);
										} else {
											emojigroup.headiconsmall = null;
										}
										
										if (!dic.getString("wsejg_authname").equals("null")) {
											emojigroup.authname = dic.getString("wsejg_authname");
										} else {
											emojigroup.authname = "";
										}
										if (!dic.getString("wsejg_authid").equals("null")) {
											emojigroup.authid = dic.getString("wsejg_authid");
										} else {
											emojigroup.authid = "";
										}
										if (!dic.getString("wsejg_authurl").equals("null")) {
											emojigroup.authurl = dic.getString("wsejg_authurl");
										} else {
											emojigroup.authurl = "";
										}
										if (!dic.getString("wsejg_bannerid").equals("null")) {
											emojigroup.bannerid = dic.getString("wsejg_bannerid");
										} else {
											emojigroup.bannerid = "";
										}
										if (!dic.getString("wsejg_bannerurl").equals("null")) {
											emojigroup.bannerurl = dic.getString("wsejg_bannerurl");
										} else {
											emojigroup.bannerurl = "";
										}
										if (!dic.getString("wsejg_donatenum").equals("null")) {
											emojigroup.donatenum = dic.getString("wsejg_donatenum");
										} else {
											emojigroup.donatenum = "";
										}
										if (!dic.getString("wsejg_viplevel").equals("null")) {
											emojigroup.viplevel = dic.getString("wsejg_viplevel");
										} else {
											emojigroup.viplevel = "";
										}
										
										if (!dic.getString("wsejg_daoyan").equals("null")) {
											emojigroup.daoyan = dic.getString("wsejg_daoyan");
										} else {
											emojigroup.daoyan = "";
										}
										if (!dic.getString("wsejg_yanyuan").equals("null")) {
											emojigroup.yanyuan = dic.getString("wsejg_yanyuan");
										} else {
											emojigroup.yanyuan = "";
										}
										if (!dic.getString("wsejg_moviedate").equals("null")) {
											emojigroup.moviedate = dic.getString("wsejg_moviedate");
										} else {
											emojigroup.moviedate = "";
										}
										
										if (!dic.getString("wsejg_movietype").equals("null")) {
											emojigroup.movietype = dic.getString("wsejg_movietype");
										} else {
											emojigroup.movietype = "";
										}
										if (!dic.getString("wsejg_filename").equals("null")) {
											emojigroup.filename = dic.getString("wsejg_filename");
										} else {
											emojigroup.filename = "";
										}
										if (!dic.getString("wsejg_moviearea").equals("null")) {
											emojigroup.moviearea = dic.getString("wsejg_moviearea");
										} else {
											emojigroup.moviearea = "";
										}
										if (!dic.getString("wsejg_playcount").equals("null")) {
											emojigroup.playcount = dic.getString("wsejg_playcount");
										} else {
											emojigroup.playcount = "";
										}
										if (!dic.getString("wsejg_moviescore").equals("null")) {
											emojigroup.moviescore = dic.getString("wsejg_moviescore");
										} else {
											emojigroup.moviescore = "";
										}
										
										if (!dic.getString("wsejg_bak1").equals("null")) {
											emojigroup.bak1 = dic.getString("wsejg_bak1");
										} else {
											emojigroup.bak1 = "";
										}
										if (!dic.getString("wsejg_bak2").equals("null")) {
											emojigroup.bak2 = dic.getString("wsejg_bak2");
										} else {
											emojigroup.bak2 = "";
										}
										if (!dic.getString("wsejg_bak3").equals("null")) {
											emojigroup.bak3 = dic.getString("wsejg_bak3");
										} else {
											emojigroup.bak3 = "";
										}
										
										// On this tab the banner rows are those of type "5".
										if ( emojigroup.type.equals("5")==true ) {
											bannerData_g.add(emojigroup);
											ImageView imageView = new ImageView(mcontext);
	                			            imageView.setScaleType(ScaleType.FIT_XY);
	                			            viewArrayList_g.add(imageView);
										}
										
										useremojigroups_g.add(emojigroup);
									}
									Collections.sort(useremojigroups_g, comparator);//用集合类中的sort方法（集合，比较器）;
									adapter_g.updateListView(useremojigroups_g);
									adapter_g.bannerView.setBannerList(bannerData_g, viewArrayList_g);
								} else {
									returnnum_g = 0;
									adapter_g.updateListView(useremojigroups_g);
									adapter_g.bannerView.setBannerList(bannerData_g, viewArrayList_g);
								}
							} else {
								Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
						}
		
					} else {
						Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
					}
					
					_loadingMore_g = false;
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					hud.dismiss();
					titlebar.mLeftImageView.setEnabled(true);
					titlebar.mRightImageView.setEnabled(true);
					Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
					_loadingMore_g = false;
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
					hud.dismiss();
					titlebar.mLeftImageView.setEnabled(true);
					titlebar.mRightImageView.setEnabled(true);
					Toast.makeText(mcontext,getString(R.string.networkerror),Toast.LENGTH_SHORT).show();
					_loadingMore_g = false;
				}
			};
			client.post(url, postparams, jsonHttpResponseHandler);
		}
		
	}

	
	/**
	 * Returns the locally stored banner image for a movie, or null. It reads column 8 of every
	 * wsmovies row with this movieid, so the last row with a decodable blob wins. A null blob
	 * throws on .length and the catch skips that row.
	 */
	public Bitmap expressionBannerPublicCell_getImage_from_wsemojigroup(WsMovies group) {
		Log.w("BannerPublicCell", "expressionBannerPublicCell_getImage_from_wsemojigroup");
		byte[] photo = null;
		Bitmap image = null;
		// All columns are selected, so the blob is found by position; the table's column order
		// must match index 8 here and index 9 in the row version.
		Cursor stmt = myApp.database.query("wsmovies", null, "movieid=?", new String[] { group.movieid }, null, null, null, null);
		while (stmt.moveToNext()) {
			try {
				int length = stmt.getBlob(8).length;
				photo = stmt.getBlob(8);
				if ( (length != 0) && (photo != null) ) {
					image = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				}
			} catch (Exception e) {
			}
		}
		if (stmt != null) {
			stmt.close();
		}
		return image;
	}
		
	/**
	 * The same lookup as the banner version, but it reads column 9 for the row image.
	 */
	public Bitmap expressionCell_getImage_from_wsemojigroup(WsMovies group) {
		Log.w("expressionCell_getImage", "expressionCell_getImage_from_wsemojigroup");
		byte[] photo = null;
		Bitmap image = null;
		Cursor stmt = myApp.database.query("wsmovies", null, "movieid=?", new String[] { group.movieid }, null, null, null, null);
		while (stmt.moveToNext()) {
			try {
				int length = stmt.getBlob(9).length;
				photo = stmt.getBlob(9);
				if ( (length != 0) && (photo != null) ) {
					image = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				}
			} catch (Exception e) {
			}
		}
		if (stmt != null) {
			stmt.close();
		}
		return image;
	}
	
	/**
	 * Starts an asynchronous download into the given row view and returns null at once; the row
	 * image appears when the response arrives.
	 */
	public Bitmap expressionCell_getImage_from_server(WsMovies group, View view) {
		download_image_from_servr(group, view, "ExpressionCell");
		
		return null;
	}
	
	/**
	 * Same as above, for a banner ImageView; the downloaded image is applied to that view itself.
	 */
	public Bitmap expressionBannerPublicCell_getImage_from_server(WsMovies group, View view) {
		download_image_from_servr(group, view, "PictureCarouselViewCell");
		
		return null;
	}
	
	/**
	 * Downloads one movie record by movieid, shows its image in view and saves the record locally.
	 * The type argument chooses where the image goes. "ExpressionCell" sets the small icon on the
	 * view's mainItemIcon child, and "PictureCarouselViewCell" sets the large icon on the view,
	 * which must then be an ImageView. Any other type only saves the record.
	 */
	public void download_image_from_servr(WsMovies group, View view, String type) {
		titlebar.mLeftImageView.setEnabled(false);
		titlebar.mRightImageView.setEnabled(false);
		
		// Shares this flag with the first tab's loader but leaves _loadingMore alone, so list
		// loads are not blocked by an image download.
		isdownloadingdata = true;
		
		// 向服务器请求数据！
    	AsyncHttpClient client = new AsyncHttpClient();
    	// 设置服务器地址
    	String url = "http://"+myApp.dbdir1+"/wenotes/downloadmovies.php";
    	
    	RequestParams postparams = new RequestParams();
    	postparams.put("dbdir1", myApp.dbdir1);
    	postparams.put("movieid",group.movieid);
    	postparams.put("appversion", "1.0.1");
    	Log.w("url", url);
		// Copied into final locals so the handler below can use them.
		final View mview = view;
		final String mtype = type;
    	
		JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// This method creates no dialog; this call dismisses the one the last list load
				// created, which exists because onCreate always starts a load.
				hud.dismiss();
				titlebar.mLeftImageView.setEnabled(true);
				titlebar.mRightImageView.setEnabled(true);
				
				isdownloadingdata = false;
				if (statusCode == 200) {
					
					JSONObject dic;
					int i = 0;
					try {
						if (response.getString("returnstatus").equals("YES")) {
							JSONArray arr_wsemojigroups = null;
							try {
								arr_wsemojigroups = response.getJSONArray("arr_wsemojigroups");
							} catch (Exception e) {
								
							}
							if (arr_wsemojigroups != null) {
								// Only the first row is used, because of the break at the end of
								// the loop body; an empty array does nothing.
								for ( i = 0; i < arr_wsemojigroups.length(); i++) {
									dic = arr_wsemojigroups.getJSONObject(i);
									WsMovies emojigroup = new WsMovies();
									if (!dic.getString("wsejg_movieid").equals("null")) {
										emojigroup.movieid = dic.getString("wsejg_movieid");
									} else {
										emojigroup.movieid = "";
									}
									if (!dic.getString("wsejg_moviename").equals("null")) {
										emojigroup.moviename = dic.getString("wsejg_moviename");
									} else {
										emojigroup.moviename = "";
									}
									if (!dic.getString("wsejg_type").equals("null")) {
										emojigroup.type = dic.getString("wsejg_type");
									} else {
										emojigroup.type = "";
									}
									if (!dic.getString("wsejg_builddate").equals("null")) {
										emojigroup.builddate = dic.getString("wsejg_builddate");
									} else {
										emojigroup.builddate = "";
									}
									if (!dic.getString("wsejg_orderid").equals("null")) {
										String wsejg_orderid = dic.getString("wsejg_orderid");
										emojigroup.orderid = Integer.parseInt(wsejg_orderid);
									} else {
										emojigroup.orderid = 0;
									}
									if (!dic.getString("wsejg_count").equals("null")) {
										emojigroup.count = dic.getString("wsejg_count");
									} else {
										emojigroup.count = "";
									}
									if (!dic.getString("wsejg_movieinfo").equals("null")) {
										emojigroup.movieinfo = dic.getString("wsejg_movieinfo");
									} else {
										emojigroup.movieinfo = "";
									}
									if (!dic.getString("wsejg_moviedetailInfo").equals("null")) {
										emojigroup.moviedetailInfo = dic.getString("wsejg_moviedetailInfo");
									} else {
										emojigroup.moviedetailInfo = "";
									}
									
									if (!dic.getString("wsejg_headicon").equals("null")) {
										byte[] decode = Base64.decode(dic.getString("wsejg_headicon"), Base64.DEFAULT);
										emojigroup.headicon = BitmapFactory.decodeByteArray(decode, 0, decode.length);
									} else {
										emojigroup.headicon = null;
									}
									if (!dic.getString("wsejg_headiconsmall").equals("null")) {
										byte[] decode = Base64.decode(dic.getString("wsejg_headiconsmall"), Base64.DEFAULT);
										emojigroup.headiconsmall = BitmapFactory.decodeByteArray(decode, 0, decode.length);
									} else {
										emojigroup.headiconsmall = null;
									}
									
									if (!dic.getString("wsejg_authname").equals("null")) {
										emojigroup.authname = dic.getString("wsejg_authname");
									} else {
										emojigroup.authname = "";
									}
									if (!dic.getString("wsejg_authid").equals("null")) {
										emojigroup.authid = dic.getString("wsejg_authid");
									} else {
										emojigroup.authid = "";
									}
									if (!dic.getString("wsejg_authurl").equals("null")) {
										emojigroup.authurl = dic.getString("wsejg_authurl");
									} else {
										emojigroup.authurl = "";
									}
									if (!dic.getString("wsejg_bannerid").equals("null")) {
										emojigroup.bannerid = dic.getString("wsejg_bannerid");
									} else {
										emojigroup.bannerid = "";
									}
									if (!dic.getString("wsejg_bannerurl").equals("null")) {
										emojigroup.bannerurl = dic.getString("wsejg_bannerurl");
									} else {
										emojigroup.bannerurl = "";
									}
									if (!dic.getString("wsejg_donatenum").equals("null")) {
										emojigroup.donatenum = dic.getString("wsejg_donatenum");
									} else {
										emojigroup.donatenum = "";
									}
									if (!dic.getString("wsejg_viplevel").equals("null")) {
										emojigroup.viplevel = dic.getString("wsejg_viplevel");
									} else {
										emojigroup.viplevel = "";
									}
									if (!dic.getString("wsejg_daoyan").equals("null")) {
										emojigroup.daoyan = dic.getString("wsejg_daoyan");
									} else {
										emojigroup.daoyan = "";
									}
									if (!dic.getString("wsejg_yanyuan").equals("null")) {
										emojigroup.yanyuan = dic.getString("wsejg_yanyuan");
									} else {
										emojigroup.yanyuan = "";
									}
									if (!dic.getString("wsejg_moviedate").equals("null")) {
										emojigroup.moviedate = dic.getString("wsejg_moviedate");
									} else {
										emojigroup.moviedate = "";
									}
									
									if (!dic.getString("wsejg_movietype").equals("null")) {
										emojigroup.movietype = dic.getString("wsejg_movietype");
									} else {
										emojigroup.movietype = "";
									}
									
									if (!dic.getString("wsejg_filename").equals("null")) {
										emojigroup.filename = dic.getString("wsejg_filename");
									} else {
										emojigroup.filename = "";
									}
									if (!dic.getString("wsejg_moviearea").equals("null")) {
										emojigroup.moviearea = dic.getString("wsejg_moviearea");
									} else {
										emojigroup.moviearea = "";
									}
									if (!dic.getString("wsejg_playcount").equals("null")) {
										emojigroup.playcount = dic.getString("wsejg_playcount");
									} else {
										emojigroup.playcount = "";
									}
									if (!dic.getString("wsejg_moviescore").equals("null")) {
										emojigroup.moviescore = dic.getString("wsejg_moviescore");
									} else {
										emojigroup.moviescore = "";
									}
									
									if (!dic.getString("wsejg_bak1").equals("null")) {
										emojigroup.bak1 = dic.getString("wsejg_bak1");
									} else {
										emojigroup.bak1 = "";
									}
									if (!dic.getString("wsejg_bak2").equals("null")) {
										emojigroup.bak2 = dic.getString("wsejg_bak2");
									} else {
										emojigroup.bak2 = "";
									}
									if (!dic.getString("wsejg_bak3").equals("null")) {
										emojigroup.bak3 = dic.getString("wsejg_bak3");
									} else {
										emojigroup.bak3 = "";
									}
									
									// Every downloaded record is stored with type "4", whatever
									// the server sent, before it is shown and saved.
									emojigroup.type = "4";
									
									if ( mtype.equals("ExpressionCell")==true ) {
										if ( emojigroup.headiconsmall != null ) {
											RoundCornerImageView mainItemIcon = (RoundCornerImageView) mview.findViewById(R.id.mainItemIcon);
											mainItemIcon.setImageBitmap(emojigroup.headiconsmall);
										}
									}
									
									if ( mtype.equals("PictureCarouselViewCell")==true ) {
										if ( emojigroup.headicon != null ) {
											ImageView imageView = (ImageView) mview;
											imageView.setImageBitmap(emojigroup.headicon);
										}
									}
									
									//更新本地数据库
									myApp.mainActivity.save_WsMovies(emojigroup);
									
									// 只处理返回的第一条记录
									break;
								}
								
							}
						}
					} catch (JSONException e) {
						
					}
	
				}
				
			}

			// Failures restore the buttons and the flag but show no toast and leave the spinner
			// alone.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				titlebar.mLeftImageView.setEnabled(true);
				titlebar.mRightImageView.setEnabled(true);
				isdownloadingdata = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
				titlebar.mLeftImageView.setEnabled(true);
				titlebar.mRightImageView.setEnabled(true);
				isdownloadingdata = false;
			}
		};
		client.post(url, postparams, jsonHttpResponseHandler);
	}
	
	//表情数据排序
  	Comparator<WsMovies> comparator = new Comparator<WsMovies>(){
  	    // Sorts both tabs' lists in ascending orderid order, and rows whose orderid was null count
  	    // as 0. For example, comparing 5 with 2 gives 3, so 2 sorts first.
  	    public int compare(final WsMovies s1, final WsMovies s2) {
  	        return s1.orderid - s2.orderid;//按照表情的orderid.
  	    }
  	};	
  	
  	/**
  	 * Banner click callback from MoviesBannerView. The view's tag picks the list, 0 for bannerData
  	 * and 1 for bannerData_g, and position indexes that list. An empty list, a bad index or any
  	 * other tag returns without opening anything. Otherwise the movie opens by the same bak2 rule
  	 * as a row tap.
  	 */
  	public void onBannerItemClickListener( View view, int position ) {
		int tag = (int) view.getTag();
		WsMovies wsEmojiGroup = null;
		if ( tag == 0 ) {
			try {
				// The size check and the surrounding catch make a click on an empty or shortened
				// banner return without opening anything.
				if ( bannerData.size() == 0 ) {
					return;
				}
				wsEmojiGroup = bannerData.get(position);
				Log.w("第"+position+"张图"+wsEmojiGroup.moviename, "BannerItem");
				if ( wsEmojiGroup == null ) {
					return;
				}
			} catch ( Exception e ) {
				return;
			}
		} else if ( tag == 1 ) {
			try {
				if ( bannerData_g.size() == 0 ) {
					return;
				}
				wsEmojiGroup = bannerData_g.get(position);
				Log.w("第"+position+"张图"+wsEmojiGroup.moviename, "BannerItem");
				if ( wsEmojiGroup == null ) {
					return;
				}
			} catch ( Exception e ) {
				return;
			}
		} else {
			return;
		}
    	
    	// As with a row tap, the choice travels through App, not through the intent.
    	myApp.moviesActivity = this;
    	myApp.wsMovies = wsEmojiGroup;
    	
    	if ( wsEmojiGroup.bak2.equals("0") ) {
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, MoviesDetailActivity.class);
			startActivity(intent);
		}
		if ( wsEmojiGroup.bak2.equals("1") ) {
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(this, WsTvshowDetailActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Stops both banners' timed paging so it does not keep running after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//停止页面切换
		adapter.bannerView.bannerStopPlay();
		adapter_g.bannerView.bannerStopPlay();
	}
  	
	public void downloadButtonDown( View v, WsMovies wsEmojiGroup ) {
		
	}
  	
	/**
	 * Marks a download as busy and disables the title bar, then leaves the download of the
	 * WsEmojiGroup to the main activity.
	 */
	public void expressionCellDownloadButtonDown( WsEmojiGroup group ) {
		isdownloadingdata2 = true;
		titlebar.mLeftImageView.setEnabled(false);
		titlebar.mRightImageView.setEnabled(false);
		
		myApp.mainActivity.download_UserEmojiGroup(group);
		
	}
	
  	/**
  	 * A small task whose only job is to call onRefreshComplete after the refresh callback has
  	 * returned. The weak reference lets the activity be collected while the task waits, and the
  	 * finishing check skips a screen that is closing.
  	 */
  	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
		 
		private WeakReference<MoviesActivity> activityReference;
		
		
	    // only retain a weak reference to the activity
	    GetDataTask(MoviesActivity context) {
	        activityReference = new WeakReference<>(context);
	    }
		
		@Override
		 protected String[] doInBackground(Void... params) {
			// Simulates a background job.
	        try {
	            // A short pause on the background thread; the returned array is never read.
	            Thread.sleep(10);
	        } catch (InterruptedException e) {
	        }
	        
	        
	        String[] results = {"","","","",""};
	        
	        return results;
		}
		 
		
		@Override
	    protected void onPostExecute(String[] result) {
		 
			
			MoviesActivity activity = activityReference.get();
	        if (activity == null || activity.isFinishing()) {
	            return;
	        }
	        
			// Ends the first tab's pull indicator; the data load itself runs separately through
			// load_emojigroup_data.
			activity.mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	
	}
  	
  	/**
  	 * The second tab's twin of GetDataTask, which ends mGridView's refresh instead.
  	 */
  	private static class GetDataTask_g extends AsyncTask<Void, Void, String[]> {
		 
  		private WeakReference<MoviesActivity> activityReference;

        // only retain a weak reference to the activity
        GetDataTask_g(MoviesActivity context) {
            activityReference = new WeakReference<>(context);
        }
		
		@Override
		 protected String[] doInBackground(Void... params) {
			// Simulates a background job.
	        try {
	            Thread.sleep(10);
	        } catch (InterruptedException e) {
	        }
	        
	        
	        String[] results = {"","","","",""};
	        
	        return results;
		}
		 
		
		@Override
	    protected void onPostExecute(String[] result) {
		 
			
			MoviesActivity activity = activityReference.get();
	        if (activity == null || activity.isFinishing()) {
	            return;
	        }
	        
			activity.mGridView.onRefreshComplete();
			super.onPostExecute(result);
		}
	
	}	
  	
}
