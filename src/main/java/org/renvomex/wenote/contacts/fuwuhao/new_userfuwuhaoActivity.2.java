package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

public class new_userfuwuhaoActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,TextWatcher, JFActionSheetMenu.OnActionSheetItemClickListener, EasyPermissions.PermissionCallbacks
{
    private CustomTitleBar titlebar;
    public Context mcontext;

    public App myApp;
    public ArrayList<biaoqianView> contactsview;

    private KProgressHUD hud;


    public void delete_fuwuhao()
    {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url= "http://server.example/wenotes/deletefuwuhao.php";
        RequestParams postparams = new RequestParams();
        postparams.put("viplevel", myApp.viplevel);
        postparams.put("fuwuhaoowner", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES"))
                        {
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        }
                        else if (returnstatus.equals("FUWUHAO_NO_EXIST"))
                        {
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                            send_FinishActivity();
                            send_PopToRootView();
                        }
                        else if (returnstatus.equals("CANNOT_DEL_FUWUHAO"))
                        {
                            response.getString("fuwuhaoid");
                            String value3 = response.getString("value3");
                            String alreadytime = response.getString("alreadytime");
                            String renzheng = response.getString("renzheng");
                            int MM = Integer.parseInt(value3) - Integer.parseInt(alreadytime)/(3600*24);
                            if (renzheng.equals("1"))
                            {
                                String title  = getString(R.string.notice);
                                String msg    = getString(R.string.cannotdeletefuwuhao);
                                displaymsg(title, msg);
                            }
                            else{
                                if(myApp.viplevel.equals("0"))
                                {
                                    String title  = getString(R.string.notice);
                                    String msg    = getString(R.string.cannotdeletefuwuhao1);
                                    msg = msg.replace("NN",value3);
                                    msg = msg.replace("MM",MM+"");
                                    displaymsg(title, msg);
                                }
                                else{
                                    String title  = getString(R.string.notice);
                                    String msg    = getString(R.string.cannotdeletefuwuhao2);
                                    msg = msg.replace("NN",value3);
                                    msg = msg.replace("MM",MM+"");
                                    displaymsg(title, msg);
                                }

                            }


                        }
                        else{
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }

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
    public void send_OpenUserChatMsgWindow() {

        Intent intent = new Intent("OpenUserChatMsgWindow");
        intent.putExtra("message", "This is my message OpenUserChatMsgWindow!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void send_FinishActivity() {

        Intent intent = new Intent("FinishActivity");
        intent.putExtra("message", "This is my message FinishActivity!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    public void send_PopToRootView() {

        Intent intent = new Intent("PopToRootView");
        intent.putExtra("message", "This is my message FinishActivity!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void update_userfuwuhao()
    {
        update_fuwuhaokefu();
        update_userfuwuhao_attribute();
        update_fuwuhao_attribute();
    }
    public void update_userfuwuhao_attribute()
    {
        if(is_userfuwuhao_attribute_Changed())
        {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url= "http://server.example/wenotes/updateuserfwhattribute.php";
            RequestParams postparams = new RequestParams();
            postparams.put("dbdir1", myApp.dbdir1);
            postparams.put("userid", myApp.UserID);
            postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
            postparams.put("messagesw", myApp.userfuwuhao.messagesw);
            postparams.put("zhidingsw", myApp.userfuwuhao.zhidingsw);
            postparams.put("locationsw", myApp.userfuwuhao.locationsw);
            postparams.put("beizhu", myApp.userfuwuhao.beizhu);
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);

                    if (statusCode == 200) {
                        try {
                            String returnstatus = response.getString("returnstatus");
                            if (returnstatus.equals("YES"))
                            {
                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                                finish();
                            }
                            else if (returnstatus.equals("FUWUHAO_NO_EXIST"))
                            {
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                                finish();
                            }
                            else{
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }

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
    public void update_fuwuhao_attribute()
    {
        if(is_fuwuhao_attribute_Changed())
        {
            titlebar.mLeftImageView.setEnabled(false);
            titlebar.setRightTextVisible(false);
            hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url= "http://server.example/wenotes/updatefwhattribute.php";
            RequestParams postparams = new RequestParams();
            postparams.put("userid", myApp.UserID);
            postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
            postparams.put("fuwuhaogonggao", myApp.userfuwuhao.fuwuhao.fuwuhaogonggao);
            postparams.put("gongneng", myApp.userfuwuhao.fuwuhao.gongneng);
            postparams.put("shangbiao", myApp.userfuwuhao.fuwuhao.shangbiao);
            postparams.put("dianhua", myApp.userfuwuhao.fuwuhao.dianhua);
            postparams.put("keyword", myApp.userfuwuhao.fuwuhao.keyword);
            postparams.put("huifulv", myApp.userfuwuhao.fuwuhao.huifulv);
            postparams.put("latitude", myApp.userfuwuhao.fuwuhao.latitude);
            postparams.put("longitude", myApp.userfuwuhao.fuwuhao.longitude);
            postparams.put("currentcity", myApp.userfuwuhao.fuwuhao.currentcity);
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();

                    titlebar.mLeftImageView.setEnabled(true);
                    titlebar.setRightTextVisible(true);
                    if (statusCode == 200) {
                        try {
                            String returnstatus = response.getString("returnstatus");
                            if (returnstatus.equals("YES"))
                            {
                                myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                                finish();
                            }
                            else if (returnstatus.equals("FUWUHAO_NO_EXIST"))
                            {
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                                finish();
                            }
                            else{
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }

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
    public void save_userqun()
    {
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);
        hud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setLabel(getString(R.string.Please_Waiting)).setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        String url= "http://server.example/wenotes/saveuserqun.php";
        RequestParams postparams = new RequestParams();
        String num          = ""+contactsview.size();
        String userqun_name = myApp.userfuwuhao.fuwuhao.fuwuhaoname+getString(R.string.fuwuhaokefu);
        postparams.put("userid", myApp.userfuwuhao.fuwuhao.fuwuhaoowner);
        postparams.put("fuwuhaoid", myApp.userfuwuhao.fuwuhao.fuwuhaoid);
        postparams.put("userqun_name", userqun_name);
        postparams.put("num", num);

        for(int i=0 ; i< contactsview.size();i++)
        {
            biaoqianView view = contactsview.get(i);
            String str        = "ids"+i;
            postparams.put(str, view.contact.userid);
        }
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);

                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES"))
                        {
                            myApp.mainActivity.check_wsuserqun_new_info(true,false);
                            finish();
                        }
                        else if (returnstatus.equals("qunnummax"))
                        {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            String warning;
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);

                            if(tuijian_viplevel.equals("0"))
                            {
                                warning = getString(R.string.userqunupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }
                            else{
                                warning = getString(R.string.userqunupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }
                        }
                        else if (returnstatus.equals("qunmembermax"))
                        {
                            String tuijian_viplevel = response.getString("tuijian_viplevel");
                            String warning;
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);
                            if(tuijian_viplevel.equals("0"))
                            {
                                warning = getString(R.string.userqunmemberupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }
                            else {
                                warning = getString(R.string.userqunmemberupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg   = warning;
                                displaymsg(title,msg);
                            }

                        }
                        else{
                            Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }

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
