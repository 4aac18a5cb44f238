/*
 * Shows one fuwuhao held in myApp.fuwuhao as a ListView: a header with icon, name and wshao,
 * setting rows rebuilt by loaddata on each resume, and a footer button whose action depends on
 * whether the current user already has it locally. The button either checks the fuwuhao with the
 * server and then opens ChatActivity through a wsusermsglog record, or posts a follow request,
 * sometimes behind a confirmation dialog. The back button is disabled while a request runs and
 * re-enabled in every response callback. Local broadcasts refresh the button and icon
 * ("UserFuwuhaoChanged") or close the activity ("FinishActivity").
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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
import org.renvomex.wenote.PrivacyDialogExxxxxx;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserMsgLog;
import org.renvomex.wenote.UserMsgLogID;
import org.renvomex.wenote.chat.ChatActivity;

public class m_fuwuhaoActivity extends Activity {
    public App myApp;
    private CustomTitleBar titlebar;
    public Context mcontext;
    /**
     * Progress overlay for the current request; each request creates a new one and replaces this
     * reference, and its callbacks dismiss whichever one is stored here.
     */
    private KProgressHUD hud;

    private ListView mListView;
    /**
     * Backing list for the adapter; loaddata clears it and refills it in place, so the adapter
     * keeps the same list object.
     */
    private List<fuwuhao_add> mfuwuhaoList;
    private fuwuhao_addAdapter adapter;

    private ImageView mainItemIcon;
    private TextView maintitle;
    private TextView subtitlevalue;
    private Button enterbutton;
    /**
     * True when wsuserfuwuhao has a row for the current user and this fuwuhao id; it sets the
     * footer button's label and decides between check_fwh and the follow path.
     */
    private boolean thefwhalreadyexit;

    /**
     * Any "FinishActivity" local broadcast closes this screen; the message extra is only logged.
     */
    private BroadcastReceiver FinishActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            m_fuwuhaoActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_m_fuwuhao);
        myApp = (App) this.getApplication();
        mcontext = this;
        // Must run before add_fuwuhaologoview, because that method reads this flag to label the
        // footer button.
        thefwhalreadyexit = isalready_exist(myApp.fuwuhao.fuwuhaoid);

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        // fuwuhaoname is read here without a null check, unlike the header code, which checks for
        // null.
        if (myApp.fuwuhao.fuwuhaoname.length() == 0) {
            titlebar.setTitleText(getString(R.string.user_not_set));
        } else {
            String endstr = "";
            int sublen = myApp.fuwuhao.fuwuhaoname.length();
            // Names longer than 12 characters are cut for the title bar: a 15-character name shows
            // its first 12 characters plus "...", and a name of 12 or fewer shows unchanged.
            if (sublen > 12) {
                sublen = 12;
                endstr = "...";
            }
            titlebar.setTitleText(myApp.fuwuhao.fuwuhaoname.substring(0,sublen) + endstr);
        }
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // Disabling the back image keeps a second tap from calling finish again while the
                // activity closes.
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
                Log.w("右按钮被点击了","");
            }
        });

        mListView = (ListView) findViewById(R.id.list_fuwuhao_add);
        // Header and footer are added before setAdapter, which older ListView versions require;
        // mainItemIcon and enterbutton are created here and used later by UserFuwuhaoChanged.
        add_fuwuhaologoview();
        mfuwuhaoList = new ArrayList<>();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.w("item被点击了！，位置是-->",position + "arg3=" + id);
                // The id passed on is the adapter's item id; gotothesubactivity only acts on 3,
                // the row number loaddata gives the fuwuhaozhuti entry.
                gotothesubactivity((int) id);
            }
        });
        adapter = new fuwuhao_addAdapter(this, mfuwuhaoList);
        mListView.setAdapter(adapter);
        // Both receivers are registered only after the header views exist, so a broadcast can't
        // reach UserFuwuhaoChanged before enterbutton is set; onDestroy removes both.
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(mMessageReceiver,
                new IntentFilter("UserFuwuhaoChanged"));
        LocalBroadcastManager.getInstance(mcontext).registerReceiver(FinishActivity,
                new IntentFilter("FinishActivity"));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            UserFuwuhaoChanged();
        }
    };

    /**
     * Re-reads the local follow state and redraws the footer label and the header icon from
     * myApp.fuwuhao, falling back to the default drawable when headiconsmall is null; it runs when
     * a "UserFuwuhaoChanged" broadcast arrives.
     */
    private void UserFuwuhaoChanged() {
        Log.w("UserFuwuhaoChanged","m_fuwuhaoActivity");
        thefwhalreadyexit = isalready_exist(myApp.fuwuhao.fuwuhaoid);
        String stext;
        if (thefwhalreadyexit) {
            stext = "  " + getString(R.string.fuwuhaoenter) + "  ";
        } else {
            stext = "  " + getString(R.string.fuwuhaoguanzhu) + "  ";
        }
        enterbutton.setText(stext);
        if (myApp.fuwuhao.headiconsmall == null) {
            mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
        } else {
            mainItemIcon.setImageBitmap(myApp.fuwuhao.headiconsmall);
        }

    }
    /**
     * Sends the broadcast that mMessageReceiver listens for, so every registered instance of this
     * screen refreshes, including this one.
     */
    public void sendUserFuwuhaoChanged() {
        Intent intent = new Intent("UserFuwuhaoChanged");
        intent.putExtra("message", "This is my message UserFuwuhaoChanged!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Opens fuwuhao_zhuti_Activity only for row 3, and only when the fuwuhao is not the
     * WS_GEREN_FUWUHAO kind and renzheng is "1"; any other row or state does nothing.
     */
    public void gotothesubactivity(int row) {
        Log.w("item被点击了！，位置是-->", "" + row);
        if (row == 3) {
            if (!is_geren_fuwuhao()) {
                if (myApp.fuwuhao.renzheng.equals("1")) {
                    Intent intent = new Intent();
                    int url_tag = 1;
                    intent.putExtra("url_type", url_tag);
                    intent.setClass(m_fuwuhaoActivity.this, fuwuhao_zhuti_Activity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Compares dwname with the literal "WS_GEREN_FUWUHAO"; loaddata uses the result to choose
     * between dwzhuguan and dwname as the subtitle.
     */
    public boolean is_geren_fuwuhao() {
        if (myApp.fuwuhao.dwname.equals("WS_GEREN_FUWUHAO")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether loaddata adds the shangbiao row. With renzheng other than "1" the row always
     * shows. With renzheng "1" it hides only when shangbiao is null or holds nothing but spaces
     * and line breaks, for example "  \n".
     */
    public boolean is_display_shangbiao() {
        boolean is_display = true;
        if (myApp.fuwuhao.renzheng.equals("1")) {
            if ((myApp.fuwuhao.shangbiao == null) || (removeSpaceAndNewline(myApp.fuwuhao.shangbiao).length() == 0)) {
                is_display = false;
            } else {
                is_display = true;
            }
        }
        return is_display;
    }
    public boolean is_fuwuhaoowner(){
        if(myApp.UserID.equals(myApp.fuwuhao.fuwuhaoowner)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Builds the list header (icon, name, wshao) and the footer button, and wires the button's
     * click; it reads thefwhalreadyexit, so onCreate sets that field first.
     */
    public void add_fuwuhaologoview() {
        View headerView = getLayoutInflater().inflate(R.layout.fuwuhao_add_header, null);
        mainItemIcon = (ImageView) headerView.findViewById(R.id.mainItemIcon);
        if (myApp.fuwuhao.headiconsmall == null) {
            mainItemIcon.setImageResource(R.drawable.default_fuwuhao);
        } else {
            mainItemIcon.setImageBitmap(myApp.fuwuhao.headiconsmall);
        }

        maintitle = (TextView) headerView.findViewById(R.id.maintitle);
        subtitlevalue = (TextView) headerView.findViewById(R.id.subtitlevalue);

        // A name that is null or only whitespace shows the user_not_set string instead; the null
        // check comes first because removeSpaceAndNewline would throw on null.
        if ((myApp.fuwuhao.fuwuhaoname == null) || (removeSpaceAndNewline(myApp.fuwuhao.fuwuhaoname).length() == 0)) {
            maintitle.setText(getString(R.string.user_not_set));
        } else {
            maintitle.setText(myApp.fuwuhao.fuwuhaoname);
        }

        String ss;
        if ((myApp.fuwuhao.wshao == null) || (removeSpaceAndNewline(myApp.fuwuhao.wshao).length() == 0)) {
            ss = getString(R.string.user_not_set);
        } else {
            ss = myApp.fuwuhao.wshao;
        }
        // The ": " prefix is added after the fallback is chosen, so an unset wshao shows as ": "
        // followed by the user_not_set text.
        ss = ": " + ss;
        subtitlevalue.setText(ss);
        mListView.addHeaderView(headerView);

        //增加footerView
        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(R.layout.fuwuhao_add_footer, null);
        // The false flag makes the footer non-selectable, so taps reach only its button and never
        // the item click listener.
        mListView.addFooterView(footerView, null, false);
        enterbutton = (Button) footerView.findViewById(R.id.enterbutton);
        String stext;
        if (thefwhalreadyexit) {
            stext = "  " + getString(R.string.fuwuhaoenter) + "  ";
        } else {
            stext = "  " + getString(R.string.fuwuhaoguanzhu) + "  ";
        }
        enterbutton.setText(stext);
        enterbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.w("enterbutton被点击了", "enterbutton");
                if (thefwhalreadyexit) {
                    Log.w("进入服务号", "进入服务号");
                    // A fuwuhao the user already has is checked with the server first; check_fwh
                    // opens the chat only if the server replies YES.
                    check_fwh();
                } else {
                    Log.w("关注", "关注");

                    // Index 13 is the 14th character of myApp.bak, read as a switch. "1" turns on
                    // the confirmation dialog for accounts that are not certified, and a shorter
                    // bak leaves it off.
                    int st_index = 13;
                    boolean gz_enabled = false;
                    // A bak too short to hold index 13 keeps gz_enabled false.
                    if (myApp.bak.length() > st_index) {
                        if (myApp.bak.substring(st_index, st_index + 1).equals("1")) {
                            gz_enabled = true;
                        }
                    }

                    long ltime = System.currentTimeMillis() / 1000;
                    boolean user_rz_and_valid = false;
                    // Only a renzheng of exactly "1" skips the dialog; "0", "2" or any other value
                    // takes the gz_enabled branch below.
                    if (myApp.fuwuhao.renzheng.equals("1")) {
                        user_rz_and_valid = true;
                    }

                    if (user_rz_and_valid) {
                        guanzhu_fwh();
                    } else {
                        // Example: renzheng "0" and bak with '1' at index 13 shows the dialog, and
                        // guanzhu_fwh then runs only if the user presses btn_enter; with any other
                        // character there, or a short bak, guanzhu_fwh runs at once.
                        if (gz_enabled) {
                            show_fwh_no_rz_or_guoqi_c(myApp.fuwuhao.fuwuhaoowner, myApp.fuwuhao.fuwuhaoid);
                        } else {
                            guanzhu_fwh();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the confirmation dialog before following a fuwuhao whose renzheng is not "1". The two
     * key substrings in the message are styled blue at 18dp and made tappable. Only btn_enter goes
     * on to guanzhu_fwh; btn_exit just closes the dialog.
     */
    private void show_fwh_no_rz_or_guoqi_c(String userid, String fuwuhaoid) {
        final PrivacyDialogExxxxxx dialog = new PrivacyDialogExxxxxx(this);
        TextView tv_privacy_tips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = dialog.findViewById(R.id.btn_exit);
        TextView btn_enter = dialog.findViewById(R.id.btn_enter);
        dialog.show();

        String string = getResources().getString(R.string.fwh_no_rz_or_guoqi_c);
        String key1 = getResources().getString(R.string.privacy_tips_key1exxxxxx);
        String key2 = getResources().getString(R.string.privacy_tips_key2exxxxxx);
        // Both keys must occur in the message string; indexOf returns -1 otherwise, and setSpan
        // would get a negative start.
        int start1 = string.indexOf(key1);
        int start2 = string.indexOf(key2);

        SpannableString spannedString = new SpannableString(string);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString.setSpan(colorSpan, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getResources().getColor(R.color.colorBlue));
        spannedString.setSpan(colorSpan2, start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The true flag makes 18 a size in dp, so the keys scale with screen density rather than
        // using raw pixels.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
        spannedString.setSpan(sizeSpan, start1, start1 + key1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(18, true);
        spannedString.setSpan(sizeSpan2, start2, start2 + key2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // Tapping the first key opens FuwuhaoHelpActivity with url_type 1.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.w("帮助", "帮助");
                Intent intent = new Intent();
                int url_tag;
                url_tag = 1;
                intent.putExtra("url_type",url_tag);
                intent.setClass(m_fuwuhaoActivity.this, FuwuhaoHelpActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);   //去掉下划线
            }
        };
        spannedString.setSpan(clickableSpan, start1, start1 + key1.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Log.w("帮助", "帮助");
                Intent intent = new Intent();
                int url_tag;
                url_tag = 1;
                intent.putExtra("url_type",url_tag);
                intent.setClass(m_fuwuhaoActivity.this, FuwuhaoHelpActivity.class);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);   //去掉下划线
            }
        };
        spannedString.setSpan(clickableSpan2, start2, start2 + key2.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);  //设置点击后的颜色为透明，否则会一直出现高亮
        // LinkMovementMethod is what passes taps on the text to the ClickableSpans; without it the
        // keys would not respond.
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannedString);

        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sets the dialog to 80% of the display width: on a 1080-pixel-wide display, 1080 * 0.8 =
        // 864 pixels.
        params.width = (int) (defaultDisplay.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.w("暂不使用", "暂不使用");
            }
        });

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Log.w("同意协议", "同意协议");
                guanzhu_fwh();
            }
        });
    }
    /**
     * Removes only ASCII spaces, carriage returns and line feeds, and is used to test whether a
     * field is blank; tabs and other whitespace are kept, and callers check for null first because
     * replace on null throws.
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w("onResume", "onResume called.");
        // The list is rebuilt on every resume, so changes made in screens opened from here show up
        // when the user comes back.
        loaddata();
    }

    /**
     * Rebuilds the rows in fixed order, with row numbers taken from a running counter. Rows 0 to 3
     * are fuwuhaosetting, fuwuhaogongneng, an empty spacer and fuwuhaozhuti. A fifth row,
     * shangbiao with row number 4, is added only when is_display_shangbiao is true.
     */
    public void loaddata() {
        int row = 0;
        mfuwuhaoList.clear();

        fuwuhao_add m_fuwuhao_add = new fuwuhao_add();
        m_fuwuhao_add.row = row;
        m_fuwuhao_add.maintitle = getString(R.string.fuwuhaosetting);
        m_fuwuhao_add.subtitle = "";
        row++;
        mfuwuhaoList.add(m_fuwuhao_add);

        m_fuwuhao_add = new fuwuhao_add();
        m_fuwuhao_add.row = row;
        m_fuwuhao_add.maintitle = getString(R.string.fuwuhaogongneng);
        if ((myApp.fuwuhao.gongneng == null) || (removeSpaceAndNewline(myApp.fuwuhao.gongneng).length() == 0)) {
            m_fuwuhao_add.subtitle = getString(R.string.user_not_set);
        } else {
            m_fuwuhao_add.subtitle = myApp.fuwuhao.gongneng;
        }
        row++;
        mfuwuhaoList.add(m_fuwuhao_add);

        // Row 2 has empty main and sub titles and no images.
        m_fuwuhao_add = new fuwuhao_add();
        m_fuwuhao_add.row = row;
        m_fuwuhao_add.maintitle = "";
        m_fuwuhao_add.subtitle = "";
        row++;
        mfuwuhaoList.add(m_fuwuhao_add);

        m_fuwuhao_add = new fuwuhao_add();
        m_fuwuhao_add.row = row;
        m_fuwuhao_add.maintitle = getString(R.string.fuwuhaozhuti);
        // The subtitle follows renzheng: "0" or an unknown value shows fuwuhaonorenzheng, "2"
        // shows fuwuhaorenzhengguoqi, and "1" shows dwzhuguan for the WS_GEREN_FUWUHAO kind and
        // dwname otherwise, falling back to user_not_set when blank.
        if (myApp.fuwuhao.renzheng.equals("0")) {
            m_fuwuhao_add.subtitle = getString(R.string.fuwuhaonorenzheng);
        } else if (myApp.fuwuhao.renzheng.equals("1")) {
            if (is_geren_fuwuhao()) {
                if ((myApp.fuwuhao.dwzhuguan == null) || (removeSpaceAndNewline(myApp.fuwuhao.dwzhuguan).length() == 0)) {
                    m_fuwuhao_add.subtitle = getString(R.string.user_not_set);
                } else {
                    m_fuwuhao_add.subtitle = myApp.fuwuhao.dwzhuguan;
                }
            } else {
                if ((myApp.fuwuhao.dwname == null) || (removeSpaceAndNewline(myApp.fuwuhao.dwname).length() == 0)) {
                    m_fuwuhao_add.subtitle = getString(R.string.user_not_set);
                } else {
                    m_fuwuhao_add.subtitle = myApp.fuwuhao.dwname;
                }
            }
        } else if (myApp.fuwuhao.renzheng.equals("2")) {
            m_fuwuhao_add.subtitle = getString(R.string.fuwuhaorenzhengguoqi);
        } else {
            m_fuwuhao_add.subtitle = getString(R.string.fuwuhaonorenzheng);
        }
        // Only renzheng "1" gets the renzheng icon; every other value, "2" included, gets the
        // warning icon.
        if (myApp.fuwuhao.renzheng.equals("1")) {
            m_fuwuhao_add.renzhengimage = BitmapFactory.decodeResource(getResources(), R.drawable.renzheng);
        } else {
            m_fuwuhao_add.renzhengimage = BitmapFactory.decodeResource(getResources(), R.drawable.warning);
        }
        m_fuwuhao_add.ItemRightarrow = BitmapFactory.decodeResource(getResources(), R.drawable.icon_right);
        row++;
        mfuwuhaoList.add(m_fuwuhao_add);

        if (is_display_shangbiao()) {
            m_fuwuhao_add = new fuwuhao_add();
            m_fuwuhao_add.row = row;
            m_fuwuhao_add.maintitle = getString(R.string.fuwuhaoshangbiao);
            if ((myApp.fuwuhao.shangbiao == null) || (removeSpaceAndNewline(myApp.fuwuhao.shangbiao).length() == 0)) {
                m_fuwuhao_add.subtitle = getString(R.string.user_not_set);
            } else {
                m_fuwuhao_add.subtitle = myApp.fuwuhao.shangbiao;
            }
            if (myApp.fuwuhao.renzheng.equals("1")) {
                m_fuwuhao_add.renzhengimage = BitmapFactory.decodeResource(getResources(), R.drawable.register);
            } else {
                m_fuwuhao_add.renzhengimage = BitmapFactory.decodeResource(getResources(), R.drawable.warning);
            }
            m_fuwuhao_add.ItemRightarrow = BitmapFactory.decodeResource(getResources(), R.drawable.icon_right);
            row++;
            mfuwuhaoList.add(m_fuwuhao_add);
        }


        adapter.updateListView(mfuwuhaoList);  //通知adapter进行刷新
    }

    /**
     * Counts matching rows in the local wsuserfuwuhao table for the current user, and any count
     * above zero counts as already followed; the cursor is closed before returning.
     */
    public boolean isalready_exist(String fuwuhaoid) {
        Cursor c = myApp.database.query("wsuserfuwuhao", null, "userid=? and fuwuhaoid=?",
                new String[]{myApp.UserID, fuwuhaoid}, null, null, null, null);
        int num = c.getCount();
        c.close();
        return num != 0;
    }

    /**
     * Posts userid, fuwuhaoid and fuwuhaoowner to the follow endpoint. On returnstatus "YES" it
     * asks mainActivity to refresh its fuwuhao data, and "alreadyexist" is only logged. A non-200
     * status, a missing returnstatus, any other value or a request failure all show the
     * networkerror toast. Every path dismisses the overlay and re-enables the back button.
     */
    public void guanzhu_fwh() {
        titlebar.mLeftImageView.setEnabled(false);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        // The client is local to this call and the handler is anonymous, so each tap starts an
        // independent request; the back button stays disabled until the callback runs.
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.example/wenotes/guanzhufwh.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("fuwuhaoid", myApp.fuwuhao.fuwuhaoid);
        postparams.put("fuwuhaoowner", myApp.fuwuhao.fuwuhaoowner);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                if (statusCode == 200) {
                    String returnstatus;
                    try {
                        returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
                        } else if (returnstatus.equals("alreadyexist")) {
                            Log.w("服务号已经关注过了", "");
                        } else {
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

            }

            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Asks the server whether this fuwuhao id still exists. On "YES" it enters the chat through
     * enterfwh. On "FUWUHAO_NO_EXIST" it deletes all local data for the id the server sends back
     * and closes the screen. Every other outcome shows the networkerror toast.
     */
    public void check_fwh() {
        titlebar.mLeftImageView.setEnabled(false);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.example/wenotes/checkfwh.php";
        RequestParams postparams = new RequestParams();
        postparams.put("fuwuhaoid", myApp.fuwuhao.fuwuhaoid);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                if (statusCode == 200) {
                    String returnstatus;
                    try {
                        returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            enterfwh();
                        } else if (returnstatus.equals("FUWUHAO_NO_EXIST")) {
                            // The id to delete comes from the response, not from myApp.fuwuhao; if
                            // the field is missing, getString throws and the catch shows the
                            // networkerror toast instead.
                            String fuwuhaoid = response.getString("fuwuhaoid");
                            myApp.mainActivity.delete_fuwuhao_all_info(fuwuhaoid);
                            finish();
                        } else {
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

            }

            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);

    }

    /**
     * Refreshes the fuwuhao data through mainActivity, then opens the chat with sendmessage.
     */
    public void enterfwh() {
        Log.w("成功进入服务号", "成功进入服务号");
        myApp.mainActivity.check_wsuserfuwuhao_new_info(false, false);
        sendmessage();
    }

    /**
     * Loads the wsusermsglog row for the userid, chattype and objid key by column position, so the
     * table must keep columns 0 to 22 in this order. If several rows match, the last one read
     * wins. It returns null when there is no row or an SQLException is thrown.
     */
    public UserMsgLog getUserMsgLog(UserMsgLogID usermsglogid) {
        UserMsgLog usermsglog = null;
        Cursor cur = null;
        try {
            cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
                    new String[]{usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid},
                    null, null, null, null);
            while (cur.moveToNext()) {
                usermsglog = new UserMsgLog();
                usermsglog.userid = cur.getString(0);
                usermsglog.chattype = cur.getString(1);
                usermsglog.objname = cur.getString(2);
                usermsglog.objid = cur.getString(3);
                try {
                    // getBlob is read before the null test, so a null blob throws inside the try
                    // and the empty catch leaves headiconsmall unset, the same result as a
                    // zero-length blob; decodeByteArray returns null for bytes it cannot decode.
                    int n = cur.getBlob(4).length;
                    byte[] photo = cur.getBlob(4);
                    if ((n != 0) && (photo != null)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        usermsglog.headiconsmall = bitmap;
                    }
                } catch (Exception e) {
                }
                usermsglog.newnum = cur.getString(5);
                usermsglog.senderid = cur.getString(6);
                usermsglog.sendname = cur.getString(7);
                usermsglog.msg = cur.getString(8);
                usermsglog.builddate = cur.getString(9);
                usermsglog.messagesw = cur.getString(10);
                usermsglog.zhidingsw = cur.getString(11);
                usermsglog.msgid = cur.getString(12);

                usermsglog.bak1 = cur.getString(13);
                usermsglog.bak2 = cur.getString(14);
                usermsglog.bak3 = cur.getString(15);
                try {
                    // Column 16 is handled like column 4: a null, empty or undecodable blob leaves
                    // backgroundpic unset.
                    int n = cur.getBlob(16).length;
                    byte[] photo = cur.getBlob(16);
                    if ((n != 0) && (photo != null)) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        usermsglog.backgroundpic = bitmap;
                    }
                } catch (Exception e) {
                }
                usermsglog.msgset = cur.getString(17);
                usermsglog.jiamisw = cur.getString(18);
                usermsglog.miyao = cur.getString(19);
                usermsglog.bak4 = cur.getString(20);
                usermsglog.bak5 = cur.getString(21);
                usermsglog.bak6 = cur.getString(22);
            }
        } catch (SQLException e) {
        }
        if (cur != null) {
            cur.close();
        }
        return usermsglog;
    }

    /**
     * Counts matching wsusermsglog rows by stepping through the cursor; an SQLException leaves the
     * count at 0, so the method then reports that no row exists.
     */
    private boolean is_UserMsgLogID_exist(UserMsgLogID usermsglogid) {
        boolean yorn = false;
        Cursor cur = null;
        int num = 0;
        try {
            cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?",
                    new String[]{usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid},
                    null, null, null, null);
            while (cur.moveToNext()) {
                num++;
            }
        } catch (SQLException e) {
        }
        if (cur != null) {
            cur.close();
        }
        if (num == 0) {
            yorn = false;
        } else {
            yorn = true;
        }
        return yorn;
    }

    /**
     * Leaves the chat record for this fuwuhao in myApp.usermsglog before starting ChatActivity. It
     * uses the stored row if one exists; otherwise it builds a new one with chattype "3", zero
     * counters and an empty message, and saves it through mainActivity.
     */
    private void sendmessage() {
        // The shared field is cleared first, so a record left over from an earlier chat is never
        // reused if loading fails.
        myApp.usermsglog = null;
        UserMsgLogID usermsglogid = new UserMsgLogID();
        usermsglogid.userid = myApp.UserID;
        usermsglogid.chattype = "3"; //服务号
        usermsglogid.objid = myApp.fuwuhao.fuwuhaoid;

        if (is_UserMsgLogID_exist(usermsglogid)) {
            myApp.usermsglog = getUserMsgLog(usermsglogid);
        } else {
            myApp.usermsglog = new UserMsgLog();
            myApp.usermsglog.userid = myApp.UserID;
            myApp.usermsglog.chattype = "3"; //服务号
            myApp.usermsglog.objname = myApp.fuwuhao.fuwuhaoname;
            myApp.usermsglog.objid = myApp.fuwuhao.fuwuhaoid;
            myApp.usermsglog.newnum = "0";
            myApp.usermsglog.msg = "";
            // builddate holds the current time in milliseconds, as a decimal string.
            myApp.usermsglog.builddate = "" + System.currentTimeMillis();
            myApp.usermsglog.messagesw = "0";
            myApp.usermsglog.zhidingsw = "0";

            myApp.mainActivity.save_usermsglog(myApp.usermsglog, false);
        }

        Intent intent = new Intent();
        String userdata;
        userdata = "";

        intent.putExtra("userdata", userdata);
        intent.setClass(m_fuwuhaoActivity.this, ChatActivity.class);
        // The search-text flag is cleared before ChatActivity starts.
        myApp.is_search_text = false;
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Both receivers registered in onCreate are removed here, before super.onDestroy.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(FinishActivity);
        super.onDestroy();
    }
}
