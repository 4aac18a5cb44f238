package org.renvomex.wenote.contacts.fuwuhao;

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
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.contacts.SortModel;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;
import org.renvomex.wenote.contacts.qunliao.QunMember;

/**
 * Shows the member grid for myApp.userfuwuhao, with add, delete and group buttons that appear
 * according to ownership and whether the account is new.
 */
public class new_userfuwuhaoActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,
        TextWatcher, JFActionSheetMenu.OnActionSheetItemClickListener, EasyPermissions.PermissionCallbacks {
    public App myApp;

    public TextView fuwuhaomember;
    public TableLayout members_table;

    public ArrayList<biaoqianView> contactsview;
    public ArrayList<biaoqianView> contactsview_bak;
    public ArrayList<biaoqianView> contactsview_kefuqun;

    public String kefuqun_qunzhu;

    private CustomTitleBar titlebar;

    private KProgressHUD hud;

    public boolean is_new_userfuwuhao;

    public Context mcontext;

    /**
     * Loads the owner and member views of the group named by kefuqunid from the local tables into
     * contactsview_kefuqun.
     */
    public void read_kefuqun_member(){
        int qun_num = 0;

        // This is reset so that an earlier owner does not remain when no wsqun row matches.
        kefuqun_qunzhu = "";
        try {
            String query = "qunid=?";
            Cursor cur = myApp.database.query("wsqun", null, query, new String[]{
                    myApp.userfuwuhao.fuwuhao.kefuqunid}, null, null, null, null);

            // Only the first matching wsqun row is read, and its column 2 is taken as the group
            // owner.
            if (cur.moveToNext()) {
                qun_num++;
                kefuqun_qunzhu = cur.getString(2);
            }

            if (cur != null) {
                cur.close();
            }
        } catch (SQLException e) {


        }

        QunMember qunmember = null;
        ArrayList<QunMember> qunmembers = new ArrayList<QunMember>();
        int qunmember_num = 0;

        try {
            String query = "qunid=?";
            Cursor cur = myApp.database.query("wsqunmember", null, query, new String[]{
                    myApp.userfuwuhao.fuwuhao.kefuqunid}, null, null, null, null);

            while (cur.moveToNext()) {
                qunmember_num++;
                qunmember = new QunMember();
                qunmember.qunid = cur.getString(0);
                qunmember.userid = cur.getString(1);
                qunmember.membertype = cur.getString(2);

                qunmembers.add(qunmember);

            }

            if (cur != null) {
                cur.close();
            }
        } catch (SQLException e) {


        }


        // Members with no wsuser row are skipped without notice. The resulting views are appended
        // to contactsview_kefuqun, which is not cleared first.
        for (int i = 0; i < qunmembers.size(); i++) {

            try {
                String query = "userid=?";
                Cursor cur = myApp.database.query("wsuser", null, query, new String[]{
                        qunmembers.get(i).userid}, null, null, null, null);

                while (cur.moveToNext()) {
                    // The query selects all columns, so these indexes follow the column order of
                    // the wsuser table. Reordering that table shifts every field.
                    String userid = cur.getString(0);
                    String wsusertongbuid = cur.getString(1);
                    String customvoiceid = cur.getString(2);
                    // Column 3 is never read, and the voice data is always passed as null.
                    byte[] customvoice = null;
                    String headiconid = cur.getString(4);

                    Bitmap headicon = null;
                    String builddate = cur.getString(6);

                    Bitmap headiconsmall = null;
                    // getBlob gives null for a NULL column, so .length throws and the catch leaves
                    // the icon null. A zero-length blob also leaves it null, and decoding failures
                    // are swallowed the same way.
                    try {
                        int photo_size = cur.getBlob(7).length;
                        byte[] photo = cur.getBlob(7);

                        if (photo_size != 0 && photo != null) {
                            headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    try {
                        int photo_size = cur.getBlob(5).length;
                        byte[] photo = cur.getBlob(5);
                        if (photo_size != 0 && photo != null) {
                            headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    String creditlevel = cur.getString(8);
                    String wshao = cur.getString(9);
                    String currentcity = cur.getString(10);
                    String nickname = cur.getString(11);

                    // An empty nickname is replaced by the localized "not set" text before the
                    // model is built.
                    if (nickname.equals("")){
                        nickname = getString(R.string.user_not_set);
                    }
                    String xingbie = cur.getString(12);
                    String userlevel = cur.getString(13);
                    String areacode = cur.getString(14);
                    String mobilephone = cur.getString(15);
                    String sortKey = "";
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
                            mobilephone,
                            sortKey);
                    String sortLetters = "";
                    sortModel.sortLetters = sortLetters;
                    sortModel.sortToken = null;
                    sortModel.lianxirentype = "";
                    sortModel.beizhu = "";
                    biaoqianView biaoqianview = new biaoqianView(myApp.mnew_userfuwuhaoActivity, null, sortModel);
                    biaoqianview.set_delimageview_visible(false);
                    contactsview_kefuqun.add(biaoqianview);
                }

                if (cur != null) {
                    cur.close();
                }
            } catch (SQLException e) {


            }
        }

    }

    /**
     * Builds one member view per entry in fuwuhaokefus, reading each user's details from wsuser
     * into both contactsview and contactsview_bak.
     */
    public void read_userfuwuhao_kefu(){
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
        String sortKey;


        // With no staff entries, the missing data is requested and the screen closes. finish()
        // does not return early, but the loop below then runs zero times.
        if (myApp.userfuwuhao.fuwuhaokefus.size() == 0){

            myApp.mainActivity.download_new_fwh_kefu_user_info();
            finish();
        }
        for (int i = 0; i < myApp.userfuwuhao.fuwuhaokefus.size(); i++) {

            try {
                String query = "userid=?";
                Cursor cur = myApp.database.query("wsuser", null, query, new String[]{
                        myApp.userfuwuhao.fuwuhaokefus.get(i).userid}, null, null, null, null);


                while (cur.moveToNext()) {
                    userid = cur.getString(0);
                    wsusertongbuid = cur.getString(1);
                    customvoiceid = cur.getString(2);
                    customvoice = null;
                    headiconid = cur.getString(4);

                    headicon = null;
                    builddate = cur.getString(6);

                    headiconsmall = null;
                    try {
                        int photo_size = cur.getBlob(7).length;
                        byte[] photo = cur.getBlob(7);

                        if (photo_size != 0 && photo != null) {
                            headiconsmall = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    try {
                        int photo_size = cur.getBlob(5).length;
                        byte[] photo = cur.getBlob(5);
                        if (photo_size != 0 && photo != null) {
                            headicon = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        }
                    }catch (Exception e){}

                    creditlevel = cur.getString(8);
                    wshao = cur.getString(9);
                    currentcity = cur.getString(10);
                    nickname = cur.getString(11);

                    if (nickname.equals("")){
                        nickname = getString(R.string.user_not_set);
                    }
                    xingbie = cur.getString(12);
                    userlevel = cur.getString(13);
                    areacode = cur.getString(14);
                    mobilephone = cur.getString(15);
                    sortKey = "";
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
                            mobilephone,
                            sortKey);
                    String sortLetters = "";
                    sortModel.sortLetters = sortLetters;
                    sortModel.sortToken = null;
                    sortModel.lianxirentype = "";
                    sortModel.beizhu = "";
                    biaoqianView biaoqianview = new biaoqianView(myApp.mnew_userfuwuhaoActivity, null, sortModel);
                    biaoqianview.set_delimageview_visible(false);
                    // The same view object goes into both lists, so a change to one view shows in
                    // both.
                    contactsview.add(biaoqianview);
                    contactsview_bak.add(biaoqianview);

                }

                if (cur != null) {
                    cur.close();
                }
            } catch (SQLException e) {


            }

        }
    }

    @Override
    protected void onResume() {


        super.onResume();

        Log.w("onResume", "onResume called.");

        // The grid is rebuilt on every resume, so it reflects contactsview as it stands when the
        // user comes back from the add screen. Settings are displayed only for an existing service
        // account.
        loaddata();

        if(!is_new_userfuwuhao) {
            display_setting_data();
        }

    }

    public void loaddata() {
        checkifenablerightbutton();

        members_table.removeAllViews();

        int num = contactsview.size();
        fuwuhaomember.setText(getString(R.string.userfuwuhaokefu) + "(" + num + ")");

        // Each row holds 4 cells. With 5 members there are 5 + 3 = 8 slots, which fill exactly 2
        // rows. With 6 members there are 9 slots, so 3 rows are built and the last holds only the
        // group button.
        int MAX_X = 4;

        boolean is_display_delimage;
        boolean is_display_qunimage;

        // members plus the add, delete and group buttons, rounded up to whole rows
        int M = (num + 2 + 1) / MAX_X + (((num + 2 + 1) % MAX_X) != 0 ? 1 : 0);;

        int i = 0;


        int imagewidthdp = 60;
        int imagewidthpx = DisplayUtils.dip2px(this, imagewidthdp);
        // One LayoutParams object, 60dp square converted to pixels, is shared by the three button
        // images.
        LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(imagewidthpx, imagewidthpx);
        for (int x = 0; x < M; x++) {
            TableRow tableRow = new TableRow(this);
            tableRow.setPadding(0, 0, 0, 0);
            for (int y = 0; y < MAX_X; y++) {
                // Slot i counts across every cell of every row. Indexes below num are members, num
                // is the add button, num + 1 is the delete button and num + 2 is the group button.
                // A hidden button adds no cell, so later cells in that row shift left.
                if (i < num) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setGravity(Gravity.CENTER);
                    linearLayout.setPadding(0, 0, 0, 0);
                    biaoqianView biaoqianview = contactsview.get(i);

                    // A view can have only one parent, and loaddata runs on every resume, so each
                    // member view may still sit inside the cell LinearLayout from the previous
                    // build. Detaching it here avoids the IllegalStateException that addView would
                    // throw.
                    ViewGroup parentView = (ViewGroup) biaoqianview.getParent();
                    if (parentView != null) {
                        parentView.removeAllViews();
                    }

                    biaoqianview.setOnClickListener(this);
                    linearLayout.addView(biaoqianview);
                    tableRow.addView(linearLayout);
                }else if (i == num) {
                    if (is_new_userfuwuhao){
                        is_display_delimage = true;
                    }else{
                        is_display_delimage = myApp.userfuwuhao.fuwuhao.fuwuhaoowner.equals(myApp.UserID);
                    }
                    if (is_display_delimage) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView addimageview = new ImageView(this);
                        addimageview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                Log.w("添加新成员按钮被点击了", "添加新成员");

                                // Delete marks are cleared before leaving for the add screen, so
                                // the grid does not return in delete mode.
                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    view.set_delimageview_visible(false);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("userdata","");
                                intent.setClass(mcontext, addfuwuhaokefuActivity.class);
                                startActivity(intent);
                            }
                        });
                        addimageview.setImageResource(R.drawable.addperson);
                        addimageview.setMaxWidth(100);
                        addimageview.setLayoutParams(ps);
                        linearLayout.addView(addimageview);
                        tableRow.addView(linearLayout);
                    }

                } else if (i == num + 1) {
                    if (is_new_userfuwuhao){
                        is_display_delimage = true;
                    }else{
                        is_display_delimage = myApp.userfuwuhao.fuwuhao.fuwuhaoowner.equals(myApp.UserID);
                    }
                    if (is_display_delimage) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView delimageview = new ImageView(this);
                        delimageview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.w("删除成员按钮被点击了", "删除成员");

                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    // The delete toggle never marks the account owner, or the
                                    // current user when the account is new, so that person cannot
                                    // be removed through this grid. Each other member's mark flips
                                    // on its own, based on whether it is shown right now.
                                    if (is_new_userfuwuhao) {
                                        if (!view.contact.userid.equals(myApp.UserID)) {
                                            boolean visible = view.delimageview.isShown();
                                            view.set_delimageview_visible(!visible);
                                        }
                                    }else{
                                        if (!view.contact.userid.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner)) {
                                            boolean visible = view.delimageview.isShown();
                                            view.set_delimageview_visible(!visible);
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
                } else if (i == num + 2) {
                    // A new service account never shows the group button, although add and delete
                    // are shown. For an existing account all three buttons appear only for the
                    // owner.
                    if (is_new_userfuwuhao){
                        is_display_qunimage = false;
                    }else{
                        is_display_qunimage = myApp.userfuwuhao.fuwuhao.fuwuhaoowner.equals(myApp.UserID);
                    }
                    if (is_display_qunimage) {
                        LinearLayout linearLayout = new LinearLayout(this);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setPadding(10, 15, 10, 10);
                        ImageView qunimageview = new ImageView(this);
                        qunimageview.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Log.w("创建服务号群成员按钮被点击了", "创建服务号群成员");


                                // Delete marks are cleared here too, before the group check
                                // starts.
                                int num = contactsview.size();
                                for (int i = 0; i < num; i++) {
                                    biaoqianView view = contactsview.get(i);
                                    view.set_delimageview_visible(false);
                                }
                                qunpress();
                            }
                        });
                        qunimageview.setImageResource(R.drawable.qun);
                        qunimageview.setMaxWidth(100);
                        qunimageview.setLayoutParams(ps);
                        linearLayout.addView(qunimageview);
                        tableRow.addView(linearLayout);
                    }
                }
                i++;
            }
            members_table.addView(tableRow);
        }

    }

    public void qunpress() {
        String fuwuhaoid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
        check_fuwuhao_qun(fuwuhaoid);

    }

    public void check_fuwuhao_qun(String fuwuhaoid) {
        // The back button and right text stay disabled while the request is in flight. Every
        // callback, success or either failure, enables them again. The HUD is cancellable, so the
        // spinner can be dismissed while the title bar stays disabled until a response arrives.
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);

        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);

        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.example/wenotes/checkfuwuhaoqun.php";

        RequestParams postparams = new RequestParams();
        postparams.put("fuwuhaoid", fuwuhaoid);

        postparams.put("appversion", "1.0.1");

        Log.w("url", url);

        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                // A status other than 200 is reported as a network error even inside onSuccess.
                if (statusCode == 200) {
                    try {

                        String kefuqunid_already_exist = response.getString("kefuqunid_already_exist");

                        // Only the exact string "YES" means the group exists, and any other value
                        // leads to the create dialog. A missing key throws JSONException and ends
                        // in the network-error toast.
                        if (kefuqunid_already_exist.equals("YES")) {


                            // The in-memory id is set before the database write, and a failed
                            // write is ignored, so the two can differ until a later update
                            // succeeds.
                            myApp.userfuwuhao.fuwuhao.kefuqunid = response.getString("kefuqunid");

                            String query = "update wsfuwuhao set kefuqunid=? WHERE fuwuhaoid=?";

                            Object[] args = new Object[]{
                                    myApp.userfuwuhao.fuwuhao.kefuqunid,
                                    myApp.userfuwuhao.fuwuhao.fuwuhaoid
                            };

                            try {
                                myApp.database.execSQL(query, args);
                            }catch (SQLException e){}

                            Dialog dialog = new AlertDialog.Builder(mcontext)
                                    .setTitle(getString(R.string.notice))
                                    .setMessage(getString(R.string.updatefwhkefuqunnotice))
                                    .setPositiveButton(getString(R.string.updatefwhkefuqunyes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("确认 update 服务号客服群成员", "按下sure键");
                                            update_userqun_member(false);

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.updatefwhkefuqunno), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("l", "按下cancel键");
                                        }
                                    })

                                    .create();
                            // Tapping outside does not close the dialog.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {


                            Dialog dialog = new AlertDialog.Builder(mcontext)
                                    .setTitle(getString(R.string.notice))
                                    .setMessage(getString(R.string.createfwhkefuqunnotice))
                                    .setPositiveButton(getString(R.string.createfwhkefuqunyes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("确认 创建服务号客服群", "按下sure键");
                                            save_userqun();

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.createfwhkefuqunno), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.w("l", "按下cancel键");
                                        }
                                    })

                                    .create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }


                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable t) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

            }
        };

        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * The service account owner is treated as the group owner.
     */
    public boolean is_qunzhu(){
        return myApp.UserID.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
    }
    /**
     * This applies only to someone who is not the owner: the switch is hidden and a notice names
     * the owner.
     */
    public void onlyqunzhugaijinyan(SwitchView v){
        if (!is_qunzhu()){

            v.setVisibility(View.GONE);

            String qunzhu_nickname = "";
            Cursor cur = null;

            try {
                String query = "userid=?";

                cur = myApp.database.query("wsuser", null, query, new String[]{myApp.userfuwuhao.fuwuhao.fuwuhaoowner}, null, null, null, null);

                if (cur.getCount() != 0){
                    cur.moveToFirst();
                    qunzhu_nickname = cur.getString(11);

                }

            } catch (SQLException e) {

            }

            if(cur != null){
                cur.close();
            }

            String warning = getString(R.string.onlyqunzhugaijinyan);


            String title = getString(R.string.notice);
            // The "VIPqunzhu" placeholder in the string resource is replaced with the owner's
            // nickname. If the owner has no wsuser row, an empty name is substituted.
            String msg = warning.replace("VIPqunzhu", qunzhu_nickname);

            displaymsg(title, msg);
        }

    }

}
