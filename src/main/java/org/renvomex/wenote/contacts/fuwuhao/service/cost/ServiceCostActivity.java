/*
 * Builds the bill for one service order. onCreate copies the order, the staff member and the
 * distance and time from the opening screen (load_order), matches the service keyword, fills the
 * truck list, shows an amount and asks the server for the city's fees. The answer lands in the
 * shared fees map, and work_out_cost recomputes the amount from that map whenever fees arrive or
 * the truck model changes, overwriting the amount field. Call order in onCreate matters:
 * requestService must be set before find_keyword, and trucktype before the first work_out_cost.
 * submit_bill checks the amount and the order and asks for confirmation; save_bill then stores the
 * chat message and closes the screen.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.cost;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.renvomex.utils.EasyPermissions;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;
import org.renvomex.wenote.contacts.fuwuhao.service.ServiceInfosActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.MeterMotionRecord;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.FwhKeyword;
import org.renvomex.wenote.contacts.fuwuhao.servicetype.LJTruckCell;

/**
 * The service staff's cost sheet for one order, from which the bill is sent. "invoke_type" says
 * where the order comes from: "1" a metered trip (myApp.mMeterDisplayChartActivity.motionRecord),
 * "2" a request order (myApp.mServiceInfosActivity), "3" the service chat alone (no request).
 * The fee is worked out from the city's fee table (getservicefeeprice.php, or
 * getservicefeetruck.php for freight with the chosen truck model) and the distance and time, and
 * can be changed before sending. Sending stores the bill message in the chat and broadcasts
 * "RequestServiceBillSubmited".
 */
public class ServiceCostActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    public App myApp;
    public Context mcontext;
    private CustomTitleBar titlebar;
    private ListView mListView;
    private ServiceCostAdapter adapter;
    private KProgressHUD hud;

    /**
     * One of "1", "2" or "3". load_order turns any case it cannot serve into "3", and submit_bill
     * refuses to bill "3".
     */
    public String invoke_type;
    /**
     * The extra defaults to true, so only an explicit false hides the send button and locks the
     * amount field.
     */
    public boolean is_kefu;
    public RequestService requestService;
    public String kefu_senderid;
    public String kefu_nickname;
    public String kefu_user_areacode;
    public String kefu_user_tel;
    public String kefu_longitude;
    public String kefu_latitude;

    /** Truck models for freight orders, shared with ChooseTruckModelActivity. */
    public ArrayList<LJTruckCell> mData = new ArrayList<LJTruckCell>();
    /**
     * Title of the chosen truck model. chosen_truck finds the model by this title, so it must
     * equal one of mData's titles or the freight amount becomes 0.
     */
    public String trucktype = "";
    /**
     * Keyword name found by find_keyword, or blank when nothing matched. It picks the formula in
     * work_out_cost and decides which fee request is sent.
     */
    public String keyword = "";

    public double distance;     // km
    public long duration;       // seconds
    /**
     * Fee values keyed by servicename from the last server answer. The map is empty until that
     * answer arrives, and any missing key reads as 0 through parse.
     */
    private HashMap<String, String> fees = new HashMap<String, String>();

    private TextView cost_detail;
    private LinearLayout truck_row;
    private TextView trucktype_text;
    private EditText service_amount_edit;
    private Button submit_button;

    public interface CheckPermListener {
        void superPermission();
    }

    /**
     * Set by checkPermission and called once every requested permission is held, either at once or
     * later from onPermissionsAllGranted.
     */
    private CheckPermListener mListener;

    /**
     * Runs the listener right away when every permission in mPerms is already granted. Otherwise
     * it asks with request code 123 and leaves the call to onPermissionsAllGranted.
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mListener != null)
                mListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which reports back through the PermissionCallbacks
        // methods below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        if (mListener != null)
            mListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    /**
     * Shows the truck now in trucktype and recomputes the amount. It listens for
     * "trucktype_Changed" only between the end of onCreate and onDestroy.
     */
    private BroadcastReceiver trucktype_Changed = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            trucktype_text.setText(trucktype);
            work_out_cost();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_cost);
        mcontext = this;
        myApp = (App) getApplication();
        // Stored on App; onDestroy clears it only while App still points at this instance.
        myApp.mServiceCostActivity = this;

        is_kefu = getIntent().getBooleanExtra("is_kefu", true);
        invoke_type = getIntent().getStringExtra("invoke_type");
        // A missing extra is treated as the chat-only case.
        if (invoke_type == null) invoke_type = "3";
        // Must run before find_keyword, which reads requestService.keyword; load_order makes sure
        // requestService is not null.
        load_order();

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_meinfo);
        titlebar.setTitleText(getString(R.string.service_cost_title));
        titlebar.setRightTextVisible(false);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        mListView = (ListView) findViewById(R.id.PullRefresh_list_setting);
        View footerView = LayoutInflater.from(this).inflate(R.layout.service_cost_footer, null);
        // The footer holds the detail text, the truck row, the amount field and the send button;
        // false keeps it from being selectable as a list item.
        mListView.addFooterView(footerView, null, false);
        cost_detail = (TextView) footerView.findViewById(R.id.cost_detail);
        truck_row = (LinearLayout) footerView.findViewById(R.id.truck_row);
        trucktype_text = (TextView) footerView.findViewById(R.id.trucktype_text);
        service_amount_edit = (EditText) footerView.findViewById(R.id.service_amount_edit);
        submit_button = (Button) footerView.findViewById(R.id.submit_button);

        adapter = new ServiceCostAdapter(this);
        adapter.pServiceCostActivity = this;
        mListView.setAdapter(adapter);

        truck_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ServiceCostActivity.this, ChooseTruckModelActivity.class);
                startActivity(intent);
            }
        });
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit_bill();
            }
        });
        // Only the service staff makes a bill.
        if (!is_kefu) {
            submit_button.setVisibility(View.GONE);
            service_amount_edit.setEnabled(false);
        }

        find_keyword();
        // init_trucks resets trucktype to the first model, so the row shows that model until
        // another one is picked.
        init_trucks();
        if (keyword.equals("fwh_lahuo")) {
            truck_row.setVisibility(View.VISIBLE);
            trucktype_text.setText(trucktype);
        } else {
            truck_row.setVisibility(View.GONE);
        }
        // No fee is known yet, so every fee parses as 0 and the field first shows 0.00; the server
        // answer recomputes it.
        work_out_cost();
        // When no keyword matched, no fee table is requested and the amount stays 0.00.
        if (keyword.length() > 0) {
            if (keyword.equals("fwh_lahuo")) get_servicefee("getservicefeetruck.php");
            else get_servicefee("getservicefeeprice.php");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(trucktype_Changed, new IntentFilter("trucktype_Changed"));
    }

    /** Copies the order, the staff member and the distance/time from the screen that opened this one. */
    private void load_order() {
        // Each source is used only while its screen and data still exist. Otherwise the else
        // branch falls back to the chat-only case, with the user as staff member.
        if (invoke_type.equals("1") && myApp.mMeterDisplayChartActivity != null
                && myApp.mMeterDisplayChartActivity.motionRecord != null) {
            MeterMotionRecord r = myApp.mMeterDisplayChartActivity.motionRecord;
            requestService = r.requestService;
            kefu_senderid = r.kefu_senderid;
            kefu_nickname = r.kefu_nickname;
            kefu_user_areacode = r.kefu_user_areacode;
            kefu_user_tel = r.kefu_user_tel;
            kefu_longitude = r.kefu_longitude;
            kefu_latitude = r.kefu_latitude;
            // Distance and duration arrive as strings; unreadable ones become 0 through parse.
            distance = parse(r.distance);
            duration = (long) parse(r.duration);
        } else if (invoke_type.equals("2") && myApp.mServiceInfosActivity != null) {
            ServiceInfosActivity si = myApp.mServiceInfosActivity;
            requestService = si.requestService;
            kefu_senderid = si.kefu_senderid;
            kefu_nickname = si.kefu_nickname;
            kefu_user_areacode = si.kefu_user_areacode;
            kefu_user_tel = si.kefu_user_tel;
            kefu_longitude = si.kefu_longitude;
            kefu_latitude = si.kefu_latitude;
            // Without a metered trip the straight line from start to destination is used.
            if (requestService != null) {
                try {
                    float[] res = new float[1];
                    Location.distanceBetween(Double.parseDouble(requestService.startlatitude), Double.parseDouble(requestService.startlongitude),
                            Double.parseDouble(requestService.endlatitude), Double.parseDouble(requestService.endlongitude), res);
                    // distanceBetween gives metres, so 12345 m becomes 12.345 km. Duration stays 0
                    // in this case.
                    distance = res[0] / 1000.0;
                } catch (Exception e) {
                    distance = 0;
                }
            }
        } else {
            invoke_type = "3";
            kefu_senderid = myApp.UserID;
            kefu_nickname = myApp.nickname;
            kefu_user_areacode = myApp.user_areacode;
            kefu_user_tel = myApp.user_tel;
            kefu_longitude = myApp.longitude;
            kefu_latitude = myApp.latitude;
        }
        // From here on requestService is never null, so later methods read its fields without null
        // checks.
        if (requestService == null) requestService = new RequestService();
        if (kefu_longitude == null) kefu_longitude = "";
    }

    /**
     * Any failure, including a null string, gives 0. Fees, distances and typed amounts all pass
     * through here.
     */
    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The keyword resource name (e.g. fwh_dache) of the request's service. */
    private void find_keyword() {
        // Cleared first, so a failed match leaves work_out_cost on its default formula.
        keyword = "";
        String text = requestService.keyword;
        // In the chat-only case, the service account's name plus its keyword text take the place
        // of the request's keyword.
        if (invoke_type.equals("3") && myApp.mChatActivity != null && myApp.mChatActivity.fuwuhao != null) {
            text = myApp.mChatActivity.fuwuhao.fuwuhaoname + myApp.mChatActivity.fuwuhao.keyword;
        }
        // Without text or the main screen there is nothing to match against.
        if (text == null || myApp.mainActivity == null) return;
        for (FwhKeyword k : myApp.mainActivity.initmFwhKeywords()) {
            // The request names its service by the keyword text, or by the keyword's name itself
            // (a word of the account's keywords: "dache" for fwh_dache).
            if ((k.keyword_value != null && k.keyword_value.length() > 0 && text.contains(k.keyword_value))
                    || (k.keyword != null && k.keyword.length() > 0 && (" " + text + " ").contains(" " + k.keyword.replace("fwh_", "") + " "))) {
                // The first matching entry in initmFwhKeywords order wins. The word match pads
                // both sides with spaces, so "dache" matches in "a dache b" but not in "dacheb".
                keyword = k.keyword;
                return;
            }
        }
    }

    /**
     * Reads eight models from the string resources lahuo_car_type_1..8 and their _p parameters,
     * marks the first as selected and makes its title the current trucktype.
     */
    public void init_trucks() {
        mData.clear();
        for (int i = 1; i <= 8; i++) {
            String type = getString(getResId("lahuo_car_type_" + i));
            String parameter = getString(getResId("lahuo_car_type_" + i + "_p"));
            LJTruckCell cell = new LJTruckCell(type, parameter, i == 1, null);
            mData.add(cell);
        }
        trucktype = mData.get(0).title;
    }

    /**
     * Looks the id up by field name on R.string through reflection, and gives 0 when no such field
     * exists.
     */
    private int getResId(String name) {
        try {
            return Integer.parseInt(R.string.class.getField(name).get(null).toString());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /** Value of a fee: base + _d, plus _dt outside the start_time..start_end hours. */
    private double fee(String name) {
        return parse(fees.get(name)) + surcharge(name);
    }

    /** The _d amount of a fee, plus its _dt amount outside the start_time..start_end hours. */
    private double surcharge(String name) {
        // Both keys are optional; missing ones count as 0.
        double d = parse(fees.get(name + "_d"));
        double dt = parse(fees.get(name + "_dt"));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        double start_time = parse(fees.get("start_time"));
        double start_end = parse(fees.get("start_end"));
        // & binds tighter than |, so this reads as (hour strictly between the two) or (both
        // equal). With start_time 6 and start_end 22, hour 10 returns d, while hours 6, 22 or 23
        // return d + dt. Equal bounds, as when no times were sent, always return d.
        if ((hour < start_end) & (hour > start_time) | (start_time == start_end)) {
            return d;
        }
        return d + dt;
    }

    /**
     * Returns the mData entry whose title equals trucktype, or null.
     */
    private LJTruckCell chosen_truck() {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).title.equals(trucktype)) return mData.get(i);
        }
        return null;
    }

    /** Works the fee out and puts it into the amount field (which stays editable). */
    public void work_out_cost() {
        DecimalFormat df = new DecimalFormat("0.0");
        // duration / 60 is integer division, so 150 s shows as 2 minutes.
        String detail = getString(R.string.requestservicedistance) + ": " + df.format(distance) + getString(R.string.motion_km)
                + "  " + getString(R.string.service_cost_time) + ": " + (duration / 60) + getString(R.string.lahuo_car_minute);
        double amount = 0;
        if (keyword.equals("fwh_lahuo")) {
            // Position plus one is the truck number used in the fee keys (truck1..., truck2...).
            // If no title matches, indexOf(null) gives -1, so n is 0 and the amount stays 0.
            int n = mData.indexOf(chosen_truck()) + 1;
            if (n > 0) {
                // Each truck has its own base values; the day and night amounts are shared.
                double qibuprice = parse(fees.get("truck" + n + "qibuprice")) + surcharge("truckqibuprice");
                double qibudistance = parse(fees.get("truck" + n + "qibudistance")) + surcharge("truckqibudistance");
                double overdistance = parse(fees.get("truck" + n + "overdistance")) + surcharge("truckoverdistance");
                // Example: base 50, 5 km included, 4 per further km and a trip of 8.2 km give 50 +
                // 3.2 * 4 = 62.8. Distances under the included km add nothing.
                amount = qibuprice + Math.max(0, distance - qibudistance) * overdistance;
            }
        } else if (keyword.equals("fwh_jiazheng")) {
            // Charges every started hour, with at least one: 5400 s gives ceil(1.5) = 2 hours, and
            // 0 s still gives one hour.
            amount = Math.max(1, Math.ceil(duration / 3600.0)) * fee("hour_worker_price");
        } else if (keyword.equals("fwh_hugong")) {
            // Same rule per started day: 90000 s gives 2 days.
            amount = Math.max(1, Math.ceil(duration / 86400.0)) * fee("nurse_price");
        } else {
            // The start price covers start_distance and the rest is charged per km. With 10, 3 km
            // and 2 per km, 5.5 km gives 10 + 2.5 * 2 = 15.00. Each value includes its surcharge
            // for the current hour.
            amount = fee("start_price") + Math.max(0, distance - fee("start_distance")) * fee("over_distance_price");
        }
        cost_detail.setText(detail);
        // Overwrites whatever was typed, so a truck change or a late fee answer discards a manual
        // amount.
        service_amount_edit.setText(new DecimalFormat("0.00").format(amount));
    }

    /**
     * Shows a spinner and posts the city, plus the keyword except for freight, whose table is per
     * truck. On success it fills fees from arr_wsservicefees. Every path dismisses the spinner,
     * and every failure shows the network error.
     */
    public void get_servicefee(String php) {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + myApp.dbdir1 + "/wenotes/" + php;
        RequestParams postparams = new RequestParams();
        postparams.put("city", myApp.city);
        if (!keyword.equals("fwh_lahuo")) postparams.put("keyword", keyword);
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("appversion", "1.0.1");
        // Both the read timeout and the connect timeout are 60000 ms.
        client.getHttpClient().getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 60000);
        client.getHttpClient().getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60000);

        client.post(url, postparams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                try {
                    // An answer other than YES, or a missing field (JSONException), keeps the old
                    // fees and only shows the error.
                    if (response.getString("returnstatus").equals("YES")) {
                        JSONArray arr = response.getJSONArray("arr_wsservicefees");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject dic = arr.getJSONObject(i);
                            String servicefee = dic.getString("servicefee");
                            // A JSON null comes back from getString as the text "null" and is
                            // stored blank, which parse reads as 0.
                            fees.put(dic.getString("servicename"), servicefee.equals("null") ? "" : servicefee);
                        }
                        // Recomputes with the new fees, replacing the amount in the field.
                        work_out_cost();
                    } else {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                hud.dismiss();
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The bill message: toid$kefu_nickname$kefu_user_id$kefu_user_tel$senderid$nickname$areacode$
     * mobilephone$builddate$keyword$postscript$amount, as the chat shows bills.
     */
    public void submit_bill() {
        // Read once and captured, so the amount that gets saved is the one shown in the dialog.
        final String amount = service_amount_edit.getText().toString().trim();
        // Rejects blank, unreadable (parse gives 0), zero and negative amounts.
        if (amount.length() == 0 || parse(amount) <= 0) {
            displaymsg(getString(R.string.notice), getString(R.string.service_cost_noamount));
            return;
        }
        // A bill needs a request with a sender to address it to; the chat-only case never has one.
        if (invoke_type.equals("3") || requestService.senderid == null || requestService.senderid.length() == 0) {
            displaymsg(getString(R.string.notice), getString(R.string.service_cost_noorder));
            return;
        }
        // The bill is stored only from the positive button; cancel leaves the screen as it is.
        Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.service_cost_send) + " " + amount)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save_bill(amount);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null).create();
        dialog.show();
    }

    /**
     * Turns null into blank, so string concatenation never puts the word null into the message.
     */
    private static String v(String s) {
        return s == null ? "" : s;
    }

    /**
     * Builds the $-separated text and wraps it in a chat message from the user to the request's
     * sender, within the current service account. It then saves and announces the message, and
     * broadcasts and closes only after both steps succeed.
     */
    private void save_bill(String amount) {
        long now = System.currentTimeMillis();
        String fuwuhaoid = "";
        // Without an open chat the account id stays blank.
        if (myApp.mChatActivity != null && myApp.mChatActivity.fuwuhao != null) {
            fuwuhaoid = myApp.mChatActivity.fuwuhao.fuwuhaoid;
        }
        // The postscript has every $ removed, so it cannot add a field when the text is split on
        // $.
        String text = v(requestService.senderid) + "$" + v(kefu_nickname) + "$" + v(kefu_senderid) + "$" + v(kefu_user_tel)
                + "$" + v(requestService.senderid) + "$" + v(requestService.nickname) + "$" + v(requestService.areacode)
                + "$" + v(requestService.mobilephone) + "$" + v(requestService.builddate) + "$" + v(requestService.keyword)
                + "$" + v(requestService.postscript).replace("$", "") + "$" + amount;
        UserChatMsg m = new UserChatMsg();
        // "nosend" marks a message the chat has not delivered yet.
        m.wsucmsgid = "nosend" + now;
        m.senderid = myApp.UserID;
        m.sendertype = "3";
        m.senderqunid = "";
        m.senderfuwuhaoid = fuwuhaoid;
        m.receiverid = requestService.senderid;
        m.receivertype = "3";
        m.receiverqunid = "";
        m.receiverfuwuhaoid = fuwuhaoid;
        m.msgtype = "1";
        m.downloadnum = "1";
        m.msgsource = "";
        m.msgcontenttype = "20";
        m.msgexpire = "0";
        // builddate and msgbuilddate use the same millisecond time as the message id.
        m.builddate = "" + now;
        m.receivernum = "1";
        m.msgtext = text;
        m.msgsdid = "";
        m.msgrcid = "";
        m.msgbuilddate = "" + now;
        m.msgid = "";
        m.msgstype = "";
        m.msgrtype = "";
        m.bak0 = "";
        m.bak1 = "";
        m.bak2 = myApp.UserID;
        m.bak3 = myApp.dbdir1;
        // On a failure to save or notify, no broadcast is sent and the screen stays open with its
        // send button.
        try {
            myApp.mainActivity.save_userchatmsg(m);
            myApp.mainActivity.send_UserChatMsgChanged("", m.wsucmsgid, m.senderid, m.receiverid, m.receivertype,
                    m.receiverqunid, m.receiverfuwuhaoid, m.msgcontenttype, m.builddate, m.bak3);
        } catch (Exception e) {
            Log.w("ServiceCost", "bill not saved " + e.getMessage());
            return;
        }
        // Sent only after the message is stored.
        Intent intent = new Intent("RequestServiceBillSubmited");
        intent.putExtra("message", "This is my message RequestServiceBillSubmited!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    public void displaymsg(String title, String message) {
        Dialog dialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Disables the back icon before finishing, so it takes no further taps while the screen
        // closes.
        titlebar.mLeftImageView.setEnabled(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(trucktype_Changed);
        // Cleared only while App still points here, so a newer instance is left in place.
        if (myApp.mServiceCostActivity == this) myApp.mServiceCostActivity = null;
        super.onDestroy();
    }
}
