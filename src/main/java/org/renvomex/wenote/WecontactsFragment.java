/*
 * Builds and shows a contact list: four fixed entry rows followed by contacts read from the local
 * database, sorted with PinyinComparator and bound to ContactsSortAdapter. Contacts come from
 * wsaddressbooks rows of the current user with lianxirentype 0 or 3, each joined to its wsuser
 * row. Typing in the search box swaps the adapter data for a filtered list that also starts with
 * the four fixed rows. A local "ContactsChanged" broadcast rebuilds the list in place. onResume
 * checks a per-user flag and timestamp and may ask the main activity to refresh the address book.
 * Clicks open an activity chosen by row position.
 */
package org.renvomex.wenote;

import android.app.Fragment;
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
import android.view.ViewGroup;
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

import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.ContactsSortAdapter;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.PinyinComparator;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.SortToken;
import org.renvomex.wenote.contacts.biaoqian.biaoqianActivity;
import org.renvomex.wenote.contacts.fuwuhao.fuwuhaoActivity;
import org.renvomex.wenote.contacts.newfriends.newfriendsActivity;
import org.renvomex.wenote.contacts.qunliao.qunliaoActivity;

/**
 * Row positions 0 to 3 are treated as the fixed entries both by the footer count and by
 * gotothesubactivity, so any row that is added or removed has to keep those two in step.
 */
public class WecontactsFragment extends Fragment {
	private View wecontactslayout;
	/**
	 * Registered in onCreateView for the "ContactsChanged" action and unregistered in onDestroy;
	 * the "message" extra is only logged, and any such broadcast reloads the whole list.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			Log.w("receiver", "Got message: " + message);

			ContactsChanged();
		}
	};

	ListView mListView;
	private SideBar sideBar;
	private TextView dialog;
	private ContactsSortAdapter adapter;
	EditText etSearch;
	ImageView ivClearText;
	TextView totalman;

	/** 存放联系人的集合 */
	private List<SortModel> mAllContactsList;
	/** 汉字的正则 */
	String chReg = "[\\u4E00-\\u9FA5]+";

	/** 联系人名称转换为汉语拼音的类 */
	private CharacterParser characterParser;
	/** 根据拼音进行排序的比较器 */
	private PinyinComparator pinyinComparator;

	/**
	 * Set to the host activity in onCreateView and used again in onDestroy, so the receiver is
	 * unregistered from the same LocalBroadcastManager it was registered with.
	 */
	public Context mcontext;
	/**
	 * Shared application state: database, UserID, sm_temp and mainActivity are all read through
	 * this field, and the cast assumes the application class is App.
	 */
	public App myApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment returns this view and the framework attaches
		// it.
		wecontactslayout = inflater.inflate(R.layout.wecontacts_layout,
				container, false);

		mcontext = getActivity();
		myApp = (App) getActivity().getApplication();
		// 注册广播接收器
		LocalBroadcastManager.getInstance(mcontext).registerReceiver(
				mMessageReceiver, new IntentFilter("ContactsChanged"));
		// 实例化存放联系人的集合
		mAllContactsList = new ArrayList<SortModel>();
		// Must run after mAllContactsList is created, since initView's loadContacts appends to it
		// and settoatlmantext reads its size.
		init();
		return wecontactslayout;
	}

	private void ContactsChanged() {
		// loadContacts only appends, so without clearing first the fixed rows and every contact
		// would appear twice.
		mAllContactsList.clear();
		loadContacts();
		adapter.notifyDataSetChanged();
		settoatlmantext(mAllContactsList);
	}

	private void init() {
		// 实例化控件和变量
		initView();
		// 设置事件监听
		initListener();
		// 设置联系人总数
		settoatlmantext(mAllContactsList);
	}

	/**
	 * The count is the list size minus the four fixed rows; for example 4 fixed rows plus 10
	 * contacts gives 14 items and shows "10". search() also puts the four fixed rows first, so the
	 * same subtraction works for filtered lists.
	 */
	private void settoatlmantext(List<SortModel> mList) {
		// 前4项是固定入口，不计入联系人数
		String num = (mList.size() - 4) + "  "
				+ getString(R.string.lianxiren);
		totalman.setText(num);
	}

	// 设置事件监听
	private void initListener() {

		// 输入法完成键隐藏键盘
		etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Consumes the event (returns true) only for Done or Enter, after hiding the keyboard; any
		// other action returns false so default handling still runs.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// event is null when the action comes from the IME rather than a key press, so it
				// is checked before reading its key code.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					//隐藏输入法
					InputMethodManager imm = (InputMethodManager) v.getContext()
							  .getSystemService(Context.INPUT_METHOD_SERVICE);
							  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});


		// 点击搜索框内的删除按钮
		ivClearText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清空搜索框内容
				etSearch.setText("");
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// Runs after every edit: the clear button shows only for non-empty text, non-empty
			// text replaces the adapter data with search() results, and empty text restores the
			// full list; the count and scroll position are reset either way.
			@Override
			public void afterTextChanged(Editable e) {
				// 搜索框为空时隐藏删除按钮
				String content = etSearch.getText().toString();
				if ("".equals(content)) {
					ivClearText.setVisibility(View.INVISIBLE);
				} else {
					ivClearText.setVisibility(View.VISIBLE);
				}
				if (content.length() > 0) {
					// 搜索匹配联系人
					ArrayList<SortModel> fileterList = (ArrayList<SortModel>) search(content);
					// 根据输入框中的值来过滤数据并更新ListView
					adapter.updateListView(fileterList);
					settoatlmantext(fileterList);
				} else {
					// 根据输入框中的值来过滤数据并更新ListView
					adapter.updateListView(mAllContactsList);
					settoatlmantext(mAllContactsList);
				}

				// 滑动到首行
				mListView.setSelection(0);

			}

		});
		// 右侧索引项目的字母表，根据其触摸事件滚动ListView
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});
		// ListView Item点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// The footer is added as not selectable and there is no header, so position is the
				// adapter index of the tapped row.
				SortModel sm = (SortModel) adapter.getItem(position);
				Log.w("item被点击了！，位置是-->", position + sm.nickname);
				// 跳转
				gotothesubactivity(position);
			}

		});
	}

	/**
	 * Positions 0 to 3 open newfriendsActivity, qunliaoActivity, biaoqianActivity and
	 * fuwuhaoActivity; 4 and above open DetailinfoActivity. The "userdata" extra is always an
	 * empty string, and the contact is handed over through myApp.sm_temp.
	 */
	public void gotothesubactivity(int row) {
		if (row == 0) {
			Intent it = new Intent();
			it.putExtra("userdata", "");
			it.setClass(getActivity(), newfriendsActivity.class);
			startActivity(it);
		}
		if (row == 1) {
			Intent it = new Intent();
			it.putExtra("userdata", "");
			it.setClass(getActivity(), qunliaoActivity.class);
			startActivity(it);
		}
		if (row == 2) {
			Intent it = new Intent();
			it.putExtra("userdata", "");
			it.setClass(getActivity(), biaoqianActivity.class);
			startActivity(it);
		}
		if (row == 3) {
			Intent it = new Intent();
			it.putExtra("userdata", "");
			it.setClass(getActivity(), fuwuhaoActivity.class);
			startActivity(it);
		}
		if (row >= 4) {
			// Read from the adapter, so in a filtered view this is the row as currently shown, not
			// the row at that index of mAllContactsList.
			myApp.sm_temp = (SortModel) adapter.getItem(row);
			Intent it = new Intent();
			it.putExtra("userdata", "");
			it.setClass(getActivity(), DetailinfoActivity.class);
			startActivity(it);
		}
	}

	// 实例化控件和变量
	private void initView() {
		// 初始化SideBar
		sideBar = (SideBar) wecontactslayout.findViewById(R.id.sidrbar);
		// 初始化索引字母提示框
		dialog = (TextView) wecontactslayout.findViewById(R.id.dialog);
		// 设置SideBar的字母提示框
		sideBar.setTextView(dialog);
		// 初始化搜索框
		ivClearText = (ImageView) wecontactslayout.findViewById(R.id.ivClearText);
		etSearch = (EditText) wecontactslayout.findViewById(R.id.et_search);
		// 初始化list
		mListView = (ListView) wecontactslayout.findViewById(R.id.lv_contacts);

		View footerView = LayoutInflater.from(mcontext).inflate(R.layout.activity_contact_footer, null);
		// isSelectable is false so taps on the footer never reach onItemClick and cannot be read
		// as a contact row.
		mListView.addFooterView(footerView, null, false);
		// totalman lives in the footer, so it is looked up on footerView rather than on the
		// fragment layout.
		totalman = (TextView) footerView.findViewById(R.id.totalman);



		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		// The parser and comparator must exist before loadContacts, which uses both.
		pinyinComparator = new PinyinComparator();
		// 初始化mAllContactsList
		loadContacts();

		adapter = new ContactsSortAdapter(getActivity(), mAllContactsList);
		adapter.wecontactsFragment = this;
		mListView.setAdapter(adapter);

	}

	/**
	 * Appends four fixed rows with sort letter " " and an empty-key token. Then, for each matching
	 * address book row, it queries wsuser by that contact's userid and appends one SortModel per
	 * user row, and finally sorts. Columns are read by index, so the code depends on the table
	 * column order. The large and small head icons are left null here. An SQLException is
	 * swallowed, so the list may hold only the rows read before the failure.
	 */
	private void loadContacts() {
		// 将通讯录数据填充进List
		Bitmap headiconsmall;
		// An empty key makes parseSortKey return the token untouched, because its loop is skipped.
		String uid = "";
		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_newfriendmsg);
		SortModel sm = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, getString(R.string.newfriendmsg), null,
				null, null, null, uid);
		sm.sortLetters = " ";
		sm.sortToken = parseSortKey(uid);
		mAllContactsList.add(sm);

		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_chatroom);
		SortModel sm1 = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, getString(R.string.qunliao), null,
				null, null, null, uid);
		sm1.sortLetters = " ";
		sm1.sortToken = parseSortKey(uid);
		mAllContactsList.add(sm1);

		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_label);
		SortModel sm2 = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, getString(R.string.biaoqian), null,
				null, null, null, uid);
		sm2.sortLetters = " ";
		sm2.sortToken = parseSortKey(uid);
		mAllContactsList.add(sm2);

		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_servicebrand);
		SortModel sm3 = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, getString(R.string.fuwuhao), null,
				null, null, null, uid);
		sm3.sortLetters = " ";
		sm3.sortToken = parseSortKey(uid);
		mAllContactsList.add(sm3);

		try {
			// Selection matches the current user and contact types "0" or "3"; address book column
			// 1 is the contact userid, 3 the type and 4 the remark name.
			Cursor cur_wsaddressbooks = myApp.database.query("wsaddressbooks", null,
					"userid=? and (lianxirentype=? or lianxirentype=?)",
					new String[] { myApp.UserID, "0", "3" }, null, null, null,
					null);
			while (cur_wsaddressbooks.moveToNext()) {
				String lianxirenuserid = cur_wsaddressbooks.getString(1);// 联系人userid
				String lianxirentype = cur_wsaddressbooks.getString(3);// 联系人类型
				String beizhu = cur_wsaddressbooks.getString(4);// 备注名称

				Cursor cur_wsuser = myApp.database.query("wsuser", null,
						"userid=?", new String[] { lianxirenuserid }, null,
						null, null, null);
				while (cur_wsuser.moveToNext()) {
					String userid = cur_wsuser.getString(0);
					String wsusertongbuid = cur_wsuser.getString(1);
					String customvoiceid = cur_wsuser.getString(2);

					// 自定义表情
					byte[] customvoice = null;

					String headiconid = cur_wsuser.getString(4);
					// 头像大图
					Bitmap headicon = null;

					String builddate = cur_wsuser.getString(6);
					// 头像小图
					headiconsmall = null;
					String creditlevel = cur_wsuser.getString(8);
					String wshao = cur_wsuser.getString(9);
					String currentcity = cur_wsuser.getString(10);
					String nickname = cur_wsuser.getString(11);
					// A null or empty nickname is replaced with the user_not_set string, so
					// sorting and search always get a non-null name for contact rows.
					if (nickname == null || nickname.equals(""))
						nickname = getString(R.string.user_not_set);
					String xingbie = cur_wsuser.getString(12);
					String userlevel = cur_wsuser.getString(13);
					String areacode = cur_wsuser.getString(14);
					String mobilephone = cur_wsuser.getString(15);

					// uid is reused here as the nickname's sort key and passed as the last
					// constructor argument.
					uid = characterParser.getSortKey(nickname);
					SortModel sm4 = new SortModel(userid, wsusertongbuid,
							customvoiceid, customvoice, headiconid,
							headicon, builddate, headiconsmall,
							creditlevel, wshao, currentcity, nickname,
							xingbie, userlevel, areacode, mobilephone, uid);
					// uid is the nickname's pinyin key, which gives the letter and the pinyin that
					// the search matches; a blank key takes the letter from the nickname.
					String sortLetter = getSortLetterBySortKey(uid);
					if (sortLetter == null) {
						sortLetter = getSortLetter(nickname);
					}
					sm4.sortLetters = sortLetter;
					sm4.sortToken = parseSortKey(uid);

					sm4.lianxirentype = lianxirentype;
					sm4.beizhu = beizhu;
					mAllContactsList.add(sm4);

				}
				// The inner cursor is closed after each address book row, so one wsuser cursor is
				// open at a time.
				if (cur_wsuser != null) {
					cur_wsuser.close();
				}
			}
			if (cur_wsaddressbooks != null) {
				cur_wsaddressbooks.close();
			}
		} catch (SQLException e) {
		}
		// 根据a-z进行排序源数据
		Collections.sort(mAllContactsList, pinyinComparator);

	}

	/**
	 * Returns the upper-cased first character of characterParser.getSelling(nickname), or "#" when
	 * the nickname is null or that character is not A-Z; for example "Zhang" gives "Z" and "123"
	 * gives "#".
	 */
	private String getSortLetter(String nickname) {
		String sortLetter = "#";
		if (nickname != null) {
			String pinyin = characterParser.getSelling(nickname);
			String sortString = pinyin.substring(0, 1).toUpperCase(
					Locale.CHINESE);

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortLetter = sortString.toUpperCase(Locale.CHINESE);
			}
		}
		return sortLetter;
	}

	/**
	 * Returns null for a null or blank key, which tells loadContacts to fall back to
	 * getSortLetter; otherwise the first character of the trimmed key, upper-cased, or "#" if it
	 * is not A-Z. For example " li si" gives "L" and "3abc" gives "#".
	 */
	private String getSortLetterBySortKey(String sortKey) {
		String sortLetter = null;
		if (sortKey != null && !"".equals(sortKey.trim())) {
			sortLetter = sortKey.trim().substring(0, 1)
					.toUpperCase(Locale.CHINESE);
			// 正则表达式，判断首字母是否是英文字母
			if (sortLetter.matches("[A-Z]")) {
				sortLetter = sortLetter.toUpperCase(Locale.CHINESE);
			} else {
				sortLetter = "#";
			}
		}
		return sortLetter;
	}

	/**
	 * Builds a new list that starts with the same four fixed rows and then adds matching contacts.
	 * Only models with non-null mobilephone and nickname are tested, and the result is sorted with
	 * the same comparator as the full list.
	 */
	private List<SortModel> search(String str) {

		List<SortModel> filterList = new ArrayList<SortModel>();
		Bitmap headiconsmall;
		String uid = "";
		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_newfriendmsg);
		SortModel sm = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, this.getString(R.string.newfriendmsg), null,
				null, null, null, uid);
		sm.sortLetters = " ";
		sm.sortToken = parseSortKey(uid);
		filterList.add(sm);

		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_chatroom);
		SortModel sm1 = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, this.getString(R.string.qunliao), null,
				null, null, null, uid);
		sm1.sortLetters = " ";
		sm1.sortToken = parseSortKey(uid);
		filterList.add(sm1);

		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_label);
		SortModel sm2 = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, this.getString(R.string.biaoqian), null,
				null, null, null, uid);
		sm2.sortLetters = " ";
		sm2.sortToken = parseSortKey(uid);
		filterList.add(sm2);

		headiconsmall = BitmapFactory.decodeResource(getResources(),
				R.drawable.contact_servicebrand);
		SortModel sm3 = new SortModel(null, null, null, null, null, null, null,
				headiconsmall, null, null, null, this.getString(R.string.fuwuhao), null,
				null, null, null, uid);
		sm3.sortLetters = " ";
		sm3.sortToken = parseSortKey(uid);
		filterList.add(sm3);

		// 正则表达式，判断首字母是否是数字
		if (str.matches("^([0-9]|[/+]).*")) {
			String substringWithoutDash = str.replaceAll("\\-|\\s", "");
			// 过滤出含有指定内容的数据
			for (SortModel mainSortModel : mAllContactsList) {
				if (mainSortModel.mobilephone != null //
						&& mainSortModel.nickname != null //
						&& (mainSortModel.simpleNumber
								.contains(substringWithoutDash) || mainSortModel.nickname
								.contains(str))) {
					// Skips a model already in the result, so each contact is added at most once.
					if (!filterList.contains(mainSortModel)) {
						filterList.add(mainSortModel);
					}
				}
			}
		} else {
			// 过滤出含有指定内容的数据
			for (SortModel mainSortModel : mAllContactsList) {
				// Case-insensitive substring match against the nickname, the sort key with spaces
				// removed, or the token's initials or full spelling; for example "zs" matches a
				// contact whose simpleSpell is "zs".
				if (mainSortModel.mobilephone != null //
						&& mainSortModel.nickname != null //
						&& (mainSortModel.nickname.toLowerCase(Locale.CHINESE)
								.contains(str.toLowerCase(Locale.CHINESE)) //
								|| mainSortModel.sortKey
										.toLowerCase(Locale.CHINESE)
										.replace(" ", "")
										.contains(
												str.toLowerCase(Locale.CHINESE)) //
								|| mainSortModel.sortToken.simpleSpell
										.toLowerCase(Locale.CHINESE).contains(
												str.toLowerCase(Locale.CHINESE)) //
								|| mainSortModel.sortToken.wholeSpell
										.toLowerCase(Locale.CHINESE).contains(
												str.toLowerCase(Locale.CHINESE)))) {
					if (!filterList.contains(mainSortModel)) {
						filterList.add(mainSortModel);
					}
				}
			}

		}
		// 根据a-z进行排序
		Collections.sort(filterList, pinyinComparator);
		return filterList;
	}

	/**
	 * 解析sortkey
	 * 
	 * @param sortKey
	 * @return
	 */
	public SortToken parseSortKey(String sortKey) {
		// Removes spaces, splits on runs of Chinese characters and, for each non-empty piece,
		// appends its first character to simpleSpell and the whole piece to wholeSpell. For
		// example "zhang 张 san 三" becomes "zhang张san三", the pieces are "zhang" and "san", and the
		// token gets "zs" and "zhangsan". A null or empty key returns the token as constructed.
		SortToken token = new SortToken();
		if (sortKey != null && sortKey.length() > 0) {
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			for (String e : enStrs) {
				if (e.length() > 0) {
					token.simpleSpell += e.charAt(0);
					token.wholeSpell += e;
				}
			}
		}
		return token;
	}

	@Override
	public void onDestroy() {
		// Unregisters first so a late broadcast cannot call ContactsChanged on the list that is
		// about to be cleared and set to null.
		LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
		Log.w("内存释放onDestroy", "WecontactsFragment");
		// 内存回收
		for (SortModel sm : mAllContactsList) {
			if (sm.headicon != null) {
				sm.headicon.recycle();
				sm.headicon = null;
			}
			if (sm.headiconsmall != null) {
				sm.headiconsmall.recycle();
				sm.headiconsmall = null;
			}
		}
		mAllContactsList.clear();
		mAllContactsList = null;
		System.gc();
	}

	@Override
	public void onResume() {
		Log.w("WecontactsFragment", "onResume");
		super.onResume();
		// 加载加载用户数据标记是否需要加载云端数据
		String addressbooks = "";
		String date = "";
		boolean isneedloaduserdata = false;
		Cursor cur = null;
		try {
			cur = myApp.database.query("wsloaduserdata", null, "userid=?",
					new String[] { myApp.UserID }, null, null, null, null);
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				addressbooks = cur.getString(1);// 通讯录等数据标记0更新，清空1 不需要
				date = cur.getString(2);// 通讯录等数据更新日期
			}
		} catch (SQLException e) {
		}
		if (cur != null) {
			cur.close();
		}
		// The non-short-circuit | evaluates both checks, which gives the same result here because
		// equals has no side effect. A non-numeric date makes Long.parseLong throw.
		if (!(addressbooks.equals("") | (date.equals("")))) {
			long jiange = (System.currentTimeMillis() / 1000)
					- Long.parseLong(date);
			// 2592000 is 30 days in seconds (30 × 24 × 3600).
			long zhouqi = 2592000;// 默认1个月

			if (jiange > zhouqi | addressbooks.equals("0"))
				isneedloaduserdata = true;
		}
		if (isneedloaduserdata == true) {
			Log.w("WecontactsFragment", "isneedloaduserdata");
			// 更新通讯录
			myApp.mainActivity.loaduserdata_addressbooks();
		}
	}



	/**
	 * Decodes the small head icon from blob column 7 of the user's wsuser row. If several rows
	 * match, the last one that decodes wins; null is returned when nothing matches, the blob is
	 * empty or null, or decoding throws.
	 */
	public Bitmap get_wsuser_headiconsmall(String userid) {
		Cursor stmt = null;
		Bitmap headiconsmall = null;
		try {
			stmt = myApp.database.query("wsuser", null, "userid=?",
					new String[] { userid }, null, null, null, null);
			while (stmt.moveToNext()) {
				// 头像小图
				try {
					// A NULL column makes getBlob return null, so .length throws here; the inner
					// catch turns that into "no icon" and the loop goes on.
					int headiconsmallsize = stmt.getBlob(7).length;
					byte[] headiconsmallbytearray = null;
					headiconsmallbytearray = stmt.getBlob(7);
					if (headiconsmallsize != 0 && headiconsmallbytearray != null) {
						headiconsmall = BitmapFactory.decodeByteArray(
								headiconsmallbytearray, 0,
								headiconsmallbytearray.length);
					}
				} catch (Exception e) {
				}
			}
		} catch (SQLException e) {
		}
		if (stmt != null) {
			stmt.close();
		}
		return headiconsmall;
	}

}
