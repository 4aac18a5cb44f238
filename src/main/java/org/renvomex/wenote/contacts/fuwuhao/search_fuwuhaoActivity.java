/*
 * Searches a remote list of FuWuHao entries by a typed term and shows them, a page at a time, in a
 * pull-to-refresh list. A search starts from the title bar's right text, the keyboard's search
 * action, or a qr_fuwuhaoid intent extra. The title-bar and keyboard paths first reset pageno to 1
 * and clear fuwuhaos, then call load_fuwuhao_data, which posts the term and page number. The reply
 * handler appends parsed entries to fuwuhaos, the same list the adapter holds, and records
 * returnnum, which decides whether pulling up fetches another page. Tapping a row stores its entry
 * in the App object and opens m_fuwuhaoActivity, and a local "FinishActivity" broadcast closes the
 * screen.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.CharacterParser;

public class search_fuwuhaoActivity extends Activity{
	private JFActionSheetMenu menu = null;
	public Context mcontext;
	public App myApp;
	public LinearLayout fuwuhao;
	@Override
	public void onBackPressed(){
		// Disabling the title bar's left image before finishing matches onLeftClickListener, so
		// both exit paths leave that control inert while the activity closes.
		titlebar.mLeftImageView.setEnabled(false);
		finish();
	}
	private CustomTitleBar titlebar;
	ImageView ivClearText;
	EditText etSearch;
	private PullToRefreshListView mListView;
	/**
	 * Set while a request is in flight; load_fuwuhao_data returns at once while it is true, and
	 * every reply callback for the latest request clears it.
	 */
	public boolean _loadingMore;
	// The handler of the latest request; replies to any earlier one are ignored.
	private JsonHttpResponseHandler searchHandler;
	/**
	 * One-based page number sent to the server; a new search resets it to 1, and only pull-up
	 * increments it.
	 */
	public int pageno;
	/**
	 * The adapter is given this same list object, so clearing or appending here changes the rows
	 * once updateListView runs notifyDataSetChanged.
	 */
	private List<FuWuHao> fuwuhaos;
	private CharacterParser characterParser;
	private fwhPinyinComparator pinyinComparator;
	private search_fuwuhaoAdapter adapter;
	// The account named by a scanned QR code (CaptureActivity): its page opens once the search finds it.
	private String qr_fuwuhaoid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_fuwuhao);
		mcontext=this;
		titlebar=(CustomTitleBar) findViewById(R.id.id_ctb_fuwuhao);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			
			@Override
			public void onRightClickListener() {
			    String searchTerm=etSearch.getText().toString();
		        // Clearing _loadingMore along with the page and results lets a new search start
		        // even while an earlier request is pending; that older reply is then dropped
		        // because searchHandler no longer points to its handler.
		        pageno=1;
				fuwuhaos.clear();
		        _loadingMore=false;
		        load_fuwuhao_data(searchTerm);
			}
			
			@Override
			public void onLeftClickListener() {
				titlebar.mLeftImageView.setEnabled(false);
				finish();
			}
		});
		titlebar.setRightTextColor(ConstantClassField.PNGreen);
		titlebar.setRightTextVisible(false);
		fuwuhao=(LinearLayout) findViewById(R.id.fuwuhao);
		myApp=(App) getApplication();
    	
        mListView=(PullToRefreshListView) findViewById(R.id.list_fuwuhao);
        
        // Only pulling up from the end of the list is enabled, and that gesture drives paging.
        mListView.setMode(Mode.PULL_FROM_END);		
        mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					State state, Mode direction) {
				
				if(state == State.PULL_TO_REFRESH) {
					
					String searchTerm=etSearch.getText().toString();
					// With an empty search box the loading labels are left as they are.
					if(searchTerm.length()==0){
						return;
					}
				        // A last page of at least 20 entries may have a successor, so the "more"
				        // labels show; for example 13 entries shows the "no more" labels and an
				        // empty refreshing label.
				        if (returnnum>=20) {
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
				
				// When the refresh view is released
				// Or when the refresh view becomes visible because the user has
				// flung the list whilst it's in the PULLED_TO_REFRESH state

				if (state == State.RELEASE_TO_REFRESH) {

				}

				// When the refreshView is actually refreshing

				if (state == State.REFRESHING) {

				}
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
 
           @Override
           public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
               // 下拉刷新操作
        	   new GetDataTask(search_fuwuhaoActivity.this).execute();
           }
 
           @Override
           public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
               // 上拉加载操作
               if(returnnum>=20){
            	    String searchTerm=etSearch.getText().toString();
            	    if(searchTerm.length()==0){
            	    	// With no term there is nothing to page, but the pull still has to be
            	    	// completed, so the task only ends the refresh animation.
            	    	new GetDataTask(search_fuwuhaoActivity.this).execute();
            	    	return;
            	    }
                   // Results are appended rather than replaced, because fuwuhaos is not cleared
                   // here.
                   pageno=pageno+1;
                   load_fuwuhao_data(searchTerm);
               }
               // The refresh animation is ended shortly after the pull whether or not a page
               // request was started; the HUD covers the request itself.
               new GetDataTask(search_fuwuhaoActivity.this).execute();
           }
       });
        
    
        // The list must exist before init(), because initView hands it to the adapter.
        fuwuhaos = new ArrayList<FuWuHao>();
		
        pageno=1;        
        _loadingMore=false;
        // Starts at 20, the same value afterTextChanged restores when the box is emptied, so the
        // first pull shows the "more" labels.
        returnnum=20;
	    
		init();		
		qr_fuwuhaoid = getIntent().getStringExtra("qr_fuwuhaoid");
		// A scanned id is put in the box and searched at once without clearing state first; the
		// reply handler then opens the entry whose id matches.
		if (qr_fuwuhaoid != null) {
			etSearch.setText(qr_fuwuhaoid);
			load_fuwuhao_data(qr_fuwuhaoid);
		}
		// Registered here and unregistered in onDestroy; any local broadcast with the action
		// "FinishActivity" closes this screen.
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,
			      new IntentFilter("FinishActivity"));
	
	}
	private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
		    // Get extra data included in the Intent
		    String message = intent.getStringExtra("message");
		    Log.w("receiver", "Got message: " + message);
		    finish();
		  }
		};
	public void onResume()
	{
		Log.w("add_fuwuhaoActivity","onResume");
		super.onResume();
		// Rebinding on each resume redraws the rows from fuwuhaos.
		adapter.updateListView(fuwuhaos);
	}
	private void init() {
		initView();
		initListener();
	}
	private void initView() {
		ivClearText = (ImageView)findViewById(R.id.ivClearText);
		etSearch = (EditText)findViewById(R.id.et_search);
		mListView = (PullToRefreshListView)findViewById(R.id.list_fuwuhao);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new fwhPinyinComparator();

		
		adapter = new search_fuwuhaoAdapter(this, fuwuhaos);
		mListView.setAdapter(adapter);		
	}
	
	private void initListener() {
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		etSearch.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event)
			{
				boolean handled=false;
				
				Log.w("onEditorAction","actionId="+actionId);
				   // 3 is the value of EditorInfo.IME_ACTION_SEARCH, the option set above; a
				   // hardware Enter key also triggers the search.
				   if ((actionId == 3)
                   || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
                   {  
					      //隐藏软键盘
					        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					        // Hiding the keyboard leaves the results in view.
					        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					        
					     
                       String searchTerm=etSearch.getText().toString();
                       pageno=1;
       				   fuwuhaos.clear();
                       _loadingMore=false;
                       load_fuwuhao_data(searchTerm);
                       // Returning true consumes the action, so the editor does not handle it
                       // further.
                       handled=true;
                  
                   }
				   
				   return handled;
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.w("输入过程中执行该方法", "文字变化");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.w("输入前确认执行该方法", "开始输入");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.w("输入结束执行该方法", "输入结束");
				// The right title text starts a search, so it is shown only while the box holds
				// text.
				if(s.length()>0){
					titlebar.setRightTextVisible(true);
				}
				else{
					titlebar.setRightTextVisible(false);
				}
				
			}
		});
		ivClearText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		
		// This second watcher toggles the clear icon and, when the box becomes empty, clears the
		// results and restores returnnum to 20 without sending a request.
		etSearch.addTextChangedListener(new TextWatcher() {
			 
		     @Override
		     public void onTextChanged(CharSequence s, int start, int before, int count) {
		         
		     }
		 
		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		 
		     }
		 
		     @Override
		     public void afterTextChanged(Editable e) {
		         String content=etSearch.getText().toString();
		        if(("").equals(content)){
		        	ivClearText.setVisibility(View.INVISIBLE);
		        }else{
		        	ivClearText.setVisibility(View.VISIBLE);
		        }
		        if(content.length()==0){
		        	fuwuhaos.clear();
					adapter.updateListView(fuwuhaos);
					returnnum=20;
		        	return;
		        }	
		     }
		 });
		
		//PullToRefreshListView中的ListView项的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The pull-to-refresh list puts a header row first, so its positions run one
				// higher than the adapter's indices; position 1 opens item 0.
				gotothesubactivity(position-1);
			}
		});
	}
	public void gotothesubactivity(int row){
		// The chosen entry reaches m_fuwuhaoActivity through the shared App object, not the
		// intent; the intent carries only "userdata" set to "NO".
		myApp.fuwuhao=((FuWuHao)adapter.getItem(row));
		Intent intent=new Intent();
		intent.putExtra("userdata", "NO");
		intent.setClass(search_fuwuhaoActivity.this, m_fuwuhaoActivity.class);
		startActivity(intent);
		
}
	/**
	 * Size of the last page received, or 0 when a successful reply has no array; pull-up paging
	 * and its labels compare it against 20.
	 */
	public int returnnum;
	private KProgressHUD hud;
	/**
	 * Posts dbdir1, searchTerm, pageno and appversion to searchfwhex.php on the host named by
	 * myApp.dbdir1. While the request runs it shows a cancellable spinner and disables the title
	 * bar's left image. If a request is already marked in flight, it returns without doing
	 * anything.
	 */
	public void load_fuwuhao_data(final String searchTerm){
		   if(_loadingMore==true){
			   return;
		   }
		   _loadingMore=true;
    	   titlebar.mLeftImageView.setEnabled(false);
       hud= KProgressHUD.create(search_fuwuhaoActivity.this)
	               .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
	               .setLabel(getString(R.string.Please_Waiting))
	               .setCancellable(true);
    		hud.show();
        AsyncHttpClient client = new AsyncHttpClient();

        String url = "http://"+myApp.dbdir1+"/wenotes/searchfwhex.php";
        RequestParams postparams=new RequestParams();
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("searchTerm", searchTerm);
        postparams.put("pageno",""+pageno);
        
        postparams.put("appversion", "1.0.1");
        Log.w("url",url);
        // Each call creates a new handler. Every callback first checks that it is still the latest
        // one, so a reply to a replaced search touches neither the HUD, the flags, nor the list.
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler(){
        	 @Override  
	            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {  
	                if(searchHandler!=this){
	                	return;
	                }
	                super.onSuccess(statusCode, headers, response);  
	                hud.dismiss();
	        	    titlebar.mLeftImageView.setEnabled(true);
           	     _loadingMore=false;
	                if(statusCode==200){
	                	try {
							// Only a returnstatus of "YES" counts as success; any other value, or
							// a JSONException raised while parsing, shows the network error toast.
							if(response.getString("returnstatus").equals("YES")){ 
								JSONArray arr_wsfuwuhaos=null;
								try {
									// A missing array is caught and left null, which is reported
									// below as a search with no results rather than as an error.
									arr_wsfuwuhaos=response.getJSONArray("arr_wsfuwuhaos");
								}
								catch(Exception e){
									
								}
								if(arr_wsfuwuhaos!=null){
								// The page size sets returnnum; for example, 20 entries allows a
								// further pull-up page.
								returnnum=arr_wsfuwuhaos.length();
								 for(int i =0; i < arr_wsfuwuhaos.length(); i++)
					 		        {
					 		            JSONObject dic = arr_wsfuwuhaos.getJSONObject(i);
					 		            
					 		            FuWuHao fuwuhao=new FuWuHao();
					 		           // Each text field that arrives as the literal string "null"
					 		           // is stored as an empty string.
					 		           if(!dic.getString("wsfuwuhao_fuwuhaoid").equals("null"))
					 		           fuwuhao.fuwuhaoid=dic.getString("wsfuwuhao_fuwuhaoid");
					 		           else
						 		        fuwuhao.fuwuhaoid="";
					 		           
					 		           if(!dic.getString("wsfuwuhao_fuwuhaoname").equals("null"))
						 		        fuwuhao.fuwuhaoname=dic.getString("wsfuwuhao_fuwuhaoname");
						 		       else
						 		        fuwuhao.fuwuhaoname="";
					 		           
					 		           if(!dic.getString("wsfuwuhao_fuwuhaoowner").equals("null"))
						 		        fuwuhao.fuwuhaoowner=dic.getString("wsfuwuhao_fuwuhaoowner");
						 		       else
						 		        fuwuhao.fuwuhaoowner="";
					 		         
							        	   // The small icon arrives as Base64 bytes decoded into a
							        	   // Bitmap; "null" leaves it null, so the adapter draws
							        	   // its default icon.
							        	   if(!dic.getString("wsfuwuhao_headiconsmall").equals("null")){
							    			   byte[] decode;
							    				decode = Base64.decode(dic.getString("wsfuwuhao_headiconsmall"), Base64.DEFAULT);
							    			
							                    fuwuhao.headiconsmall= BitmapFactory.decodeByteArray(decode, 0, decode.length);
							                    
							   		       }
							   		       else
							   		    	fuwuhao.headiconsmall=null;
					 		           if(!dic.getString("wsfuwuhao_wshao").equals("null"))
							 		        fuwuhao.wshao=dic.getString("wsfuwuhao_wshao");
							 		    else
							 		    	fuwuhao.wshao="";  
					 		           
							 		   if(!dic.getString("wsfuwuhao_gongneng").equals("null"))
							 		        fuwuhao.gongneng=dic.getString("wsfuwuhao_gongneng");
							 		    else
							 		    	fuwuhao.gongneng="";  
							 		   
							 		  if(!dic.getString("wsfuwuhao_shangbiao").equals("null"))
									        fuwuhao.shangbiao=dic.getString("wsfuwuhao_shangbiao");
									  else
									    	fuwuhao.shangbiao="";  
							 		  
							 		  if(!dic.getString("wsfuwuhao_renzheng").equals("null"))
									        fuwuhao.renzheng=dic.getString("wsfuwuhao_renzheng");
									  else
									    	fuwuhao.renzheng="";  
							 		  
							 		 if(!dic.getString("wsfuwuhao_dwname").equals("null"))
								        fuwuhao.dwname=dic.getString("wsfuwuhao_dwname");
								      else
								    	fuwuhao.dwname=""; 
							 		 
							 		 if(!dic.getString("wsfuwuhao_dwzhuguan").equals("null"))
										        fuwuhao.dwzhuguan=dic.getString("wsfuwuhao_dwzhuguan");
						 		     else
									    	fuwuhao.dwzhuguan=""; 
					 		      
							 		  if(!dic.getString("wsfuwuhao_keyword").equals("null"))
								        fuwuhao.keyword=dic.getString("wsfuwuhao_keyword");
								      else
								    	fuwuhao.keyword=""; 
					 		           // Appending lets a later page extend the earlier ones.
					 		           fuwuhaos.add(fuwuhao);
					 		        }
						 		   
						 		  adapter.updateListView(fuwuhaos); 
						 		  // Once an entry's id equals qr_fuwuhaoid, that entry's page
						 		  // opens and the id is cleared. Clearing the id also ends the
						 		  // loop and keeps later pages from opening the entry again.
						 		  for (int i = 0; qr_fuwuhaoid != null && i < fuwuhaos.size(); i++) {
						 			  if (qr_fuwuhaoid.equals(fuwuhaos.get(i).fuwuhaoid)) {
						 				  qr_fuwuhaoid = null;
						 				  gotothesubactivity(i);
						 			  }
						 		  }
								}
								else{
									// Setting returnnum to 0 makes the next pull-up show the "no
									// more" labels, and a dialog reports that nothing was found.
									returnnum=0;
									adapter.updateListView(fuwuhaos);
									String title=getString(R.string.notice);
									String msg=getString(R.string.search_fwhs_no_result);
									displaymsg(title,msg);
								}
							} else {
								Toast.makeText(mcontext, getString(R.string.networkerror),
										   Toast.LENGTH_SHORT).show();
							}
							
	                	} catch (JSONException e) {  
	                	 Toast.makeText(mcontext, getString(R.string.networkerror),
								   Toast.LENGTH_SHORT).show();
					    } 
	                }
	                else{
	                	Toast.makeText(mcontext, getString(R.string.networkerror),
								   Toast.LENGTH_SHORT).show();
	                }
	            }  
        	 // Both failure callbacks, for a JSON body or a text body, undo the loading state just
        	 // as success does and show the network error toast.
        	 @Override  
	            public void onFailure(int statusCode, Header[] headers, Throwable throwable,  
	                    JSONObject errorResponse) {  
	                // called when response HTTP status is "4XX" (eg. 401, 403, 404)  
	                if(searchHandler!=this){
	                	return;
	                }
	        	 hud.dismiss();
	        	 titlebar.mLeftImageView.setEnabled(true);
	        	 Toast.makeText(mcontext, getString(R.string.networkerror),
						   Toast.LENGTH_SHORT).show();
	          	     _loadingMore=false;
	            }  
	   
	            @Override  
	            public void onFailure(int statusCode, Header[] headers,  
	                    String responseString, Throwable throwable) {  
	                // called when response HTTP status is "4XX" (eg. 401, 403, 404)   
	                if(searchHandler!=this){
	                	return;
	                }

	              	 hud.dismiss();
	              	 titlebar.mLeftImageView.setEnabled(true);
	            	 Toast.makeText(mcontext, getString(R.string.networkerror),
							   Toast.LENGTH_SHORT).show();
	            	     _loadingMore=false;

	            }      
        };
        
        // Stored before the post, so the callbacks' identity check matches this handler.
        searchHandler=jsonHttpResponseHandler;
        client.post(url, postparams, jsonHttpResponseHandler);
        }
      
  /**
   * Shows a dialog with a single confirm button, whose click handler does nothing beyond the
   * dialog closing.
   */
  public void displaymsg(String title,String message){
		  Dialog alertDialog = new AlertDialog.Builder(this). 
				  setTitle(title). 
				  setMessage(message). 
                  setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {                         
                      public void onClick(DialogInterface dialog, int which) { 
                    	  
                  } 
                  }).create(); 
        alertDialog.show();	
}

/**
 * Only completes the pull-to-refresh gesture: it waits 10 ms off the main thread, then calls
 * onRefreshComplete. It holds the activity weakly and skips the call if the activity is gone or
 * finishing.
 */
private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
	private WeakReference<search_fuwuhaoActivity> activityReference;
	
	GetDataTask(search_fuwuhaoActivity context) {
        activityReference = new WeakReference<search_fuwuhaoActivity>(context);
    }

	@Override
	protected String[] doInBackground(Void... params) {
		// Simulates a background job.
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}

		String[] results={"","","","",""};
		return results;
	}

	@Override
	protected void onPostExecute(String[] result) {
		
		search_fuwuhaoActivity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
		activity.mListView.onRefreshComplete();
		
		super.onPostExecute(result);
	}

}
@Override
public void onDestroy(){
	// Pairs with the registration in onCreate.
	LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
	super.onDestroy();
	
}
}
