/*
 * Lets the user pick recent chats, stored in the "wsusermsglog" table, as targets for forwarding
 * the message held in myApp.muserchatmsg. onCreate registers two local broadcast receivers and
 * calls init. init loads the list (two fixed rows, then one row per recent chat, sorted by
 * pinyin), builds the adapter and wires up search, the side bar and click handlers. Ticking
 * checkboxes and pressing the title-bar button, or tapping a single row while nothing is ticked,
 * fills myApp.selected_usermsglogIDs and shows a ForwardAlert with the target icons, a preview of
 * the message and a note field. Confirming stores the note in myApp.zhuanfaliuyan and broadcasts
 * "ChatMessageZhuanFa", which this activity also receives and finishes on.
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
import android.content.res.Resources;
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
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.PinyinComparator_Ex;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortToken;

public class TransmitActivity extends Activity {
	/**
	 * The dialog built by the latest groupForward or personalForward call. Its button listeners
	 * cancel whatever instance this field holds when they are clicked.
	 */
	public ForwardAlert customAlertDialog;
	private LinearLayout groupForwardView;
	private EditText promptTextField;
	private LinearLayout contentView;
	public Context mcontext;
	/**
	 * Shared application object used as the hand-off point with other screens: database, UserID,
	 * chatadapter, muserchatmsg, selected_usermsglogIDs, zhuanfaliuyan and mTransmitActivity are
	 * all read or written through it.
	 */
	public App myApp;
	/**
	 * Number of rows in the full list whose selected flag is "1". checkboxClick recomputes it by
	 * scanning the full list, and ContactsChanged resets it to 0. It caps ticking at 9 and blocks
	 * single-tap forwarding while non-zero.
	 */
	private int selected_num;
	private CustomTitleBar titlebar;
	TextView totalman;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transmit_layout);
        mcontext = this;        
        myApp = (App)this.getApplication();	
        selected_num = 0;
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				// Disabling the back image first means further taps on it are ignored while the
				// activity is closing.
				titlebar.mLeftImageView.setEnabled(false);
				finish();
			}
	
			@Override
			public void onRightClickListener() {
				Log.w("你点击了标题栏右按钮", "多选确认");
				// The right text is shown only while at least one row is ticked (see
				// checkboxClick), so this normally opens the dialog for the ticked rows.
				groupForward();				
			}
		});
		titlebar.setRightTextVisible(false);
		
        // Both receivers are unregistered in onDestroy. UserChatMsgChanged reloads the list, and
        // ChatMessageZhuanFa closes this screen, including when the broadcast was sent from here.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(UserChatMsgChanged, new IntentFilter("UserChatMsgChanged"));		
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(ChatMessageZhuanFa, new IntentFilter("ChatMessageZhuanFa"));        
        // The list must exist before init, because initView fills it through loadContacts and
        // hands it to the adapter.
        mAllUserMsgLogIDsList = new ArrayList<SortModel_Ex>();
        this.init();
    }
    /**
     * Copies every ticked row of the full list, not just the rows shown by a search, into the
     * shared target list. It then builds the forward dialog: one icon per target with the names
     * hidden, a preview of the message and a note field.
     */
    private void groupForward(){    	
		// Cleared first so that targets from an earlier dialog do not carry over into this one.
		myApp.selected_usermsglogIDs.clear();
    	for (SortModel_Ex mSortModel_Ex: mAllUserMsgLogIDsList) {
    		if (mSortModel_Ex.selected.equals("1")){
    			myApp.selected_usermsglogIDs.add(mSortModel_Ex);
    		}	
    	}	  
		ForwardAlert.Builder builder = new ForwardAlert.Builder(this, R.layout.forwardalert)
				.titleId(R.id.title_tv,getString(R.string.chatzhuanfasend))
				.negativeButtonId(R.id.negative,getString(R.string.cancel))
				.negativeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w("多选取消", "多选取消");
		                customAlertDialog.cancel();
		    			// Cancelling empties the shared target list, so no targets remain set
		    			// after the dialog is dismissed.
		    			myApp.selected_usermsglogIDs.clear();
					}
				})
				.positiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w("多选确认", "多选确认");
		                customAlertDialog.cancel();	
		                // The note is kept on the shared App object; the broadcast intent only
		                // carries a fixed text extra.
		                myApp.zhuanfaliuyan = promptTextField.getText().toString();
		                send_ChatMessageZhuanFa();
		                finish();
					}
				})
				.positiveButtonId(R.id.positive,getString(R.string.sure));
		customAlertDialog = builder.build();
		// Child views are looked up in the dialog's own inflated layout, not in the activity's
		// content view.
		View view = builder.getView();		
		groupForwardView = (LinearLayout) view.findViewById(R.id.groupForwardView);
    	for (SortModel_Ex mContent: myApp.selected_usermsglogIDs) {
    		View inflate = View.inflate(this, R.layout.item_groupforwardview, null); 
    		
            ImageView mainItemIcon = (ImageView) inflate.findViewById(R.id.mainItemIcon);                    
            TextView title = (TextView)inflate.findViewById(R.id.title); 
            title.setVisibility(View.GONE);
            
            // Rows read from the database are created with a null icon in loadContacts, so their
            // icon is looked up here per chat type. For example, a row with chattype "2" reads the
            // wsqun blob for its objid and falls back to the qun drawable when there is none.
            if (mContent.headiconsmall == null){
                // Re-reads the log row matching userid, chattype and objid. The icon that call
                // decoded from its own blob is replaced below by the one from the table for that
                // chat type.
                UserMsgLog  usermsglog = getUserMsgLog(mContent);
                if (usermsglog.chattype.equals("1")){
                	usermsglog.headiconsmall = get_wsuser_headiconsmall(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.default_user);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
                }
				if (usermsglog.chattype.equals("2")){
                	usermsglog.headiconsmall = get_wsqun_qunheadicon(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.qun);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
				}	    			                        			
				if (usermsglog.chattype.equals("3")){
                	usermsglog.headiconsmall = get_wsfuwuhao_headiconsmall(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.default_fuwuhao);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
                }	    						
				if (usermsglog.chattype.equals("4")){
                	// Type "4" reads its icon from wsuser, like type "1", but its fallback is the
                	// default_fuwuhao drawable.
                	usermsglog.headiconsmall = get_wsuser_headiconsmall(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.default_fuwuhao);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
                }	    			    
            }else{
				// Taken for rows that already carry a bitmap, such as the two fixed rows built
				// with bundled icons.
				mainItemIcon.setImageBitmap(mContent.headiconsmall);
            }		            	        
    		groupForwardView.addView(inflate);
    	}    	    	  
    	contentView  = (LinearLayout) view.findViewById(R.id.contentView);   
    	View mview = null;
		// Chooses the preview builder from the message content type: "1" text, "3" image, "6" or
		// "11" expression, "4" voice, "5" video, "2" link, "8" location. Each call gets a null
		// view and a new holder. Any other type leaves mview null.
		if (myApp.muserchatmsg.msgcontenttype.equals("1")) {
			ChatAdapter.VH_TextMessageCell mCell = new ChatAdapter.VH_TextMessageCell();
			mview = myApp.chatadapter.setTextMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("3")) {
			ChatAdapter.VH_ImageMessageCell mCell = new ChatAdapter.VH_ImageMessageCell();
			mview = myApp.chatadapter.setImageMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("6")|myApp.muserchatmsg.msgcontenttype.equals("11")) {
			ChatAdapter.VH_ExpressionMessageCell mCell = new ChatAdapter.VH_ExpressionMessageCell();
			mview = myApp.chatadapter.setExpressionMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("4")) {
			ChatAdapter.VH_VoiceMessageCell mCell = new ChatAdapter.VH_VoiceMessageCell();
			mview = myApp.chatadapter.setVoiceMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("5")) {
			ChatAdapter.VH_VideoMessageCell mCell = new ChatAdapter.VH_VideoMessageCell();
			mview = myApp.chatadapter.setVideoMessage(mview,mCell,myApp.muserchatmsg);
        } else if (myApp.muserchatmsg.msgcontenttype.equals("2")) {
        	ChatAdapter.VH_HttpMessageCell mCell = new ChatAdapter.VH_HttpMessageCell();
        	mview =  myApp.chatadapter.setHttpMessage(mview,mCell,myApp.muserchatmsg);    						
        } else if (myApp.muserchatmsg.msgcontenttype.equals("8")) {
        	ChatAdapter.VH_LocationMessageCell mCell = new ChatAdapter.VH_LocationMessageCell();
        	mview =  myApp.chatadapter.setLocationMessage(mview,mCell,myApp.muserchatmsg);	    						
		}	
    	contentView.addView(mview);
        // The note text is read only when the positive button is pressed; this listener just hides
        // the keyboard on Done or Enter.
        promptTextField  = (EditText)view.findViewById(R.id.promptTextField);   
        promptTextField.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any other action leaves it to the editor's default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });		
		customAlertDialog.show();    	
    } 
    
	/**
	 * Every "UserChatMsgChanged" broadcast triggers the same full reload through ContactsChanged.
	 */
	private BroadcastReceiver UserChatMsgChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String command = intent.getStringExtra("Command");
			String wsusermsgid = intent.getStringExtra("Wsucmsgid");
			ContactsChanged();
		}
	};
	/**
	 * Sent on the app-local bus. This activity's own ChatMessageZhuanFa receiver gets it as well;
	 * the "message" extra is a fixed text.
	 */
	public void send_ChatMessageZhuanFa() {
		Intent intent = new Intent("ChatMessageZhuanFa");
		intent.putExtra("message", "This is my message ChatMessageZhuanFa!");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	private BroadcastReceiver ChatMessageZhuanFa = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			// Any forward broadcast closes this picker, whichever screen sent it.
			finish();
		}
	};
    /**
     * Clears and refills the same list object that was handed to the adapter, then notifies the
     * adapter. Reloading drops all ticks, so selected_num and the confirm text are reset. The null
     * check skips the work once onDestroy has set the list to null.
     */
    private void ContactsChanged(){
    	if (mAllUserMsgLogIDsList !=null) {
    		mAllUserMsgLogIDsList.clear();
    		this.loadContacts();
    		selected_num = 0;
    		titlebar.setRightTextVisible(false);
    		adapter.notifyDataSetChanged();    		
    		this.settoatlmantext(mAllUserMsgLogIDsList);
    	}    		    	
    }    
    /**
     * Order matters: initView creates the views, list and adapter that initListener and the footer
     * count depend on.
     */
    private void init(){
        this.initView();
        this.initListener();       
        this.settoatlmantext(mAllUserMsgLogIDsList);
    }
    /**
     * The count subtracts 2 for the fixed "choose contacts" and "recent" rows that both
     * loadContacts and search put first. For example, 5 chats give a list of size 7 and show "5".
     * An empty filter result still has size 2 and shows "0".
     */
    private void settoatlmantext(List<SortModel_Ex> mList){
        String totalmanStr = mList.size() - 2  + "  "+getString(R.string.chatrecentobject);
        totalman.setText(totalmanStr);
    }
    EditText etSearch;
    ImageView ivClearText;
    private void initListener(){
		// Shows a Done key. Filtering already runs on every text change, so the listener below
		// only hides the keyboard.
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}
		});
        ivClearText.setOnClickListener(new OnClickListener() { 
                 public void onClick(View v) { 
                	 // Clearing the text fires afterTextChanged, which hides this button and
                	 // restores the full list.
                	 etSearch.setText("");
                 } 
        });    	
        //根据输入框输入值的改变来过滤搜索
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                //当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
            	String filterKeyWord = etSearch.getText().toString();
                if ("".equals(filterKeyWord)) {
                        ivClearText.setVisibility(View.INVISIBLE);
                }  else {
                        ivClearText.setVisibility(View.VISIBLE);
                }
                // A non-empty keyword builds a new filtered list for the adapter, while
                // mAllUserMsgLogIDsList keeps every row. After this, adapter positions refer to
                // the list currently shown.
                if (filterKeyWord.length()>0){
                    List<SortModel_Ex> fileterList = (ArrayList<SortModel_Ex>)search(filterKeyWord);
                    adapter.updateListView(fileterList);
                    TransmitActivity.this.settoatlmantext(fileterList);
                }else {
                    adapter.updateListView(mAllUserMsgLogIDsList);
                    TransmitActivity.this.settoatlmantext(mAllUserMsgLogIDsList);
                }     
                // Scrolls back to the top after every change, so the first match is visible.
                mListView.setSelection(0);
            }
        });   	
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
    		@Override
    		public void onTouchingLetterChanged(String s) {
    			//该字母首次出现的位置
    			int position = adapter.getPositionForSection(s.charAt(0));
    			if(position != -1){    	
    				mListView.setSelection(position);
    			}   		
    		}
    	});      
        mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem resolves the position against the list the adapter currently shows,
                // which may be a search result.
                SortModel_Ex  sm=  (SortModel_Ex) adapter.getItem(position);
				Log.w("item被点击了！，位置是-->",""+position+sm.objname);               
                TransmitActivity.this.gotothesubactivity(position);
			}
        });	
    }
    /**
     * Toggles the row's selected flag between "0" and "1" and swaps the checkbox drawable on v.
     * Ticking a 10th row is refused: with 9 ticked, tapping an unticked row only shows the limit
     * notice (formatted with 9), while tapping a ticked row still unticks it. The title button
     * then reads, for example, "sure(3)" for three ticks.
     */
    public void checkboxClick(SortModel_Ex contact,View v){
    	if (selected_num==9&contact.selected.equals("0")){
    		String message = String.format(v.getContext().getString(R.string.chatchoose_maximum), String.valueOf(selected_num));
    		String title = getString(R.string.notice);
    		displaymsg(title,message);
    	}else{
    		if (contact.selected.equals("0")){
    			contact.selected = "1";
    			v.setBackgroundResource(R.drawable.checkbox_on);            			
    		}else if (contact.selected.equals("1")){
    			contact.selected = "0";
    			v.setBackgroundResource(R.drawable.checkbox_off);
    		}         				
    		if (contact.selected.equals("1")){
    			Log.w("添加成员", "添加成员");	               			
    		}
    		if (contact.selected.equals("0")){
    			Log.w("删除成员", "删除成员");
    		}                		
    		// Recounted from scratch over the full list rather than incremented, so rows hidden by
    		// the current search still count toward the total.
    		selected_num = 0;
    		for (SortModel_Ex mSortModel_Ex: mAllUserMsgLogIDsList) {
    			if (mSortModel_Ex.selected.equals("1")){
    				selected_num+=1;                			
    			}	  
    		}
    		Log.w("selected_num=", ""+selected_num);
    		if (selected_num==0){
    			titlebar.setRightTextVisible(false);
    		}else {
    			titlebar.setRightTextVisible(true);
    			titlebar.setRightText(getString(R.string.sure)+"("+selected_num+")");
    		}
    	}
    	
    }
    /**
     * Plain notice dialog whose single button only dismisses it.
     */
    public void displaymsg(String title,String message){
       	Dialog dialog = new AlertDialog.Builder(this)
       	.setTitle(title)
       	.setMessage(message)
       	.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
       		public void onClick(DialogInterface dialog, int which) {
  
       		}
       	})
       	.create();
       	dialog.show();      	
    }
    /**
     * Positions 0 and 1 are treated as the two fixed rows. Position 0 stores this activity in
     * myApp.mTransmitActivity and opens ChooseContactsActivity with an empty "userdata" extra, and
     * position 1 does nothing. From position 2 on, a tap opens the single-target dialog only while
     * no checkbox is ticked; otherwise the tap is ignored.
     */
    public void gotothesubactivity(int row) {
      	if(row==0){
    		Intent intent = new Intent();
    		myApp.mTransmitActivity = this;
    		intent.putExtra("userdata", "");
    		intent.setClass(TransmitActivity.this, ChooseContactsActivity.class);
    		startActivity(intent);
    	}
      	if(row>=2&selected_num==0){
  			Log.w("单选确认", "单选确认");  
  			this.personalForward(row);
    	}   	      			            	
    }     
    /**
     * The same dialog as groupForward, but for exactly one target taken from the list currently
     * shown at the given position. Here the target's name is shown under its icon.
     */
    private void personalForward(int position){
		myApp.selected_usermsglogIDs.clear();
    	// The position is the adapter's, so during a search the target comes from the filtered
    	// list.
    	SortModel_Ex mSortModel_Ex  = (SortModel_Ex) adapter.getItem(position); 
		myApp.selected_usermsglogIDs.add(mSortModel_Ex);
		ForwardAlert.Builder builder = new ForwardAlert.Builder(this, R.layout.forwardalert)
				.titleId(R.id.title_tv,getString(R.string.chatzhuanfasend))
				.negativeButtonId(R.id.negative,getString(R.string.cancel))
				.negativeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w("单选取消", "单选取消");
		                customAlertDialog.cancel();
		    			myApp.selected_usermsglogIDs.clear();
					}
				})
				.positiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w("单选确认", "单选确认");
		                customAlertDialog.cancel();
		                myApp.zhuanfaliuyan = promptTextField.getText().toString();
		                send_ChatMessageZhuanFa();
		                finish();
					}
				})
				.positiveButtonId(R.id.positive,getString(R.string.sure));
		customAlertDialog = builder.build();
		View view = builder.getView();		
		groupForwardView = (LinearLayout) view.findViewById(R.id.groupForwardView);
    	for (SortModel_Ex mContent: myApp.selected_usermsglogIDs) {
    		View inflate = View.inflate(this, R.layout.item_groupforwardview, null); 
    		
            ImageView mainItemIcon = (ImageView) inflate.findViewById(R.id.mainItemIcon);                    
            TextView title = (TextView)inflate.findViewById(R.id.title); 
            title.setVisibility(View.VISIBLE);
            title.setText(mContent.objname);
            
            // Same icon lookup per chat type as in groupForward, with the same fallbacks.
            if (mContent.headiconsmall == null){
                UserMsgLog  usermsglog = getUserMsgLog(mContent);
                if (usermsglog.chattype.equals("1")){
                	usermsglog.headiconsmall = get_wsuser_headiconsmall(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.default_user);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
                }
				if (usermsglog.chattype.equals("2")){
                	usermsglog.headiconsmall = get_wsqun_qunheadicon(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.qun);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
				}	    			                        			
				if (usermsglog.chattype.equals("3")){
                	usermsglog.headiconsmall = get_wsfuwuhao_headiconsmall(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.default_fuwuhao);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
                }	    						
				if (usermsglog.chattype.equals("4")){
                	usermsglog.headiconsmall = get_wsuser_headiconsmall(usermsglog.objid);
    				if (usermsglog.headiconsmall == null) {
    					mainItemIcon.setImageResource( R.drawable.default_fuwuhao);
    				} else {
    					mainItemIcon.setImageBitmap(usermsglog.headiconsmall);
    				}  
                }	    			    
            }else{
				mainItemIcon.setImageBitmap(mContent.headiconsmall);
            }		            	        
    		groupForwardView.addView(inflate);
    	}    	    	  
    	contentView  = (LinearLayout) view.findViewById(R.id.contentView);   
    	View mview = null;
		// Same content-type dispatch as in groupForward.
		if (myApp.muserchatmsg.msgcontenttype.equals("1")) {
			ChatAdapter.VH_TextMessageCell mCell = new ChatAdapter.VH_TextMessageCell();
			mview = myApp.chatadapter.setTextMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("3")) {
			ChatAdapter.VH_ImageMessageCell mCell = new ChatAdapter.VH_ImageMessageCell();
			mview = myApp.chatadapter.setImageMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("6")|myApp.muserchatmsg.msgcontenttype.equals("11")) {
			ChatAdapter.VH_ExpressionMessageCell mCell = new ChatAdapter.VH_ExpressionMessageCell();
			mview = myApp.chatadapter.setExpressionMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("4")) {
			ChatAdapter.VH_VoiceMessageCell mCell = new ChatAdapter.VH_VoiceMessageCell();
			mview = myApp.chatadapter.setVoiceMessage(mview,mCell,myApp.muserchatmsg);
		} else if (myApp.muserchatmsg.msgcontenttype.equals("5")) {
			ChatAdapter.VH_VideoMessageCell mCell = new ChatAdapter.VH_VideoMessageCell();
			mview = myApp.chatadapter.setVideoMessage(mview,mCell,myApp.muserchatmsg);
        } else if (myApp.muserchatmsg.msgcontenttype.equals("2")) {
        	ChatAdapter.VH_HttpMessageCell mCell = new ChatAdapter.VH_HttpMessageCell();
        	mview =  myApp.chatadapter.setHttpMessage(mview,mCell,myApp.muserchatmsg);    						
        } else if (myApp.muserchatmsg.msgcontenttype.equals("8")) {
        	ChatAdapter.VH_LocationMessageCell mCell = new ChatAdapter.VH_LocationMessageCell();
        	mview =  myApp.chatadapter.setLocationMessage(mview,mCell,myApp.muserchatmsg);	    						
		}	
    	contentView.addView(mview);
        promptTextField  = (EditText)view.findViewById(R.id.promptTextField);   
        promptTextField.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });		
		customAlertDialog.show();    	
    }
                   
    /**
     * characterParser and pinyinComparator must be set before loadContacts, which uses both to
     * build sort letters and to sort the rows.
     */
    private void initView(){
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        ivClearText = (ImageView)findViewById(R.id.ivClearText);
        etSearch = (EditText)findViewById(R.id.et_search);
        mListView = (ListView)findViewById(R.id.lv_contacts);
        View footerView = LayoutInflater.from(mcontext).inflate(R.layout.activity_contact_footer, null);
        // Added before setAdapter, and marked not selectable so that taps on the footer do not
        // reach the item click listener.
        mListView.addFooterView(footerView, null, false);
        totalman  = (TextView)footerView.findViewById(R.id.totalman);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator_Ex();
        this.loadContacts();
        adapter = new TransmitAdapter(this, mAllUserMsgLogIDsList,mListener);
        // Gives the adapter a reference back to this activity.
        adapter.mTransmitActivity = this;
        mListView.setAdapter(adapter);     
    }
    /**
     * Appends to mAllUserMsgLogIDsList without clearing it; ContactsChanged clears it first. The
     * list gets two fixed rows with bundled icons: "choose contacts" with sort letter " " and
     * empty objid, and "recent" with "*". Then one row is added per log entry of the current user,
     * and the whole list is sorted with PinyinComparator_Ex.
     */
    private void loadContacts(){
        Bitmap headicon = null;
        //整理最近列表
		Resources res = getResources(); 
		headicon = BitmapFactory.decodeResource(res, R.drawable.tabbar_contacts);
		String objid ="";
		SortModel_Ex sortModel = new SortModel_Ex(null,null,null,getString(R.string.chatchooseContacts),headicon,objid);
		String pinyin = " ";
		sortModel.sortLetters = pinyin;
		SortToken sortToken = parseSortKey(objid);
		sortModel.sortToken = sortToken;
		sortModel.selected = "0";
		mAllUserMsgLogIDsList.add(sortModel);

		objid ="*";
		headicon = BitmapFactory.decodeResource(res, R.drawable.tabbar_mainframe);
		sortModel = new SortModel_Ex(null,null,null,getString(R.string.chatrecent),headicon,objid);
		pinyin = "*";
		sortModel.sortLetters = pinyin;
		sortToken = parseSortKey(objid);
		sortModel.sortToken = sortToken;
		sortModel.selected = "0";
		mAllUserMsgLogIDsList.add(sortModel);
		            
    	// An SQLException is swallowed, leaving the rows added so far, and the sort below still
    	// runs.
    	try{
    		// Pinned rows (zhidingsw) come first, then newer builddate, but the pinyin sort at the
    		// end decides the final order.
    		Cursor cur = myApp.database.query("wsusermsglog", null, "userid=? order by zhidingsw desc,builddate desc",
                            									new String[] {myApp.UserID}, null, null,null, null);    		

    		while (cur.moveToNext()) {
    			// Columns are read by index: 0 userid, 1 chattype, 2 objname, 3 objid, the same
    			// layout that getUserMsgLog reads.
    			String userid = cur.getString(0); 
    			String chattype = cur.getString(1); 
    			objid = cur.getString(3);    	    
    			String objname = cur.getString(2);
    			// A null or empty name becomes the user_not_set text, so sort keys and search
    			// always have a name to work on.
    			if (objname !=null){
    				if (objname.length()==0){
    					objname = getString(R.string.user_not_set);
    				}
    			}else{
    				objname = getString(R.string.user_not_set);
    			}
    			// Database rows start without an icon; the forward dialogs load icons on demand by
    			// chat type.
    			headicon = null;
    			String sortKey = characterParser.getSortKey(objname);
    			sortModel = new SortModel_Ex(userid,chattype,objid,objname,headicon,sortKey);
                // sortKey is the name's pinyin key ("chu 出 zu 租 che 车 "), so its first letter
                // is the name's; parseSortKey takes the initials and full pinyin from it.
                String sortLetter = this.getSortLetterBySortKey(sortKey);
                // getSortLetterBySortKey returns null only for a null or blank key, in which case
                // the letter comes from the name's full pinyin instead.
                if (sortLetter == null){
                     sortLetter = this.getSortLetter(objname);
                }               			
    			sortModel.sortLetters = sortLetter;
    			SortToken sortToken1 = this.parseSortKey(sortKey);
    			sortModel.sortToken = sortToken1;    			
    			sortModel.selected = "0";
    			mAllUserMsgLogIDsList.add(sortModel);
        	}
    		if (cur != null) {
    	    	cur.close();
    		} 
    	}catch (SQLException e)
    	{
    	} 
		//按拼音排序
		Collections.sort(mAllUserMsgLogIDsList, pinyinComparator);   
    }        
    /**< 根据名称获取排序首字母 */
	private String getSortLetter(String objname){
		// Returns the upper-cased first letter of the name's pinyin from getSelling, or "#" when
		// that letter is not A–Z or the name is null. For example, a pinyin starting with "7"
		// gives "#".
		String sortLetter = "#";
		if (objname != null){
            String pinyin = characterParser.getSelling(objname);
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
          //正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]"))
            {
            	sortLetter = sortString.toUpperCase(Locale.CHINESE);
            }     			
		}
		return sortLetter;
	}    
    /**
     * Same first-letter test on the trimmed sort key. For example, " li 李" trims to "li 李" and
     * gives "L". A blank key returns null so the caller can fall back.
     */
    private String getSortLetterBySortKey(String sortKey){
        if (sortKey == null ||"".equals(sortKey.trim()))
            return null;

        //第一个字母是否英文
        String sortLetter = "#";
        String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if(sortString.matches("[A-Z]"))
        {
            sortLetter = sortString.toUpperCase(Locale.CHINESE);
        }     			

        return sortLetter;
    }		
    /**< 过滤匹配输入文字 */
    private List<SortModel_Ex> search(String keyword){
        //保存过滤数组
    	List<SortModel_Ex> filterList = new ArrayList<SortModel_Ex>();
		//整理最近列表
		Resources res = getResources(); 
		// Each search builds a new result list that starts with the same two fixed rows as
		// loadContacts, so positions 0 and 1 and the footer count keep their meaning.
		Bitmap headicon = BitmapFactory.decodeResource(res, R.drawable.tabbar_contacts);
		String objid ="";
		SortModel_Ex sortModel = new SortModel_Ex(null,null,null,getString(R.string.chatchooseContacts),headicon,objid);
		String pinyin = " ";
		sortModel.sortLetters = pinyin;
		SortToken sortToken = parseSortKey(objid);
		sortModel.sortToken = sortToken;
		sortModel.selected = "0";
		filterList.add(sortModel);

		objid ="*";
		headicon = BitmapFactory.decodeResource(res, R.drawable.tabbar_mainframe);
		sortModel = new SortModel_Ex(null,null,null,getString(R.string.chatrecent),headicon,objid);
		pinyin = "*";
		sortModel.sortLetters = pinyin;
		sortToken = parseSortKey(objid);
		sortModel.sortToken = sortToken;
		sortModel.selected = "0";
		filterList.add(sortModel);

        // A keyword starting with a digit, '/' or '+' is matched only as a substring of the name.
        // Any other keyword is lower-cased and matched against the name, the sort key without
        // spaces, and the initials and full pinyin in sortToken. For example, "zs" matches a row
        // whose simpleSpell is "zs".
        if (keyword.matches("^([0-9]|[/+]).*")) {
            keyword.replaceAll("\\-|\\s", "");

            for (SortModel_Ex sortModels :mAllUserMsgLogIDsList){
                if (sortModels.objname != null)
                {
                    String name = sortModels.objname;
                    // The contains check skips rows that are already in the result.
                    if(name.contains(keyword) && !filterList.contains(sortModels))
                    {
                    	filterList.add(sortModels);
                    }
                }
            }
        }else{
            for (SortModel_Ex sortModels :mAllUserMsgLogIDsList){
                if (sortModels.objname != null)
                {
                    //姓名全匹配,姓名首字母简拼匹配,姓名全字母匹配
                    String name = sortModels.objname.toLowerCase(Locale.CHINESE);
                    String sortKey = sortModels.sortKey.toLowerCase(Locale.CHINESE).replace(" ","");
                    String simpleName = sortModels.sortToken.simpleSpell.toLowerCase(Locale.CHINESE);
                    String wholeName = sortModels.sortToken.wholeSpell.toLowerCase(Locale.CHINESE);
                    keyword = keyword.toLowerCase(Locale.CHINESE);
                    if(name.contains(keyword) || sortKey.contains(keyword) || simpleName.contains(keyword) || wholeName.contains(keyword) )
                    {
                    	if (!filterList.contains(sortModels)){
                    		filterList.add(sortModels);
                    	}
                    }
                }
            }
        }             
        //给排序数据排序
        Collections.sort(filterList, pinyinComparator);
        // The result is sorted with the same comparator as the full list.
        return filterList;
    }

	
	private PinyinComparator_Ex pinyinComparator;
	private CharacterParser characterParser;
    private TextView dialog;
    ListView mListView;
    private SideBar sideBar;
    private TransmitAdapter adapter;
    //自定义数组用来保存
    private List<SortModel_Ex> mAllUserMsgLogIDsList;
	/**
	 * Matches runs of CJK ideographs from U+4E00 to U+9FA5. parseSortKey splits on them to keep
	 * the latin pinyin pieces in between.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";   //<! 用于匹配分类汉字

    /**
     * Removes spaces and splits on the Chinese runs. Each non-empty piece adds its first character
     * to simpleSpell and the whole piece to wholeSpell. For example, "chu 出 zu 租 che 车 " becomes
     * "chu出zu租che车", with pieces "chu", "zu" and "che", which append "c", "z", "c" and "chu",
     * "zu", "che". A null or empty input leaves the new token unchanged.
     */
    public SortToken parseSortKey(String objid){
        SortToken token = new SortToken();
        if (objid !=null) {
            if (objid.length()>0){
                String[] enStrs = objid.replace(" ", "").split(chReg);
               for (String enStr:enStrs){
                    if (enStr.length()>0){
                        //有可能出现非汉字字符
                        token.simpleSpell += enStr.charAt(0);
                        token.wholeSpell = token.wholeSpell+(enStr);

                    }
                }
            }
        }
        return token;
    }      
	/**
	 * Unregisters both receivers, then recycles the bitmap of every row whose headiconsmall is set
	 * and drops the list. The null list makes any later ContactsChanged call skip its work.
	 */
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(UserChatMsgChanged);
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(ChatMessageZhuanFa);
		super.onDestroy();
		Log.w("内存释放onDestroy","WecontactsFragment");
		for (SortModel_Ex mSortModel_Ex:mAllUserMsgLogIDsList) {
			if(mSortModel_Ex.headiconsmall!=null){
				mSortModel_Ex.headiconsmall.recycle();
				mSortModel_Ex.headiconsmall = null;
			}			
		}
		mAllUserMsgLogIDsList.clear();	
		mAllUserMsgLogIDsList = null;
		System.gc();
	}
	@Override
	public void onResume() {
		Log.w("TransmitActivity","onResume");
		super.onResume();
	}	    	  

	/**
	 * The adapter calls this from a row's checkbox with the row position and the checkbox view.
	 * The position is resolved against the list currently shown.
	 */
	private TransmitAdapter.NewFriendsButtonClickListener mListener= new TransmitAdapter.NewFriendsButtonClickListener() {

		@Override
		public void myOnClick(int position, View v) {
			SortModel_Ex sm = (SortModel_Ex) adapter.getItem(position);
			Log.w("按钮被点击了！，位置是-->", "" + position + sm.objname);	     	
			checkboxClick(sm,v);
		}
	};
	/**
	 * Reads the wsusermsglog row matching user, chat type and objid into a UserMsgLog by column
	 * index 0 to 22. If several rows match, the last one wins; if none match, it returns null.
	 * Blobs at columns 4 (head icon) and 16 (background) are decoded when non-empty, and decode
	 * errors leave those fields null.
	 */
	public UserMsgLog getUserMsgLog(SortModel_Ex usermsglogid){
		UserMsgLog usermsglog = null;
		Cursor cur = null;
		try{
			cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
					new String[] {usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, 
					null, null, null, null);
			while (cur.moveToNext()) {
				usermsglog = new UserMsgLog();
				usermsglog.userid = cur.getString(0); 
				usermsglog.chattype = cur.getString(1);
				usermsglog.objname = cur.getString(2);
				usermsglog.objid = cur.getString(3);
				try{
					int sLen = cur.getBlob(4).length;    	
					byte[] sImage = cur.getBlob(4);           
					if ((sLen!=0)&(sImage!=null)) { 
						Bitmap headicon = BitmapFactory.decodeByteArray(sImage, 0, sImage.length);
						usermsglog.headiconsmall = headicon;
					}    	        		
				}catch(Exception e)
				{
				}				
				usermsglog.newnum = cur.getString(5);
				usermsglog.senderid = cur.getString(6);
				usermsglog.sendname = cur.getString(7); 
				usermsglog.msg = cur.getString(8);
				usermsglog.builddate = cur.getString(9);
				usermsglog.messagesw = cur.getString(10);
				usermsglog.zhidingsw = cur.getString(11);
				usermsglog.msgid = cur.getString(12);
				usermsglog.bak1 = cur.getString(13);
				usermsglog.bak2 = cur.getString(14);
				usermsglog.bak3 = cur.getString(15);
				try{
					int sLen = cur.getBlob(16).length;    	
					byte[] sImage = cur.getBlob(16);           
					if ((sLen!=0)&(sImage!=null)) { 
						Bitmap backgroundpic = BitmapFactory.decodeByteArray(sImage, 0, sImage.length);
						usermsglog.backgroundpic = backgroundpic;
					}    	        		
				}catch(Exception e)
				{
				}				
				usermsglog.msgset = cur.getString(17);
				usermsglog.jiamisw = cur.getString(18);
				usermsglog.miyao = cur.getString(19);
				usermsglog.bak4 = cur.getString(20);
				usermsglog.bak5 = cur.getString(21);
				usermsglog.bak6 = cur.getString(22);
			}			  
		}catch (SQLException e)
		{
		}
		if (cur != null) {
			cur.close();
		}  

		return usermsglog;	
	}
	/**
	 * Decodes blob column 7 of the wsuser row for userid. It returns null when there is no row,
	 * the blob is empty or decoding fails.
	 */
	public  Bitmap get_wsuser_headiconsmall(String userid){
		Bitmap headicon = null;
		Cursor stmt = null;
		try{
			stmt = myApp.database.query("wsuser", null, "userid=?",
					new String[] { userid }, null, null, null, null);
			while (stmt.moveToNext()) {
				try {
					int sLen = stmt.getBlob(7).length;
					byte[] sImage = stmt.getBlob(7);
					if ((sLen != 0) & (sImage != null)) {
						headicon = BitmapFactory.decodeByteArray(sImage, 0,
								sImage.length);
					}
				} catch (Exception e) {
				}
			}

		} catch (SQLException e) {
		}
		if (stmt != null) {
			stmt.close();
		}
		return headicon;
	}		
	/**
	 * Same lookup as get_wsuser_headiconsmall, against wsqun by qunid with the icon in column 7.
	 */
	public  Bitmap get_wsqun_qunheadicon(String qunid){
		Bitmap headicon = null;
		Cursor stmt = null;
		try{
			stmt = myApp.database.query("wsqun", null, "qunid=?",
					new String[] { qunid }, null, null, null, null);
			while (stmt.moveToNext()) {
				try {
					int sLen = stmt.getBlob(7).length;
					byte[] sImage = stmt.getBlob(7);
					if ((sLen != 0) & (sImage != null)) {
						headicon = BitmapFactory.decodeByteArray(sImage, 0,
								sImage.length);
					}
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (stmt != null) {
			stmt.close();
		}
		return headicon;
	}	
	/**
	 * Same lookup against wsfuwuhao by fuwuhaoid, but the icon blob is in column 5.
	 */
	public  Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid){
		Bitmap headicon = null;
		Cursor stmt = null;
		try{
			stmt = myApp.database.query("wsfuwuhao", null, "fuwuhaoid=?",
					new String[] { fuwuhaoid }, null, null, null, null);
			while (stmt.moveToNext()) {
				try {
					int sLen = stmt.getBlob(5).length;
					byte[] sImage = stmt.getBlob(5);
					if ((sLen != 0) & (sImage != null)) {
						headicon = BitmapFactory.decodeByteArray(sImage, 0,
								sImage.length);
					}
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (stmt != null) {
			stmt.close();
		}
		return headicon;
	}		
}
