/*
 * Lets the user pick up to a fixed number of people for a video call from the members of the
 * current chat, with a pinyin-sorted list, a letter sidebar and a search box. The contacts are
 * read from the local database into mAllContactsList, sorted with PinyinComparator and shown
 * through chooseVideoCallObjAdapter. Tapping a row or its checkbox toggles the contact and adds or
 * removes its userid in myApp.videocall_receiver_userids, which is where the choice lives; the
 * title bar's right button only finishes with a result code. A local "ContactsChanged" broadcast
 * reloads the list, and onDestroy unregisters it and recycles the decoded head icons.
 */
package org.renvomex.wenote.chat.chatvideocall;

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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.PinyinComparator;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.SortToken;

public class chooseVideoCallObjActivity extends Activity {

	public Context mcontext;

	ListView mListView;
	TextView totalman;

	private List<SortModel> mAllContactsList;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

	private chooseVideoCallObjAdapter adapter;
	private SideBar sideBar;
	private TextView dialog;

	EditText etSearch;// 输入搜索
	ImageView ivClearText;// 清除内容

	private CustomTitleBar titlebar;


	public App myApp;

	/**
	 * Upper bound on myApp.videocall_receiver_userids.size(), checked in checkboxClick before each
	 * add; ids already in that shared list from earlier count toward it.
	 */
	private int maxCahtMemberCount=6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosevideocallobj_layout);
		
		mcontext = this;
		myApp = (App) this.getApplication();
		
		// 自定义App标题、返回按钮、回应按钮控件
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_newfriends);
		titlebar.setTitleText(getString(R.string.selectchatmember));
		titlebar.setRightTextColor(ConstantClassField.PNGreen);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				titlebar.mLeftImageView.setEnabled(false);
				chooseVideoCallObjActivity.this.finish();
			}
			@Override
			public void onRightClickListener() {
				// The selection is not put into the result intent; callers read it from
				// myApp.videocall_receiver_userids, which checkboxClick keeps up to date.
				int chatobjcount=myApp.videocall_receiver_userids.size();
				Log.w("聊天对象人数=",""+chatobjcount+"");
				Intent intent = new Intent();
				setResult(21796,intent);
				chooseVideoCallObjActivity.this.finish();
			}
		});

		// Registered before init and paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(
				mMessageReceiver, new IntentFilter("ContactsChanged"));

		// Must exist before init, because initView calls loadContacts, which appends to this list.
		mAllContactsList = new ArrayList<SortModel>();

		init();
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);
			ContactsChanged();
		}
	};

	/**
	 * Refills the same list object in place, then re-sorts it and refreshes the adapter and the
	 * footer count, so the contacts keep the order initView gives them.
	 */
	private void ContactsChanged() {
		mAllContactsList.clear();
		loadContacts();
		Collections.sort(mAllContactsList, pinyinComparator);
		adapter.notifyDataSetChanged();
		List<SortModel> mList = mAllContactsList;
		settoatlmantext(mList);
	}

	private void init() {
		initView();
		initListener();
		List<SortModel> mList = mAllContactsList;
		settoatlmantext(mList);
	}

	/**
	 * Footer text is the count of the list passed in, so it shows the filtered count while
	 * searching and the full count otherwise.
	 */
	private void settoatlmantext(List<SortModel> mList) {

		String strtotalman = mList.size() + "  " + getString(R.string.lianxiren);
		totalman.setText(strtotalman);

	}

	private void initListener() {

		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the Done action or a hardware Enter key hides the keyboard; returning
				// true consumes the event so nothing else handles it.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
					return true;
				} else {
					return false;
				}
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
			public void afterTextChanged(Editable e) {
				String content = etSearch.getText().toString();
				// The clear icon is only visible while the box has text.
				if ("".equals(content)) {
					ivClearText.setVisibility(View.INVISIBLE);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
				}
				// Any non-empty text is filtered through search; clearing the box puts the full
				// list back in the adapter.
				if (content.length() > 0) {
					List<SortModel> fileterList = search(content);
					adapter.updateListView(fileterList);
					List<SortModel> mList = fileterList;
					settoatlmantext(mList);
				} else {
					adapter.updateListView(mAllContactsList);
					List<SortModel> mList = mAllContactsList;
					settoatlmantext(mList);
				}
				mListView.setSelection(0);// 跳到第一位
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no contact has that letter, and the list
				// then stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				SortModel mContent = (SortModel) adapter.getItem(position);
				Log.w("item被点击了！，位置是-->",position+""+mContent.nickname);
				// The row view's tag is the adapter's ViewHolder, so the row tap updates that
				// holder's checkbox drawable just as a direct checkbox tap does.
				chooseVideoCallObjAdapter.ViewHolder holder = (chooseVideoCallObjAdapter.ViewHolder) view.getTag();
				checkboxClick(mContent, holder.chkbox);
			}
		});

	}

	//点击checkbox
	public void checkboxClick (SortModel contact,View v){
		if (contact.selected.equals("1")) {
			contact.selected = "2";
			v.setBackgroundResource(R.drawable.checkbox_on);
		} else if (contact.selected.equals("2")) {
			contact.selected = "1";
			v.setBackgroundResource(R.drawable.checkbox_off);
		}
		if (contact.selected.equals("2")) {
			if (myApp.videocall_receiver_userids.size() >= maxCahtMemberCount) {
				String title = getString(R.string.notice);
				String msg = String.format(getString(R.string.selectchatmember_maximum),String.valueOf(maxCahtMemberCount));
				displaymsg(title, msg);
				contact.selected = "1";
				v.setBackgroundResource(R.drawable.checkbox_off);
			} else {
				Log.w("添加成员", "");
				myApp.videocall_receiver_userids.add(contact.userid);
			}
		}
		if (contact.selected.equals("1")) {
			Log.w("删除成员", "");
			myApp.videocall_receiver_userids.remove(contact.userid);
		}
	}


	public void displaymsg(String title, String message) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	public void gotothesubactivity(int row) {
	}

	/**
	 * The views are found first so totalman exists for init's footer count; characterParser is set
	 * before loadContacts because get_contact uses it; the list is sorted before the adapter is
	 * built on it.
	 */
	private void initView() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		ivClearText = (ImageView) findViewById(R.id.ivClearText);
		etSearch = (EditText) findViewById(R.id.et_search);
		mListView = (ListView) findViewById(R.id.lv_contacts);
		View footerView = LayoutInflater.from(mcontext).inflate(R.layout.activity_contact_footer, null);
		// Added as non-selectable, so the footer holding the count does not act as a contact row.
		mListView.addFooterView(footerView, null, false);
		totalman = (TextView) footerView.findViewById(R.id.totalman);

		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		loadContacts();

		Collections.sort(mAllContactsList, pinyinComparator);

		adapter = new chooseVideoCallObjAdapter(this,mAllContactsList,mListener);
		mListView.setAdapter(adapter);

	}

	/**
	 * chattype "2" reads members of group objid from wsqunmember, and "3" reads from
	 * wsfuwuhaokefu; in both, only membertype "0" rows are used. Column 1 of each row is the
	 * member's userid, the current user is skipped, and each id is turned into a SortModel by
	 * get_contact.
	 */
	private void loadContacts() {
		try {
			Cursor cur_wsaddressbooks = null;
			if (myApp.usermsglog.chattype.equals("2")) {
				cur_wsaddressbooks = myApp.database.query("wsqunmember",
						null, "qunid=? and membertype=?", new String[]{
								myApp.usermsglog.objid, "0"}, null, null,
						null, null);
			}
			if (myApp.usermsglog.chattype.equals("3")) {
				cur_wsaddressbooks = myApp.database.query("wsfuwuhaokefu",
						null, "fuwuhaoid=? and membertype=?", new String[]{
								myApp.usermsglog.objid, "0"}, null, null,
						null, null);
			}

			while (cur_wsaddressbooks.moveToNext()) {
				String lianxirenuserid = cur_wsaddressbooks.getString(1);
				if (!lianxirenuserid.equals(myApp.UserID)) {
					SortModel mContent = get_contact(lianxirenuserid);
					if (mContent != null) {
						mAllContactsList.add(mContent);
					}
				}
			}
			if (cur_wsaddressbooks != null) {
				cur_wsaddressbooks.close();
			}
		} catch (SQLException e) {
		}

		// For chattype "3", is_kefu decides the extra step: if true, the selected_kehu_userid
		// contact is appended; otherwise the list is replaced by only the selected_kefu_userid
		// contact when that id is set.
		if (myApp.usermsglog.chattype.equals("3")) {
			Boolean kefu = myApp.mainActivity.is_kefu(
					myApp.usermsglog.userid, myApp.usermsglog.objid);
			if (kefu) {
				if (myApp.selected_kehu_userid != null) {
					SortModel mContent = get_contact(myApp.selected_kehu_userid);
					if (mContent != null) {
						mAllContactsList.add(mContent);
					}
				}
			} else {
				if (myApp.selected_kefu_userid != null) {
					mAllContactsList.clear();
					SortModel mContent = get_contact(myApp.selected_kefu_userid);
					if (mContent != null) {
						mAllContactsList.add(mContent);
					}
				}
			}
		}
	}

	/**
	 * Builds one SortModel from the wsuser row with this userid, reading columns by position (0
	 * userid, 5 and 7 icon blobs, 11 nickname, 15 mobile phone). If several rows match, the last
	 * one wins; if none match, null is returned and callers skip it.
	 */
	private SortModel get_contact(String lianxirenuserid) {
		SortModel mContent = null;
		Cursor cur_wsuser = myApp.database.query("wsuser", null, "userid=?",
				new String[]{lianxirenuserid}, null, null, null, null);
		while (cur_wsuser.moveToNext()) {
			String userid = cur_wsuser.getString(0);
			String wsusertongbuid = cur_wsuser.getString(1);
			String customvoiceid = cur_wsuser.getString(2);
			byte[] customvoice = null;
			String headiconid = cur_wsuser.getString(4);
			Bitmap headicon = null;
			String builddate = cur_wsuser.getString(6);
			Bitmap headiconsmall = null;
			// Any exception while reading or decoding the blob is swallowed, so that icon stays
			// null; an empty blob also leaves it null.
			try {
				int length = cur_wsuser.getBlob(7).length;
				byte[] photo = cur_wsuser.getBlob(7);
				if (length != 0 && photo != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(photo,
							0, photo.length);
					headiconsmall = bitmap;
				}
			} catch (Exception e) {
			}
			try {
				int length = cur_wsuser.getBlob(5).length;
				byte[] photo = cur_wsuser.getBlob(5);
				if (length != 0 && photo != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(photo,
							0, photo.length);
					headicon = bitmap;
				}
			} catch (Exception e) {
			}
			String creditlevel = cur_wsuser.getString(8);
			String wshao = cur_wsuser.getString(9);
			String currentcity = cur_wsuser.getString(10);
			String nickname = cur_wsuser.getString(11);
			// An empty or missing nickname is replaced by the user_not_set string before the sort
			// key is built, so sorting and search always have text.
			if (nickname == null || nickname.equals("")) {
				nickname = getString(R.string.user_not_set);
			}
			String xingbie = cur_wsuser.getString(12);
			String userlevel = cur_wsuser.getString(13);
			String areacode = cur_wsuser.getString(14);
			String mobilephone = cur_wsuser.getString(15);

			// sortKey is the nickname's pinyin key ("chu 出 zu 租 che 车 "), so its first letter is
			// the nickname's; parseSortKey takes the initials and full pinyin from it.
			String sortKey = characterParser.getSortKey(nickname);
			mContent = new SortModel(userid, wsusertongbuid,
					customvoiceid, customvoice, headiconid, headicon,
					builddate, headiconsmall, creditlevel, wshao,
					currentcity, nickname, xingbie, userlevel,
					areacode, mobilephone, sortKey);

			String sortLetters = getSortLetterBySortKey(sortKey);
			// The sort key is tried first; getSortLetter on the nickname is used only when the key
			// is null or blank.
			if (sortLetters == null) {
				sortLetters = getSortLetter(nickname);
			}
			mContent.sortLetters = sortLetters;
			mContent.sortToken = parseSortKey(sortKey);

			// Every loaded contact starts unselected ("1"), including one whose id is already in
			// myApp.videocall_receiver_userids.
			mContent.selected="1";
		}
		if (cur_wsuser != null) {
			cur_wsuser.close();
		}
		return mContent;
	}

	/**
	 * Takes the first letter of the name's pinyin in upper case, and gives "#" for anything
	 * outside A–Z or a null name.
	 */
	private String getSortLetter(String name) {
		String letter = "#";
		if (name == null) {
			return letter;
		}
		String pinyin = characterParser.getSelling(name);
		String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			letter = sortString.toUpperCase(Locale.CHINESE);
		}
		return letter;
	}

	/**
	 * Returns null for a null or blank key so the caller can fall back; otherwise the first
	 * non-space character, upper-cased, if it is A–Z, else "#".
	 */
	private String getSortLetterBySortKey(String sortKey) {
		if (sortKey == null) {
			return null;
		}
		if ("".equals(sortKey.trim())) {
			return null;
		}
		String letter = "#";
		String pinyin = sortKey;
		String sortString = pinyin.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			letter = sortString.toUpperCase(Locale.CHINESE);
		}
		return letter;
	}

	/**
	 * Input starting with a digit, '+' or '/' is treated as a number: dashes and spaces are
	 * removed ("138-00 1" becomes "138001") and matched against simpleNumber, while the raw text
	 * is matched against the nickname. Other input is matched case-insensitively against the
	 * nickname, the space-free sort key, and the token's initials and full spelling. Contacts
	 * without a phone or nickname are never returned.
	 */
	private List<SortModel> search(String str) {
		List<SortModel> filterList = new ArrayList<>();
		if (str.matches("^([0-9]|[/+]).*")) {
			String simpleStr = str.replaceAll("\\-|\\s", "");
			for (SortModel sortModel : mAllContactsList) {
				if ((sortModel.mobilephone != null)&& (sortModel.nickname != null)) {
					if ((sortModel.simpleNumber.contains(simpleStr))||(sortModel.nickname.contains(str))) {
						if (!filterList.contains(sortModel)) {
							filterList.add(sortModel);
						}
					}
				}
			}
		} else {
			for (SortModel sortModel : mAllContactsList) {
				if ((sortModel.mobilephone != null)&& (sortModel.nickname != null)) {
					String name = sortModel.nickname.toLowerCase(Locale.CHINESE);
					String key = sortModel.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "");
					String simpleSpell = sortModel.sortToken.simpleSpell.toLowerCase(Locale.CHINESE);
					String wholeSpell = sortModel.sortToken.wholeSpell.toLowerCase(Locale.CHINESE);
					if (name.contains(str.toLowerCase(Locale.CHINESE))
							|| key.contains(str.toLowerCase(Locale.CHINESE))
							|| simpleSpell.contains(str.toLowerCase(Locale.CHINESE))
							|| wholeSpell.contains(str.toLowerCase(Locale.CHINESE))) {
						if (!filterList.contains(sortModel)) {
							filterList.add(sortModel);
						}
					}
				}
			}
		}
		return filterList;
	}

	/**
	 * One or more Chinese characters in the U+4E00–U+9FA5 range; parseSortKey splits on these runs
	 * to keep only the pinyin between them.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";

	/**
	 * For "zhang 张 san 三 ", removing spaces gives "zhang张san三", splitting on the Chinese runs
	 * gives ["zhang", "san"], and the loop appends "zs" to simpleSpell and "zhangsan" to
	 * wholeSpell. Empty pieces are skipped.
	 */
	public SortToken parseSortKey(String sortKey) {
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0) {
			String pinyin = sortKey.replace(" ", "");
			String[] enStrs = pinyin.split(chReg);
			for (int i = 0, length = enStrs.length; i < length; i++) {
				if (enStrs[i].length() > 0) {
					token.simpleSpell += enStrs[i].charAt(0);
					token.wholeSpell += enStrs[i];
				}
			}
		}
		return token;
	}


	/**
	 * Handed to the adapter in initView; a call with a row position and a view runs the same
	 * toggle as a row tap, with that view as the checkbox to redraw.
	 */
	private chooseVideoCallObjAdapter.NewFriendsButtonClickListener mListener = new chooseVideoCallObjAdapter.NewFriendsButtonClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			// 参数 position 和 v 就是我们要的参数
			SortModel mContent = (SortModel) adapter.getItem(position);
			Log.w("按钮被点击了！，位置是-->",position+""+mContent.nickname);
			checkboxClick(mContent, v);
		}
	};


	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);

		super.onDestroy();
		
		Log.w("内存释放onDestroy","chooseVideoCallObjActivity");

		// Decoded head icons are recycled and cleared here, after the receiver is gone, so a later
		// ContactsChanged cannot reload into this list; the list is then set to null.
		for (SortModel mContent : mAllContactsList) {
			if (mContent.headicon != null) {
				mContent.headicon.recycle();
				mContent.headicon = null;
			}
			if (mContent.headiconsmall != null) {
				mContent.headiconsmall.recycle();
				mContent.headiconsmall = null;
			}

		}

		mAllContactsList.clear();
		mAllContactsList = null;

		System.gc();

	}

}
