/*
 * Runs a screen that either creates a new qun or edits the one held in myApp.userqun. It lays out
 * member tiles in a four-column table and, in edit mode, a settings list, then posts changes to
 * server endpoints through AsyncHttpClient. The is_new_userqun intent extra picks the mode in
 * onCreate. In edit mode a field-by-field snapshot (userqun_copy) lets the is_*_Changed checks
 * compare the opening state with myApp.userqun, which this screen's text watcher and other code
 * write into. Member edits live in contactsview and are compared by user id against
 * contactsview_bak when saving. A YES reply from any save request finishes the activity, and
 * onDestroy recycles tile bitmaps and nulls myApp.userqun and myApp.mnew_userqunActivity.
 */
package org.renvomex.wenote.contacts.qunliao;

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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.UserMsgLogID;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.contacts.ComplaintActivity;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;

/**
 * Serves as the click listener for member tiles, the focus and text watcher for the name field,
 * and the action-sheet callback for the leave menu. onClick casts every clicked view to
 * biaoqianView, so this listener must only be attached to those tiles.
 */
public class new_userqunActivity extends Activity implements OnClickListener,OnFocusChangeListener,TextWatcher ,JFActionSheetMenu.OnActionSheetItemClickListener{
    /**
     * Rebuilt on every showMenu call; its tag string decides which branch the action-sheet
     * callbacks take.
     */
    private JFActionSheetMenu menu =null;
	public App myApp;

    private CustomTitleBar titlebar;
    private KProgressHUD hud;

    public EditText userqun_name;
    public Drawable mClearDrawable;
    public TextView biaoqianmember;

    public ScrollView members_view;

    /**
     * Tracks the name field's focus so that onTextChanged only toggles the clear icon while the
     * field is focused.
     */
    public boolean hasFoucs;
    /**
     * Set by add_qunzhu_data when a new qun is seeded with the current user, and by onClick when a
     * tile is removed. It is one input to the condition that shows the save button and the save
     * prompt.
     */
    public boolean contactsview_changed;

    /**
     * Tiles as currently edited. loaddata draws this list, save_userqun sends every entry, and
     * update_userqun_member diffs it against contactsview_bak.
     */
    public ArrayList<biaoqianView> contactsview;
    /**
     * Tiles loaded from myApp.userqun.qunmembers in edit mode; it starts out holding the very same
     * view objects as contactsview. It stays empty for a new qun, so a diff against it would treat
     * every current tile as added.
     */
    public ArrayList<biaoqianView> contactsview_bak;

    public  Context mcontext;

    public TableLayout members_table;

    public Button enter_qun_Button;
    public Button delete_biaoqian_Button;

    private ListView m_qun_setting_ListView;
    /**
     * One map per settings row, keyed for qun_SettingAdapter. Each row's list position equals its
     * TagID number, and gotothesubactivity relies on that to decode clicks.
     */
    ArrayList<HashMap<String, Object>> settinglistItem;

    /**
     * Snapshot of myApp.userqun taken in onCreate. In new mode its fields keep their defaults and
     * both change checks skip the comparison.
     */
    public UserQun userqun_copy;

    public boolean is_new_userqun;

    /**
     * Removes only spaces, carriage returns and line feeds, so " a\nb " becomes "ab" while tabs
     * stay. The settings rows use the result's length to treat whitespace-only values as not set.
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }

    @Override
    public void onBackPressed() {
        // Sends the hardware back key through the same unsaved-change prompt as the title bar's
        // left button.
        backButtonpress();
    }

    public void backButtonpress() {
        // Clearing focus fires onFocusChange(false), which removes the clear icon before the
        // dialog appears.
        userqun_name.clearFocus();
        boolean isChanged = is_qun_attribute_Changed();
        isChanged = is_userqun_attribute_Changed()|isChanged;
        // & binds tighter than |, so this reads (name non-empty AND member list changed) OR any
        // attribute changed. For example, with an empty name, edited members and no attribute
        // change the result is false and the screen just closes. checkifenablerightbutton uses the
        // same expression.
        if(userqun_name.getText().toString().length()>0&contactsview_changed|isChanged) {
            String mnotice;
            if(is_new_userqun) {
                mnotice=getString(R.string.userqunsavenotice);
            } else {
                mnotice=getString(R.string.userqunsavesettingnotice);
            }
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.notice))
                    .setMessage(mnotice)
                    .setPositiveButton(getString(R.string.userqunsave), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l", "按下sure键");

                            // Saving from the prompt does not close the screen directly; a YES
                            // reply from the server finishes it later.
                            rightbuttonpress();
                        }
                    })
                    .setNegativeButton(getString(R.string.userqunnosave), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l", "按下cancel键");
                            finish();
                        }
                    }).create();
            // Taps outside the dialog do not dismiss it, so the user chooses between saving and
            // discarding.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();//显示对话框
        } else {
            finish();
        }
    }

    public void rightbuttonpress() {
        // Hides the soft keyboard before the spinner and request start.
        InputMethodManager imm = (InputMethodManager) userqun_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(userqun_name.getWindowToken(), 0); //强制隐藏键盘
        Log.w("rightbuttonpress", "");
        // New mode creates everything in one request. Edit mode may send up to three independent
        // requests through update_userqun.
        if(is_new_userqun) {
            save_userqun();
        } else {
            update_userqun();
        }
    }
    /**
     * Sends a member update whose add list is empty and whose delete list holds only the current
     * user, whatever the edited tiles show.
     */
    public void exit_userqun() {
        update_userqun_member(true);
    }
    /**
     * Each step checks its own part for differences and posts only when something changed, so zero
     * to three requests run, and each YES reply calls finish(). If nothing differs, nothing is
     * sent and the screen stays open.
     */
    public void update_userqun() {
        update_userqun_member(false);
        update_userqun_attribute();
        update_qun_attribute();
    }

    public void update_userqun_attribute() {
        // Posts the current user's own settings for this qun, read from myApp.userqun, when they
        // differ from the snapshot.
        if(is_userqun_attribute_Changed()) {
            // The title bar buttons are disabled while the request runs and are re-enabled in
            // every callback. The spinner is cancellable, but cancelling it does not stop the
            // request.
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();

            AsyncHttpClient client = new AsyncHttpClient();
            String url = "https://wenote.example/wenotes/updateuserqunattribute.php";
            RequestParams postparams = new RequestParams();
            postparams.put("dbdir1", myApp.dbdir1);
            postparams.put("userid", myApp.UserID);
            postparams.put("qunid", myApp.userqun.qunid);
            postparams.put("qunnickname", myApp.userqun.qunnickname);
            postparams.put("qunnicknamesw", myApp.userqun.qunnicknamesw);
            postparams.put("messagesw", myApp.userqun.messagesw);
            postparams.put("zhidingsw", myApp.userqun.zhidingsw);
            postparams.put("jiamisw", myApp.userqun.jiamisw);
            postparams.put("miyao", myApp.userqun.miyao);
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                //如果数据返回为json
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    // The status code is checked again inside onSuccess; any non-200 code ends in
                    // the failure toast.
                    if (statusCode==200) {
                        try{
                            // org.json getString throws JSONException for a missing key. A YES
                            // reply lacking any of the ten fields read below therefore lands in
                            // the catch, and nothing is written locally.
                            String loginstatus=response.getString("returnstatus");
                            if(loginstatus.equals("YES")) {
                                String qunid=response.getString("qunid");
                                String qunnickname=response.getString("qunnickname");
                                String qunnicknamesw=response.getString("qunnicknamesw");
                                String messagesw=response.getString("messagesw");
                                String zhidingsw=response.getString("zhidingsw");
                                String jiamisw=response.getString("jiamisw");
                                String miyao=response.getString("miyao");
                                String jiamisw_isenable=response.getString("jiamisw_isenable");
                                String min_yaoqingren=response.getString("min_yaoqingren");
                                String tuijian_viplevel=response.getString("tuijian_viplevel");
                                // Local storage is updated only after every field has parsed. The
                                // main activity then refreshes the message-log switch for this
                                // chat under chat type "2" and is handed an all-empty change
                                // notice.
                                update_local_userqun_attribute(qunid,qunnickname,qunnicknamesw,messagesw,zhidingsw,jiamisw,miyao);
                                myApp.mainActivity.update_wsusermsglog_sw(myApp.UserID,"2",qunid);
                                myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "","");
                                // When jiamisw_isenable is "0", the help text's placeholders
                                // minyaoqingren and jibie are replaced with the returned
                                // min_yaoqingren and tuijian_viplevel. The screen closes only when
                                // the user taps OK. For example, min_yaoqingren "3" turns each
                                // minyaoqingren in the text into 3.
                                if(jiamisw_isenable.equals("0")) {
                                    String warning=getString(R.string.qunjiamitongxunhelp);
                                    warning=warning.replace("minyaoqingren",min_yaoqingren);
                                    warning=warning.replace("jibie",tuijian_viplevel);
                                    displaymsg_finish(getString(R.string.notice),warning);
                                } else {
                                    finish();
                                }
                            } else if(loginstatus.equals("QUN_NO_EXIST")) {
                                String wsuserqunqunid=response.getString("wsuserqunqunid");
                                myApp.mainActivity.delete_qun_all_info(wsuserqunqunid);
                                finish();
                            } else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                            }

                        }catch(JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                    }
                }

                //当请求失败时使用
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                }
                //当请求失败时使用
                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                }
            };
            client.post(url, postparams, jsonHttpResponseHandler);

        }
    }
    /**
     * Posts the qun-wide fields name, notice text and both switches. qunname comes from
     * myApp.userqun.qun, which onTextChanged keeps equal to the name field in edit mode.
     */
    public void update_qun_attribute() {
        if(is_qun_attribute_Changed()) {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();

            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://wenote.example/wenotes/updatequnattribute.php";
            RequestParams postparams = new RequestParams();
            postparams.put("userid", myApp.UserID);
            postparams.put("qunid", myApp.userqun.qun.qunid);

            postparams.put("qunname", myApp.userqun.qun.qunname);
            postparams.put("qungonggao", myApp.userqun.qun.qungonggao);
            postparams.put("jinyansw", myApp.userqun.qun.jinyansw);
            postparams.put("jiamisw", myApp.userqun.qun.jiamisw);
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                //如果数据返回为json
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    if (statusCode==200) {
                        try {
                            String loginstatus=response.getString("returnstatus");
                            if (loginstatus.equals("YES")) {
                                // Hands the refresh to the main activity's
                                // check_wsuserqun_new_info before closing.
                                myApp.mainActivity.check_wsuserqun_new_info(true,false);
                                finish();

                            } else if(loginstatus.equals("QUN_NO_EXIST")) {
                                String wsuserqunqunid=response.getString("wsuserqunqunid");
                                myApp.mainActivity.delete_qun_all_info(wsuserqunqunid);
                                finish();
                            } else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                    }
                }

                //当请求失败时使用
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                }
                //当请求失败时使用
                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                }
            };
            client.post(url, postparams, jsonHttpResponseHandler);
        }
    }
    /**
     * Diffs the edited tiles against the loaded ones by user id. For example, bak {A,B,C} and
     * current {A,C,D} give add [D] and delete [B]. With is_tuiqun set, add stays empty and delete
     * is just the current user. Duplicated ids are matched with break, so each tile is checked on
     * its own.
     */
    public void update_userqun_member(boolean is_tuiqun) {
        boolean is_userqun_memberadd_changed=false;
        boolean is_userqun_memberdel_changed=false;
        ArrayList<String> userids_add = new ArrayList<String>();
        ArrayList<String> userids_del = new ArrayList<String>();

        if(!is_tuiqun) {
            // A current tile whose id is absent from the loaded list counts as added.
            for(biaoqianView mview:contactsview) {
                String muserid=mview.contact.userid;
                int num=0;
                for(biaoqianView mview_bak:contactsview_bak) {
                    if(muserid.equals(mview_bak.contact.userid)) {
                        num++;
                        break;
                    }
                }
                if(num==0) {
                    userids_add.add(muserid);
                }
            }
        }
        // Each count is sent as a decimal string alongside indexed keys such as idsadd0, idsadd1
        // and so on, built in list order.
        String userids_add_num = "" + userids_add.size();
        if (userids_add_num.equals("0")) {
            is_userqun_memberadd_changed=false;
        } else {
            is_userqun_memberadd_changed=true;
        }
        if(is_tuiqun) {
            userids_del.add(myApp.UserID);
        } else {
            // A loaded tile whose id is absent from the current list counts as deleted. Members
            // that had no local wsuser row never became tiles, so they appear in neither list.
            for(biaoqianView mview_bak:contactsview_bak) {
                String muserid=mview_bak.contact.userid;
                int num=0;
                for(biaoqianView mview:contactsview) {
                    if(muserid.equals(mview.contact.userid)) {
                        num++;
                        break;
                    }
                }
                if(num==0) {
                    userids_del.add(muserid);
                }
            }
        }
        String userids_del_num = "" + userids_del.size();
        if (userids_del_num.equals("0")) {
            is_userqun_memberdel_changed=false;
        } else {
            is_userqun_memberdel_changed=true;
        }
        // No request is sent when both lists are empty, for example when a tile was removed and
        // the same user added back.
        if(is_userqun_memberadd_changed|is_userqun_memberdel_changed) {

            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();

            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://wenote.example/wenotes/updateuserqunmember.php";
            RequestParams postparams = new RequestParams();
            postparams.put("userid", myApp.UserID);
            postparams.put("qunzhu_userid", myApp.userqun.qun.qunzhu);
            postparams.put("wsuserqunqunid", myApp.userqun.qunid);
            postparams.put("userids_add_num", userids_add_num);
            for (int i=0;i<userids_add.size();i++) {
                String kuserid=userids_add.get(i);
                String str="idsadd" + i;
                postparams.put(str, kuserid);
            }
            postparams.put("userids_del_num", userids_del_num);
            for (int i=0;i<userids_del.size();i++) {
                String kuserid=userids_del.get(i);
                String str="idsdel" + i;
                postparams.put(str, kuserid);
            }
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                //如果数据返回为json
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    if (statusCode==200) {
                        try {
                            String loginstatus=response.getString("returnstatus");
                            if (loginstatus.equals("YES")) {
                                myApp.mainActivity.check_wsuserqun_new_info(true,false);
                                finish();

                            } else if(loginstatus.equals("QUN_NO_EXIST")) {
                                String wsuserqunqunid=response.getString("wsuserqunqunid");
                                myApp.mainActivity.delete_qun_all_info(wsuserqunqunid);
                                finish();
                            } else if(loginstatus.equals("qunmembermax")) {
                                myApp.mainActivity.check_wsuserqun_new_info(true,false);
                                String tuijian_viplevel=response.getString("tuijian_viplevel");
                                Log.w("推荐用户购买的用户级别是",tuijian_viplevel);
                                if(tuijian_viplevel.equals("0")) {
                                    String warning=getString(R.string.userqunmemberupdatevip_sys);
                                    displaymsg(getString(R.string.notice),warning);
                                } else {
                                    String warning=getString(R.string.userqunmemberupdatevip);
                                    warning=warning.replace("jibie",tuijian_viplevel);
                                    displaymsg(getString(R.string.notice),warning);
                                }
                            } else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                    }
                }

                //当请求失败时使用
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                }
                //当请求失败时使用
                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                }
            };
            client.post(url, postparams, jsonHttpResponseHandler);
        }
    }

    /**
     * Sends the typed name and each tile's user id as ids0 through ids(num-1). num counts every
     * tile, including the current user's tile that add_qunzhu_data seeds and that the delete
     * toggle never marks in new mode.
     */
    public void save_userqun() {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://wenote.example/wenotes/saveuserqun.php";
        RequestParams postparams = new RequestParams();
        String num=""+contactsview.size();
        postparams.put("userid", myApp.UserID);
        postparams.put("userqun_name", userqun_name.getText().toString());
        postparams.put("num", num);
        for (int i=0;i<contactsview.size();i++) {
            biaoqianView view=contactsview.get(i);
            String str="ids" + i;
            postparams.put(str, view.contact.userid);
        }
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            //如果数据返回为json
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                if (statusCode==200) {
                    try {
                        String loginstatus=response.getString("returnstatus");
                        // Only a YES reply closes the screen; the limit statuses below leave it
                        // open so the user can adjust and retry.
                        if (loginstatus.equals("YES")) {
                            myApp.mainActivity.check_wsuserqun_new_info(true,false);
                            finish();
                        } else if(loginstatus.equals("qunnummax")) {
                            String tuijian_viplevel=response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")) {
                                String warning=getString(R.string.userqunupdatevip_sys);
                                displaymsg(getString(R.string.notice),warning);
                            } else {
                                String warning=getString(R.string.userqunupdatevip);
                                warning=warning.replace("jibie",tuijian_viplevel);
                                displaymsg(getString(R.string.notice),warning);
                            }
                        } else if(loginstatus.equals("qunmembermax")) {
                            String tuijian_viplevel=response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")) {
                                String warning=getString(R.string.userqunmemberupdatevip_sys);
                                displaymsg(getString(R.string.notice),warning);
                            } else {
                                String warning=getString(R.string.userqunmemberupdatevip);
                                warning=warning.replace("jibie",tuijian_viplevel);
                                displaymsg(getString(R.string.notice),warning);
                            }
                        } else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
                }
            }

            //当请求失败时使用
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
            }
            //当请求失败时使用
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed),Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }
    /**
     * Plain notice whose OK button only closes the dialog and leaves the screen as it is.
     */
    public void displaymsg(String mtitle,String mmsg) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(mtitle)
                .setMessage(mmsg)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }
    /**
     * Notice whose OK button finishes the activity. Outside taps cannot dismiss it, so closing the
     * screen waits for the user to acknowledge.
     */
    public void displaymsg_finish(String mtitle,String mmsg) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(mtitle)
                .setMessage(mmsg)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }



    /**
     * Writes server-confirmed values into the wsuserqun row matching the current user and the
     * given qunid. If no row matches, the statement changes nothing. Binding by position means
     * bindArgs must follow the placeholder order in the SQL.
     */
    public void update_local_userqun_attribute(String qunid,String qunnickname,String qunnicknamesw,String messagesw,String zhidingsw,String jiamisw,String  miyao) {
        String sql = "update wsuserqun set qunnickname=?,qunnicknamesw=?,messagesw=?,zhidingsw=?,jiamisw=?,miyao=? WHERE userid=? and qunid=?";
        Object[] bindArgs = {qunnickname,qunnicknamesw,messagesw,zhidingsw,jiamisw,miyao,myApp.UserID,qunid};
        try {
            myApp.database.execSQL(sql, bindArgs);
        } catch (SQLException e) {

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_userqun);
        // The launching intent must carry this extra, because equals is called on it directly. Any
        // value other than "YES" selects edit mode.
        String str = getIntent().getStringExtra("is_new_userqun");
        if (str.equals("YES")) {
            is_new_userqun = true;
        } else {
            is_new_userqun = false;
        }
        contactsview_changed =false;

        mcontext = this;
        contactsview = new ArrayList<biaoqianView>();
        contactsview_bak = new ArrayList<biaoqianView>();
        myApp = (App) getApplication();
        // In edit mode the fields are copied one by one into fresh objects, so later writes to
        // myApp.userqun leave the snapshot untouched.
        userqun_copy=new UserQun();
        userqun_copy.qun=new Qun();
        if(!is_new_userqun) {
            userqun_copy.userid=myApp.userqun.userid;
            userqun_copy.qunid=myApp.userqun.qunid;
            userqun_copy.qunnickname=myApp.userqun.qunnickname;
            userqun_copy.qunnicknamesw=myApp.userqun.qunnicknamesw;
            userqun_copy.messagesw=myApp.userqun.messagesw;
            userqun_copy.zhidingsw=myApp.userqun.zhidingsw;
            userqun_copy.jiamisw=myApp.userqun.jiamisw;
            userqun_copy.miyao=myApp.userqun.miyao;
            userqun_copy.beizhu=myApp.userqun.beizhu;

            userqun_copy.qun.qunid=myApp.userqun.qun.qunid;
            userqun_copy.qun.qunname=myApp.userqun.qun.qunname;
            userqun_copy.qun.qunzhu=myApp.userqun.qun.qunzhu;
            userqun_copy.qun.qungonggao=myApp.userqun.qun.qungonggao;
            userqun_copy.qun.jinyansw=myApp.userqun.qun.jinyansw;
            userqun_copy.qun.jiamisw=myApp.userqun.qun.jiamisw;
            userqun_copy.qun.builddate=myApp.userqun.qun.builddate;
        }

        // Registers this activity on the app object. The biaoqianView constructors in
        // add_qunzhu_data and read_userqun_member receive it through this field, so it must be set
        // before those loaders run. onDestroy clears it.
        myApp.mnew_userqunActivity = this;
        // 进行自定义标题栏初始化
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                backButtonpress();
            }

            @Override
            public void onRightClickListener() {
                Log.w("哈哈", "你点击了标题栏右按钮！");
                rightbuttonpress();
            }
        });
        // The save text starts hidden; checkifenablerightbutton turns it on once the change
        // condition holds.
        titlebar.setRightTextVisible(false);
        if(is_new_userqun) {
            titlebar.setTitleText(getString(R.string.newqunbutton));
        } else {
            titlebar.setTitleText(getString(R.string.userqunmember));
        }
        members_view= (ScrollView)findViewById(R.id.members_view);
        members_table= (TableLayout)findViewById(R.id.members_table);

        m_qun_setting_ListView = (ListView)findViewById(R.id.qun_setting);
        settinglistItem = new ArrayList<HashMap<String, Object>>();
        //添加点击
        m_qun_setting_ListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The clicked position equals the row's TagID, because display_setting_data adds
                // rows in TagID order.
                gotothesubactivity(arg2);
            }
        });


        userqun_name=(EditText)findViewById(R.id.biaoqian_name);
        biaoqianmember=(TextView)findViewById(R.id.biaoqianmember);

        // Edit mode fills the name and loads the existing member tiles. New mode starts with only
        // the current user's tile.
        if(!is_new_userqun) {
            userqun_name.setText(myApp.userqun.qun.qunname);
            read_userqun_member();
        } else {
            add_qunzhu_data();
        }

        userqun_name.clearFocus();
        hasFoucs=false;

        userqun_name.setOnFocusChangeListener(this);			//设置焦点变化的监听器
        userqun_name.addTextChangedListener(this);			//设置内容变化的监听器

        //设置光标显示的位置
        userqun_name.setSelection(userqun_name.getText().length());

        userqun_name.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {			//当手指按下的时候

                    // Index 2 of getCompoundDrawables is the right-hand drawable, which is set
                    // only while the clear icon is visible. A touch counts as hitting it when x
                    // exceeds width minus total right padding. For example, with width 600 and
                    // total right padding 80, any touch with x greater than 520 clears the text.
                    if (userqun_name.getCompoundDrawables()[2] != null) {
                        int user_name_width=userqun_name.getWidth();
                        int mClearDrawaleX= user_name_width - userqun_name.getTotalPaddingRight();
                        int end=user_name_width-userqun_name.getPaddingRight();
                        boolean isInnerWidth = (event.getX() > mClearDrawaleX);
                        if(isInnerWidth) {//点击删除
                            userqun_name.setText("");	                //清空输入修改
                        }
                    }
                }
                // Returning false lets the EditText still process the touch, so focus and cursor
                // placement work normally.
                return false;
            }
        });
        // 当点击完成按钮时隐藏软键盘
        userqun_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 隐藏软键盘
                boolean handled = false;
                // Handles both the Done action and a hardware Enter key. Either one hides the
                // keyboard and re-evaluates the save button.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                    checkifenablerightbutton();
                    handled = true;
                }
                return handled;
            }
        });
        // Makes the keyboard offer Done, which matches the check in the action listener above.
        userqun_name.setImeOptions( EditorInfo.IME_ACTION_DONE);
        mClearDrawable =  getResources().getDrawable(R.drawable.delete_selector);
        // setCompoundDrawables uses the drawable's own bounds, so the 50×50 bounds must be set
        // here or the clear icon would have no size.
        mClearDrawable.setBounds(0, 0, 50,50);
        //有内容时才显示清除图标
        setClearIconVisible(userqun_name.getText().length() > 0);

        enter_qun_Button=(Button)findViewById(R.id.enter_qun_Button);
        delete_biaoqian_Button=(Button)findViewById(R.id.delete_biaoqian_Button);
        // Chat and leave actions only apply to an existing qun, so both buttons are hidden in new
        // mode.
        if(is_new_userqun) {
            enter_qun_Button.setVisibility(View.GONE);
            delete_biaoqian_Button.setVisibility(View.GONE);
        } else {
            enter_qun_Button.setVisibility(View.VISIBLE);
            enter_qun_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("发群消息被点击了", "enter_qun_Button");
                    sendmessage();
                }
            });

            delete_biaoqian_Button.setVisibility(View.VISIBLE);
            delete_biaoqian_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("删除消息被点击了", "delete_biaoqian_Button");
                    // Opens the action sheet with tag "2", whose single item leads to exit_userqun
                    // through onItemClick.
                    showMenu(8,false,"2");
                }
            });
        }

        // Both receivers are registered here and unregistered in onDestroy. Either broadcast
        // closes this screen.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
                new IntentFilter("UserQunChanged"));
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,
                new IntentFilter("FinishActivity"));
    }
    /**
     * Finishes on any "FinishActivity" broadcast; the message extra is only logged.
     */
    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            finish();
        }
    };
    /**
     * On "UserQunChanged" the screen closes through UserQunChanged rather than reloading in place.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            UserQunChanged();
        }
    };

    /**
     * Reads the wsusermsglog row for the given user, chat type and object id, with columns taken
     * by fixed position 0 to 22. The code therefore depends on the table's column order. Blob
     * columns 4 and 16 are decoded into bitmaps only when non-empty. If several rows match, the
     * last one wins. Returns null when no row matches.
     */
    public UserMsgLog getUserMsgLog(UserMsgLogID usermsglogid) {
        UserMsgLog UserMsgLog = null;
        Cursor cur=null;
        try {
            cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null, null, null);
            while (cur.moveToNext()) {
                UserMsgLog=new UserMsgLog();
                UserMsgLog.userid=cur.getString(0);
                UserMsgLog.chattype=cur.getString(1);
                UserMsgLog.objname=cur.getString(2);
                UserMsgLog.objid=cur.getString(3);
                try {
                    int blobLength = cur.getBlob(4).length;
                    byte[] blobBytes = cur.getBlob(4);
                    if(!(blobLength==0)) {
                        if (blobBytes != null) {
                            Bitmap bm = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
                            UserMsgLog.headiconsmall=bm;
                        }
                    }
                } catch (Exception e) {
                }
                UserMsgLog.newnum=cur.getString(5);
                UserMsgLog.senderid=cur.getString(6);
                UserMsgLog.sendname=cur.getString(7);
                UserMsgLog.msg=cur.getString(8);
                UserMsgLog.builddate=cur.getString(9);
                UserMsgLog.messagesw=cur.getString(10);
                UserMsgLog.zhidingsw=cur.getString(11);
                UserMsgLog.msgid=cur.getString(12);
                UserMsgLog.bak1=cur.getString(13);
                UserMsgLog.bak2=cur.getString(14);
                UserMsgLog.bak3=cur.getString(15);

                try {
                    int blobLength = cur.getBlob(16).length;
                    byte[] blobBytes = cur.getBlob(16);
                    if(!(blobLength==0)) {
                        if (blobBytes != null) {
                            Bitmap bm = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
                            UserMsgLog.backgroundpic=bm;
                        }
                    }
                } catch (Exception e) {
                }
                UserMsgLog.msgset=cur.getString(17);
                UserMsgLog.jiamisw=cur.getString(18);
                UserMsgLog.miyao=cur.getString(19);
                UserMsgLog.bak4=cur.getString(20);
                UserMsgLog.bak5=cur.getString(21);
                UserMsgLog.bak6=cur.getString(22);
            }
        }catch (SQLException e) {
        }
        if(cur!=null) {
            cur.close();
        }
        return UserMsgLog;
    }
    /**
     * Counts matching rows and reports whether there is at least one. A query that throws
     * SQLException leaves the count at zero, so the result is false.
     */
    private boolean is_UserMsgLogID_exist(UserMsgLogID usermsglogid) {
        int num = 0;
        Cursor cur=null;
        try {
            cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null, null, null);
            while (cur.moveToNext()) {
                num++;
            }
        }catch (SQLException e) {
        }
        if(cur!=null) {
            cur.close();
        }
        return !(num==0);
    }
    /**
     * Gets or creates the message log for this qun under chat type "2" and stores it in
     * myApp.usermsglog before opening ChatActivity. The intent itself carries only an empty
     * userdata extra.
     */
    private void sendmessage() {
        myApp.usermsglog=null;
        UserMsgLogID usermsglogid = new UserMsgLogID();
        usermsglogid.userid = myApp.UserID;
        usermsglogid.chattype="2";
        usermsglogid.objid = myApp.userqun.qunid;
        if(is_UserMsgLogID_exist(usermsglogid)) {
            myApp.usermsglog=getUserMsgLog(usermsglogid);
        } else {
            // A log that does not exist yet is built with zero unread, empty text and both
            // switches "0". It is saved through the main activity before the chat opens.
            myApp.usermsglog= new UserMsgLog();
            myApp.usermsglog.userid=myApp.UserID;
            myApp.usermsglog.chattype="2";
            myApp.usermsglog.objname=myApp.userqun.qun.qunname;
            myApp.usermsglog.objid=myApp.userqun.qunid;
            myApp.usermsglog.newnum="0";
            myApp.usermsglog.msg="";

            // builddate holds the current epoch milliseconds as a decimal string.
            myApp.usermsglog.builddate=""+System.currentTimeMillis();
            myApp.usermsglog.messagesw="0";
            myApp.usermsglog.zhidingsw="0";
            myApp.mainActivity.save_usermsglog(myApp.usermsglog,false);
        }
        Intent intent = new Intent();
        intent.putExtra("userdata", "");  //跳转带过去的参数
        intent.setClass(this, ChatActivity.class);
        myApp.is_search_text=false;
        startActivity(intent);
    }
    private void UserQunChanged() {
        finish();
    }

    /**
     * Builds a fresh action sheet each time, styles it, and stores tag on the menu. The tag is
     * what both callbacks branch on, so any new menu must set a tag they recognise.
     */
    public void  showMenu(int style,boolean isCuston,String tag) {
        menu=null;
        menu = new JFActionSheetMenu(this, style);
        menu.setUseCustonStyle(isCuston);

        menu.setTitleBg(R.drawable.as_other_bt_bg);
        menu.setItemBg(R.drawable.btn_style_one_normal);

        menu.setCancelBg(R.drawable.as_cancel_bt_bg);

        menu.setItemsTextClolor(0xffff0000);

        if (isCuston) {
            menu.setItemsTextClolor(0xffff0000);
        }

        menu.setCancelButtonTextAndColor(getString(R.string.cancel), ConstantClassField.PNBlue);

        if (style >= 0) {
            if (tag.equals("1")) {

            }
            if (tag.equals("2")) {
                // The grey title line explains the leave action above its single item.
                menu.setTitleButtonTextAndColor(getString(R.string.tuiqunhelp), 0xFF888888);

            }
        }

        if (tag.equals("1")) {

        }
        if (tag.equals("2")) {
            menu.addItems(getString(R.string.tuiqun));
        }
        menu.setItemClickListener(this);

        menu.setCancelableOnTouchMenuOutside(true);
        menu.tag=tag;
        menu.showMenu();
    }
    @Override
    public void onItemClick(JFActionSheetMenu menu,View v, int itemPosition) {
        if(menu.tag.equals("1")) {
        }
        // Any item position under tag "2" leads to exit_userqun; the sheet adds only one item for
        // this tag.
        if(menu.tag.equals("2")) {
            //退群
            Log.w("删除确定","delete_biaoqian_Button");
            //进行退群处理
            exit_userqun();
        }
    }
    @Override
    public void onCanceClick(JFActionSheetMenu menu,View v) {
        if(menu.tag.equals("1")) {

        }
        if(menu.tag.equals("2")) {
            //不退群
            Log.w("删除取消","delete_biaoqian_Button");
        }
    }

    /**
     * Builds a tile for the current user from their wsuser row and adds it only to contactsview,
     * which also marks the list as changed. Column positions match those used in
     * read_userqun_member. Column 3 is not read, and customvoice stays null.
     */
    public void add_qunzhu_data() {
        //Add contact.
        try {
            Cursor cur_wsuser=null;
            cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.UserID}, null, null, null, null);
            while (cur_wsuser.moveToNext()) {
                String userid;
                String wsusertongbuid;
                String customvoiceid;
                byte[] customvoice;
                String headiconid;
                Bitmap headicon;
                String builddate;
                Bitmap headiconsmall;
                String creditlevel;
                String wshao;
                String currentcity;
                String nickname;
                String xingbie;
                String userlevel;
                String areacode;
                String mobilephone;

                userid = cur_wsuser.getString(0);
                wsusertongbuid = cur_wsuser.getString(1);
                customvoiceid = cur_wsuser.getString(2);
                customvoice = null;
                headiconid = cur_wsuser.getString(4);

                headicon = null;

                builddate = cur_wsuser.getString(6);

                headiconsmall = null;
                try {
                    // Columns 7 and 5 hold the small and full head images; an empty blob or a
                    // decode failure leaves the bitmap null.
                    int blobLength = cur_wsuser.getBlob(7).length;
                    byte[] blobBytes = cur_wsuser.getBlob(7);
                    if(!(blobLength==0)) {
                        if (blobBytes != null) {
                            Bitmap bm = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
                            headiconsmall=bm;
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    int blobLength = cur_wsuser.getBlob(5).length;
                    byte[] blobBytes = cur_wsuser.getBlob(5);
                    if(!(blobLength==0)) {
                        if (blobBytes != null) {
                            Bitmap bm = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
                            headicon=bm;
                        }
                    }
                } catch (Exception e) {
                }
                creditlevel = cur_wsuser.getString(8);

                wshao = cur_wsuser.getString(9);
                currentcity = cur_wsuser.getString(10);
                nickname = cur_wsuser.getString(11);
                // A null or empty nickname is replaced with the user_not_set string so the tile
                // always has a label.
                if(nickname == null || nickname.equals("")) {
                    nickname=getString(R.string.user_not_set);
                }
                xingbie = cur_wsuser.getString(12);

                userlevel = cur_wsuser.getString(13);
                areacode = cur_wsuser.getString(14);

                mobilephone = cur_wsuser.getString(15);

                String sortKey="";
                SortModel sortModel = new SortModel(userid, wsusertongbuid, customvoiceid, customvoice, headiconid, headicon, builddate, headiconsmall, creditlevel, wshao, currentcity, nickname, xingbie, userlevel, areacode, mobilephone,sortKey);

                String sortLetters ="";
                sortModel.sortLetters = sortLetters;
                sortModel.sortToken = null;

                sortModel.lianxirentype = "";
                sortModel.beizhu = "";

                biaoqianView biaoqianview = new biaoqianView(myApp.mnew_userqunActivity, null,sortModel);
                // The current user's own tile is created without the delete overlay, and the
                // delete toggle in loaddata skips it in new mode.
                biaoqianview.set_delimageview_visible(false);
                contactsview.add(biaoqianview);
                contactsview_changed =true;
            }
            if(cur_wsuser!=null) {
                cur_wsuser.close();
            }
        } catch (SQLException e) {

        }
    }

    /**
     * Runs one wsuser query per entry in myApp.userqun.qunmembers and builds a tile for every row
     * found. A member without a local row gets no tile and is skipped silently.
     */
    public void read_userqun_member() {
        for(int i=0;i<myApp.userqun.qunmembers.size();i++) {
            try {
                Cursor cur_wsuser=null;
                cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userqun.qunmembers.get(i).userid}, null, null, null, null);
                while (cur_wsuser.moveToNext()) {
                    String userid;
                    String wsusertongbuid;
                    String customvoiceid;
                    byte[] customvoice;
                    String headiconid;
                    Bitmap headicon;
                    String builddate;
                    Bitmap headiconsmall;
                    String creditlevel;
                    String wshao;
                    String currentcity;
                    String nickname;
                    String xingbie;
                    String userlevel;
                    String areacode;
                    String mobilephone;

                    userid = cur_wsuser.getString(0);
                    wsusertongbuid = cur_wsuser.getString(1);
                    customvoiceid = cur_wsuser.getString(2);
                    customvoice = null;
                    headiconid = cur_wsuser.getString(4);

                    headicon = null;

                    builddate = cur_wsuser.getString(6);

                    headiconsmall = null;
                    try {
                        int blobLength = cur_wsuser.getBlob(7).length;
                        byte[] blobBytes = cur_wsuser.getBlob(7);
                        if(!(blobLength==0)) {
                            if (blobBytes != null) {
                                Bitmap bm = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
                                headiconsmall=bm;
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        int blobLength = cur_wsuser.getBlob(5).length;
                        byte[] blobBytes = cur_wsuser.getBlob(5);
                        if(!(blobLength==0)) {
                            if (blobBytes != null) {
                                Bitmap bm = BitmapFactory.decodeByteArray(blobBytes, 0, blobBytes.length);
                                headicon=bm;
                            }
                        }
                    } catch (Exception e) {
                    }
                    creditlevel = cur_wsuser.getString(8);

                    wshao = cur_wsuser.getString(9);
                    currentcity = cur_wsuser.getString(10);
                    nickname = cur_wsuser.getString(11);
                    if(nickname == null || nickname.equals("")) {
                        nickname=getString(R.string.user_not_set);
                    }
                    xingbie = cur_wsuser.getString(12);

                    userlevel = cur_wsuser.getString(13);
                    areacode = cur_wsuser.getString(14);

                    mobilephone = cur_wsuser.getString(15);

                    String sortKey="";
                    SortModel sortModel = new SortModel(userid, wsusertongbuid, customvoiceid, customvoice, headiconid, headicon, builddate, headiconsmall, creditlevel, wshao, currentcity, nickname, xingbie, userlevel, areacode, mobilephone,sortKey);

                    String sortLetters ="";
                    sortModel.sortLetters = sortLetters;
                    sortModel.sortToken = null;

                    sortModel.lianxirentype = "";
                    sortModel.beizhu = "";

                    biaoqianView biaoqianview = new biaoqianView(myApp.mnew_userqunActivity, null,sortModel);
                    biaoqianview.set_delimageview_visible(false);
                    contactsview.add(biaoqianview);
                    // The same tile object goes into both lists, so removing it from contactsview
                    // later leaves the loaded list intact for the diff.
                    contactsview_bak.add(biaoqianview);
                }
                if(cur_wsuser!=null) {
                    cur_wsuser.close();
                }
            } catch (SQLException e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("onResume", "onResume called.");
        // loaddata runs on every resume, so tiles and the save button are refreshed after
        // returning from member-adding or detail screens.
        loaddata();

        if(!is_new_userqun) {
            // The settings list exists only for an existing qun and is rebuilt on every resume to
            // reflect edits made in the sub-screens.
            display_setting_data();
        }

    }
    /**
     * Rebuilds the member table from scratch. It draws num member tiles, then an add cell, then a
     * delete cell that is shown only in new mode or to the owner. The same pass also re-evaluates
     * the save button and the member count label.
     */
    public void loaddata() {
        checkifenablerightbutton();
        members_table.removeAllViews();
        int num = contactsview.size();
        biaoqianmember.setText(getString(R.string.userqunmember)+"("+num+")");

        final int COLS = 4;
        // The table reserves room for the tiles plus the two action cells, rounded up to whole
        // rows. For example, num 5 gives (2+5+3)/4 = 2 rows of 8 cells: 5 tiles, the add cell at
        // index 5, the delete cell at index 6 and an empty cell. num 2 gives 7/4 = 1 row.
        final int ROWS = (2+num + COLS - 1) / COLS;
        int i = 0;

        final int imagewidthdp=60;//60dp
        int imagewidthpx=DisplayUtils.dip2px(this,imagewidthdp);
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(imagewidthpx,imagewidthpx);
        for (int row = 0; row < ROWS; row++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setPadding(0,0,0,0);

            for (int column = 0; column < COLS; column++) {
                if(i<num) {
                    LinearLayout linearLayout=new LinearLayout(this);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setPadding(0,0,0,0);

                    biaoqianView biaoqianview = contactsview.get(i);

                    // A tile still sits in the wrapper from the previous pass, and a view can have
                    // only one parent. Emptying that old wrapper detaches it before it is added
                    // again.
                    ViewGroup parent = (ViewGroup) biaoqianview.getParent();
                    if(parent != null){
                        parent.removeAllViews();
                    }
                    biaoqianview.setOnClickListener(this);
                    linearLayout.addView(biaoqianview);
                    tableRow.addView(linearLayout);
                } else {
                    // The add cell hides any shown delete overlays before opening
                    // addqunmembersActivity.
                    if(i==num) {
                        LinearLayout linearLayout=new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);

                        ImageView addimageview=new ImageView(this);
                        addimageview.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Log.w("添加新成员按钮被点击了", "添加新成员");
                                int num=contactsview.size();
                                for(int i=0;i<num;i++) {
                                    contactsview.get(i).set_delimageview_visible(false);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("userdata", "");  //跳转带过去的参数
                                intent.setClass(mcontext, addqunmembersActivity.class);
                                startActivity(intent);
                            }
                        });
                        addimageview.setImageResource(R.drawable.addperson);

                        addimageview.setMaxWidth(100);
                        addimageview.setLayoutParams(ps);

                        linearLayout.addView(addimageview);
                        tableRow.addView(linearLayout);
                    } else if (i==num+1) {
                        //群主，新建群的时候，才会有原始权限
                        boolean is_display_delimage;
                        if(is_new_userqun) {
                            is_display_delimage=true;
                        } else {
                            // In edit mode only the qun's owner, qunzhu, gets the delete cell.
                            is_display_delimage=myApp.userqun.qun.qunzhu.equals(myApp.UserID);
                        }

                        if(is_display_delimage) {
                            LinearLayout linearLayout=new LinearLayout(this);
                            linearLayout.setGravity(Gravity.CENTER);
                            linearLayout.setPadding(10, 15, 10, 10);

                            ImageView delimageview=new ImageView(this);
                            delimageview.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Log.w("删除成员按钮被点击了", "删除成员");
                                    int num=contactsview.size();
                                    for(int i=0;i<num;i++) {
                                        biaoqianView view=contactsview.get(i);
                                        // Each tap flips the delete overlay on every tile except
                                        // the protected one: the current user in new mode, qunzhu
                                        // in edit mode. A tile whose overlay is showing is removed
                                        // on its next tap in onClick.
                                        if(is_new_userqun) {
                                            if(!view.contact.userid.equals(myApp.UserID)) {
                                                view.set_delimageview_visible(!view.delimageview.isShown());
                                            }
                                        } else {
                                            if(!view.contact.userid.equals(myApp.userqun.qun.qunzhu)) {
                                                view.set_delimageview_visible(!view.delimageview.isShown());
                                            }
                                        }

                                    }
                                }
                            });
                            delimageview.setImageResource(R.drawable.deleteperson);

                            delimageview.setMaxWidth(100);
                            delimageview.setLayoutParams(ps);

                            linearLayout.addView(delimageview);
                            tableRow.addView(linearLayout);
                        }

                    }
                }
                i++;
            }
            members_table.addView(tableRow);
        }

    }

    /**
     * True only when the current user id equals the qun's qunzhu id. Both must be non-null,
     * because equals is called on UserID.
     */
    public boolean is_qunzhu() {
        if(myApp.UserID.equals(myApp.userqun.qun.qunzhu)) {
            return true;
        }
        return false;
    }
    /**
     * Called with a switch view. For anyone but the owner it hides that switch and shows a notice
     * naming the owner, with the owner's nickname from wsuser column 11 replacing the placeholder
     * VIPqunzhu. If the owner has no local row, the name stays empty. The owner's call does
     * nothing.
     */
    public void onlyqunzhugaijinyan(SwitchView view) {
        if(!is_qunzhu()) {
            view.setVisibility(View.GONE);
            String qunzhu_nickname="";
            Cursor cur=null;
            try {
                cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userqun.qun.qunzhu}, null, null, null, null);
                if(cur.getCount()!=0) {
                    cur.moveToFirst();
                    qunzhu_nickname=cur.getString(11);
                }
            }catch (SQLException e) {
            }
            if(cur!=null) {
                cur.close();
            }
            String warning=getString(R.string.onlyqunzhugaijinyan);
            warning=warning.replace("VIPqunzhu",qunzhu_nickname);
            displaymsg(getString(R.string.notice),warning);
        }
    }
    /**
     * Same owner check and notice as onlyqunzhugaijinyan, using the onlyqunzhugaijiami text.
     */
    public void onlyqunzhugaijiami(SwitchView view) {
        if(!is_qunzhu()) {
            view.setVisibility(View.GONE);
            String qunzhu_nickname="";
            Cursor cur=null;
            try {
                cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userqun.qun.qunzhu}, null, null, null, null);
                if(cur.getCount()!=0) {
                    cur.moveToFirst();
                    qunzhu_nickname=cur.getString(11);
                }
            }catch (SQLException e) {
            }
            if(cur!=null) {
                cur.close();
            }
            String warning=getString(R.string.onlyqunzhugaijiami);
            warning=warning.replace("VIPqunzhu",qunzhu_nickname);
            displaymsg(getString(R.string.notice),warning);
        }
    }
    /**
     * Decodes a settings-list position, which equals the row's TagID. Rows 1, 2, 3, 7 and 12 open
     * sub-screens, and row 14 opens the complaint screen for non-owners. Other positions start
     * nothing from here.
     */
    public void gotothesubactivity(int row) {
        Log.w("gotothesubactivity",""+row);

        if(row==1) {
            //群主
            for(biaoqianView view:contactsview) {
                if(view.contact.userid.equals(myApp.userqun.qun.qunzhu)) {
                    // The owner's contact is passed to DetailinfoActivity through myApp.sm_temp.
                    // If no tile matches qunzhu, sm_temp keeps whatever it held before.
                    myApp.sm_temp=view.contact;
                    break;
                }
            }

            Intent intent = new Intent();
            intent.putExtra("userdata", "");  //跳转带过去的参数
            intent.setClass(this,DetailinfoActivity.class);
            startActivity(intent);
        }

        if(row==2) {
            //群二维码
            Intent intent = new Intent();
            intent.putExtra("userdata", "");  //跳转带过去的参数
            intent.setClass(this,qun_erweimaActivity.class);
            startActivity(intent);
        }
        if(row==3) {
            //群公告
            if(!is_qunzhu()) {
                String qunzhu_nickname="";
                Cursor cur=null;
                try {
                    cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userqun.qun.qunzhu}, null, null, null, null);
                    if(cur.getCount()!=0) {
                        cur.moveToFirst();
                        qunzhu_nickname=cur.getString(11);
                    }
                }catch (SQLException e) {
                }
                if(cur!=null) {
                    cur.close();
                }
                String warning=getString(R.string.onlyqunzhugaigonggao);
                warning=warning.replace("VIPqunzhu",qunzhu_nickname);
                displaymsg(getString(R.string.notice),warning);
            } else {
                Intent intent = new Intent();
                intent.putExtra("userdata", "");  //跳转带过去的参数
                intent.setClass(this,qun_gonggaoActivity.class);
                startActivity(intent);
            }
        }
        if(row==7) {
            //qun昵称
            Intent intent = new Intent();
            intent.putExtra("userdata", "");  //跳转带过去的参数
            intent.setClass(this,qun_nicknameActivity.class);
            startActivity(intent);
        }
        if(row==12) {
            //qun秘钥
            Intent intent = new Intent();
            intent.putExtra("userdata", "");  //跳转带过去的参数
            intent.setClass(this,qun_miyaoActivity.class);
            startActivity(intent);
        }
        // Row 14 exists only for non-owners, because display_setting_data adds rows 13 and 14 only
        // in that case. The check here repeats that rule.
        if(!is_qunzhu()) {
            if(row==14) {
                //qun投诉
                Log.w("投诉", "投诉群");
                Intent intent = new Intent();
                intent.putExtra("chattype", "2");
                intent.putExtra("objname", myApp.userqun.qun.qunname);
                intent.putExtra("objid", myApp.userqun.qun.qunid);
                intent.setClass(this, ComplaintActivity.class);
                startActivity(intent);
            }
        }
    }
    /**
     * Rebuilds every settings row in TagID order 0 to 12, adding 13 and 14 for non-owners. It then
     * sizes the ListView to its full content before setting the adapter, so that all rows display
     * inside the outer scroll view.
     */
    public void display_setting_data() {
        settinglistItem.clear();

        HashMap<String, Object> map0 = new HashMap<String, Object>();
        map0.put("TagID", "0");
        map0.put("LayoutID", R.layout.setting_divider_item_qun);
        map0.put("maintitle_View_ID", R.id.maintitle);
        map0.put("maintitle_View_value", getString(R.string.qunsetting));
        settinglistItem.add(map0);

        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("TagID", "1");
        map1.put("LayoutID", R.layout.setting_value_item_qun);
        map1.put("maintitle_View_ID", R.id.maintitle);
        map1.put("maintitle_View_value", getString(R.string.qunzhu));

        map1.put("subtitle_View_ID", R.id.subtitle);
        String qunzhu_nickname="";
        Cursor cur=null;
        try {
            cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.userqun.qun.qunzhu}, null, null, null, null);
            if(cur.getCount()!=0) {
                cur.moveToFirst();
                qunzhu_nickname=cur.getString(11);
            }
        }catch (SQLException e) {
        }
        if(cur!=null) {
            cur.close();
        }
        // The owner's nickname falls back to user_not_set when it is null or blank once spaces and
        // newlines are removed.
        if (qunzhu_nickname == null) {
            map1.put("subtitle_View_value",  getString(R.string.user_not_set));
        } else {
            if ((removeSpaceAndNewline(qunzhu_nickname)).length() == 0) {
                map1.put("subtitle_View_value",  getString(R.string.user_not_set));
            } else {
                map1.put("subtitle_View_value", qunzhu_nickname);
            }
        }
        map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map1.put("ItemRightarrow_View_value", R.drawable.icon_right);
        settinglistItem.add(map1);


        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("TagID", "2");
        map2.put("LayoutID", R.layout.meinfo_erweima_item);
        map2.put("maintitle_View_ID", R.id.maintitle);
        map2.put("maintitle_View_value", getString(R.string.qunerweima));
        map2.put("subtitle_View_ID", R.id.subItemIcon);
        map2.put("subtitle_View_value", R.drawable.icon_erweima);
        map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map2.put("ItemRightarrow_View_value", R.drawable.icon_right);
        settinglistItem.add(map2);


        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("TagID", "3");
        map3.put("LayoutID", R.layout.meinfo_value_item);
        map3.put("maintitle_View_ID", R.id.maintitle);
        map3.put("maintitle_View_value", getString(R.string.qungonggao));
        map3.put("subtitle_View_ID", R.id.subtitle);
        if (myApp.userqun.qun.qungonggao == null) {
            map3.put("subtitle_View_value",  getString(R.string.user_not_set));
        } else {
            if ((removeSpaceAndNewline(myApp.userqun.qun.qungonggao)).length() == 0) {
                map3.put("subtitle_View_value",  getString(R.string.user_not_set));
            } else {
                map3.put("subtitle_View_value", myApp.userqun.qun.qungonggao);
            }
        }
        map3.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map3.put("ItemRightarrow_View_value", R.drawable.icon_right);
        settinglistItem.add(map3);

        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("TagID", "4");
        map4.put("LayoutID", R.layout.setting_switch_item_qun);
        map4.put("maintitle_View_ID", R.id.maintitle);
        map4.put("maintitle_View_value", getString(R.string.qunjinyansw));
        map4.put("subtitle_View_ID", R.id.subtitle);
        map4.put("subtitle_View_value", " ");
        map4.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        // Switch rows carry the raw stored value; turning it into a switch state happens in
        // qun_SettingAdapter.
        map4.put("ItemSwitch_View_value", myApp.userqun.qun.jinyansw);
        settinglistItem.add(map4);

        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("TagID", "5");
        map5.put("LayoutID", R.layout.setting_switch_item_qun);
        map5.put("maintitle_View_ID", R.id.maintitle);
        map5.put("maintitle_View_value", getString(R.string.qunjiamisw));
        map5.put("subtitle_View_ID", R.id.subtitle);
        map5.put("subtitle_View_value", " ");
        map5.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        map5.put("ItemSwitch_View_value", myApp.userqun.qun.jiamisw);
        settinglistItem.add(map5);

        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("TagID", "6");
        map6.put("LayoutID", R.layout.setting_divider_item_qun);
        map6.put("maintitle_View_ID", R.id.maintitle);
        map6.put("maintitle_View_value", getString(R.string.userqunsetting));
        settinglistItem.add(map6);

        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("TagID", "7");
        map7.put("LayoutID", R.layout.meinfo_value_item_qun);
        map7.put("maintitle_View_ID", R.id.maintitle);
        map7.put("maintitle_View_value", getString(R.string.userqunnickname));
        map7.put("subtitle_View_ID", R.id.subtitle);
        // Row 7 prefers the user's qunnickname. When that is null or blank, the current user's own
        // wsuser nickname is used, and then user_not_set. For example, a qunnickname of " \n"
        // strips to "" and falls through to the personal nickname.
        if (myApp.userqun.qunnickname == null) {
            String user_nickname="";
            cur=null;
            try {
                cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.UserID}, null, null, null, null);
                if(cur.getCount()!=0) {
                    cur.moveToFirst();
                    user_nickname=cur.getString(11);
                }
            }catch (SQLException e) {
            }
            if(cur!=null) {
                cur.close();
            }

            if (user_nickname == null) {
                map7.put("subtitle_View_value",  getString(R.string.user_not_set));
            } else {
                if ((removeSpaceAndNewline(user_nickname)).length() == 0) {
                    map7.put("subtitle_View_value",  getString(R.string.user_not_set));
                } else {
                    map7.put("subtitle_View_value", user_nickname);
                }
            }

        } else {
            if ((removeSpaceAndNewline(myApp.userqun.qunnickname)).length() == 0) {

                String user_nickname="";
                cur=null;
                try {
                    cur = myApp.database.query("wsuser", null, "userid=?", new String[]{myApp.UserID}, null, null, null, null);
                    if(cur.getCount()!=0) {
                        cur.moveToFirst();
                        user_nickname=cur.getString(11);
                    }
                }catch (SQLException e) {
                }
                if(cur!=null) {
                    cur.close();
                }

                if (user_nickname == null) {
                    map7.put("subtitle_View_value",  getString(R.string.user_not_set));
                } else {
                    if ((removeSpaceAndNewline(user_nickname)).length() == 0) {
                        map7.put("subtitle_View_value",  getString(R.string.user_not_set));
                    } else {
                        map7.put("subtitle_View_value", user_nickname);
                    }
                }

            } else {
                map7.put("subtitle_View_value", myApp.userqun.qunnickname);
            }
        }
        map7.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map7.put("ItemRightarrow_View_value", R.drawable.icon_right);
        settinglistItem.add(map7);

        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("TagID", "8");
        map8.put("LayoutID", R.layout.setting_switch_item_qun);
        map8.put("maintitle_View_ID", R.id.maintitle);
        map8.put("maintitle_View_value", getString(R.string.userqunnicknamesw));
        map8.put("subtitle_View_ID", R.id.subtitle);
        map8.put("subtitle_View_value", " ");
        map8.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        map8.put("ItemSwitch_View_value", myApp.userqun.qunnicknamesw);
        settinglistItem.add(map8);

        HashMap<String, Object> map9 = new HashMap<String, Object>();
        map9.put("TagID", "9");
        map9.put("LayoutID", R.layout.setting_switch_item_qun);
        map9.put("maintitle_View_ID", R.id.maintitle);
        map9.put("maintitle_View_value", getString(R.string.userqunmessagesw));
        map9.put("subtitle_View_ID", R.id.subtitle);
        map9.put("subtitle_View_value", " ");
        map9.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        map9.put("ItemSwitch_View_value", myApp.userqun.messagesw);
        settinglistItem.add(map9);

        HashMap<String, Object> map10 = new HashMap<String, Object>();
        map10.put("TagID", "10");
        map10.put("LayoutID", R.layout.setting_switch_item_qun);
        map10.put("maintitle_View_ID", R.id.maintitle);
        map10.put("maintitle_View_value", getString(R.string.userqunzhidingsw));
        map10.put("subtitle_View_ID", R.id.subtitle);
        map10.put("subtitle_View_value", " ");
        map10.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        map10.put("ItemSwitch_View_value", myApp.userqun.zhidingsw);
        settinglistItem.add(map10);

        HashMap<String, Object> map11 = new HashMap<String, Object>();
        map11.put("TagID", "11");
        map11.put("LayoutID", R.layout.setting_switch_item_qun);
        map11.put("maintitle_View_ID", R.id.maintitle);
        map11.put("maintitle_View_value", getString(R.string.userqunjiamisw));
        map11.put("subtitle_View_ID", R.id.subtitle);
        map11.put("subtitle_View_value", " ");
        map11.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        map11.put("ItemSwitch_View_value", myApp.userqun.jiamisw);
        settinglistItem.add(map11);

        HashMap<String, Object> map12 = new HashMap<String, Object>();
        map12.put("TagID", "12");
        map12.put("LayoutID", R.layout.meinfo_value_item);
        map12.put("maintitle_View_ID", R.id.maintitle);
        map12.put("maintitle_View_value", getString(R.string.userqunmiyao));
        map12.put("subtitle_View_ID", R.id.subtitle);
        if (myApp.userqun.miyao == null) {
            map12.put("subtitle_View_value",  getString(R.string.user_not_set));
        } else {
            if ((removeSpaceAndNewline(myApp.userqun.miyao)).length() == 0) {
                map12.put("subtitle_View_value",  getString(R.string.user_not_set));
            } else {
                map12.put("subtitle_View_value", myApp.userqun.miyao);
            }
        }
        map12.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map12.put("ItemRightarrow_View_value", R.drawable.icon_right);
        settinglistItem.add(map12);

        // Non-owners get an extra divider and a complaint row, so the list has 15 rows for them
        // and 13 for the owner.
        if(!is_qunzhu()) {
            HashMap<String, Object> map13 = new HashMap<String, Object>();
            map13.put("TagID", "13");
            map13.put("LayoutID", R.layout.setting_divider_item_qun);
            map13.put("maintitle_View_ID", R.id.maintitle);
            map13.put("maintitle_View_value", "");
            settinglistItem.add(map13);

            HashMap<String, Object> map14 = new HashMap<String, Object>();
            map14.put("TagID", "14");
            map14.put("LayoutID", R.layout.meinfo_value_item);
            map14.put("maintitle_View_ID", R.id.maintitle);
            map14.put("maintitle_View_value", getString(R.string.complaint));
            map14.put("subtitle_View_ID", R.id.subtitle);
            map14.put("subtitle_View_value", "");
            map14.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
            map14.put("ItemRightarrow_View_value", R.drawable.icon_right);
            settinglistItem.add(map14);
        }

        qun_SettingAdapter listItemAdapter = new qun_SettingAdapter(this, settinglistItem);
        // The adapter is given this activity, which exposes methods such as onlyqunzhugaijinyan
        // and onlyqunzhugaijiami that take a SwitchView.
        listItemAdapter.m_new_userqunActivity=this;
        setListViewHeight(m_qun_setting_ListView, listItemAdapter, settinglistItem.size());
        m_qun_setting_ListView.setAdapter(listItemAdapter);

    }

    /**
     * Measures every row unconstrained with measure(0, 0) and sets the ListView's height to the
     * total plus the dividers between rows. A list nested in a scroll view then shows all rows
     * instead of scrolling on its own.
     */
    private void setListViewHeight(ListView listView, BaseAdapter adapter, int count) {
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = adapter.getView(i, null, listView);
            //计算子项View 的宽高
            listItem.measure(0, 0);
            //计算所有子项的高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int offsetheight=0;
        // For example, 13 rows of 120px with a 2px divider give 1560 + 2×12 = 1584px. The count
        // must be at least 1, or the divider term goes negative.
        params.height = totalHeight + listView.getDividerHeight() * (count - 1)-offsetheight;
        listView.setLayoutParams(params);
    }

    @Override
    public void onClick(View arg0) {
        // Only biaoqianView tiles have this activity as their click listener, so the cast holds.
        biaoqianView view=(biaoqianView)arg0;
        Log.w(view.contact.nickname,"onClick");

        // A tile showing its delete overlay is removed and marks the member list changed. loaddata
        // then redraws the table and re-checks the save button.
        if(view.delimageview.isShown()) {
            Log.w("delimageview isVisible","onClick");
            contactsview_changed=true;
            contactsview.remove(view);
            loaddata();

        } else {
            // Otherwise all overlays are hidden and the tapped contact is handed to
            // DetailinfoActivity through myApp.sm_temp.
            int num=contactsview.size();
            for(int i=0;i<num;i++) {
                contactsview.get(i).set_delimageview_visible(false);
            }
            Log.w("delimageview isHidden","onClick");
            myApp.sm_temp=view.contact;
            Intent intent = new Intent();
            intent.putExtra("userdata", "");  //跳转带过去的参数
            intent.setClass(this,DetailinfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The clear icon shows only while the field is focused and non-empty; losing focus always
        // hides it.
        hasFoucs=hasFocus;
        if (hasFocus) {
            setClearIconVisible(userqun_name.getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * Applies the same change condition as backButtonpress to show or hide the save text. For
     * example, with a new qun seeded by add_qunzhu_data, typing any name makes the text appear.
     */
    public void checkifenablerightbutton() {
        boolean isChanged = is_qun_attribute_Changed();
        isChanged = is_userqun_attribute_Changed()|isChanged;
        if(userqun_name.getText().toString().length()>0&contactsview_changed|isChanged) {
            titlebar.setRightTextVisible(true);
        } else {
            titlebar.setRightTextVisible(false);
        }
    }
    /**
     * Replaces only the right-hand compound drawable and keeps the other three as they are.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        userqun_name.setCompoundDrawables(userqun_name.getCompoundDrawables()[0],
                userqun_name.getCompoundDrawables()[1], right, userqun_name.getCompoundDrawables()[3]);
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if(!is_new_userqun) {
            // In edit mode every keystroke writes the name into the shared myApp.userqun.qun, so
            // is_qun_attribute_Changed and update_qun_attribute see it at once.
            myApp.userqun.qun.qunname = userqun_name.getText().toString();
        }
        checkifenablerightbutton();
        if(hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    @Override
    protected void onDestroy() {
        // Unregisters both receivers so broadcasts no longer reach this destroyed activity.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
        super.onDestroy();
        Log.w("内存释放onDestroy","new_userqunActivity");
        // Recycles the head bitmaps held by every tile and nulls them, then drops the list.
        for(biaoqianView biaoqianview:contactsview) {
            if(biaoqianview.contact.headicon!=null) {
                biaoqianview.contact.headicon.recycle();
                biaoqianview.contact.headicon=null;
            }
            if(biaoqianview.contact.headiconsmall !=null) {
                biaoqianview.contact.headiconsmall.recycle();
                biaoqianview.contact.headiconsmall=null;
            }
        }
        contactsview.clear();
        contactsview=null;
        // Tiles shared with contactsview already had their bitmaps nulled by the loop above, so
        // the null checks skip them here. Only bitmaps unique to this list are recycled.
        for(biaoqianView biaoqianview:contactsview_bak) {
            if(biaoqianview.contact.headicon!=null) {
                biaoqianview.contact.headicon.recycle();
                biaoqianview.contact.headicon=null;
            }
            if(biaoqianview.contact.headiconsmall !=null) {
                biaoqianview.contact.headiconsmall.recycle();
                biaoqianview.contact.headiconsmall=null;
            }
        }
        contactsview_bak.clear();
        contactsview_bak=null;
        myApp.mnew_userqunActivity =null;
        // Clears the shared record this screen was editing, so code reading myApp.userqun
        // afterwards gets null.
        myApp.userqun =null;
        members_table.removeAllViews();
        members_table=null;
        System.gc();
    }

    /**
     * Always false in new mode. Otherwise it compares the snapshot with myApp.userqun and stops at
     * the first difference. qunnickname is compared with TextUtils.equals, which accepts null on
     * either side. The other fields call equals on the snapshot value, so those snapshot fields
     * must be non-null.
     */
    public boolean is_userqun_attribute_Changed() {
        boolean isChanged=false;
        if(!is_new_userqun) {

            if (!TextUtils.equals(userqun_copy.qunnickname, myApp.userqun.qunnickname)) {
                isChanged = true;
            } else if (!userqun_copy.qunnicknamesw.equals(myApp.userqun.qunnicknamesw)) {
                isChanged = true;
            } else if (!userqun_copy.messagesw.equals(myApp.userqun.messagesw)) {
                isChanged = true;
            } else if (!userqun_copy.zhidingsw.equals(myApp.userqun.zhidingsw)) {
                isChanged = true;
            } else if (!userqun_copy.jiamisw.equals(myApp.userqun.jiamisw)){
                isChanged = true;
            } else if (!userqun_copy.miyao.equals(myApp.userqun.miyao)) {
                isChanged = true;

            }
        }
        return isChanged;
    }
    /**
     * Always false in new mode. Otherwise it compares the qun-wide fields captured in the snapshot
     * against what onTextChanged and other code have written into myApp.userqun.qun, calling
     * equals on the snapshot values, so those must be non-null.
     */
    public boolean is_qun_attribute_Changed() {
        boolean isChanged=false;
        if(!is_new_userqun) {
            if (!userqun_copy.qun.qunname.equals(myApp.userqun.qun.qunname)) {
                isChanged = true;
            } else if (!userqun_copy.qun.qungonggao.equals(myApp.userqun.qun.qungonggao)) {
                isChanged = true;
            } else if (!userqun_copy.qun.jinyansw.equals(myApp.userqun.qun.jinyansw)) {
                isChanged = true;
            } else if (!userqun_copy.qun.jiamisw.equals(myApp.userqun.qun.jiamisw)) {
                isChanged = true;

            }
        }
        return isChanged;
    }
}
