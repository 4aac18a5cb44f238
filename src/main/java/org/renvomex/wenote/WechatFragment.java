/*
 * Shows the signed-in user's conversation list from the local wsusermsglog table, loading it 20
 * rows at a time into a pull-to-refresh list where pulling up from the bottom appends the next
 * page. The paging state (pageno, _loadingMore, returnnum) and the usermsglogIDs list are shared
 * by onResume, the pull-up handler, the "UserChatMsgChanged" local broadcast receiver and onPause.
 * Resume and broadcast reload from page 0, and pause resets the paging state and empties the list.
 * Tapping a row reads its full record into the App object and opens ChatActivity. A highlight
 * guide can be shown once per user, with the acknowledgement kept in shared preferences, and
 * helper methods read avatar blobs from other tables and save sample records.
 */
package org.renvomex.wenote;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvera.lightguideviewlib.HighLight;
import com.ixvera.lightguideviewlib.position.OnBottomPosCallback;
import com.ixvera.lightguideviewlib.shape.CircleLightShape;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.renvomex.utils.SharedPrefsUtil;
import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.emojiclass.WsEmojiFavorite;

public class WechatFragment extends Fragment{
	/**
	 * Holds only the three key columns (userid, chattype, objid) of each listed row. The adapter
	 * is built over this same list object and is handed it again after each read, and
	 * getUserMsgLog uses these keys to fetch the full record when a row is tapped.
	 */
	private List<UserMsgLogID> usermsglogIDs;
	public Context mcontext;
	private LinearLayout nomessage_view;
	private PullToRefreshListView mListView;
	private WechatAdapter adapter;
	/**
	 * Zero-based page index, so the query offset is pageno * 20.
	 */
	public int pageno;
	/**
	 * Set only while read_userMsgLog_data runs its query, so a nested call made during that query
	 * is skipped.
	 */
	public boolean _loadingMore;
	/**
	 * Rows returned by the last query. A value of 20 means a full page came back and another may
	 * exist, so it starts at 20 to allow the first pull-up.
	 */
	public int returnnum;
	public App myApp;
	/**
	 * Holds "0" or "1" as read from preferences; "1" once the user confirms the guide.
	 */
	public String advertisement_known;
	private View wechatlayout;




	/**
	 * Overlay currently shown, or null. It is removed and cleared when the fragment is hidden.
	 */
	private HighLight mHighLight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		wechatlayout=inflater.inflate(R.layout.wechat_layout, container, false);
		mcontext = getActivity();
		myApp = (App) getActivity().getApplication();
		// Paging starts at the first page and assumes a full page, so the first pull-up is allowed
		// to load more.
		pageno = 0;
		_loadingMore = false;
		returnnum = 20;
		nomessage_view = (LinearLayout)wechatlayout.findViewById(R.id.nomessage_view);

        mListView = (PullToRefreshListView)wechatlayout.findViewById(R.id.list_wechat);
		// Only pulling from the bottom is enabled, so onPullUpToRefresh is the refresh callback
		// that normally fires.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        usermsglogIDs = new ArrayList<UserMsgLogID>();


        adapter = new WechatAdapter(getActivity(), usermsglogIDs);
		// Gives the adapter a back-reference to this fragment.
		adapter.wechatFragment = WechatFragment.this;
		mListView.setAdapter(adapter);
		mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				if(state == PullToRefreshBase.State.PULL_TO_REFRESH){
					// Labels follow the size of the last page. If the last read returned 20 rows,
					// the "pull for more" labels are shown. If it returned, say, 7 rows, the "no
					// more data" labels are shown and the refreshing label is left empty.
					if(returnnum>=20) {
						mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
						mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
						mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
					}else{
						mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
						mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
						mListView.getLoadingLayoutProxy().setRefreshingLabel("");
					}
				}
				if(state == PullToRefreshBase.State.RELEASE_TO_REFRESH){

				}
				if(state == PullToRefreshBase.State.REFRESHING){

				}
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// GetDataTask loads nothing; it only ends the refresh animation after a short
				// delay.
				new GetDataTask(WechatFragment.this).execute();

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A next page is fetched only after a full page. Example: page 0 returns 20, so
				// pageno becomes 1 and the offset is 20. If page 1 then returns 12, returnnum is
				// 12 and later pulls only dismiss the indicator.
				if(returnnum>=20) {
					pageno++;
					// Passing false appends to the existing rows instead of clearing them first.
					read_userMsgLog_data(pageno, false);
					adapter.updateListView(usermsglogIDs);
				}
				// Runs in both branches so the pull indicator is always dismissed, even when no
				// page is loaded.
				new GetDataTask(WechatFragment.this).execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {

				// The click position is shifted down by one, so position 1 maps to adapter item 0,
				// matching a header row that the list counts before the data.
				gotothesubactivity(position - 1);

			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
											 int scrollState) {
				// A value of 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL. Any swiped-open row is
				// closed as soon as the user starts dragging the list.
				if(scrollState == 1) {
					SwipeLayoutManager.getInstance().closeCurrentLayout();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// Registered here and unregistered only in onDestroy, so the receiver keeps reloading the
		// list while the fragment is paused or hidden.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRefreshMsgLogView, new IntentFilter("UserChatMsgChanged"));

		return wechatlayout;
	}
	public void gotothesubactivity(int row){

		// ChatActivity receives the conversation through this App field. The field becomes null if
		// the row no longer exists in the table.
		myApp.usermsglog = getUserMsgLog((UserMsgLogID)adapter.getItem(row));
		myApp.is_search_text = false;
		Intent intent = new Intent();
		intent.putExtra("userdata", "");
		intent.setClass(getActivity(), ChatActivity.class);
		startActivity(intent);

	}
	/**
	 * Finishes the pull-to-refresh animation off the UI thread's current pass. The doInBackground
	 * result is not read by this class.
	 */
	private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
		// 后台处理部分
		private WeakReference<WechatFragment> activityReference;
		// only retain a weak reference to the activity
		GetDataTask(WechatFragment context) {
			// The weak reference lets a destroyed fragment be collected while the task waits;
			// onPostExecute then returns without touching the view.
			activityReference = new WeakReference<>(context);
		}
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				// A 10 ms pause before completion. An interrupt is ignored and the task still
				// returns normally.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			String[] results = {"","","","","",};
			return results;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(String[] result) {
			WechatFragment activity = activityReference.get();
			if (activity == null) {
				return;
			}

			activity.mListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
    @Override
    public void onStart() {

        super.onStart();
    }
    
    @Override
    public void onDestroy() {
		// Uses the activity context captured in onCreateView to unregister the receiver registered
		// there.
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mRefreshMsgLogView);
		super.onDestroy();
    }
	@Override
	public void onResume() {
		super.onResume();

		// Because onPause reset pageno to 0, this clears the list and reloads only the first 20
		// rows, even if more pages were shown before pausing.
		read_userMsgLog_data(pageno, true);
		adapter.updateListView(usermsglogIDs);
		show_nomessage_view();
		// The guide is considered only when firstinstall is set and equals "1", the user is logged
		// in, and the preference says it is not yet confirmed. The non-short-circuit & evaluates
		// both operands.
		if (myApp.firstinstall != null) {
			if (myApp.user_logined & myApp.firstinstall.equals("1")) {
				read_advertisement_known();
				if(advertisement_known.equals("0")){
					showGuideView();
				}
			}

		}
	}
	@Override
	public void onHiddenChanged(boolean hidden){
		super. onHiddenChanged(hidden);     // Be sure to call the super class.
		// When hidden, the overlay is removed and the field cleared, so a later showGuideView
		// builds a fresh one.
		if(hidden) {    // Not in foreground
			if (mHighLight != null) {
				mHighLight.remove();
				mHighLight = null;
			}
			}
			else {    // In foreground
				// On becoming visible again, the same conditions as in onResume decide whether to
				// show the guide.
				if (myApp.firstinstall != null) {
					if (myApp.user_logined & myApp.firstinstall.equals("1")) {
						read_advertisement_known();
						if (advertisement_known.equals("0")) {
							showGuideView();
						}
					}

				}
			}
	}
	/**
	 * 保存
	 */
	public void save_advertisement_known() {
		// Persists the current value under the key "advertisement_known".
		SharedPrefsUtil.putValue(mcontext, "advertisement_known", advertisement_known);
	}
	/**
	 * 读取
	 */
	public void read_advertisement_known() {
		advertisement_known = SharedPrefsUtil.getValue(mcontext, "advertisement_known", null);
		// A missing key counts as "0", so the guide is treated as not yet confirmed.
		if(advertisement_known == null)advertisement_known = "0";
	}

	private void showGuideView(){
		// The guide shows only when the character at index 4 of myApp.bak is "1". This requires
		// bak to be at least five characters long, otherwise substring throws.
		if(myApp.bak.substring(4,5).equals("1")) {
			mHighLight = new HighLight(mcontext);
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			// A language code ending in "zh" uses mask_advertisement_guide_layout anchored to
			// mFrameLayout_wechat. Any other language uses mask_advertisement_guideen_layout
			// anchored to mFrameLayout_chat. Both highlight the adguide view with a circle shape,
			// placed from its bottom with a 50f offset.
			if (language.endsWith("zh")) {
				mHighLight.autoRemove(true)
						.intercept(true)
						.anchor(wechatlayout.findViewById(R.id.mFrameLayout_wechat))
						.enableNext()
						.addHighLight(wechatlayout.findViewById(R.id.adguide), R.layout.mask_advertisement_guide_layout, new OnBottomPosCallback(50f), new CircleLightShape())
						.setClickCallback(new HighLight.OnClickCallback() {
							@Override
							public void onClick() {
								// Tapping the overlay only removes it without saving, so the guide
								// appears again on the next resume or show.
								mHighLight.remove();
							}
						});
			} else {
				mHighLight.autoRemove(true)
						.intercept(true)
						.anchor(wechatlayout.findViewById(R.id.mFrameLayout_chat))
						.enableNext()
						.addHighLight(wechatlayout.findViewById(R.id.adguide), R.layout.mask_advertisement_guideen_layout, new OnBottomPosCallback(50f), new CircleLightShape())
						.setClickCallback(new HighLight.OnClickCallback() {
							@Override
							public void onClick() {
								mHighLight.remove();
							}
						});
			}
			mHighLight.show();
			// tv_sure is looked up after show(). Its click goes through clickKnown, which is the
			// only path here that records the confirmation.
			TextView tv_sure = (TextView)wechatlayout.findViewById(R.id.tv_sure);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {clickKnown(v);}
			});
		}
	}


	public void clickKnown(View view) {
		// Saving "1" makes read_advertisement_known stop the guide on later resumes.
		advertisement_known = "1";
		save_advertisement_known();
		mHighLight.remove();
	}
	@Override
	public void onPause(){
		// Pausing resets paging to its initial values and empties the shared list, so the next
		// onResume starts again from page 0.
		pageno = 0;
		_loadingMore = false;
		returnnum = 20;
		usermsglogIDs.clear();
		super.onPause();
	}
	public void show_nomessage_view(){
		// The empty-state view is visible exactly when no rows were loaded.
		if(usermsglogIDs.size()>0){
			nomessage_view.setVisibility(View.GONE);
		}else{
			nomessage_view.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds two message-log records, ten chat messages and one emoji favorite with fixed ids and
	 * field values, and saves each through myApp.mainActivity. The only input is the app's own
	 * resources.
	 */
	public void insert_test_data(){
		UserMsgLog usermsglog = new UserMsgLog();
		usermsglog.userid = "5e1312cf943c578eabbb97ab0a3f641c";
		usermsglog.chattype = "2";
		usermsglog.senderid ="9cab2849ad7f4e8fdb223c6df54f87b8";
		usermsglog.objid = "lrz6nccjqjyfhntsemxbb4rwhyjc4s0";
		usermsglog.headiconsmall = BitmapFactory.decodeResource(getResources(),R.drawable.default_fuwuhao);
		usermsglog.objname = "朋友";
		usermsglog.msg = "[128条]张三：啥也别说了，给人家吧。";
		usermsglog.messagesw = "1";
		usermsglog.builddate = "0";
		usermsglog.msgid = "1";
		usermsglog.newnum = "33";

		usermsglog.bak3 = "203.0.113.10";
		myApp.mainActivity.save_usermsglog(usermsglog, false);

		{
			UserMsgLog usermsglog1 = new UserMsgLog();
			usermsglog1.userid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			usermsglog1.chattype = "2";
			usermsglog1.senderid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			usermsglog1.objid = "lrz6nccjqjyfhntsemxbb4rwhyjc4s0";
			usermsglog1.headiconsmall = BitmapFactory.decodeResource(getResources(), R.drawable.default_fuwuhao);
			usermsglog1.objname = "朋友";
			usermsglog1.msg = "[128条]张三：啥也别说了，给人家吧。";
			usermsglog1.messagesw = "1";
			usermsglog1.builddate = "0";
			usermsglog1.msgid = "1";
			usermsglog1.newnum = "33";

			usermsglog1.bak3 = "203.0.113.10";
			myApp.mainActivity.save_usermsglog(usermsglog1, false);
		}

		{
			// The next two blocks save text messages with msgcontenttype "1".
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "1";
			userchatmsg.senderid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receiverid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "10000000";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "1";
			userchatmsg.msgtext = "大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好大家好";
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "2";
			userchatmsg.senderid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receiverid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "10000001";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "1";
			userchatmsg.msgtext = "大家好撒娇啊是福啊伐啊伐啊伐啊伐阿福啊阿福阿福撒娇啊是福啊伐啊伐啊伐啊伐阿福啊阿福阿福大家好大家好大家好大家好大家好大家好";
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			// msgcontenttype "3" messages carry the default_2x drawable compressed to JPEG at
			// quality 100 in msgblobsmall, with msgtext "jpeg".
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "3";
			userchatmsg.senderid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receiverid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "10000002";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "3";
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_2x);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			userchatmsg.msgtext ="jpeg";
			userchatmsg.msgblobsmall = baos.toByteArray();
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "4";
			userchatmsg.senderid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receiverid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "1";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "3";
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_2x);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			userchatmsg.msgtext ="jpeg";
			userchatmsg.msgblobsmall = baos.toByteArray();
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "5";
			userchatmsg.senderid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receiverid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "100";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "4";
			// available() is used as the size of the raw resource, and one read() call fills the
			// buffer. Any I/O exception is swallowed and can leave the buffer empty or partly
			// filled.
			InputStream in=getResources().openRawResource(R.raw.scan);  // 使用getResources().openRawResource方法来获取到res、raw目录下的资源，返回的为一个InputStream对象
			int length = 0;
			try {
				length = in.available();}catch(Exception e){}
			byte[] buffer = new byte[length];  //创建字节对象，用于存放文件内容
			try {
				in.read(buffer);             //将文件中的内容读到buffer中
				in.close();}catch(Exception e){}    //关闭输入流
			userchatmsg.msgtext ="amr";
			userchatmsg.msgblobsmall =buffer;
			// bak0 and bak1 both hold the blob size as a decimal string; for example, a 5120-byte
			// buffer gives "5120".
			userchatmsg.bak0 = (new StringBuilder()).append(userchatmsg.msgblobsmall.length).toString();
			userchatmsg.bak1 = userchatmsg.bak0;
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "6";
			userchatmsg.senderid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receiverid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "199";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "4";
			InputStream in=getResources().openRawResource(R.raw.scan);  // 使用getResources().openRawResource方法来获取到res、raw目录下的资源，返回的为一个InputStream对象
			int length = 0;
			try {
				length = in.available();}catch(Exception e){}
			byte[] buffer = new byte[length];  //创建字节对象，用于存放文件内容
			try {
				in.read(buffer);             //将文件中的内容读到buffer中
				in.close();}catch(Exception e){}    //关闭输入流
			userchatmsg.msgtext ="amr";
			userchatmsg.msgblobsmall =buffer;
			userchatmsg.bak0 = (new StringBuilder()).append(userchatmsg.msgblobsmall.length).toString();
			userchatmsg.bak1 = userchatmsg.bak0;
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "7";
			userchatmsg.senderid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receiverid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "1001";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "5";
			InputStream in=getResources().openRawResource(R.raw.videohappy);  // 使用getResources().openRawResource方法来获取到res、raw目录下的资源，返回的为一个InputStream对象
			int length = 0;
			try {
				length = in.available();}catch(Exception e){}
			byte[] buffer = new byte[length];  //创建字节对象，用于存放文件内容
			try {
				in.read(buffer);             //将文件中的内容读到buffer中
				in.close();}catch(Exception e){}    //关闭输入流
			// For msgcontenttype "5", msgblob keeps the whole raw video and msgblobsmall keeps a
			// JPEG thumbnail. The thumbnail comes from the frame MediaMetadataRetriever returns
			// for the resource's offset and length.
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			AssetFileDescriptor file = mcontext.getResources().openRawResourceFd(R.raw.videohappy);
			try{
				media.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			}finally {
				try {
					file.close();
				}catch(Exception e){}
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bmp = media.getFrameAtTime();
			// When no frame can be extracted, the default_video_a drawable is used instead, so
			// compress never runs on null.
			if(bmp==null)bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_a);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			userchatmsg.msgtext ="mp4&jpeg";
			userchatmsg.msgblob = buffer;
			userchatmsg.msgblobsmall =baos.toByteArray();
			// Here only bak0 records the size of the full video blob.
			userchatmsg.bak0 = (new StringBuilder()).append(userchatmsg.msgblob.length).toString();
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "8";
			userchatmsg.senderid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receiverid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "1222";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "5";
			InputStream in=getResources().openRawResource(R.raw.videodance);  // 使用getResources().openRawResource方法来获取到res、raw目录下的资源，返回的为一个InputStream对象
			int length = 0;
			try {
				length = in.available();}catch(Exception e){}
			byte[] buffer = new byte[length];  //创建字节对象，用于存放文件内容
			try {
				in.read(buffer);             //将文件中的内容读到buffer中
				in.close();}catch(Exception e){}    //关闭输入流
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			AssetFileDescriptor file = mcontext.getResources().openRawResourceFd(R.raw.videodance);
			try{
				media.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			}finally {
				try {
					file.close();
				}catch(Exception e){}
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bmp = media.getFrameAtTime();
			if(bmp==null)bmp = BitmapFactory.decodeResource(getResources(), R.drawable.default_video_a);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			userchatmsg.msgtext ="mov&jpeg";
			userchatmsg.msgblob = buffer;
			userchatmsg.msgblobsmall =baos.toByteArray();
			userchatmsg.bak0 = (new StringBuilder()).append(userchatmsg.msgblob.length).toString();
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "9";
			userchatmsg.senderid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receiverid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "9900";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "6";
			InputStream in=getResources().openRawResource(R.raw.biaoqing);  // 使用getResources().openRawResource方法来获取到res、raw目录下的资源，返回的为一个InputStream对象
			int length = 0;
			try {
				length = in.available();}catch(Exception e){}
			byte[] buffer = new byte[length];  //创建字节对象，用于存放文件内容
			try {
				in.read(buffer);             //将文件中的内容读到buffer中
				in.close();}catch(Exception e){}    //关闭输入流
			// msgcontenttype "6" messages store the biaoqing raw resource bytes with msgtext
			// "gif".
			userchatmsg.msgtext ="gif";
			userchatmsg.msgblobsmall =buffer;
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);
		}
		{
			UserChatMsg userchatmsg = new UserChatMsg();
			userchatmsg.wsucmsgid = "10";
			userchatmsg.senderid = "5e1312cf943c578eabbb97ab0a3f641c";
			userchatmsg.receiverid = "9cab2849ad7f4e8fdb223c6df54f87b8";
			userchatmsg.receivertype = "1";
			userchatmsg.builddate = "9901";
			userchatmsg.msgtype = "1";
			userchatmsg.msgcontenttype = "6";
			InputStream in=getResources().openRawResource(R.raw.biaoqing);  // 使用getResources().openRawResource方法来获取到res、raw目录下的资源，返回的为一个InputStream对象
			int length = 0;
			try {
				length = in.available();}catch(Exception e){}
			byte[] buffer = new byte[length];  //创建字节对象，用于存放文件内容
			try {
				in.read(buffer);             //将文件中的内容读到buffer中
				in.close();}catch(Exception e){}    //关闭输入流
			userchatmsg.msgtext ="gif";
			userchatmsg.msgblobsmall =buffer;
			userchatmsg.bak3 = "203.0.113.10";
			myApp.mainActivity.save_userchatmsg(userchatmsg);

			Log.w("添加表情","添加表情");
			// The favorite reuses the same gif buffer as its small icon. It is saved for the
			// current myApp.UserID with emojiid "1".
			WsEmojiFavorite wsemojifavorite = new WsEmojiFavorite();
			wsemojifavorite.userid = myApp.UserID;  //用户id
			wsemojifavorite.favoritetype = ""; //收藏类型
			wsemojifavorite.emojiname = ""; //收藏简介
			wsemojifavorite.type = "11";
			// The timestamp is stored in whole seconds as a decimal string; for example, 12345678
			// ms becomes "12345".
			wsemojifavorite.builddate = (new StringBuilder()).append(System.currentTimeMillis() / 1000L).toString();
			wsemojifavorite.orderid = 0;  //排序
			wsemojifavorite.bak0 = "";
			wsemojifavorite.bak1 = "";
			wsemojifavorite.bak2 = "";
			wsemojifavorite.bak3 = "";
			wsemojifavorite.groupid = ""; //多媒体组id
			wsemojifavorite.emojiid = "1"; //多媒体id
			wsemojifavorite.emojiicon = null; //多媒体图标
			wsemojifavorite.emojiiconsmall =buffer; //多媒体小图标
			wsemojifavorite.picsize = "0"; //图片大小
			// picsizesmall records the icon byte count as a decimal string.
			wsemojifavorite.picsizesmall = (new StringBuilder()).append(wsemojifavorite.emojiiconsmall.length).toString();
			myApp.mainActivity.save_WsEmojiFavorite(wsemojifavorite);

		}
	}
	private BroadcastReceiver mRefreshMsgLogView = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String sCommand = intent.getStringExtra("Command");
			String sLastChatData = intent.getStringExtra("Wsucmsgid");
			// Any broadcast on this action resets paging and reloads the list from page 0, then
			// updates the empty-state view.
			pageno = 0;
			_loadingMore = false;
			returnnum = 20;
			read_userMsgLog_data(pageno, true);
			adapter.updateListView(usermsglogIDs);
			show_nomessage_view();
		}
	};
	/**
	 * Appends one page of message-log keys for myApp.UserID to usermsglogIDs, clearing the list
	 * first when is_Refresh is true. It then stores the number of rows read in returnnum, which
	 * drives the pull-up logic and labels.
	 */
	public void read_userMsgLog_data(int pagnum,boolean is_Refresh){
		if(is_Refresh)usermsglogIDs.clear(); /// 刷新 清空list
		if(!_loadingMore) {
			_loadingMore = true;
			// The offset is pagnum * 20 and the row count is 20. Example: pagnum 2 gives offset
			// "40", i.e. rows 41–60 of the ordered result.
			String headlimit = (new StringBuilder()).append(pagnum * 20).toString();
			String taillimit = "20";
			Cursor rs = null;
			int num = 0;
			try {
				// The ORDER BY and LIMIT are appended to the selection text, and the three
				// arguments bind to userid, offset and count in that order. Rows are ordered by
				// zhidingsw descending, then builddate descending.
				rs = myApp.database.query("wsusermsglog", null,
						"userid=? order by zhidingsw desc,builddate desc limit ?,?", new String[]{myApp.UserID, headlimit, taillimit}, null, null, null, null);
				while (rs.moveToNext()) {
					UserMsgLogID usermsglogid = new UserMsgLogID();
					num++;
					// Columns are read by index: 0 is userid, 1 is chattype and 3 is objid,
					// matching the same table's order in getUserMsgLog.
					usermsglogid.userid = rs.getString(0);
					usermsglogid.chattype = rs.getString(1);
					usermsglogid.objid = rs.getString(3);
					usermsglogIDs.add(usermsglogid);
				}
			} catch (SQLException e) {
			}
			if (rs != null) {
				rs.close();
			}
			returnnum = num;
			_loadingMore = false;
		}
	}
	/**
	 * Reads the full wsusermsglog row matching the three keys, by column index 0 to 22. If several
	 * rows match, the last one wins. The method returns null when none match or the query fails.
	 */
	public UserMsgLog getUserMsgLog(UserMsgLogID usermsglogid){
		UserMsgLog usermsglog = null;
		Cursor rs = null;
		try{
			rs=myApp.database.query("wsusermsglog", 	null,
					"userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null, null, null);
			while(rs.moveToNext())
			{
				usermsglog = new UserMsgLog();
				usermsglog.userid = rs.getString(0);
				usermsglog.chattype = rs.getString(1);
				usermsglog.objname = rs.getString(2);
				// A null or empty objname is replaced with the user_not_set string.
				if(usermsglog.objname!=null){
					if(usermsglog.objname.length()==0){
						usermsglog.objname = getString(R.string.user_not_set);
					}
				}else{
					usermsglog.objname = getString(R.string.user_not_set);
				}

				usermsglog.objid = rs.getString(3);
				byte[] photo=null;
				// Any exception while reading or decoding the column 4 blob leaves headiconsmall
				// unset; an empty blob is skipped as well.
				try {
					int blobLen = rs.getBlob(4).length;
					photo=rs.getBlob(4);
					if(blobLen==0||photo==null){

					}else{
						Bitmap bmphead = BitmapFactory.decodeByteArray(photo, 0,photo.length);
						usermsglog.headiconsmall = bmphead;
					}
				}catch(Exception e){}
				usermsglog.newnum = rs.getString(5);
				usermsglog.senderid = rs.getString(6);
				usermsglog.sendname = rs.getString(7);
				usermsglog.msg = rs.getString(8);
				usermsglog.builddate = rs.getString(9);
				usermsglog.messagesw = rs.getString(10);
				usermsglog.zhidingsw = rs.getString(11);
				usermsglog.msgid = rs.getString(12);
				usermsglog.bak1 = rs.getString(13);
				usermsglog.bak2 = rs.getString(14);
				usermsglog.bak3 = rs.getString(15);
				// Column 16 is handled the same way: backgroundpic is set only when the blob is
				// non-empty and decodes.
				try {
					int blobLen = rs.getBlob(16).length;
					photo=rs.getBlob(16);
					if(blobLen==0||photo==null){

					}else{
						Bitmap bmpbackgroundpic = BitmapFactory.decodeByteArray(photo, 0,photo.length);
						usermsglog.backgroundpic = bmpbackgroundpic;
					}
				}catch(Exception e){}
				usermsglog.msgset = rs.getString(17);
				usermsglog.jiamisw = rs.getString(18);
				usermsglog.miyao = rs.getString(19);
				usermsglog.bak4 = rs.getString(20);
				usermsglog.bak5 = rs.getString(21);
				usermsglog.bak6 = rs.getString(22);
			}
		}catch(SQLException e){
		}
		if(rs!=null){
			rs.close();
		}
		return usermsglog;
	}
	/**
	 * Decodes the avatar blob in column 7 of the wsuser row with this userid. It returns null when
	 * there is no row, the blob is empty, or reading fails, and the last decodable matching row
	 * wins.
	 */
	public Bitmap get_wsuser_headiconsmall(String userid) {
		Bitmap wsuser_headicon = null;
		Cursor rs = null;
		// 读出数据，
		try {
			rs = myApp.database.query("wsuser", null, "userid=?", new String[]{userid}, null, null, null, null);
			while (rs.moveToNext()) {
				byte[] photo = null;
				try {
					int blobLen = rs.getBlob(7).length;
					photo = rs.getBlob(7);
					if (blobLen == 0 || photo == null) {
					} else {
						wsuser_headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
					}
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (rs != null) {
			rs.close();
		}
		return wsuser_headicon;
	}
	/**
	 * Same pattern for the wsqun row matched by qunid, also from column 7.
	 */
	public Bitmap get_wsqun_qunheadicon(String qunid) {
		Bitmap wsqun_qunheadicon = null;
		Cursor rs = null;
		// 读出数据，
		try {
			rs = myApp.database.query("wsqun", null, "qunid=?", new String[]{qunid}, null, null, null, null);
			while (rs.moveToNext()) {
				byte[] photo = null;
				try {
					int blobLen = rs.getBlob(7).length;
					photo = rs.getBlob(7);
					if (blobLen == 0 || photo == null) {
					} else {
						wsqun_qunheadicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
					}
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (rs != null) {
			rs.close();
		}
		return wsqun_qunheadicon;
	}
	/**
	 * Same pattern for the wsfuwuhao row matched by fuwuhaoid, but the avatar blob is in column 5.
	 */
	public Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid) {
		Bitmap wsfuwuhao_headicon = null;
		Cursor rs = null;
		// 读出数据，
		try {
			rs = myApp.database.query("wsfuwuhao", null, "fuwuhaoid=?", new String[]{fuwuhaoid}, null, null, null, null);
			while (rs.moveToNext()) {
				byte[] photo = null;
				try {
					int blobLen = rs.getBlob(5).length;
					photo = rs.getBlob(5);
					if (blobLen == 0 || photo == null) {
					} else {
						wsfuwuhao_headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
					}
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (rs != null) {
			rs.close();
		}
		return wsfuwuhao_headicon;
	}
}
