/*
 * Shows the signed-in user's contacts as a pinyin-sorted, searchable list from which the user
 * picks recipients for the chat message held in myApp.muserchatmsg. onCreate registers two local
 * broadcast receivers and calls init. init wires the views, fills mAllContactsList from the
 * wsaddressbooks and wsuser tables behind two fixed entries for group chats and service accounts,
 * and attaches the listeners. Tapping a row forwards to that one contact, while checkbox taps
 * build a multi-selection of at most nine that is confirmed from the title bar. Both paths fill
 * myApp.selected_usermsglogIDs and show a ForwardAlert; confirming stores the typed note,
 * broadcasts ChatMessageZhuanFa and finishes.
 */
package org.renvomex.wenote.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.PinyinComparator;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.SortToken;

/**
 * mAllContactsList is created in onCreate, filled by loadContacts and released in onDestroy, where
 * its bitmaps are recycled and the field is set to null, so no code may touch it after that.
 */
public class ChooseContactsActivity extends Activity  {
	/**
	 * Backs mListView. Search results and the full list are swapped in through updateListView, and
	 * its positions are what gotothesubactivity and the checkbox listener index into.
	 */
	private ChooseContactsAdapter adapter;
	private List<SortModel> mAllContactsList;// 所有的联系人
	EditText etSearch;
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	ListView mListView;
	private TextView dialog;
	private SideBar sideBar;
	TextView totalman;
	ImageView ivClearText;
	public App myApp;
	public Context mcontext;	
	private CustomTitleBar titlebar;	
	/**
	 * Number of entries in mAllContactsList whose selected flag is "1". checkboxClick recounts it
	 * after every toggle, and ContactsChanged resets it to 0; gotothesubactivity only allows a
	 * single-row forward while it is 0.
	 */
	private int selected_num;
	/** alert1（多选转发）*/
	public ForwardAlert customAlertDialog;
	/** 多选转发View*/
	private LinearLayout groupForwardView;
	/**
	 * Container in the forward dialog that receives the preview view of the message being
	 * forwarded.
	 */
	private LinearLayout contentView;
	/** 转发留言*/
	private EditText promptTextField;
	/**
	 * Sends the ChatMessageZhuanFa action through LocalBroadcastManager, so every receiver
	 * registered for that action in this process gets it, including this activity's own
	 * ChatMessageZhuanFa receiver, which finishes the activity.
	 */
	public void send_ChatMessageZhuanFa() {
		Intent intent = new Intent("ChatMessageZhuanFa");
		intent.putExtra("message", "This is my message ChatMessageZhuanFa!");
		LocalBroadcastManager.getInstance(ChooseContactsActivity.this).sendBroadcast(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosecontacts_layout );
		// mcontext and myApp are set before init runs, because loadContacts, initView and the
		// receiver registration below all depend on them.
		mcontext = this;
		myApp = (App)getApplication();
		selected_num=0;
		
		 titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_detail);
		 // Left button closes the screen; right button confirms the multi-selection by opening the
		 // group forward dialog.
		 titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener(){
			 
				@Override
				public void onLeftClickListener() {
					// Disables the back image before finish so a second tap cannot fire while the
					// activity is closing.
					titlebar.mLeftImageView.setEnabled(false);
					finish();
				}			    

				@Override
				public void onRightClickListener() {
					Log.w("你点击了标题栏右按钮","多选确认");
					groupForward();
				}
		});
		 // The confirm button stays hidden until checkboxClick counts at least one ticked contact.
		 titlebar.setRightTextVisible(false);
		
		
	    // ContactsChanged broadcasts trigger a full reload of the list; both receivers are
	    // unregistered in onDestroy.
	    LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver, new IntentFilter("ContactsChanged"));
	    LocalBroadcastManager.getInstance(mcontext).registerReceiver(ChatMessageZhuanFa, new IntentFilter("ChatMessageZhuanFa"));
	    // The list must exist before init, because loadContacts appends into it and the adapter is
	    // constructed around it.
	    mAllContactsList =new ArrayList<SortModel>();
		init();	
	}
	/**
	 * Copies every ticked contact into the shared myApp.selected_usermsglogIDs as a chattype "1"
	 * target, then builds and shows the forward dialog. The dialog lists the targets as icons only
	 * and previews the message.
	 */
	private void groupForward(){
		// Cleared first so targets left from an earlier forward or a cancelled dialog are not
		// carried over.
		myApp.selected_usermsglogIDs.clear();
		for (SortModel mSortModel : mAllContactsList) {		  
			  // Scans the full list rather than the filtered view; search returns the same
			  // SortModel objects for real contacts, so ticks made while filtering are still found
			  // here.
			  if (mSortModel.selected.equals("1")){
		    SortModel_Ex mSortModel_Ex = new SortModel_Ex();
		    // The current user id and chattype "1" are fixed for every target this screen
		    // produces, since it only lists individual contacts.
		    mSortModel_Ex.userid = myApp.UserID;
		    mSortModel_Ex.chattype = "1";
		    mSortModel_Ex.objid  = mSortModel.userid;
		    mSortModel_Ex.objname  = mSortModel.nickname;
		    mSortModel_Ex.selected  = mSortModel.selected;		    
		    myApp.selected_usermsglogIDs.add(mSortModel_Ex); }
	}
	
	/** 1-1创建自定义dialog*/
    ForwardAlert.Builder builder2 = new ForwardAlert.Builder(this,R.layout.forwardalert)
    .titleId(R.id.title_tv,this.getString(R.string.chatzhuanfasend))
	.negativeButtonId(R.id.negative,this.getString(R.string.cancel))
	.negativeListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Log.w("多选取消","多选取消");
				customAlertDialog.cancel();
				myApp.selected_usermsglogIDs.clear();
			}
		})	    
     .positiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w("多选确认","多选确认");
				customAlertDialog.cancel();
				myApp.zhuanfaliuyan = promptTextField.getText().toString() ;
				send_ChatMessageZhuanFa();	
				finish();				
			}
		})
	.positiveButtonId(R.id.positive,this.getString(R.string.sure));
    // A fresh dialog is built on each confirm and stored in customAlertDialog, which both button
    // listeners cancel through.
    customAlertDialog = builder2.build();	
    
    // 1-2获取转发View
   	View view = builder2.getView();
   	// The forward view is taken from the builder, so rows added below appear inside the dialog
   	// that was just built.
   	groupForwardView = (LinearLayout)view.findViewById(R.id.groupForwardView);
    {
        	// One avatar row per target. If the target carries no small icon, the icon is looked
        	// up through myApp.mTransmitActivity by chattype, with a per-type default drawable
        	// when the lookup returns null.
        	for (SortModel_Ex mContent : myApp.selected_usermsglogIDs) {
	        
        	// 每个跳转Item 的布局
        	    View inflate = View.inflate(ChooseContactsActivity.this,R.layout.item_groupforwardview,null);   	    
        	// 图像ImageView 
            ImageView mainItemIcon = (ImageView) inflate.findViewById(R.id.mainItemIcon);
            TextView title = (TextView) inflate.findViewById(R.id.title);            
            // Names are hidden in the multi-target layout; personalForward shows them instead.
            title.setVisibility(View.GONE);	            
            
            // The looked-up bitmap is also stored on the UserMsgLog returned by getUserMsgLog.
            if (mContent.headiconsmall==null){
				UserMsgLog  usermsglog = myApp.mTransmitActivity.getUserMsgLog(mContent);
				// 设置头像	
				if (usermsglog.chattype.equals("1")){
					// chattype "1": user avatar lookup, default_user when none is found.
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {
						mainItemIcon.setImageResource(R.drawable.default_user);
					
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
					
				if (usermsglog.chattype.equals("2")){
					// chattype "2": group icon lookup, qun drawable when none is found.
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsqun_qunheadicon(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {
						mainItemIcon.setImageResource(R.drawable.qun);
					
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
				
				if (usermsglog.chattype.equals("3")) {
					// chattype "3": service account icon lookup, default_fuwuhao when none is
					// found.
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsfuwuhao_headiconsmall(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {
						mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
				if (usermsglog.chattype.equals("4")){
					// chattype "4" uses the user avatar lookup but falls back to the service
					// account default drawable.
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {				
						mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
            		} else  mainItemIcon.setImageBitmap(mContent.headiconsmall);
            groupForwardView.addView(inflate);
        }}
    
    
   	contentView = (LinearLayout)view.findViewById(R.id.contentView);
   	View mview = null;
	// Picks the ChatAdapter setter by msgcontenttype: "1" text, "3" image, "6" or "11" expression,
	// "4" voice, "5" video, "2" http, "8" location. Each call gets a fresh holder and a null view
	// to build the preview from.
	if (myApp.muserchatmsg.msgcontenttype.equals("1")){
		ChatAdapter.VH_TextMessageCell  h= new ChatAdapter.VH_TextMessageCell();
		mview = myApp.chatadapter.setTextMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("3")){
		ChatAdapter.VH_ImageMessageCell  h= new ChatAdapter.VH_ImageMessageCell();
		mview = myApp.chatadapter.setImageMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("6")|myApp.muserchatmsg.msgcontenttype.equals("11")){
		ChatAdapter.VH_ExpressionMessageCell  h= new ChatAdapter.VH_ExpressionMessageCell();
		mview = myApp.chatadapter.setExpressionMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("4")){
		ChatAdapter.VH_VoiceMessageCell  h= new ChatAdapter.VH_VoiceMessageCell();
		mview = myApp.chatadapter.setVoiceMessage(mview,h, myApp.muserchatmsg);
	} else if (myApp.muserchatmsg.msgcontenttype.equals("5")){
		ChatAdapter.VH_VideoMessageCell  h= new ChatAdapter.VH_VideoMessageCell();
		mview = myApp.chatadapter.setVideoMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("2")){
		ChatAdapter.VH_HttpMessageCell  h= new ChatAdapter.VH_HttpMessageCell();
		mview = myApp.chatadapter.setHttpMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("8")){
		ChatAdapter.VH_LocationMessageCell  h= new ChatAdapter.VH_LocationMessageCell();
		mview = myApp.chatadapter.setLocationMessage(mview,h, myApp.muserchatmsg);
	}
	// The preview is added after the avatar rows are built; both views come from the same dialog
	// layout.
	contentView.addView(mview);	   

    // 转发留言
    promptTextField = (EditText)view.findViewById(R.id.promptTextField);
    // Done or Enter in the note field only hides the soft keyboard and consumes the event; the
    // note is read when the positive button is pressed.
    promptTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handled = true;
            }
            return handled;		}
	});
    
    // Shown last, after the targets, the preview and the note field are all set up.
    customAlertDialog.show();
}
	
	// 联系人发生变化时重新载入
			private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
				// Logs the broadcast's message extra and rebuilds the list.
				@Override public void onReceive(Context context, Intent intent) {
				String message = intent.getStringExtra("message");
				Log.w("receiver", "Got message: " + message);
				ContactsChanged();
				}	
			};
			/**
			 * Closes this screen whenever a forward is confirmed, whether from this activity or
			 * elsewhere in the process.
			 */
			private BroadcastReceiver ChatMessageZhuanFa = new BroadcastReceiver() {
				@Override public void onReceive(Context context, Intent intent) {
					String message = intent.getStringExtra("message");
					Log.w("receiver", "Got message: " + message);
					finish();
					}	
				};			
				
			/**
			 * Checkbox taps from the adapter come here with the row position; the item is read
			 * from the adapter, so the position refers to whichever list (full or filtered) it
			 * currently shows.
			 */
			private ChooseContactsAdapter.NewFriendsButtonClickListener mListener = new ChooseContactsAdapter.NewFriendsButtonClickListener()
			{
				
				@Override
				public void myOnClick(int position, View v)
				{
					SortModel sm = (SortModel) adapter.getItem(position);
					Log.w("按钮被点击了！，位置是-->", "" + position +sm.nickname);
					checkboxClick(sm,v);					
				}
			
			};
			
			/**
			 * Reloads in place: the list object stays the same for the adapter, the new entries
			 * all start unselected, so the count is reset and the confirm button hidden before the
			 * adapter and footer are refreshed.
			 */
			private void ContactsChanged() {
				mAllContactsList.clear();
			    loadContacts();
				selected_num=0;
				titlebar.setRightTextVisible(false);
				adapter.notifyDataSetChanged();
				settoatlmantext(mAllContactsList);
			}

	/**
	 * Order matters: initView finds totalman and loads the list, so the footer count can only be
	 * set after it.
	 */
	private void init() {
		
		
		initView();
		initListener();
		settoatlmantext(mAllContactsList); 
	}
	/**
	 * Matches runs of CJK unified ideographs (U+4E00 to U+9FA5); parseSortKey splits on it so only
	 * the Latin pinyin pieces remain.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";
	/**
	 * 显示联系人总数（不含群聊、服务号两项）
	 * @param mList
	 */
	private void settoatlmantext(List<SortModel> mList){
		// Subtracts the two fixed entries (group chats and service accounts) that head both the
		// full and the filtered list; for example, a list of 5 entries shows 3.
		String num = ( mList.size() - 2  )+"  "+this.getString(R.string.lianxiren)  ;
		totalman.setText(num);	
	}


	private void initListener() {
		// Makes the keyboard show a Done action, which the listener below turns into hiding the
		// keyboard.
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				  boolean handled = false;
	                if (actionId == EditorInfo.IME_ACTION_DONE
	                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	                    handled = true;
	                }
	                return handled;			
				}
		});

		// Clearing the text fires afterTextChanged, which restores the full list.
		ivClearText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etSearch.setText("");				
			}
		});
		
		// 根据输入框的变化来过滤
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
								
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				// The clear icon is visible only while the box has text.
				String content = etSearch.getText().toString();
				if ("".equals(content)) {	
					ivClearText.setVisibility(View.INVISIBLE);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
				}
        		
				// Non-empty input swaps in a freshly built filtered list; empty input puts back
				// mAllContactsList itself, together with its count.
				if(content.length() > 0){
        			ArrayList<SortModel> fileterList =(ArrayList<SortModel>)  search(content);
        			adapter.updateListView(fileterList );
        			settoatlmantext(fileterList);
        			
        		} else {
        			adapter.updateListView(mAllContactsList);
            		settoatlmantext(mAllContactsList); 
        		}
        		
        		// Jumps back to the top after each change so the first match is visible.
        		mListView.setSelection(0);
				
			}
		});
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position =adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no entry starts with that letter, so the list is left
				// where it is.
				if(position != -1){
					mListView.setSelection(position);
				}
				
			}
		});

		// Row taps go to gotothesubactivity; the footer was added as non-selectable, so taps on it
		// do not reach this listener.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				SortModel sm = (SortModel) adapter.getItem(position);
				Log.w("item被点击了！，位置是-->", "" + position +sm.nickname);
				gotothesubactivity(position);	
				
				
			}
		});
	
	}
	/**
	 * Toggles a contact's selected flag between "0" and "1" and swaps the checkbox drawable on the
	 * tapped view. When nine are already ticked, ticking another is refused with a notice dialog,
	 * so at most nine can be ticked. Unticking is always allowed.
	 */
	public void checkboxClick(SortModel contact,View v) {
		
	// Only a tick is blocked at the limit: an entry already at "1" passes through and is unticked.
	if (selected_num==9&contact.selected.equals("0")) {
				String msg = String.format(v.getContext().getString(R.string.chatchoose_maximum), String.valueOf(selected_num));
				String title = getString(R.string.notice);
				displaymsg( title, msg);			
				return;
			}
			if (contact.selected.equals("0")) {
				contact.selected = "1";
				v.setBackgroundResource(R.drawable.checkbox_on);
			}else if (contact.selected.equals("1")) {
				contact.selected = "0";
				v.setBackgroundResource(R.drawable.checkbox_off);
			}
			
			if (contact.selected.equals("1")) {
				Log.w("添加成员", "添加成员");
			}
			if (contact.selected.equals("0")) {
				Log.w("删除成员", "删除成员");
			}
			// The count is recomputed from the whole list instead of adjusted by one, so it always
			// matches the flags.
			selected_num=0;
			for (SortModel mSortModel : mAllContactsList) {		  
				  if (mSortModel.selected.equals("1")){selected_num=selected_num+1;}
			}		
				Log.w("selected_num=", ""+selected_num);				
				// The confirm button shows the count, for example the sure text followed by "(3)"
				// when three are ticked.
				if (selected_num==0) {
					titlebar.setRightTextVisible(false);    
				}else{
					titlebar.setRightTextVisible(true); 
					titlebar.setRightText( this.getString(R.string.sure)+"("+selected_num+")");			
				}
		
	}
	/**
	 * Plain dialog with one positive button whose handler does nothing; the button only closes it.
	 */
	public void displaymsg(String title,String message){
		Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(message)

				.setPositiveButton(
						getString(R.string.sure),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) 
			{}}).create();
	dialog.show();		
	}
	
	
	/** 如果是群聊跳转至ChoosequnliaoActivity， 如果是服务号跳转至ChoosefuwuhaoActivity*/
	public void gotothesubactivity(int row){
		
		// The routing assumes the two fixed entries occupy rows 0 and 1: row 0 opens the group
		// chat picker and row 1 the service account picker.
		if(row==0){
			/** 进入到选择群聊界面 */
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(ChooseContactsActivity.this, ChoosequnliaoActivity.class);
            startActivity(intent);
		}
		if(row==1){
			/** 进入到选择服务号界面 */
			Intent intent = new Intent();
			intent.putExtra("userdata", "");
			intent.setClass(ChooseContactsActivity.this, ChoosefuwuhaoActivity.class);
            startActivity(intent);
		}
		// A contact row forwards straight to that contact only when nothing is ticked; with any
		// tick present, row taps do nothing and the title bar button is the way to confirm.
		if((row>=2)&&(selected_num==0)){
			Log.w("单选确认","单选确认");
			personalForward(row);
		}
	}
	/**
	 * Single-target counterpart of groupForward: puts one chattype "1" target into
	 * myApp.selected_usermsglogIDs and builds the same forward dialog, but labels the avatar with
	 * the contact's name.
	 */
	private void personalForward(int position){
		myApp.selected_usermsglogIDs.clear();
		    // Read from the adapter, so the position matches the list currently shown, filtered or
		    // not.
		    SortModel mSortModel = (SortModel) adapter.getItem(position);
		    SortModel_Ex mSortModel_Ex = new SortModel_Ex();
		    mSortModel_Ex.userid = myApp.UserID;
		    mSortModel_Ex.chattype = "1";
		    mSortModel_Ex.objid  = mSortModel.userid;
		    mSortModel_Ex.objname  = mSortModel.nickname;
		    mSortModel_Ex.selected  = mSortModel.selected;		    
		    myApp.selected_usermsglogIDs.add(mSortModel_Ex); 
	
	
	/** 1-1创建自定义dialog*/
    ForwardAlert.Builder builder2 = new ForwardAlert.Builder(this,R.layout.forwardalert)
    .titleId(R.id.title_tv,this.getString(R.string.chatzhuanfasend))
	.negativeButtonId(R.id.negative,this.getString(R.string.cancel))
	.negativeListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Log.w("单选取消","单选取消");
				customAlertDialog.cancel();
				myApp.selected_usermsglogIDs.clear();
			}
		})	    
     .positiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w("单选确认","单选确认");
				customAlertDialog.cancel();
				myApp.zhuanfaliuyan = promptTextField.getText().toString() ;
				send_ChatMessageZhuanFa();	
				finish();				
			}
		})
	.positiveButtonId(R.id.positive,this.getString(R.string.sure));
    customAlertDialog = builder2.build();
	
	
    // 1-2获取转发View
   	View view = builder2.getView();
   	groupForwardView = (LinearLayout)view.findViewById(R.id.groupForwardView);
    {
        	for (SortModel_Ex mContent : myApp.selected_usermsglogIDs) {
	        
        	// 每个跳转Item 的布局
        	    View inflate = View.inflate(ChooseContactsActivity.this,R.layout.item_groupforwardview,null);   	    
        	// 图像ImageView 
            ImageView mainItemIcon = (ImageView) inflate.findViewById(R.id.mainItemIcon);
            TextView title = (TextView) inflate.findViewById(R.id.title);            
            // Unlike the multi-target dialog, the single target's name is shown under its avatar.
            title.setVisibility(View.VISIBLE);
            title.setText(mContent.objname);	            
            
            if (mContent.headiconsmall==null){
				UserMsgLog  usermsglog = myApp.mTransmitActivity.getUserMsgLog(mContent);
				// 设置头像	
				if (usermsglog.chattype.equals("1")){
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {
						mainItemIcon.setImageResource(R.drawable.default_user);
					
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
					
				if (usermsglog.chattype.equals("2")){
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsqun_qunheadicon(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {
						mainItemIcon.setImageResource(R.drawable.qun);
					
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
				
				if (usermsglog.chattype.equals("3")) {
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsfuwuhao_headiconsmall(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {
						mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
				if (usermsglog.chattype.equals("4")){
					usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid);
					if (usermsglog.headiconsmall == null) {				
						mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
					} else {
						mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
					}
				}
            		} else  mainItemIcon.setImageBitmap(mContent.headiconsmall);
            groupForwardView.addView(inflate);
        }}
    
    
   	contentView = (LinearLayout)view.findViewById(R.id.contentView);
   	View mview = null;
	if (myApp.muserchatmsg.msgcontenttype.equals("1")){
		ChatAdapter.VH_TextMessageCell  h= new ChatAdapter.VH_TextMessageCell();
		mview = myApp.chatadapter.setTextMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("3")){
		ChatAdapter.VH_ImageMessageCell  h= new ChatAdapter.VH_ImageMessageCell();
		mview = myApp.chatadapter.setImageMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("6")|myApp.muserchatmsg.msgcontenttype.equals("11")){
		ChatAdapter.VH_ExpressionMessageCell  h= new ChatAdapter.VH_ExpressionMessageCell();
		mview = myApp.chatadapter.setExpressionMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("4")){
		ChatAdapter.VH_VoiceMessageCell  h= new ChatAdapter.VH_VoiceMessageCell();
		mview = myApp.chatadapter.setVoiceMessage(mview,h, myApp.muserchatmsg);
	} else if (myApp.muserchatmsg.msgcontenttype.equals("5")){
		ChatAdapter.VH_VideoMessageCell  h= new ChatAdapter.VH_VideoMessageCell();
		mview = myApp.chatadapter.setVideoMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("2")){
		ChatAdapter.VH_HttpMessageCell  h= new ChatAdapter.VH_HttpMessageCell();
		mview = myApp.chatadapter.setHttpMessage(mview,h, myApp.muserchatmsg);
	}  else if (myApp.muserchatmsg.msgcontenttype.equals("8")){
		ChatAdapter.VH_LocationMessageCell  h= new ChatAdapter.VH_LocationMessageCell();
		mview = myApp.chatadapter.setLocationMessage(mview,h, myApp.muserchatmsg);
	}
	contentView.addView(mview);	   

    // 转发留言
    promptTextField = (EditText)view.findViewById(R.id.promptTextField);
    promptTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                handled = true;
            }
            return handled;		}
	});
    
    customAlertDialog.show();
}
	
	
	/**
	 * Binds the views, adds the footer holding the total count, prepares the pinyin helpers, loads
	 * the contacts and attaches the adapter, in that order.
	 */
	private void initView() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		etSearch = (EditText) findViewById(R.id.et_search);

		// 全部联系人listview
		mListView = (ListView) findViewById(R.id.lv_contacts);

		// The footer is inflated without a parent and added as non-selectable, so it scrolls with
		// the list but cannot be clicked.
		View footerView = LayoutInflater.from(mcontext).inflate(R.layout.activity_contact_footer, null);
		mListView.addFooterView(footerView, null, false);
		
		// 全部联系人总数
		totalman = (TextView) footerView.findViewById(R.id.totalman);
		
		// Parser and comparator must exist before loadContacts, which uses both.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		loadContacts();		
		
		// The adapter gets the populated list plus the checkbox listener, and a back reference to
		// this activity.
		adapter = new ChooseContactsAdapter(ChooseContactsActivity.this, mAllContactsList,mListener);
		adapter.mChooseContactsActivity = this;		
		mListView.setAdapter(adapter);			
	}
	
	
	// 1载入数据联系人
	private void loadContacts() {
		  // The two fixed entries use an empty sortKey, so their token is built from nothing and
		  // they never match a search term.
		  String sortKey = "";
		  SortModel contact = null;
		  // Built-in drawables serve as icons for the group chat and service account entries.
		  Bitmap headiconsmall = BitmapFactory.decodeResource(this.getResources(), R.drawable.contact_chatroom);
		  contact = new SortModel(null, null, null, null,  null, null, null, headiconsmall, null, null,null, getString(R.string.qunliao), null, null, null, null,sortKey);
		  // A space as sortLetters sets these entries apart from contacts, which get a letter or
		  // "#".
		  contact.sortLetters = " ";
		  contact.sortToken = parseSortKey(sortKey);
		  contact.selected = "0";
		  mAllContactsList.add(contact);
		  
		  headiconsmall = BitmapFactory.decodeResource(this.getResources(), R.drawable.contact_servicebrand);
		  contact = new SortModel(null, null, null, null,  null, null, null, headiconsmall, null, null,null, getString(R.string.fuwuhao), null, null, null, null,sortKey);
		  contact.sortLetters = " ";
		  contact.sortToken = parseSortKey(sortKey);
		  contact.selected = "0";
		  mAllContactsList.add(contact);
 		  
	    	  	    	  	    	    
					Cursor cur_wsaddressbooks;
					try {
						// Selects the current user's address book rows whose lianxirentype is "0"
						// or "3"; columns are read by index (1 contact user id, 3 type, 4 remark).
						cur_wsaddressbooks = myApp.database.query("wsaddressbooks", null, "userid=? and (lianxirentype=? or lianxirentype=?)", new String[]{myApp.UserID,"0","3"}, null, null, null, null);
						while(cur_wsaddressbooks.moveToNext()) {
						String lianxirenuserid = cur_wsaddressbooks.getString(1);
						// The user's own id is skipped, so they never appear as a recipient.
						if (!lianxirenuserid.equals(myApp.UserID)) {
						String lianxirentype = cur_wsaddressbooks.getString(3);
						String beizhu = cur_wsaddressbooks.getString(4); 
					Cursor cur_wsuser;
					// Each address book entry is joined to its wsuser profile by user id; every
					// matching profile row becomes one SortModel.
					cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{lianxirenuserid}, null, null, null, null);
					while(cur_wsuser.moveToNext()) {
						String userid = cur_wsuser.getString(0);
			     	    String wsusertongbuid = cur_wsuser.getString(1);
			     	    String customvoiceid = cur_wsuser.getString(2);
			     	    byte[]  customvoice = null;
			     	    String headiconid = cur_wsuser.getString(4);
			     	    Bitmap headicon = null;
			     	    String builddate = cur_wsuser.getString(6);
			     	    headiconsmall = null;  
			     	    // Column 7 holds the small avatar bytes. Empty, null or undecodable data
			     	    // leaves headiconsmall null because every exception here is swallowed.
			     	    try { int headiconsmallbyteslen = cur_wsuser.getBlob(7).length; 
			     	    final byte[] photo =  cur_wsuser.getBlob(7);
						if ( (headiconsmallbyteslen!=0)&&(photo!=null) ){	
			     	    headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
						}} catch (Exception e) {};
						String creditlevel = cur_wsuser.getString(8);
						String wshao = cur_wsuser.getString(9);
						String currentcity = cur_wsuser.getString(10);
						String nickname = cur_wsuser.getString(11);
						// Contacts with no nickname get a placeholder string, so search and
						// sorting always have a non-null name.
						if (nickname == null || nickname.equals("")) {nickname = this.getString(R.string.user_not_set);}
						String xingbie = cur_wsuser.getString(12);
						String userlevel = cur_wsuser.getString(13);
						String areacode = cur_wsuser.getString(14);
						String mobilephone = cur_wsuser.getString(15);					
						// sortKey is the nickname's pinyin key ("chu 出 zu 租 che 车 "), so its first
						// letter is the nickname's; parseSortKey takes the initials and full
						// pinyin from it.
						sortKey = characterParser.getSortKey(nickname);
						contact = new SortModel(userid,wsusertongbuid,customvoiceid,customvoice,headiconid,headicon,builddate,headiconsmall,creditlevel,wshao,currentcity,nickname,xingbie,userlevel,areacode,mobilephone,sortKey);
						// The index letter comes from the sort key; only when the key is null or
						// blank does the letter come from the nickname's pinyin.
						String sortLetters = getSortLetterBySortKey(sortKey);
						if (sortLetters == null) sortLetters = getSortLetter(nickname) ;
						contact.sortLetters = sortLetters;
						contact.sortToken = parseSortKey(sortKey);
						contact.selected = "0";										
						contact.lianxirentype = lianxirentype;
						contact.beizhu = beizhu;						
						mAllContactsList.add(contact);						
					}
					if (cur_wsuser != null) cur_wsuser.close();
					}}
					if (cur_wsaddressbooks != null) cur_wsaddressbooks.close();
						
					} catch (SQLException e) {	}
					
					// Sorting runs even if the query failed, covering whatever entries were added
					// before the failure.
					Collections.sort( mAllContactsList, pinyinComparator);
	}

	// 从名字的拼音中获取sortLetter
	private String getSortLetter(String name) {
		// Returns "#" for a null name or a pinyin that does not begin with an ASCII letter.
		String letter = "#";
		if (name != null) {
			String pinyin = characterParser.getSelling(name);			
			String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				letter = sortString.toUpperCase(Locale.CHINESE);
			}
		} 
		return letter;
	}
	/**
	 * Unlike getSortLetter, a null or blank key returns null, which tells loadContacts to fall
	 * back. For example, " li 李 " trims to "l" and gives "L", while "1abc" gives "#".
	 */
	private String getSortLetterBySortKey(String sortKey) {
		String letter = null;
		if (sortKey == null || "".equals(sortKey.trim())) {
			return letter;
		}
		letter = "#";
		String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
		// 正则表达式，判断首字母是否是英文字母
		if (sortString.matches("[A-Z]")) {
			letter = sortString.toUpperCase(Locale.CHINESE);
		}
		return letter;
	}
	// 根据输入的字符搜索
	private List<SortModel> search(String str){
		// Builds a new list: two fresh fixed entries first, then every matching contact, sorted
		// with the same comparator as the full list.
		List<SortModel> filterList = new ArrayList<SortModel>();// 过滤后的list
		String sortKey = "";
		  SortModel contact;
		  Bitmap headiconsmall = BitmapFactory.decodeResource(this.getResources(), R.drawable.contact_chatroom);
		  contact = new SortModel(null, null, null, null,  null, null, null, headiconsmall, null, null,null, getString(R.string.qunliao), null, null, null, null,sortKey);
		  contact.sortLetters = " ";
		  contact.sortToken = parseSortKey(sortKey);
		  contact.selected = "0";
		  filterList.add(contact);
		  
		  headiconsmall = BitmapFactory.decodeResource(this.getResources(), R.drawable.contact_servicebrand);
		  contact = new SortModel(null, null, null, null,  null, null, null, headiconsmall, null, null,null, getString(R.string.fuwuhao), null, null, null, null,sortKey);
		  contact.sortLetters = " ";
		  contact.sortToken = parseSortKey(sortKey);
		  contact.selected = "0";
		  filterList.add(contact);
		
		// Input starting with a digit, "+" or "/" is treated as a phone number; anything else is
		// matched against names and pinyin.
		if (str.matches("^([0-9]|[/+]).*")) {//正则表达式  开头是数字或+、/
		    // 当输入的是数字的时候，先将号码中的- “中间空格”去掉
			String simpleStr = str.replaceAll("\\-|\\s", "");
			// Dashes and whitespace are removed from the input before matching the contact's
			// simpleNumber, so "138-0013" searches for "1380013"; the nickname is matched against
			// the raw input.
			for (SortModel sortModel : mAllContactsList) {
				// Entries without a mobile phone or nickname are skipped, which also keeps the
				// fixed entries of mAllContactsList out; contains() guards against adding the same
				// object twice.
				if(sortModel.mobilephone!=null&&sortModel.nickname!=null&&(sortModel.simpleNumber.contains(simpleStr) || sortModel.nickname.contains(str)) && !filterList.contains(sortModel)) {
					filterList.add(sortModel);
				}
			}
		} else {
			for (SortModel sortModel : mAllContactsList) {
				// Case-insensitive match on the nickname, on the sort key with spaces removed, and
				// on both pinyin forms from parseSortKey. For example, "lm" matches a contact
				// whose simple spell is "lm".
				if(sortModel.mobilephone!=null&&sortModel.nickname!=null&&(sortModel.nickname.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
						|| sortModel.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE))
						|| sortModel.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)) 
						|| sortModel.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))) 
						&& !filterList.contains(sortModel)) {
					filterList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterList, pinyinComparator);
		return filterList;
	}
	
	
	/**
	 * Builds the initials and the full pinyin from a sort key: spaces are removed, the result is
	 * split on runs of Chinese characters, and each non-empty Latin piece is appended. For "li 李
	 * ming 明" the pieces are "li" and "ming", so "lm" is appended to simpleSpell and "liming" to
	 * wholeSpell.
	 */
	public SortToken parseSortKey(String sortKey) {
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0) {
			// A key that starts with a Chinese character yields an empty first piece, which the
			// length check below skips.
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			for (int i = 0, length = enStrs.length; i < length; i++) {
				if (enStrs[i].length() > 0) {
					token.simpleSpell += enStrs[i].charAt(0);
					token.wholeSpell += enStrs[i];
				}
			}
		}
		return token;
	}

	@Override
	public void onDestroy() {
		// Receivers are removed first so no broadcast can reach a list that is being torn down.
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(ChatMessageZhuanFa);
		super.onDestroy();
		Log.w("内存释放onDestroy", "WecontactsFragment");
		// Recycles every bitmap, including the resource icons decoded for the two fixed entries,
		// and nulls the fields so nothing draws a recycled bitmap.
		for (SortModel sortModel : mAllContactsList) {
			if (sortModel.headicon!=null) {
				sortModel.headicon.recycle();
				sortModel.headicon = null;
			}
			if (sortModel.headiconsmall!=null) {
				sortModel.headiconsmall.recycle();
				sortModel.headiconsmall = null;
			}
			
		}
		mAllContactsList.clear();
		// After this line the list field is null; receivers are already gone, so no reload can run
		// against it.
		mAllContactsList = null;
		System.gc();
	}
	@Override
	public void onResume() {
		Log.w("WecontactsFragment", "onResume");
		super.onResume();
		// Both values default to empty, so a missing row or a failed query never triggers a
		// reload.
		String addressbooks = "";
		String date = "";
		boolean isneedloaduserdata = false;
		Cursor cur = null;
		try{
		cur = myApp.database.query("wsloaduserdata", null, "userid=?", new String[]{myApp.UserID}, null, null, null, null);
		// Column 1 is the address book flag and column 2 a time in epoch seconds; only the first
		// row is read.
		if (cur.getCount()!=0) {
			cur.moveToFirst();
			addressbooks = cur.getString(1);
			date = cur.getString(2);
		}
		} catch (SQLException e) { }
		if (cur != null) cur.close();
		
		// The reload check runs only when both values are present.
		if (!( addressbooks.equals("")|(date.equals("")))) { 
		long jiange =  (System.currentTimeMillis()/1000)-Long.parseLong(date); 
		long zhouqi = 2592000L; // 30天（秒）
		// A reload is needed when more than 2592000 seconds (30 × 86400) have passed since the
		// stored time, or when the flag is "0". For example, a time stored 31 days ago gives
		// 2678400 and triggers it.
		if (((jiange)>zhouqi)|(addressbooks.equals("0"))) {isneedloaduserdata=true;}			 
		} 
		if (isneedloaduserdata) {			
			Log.w("WecontactsFragment", "isneedloaduserdata");
			// Delegates the reload to the main activity; a ContactsChanged broadcast is what
			// rebuilds this list through mMessageReceiver.
			myApp.mainActivity.loaduserdata_addressbooks();
			return;
		}
	}		
}
