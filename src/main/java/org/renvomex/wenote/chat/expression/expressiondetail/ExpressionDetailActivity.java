/*
 * Shows one emoji group's detail screen: a header with banner, title, description and a
 * download-state button taken from the application's current group, and a grid of that group's
 * emojis fetched from the server. onCreate fills the header through setGroup, starts
 * load_emoji_data and gives the grid adapter the same emojis list that the response handler
 * appends to. A local broadcast named "UserEmojiGroupChanged" re-runs setGroup so the button label
 * follows the group's new status. Grid cells call back into this activity for icons, read from the
 * local wsemoji table or fetched from the server, and to show or hide a preview popup on long
 * press. The title bar's back arrow is disabled while a request or group download runs and is
 * re-enabled when it ends.
 */
package org.renvomex.wenote.chat.expression.expressiondetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

/**
 * Many members are public because the adapter gets a reference to this activity and calls back
 * into it. The request callbacks below write the same fields that onCreate sets up.
 */
public class ExpressionDetailActivity extends Activity
        {
    private CustomTitleBar titlebar;
    private LinearLayout popupll;
    /**
     * Plays raw image bytes from the local table in the popup for image-type emojis.
     */
    private GifView gifview;
    /**
     * Shows a static bitmap in the popup for face-type emojis. During a preview only one of this
     * and gifview is visible.
     */
    private ImageView mimageview;

    public Context mcontext;
    private KProgressHUD hud;
    /**
     * Set true when a search or icon request starts, and set false in the success handlers.
     */
    public boolean isdownloadingdata;
    private ExpressionDetailAdapter adapter;
    /**
     * Page number sent with each search request. It is set to 1 in onCreate before the first load.
     */
    public int pageno;

    public ImageView bannerimage;
    public TextView maintitle;
    public TextView subtitle;
    public TextView downloadButton;
    private Button donate_Button;

    public DetailGridView detailGridView;

    /**
     * Guard that keeps load_emoji_data to one request at a time. It is set before the post, and
     * every callback of that request clears it.
     */
    public boolean _loadingMore;
    /**
     * Item count of the last server response. It starts at 20, becomes 0 when a response has no
     * arr_wsemojis array, and download_image_from_servr also overwrites it.
     */
    public int returnnum ;
    /**
     * Shared with the adapter and appended to by each search response, so the grid is empty until
     * the first response arrives.
     */
    private List<WsEmoji> emojis;


    /**
     * Application object holding the shared state this screen reads: the current group
     * wsEmojiGroup, the server host dbdir1, the database and other activities.
     */
    public App myApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expression_detail);

        // Paging state is reset before the first load because load_emoji_data reads pageno and
        // _loadingMore.
        pageno = 1;
        _loadingMore = false;
        returnnum = 20;
        emojis = new ArrayList<WsEmoji>();

        // Must be set before setGroup and load_emoji_data, which both read the current group
        // through it.
        myApp = (App)getApplication();
        mcontext = this;
        titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_detail);

        // The left title-bar button closes the screen. The right one does nothing.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }
            @Override
            public void onRightClickListener() {

            }
        });

        popupll = (LinearLayout)findViewById(R.id.popupll);
        gifview = (GifView)findViewById(R.id.gifview);
        mimageview = (ImageView)findViewById(R.id.mimageview);

        bannerimage = (ImageView)findViewById(R.id.bannerimage);
        maintitle = (TextView)findViewById(R.id.maintitle);
        subtitle = (TextView)findViewById(R.id.subtitle);
        downloadButton = (TextView)findViewById(R.id.downloadButton);
        donate_Button = (Button)findViewById(R.id.donate_Button);


        detailGridView = (DetailGridView)findViewById(R.id.detailGridView);


        // The header comes from the group the application currently holds, not from intent extras.
        setGroup(myApp.wsEmojiGroup);

        // The request is asynchronous, and its handler runs after onCreate returns. So the adapter
        // created next already exists when the success handler calls updateListView.
        load_emoji_data("");

        // The adapter and this activity share one emojis list. Later pages are appended to it and
        // passed to the adapter again.
        adapter = new ExpressionDetailAdapter(this, emojis);
        // Back reference so cells can reach the icon helpers and the long-press delegates below,
        // which take a WsEmoji and its cell view.
        adapter.expressionDetailActivity = this;
        detailGridView.setAdapter(adapter);


        donate_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("赞赏", "赞赏");
                donate();
            }
        });

        // Paired with the unregister in onDestroy. Each broadcast re-enables the back arrow and
        // redraws the header.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(UserEmojiGroupChanged, new IntentFilter("UserEmojiGroupChanged"));
    }



    /**
     * Handles the end of a group download started from the download button. The back arrow
     * disabled by that click is enabled again, and setGroup reapplies the status label and colours
     * from myApp.wsEmojiGroup. The message extra is only logged.
     */
    private BroadcastReceiver UserEmojiGroupChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            titlebar.mLeftImageView.setEnabled(true);
            setGroup(myApp.wsEmojiGroup);
        }
    };


    /**
     * Opens DonateActivity with an empty "userdata" extra.
     */
    private void donate(){
        Intent it = new Intent();
        it.putExtra("userdata", "");
        it.setClass(this, DonateActivity.class);
        startActivity(it);
    }



    /**
     * Fills the header for inGroup. The banner comes from a local image when one exists and
     * otherwise from a server fetch into bannerimage. The title, detail text and download button
     * style follow the group's fields and status.
     */
    private void setGroup(WsEmojiGroup inGroup){

        // A non-null local bitmap is used directly. Only on null is the server asked to load the
        // banner into the view.
        Bitmap bimage = myApp.expressionActivity.expressionBannerPublicCell_getImage_from_wsemojigroup(inGroup);
        if (bimage != null) {
            bannerimage.setImageBitmap(bimage);
        }else{
            myApp.expressionActivity.expressionBannerPublicCell_getImage_from_server(inGroup, bannerimage);
        }

        maintitle.setText(inGroup.groupname);
        subtitle.setText(inGroup.groupdetailInfo);

        // Downloaded and Downloading share the grey text and downloaded border so the button looks
        // inactive. Every other status gets the green download style. The click listener below is
        // attached in every branch.
        if(inGroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded){
            downloadButton.setText(getString(R.string.chatemodownloaded));
            downloadButton.setBackgroundResource(R.drawable.text_border_downloaded);
            downloadButton.setTextColor(Color.parseColor("#878787"));
        }
        else if(inGroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloading){
            downloadButton.setText(getString(R.string.chatemodownloading));
            downloadButton.setBackgroundResource(R.drawable.text_border_downloaded);
            downloadButton.setTextColor(Color.parseColor("#878787"));
        }
        else{
            downloadButton.setText(getString(R.string.chatemodownload));
            downloadButton.setBackgroundResource(R.drawable.text_border_download);
            downloadButton.setTextColor(Color.parseColor("#49c700"));
        }







        // setOnClickListener replaces any earlier listener, so repeated setGroup calls leave one
        // listener. The listener reads myApp.wsEmojiGroup at click time and keeps the back arrow
        // disabled until the UserEmojiGroupChanged broadcast arrives.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("downloadButton", myApp.wsEmojiGroup.groupid);
                titlebar.mLeftImageView.setEnabled(false);
                myApp.expressionActivity.downloadButtonDown(v, myApp.wsEmojiGroup);
            }
        });

    }





    /**
     * Posts dbdir1, the current groupid, pageno and appversion to searchemoji.php on the host in
     * dbdir1. It turns each returned item into a WsEmoji appended to emojis, then refreshes the
     * adapter. Success and both failure paths dismiss the progress HUD, re-enable the back arrow
     * and clear _loadingMore.
     */
    public void load_emoji_data(String searchTerm) {
        // A call made while a request is pending does nothing, so the same page is never appended
        // twice at once.
        if(!_loadingMore){

            // Disabled for the length of the request. Each of the three callbacks enables it
            // again.
            titlebar.mLeftImageView.setEnabled(false);

            isdownloadingdata = true;
            _loadingMore = true;

            // The HUD can be cancelled by the user. It otherwise stays until a callback dismisses
            // it.
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();
            AsyncHttpClient client = new AsyncHttpClient();
            String url = "http://"+ myApp.dbdir1 + "/wenotes/searchemoji.php";
            RequestParams postparams = new RequestParams();


            postparams.put("dbdir1", myApp.dbdir1);
            postparams.put("groupid", myApp.wsEmojiGroup.groupid);
            // Sent as text; the first call after onCreate sends "1".
            postparams.put("pageno", ""+pageno);
            postparams.put("appversion", "1.0.1");

            Log.w("url",url);
            client.post(url, postparams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    isdownloadingdata = false;
                    // Any status other than 200 shows the network error toast and adds nothing.
                    if (statusCode == 200) {
                        try {
                            // Only a returnstatus of "YES" is parsed. A missing returnstatus
                            // throws JSONException, which leads to the same toast.
                            if(response.getString("returnstatus").equals("YES")){

                                JSONArray arr_wsemojis = null;
                                // A missing or non-array arr_wsemojis leaves this null, and the
                                // response is then treated as an empty page.
                                try {
                                    arr_wsemojis = response.getJSONArray("arr_wsemojis");
                                }catch (Exception e){
                                }

                                if(arr_wsemojis!=null){

                                    // A page of 20 items sets returnnum to 20, and a short page of
                                    // 7 sets it to 7.
                                    returnnum = arr_wsemojis.length();

                                    for (int i = 0; i < arr_wsemojis.length(); i++) {

                                        JSONObject dic = (JSONObject) arr_wsemojis.getJSONObject(i);

                                        // Fields arrive as JSON values. JSONObject.getString turns
                                        // a JSON null into the text "null", which each check maps
                                        // to "" for strings, 0 for orderid and null for icons. A
                                        // missing key throws JSONException. Items parsed before it
                                        // stay in emojis, but updateListView is skipped and the
                                        // toast is shown.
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
                                            String wsejg_orderid = dic.getString("wsej_orderid");
                                            // Integer.parseInt needs plain digits; for example
                                            // "12" gives orderid 12.
                                            emoji.orderid = Integer.parseInt(wsejg_orderid);
                                        } else {
                                            emoji.orderid = 0;
                                        }

                                        if (!dic.getString("wsej_emojiicon").equals("null")) {

                                            // Icons come as base64 text and are stored as decoded
                                            // raw bytes.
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
                                        // Every item from this endpoint is marked as an image, so
                                        // a long press previews it through gifview.
                                        emoji.emojitype = ChatMacros.EmojiType.EmojiTypeImage;
                                        // Appending keeps the items of earlier responses in front
                                        // of this page's.
                                        emojis.add(emoji);
                                    }

                                    // The adapter is refreshed with the whole accumulated list,
                                    // not just this page.
                                    adapter.updateListView(emojis);

                                }else{
                                    // An empty page still refreshes the adapter, which shows the
                                    // unchanged list.
                                    returnnum = 0;
                                    adapter.updateListView(emojis);
                                }
                            }else{
                                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    } else
                    {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                    // Reached on every path through this handler, including JSON errors, because
                    // the catch falls through to it. That lets the next load_emoji_data call
                    // proceed.
                    _loadingMore = false;
                }

                // Request failed with a JSON body. The HUD is dismissed, the back arrow returns, a
                // toast is shown and the guard is cleared so a later call can retry.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    _loadingMore = false;

                }

                // Same cleanup for a failure whose body is not JSON.
                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    titlebar.mLeftImageView.setEnabled(true);
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    _loadingMore = false;
                }
            });
        }
    }





            /**
             * Looks up the emoji's rows in the local wsemoji table by emojiid and decodes column
             * index 6 as a bitmap. It returns null when there is no row, the blob is empty, or
             * decoding yields nothing.
             */
            public Bitmap ExpressionItemCell_getImage_from_wsemoji(WsEmoji emoji) {
                Bitmap bitmap = null;
                Log.w("ExpressionItemCell", "getImage_from_wsemoji");

                Cursor stmt = myApp.database.query("wsemoji",
                        null,
                        "emojiid=?",
                        new String[]{emoji.emojiid},
                        null,
                        null,
                        null,
                        null);

                // Each matching row overwrites bitmap, so with several rows the last decodable one
                // wins.
                while (stmt.moveToNext()) {
                    try {
                        // A null blob throws on length and that row is skipped by the catch. A
                        // zero-length blob is skipped by the check below.
                        int column1 = stmt.getBlob(6).length;
                        byte[] buff = stmt.getBlob(6);

                        if (column1 != 0 && buff != null) {
                            bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
                        }
                    } catch (Exception e) {
                    }
                }
                // The cursor is closed after the loop, whether or not a row matched.
                if (stmt != null) {
                    stmt.close();
                }
                return bitmap;
            }




    /**
     * Starts an asynchronous download that fills cellview later and returns null at once. The
     * caller sees the image through the view, not the return value.
     */
    public Bitmap ExpressionItemCell_getImage_from_server(WsEmoji messageItemData,View cellview) {
        download_image_from_servr(messageItemData,cellview,"ExpressionItemCell");
        return null;
    }

    /**
     * Posts dbdir1, the emojiid and appversion to downloadmoji.php. On success it parses the first
     * returned emoji and shows its small icon in the cell when type is "ExpressionItemCell". It
     * then hands that emoji to myApp.mainActivity.save_WsEmoji.
     */
    public void download_image_from_servr(WsEmoji emoji,View cellview,String type) {
        isdownloadingdata = true;
        titlebar.mLeftImageView.setEnabled(false);

        AsyncHttpClient client = new AsyncHttpClient();

        String url = "http://"+ myApp.dbdir1 + "/wenotes/downloadmoji.php";
        RequestParams postparams = new RequestParams();

        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("emojiid", emoji.emojiid);
        postparams.put("appversion", "1.0.1");

        // Final copies so the anonymous handler can capture the cell view and caller type.
        final View mcellview = cellview;
        final String mtype = type;
        Log.w("url", url);
        client.post(url, postparams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                titlebar.mLeftImageView.setEnabled(true);
                isdownloadingdata = false;
                try {
                    // A non-200 status is ignored without a toast, and a JSONException is
                    // swallowed silently. Only a returnstatus other than "YES" shows the network
                    // error toast.
                    if (statusCode == 200) {
                        if (response.getString("returnstatus").equals("YES")) {

                            JSONArray arr_messages = null;
                            try {
                                arr_messages = response.getJSONArray("arr_wsemojis");
                            } catch (Exception e) {
                            }

                            if (arr_messages != null) {

                                // Overwrites the same returnnum that paging uses; a one-item
                                // response sets it to 1.
                                returnnum = arr_messages.length();

                                // Only the first returned emoji is used
                                for (int i = 0; i < arr_messages.length(); i++) {

                                    JSONObject dic = (JSONObject) arr_messages.getJSONObject(i);

                                    // This local emoji shadows the method parameter. From here on
                                    // it holds the parsed server copy.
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
                                        String wsejg_orderid = dic.getString("wsej_orderid");
                                        emoji.orderid = Integer.parseInt(wsejg_orderid);
                                    } else {
                                        emoji.orderid =0;
                                    }

                                    if (!dic.getString("wsej_emojiicon").equals("null")) {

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

                                    // Replaces the parsed wsej_type with "4" before the emoji is
                                    // shown and saved.
                                    emoji.type = "4";
                                    // Only the "ExpressionItemCell" caller gets the view update,
                                    // and its cell view must contain a view with id mainItemIcon.
                                    if(mtype.equals("ExpressionItemCell")){
                                        if(emoji.emojiiconsmall!=null) {
                                            RoundCornerImageView mainItemIcon = (RoundCornerImageView)mcellview.findViewById(R.id.mainItemIcon);
                                            // The small icon bytes are decoded straight into the
                                            // cell's round-corner image.
                                            mainItemIcon.setImageBitmap(BitmapFactory.decodeByteArray(emoji.emojiiconsmall, 0, emoji.emojiiconsmall.length));
                                        }
                                    }

                                    myApp.mainActivity.save_WsEmoji(emoji);
                                    break;
                                }
                            }
                        } else {
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                }
            }

            // Request failed with a JSON body. Only the back arrow is restored, and no toast is
            // shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                titlebar.mLeftImageView.setEnabled(true);
            }

            // Same as the other failure handler, for a body that is not JSON.
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                titlebar.mLeftImageView.setEnabled(true);
            }
        });
    }




            /**
             * Same lookup as ExpressionItemCell_getImage_from_wsemoji, but it returns the raw
             * column-6 bytes so gifview can play them. The result is null when no row matches.
             */
            public byte[] ExpressionItemCell_getImage_from_wsemoji_byte(WsEmoji emoji) {

                byte[] buff = null;
                Log.w("ExpressionItemCell", "getImage_from_wsemoji");

                Cursor stmt = myApp.database.query("wsemoji",
                        null,
                        "emojiid=?",
                        new String[]{emoji.emojiid},
                        null,
                        null,
                        null,
                        null);

                while (stmt.moveToNext()) {
                    try {

                        // A null blob throws here before assignment, so buff keeps the value from
                        // any earlier row.
                        int column1 = stmt.getBlob(6).length;
                        buff = stmt.getBlob(6);
                    } catch (Exception e) {
                    }
                }
                if (stmt != null) {
                    stmt.close();
                }
                return buff;
            }


    // GridView cell delegate
    public void onEmotionItemLongClick(WsEmoji cellData, boolean isDelItem,View view) {
        // Items of type Other get no popup. Image types play local bytes in gifview, and if no row
        // exists gifview keeps its previous content. Face types show an asset bitmap in
        // mimageview. Favorite types switch to mimageview without loading a new image.
        if(cellData.emojitype !=ChatMacros.EmojiType.EmojiTypeOther){
            // The single | evaluates both comparisons, but on booleans it gives the same result as
            // ||.
            if((cellData.emojitype == ChatMacros.EmojiType.EmojiTypeImage) | (cellData.emojitype == ChatMacros.EmojiType.EmojiTypeImageWithTitle) )
            {
                gifview.setVisibility(View.VISIBLE);
                mimageview.setVisibility(View.GONE);

                byte[] buff = ExpressionItemCell_getImage_from_wsemoji_byte(cellData);
                if (buff != null) {
                    gifview.setMovieByteArray(buff);
                }
            } else {
                gifview.setVisibility(View.GONE);
                mimageview.setVisibility(View.VISIBLE);

                if (cellData.emojitype == ChatMacros.EmojiType.EmojiTypeFace) {
                    // Asset path built from the item name; for example a name of "smile" gives
                    // "Face/smile.png".
                    String emojiname = "Face/" + cellData.getName() + ".png";
                    FileInputStream asset_is = null;
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. On IOException the stack trace is printed and asset_is stays
                        // null.
                        asset_is = getAssets().openFd(emojiname).createInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Bitmap im = BitmapFactory.decodeStream(asset_is);
                    mimageview.setImageBitmap(im);
                }

                if (cellData.emojitype == ChatMacros.EmojiType.EmojiTypeFavorite) {
                }
            }

            // Window coordinates of the long-pressed cell, with x at index 0 and y at index 1.
            int [] outloc = new int[2];
            view.getLocationInWindow(outloc);

            // The popup is a 100dp square placed 170dp above the cell's top and aligned with its
            // left edge. If dip2px gives 340 for 170, a cell at y 500 gets topMargin 160. A cell
            // at y 200 would get -140, which is clamped to 0 below.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dip2px(this,100), DisplayUtils.dip2px(this,100));
            layoutParams.topMargin = outloc[1] - DisplayUtils.dip2px(this, 170);
            layoutParams.leftMargin = outloc[0] - DisplayUtils.dip2px(this, 0);
            if(layoutParams.topMargin<0){
                layoutParams.topMargin = 0;
            }

            if(layoutParams.leftMargin<0){
                layoutParams.leftMargin = 0;
            }

            // FrameLayout.LayoutParams are used, so popupll must sit inside a FrameLayout for the
            // margins to apply.
            popupll.setLayoutParams(layoutParams);
            popupll.setVisibility(View.VISIBLE);
        }
    }

    // GridView cell delegate
    public void OnEmotionItemPopViewGone(WsEmoji cellData, boolean isDelItem,View view){

        // Hides the preview popup whichever cell released it.
        popupll.setVisibility(View.GONE);


    }


            @Override
            public void onDestroy() {
                // Matches the registration in onCreate and runs before super.onDestroy, so no
                // later broadcast can touch this activity's views.
                android.support.v4.content.LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(UserEmojiGroupChanged);
                super.onDestroy();
            }
        }
