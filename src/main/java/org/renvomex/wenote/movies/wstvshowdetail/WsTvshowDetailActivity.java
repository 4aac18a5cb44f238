/*
 * Shows the detail screen for one TV show. The header fields come from the movie held in
 * myApp.wsMovies. The episode list is fetched by an HTTP POST, parsed into WsTvshow objects,
 * sorted by orderid and handed to WsTvshowDetailAdapter for the grid. Playing an episode either
 * opens PlayMediaActivity directly or first asks the server for a playable path. While the list
 * request runs, a KProgressHUD is shown, the title-bar back image is disabled and flags mark the
 * load as running. Other methods fetch emoji images from the server or the local wsemoji table and
 * show them in a popup placed above the pressed view.
 */
package org.renvomex.wenote.movies.wstvshowdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.DisplayUtils;
import org.renvomex.utils.GifView;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chathttp.PlayMediaActivity;
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;
import org.renvomex.wenote.movies.DonateMovActivity;
import org.renvomex.wenote.movies.WsMovies;
import org.renvomex.wenote.movies.WsTvshow;

public class WsTvshowDetailActivity extends Activity {
    public Context mcontext;
    /**
     * Built once in onCreate around the emojis list, and refreshed by the episode loader through
     * updateListView.
     */
    private WsTvshowDetailAdapter adapter;


    public TextView maintitle;
    public TextView moviescore;
    public TextView viplevel;
    public TextView movietype;
    public ImageView bannerimage;
    public TextView subtitle;
    public TextView downloadButton;
    private Button  donate_Button;     //赞赏

    private CustomTitleBar mCustomTitleBar;

    public WsTvshowDetailGridView detailGridView;

    /**
     * Episodes gathered from every successful list response. New items are appended and then the
     * whole list is re-sorted, so it grows across loads instead of being replaced.
     */
    private List<WsTvshow> emojis;
    /**
     * Sent as the pageno form field of the episode request. It starts at 1 in onCreate.
     */
    public int pageno;
    /**
     * Guard for load_emoji_data. While it is true, further calls return at once, so only one list
     * request is in flight. Every callback of that request sets it back to false.
     */
    public boolean _loadingMore;
    /**
     * Starts at 20. After a list response it holds the number of items in that single response,
     * not the total in emojis, and it becomes the prefix of the episode label.
     */
    public int returnnum;
    public App myApp;

    /**
     * Shared by the list request and the play-path request; each one creates a new progress
     * indicator and stores it here before showing it.
     */
    private KProgressHUD hud;




    private LinearLayout popupll;
    private GifView gifview;
    /**
     * Plain image target of the popup, used for face emojis. gifview is used instead for image
     * types.
     */
    private ImageView mimageview;

    // 下载数据时，无法操作
    public boolean isdownloadingdata;


        /**
         * Sorts ascending by orderid. For example, orderids 3 and 7 give 3 - 7 = -4, so the item
         * with 3 comes first.
         */
        Comparator<WsTvshow > comparator = new Comparator<WsTvshow >() {
            @Override
            public int compare(WsTvshow s1, WsTvshow s2) {
                 return s1.orderid-s2.orderid ;  // 从 小到大 排序
            }
        };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_wstvshow_detail);

        pageno = 1;
        _loadingMore = false;
        // Placeholder count, overwritten by the first list response.
        returnnum = 20;
        emojis = new ArrayList<WsTvshow >();

        myApp = (App)this.getApplication();
        mcontext = this;



        // Looked up before load_emoji_data runs, because that method disables mLeftImageView on
        // this title bar at once.
        mCustomTitleBar = (CustomTitleBar)this.findViewById(R.id.id_ctb_detail);
        // 设置点击事件
        mCustomTitleBar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            // 点击左侧(文字或图片)
            @Override
            public void onLeftClickListener() {
                // Closing is the only back action. The loaders disable the left image during a
                // request, so this cannot fire while that image is disabled.
                finish();
            }

            // 点击右侧(文字或图片)
            @Override
            public void onRightClickListener() {
            }
        });



        //点击下来的 GIF 图片
        this.popupll = (LinearLayout) this.findViewById(R.id.popupll);
        this.gifview = (GifView) this.findViewById(R.id.gifview);
        this.mimageview = (ImageView) this.findViewById(R.id.mimageview);


        this.bannerimage = (ImageView) this.findViewById(R.id.bannerimage);
        this.maintitle = (TextView) this.findViewById(R.id.maintitle);
        this.moviescore = (TextView) this.findViewById(R.id.moviescore);
        this.viplevel = (TextView) this.findViewById(R.id.viplevel);
        this.movietype = (TextView) this.findViewById(R.id.movietype);
        this.subtitle = (TextView) this.findViewById(R.id.subtitle);
        this.downloadButton = (TextView) this.findViewById(R.id.downloadButton);
        this.donate_Button =(Button) this.findViewById(R.id.donate_Button);

        // Relies on myApp.wsMovies being filled before this activity starts. Exactly "0" shows the
        // donate button; any other level hides it.
        if(this.myApp.wsMovies.viplevel.equals("0")){  // viplevel=0 //免费版本，显示赞赏按钮
            this.donate_Button.setVisibility(View.VISIBLE);
        } else {                                       // VIP 版本，没有赞赏按钮
            this.donate_Button.setVisibility(View.GONE);
        }
        //赞赏
        this.donate_Button.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("赞赏", "赞赏");
                    donate();


                }
            });


        // Must be found before the adapter is attached below.
        this.detailGridView = (WsTvshowDetailGridView) this.findViewById(R.id.detailGridView);


        // Fills the header from the shared movie before the episode request, so the screen has
        // content while the list loads.
        this.setGroup(this.myApp.wsMovies);
        // The request is asynchronous. Its handler runs on the main thread after onCreate returns,
        // which is why the adapter created on the next lines already exists when the handler calls
        // updateListView.
        this.load_emoji_data("");
        // The adapter receives the same list instance that the loader later appends to and sorts.
        this.adapter = new WsTvshowDetailAdapter(this, emojis);
        // The back-references let the adapter reach the shared app state and call this activity's
        // public methods, such as playback.
        this.adapter.myApp = myApp;
        this.adapter.wstvshowDetailActivity = this;
        this.detailGridView.setAdapter(this.adapter);

    }

    private void donate() {
        // Opens DonateMovActivity with an empty "userdata" extra; nothing from this screen is
        // passed along.
        Intent intent = new Intent();
        String send_data = "";
        intent.putExtra("userdata", send_data);
        intent.setClass(WsTvshowDetailActivity.this, DonateMovActivity.class);
        startActivity(intent);
    }

    private  void setGroup(WsMovies wsEmojiGroup)
    {
        // Tries the banner image that moviesActivity can supply for this movie first. Only when
        // that gives null is moviesActivity asked to fetch it from the server into bannerimage.
        Bitmap image = this.myApp.moviesActivity.expressionBannerPublicCell_getImage_from_wsemojigroup(wsEmojiGroup);
        if(image!=null){
            this.bannerimage.setImageBitmap(image);
        } else {
            this.myApp.moviesActivity.expressionBannerPublicCell_getImage_from_server(wsEmojiGroup,this.bannerimage);
        }



        this.maintitle.setText(wsEmojiGroup.moviename);
        this.moviescore.setText(wsEmojiGroup.moviescore);
        this.movietype.setText(wsEmojiGroup.movietype);

        this.subtitle.setText(wsEmojiGroup.moviedetailInfo);

        // A level of exactly "0" leaves the badge empty; any other value shows "VIP".
        if (wsEmojiGroup.viplevel.equals("0")) {   //免费
            this.viplevel.setText("");
        } else {                                   //VIP
            this.viplevel.setText("VIP");
        }


        // Shows only the episode word at first. The list handler later prefixes it with the count,
        // for example 12 items give "12" followed by that string.
        this.downloadButton.setText(this.getString(R.string.episode));

        this.downloadButton.setBackgroundResource(R.drawable.text_border_download);
        this.downloadButton.setTextColor(Color.parseColor("#49c700"));    //绿色


    }


    /**
     * Shows a one-button dialog built from the notice title and the movievip message.
     */
    public void warn_update_vip(){
                Log.w("提示升级VIP","提示升级VIP");
                String title = this.getString(R.string.notice);
                String msg = this.getString(R.string.movievip);
                this.displaymsg(title,msg);
    }




    /**
     * PlayMediaActivity reads the title from "mtitle" and the address from "mUrl". Both the direct
     * and the server-resolved paths end here.
     */
    public void playVideo(String videoURL, String movietitle){
        Intent intent = new Intent();
        intent.putExtra("mtitle",movietitle);
        intent.putExtra("mUrl", videoURL);
        intent.setClass(WsTvshowDetailActivity.this, PlayMediaActivity.class);  //跳转
        startActivity(intent);
    }


    /**
     * Chooses how to play an episode from its filename. A filename that starts with "https" is
     * played as it stands. Anything else, including an "http" address, goes to the server to get a
     * playable path first.
     */
    public void MoviesDetail_play_movie(final WsTvshow group){
        Log.w("播放电影","播放电影");

            if(group.filename.startsWith("https")){   //filename 包含 https
                Log.w("https","filename 包含 https");
                // The direct path uses only the episode name as the title. The server path
                // prefixes it with the show name.
                String movietitle = group.tvshowname;
                this.playVideo(group.filename,movietitle);
            }else{
                // 要从服务器上获取电影路径数据
                Log.w("https","filename 不包含 https");
                this.hud = KProgressHUD.create(this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel( this.getString(R.string.Please_Waiting) )
                        .setCancellable(true);
                this.hud.show();

                AsyncHttpClient client = new AsyncHttpClient();
                // The host is built from myApp.dbdir1, and the same value is also sent as a form
                // field.
                String url = "http://" + myApp.dbdir1 + "/wenotes/downloadtvshowpath.php";
                RequestParams postparams = new RequestParams();
                    postparams. put("dbdir1", myApp.dbdir1);
                    postparams. put("tvshowid", group.tvshowid);
                    postparams. put("filename", group.filename);
                    postparams. put("tvshowname", group.tvshowname);  //电影标题
                    postparams. put("appversion", "1.0.1");
                Log.w("url",url);

                JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        // Dismissed before the status checks, so every outcome of a delivered
                        // response clears the indicator.
                        hud.dismiss();

                        if (statusCode == 200) {
                            try {
                                // Only "YES" is treated as success. A missing returnstatus or
                                // moviepath key throws JSONException and ends in the same error
                                // dialog.
                                if (response.getString("returnstatus").equals("YES")) {
                                    String moviepath = response.getString("moviepath");
                                    String moviename = response.getString("moviename");
                                    Log.w("moviepath=", moviepath);
                                    Log.w("moviename=", moviename);

                                    // The title joins the current movie name and the returned
                                    // episode name with one space, for example "Show" and "02"
                                    // give "Show 02".
                                    String movietitle = myApp.wsMovies.moviename + " "+moviename;
                                    playVideo(moviepath,movietitle);

                                } else {
                                    String title = getString(R.string.notice);
                                    String msg = getString(R.string.networkerror);

                                    displaymsg(title,msg);
                                }
                            } catch (JSONException e) {
                                String title = getString(R.string.notice);
                                String msg = getString(R.string.networkerror);

                                displaymsg(title,msg);
                            }
                        } else {

                            String title = getString(R.string.notice);
                            String msg = getString(R.string.networkerror);

                            displaymsg(title,msg);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        // Both failure overloads behave the same: they clear the indicator and
                        // show the network-error dialog.
                        hud.dismiss();
                        String title = getString(R.string.notice);
                        String msg = getString(R.string.networkerror);

                        displaymsg(title,msg);

                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        hud.dismiss();
                        String title = getString(R.string.notice);
                        String msg = getString(R.string.networkerror);

                        displaymsg(title,msg);
                    }
                };

                // 发送 HTTP 数据
                client.post(url, postparams, jsonHttpResponseHandler);
            }
    }




    /**
     * Builds a modal alert whose single confirm button has an empty listener, so pressing it only
     * closes the dialog.
     */
    public void displaymsg(String title,String message)
    {
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(this.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }



    /**
     * Requests one page of episodes for myApp.wsMovies.movieid and merges the reply into emojis.
     * Callers must have created mCustomTitleBar first. The searchTerm argument is not added to the
     * request.
     */
    public void load_emoji_data(final String searchTerm) {

        // If a load is already running the call does nothing, so repeated triggers cannot stack
        // requests or add duplicate items.
        if (!_loadingMore) {
            // 下载数据时，无法操作
            mCustomTitleBar.mLeftImageView.setEnabled(false);

            // 下载数据时，无法操作
            isdownloadingdata = true;



            // 正在下载数据

            _loadingMore = true;

            this.hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel( this.getString(R.string.Please_Waiting) )
                    .setCancellable(true);

             this.hud.show();

            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://" + myApp.dbdir1 + "/wenotes/searchtvshow.php";

            RequestParams postparams = new RequestParams();
            postparams. put("dbdir1", myApp.dbdir1);
            postparams. put("movieid", this.myApp.wsMovies.movieid);
            // The page number is sent as text, built by concatenating it with an empty string.
            postparams. put("pageno", ""+pageno);
            postparams. put("appversion", "1.0.1");
            Log.w("url",url);

            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    // The success path clears the indicator, re-enables back and resets
                    // isdownloadingdata before parsing, so a parse error leaves the screen usable.
                    hud.dismiss();

                    // 下载数据时，无法操作
                    mCustomTitleBar.mLeftImageView.setEnabled(true);

                    // 下载数据时，无法操作
                    isdownloadingdata = false;

                    if (statusCode == 200) {
                        try {
                            if (response.getString("returnstatus").equals("YES")) {

                                // A missing or non-array "arr_wsemojis" is caught here and leaves
                                // this null. That is handled below as an empty result, not as an
                                // error.
                                JSONArray arr_wsemojis = null;
                                try {
                                    arr_wsemojis = response.getJSONArray("arr_wsemojis");
                                } catch (Exception e) {

                                }

                                if (arr_wsemojis != null) {
                                    // This counts only the items in this response; earlier pages
                                    // already in emojis are not counted.
                                    returnnum = arr_wsemojis.length();
                                    for (int i = 0; i < arr_wsemojis.length(); i++) {

                                        JSONObject dic = arr_wsemojis.getJSONObject(i);

                                        WsTvshow emoji = new WsTvshow();


                                        // org.json's getString returns the text "null" for a JSON
                                        // null, so each of these checks turns JSON null into an
                                        // empty string. A key that is missing entirely throws
                                        // JSONException and lands in the toast branch.
                                        if (!dic.getString("wsej_tvshowid").equals("null")) {
                                            emoji.tvshowid = dic.getString("wsej_tvshowid");
                                        } else {
                                            emoji.tvshowid = "";
                                        }

                                        if (!dic.getString("wsej_tvshowname").equals("null")) {
                                            emoji.tvshowname = dic.getString("wsej_tvshowname");
                                        } else {
                                            emoji.tvshowname = "";
                                        }

                                        // A JSON null orderid becomes 0, so such items sort before
                                        // any item with a positive orderid.
                                        if (!dic.getString("wsej_orderid").equals("null")) {
                                            String wsejg_orderid= dic.getString("wsej_orderid");
                                            emoji.orderid = Integer.parseInt(wsejg_orderid);
                                        } else {
                                            emoji.orderid = 0;
                                        }



                                        if (!dic.getString("wsej_filename").equals("null")) {
                                            emoji.filename = dic.getString("wsej_filename");
                                        } else {
                                            emoji.filename = "";
                                        }

                                        if (!dic.getString("wsej_visible").equals("null")) {
                                            emoji.visible = dic.getString("wsej_visible");
                                        } else {
                                            emoji.visible = "";
                                        }

                                        if (!dic.getString("wsej_viplevel").equals("null")) {
                                            emoji.viplevel = dic.getString("wsej_viplevel");
                                        } else {
                                            emoji.viplevel = "";
                                        }



                                        if (!dic.getString("wsej_bak1").equals("null")) {
                                            emoji.bak1 = dic.getString("wsej_bak1");
                                        } else {
                                            emoji.bak1 = "";
                                        }

                                        if (!dic.getString("wsej_bak2").equals("null")) {
                                            emoji.bak2 = dic.getString("wsej_bak2");
                                        } else {
                                            emoji.bak2 = "";
                                        }

                                        if (!dic.getString("wsej_bak3").equals("null")) {
                                            emoji.bak3 = dic.getString("wsej_bak3");
                                        } else {
                                            emoji.bak3 = "";
                                        }

                                        // Items are appended with no duplicate check; loading the
                                        // same page twice would list its episodes twice.
                                        emojis.add(emoji);


                                    }

                                    //对多行进行排序
                                    Collections.sort(emojis, comparator);

                                    // 刷新数据
                                    adapter.updateListView(emojis);

                                    String episodeText = returnnum + WsTvshowDetailActivity.this.getString(R.string.episode);
                                    downloadButton.setText(episodeText);


                                } else {
                                    // With no array in the reply the count becomes 0, and the list
                                    // is redrawn unchanged. The episode label keeps its previous
                                    // text.
                                    returnnum = 0;

                                    // 刷新数据
                                    adapter.updateListView(emojis);
                                }


                            } else {
                                // 网络错误
                                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // 网络错误
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // 网络错误
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }

                    // 继续接受数据
                    _loadingMore = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Both failure overloads clear the indicator, re-enable back, show a short
                    // toast and release the _loadingMore guard, so a later call can retry.
                    hud.dismiss();

                    // 下载数据时，无法操作
                    mCustomTitleBar.mLeftImageView.setEnabled(true);

                    // 网络错误
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

                    // 继续接受数据
                    _loadingMore = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hud.dismiss();

                    // 下载数据时，无法操作
                    mCustomTitleBar.mLeftImageView.setEnabled(true);

                    // 网络错误
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();

                    // 继续接受数据
                    _loadingMore = false;
                }
            };
            // 发送 HTTP 数据
            client.post(url, postparams, jsonHttpResponseHandler);
        }
    }


    public Bitmap ExpressionItemCell_getImage_from_wsemoji(WsEmoji emoji) {
        return null;
    }





    /**
     * Starts the server download that will later set the image inside the given view. It returns
     * null at once because the bitmap only arrives in the asynchronous handler.
     */
    public Bitmap ExpressionItemCell_getImage_from_server( WsEmoji emoji,View view) {
        // 这里没有找到图片数据，就用网络获取
         download_image_from_servr(emoji,view,"ExpressionItemCell");
        return null;
    }


    /**
     * Fetches one emoji by emojiid, shows its small icon in the given view when type is
     * "ExpressionItemCell", and saves it through myApp.mainActivity. It disables the title-bar
     * back image like the list loader but does not touch _loadingMore.
     */
    public void download_image_from_servr(WsEmoji emoji,final View by_view,final String type) {

        // 下载数据时，无法操作
        isdownloadingdata = true;

        mCustomTitleBar.mLeftImageView.setEnabled(false);

        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://" + myApp.dbdir1 + "/wenotes/downloadmoji.php";
        RequestParams postparams = new RequestParams();
        postparams. put("dbdir1", myApp.dbdir1);
        postparams. put("emojiid", emoji.emojiid);
        postparams. put("appversion", "1.0.1");
        Log.w("url",url);

        // Final copies, so the anonymous handler can use the view and type after this method has
        // returned.
        final View mview = by_view;
        final String mtype = type;


        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                mCustomTitleBar.mLeftImageView.setEnabled(true);
                // 下载数据时，无法操作
                isdownloadingdata = false;

                if (statusCode == 200) {
                    try {
                        if (response.getString("returnstatus").equals("YES")) {
                            JSONArray arr_wsemojis = null;
                            try {
                                arr_wsemojis = response.getJSONArray("arr_wsemojis");
                            } catch (Exception e) {

                            }

                            if (arr_wsemojis != null) {
                                // Writes the shared returnnum field with this response's array
                                // length, the same field the episode label is built from.
                                returnnum = arr_wsemojis.length();
                                // 只处理第一条数据
                                int i = 0;
                                // Only index 0 is read; any further items in the array are
                                // ignored, and an empty array does nothing.
                                if (i < arr_wsemojis.length()) {

                                    JSONObject dic = arr_wsemojis.getJSONObject(i);

                                    WsEmoji emoji = new WsEmoji(null);

                                    if (!dic.getString("wsej_emojiid").equals("null")) {
                                        emoji.emojiid = dic.getString("wsej_emojiid");
                                    } else {
                                        emoji.emojiid = "";
                                    }

                                    if (!dic.getString("wsej_emojiname").equals("null")) {
                                        emoji.emojiname = dic.getString("wsej_emojiname");
                                    } else {
                                        emoji.emojiname = "";
                                    }

                                    if (!dic.getString("wsej_type").equals("null")) {
                                        emoji.type = dic.getString("wsej_type");
                                    } else {
                                        emoji.type = "";
                                    }

                                    if (!dic.getString("wsej_builddate").equals("null")) {
                                        emoji.builddate = dic.getString("wsej_builddate");
                                    } else {
                                        emoji.builddate = "";
                                    }

                                    if (!dic.getString("wsej_orderid").equals("null")) {
                                        String wsejg_orderid= dic.getString("wsej_orderid");
                                        emoji.orderid = Integer.parseInt(wsejg_orderid);
                                    } else {
                                        emoji.orderid = 0;
                                    }

                                    if (!dic.getString("wsej_emojiicon").equals("null")) {
                                        // The icons arrive as Base64 text and are decoded to raw
                                        // bytes. A JSON null leaves the field null, which skips
                                        // the view update below.
                                        emoji.emojiicon = Base64.decode(dic.getString("wsej_emojiicon"), Base64.DEFAULT);
                                    } else {
                                        emoji.emojiicon = null;
                                    }
                                    if (!dic.getString("wsej_emojiiconsmall").equals("null")) {
                                        emoji.emojiiconsmall = Base64.decode(dic.getString("wsej_emojiiconsmall"), Base64.DEFAULT);
                                    } else {
                                        emoji.emojiiconsmall = null;
                                    }
                                    if (!dic.getString("wsej_picsize").equals("null")) {
                                        emoji.picsize = dic.getString("wsej_picsize");
                                    } else {
                                        emoji.picsize = "";
                                    }

                                    if (!dic.getString("wsej_picsizesmall").equals("null")) {
                                        emoji.picsizesmall = dic.getString("wsej_picsizesmall");
                                    } else {
                                        emoji.picsizesmall = "";
                                    }


                                    if (!dic.getString("wsej_bak0").equals("null")) {
                                        emoji.bak0 = dic.getString("wsej_bak0");
                                    } else {
                                        emoji.bak0 = "";
                                    }

                                    if (!dic.getString("wsej_bak1").equals("null")) {
                                        emoji.bak1 = dic.getString("wsej_bak1");
                                    } else {
                                        emoji.bak1 = "";
                                    }



                                    //下载完成的图片时表情icon
                                    emoji.type = "4";


                                    // 重新修改一下图片
                                    if (mtype.equals("ExpressionItemCell")) {
                                        if (emoji.emojiiconsmall != null) {

                                            // The target view must contain a RoundCornerImageView
                                            // with id mainItemIcon. The small icon bytes are
                                            // decoded into a bitmap there.
                                            RoundCornerImageView mainItemIcon = (RoundCornerImageView)mview.findViewById(R.id.mainItemIcon);
                                            mainItemIcon.setImageBitmap(BitmapFactory.decodeByteArray(emoji.emojiiconsmall, 0, emoji.emojiiconsmall.length));
                                        }
                                    }
                                    // Saved even when the view was not updated, so a later local
                                    // lookup can find this emoji.
                                    myApp.mainActivity.save_WsEmoji( emoji);
                                }
                            }
                        } else {
                            // 网络错误
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // Failures only re-enable back; isdownloadingdata stays as it was and no message
                // is shown.
                mCustomTitleBar.mLeftImageView.setEnabled(true);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                mCustomTitleBar.mLeftImageView.setEnabled(true);
            }
        };
        // 发送 HTTP 数据
        client.post(url, postparams, jsonHttpResponseHandler);
    }



    /**
     * Reads the image bytes for an emoji from the local wsemoji table by emojiid. It returns null
     * when no row matches.
     */
    public byte[] ExpressionItemCell_getImage_from_wsemoji_byte(WsEmoji emoji)
    {
        byte[] photo = null;

        Log.w("ExpressionItemCell", "getImage_from_wsemoji");
        Cursor stmt = myApp.database.query("wsemoji", null, "emojiid=?", new String[]{emoji.emojiid}, null, null, null, null);
        // Every matching row is visited, so with several matches the blob from the last row that
        // holds a value is returned.
        while (stmt.moveToNext()) {
            try {
                // The length access throws when the blob is null. The catch then leaves photo at
                // its previous value, so rows with no blob are skipped.
                int length = stmt.getBlob(6).length;
                photo = stmt.getBlob( 6 );
            } catch (Exception e) {

            }
        }
        // The cursor is closed after the loop, whether or not a row matched.
        if (stmt != null) {
            stmt.close();
        }
        return photo;
    }



    /**
     * Fills the popup with a preview of the emoji and places it above the pressed view. Emojis of
     * type EmojiTypeOther leave the popup untouched.
     */
    public void onEmotionItemLongClick(WsEmoji emotion, boolean isDelItem, View v)  //点击后 的图片
    {

        if((emotion.emojitype != ChatMacros.EmojiType.EmojiTypeOther)){


            // Both image types show animated data from the local table in gifview. If no bytes are
            // found, gifview is shown with its previous content.
            if((emotion.emojitype == ChatMacros.EmojiType.EmojiTypeImage) | (emotion.emojitype == ChatMacros.EmojiType.EmojiTypeImageWithTitle)){

                this.gifview.setVisibility(View.VISIBLE);
                this.mimageview.setVisibility(View.GONE);
                byte[] buffer = this.ExpressionItemCell_getImage_from_wsemoji_byte(emotion);
                if (buffer!=null)
                {
                    this.gifview.setMovieByteArray(buffer);
                }
            } else {
                this.gifview.setVisibility(View.GONE);
                this.mimageview.setVisibility(View.VISIBLE);

                if(emotion.emojitype == ChatMacros.EmojiType.EmojiTypeFace){
                    // Face emojis load a PNG from the app assets under "Face/" named after the
                    // emoji, and show it in the plain image view.
                    String value = "Face/" + emotion.getName() + ".png" ;

                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = getAssets().openFd(value).createInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                    this.mimageview.setImageBitmap(bitmap);
                }
                // Favorite emojis switch to the plain image view but set no image, so it keeps
                // whatever bitmap it held before.
                if(emotion.emojitype == ChatMacros.EmojiType.EmojiTypeFavorite){



                }
            }

            // The popup is placed in window coordinates, with its top moved up by dip2px(this,
            // 170) from the pressed view's top.
            int[] location = new int[2];
            v.getLocationInWindow(location);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DisplayUtils.dip2px(this, 100), DisplayUtils.dip2px(this, 100));
            // For example, a view top at 500 with an offset of 340 gives a margin of 160. A view
            // top at 200 gives -140, which is clamped to 0 below so the popup stays inside the
            // window.
            lp.topMargin = location[1] - DisplayUtils.dip2px(this, 170);
            lp.leftMargin = location[0] - DisplayUtils.dip2px(this, 0);
            if(lp.topMargin < 0){
                lp.topMargin = 0;
            }
            if(lp.leftMargin < 0){
                lp.leftMargin = 0;
            }
            this.popupll.setLayoutParams(lp);
            this.popupll.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the preview popup. The arguments are only there to match the long-click method.
     */
    public void OnEmotionItemPopViewGone(WsEmoji emotion, boolean isDelItem, View v) {
        popupll.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        // No cleanup is done here beyond the platform's own.
        super.onDestroy();
    }
}
