/*
 * Searches the text messages of the conversation held in myApp.usermsglog, using the local
 * wsuserchatmsg table, and lists the matches in a pull-to-refresh list. Tapping a match opens
 * ChatActivity. Each search runs on its own worker thread in two passes: it counts the matches,
 * then fetches only the newest pageno*20 of them and marks which rows show a time. The filled list
 * is handed to the UI thread through mHandler, whose every message pushes userchatmsgIDs into the
 * adapter. Pulling down grows pageno and searches again, and a local "FinishActivity" broadcast
 * closes the screen.
 */
package org.renvomex.wenote.chat.searchcontents;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsgID;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.fuwuhao.fwhPinyinComparator;

public class SearchChatContentActivity extends Activity{
	
    public LinearLayout fuwuhao;
    private KProgressHUD hud;
    private JFActionSheetMenu menu = null;
	
	private CustomTitleBar titlebar;
    public Context mcontext;
    public App myApp;
	EditText etSearch;// 搜索框

    private CharacterParser characterParser;
    private fwhPinyinComparator pinyinComparator;
    ImageView ivClearText;// 清空搜索框中文本的按钮

	private SearchChatContentAdapter adapter;// 聊天记录列表的适配器
	private List<UserChatMsgID> userchatmsgIDs;// 聊天记录（数据源）
    private PullToRefreshListView mListView;
    
	/**
	 * Number of 20-row pages in the result window; a new search resets it to 1, and pulling down
	 * adds one.
	 */
	public int pageno;
	/**
	 * Set while a read thread is running; a read started in that time returns at once without
	 * querying.
	 */
	public boolean _loadingMore;
	/**
	 * Row count of the last read; 20 or more makes pulling down offer more data. It starts at 20
	 * and is reset to 20 when the box is emptied.
	 */
	public int returnnum;
	/**
	 * Match count from the first, unlimited query of the last read.
	 */
	public int totalcount;
	@Override
	public void onBackPressed() {
		// Disabling the title-bar back button before finishing keeps it from firing again while
		// the activity closes.
		titlebar.mLeftImageView.setEnabled(false);
    	this.finish();
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_content);
        mcontext = this;
        
        
        titlebar = (CustomTitleBar)this.findViewById(R.id.id_ctb_fuwuhao);
        titlebar.setTitleText(getString(R.string.chatcontent));
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
      	 	@Override
      	    public void onLeftClickListener() {
      	 	titlebar.mLeftImageView.setEnabled(false);
      	 	SearchChatContentActivity.this.finish();
      	    }
      	    // 点击右边文字
      	    @Override
      	    public void onRightClickListener() {
      	    	String searchterm=etSearch.getText().toString();
      	        // A fresh search starts from page 1, so it shows the newest 20 matches.
      	        pageno=1;
      			read_userchatmsg_data(searchterm);
      	    }
      	});
    	titlebar.setRightTextColor(ConstantClassField.PNGreen);
    	// The search text starts hidden; afterTextChanged shows it once the box holds text.
    	titlebar.setRightTextVisible(false);
    	
  		fuwuhao=(LinearLayout) this.findViewById(R.id.fuwuhao);
        myApp=(App) getApplication();
        // 实例化控件
        mListView=(PullToRefreshListView) this.findViewById(R.id.list_fuwuhao);
        mListView.setMode(Mode.PULL_FROM_START);// PULL_FROM_END上拉；PULL_FROM_START下拉；Mode.BOTH同时支持上拉下拉
        mListView.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,State state, Mode direction) {
				// With an empty search box the labels are left as they are. A full last page
				// (returnnum of 20 or more) gets the "pull for more" labels; otherwise "no more
				// data" is shown with an empty refreshing label.
				if (state==State.PULL_TO_REFRESH){//下拉状态
					String searchterm=etSearch.getText().toString();
					if (searchterm.length()==0){
						return;
					}
					if (returnnum>=20){
						mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.xialaformoredata));
						mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.xialaformoredata));
						mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
					}else{
						mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
						mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
						mListView.getLoadingLayoutProxy().setRefreshingLabel("");
					}
				}
				if (state==State.RELEASE_TO_REFRESH){//松开刷新状态
					
				}
				if (state==State.REFRESHING){//刷新状态
					
				}
			}
		});
        mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With an empty term only the refresh indicator is stopped; otherwise the window
				// grows by one page and the search reruns.
				if (returnnum>=20){
					String searchterm=etSearch.getText().toString();
					if (searchterm.length()==0){
						new GetDataTask(SearchChatContentActivity.this).execute();
						return;
					}
					pageno++;
					read_userchatmsg_data(searchterm);
				}
				// Started in every path, so onRefreshComplete runs about 10 ms later and the
				// spinner stops whether or not a read was started.
				new GetDataTask(SearchChatContentActivity.this).execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetDataTask(SearchChatContentActivity.this).execute();
			}
		});
	    // Created before init(), because initView hands this same list object to the adapter.
	    userchatmsgIDs=new ArrayList<UserChatMsgID>();
	    
        pageno=1;
		_loadingMore=false;
		returnnum=20;
        
        init();

        
	    // Unregistered in onDestroy with the same receiver object.
	    LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,new IntentFilter("FinishActivity"));

    }

	/**
	 * Sleeps 10 ms on a background thread and returns five empty strings, which onPostExecute
	 * ignores; it only ends the pull-to-refresh animation. The weak reference keeps the task from
	 * holding the activity, and it does nothing if the activity is gone or finishing.
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, String[]>{
		private WeakReference<SearchChatContentActivity> activityReference;
		GetDataTask(SearchChatContentActivity context){
			activityReference=new WeakReference<>(context);
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			String[] mStrings={"","","","",""};
			return mStrings;
		}
		@Override
		protected void onPostExecute(String[] result) {
			SearchChatContentActivity activity=activityReference.get();
			if (activity==null || activity.isFinishing()){
				return;
			}
			activity.mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

    /**
     * Finishes the activity on any "FinishActivity" local broadcast; the "message" extra is only
     * logged.
     */
    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
	      @Override
	      public void onReceive(Context context, Intent intent) {
	          // Get extra data included in the Intent
	          String message = intent.getStringExtra("message");
	          Log.w("receiver", "Got message: " + message);
	          SearchChatContentActivity.this.finish();
	      }	
	};
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
        super.onDestroy();
    }
    @Override
	public void onResume(){
    	Log.w("add_fuwuhaoActivity", "onResume");
		super.onResume();
		// what=1 is only a tag, since the handler ignores it; the message re-sends the current
		// list to the adapter each time the screen resumes.
		Message msg=new Message();
		msg.what=1;
		mHandler.sendMessage(msg);
	}
    /**
     * 初始化
     */
    private void init() {
		// 实例化控件
		initView();
		// 实例化监听器
		initListener();
	}

	/**
	 * 实例化控件
	 */
	private void initView() {
		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		etSearch = (EditText) findViewById(R.id.et_search);
        // 设置设置输入框内的文字为"搜索"
		etSearch.setHint(getString(R.string.search));
		mListView=(PullToRefreshListView) this.findViewById(R.id.list_fuwuhao);

		characterParser = CharacterParser.getInstance();// 汉字转换为拼音的类

		pinyinComparator = new fwhPinyinComparator();// 根据拼音来排列ListView里面的数据类

		// The adapter starts with the same list object; later reads replace the field with a new
		// list, which the handler passes in through updateListView.
		adapter = new SearchChatContentAdapter(this, userchatmsgIDs);// 实例化适配器
		adapter.myApp=this.myApp;
		adapter.m_SearchChatContentActivity = this;
        mListView.setAdapter(adapter);
	}

	/**
	 * 实例化监听器
	 */
	private void initListener() {
		//点击键盘上的 完成 或回车后，会执行本方法
		//软键盘监听
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Done or Enter hides the keyboard and starts a fresh search at page 1; returning true
		// consumes the event, while any other action is left to the default handling.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					//当用户按下"完成键"或回车才会执行下面的代码
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					//关闭键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					//获得搜索内容
					String searchterm=etSearch.getText().toString();
					pageno=1;
					read_userchatmsg_data(searchterm);
					return true;
				}
				return false;
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
					//这是输入过程中执行该方法
	            	Log.w("输入过程中执行该方法","文字变化");
	            }
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
					//这是输入前确认执行该方法
	            	Log.w("输入前确认执行该方法","开始输入");
				}
	            @Override
	            public void afterTextChanged(Editable s) {
					//这是输入结束执行该方法
	            	Log.w("输入结束执行该方法","输入结束");
	            	// The title-bar search text is shown only while the box is not empty.
	            	if (s.length() > 0) {
	            		titlebar.setRightTextVisible(true);
	            	}else{
	            		titlebar.setRightTextVisible(false);
	            	}
	            }
	        });
		ivClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空编辑框
				etSearch.setText("");
			}
		});
		// 根据输入框输入值的改变来更新清空按钮和列表
		etSearch.addTextChangedListener(new TextWatcher() {
			/**
			 * 当搜索内容改变时触发该方法
			 */
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable e) {
				// 输入框为空时隐藏清空按钮并清空结果列表
				String content = etSearch.getText().toString();
				// Clearing the box through ivClearText also lands here, as well as in the first
				// watcher.
				if ("".equals(content)) {
					ivClearText.setVisibility(View.INVISIBLE);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
				}
				// Clears the list in place, so the object the adapter holds is emptied too, then
				// asks the handler to refresh. returnnum goes back to 20, as at startup.
				if (content.length()==0){
					userchatmsgIDs.clear();
					Message msg=new Message();
					msg.what=1;
					mHandler.sendMessage(msg);
					
					returnnum=20;
				}
			}
		});
		//点击操作事件
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long arg3) {
				// 位置减1对应数据行
				gotothesubactivity(position-1);
			}
		});
	}
	/**
	 * row is a data index, already shifted by one by the click listener. The chosen message is
	 * passed through the shared App fields, not as intent extras; the "userdata" extra is empty.
	 */
	public void gotothesubactivity(int row){
		myApp.is_search_text=true;
		UserChatMsgID userchatmsgID=userchatmsgIDs.get(row);
		myApp.search_text_wsucmsgid=userchatmsgID.wsucmsgid;
		Intent intent=new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	}

	/**
	 * Runs the search on a new thread, so every database call below stays off the UI thread.
	 */
	public void read_userchatmsg_data(final String searchterm){
        Thread th=new Thread(new Runnable(){
		@Override
		public void run() {
			Cursor stmt=null;
			String index,count;
			long builddate1,builddate2;
			String current_builddate;
			
			// The flag is checked and set on the worker thread, so two searches started close
			// together can each pass this check.
			if (_loadingMore){
				return;
			}
			_loadingMore=true;
			
			userchatmsgIDs.size();
			// Every read rebuilds the whole window from scratch rather than appending the next
			// page. It fills a new list, which the UI thread swaps in below.
			final List<UserChatMsgID> found=new ArrayList<UserChatMsgID>();
			// If chattype is none of "1" to "4", no query runs and totalcount stays 0.
			totalcount=0;
			
			// Types 1 and 4 match the other party as sender or receiver, type 2 matches
			// receiverqunid and type 3 matches receiverfuwuhaoid. The term is bound as an argument
			// inside "%%…%%", and SQLite LIKE treats each % as any run of characters, so this is a
			// substring match. Any % or _ typed by the user also acts as a wildcard.
			if (myApp.usermsglog.chattype.equals("1")){
	            stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?) " +
	            		"and msgcontenttype=? and msgtext LIKE ?" +
	            		" order by builddate asc",
	                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
	            		myApp.usermsglog.objid,myApp.usermsglog.objid,"1","%%"+searchterm+"%%"},
	            		null,null,null,null);
	            totalcount=stmt.getCount();
			}
			if (myApp.usermsglog.chattype.equals("2")){//群
	            stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and receiverqunid=? " +
	            		"and msgcontenttype=? and msgtext LIKE ?" +
	            		" order by builddate asc",
	                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
	            		myApp.usermsglog.objid,"1","%%"+searchterm+"%%"},
	            		null,null,null,null);
	            totalcount=stmt.getCount();
			}
			if (myApp.usermsglog.chattype.equals("3")){//服务号
	            stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and receiverfuwuhaoid=?" +
	            		" and msgcontenttype=? and msgtext LIKE ?" +
	            		" order by builddate asc",
	                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
	            		myApp.usermsglog.objid,"1","%%"+searchterm+"%%"},
	            		null,null,null,null);
	            totalcount=stmt.getCount();
			}
			if (myApp.usermsglog.chattype.equals("4")){
	            stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?)" +
	            		" and msgcontenttype=? and msgtext LIKE ?" +
	            		" order by builddate asc",
	                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
	            		myApp.usermsglog.objid,myApp.usermsglog.objid,"1","%%"+searchterm+"%%"},
	            		null,null,null,null);
	            totalcount=stmt.getCount();
			}
	        // The counting cursor is closed here, before the second pass reassigns stmt.
	        if (stmt!=null){
	        	stmt.close();
	        }   
			// 只取最后 pageno*20 条记录
			int mindex=0;
			int mcount=totalcount;
			// With totalcount 45: pageno 1 gives offset 25 and count 20 (rows 25–44); pageno 2
			// gives 5 and 40; pageno 3 gives 45-60 < 0, so offset 0 and count 45, which is every
			// match.
			if (totalcount-pageno*20>0){
				mindex=totalcount-pageno*20;
				mcount=pageno*20;
			}       
			// The offset and count are strings because they are bound to the "limit ?,?"
			// placeholders as selection arguments.
			index=""+mindex;
			count=""+mcount;      
        	int num=0;
    		// Starting from "0" means the first row shows its time whenever its builddate, in
    		// seconds, exceeds 300.
    		current_builddate="0";
	        try {
	        	if (myApp.usermsglog.chattype.equals("1")){
					stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?) " +
		            		"and msgcontenttype=? and msgtext LIKE ?" +
		            		" order by builddate asc limit ?,?",
		                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
		        			myApp.usermsglog.objid,myApp.usermsglog.objid,"1","%%"+searchterm+"%%",index,count},
		                    null,null,null,null);	        		
	        	}
	        	if (myApp.usermsglog.chattype.equals("2")){//群
					stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and receiverqunid=? " +
		            		"and msgcontenttype=? and msgtext LIKE ?" +
		            		" order by builddate asc limit ?,?",
		                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
		        			myApp.usermsglog.objid,"1","%%"+searchterm+"%%",index,count},
		                    null,null,null,null);
	        	}
		        if (myApp.usermsglog.chattype.equals("3")){//服务号
		            stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and receiverfuwuhaoid=?" +
		            		" and msgcontenttype=? and msgtext LIKE ?" +
		            		" order by builddate asc limit ?,?",
		                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
		            		myApp.usermsglog.objid,"1","%%"+searchterm+"%%",index,count},
		            		null,null,null,null);
		        }
		        if (myApp.usermsglog.chattype.equals("4")){
		            stmt = myApp.database.query("wsuserchatmsg",null,"(senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?)" +
		            		" and msgcontenttype=? and msgtext LIKE ?" +
		            		" order by builddate asc limit ?,?",
		                    new String[] {myApp.usermsglog.userid,myApp.usermsglog.userid,myApp.usermsglog.chattype,
		            		myApp.usermsglog.objid,myApp.usermsglog.objid,"1","%%"+searchterm+"%%",index,count},
		            		null,null,null,null);
		        }
	            while(stmt.moveToNext()){
	            	UserChatMsgID userchatmsgid=new UserChatMsgID();
	            	num++;
	            	Log.w("wsucmsgid", "wsucmsgid num=: "+num);
	            	
	            	// Columns are read by position, so these indexes depend on the column order of
	            	// wsuserchatmsg.
	            	userchatmsgid.wsucmsgid=stmt.getString(0);
	            	userchatmsgid.senderid=stmt.getString(1);
	            	userchatmsgid.receiverid=stmt.getString(5);
	            	userchatmsgid.receivertype=stmt.getString(6);
	            	userchatmsgid.msgcontenttype=stmt.getString(12);
	            	userchatmsgid.builddate=stmt.getString(14);
	            	userchatmsgid.bak3=stmt.getString(28);
	            	stmt.getString(12);

					// 与上一条显示时间的消息相隔超过5分钟才显示时间
					builddate1=Long.parseLong(current_builddate);
					// Both times are turned from milliseconds into seconds. The gap is measured
					// from the last row that showed a time, not from the row before. Example: a
					// shown time of 1,000,000 s, then rows at 1,000,200 s (gap 200, hidden) and
					// 1,000,400 s (gap 400, shown, and it becomes the new reference).
					builddate1/=1000;
					builddate2=Long.parseLong(userchatmsgid.builddate);
					builddate2/=1000;
					if (builddate2-builddate1>5*60){
						current_builddate=userchatmsgid.builddate;
						userchatmsgid.showTime=true;
					}else{
						userchatmsgid.showTime=false;
					}
	            	found.add(userchatmsgid);
	            }
	        }catch (SQLException e) {
			}
	        if (stmt!=null){
	        	stmt.close();
	        }   
	        
	        // num equals the window size min(totalcount, pageno*20), for example 20 or 40. It is
	        // below 20 only when the search matched fewer than 20 rows.
	        returnnum=num;
	    	_loadingMore=false; 
	    	
			// The new list is filled on this worker thread. It is swapped in, and the adapter
			// updated, through mHandler on the thread that created it.
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					userchatmsgIDs=found;
				}
			});
			// This message is queued on the same handler after the posted swap, so the adapter
			// update runs after userchatmsgIDs already points to the new list.
			Message msg=new Message();
			msg.what=1;
			mHandler.sendMessage(msg);
		}
        });
        th.start();

	}
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to that thread's
	 * Looper, and its messages and posts run there.
	 */
	searchChatContentHandler mHandler=new searchChatContentHandler(this);
	/**
	 * Holds the activity weakly so queued messages don't keep it alive. Every message, whatever
	 * its what, pushes the activity's current list into the adapter.
	 */
	static class searchChatContentHandler extends Handler {
		WeakReference<SearchChatContentActivity> searchChatContentActivity;
		searchChatContentHandler(SearchChatContentActivity activity){
			searchChatContentActivity=new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			SearchChatContentActivity theClass=searchChatContentActivity.get();
			super.handleMessage(msg);
	    	theClass.adapter.updateListView(theClass.userchatmsgIDs);
		}
	}

}
