package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;

public class new_userfuwuhaoActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, JFActionSheetMenu.OnActionSheetItemClickListener, EasyPermissions.PermissionCallbacks{

    private CustomTitleBar titlebar;

    public Context mcontext;
    public App myApp;
    public String fwkind;

    public EditText userfuwuhao_name;
    public ArrayList<biaoqianView> contactsview;
    public ArrayList<biaoqianView> contactsview_bak;
    public ArrayList<biaoqianView> contactsview_kefuqun;
    public String kefuqun_qunzhu;
    public boolean is_geren_fuwuhao;

    private KProgressHUD hud;

    public void update_fuwuhaokefu() {
        ArrayList<String> userids_add = new ArrayList<String>();
        ArrayList<String> userids_del = new ArrayList<String>();
        // users present now but not in the saved list are additions
        int num;
        for(biaoqianView mview:contactsview) {
            String muserid = mview.contact.userid;
            num = 0;
            for(biaoqianView mview_bak:contactsview_bak) {
                String mmmuserid = mview_bak.contact.userid;
                if(muserid.equals(mmmuserid)) {
                    num = num+1;
                    break;
                }
            }
            if(num==0) {
                userids_add.add(muserid);
            }
        }
        String userids_add_num = ""+userids_add.size();

        boolean is_fuwuhaokefu_add_changed;
        if(userids_add_num.equals("0")) {
            is_fuwuhaokefu_add_changed = false;
        }else {
            is_fuwuhaokefu_add_changed = true;
        }

        // users in the saved list but no longer present are removals
        for(biaoqianView mview_bak:contactsview_bak) {
            String muserid = mview_bak.contact.userid;
            num = 0;
            for(biaoqianView mview:contactsview) {
                String mmmuserid = mview.contact.userid;
                if(muserid.equals(mmmuserid)) {
                    num = num+1;
                    break;
                }
            }
            if(num==0) {
                userids_del.add(muserid);
            }
        }
        String userids_del_num = ""+userids_del.size();

        boolean is_fuwuhaokefu_del_changed;
        if(userids_del_num.equals("0")) {
            is_fuwuhaokefu_del_changed = false;
        }else {
            is_fuwuhaokefu_del_changed = true;
        }

        final boolean is_changed;
        is_changed = (is_fuwuhaokefu_add_changed | is_fuwuhaokefu_del_changed);


        if (is_changed) {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://api.example/wenotes/updatefuwuhaokefu.php";
            RequestParams postparams = new RequestParams();
            postparams.put("fuwuhaoowner", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
            postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);

            postparams.put("userids_add_num", userids_add_num);
            for (int i = 0; i < userids_add.size(); i++) {
                String kuserid = userids_add.get(i);
                postparams.put("idsadd" + i, kuserid);
            }

            postparams.put("userids_del_num", userids_del_num);
            for (int i = 0; i < userids_del.size(); i++) {
                String kuserid = userids_del.get(i);
                postparams.put("idsdel" + i, kuserid);
            }

            postparams.put("appversion", "1.0.1");

            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);

                    if (statusCode == 200) {
                        try {
                            String returnstatus = response.getString("returnstatus");
                            if (returnstatus.equals("YES")) {

                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);

                                finish();

                            } else if (returnstatus.equals("FUWUHAO_NO_EXIST")) {
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);

                                finish();
                            } else if (returnstatus.equals("fuwuhaokefumax")) {
                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                                String tuijian_viplevel = response.getString("tuijian_viplevel");
                                Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f", tuijian_viplevel);
                                if (tuijian_viplevel.equals("0")) {
                                    String warning = getString(R.string.userfwhkefuupdatevip_sys);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg_finish(title, msg);
                                } else {
                                    String warning = getString(R.string.userfwhkefuupdatevip).replace("jibie", tuijian_viplevel);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg_finish(title, msg);
                                }
                            } else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            };
            client.post(url, postparams, jsonHttpResponseHandler);

        }
    }

    public void update_userqun_member(boolean is_tuiqun) {
        ArrayList<String> userids_add = new ArrayList<String>();
        ArrayList<String> userids_del = new ArrayList<String>();
        // users present now but not yet in the support group are additions
        int num;
        if(!is_tuiqun) {
            for (biaoqianView mview : contactsview) {
                String muserid = mview.contact.userid;
                num = 0;
                for (biaoqianView mview_bak : contactsview_kefuqun) {
                    String mmmuserid = mview_bak.contact.userid;
                    if (muserid.equals(mmmuserid)) {
                        num = num + 1;
                        break;
                    }
                }
                if (num == 0) {
                    userids_add.add(muserid);
                }
            }
        }
        String userids_add_num = ""+userids_add.size();

        boolean is_userqun_memberadd_changed;
        if(userids_add_num.equals("0")) {
            is_userqun_memberadd_changed = false;
        }else {
            is_userqun_memberadd_changed = true;
        }

        if(is_tuiqun) {
            // leaving the group removes only the current user
            userids_del.add(myApp.UserID);
        }else {
            for (biaoqianView mview_bak : contactsview_kefuqun) {
                String muserid = mview_bak.contact.userid;
                num = 0;
                for (biaoqianView mview : contactsview) {
                    String mmmuserid = mview.contact.userid;
                    if (muserid.equals(mmmuserid)) {
                        num = num + 1;
                        break;
                    }
                }
                if (num == 0) {
                    userids_del.add(muserid);
                }
            }
        }
        String userids_del_num = ""+userids_del.size();

        boolean is_userqun_memberdel_changed;
        if(userids_del_num.equals("0")) {
            is_userqun_memberdel_changed = false;
        }else {
            is_userqun_memberdel_changed = true;
        }

        final boolean is_changed;
        is_changed = (is_userqun_memberadd_changed | is_userqun_memberdel_changed);


        if (is_changed) {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://api.example/wenotes/updateuserqunmember.php";
            RequestParams postparams = new RequestParams();
            postparams.put("userid", myApp.UserID);
            postparams.put("qunzhu_userid", kefuqun_qunzhu);

            postparams.put("wsuserqunqunid", myApp.userfuwuhao.fuwuhao.kefuqunid);

            postparams.put("userids_add_num", userids_add_num);
            for (int i = 0; i < userids_add.size(); i++) {
                String kuserid = userids_add.get(i);
                postparams.put("idsadd" + i, kuserid);
            }

            postparams.put("userids_del_num", userids_del_num);
            for (int i = 0; i < userids_del.size(); i++) {
                String kuserid = userids_del.get(i);
                postparams.put("idsdel" + i, kuserid);
            }

            postparams.put("appversion", "1.0.1");

            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);

                    if (statusCode == 200) {
                        try {
                            String loginstatus = response.getString("returnstatus");
                            if (loginstatus.equals("YES")) {

                                myApp.mainActivity.check_wsuserqun_new_info(true,false);

                                finish();

                            } else if(loginstatus.equals("QUN_NO_EXIST")) {
                                String wsuserqunqunid = response.getString("wsuserqunqunid");
                                myApp.mainActivity.delete_qun_all_info(wsuserqunqunid);

                                finish();
                            }else if(loginstatus.equals("qunmembermax")) {
                                myApp.mainActivity.check_wsuserqun_new_info(true,false);
                                String tuijian_viplevel = response.getString("tuijian_viplevel");
                                Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f",tuijian_viplevel);
                                if(tuijian_viplevel.equals("0")) {
                                    String warning = getString(R.string.userqunmemberupdatevip_sys);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg(title, msg);
                                }else {
                                    String warning = getString(R.string.userqunmemberupdatevip).replace("jibie",tuijian_viplevel);
                                    String title = getString(R.string.notice);
                                    String msg = warning;
                                    displaymsg(title, msg);
                                }
                            } else {
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            };
            client.post(url, postparams, jsonHttpResponseHandler);

        }
    }





    public void displaymsgexit(String title,String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }})
                .create();
        dialog.show();
    }


    public void save_userfuwuhao() {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://api.example/wenotes/saveuserfuwuhao.php";
        RequestParams postparams = new RequestParams();

        String num = ""+contactsview.size();

        postparams.put("userid", myApp.UserID);
        if(is_geren_fuwuhao) {
            postparams.put("userfuwuhao_dwname", "WS_GEREN_FUWUHAO");
        }else {
            postparams.put("userfuwuhao_dwname", "");
        }

        postparams.put("userfuwuhao_name", fwkind+" "+userfuwuhao_name.getText().toString());
        postparams.put("num", num);
        for (int i = 0;i<contactsview.size();i++){
            biaoqianView view = contactsview.get(i);
            postparams.put("ids"+i, view.contact.userid);
        }
        postparams.put("appversion", "1.0.1");

        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {
                        String loginstatus = response.getString("returnstatus");
                        if (loginstatus.equals("YES")) {
                            myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                            String userid = response.getString("userid");
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            show_fwh_created_success(userid,fuwuhaoid);
                        } else if(loginstatus.equals("fuwuhaoname")) {
                            String fuwuhaoname = response.getString("fuwuhaoname");
                            String warning = getString(R.string.userfwhname).replace("name",fuwuhaoname);
                            String title = getString(R.string.notice);
                            String msg =warning;
                            displaymsg(title, msg);
                        }else if(loginstatus.equals("fuwuhaonummax")) {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")) {
                                String warning = getString(R.string.userfwhupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }else {
                                String warning = getString(R.string.userfwhupdatevip).replace("jibie",tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }
                        }else if(loginstatus.equals("fuwuhaokefumax")) {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            Log.w("\u63a8\u8350\u7528\u6237\u8d2d\u4e70\u7684\u7528\u6237\u7ea7\u522b\u662f",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0")) {
                                String warning = getString(R.string.userfwhkefuupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }else {
                                String warning = getString(R.string.userfwhkefuupdatevip).replace("jibie",tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }
                        } else {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);

    }

    public void displaymsg(String title,String message) {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }})
                .create();
        dialog.show();
    }



}
