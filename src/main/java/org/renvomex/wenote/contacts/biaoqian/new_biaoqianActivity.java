/*
 * Creates, edits or deletes one biaoqian record and its list of members, first on the server and
 * then in the local database. onCreate reads the "is_new_biaoqian" extra to choose the mode, and
 * for an existing record it loads the members from local tables into contactsview. onResume then
 * calls loaddata to draw them as a grid. Editing the name or removing a member sets
 * contactsview_changed. That flag, a non-empty name and at least one member together show the save
 * button and the save prompt on back. Saving or deleting posts to a server script, and only a
 * "YES" answer updates local tables and finishes.
 */
package org.renvomex.wenote.contacts.biaoqian;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.DetailinfoActivity;
import org.renvomex.wenote.contacts.SortModel;

/**
 * The activity is its own listener for member tile clicks, name field focus, name text changes and
 * action sheet clicks, so all those callbacks share the fields below.
 */
public class new_biaoqianActivity extends Activity implements View.OnClickListener,View.OnFocusChangeListener,TextWatcher,JFActionSheetMenu.OnActionSheetItemClickListener {
    /**
     * Clear icon shown at the right end of the name field; its bounds are set once in onCreate.
     */
    public Drawable mClearDrawable;
    /**
     * Mirrors the name field's focus, kept by onFocusChange, so onTextChanged shows the clear icon
     * only while the field is focused.
     */
    public boolean hasFoucs;
    /**
     * True when the launching intent's "is_new_biaoqian" extra is "YES". It chooses save_biaoqian
     * over update_biaoqian, the title text, and whether stored members and the delete button are
     * used.
     */
    public boolean is_new_biaoqian;
    /**
     * Set by any name edit or member removal and never reset here; it is one of the three
     * conditions for the save button and the save prompt.
     */
    public boolean contactsview_changed;
    public EditText biaoqian_name;
    public TextView biaoqianmember;
    public ScrollView members_view;
    public TableLayout members_table;
    /**
     * Member tiles in display order. loaddata lays them out, the save paths send each tile's
     * contact.userid, and onDestroy recycles their bitmaps.
     */
    public ArrayList<biaoqianView> contactsview;
    public Context mcontext;
    public Button delete_biaoqian_Button;

    private CustomTitleBar titlebar;
    /**
     * Created for each request and dismissed by every callback of that request.
     */
    private KProgressHUD hud;
    /**
     * Rebuilt on every showMenu call; its tag routes onItemClick and onCanceClick.
     */
    private JFActionSheetMenu menu=null;
    public App myApp;

    /**
     * Removes every space, carriage return and line feed, but keeps other whitespace such as tabs;
     * " a b\n" becomes "ab".
     */
    public String removeSpaceAndNewline(String str){
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
    @Override
    public void onBackPressed() {
        backButtonpress();
    }
    /**
     * Clearing focus first fires onFocusChange, which hides the clear icon before either the
     * dialog or finish. The prompt appears only under the same three conditions that
     * checkifenablerightbutton uses; otherwise the activity closes without asking.
     */
    public void backButtonpress(){
        biaoqian_name.clearFocus();
        // Example: an existing record opened and left untouched has contactsview_changed false, so
        // back goes straight to finish.
        if(contactsview.size()>0&biaoqian_name.getText().toString().length()>0&contactsview_changed){
            String mnotice;
            if(is_new_biaoqian){
                mnotice=getString(R.string.biaoqiansavenotice);
            }
            else{
                mnotice=getString(R.string.biaoqiansavesettingnotice);
            }
            // Save calls rightbuttonpress, which finishes only after the server answers "YES", so
            // a failed save keeps the user here. "No save" discards the edits by finishing at
            // once.
            Dialog dialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.notice))
                    .setMessage(mnotice)
                    .setPositiveButton(getString(R.string.biaoqiansave), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l","按下sure键");
                            rightbuttonpress();
                        }
                    })
                    .setNegativeButton(getString(R.string.biaoqiannosave), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.w("l","按下cancel键");
                            finish();
                        }
                    })
                    .create();  // 创建对话框
            // Touches outside the dialog do not dismiss it, so the choice is made through its
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        else {
            finish();
        }
    }
    /**
     * Hides the soft keyboard, then picks the create or update request according to the mode.
     */
    public void rightbuttonpress(){
        InputMethodManager imm = (InputMethodManager) biaoqian_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(biaoqian_name.getWindowToken(), 0);
        Log.w("rightbuttonpress", "");
        if(is_new_biaoqian){
            save_biaoqian();
        }
        else {
           update_biaoqian();
        }
    }
    /**
     * Asks the server to delete myApp.biaoqian by its sync id. The left button is disabled and the
     * save text hidden until a callback runs, so neither can start a second action while this one
     * is pending; every callback path restores both.
     */
    public void delete_biaoqian(){
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        // setCancellable(true) lets the user dismiss the spinner, but nothing here cancels the
        // request, so its callbacks still run.
        hud=KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://server.example/wenotes/deletebiaoqian.php";
        RequestParams postparams =new RequestParams();
        postparams.put("userid",myApp.UserID);
        postparams.put("wsaddressbooksbiaoqiantongbuid",myApp.biaoqian.wsaddressbooksbiaoqiantongbuid);
        postparams.put("appversion","1.0.1");
        Log.w("url",url);
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                if (statusCode==200) {
                    try {
                        // Only "YES" removes the local rows and closes the screen, using the id
                        // the server echoes back rather than the one sent. Any other status, a
                        // missing key (JSONException) or a non-200 code shows the same failure
                        // toast and keeps the screen open.
                        if(response.getString("returnstatus").equals("YES")){
                            String  wsaddressbooksbiaoqiantongbuid=response.getString("wsaddressbooksbiaoqiantongbuid");
                            deletelocalbiaoqian(wsaddressbooksbiaoqiantongbuid);
                            finish();
                        }
                        else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }
            // Both failure overloads restore the title bar and show the failure toast; one
            // receives a parsed JSON error body, the other raw text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext,getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext,getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }
    /**
     * Sends the edited name and the full current member list for the existing record. Members are
     * flattened into numbered fields: with three members the body carries num "3" and ids0, ids1,
     * ids2, each holding one contact.userid.
     */
    public void update_biaoqian(){
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud=KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://server.example/wenotes/updatebiaoqian.php";
        RequestParams postparams =new RequestParams();
        // num and the idsN fields both come from contactsview at send time, so they agree.
        String num=""+contactsview.size();
        postparams.put("userid",myApp.UserID);
        postparams.put("biaoqian",biaoqian_name.getText().toString());
        postparams.put("wsaddressbooksbiaoqiantongbuid",myApp.biaoqian.wsaddressbooksbiaoqiantongbuid);
        postparams.put("num",num);
        for(int i=0;i<contactsview.size();i++){
            biaoqianView view=contactsview.get(i);
            String key="ids"+i;
            postparams.put(key,view.contact.userid);
        }
        postparams.put("appversion","1.0.1");
        Log.w("url",url);
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                if (statusCode==200) {
                    try {
                        // On "YES" the local record is rewritten with the server's name, id and
                        // builddate before finishing. "BIAOQIAN_ALREADY_EXIST" shows a notice and
                        // keeps the screen open. The two limit statuses also read
                        // tuijian_viplevel.
                        String  loginstatus=response.getString("returnstatus");
                        if(loginstatus.equals("YES")){
                            String  mbiaoqian=response.getString("biaoqian");
                            String  wsaddressbooksbiaoqiantongbuid=response.getString("wsaddressbooksbiaoqiantongbuid");
                            String  builddate=response.getString("builddate");
                            updatelocalbiaoqian(mbiaoqian,wsaddressbooksbiaoqiantongbuid,builddate);
                            finish();
                        }
                        else if(loginstatus.equals("BIAOQIAN_ALREADY_EXIST")){
                            String warning = getString(R.string.biaoqianalreadyexist);
                            String title=getString(R.string.notice);
                            String msg=warning;
                            displaymsg(title,msg);

                        }
                        else if(loginstatus.equals("biaoqiannummax")){
                            String  tuijian_viplevel=response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是", tuijian_viplevel);
                            // A level of "0" selects the _sys message. Any other level replaces
                            // every "jibie" token in the biaoqianupdatevip text; for example,
                            // level "3" puts "3" wherever "jibie" stood.
                            if(tuijian_viplevel.equals("0")){
                                String warning = getString(R.string.biaoqianupdatevip_sys);
                                String title=getString(R.string.notice);
                                String msg=warning;
                                displaymsg(title,msg);
                            }
                            else {
                                String warning = getString(R.string.biaoqianupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }

                        }
                        else if(loginstatus.equals("biaoqianmembermax")){
                            String  tuijian_viplevel=response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是", tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")){
                                String warning = getString(R.string.biaoqianmemberupdatevip_sys);
                                String title=getString(R.string.notice);
                                String msg=warning;
                                displaymsg(title,msg);
                            }
                            else {
                                String warning = getString(R.string.biaoqianmemberupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }

                        }
                        else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext,getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext,getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }
    /**
     * Sends the same fields as update_biaoqian except the sync id. On "YES" the sync id and
     * builddate come back in the response, and savelocalbiaoqian stores them.
     */
    public void save_biaoqian(){
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud=KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://server.example/wenotes/savebiaoqian.php";
        RequestParams postparams =new RequestParams();
        String num=""+contactsview.size();
        postparams.put("userid",myApp.UserID);
        postparams.put("biaoqian",biaoqian_name.getText().toString());
        postparams.put("num",num);
        for(int i=0;i<contactsview.size();i++){
            biaoqianView view=contactsview.get(i);
            String key="ids"+i;
            postparams.put(key,view.contact.userid);
        }
        postparams.put("appversion","1.0.1");
        Log.w("url",url);
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                if (statusCode==200) {
                    try {
                        // Status handling matches update_biaoqian; only the local write differs,
                        // an insert instead of a rewrite.
                        String  loginstatus=response.getString("returnstatus");
                        if(loginstatus.equals("YES")){
                            String  mbiaoqian=response.getString("biaoqian");
                            String  wsaddressbooksbiaoqiantongbuid=response.getString("wsaddressbooksbiaoqiantongbuid");
                            String  builddate=response.getString("builddate");
                            savelocalbiaoqian(mbiaoqian,wsaddressbooksbiaoqiantongbuid,builddate);
                            finish();
                        }
                        else if(loginstatus.equals("BIAOQIAN_ALREADY_EXIST")){
                            String warning = getString(R.string.biaoqianalreadyexist);
                            String title=getString(R.string.notice);
                            String msg=warning;
                            displaymsg(title,msg);
                        }
                        else if(loginstatus.equals("biaoqiannummax")){
                            String  tuijian_viplevel=response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是", tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")){
                                String warning = getString(R.string.biaoqianupdatevip_sys);
                                String title=getString(R.string.notice);
                                String msg=warning;
                                displaymsg(title,msg);
                            }
                            else {
                                String warning = getString(R.string.biaoqianupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }

                        }
                        else if(loginstatus.equals("biaoqianmembermax")){
                            String  tuijian_viplevel=response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是", tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")){
                                String warning = getString(R.string.biaoqianmemberupdatevip_sys);
                                String title=getString(R.string.notice);
                                String msg=warning;
                                displaymsg(title,msg);
                            }
                            else {
                                String warning = getString(R.string.biaoqianmemberupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }

                        }
                        else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext,getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext,getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }
    /**
     * Shows a titled message with one confirm button whose listener does nothing; the button still
     * closes the dialog, and the activity stays open.
     */
    public void displaymsg(String title,String message){
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();  // 创建对话框
        dialog.show();
    }
    /**
     * Inserts one wsaddressbooksbiaoqian row with the name in biaoqiandir1 and empty biaoqiandir2
     * and biaoqiandir3. It then inserts one wsaddressbooksgroup row per member, linked by the
     * server's sync id and with an empty group sync id. Each statement runs in its own try, so an
     * SQLException on one row is ignored and the remaining rows are still attempted.
     */
    public void savelocalbiaoqian(String mbiaoqian,String wsaddressbooksbiaoqiantongbuid, String builddate){
        String sql="insert into wsaddressbooksbiaoqian(userid,wsaddressbooksbiaoqiantongbuid,biaoqiandir1,biaoqiandir2,biaoqiandir3,builddate) values(?,?,?,?,?,?)";
        Object[] args = new Object[] { myApp.UserID, wsaddressbooksbiaoqiantongbuid,mbiaoqian,"","",builddate};
        try {
            myApp.database.execSQL(sql, args);
        } catch (SQLException e) {
        }
        for(int i=0;i<contactsview.size();i++){
            biaoqianView view=contactsview.get(i);
            String lianxirenuserid=view.contact.userid;
            sql = "insert into wsaddressbooksgroup(userid,biaoqianid,lianxirenuserid,wsaddressbooksgrouptongbuid) values(?,?,?,?)";
            args = new Object[] { myApp.UserID, wsaddressbooksbiaoqiantongbuid,lianxirenuserid,""};
            try {
                myApp.database.execSQL(sql, args);
            } catch (SQLException e) {
            }
        }
    }
    /**
     * Rewrites the record in three steps: update the name and builddate, delete every group row
     * for this record, then insert one row per current member. The delete must come before the
     * inserts; otherwise kept members would be duplicated and removed members would stay linked.
     */
    public void updatelocalbiaoqian(String mbiaoqian,String wsaddressbooksbiaoqiantongbuid, String builddate){
        String sql="update wsaddressbooksbiaoqian set biaoqiandir1=?,biaoqiandir2=?,biaoqiandir3=?,builddate=? WHERE userid=? and wsaddressbooksbiaoqiantongbuid=?";
        Object[] args = new Object[] { mbiaoqian,"","",builddate,  myApp.UserID, wsaddressbooksbiaoqiantongbuid};
        try {
            myApp.database.execSQL(sql, args);
        } catch (SQLException e) {
        }
        sql="delete from wsaddressbooksgroup WHERE userid=? and biaoqianid=?";
        args = new Object[] { myApp.UserID, wsaddressbooksbiaoqiantongbuid};
        try {
            myApp.database.execSQL(sql, args);
        } catch (SQLException e) {
        }
        for(int i=0;i<contactsview.size();i++){
            biaoqianView view=contactsview.get(i);
            String lianxirenuserid=view.contact.userid;
            sql = "insert into wsaddressbooksgroup(userid,biaoqianid,lianxirenuserid,wsaddressbooksgrouptongbuid) values(?,?,?,?)";
            args = new Object[] { myApp.UserID, wsaddressbooksbiaoqiantongbuid,lianxirenuserid,""};
            try {
                myApp.database.execSQL(sql, args);
            } catch (SQLException e) {
            }
        }
    }
    /**
     * Removes the record and then its member rows, both limited to the current myApp.UserID.
     */
    public void deletelocalbiaoqian(String  wsaddressbooksbiaoqiantongbuid){
        String sql="delete from wsaddressbooksbiaoqian WHERE userid=? and wsaddressbooksbiaoqiantongbuid=?";
        Object[] args = new Object[] { myApp.UserID,wsaddressbooksbiaoqiantongbuid};
        try {
            myApp.database.execSQL(sql, args);
        } catch (SQLException e) {
        }
        sql="delete from wsaddressbooksgroup WHERE userid=? and biaoqianid=?";
        args = new Object[] { myApp.UserID, wsaddressbooksbiaoqiantongbuid};
        try {
            myApp.database.execSQL(sql, args);
        } catch (SQLException e) {
        }
    }
    /**
     * The launching intent must carry the "is_new_biaoqian" extra; without it getStringExtra
     * returns null and the equals call throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_biaoqian);
        //获取标签数据
        if(getIntent().getStringExtra("is_new_biaoqian").equals("YES")){
            is_new_biaoqian=true;
        }
        else {
            is_new_biaoqian=false;
        }
        contactsview_changed=false;
        mcontext=this;
        contactsview=new ArrayList<biaoqianView>();
        myApp=(App)getApplication();
        // Registers this instance on App; read_biaoqan_member reads it back from there as the
        // activity for each tile it builds.
        myApp.mnew_biaoqianActivity=this;
        titlebar=(CustomTitleBar)this.findViewById(R.id.id_ctb);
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
        // The save text starts hidden; checkifenablerightbutton, called from onResume, then
        // decides it from the current state.
        titlebar.setRightTextVisible(false);
        if(is_new_biaoqian){
            titlebar.setTitleText(getString(R.string.newbiaoqianbutton));
        }
        else {
            titlebar.setTitleText(getString(R.string.biaoqianmember));
        }

        members_view=(ScrollView)this.findViewById(R.id.members_view);
        members_table=(TableLayout)this.findViewById(R.id.members_table);
        biaoqian_name=(EditText)this.findViewById(R.id.biaoqian_name);
        biaoqianmember=(TextView)this.findViewById(R.id.biaoqianmember);
        // The name is filled in before the text watcher is attached below, so loading it does not
        // set contactsview_changed.
        if(!is_new_biaoqian) {
            biaoqian_name.setText(myApp.biaoqian.biaoqiandir1);
            read_biaoqan_member();
        }
        biaoqian_name.clearFocus();
        hasFoucs=false;
        biaoqian_name.setOnFocusChangeListener(this);
        biaoqian_name.addTextChangedListener(this);
        // Puts the cursor after any loaded name.
        biaoqian_name.setSelection(biaoqian_name.getText().length());
        biaoqian_name.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // Returning false below lets the EditText handle the touch as usual, so focus and
                // cursor still follow a tap that also clears the text.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    // Index 2 of getCompoundDrawables is the right drawable, which is set only
                    // while setClearIconVisible(true) is in effect.
                    if (biaoqian_name.getCompoundDrawables()[2] != null){
                        // a touch right of the text area hits the clear icon
                        boolean touchable = event.getX() > (biaoqian_name.getWidth() - biaoqian_name.getTotalPaddingRight());
                        if (touchable){
                            biaoqian_name.setText("");
                        }
                    }
                }
                return false;
            }
        });
        biaoqian_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts either the IME Done action or a hardware Enter; event is null for IME
                // actions, hence the null check. It re-checks the save button and returns true so
                // the action is consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE ||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    checkifenablerightbutton();
                    handled = true;
                }
                return handled;
            }
        });
        biaoqian_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mClearDrawable=getResources().getDrawable(R.drawable.delete_selector);
        // setCompoundDrawables draws nothing without bounds, so the icon size is fixed here at 50
        // by 50 pixels.
        mClearDrawable.setBounds(0, 0, 50,50);
        setClearIconVisible(biaoqian_name.getText().length() > 0);

        delete_biaoqian_Button=(Button)this.findViewById(R.id.delete_biaoqian_Button);
        // Delete is offered only for an existing record. Its button opens an action sheet with tag
        // "2" instead of deleting directly, so the delete needs a second tap.
        if(is_new_biaoqian){
            delete_biaoqian_Button.setVisibility(View.GONE);
        }
        else {
            delete_biaoqian_Button.setVisibility(View.VISIBLE);
            delete_biaoqian_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("删除消息被点击了","delete_biaoqian_Button");
                    showMenu(8, false, "2");
                }
            });
        }
    }
    /**
     * Builds a fresh action sheet on each call. Tag "2" adds the single delete item, and the tag
     * is stored on the menu so onItemClick and onCanceClick can tell which sheet produced the
     * click. Item text is red whatever isCuston is.
     */
    public void showMenu(int style, boolean isCuston,String tag){
        menu=null;
        menu=new JFActionSheetMenu(this,style);
        menu.setUseCustonStyle(isCuston);
        menu.setTitleBg(R.drawable.as_other_bt_bg);
        menu.setItemBg(R.drawable.btn_style_one_normal);
        menu.setCancelBg(R.drawable.as_cancel_bt_bg);
        menu.setItemsTextClolor(Color.RED);
        if(isCuston){
            menu.setItemsTextClolor(Color.RED);
        }
        menu.setCancelButtonTextAndColor(getString(R.string.cancel),
                ConstantClassField.PNBlue);
        if(style>=0){
            if(tag.equals("1")){
            }
            if(tag.equals("2")){
            }
        }
        if(tag.equals("1")){
        }
        if(tag.equals("2")){
            menu.addItems(getString(R.string.deletebiaoqian));
        }
        menu.setItemClickListener(this);
        menu.setCancelableOnTouchMenuOutside(true);
        menu.tag=tag;
        menu.showMenu();
    }
    @Override
    public void onItemClick(JFActionSheetMenu menu, View v, int itemPosition) {
        if(menu.tag.equals("1")){
        }
        if(menu.tag.equals("2")){
            Log.w("删除确定","delete_biaoqian_Button");
            delete_biaoqian();
        }
    }

    @Override
    public void onCanceClick(JFActionSheetMenu menu, View v) {
        if(menu.tag.equals("1")){
        }
        if(menu.tag.equals("2")){
            Log.w("删除取消","delete_biaoqian_Button");
        }
    }
    /**
     * Loads the members of myApp.biaoqian from local tables into contactsview. For each
     * wsaddressbooksgroup row it takes column 2 as the member's id and reads type and beizhu from
     * wsaddressbooks columns 3 and 4, where the last matching row wins. It then builds one tile
     * per matching wsuser row. Tiles are appended in query order.
     */
    public void read_biaoqan_member(){
        Cursor cur = null;  // 数据库查询
        try {
            cur = myApp.database.query("wsaddressbooksgroup", null, "userid=? and biaoqianid=?", new String[]{myApp.biaoqian.userid, myApp.biaoqian.wsaddressbooksbiaoqiantongbuid},null, null, null, null);
            while(cur.moveToNext() ) {
                String lianxirentype=null;
                String beizhu=null;
                String userid=null;
                String wsusertongbuid=null;
                String customvoiceid=null;
                byte[] customvoice=null;
                String headiconid=null;
                Bitmap  headicon = null;
                String builddate=null;
                Bitmap  headiconsmall=null;
                String creditlevel=null;
                String wshao=null;
                String currentcity=null;
                String nickname=null;
                String xingbie=null;
                String userlevel=null;
                String areacode=null;
                String mobilephone=null;

                // A member with no wsaddressbooks row keeps a null type and beizhu; one with no
                // wsuser row produces no tile at all.
                String  lianxirenuserid = cur.getString(2);
                Cursor cur_wsaddressbooks = myApp.database.query("wsaddressbooks", null, "userid=? and lianxirenuserid=?", new String[]{myApp.UserID, lianxirenuserid}, null, null, null, null);
                while (cur_wsaddressbooks.moveToNext()) {
                    lianxirentype=cur_wsaddressbooks.getString(3);
                    beizhu=cur_wsaddressbooks.getString(4);
                }
                if(cur_wsaddressbooks != null) {
                    cur_wsaddressbooks.close();
                }
                Cursor cur_wsuser = myApp.database.query("wsuser", null, "userid=?", new String[]{lianxirenuserid}, null, null, null, null);
                while (cur_wsuser.moveToNext()) {

                    userid = cur_wsuser.getString(0);
                    wsusertongbuid = cur_wsuser.getString(1);
                    customvoiceid = cur_wsuser.getString(2);
                    customvoice = null;
                    headiconid = cur_wsuser.getString(4);

                    headicon = null;
                    builddate = cur_wsuser.getString(6);
                    headiconsmall=null;
                    // getBlob returns null for a null column, which makes .length throw; the catch
                    // then leaves the bitmap null. An empty blob or undecodable image data also
                    // leaves it null.
                    try {
                        int len = cur_wsuser.getBlob(7).length;
                        byte[] photo = cur_wsuser.getBlob(7);
                        if (len != 0 & photo != null) {
                            headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }
                    catch (Exception e){
                    }
                    try {
                        int len=cur_wsuser.getBlob(5).length;
                        byte[] photo = cur_wsuser.getBlob(5);
                        if (len!=0 & photo!=null ) {
                            headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }
                    catch (Exception e){
                    }
                    creditlevel = cur_wsuser.getString(8);
                    wshao = cur_wsuser.getString(9);
                    currentcity = cur_wsuser.getString(10);
                    nickname = cur_wsuser.getString(11);
                    // Blank or missing nicknames are replaced by the user_not_set string, so every
                    // tile built here has a label.
                    if (nickname == null || nickname.equals("")) {
                        nickname = getString(R.string.user_not_set);
                    }
                    xingbie = cur_wsuser.getString(12);
                    userlevel = cur_wsuser.getString(13);
                    areacode = cur_wsuser.getString(14);
                    mobilephone = cur_wsuser.getString(15);
                    // The sort fields are left empty or null; nothing on this screen sorts the
                    // list.
                    String sortKey="";
                    SortModel sortModel = new SortModel(userid,wsusertongbuid,customvoiceid,customvoice,headiconid,headicon,builddate,headiconsmall,creditlevel,wshao,currentcity,nickname,xingbie,userlevel,areacode,mobilephone, sortKey);
                    String sortLetters="";
                    sortModel.sortLetters=sortLetters;
                    sortModel.sortToken=null;
                    sortModel.lianxirentype=lianxirentype;
                    sortModel.beizhu=beizhu;
                    biaoqianView biaoqianview=new biaoqianView(myApp.mnew_biaoqianActivity,null,sortModel);
                    // Delete markers start hidden; onClick uses the marker's visibility to choose
                    // between removing a member and opening its details.
                    biaoqianview.set_delimageview_visible(false);
                    contactsview.add(biaoqianview);
                }
                if(cur_wsuser != null) {
                    cur_wsuser.close();
                }

            }
        }
        catch (SQLException e) {
        }

        if(cur != null) {
            cur.close();
        }

    }
    /**
     * Rebuilds the grid each time the screen comes back to the foreground, so it shows
     * contactsview as it is at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.w("onResume", "onResume called.");
        loaddata();
    }
    /**
     * Re-checks the save button, then clears and rebuilds the table from contactsview. Cells are
     * filled left to right in rows of four: members first, then the add cell at index num and the
     * delete-toggle cell at num+1. Any cells left over in the last row stay empty.
     */
    public void loaddata(){
        checkifenablerightbutton();
        members_table.removeAllViews();
        int j=0;
        int i;
        int row,column;
        int num=contactsview.size();
        biaoqianmember.setText(getString(R.string.biaoqianmember)+"("+num+")");
        // Example: 5 members give (5+2+3)/4 = 2 rows and 8 cells, with members in 0 to 4, add in
        // 5, the delete toggle in 6 and cell 7 empty. With no members, (0+2+3)/4 = 1 row holding
        // only the add and delete-toggle cells.
        int colCount=4;
        // members plus the add and delete buttons
        int rowCount=(num+2+colCount-1)/colCount;
        TableRow tableRow;
        LinearLayout linearLayout;
        i=0;
        int imagewidthdp=60;
        // The add and delete icons are 60 dp squares converted to pixels; both share one
        // LayoutParams object.
        int  imagewidthpx=(int) DisplayUtils.dip2px(this,imagewidthdp);
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(imagewidthpx, imagewidthpx);
        for (row = 0; row < rowCount; row++) {
            tableRow=new TableRow(this);
            tableRow.setPadding(0, 0, 0, 0);
            for(column=0;column<colCount;column++){
                if(i<num){
                    j=i;
                    linearLayout=new LinearLayout(this);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setPadding(0, 0, 0, 0);
                    biaoqianView biaoqianview=contactsview.get(j);
                    // Tiles are reused across rebuilds and still sit in the previous pass's
                    // LinearLayout. They are detached first because adding a view that already has
                    // a parent throws IllegalStateException.
                    ViewGroup vg = (ViewGroup) biaoqianview.getParent();
                    if (vg != null) {
                        vg.removeAllViews();
                    }
                    biaoqianview.setOnClickListener(this);
                    linearLayout.addView(biaoqianview);
                    tableRow.addView(linearLayout);
                }
                else {
                    if(i==num){
                        linearLayout=new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView addimageview =new ImageView(this);

                        // Hides every delete marker before opening addcontactsActivity, so the
                        // tiles are back in normal click mode when this screen resumes.
                        addimageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.w("添加新成员按钮被点击了", "添加新成员");
                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    view.set_delimageview_visible(false);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("userdata", "");
                                intent.setClass(mcontext, addcontactsActivity.class);
                                startActivity(intent);
                            }
                        });

                        addimageview.setImageResource(R.drawable.addperson);
                        addimageview.setMaxWidth(100);
                        addimageview.setLayoutParams(ps);
                        linearLayout.addView(addimageview);
                        tableRow.addView(linearLayout);
                    }
                    else
                    if(i==num+1){
                        linearLayout=new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView delimageview =new ImageView(this);

                        delimageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.w("删除成员按钮被点击了", "删除成员");
                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    // Flips each tile's delete marker from its current state.
                                    // isShown is also false while the tile is detached or hidden,
                                    // and that case counts as hidden.
                                    view.set_delimageview_visible(!view.delimageview.isShown());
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
                i++;
            }
            members_table.addView(tableRow);

        }

    }
    /**
     * Only member tiles use this listener (set in loaddata), so the cast holds. A visible marker
     * removes the tile, marks the list changed and rebuilds the grid. Otherwise the member's
     * SortModel is passed through myApp.sm_temp and DetailinfoActivity opens.
     */
    @Override
    public void onClick(View v) {
        biaoqianView view=(biaoqianView) v;
        Log.w(view.contact.nickname,"onClick");
        if(view.delimageview.isShown()){
            Log.w("delimageview isVisible","onClick");
            contactsview_changed=true;
            contactsview.remove(view);
            loaddata();
        }
        else{
            Log.w("delimageview isHidden","onClick");
            myApp.sm_temp=view.contact;
            Intent intent = new Intent();
            intent.putExtra("userdata", "");
            intent.setClass(this, DetailinfoActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs=hasFocus;
        // The clear icon shows only while the field is focused and non-empty, and always hides on
        // losing focus.
        if (hasFocus) {
            setClearIconVisible(biaoqian_name.getText().length() > 0);
        }
        else {
            setClearIconVisible(false);
        }
    }
    /**
     * Shows the save text only when there is at least one member, a non-empty name and an edit
     * since opening. For example, removing the last member hides it even though
     * contactsview_changed is true. A name of only spaces still counts as non-empty.
     */
    public void checkifenablerightbutton(){
        if(contactsview.size()>0&biaoqian_name.getText().length()>0&contactsview_changed){
            titlebar.setRightTextVisible(true);
        }
        else {
            titlebar.setRightTextVisible(false);
        }

    }
    /**
     * Keeps the left, top and bottom drawables and swaps only the right one between the clear icon
     * and nothing.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        biaoqian_name.setCompoundDrawables(biaoqian_name.getCompoundDrawables()[0],
                biaoqian_name.getCompoundDrawables()[1], right, biaoqian_name.getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any edit, even retyping the original name, marks the list changed.
        contactsview_changed=true;
        checkifenablerightbutton();
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Recycles both avatar bitmaps of every tile's SortModel and nulls the references, then
     * empties and drops the list and the member table.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w("内存释放onDestroy","new_biaoqianActivity");
        Iterator it = contactsview.iterator();
        while (it.hasNext()) {
            biaoqianView biaoqianview=(biaoqianView)it.next();
            if(biaoqianview.contact.headicon!=null) {
                biaoqianview.contact.headicon.recycle();
                biaoqianview.contact.headicon=null;
            }
            if(biaoqianview.contact.headiconsmall!=null) {
                biaoqianview.contact.headiconsmall.recycle();
                biaoqianview.contact.headiconsmall=null;
            }
        }

       contactsview.clear();
        contactsview=null;
        members_table.removeAllViews();
        members_table=null;
        System.gc();
    }
}
