/*
 * Lets the user search for other users by a typed term, page through the results and open one
 * result's profile. A search from the keyboard or the title bar resets paging and the shared
 * friends list, then calls load_friend_data. That method posts the term and page number, turns
 * each returned user into a SortModel, appends it to friends and hands the list to
 * add_friendAdapter. Pulling up at the list's end asks for the next page while the last page held
 * 20 or more entries. The _loadingMore flag and the searchHandler field keep one live request at a
 * time, and a local FinishActivity broadcast closes the screen.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.fuwuhao.fwhPinyinComparator;

public class add_friendActivity extends Activity {

    public LinearLayout fuwuhao;
    public Context mcontext;
    private CustomTitleBar titlebar;
    private JFActionSheetMenu menu = null;
    public App myApp;

    //add friend main
    private PullToRefreshListView mListView;
    private add_friendAdapter adapter;
    EditText etSearch;
    ImageView ivClearText;
    private CharacterParser characterParser;
    private List<SortModel> friends;
    private fwhPinyinComparator pinyinComparator;
    /**
     * Page number sent with each search: 1 for a new search, raised by one by a pull-up before the
     * next page is requested.
     */
    public int pageno;
    private KProgressHUD hud;
    /**
     * True while a search request is outstanding; load_friend_data does nothing while it is set,
     * and a new search clears it first so it can replace the request.
     */
    public boolean _loadingMore;
    // The handler of the latest request; replies to any earlier one are ignored.
    private JsonHttpResponseHandler searchHandler;
    /**
     * Entry count of the last page received, used as the paging signal: 20 or more means another
     * page may exist. It starts at 20, goes back to 20 when the search box is emptied, and drops
     * to 0 when a reply has no entry array.
     */
    public int returnnum;
    // The user named by a scanned QR code (CaptureActivity): his profile opens once the search finds him.
    private String qr_userid;

    /**
     * Closes this screen when a LocalBroadcastManager broadcast with action FinishActivity
     * arrives; it is registered in onCreate and unregistered in onDestroy. The message extra is
     * only logged.
     */
    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            finish();
        }
    };

    /**
     * Disables the back image before finishing, as the title bar's left click does; super is not
     * called, and finish does the closing.
     */
    public void onBackPressed(){
        titlebar.mLeftImageView.setEnabled(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        mcontext=this;
        titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_fuwuhao);
        titlebar.setTitleText(getString(R.string.addfriend));
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
                String searchTerm = etSearch.getText().toString();
                // A title-bar search always starts again at page 1 with an empty list, so new
                // results are not appended to the previous search. It replaces a search still in
                // flight (its spinner cancelled), whose reply is then ignored.
                pageno = 1;
                friends.clear();
                _loadingMore = false;
                load_friend_data(searchTerm);
            }
        });
        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        titlebar.setRightTextVisible(false);
        fuwuhao =(LinearLayout)findViewById(R.id.fuwuhao);
        myApp=(App)getApplication();

        //setup ListView
        mListView = (PullToRefreshListView) findViewById(R.id.list_fuwuhao);
        // Only pulling up at the list's end is enabled, and that pull is how the next page of
        // results is requested.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,  PullToRefreshBase.Mode direction) {
                //pull event
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    String searchTerm = etSearch.getText().toString();
                    if (searchTerm.length() == 0) {
                        return;
                    }
                    // Labels are set when a pull starts. With returnnum at 20 or more the pull
                    // offers more data; otherwise it reads no more data and the refreshing label
                    // is blank. An empty search box returns early and leaves the labels as they
                    // were.
                    if (returnnum >= 20) {
                        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
                    } else {
                        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel("");
                    }
                }
                if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                }
                if (state == PullToRefreshBase.State.REFRESHING) {
                }
            }
        });
        // Every path ends in GetDataTask, which only ends the refreshing animation; a data request
        // is made only by a pull-up with a full last page and a non-empty term.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉
                new GetDataTask(add_friendActivity.this).execute();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉
                if (returnnum >= 20) {
                    //刷新，有数据
                    String searchTerm = etSearch.getText().toString();
                    if (searchTerm.length() == 0){
                        new GetDataTask(add_friendActivity.this).execute();
                        return;
                    }else{
                        // Example: page 1 returned 20 entries, so pageno becomes 2 and the success
                        // handler appends the new page to friends.
                        pageno = pageno + 1;
                        load_friend_data(searchTerm);
                    }
                }
                // This also runs after a next-page request, ending the pull animation while the
                // spinner dialog stays up until the reply arrives.
                new GetDataTask(add_friendActivity.this).execute();
            }
        });
        // Created before init(), because initView hands this list to the adapter; otherwise the
        // adapter would get null and keep a separate empty list that searches never fill.
        friends = new ArrayList<SortModel>();

        pageno = 1;
        _loadingMore = false;
        returnnum = 20;
        init();
        // Set when the screen is opened from the QR scanner. The id is typed into the box, which
        // fires the text watchers and shows the search button and clear icon, and it is searched
        // at once; the success handler opens the matching profile.
        qr_userid = getIntent().getStringExtra("qr_userid");
        if (qr_userid != null) {
            etSearch.setText(qr_userid);
            load_friend_data(qr_userid);
        }

        // Paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,new IntentFilter("FinishActivity"));
    }

    //ends the pull-to-refresh animation after a short delay
    private  static  class GetDataTask  extends AsyncTask<Void, Void, String[]> {
        /**
         * Held weakly so a pending task does not keep a closed activity alive; onPostExecute
         * leaves the list alone when the activity is gone or finishing.
         */
        private WeakReference<add_friendActivity> activityReference;
        GetDataTask(add_friendActivity context){
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected String[] doInBackground(Void... paramd) {
            //Simulate network access.
            try {
                // The short sleep on the background thread only delays onPostExecute, which then
                // ends the list's refresh state on the UI thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            String[] str = { "", "", "","","" };
            return str;
        }
        @Override
        protected void onPostExecute(String[] result) {
            final add_friendActivity activity = activityReference.get();
            if (activity == null || activity.isFinishing()) {
                return ;
            }
            activity.mListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onResume() {
        // Hands the shared friends list back to the adapter and redraws; the adapter already
        // exists because onCreate ran init().
        Log.w("add_fuwuhaoActivity", "onResume");
        super.onResume();
        adapter.updateListView(friends);
    }

    /**
     * initView must run first, because initListener attaches listeners to the views it looks up.
     */
    private void init() {
        initView();
        initListener();
    }

    private void initView() {
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        etSearch=(EditText)findViewById(R.id.et_search);
        etSearch.setHint(getString(R.string.addfriendhint));
        mListView = (PullToRefreshListView) findViewById(R.id.list_fuwuhao);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new fwhPinyinComparator();
        // The adapter keeps this same list object, so later clear and add calls on friends change
        // what it shows once updateListView calls notifyDataSetChanged.
        adapter = new add_friendAdapter(this, friends);
        mListView.setAdapter(adapter);
    }

    private void initListener() {

        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Acts on the keyboard's search action or a hardware Enter key; any other action
                // returns false and is left unhandled here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null &&
                                (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String searchTerm = etSearch.getText().toString();
                    // Same reset as the title-bar search: page 1, an empty list, and any
                    // outstanding request replaced.
                    pageno = 1;
                    friends.clear();
                    _loadingMore = false;
                    load_friend_data(searchTerm);
                    handled=true;
                }
                return handled;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher(){

            public void  onTextChanged(CharSequence s,int start,int before,int count){
                Log.w("输入过程中执行该方法","文字变化");
            }
            public  void  beforeTextChanged(CharSequence  s,int  start,int count,int after){
                Log.w("输入前确认执行该方法", "开始输入");
            }

            public  void afterTextChanged(Editable s){
                Log.w("输入结束执行该方法","输入结束");
                // Shows the title bar's right text, which starts a search, only while the box has
                // text.
                if (s.length()>0){
                    titlebar.setRightTextVisible(true);
                }else{
                    titlebar.setRightTextVisible(false);
                }
            }
        });
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box fires the second watcher, which clears the results.
                etSearch.setText("");
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }
            @Override
            public void afterTextChanged(Editable e) {
                // Shows the clear icon only while there is text. Emptying the box also drops every
                // result and sets returnnum back to 20, so the pull labels offer more data again.
                String content = etSearch.getText().toString();
                if ("".equals(content)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }
                if (content.length() == 0) {
                    friends.clear();
                    adapter.updateListView(friends);
                    returnnum = 20;
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The click position is shifted down by one before it is used as an adapter row,
                // so position 3 opens the SortModel at index 2.
                gotothesubactivity(position - 1);
            }
        });
    }

    /**
     * Passes the chosen row to add_DetailinfoActivity through the application object's sm_temp
     * field, not through the intent, whose userdata extra is an empty string. row must be a valid
     * adapter index.
     */
    public void gotothesubactivity(int row){
        myApp.sm_temp = (SortModel)adapter.getItem(row);
        Intent intent = new Intent();
        intent.putExtra("userdata", "");
        intent.setClass(this, add_DetailinfoActivity.class);
        startActivity(intent);
    }

    public void load_friend_data(String searchTerm) {
        // Only one search runs at a time. A request made while one is in flight is dropped, not
        // queued, unless a new search cleared _loadingMore to replace it. Every response path of
        // the latest request resets _loadingMore and re-enables the back image.
        if (!_loadingMore) {
            _loadingMore = true;
            titlebar.mLeftImageView.setEnabled(false);
            // The spinner is cancellable, but closing it does not cancel the request, whose
            // handler still resets _loadingMore and the back image.
            hud= KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url= "https://wenote-server.example/wenotes/searchfriend.php";
            RequestParams postparams =new RequestParams();
            postparams.put("searchTerm",searchTerm);
            // The page number is sent as text, for example "2" for the second page.
            postparams.put("pageno","" + pageno);
            postparams.put("appversion","1.0.1");
            Log.w("url",url);
            // A replaced request returns before it touches the spinner, the back image,
            // _loadingMore or friends, leaving all of them to the request that replaced it.
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response)
                {
                    if (searchHandler != this) {
                        return;
                    }
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    _loadingMore = false;
                    // Any status other than 200 reaching this method is reported with the network
                    // error toast.
                    if (statusCode == 200) {
                        try {
                            // A returnstatus other than YES gets the network error toast; a reply
                            // without returnstatus throws JSONException and ends in the same
                            // toast.
                            if (response.getString("returnstatus").equals("YES")) {
                                JSONArray arr_wsfriends = null;
                                try{
                                    // A missing or non-array arr_wsfriends leaves this null, which
                                    // leads to the no-result branch.
                                    arr_wsfriends = response.getJSONArray("arr_wsfriends");
                                }catch (Exception e) {
                                }
                                if (arr_wsfriends != null) {
                                    // Page size drives paging: 20 entries let the next pull-up
                                    // fetch another page, and fewer make the pull show no more
                                    // data.
                                    returnnum = arr_wsfriends.length();
                                    for (int i = 0; i < arr_wsfriends.length(); i++) {
                                        JSONObject dic=arr_wsfriends.getJSONObject(i);
                                        SortModel friend = new SortModel();
                                        // Each field is read as a string; a value whose text is
                                        // null becomes an empty string, or null for the voice
                                        // bytes and the bitmaps. A missing key throws
                                        // JSONException, which ends the loop with the network
                                        // error toast; entries already appended stay in friends,
                                        // but the adapter is not refreshed here.
                                        if (!dic.getString("wsuser_userid").equals("null")) {
                                            friend.userid = dic.getString("wsuser_userid");
                                        } else {
                                            friend.userid = "";
                                        }
                                        if (!dic.getString("wsuser_wsusertongbuid").equals("null")) {
                                            friend.wsusertongbuid = dic.getString("wsuser_wsusertongbuid");
                                        } else {
                                            friend.wsusertongbuid = "";
                                        }
                                        if (!dic.getString("wsuser_customvoiceid").equals("null")) {
                                            friend.customvoiceid = dic.getString("wsuser_customvoiceid");
                                        } else {
                                            friend.customvoiceid = "";
                                        }
                                        if (!dic.getString("wsuser_customvoice").equals("null")) {
                                            // The voice text is stored as the string's own bytes
                                            // and is not decoded.
                                            friend.customvoice = dic.getString("wsuser_customvoice").getBytes();
                                        } else {
                                            friend.customvoice = null;
                                        }
                                        if (!dic.getString("wsuser_headiconid").equals("null")) {
                                            friend.headiconid = dic.getString("wsuser_headiconid");
                                        } else {
                                            friend.headiconid = "";
                                        }
                                        if (!dic.getString("wsuser_headicon").equals("null")) {
                                            // Head icons arrive as Base64 text and are decoded to
                                            // bitmaps; BitmapFactory yields null when the bytes
                                            // are not an image, and the adapter then shows the
                                            // default icon.
                                            byte[] decode = Base64.decode(dic.getString("wsuser_headicon"), Base64.DEFAULT);
                                            friend.headicon = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                        } else {
                                            friend.headicon = null;
                                        }
                                        if (!dic.getString("wsuser_builddate").equals("null")) {
                                            friend.builddate = dic.getString("wsuser_builddate");
                                        } else {
                                            friend.builddate = "";
                                        }
                                        if (!dic.getString("wsuser_headiconsmall").equals("null")) {
                                            byte[] decode = Base64.decode(dic.getString("wsuser_headiconsmall"), Base64.DEFAULT);
                                            friend.headiconsmall = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                                        } else {
                                            friend.headiconsmall = null;
                                        }
                                        if (!dic.getString("wsuser_creditlevel").equals("null")) {
                                            friend.creditlevel = dic.getString("wsuser_creditlevel");
                                        } else {
                                            friend.creditlevel = "";
                                        }
                                        if (!dic.getString("wsuser_wshao").equals("null")) {
                                            friend.wshao = dic.getString("wsuser_wshao");
                                        } else {
                                            friend.wshao = "";
                                        }
                                        if (!dic.getString("wsuser_currentcity").equals("null")) {
                                            friend.currentcity = dic.getString("wsuser_currentcity");
                                        } else {
                                            friend.currentcity = "";
                                        }
                                        if (!dic.getString("wsuser_nickname").equals("null")) {
                                            friend.nickname = dic.getString("wsuser_nickname");
                                        } else {
                                            friend.nickname = "";
                                        }
                                        if (!dic.getString("wsuser_xingbie").equals("null")) {
                                            friend.xingbie = dic.getString("wsuser_xingbie");
                                        } else {
                                            friend.xingbie = "";
                                        }
                                        if (!dic.getString("wsuser_userlevel").equals("null")) {
                                            friend.userlevel = dic.getString("wsuser_userlevel");
                                        } else {
                                            friend.userlevel = "";
                                        }
                                        if (!dic.getString("wsuser_areacode").equals("null")) {
                                            friend.areacode = dic.getString("wsuser_areacode");
                                        } else {
                                            friend.areacode = "";
                                        }
                                        if (!dic.getString("wsuser_mobilephone").equals("null")) {
                                            friend.mobilephone = dic.getString("wsuser_mobilephone");
                                        } else {
                                            friend.mobilephone = "";
                                        }
                                        // Appended, not replaced: a next page adds to what earlier
                                        // pages put into friends.
                                        friends.add(friend);
                                    }
                                    adapter.updateListView(friends);
                                    // Opens the scanned user's profile once. Setting qr_userid to
                                    // null ends the loop and keeps later pages from opening it
                                    // again; if no entry matches, qr_userid stays set, and a later
                                    // page can still match.
                                    for (int i = 0; qr_userid != null && i < friends.size(); i++) {
                                        if (qr_userid.equals(friends.get(i).userid)) {
                                            qr_userid = null;
                                            gotothesubactivity(i);
                                        }
                                    }
                                } else {
                                    // With no entry array, paging stops and a notice dialog
                                    // reports no result, while entries from earlier pages stay
                                    // shown.
                                    returnnum = 0;
                                    adapter.updateListView(friends);
                                    String title = getString(R.string.notice);
                                    String msg = getString(R.string.search_user_no_result);
                                    displaymsg(title, msg);
                                }
                            } else {
                                Toast.makeText(mcontext,getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e) {
                            Toast.makeText(mcontext,getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mcontext,getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                }
                // Called when a request fails with a JSON body; the overload below gets the body
                // as plain text. Both reset the spinner, the back image and _loadingMore in the
                // same way.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    if (searchHandler != this) {
                        return;
                    }
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    Toast.makeText(mcontext,getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    _loadingMore = false;
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    if (searchHandler != this) {
                        return;
                    }
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    Toast.makeText(mcontext,getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    _loadingMore = false;
                }
            };
            // Stored before the post, so that every reply can be checked against the latest
            // request.
            searchHandler = jsonHttpResponseHandler;
            client.post(url, postparams,jsonHttpResponseHandler);
        }
    }

    /**
     * A notice with a single button; its click listener is empty, so closing is left to the
     * dialog's default button handling.
     */
    public void displaymsg(String title,String message){
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
        dialog.show();//显示对话框
    }

    protected void onDestroy() {
        // Removes the receiver registered in onCreate.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
        super.onDestroy();
    }

}
