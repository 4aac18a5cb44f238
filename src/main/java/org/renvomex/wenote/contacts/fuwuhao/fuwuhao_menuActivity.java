/*
 * Shows the home page link and the 39 menu values of myApp.userfuwuhao.fuwuhao as a 107-row list,
 * opens an edit screen for a tapped row, and posts the whole set to the server when saved.
 * onCreate takes a field-by-field snapshot of the live record. is_fuwuhao_menu_Changed compares
 * the homepage and menu fields against that snapshot to decide whether the save text shows and
 * whether leaving asks to save. onResume calls loaddata, which rebuilds every row from the live
 * record, so edits made on the screens started by gotothesubactivity appear on return. Saving goes
 * through update_fwhmenu, whose reply handler closes the screen on success; discarding copies the
 * snapshot back onto the live record first.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Keeps no menu data of its own apart from the snapshot. The list rows, the change test, the
 * request and the discard path all read or write myApp.userfuwuhao.fuwuhao directly, so whatever
 * that shared object holds at that moment is what gets shown, compared and sent. Only the snapshot
 * in userfuwuhao_copy is private to this screen.
 */
public class fuwuhao_menuActivity extends Activity {

    /**
     * Assigned from getApplication() in onCreate before anything else reads it. The snapshot,
     * loaddata, the ownership test, the request and the discard path all go through it, so it must
     * be set before onResume builds the rows.
     */
    public App myApp;
    /**
     * The activity itself. It is kept for the local broadcast manager calls and for the toasts
     * raised inside the response handler, where this refers to the anonymous handler rather than
     * the activity.
     */
    public Context mcontext;
    /**
     * Found in onCreate. It gets one header view and then the adapter, and its item listener
     * forwards the tapped item's id, not its position, to gotothesubactivity.
     */
    private ListView mListView;
    /**
     * One list instance serves the whole life of the screen. The adapter receives it in onCreate,
     * and loaddata clears and refills it in place rather than replacing it, so the adapter and the
     * broadcast receiver always see the current rows.
     */
    private List<fuwuhao_menu> mfuwuhaoList;
    /**
     * Created once in onCreate around mfuwuhaoList. Both loaddata and the broadcast receiver ask
     * it to redraw through updateListView, passing that same list.
     */
    private fuwuhao_menuAdapter adapter;
    /**
     * Its right text acts as the save button. checkifenablerightbutton shows it only while
     * is_fuwuhao_menu_Changed is true, and update_fwhmenu hides it, together with the left image,
     * while a request is running.
     */
    private CustomTitleBar titlebar;
    /**
     * Built anew by each call to update_fwhmenu and dismissed by every response callback, which
     * reach it through this field after update_fwhmenu has returned.
     */
    private KProgressHUD hud;
    /**
     * Snapshot of myApp.userfuwuhao taken once in onCreate. It is the baseline for
     * is_fuwuhao_menu_Changed and the source of the values written back when the user discards. It
     * is not refreshed while the screen is open, so every comparison is against the values present
     * when the screen was created.
     */
    private UserFuWuHao userfuwuhao_copy;


    /**
     * Reached both by the system back key and by the title bar's left button. With nothing changed
     * it closes at once; otherwise a dialog asks whether to save, and the chosen button decides
     * what happens next.
     */
    @Override
    public void onBackPressed() {
        // The test covers 40 values: homepage, then menu1 to menu39. One difference is enough to
        // show the dialog; for example, if only menu25 was edited, everything before it compares
        // equal, menu25 differs, and the dialog appears.
        if (is_fuwuhao_menu_Changed() == true) {
            String mnotice = getString(R.string.userfwhmenusettingnotice);
            // The dialog offers two paths. Save starts the request and leaves closing to the
            // response handler; discard restores the snapshot and closes at once.
            Dialog dialog = new AlertDialog.Builder(fuwuhao_menuActivity.this)
                    .setTitle(getString(R.string.notice))//设置对话框标题
                    .setMessage(mnotice)//设置显示的内容
                    .setPositiveButton(getString(R.string.userqunsave), new DialogInterface.OnClickListener() {//添加确定按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                            Log.w("l", "按下sure键");
                            // Saving does not close the screen here. It stays open under the
                            // progress spinner and closes only on a YES or FUWUHAO_NO_EXIST reply,
                            // so a failed save leaves the user on this screen with the edits still
                            // in place.
                            rightbuttonpress();
                        }

                    }).setNegativeButton(getString(R.string.userqunnosave), new DialogInterface.OnClickListener() {//添加返回按钮
                        @Override
                        public void onClick(DialogInterface dialog, int which) {//响应事件
                            Log.w("l", "按下cancel键");
                            // Discarding restores the home page and menu values on
                            // myApp.userfuwuhao from the snapshot, then closes this screen.
                            FuWuHao f = myApp.userfuwuhao.fuwuhao;
                            // f is the live nested record and o is the snapshot copy; every
                            // assignment runs from o into f. The field order here, in
                            // is_fuwuhao_menu_Changed and in the request parameters is the same
                            // text order: homepage, menu1, menu10 to menu19, menu2, and so on. A
                            // field added to one of the three lists must be added to the other
                            // two, or it would not be restored, not be detected as changed, or not
                            // be sent.
                            FuWuHao o = userfuwuhao_copy.fuwuhao;
                            f.homepage = o.homepage;
                            f.menu1 = o.menu1;
                            f.menu10 = o.menu10;
                            f.menu11 = o.menu11;
                            f.menu12 = o.menu12;
                            f.menu13 = o.menu13;
                            f.menu14 = o.menu14;
                            f.menu15 = o.menu15;
                            f.menu16 = o.menu16;
                            f.menu17 = o.menu17;
                            f.menu18 = o.menu18;
                            f.menu19 = o.menu19;
                            f.menu2 = o.menu2;
                            f.menu20 = o.menu20;
                            f.menu21 = o.menu21;
                            f.menu22 = o.menu22;
                            f.menu23 = o.menu23;
                            f.menu24 = o.menu24;
                            f.menu25 = o.menu25;
                            f.menu26 = o.menu26;
                            f.menu27 = o.menu27;
                            f.menu28 = o.menu28;
                            f.menu29 = o.menu29;
                            f.menu3 = o.menu3;
                            f.menu30 = o.menu30;
                            f.menu31 = o.menu31;
                            f.menu32 = o.menu32;
                            f.menu33 = o.menu33;
                            f.menu34 = o.menu34;
                            f.menu35 = o.menu35;
                            f.menu36 = o.menu36;
                            f.menu37 = o.menu37;
                            f.menu38 = o.menu38;
                            f.menu39 = o.menu39;
                            // Only homepage and the menu fields are written back. Any other field
                            // changed on the live record keeps its new value after this screen
                            // closes.
                            finish();
                        }

                    }).create();
            // Touches outside the dialog do not close it, so the user has to choose save or
            // discard. A back key press on the dialog cancels it instead, which leaves this screen
            // open with the changes still present.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }else {
            // Nothing differs from the snapshot, so there is nothing to save or restore.
            finish();
        }
    }
    //右上按钮方法
    public void rightbuttonpress() {
        // Both the title bar's right button and the save choice in the back dialog come through
        // here, so both send the same request.
        update_fwhmenu();
    }


    /**
     * Sends the current homepage and all 39 menu values in one POST, the whole set rather than
     * only the changed fields. The reply handler below decides whether the screen closes or stays
     * with an error toast.
     */
    public void update_fwhmenu(){
        // The back image and the save text are turned off while the request runs. Every callback
        // below turns both back on, so these two lines and the three matching restores must stay
        // paired.
        titlebar.mLeftImageView.setEnabled(false);
        titlebar.setRightTextVisible(false);

        //hud地加载
        hud = KProgressHUD.create(fuwuhao_menuActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        // The spinner is cancellable, so the user can dismiss it. That does not stop the HTTP
        // request, and its callbacks still run and call dismiss on the same object.
        hud.show();

        // A new client is made for each save. The request runs asynchronously, so the handler's
        // callbacks fire some time after this method has returned.
        AsyncHttpClient client = new AsyncHttpClient();
        final String url = "https://wenote-api.example/wenotes/updatefwhmenu.php";
        final RequestParams postparams = new RequestParams();

        // The two ids come from different objects: userid from App.UserID and fuwuhaoid from the
        // nested fuwuhao record, not from myApp.userfuwuhao.fuwuhaoid.
        postparams.put("userid", myApp.UserID);
        postparams.put("fuwuhaoid",myApp.userfuwuhao.fuwuhao.fuwuhaoid);

        // homepage is sent exactly as stored, without the space and newline stripping that
        // loaddata uses only for its emptiness test.
        postparams.put("homepage",myApp.userfuwuhao.fuwuhao.homepage );

        // Each menu value is sent in its stored "name$link" form. The split done by
        // getmenulinkname and getmenulink is only for display in the list.
        postparams.put("menu1",myApp.userfuwuhao.fuwuhao.menu1);
        postparams.put("menu10",myApp.userfuwuhao.fuwuhao.menu10);
        postparams.put("menu11",myApp.userfuwuhao.fuwuhao.menu11);
        postparams.put("menu12",myApp.userfuwuhao.fuwuhao.menu12);
        postparams.put("menu13",myApp.userfuwuhao.fuwuhao.menu13);
        postparams.put("menu14",myApp.userfuwuhao.fuwuhao.menu14);
        postparams.put("menu15",myApp.userfuwuhao.fuwuhao.menu15);
        postparams.put("menu16",myApp.userfuwuhao.fuwuhao.menu16);
        postparams.put("menu17",myApp.userfuwuhao.fuwuhao.menu17);
        postparams.put("menu18",myApp.userfuwuhao.fuwuhao.menu18);
        postparams.put("menu19",myApp.userfuwuhao.fuwuhao.menu19);
        postparams.put("menu2",myApp.userfuwuhao.fuwuhao.menu2);
        postparams.put("menu20",myApp.userfuwuhao.fuwuhao.menu20);
        postparams.put("menu21",myApp.userfuwuhao.fuwuhao.menu21);
        postparams.put("menu22",myApp.userfuwuhao.fuwuhao.menu22);
        postparams.put("menu23",myApp.userfuwuhao.fuwuhao.menu23);
        postparams.put("menu24",myApp.userfuwuhao.fuwuhao.menu24);
        postparams.put("menu25",myApp.userfuwuhao.fuwuhao.menu25);
        postparams.put("menu26",myApp.userfuwuhao.fuwuhao.menu26);
        postparams.put("menu27",myApp.userfuwuhao.fuwuhao.menu27);
        postparams.put("menu28",myApp.userfuwuhao.fuwuhao.menu28);
        postparams.put("menu29",myApp.userfuwuhao.fuwuhao.menu29);
        postparams.put("menu3",myApp.userfuwuhao.fuwuhao.menu3);
        postparams.put("menu30",myApp.userfuwuhao.fuwuhao.menu30);
        postparams.put("menu31",myApp.userfuwuhao.fuwuhao.menu31);
        postparams.put("menu32",myApp.userfuwuhao.fuwuhao.menu32);
        postparams.put("menu33",myApp.userfuwuhao.fuwuhao.menu33);
        postparams.put("menu34",myApp.userfuwuhao.fuwuhao.menu34);
        postparams.put("menu35",myApp.userfuwuhao.fuwuhao.menu35);
        postparams.put("menu36",myApp.userfuwuhao.fuwuhao.menu36);
        postparams.put("menu37",myApp.userfuwuhao.fuwuhao.menu37);
        postparams.put("menu38",myApp.userfuwuhao.fuwuhao.menu38);
        postparams.put("menu39",myApp.userfuwuhao.fuwuhao.menu39);


        // A fixed version string is sent with every save request, independent of the installed
        // build.
        postparams.put("appversion", "1.0.1");

        Log.w("url", url);

        // Every path through this handler dismisses the spinner and re-enables the title bar
        // before looking at the reply, so the screen is usable again whether or not the save
        // worked.
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                // onSuccess covers any 2xx reply, but only 200 is read further. Other success
                // codes, such as 201 or 204, are reported to the user as a failed save.
                if(statusCode==200)
                {
                    try{
                        // getString throws JSONException when returnstatus is absent, which lands
                        // in the catch below and shows the same failure toast as a bad status.
                        String returnstatus = response.getString("returnstatus");
                        if(returnstatus.equals("YES")){
                            // On YES the main activity is asked to refresh its copy of the
                            // record's data, with both flags false, and this screen then closes.
                            // The snapshot is never updated because the screen is gone right
                            // after.
                            myApp.mainActivity.check_wsuserfuwuhao_new_info(false,false);
                            finish();

                        }
                        else
                            if(returnstatus.equals("FUWUHAO_NO_EXIST")) {
                                // For FUWUHAO_NO_EXIST the reply must also carry a fuwuhaoid. If
                                // it does not, getString throws, the catch shows the failure
                                // toast, and nothing is deleted. The id that is deleted is the one
                                // in the reply, not the one that was sent.
                                String fuwuhaoid = response.getString("fuwuhaoid");
                                // The main activity removes everything it holds for that id before
                                // this screen closes. The edits on the live record are not
                                // restored from the snapshot on this path.
                                myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                                finish();
                            }
                            else{
                                // Any other status string keeps the screen open with the edits in
                                // place. The save text is visible again, so the user can retry or
                                // go back and choose discard.
                                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                            }
                    }catch (JSONException e){
                        // A reply without the expected key ends up here, with the same message as
                        // any other failed save.
                        Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    // The body parsed as a JSON object, but the code was a 2xx other than 200. The
                    // edits stay unsaved.
                    Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
                }
            }
            // Called for an error reply whose body parsed as a JSON object, or with a null object
            // when there was no body. It is handled like every other failed save.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }

            // Called when the body of the reply is text that could not be parsed as JSON. The
            // handling is the same as the other failure paths.
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                titlebar.setRightTextVisible(true);
                Toast.makeText(mcontext, getString(R.string.savesettingfailed), Toast.LENGTH_SHORT).show();
            }


        };
        // post returns at once. Nothing placed after this call may assume the save has finished;
        // all follow-up work belongs in the handler above.
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Wiring and the snapshot happen here, once. Filling the rows is left to onResume, which runs
     * after onCreate on every start and again each time the user comes back from an edit screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao_menu);
        mcontext = this;

        //titlebar初始化
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_biaoqian);
        // The left button takes the same path as the system back key. The right button saves
        // directly, with no confirmation.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // The back image is disabled before onBackPressed runs, so a quick second tap
                // cannot queue another dialog or another finish.
                titlebar.mLeftImageView.setEnabled(false);
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
                Log.w("保存按钮被点击了", "");
                // Same entry point as the dialog's save button.
                rightbuttonpress();
            }

        });

        //保存服务号原始数据的副本，用于判断菜单是否被修改
        myApp = (App)getApplication();
        // A new UserFuWuHao and a new FuWuHao are created instead of keeping a reference to the
        // live ones. Later assignments to fields of the live record therefore do not reach the
        // copy, although the field values themselves are shared by reference.
        userfuwuhao_copy = new UserFuWuHao();
        userfuwuhao_copy.fuwuhao=new FuWuHao();
        // The outer record's fields are copied too, although this class only ever reads homepage
        // and the menu fields back from the snapshot.
        userfuwuhao_copy.userid=myApp.userfuwuhao.userid;
        userfuwuhao_copy.fuwuhaoid=myApp.userfuwuhao.fuwuhaoid;
        userfuwuhao_copy.messagesw=myApp.userfuwuhao.messagesw;
        userfuwuhao_copy.zhidingsw=myApp.userfuwuhao.zhidingsw;
        userfuwuhao_copy.locationsw=myApp.userfuwuhao.locationsw;
        userfuwuhao_copy.kefuid=myApp.userfuwuhao.kefuid;
        userfuwuhao_copy.isfwhinfoupdate=myApp.userfuwuhao.isfwhinfoupdate;
        userfuwuhao_copy.beizhu=myApp.userfuwuhao.beizhu;
        userfuwuhao_copy.builddate=myApp.userfuwuhao.builddate;

        //userfuwuhao_copy.fuwuhao
        userfuwuhao_copy.fuwuhao.fuwuhaoid=myApp.userfuwuhao.fuwuhao.fuwuhaoid;
        userfuwuhao_copy.fuwuhao.fuwuhaoname=myApp.userfuwuhao.fuwuhao.fuwuhaoname;
        userfuwuhao_copy.fuwuhao.fuwuhaoowner=myApp.userfuwuhao.fuwuhao.fuwuhaoowner;
        userfuwuhao_copy.fuwuhao.fuwuhaogonggao=myApp.userfuwuhao.fuwuhao.fuwuhaogonggao;
        userfuwuhao_copy.fuwuhao.headicon=myApp.userfuwuhao.fuwuhao.headicon;
        userfuwuhao_copy.fuwuhao.headiconsmall=myApp.userfuwuhao.fuwuhao.headiconsmall;
        userfuwuhao_copy.fuwuhao.creditlevel=myApp.userfuwuhao.fuwuhao.creditlevel;
        userfuwuhao_copy.fuwuhao.wshao=myApp.userfuwuhao.fuwuhao.wshao;
        userfuwuhao_copy.fuwuhao.builddate=myApp.userfuwuhao.fuwuhao.builddate;
        userfuwuhao_copy.fuwuhao.gongneng=myApp.userfuwuhao.fuwuhao.gongneng;
        userfuwuhao_copy.fuwuhao.renzheng=myApp.userfuwuhao.fuwuhao.renzheng;
        userfuwuhao_copy.fuwuhao.zhuti=myApp.userfuwuhao.fuwuhao.zhuti;
        userfuwuhao_copy.fuwuhao.shangbiao=myApp.userfuwuhao.fuwuhao.shangbiao;
        userfuwuhao_copy.fuwuhao.dianhua=myApp.userfuwuhao.fuwuhao.dianhua;
        userfuwuhao_copy.fuwuhao.keyword=myApp.userfuwuhao.fuwuhao.keyword;
        userfuwuhao_copy.fuwuhao.renzhengdate=myApp.userfuwuhao.fuwuhao.renzhengdate;
        userfuwuhao_copy.fuwuhao.wuxiaoliyou=myApp.userfuwuhao.fuwuhao.wuxiaoliyou;
        userfuwuhao_copy.fuwuhao.dwname=myApp.userfuwuhao.fuwuhao.dwname;
        userfuwuhao_copy.fuwuhao.dwcode=myApp.userfuwuhao.fuwuhao.dwcode;
        userfuwuhao_copy.fuwuhao.dwzhececode=myApp.userfuwuhao.fuwuhao.dwzhececode;
        userfuwuhao_copy.fuwuhao.dwfaren=myApp.userfuwuhao.fuwuhao.dwfaren;
        userfuwuhao_copy.fuwuhao.jingyingfanwei=myApp.userfuwuhao.fuwuhao.jingyingfanwei;
        userfuwuhao_copy.fuwuhao.kaihuname=myApp.userfuwuhao.fuwuhao.kaihuname;
        userfuwuhao_copy.fuwuhao.kaihubank =myApp.userfuwuhao.fuwuhao.kaihubank;
        userfuwuhao_copy.fuwuhao.bankaccount=myApp.userfuwuhao.fuwuhao.bankaccount;
        userfuwuhao_copy.fuwuhao.dwzhuguan=myApp.userfuwuhao.fuwuhao.dwzhuguan;
        userfuwuhao_copy.fuwuhao.dwtelephone=myApp.userfuwuhao.fuwuhao.dwtelephone;
        userfuwuhao_copy.fuwuhao.dwemail=myApp.userfuwuhao.fuwuhao.dwemail;
        userfuwuhao_copy.fuwuhao.zhuguanid1=myApp.userfuwuhao.fuwuhao.zhuguanid1;
        userfuwuhao_copy.fuwuhao.zhuguanid2=myApp.userfuwuhao.fuwuhao.zhuguanid2;
        userfuwuhao_copy.fuwuhao.dwcodepic =myApp.userfuwuhao.fuwuhao.dwcodepic;
        userfuwuhao_copy.fuwuhao.zhizhaopic=myApp.userfuwuhao.fuwuhao.zhizhaopic;
        userfuwuhao_copy.fuwuhao.beizhu=myApp.userfuwuhao.fuwuhao.beizhu;
        userfuwuhao_copy.fuwuhao.shenqingstatus=myApp.userfuwuhao.fuwuhao.shenqingstatus;
        userfuwuhao_copy.fuwuhao.membernum=myApp.userfuwuhao.fuwuhao.membernum;
        userfuwuhao_copy.fuwuhao.kefunum=myApp.userfuwuhao.fuwuhao.kefunum;
        userfuwuhao_copy.fuwuhao.jieshoumsgnum=myApp.userfuwuhao.fuwuhao.jieshoumsgnum;
        userfuwuhao_copy.fuwuhao.huifumsgnum=myApp.userfuwuhao.fuwuhao.huifumsgnum;
        userfuwuhao_copy.fuwuhao.huifulv=myApp.userfuwuhao.fuwuhao.huifulv;
        // homepage belongs to the baseline: changing the home page link alone is enough to show
        // the save text.
        userfuwuhao_copy.fuwuhao.homepage=myApp.userfuwuhao.fuwuhao.homepage;

        // These 39 assignments form the rest of the baseline for the change test and the values
        // the discard path puts back.
        userfuwuhao_copy.fuwuhao.menu1 = myApp.userfuwuhao.fuwuhao.menu1;
        userfuwuhao_copy.fuwuhao.menu10 = myApp.userfuwuhao.fuwuhao.menu10;
        userfuwuhao_copy.fuwuhao.menu11 = myApp.userfuwuhao.fuwuhao.menu11;
        userfuwuhao_copy.fuwuhao.menu12 = myApp.userfuwuhao.fuwuhao.menu12;
        userfuwuhao_copy.fuwuhao.menu13 = myApp.userfuwuhao.fuwuhao.menu13;
        userfuwuhao_copy.fuwuhao.menu14 = myApp.userfuwuhao.fuwuhao.menu14;
        userfuwuhao_copy.fuwuhao.menu15 = myApp.userfuwuhao.fuwuhao.menu15;
        userfuwuhao_copy.fuwuhao.menu16 = myApp.userfuwuhao.fuwuhao.menu16;
        userfuwuhao_copy.fuwuhao.menu17 = myApp.userfuwuhao.fuwuhao.menu17;
        userfuwuhao_copy.fuwuhao.menu18 = myApp.userfuwuhao.fuwuhao.menu18;
        userfuwuhao_copy.fuwuhao.menu19 = myApp.userfuwuhao.fuwuhao.menu19;
        userfuwuhao_copy.fuwuhao.menu2 = myApp.userfuwuhao.fuwuhao.menu2;
        userfuwuhao_copy.fuwuhao.menu20 = myApp.userfuwuhao.fuwuhao.menu20;
        userfuwuhao_copy.fuwuhao.menu21 = myApp.userfuwuhao.fuwuhao.menu21;
        userfuwuhao_copy.fuwuhao.menu22 = myApp.userfuwuhao.fuwuhao.menu22;
        userfuwuhao_copy.fuwuhao.menu23 = myApp.userfuwuhao.fuwuhao.menu23;
        userfuwuhao_copy.fuwuhao.menu24 = myApp.userfuwuhao.fuwuhao.menu24;
        userfuwuhao_copy.fuwuhao.menu25 = myApp.userfuwuhao.fuwuhao.menu25;
        userfuwuhao_copy.fuwuhao.menu26 = myApp.userfuwuhao.fuwuhao.menu26;
        userfuwuhao_copy.fuwuhao.menu27 = myApp.userfuwuhao.fuwuhao.menu27;
        userfuwuhao_copy.fuwuhao.menu28 = myApp.userfuwuhao.fuwuhao.menu28;
        userfuwuhao_copy.fuwuhao.menu29 = myApp.userfuwuhao.fuwuhao.menu29;
        userfuwuhao_copy.fuwuhao.menu3 = myApp.userfuwuhao.fuwuhao.menu3;
        userfuwuhao_copy.fuwuhao.menu30 = myApp.userfuwuhao.fuwuhao.menu30;
        userfuwuhao_copy.fuwuhao.menu31 = myApp.userfuwuhao.fuwuhao.menu31;
        userfuwuhao_copy.fuwuhao.menu32 = myApp.userfuwuhao.fuwuhao.menu32;
        userfuwuhao_copy.fuwuhao.menu33 = myApp.userfuwuhao.fuwuhao.menu33;
        userfuwuhao_copy.fuwuhao.menu34 = myApp.userfuwuhao.fuwuhao.menu34;
        userfuwuhao_copy.fuwuhao.menu35 = myApp.userfuwuhao.fuwuhao.menu35;
        userfuwuhao_copy.fuwuhao.menu36 = myApp.userfuwuhao.fuwuhao.menu36;
        userfuwuhao_copy.fuwuhao.menu37 = myApp.userfuwuhao.fuwuhao.menu37;
        userfuwuhao_copy.fuwuhao.menu38 = myApp.userfuwuhao.fuwuhao.menu38;
        userfuwuhao_copy.fuwuhao.menu39 = myApp.userfuwuhao.fuwuhao.menu39;

        // The location and remaining fields are copied as well, but nothing in this class compares
        // them or restores them.
        userfuwuhao_copy.fuwuhao.longitude = myApp.userfuwuhao.fuwuhao.longitude;
        userfuwuhao_copy.fuwuhao.latitude = myApp.userfuwuhao.fuwuhao.latitude;
        userfuwuhao_copy.fuwuhao.currentcity = myApp.userfuwuhao.fuwuhao.currentcity;
        userfuwuhao_copy.fuwuhao.renzhengdw = myApp.userfuwuhao.fuwuhao.renzhengdw;
        userfuwuhao_copy.fuwuhao.renzhengren = myApp.userfuwuhao.fuwuhao.renzhengren;
        userfuwuhao_copy.fuwuhao.tongyixieyi = myApp.userfuwuhao.fuwuhao.tongyixieyi;
        userfuwuhao_copy.fuwuhao.kefuqunid = myApp.userfuwuhao.fuwuhao.kefuqunid;


        //listview视图初始化
        mListView = (ListView) findViewById(R.id.list_fuwuhao_menu);
        // The list starts empty. It is filled by loaddata from onResume, after the listener,
        // adapter and header are already in place.
        mfuwuhaoList = new ArrayList<fuwuhao_menu>();
        // 设置item监听器
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The id (arg3) is passed on rather than the position. With a header added, ListView
            // counts the header as position 0, while the id comes from the wrapped adapter. A tap
            // on the header gives -1, which matches no branch. gotothesubactivity expects the
            // values that loaddata stores in each entry's row field.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Log.w("item被点击了！，位置是-->", position +"arg3="+arg3 );
                // Narrowing the long id to int is enough for the range used here, 0 to 106.
                gotothesubactivity((int)arg3);
            }
        });
        //更新数据
        adapter = new fuwuhao_menuAdapter(fuwuhao_menuActivity.this, mfuwuhaoList);

        // Inflated with a null parent, so layout parameters on the header layout's root element
        // are not applied.
        View headerView = getLayoutInflater().inflate(R.layout.fuwuhao_menu_header,null);
        // The header is added before setAdapter. On platform versions before API 19 a header added
        // after setAdapter is refused, so this call must stay ahead of it.
        mListView.addHeaderView(headerView);


        // From here on, the list view draws through the adapter, which holds the same list that
        // loaddata refills.
        mListView.setAdapter(adapter);
        //消息广播的注册
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
                new IntentFilter("UserFuwuhaoChanged"));

    }

    /**
     * Registered at the end of onCreate for the local action UserFuwuhaoChanged and unregistered
     * in onDestroy. Both calls must use this one instance, which the field ensures.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra is only logged; its value does not change what happens next.
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            // The redraw runs for every broadcast with this action, whatever the intent carries.
            UserFuwuhaoChanged();
        }

    };

    private void UserFuwuhaoChanged(){
        // This redraws the existing rows without rebuilding them from myApp, so a broadcast alone
        // does not pick up new field values. Those appear after the next loaddata, which onResume
        // triggers.
        adapter.updateListView(mfuwuhaoList);
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and every time the screen returns to the front, for example when an
        // edit screen started by gotothesubactivity finishes. Each run rebuilds all 107 rows and
        // re-checks the save text.
        super.onResume();
        Log.w("onResume", "onResume called.");
        loaddata();
    }

    /**
     * 判断当前用户是否为服务号的所有者
     */
    public boolean is_fuwuhaoowner() {
        // Ownership means App.UserID equals the record's fuwuhaoowner exactly, with case counting.
        // UserID must be non-null because equals is called on it; a null owner simply gives false.
        boolean is_fuwuhaoowner;
        if (myApp.UserID.equals(myApp.userfuwuhao.fuwuhao.fuwuhaoowner))
            is_fuwuhaoowner = true;
        else
            is_fuwuhaoowner = false;
        return is_fuwuhaoowner;
    }

    /**
     * 根据服务号item跳转到相应的界面
     */
    public void gotothesubactivity(int row) {
        // Each menu has a pair of rows. The first opens fuwuhao_linknameActivity for anyone. The
        // second opens fuwuhao_linkActivity and returns early unless the user is the owner. Title,
        // section, label and blank rows have no branch, so tapping them does nothing.
        Log.w("item被点击了！，位置是-->", row + "");
        // Row 1 is the home page link, the only row before group A that reacts. It is owner-only
        // like the other link rows.
        if (row == 1) {
            // return leaves the whole method. That is harmless because no later branch tests the
            // same row number.
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            // linkname tells the next screen which field of the nested record it is about, using
            // that field's own name: homepage or menu1 to menu39.
            intent.putExtra("linkname", "homepage");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        // Group A's top entry, menu1, uses rows 3 and 4, just after the group title at row 2.
        if (row == 3) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu1");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        // The branches are separate ifs rather than else-if. Each tests a distinct number, so at
        // most one of them runs for a given row.
        if (row == 4) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu1");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        // Group A's submenus start at row 8 and step by 3. Submenu k uses rows 8+3(k-1) and
        // 9+3(k-1), so menu19, with k=10, lands on rows 35 and 36.
        if (row == 8) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu10");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 9) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu10");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 11) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu11");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 12) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu11");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 14) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu12");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 15) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu12");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 17) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu13");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 18) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu13");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 20) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu14");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 21) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu14");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 23) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu15");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 24) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu15");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 26) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu16");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 27) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu16");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 29) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu17");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 30) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu17");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 32) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu18");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 33) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu18");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 35) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu19");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 36) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu19");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        // Group B begins with its title at row 37, and its top entry, menu2, uses rows 38 and 39.
        if (row == 38) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu2");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 39) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu2");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        // Group B's submenus start at row 43 and step by 3. menu25 is submenu 6, so it uses rows
        // 43+15=58 and 59.
        if (row == 43) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu20");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 44) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu20");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 46) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu21");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 47) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu21");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 49) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu22");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 50) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu22");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 52) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu23");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 53) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu23");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 55) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu24");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 56) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu24");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 58) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu25");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 59) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu25");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 61) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu26");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 62) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu26");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 64) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu27");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 65) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu27");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 67) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu28");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 68) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu28");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 70) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu29");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 71) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu29");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        // Group C starts with its title at row 72, and menu3 uses rows 73 and 74.
        if (row == 73) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu3");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 74) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu3");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        // Group C's submenus start at row 78. menu34 is submenu 5, so it uses rows 78+12=90 and
        // 91.
        if (row == 78) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu30");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 79) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu30");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 81) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu31");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 82) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu31");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 84) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu32");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 85) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu32");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 87) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu33");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 88) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu33");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 90) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu34");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 91) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu34");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 93) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu35");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 94) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu35");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 96) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu36");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 97) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu36");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 99) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu37");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 100) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu37");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 102) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu38");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        if (row == 103) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu38");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
        if (row == 105) {
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu39");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linknameActivity.class);
            startActivity(intent);
        }
        // This is the last pair: menu39, submenu 10 of group C, uses rows 78+27=105 and 106. These
        // are the highest row numbers loaddata produces, so any larger id starts nothing.
        if (row == 106) {
            if (!is_fuwuhaoowner()) return;
            Intent intent = new Intent();
            intent.putExtra("linkname", "menu39");
            intent.setClass(fuwuhao_menuActivity.this, fuwuhao_linkActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 加载并显示当前服务号的菜单信息
     */
    public void loaddata() {
        // Runs first so that the save text reflects the live values each time the rows are
        // rebuilt, including after an edit screen has changed something.
        checkifenablerightbutton();

        // Cleared in place so that repeated onResume calls replace the rows instead of appending
        // another 107.
        mfuwuhaoList.clear();
        // i counts rows. Each entry takes the current i as its row and only then increments it, so
        // row always equals the entry's index in the list, from 0 to 106. gotothesubactivity
        // depends on these numbers.
        int i = 0;
        fuwuhao_menu m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomepage);
        m_fuwuhao_menu.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        // A null or whitespace-only homepage shows the not-set text; otherwise the raw value,
        // spaces included, is shown. A value of two spaces and a newline strips to length 0, so it
        // counts as not set. The null check must come first, because removeSpaceAndNewline throws
        // on null.
        if (myApp.userfuwuhao.fuwuhao.homepage != null && removeSpaceAndNewline(myApp.userfuwuhao.fuwuhao.homepage).length() != 0) {
            m_fuwuhao_menu.subtitle = myApp.userfuwuhao.fuwuhao.homepage;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);


        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        // Group A title at row 2. Groups A, B and C each take 35 rows: title, name/link pair,
        // section title, blank row, then ten sets of label row plus name/link pair. That gives 2 +
        // 3×35 = 107 rows in all.
        m_fuwuhao_menu.maintitle = getString(R.string.menuA);
        m_fuwuhao_menu.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        // The name row shows the text before the first "$". "Help$page" shows Help, while a value
        // without "$", or null, gives an empty name and therefore the not-set text.
        String linkname1 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu1);
        if (linkname1 != null && removeSpaceAndNewline(linkname1).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname1;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        // The link row shows everything after the first "$". Without "$", indexOf returns -1 and
        // substring(0) keeps the whole value, so "Help" shows an empty name but the link Help.
        String link1 = getmenulink(myApp.userfuwuhao.fuwuhao.menu1);
        if (link1 != null && removeSpaceAndNewline(link1).length() != 0) {
            m_fuwuhao_menu.subtitle = link1;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA = new fuwuhao_menu();
        m_fuwuhao_menuA.row = i;
        // Section title for group A's ten submenus. It is followed by one row with both texts
        // empty, and then, for each submenu, a label row and a name/link pair.
        m_fuwuhao_menuA.maintitle = getString(R.string.menuAsubmenu);
        m_fuwuhao_menuA.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA);

        fuwuhao_menu m_fuwuhao_menuA1 = new fuwuhao_menu();
        m_fuwuhao_menuA1.row = i;
        // A spacer row at index 6. Its title and subtitle are both empty, and it has no branch in
        // gotothesubactivity.
        m_fuwuhao_menuA1.maintitle = "";
        m_fuwuhao_menuA1.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1);

        fuwuhao_menu m_fuwuhao_menuA1submenu1 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu1.row = i;
        // Label for submenu 1 at row 7. Its menu10 name/link pair follows at rows 8 and 9.
        m_fuwuhao_menuA1submenu1.maintitle = getString(R.string.menusubmenu1);
        m_fuwuhao_menuA1submenu1.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu1);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        // menu10 is submenu 1 of group A. From here on, each submenu k of group A reads menu(9+k),
        // so the tenth reads menu19.
        String linkname10 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu10);
        if (linkname10 != null && removeSpaceAndNewline(linkname10).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname10;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link10 = getmenulink(myApp.userfuwuhao.fuwuhao.menu10);
        if (link10 != null && removeSpaceAndNewline(link10).length() != 0) {
            m_fuwuhao_menu.subtitle = link10;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu2 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu2.row = i;
        m_fuwuhao_menuA1submenu2.maintitle = getString(R.string.menusubmenu2);
        m_fuwuhao_menuA1submenu2.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu2);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname11 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu11);
        if (linkname11 != null && removeSpaceAndNewline(linkname11).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname11;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link11 = getmenulink(myApp.userfuwuhao.fuwuhao.menu11);
        if (link11 != null && removeSpaceAndNewline(link11).length() != 0) {
            m_fuwuhao_menu.subtitle = link11;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu3 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu3.row = i;
        m_fuwuhao_menuA1submenu3.maintitle = getString(R.string.menusubmenu3);
        m_fuwuhao_menuA1submenu3.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu3);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname12 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu12);
        if (linkname12 != null && removeSpaceAndNewline(linkname12).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname12;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link12 = getmenulink(myApp.userfuwuhao.fuwuhao.menu12);
        if (link12 != null && removeSpaceAndNewline(link12).length() != 0) {
            m_fuwuhao_menu.subtitle = link12;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu4 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu4.row = i;
        m_fuwuhao_menuA1submenu4.maintitle = getString(R.string.menusubmenu4);
        m_fuwuhao_menuA1submenu4.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu4);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname13 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu13);
        if (linkname13 != null && removeSpaceAndNewline(linkname13).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname13;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link13 = getmenulink(myApp.userfuwuhao.fuwuhao.menu13);
        if (link13 != null && removeSpaceAndNewline(link13).length() != 0) {
            m_fuwuhao_menu.subtitle = link13;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu5 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu5.row = i;
        m_fuwuhao_menuA1submenu5.maintitle = getString(R.string.menusubmenu5);
        m_fuwuhao_menuA1submenu5.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu5);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname14 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu14);
        if (linkname14 != null && removeSpaceAndNewline(linkname14).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname14;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link14 = getmenulink(myApp.userfuwuhao.fuwuhao.menu14);
        if (link14 != null && removeSpaceAndNewline(link14).length() != 0) {
            m_fuwuhao_menu.subtitle = link14;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu6 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu6.row = i;
        m_fuwuhao_menuA1submenu6.maintitle = getString(R.string.menusubmenu6);
        m_fuwuhao_menuA1submenu6.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu6);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname15 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu15);
        if (linkname15 != null && removeSpaceAndNewline(linkname15).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname15;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link15 = getmenulink(myApp.userfuwuhao.fuwuhao.menu15);
        if (link15 != null && removeSpaceAndNewline(link15).length() != 0) {
            m_fuwuhao_menu.subtitle = link15;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu7 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu7.row = i;
        m_fuwuhao_menuA1submenu7.maintitle = getString(R.string.menusubmenu7);
        m_fuwuhao_menuA1submenu7.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu7);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname16 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu16);
        if (linkname16 != null && removeSpaceAndNewline(linkname16).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname16;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link16 = getmenulink(myApp.userfuwuhao.fuwuhao.menu16);
        if (link16 != null && removeSpaceAndNewline(link16).length() != 0) {
            m_fuwuhao_menu.subtitle = link16;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu8 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu8.row = i;
        m_fuwuhao_menuA1submenu8.maintitle = getString(R.string.menusubmenu8);
        m_fuwuhao_menuA1submenu8.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu8);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname17 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu17);
        if (linkname17 != null && removeSpaceAndNewline(linkname17).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname17;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link17 = getmenulink(myApp.userfuwuhao.fuwuhao.menu17);
        if (link17 != null && removeSpaceAndNewline(link17).length() != 0) {
            m_fuwuhao_menu.subtitle = link17;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu9 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu9.row = i;
        m_fuwuhao_menuA1submenu9.maintitle = getString(R.string.menusubmenu9);
        m_fuwuhao_menuA1submenu9.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu9);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname18 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu18);
        if (linkname18 != null && removeSpaceAndNewline(linkname18).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname18;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link18 = getmenulink(myApp.userfuwuhao.fuwuhao.menu18);
        if (link18 != null && removeSpaceAndNewline(link18).length() != 0) {
            m_fuwuhao_menu.subtitle = link18;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuA1submenu10 = new fuwuhao_menu();
        m_fuwuhao_menuA1submenu10.row = i;
        m_fuwuhao_menuA1submenu10.maintitle = getString(R.string.menusubmenu10);
        m_fuwuhao_menuA1submenu10.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuA1submenu10);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname19 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu19);
        if (linkname19 != null && removeSpaceAndNewline(linkname19).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname19;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link19 = getmenulink(myApp.userfuwuhao.fuwuhao.menu19);
        if (link19 != null && removeSpaceAndNewline(link19).length() != 0) {
            m_fuwuhao_menu.subtitle = link19;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);


        // Group B repeats group A's 35-row layout, starting at row 37, with menu2 as its top entry
        // and menu20 to menu29 as its submenus.
        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuB);
        m_fuwuhao_menu.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        // menu2 gives rows 38 and 39. Its name and link use the same not-set rules as every other
        // menu.
        String linkname2 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu2);
        if (linkname2 != null && removeSpaceAndNewline(linkname2).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname2;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link2 = getmenulink(myApp.userfuwuhao.fuwuhao.menu2);
        if (link2 != null && removeSpaceAndNewline(link2).length() != 0) {
            m_fuwuhao_menu.subtitle = link2;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        // Section title at row 40, then a spacer at 41 and the submenu 1 label at 42.
        fuwuhao_menu m_fuwuhao_menuBsubmenu = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu.row = i;
        m_fuwuhao_menuBsubmenu.maintitle = getString(R.string.menuBsubmenu);
        m_fuwuhao_menuBsubmenu.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1.row = i;
        m_fuwuhao_menuBsubmenu1.maintitle = "";
        m_fuwuhao_menuBsubmenu1.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu1 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu1.row = i;
        m_fuwuhao_menuBsubmenu1submenu1.maintitle = getString(R.string.menusubmenu1);
        m_fuwuhao_menuBsubmenu1submenu1.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu1);

        // menu20 is submenu 1 of group B, at rows 43 and 44. Submenu k of group B reads
        // menu(19+k).
        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname20 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu20);
        if (linkname20 != null && removeSpaceAndNewline(linkname20).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname20;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link20 = getmenulink(myApp.userfuwuhao.fuwuhao.menu20);
        if (link20 != null && removeSpaceAndNewline(link20).length() != 0) {
            m_fuwuhao_menu.subtitle = link20;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu2 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu2.row = i;
        m_fuwuhao_menuBsubmenu1submenu2.maintitle = getString(R.string.menusubmenu2);
        m_fuwuhao_menuBsubmenu1submenu2.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu2);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname21 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu21);
        if (linkname21 != null && removeSpaceAndNewline(linkname21).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname21;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link21 = getmenulink(myApp.userfuwuhao.fuwuhao.menu21);
        if (link21 != null && removeSpaceAndNewline(link21).length() != 0) {
            m_fuwuhao_menu.subtitle = link21;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu3 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu3.row = i;
        m_fuwuhao_menuBsubmenu1submenu3.maintitle = getString(R.string.menusubmenu3);
        m_fuwuhao_menuBsubmenu1submenu3.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu3);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname22 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu22);
        if (linkname22 != null && removeSpaceAndNewline(linkname22).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname22;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link22 = getmenulink(myApp.userfuwuhao.fuwuhao.menu22);
        if (link22 != null && removeSpaceAndNewline(link22).length() != 0) {
            m_fuwuhao_menu.subtitle = link22;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu4 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu4.row = i;
        m_fuwuhao_menuBsubmenu1submenu4.maintitle = getString(R.string.menusubmenu4);
        m_fuwuhao_menuBsubmenu1submenu4.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu4);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname23 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu23);
        if (linkname23 != null && removeSpaceAndNewline(linkname23).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname23;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link23 = getmenulink(myApp.userfuwuhao.fuwuhao.menu23);
        if (link23 != null && removeSpaceAndNewline(link23).length() != 0) {
            m_fuwuhao_menu.subtitle = link23;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu5 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu5.row = i;
        m_fuwuhao_menuBsubmenu1submenu5.maintitle = getString(R.string.menusubmenu5);
        m_fuwuhao_menuBsubmenu1submenu5.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu5);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname24 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu24);
        if (linkname24 != null && removeSpaceAndNewline(linkname24).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname24;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link24 = getmenulink(myApp.userfuwuhao.fuwuhao.menu24);
        if (link24 != null && removeSpaceAndNewline(link24).length() != 0) {
            m_fuwuhao_menu.subtitle = link24;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu6 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu6.row = i;
        m_fuwuhao_menuBsubmenu1submenu6.maintitle = getString(R.string.menusubmenu6);
        m_fuwuhao_menuBsubmenu1submenu6.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu6);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname25 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu25);
        if (linkname25 != null && removeSpaceAndNewline(linkname25).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname25;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link25 = getmenulink(myApp.userfuwuhao.fuwuhao.menu25);
        if (link25 != null && removeSpaceAndNewline(link25).length() != 0) {
            m_fuwuhao_menu.subtitle = link25;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu7 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu7.row = i;
        m_fuwuhao_menuBsubmenu1submenu7.maintitle = getString(R.string.menusubmenu7);
        m_fuwuhao_menuBsubmenu1submenu7.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu7);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname26 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu26);
        if (linkname26 != null && removeSpaceAndNewline(linkname26).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname26;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link26 = getmenulink(myApp.userfuwuhao.fuwuhao.menu26);
        if (link26 != null && removeSpaceAndNewline(link26).length() != 0) {
            m_fuwuhao_menu.subtitle = link26;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu8 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu8.row = i;
        m_fuwuhao_menuBsubmenu1submenu8.maintitle = getString(R.string.menusubmenu8);
        m_fuwuhao_menuBsubmenu1submenu8.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu8);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname27 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu27);
        if (linkname27 != null && removeSpaceAndNewline(linkname27).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname27;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link27 = getmenulink(myApp.userfuwuhao.fuwuhao.menu27);
        if (link27 != null && removeSpaceAndNewline(link27).length() != 0) {
            m_fuwuhao_menu.subtitle = link27;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu9 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu9.row = i;
        m_fuwuhao_menuBsubmenu1submenu9.maintitle = getString(R.string.menusubmenu9);
        m_fuwuhao_menuBsubmenu1submenu9.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu9);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname28 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu28);
        if (linkname28 != null && removeSpaceAndNewline(linkname28).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname28;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link28 = getmenulink(myApp.userfuwuhao.fuwuhao.menu28);
        if (link28 != null && removeSpaceAndNewline(link28).length() != 0) {
            m_fuwuhao_menu.subtitle = link28;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuBsubmenu1submenu10 = new fuwuhao_menu();
        m_fuwuhao_menuBsubmenu1submenu10.row = i;
        m_fuwuhao_menuBsubmenu1submenu10.maintitle = getString(R.string.menusubmenu10);
        m_fuwuhao_menuBsubmenu1submenu10.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuBsubmenu1submenu10);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname29 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu29);
        if (linkname29 != null && removeSpaceAndNewline(linkname29).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname29;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link29 = getmenulink(myApp.userfuwuhao.fuwuhao.menu29);
        if (link29 != null && removeSpaceAndNewline(link29).length() != 0) {
            m_fuwuhao_menu.subtitle = link29;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);


        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        // Group C title at row 72, with the same layout as A and B. menu3 is its top entry, and
        // menu30 to menu39 are its submenus.
        m_fuwuhao_menu.maintitle = getString(R.string.menuC);
        m_fuwuhao_menu.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname3 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu3);
        if (linkname3 != null && removeSpaceAndNewline(linkname3).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname3;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link3 = getmenulink(myApp.userfuwuhao.fuwuhao.menu3);
        if (link3 != null && removeSpaceAndNewline(link3).length() != 0) {
            m_fuwuhao_menu.subtitle = link3;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        // Section title at row 75, followed by a spacer at 76 and the submenu 1 label at 77.
        fuwuhao_menu m_fuwuhao_menuCsubmenu = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu.row = i;
        m_fuwuhao_menuCsubmenu.maintitle = getString(R.string.menuCsubmenu);
        m_fuwuhao_menuCsubmenu.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1.row = i;
        m_fuwuhao_menuCsubmenu1.maintitle = "";
        m_fuwuhao_menuCsubmenu1.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu1 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu1.row = i;
        m_fuwuhao_menuCsubmenu1submenu1.maintitle = getString(R.string.menusubmenu1);
        m_fuwuhao_menuCsubmenu1submenu1.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu1);


        // menu30 is submenu 1 of group C, at rows 78 and 79.
        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname30 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu30);
        if (linkname30 != null && removeSpaceAndNewline(linkname30).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname30;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link30 = getmenulink(myApp.userfuwuhao.fuwuhao.menu30);
        if (link30 != null && removeSpaceAndNewline(link30).length() != 0) {
            m_fuwuhao_menu.subtitle = link30;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);


        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu2 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu2.row = i;
        m_fuwuhao_menuCsubmenu1submenu2.maintitle = getString(R.string.menusubmenu2);
        m_fuwuhao_menuCsubmenu1submenu2.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu2);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname31 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu31);
        if (linkname31 != null && removeSpaceAndNewline(linkname31).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname31;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link31 = getmenulink(myApp.userfuwuhao.fuwuhao.menu31);
        if (link31 != null && removeSpaceAndNewline(link31).length() != 0) {
            m_fuwuhao_menu.subtitle = link31;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu3 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu3.row = i;
        m_fuwuhao_menuCsubmenu1submenu3.maintitle = getString(R.string.menusubmenu3);
        m_fuwuhao_menuCsubmenu1submenu3.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu3);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname32 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu32);
        if (linkname32 != null && removeSpaceAndNewline(linkname32).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname32;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link32 = getmenulink(myApp.userfuwuhao.fuwuhao.menu32);
        if (link32 != null && removeSpaceAndNewline(link32).length() != 0) {
            m_fuwuhao_menu.subtitle = link32;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu4 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu4.row = i;
        m_fuwuhao_menuCsubmenu1submenu4.maintitle = getString(R.string.menusubmenu4);
        m_fuwuhao_menuCsubmenu1submenu4.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu4);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname33 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu33);
        if (linkname33 != null && removeSpaceAndNewline(linkname33).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname33;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link33 = getmenulink(myApp.userfuwuhao.fuwuhao.menu33);
        if (link33 != null && removeSpaceAndNewline(link33).length() != 0) {
            m_fuwuhao_menu.subtitle = link33;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu5 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu5.row = i;
        m_fuwuhao_menuCsubmenu1submenu5.maintitle = getString(R.string.menusubmenu5);
        m_fuwuhao_menuCsubmenu1submenu5.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu5);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname34 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu34);
        if (linkname34 != null && removeSpaceAndNewline(linkname34).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname34;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link34 = getmenulink(myApp.userfuwuhao.fuwuhao.menu34);
        if (link34 != null && removeSpaceAndNewline(link34).length() != 0) {
            m_fuwuhao_menu.subtitle = link34;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu6 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu6.row = i;
        m_fuwuhao_menuCsubmenu1submenu6.maintitle = getString(R.string.menusubmenu6);
        m_fuwuhao_menuCsubmenu1submenu6.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu6);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname35 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu35);
        if (linkname35 != null && removeSpaceAndNewline(linkname35).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname35;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link35 = getmenulink(myApp.userfuwuhao.fuwuhao.menu35);
        if (link35 != null && removeSpaceAndNewline(link35).length() != 0) {
            m_fuwuhao_menu.subtitle = link35;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu7 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu7.row = i;
        m_fuwuhao_menuCsubmenu1submenu7.maintitle = getString(R.string.menusubmenu7);
        m_fuwuhao_menuCsubmenu1submenu7.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu7);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname36 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu36);
        if (linkname36 != null && removeSpaceAndNewline(linkname36).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname36;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link36 = getmenulink(myApp.userfuwuhao.fuwuhao.menu36);
        if (link36 != null && removeSpaceAndNewline(link36).length() != 0) {
            m_fuwuhao_menu.subtitle = link36;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu8 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu8.row = i;
        m_fuwuhao_menuCsubmenu1submenu8.maintitle = getString(R.string.menusubmenu8);
        m_fuwuhao_menuCsubmenu1submenu8.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu8);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname37 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu37);
        if (linkname37 != null && removeSpaceAndNewline(linkname37).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname37;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link37 = getmenulink(myApp.userfuwuhao.fuwuhao.menu37);
        if (link37 != null && removeSpaceAndNewline(link37).length() != 0) {
            m_fuwuhao_menu.subtitle = link37;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu9 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu9.row = i;
        m_fuwuhao_menuCsubmenu1submenu9.maintitle = getString(R.string.menusubmenu9);
        m_fuwuhao_menuCsubmenu1submenu9.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu9);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname38 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu38);
        if (linkname38 != null && removeSpaceAndNewline(linkname38).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname38;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link38 = getmenulink(myApp.userfuwuhao.fuwuhao.menu38);
        if (link38 != null && removeSpaceAndNewline(link38).length() != 0) {
            m_fuwuhao_menu.subtitle = link38;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        fuwuhao_menu m_fuwuhao_menuCsubmenu1submenu10 = new fuwuhao_menu();
        m_fuwuhao_menuCsubmenu1submenu10.row = i;
        m_fuwuhao_menuCsubmenu1submenu10.maintitle = getString(R.string.menusubmenu10);
        m_fuwuhao_menuCsubmenu1submenu10.subtitle = "";
        i++;
        mfuwuhaoList.add(m_fuwuhao_menuCsubmenu1submenu10);

        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomename);
        String linkname39 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu39);
        if (linkname39 != null && removeSpaceAndNewline(linkname39).length() != 0) {
            m_fuwuhao_menu.subtitle = linkname39;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        // The final row, index 106, is menu39's link. This is the number gotothesubactivity checks
        // last.
        m_fuwuhao_menu = new fuwuhao_menu();
        m_fuwuhao_menu.row = i;
        m_fuwuhao_menu.maintitle = getString(R.string.menuhomelink);
        String link39 = getmenulink(myApp.userfuwuhao.fuwuhao.menu39);
        if (link39 != null && removeSpaceAndNewline(link39).length() != 0) {
            m_fuwuhao_menu.subtitle = link39;
        } else {
            m_fuwuhao_menu.subtitle = getString(R.string.user_not_set);
        }
        i++;
        mfuwuhaoList.add(m_fuwuhao_menu);

        // Hands over the refilled list, which is the same instance the adapter received in
        // onCreate.
        adapter.updateListView(mfuwuhaoList);
    }


    //菜单内容格式为 "名称$链接"，取"$"之前的名称
    public String getmenulinkname(String menu) {
        // Returns "" instead of throwing. For a null menu the NullPointerException is caught; for
        // a value without "$", indexOf gives -1 and substring(0, -1) throws, which is caught as
        // well. Only the first "$" splits the value: "A$B$C" gives A, and "$x" gives "".
        String menuname = "";
        String menufenge = "$";
        try {
            int k = menu.indexOf(menufenge);
            menuname = menu.substring(0, k);
        } catch (Exception e) {
        }
        return menuname;
    }

    //取"$"之后的链接
    public String getmenulink(String menu) {
        // A null menu gives "". Without "$", k is -1 and substring(0) returns the whole value, so
        // a bare "page" comes back as the link. "A$B$C" gives B$C, and "A$" gives "".
        String menulink = "";
        String menufenge = "$";
        try {
            int k = menu.indexOf(menufenge);
            menulink = menu.substring(k + 1);
        } catch (Exception e) {
        }
        return menulink;
    }


    /**
     * Removes only spaces, carriage returns and line feeds; tabs and other whitespace stay.
     * loaddata uses it only to test for emptiness and still displays the unstripped value. It
     * throws on null, which is why loaddata checks for null first with a short-circuit &&.
     */
    public String removeSpaceAndNewline(String str) {
        str = str.replace(" ", "");
        str = str.replace("\r", "");
        str = str.replace("\n", "");
        return str;
    }


    /**
     * The save text is visible only while something differs from the snapshot. Because loaddata
     * calls this, it is re-evaluated on every resume. The response handler also re-shows the text
     * after a reply, without checking.
     */
    public void checkifenablerightbutton() {
        if (is_fuwuhao_menu_Changed() == true) {
            titlebar.setRightTextVisible(true);
        } else {
            titlebar.setRightTextVisible(false);
        }
    }


    /**
     * Returns true when at least one of the 40 compared values differs. equals is called on the
     * snapshot side, so each snapshot value must be non-null, while a null on the live side
     * compares unequal and counts as a change. The && chain stops at the first mismatch.
     */
    public boolean is_fuwuhao_menu_Changed() {
        boolean is = userfuwuhao_copy.fuwuhao.homepage.equals(myApp.userfuwuhao.fuwuhao.homepage) &&
                userfuwuhao_copy.fuwuhao.menu1.equals(myApp.userfuwuhao.fuwuhao.menu1) &&
                userfuwuhao_copy.fuwuhao.menu10.equals(myApp.userfuwuhao.fuwuhao.menu10) &&
                userfuwuhao_copy.fuwuhao.menu11.equals(myApp.userfuwuhao.fuwuhao.menu11) &&
                userfuwuhao_copy.fuwuhao.menu12.equals(myApp.userfuwuhao.fuwuhao.menu12) &&
                userfuwuhao_copy.fuwuhao.menu13.equals(myApp.userfuwuhao.fuwuhao.menu13) &&
                userfuwuhao_copy.fuwuhao.menu14.equals(myApp.userfuwuhao.fuwuhao.menu14) &&
                userfuwuhao_copy.fuwuhao.menu15.equals(myApp.userfuwuhao.fuwuhao.menu15) &&
                userfuwuhao_copy.fuwuhao.menu16.equals(myApp.userfuwuhao.fuwuhao.menu16) &&
                userfuwuhao_copy.fuwuhao.menu17.equals(myApp.userfuwuhao.fuwuhao.menu17) &&
                userfuwuhao_copy.fuwuhao.menu18.equals(myApp.userfuwuhao.fuwuhao.menu18) &&
                userfuwuhao_copy.fuwuhao.menu19.equals(myApp.userfuwuhao.fuwuhao.menu19) &&
                userfuwuhao_copy.fuwuhao.menu2.equals(myApp.userfuwuhao.fuwuhao.menu2) &&
                userfuwuhao_copy.fuwuhao.menu20.equals(myApp.userfuwuhao.fuwuhao.menu20) &&
                userfuwuhao_copy.fuwuhao.menu21.equals(myApp.userfuwuhao.fuwuhao.menu21) &&
                userfuwuhao_copy.fuwuhao.menu22.equals(myApp.userfuwuhao.fuwuhao.menu22) &&
                userfuwuhao_copy.fuwuhao.menu23.equals(myApp.userfuwuhao.fuwuhao.menu23) &&
                userfuwuhao_copy.fuwuhao.menu24.equals(myApp.userfuwuhao.fuwuhao.menu24) &&
                userfuwuhao_copy.fuwuhao.menu25.equals(myApp.userfuwuhao.fuwuhao.menu25) &&
                userfuwuhao_copy.fuwuhao.menu26.equals(myApp.userfuwuhao.fuwuhao.menu26) &&
                userfuwuhao_copy.fuwuhao.menu27.equals(myApp.userfuwuhao.fuwuhao.menu27) &&
                userfuwuhao_copy.fuwuhao.menu28.equals(myApp.userfuwuhao.fuwuhao.menu28) &&
                userfuwuhao_copy.fuwuhao.menu29.equals(myApp.userfuwuhao.fuwuhao.menu29) &&
                userfuwuhao_copy.fuwuhao.menu3.equals(myApp.userfuwuhao.fuwuhao.menu3) &&
                userfuwuhao_copy.fuwuhao.menu30.equals(myApp.userfuwuhao.fuwuhao.menu30) &&
                userfuwuhao_copy.fuwuhao.menu31.equals(myApp.userfuwuhao.fuwuhao.menu31) &&
                userfuwuhao_copy.fuwuhao.menu32.equals(myApp.userfuwuhao.fuwuhao.menu32) &&
                userfuwuhao_copy.fuwuhao.menu33.equals(myApp.userfuwuhao.fuwuhao.menu33) &&
                userfuwuhao_copy.fuwuhao.menu34.equals(myApp.userfuwuhao.fuwuhao.menu34) &&
                userfuwuhao_copy.fuwuhao.menu35.equals(myApp.userfuwuhao.fuwuhao.menu35) &&
                userfuwuhao_copy.fuwuhao.menu36.equals(myApp.userfuwuhao.fuwuhao.menu36) &&
                userfuwuhao_copy.fuwuhao.menu37.equals(myApp.userfuwuhao.fuwuhao.menu37) &&
                userfuwuhao_copy.fuwuhao.menu38.equals(myApp.userfuwuhao.fuwuhao.menu38) &&
                userfuwuhao_copy.fuwuhao.menu39.equals(myApp.userfuwuhao.fuwuhao.menu39);
        // is is true only when every value matches the snapshot, so its negation reports whether
        // anything changed.
        return !is;
    }



    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreate, using the same context and the same
        // instance. Without this, the local broadcast manager would keep a reference to the
        // finished activity and keep calling it.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
