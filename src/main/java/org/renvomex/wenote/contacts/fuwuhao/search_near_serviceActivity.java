/*
 * Shows one category's service accounts near a pin in a list that grows page by page, and lets the
 * user send one service request to every account listed. load_fuwuhao_data appends each page to
 * fuwuhaos, drops accounts beyond range, re-sorts by distance and refreshes the adapter; the
 * scroll listener asks for further pages under the _loadingMore guard. While alive, the instance
 * registers itself in myApp.msearch_near_serviceActivity. A PostscriptOK broadcast triggers
 * send_request with whatever Postscript and the addresses hold at that moment. fuwuhaos is both
 * the list the adapter shows and the list the request goes to.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.chat.ChatActivity;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;

/**
 * Service accounts near a point for one service category, opened from the map tab
 * (WenotesFragment) and near_serviceActivity with the extras latitude, longitude (the pin),
 * range (km), zoom and keyword (the category's string resource id as text). The accounts come from
 * searchfwhex.php with the category name as search term (pages of 20); accounts that report a position
 * farther than range are left out and the rest are
 * sorted by distance. A tap opens the account's public page (m_fuwuhaoActivity).
 * The request note and its start/destination (Postscript, start_*, end_*) are kept here for
 * PostscriptActivity, which the title bar's right button opens.
 */
public class search_near_serviceActivity extends Activity {
    public App myApp;
    public Context mcontext;
    private CustomTitleBar titlebar;
    private ListView mListView;
    private TextView emptyText;
    private TextView postscriptText;
    private KProgressHUD hud;
    private search_near_fuwuhaoAdapter adapter;
    /**
     * Shared with the adapter: the same list object is passed to it, handed again to
     * updateListView, and iterated by send_request.
     */
    private List<FuWuHao> fuwuhaos;

    public double latitude;
    public double longitude;
    /**
     * Radius in km, compared with each account's distance; 5 when the intent carries none.
     */
    public int range;
    public int zoom;
    public String keyword;
    /**
     * Resolved category name, used as the title text and as the search term for every page.
     */
    public String searchkeyword;
    /**
     * Page to request; starts at 1 and is raised by the scroll listener before each further load.
     */
    public int pageno;
    /**
     * True while a request runs; it blocks overlapping loads and is cleared by every callback.
     */
    public boolean _loadingMore;
    /**
     * Size of the last page as the server sent it, before distance filtering; 20 or more means
     * another page may exist.
     */
    public int returnnum;

    // 服务请求的附加说明、起点和目的地（由 PostscriptActivity 填写）
    public String Postscript;
    public String start_longitude;
    public String start_latitude;
    public SearchAddressInfo start_addressInfo;
    public String end_longitude;
    public String end_latitude;
    public SearchAddressInfo end_addressInfo;

    /**
     * Registered in onCreate and removed in onDestroy, so it fires even while another screen is on
     * top.
     */
    private BroadcastReceiver PostscriptOK = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("receiver", "Got message: " + intent.getStringExtra("message"));
            display_postscript();
            send_request();
        }
    };

    /**
     * "Send the request" (PostscriptActivity): the request goes to each account listed, as the
     * service-request message of my chat with it.
     */
    public void send_request() {
        // Sends one message per listed account. An empty list saves nothing and shows no toast,
        // though the change notice below still goes out.
        for (int i = 0; i < fuwuhaos.size(); i++) {
            FuWuHao f = fuwuhaos.get(i);
            UserChatMsg m = ChatActivity.new_request_service_msg(myApp, f, Postscript, start_addressInfo, end_addressInfo);
            myApp.mainActivity.save_userchatmsg(m);
            ChatActivity.update_usermsglog_lastmsg(myApp, "3", f.fuwuhaoid, getString(R.string.chat_msg_service), m, f.fuwuhaoname);
        }
        // Sent once after the loop rather than once per message.
        myApp.mainActivity.send_UserChatMsgChanged("", "", "", "", "", "", "", "", "", "");
        if (fuwuhaos.size() > 0) {
            Toast.makeText(this, getString(R.string.requestservicesent), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_search_near_service);
        mcontext = this;
        myApp = (App) getApplication();
        // Registers this instance as the current one; onDestroy clears it only if no newer
        // instance has replaced it.
        myApp.msearch_near_serviceActivity = this;

        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        range = getIntent().getIntExtra("range", 5);
        zoom = getIntent().getIntExtra("zoom", 0);
        keyword = getIntent().getStringExtra("keyword");
        searchkeyword = category_name(keyword);
        // Empty, so display_postscript hides the label until a note exists.
        Postscript = "";

        titlebar = (CustomTitleBar) findViewById(R.id.contacts_near_ctb);
        titlebar.setTitleText(searchkeyword + " (" + range + getString(R.string.fwh_km) + ")");
        titlebar.setRightText(getString(R.string.requestservice));
        titlebar.setRightTextVisible(true);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // The back image is disabled so that further taps while the screen closes do
                // nothing.
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
                Intent intent = new Intent();
                intent.putExtra("userdata", "");
                intent.setClass(search_near_serviceActivity.this, PostscriptActivity.class);
                startActivity(intent);
            }
        });
        postscriptText = (TextView) findViewById(R.id.contacts_near_postscript);
        emptyText = (TextView) findViewById(R.id.contacts_near_empty);
        mListView = (ListView) findViewById(R.id.contacts_near_list);
        fuwuhaos = new ArrayList<FuWuHao>();
        adapter = new search_near_fuwuhaoAdapter(this, fuwuhaos);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotothesubactivity(position);
            }
        });
        // The next page is asked for when the last row shows and the last page was full.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 20 rows loaded and rows 12 to 19 visible, 12 + 8 >= 20 and the
                // last page was full, so page 2 is requested; a page of 19 stops further loads.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && returnnum >= 20 && !_loadingMore) {
                    pageno++;
                    load_fuwuhao_data(searchkeyword);
                }
            }
        });

        LocalBroadcastManager.getInstance(this).registerReceiver(PostscriptOK, new IntentFilter("PostscriptOK"));

        pageno = 1;
        load_fuwuhao_data(searchkeyword);
    }

    /**
     * The category arrives as the text of its string resource id; anything else is used as it is.
     */
    public String category_name(String key) {
        if (key == null) {
            return "";
        }
        try {
            // A numeric text is looked up as a string resource. A non-number such as "taxi", or an
            // unknown id, throws and is returned unchanged.
            return getString(Integer.parseInt(key.trim()));
        } catch (Exception e) {
            return key;
        }
    }

    public void display_postscript() {
        if (Postscript != null && Postscript.length() > 0) {
            postscriptText.setVisibility(View.VISIBLE);
            postscriptText.setText(getString(R.string.requestservice) + ": " + Postscript);
        } else {
            postscriptText.setVisibility(View.GONE);
        }
    }

    public void gotothesubactivity(int row) {
        // Ignores positions outside the adapter's rows.
        if (row < 0 || row >= adapter.getCount()) {
            return;
        }
        // The chosen account is handed over through myApp.fuwuhao, set before the page starts; the
        // intent only carries userdata "NO".
        myApp.fuwuhao = (FuWuHao) adapter.getItem(row);
        Intent intent = new Intent();
        intent.putExtra("userdata", "NO");
        intent.setClass(search_near_serviceActivity.this, m_fuwuhaoActivity.class);
        startActivity(intent);
    }

    private static String value(JSONObject dic, String key) throws JSONException {
        // A JSON null arrives as the text "null" and is turned into "". A missing key throws
        // JSONException and ends the page with the error toast.
        String v = dic.getString(key);
        return v.equals("null") ? "" : v;
    }

    public void load_fuwuhao_data(final String term) {
        // A second guard besides the scroll listener's, so no two pages load at once.
        if (_loadingMore) {
            return;
        }
        _loadingMore = true;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // The host comes from myApp.dbdir1, which is also posted as a parameter.
        String url = "http://" + myApp.dbdir1 + "/wenotes/searchfwhex.php";
        RequestParams postparams = new RequestParams();
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("searchTerm", term);
        postparams.put("pageno", "" + pageno);
        postparams.put("appversion", "1.0.1");
        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                _loadingMore = false;
                if (statusCode != 200) {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (!response.getString("returnstatus").equals("YES")) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray arr_wsfuwuhaos = response.optJSONArray("arr_wsfuwuhaos");
                    // Counts the raw page, so paging continues even when every account of a full
                    // page lies out of range.
                    returnnum = arr_wsfuwuhaos == null ? 0 : arr_wsfuwuhaos.length();
                    // The pin from the intent; an intent without coordinates gives 0,0.
                    LatLng center = new LatLng(latitude, longitude);
                    for (int i = 0; i < returnnum; i++) {
                        JSONObject dic = arr_wsfuwuhaos.getJSONObject(i);
                        FuWuHao fuwuhao = new FuWuHao();
                        fuwuhao.fuwuhaoid = value(dic, "wsfuwuhao_fuwuhaoid");
                        fuwuhao.fuwuhaoname = value(dic, "wsfuwuhao_fuwuhaoname");
                        fuwuhao.fuwuhaoowner = value(dic, "wsfuwuhao_fuwuhaoowner");
                        String icon = value(dic, "wsfuwuhao_headiconsmall");
                        if (icon.length() > 0) {
                            byte[] decode = Base64.decode(icon, Base64.DEFAULT);
                            fuwuhao.headiconsmall = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        }
                        fuwuhao.wshao = value(dic, "wsfuwuhao_wshao");
                        fuwuhao.gongneng = value(dic, "wsfuwuhao_gongneng");
                        fuwuhao.shangbiao = value(dic, "wsfuwuhao_shangbiao");
                        fuwuhao.renzheng = value(dic, "wsfuwuhao_renzheng");
                        fuwuhao.dwname = value(dic, "wsfuwuhao_dwname");
                        fuwuhao.dwzhuguan = value(dic, "wsfuwuhao_dwzhuguan");
                        // wsfuwuhao_keyword is optional, unlike the fields above, whose absence
                        // throws.
                        fuwuhao.keyword = dic.has("wsfuwuhao_keyword") ? value(dic, "wsfuwuhao_keyword") : "";
                        // A position, when the server gives one, sets the distance from the pin.
                        fuwuhao.latitude = dic.optString("wsfuwuhao_latitude", "");
                        fuwuhao.longitude = dic.optString("wsfuwuhao_longitude", "");
                        fuwuhao.distance = 0;
                        try {
                            LatLng p = new LatLng(Double.parseDouble(fuwuhao.latitude), Double.parseDouble(fuwuhao.longitude));
                            // calculateLineDistance gives metres, which are divided into km to
                            // match range. For example, 7300 m gives 7.3, which is beyond a range
                            // of 5, so the account is skipped.
                            fuwuhao.distance = AMapUtils.calculateLineDistance(center, p) / 1000f;
                            if (fuwuhao.distance > range) {
                                continue;
                            }
                        } catch (NumberFormatException e) {
                            // no position: kept, shown at distance 0
                        }
                        fuwuhaos.add(fuwuhao);
                    }
                    // The whole accumulated list is re-sorted after each page, so rows from a
                    // later page can move above earlier ones. The sort is stable, so accounts
                    // without a position (distance 0) lead in arrival order.
                    Collections.sort(fuwuhaos, new Comparator<FuWuHao>() {
                        @Override
                        public int compare(FuWuHao a, FuWuHao b) {
                            return Float.compare(a.distance, b.distance);
                        }
                    });
                    adapter.updateListView(fuwuhaos);
                    // The empty text shows only when nothing at all has been kept across the pages
                    // loaded so far.
                    emptyText.setVisibility(fuwuhaos.size() == 0 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    // _loadingMore was already cleared at the top of onSuccess, so a later scroll
                    // can still load again.
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Failures clear _loadingMore as well, otherwise no further page could load;
                // pageno stays raised.
                hud.dismiss();
                _loadingMore = false;
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                _loadingMore = false;
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    @Override
    public void onDestroy() {
        // Stops request broadcasts from reaching a destroyed screen; the shared reference is
        // cleared only if it still points here.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(PostscriptOK);
        if (myApp.msearch_near_serviceActivity == this) {
            myApp.msearch_near_serviceActivity = null;
        }
        super.onDestroy();
    }
}
