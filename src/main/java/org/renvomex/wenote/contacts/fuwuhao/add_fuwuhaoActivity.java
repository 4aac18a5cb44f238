/*
 * Searches service accounts on a server by keyword and lists them with paged loading. A search
 * from the Done or Enter key or the send button resets to page 1, empties fuwuhaos and calls
 * load_fuwuhao_data, which posts the term and appends parsed FuWuHao items to that list. The
 * adapter holds the same list object, so these changes show once it is notified. Pulling up
 * requests the next page only while the last reply held at least 20 items, and GetDataTask always
 * ends the pull animation. Tapping a row stores the item in the application object and opens
 * m_fuwuhaoActivity.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.CharacterParser;

public class add_fuwuhaoActivity extends Activity {
	
	/**
	 * Spinner shown during a search request; a new one is created for each request and dismissed
	 * by every response callback.
	 */
	private KProgressHUD hud;
	private JFActionSheetMenu menu = null;
    public Context mcontext;
    private Button send_btn;
    public App myApp;
 	/**
 	 * Page number sent with each search; reset to 1 for a new search and incremented by pull-up
 	 * paging.
 	 */
 	public int pageno;
 	/**
 	 * Item count of the last reply; 20 or more means another page may exist. It starts at 20 and
 	 * is reset to 20 when the box is cleared, so the first pull-up after that offers more data.
 	 */
 	public int returnnum;
 	/**
 	 * Guards load_fuwuhao_data so only one request runs at a time; a call made while it is set
 	 * does nothing, and every response callback clears it.
 	 */
 	public boolean _loadingMore;
 	public LinearLayout fuwuhao;
	
	
	@Override
	public void onBackPressed(){
		// Disabled before finishing so the title bar back arrow cannot fire again while the
		// activity closes.
		titlebar.mLeftImageView.setEnabled(false);
		finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fuwuhao);
		
		mcontext = this;
		
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_fuwuhao); // 获取标题栏对象
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener(){
			@Override
			public void onLeftClickListener() {
				titlebar.mLeftImageView.setEnabled(false);
				finish();
			}

			@Override
			public void onRightClickListener() {
				
			}
		});
		
		
		fuwuhao = (LinearLayout)findViewById(R.id.fuwuhao);
	    myApp=(App)getApplication();
	    
	    mListView = (PullToRefreshListView)findViewById(R.id.list_fuwuhao);
	    // Only pull-from-end is enabled, so the pull gesture serves to load further pages rather
	    // than to reload.
	    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	    mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
	    	 @Override
	         public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
	             // Here we can use getLoadingLayoutProxy() to customise any of the
	             // Loading Views
	             
	             if(state == PullToRefreshBase.State.PULL_TO_REFRESH)
	             {
	            	 // With an empty search box the labels are left as they are, since there is
	            	 // nothing to page.
	            	 String searchTerm = etSearch.getText().toString();
	            	 if(searchTerm.length() == 0)
	            	 {
	            		 return;
	            	 }
	            	 
		             // Example: after a full page returnnum is 20 and the labels promise more
		             // data; after a page of 7 they say there is no more, and the refreshing label
		             // is blank.
		             if(returnnum >= 20)
		             {
		            	mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
			            mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
			            mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
		             }
		             else
		             {
		            	 mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
			             mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
			             mListView.getLoadingLayoutProxy().setRefreshingLabel("");
		             }
	             }
	             if(state == PullToRefreshBase.State.RELEASE_TO_REFRESH)
	             {
	             }
	             if(state == PullToRefreshBase.State.REFRESHING)
	             {
	             }
	         }
	    });
	    
	    mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
	        @Override
	        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	// The mode set above does not allow pull-down, so this path only ends the refresh
	        	// animation.
	        	new GetDataTask(add_fuwuhaoActivity.this).execute();
	        }
	 
	        @Override
	        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	        	// With a full last page and a term, the next page is requested. With a full page
	        	// and an empty box, only the animation is ended. With a short last page, no
	        	// request is made.
	        	if (returnnum >= 20) {
	        		String searchTerm = etSearch.getText().toString();
		        	if(searchTerm.length() == 0)
		            {
	        			new GetDataTask(add_fuwuhaoActivity.this).execute();
		        		return;
		            }
					pageno++;
	        		load_fuwuhao_data(searchTerm);
	        	}
				// Runs on every path that does not return early, so the pull animation always ends
				// even when no request is sent.
				new GetDataTask(add_fuwuhaoActivity.this).execute();
	        }
	    });
		
		// This state must exist before init(), because initView hands fuwuhaos to the adapter.
		fuwuhaos = new ArrayList<FuWuHao>();
  	 	pageno	= 1;
  	 	_loadingMore = false;
  	 	returnnum = 20;
		init();
		
		// Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
		// the activity.
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));
	}
	
	@Override
    public void onResume()
    {
		Log.w("add_fuwuhaoActivity", "onResume");
		super.onResume();
		// Rebinds the shared list whenever the screen returns to the front, for example from the
		// detail screen, so the rows redraw.
		adapter.updateListView(fuwuhaos);
    }
	
	// 初始化视图对象
	private CustomTitleBar titlebar;
	/**
	 * initView must run first, because initListener uses etSearch, ivClearText, mListView and
	 * adapter, which initView assigns.
	 */
	private void init() {
		initView();
		initListener();
	}

	/** 清除输入内容的按钮 */
	ImageView ivClearText;
	/** 搜索输入框 */
	EditText etSearch;
	/** 服务号列表 listview */
	private PullToRefreshListView mListView;
	/** ListView适配器 */
	private add_fuwuhaoAdapter adapter;
	
	private List<FuWuHao> fuwuhaos;
	private CharacterParser characterParser;
	private fwhPinyinComparator pinyinComparator;

	private void initView() {
		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		etSearch = (EditText) findViewById(R.id.et_search);
		mListView = (PullToRefreshListView) findViewById(R.id.list_fuwuhao);
		
		characterParser = CharacterParser.getInstance();// 汉字转换成拼音的类
		pinyinComparator = new fwhPinyinComparator();// 根据拼音进行排序
		// The adapter keeps this very list object, so later clear and add calls on fuwuhaos change
		// what it shows once it is notified.
		adapter = new add_fuwuhaoAdapter(this, fuwuhaos);
		mListView.setAdapter(adapter);
	}

	private void initListener() {
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener(){  
			@Override  
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){  
				Log.w("onEditorAction", "actionId=" + actionId);
				boolean handled = false;  
				// The event may be null, so it is checked before its key code is read; either the
				// Done action or an Enter key starts the search.
				if ((actionId == EditorInfo.IME_ACTION_DONE)  || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
				{  
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					String searchTerm = etSearch.getText().toString();
					
	                // A new search starts from page 1 on an empty list, so results for the
	                // previous term are not mixed in.
	                pageno =1;
	                fuwuhaos.clear();
					load_fuwuhao_data(searchTerm);
					handled = true;
				}  
				return handled;  
			}});
		
		send_btn = (Button)findViewById(R.id.send_btn);
		// Hidden until text is entered; the text watcher below switches it on and off.
		send_btn.setVisibility(View.GONE);
		send_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			 	InputMethodManager imm = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			 	imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			 	String searchTerm = etSearch.getText().toString();
				
                pageno =1;
                fuwuhaos.clear();
				load_fuwuhao_data(searchTerm);
			}
		});
		
		
		
		ivClearText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		// 根据输入框内容切换按钮显示，清空时清除列表
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {
				String content = etSearch.getText().toString();
				if ("".equals(content)) {
					ivClearText.setVisibility(View.INVISIBLE);
					send_btn.setVisibility(View.GONE);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
					send_btn.setVisibility(View.VISIBLE);
				}
				
				// Clearing the box empties the results and resets returnnum to 20, so paging is
				// allowed again for the next search.
				if(content.length()==0)
				{
					fuwuhaos.clear();
					adapter.updateListView(fuwuhaos);
					returnnum = 20;
				}
			}
		});
		
	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	        	
	        	// The click position runs one ahead of the adapter index, so position 1 opens the
	        	// first item.
	        	int realposition = position - 1 ;
       		 	gotothesubactivity(realposition);
	        }
	    });
	}
	
	public void gotothesubactivity(int row) {
  	 	
   	 	// The chosen item reaches the next screen through the application object, not the intent;
   	 	// the intent only carries the userdata extra "NO".
   	 	myApp.fuwuhao =  (FuWuHao) adapter.getItem(row);
	    Intent next = new Intent();
	    next.putExtra("userdata", "NO");
	    next.setClass(this, m_fuwuhaoActivity.class);
	    startActivity(next);
   }
	
	public void load_fuwuhao_data(String searchTerm){

 		if (_loadingMore == false)
 		{
	 		_loadingMore = true;
	    	
	    	// The back arrow stays disabled while the request runs; every callback enables it
	    	// again.
	    	titlebar.mLeftImageView.setEnabled(false);
	    	//显示转动轮盘
	        this.hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
	 			    .setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
	 	       hud.show();
	 	       
	 	       
	 	       
	 	      AsyncHttpClient client = new AsyncHttpClient();
	 	      // The server host is myApp.dbdir1, which is also sent as a request parameter.
	 	      String url = "http://" + myApp.dbdir1 + "/wenotes/searchfwh.php"; 
	 	      RequestParams postparams = new RequestParams();
	 	      postparams.put("dbdir1", myApp.dbdir1);
	 	      postparams.put("searchTerm", searchTerm);
	 	      postparams.put("pageno", "" + pageno);
	 	      postparams.put("appversion", "1.0.1");
	 	      Log.w("url", url);
	 	      JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler()
	 	      {
	 	    	  @Override
		          public void onSuccess(int statusCode, Header[] headers, JSONObject response)
		          {
		          	super.onSuccess(statusCode, headers, response);
	 	        	hud.dismiss();
	 	        	titlebar.mLeftImageView.setEnabled(true);
	 	        	// _loadingMore is cleared before parsing, so a parse error cannot block later
	 	        	// searches.
	 	        	_loadingMore = false;
		          	if(statusCode == 200)
		          	{
		          		String status="";
			 	    	try {
								// A reply other than returnstatus YES, a non-200 code or a
								// JSONException only shows the network error toast.
								status = response.getString("returnstatus");
							if(status.equals("YES"))
				 	    	{
							    JSONArray arr_wsfuwuhaos = null;
							    // A missing array is swallowed here and handled like a null array
							    // below.
							    try {
				 	    			arr_wsfuwuhaos = response.getJSONArray("arr_wsfuwuhaos");
				 	    		}catch (Exception e) {
		                        }
							    
							    if(arr_wsfuwuhaos != null)
							    {
								    // This is the paging signal: a full page of 20 keeps pull-up
								    // loading on.
								    returnnum = arr_wsfuwuhaos.length();
				                    for (int i = 0; i < arr_wsfuwuhaos.length(); i++)
				                    {
				                    	JSONObject dic = arr_wsfuwuhaos.getJSONObject(i);
				                    	
				                        FuWuHao fuwuhao = new FuWuHao();
				                        
				                        
				                        // getString returns a JSON null as the text "null", so
				                        // each such field is mapped to an empty string; the
				                        // adapter can then call equals on it without a null check.
				                        if(!dic.getString("wsfuwuhao_fuwuhaoid").equals("null"))
				                    	fuwuhao.fuwuhaoid = "" + dic.getString("wsfuwuhao_fuwuhaoid");
				                        else
				                    	fuwuhao.fuwuhaoid =  "";
				                        
				                        if(!dic.getString("wsfuwuhao_fuwuhaoname").equals("null"))
				                    	fuwuhao.fuwuhaoname = "" + dic.getString("wsfuwuhao_fuwuhaoname");
				                        else
				                    	fuwuhao.fuwuhaoname =  "";
				                        
				                        if(!dic.getString("wsfuwuhao_fuwuhaoowner").equals("null"))
				                    	fuwuhao.fuwuhaoowner = "" + dic.getString("wsfuwuhao_fuwuhaoowner");
				                        else
				                    	fuwuhao.fuwuhaoowner =  "";
				                        
				                        
				                        
				                        // The icon arrives Base64-encoded and is decoded into a
				                        // Bitmap; when it is null the adapter shows the default
				                        // icon.
				                        if(!dic.getString("wsfuwuhao_headiconsmall").equals("null"))
				                       {
				                        	byte[] headiconsmall;
				                        	headiconsmall = Base64.decode(dic.getString("wsfuwuhao_headiconsmall"), Base64.DEFAULT);
				                        	fuwuhao.headiconsmall = BitmapFactory.decodeByteArray(headiconsmall, 0, headiconsmall.length);
				                       }
				                        else
				                        {
				                        	fuwuhao.headiconsmall =  null;
				                        }
				                        
				                        
				                        
				                        
				                        if(!dic.getString("wsfuwuhao_wshao").equals("null"))
				                        	fuwuhao.wshao = "" + dic.getString("wsfuwuhao_wshao");
				                       else
				                    	fuwuhao.wshao =  "";
				                        
				                        if(!dic.getString("wsfuwuhao_gongneng").equals("null"))
				                        	fuwuhao.gongneng = "" + dic.getString("wsfuwuhao_gongneng");
				                        else
				                    	fuwuhao.gongneng =  "";
				                        
				                        if(!dic.getString("wsfuwuhao_shangbiao").equals("null"))
				                    	fuwuhao.shangbiao = "" + dic.getString("wsfuwuhao_shangbiao");
				                        else
				                    	fuwuhao.shangbiao =  "";
				                        
				                        if(!dic.getString("wsfuwuhao_renzheng").equals("null"))
				                    	fuwuhao.renzheng = "" + dic.getString("wsfuwuhao_renzheng");
				                        else
				                        fuwuhao.renzheng =  "";
				                        
				                        
				                        
				                        if(!dic.getString("wsfuwuhao_dwname").equals("null"))
				                    	fuwuhao.dwname = "" + dic.getString("wsfuwuhao_dwname");
				                        else
				                    	fuwuhao.dwname =  "";
				                        
				                        if(!dic.getString("wsfuwuhao_dwzhuguan").equals("null"))
				                    	fuwuhao.dwzhuguan = "" + dic.getString("wsfuwuhao_dwzhuguan");
				                        else
				                        	fuwuhao.dwzhuguan =  "";
				                        
				                       
				                        
				                        
				                        // Items are appended, so page 2 follows page 1 in the same
				                        // list.
				                        fuwuhaos.add(fuwuhao);
				                    }
				                    
				                    
					 	       	    adapter.updateListView(fuwuhaos);
							    }
							    else
							    {
							    	// No array counts as an empty page; returnnum 0 makes the next
							    	// pull-up show the no-more-data labels.
							    	returnnum = 0;
							    	adapter.updateListView(fuwuhaos);
							    }
				 	    	}
							else
							{	
							    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
							}
							} catch (JSONException e) {
								Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
							}
		          	}
		          	else
		          	{
		          		Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
		          	}
		          }
	 	    	  
	 	    	  // Both failure overloads restore the UI and clear _loadingMore; without that, no
	 	    	  // later search would run.
	 	    	  @Override
	 	    	  public void onFailure (int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
	 	    	  {
	 	    		 hud.dismiss();
	 	    		 titlebar.mLeftImageView.setEnabled(true);
	 	    		Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	 	    		 _loadingMore = false;
	 	    	  }
	 	    	  
	 	    	 @Override
	 	    	  public void onFailure (int statusCode, Header[] headers, String string, Throwable throwable)
		 	     {
	 	    		hud.dismiss();
	 	    		titlebar.mLeftImageView.setEnabled(true);
	 	    		Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	 	    		_loadingMore = false;
		 	     }
	 	      };
	 	      client.post(url, postparams, jsonHttpResponseHandler);	 	       
 		}
 	 }
	
	@Override
	public void onDestroy(){
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
		super.onDestroy();
	}

	/**
	 * Closes this screen whenever a local "FinishActivity" broadcast arrives; the message extra is
	 * only logged.
	 */
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			
			finish();
		}
	};
	
	
	/**
	 * Ends the pull-to-refresh animation after a short background wait; it fetches no data itself.
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
		
		/**
		 * Held weakly, so a pending task does not keep a closed activity in memory.
		 */
		private WeakReference<add_fuwuhaoActivity> activityReference;
		
		// only retain a weak reference to the activity
        GetDataTask(add_fuwuhaoActivity context) {
            activityReference = new WeakReference<add_fuwuhaoActivity>(context);
        }
		
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(10);
            } 
            catch (InterruptedException e) {
            }
            String[] results = {"","","","",""};
            return results;
        }
 
        @Override
        protected void onPostExecute(String[] result) {
        	add_fuwuhaoActivity activity = activityReference.get();
            // Skips the UI call once the activity has been collected or is finishing.
            if (activity == null || activity.isFinishing()) {
	            return;
	        }
        	// onPostExecute runs on the main thread, where the list's refresh state may be
        	// changed.
        	activity.mListView.onRefreshComplete();
            super.onPostExecute(result);
        }
 
    }
	
}
