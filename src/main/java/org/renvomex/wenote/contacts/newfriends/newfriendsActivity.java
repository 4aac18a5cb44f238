/*
 * Shows the current user's pending contact entries, meaning address-book rows of type "1" or "2"
 * read from the local SQLite database, behind a fixed first row for adding phone contacts, sorted
 * by PinyinComparator, filtered by the search box and scrollable by a letter sidebar. Tapping a
 * row's button posts an accept request to the server. Its response handler sets public flags, and
 * accept_lianxiren_done reads them to pick the outcome. On success the row becomes type "0" and a
 * local "ContactsChanged" broadcast, which this activity receives itself, reloads the list. If the
 * server reports the request as expired, the user can add the friend instead: a phone-number check
 * then opens the verification screen or offers an SMS invite, which is sent only after the SMS
 * permissions are granted.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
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

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.CharacterParser;
import org.renvomex.wenote.contacts.PinyinComparator;
import org.renvomex.wenote.contacts.SideBar;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.SortToken;

public class newfriendsActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    EditText etSearch;
    ImageView ivClearText;
    ListView mListView;
    TextView totalman;
    private SideBar sideBar;
    private TextView dialog;
    public NewFriendsAdapter adapter;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private List<SortModel> mAllContactsList;
    private KProgressHUD hud;
    public Context mcontext;
    /**
     * Each of these flags is reset at the start of a request, set by that request's response
     * handler, and read by the matching _done method, so it only means something after a response
     * or failure has arrived.
     */
    public boolean accept_lianxiren_success;
    public boolean isnetworkok;
    public boolean islianxirenmax;
    public boolean isrequest_expired;
    /**
     * These copy the tapped row's fields because the dialogs and later steps run after the tap
     * handler has returned.
     */
    public String lianxiren_userid_temp;
    public String nickname_temp;
    public String areacode_temp;
    public String phone_temp;
    public String phonetemp;
    public boolean telnum_already_exist;
    /**
     * Only the most recent listener is kept; a new checkPermission call replaces any pending one.
     */
    private CheckPermListener mpListener;
    public String addfriendyanzhengswitch;
    /**
     * Supplies the shared database, the logged-in UserID, the main activity and the SMS invite
     * text pieces used throughout.
     */
    public App myApp;

    public interface CheckPermListener {
        void superPermission();
    }

    /**
     * If every permission in mPerms is already held, the listener runs at once. Otherwise a
     * request with code 123 is made, and the listener runs later only from
     * onPermissionsAllGranted.
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms){
        mpListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mpListener != null)
                mpListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls back into the
        // PermissionCallbacks methods below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty: a partial grant does nothing, and the pending action waits for
     * onPermissionsAllGranted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsAllGranted() {
        if (mpListener != null)
            mpListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

        // The pending listener is not run here. The denied permissions go to EasyPermissions with
        // the tip text and the setting/cancel button labels, and no extra listener is passed.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    @Override
    public void onBackPressed() {
        // Disables the title-bar back arrow as the left-click handler does, so it can't be tapped
        // again while the activity finishes.
        titlebar.mLeftImageView.setEnabled(false);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newfriends);
        mcontext=this;

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_newfriends);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
                addfriend();
            }
        });
        myApp=(App)this.getApplication();
        // Registered before the list is built, and unregistered in onDestroy. Any
        // "ContactsChanged" broadcast, including the one this activity sends after an accept,
        // reloads the list.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
                new IntentFilter("ContactsChanged"));
        /**
         * 联系人列表
         */
        mAllContactsList = new ArrayList<SortModel>();
        // The list must exist before init, because loadContacts appends to it and the adapter is
        // built on this same object.
        init();

    }

    public void addfriend(){
        Log.w("添加朋友按钮被点击了","添加朋友");
        Intent intent=new Intent();
        intent.putExtra("userdata","YES");
        intent.setClass(this, add_friendActivity.class);
        startActivity(intent);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            // The message extra is only logged; every broadcast triggers a full reload, whatever
            // it carries.
            ContactsChanged();
        }
    };

    /**
     * Refills the same list object that initView gave the adapter, then notifies the adapter and
     * recounts. The count comes from the full list even if search text is present.
     */
    private void ContactsChanged() {
        mAllContactsList.clear();
        loadContacts();
        adapter.notifyDataSetChanged();
        settoatlmantext(mAllContactsList);
    }

    private CustomTitleBar titlebar;

    /**
     * 初始化mListView
     */
    private void init() {

        initView();
        initListener();
        settoatlmantext(mAllContactsList);
    }

    private void settoatlmantext(List<SortModel> mList){
        // Subtracts one for the fixed "add phone contacts" row that both loadContacts and search
        // put in every list. For example, three pending contacts give a list of size 4, and the
        // footer shows "3".
        String num = String.valueOf(mList.size()-1) + "  " + getString(R.string.lianxiren);
        totalman.setText(num);
    }
    private void initListener() {
        etSearch.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the IME Done action and a hardware Enter key only hide the keyboard and
                // consume the event. Filtering already happens in afterTextChanged, so nothing is
                // searched here.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });
        /**
         * 清空输入框中内容
         */
        ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        /**
         * 根据输入框输入值的改变来过滤搜索
         */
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

                // The clear icon is shown only while there is text to clear.
                if ("".equals(content)) {
                    ivClearText.setVisibility(View.INVISIBLE);
                } else {
                    ivClearText.setVisibility(View.VISIBLE);
                }

                // With text, the adapter gets a new filtered list. When the text is emptied, it is
                // handed the full list again and the footer count follows whichever list is shown.
                if (content.length() > 0) {
                    ArrayList<SortModel> fileterList = (ArrayList<SortModel>) search(content);
                    adapter.updateListView(fileterList);
                    settoatlmantext(fileterList);
                } else {
                    adapter.updateListView(mAllContactsList);
                    settoatlmantext(mAllContactsList);
                }
                // Jumps back to the top after each change so the new first matches are visible.
                mListView.setSelection(0);
            }
        });

        /**
         * 根据右方字母栏的点击来滚动
         */
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {

                // Looks up the first character of the touched letter. A result of -1 means no
                // entry starts with that letter, and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });

        /**
         * 根据点击项跳转至详细信息
         */
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                SortModel sm = (SortModel) adapter.getItem(position);
                Log.w("item被点击了！，位置是-->", position + sm.nickname);
                // Only row 0 does anything here. The other rows act through their button, handled
                // by mListener.
                gotothesubactivity(position);
            }
        });

    }


    /**
     * Set on each button tap. accept_lianxiren_done uses the view to restore the button, and
     * newfriend_check_tel_num uses the position to reread the row from the adapter.
     */
    public int current_click_position;
    public View current_click_view;

    private NewFriendsAdapter.NewFriendsButtonClickListener mListener = new NewFriendsAdapter.NewFriendsButtonClickListener() {

        @Override
        public void myOnClick(int position, View v) {
            // Greys out and disables the button so it can't send a second request.
            // accept_lianxiren_done restores it, but the contact-limit path never calls that
            // method, so there the button stays grey and disabled.
            v.setBackgroundResource(R.drawable.round_corner_button_grey);
            v.setEnabled(false);
            SortModel sm = (SortModel) adapter.getItem(position);
            Log.w("按钮被点击了！，位置是-->", position + sm.nickname);
            current_click_position = position;
            current_click_view = v;
            buttonTapped(sm);
        }
    };
    /**
     * Matches one or more characters in the CJK Unified Ideographs range U+4E00 to U+9FA5.
     * parseSortKey splits on it, which keeps only the Latin pinyin runs.
     */
    String chReg = "[\\u4E00-\\u9FA5]+";

    /**
     * Stores the row's id, nickname, area code and phone before the async request, because dialogs
     * and the follow-up phone check read these fields after the response arrives.
     */
    public void buttonTapped(SortModel sm) {
        String lianxiren_userid = sm.userid;
        String nickname = sm.nickname;
        String areacode = sm.areacode;
        String phone = sm.mobilephone;
        lianxiren_userid_temp = lianxiren_userid;
        nickname_temp = nickname;
        areacode_temp = areacode;
        phone_temp = phone;
        phonetemp = phone;
        accept_lianxiren(lianxiren_userid, areacode, phone);
    }

    /**
     * Dismisses the HUD and restores the button first, then checks the flags in this order: no
     * network response, then expired, then success, and otherwise an error. When the request is
     * expired the success flag is never set, so it stays false from the reset. If the JSON parse
     * failed, isnetworkok is true but both flags are false, which shows the network-error dialog.
     */
    public void accept_lianxiren_done() {
        hud.dismiss();
        current_click_view.setBackgroundResource(R.drawable.round_corner_button);
        current_click_view.setEnabled(true);
        if (isnetworkok) {
            if (isrequest_expired) {
                String title=getString(R.string.notice);
                String msg=getString(R.string.zhudongtianjiafriend);
                displaymsg_zhudong_tianjia(title,msg);
            } else if (accept_lianxiren_success) {
                // Type "0" takes the row out of this screen, because loadContacts selects only
                // types "1" and "2". A failing update is swallowed, and the broadcast and
                // main-activity refresh still happen.
                final String query = "update wsaddressbooks set lianxirentype=? WHERE userid=? and lianxirenuserid=?";
                Object[] args = new Object[]{"0", myApp.UserID, lianxiren_userid_temp};
                try {
                    myApp.database.execSQL(query, args);
                } catch (SQLException e) {
                }
                Intent intent = new Intent("ContactsChanged");
                intent.putExtra("message", "This is my message ContactsChanged!");
                // This activity's own mMessageReceiver picks this up and reloads the list.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                myApp.mainActivity.loaduserdata_addressbooks();
            } else {
                String title=getString(R.string.notice);
                String msg=getString(R.string.networkerror);
                displaymsg(title,msg);
            }
        } else {
            String title=getString(R.string.notice);
            String msg=getString(R.string.networkerror);
            displaymsg(title,msg);
        }
    }

    /**
     * Sure starts the add-friend path through zhudong_add_addfriend. Cancel only logs. Touching
     * outside won't dismiss the dialog, so the user must choose one of the two.
     */
    public void displaymsg_zhudong_tianjia(String title,String message){
        final Dialog dialog=new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.w("displaymsg", "按下sure键");
                        zhudong_add_addfriend();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.w("displaymsg", "按下cancel键");
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Information-only dialog; its Sure button just closes it.
     */
    public void displaymsg(String title,String message){
        final Dialog dialog=new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                }).create();
        dialog.show();
    }

    public void zhudong_add_addfriend(){
        newfriend_check_tel_num();
    }

    /**
     * Runs after the phone-number check. A registered number opens addfriendyanzhengActivity with
     * the stored nickname, area code, phone and the server's verification switch. An unregistered
     * number gets an SMS invite offer. Without a network response, the error dialog is shown.
     */
    public void newfriend_check_tel_num_done(){

        hud.dismiss();
        if (isnetworkok) {
            if (telnum_already_exist) {
                Intent intent = new Intent();
                intent.putExtra("nickname",nickname_temp);
                intent.putExtra("areacode", areacode_temp);
                intent.putExtra("phone", phone_temp);
                intent.putExtra("addfriendyanzhengswitch",addfriendyanzhengswitch);
                intent.setClass(this, addfriendyanzhengActivity.class);
                startActivity(intent);
            } else {
                // Resets the invite target to the tapped row's phone, since sendSMS reads
                // phonetemp.
                phonetemp=phone_temp;
                String title=getString(R.string.notice);
                String msg=getString(R.string.lianxirennotsign);
                displaymsg_yaoqing(title,msg);
            }
        } else {
            String title=getString(R.string.notice);
            String msg=getString(R.string.networkerror);
            displaymsg(title,msg);
        }

    }

    /**
     * Sure builds the invite text from two message parts plus myApp.webpageaddress. Chinese parts
     * are used when the language code is exactly "zh", and English parts for any other language.
     * The text is then sent once SEND_SMS and RECEIVE_SMS are both held, either right away or
     * after the permission grant.
     */
    public void displaymsg_yaoqing(String title,String message){
        final Dialog dialog=new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.w("displaymsgcancel", "按下sure键");
                        String smsmsg;
                        if (getPreferredLanguage().equals("zh")){
                            smsmsg=myApp.smsmessage1_zh+myApp.smsmessage2_zh+myApp.webpageaddress;
                        }
                        else{
                            smsmsg=myApp.smsmessage1_en+myApp.smsmessage2_en+myApp.webpageaddress;
                        }
                        // A final copy is needed so the anonymous CheckPermListener can capture
                        // the message.
                        final String s=smsmsg;
                        checkPermission(new CheckPermListener() {
                            @Override
                            public void superPermission() {
                                sendSMS(phonetemp,s);
                            }
                        },R.string.perm_sms, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Log.w("displaymsgcancel", "按下cancel键");
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns only the language part of the configuration locale, so zh_CN and zh_TW both give
     * "zh".
     */
    public String getPreferredLanguage() {

        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        String preferredLanguage = locale.getLanguage();
        Log.w("Preferred Language:", preferredLanguage);
        return preferredLanguage;
    }

    private BroadcastReceiver smsSentReceiver;
    private BroadcastReceiver smsDeliveredReceiver;

    /**
     * Sends one text message, with sent and delivered PendingIntents that broadcast fixed action
     * strings. Each receiver is created and registered only on the first call and stays registered
     * until onDestroy, so repeated sends don't stack receivers. Both receivers only log the result
     * code.
     */
    private void sendSMS(String phoneNumber, String message) {

        String SENT = "SENT_SMS_ACTION";
        String DELIVERED = "DELIVERED_SMS_ACTION";
        // Request code 0 and flags 0 with the same action make every call resolve to the same
        // broadcast PendingIntent.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

        if (smsSentReceiver == null) {
            smsSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                Log.w("短信发送", "SENT_SMS_ACTION");
                // getResultCode carries the send outcome that the SMS system attached to the SENT
                // broadcast.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.w("====>", "Activity.RESULT_OK");
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Log.w("====>", "RESULT_ERROR_GENERIC_FAILURE");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Log.w("====>", "RESULT_ERROR_RADIO_OFF");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Log.w("====>", "RESULT_ERROR_NULL_PDU");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Log.w("====>", "RESULT_ERROR_NO_SERVICE");
                        break;
                    default:
                        break;
                }
            }
        };
            registerReceiver(smsSentReceiver, new IntentFilter(SENT));
        }

        if (smsDeliveredReceiver == null) {
            smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent arg1) {

                Log.w("收信人已经成功接收", "DELIVERED_SMS_ACTION");
                // Only RESULT_OK and RESULT_CANCELED are logged; any other code falls through
                // silently.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.w("====>", "RESULT_OK");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.w("=====>", "RESULT_CANCELED");
                        break;
                }
            }
        };
            registerReceiver(smsDeliveredReceiver, new IntentFilter(DELIVERED));
        }
        SmsManager smsm = SmsManager.getDefault();
        smsm.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
    }

    /**
     * Shows a cancellable spinner, clears the two result flags, and posts the area code and phone
     * of the row at current_click_position. Every response path, success or either failure
     * overload, ends in newfriend_check_tel_num_done, which dismisses the spinner.
     */
    public void newfriend_check_tel_num() {

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        telnum_already_exist=false;
        isnetworkok=false;
        SortModel sm = (SortModel) adapter.getItem(current_click_position);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://server.example/wenotes/checktelnum.php";
        RequestParams postparams = new RequestParams();
        postparams.put("areaCode", sm.areacode);
        postparams.put("tel", sm.mobilephone);
        postparams.put("appversion","1.0.1");
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only status 200 counts as reaching the server. A missing "telnum_already_exist"
                // key throws into the empty catch, leaving the number treated as unregistered, so
                // the invite dialog follows.
                if (statusCode == 200) {
                    isnetworkok = true;
                    try {
                        String telnum_already_exist_status = response.getString("telnum_already_exist");
                        // Only the exact string "YES" marks the number as registered. In that case
                        // the verification switch is kept for the next screen; otherwise it is
                        // blanked.
                        if (telnum_already_exist_status.equals("YES")) {
                            addfriendyanzhengswitch = response.getString("addfriendyanzhengswitch");
                            telnum_already_exist = true;
                        } else {
                            telnum_already_exist = false;
                            addfriendyanzhengswitch="";
                        }
                    } catch (JSONException e) {

                    }
                }
                newfriend_check_tel_num_done();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                newfriend_check_tel_num_done();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                newfriend_check_tel_num_done();
            }

        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Shows a cancellable spinner and resets all five flags so stale results from an earlier tap
     * can't leak in. It then posts the user id, contact id, area code and phone. The response
     * handler fills the flags, and accept_lianxiren_done acts on them.
     */
    public void accept_lianxiren(String lianxiren_userid, String areacode, String phone) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        telnum_already_exist = false;
        isnetworkok = false;
        isrequest_expired=false;
        accept_lianxiren_success=false;
        islianxirenmax=false;
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://server.example/wenotes/acceptlianxiren.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("lianxiren_userid", lianxiren_userid);
        postparams.put("areaCode", areacode);
        postparams.put("tel", phone);
        postparams.put("appversion","1.0.1");
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (statusCode == 200) {
                    isnetworkok = true;
                    try {
                        String returnstatus = response.getString("returnstatus");
                        // The contact limit is handled fully here. One of two upgrade messages is
                        // shown, the HUD is dismissed, and accept_lianxiren_done is skipped.
                        if (returnstatus.equals("lianxirenmax")) {
                            Log.w("联系人个数达到上限","上限");
                            islianxirenmax=true;
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);
                            // A recommended level of "0" uses the fixed system message. Any other
                            // level is inserted where the placeholder "jibie" appears in the
                            // template; for example, level "3" replaces each "jibie" with "3".
                            if(tuijian_viplevel.equals("0")){
                                String warning=getString(R.string.lianxirenupdatevip_sys);
                                String title=getString(R.string.notice);
                                String msg=warning;
                                displaymsg(title,msg);
                            }
                            else{
                                String lianxirenupdatevip=getString(R.string.lianxirenupdatevip);
                                String warning=lianxirenupdatevip.replace("jibie",tuijian_viplevel);
                                String title=getString(R.string.notice);
                                String msg=warning;
                                displaymsg(title,msg);
                            }
                            hud.dismiss();
                        } else {
                            islianxirenmax=false;
                            String isrequest_expired_status = response.getString("isrequest_expired");
                            // Only the exact string "YES" counts as expired. The registration
                            // fields read here are not used by accept_lianxiren_done; the later
                            // phone check resets and refetches them.
                            if (isrequest_expired_status.equals("YES")) {
                                isrequest_expired=true;
                                String telnum_already_exist_status = response.getString("telnum_already_exist");
                                if (telnum_already_exist_status.equals("YES")) {
                                    addfriendyanzhengswitch = response.getString("addfriendyanzhengswitch");
                                    telnum_already_exist = true;
                                } else {
                                    telnum_already_exist = false;
                                    addfriendyanzhengswitch="";
                                }
                            } else {
                                isrequest_expired= false;
                                String accept_lianxiren_success_status = response.getString("accept_lianxiren_success");
                                // Only "YES" counts as accepted, and any other value leads to the
                                // error dialog.
                                if (accept_lianxiren_success_status.equals("YES")) {
                                    accept_lianxiren_success = true;
                                } else {
                                    accept_lianxiren_success = false;
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
                // Skipped for the contact limit, which has already shown its own dialog and
                // dismissed the HUD.
                if(!islianxirenmax){
                    accept_lianxiren_done();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                accept_lianxiren_done();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                accept_lianxiren_done();
            }

        };

        client.post(url, postparams, jsonHttpResponseHandler);

    }

    /**
     * Only row 0 opens MobileContactsActivity, with an empty "userdata" extra. Taps on other rows
     * do nothing here.
     */
    public void gotothesubactivity ( int row){
        //*row代表跳转到第几行
        if (row == 0) {
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(this, MobileContactsActivity.class);
            startActivity(intent);
        }
    }


    /**
     * 初始化View视图
     */
    private void initView() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        etSearch = (EditText) findViewById(R.id.et_search);
        mListView = (ListView) findViewById(R.id.lv_contacts);
        View footerView = LayoutInflater.from(this).inflate(
                R.layout.activity_contact_footer, null);
        // The footer is added before setAdapter and passed isSelectable false, so it holds the
        // count text without being clickable as a list item.
        mListView.addFooterView(footerView, null, false);
        totalman = (TextView) footerView.findViewById(R.id.totalman);
        // The parser and comparator must be ready before loadContacts, which uses both to build
        // sort keys and order the list.
        characterParser = CharacterParser.getInstance();

        // 根据a-z进行排序源数据
        pinyinComparator = new PinyinComparator();

        // Loaded before the adapter is created, so the adapter starts with the full sorted list.
        loadContacts();

        adapter = new NewFriendsAdapter(this, mAllContactsList,mListener);

        mListView.setAdapter(adapter);
    }

    /**
     * 从数据库加载联系人，为其添加索引并排序
     */
    private void loadContacts() {

        // Builds the fixed "add phone contacts" entry first, with the phone icon, no phone number,
        // an empty sort key and a blank sort letter. Then, for each address-book row of type "1"
        // or "2" owned by the current user, the matching wsuser rows are read by column position.
        // This ties the code to the tables' column order.
        Bitmap headiconsmall = BitmapFactory.decodeResource(mcontext.getResources(),
                R.drawable.shouji);
        String sortKey="";
        SortModel sortModel = new SortModel(null,null,null,null,null,null,null,headiconsmall,
                null, null,  null, mcontext.getString(R.string.addshoujilianxiren), null, null, null,
                null, sortKey);

        sortModel.sortLetters = " ";
        sortModel.sortToken = this.parseSortKey(sortKey);
        mAllContactsList.add(sortModel);

        Cursor cur_wsaddressbooks = null;
        try {
            // Each address-book row starts a second query on wsuser by contact id, so N pending
            // rows cost N+1 queries.
            cur_wsaddressbooks = myApp.database.query("wsaddressbooks", null, "userid=? and (lianxirentype=? or lianxirentype=?)", new String[]{myApp.UserID,"1","2"}, null, null, null, null);
            while (cur_wsaddressbooks.moveToNext()) {

                String lianxirenuserid = cur_wsaddressbooks.getString(1);
                String lianxirentype=cur_wsaddressbooks.getString(3);
                String beizhu=cur_wsaddressbooks.getString(4);
                Cursor cur_wsuser = null;
                cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{lianxirenuserid}, null, null, null, null);
                while (cur_wsuser.moveToNext()) {

                    String userid = cur_wsuser.getString(0);
                    String wsusertongbuid = cur_wsuser.getString(1);
                    String customvoiceid = cur_wsuser.getString(2);
                    byte[] customvoice = null;
                    String headiconid = cur_wsuser.getString(4);
                    Bitmap headicon = null;
                    String builddate = cur_wsuser.getString(6);
                    // Cleared so a contact without a photo gets no icon instead of reusing the
                    // placeholder's bitmap.
                    headiconsmall = null;
                    try {
                        // If getBlob yields null, .length throws and the catch leaves the icon
                        // null. An empty blob is skipped by the length test.
                        int length = cur_wsuser.getBlob(7).length;
                        byte[] photo = cur_wsuser.getBlob(7);
                        if (length != 0 && photo!=null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            headiconsmall = bitmap;
                        }
                    } catch (Exception ex) {

                        headiconsmall = null;
                    }
                    String creditlevel = cur_wsuser.getString(8);
                    String wshao = cur_wsuser.getString(9);
                    String currentcity = cur_wsuser.getString(10);
                    String nickname = cur_wsuser.getString(11);
                    // A null or empty nickname is replaced before the sort key is derived, so the
                    // replacement text decides the contact's sort position and search matches.
                    if (nickname == null || nickname.equals("")) {
                        nickname = getString(R.string.user_not_set);
                    }
                    String xingbie = cur_wsuser.getString(12);
                    String userlevel = cur_wsuser.getString(13);
                    String areacode = cur_wsuser.getString(14);
                    String mobilephone = cur_wsuser.getString(15);
                    sortKey = characterParser.getSortKey(nickname);
                    SortModel sortModel1 = new SortModel(userid,wsusertongbuid,customvoiceid, customvoice,headiconid,headicon,
                            builddate, headiconsmall,creditlevel, wshao, currentcity, nickname,xingbie,userlevel, areacode,
                            mobilephone, sortKey);

                    // The letter comes from the sort key. A null, empty or blank key returns null,
                    // and the letter then comes from the nickname's pinyin.
                    String sortLetters = getSortLetterBySortKey(sortKey);
                    if (sortLetters == null) {

                        sortLetters = getSortLetter(nickname);
                    }
                    sortModel1.sortLetters = sortLetters;
                    sortModel1.sortToken = this.parseSortKey(sortKey);
                    sortModel1.lianxirentype=lianxirentype;
                    sortModel1.beizhu=beizhu;
                    mAllContactsList.add(sortModel1);

                }
                if (cur_wsuser != null) {
                    cur_wsuser.close();
                }

            }
        } catch (SQLException ex) {
        }
        if (cur_wsaddressbooks != null) {
            cur_wsaddressbooks.close();
        }

        // Sorts the placeholder together with the contacts; where it ends up depends on
        // PinyinComparator's handling of its blank letter.
        Collections.sort(mAllContactsList, pinyinComparator);
    }

    /**
     * 根据名字取得sortLetters值
     */
    private String getSortLetter(String name) {
        // Uppercases the first character of the name's pinyin. It is kept if it is A to Z, and
        // otherwise the letter is "#"; for example, pinyin starting with "z" gives "Z", and one
        // starting with "3" gives "#". A null name gives "#".
        String letter = "#";
        if (name != null) {
            String pinyin = characterParser.getSelling(name);
            String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);

            if (sortString.matches("[A-Z]")) {
                letter = sortString.toUpperCase(Locale.CHINESE);
            }
        }
        return letter;
    }

    private String getSortLetterBySortKey(String sortKey) {
        // Null or blank keys return null to tell the caller to fall back to getSortLetter.
        // Otherwise the first trimmed character picks the letter: " li si" gives "L", and "1abc"
        // gives "#".
        if (sortKey == null || "".equals(sortKey.trim())) {
            return null;
        }

        String letter = "#";
        String pinyin = sortKey.trim();
        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }

        return letter;
    }

    /**
     * 根据输入框中的值来过滤数据
     */
    private List<SortModel> search(String str) {
        // Starts the result with its own fixed "add phone contacts" entry so the footer's
        // minus-one count stays correct. Because that entry has no phone number, the loops below
        // never match it.
        List<SortModel> filterList = new ArrayList<SortModel>();
        Bitmap headiconsmall = BitmapFactory.decodeResource(mcontext.getResources(),
                R.drawable.shouji);
        String sortKey="";
        SortModel sortModel = new SortModel(null,null,null,null,null,null,null,headiconsmall,
                null, null,  null, mcontext.getString(R.string.addshoujilianxiren), null, null, null,
                null, sortKey);

        sortModel.sortLetters = " ";
        sortModel.sortToken = this.parseSortKey(sortKey);
        filterList.add(sortModel);

        // Text starting with a digit, "/" or "+" is treated as a number. Dashes and whitespace are
        // removed, so "138-00 12" becomes "1380012", and that value is matched against
        // simpleNumber, or the raw text against the nickname.
        if (str.matches("^([0-9]|[/+]).*")) {
            String simpleStr = str.replaceAll("\\-|\\s", "");
            for (SortModel contact : mAllContactsList) {
                if (contact.mobilephone != null &&
                        contact.nickname != null &&
                        (contact.simpleNumber.contains(simpleStr) || contact.nickname.contains(str))) {
                    if (!filterList.contains(contact)) {
                        filterList.add(contact);
                    }
                }
            }
        } else {
            // Otherwise the match is case-insensitive against any of: the nickname, the sort key
            // with spaces removed, the initials (simpleSpell) and the full pinyin (wholeSpell).
            // Entries without a phone number or nickname never match.
            for (SortModel contact : mAllContactsList) {
                if (contact.mobilephone != null &&
                        contact.nickname != null &&
                        (contact.nickname.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)) ||
                                contact.sortKey.toLowerCase(Locale.CHINESE).replace(" ", "").contains(str.toLowerCase(Locale.CHINESE)) ||
                                contact.sortToken.simpleSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)) ||
                                contact.sortToken.wholeSpell.toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)))) {
                    // The list's contains check stops an entry from being added twice.
                    if (!filterList.contains(contact)) {
                        filterList.add(contact);
                    }
                }
            }
        }

        // Re-sorted so the filtered view keeps the same order as the full list.
        Collections.sort(filterList, pinyinComparator);
        return filterList;
    }

    /**
     * 获取sortKey中的简拼和全拼
     */
    public SortToken parseSortKey(String sortKey) {
        // Removes spaces and splits the key on Chinese runs. Each non-empty Latin run adds its
        // first letter to simpleSpell and the whole run to wholeSpell; for example, "LI 李 SI 四"
        // becomes "LI李SI四", splits into "LI" and "SI", and adds "LS" and "LISI". A null or empty
        // key returns the token as constructed.
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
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

    /**
     * Unregisters the local receiver before the list is set to null, so no later "ContactsChanged"
     * broadcast reaches ContactsChanged. Each SMS receiver is unregistered only if sendSMS
     * registered it. The bitmaps of all entries, including the placeholder's icon, are then
     * recycled, and the list is cleared and dropped.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        if (smsSentReceiver != null) {
            unregisterReceiver(smsSentReceiver);
            smsSentReceiver = null;
        }
        if (smsDeliveredReceiver != null) {
            unregisterReceiver(smsDeliveredReceiver);
            smsDeliveredReceiver = null;
        }
        super.onDestroy();
        Log.w("内存释放onDestroy","newfriendsActivity");
        for (SortModel sortModel : mAllContactsList) {
            if (sortModel.headicon != null) {
                sortModel.headicon.recycle();
                sortModel.headicon = null;
            }
            if (sortModel.headiconsmall != null) {
                sortModel.headiconsmall.recycle();
                sortModel.headiconsmall = null;
            }
        }
        mAllContactsList.clear();
        mAllContactsList=null;
        System.gc();
    }


}
