/*
 * Lists the fuwuhao entries tied to the signed-in user, read from the local SQLite tables
 * wsuserfuwuhao, wsfuwuhao and wsfuwuhaokefu, sorted by pinyin and filtered through a search box
 * and a letter side bar. onCreate finds the views, registers two local broadcast receivers and
 * calls init, which builds fuwuhaoAdapter over mfuwuhaoList. read_userfuwuhao_data refills that
 * same list object in place whenever data is reloaded, on resume or on a "UserFuwuhaoChanged"
 * broadcast. onResume also checks a timestamp in wsloaduserdata and may call
 * myApp.mainActivity.loaduserdata_fuwuhao. Tapping a row or a menu item opens
 * new_userfuwuhaoActivity or add_fuwuhaoActivity, and a chosen row is passed through
 * myApp.userfuwuhao.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortToken;

public class fuwuhaoActivity extends Activity implements JFActionSheetMenu.OnActionSheetItemClickListener
{
    /**
     * A new menu is built on every showMenu call. Its tag is read back in the click callbacks to
     * tell which menu fired.
     */
    private JFActionSheetMenu menu = null;

    public App myApp;
    public Context mcontext;

    public Button newfuwuhaobutton,addfuwuhaobutton;
    public LinearLayout fuwuhao,nofuwuhao;
    public TextView nofuwuhaotitle;

    private CharacterParser characterParser;
    private List<SortUserFuWuHao> mfuwuhaoList;
    private fwhPinyinComparator pinyinComparator;

    private fuwuhaoAdapter adapter;
    private ListView mListView;
    private SideBar sideBar;
    private TextView dialog;
    EditText etSearch;
    ImageView ivClearText;

    private CustomTitleBar titlebar;
    TextView totalman;

    /**
     * Closes this screen when a local broadcast with action "FinishActivity" arrives; the
     * "message" extra is only logged. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            finish();
        }
    };
    /**
     * Disables the title bar's left image, the same way the left title-bar click does, and then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        titlebar.mLeftImageView.setEnabled(false);
        finish();
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao);
        mcontext = this;

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_fuwuhao);
        // A left click behaves like onBackPressed. A right click opens the action sheet with tag
        // "1", whose two items are handled in onItemClick.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
                showMenu(8,false,"1");//actionsheet菜单
            }
        });

        fuwuhao = (LinearLayout)findViewById(R.id.fuwuhao);
        nofuwuhao = (LinearLayout)findViewById(R.id.nofuwuhao);

        nofuwuhaotitle = (TextView)findViewById(R.id.nofuwuhaotitle);nofuwuhaotitle.getPaint().setFakeBoldText(true);

        newfuwuhaobutton = (Button)findViewById(R.id.newfuwuhaobutton);
        newfuwuhaobutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("新建服务号按钮被点击了", "新建服务号");
                createnewfuwuhao();
            }
        });
        addfuwuhaobutton = (Button)findViewById(R.id.addfuwuhaobutton);
        addfuwuhaobutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("添加服务号按钮被点击了","添加服务号");
                addfuwuhao();
            }
        });

        // myApp must be set before init, because read_userfuwuhao_data queries myApp.database with
        // myApp.UserID.
        myApp = (App)this.getApplication();
        mListView = (ListView) findViewById(R.id.list_fuwuhao);
        // mfuwuhaoList is created here and never reassigned. The adapter built in initView is
        // given this object, and later reloads clear and refill it.
        mfuwuhaoList = new ArrayList<SortUserFuWuHao>();
        // mMessageReceiver is a field initializer, so it already exists here even though it is
        // declared further down. Each registration is paired with an unregister in onDestroy.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
                new IntentFilter("UserFuwuhaoChanged"));
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,
                new IntentFilter("FinishActivity"));

        // init must run after the title bar and both layouts are found, because the first data
        // load toggles their visibility.
        init();
    }
    /**
     * Refills the list in place, tells the adapter its data changed and redraws the footer count.
     */
    private void ContactsChanged(){

        mfuwuhaoList.clear();
        read_userfuwuhao_data();
        adapter.notifyDataSetChanged();
        settoatlmantext(mfuwuhaoList);
    }
    /**
     * Rereads the list each time the screen comes to the foreground and hands it to the adapter.
     * It then decides whether the data should be fetched again through myApp.mainActivity.
     */
    @Override
    public void onResume() {
        Log.w("qunliaoActivity", "onResume");
        super.onResume();
        read_userfuwuhao_data();

        adapter.updateListView(mfuwuhaoList);

        String addressbooksfuwhao = "";
        String datefuwhao = "";
        boolean isneedloaduserdata = false;
        Cursor cur = null;
        // Only the first wsloaduserdata row for the user is read. Column 7 holds a value and
        // column 8 holds a time in seconds, compared below against currentTimeMillis / 1000. An
        // SQLException is swallowed and leaves both strings empty, which skips the reload check.
        try {
            cur = myApp.database.query("wsloaduserdata", null,
                    "userid=?",
                    new String[]{myApp.UserID},
                    null, null, null,null);
            if (cur.getCount() != 0) {
                cur.moveToFirst();
                addressbooksfuwhao=cur.getString(7);
                datefuwhao=cur.getString(8);
            }
        }catch (SQLException e) {}
        if(cur != null){
            cur.close();
        }
        // Both strings must be non-empty. A reload is needed when the stored time is more than 30
        // days (2,592,000 seconds) old, or when the first value is "0". For example, a time stored
        // 2,600,000 seconds ago gives jiange 2,600,000, which is greater than zhouqi, so
        // isneedloaduserdata becomes true.
        if(!addressbooksfuwhao.equals("") & !datefuwhao.equals("")) {
            long jiange = System.currentTimeMillis() / 1000 - Long.parseLong(datefuwhao);
            long zhouqi = 60 * 60 * 24 * 30;
            if (jiange > zhouqi | addressbooksfuwhao.equals("0")) {
                isneedloaduserdata = true;
            }
        }
        if(isneedloaduserdata){
            Log.w("WecontactsFragment", "isneedloaduserdata");
            myApp.mainActivity.loaduserdata_fuwuhao();
        }
    }
    // handler for received Intents for the "UserFuwuhaoChanged" event
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            // Rebuilds the list from the database whenever a "UserFuwuhaoChanged" local broadcast
            // arrives; the "message" extra is only logged.
            ContactsChanged();
        }
    };
    /**
     * Opens new_userfuwuhaoActivity in create mode: "is_new_userfuwuhao" is "YES" and
     * myApp.userfuwuhao is not touched. gotothesubactivity, by contrast, sets myApp.userfuwuhao
     * and passes "NO".
     */
    public void createnewfuwuhao() {
        Log.w("新建服务号按钮被点击了", "新建服务号");
        Intent intent = new Intent();
        intent.putExtra("is_new_userfuwuhao", "YES");
        intent.setClass(this, new_userfuwuhaoActivity.class);
        startActivity(intent);
    }
    /**
     * Opens add_fuwuhaoActivity with the extra "userdata" set to "YES".
     */
    public void addfuwuhao() {
        Log.w("添加服务号按钮被点击了","添加服务号");
        Intent intent = new Intent();
        intent.putExtra("userdata","YES");
        intent.setClass(this, add_fuwuhaoActivity.class);
        startActivity(intent);
    }
    /**
     * Builds and shows a fresh action sheet. With tag "1" it holds two items, the create label at
     * index 0 and the add label at index 1, which is the order onItemClick relies on. Items are
     * blue unless isCuston is true, in which case red replaces the blue set just before.
     */
    public void showMenu(int style,boolean isCuston,String tag) {
        menu = null;
        menu = new JFActionSheetMenu(this, style);
        menu.setUseCustonStyle(isCuston);
        menu.setTitleBg(R.drawable.as_other_bt_bg);
        menu.setItemBg(R.drawable.btn_style_one_normal);
        menu.setCancelBg(R.drawable.as_cancel_bt_bg);
        menu.setItemsTextClolor(ConstantClassField.PNBlue);
        if (isCuston)
            menu.setItemsTextClolor(Color.RED);
        menu.setCancelButtonTextAndColor(getString(R.string.cancel), ConstantClassField.PNBlue);
        if (style >= 0) {
            if (tag.equals("1")) {
            }
        }
        if (tag.equals("1")) {
            menu.addItems(getString(R.string.newfuwuhaobutton), getString(R.string.addfuwuhaobutton));
        }
        menu.setItemClickListener(this);
        menu.setCancelableOnTouchMenuOutside(true);
        // The tag is stored on the menu so the shared callbacks can tell which menu they came
        // from.
        menu.tag = tag;
        menu.showMenu();
    }
    /**
     * For a tag "1" menu, index 0 creates a new entry and index 1 adds one. Other tags and indexes
     * do nothing.
     */
    @Override
    public void onItemClick(JFActionSheetMenu actionSheetMenu, View v, int itemPosition) {
        if (actionSheetMenu.tag.equals("1")) {
            if (itemPosition == 0) {
                Log.w("创建服务号", getString(R.string.newfuwuhaobutton));
                createnewfuwuhao();
            }
            if (itemPosition == 1) {
                Log.w("添加服务号", getString(R.string.addfuwuhaobutton));
                addfuwuhao();
            }
        }
    }
    /**
     * For a tag "1" menu, cancel only logs and changes no state.
     */
    @Override
    public void onCanceClick(JFActionSheetMenu actionSheetMenu, View v) {
        if (actionSheetMenu.tag.equals("1")) {
            Log.w("取消", "点击了取消按钮");
        }
    }
    /**
     * Views and the adapter come first, then listeners, then the footer count, because
     * settoatlmantext writes to the footer TextView created in initView.
     */
    private void init() {
        initView();
        initListener();

        settoatlmantext(mfuwuhaoList);
    }
    private void initView() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);

        ivClearText = (ImageView)findViewById(R.id.ivClearText);
        etSearch = (EditText)findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.list_fuwuhao);

        // The footer shows the entry count. Adding it as non-selectable keeps taps on it away from
        // the item click listener, so the positions that listener gets map to adapter items.
        View footerView = LayoutInflater.from(mcontext).inflate(R.layout.activity_contact_footer,null);
        mListView.addFooterView(footerView, null, false);
        totalman = (TextView)footerView.findViewById(R.id.totalman);

        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        // The parser and comparator must exist before read_userfuwuhao_data, which builds sort
        // keys with the parser and sorts with the comparator.
        pinyinComparator = new fwhPinyinComparator();

        read_userfuwuhao_data();
        // The adapter is given the list only after the first load, along with a back-reference to
        // this activity.
        adapter = new fuwuhaoAdapter(this, mfuwuhaoList);
        adapter.mfuwuhaoActivity = this;
        mListView.setAdapter(adapter);
    }
    private void initListener() {
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Done on the soft keyboard, or a hardware Enter, hides the keyboard and consumes the
        // event by returning true. Other actions return false so the default handling runs.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // 先隐藏键盘
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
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
        // 根据输入框输入值的改变来过滤搜索
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                // Runs after each edit. The clear icon shows only while the box has text. A
                // non-empty query swaps in a fresh filtered list from search, an empty one
                // restores the full list, and the footer count follows whichever list is shown.
                // The list then scrolls back to its first row.
                String content = etSearch.getText().toString();
                if ("".equals(content)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                if (content.length() > 0) {
                    // The cast holds because search always builds an ArrayList.
                    ArrayList<SortUserFuWuHao> fileterList = (ArrayList<SortUserFuWuHao>) search(content);
                    adapter.updateListView(fileterList);
                    settoatlmantext(fileterList);
                } else {
                    adapter.updateListView(mfuwuhaoList);
                    settoatlmantext(mfuwuhaoList);
                }
                mListView.setSelection(0);
            }
        });

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no row starts with the touched letter; the
                // list then stays where it is.
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position comes straight from the ListView. With no header views it indexes the
                // adapter the same way, which gotothesubactivity relies on.
                SortUserFuWuHao suf = (SortUserFuWuHao)adapter.getItem(position);
                Log.w("item被点击了！，位置是-->", "" + position + suf.fuwuhao.fuwuhaoname);
                gotothesubactivity(position);
            }
        });
    }
    public void gotothesubactivity(int row){
        // The selected row is handed over through the shared App object rather than the Intent.
        // The "NO" extra tells new_userfuwuhaoActivity that the entry already exists.
        myApp.userfuwuhao = (SortUserFuWuHao)adapter.getItem(row);
        Intent intent = new Intent();
        intent.putExtra("is_new_userfuwuhao", "NO");
        intent.setClass(this, new_userfuwuhaoActivity.class);
        startActivity(intent);
    }
    //将数量显示到底部栏
    private void settoatlmantext(List<SortUserFuWuHao> mList) {
        // The footer text is the count, two spaces and the fuwuhaonum string; a filtered list of 3
        // gives "3  " followed by that label.
        String num = "" + mList.size() + "  " + getString(R.string.fuwuhaonum);
        totalman.setText(num);
    }

    /**
     * Rebuilds mfuwuhaoList from the database in place. Before the list is emptied, every bitmap
     * held by the current entries is recycled and nulled and their kefu lists are cleared. Entries
     * loaded below leave all these bitmap fields null; get_wsfuwuhao_headiconsmall decodes column
     * 5 of wsfuwuhao separately.
     */
    public void read_userfuwuhao_data(){
        for(SortUserFuWuHao mSortUserFuWuHao : mfuwuhaoList) {
            if (mSortUserFuWuHao.fuwuhao.headicon !=null) {
                mSortUserFuWuHao.fuwuhao.headicon.recycle();
                mSortUserFuWuHao.fuwuhao.headicon = null;
            }
            if (mSortUserFuWuHao.fuwuhao.headiconsmall !=null) {
                mSortUserFuWuHao.fuwuhao.headiconsmall.recycle();
                mSortUserFuWuHao.fuwuhao.headiconsmall = null;
            }
            if (mSortUserFuWuHao.fuwuhao.zhuguanid1 !=null) {
                mSortUserFuWuHao.fuwuhao.zhuguanid1.recycle();
                mSortUserFuWuHao.fuwuhao.zhuguanid1 = null;
            }
            if (mSortUserFuWuHao.fuwuhao.zhuguanid2 !=null) {
                mSortUserFuWuHao.fuwuhao.zhuguanid2.recycle();
                mSortUserFuWuHao.fuwuhao.zhuguanid2 = null;
            }
            if (mSortUserFuWuHao.fuwuhao.dwcodepic !=null) {
                mSortUserFuWuHao.fuwuhao.dwcodepic.recycle();
                mSortUserFuWuHao.fuwuhao.dwcodepic = null;
            }
            if (mSortUserFuWuHao.fuwuhao.zhizhaopic !=null) {
                mSortUserFuWuHao.fuwuhao.zhizhaopic.recycle();
                mSortUserFuWuHao.fuwuhao.zhizhaopic = null;
            }
            mSortUserFuWuHao.fuwuhaokefus.clear();
        }
        mfuwuhaoList.clear();
        // num counts wsuserfuwuhao rows for the user, including rows with no matching wsfuwuhao
        // record. It can therefore be non-zero while the list stays empty.
        int num = 0;
        Cursor cur = null;
        try {
            cur = myApp.database.query("wsuserfuwuhao", null,
                    "userid=?",
                    new String[]{myApp.UserID},
                    null, null, null,null);
            // Every column is read by a fixed index, so these positions must match the table
            // layouts. Adding or reordering a column shifts every later getString.
            while (cur.moveToNext()) {
                UserFuWuHao userfuwuhao = new UserFuWuHao();
                userfuwuhao.fuwuhaokefus = new ArrayList<FuWuHaoKeFu>();
                num = num + 1;
                userfuwuhao.userid = cur.getString(0);
                userfuwuhao.fuwuhaoid = cur.getString(1);//服务号
                userfuwuhao.messagesw = cur.getString(2);//消息开关
                userfuwuhao.zhidingsw = cur.getString(3);//置顶开关
                userfuwuhao.locationsw = cur.getString(4);//定位开关
                userfuwuhao.kefuid = cur.getString(5);//用户客服号
                userfuwuhao.isfwhinfoupdate = cur.getString(6);//服务号信息是否更新
                userfuwuhao.beizhu = cur.getString(7);//服务号备注
                userfuwuhao.builddate = cur.getString(8);//建立关系日期
                Cursor cur_fwh = null;
                try {
                    // Only the first matching wsfuwuhao row is used. Columns 4, 5 and 28 to 31 are
                    // skipped, and their bitmap fields are set to null. If no row matches,
                    // userfuwuhao.fuwuhao is not assigned here, and the null check below decides
                    // whether the user row is listed.
                    cur_fwh = myApp.database.query("wsfuwuhao", null,
                            "fuwuhaoid=?",
                            new String[]{userfuwuhao.fuwuhaoid},
                            null, null, null,null);
                    if (cur_fwh.moveToNext()) {
                        FuWuHao fuwuhao = new FuWuHao();
                        fuwuhao.fuwuhaoid = cur_fwh.getString(0);
                        fuwuhao.fuwuhaoname = cur_fwh.getString(1);
                        fuwuhao.fuwuhaoowner = cur_fwh.getString(2);
                        fuwuhao.fuwuhaogonggao = cur_fwh.getString(3);
                        fuwuhao.headicon = null;
                        fuwuhao.headiconsmall = null;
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
                        fuwuhao.menu37 = cur_fwh.getString(70);
                        fuwuhao.menu38 = cur_fwh.getString(71);
                        fuwuhao.menu39 = cur_fwh.getString(72);
                        fuwuhao.longitude = cur_fwh.getString(73);
                        fuwuhao.latitude = cur_fwh.getString(74);
                        fuwuhao.currentcity = cur_fwh.getString(75);
                        fuwuhao.renzhengdw = cur_fwh.getString(76);
                        fuwuhao.renzhengren = cur_fwh.getString(77);
                        fuwuhao.tongyixieyi = cur_fwh.getString(78);
                        fuwuhao.kefuqunid = cur_fwh.getString(79);

                        userfuwuhao.fuwuhao = fuwuhao;

                    }
                }catch (SQLException e) {}
                if(cur_fwh != null){
                    cur_fwh.close();
                }
                if(userfuwuhao.fuwuhao != null){
                    Cursor cur_kefu = null;
                    try {
                        // Every wsfuwuhaokefu row with the same fuwuhaoid is appended to the fresh
                        // fuwuhaokefus list, in query order.
                        cur_kefu = myApp.database.query("wsfuwuhaokefu", null,
                                "fuwuhaoid=?",
                                new String[]{userfuwuhao.fuwuhaoid},
                                null, null, null,null);
                        while (cur_kefu.moveToNext()) {
                            FuWuHaoKeFu fuwuhaokefu = new FuWuHaoKeFu();
                            fuwuhaokefu.fuwuhaoid = cur_kefu.getString(0);
                            fuwuhaokefu.userid = cur_kefu.getString(1);
                            fuwuhaokefu.membertype = cur_kefu.getString(2);
                            fuwuhaokefu.builddate  = cur_kefu.getString(3);

                            userfuwuhao.fuwuhaokefus.add(fuwuhaokefu);
                        }
                    }catch (SQLException e) {}
                    if(cur_kefu != null){
                        cur_kefu.close();
                    }

                    // sortKey is the pinyin key of fuwuhaoname ("chu 出 zu 租 che 车 "), so its first
                    // letter is the name's; parseSortKey takes the initials and full pinyin.
                    String sortKey = characterParser.getSortKey(userfuwuhao.fuwuhao.fuwuhaoname);
                    SortUserFuWuHao mSortUserFuWuHao = new SortUserFuWuHao(userfuwuhao, sortKey);
                    // getSortLetterBySortKey returns null only for a null or blank key; the letter
                    // is then computed from the raw name through getSortLetter.
                    String sortLetters = getSortLetterBySortKey(sortKey);
                    if (sortLetters == null) {
                        sortLetters = getSortLetter(userfuwuhao.fuwuhao.fuwuhaoname);
                    }
                    mSortUserFuWuHao.sortLetters = sortLetters;
                    mSortUserFuWuHao.sortToken = parseSortKey(sortKey);

                    mfuwuhaoList.add(mSortUserFuWuHao);
                }
            }
        }catch (SQLException e) {}
        if(cur != null){
            cur.close();
        }
        // The empty-state layout and the title bar's right image depend on num, so the views found
        // in onCreate must exist before the first call.
        if(num == 0){
            nofuwuhao.setVisibility(View.VISIBLE);
            fuwuhao.setVisibility(View.GONE);
            titlebar.setRightImageVisible(false);
        }else {
            nofuwuhao.setVisibility(View.GONE);
            fuwuhao.setVisibility(View.VISIBLE);
            titlebar.setRightImageVisible(true);
        }

        // Sorting happens once, after all rows are added, so the adapter always receives the list
        // in comparator order.
        Collections.sort(mfuwuhaoList, pinyinComparator);// 根据a-z进行排序
    }
    /**
     * Matches one or more characters in the range U+4E00 to U+9FA5. parseSortKey splits on it to
     * keep only the Latin pinyin between Chinese characters.
     */
    String chReg = "[\\u4E00-\\u9FA5]+";
    /**
     * 根据输入框中的值来过滤数据
     */
    private List<SortUserFuWuHao> search(String str) {
        // Filters mfuwuhaoList into a new list and sorts it with the same comparator. The full
        // list itself is not changed.
        List<SortUserFuWuHao> filterList = new ArrayList<SortUserFuWuHao>(); // 过滤后的list
        // A query starting with a digit, "+" or "/" is matched case-sensitively against the name
        // only. Any other query is lowercased and matched against the name, against the sort key
        // with spaces removed, and against both spellings from parseSortKey. For a sort key "bei 北
        // jing 京 ", the queries "bj", "beij" and "bei北" all match. The contains check keeps an
        // entry from being added twice.
        if (str.matches("^([0-9]|[/+]).*")) {
            str.replaceAll("\\-|\\s", "");
            for (SortUserFuWuHao muserfuwuhao : mfuwuhaoList) {
                if (muserfuwuhao.fuwuhao.fuwuhaoname != null && muserfuwuhao.fuwuhao.fuwuhaoname.contains(str) && !filterList.contains(muserfuwuhao)) {
                    filterList.add(muserfuwuhao);
                }
            }
        } else {
            for (SortUserFuWuHao muserfuwuhao : mfuwuhaoList) {
                if (muserfuwuhao.fuwuhao.fuwuhaoname != null && (muserfuwuhao.fuwuhao.fuwuhaoname.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)) ||
                        muserfuwuhao.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE)) ||
                        muserfuwuhao.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)) ||
                        muserfuwuhao.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))) && !filterList.contains(muserfuwuhao)) {
                    filterList.add(muserfuwuhao);
                }
            }
        }
        Collections.sort(filterList, pinyinComparator);
        return filterList;
    }


    /**
     * 提取英文的首字母，非英文字母用#代替。
     */
    private String getSortLetter(String name) {
        // Returns "#" for a null name, or when the first pinyin character is not A to Z after
        // uppercasing; a name whose pinyin starts with "z" gives "Z".
        String letter = "#";
        if (name != null) {
            // 汉字转换成拼音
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
     * Returns null for a null or blank key so the caller can fall back to getSortLetter. Otherwise
     * the first non-space character is uppercased and kept if it is A to Z, or else "#" is
     * returned; " bei 北" gives "B" and "1 号" gives "#".
     */
    private String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null) {
            return null;
        }
        if (sortKey.trim().length() == 0) {
            return null;
        }
        String letter = "#";
        // 正则表达式，判断首字母是否是英文字母
        String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }
        return letter;
    }


    /**
     * Removes spaces, splits on runs of Chinese characters, and appends each remaining piece: its
     * first letter to simpleSpell and the whole piece to wholeSpell. For "bei 北 jing 京 " the
     * pieces are "bei" and "jing", giving "bj" and "beijing". A null or empty key leaves the token
     * as SortToken creates it.
     */
    public SortToken parseSortKey(String sortKey) {
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] enStrs = sortKey.replace(" ", "").split(chReg);// 排除掉空格，然后根据中文进行拆分
            for (String str : enStrs) {
                if (str.length() > 0) {
                    token.simpleSpell += str.charAt(0);// 获取简拼
                    token.wholeSpell += str;// 获取全拼
                }
            }
        }
        return token;
    }

    /**
     * Decodes column 5 of the matching wsfuwuhao rows, a column read_userfuwuhao_data skips, into
     * a Bitmap. Among several matches, the last row with a non-empty, decodable blob sets the
     * result. Exceptions while reading a row, and any SQLException, are swallowed, and the method
     * returns null if no row decoded.
     */
    public Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid) {
        Bitmap mbitmap = null;
        Cursor stmt = null;
        try {
            stmt = myApp.database.query("wsfuwuhao", null,
                    "fuwuhaoid=?",
                    new String[]{fuwuhaoid},
                    null, null, null,null);
            while (stmt.moveToNext()) {
                try {
                    int length = stmt.getBlob(5).length;
                    byte[] photo = stmt.getBlob(5);
                    if (length == 0 | photo == null) {
                    } else {
                        mbitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    }
                } catch (Exception e) {
                }
            }
        }catch (SQLException e) {}
        if(stmt != null){
            stmt.close();
        }
        return mbitmap;
    }

    /**
     * Unregisters both receivers that onCreate registered, before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
        super.onDestroy();
    }
}
