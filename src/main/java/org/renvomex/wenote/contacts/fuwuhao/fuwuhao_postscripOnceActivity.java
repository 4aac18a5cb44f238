/*
 * Edits a one-off postscript note and shows the fees for the service selected by the current chat.
 * The note's text is read from and written back to myApp.mPostscriptOnceActivity.Postscript, so it
 * survives between openings of this screen. onCreate first resolves keyword from the chat's
 * fuwuhao, then sets is_fwh_lahuo, and that flag decides which layout block is shown. In freight
 * mode, eight truck rows let the user append a truck type to the note, and the footer button loads
 * per-truck fees into the rows. Otherwise one price button fetches a general fee table once,
 * caches it in mGeneralPrice and shows it in a dialog.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.FeedbackActivity;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.FwhKeyword;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.GeneralPrice;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.LJTruckCell;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.Truck;

/**
 * Registers itself as the list's item-click listener, so onItemClick only fires in freight mode,
 * where the ListView is set up.
 */
public class fuwuhao_postscripOnceActivity extends Activity implements AdapterView.OnItemClickListener{
    public Context mcontext;
    public App myApp;

    /**
     * Note editor, shared by both modes; its text is what onBackPressed stores.
     */
    public EditText mtextviewex;
    public LinearLayout postscript1;
    public LinearLayout postscript2;
    /**
     * Candidate keywords, scanned in list order by get_keyword; the first match wins.
     */
    private List<FwhKeyword> mFwhKeywords;
    /**
     * Resolved service keyword such as "fwh_daijia", or "" when nothing matched; it drives the
     * mode choice, the price request and the dialog layout.
     */
    public String keyword;
    private KProgressHUD hud;
    /**
     * One progress overlay field is shared by both fee loaders; each loader replaces it and its
     * callbacks dismiss whichever instance is current.
     */
    public boolean is_fwh_lahuo;
    private CustomTitleBar titlebar;
    private ProgressBar Refresh_Indicator;
    private ListView listView;
    /**
     * Cached general fee table for non-freight mode, built by init_mGeneralPrice with every value
     * set to "0" so Double.parseDouble always has a number to read.
     */
    public GeneralPrice mGeneralPrice;

    private List<Truck> trucks;                     //拉货类型数据，车辆类型，适合物品
    /**
     * Rows for the truck list: index 0..7 holds truck1..truck8, and the list position is index + 1
     * because a header view sits at position 0.
     */
    private ArrayList<LJTruckCell> mData=new ArrayList<>();
    private fuwuhao_postscripAdapter addressAdapter;
    /**
     * Index into mData of the chosen truck, or -1 before any row is tapped.
     */
    private int selected_position=-1;

    /**
     * Strips spaces and CR/LF characters only; tabs and other whitespace are kept, e.g. " a b\r\n"
     * becomes "ab".
     */
    public String removeSpaceAndNewline(String str){
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
    /**
     * Stores the edited text back into the shared postscript before closing, so the title bar's
     * back arrow and the Done key (which both call this) also save the note.
     */
    @Override
    public void onBackPressed() {
        myApp.mPostscriptOnceActivity.Postscript=mtextviewex.getText().toString();
        finish();
    }
    /**
     * Removes every truck label (title + addressName) from the note, not just the one chosen last,
     * so at most the new label remains after onItemClick appends it. Each removal rewrites the
     * EditText, which moves the cursor back to the start.
     */
    public void removeoldtrucktype(){
        for (int i = 0; i < mData.size(); i++) {
            LJTruckCell mLJTruckCell = mData.get(i);
            String title_addressName=mLJTruckCell.title+mLJTruckCell.addressName;
            // String.replace drops every occurrence, so a label the user typed by hand with the
            // same text is removed as well.
            String currentpostscript=mtextviewex.getText().toString().replace(title_addressName,"");
            mtextviewex.setText(currentpostscript);
        }
    }

    /**
     * Installs a filter that rejects a "$" typed on its own. setFilters replaces any filters set
     * earlier, such as a length limit from the layout.
     */
    public static void setEditTextInhibitInputDollar(EditText editText){
        InputFilter filter=new InputFilter(){
            public CharSequence filter(CharSequence source,int start,
                                       int end,Spanned dest,int dstart,int dend) {
                // Only an insertion equal to exactly "$" is blocked (null keeps the input as is);
                // a paste like "a$b" passes unchanged.
                return source.equals("$") ? "":null;
            }
        };
        editText.setFilters(new InputFilter[]{ filter});
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao_postscript);
        // The App object holds the state shared with other screens: the stored postscript, the
        // main activity's keyword list, the chat's fuwuhao, server host and city.
        myApp = (App) this.getApplication();
        mcontext=this;
        //自定义标题栏
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }
            @Override
            public void onRightClickListener() {
            }
        });

        mtextviewex = (EditText) findViewById(R.id.user_qianming);
        // Puts the cursor after the restored text so typing continues at the end of the note.
        mtextviewex.setText(myApp.mPostscriptOnceActivity.Postscript);
        mtextviewex.setFocusable(true);
        mtextviewex.setSelection(mtextviewex.getText().length());
        // Done or Enter hides the keyboard. Only in non-freight mode does it also save and close,
        // because in freight mode the user still has the truck list to use.
        mtextviewex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if(is_fwh_lahuo==false){
                        onBackPressed();
                    }
                }
                // Always reports the action as handled, so Enter is consumed by this listener in
                // both modes.
                return true;
            }
        });
        mtextviewex.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mtextviewex.setFocusableInTouchMode(true);
        setEditTextInhibitInputDollar(mtextviewex);

        // Shows the soft keyboard after a delay of just under one second, giving the window time
        // to attach before showSoftInput is asked for the editor.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mtextviewex.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mtextviewex, 0);
            }
        }, 998);

        postscript1 = (LinearLayout) findViewById(R.id.postscript1);
        postscript2 = (LinearLayout) findViewById(R.id.postscript2);

        mFwhKeywords = myApp.mainActivity.initmFwhKeywords();
        get_keyword();//根据公众号搜索关键字 和 关键字列表 获取 关键字类型
        // Must run after get_keyword, since it reads keyword to set is_fwh_lahuo.
        init_is_fwh_lahuo();
        if(is_fwh_lahuo){
            postscript1.setVisibility(View.VISIBLE);
            postscript2.setVisibility(View.GONE);
            init_trucks();
            listView = (ListView) findViewById(R.id.listview);
            View headerview = LayoutInflater.from(this).inflate(R.layout.fuwuhao_postscript_header, null);
            // Header and footer are added with isSelectable false and must be added before
            // setAdapter; the header is why onItemClick subtracts one from the position.
            listView.addHeaderView(headerview, null, false);
            View footView = LayoutInflater.from(this).inflate(R.layout.fuwuhao_postscript_footer,null);
            listView.addFooterView(footView,null, false);

            // In freight mode the two buttons live in the footer view, so they are looked up there
            // rather than in the activity layout.
            Button sendmessage_button = (Button) footView.findViewById(R.id.sendmessage_Button);
            Button deletlianxiren_button = (Button) footView.findViewById(R.id.deletlianxiren_Button);
            sendmessage_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    Log.w("拉货资费查询","拉货资费查询" );
                    // Uses truck1's start price as the "fees loaded" mark: init_trucks leaves
                    // truckqibuprice unset, so once a response has filled it, further taps do
                    // nothing. Requires mData to be filled, which init_trucks does before this
                    // listener can run.
                    LJTruckCell mLJTruckCell=(LJTruckCell) mData.get(0);
                    if(mLJTruckCell.truckqibuprice == null){
                        get_servicefeetruck();
                    }
                }
            });

            deletlianxiren_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    Log.w("资费建议","资费建议" );
                    Intent intent = new Intent();
                    intent.setClass(mcontext,FeedbackActivity.class);
                    startActivity(intent);
                }
            });

            // The adapter shares mData itself, so the loader and onItemClick change the rows in
            // place and then call notifyDataSetChanged.
            addressAdapter = new fuwuhao_postscripAdapter(this, mData);
            listView.setAdapter(addressAdapter);
            listView.setOnItemClickListener(this);
        } else {
            postscript1.setVisibility(View.GONE);
            postscript2.setVisibility(View.VISIBLE);
            // In non-freight mode the buttons are looked up in the activity layout itself, inside
            // the postscript2 block.
            Button sendmessage_button = (Button) findViewById(R.id.sendmessage_Button);
            Button deletlianxiren_button = (Button) findViewById(R.id.deletlianxiren_Button);
            sendmessage_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    Log.w("非拉货资费查询","非拉货资费查询" );
                    // First tap fetches the fee table (which then shows the dialog itself). Later
                    // taps reuse the cached values because update_mGeneralPrice sets load_ok to
                    // "1".
                    if(mGeneralPrice.load_ok.equals("1")==false){
                        get_servicefeeprice();
                    } else {
                        displayprice();
                    }
                }
            });

            deletlianxiren_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    Log.w("资费建议","资费建议" );
                    Log.w("用户反馈","用户反馈" );
                    Intent intent = new Intent();
                    intent.setClass(mcontext,FeedbackActivity.class);
                    startActivity(intent);
                }
            });
            // Runs after the listeners are set but before any tap can reach them, so mGeneralPrice
            // is never null when the price button is pressed.
            init_mGeneralPrice();
        }
        // Only non-freight mode gives the editor focus at once; in freight mode focus is left for
        // the list.
        if(is_fwh_lahuo==false){
            mtextviewex.requestFocus();
        }
    }
    /**
     * Hour of day 0..23 in the device's default time zone, e.g. 14 at 2:30 pm.
     */
    public int get_current_hour() {
        Calendar calendar=Calendar.getInstance();
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        return hour ;
    }
    /**
     * Formats with at most one decimal and no trailing zero, e.g. 12.0 gives "12", 3.26 gives
     * "3.3", and 3.25 gives "3.2" because DecimalFormat rounds half-even.
     */
    public String doubleToString(double num){
        //使用0.00不足位补0，#.##仅保留有效位
        return new DecimalFormat("#.#").format(num);
    }
    /**
     * Builds the fee text from mGeneralPrice and shows it in a dialog. Every fee field must hold a
     * number string, which init_mGeneralPrice and update_mGeneralPrice ("0" for JSON null) ensure
     * for the values they set.
     */
    public void displayprice(){
        int hour = get_current_hour();
        Log.w("now hour is: ",hour+"");
        // start_time and start_end bound the hour window in which no _dt surcharge is added.
        double start_time = Double.parseDouble(mGeneralPrice.start_time);
        double start_end = Double.parseDouble(mGeneralPrice.start_end);
        // The base value and the _d value are always added together; the _dt value is added only
        // outside the window. With start_time 8 and start_end 20, hours 9..19 skip the surcharge,
        // while hours 8 and 20 get it. When both bounds are equal (both are "0" by default), the
        // surcharge is never added.
        double c_start_price;
        double c_start_distance;
        double c_over_distance_price;
        double c_start_weight;
        double c_over_weight_price;
        double c_wait_time;
        double c_over_time_price;
        double c_hour_worker_price;
        double c_nurse_price;
        //时段内（或未设时段）不加时段附加费
        if((start_time == start_end)|(hour<start_end&hour>start_time)){
            // Example: start_price "10" and start_price_d "2" give c_start_price 12 inside the
            // window.
            c_start_price=Double.parseDouble(mGeneralPrice.start_price) + Double.parseDouble(mGeneralPrice.start_price_d);
            c_start_distance=Double.parseDouble(mGeneralPrice.start_distance) + Double.parseDouble(mGeneralPrice.start_distance_d);
            c_over_distance_price=Double.parseDouble(mGeneralPrice.over_distance_price) + Double.parseDouble(mGeneralPrice.over_distance_price_d);
            c_start_weight=Double.parseDouble(mGeneralPrice.start_weight) + Double.parseDouble(mGeneralPrice.start_weight_d);
            c_over_weight_price=Double.parseDouble(mGeneralPrice.over_weight_price) + Double.parseDouble(mGeneralPrice.over_weight_price_d);
            c_wait_time=Double.parseDouble(mGeneralPrice.wait_time) + Double.parseDouble(mGeneralPrice.wait_time_d);
            c_over_time_price=Double.parseDouble(mGeneralPrice.over_time_price) + Double.parseDouble(mGeneralPrice.over_time_price_d);
            c_hour_worker_price=Double.parseDouble(mGeneralPrice.hour_worker_price) + Double.parseDouble(mGeneralPrice.hour_worker_price_d);
            c_nurse_price=Double.parseDouble(mGeneralPrice.nurse_price) + Double.parseDouble(mGeneralPrice.nurse_price_d);
        } else{
            // With the same values plus start_price_dt "5", an hour outside the window gives
            // c_start_price 17.
            c_start_price=Double.parseDouble(mGeneralPrice.start_price) + Double.parseDouble(mGeneralPrice.start_price_d) + Double.parseDouble(mGeneralPrice.start_price_dt);
            c_start_distance=Double.parseDouble(mGeneralPrice.start_distance) + Double.parseDouble(mGeneralPrice.start_distance_d) + Double.parseDouble(mGeneralPrice.start_distance_dt);
            c_over_distance_price=Double.parseDouble(mGeneralPrice.over_distance_price) + Double.parseDouble(mGeneralPrice.over_distance_price_d) + Double.parseDouble(mGeneralPrice.over_distance_price_dt);
            c_start_weight=Double.parseDouble(mGeneralPrice.start_weight) + Double.parseDouble(mGeneralPrice.start_weight_d) + Double.parseDouble(mGeneralPrice.start_weight_dt);
            c_over_weight_price=Double.parseDouble(mGeneralPrice.over_weight_price) + Double.parseDouble(mGeneralPrice.over_weight_price_d) + Double.parseDouble(mGeneralPrice.over_weight_price_dt);
            c_wait_time=Double.parseDouble(mGeneralPrice.wait_time) + Double.parseDouble(mGeneralPrice.wait_time_d) + Double.parseDouble(mGeneralPrice.wait_time_dt);
            c_over_time_price=Double.parseDouble(mGeneralPrice.over_time_price) + Double.parseDouble(mGeneralPrice.over_time_price_d) + Double.parseDouble(mGeneralPrice.over_time_price_dt);
            c_hour_worker_price=Double.parseDouble(mGeneralPrice.hour_worker_price) + Double.parseDouble(mGeneralPrice.hour_worker_price_d) + Double.parseDouble(mGeneralPrice.hour_worker_price_dt);
            c_nurse_price=Double.parseDouble(mGeneralPrice.nurse_price) + Double.parseDouble(mGeneralPrice.nurse_price_d) + Double.parseDouble(mGeneralPrice.nurse_price_dt);
        }
        // The keyword picks which fee lines the message shows. Distance services list start price
        // per start distance, the per-km price beyond it and waiting time; "fwh_paotui" adds an
        // overweight line; the hourly and daily services show a single rate.
        if(keyword.equals("fwh_daijia")){
            String qibuprice = doubleToString(c_start_price)+getString(R.string.lahuo_car_yuan)+"/"+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km);
            String overprice = getString(R.string.lahuo_car_dayu)+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km)+": "+doubleToString(c_over_distance_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_km);
            String overptime = getString(R.string.lahuo_car_wait_time)+": "+getString(R.string.lahuo_car_dayu)+doubleToString(c_wait_time)+getString(R.string.lahuo_car_minute)+": "+doubleToString(c_over_time_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_minute);
            String msg = qibuprice+"\n"+overprice+"\n"+overptime;
            // The title uses the string resource named after the keyword itself, so each keyword
            // handled here needs an R.string entry of the same name.
            String announce = getString(getResId(keyword)) + getString(R.string.lahuo_car_price);
            displaymsg(announce,msg);
        } else if(keyword.equals("fwh_paotui")){
            String qibuprice = doubleToString(c_start_price)+getString(R.string.lahuo_car_yuan)+"/"+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km);
            String overprice = getString(R.string.lahuo_car_dayu)+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km)+": "+doubleToString(c_over_distance_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_km);
            String overpweight = getString(R.string.lahuo_car_over_weight)+": "+getString(R.string.lahuo_car_dayu)+doubleToString(c_start_weight)+getString(R.string.lahuo_car_kg)+": "+doubleToString(c_over_weight_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_kg);
            String overptime = getString(R.string.lahuo_car_wait_time)+": "+getString(R.string.lahuo_car_dayu)+doubleToString(c_wait_time)+getString(R.string.lahuo_car_minute)+": "+doubleToString(c_over_time_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_minute);
            String msg = qibuprice+"\n"+overprice+"\n"+overpweight+"\n"+overptime+"\n";
            String announce = getString(getResId(keyword)) + getString(R.string.lahuo_car_price);
            displaymsg(announce,msg);
        } else if(keyword.equals("fwh_dache")){
            String qibuprice = doubleToString(c_start_price)+getString(R.string.lahuo_car_yuan)+"/"+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km);
            String overprice = getString(R.string.lahuo_car_dayu)+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km)+": "+doubleToString(c_over_distance_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_km);
            String overptime = getString(R.string.lahuo_car_wait_time)+": "+getString(R.string.lahuo_car_dayu)+doubleToString(c_wait_time)+getString(R.string.lahuo_car_minute)+": "+doubleToString(c_over_time_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_minute);
            String msg = qibuprice+"\n"+overprice+"\n"+overptime;
            String announce = getString(getResId(keyword)) + getString(R.string.lahuo_car_price);
            displaymsg(announce,msg);
        } else if(keyword.equals("fwh_shunfengche")){
            String qibuprice = doubleToString(c_start_price)+getString(R.string.lahuo_car_yuan)+"/"+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km);
            String overprice = getString(R.string.lahuo_car_dayu)+doubleToString(c_start_distance)+getString(R.string.lahuo_car_km)+": "+doubleToString(c_over_distance_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_km);
            String overptime = getString(R.string.lahuo_car_wait_time)+": "+getString(R.string.lahuo_car_dayu)+doubleToString(c_wait_time)+getString(R.string.lahuo_car_minute)+": "+doubleToString(c_over_time_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.lahuo_car_minute);
            String msg = qibuprice+"\n"+overprice+"\n"+overptime;
            String announce = getString(getResId(keyword)) + getString(R.string.lahuo_car_price);
            displaymsg(announce,msg);
        } else if(keyword.equals("fwh_jiazheng")){
            String msg= doubleToString(c_hour_worker_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.requestservice_hour);
            String announce = getString(getResId(keyword)) + getString(R.string.lahuo_car_price);
            displaymsg(announce,msg);
        } else if(keyword.equals("fwh_hugong")){
            String msg= doubleToString(c_nurse_price)+getString(R.string.lahuo_car_yuan)+"/"+getString(R.string.requestservice_day);
            String announce = getString(getResId(keyword)) + getString(R.string.lahuo_car_price);
            displaymsg(announce,msg);
        } else{
            String msg= getString(R.string.lahuo_car_noprice);
            String announce = getString(R.string.lahuo_car_price);
            displaymsg(announce,msg);
        }
    }
    /**
     * Shows a one-button dialog. The button's listener only logs, and the dialog closes through
     * AlertDialog's default dismissal on button click.
     */
    public void displaymsg(String announce,String msg){
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(announce)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.sure),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("displaymsg","按下sure键" );
                    }
                })
                .create();
        dialog.show();
    }
    /**
     * Copies one server fee into the matching mGeneralPrice field by name. Names that match no
     * field, including "", are ignored.
     */
    public void update_mGeneralPrice(String servicename,String servicefee){
        // Set before matching, so any call, even one with an unknown name, marks the table as
        // loaded and stops later price taps from fetching again.
        mGeneralPrice.load_ok="1";
        if(servicename.equals("start_price")){
            mGeneralPrice.start_price=servicefee;}    else if(servicename.equals("start_distance")){mGeneralPrice.start_distance=servicefee;}
        else if(servicename.equals("over_distance_price")){mGeneralPrice.over_distance_price=servicefee;}    else if(servicename.equals("start_weight")){mGeneralPrice.start_weight=servicefee;}
        else if(servicename.equals("over_weight_price")){mGeneralPrice.over_weight_price=servicefee;}    else if(servicename.equals("wait_time")){mGeneralPrice.wait_time=servicefee;}
        else if(servicename.equals("over_time_price")){mGeneralPrice.over_time_price=servicefee;}    else if(servicename.equals("hour_worker_price")){mGeneralPrice.hour_worker_price=servicefee;}
        else if(servicename.equals("nurse_price")){mGeneralPrice.nurse_price=servicefee;}    else if(servicename.equals("city")){mGeneralPrice.city=servicefee;}
        else if(servicename.equals("start_price_d")){mGeneralPrice.start_price_d=servicefee;}    else if(servicename.equals("start_distance_d")){mGeneralPrice.start_distance_d=servicefee;}
        else if(servicename.equals("over_distance_price_d")){mGeneralPrice.over_distance_price_d=servicefee;}    else if(servicename.equals("start_weight_d")){mGeneralPrice.start_weight_d=servicefee;}
        else if(servicename.equals("over_weight_price_d")){mGeneralPrice.over_weight_price_d=servicefee;}    else if(servicename.equals("wait_time_d")){mGeneralPrice.wait_time_d=servicefee;}
        else if(servicename.equals("over_time_price_d")){mGeneralPrice.over_time_price_d=servicefee;}    else if(servicename.equals("hour_worker_price_d")){mGeneralPrice.hour_worker_price_d=servicefee;}
        else if(servicename.equals("nurse_price_d")){mGeneralPrice.nurse_price_d=servicefee;}    else if(servicename.equals("start_time")){mGeneralPrice.start_time=servicefee;}
        else if(servicename.equals("start_end")){mGeneralPrice.start_end=servicefee;}    else if(servicename.equals("start_price_dt")){mGeneralPrice.start_price_dt=servicefee;}
        else if(servicename.equals("start_distance_dt")){mGeneralPrice.start_distance_dt=servicefee;}    else if(servicename.equals("over_distance_price_dt")){mGeneralPrice.over_distance_price_dt=servicefee;}
        else if(servicename.equals("start_weight_dt")){mGeneralPrice.start_weight_dt=servicefee;}    else if(servicename.equals("over_weight_price_dt")){mGeneralPrice.over_weight_price_dt=servicefee;}
        else if(servicename.equals("wait_time_dt")){mGeneralPrice.wait_time_dt=servicefee;}    else if(servicename.equals("over_time_price_dt")){mGeneralPrice.over_time_price_dt=servicefee;}
        else if(servicename.equals("hour_worker_price_dt")){mGeneralPrice.hour_worker_price_dt=servicefee;}    else if(servicename.equals("nurse_price_dt")){mGeneralPrice.nurse_price_dt=servicefee;}
    }
    /**
     * Posts city, keyword and server dir to the general fee endpoint, fills mGeneralPrice from the
     * reply and then shows the dialog. The back arrow stays disabled while the progress overlay is
     * up and is re-enabled in every callback.
     */
    public void get_servicefeeprice() {
        //载入
        titlebar.mLeftImageView.setEnabled(false);
        // Cancellable, so the user can hide the overlay; the request itself keeps running and its
        // callback still updates the screen.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        //加载数据
        AsyncHttpClient client = new AsyncHttpClient();
        // The server host comes from myApp.dbdir1 and the request goes over plain HTTP.
        final String url = "http://" + myApp.dbdir1 + "/wenotes/getservicefeeprice.php";
        RequestParams postparams = new RequestParams();
        postparams.put("city", myApp.city);
        postparams.put("keyword",keyword);
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        // Sets both the socket read timeout and the connect timeout to 60 seconds on the
        // underlying client.
        client.getHttpClient().getParams().setParameter("http.socket.timeout", 60000);
        client.getHttpClient().getParams().setParameter("http.connection.timeout", 60000);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
                // The overlay is dismissed and back is re-enabled before the reply is checked, so
                // every outcome below leaves the screen usable.
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                if(code == 200) {
                    try {
                        // Only returnstatus "YES" counts as a good reply; a missing returnstatus
                        // throws JSONException and ends in the same network-error toast.
                        if (response.getString("returnstatus").equals("YES")) {
                            // A missing or non-array arr_wsservicefees makes getJSONArray throw;
                            // the empty catch turns that into null and the else branch below
                            // handles it.
                            JSONArray arr_wsservicefees = null;
                            try {
                                arr_wsservicefees = response.getJSONArray("arr_wsservicefees");
                            } catch (Exception e) {
                            }
                            if(arr_wsservicefees!=null) {
                                for (int i = 0; i < arr_wsservicefees.length(); i++) {
                                    JSONObject dic = arr_wsservicefees.getJSONObject(i);
                                    String servicename = "";
                                    String servicefee = "0";
                                    // getString yields the text "null" for a JSON null, which is
                                    // mapped to "" for the name and "0" for the fee, so
                                    // parseDouble later still gets a number.
                                    if (!dic.getString("servicename").equals("null")) {servicename = dic.getString("servicename");}
                                    if (!dic.getString("servicefee").equals("null")) {servicefee = dic.getString("servicefee");}
                                    update_mGeneralPrice(servicename,servicefee);
                                }
                                // Shows the dialog right away, so the first tap both loads and
                                // displays the fees.
                                displayprice();
                            }else{
                                // No fee array: this call only sets load_ok, and the dialog then
                                // shows the "0" defaults.
                                update_mGeneralPrice("","");
                                displayprice();
                            }
                        } else {
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }
            // Both failure overloads clean up the same way, covering replies that were parsed as
            // JSON and those that were not.
            @Override
            public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject response) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int code, Header[] headers, String errMessage, Throwable Throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }
    /**
     * Same request flow as get_servicefeeprice but without a keyword; the reply fills the eight
     * truck rows instead of mGeneralPrice, and no dialog is shown.
     */
    public void get_servicefeetruck() {
        //载入
        titlebar.mLeftImageView.setEnabled(false);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        //加载数据
        AsyncHttpClient client = new AsyncHttpClient();
        final String url = "http://" + myApp.dbdir1 + "/wenotes/getservicefeetruck.php";
        RequestParams postparams = new RequestParams();
        postparams.put("city", myApp.city);
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        client.getHttpClient().getParams().setParameter("http.socket.timeout", 60000);
        client.getHttpClient().getParams().setParameter("http.connection.timeout", 60000);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                super.onSuccess(code, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                if(code == 200) {
                    try {
                        // On a good reply with no fee array, nothing changes and no message
                        // appears.
                        if (response.getString("returnstatus").equals("YES")) {
                            JSONArray arr_wsservicefees = null;
                            try {
                                arr_wsservicefees = response.getJSONArray("arr_wsservicefees");
                            } catch (Exception e) {
                            }
                            if(arr_wsservicefees!=null) {
                                for (int i = 0; i < arr_wsservicefees.length(); i++) {
                                    JSONObject dic = arr_wsservicefees.getJSONObject(i);
                                    String servicename = "";
                                    String servicefee = "0";
                                    if (!dic.getString("servicename").equals("null")) {servicename = dic.getString("servicename");}
                                    if (!dic.getString("servicefee").equals("null")) {servicefee = dic.getString("servicefee");}
                                    // Entries are applied in reply order, so if a name appears
                                    // twice, the later value wins.
                                    update_trucks_fee(servicename,servicefee);
                                }
                                // Redraws the list so each row shows the fees just stored in its
                                // LJTruckCell.
                                addressAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject response) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFailure(int code, Header[] headers, String errMessage, Throwable Throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }
    /**
     * Routes one truck fee into mData. Names "truckNqibuprice", "truckNqibudistance" and
     * "truckNoverdistance" with N from 1 to 8 set only row N-1; the other known names set the same
     * field on all eight rows; other names are ignored. Assumes mData holds at least eight rows,
     * as init_trucks builds.
     */
    public void update_trucks_fee(String servicename,String servicefee){
        // Checks trucks in order and returns on the first match, e.g. "truck3overdistance" sets
        // mData.get(2) and skips the shared names below.
        for (int i = 1; i <=8; i++) {
            LJTruckCell mLJTruckCell = mData.get(i-1);
            String truckqibuprice = "truck"+i+"qibuprice";
            String truckqibudistance = "truck"+i+"qibudistance";
            String truckoverdistance = "truck"+i+"overdistance";
            if(servicename.equals(truckqibuprice)){mLJTruckCell.truckqibuprice=servicefee;return;}
            else if(servicename.equals(truckqibudistance)){mLJTruckCell.truckqibudistance=servicefee;return;}
            else if(servicename.equals(truckoverdistance)){mLJTruckCell.truckoverdistance=servicefee;return;}
        }
        // Shared values such as waiting time, city, the _d and _dt extras and the time window are
        // the same for every truck, so each is copied to all eight rows.
        if(servicename.equals("wait_time")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.wait_time=servicefee;}}
        else if(servicename.equals("over_time_price")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.over_time_price=servicefee;}}
        else if(servicename.equals("city")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.city=servicefee;}}
        else if(servicename.equals("truckqibuprice_d")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.truckqibuprice_d=servicefee;}}
        else if(servicename.equals("truckqibudistance_d")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.truckqibudistance_d=servicefee;}}
        else if(servicename.equals("truckoverdistance_d")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.truckoverdistance_d=servicefee;}}
        else if(servicename.equals("wait_time_d")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.wait_time_d=servicefee;}}
        else if(servicename.equals("over_time_price_d")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.over_time_price_d=servicefee;}}
        else if(servicename.equals("start_time")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.start_time=servicefee;}}
        else if(servicename.equals("start_end")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.start_end=servicefee;}}
        else if(servicename.equals("truckqibuprice_dt")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.truckqibuprice_dt=servicefee;}}
        else if(servicename.equals("truckqibudistance_dt")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.truckqibudistance_dt=servicefee;}}
        else if(servicename.equals("truckoverdistance_dt")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.truckoverdistance_dt=servicefee;}}
        else if(servicename.equals("wait_time_dt")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.wait_time_dt=servicefee;}}
        else if(servicename.equals("over_time_price_dt")){for (int i = 1; i <=8; i++) {LJTruckCell mLJTruckCell = mData.get(i-1);mLJTruckCell.over_time_price_dt=servicefee;}}
    }
    /**
     * Marks the tapped row as the only chosen one, then swaps its label into the note. Header and
     * footer are not selectable, so position stays between 1 and mData.size().
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView,View view,int position,long l){
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).isChoose=false;
        }
        // Subtracts one for the header, e.g. a tap on list position 1 selects mData index 0,
        // truck1.
        mData.get(position-1).isChoose=true;
        addressAdapter.notifyDataSetChanged();
        // Only recorded here; this screen's code does not read it again.
        selected_position=position-1;

        // Removes any truck label already in the note before appending, so switching trucks
        // replaces the label. Example: "note" plus label A, then tapping truck B gives "note" plus
        // label B.
        removeoldtrucktype();
        LJTruckCell mLJTruckCell = mData.get(selected_position);
        String addpost=mLJTruckCell.title+mLJTruckCell.addressName;
        String newpost=mtextviewex.getText().toString() + addpost;
        mtextviewex.setText(newpost);
    }
    /**
     * Builds the eight Truck entries and their list rows in matching order, so mData index i-1 is
     * truck i; update_trucks_fee and the "truckN" fee names depend on that order.
     */
    public void init_trucks(){
        trucks=new ArrayList<Truck>();
        for (int i = 1; i <=8; i++) {
            Truck mTruck = new Truck();
            String truckid = "truck"+i;
            // Resource names are built as text and resolved by reflection, so string resources
            // lahuo_car_type_1..8 and lahuo_car_type_1_p..8_p must exist.
            String trucktype = "lahuo_car_type_" + i;
            String truckparameter = "lahuo_car_type_" + i + "_p";
            mTruck.truckid = truckid;
            mTruck.trucktype = getString(getResId(trucktype));
            mTruck.truckparameter = getString(getResId(truckparameter));
            trucks.add(mTruck);
            // Type text becomes the row title and the parameter text the row's addressName; these
            // two joined are the label that onItemClick adds to the note.
            LJTruckCell mLJTruckCell = new LJTruckCell(mTruck.trucktype, mTruck.truckparameter, false, null);
            // Every fee field except truckqibuprice starts at "0"; the unset start price is what
            // the footer button checks to decide whether to load.
            mLJTruckCell.truckqibudistance = "0";
            mLJTruckCell.truckoverdistance = "0";
            mLJTruckCell.wait_time = "0";
            mLJTruckCell.over_time_price = "0";
            mLJTruckCell.city = "0";
            mLJTruckCell.truckqibuprice_d = "0";
            mLJTruckCell.truckqibudistance_d = "0";
            mLJTruckCell.truckoverdistance_d = "0";
            mLJTruckCell.wait_time_d = "0";
            mLJTruckCell.over_time_price_d = "0";
            mLJTruckCell.start_time = "0";
            mLJTruckCell.start_end = "0";
            mLJTruckCell.truckqibuprice_dt = "0";
            mLJTruckCell.truckqibudistance_dt = "0";
            mLJTruckCell.truckoverdistance_dt = "0";
            mLJTruckCell.wait_time_dt = "0";
            mLJTruckCell.over_time_price_dt = "0";
            mData.add(mLJTruckCell);
        }
    }
    /**
     * Creates the general fee table with every value "0", so displayprice can parse any field
     * before or without a server reply.
     */
    public void init_mGeneralPrice(){
        mGeneralPrice=new GeneralPrice();
        mGeneralPrice.keyword=keyword;
        // "0" means not loaded yet; the first price tap sees this and fetches from the server.
        mGeneralPrice.load_ok="0";
        mGeneralPrice.start_price="0";
        mGeneralPrice.start_distance="0";
        mGeneralPrice.over_distance_price="0";
        mGeneralPrice.start_weight="0";
        mGeneralPrice.over_weight_price="0";
        mGeneralPrice.wait_time="0";
        mGeneralPrice.over_time_price="0";
        mGeneralPrice.hour_worker_price="0";
        mGeneralPrice.nurse_price="0";
        mGeneralPrice.city="0";
        mGeneralPrice.start_price_d="0";
        mGeneralPrice.start_distance_d="0";
        mGeneralPrice.over_distance_price_d="0";
        mGeneralPrice.start_weight_d="0";
        mGeneralPrice.over_weight_price_d="0";
        mGeneralPrice.wait_time_d="0";
        mGeneralPrice.over_time_price_d="0";
        mGeneralPrice.hour_worker_price_d="0";
        mGeneralPrice.nurse_price_d="0";
        mGeneralPrice.start_time="0";
        mGeneralPrice.start_end="0";
        mGeneralPrice.start_price_dt="0";
        mGeneralPrice.start_distance_dt="0";
        mGeneralPrice.over_distance_price_dt="0";
        mGeneralPrice.start_weight_dt="0";
        mGeneralPrice.over_weight_price_dt="0";
        mGeneralPrice.wait_time_dt="0";
        mGeneralPrice.over_time_price_dt="0";
        mGeneralPrice.hour_worker_price_dt="0";
        mGeneralPrice.nurse_price_dt="0";

    }
    /**
     * Looks up an R.string field by name through reflection and returns its int id, or 0 when no
     * field has that name or it cannot be read.
     */
    private int getResId(String variableName) {
        int id=0;
        try {
            // A static field is read by passing null; the boxed Integer is turned into text and
            // parsed back to an int.
            id = Integer.parseInt(R.string.class.getField(variableName).get(null).toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return id; //返回资源ID（R.string里的属性值）
    }
    /**
     * Sets keyword from the first FwhKeyword whose keyword_value occurs anywhere in the chat's
     * fuwuhao name joined with its keyword, so list order decides between overlapping values.
     */
    public void get_keyword(){
        for (FwhKeyword mFwhKeyword : mFwhKeywords) {
            // The joined text does not change inside the loop; both parts are read from
            // myApp.mChatActivity, which must already hold a fuwuhao.
            String searchkeyword = myApp.mChatActivity.fuwuhao.fuwuhaoname + myApp.mChatActivity.fuwuhao.keyword;
            // A plain substring test, e.g. a keyword_value of "taxi" would match a name "citytaxi"
            // that has an empty keyword.
            if (searchkeyword.contains(mFwhKeyword.keyword_value)) {
                keyword=mFwhKeyword.keyword;
                return;
            }
        }
        // Falls back to "" rather than null, so later equals and contains calls on keyword always
        // have a string.
        keyword="";
    }
    /**
     * Freight mode is chosen when the keyword contains "fwh_lahuo" anywhere, not only when it is
     * equal to it.
     */
    public void init_is_fwh_lahuo(){
        if(keyword==null){
            is_fwh_lahuo=false;
        } else {
            if(keyword.contains("fwh_lahuo")){
                is_fwh_lahuo=true;
            } else {
                is_fwh_lahuo=false;
            }
        }
    }
}
