/*
 * Lists the fuwuhao entries stored for myApp.UserID, built from the local tables wsuserfuwuhao,
 * wsfuwuhao and wsfuwuhaokefu, and lets the user pick targets for forwarding the chat message held
 * in myApp.muserchatmsg. When no checkbox is ticked, a row tap opens a one-target confirm dialog;
 * ticked checkboxes (at most nine) build a selection that the title bar's right button confirms in
 * a group dialog. Both paths fill myApp.selected_usermsglogIDs and myApp.zhuanfaliuyan, send the
 * local "ChatMessageZhuanFa" broadcast and finish. Each entry gets a pinyin sort key, which drives
 * the sidebar letter jump and the search filter. Local broadcasts either reload the list or close
 * the activity.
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
import android.graphics.Color;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortToken;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.FuWuHaoKeFu;
import org.renvomex.wenote.contacts.fuwuhao.SortUserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.UserFuWuHao;
import org.renvomex.wenote.contacts.fuwuhao.add_fuwuhaoActivity;
import org.renvomex.wenote.contacts.fuwuhao.fwhPinyinComparator;
import org.renvomex.wenote.contacts.fuwuhao.new_userfuwuhaoActivity;

/**
 * Acts as the listener for its own action-sheet menu, so onItemClick and onCanceClick receive the
 * clicks from the menu that showMenu builds.
 */
public class ChoosefuwuhaoActivity extends Activity implements JFActionSheetMenu.OnActionSheetItemClickListener {
		
		/**
		 * Replaced on every showMenu call. Its tag tells onItemClick which item set was shown.
		 */
		private JFActionSheetMenu menu = null;	
		private CustomTitleBar titlebar;
		
		public Button newfuwuhaobutton,addfuwuhaobutton;
		public LinearLayout fuwuhao,nofuwuhao; 	
		
		public TextView nofuwuhaotitle;
		public Context mcontext;		
		/**
		 * Registered in onCreate under the local action "FinishActivity" and removed in onDestroy.
		 * Any sender of that action closes this screen; the "message" extra is only logged.
		 */
		private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		      String message = intent.getStringExtra("message");
		      Log.w("receiver", "Got message: " + message);
		      finish();
		    }
		 };
		 
		 public App myApp;
		 
	    //通知广播接收
		 private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		      String message = intent.getStringExtra("message");
		      Log.w("receiver", "Got message: " + message);
				ContactsChanged();
		    }
		 };
		 
		//转发      
		public void send_ChatMessageZhuanFa(){  
			// The intent carries only a fixed text. Receivers get the targets and the typed note
			// from the App fields set just before this call, so those fields must be filled first.
			Intent intent = new Intent("ChatMessageZhuanFa");  
			intent.putExtra("message", "This is my message ChatMessageZhuanFa!");    
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 
		}			
															

		@Override
		public void onBackPressed() 
		{
		  // Disabling the title bar's back image means a further tap on it does nothing while the
		  // activity closes.
		  titlebar.mLeftImageView.setEnabled(false); 
		  finish();
		} 
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Order matters here: titlebar, the fuwuhao/nofuwuhao layouts and mfuwuhaoList must
			// all exist before init(). That is because read_userfuwuhao_data touches every one of
			// them.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_choosefuwuhao);	
			mcontext = this; 
						
	        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_fuwuhao);
	        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
				@Override
				public void onLeftClickListener() 
				{
					// Same guard as onBackPressed: disabling the image before finishing means a
					// second tap does nothing.
					titlebar.mLeftImageView.setEnabled(false);
					finish();
				}
				@Override
				public void onRightClickListener() {
					Log.w("你点击了标题栏右按钮","多选确认");
					// The right button is visible only while checkboxes are ticked (see
					// checkboxClick), so this confirms a multi-target forward.
					groupForward();
				}
			});
	        // Hidden until the first checkbox is ticked. From then on, checkboxClick shows the
	        // running count, e.g. "sure(3)".
	        titlebar.setRightTextVisible(false);
	        
			fuwuhao = (LinearLayout)findViewById(R.id.fuwuhao);	
			nofuwuhao = (LinearLayout)findViewById(R.id.nofuwuhao);	
			nofuwuhaotitle =  (TextView)findViewById(R.id.nofuwuhaotitle);
			nofuwuhaotitle.getPaint().setFakeBoldText(true); 
						
			newfuwuhaobutton = (Button) findViewById(R.id.newfuwuhaobutton);
			newfuwuhaobutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This listener only logs. Since the button is hidden below, creation is
					// reached through showMenu item 0 instead.
					Log.w("新建服务号按钮被点击了","新建服务号");
				}
			});
			
			addfuwuhaobutton = (Button) findViewById(R.id.addfuwuhaobutton);
			addfuwuhaobutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.w("添加服务号按钮被点击了","添加服务号");
					// Opens add_fuwuhaoActivity, the same path as showMenu item 1.
					addfuwuhao(); 
				}
			});			
			
			// Both buttons stay gone. The new/add actions remain reachable through showMenu with
			// tag "1".
			newfuwuhaobutton.setVisibility(View.GONE);
			addfuwuhaobutton.setVisibility(View.GONE);
			
			 myApp = ((App)getApplication());	
			 
			// Number of entries whose selected flag is "1". While it is above zero, row taps do
			// nothing (see gotothesubactivity).
			selected_num = 0;
			mListView = (ListView) findViewById(R.id.list_fuwuhao);
			mfuwuhaoList = new ArrayList<SortUserFuWuHao>();
	    	// Both receivers are registered with the LocalBroadcastManager for mcontext, and
	    	// onDestroy unregisters them with the same instance.
	    	LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver, new IntentFilter("UserFuwuhaoChanged"));
	    	LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));
			// init runs after mfuwuhaoList is created, because initView reads the database
			// straight into that list.
			init();						
		}	
		
	    /**
	     * Shared by both forward dialogs. The button listeners call cancel() on it, and the
	     * positive listener reads promptTextField, which is set only after build() returns.
	     */
	    public ForwardAlert customAlertDialog;
	    private EditText promptTextField;
	    private LinearLayout groupForwardView; 
	    private LinearLayout contentView;
	    
	    
		/**
		 * Collects every ticked entry into myApp.selected_usermsglogIDs, then shows a dialog with
		 * one icon per target, a preview of the message and a note field.
		 */
		private void groupForward(){
			
			// Cleared first, so any targets left from an earlier dialog are not forwarded again.
			myApp.selected_usermsglogIDs.clear();
	        for (SortUserFuWuHao mSortUserFuWuHao : mfuwuhaoList) {
	        	if(mSortUserFuWuHao.selected.equals("1"))
	        	{
					SortModel_Ex mSortModel_Ex= new SortModel_Ex();
					mSortModel_Ex.userid=myApp.UserID;	
					// Every target built here uses chattype "3". The icon lookup below therefore
					// takes its "3" branch unless headiconsmall is already set.
					mSortModel_Ex.chattype="3";
					mSortModel_Ex.objid =  mSortUserFuWuHao.fuwuhao.fuwuhaoid;
					mSortModel_Ex.objname = mSortUserFuWuHao.fuwuhao.fuwuhaoname;           							
					mSortModel_Ex.selected = mSortUserFuWuHao.selected; 
					myApp.selected_usermsglogIDs.add(mSortModel_Ex);            	 
	        	}
	        }  	
	        
			ForwardAlert.Builder builder = new ForwardAlert.Builder(this,R.layout.forwardalert)
			        .titleId(R.id.title_tv,getString(R.string.chatzhuanfasend))
			        .negativeButtonId(R.id.negative,getString(R.string.cancel))
			        .negativeListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.w("多选取消","多选取消");
					        // On cancel the collected targets are discarded. The activity stays
					        // open with the checkboxes still ticked.
					        customAlertDialog.cancel();
					        myApp.selected_usermsglogIDs.clear();
						}})
			        .positiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.w("多选确认","多选确认");
					        customAlertDialog.cancel();	
					        // The note typed in promptTextField is stored on App before the
					        // broadcast, so receivers can read it along with
					        // selected_usermsglogIDs.
					        myApp.zhuanfaliuyan = promptTextField.getText().toString();
					        send_ChatMessageZhuanFa();					        
					        finish();	
						}
					})			        
			        .positiveButtonId(R.id.positive,getString(R.string.sure));
			customAlertDialog = builder.build();
			// The inflated forwardalert layout. The target icons, the message preview and the note
			// field are all looked up inside it.
			View view = builder.getView();	
	    			    			    
        	groupForwardView=(LinearLayout)view.findViewById(R.id.groupForwardView);   
			for(SortModel_Ex mContent : myApp.selected_usermsglogIDs)
			{					 
				// A fresh item view is inflated per target and appended to groupForwardView in the
				// order of selected_usermsglogIDs.
				View inflate = View.inflate(this,R.layout.item_groupforwardview,null);
				ImageView mainItemIcon = (ImageView)inflate.findViewById(R.id.mainItemIcon);			
				TextView title = (TextView) inflate.findViewById(R.id.title);
				// In the group dialog each target shows only its icon. personalForward shows the
				// name as well.
				title.setVisibility(View.GONE);				
				
				// A target with no cached icon gets one through mTransmitActivity, chosen by the
				// chattype of the UserMsgLog that getUserMsgLog returns. Each branch falls back to
				// a bundled drawable when the lookup returns null.
				if(mContent.headiconsmall==null)
				{
					UserMsgLog usermsglog = myApp.mTransmitActivity.getUserMsgLog(mContent); 	 
					if(usermsglog.chattype.equals("1"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.default_user);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}				
					if(usermsglog.chattype.equals("2"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsqun_qunheadicon(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.qun);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}	
					if(usermsglog.chattype.equals("3"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsfuwuhao_headiconsmall(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.default_fuwuhao);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}	
					// Chattype "4" loads a user icon by objid but falls back to the
					// default_fuwuhao drawable rather than default_user.
					if(usermsglog.chattype.equals("4"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.default_fuwuhao);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}										
			 }
			 else
			 {
				mainItemIcon.setImageBitmap(mContent.headiconsmall); 
			 }			
			 groupForwardView.addView(inflate); 
		  } 			

		contentView=(LinearLayout)view.findViewById(R.id.contentView);

		View mview = null;
		
 		// Picks the ChatAdapter builder from msgcontenttype. For example, "1" goes through
 		// setTextMessage, and both "6" and "11" go through setExpressionMessage. Each call gets a
 		// new holder and a null view to fill.
 		if(myApp.muserchatmsg.msgcontenttype.equals("1")){
    		    ChatAdapter.VH_TextMessageCell  vh_textMessageCell = new ChatAdapter. VH_TextMessageCell();
			    mview = myApp.chatadapter.setTextMessage(mview, vh_textMessageCell, myApp.muserchatmsg);
		  }
		else if(myApp.muserchatmsg.msgcontenttype.equals("3")){
			  ChatAdapter.VH_ImageMessageCell  vh_imageMessageCell = new ChatAdapter. VH_ImageMessageCell();
			  mview = myApp.chatadapter.setImageMessage(mview, vh_imageMessageCell, myApp.muserchatmsg);			  
		  }
		else if (myApp.muserchatmsg.msgcontenttype.equals("6")|myApp.muserchatmsg.msgcontenttype.equals("11")){
			 ChatAdapter.VH_ExpressionMessageCell  vh_expressionMessageCell = new ChatAdapter. VH_ExpressionMessageCell();
			 mview = myApp.chatadapter.setExpressionMessage(mview, vh_expressionMessageCell, myApp.muserchatmsg);					
		  }
		else if(myApp.muserchatmsg.msgcontenttype.equals("4")){
			  ChatAdapter.VH_VoiceMessageCell  vh_voiceMessageCell = new ChatAdapter. VH_VoiceMessageCell();
			  mview = myApp.chatadapter.setVoiceMessage(mview, vh_voiceMessageCell, myApp.muserchatmsg);
		  }
		else if(myApp.muserchatmsg.msgcontenttype.equals("5")){
			  ChatAdapter.VH_VideoMessageCell  vh_videoMessageCell = new ChatAdapter. VH_VideoMessageCell();
			  mview = myApp.chatadapter.setVideoMessage(mview, vh_videoMessageCell, myApp.muserchatmsg);
		  }  	
		else if(myApp.muserchatmsg.msgcontenttype.equals("2")){
			ChatAdapter.VH_HttpMessageCell  vh_httpMessageCell = new ChatAdapter. VH_HttpMessageCell();
			mview = myApp.chatadapter.setHttpMessage(mview, vh_httpMessageCell, myApp.muserchatmsg);			
		}	
		else if(myApp.muserchatmsg.msgcontenttype.equals("8")){
			ChatAdapter.VH_LocationMessageCell  vh_locationMessageCell = new ChatAdapter. VH_LocationMessageCell();
			mview = myApp.chatadapter.setLocationMessage(mview, vh_locationMessageCell, myApp.muserchatmsg);
		}	    
  			// The preview built by ChatAdapter is placed in contentView above the note field.
  			contentView.addView(mview); 
			
	        promptTextField = (EditText) view.findViewById(R.id.promptTextField);
	        promptTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                boolean handled = false;
	                
	                // Done on the soft keyboard, or a hardware Enter, only hides the keyboard.
	                // Returning true consumes the action, so it neither confirms the dialog nor
	                // moves focus.
	                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
	                {

	            		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	                    handled = true;
	                 }

	                 return handled;
	             }
	        });			  
	        customAlertDialog.show();			
		}  

		
		/**
		 * Reloads from the database and refreshes the adapter in place. This works because the
		 * adapter was built on mfuwuhaoList, and the footer count is then updated from the same
		 * list.
		 */
		private void ContactsChanged(){
			mfuwuhaoList.clear();    		     
			read_userfuwuhao_data(); 			  
			adapter.notifyDataSetChanged();    						
			settoatlmantext(mfuwuhaoList);
		}	
		 
		/**
		 * Reloads the list on every resume, so changes made in add_fuwuhaoActivity or
		 * new_userfuwuhaoActivity show up. It then decides whether fuwuhao data should be fetched
		 * again.
		 */
		@Override
		public void onResume() {
		  Log.w("qunliaoActivity", "onResume");
		  super.onResume();
		  
		  read_userfuwuhao_data();
		  // updateListView points the adapter back at the full list, undoing any search filter
		  // that was active before the pause.
		  adapter.updateListView(mfuwuhaoList);			
		  
			Cursor cur = null;
			String addressbooksfuwhao = "";
			String datefuwhao="";
			boolean isneedloaduserdata = false; 			
    	    try{
    		   // Columns 7 and 8 of the user's wsloaduserdata row are read. With no row, both stay
    		   // "" and the refresh check below is skipped.
    		   cur=myApp.database.query("wsloaduserdata", null,"userid=?",new String[]{myApp.UserID}, null, null, null, null);
    		   if(cur.getCount()!=0){ 
    			   cur.moveToFirst();   //用moveToFirst()定位第一条记录	
     			   addressbooksfuwhao = cur.getString(7);
     			   datefuwhao = cur.getString(8);
    		   }
    	    }
    	    catch(SQLException sqlEx){
    	    }   	    		
    	    if(cur!=null){cur.close();}     		    
    	    
    	    // The check runs only when both values are non-empty. Column 8 must hold whole
    	    // seconds, because Long.parseLong throws on other text.
    	    if(!(addressbooksfuwhao.equals("")|datefuwhao.equals(""))){
    	        // Elapsed seconds since the stored time. For example, a stored 1000 with a current
    	        // 2593500 gives 2592500.
    	        long jiange=System.currentTimeMillis()/1000 - Long.parseLong(datefuwhao);
    		    long zhouqi=2592000; 
    		    // 2592000 seconds is 30 days. The reload runs when that much time has passed or
    		    // when column 7 is "0": 2592500 > 2592000 triggers it, while 1000 seconds with
    		    // flag "1" does not.
    		    if(jiange > zhouqi | addressbooksfuwhao.equals("0")){
	    	    	isneedloaduserdata = true; 
    	    	} 
    	    }    	                			  
			if(isneedloaduserdata){	    		       					
	    		Log.w("WecontactsFragment", "isneedloaduserdata");
 				// The fetch is delegated to the main activity held on App; this screen only
 				// decides whether to trigger it.
 				myApp.mainActivity.loaduserdata_fuwuhao(); 			
 			 } 
			
		}		

		public void createnewfuwuhao(){
			Log.w("新建服务号按钮被点击了","新建服务号");
	    	Intent intent=new Intent();
    		// The "is_new_userfuwuhao" extra set to "YES" goes to new_userfuwuhaoActivity; its
    		// meaning lives in that activity.
    		intent.putExtra("is_new_userfuwuhao", "YES");
    		intent.setClass(this, new_userfuwuhaoActivity.class);
            this.startActivity(intent);
		} 	
		
		public void addfuwuhao(){
			Log.w("添加服务号按钮被点击了","添加服务号");
	    	Intent intent=new Intent();
    		// add_fuwuhaoActivity receives "userdata" = "YES". This activity stays open underneath
    		// and reloads in onResume.
    		intent.putExtra("userdata", "YES");
    		intent.setClass(this, add_fuwuhaoActivity.class);
            this.startActivity(intent);			
		}
		////////////////////////////////////////////////////////////////////////////////		
		public void showMenu(int style,boolean isCuston,String tag) {
			// Builds a new action sheet each time. When isCuston is true, item text turns red and
			// overrides the PNBlue set just above.
			menu = null;
			menu = new JFActionSheetMenu(this, style);		
			menu.setUseCustonStyle(isCuston);
			menu.setTitleBg(R.drawable.as_other_bt_bg);
			menu.setItemBg(R.drawable.btn_style_one_normal);
			menu.setCancelBg(R.drawable.as_cancel_bt_bg);
			menu.setItemsTextClolor(ConstantClassField.PNBlue);
			if(isCuston)
			{
				menu.setItemsTextClolor(Color.RED);
			}
			menu.setCancelButtonTextAndColor(getString(R.string.cancel),ConstantClassField.PNBlue);

			if ((style >= 0) & tag.equals("1")) 
			{
			} 
			
			// Only tag "1" adds items, in order: index 0 is new fuwuhao and index 1 is add
			// fuwuhao, matching onItemClick. Any other tag shows a sheet with just the cancel
			// button.
			if (tag.equals("1")) {			
				menu.addItems(getString(R.string.newfuwuhaobutton), getString(R.string.addfuwuhaobutton));
			}
			          
			menu.setItemClickListener(this);
			menu.setCancelableOnTouchMenuOutside(true);
			// The tag is kept on the menu so onItemClick and onCanceClick can tell which item set
			// was clicked.
			menu.tag = tag;
			menu.showMenu();
			
		}	
		
		/**
		 * Item positions map to the order in which showMenu added them under tag "1". Positions
		 * from other tags are ignored.
		 */
		@Override
		public void onItemClick(JFActionSheetMenu menu,View v,int itemPosition) {
			if(menu.tag.equals("1")){
				if (itemPosition == 0) {
					Log.w("创建服务号",getString(R.string.newfuwuhaobutton));
					createnewfuwuhao();
				}
				if (itemPosition == 1) {
					Log.w("添加服务号",getString(R.string.addfuwuhaobutton));
					addfuwuhao();						
				}
			}  			
		}
	
		/**
		 * Cancel only logs, and only for tag "1"; no state changes.
		 */
		@Override
		public void onCanceClick(JFActionSheetMenu menu, View v) {
			if(menu.tag.equals("1")){
				Log.w("取消","点击了取消按钮");
			}   			
		}		
		////////////////////////////////////////////////////////////////////////////////////////
	    private ListView mListView;
	    /**
	     * Built in initView on mfuwuhaoList. The search filter hands it a different list through
	     * updateListView.
	     */
	    private ChoosefuwuhaoAdapter adapter;
	 
	    /**
	     * Master list. It is rebuilt in place by read_userfuwuhao_data, and search results are
	     * separate lists made from it.
	     */
	    private List<SortUserFuWuHao> mfuwuhaoList;
	    EditText etSearch;//搜索框
	    ImageView ivClearText;//清除按钮
		
	    private SideBar sideBar;//sidebar
	    private TextView dialog;//对话框首字母展示
	 
	    private CharacterParser characterParser;//汉字转换成拼音
	    private fwhPinyinComparator pinyinComparator;//根据拼音排序
	    TextView totalman; 
	    
	    /**
	     * Limited to 9 by checkboxClick and reset to 0 on every reload.
	     */
	    private int selected_num;
	    
	    /**
	     * Matches runs of CJK ideographs U+4E00–U+9FA5. parseSortKey splits on it to keep the
	     * pinyin syllables between the characters.
	     */
	    String chReg = "[\\u4E00-\\u9FA5]+";// Unicode中的中文汉字区域 	
	    
	    /**
	     * initView must come first, because it creates sideBar, etSearch and totalman, which
	     * initListener and settoatlmantext use.
	     */
	    private void init(){
	       	initView();
	        initListener();
	        settoatlmantext(mfuwuhaoList); 						
	    }
	    
	    /**
	     * Finds the views, adds the count footer, reads the data and only then creates the
	     * adapter. The adapter therefore starts with the loaded list, not an empty one.
	     */
	    private void initView() {
	        sideBar = (SideBar) findViewById(R.id.sidrbar);
	        dialog = (TextView) findViewById(R.id.dialog);
	        sideBar.setTextView(dialog);
	        ivClearText = (ImageView) findViewById(R.id.ivClearText);
	        etSearch= (EditText) findViewById(R.id.et_search);  
	        mListView = (ListView) findViewById(R.id.list_fuwuhao);
	        
	        View footerView = LayoutInflater.from(mcontext).inflate(R.layout.activity_contact_footer, null);
	        // The footer is added as not selectable, so tapping the count line does not reach the
	        // item click listener.
	        mListView.addFooterView(footerView, null, false);
	        totalman = (TextView) footerView.findViewById(R.id.totalman); 
	       
	        //实例化汉字转拼音类
	        characterParser = CharacterParser.getInstance();
	        pinyinComparator = new fwhPinyinComparator();
	      
	 	    read_userfuwuhao_data();
	 	    
		    // The adapter gets mListener for checkbox taps and a back-reference to this activity.
		    adapter = new ChoosefuwuhaoAdapter(this,mfuwuhaoList,mListener); 
		    adapter.mChoosefuwuhaoActivity=this;	         
	        mListView.setAdapter(adapter);  	        
	    }	  
	    
	    /**
	     * Called by the adapter when a row's checkbox is tapped. The position is resolved through
	     * adapter.getItem, so it indexes the list currently shown, filtered or not.
	     */
	    private ChoosefuwuhaoAdapter.NewFriendsButtonClickListener mListener = new ChoosefuwuhaoAdapter.NewFriendsButtonClickListener() {
	        @Override
	        public void myOnClick(int position, View v) {
    	    	
            SortUserFuWuHao sm = (SortUserFuWuHao) adapter.getItem(position);
	        Log.w( "按钮被点击了！，位置是-->",position + sm.fuwuhao.fuwuhaoname );
	     	              
	        checkboxClick(sm,v);   
	        }
	    };		
	    
	    /**
	     * Toggles an entry's selected flag between "0" and "1", swaps the checkbox drawable, then
	     * recounts the selection across mfuwuhaoList. The title bar's confirm text is updated from
	     * that count.
	     */
	    public void checkboxClick(SortUserFuWuHao sortUserFuWuHao,View v) {               
	         
	        // With 9 already ticked, ticking a tenth is refused with a notice showing the limit,
	        // e.g. "9". Unticking stays allowed at 9.
	        if(((selected_num==9)&sortUserFuWuHao.selected.equals("0")))
	        {        	
	        	String msg = String.format(v.getContext().getString(R.string.chatchoose_maximum), String.valueOf(selected_num));
	        	String title = getString(R.string.notice); 
				displaymsg(title,msg);
		        return;
	        }  
	         
		    // Flags other than "0" or "1" are left unchanged, but they are still recounted below.
		    if(sortUserFuWuHao.selected.equals("0"))
		    {
		    	sortUserFuWuHao.selected="1"; 
		    	v.setBackgroundResource(R.drawable.checkbox_on);
		    	
		    }     	     		    
		    else if(sortUserFuWuHao.selected.equals("1"))
		    {
		    	sortUserFuWuHao.selected="0";
		    	v.setBackgroundResource(R.drawable.checkbox_off);		    	
		    }
		    if(sortUserFuWuHao.selected.equals("1"))
		     {
				 Log.w("添加成员","添加成员");
		    }
		     if(sortUserFuWuHao.selected.equals("0"))
		     {
				 Log.w("删除成员","删除成员");
		     }
		    // Recounting from the list, instead of adding or subtracting, keeps selected_num in
		    // step with the flags even when the visible list is filtered.
		    selected_num=0; 
	        for (SortUserFuWuHao User : mfuwuhaoList) {
	        	if(User.selected.equals("1"))
	        		 selected_num = selected_num + 1;
	        }           
		    Log.w("selected_num=",""+selected_num);  
		    
		    // At 0 the confirm text is hidden. Otherwise it reads sure plus the count, e.g.
		    // "sure(2)".
		    if (selected_num==0){
		    	titlebar.setRightTextVisible(false);
		    }
		    else
		    {
		    	titlebar.setRightTextVisible(true);
		    	titlebar.setRightText(getString(R.string.sure) + "("+selected_num+")");
		    }
	    } 	
				
		/**
		 * A plain notice dialog whose single button just dismisses it; used for the
		 * selection-limit message.
		 */
		public void displaymsg(String title,String message)
		   {
		        Dialog dialog = new AlertDialog.Builder(this)
		                .setTitle(title)
		                .setMessage(message)
		                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener(){
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
  		                     }
		                }).create();
		        dialog.show();	 
		   }	    
	         
	    /**
	     * Wires up the search box, the clear icon, the sidebar letter jump and row taps. Search
	     * changes only what the adapter shows; mfuwuhaoList itself is never filtered.
	     */
	    private void initListener(){
	      
	    	// The keyboard shows a Done key. The listener below hides the keyboard on Done or
	    	// Enter and consumes the event.
	    	etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE); 
	    	etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            	@Override
            	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            		boolean handled = false;
            		
            		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                		
                        handled = true;
                     }
                     return handled;
                 }
            });
	    	
	    	// Clearing the text fires afterTextChanged, which restores the full list and hides
	    	// this icon.
	    	ivClearText.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	                etSearch.setText("");
	            }
	        });	    	
	        //根据输入框输入值的改变来过滤搜索
	        etSearch.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            	
	            }
	 
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                                          int after) {
	            	
	            }
	            @Override
	            public void afterTextChanged(Editable e) {
	                // The text is read from etSearch itself, so the Editable argument is not
	                // needed.
	                String content = etSearch.getText().toString();
	                if("".equals(content)){
	                	ivClearText.setVisibility(View.INVISIBLE);
	                	
	                }else{
	                	ivClearText.setVisibility(View.VISIBLE);
	                }
	                // Non-empty text shows a new filtered list and its count. Empty text puts back
	                // mfuwuhaoList and the full count.
	                if(content.length() > 0) {
	                    ArrayList<SortUserFuWuHao> fileterList = (ArrayList<SortUserFuWuHao>)search(content);
	                    
	                    adapter.updateListView(fileterList);
	            	    settoatlmantext(fileterList);
	                }
	                else{
	                    adapter.updateListView(mfuwuhaoList);
	            	    settoatlmantext(mfuwuhaoList);
	                }
	                // Scrolls to the top after every change, so the first match is in view.
	                mListView.setSelection(0);
	            }
	        });

	        // Jumps the list to the first entry whose section matches the touched letter. The
	        // adapter returns -1 when no entry has that letter, and then the list does not move.
	        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	            @Override
	            public void onTouchingLetterChanged(String s) {
	                //该字母首次出现的位置
	                int position = adapter.getPositionForSection(s.charAt(0));
 					               
	                // Skipping -1 avoids passing an invalid position to setSelection.
	                if( position != -1 ){
	                    mListView.setSelection(position);
	                }
	            }
	        });	        

	        // Row taps start a single-target forward, but only through gotothesubactivity's check
	        // that nothing is ticked.
	        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> adapterView, View view, int position,
	                                    long arg3) {
	                SortUserFuWuHao suf = (SortUserFuWuHao) adapter.getItem(position);
	                Log.w("item被点击了！，位置是-->", position + suf.fuwuhao.fuwuhaoname );
	                
	                gotothesubactivity(position);
	            }
	        });
	    }
	    

		
		/**
		 * While any checkbox is ticked (selected_num above 0), row taps are ignored, so only the
		 * group confirm can forward.
		 */
		public void gotothesubactivity(int row) 
		{	
				if(selected_num==0)
				{
					Log.w("单选确认","单选确认");
					personalForward(row); 			
				}  
		 }	  
		
        
		/**
		 * Builds a single chattype "3" target from the tapped row and shows the same dialog as
		 * groupForward. The difference is that the target's name appears under its icon.
		 */
		private void personalForward(int position){
			
			// Cleared so only this one target is forwarded, whatever groupForward left behind.
			myApp.selected_usermsglogIDs.clear();
	        
			SortUserFuWuHao mSortUserFuWuHao;		
			mSortUserFuWuHao = (SortUserFuWuHao) adapter.getItem(position);	        	
						
			SortModel_Ex mSortModel_Ex= new SortModel_Ex();
			mSortModel_Ex.userid=myApp.UserID;	
			mSortModel_Ex.chattype="3";
			mSortModel_Ex.objid =  mSortUserFuWuHao.fuwuhao.fuwuhaoid;
			mSortModel_Ex.objname = mSortUserFuWuHao.fuwuhao.fuwuhaoname;           							
			// The row's selected flag is copied as is, e.g. "0" for an untouched row.
			mSortModel_Ex.selected = mSortUserFuWuHao.selected; 
			myApp.selected_usermsglogIDs.add(mSortModel_Ex); 
	        
			ForwardAlert.Builder builder = new ForwardAlert.Builder(this,R.layout.forwardalert)
			        .titleId(R.id.title_tv,getString(R.string.chatzhuanfasend))
			        .negativeButtonId(R.id.negative,getString(R.string.cancel))
			        .negativeListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.w("单选取消","单选取消");
					        customAlertDialog.cancel();
					        myApp.selected_usermsglogIDs.clear();
						}})
			        .positiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.w("单选确认","单选确认");
					        customAlertDialog.cancel();	
					        myApp.zhuanfaliuyan = promptTextField.getText().toString();
					        send_ChatMessageZhuanFa();					       
					        finish();	
						}
					})			        
			        .positiveButtonId(R.id.positive,getString(R.string.sure));
			customAlertDialog = builder.build();
			View view = builder.getView();	
	    			    			    
        	groupForwardView=(LinearLayout)view.findViewById(R.id.groupForwardView);   
			for(SortModel_Ex mContent : myApp.selected_usermsglogIDs)
			{					 
				View inflate = View.inflate(this,R.layout.item_groupforwardview,null);
				ImageView mainItemIcon = (ImageView)inflate.findViewById(R.id.mainItemIcon);			
				TextView title = (TextView) inflate.findViewById(R.id.title);
				// Unlike the group dialog, the name is shown here. With one target, it tells the
				// user who receives the message.
				title.setVisibility(View.VISIBLE);				
				title.setText(mContent.objname);
				if(mContent.headiconsmall==null)
				{
					UserMsgLog usermsglog = myApp.mTransmitActivity.getUserMsgLog(mContent); 	 
					if(usermsglog.chattype.equals("1"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.default_user);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}				
					if(usermsglog.chattype.equals("2"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsqun_qunheadicon(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.qun);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}	
					if(usermsglog.chattype.equals("3"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsfuwuhao_headiconsmall(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.default_fuwuhao);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}		
					if(usermsglog.chattype.equals("4"))
					{
						usermsglog.headiconsmall = myApp.mTransmitActivity.get_wsuser_headiconsmall(usermsglog.objid); 						
						if(usermsglog.headiconsmall==null)
						{
							mainItemIcon.setImageResource(R.drawable.default_fuwuhao);		
						}
						else
						{
							mainItemIcon.setImageBitmap(usermsglog.headiconsmall);		 
						}
					}															
			 }
			 else
			 {
				mainItemIcon.setImageBitmap(mContent.headiconsmall); 
			 }			
			 groupForwardView.addView(inflate); 
		  } 		
  
				
		contentView=(LinearLayout)view.findViewById(R.id.contentView);

		View mview = null;
		
 		if(myApp.muserchatmsg.msgcontenttype.equals("1")){
    		    ChatAdapter.VH_TextMessageCell  vh_textMessageCell = new ChatAdapter. VH_TextMessageCell();
			    mview = myApp.chatadapter.setTextMessage(mview, vh_textMessageCell, myApp.muserchatmsg);
		  }
		else if(myApp.muserchatmsg.msgcontenttype.equals("3")){
			  ChatAdapter.VH_ImageMessageCell  vh_imageMessageCell = new ChatAdapter. VH_ImageMessageCell();
			  mview = myApp.chatadapter.setImageMessage(mview, vh_imageMessageCell, myApp.muserchatmsg);			  
		  }
		else if (myApp.muserchatmsg.msgcontenttype.equals("6")|myApp.muserchatmsg.msgcontenttype.equals("11")){
			 ChatAdapter.VH_ExpressionMessageCell  vh_expressionMessageCell = new ChatAdapter. VH_ExpressionMessageCell();
			 mview = myApp.chatadapter.setExpressionMessage(mview, vh_expressionMessageCell, myApp.muserchatmsg);					
		  }
		else if(myApp.muserchatmsg.msgcontenttype.equals("4")){
			  ChatAdapter.VH_VoiceMessageCell  vh_voiceMessageCell = new ChatAdapter. VH_VoiceMessageCell();
			  mview = myApp.chatadapter.setVoiceMessage(mview, vh_voiceMessageCell, myApp.muserchatmsg);
		  }
		else if(myApp.muserchatmsg.msgcontenttype.equals("5")){
			  ChatAdapter.VH_VideoMessageCell  vh_videoMessageCell = new ChatAdapter. VH_VideoMessageCell();
			  mview = myApp.chatadapter.setVideoMessage(mview, vh_videoMessageCell, myApp.muserchatmsg);
		  }  	
		else if(myApp.muserchatmsg.msgcontenttype.equals("2")){
			ChatAdapter.VH_HttpMessageCell  vh_httpMessageCell = new ChatAdapter. VH_HttpMessageCell();
			mview = myApp.chatadapter.setHttpMessage(mview, vh_httpMessageCell, myApp.muserchatmsg);			
		}	
		else if(myApp.muserchatmsg.msgcontenttype.equals("8")){
			ChatAdapter.VH_LocationMessageCell  vh_locationMessageCell = new ChatAdapter. VH_LocationMessageCell();
			mview = myApp.chatadapter.setLocationMessage(mview, vh_locationMessageCell, myApp.muserchatmsg);
		}	    
  			contentView.addView(mview); 
			
	        promptTextField = (EditText) view.findViewById(R.id.promptTextField);
	        promptTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                boolean handled = false;
	                
	                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
	                {

	            		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

	                    handled = true;
	                 }

	                 return handled;
	             }
	        });			  
	        customAlertDialog.show();             
	    }
 	    
        
	    /**
	     * Footer text is the list size, two spaces and the fuwuhaonum label; for a filtered list
	     * of 3 it starts with "3  ".
	     */
	    private void settoatlmantext(List<SortUserFuWuHao> mList){
 	    	
	    	String num = mList.size()+"  "+getString(R.string.fuwuhaonum);
	    	totalman.setText(num);
	    }	    

	    //读取用户关注的服务号及其客服数据
	    public void read_userfuwuhao_data()  
	    {  	    
	    	//清空数据对象空间
		    for (SortUserFuWuHao mFuwuhao: mfuwuhaoList)
		    {   
		    	// Bitmaps from the previous load are recycled and nulled before the list is
		    	// dropped. This frees their memory now instead of waiting for collection, and the
		    	// kefu lists are emptied the same way.
		    	if(mFuwuhao.fuwuhao.headicon!=null)
		    	{
		    		mFuwuhao.fuwuhao.headicon.recycle();	
		    		mFuwuhao.fuwuhao.headicon=null; 
		    	}
		    	if(mFuwuhao.fuwuhao.headiconsmall!=null)
		    	{
		    		mFuwuhao.fuwuhao.headiconsmall.recycle();	
		    		mFuwuhao.fuwuhao.headiconsmall=null; 
		    	}	
		    	if(mFuwuhao.fuwuhao.zhuguanid1!=null)
		    	{
		    		mFuwuhao.fuwuhao.zhuguanid1.recycle();	
		    		mFuwuhao.fuwuhao.zhuguanid1=null; 
		    	}
		    	if(mFuwuhao.fuwuhao.zhuguanid2!=null)
		    	{
		    		mFuwuhao.fuwuhao.zhuguanid2.recycle();	
		    		mFuwuhao.fuwuhao.zhuguanid2=null; 
		    	}	
		    	if(mFuwuhao.fuwuhao.dwcodepic!=null)
		    	{
		    		mFuwuhao.fuwuhao.dwcodepic.recycle();	
		    		mFuwuhao.fuwuhao.dwcodepic=null; 
		    	}
		    	if(mFuwuhao.fuwuhao.zhizhaopic!=null)
		    	{
		    		mFuwuhao.fuwuhao.zhizhaopic.recycle();	
		    		mFuwuhao.fuwuhao.zhizhaopic=null; 
		    	}		    				    	   		     	
				mFuwuhao.fuwuhaokefus.clear();
		    }
		    // The list and selection are reset together, with the confirm text hidden. A reload
		    // therefore always starts with nothing ticked.
		    mfuwuhaoList.clear();
		    selected_num = 0;
		    titlebar.setRightTextVisible(false);
		    //用户服务号表
		    Cursor cur = null;
		    Cursor cur_fwh = null;
		    Cursor cur_kefu = null;
		    int num=0;
    	    try{
    		   // For each wsuserfuwuhao row of this user, the code loads the matching wsfuwuhao
    		   // row and all wsfuwuhaokefu rows for that fuwuhaoid. It then computes the sort data
    		   // and appends the entry.
    		   cur=myApp.database.query("wsuserfuwuhao", null,"userid=?",new String[]{myApp.UserID}, null, null, null, null);
    		   // Column positions are fixed indexes into the table layout. Adding or reordering
    		   // columns there shifts every getString below.
    		   while (cur.moveToNext()) { 
    			    UserFuWuHao userfuwuhao = new UserFuWuHao();
					userfuwuhao.fuwuhaokefus = new ArrayList<FuWuHaoKeFu>();
					// num counts user rows read. The end of the method uses it to choose between
					// the list layout and the empty-state layout.
					num++;
	    	        
					userfuwuhao.userid = cur.getString(0);
	    	        userfuwuhao.fuwuhaoid = cur.getString(1);
	    	        userfuwuhao.messagesw = cur.getString(2);
	    	        userfuwuhao.zhidingsw = cur.getString(3);
	    	        userfuwuhao.locationsw = cur.getString(4);
	    	        userfuwuhao.kefuid = cur.getString(5);
	    	        userfuwuhao.isfwhinfoupdate = cur.getString(6);
	    	        userfuwuhao.beizhu = cur.getString(7);
	    	        userfuwuhao.builddate = cur.getString(8);
					// Reset per row, so the close below never closes a cursor from an earlier
					// iteration twice.
					cur_fwh = null;
					try{
					cur_fwh = myApp.database.query("wsfuwuhao", null,"fuwuhaoid=?",new String[]{userfuwuhao.fuwuhaoid}, null, null, null, null);
					// Only the first matching wsfuwuhao row is used. With no match,
					// userfuwuhao.fuwuhao stays as UserFuWuHao leaves it.
					if(cur_fwh.moveToNext())
		    	    {		

						    FuWuHao fuwuhao = new FuWuHao();
				        	fuwuhao.fuwuhaoid = cur_fwh.getString(0);
					    	fuwuhao.fuwuhaoname = cur_fwh.getString(1);
					    	fuwuhao.fuwuhaoowner = cur_fwh.getString(2);					        
					    	fuwuhao.fuwuhaogonggao = cur_fwh.getString(3);
					        fuwuhao.headicon = null;
					        fuwuhao.headiconsmall = null;
					        // Columns 4 and 5 are not read here. get_wsfuwuhao_headiconsmall reads
					        // column 5 as a blob when an icon is needed.
					        fuwuhao.creditlevel = cur_fwh.getString(6);
					        fuwuhao.wshao = cur_fwh.getString(7);
					        fuwuhao.builddate = cur_fwh.getString(8);	
					        fuwuhao.gongneng = cur_fwh.getString(9);
					        fuwuhao.renzheng = cur_fwh.getString(10);
					        fuwuhao.zhuti = cur_fwh.getString(11);
					        fuwuhao.shangbiao = cur_fwh.getString(12);
					        fuwuhao.dianhua = cur_fwh.getString(13);		
					        fuwuhao.keyword = cur_fwh.getString(14);
					        fuwuhao.renzhengdate = cur_fwh.getString(15);
					        fuwuhao.wuxiaoliyou = cur_fwh.getString(16);
					        fuwuhao.dwname = cur_fwh.getString(17);
					        fuwuhao.dwcode = cur_fwh.getString(18);
					        fuwuhao.dwzhececode = cur_fwh.getString(19);	
					        fuwuhao.dwfaren = cur_fwh.getString(20);
					        fuwuhao.jingyingfanwei = cur_fwh.getString(21);
					        fuwuhao.kaihuname = cur_fwh.getString(22);
					        fuwuhao.kaihubank = cur_fwh.getString(23);
					        fuwuhao.bankaccount = cur_fwh.getString(24);
					        fuwuhao.dwzhuguan = cur_fwh.getString(25);
					        fuwuhao.dwtelephone = cur_fwh.getString(26);
					        fuwuhao.dwemail = cur_fwh.getString(27);
					        // Columns 28 to 31 are skipped as well, and these bitmap fields start
					        // null; they are what the recycle loop at the top releases.
					        fuwuhao.zhuguanid1 = null;
					        fuwuhao.zhuguanid2 = null;
					        fuwuhao.dwcodepic = null;
					        fuwuhao.zhizhaopic = null;
					        fuwuhao.beizhu = cur_fwh.getString(32);	
					        fuwuhao.shenqingstatus = cur_fwh.getString(33);								        
					        fuwuhao.membernum = cur_fwh.getString(34);
					        fuwuhao.kefunum = cur_fwh.getString(35);
					        fuwuhao.jieshoumsgnum = cur_fwh.getString(36);
					        fuwuhao.huifumsgnum = cur_fwh.getString(37);
					        fuwuhao.huifulv = cur_fwh.getString(38);
					        fuwuhao.homepage = cur_fwh.getString(39);
					        
					        fuwuhao.menu1 = cur_fwh.getString(40);
					        fuwuhao.menu10 = cur_fwh.getString(41);
					        fuwuhao.menu11 = cur_fwh.getString(42);
					        fuwuhao.menu12 = cur_fwh.getString(43);
					        fuwuhao.menu13 = cur_fwh.getString(44);
					        fuwuhao.menu14 = cur_fwh.getString(45);
					        fuwuhao.menu15 = cur_fwh.getString(46);
					        fuwuhao.menu16 = cur_fwh.getString(47);
					        fuwuhao.menu17 = cur_fwh.getString(48);
					        fuwuhao.menu18 = cur_fwh.getString(49);
					        fuwuhao.menu19 = cur_fwh.getString(50);
					        fuwuhao.menu2 = cur_fwh.getString(51);
					        fuwuhao.menu20 = cur_fwh.getString(52);
					        fuwuhao.menu21 = cur_fwh.getString(53);
					        fuwuhao.menu22 = cur_fwh.getString(54);
					        fuwuhao.menu23 = cur_fwh.getString(55);
					        fuwuhao.menu24 = cur_fwh.getString(56);
					        fuwuhao.menu25 = cur_fwh.getString(57);
					        fuwuhao.menu26 = cur_fwh.getString(58);
					        fuwuhao.menu27 = cur_fwh.getString(59);
					        fuwuhao.menu28 = cur_fwh.getString(60);
					        fuwuhao.menu29 = cur_fwh.getString(61);
					        fuwuhao.menu3 = cur_fwh.getString(62);							        
					        fuwuhao.menu30 = cur_fwh.getString(63);
					        fuwuhao.menu31 = cur_fwh.getString(64);
					        fuwuhao.menu32 = cur_fwh.getString(65);
					        fuwuhao.menu33 = cur_fwh.getString(66);
					        fuwuhao.menu34 = cur_fwh.getString(67);
					        fuwuhao.menu35 = cur_fwh.getString(68);
					        fuwuhao.menu36 = cur_fwh.getString(69);
					        fuwuhao.menu37  = cur_fwh.getString(70);
					        fuwuhao.menu38 = cur_fwh.getString(71);
					        fuwuhao.menu39 = cur_fwh.getString(72);
					        fuwuhao.longitude = cur_fwh.getString(73);
					        fuwuhao.latitude = cur_fwh.getString(74);
					        fuwuhao.currentcity = cur_fwh.getString(75);
					        fuwuhao.renzhengdw = cur_fwh.getString(76);			
					        fuwuhao.renzhengren = cur_fwh.getString(77);
                            fuwuhao.tongyixieyi = cur_fwh.getString(78);    
                            fuwuhao.kefuqunid = cur_fwh.getString(79);       
							userfuwuhao.fuwuhao=fuwuhao;
		    	      	  }
					}
					catch(SQLException sqlEx){
					}
						// Each inner cursor is closed right after use, also after an SQLException,
						// because the catch blocks are empty and execution continues here.
						if(cur_fwh!=null){cur_fwh.close();}
						cur_kefu = null;
						try{
						// Every kefu row of the fuwuhao is appended in cursor order. Zero rows
						// leave the list empty but still valid.
						cur_kefu=myApp.database.query("wsfuwuhaokefu", null,"fuwuhaoid=?",new String[]{userfuwuhao.fuwuhaoid}, null, null, null, null);
						while (cur_kefu .moveToNext()) { 	
                            FuWuHaoKeFu fuwuhaokefu = new FuWuHaoKeFu();
                            
                            fuwuhaokefu.fuwuhaoid = cur_kefu.getString(0);
                            fuwuhaokefu.userid = cur_kefu.getString(1);
                            fuwuhaokefu.membertype = cur_kefu.getString(2);
                            fuwuhaokefu.builddate = cur_kefu.getString(3);		
                            
                            userfuwuhao.fuwuhaokefus.add(fuwuhaokefu);
						}
						}
						catch(SQLException sqlEx){
						}
						if(cur_kefu!=null){cur_kefu.close();}						
    	    	       //设置首字母
    	    	       	// Each Chinese character is preceded by its pinyin, e.g. "chu 出 zu 租 che 车 ", the
    	    	       	// form that parseSortKey reads for the initials and the full pinyin.
    	    	       	String sortKey = characterParser.getSortKey(userfuwuhao.fuwuhao.fuwuhaoname);
    	    	        // The entry wraps the loaded record together with its raw sort key. The
    	    	        // search filter matches against that key with spaces removed.
    	    	        SortUserFuWuHao mSortUserFuWuHao = new SortUserFuWuHao(userfuwuhao,sortKey);
    	    	        // The letter comes from the sort key's first character. A key that is null
    	    	        // or blank yields null, and the name is then converted to pinyin instead.
    	    	        String sortLetters = getSortLetterBySortKey(sortKey);
    	    	        if (sortLetters == null) {
    	    	        	sortLetters = getSortLetter(userfuwuhao.fuwuhao.fuwuhaoname);
    	    	        }
    	    	        mSortUserFuWuHao.sortLetters = sortLetters;
    	    	        // For a key like "chu 出 zu 租 che 车 ", the token gets initials "czc" and
    	    	        // full spelling "chuzuche" (see parseSortKey). Search compares against
    	    	        // both.
    	    	        mSortUserFuWuHao.sortToken = parseSortKey(sortKey);	
    	        		// Every reloaded entry starts unticked, matching selected_num reset to 0
    	        		// above.
    	        		mSortUserFuWuHao.selected ="0"; 
    	        		
    	        		 mfuwuhaoList.add(mSortUserFuWuHao);	
    	    	       }
	        }
	        catch(SQLException sqlEx){
	        }
	        if(cur!=null){cur.close();}	        
	        // With no user rows, the empty-state layout is shown and the list layout hidden.
	        // Otherwise the reverse.
	        if(num==0){nofuwuhao.setVisibility(View.VISIBLE);this.fuwuhao.setVisibility(View.GONE);}else{nofuwuhao.setVisibility(View.GONE);this.fuwuhao.setVisibility(View.VISIBLE);}
	    	return;
	    }		
	 	     
	    /**
	     * 根据输入框中的值来过滤数据并更新ListView
	     * @param str
	     */
	    private List<SortUserFuWuHao> search(String str) {
	    	
	        // Returns a new list and leaves mfuwuhaoList untouched. Entries already added are
	        // skipped, so each appears at most once.
	        List<SortUserFuWuHao> filterList = new ArrayList<SortUserFuWuHao>();

	        // Input starting with a digit, "+" or "/" goes to the plain branch. There, "-" and
	        // whitespace are removed and the rest is matched case-sensitively against the name: "1
	        // 2-3" becomes "123".
	        if(str.matches("^([0-9]|[/+]).*"))
	        {
	        	//如果首字符是数字或+，去掉-和空白后按名称模糊搜索 
	        	str = str.replaceAll("\\-|\\s","");
	            for (SortUserFuWuHao muserfuwuhao : mfuwuhaoList) {
	            	// Entries with a null name are skipped before contains is called.
	            	if((muserfuwuhao.fuwuhao.fuwuhaoname != null) && muserfuwuhao.fuwuhao.fuwuhaoname.contains(str) & (!filterList.contains(muserfuwuhao)))	                		
            		{ 
	            		filterList.add(muserfuwuhao);
	            	} 
				}
	        }
	        else
	        {    //按照汉字、首字母、全拼模糊搜索   
	            for (SortUserFuWuHao muserfuwuhao : mfuwuhaoList) {
	            	// Other input is compared in lower case against four fields: the name, the
	            	// sort key without spaces, the initials and the full pinyin. "czc" matches
	            	// through the initials and "chuzu" through the full spelling.
	            	if((muserfuwuhao.fuwuhao.fuwuhaoname != null) &&( muserfuwuhao.fuwuhao.fuwuhaoname.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)) 
	            			||muserfuwuhao.sortKey.toLowerCase(Locale.CHINESE).replace(" ","").contains(str.toLowerCase(Locale.CHINESE)) 
	            			||muserfuwuhao.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
	            			||muserfuwuhao.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))) & (!filterList.contains(muserfuwuhao)))
	                	{ 
	            		filterList.add(muserfuwuhao);
	                } 
				}
	        }
	        // 根据a-z进行排序
	        Collections.sort(filterList, pinyinComparator);
	        // Results are sorted with the same fwhPinyinComparator the list order relies on, so
	        // section positions stay by letter.
	        return filterList;
	    }
	    
	    /**
	     * 获取名称拼音的首字母
	     * @param name
	     * @return
	     */
	    private String getSortLetter(String name) {
	        // Fallback used when the sort key is null or blank. It takes the first character of
	        // the name's pinyin and returns it upper-cased if it is A–Z, else "#". A null name
	        // also gives "#".
	        String letter = "#";
	       
	        if (name != null) {
	        	//将词条或字符串中的字符转换成拼音，然后取第一个字符并转换成大写  
	        	String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase(Locale.CHINESE);
	        	
		        // 正则表达式，判断首字母是否是英文字母   
	        	if (sortString.matches("[A-Z]")) {
	        		// sortString is already upper case here, so this second conversion changes
	        		// nothing.
	        		letter = sortString.toUpperCase(Locale.CHINESE);
	        	}
	        } 
	        return letter;
	    }	
	    /**
	     * 获取sortKey的首字母
	     * @param sortKey
	     * @return
	     */
	    private String getSortLetterBySortKey(String sortKey) {
	        // Null or whitespace-only keys return null, not "#", so the caller can tell "no key"
	        // apart from "key starts with a non-letter".
	        if (sortKey == null) {
	            return null;
	        }
	        if ("".equals(sortKey.trim())) {
	            return null;
	        }
	 
	        // Non-letter starts (digits, symbols, characters) end up under "#". For example, "2go"
	        // gives "#" and "chu 出" gives "C".
	        String letter = "#";
	        // 正则表达式，判断首字母是否是英文字母   
	        String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
	        if (sortString.matches("[A-Z]")) {
	            letter = sortString.toUpperCase(Locale.CHINESE);
	        }
	        return letter;
	    }
		//解析sortkey表达式
	    public SortToken parseSortKey(String sortKey) {
	        // Builds initials and full pinyin from a sort key. A null or empty key returns the
	        // token as SortToken creates it.
	        SortToken token = new SortToken();
	 
	        if (sortKey != null && sortKey.length() > 0) {
	        	// Removing spaces first and then splitting on chReg leaves only the pinyin runs.
	        	// "chu 出 zu 租 che 车 " becomes "chu出zu租che车" and then ["chu","zu","che"].
	        	String[] enStrs = sortKey.replace(" ","").split(chReg);  
	        	//拼音全称  
	        	
	            for (int i = 0, length=enStrs.length; i < length; i++) { 
                    
	        	    // Split can return empty strings, e.g. when the key starts with a character.
	        	    // These are skipped, so charAt(0) never fails.
	        	    if(enStrs[i].length() > 0){	        	    	   
	                	token.simpleSpell += enStrs[i].charAt(0);
	                    token.wholeSpell += enStrs[i];

	        	    }
	            }
	        }
	        return token;
	    }	    
	    
		/**
		 * Decodes the icon blob in column 5 of wsfuwuhao for one fuwuhaoid. It returns null when
		 * no row matches, the blob is empty or decoding fails.
		 */
		public  Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid){	
 			 	    	
			Bitmap bitmap=null;
	    	 Cursor stmt = null;	
	    	 try{
	      		    // If several rows share the id, each is decoded and the last one that decodes
	      		    // wins.
	      		    stmt=myApp.database.query("wsfuwuhao", null,"fuwuhaoid=?",new String[]{fuwuhaoid}, null, null, null, null);
 		   
			        while (stmt.moveToNext())   //遍历出表里的所有值
			    	  {
			  	        	// Decode errors are caught per row, so one bad blob does not stop the
			  	        	// loop or reach the caller.
			  	        	try{  
			          	      		int bitmaplengh=stmt.getBlob(5).length; 	
			        	      		byte[] photo = stmt.getBlob(5);    	
			        	      	    // An empty blob is skipped, leaving any earlier result or
			        	      	    // null.
			        	      	    if(bitmaplengh!=0 & photo != null)
			        	      	    {
			        	      		    bitmap = BitmapFactory.decodeByteArray(photo,0,photo.length);	
			        	      	    }			        	      	  
			        	      	}
			        	      	catch(Exception ex){
			        	      	  }  
			    	  }				 
	    	 }
	    	 catch(SQLException sqlEx){
	    	 }

		      // The cursor is closed whether or not the query or decoding threw, since both catch
		      // blocks swallow errors.
		      if (stmt != null) {stmt.close();} 
			
			return bitmap;	
		}	    
	    
 	    
	    @Override
		public void onDestroy() {	
	    	
	 	    // Must pair with the registrations in onCreate, on the same LocalBroadcastManager
	 	    // instance. Otherwise the receivers keep this activity reachable after it is
	 	    // destroyed.
	 	    LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
	 	    LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);  	    	
	    	super.onDestroy();
		}
	
}
