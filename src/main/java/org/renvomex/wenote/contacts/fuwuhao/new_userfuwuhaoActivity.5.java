package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import lib.demo.spinner.MaterialSpinner;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.utils.VehicleEditText;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.SwitchView;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

/**
 * Screen for one user service account: it creates a new one when is_new_userfuwuhao is set, and
 * otherwise shows and edits the one held in myApp.userfuwuhao.
 */
public class new_userfuwuhaoActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener,TextWatcher ,JFActionSheetMenu.OnActionSheetItemClickListener,
        EasyPermissions.PermissionCallbacks{

    private CustomTitleBar titlebar;
    public ImageView geren_Button;
    public ImageView qiye_Button;

    private ListView m_fuwuhao_setting_ListView;
    public LinearLayout nonewfuwuhao;
    public LinearLayout newfuwuhao;

    public ImageView m_headiconsmall;
    public TextView m_fuwuhaoname;
    public TextView m_wshao;


    public ArrayList<biaoqianView> contactsview;
    public ArrayList<biaoqianView> contactsview_bak;
    public boolean contactsview_changed;

    public TextView fuwuhaomember;

    public Button delete_fuwuhao_Button;
    public Button enter_fuwuhao_Button;
    public Button update_fuwuhao_Button;


    public TextView fuwuhaohelp;
    public String fwkind;


    public ArrayList<biaoqianView> contactsview_kefuqun;
    public TableLayout members_table;
    public ScrollView members_view;

    public EditText userfuwuhao_name;
    public EditText userfuwuhao_name_text;
    public VehicleEditText userfuwuhao_name_vehicle;
    public boolean hasFoucs;
    public Drawable mClearDrawable;

    public boolean is_new_userfuwuhao;
    public boolean is_geren_fuwuhao;
    public String fwh_category;
    public Context mcontext;

    public App myApp;
    public SwitchView fwhSwitch;

    ArrayList<HashMap<String, Object>> settinglistItem;


    public String zhutiguid_known;
    public String helpguid_known;

    public UserFuWuHao userfuwuhao_copy;

    /**
     * Closes this screen when a local "FinishActivity" broadcast arrives; the message extra is
     * only logged.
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
     * Refreshes the screen through UserFuwuhaoChanged when a local "UserFuwuhaoChanged" broadcast
     * arrives.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            UserFuwuhaoChanged();
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_userfuwuhao);

        Intent intent = getIntent();
        // The caller must always put this extra, because equals is called on it directly. Only the
        // exact value "YES" opens create mode; any other value shows an existing account.
        if (intent.getStringExtra("is_new_userfuwuhao").equals("YES"))
        {
            is_new_userfuwuhao = true;
        }
        else
        {
            is_new_userfuwuhao = false;
        }
        // A missing category becomes an empty string, so fwh_category is never null from here on.
        fwh_category = intent.getStringExtra("fwh_category");
        if (fwh_category==null)
        {
            fwh_category = "";
        }

        contactsview_changed = false;

        mcontext = this;
        contactsview = new ArrayList<biaoqianView>();
        contactsview_bak = new ArrayList<biaoqianView>();
        contactsview_kefuqun = new ArrayList<biaoqianView>();

        myApp = (App) getApplication();
        // In create mode the copy stays empty apart from a fresh FuWuHao. In the other mode it is
        // filled field by field from myApp.userfuwuhao.
        userfuwuhao_copy = new UserFuWuHao();
        userfuwuhao_copy.fuwuhao = new FuWuHao();
        // This branch requires myApp.userfuwuhao and its fuwuhao to be set. Assignment copies
        // references, so a field later reassigned on myApp.userfuwuhao keeps its opening value
        // here. The switch below does this to huifulv.
        if (!is_new_userfuwuhao) {
            userfuwuhao_copy.userid = myApp.userfuwuhao.userid;
            userfuwuhao_copy.fuwuhaoid = myApp.userfuwuhao.fuwuhaoid;
            userfuwuhao_copy.messagesw = myApp.userfuwuhao.messagesw;
            userfuwuhao_copy.zhidingsw = myApp.userfuwuhao.zhidingsw;
            userfuwuhao_copy.locationsw = myApp.userfuwuhao.locationsw;
            userfuwuhao_copy.kefuid = myApp.userfuwuhao.kefuid;
            userfuwuhao_copy.isfwhinfoupdate = myApp.userfuwuhao.isfwhinfoupdate;
            userfuwuhao_copy.beizhu = myApp.userfuwuhao.beizhu;
            userfuwuhao_copy.builddate = myApp.userfuwuhao.builddate;

            userfuwuhao_copy.fuwuhao.fuwuhaoid = myApp.userfuwuhao.fuwuhao.fuwuhaoid;
            userfuwuhao_copy.fuwuhao.fuwuhaoname = myApp.userfuwuhao.fuwuhao.fuwuhaoname;
            userfuwuhao_copy.fuwuhao.fuwuhaoowner = myApp.userfuwuhao.fuwuhao.fuwuhaoowner;
            userfuwuhao_copy.fuwuhao.fuwuhaogonggao = myApp.userfuwuhao.fuwuhao.fuwuhaogonggao;
            userfuwuhao_copy.fuwuhao.headicon = myApp.userfuwuhao.fuwuhao.headicon;
            userfuwuhao_copy.fuwuhao.headiconsmall = myApp.userfuwuhao.fuwuhao.headiconsmall;
            userfuwuhao_copy.fuwuhao.creditlevel = myApp.userfuwuhao.fuwuhao.creditlevel;
            userfuwuhao_copy.fuwuhao.wshao = myApp.userfuwuhao.fuwuhao.wshao;
            userfuwuhao_copy.fuwuhao.builddate = myApp.userfuwuhao.fuwuhao.builddate;
            userfuwuhao_copy.fuwuhao.gongneng = myApp.userfuwuhao.fuwuhao.gongneng;
            userfuwuhao_copy.fuwuhao.renzheng = myApp.userfuwuhao.fuwuhao.renzheng;
            userfuwuhao_copy.fuwuhao.zhuti = myApp.userfuwuhao.fuwuhao.zhuti;
            userfuwuhao_copy.fuwuhao.shangbiao = myApp.userfuwuhao.fuwuhao.shangbiao;
            userfuwuhao_copy.fuwuhao.dianhua = myApp.userfuwuhao.fuwuhao.dianhua;
            userfuwuhao_copy.fuwuhao.keyword = myApp.userfuwuhao.fuwuhao.keyword;
            userfuwuhao_copy.fuwuhao.renzhengdate = myApp.userfuwuhao.fuwuhao.renzhengdate;
            userfuwuhao_copy.fuwuhao.wuxiaoliyou = myApp.userfuwuhao.fuwuhao.wuxiaoliyou;

            userfuwuhao_copy.fuwuhao.dwname = myApp.userfuwuhao.fuwuhao.dwname;
            userfuwuhao_copy.fuwuhao.dwcode = myApp.userfuwuhao.fuwuhao.dwcode;
            userfuwuhao_copy.fuwuhao.dwzhececode = myApp.userfuwuhao.fuwuhao.dwzhececode;
            userfuwuhao_copy.fuwuhao.dwfaren = myApp.userfuwuhao.fuwuhao.dwfaren;
            userfuwuhao_copy.fuwuhao.jingyingfanwei = myApp.userfuwuhao.fuwuhao.jingyingfanwei;
            userfuwuhao_copy.fuwuhao.kaihuname = myApp.userfuwuhao.fuwuhao.kaihuname;
            userfuwuhao_copy.fuwuhao.kaihubank = myApp.userfuwuhao.fuwuhao.kaihubank;
            userfuwuhao_copy.fuwuhao.bankaccount = myApp.userfuwuhao.fuwuhao.bankaccount;
            userfuwuhao_copy.fuwuhao.dwzhuguan = myApp.userfuwuhao.fuwuhao.dwzhuguan;
            userfuwuhao_copy.fuwuhao.dwtelephone = myApp.userfuwuhao.fuwuhao.dwtelephone;
            userfuwuhao_copy.fuwuhao.dwemail = myApp.userfuwuhao.fuwuhao.dwemail;

            userfuwuhao_copy.fuwuhao.zhuguanid1 = myApp.userfuwuhao.fuwuhao.zhuguanid1;
            userfuwuhao_copy.fuwuhao.zhuguanid2 = myApp.userfuwuhao.fuwuhao.zhuguanid2;
            userfuwuhao_copy.fuwuhao.dwcodepic = myApp.userfuwuhao.fuwuhao.dwcodepic;
            userfuwuhao_copy.fuwuhao.zhizhaopic = myApp.userfuwuhao.fuwuhao.zhizhaopic;
            userfuwuhao_copy.fuwuhao.beizhu = myApp.userfuwuhao.fuwuhao.beizhu;
            userfuwuhao_copy.fuwuhao.shenqingstatus = myApp.userfuwuhao.fuwuhao.shenqingstatus;
            userfuwuhao_copy.fuwuhao.membernum = myApp.userfuwuhao.fuwuhao.membernum;
            userfuwuhao_copy.fuwuhao.kefunum = myApp.userfuwuhao.fuwuhao.kefunum;
            userfuwuhao_copy.fuwuhao.jieshoumsgnum = myApp.userfuwuhao.fuwuhao.jieshoumsgnum;
            userfuwuhao_copy.fuwuhao.huifumsgnum = myApp.userfuwuhao.fuwuhao.huifumsgnum;
            userfuwuhao_copy.fuwuhao.huifulv = myApp.userfuwuhao.fuwuhao.huifulv;
            userfuwuhao_copy.fuwuhao.homepage = myApp.userfuwuhao.fuwuhao.homepage;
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
            userfuwuhao_copy.fuwuhao.longitude = myApp.userfuwuhao.fuwuhao.longitude;
            userfuwuhao_copy.fuwuhao.latitude = myApp.userfuwuhao.fuwuhao.latitude;
            userfuwuhao_copy.fuwuhao.currentcity = myApp.userfuwuhao.fuwuhao.currentcity;
            userfuwuhao_copy.fuwuhao.renzhengdw = myApp.userfuwuhao.fuwuhao.renzhengdw;
            userfuwuhao_copy.fuwuhao.renzhengren = myApp.userfuwuhao.fuwuhao.renzhengren;
            userfuwuhao_copy.fuwuhao.tongyixieyi = myApp.userfuwuhao.fuwuhao.tongyixieyi;
            userfuwuhao_copy.fuwuhao.kefuqunid = myApp.userfuwuhao.fuwuhao.kefuqunid;
        }

        // Makes this screen reachable from the App object while it is alive.
        myApp.mnew_userfuwuhaoActivity = this;
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener()
            {
                backButtonpress();
            }

            @Override
            public void onRightClickListener()
            {
                Log.w("哈哈","你点击了标题栏右按钮！");
                rightbuttonpress();
            }
        });
        titlebar.setRightTextVisible(false);

        // 页面其他View的一些操作
        if (is_new_userfuwuhao) {
            // A new account starts as the personal type, matching the checked geren_Button and
            // unchecked qiye_Button images set below.
            is_geren_fuwuhao = true;
            titlebar.setTitleText(getString(R.string.newfuwuhaobutton));

            qiye_Button = (ImageView) findViewById(R.id.qiye_Button);
            qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.checkbox_off));
            // Either button flips the flag instead of setting it, so tapping the already checked
            // one also switches type. Both images are then redrawn from the flag. geren_Button is
            // bound a few lines below, before any click can arrive.
            qiye_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("qiye_Button", "qiye_Button");
                    is_geren_fuwuhao = !is_geren_fuwuhao;
                    update_userfuwuhao_name();
                    if (is_geren_fuwuhao) {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                    } else {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                    }
                }
            });

            geren_Button = (ImageView) findViewById(R.id.geren_Button);
            geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    R.drawable.checkbox_on));
            geren_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("qiye_Button", "qiye_Button");
                    is_geren_fuwuhao = !is_geren_fuwuhao;
                    update_userfuwuhao_name();
                    if (is_geren_fuwuhao) {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                    } else {
                        qiye_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_on));
                        geren_Button.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.checkbox_off));
                    }
                }
            });

        }
        else {
            // An existing account is personal only when dwname equals "WS_GEREN_FUWUHAO". Every
            // other value is treated as the other type, and dwname must not be null.
            if (myApp.userfuwuhao.fuwuhao.dwname.equals("WS_GEREN_FUWUHAO"))
            {
                is_geren_fuwuhao = true;
            }
            else
            {
                is_geren_fuwuhao = false;
            }
            titlebar.setTitleText(getString(R.string.fuwuhao));
        }
        members_view = (ScrollView) findViewById(R.id.members_view);
        members_table = (TableLayout) findViewById(R.id.members_table);
        m_fuwuhao_setting_ListView = (ListView) findViewById(R.id.fuwuhao_setting);
        settinglistItem = new ArrayList<HashMap<String, Object>>();

        m_fuwuhao_setting_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                gotothesubactivity(arg2);
            }
        });
        fuwuhaohelp = (TextView) findViewById(R.id.fuwuhaohelp);
        fuwuhaohelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                helpbuttonpress();
            }
        });
        userfuwuhao_name = (EditText) findViewById(R.id.userfuwuhao_name);
        userfuwuhao_name_text = (EditText) findViewById(R.id.userfuwuhao_name);
        userfuwuhao_name_text.setVisibility(View.GONE);
        userfuwuhao_name_vehicle = (VehicleEditText) findViewById(R.id.userfuwuhao_name_vehicle);
        // The vehicle input is given its keyboard container but starts hidden.
        userfuwuhao_name_vehicle.setKeyboardContainerLayout((LinearLayout) findViewById(R.id.mLinearLayout_newfwh));
        userfuwuhao_name_vehicle.setVisibility(View.GONE);

        fuwuhaomember = (TextView) findViewById(R.id.fuwuhaomember);
        newfuwuhao = (LinearLayout) findViewById(R.id.newfuwuhao);
        nonewfuwuhao = (LinearLayout) findViewById(R.id.nonewfuwuhao);
        m_headiconsmall = (ImageView) findViewById(R.id.headiconsmall);
        m_fuwuhaoname = (TextView) findViewById(R.id.fuwuhaoname);
        m_wshao = (TextView) findViewById(R.id.wshao);
        fwhSwitch = (SwitchView) findViewById(R.id.fwhSwitch);




        if (is_new_userfuwuhao) {

            // In create mode the spinner lists the kinds from initmFwhKinds. get_keyword must
            // return an index inside that list, or setSelectedIndex and get will fail.
            MaterialSpinner spinner = (MaterialSpinner) findViewById(R.id.spinner);
            ArrayList<String> FwhKindslist = initmFwhKinds();
            String[] types = FwhKindslist.toArray(new String[FwhKindslist.size()]);
            spinner.setItems(types);
            int iindex = get_keyword();
            spinner.setSelectedIndex(iindex);
            // fwkind is taken from the starting item, so it is set before the user picks anything.
            fwkind = spinner.getItems().get(iindex).toString();

            spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    fwkind = item;
                    update_userfuwuhao_name();
                }
            });
            // With nothing selected, the kind falls back to the item at the current index, so
            // fwkind never goes empty.
            spinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                @Override public void onNothingSelected(MaterialSpinner spinner) {
                    int index = spinner.getSelectedIndex();
                    fwkind = spinner.getItems().get(index).toString();
                    update_userfuwuhao_name();
                }
            });
            // Computes the name once from the starting kind and type, since the listeners only
            // fire on later changes.
            update_userfuwuhao_name();

        }
        // Only the owner sees the switch. A huifulv of "1" shows it on, and any other value shows
        // it off.
        if (is_fuwuhaoowner()) {
            fwhSwitch.setVisibility(View.VISIBLE);

            if (!myApp.userfuwuhao.fuwuhao.huifulv.equals("1")) {
                fwhSwitch.setOpened(false);
            } else {
                fwhSwitch.setOpened(true);
            }
            fwhSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView view) {
                    // The listener has to move the switch itself. Turning on takes effect at once
                    // and writes "1".
                    view.toggleSwitch(true);
                    myApp.userfuwuhao.fuwuhao.huifulv = "1";
                    checkifenablerightbutton();
                    set_fuwuhaoname();

                }

                // Turning off asks first: "sure" writes "0" and turns the switch off, while
                // "cancel" puts the switch back on and writes "1" again. Each choice then rechecks
                // the right button and the shown name.
                @Override
                public void toggleToOff(SwitchView view) {
                    final SwitchView mview = view;
                    Dialog dialog = new AlertDialog.Builder(mcontext)
                            .setTitle(getString(R.string.notice))
                            .setMessage(getString(R.string.fwh_disable_help))
                            .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.w("确认", "按下sure键");
                                    mview.toggleSwitch(false);
                                    myApp.userfuwuhao.fuwuhao.huifulv = "0";
                                    checkifenablerightbutton();
                                    set_fuwuhaoname();
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.w("取消", "按下cancel键");
                                    mview.toggleSwitch(true);
                                    myApp.userfuwuhao.fuwuhao.huifulv = "1";
                                    checkifenablerightbutton();
                                    set_fuwuhaoname();
                                }
                            }).create();
                    // A tap outside the dialog does not close it, so the user has to choose one of
                    // the two buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });

        }


        // The logo area, the name and the wshao text all open the head icon update.
        nonewfuwuhao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("上传头像", "headicon");
                updateheadiconpress();
            }
        });
        m_fuwuhaoname.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("上传头像", "headicon");
                updateheadiconpress();
            }
        });
        m_wshao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("上传头像", "headicon");
                updateheadiconpress();
            }
        });
        // Any exception from the image picker setup is swallowed, so a failed configuration does
        // not stop the screen from opening.
        try {
            EasyImage.configuration(this)
                    .setImagesFolderName("WeNotes")
                    .saveInAppExternalFilesDir()
                    .setCopyExistingPicturesToPublicLocation(true);
        } catch (Exception e1) {
        }

        // An existing account loads its kefuqun members, kefu data and logo view. A new one gets
        // the owner data instead.
        if (!is_new_userfuwuhao) {
            newfuwuhao.setVisibility(View.GONE);
            nonewfuwuhao.setVisibility(View.VISIBLE);
            userfuwuhao_name.setText(myApp.userfuwuhao.fuwuhao.fuwuhaoname);
            read_kefuqun_member();
            read_userfuwuhao_kefu();
            add_fuwuhaologoview();
        }
        else
        {
            newfuwuhao.setVisibility(View.VISIBLE);
            nonewfuwuhao.setVisibility(View.GONE);
            add_fuwuhaoowner_data();
        }


        // No field starts focused. hasFoucs is reset before the focus listener is attached so both
        // agree.
        userfuwuhao_name.clearFocus();

        hasFoucs = false;
        userfuwuhao_name.setOnFocusChangeListener(this);
        userfuwuhao_name.addTextChangedListener(this);
        // Puts the cursor after any text already loaded.
        userfuwuhao_name.setSelection(userfuwuhao_name.getText().length());
        userfuwuhao_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按在右侧清除图标区域时清空输入
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Index 2 of getCompoundDrawables is the right-hand icon. The clear area is
                    // only checked while that icon is shown.
                    if (userfuwuhao_name.getCompoundDrawables()[2] != null) {

                        // A touch counts as on the icon when its x lies inside the right padding.
                        // With a width of 600 and total right padding of 70, any x above 530
                        // clears the field.
                        boolean touchable = event.getX() > (userfuwuhao_name.getWidth()
                                - userfuwuhao_name.getTotalPaddingRight());

                        if (touchable) {
                            userfuwuhao_name.setText("");
                        }
                    }
                }


                // Returns false so the field still gets the touch for focus and cursor placement.
                return false;
            }
        });
        userfuwuhao_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Accepts both the keyboard's Done action and a hardware Enter key. The event is
                // null for plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    checkifenablerightbutton();

                    handled = true;
                }
                return handled;
            }
        });
        // Makes the keyboard show Done, which the handler above waits for.
        userfuwuhao_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mClearDrawable = this.getResources().getDrawable(R.drawable.delete_selector);
        // A drawable without bounds has no size when placed beside the text, so it is fixed at 50
        // by 50 pixels here.
        mClearDrawable.setBounds(0, 0, 50,50);
        // The clear icon starts visible only if the field already holds text, which is the case
        // for an existing account's name.
        setClearIconVisible(userfuwuhao_name.getText().length() > 0);


        // 页面其他View的一些操作
        enter_fuwuhao_Button = (Button) findViewById(R.id.enter_fuwuhao_Button);
        // Entering the account is only offered for an existing one.
        if (is_new_userfuwuhao) {
            enter_fuwuhao_Button.setVisibility(View.GONE);
        }
        else
        {
            enter_fuwuhao_Button.setVisibility(View.VISIBLE);
            enter_fuwuhao_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("进入服务号按钮被点击了","enter_fuwuhao_Button");
                    Log.w("进入服务号","进入服务号");
                    check_fwh();
                }
            });
        }

        // 页面其他View的一些操作
        update_fuwuhao_Button = (Button) findViewById(R.id.update_fuwuhao_Button);
        if (is_new_userfuwuhao) {
            update_fuwuhao_Button.setVisibility(View.GONE);
        }
        else {
            // Upgrading is offered only to the owner of a personal-type account. The
            // non-short-circuit & always calls is_fuwuhaoowner as well.
            if (is_geren_fuwuhao & is_fuwuhaoowner()) {
                update_fuwuhao_Button.setVisibility(View.VISIBLE);
                update_fuwuhao_Button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Log.w("升级服务号按钮被点击了", "update_fuwuhao_Button");
                        Log.w("升级服务号", "升级服务号");
                        // The last argument tells showMenu which action started it: "1" here for
                        // upgrade, "2" for delete by the owner and "3" for unfollow.
                        showMenu(8,false,"1");
                    }
                });
            }
            else
            {
                update_fuwuhao_Button.setVisibility(View.GONE);
            }
        }



        // 页面其他View的一些操作
        delete_fuwuhao_Button = (Button) findViewById(R.id.delete_fuwuhao_Button);
        if (is_new_userfuwuhao) {
            delete_fuwuhao_Button.setVisibility(View.GONE);
        }
        else {
            // The owner sees a delete label and everyone else an unfollow label. The click handler
            // checks ownership again rather than relying on the label.
            if (is_fuwuhaoowner()) {
                delete_fuwuhao_Button.setText(getString(R.string.fuwuhaodelete));
            }
            else
            {
                delete_fuwuhao_Button.setText(getString(R.string.fuwuhaonoguanzhu));
            }
            delete_fuwuhao_Button.setVisibility(View.VISIBLE);
            delete_fuwuhao_Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.w("删除服务号按钮被点击了", "delete_fuwuhao_Button");
                    if (is_fuwuhaoowner())
                    {
                        showMenu(8,false,"2");
                    }
                    else
                    {
                        showMenu(8,false,"3");
                    }

                }
            });
        }

        // A guide is shown only while its stored flag reads "0". Create mode uses the help guide,
        // and an existing account uses the zhuti guide for its owner only.
        if (is_new_userfuwuhao) {
            read_helpguid_known();
            if (helpguid_known.equals("0")) {
                showGuideView();
            }
        }
        else
        {
            if (is_fuwuhaoowner())
            {
                read_zhutiguid_known();
                if (zhutiguid_known.equals("0")) {
                    showGuideView_zhuti();
                }
            }

        }


        // Both receivers are registered last, once every view they may touch is bound.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,new IntentFilter("UserFuwuhaoChanged"));
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity, new IntentFilter("FinishActivity"));

    }

}
