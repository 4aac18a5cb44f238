/*
 * Shows the signed-in user's contacts as a pinyin-sorted, searchable list with a letter side bar,
 * and lets the user tick contacts into another screen's member grid. loadContacts reads the user's
 * wsaddressbooks rows of type "0" or "3", looks up each contact in wsuser, and builds SortModel
 * entries with a sort letter and pinyin tokens. An entry starts as "1", or as "0" if members()
 * already holds that userid. A tick flips an entry between "1" and "2" and adds or removes a
 * biaoqianView in members() at once. A "ContactsChanged" local broadcast reloads the list, and
 * onDestroy unregisters it and frees the bitmaps of entries that were not picked.
 */
package org.renvomex.wenote.contacts.qunliao;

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
import org.renvomex.wenote.contacts.biaoqian.addcontactsAdapter;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;

/**
 * Picks contacts to add to a group. Choices go straight into
 * myApp.mnew_userqunActivity.contactsview, so that activity must exist while this one runs.
 * addfuwuhaokefuActivity points the hooks below at a service account's support staff instead.
 */
public class addqunmembersActivity extends Activity {

    ListView mListView;        //显示联系人的listview容器
    private SideBar sideBar;   //右边的字母导航
    private TextView dialog;   //中间显示点击的字母
    private addcontactsAdapter adapter; //一个adapter
    EditText etSearch;         //输入搜索的内容
    ImageView ivClearText;     //点击删除输入的内容
    private CharacterParser characterParser ; //汉字转换成拼音的类
    private List<SortModel> mAllContactsList;  //保存所有的联系人
    private PinyinComparator pinyinComparator;
    private CustomTitleBar titlebar;
    /**
     * Footer label with the size of whichever list is on screen, full or filtered.
     */
    TextView totalman;
    public Context mcontext;
    /**
     * Supplies the database, UserID and the owner screen that the hooks reach.
     */
    public App myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addcontacts_layout);
        this.mcontext = this;

        myApp = (App) this.getApplication();

        titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_newfriends);
        titlebar .setTitleText(titleText());
        titlebar .setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener()
        {
            @Override
            public void onLeftClickListener() {
                // Disabling the back image stops more taps from landing while finish() runs.
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        // Paired with the unregister in onDestroy, which runs before the contact list is nulled.
        LocalBroadcastManager.getInstance(this.mcontext).registerReceiver(mMessageReceiver,
                new IntentFilter("ContactsChanged"));

        // Must exist before init(), because loadContacts in initView appends to it and the adapter
        // is built on this same list.
        mAllContactsList = new ArrayList<SortModel>();
        init();
    }

    /**
     * The "message" extra is only logged; any "ContactsChanged" broadcast triggers a full reload.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            ContactsChanged();
        }
    };

    /**
     * Rebuilds the list from the database and re-checks members(). So a contact ticked to "2", and
     * therefore already in members(), comes back as "0" after a reload.
     */
    private void ContactsChanged() {
        this.mAllContactsList.clear();
        loadContacts();
        Collections.sort(this.mAllContactsList, pinyinComparator);
        this.adapter.notifyDataSetChanged();
        settoatlmantext(this.mAllContactsList);
    }

    /**
     * initView must run first, because initListener attaches to the views and adapter it creates.
     */
    private void init(){
        initView();
        initListener();
        settoatlmantext(this.mAllContactsList);
    }

    private void settoatlmantext(List<SortModel> mList)
    {
        // For 12 contacts this gives "12" plus two spaces and the lianxiren string.
        String num = mList.size() +"  "+getString(R.string.lianxiren); //"联系人"
        totalman.setText(num);
    }

    private void initListener() {
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Enter hides the keyboard and consumes the event. Other actions return
                // false so the default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable e) {
                String content = etSearch.getText().toString();
                if ("".equals(content)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }

                // Any text filters the list. Empty text restores the full list and count.
                if(content.length() > 0 )
                {

                    // The cast holds because search always builds an ArrayList.
                    ArrayList<SortModel> fileterList = (ArrayList<SortModel>) search(content);
                    adapter.updateListView(fileterList);
                    settoatlmantext(fileterList);
                } else {

                    adapter.updateListView(mAllContactsList);
                    settoatlmantext(mAllContactsList);
                }
                // Jumps back to the top after every change, so the first match is visible.
                mListView.setSelection(0);
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the touched letter picks the section. A result of -1
                // means no contact in that section, and the list stays where it is.
                int position = adapter.getPositionForSection((s.charAt(0)));
                if (position != -1) {
                    mListView.setSelection(position);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {

                //点击整行时切换该行的选择框
                SortModel sm = (SortModel) adapter.getItem(position);
                Log.w("item被点击了！，位置是-->", position  + sm.nickname);
                // The footer was added as not selectable, so only contact rows reach here, and
                // their tag is the adapter's ViewHolder. Its chkbox is redrawn just as a direct
                // checkbox tap would redraw it.
                addcontactsAdapter.ViewHolder viewHolder = (addcontactsAdapter.ViewHolder) arg1.getTag();
                checkboxClick(sm, viewHolder.chkbox);

            }
        });

    }

    public void gotothesubactivity(int row)
    {

    }

    /**按钮被点击
     */
    private addcontactsAdapter.NewFriendsButtonClickListener mListener
            = new addcontactsAdapter.NewFriendsButtonClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            SortModel sm = (SortModel) adapter.getItem(position);
            Log.w("按钮被点击了！，位置是-->", position  + sm.nickname);

            checkboxClick(sm, v);
        }
    };

    /** Hook: the title of the screen. */
    protected String titleText() {
        return getString(R.string.selectqunmember); //"选择群成员"
    }

    /** Hook: the screen whose tag grid the choices go into. */
    protected Activity membersOwner() {
        return myApp.mnew_userqunActivity;
    }

    /** Hook: that screen's tag grid of members. */
    protected ArrayList<biaoqianView> members() {
        return myApp.mnew_userqunActivity.contactsview;
    }

    /** Hook: tells that screen its members were touched. */
    protected void markMembersChanged() {
        myApp.mnew_userqunActivity.contactsview_changed = true;
    }

    /**
     * Flips "1" to "2" (checkbox on) or "2" to "1" (checkbox off) first, so the checks below see
     * the new state. For example, "1" becomes "2" and a new member view is added, while "2"
     * becomes "1" and the matching view is removed. A "0" entry, already a member, is left as it
     * is, so nothing is added or removed.
     */
    public void checkboxClick(SortModel contact, View v)
    {

        // Runs on every tap, including on "0" entries that the toggle leaves unchanged.
        markMembersChanged();
        if (contact.selected.equals("1"))
        {
            contact.selected = "2";
            v.setBackgroundResource(R.drawable.checkbox_on);
        } else if(contact.selected.equals("2"))
        {
            contact.selected = "1";
            v.setBackgroundResource(R.drawable.checkbox_off);
        }

        if (contact.selected.equals("2"))
        {
            Log.w("添加成员", "" );
            //把item加入创建群组的标签容器中去！
            biaoqianView biaoqianview = new biaoqianView(membersOwner(), null, contact);
            biaoqianview.set_delimageview_visible(false);

            members().add(biaoqianview);
        }

        if (contact.selected.equals("1"))
        {
            Log.w("删除成员", "" );
            int num = members().size();

            // num is read before the loop. The break right after remove stops the index from
            // running past the shrunk list, and only the first view with that userid is dropped.
            for (int i=0;i<num;i++)
            {
                biaoqianView view = members().get(i);
                if (contact.userid.equals(view.contact.userid))
                {
                    //从集合变量contactsview中移除成员
                    members().remove(view);
                    break;
                }
            }
        }
    }

    /**初始化视图并加载所有联系人的信息
     *
     */
    private void initView(){
        sideBar = (SideBar)findViewById(R.id.sidrbar);
        dialog = (TextView)findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        ivClearText = (ImageView)findViewById(R.id.ivClearText);
        etSearch = (EditText)findViewById(R.id.et_search);
        mListView = (ListView)findViewById(R.id.lv_contacts);
        View footerView = LayoutInflater.from(this.mcontext).inflate(
                R.layout.activity_contact_footer, null);
        // Passing false makes the footer unselectable, so it takes no item clicks; it only carries
        // the total label.
        mListView.addFooterView(footerView, null, false);
        totalman = (TextView) footerView.findViewById(R.id.totalman);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // Contacts are loaded and sorted before the adapter is built, so the first draw is already
        // in order.
        loadContacts();
        Collections.sort(this.mAllContactsList, pinyinComparator);

        adapter = new addcontactsAdapter(this, this.mAllContactsList, mListener);
        this.mListView.setAdapter(adapter);
    }

    /**
     * 加载联系人信息
     */
    private void loadContacts() {

        try {
            // Columns are read by index, so this relies on the table order: 1 is the contact's
            // userid, 3 the type and 4 beizhu.
            Cursor cur_wsaddressbooks = myApp.database.query("wsaddressbooks", null, "userid=? and (lianxirentype=? or lianxirentype=?)", new String[]{myApp.UserID, "0", "3"}, null, null, null, null);
            while (cur_wsaddressbooks.moveToNext()) {
                String lianxirenuserid = cur_wsaddressbooks.getString(1);
                String lianxirentype = cur_wsaddressbooks.getString(3);
                String beizhu = cur_wsaddressbooks.getString(4);

                // Each address-book row leads to a second query on wsuser for that userid, and
                // every matching row becomes one SortModel.
                Cursor cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{lianxirenuserid}, null, null, null, null);
                while (cur_wsuser.moveToNext()) {
                    String userid = cur_wsuser.getString(0);
                    String wsusertongbuid = cur_wsuser.getString(1);
                    String customvoiceid = cur_wsuser.getString(2);
                    // The voice blob is never read and stays null; only the two icon blobs are
                    // decoded.
                    byte[] customvoice = null;
                    String headiconid = cur_wsuser.getString(4);
                    Bitmap headicon = null;
                    String builddate = cur_wsuser.getString(6);
                    Bitmap headiconsmall = null;
                    // On a null column, getBlob gives null and .length throws, which the catch
                    // absorbs. So a missing, empty or failed image leaves headiconsmall null.
                    try {
                        int size_headiconsmall = cur_wsuser.getBlob(7).length;
                        byte[] image_headiconsmall = cur_wsuser.getBlob(7);
                        if (size_headiconsmall != 0 && image_headiconsmall != null) {
                            Bitmap b = BitmapFactory.decodeByteArray(image_headiconsmall, 0, image_headiconsmall.length);
                            headiconsmall = b;
                        }
                    } catch (Exception e) {

                    }

                    try {
                        int size_headicon = cur_wsuser.getBlob(5).length;
                        byte[] image_headicon = cur_wsuser.getBlob(5);
                        if (size_headicon != 0 && image_headicon != null) {
                            Bitmap b = BitmapFactory.decodeByteArray(image_headicon, 0, image_headicon.length);
                            headicon = b;
                        }
                    } catch (Exception e) {

                    }

                    String creditlevel = cur_wsuser.getString(8);
                    String wshao = cur_wsuser.getString(9);
                    String currentcity = cur_wsuser.getString(10);
                    String nickname = cur_wsuser.getString(11);

                    // A null or empty nickname gets the user_not_set text, so sorting and search
                    // always have text to work on.
                    if (nickname == null || nickname.equals("")) {
                        nickname = getString(R.string.user_not_set);
                    }

                    String xingbie = cur_wsuser.getString(12);
                    String userlevel = cur_wsuser.getString(13);
                    String areacode = cur_wsuser.getString(14);
                    String mobilephone = cur_wsuser.getString(15);
                    // sortKey is the nickname's pinyin key ("chu 出 zu 租 che 车 "), so its first
                    // letter is the nickname's; parseSortKey takes the initials and full pinyin.
                    String sortKey = characterParser.getSortKey(nickname);

                    SortModel sortModel = new SortModel(userid,
                            wsusertongbuid,
                            customvoiceid,
                            customvoice,
                            headiconid,
                            headicon,
                            builddate,
                            headiconsmall,
                            creditlevel,
                            wshao,
                            currentcity,
                            nickname,
                            xingbie,
                            userlevel,
                            areacode,
                            mobilephone, sortKey);

                    //按字母排序
                        /*
						 * 汉字转换成拼音
						 */
                    String sortLetters = getSortLetterBySortKey(sortKey);
                    // Null only when sortKey is null or blank; the nickname's pinyin is then used
                    // instead.
                    if(sortLetters == null)
                    {
                        sortLetters = getSortLetter(nickname);
                    }

                    sortModel.sortLetters = sortLetters;
                    sortModel.sortToken = parseSortKey(sortKey);

                    sortModel.lianxirentype = lianxirentype;
                    sortModel.beizhu = beizhu;

                    //先设置为可选，群里已经有的成员再单独标记
                    int num = members().size();
                    sortModel.selected = "1";
                    for (int i=0;i<num;i++)
                    {
                        biaoqianView view = members().get(i);
                        if (sortModel.userid.equals(view.contact.userid))
                        {
                            sortModel.selected = "0"; //表示群里已经有的成员。
                            break;
                        }
                    }


                    mAllContactsList.add(sortModel);
                }

                // Each wsuser cursor is closed inside the outer loop, once per contact row.
                if(cur_wsuser != null) cur_wsuser.close();
            }

            if(cur_wsaddressbooks != null) cur_wsaddressbooks.close();
        } catch (SQLException e) {

        }
    }

    /**
     * 获取排序的字母
     * @param name
     * @return
     */
    private String getSortLetter(String name){
        // Stays "#" when name is null or its pinyin does not start with a Latin letter.
        String letter = "#";
        if(name!=null){
            //汉字转换成拼音
            String pinyin = characterParser.getSelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);

            if(sortString.matches("[A-Z]")){
                letter = sortString.toUpperCase(Locale.CHINESE);
            }
        }
        return letter;
    }

    private String getSortLetterBySortKey(String sortKey)
    {
        if (sortKey == null || "".equals(sortKey.trim())) {
            return null;
        }

        String letter = "#";
        // Takes the first character after trimming. " li 李 " gives "L", while "1abc" fails [A-Z]
        // and gives "#".
        String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }

        return letter;
    }

    /**
     * 根据输入框中的值来过滤数据
     * @param filterStr
     */
    private List<SortModel> search(String filterStr) {

        List<SortModel> filterList = new ArrayList<SortModel>();

        // Text starting with a digit, "/" or "+" is treated as a phone number. Other text is
        // matched against the name and its pinyin.
        if(filterStr.matches("^([0-9]|[/+]).*"))
        {
            // Strips dashes and whitespace, so "138-0013 8000" becomes "13800138000" before it is
            // compared with simpleNumber. The nickname is still matched against the raw text.
            String simpleStr = filterStr.replaceAll("\\-|\\s", "");
            for (SortModel sortModel : this.mAllContactsList) {
                // In both branches, entries with a null mobilephone or nickname never match.
                if (sortModel.mobilephone != null) {
                    if (sortModel.nickname != null) {
                        if (sortModel.simpleNumber.contains(simpleStr)
                                || sortModel.nickname.contains(filterStr)) {
                            if (!filterList.contains(sortModel)) {
                                filterList.add(sortModel);
                            }
                        }
                    }
                }
            }
        } else {
            for (SortModel sortModel : this.mAllContactsList) {
                if (sortModel.mobilephone != null) {
                    if (sortModel.nickname != null) {
                        // Every test ignores case. The sortKey with spaces removed covers mixed
                        // input, the initials cover "lm" and the whole spell covers "liming".
                        if (sortModel.nickname.toLowerCase(Locale.CHINESE).contains(filterStr.toLowerCase(Locale.CHINESE))
                                || sortModel.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(
                                filterStr.toLowerCase(Locale.CHINESE))
                                || sortModel.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(
                                filterStr.toLowerCase(Locale.CHINESE))
                                || sortModel.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(
                                filterStr.toLowerCase(Locale.CHINESE))) {
                            if (!filterList.contains(sortModel)) {
                                filterList.add(sortModel);
                            }
                        }
                    }
                }
            }
        }

        return filterList;
    }

    /**
     * One or more characters in the CJK Unified Ideographs range U+4E00 to U+9FA5.
     */
    String chReg = "[\\u4E00-\\u9FA5]+";

    /**
     * Spaces are removed, then the key is split on runs of Chinese characters. "li 李 ming 明 "
     * becomes "li李ming明" and splits into "li" and "ming", and Java's split drops the trailing
     * empty piece. "l" and "m" are appended to simpleSpell, and "li" and "ming" to wholeSpell.
     */
    public SortToken parseSortKey(String sortKey) {
        SortToken token = new SortToken();

        if (sortKey != null && sortKey.length() > 0) {
            String[] enStrs = sortKey.replace(" ", "").split(chReg);// 以中文字符切分，只保留非中文部分
            for (int i = 0, length = enStrs.length; i < length; i++) {
                // Skips the empty piece that split yields when the key starts with a Chinese
                // character.
                if (enStrs[i].length() > 0) {
                    //拼音
                    token.simpleSpell += enStrs[i].charAt(0) ;
                    //全拼
                    token.wholeSpell += enStrs[i];
                }
            }
        }

        return token;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no broadcast can reach ContactsChanged after the list below is
        // nulled.
        LocalBroadcastManager.getInstance(this.mcontext).unregisterReceiver(mMessageReceiver);

        super.onDestroy();
        Log.w("内存释放onDestroy", getClass().getSimpleName());

        for (SortModel sortModel : this.mAllContactsList)
        {
            // A chosen contact's pictures live on in the owner's member grid.
            if (sortModel.selected.equals("2"))
            {
                continue;
            }
            // Entries marked "0" or "1" have their bitmaps recycled here. These are the SortModel
            // objects built by loadContacts.
            if (sortModel.headicon != null)
            {
                sortModel.headicon.recycle();
                sortModel.headicon = null;
            }

            if (sortModel.headiconsmall != null)
            {
                sortModel.headiconsmall.recycle();
                sortModel.headiconsmall = null;
            }
        }

        this.mAllContactsList.clear();
        this.mAllContactsList = null;

        System.gc();
    }


}
