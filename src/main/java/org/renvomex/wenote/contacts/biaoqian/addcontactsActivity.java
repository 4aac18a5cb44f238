/*
 * Shows the current user's contacts of types "0" and "3" from the local database as a sorted list,
 * so contacts can be picked for the tag being edited in myApp.mnew_biaoqianActivity. onCreate
 * registers for "ContactsChanged" broadcasts and calls init, which builds the views, loads and
 * sorts the full list, then wires search, side-bar and click handlers. Checkbox clicks switch a
 * contact between "1" and "2" and add or remove a matching biaoqianView in the shared contactsview
 * list, which loadContacts also reads to mark contacts already in the tag as "0". Search builds
 * filtered lists and the footer count follows whichever list is on screen.
 */
package org.renvomex.wenote.contacts.biaoqian;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.PinyinComparator;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.SortToken;

public class addcontactsActivity extends Activity {
	public Context mcontext;
	public App myApp;
	private addcontactsAdapter adapter;
	
	private CustomTitleBar titlebar;
	
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	
	private SideBar sideBar;
	private TextView dialog;
	
	EditText etSearch;
    ImageView ivClearText;
    
    ListView mListView;
    TextView totalman;
    
    /**
     * Full sorted contact list; it is the adapter's starting data, what search filters and what an
     * empty search restores.
     */
    private List<SortModel> mAllContactsList ;
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so reloads only happen while this
     * screen exists.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			
			ContactsChanged();
			
		}
	};    
	
	/**
	 * Row button callback; it passes the button view itself to checkboxClick so that view's
	 * background is switched.
	 */
	private addcontactsAdapter.NewFriendsButtonClickListener mListener = new addcontactsAdapter.NewFriendsButtonClickListener() {
		@SuppressWarnings("unchecked")
		public void myOnClick(int position, View v) {
			SortModel sm = (SortModel)adapter.getItem(position);
			Log.w("按钮被点击了！，位置是-->", position+sm.nickname);
			
			checkboxClick(sm,v);			
			
		}
	};	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcontacts_layout);
		
		mcontext=this;
		myApp=((App)getApplication());	
		
		titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_newfriends);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override			
			public void onLeftClickListener() {
				
				// Disabling the back image stops a second tap from calling finish again while the
				// screen closes.
				titlebar.mLeftImageView.setEnabled(false);

				finish();					
				
			}

			@Override
			public void onRightClickListener() {

			}
		});		
		
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
				new IntentFilter("ContactsChanged"));
		
		mAllContactsList=new ArrayList<SortModel>();		
		
		init();		
		
	}
	
	/**
	 * Reloads from the database, re-sorts and refreshes the adapter and footer count; clearing
	 * first stops contacts from appearing twice.
	 */
	private void ContactsChanged(){		
		mAllContactsList.clear();
		
		loadContacts();
		Collections.sort(mAllContactsList, pinyinComparator);
		adapter.notifyDataSetChanged();
		
		settoatlmantext(mAllContactsList);		
		
	}
	
	/**
	 * initView must run before initListener, because the listeners use the views and adapter it
	 * creates.
	 */
	private void init(){
		initView();
		initListener();	
		
		settoatlmantext(mAllContactsList);
	}
	
	/**
	 * Footer text is the list size followed by the contacts label, e.g. a filtered list of 3 gives
	 * "3  " plus the label.
	 */
	private void settoatlmantext(List<SortModel> mList){
		
		String num=mList.size()+"  "+getString(R.string.lianxiren);
		
		totalman.setText(num);
	}
	
	private void initListener(){
		
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Enter only hides the keyboard and consumes the event; filtering is
				// already done on each keystroke by the text watcher.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		            return true;
		        }
		        return false;
			}

		});		
		
		ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });
		
		etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

                String content = etSearch.getText().toString();

                // The clear button shows only while there is text to clear.
                if ("".equals(content)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }

                // Non-empty text shows a new filtered list; empty text puts the full list back, so
                // the footer count always matches the rows shown.
                if (content.length() > 0) {
                    ArrayList<SortModel> fileterList = (ArrayList<SortModel>) search(content);
                    adapter.updateListView(fileterList);
                    
                    settoatlmantext(fileterList);
                } else {
                    adapter.updateListView(mAllContactsList);
                    
                    settoatlmantext(mAllContactsList);
                }

                // Jumps back to the top, since the old scroll position may be past the end of the
                // new list.
                mListView.setSelection(0);
            }
        });
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; -1 means no contact
				// starts with it, so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// 这里要利用adapter.getItem(position)来获取当前position所对应的对象				
				SortModel sm = (SortModel)adapter.getItem(position);
				Log.w("item被点击了！，位置是-->", position+sm.nickname);	
				
				// Uses the row's checkbox from its ViewHolder so a tap anywhere on the row toggles
				// the same view the button does.
				addcontactsAdapter.ViewHolder viewholder = (addcontactsAdapter.ViewHolder)view.getTag();
				checkboxClick(sm,viewholder.chkbox);

			}
		});

	}
	
	/**
	 * Toggles a contact: "1" (not picked) becomes "2" and a biaoqianView for it is added to the
	 * tag's member views; "2" becomes "1" and the first view with the same userid is removed. A
	 * contact marked "0" (already in the tag when loaded) is left unchanged, yet
	 * contactsview_changed is still set.
	 */
	public void checkboxClick(SortModel contact,View v){
		
		myApp.mnew_biaoqianActivity.contactsview_changed=true;
		
		if(contact.selected.equals("1")){
			contact.selected="2";
			v.setBackgroundResource(R.drawable.checkbox_on);
		}else if(contact.selected.equals("2")){
			contact.selected="1";
			v.setBackgroundResource(R.drawable.checkbox_off);
		}		
		
		if(contact.selected.equals("2")){
			Log.w("添加成员","");
			// The member view has its delete image hidden, so removal goes through unticking here.
			biaoqianView biaoqianview=new biaoqianView(myApp.mnew_biaoqianActivity,null,contact);
			biaoqianview.set_delimageview_visible(false);
			
			myApp.mnew_biaoqianActivity.contactsview.add(biaoqianview);										
		}
		
		if(contact.selected.equals("1")){
			Log.w("删除成员","");
			
			int num=myApp.mnew_biaoqianActivity.contactsview.size();
			
			// The loop stops after the first match, which also avoids walking on after remove
			// shifts the indices.
			for(int i=0;i<num;i++){				
				biaoqianView biaoqianview = myApp.mnew_biaoqianActivity.contactsview.get(i);
				if(contact.userid.equals(biaoqianview.contact.userid)){
					
					myApp.mnew_biaoqianActivity.contactsview.remove(biaoqianview);
					break;
				}				
			}				
		}		
		
	}
	
	public void gotothesubactivity(int row){
		
		
	}

	private void initView(){
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		ivClearText=(ImageView)findViewById(R.id.ivClearText);
		etSearch=(EditText)findViewById(R.id.et_search);
		
		mListView=(ListView)findViewById(R.id.lv_contacts);
		
		LayoutInflater localInflater = LayoutInflater.from(mcontext);
		View footerView = localInflater.inflate(R.layout.activity_contact_footer, null);			
        // The footer is added as not selectable, so item clicks only come from contact rows.
        mListView.addFooterView(footerView, null, false);
        totalman=(TextView)footerView.findViewById(R.id.totalman);
		
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		// Contacts are loaded and sorted before the adapter is built, so the first draw already
		// shows the sorted list.
		loadContacts();
		Collections.sort(mAllContactsList, pinyinComparator);
		adapter=new addcontactsAdapter(this,mAllContactsList,mListener);
		
		mListView.setAdapter(adapter);
		
	}
	
	private void loadContacts() {
	
		Cursor cur_wsaddressbooks=null;
		// For each address-book row of this user, every wsuser row with the same userid is read
		// into a SortModel. Columns are read by index, so the table column order must match. An
		// SQLException ends loading with whatever was added so far.
		try{
			//取出列表里面所有的联系人的userid,然后循环出来去 wsuser 找到对应的名称和图像以及简单描述
			cur_wsaddressbooks = myApp.database.query("wsaddressbooks", null, "userid=? and (lianxirentype=? or lianxirentype=?)", new String[]{myApp.UserID,"0","3"}, null, null, null, null);
			while (cur_wsaddressbooks.moveToNext()) {
				String lianxirenuserid = cur_wsaddressbooks.getString(1);					
				String lianxirentype = cur_wsaddressbooks.getString(3);
				String beizhu = cur_wsaddressbooks.getString(4);
				
				Cursor cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{lianxirenuserid}, null, null, null, null);
				while (cur_wsuser.moveToNext()) {
					String userid = cur_wsuser.getString(0);
					String wsusertongbuid = cur_wsuser.getString(1);
					String customvoiceid = cur_wsuser.getString(2);
					byte[] customvoice = null;
					String headiconid = cur_wsuser.getString(4);
					Bitmap headicon = null;
					String builddate = cur_wsuser.getString(6);
					Bitmap headiconsmall = null;
					// If the blob is null, .length throws and the catch leaves the icon null; an
					// empty blob also leaves it null. Column 7 holds the small icon, column 5 the
					// large one.
					try{
						int imagelen = cur_wsuser.getBlob(7).length;
						byte[] photo = cur_wsuser.getBlob(7);
						if(imagelen!=0&&photo!=null){
							Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
							headiconsmall = bitmap;					
						}	
					}catch(Exception e){
					}
					try{
						int imagelen = cur_wsuser.getBlob(5).length;
						byte[] photo = cur_wsuser.getBlob(5);
						if(imagelen!=0&&photo!=null){
							Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
							headicon = bitmap;					
						}	
					}catch(Exception e){
					}
					
					String creditlevel = cur_wsuser.getString(8);
					String wshao = cur_wsuser.getString(9);
					String currentcity = cur_wsuser.getString(10);
					String nickname = cur_wsuser.getString(11);
					// A missing nickname is replaced by a placeholder, which then also decides the
					// sort key and index letter.
					if(nickname == null || nickname.equals(""))
					{
						nickname = getString(R.string.user_not_set);
					}
					String xingbie = cur_wsuser.getString(12);
					String userlevel = cur_wsuser.getString(13);
					String areacode = cur_wsuser.getString(14);
					String mobilephone = cur_wsuser.getString(15);
					String sortKey = characterParser.getSortKey(nickname);

					SortModel sortModel = new SortModel(userid, wsusertongbuid, customvoiceid, customvoice, headiconid, headicon, builddate, headiconsmall, 
															creditlevel, wshao, currentcity, nickname, xingbie, userlevel, areacode, mobilephone, sortKey);
					
					// The index letter comes from the sort key; only when that key is null or
					// blank is it derived from the nickname's pinyin instead.
					String pinyin = getSortLetterBySortKey(sortKey);
					if(pinyin == null)
					{
						pinyin = getSortLetter(nickname);
					}					
					
					sortModel.sortLetters = pinyin;
					sortModel.sortToken = parseSortKey(sortKey);
	
					sortModel.lianxirentype=lianxirentype;
					sortModel.beizhu=beizhu;
					
					int num=myApp.mnew_biaoqianActivity.contactsview.size();
					
					// Every contact starts as "1" (not picked); one whose userid is already among
					// the tag's member views becomes "0".
					sortModel.selected="1";
					
					for(int i=0;i<num;i++){
						
						biaoqianView biaoqianview = myApp.mnew_biaoqianActivity.contactsview.get(i);	
						if(sortModel.userid.equals(biaoqianview.contact.userid)){
							sortModel.selected="0";
							break;
						}
					}

                    mAllContactsList.add(sortModel);   

				}
				
				if(cur_wsuser!=null){
					cur_wsuser.close();
					cur_wsuser=null;
				}

			}
			
			if(cur_wsaddressbooks!=null){
				cur_wsaddressbooks.close();
				cur_wsaddressbooks=null;
			}

		}catch(SQLException sqlex){
		}
	}


	/**
	 * Takes the first letter of the name's pinyin from characterParser, upper-cased; anything
	 * outside A–Z, such as a digit, gives "#".
	 */
	private String getSortLetter(String name) {
		String sortString = "#";
		if(name!=null)
		{
			String pinyin = characterParser.getSelling(name);
			String firstLetter = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
			if (firstLetter.matches("[A-Z]")) {	
				sortString = firstLetter.toUpperCase(Locale.CHINESE);		    		
			} 					
		}
		return sortString;		
	}
	
	/**
	 * Returns null for a null or blank key so the caller can fall back to getSortLetter; otherwise
	 * the key's first letter, e.g. "zhang san" gives "Z" and "3abc" gives "#".
	 */
	private String getSortLetterBySortKey(String sortKey) {

		if (sortKey == null || "".equals(sortKey.trim())) {
			return null;
		}
		
		String sortString = "#";
		String firstLetter = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
		if (firstLetter.matches("[A-Z]")) {
			sortString = firstLetter.toUpperCase(Locale.CHINESE);
		}
		
		return sortString;
	}	
		
	/**
	 * Input starting with a digit, '/' or '+' is matched as a phone number, otherwise as text.
	 * Contacts without a mobile phone or nickname are never returned in either case.
	 */
	private List<SortModel> search(String str) {
		List<SortModel> filterList = new ArrayList<SortModel>();// 过滤后的list
		if (str.matches("^([0-9]|[/+]).*")) {// 正则表达式，用户输入的是数字或者+
			// Hyphens and whitespace are removed before matching simpleNumber, so "138-00 1" is
			// searched as "138001"; the nickname is still matched against the raw text.
			String simpleStr = str.replaceAll("\\-|\\s", "");
			for (SortModel contact : mAllContactsList) {
				if (contact.mobilephone != null) {
					if (contact.nickname != null) {
						if ((contact.simpleNumber.contains(simpleStr) || contact.nickname.contains(str)) && !filterList.contains(contact)) {
							filterList.add(contact);
						}
					}
				} 
			}
		} else {// 输入的是文字
			for (SortModel contact : mAllContactsList) {
				// Case-insensitive match on the nickname, the sort key with spaces removed, the
				// initials or the full spelling, e.g. "zs" finds a contact whose initials are
				// "ZS".
				if (contact.mobilephone!= null) {
					if (contact.nickname != null) {
						if(contact.nickname.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
								|| contact.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE))
								|| contact.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
								|| contact.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))){
							if(!filterList.contains(contact)){
								filterList.add(contact);
							}
						}
					}
				}
			}
		}	
		return filterList;
	}	
		

	// 正则表达式，匹配连续的汉字
	String chReg = "[\\u4E00-\\u9FA5]+";
	
	/**
	 * Builds initials and full spelling from the non-Chinese parts of the sort key: spaces are
	 * removed and the key is split at runs of Chinese characters. For "ZHANG 张 SAN 三" the parts
	 * are "ZHANG" and "SAN", appending "ZS" to simpleSpell and "ZHANGSAN" to wholeSpell. A null or
	 * empty key leaves the token as created.
	 */
	public SortToken parseSortKey(String sortKey) {
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0) {
			// 以汉字为分隔，取出sortKey中的非汉字部分
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			int length = enStrs.length;
			for (int i = 0; i < length; i++) {
				if(enStrs[i].length() > 0){
					token.simpleSpell += enStrs[i].charAt(0);
					token.wholeSpell += enStrs[i];
				}
			}
		}
		return token;
	}
	
	// 移除广播接收者
	@Override
	public void onDestroy() {

		// Unregistering first means no "ContactsChanged" broadcast can call ContactsChanged after
		// the list below has been set to null.
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver); 
		
		super.onDestroy();
		
		Log.w("内存释放onDestroy","addcontactsActivity");
		
		for(SortModel sortModel:mAllContactsList){
			// A chosen contact's pictures live on in the new tag's member cells.
			if(sortModel.selected.equals("2"))
				continue;
			if(sortModel.headicon != null)
			{
				sortModel.headicon.recycle();
				sortModel.headicon = null;
			}
			if(sortModel.headiconsmall != null)
			{
				sortModel.headiconsmall.recycle();
				sortModel.headiconsmall = null;
			}				
		}
		// Clearing the list frees its remaining references before the list field itself is set to
		// null.
		mAllContactsList.clear();
		mAllContactsList=null;
		
		System.gc();		
	}		
}
