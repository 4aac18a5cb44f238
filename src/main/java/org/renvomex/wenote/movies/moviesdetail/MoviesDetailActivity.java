/*
 * Shows the details of the movie held in myApp.wsMovies (banner, title, score, type, description
 * and VIP tag) and decides whether its play button opens the player or shows a VIP warning.
 * MoviesDetail_play_movie plays an https filename directly; any other filename is first sent to
 * the server, which answers with the path that playVideo hands to PlayMediaActivity. The activity
 * also hosts an emoji grid whose adapter calls back here to read thumbnails from the wsemoji
 * table, to fetch missing ones from the server, and to show or hide a long-press preview popup. It
 * relies on shared state in myApp: wsMovies, viplevel, dbdir1, database, moviesActivity and
 * mainActivity.
 */
package org.renvomex.wenote.movies.moviesdetail;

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
import org.renvomex.wenote.chat.expression.expressiondetail.DetailGridView;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;
import org.renvomex.wenote.movies.DonateMovActivity;
import org.renvomex.wenote.movies.WsMovies;

public class MoviesDetailActivity extends Activity {

    /**
     * Created in onCreate after the header is filled; it receives this activity as its callback
     * target.
     */
    private MoviesDetailAdapter adapter;
    public Context mcontext;
    /**
     * Starts empty and is passed by reference to the adapter, so the grid shows whatever this list
     * holds.
     */
    private List<WsEmoji> emojis;
    private CustomTitleBar titlebar;
    /**
     * Grid of emoji cells backed by adapter; each cell long-presses into the popupll preview.
     */
    public DetailGridView detailGridView;

    /**
     * Only initialised in onCreate; nothing shown here reads or changes it afterwards.
     */
    public boolean _loadingMore;
    /**
     * returnnum starts at 20 and is overwritten with the array length of the last successful emoji
     * download.
     */
    public int pageno,returnnum;
    /**
     * Set true when an emoji download starts; only the success callback sets it back to false.
     */
    public boolean isdownloadingdata;

    /**
     * Preview container placed over a long-pressed cell by onEmotionItemLongClick and hidden again
     * on touch up or cancel.
     */
    private LinearLayout popupll;
    private ImageView mimageview;
    /**
     * gifview shows Image and ImageWithTitle emojis from raw bytes; mimageview shows the other
     * kinds as bitmaps; only one is visible at a time.
     */
    private GifView gifview;

    /**
     * Application object that carries the selected movie, the user's VIP level, the server host
     * and the database.
     */
    public App myApp;

    /**
     * Spinner shown while the movie path is requested; kept as a field so the response callbacks
     * can dismiss it.
     */
    private KProgressHUD hud;
    //点击下载的控件
    public TextView downloadButton ;
    /**
     * Shown only for movies whose viplevel is "0", the free ones.
     */
    private Button donate_Button;

    public ImageView bannerimage;
    /**
     * Header views that setGroup fills from the current WsMovies.
     */
    public TextView maintitle,viplevel,movietype,moviescore,subtitle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies_detail);

        // Paging defaults: first page, not loading, 20 items expected per response.
        pageno=1;
        _loadingMore = false;
        returnnum = 20;
        emojis = new ArrayList<WsEmoji>();

        myApp = (App)getApplication();
        mcontext = this;

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
        // Left button closes the screen; the right button has no action.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {}
        });

        popupll = (LinearLayout) findViewById(R.id.popupll);
        gifview = (GifView) findViewById(R.id.gifview);
        mimageview = (ImageView) findViewById(R.id.mimageview);

        //顶部的横幅图片
        bannerimage = (ImageView) findViewById(R.id.bannerimage);
        maintitle = (TextView) findViewById(R.id.maintitle);
        moviescore= (TextView) findViewById(R.id.moviescore);
        viplevel = (TextView) findViewById(R.id.viplevel);
        movietype = (TextView) findViewById(R.id.movietype);
        subtitle = (TextView) findViewById(R.id.subtitle);
        downloadButton = (TextView) findViewById(R.id.downloadButton);

        donate_Button = (Button) findViewById(R.id.donate_Button);
        // viplevel "0" marks a free movie, so donating is offered only there; paid movies hide the
        // button without reserving space.
        if(myApp.wsMovies.viplevel.equals("0") ){ //免费
            donate_Button.setVisibility(View.VISIBLE);
        }else{ //收费
            donate_Button.setVisibility(View.GONE);
        }
        donate_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("赞赏","赞赏");
                donate();
            }
        });

        //显示表情列表的控件
        detailGridView = (DetailGridView)this.findViewById(R.id.detailGridView);

        // myApp.wsMovies must already be set by the caller, or this and the viplevel check above
        // fail.
        setGroup(myApp.wsMovies);
        load_emoji_data("");

        // moviesDetailActivity must be assigned before the grid lays out, because every cell bind
        // calls back into this activity.
        adapter = new MoviesDetailAdapter(this, emojis);
        adapter.moviesDetailActivity=this;
        detailGridView.setAdapter(adapter);




    }

    /**
     * Opens DonateMovActivity with an empty "userdata" extra.
     */
    private void donate(){
        Intent subintent = new Intent();
        subintent.putExtra("userdata", "");
        subintent.setClass(this, DonateMovActivity.class);
        startActivity(subintent);
    }


    //显示电影详情顶部的名字和图片
    private void setGroup(WsMovies wsemojigroup){

        // Tries the cached banner first; on a miss the movies screen loads it asynchronously
        // straight into bannerimage.
        Bitmap mybmp = null;
        mybmp  = myApp.moviesActivity.expressionBannerPublicCell_getImage_from_wsemojigroup(wsemojigroup);
        if (mybmp !=null){
            bannerimage.setImageBitmap(mybmp);
        }else{
            myApp.moviesActivity.expressionBannerPublicCell_getImage_from_server(wsemojigroup,bannerimage);
        }


        //设置显示标题和scorce
        maintitle.setText(wsemojigroup.moviename);
        moviescore.setText(wsemojigroup.moviescore);

        movietype.setText(wsemojigroup.movietype);
        subtitle.setText(wsemojigroup.moviedetailInfo);

        // Same "0" rule as the donate button: free movies show no tag, any other value shows
        // "VIP".
        if(wsemojigroup.viplevel.equals("0") ){ //免费
            viplevel.setText("");
        }else{ //收费
            viplevel.setText("VIP");
        }



        // The play button is restyled on every setGroup call, with the label taken from
        // R.string.movieplay.
        downloadButton.setText(getString(R.string.movieplay));
        downloadButton.setBackgroundResource(R.drawable.text_border_download);
        downloadButton.setTextColor(Color.parseColor("#49c700"));

        // Reads myApp.wsMovies at click time rather than the wsemojigroup argument, so the current
        // selection is what plays.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("播放视频：",myApp.wsMovies.filename);

                // A free movie always plays; a paid movie plays only when the user's own viplevel
                // is not "0".
                if(myApp.wsMovies.viplevel.equals("0") ){ //免费
                    Log.w("免费","免费");
                    MoviesDetail_play_movie(myApp.wsMovies);
                }else{ //收费
                    Log.w("收费","收费");

                    //判断myApp.viplevel.equals("0")

                    if(myApp.viplevel.equals("0") ){
                        warn_update_vip();
                    }else{ //VIP
                        Log.w("VIP","VIP");
                        MoviesDetail_play_movie(myApp.wsMovies);
                    }

                }


            }
        });

    }

    /**
     * Shows the upgrade-to-VIP notice in a dialog with a single OK button.
     */
    public void warn_update_vip(){
        Log.w("提示升级VIP","提示升级VIP");
        String msg = "";
        msg = getString(R.string.movievip);
        String title = getString(R.string.notice);

        displaymsg(title,msg);

    }

    /**
     * PlayMediaActivity reads the title from "mtitle" and the address from "mUrl".
     */
    public void playVideo(String movieurl,String moviename){
        Intent subintent = new Intent();
        subintent.putExtra("mtitle", moviename);
        subintent.putExtra("mUrl", movieurl);
        subintent.setClass(this, PlayMediaActivity.class);
        startActivity(subintent);
    }

    /**
     * Picks the source by filename prefix; the server round trip runs only for non-https names.
     */
    public void MoviesDetail_play_movie(final WsMovies mwsfile){
        Log.w("播放电影","播放电影");
        if( mwsfile.filename.startsWith("https")  ){
            Log.w("https","filename 包含 https");
            playVideo(mwsfile.filename,mwsfile.moviename);
        }else{
            Log.w("https", "filename 不包含 https");
            // The spinner can be dismissed by the user; the callbacks below still dismiss it when
            // the response arrives.
            hud = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setLabel(getString(R.string.Please_Waiting))
                    .setCancellable(true);
            hud.show();


            AsyncHttpClient client = new AsyncHttpClient();
            // The endpoint host is myApp.dbdir1, which is also posted as a parameter.
            final String url = "http://"+myApp.dbdir1+"/wenotes/downloadmoviespath.php";
            RequestParams postparams = new RequestParams();
            postparams.put("dbdir1", myApp.dbdir1);
            postparams.put("movieid", mwsfile.movieid);
            postparams.put("filename", mwsfile.filename);
            postparams.put("moviename", mwsfile.moviename);
            postparams.put("appversion", "1.0.1");
            Log.w("url", url);
            JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Dismissed before any branch so every outcome, including parse errors, closes
                    // the spinner.
                    hud.dismiss();
                    if (statusCode == 200) {
                        try {
                            // A missing key makes getString throw, which the catch turns into the
                            // same network-error dialog as any other non-YES answer.
                            if (response.getString("returnstatus").equals("YES")) {//返回YES
                                String moviepath = response.getString("moviepath");
                                String moviename = response.getString("moviename");

                                Log.w("moviepath=",moviepath);
                                Log.w("moviename=",moviename);
                                // Plays the server's moviepath and moviename, not the values that
                                // were posted.
                                playVideo(moviepath,moviename);
                            }else{
                                String title =getString(R.string.notice);
                                String msg =getString(R.string.networkerror);
                                displaymsg(title,msg);
                            }
                        } catch (JSONException e) {
                            String title = getString(R.string.notice);
                            String msg =getString(R.string.networkerror);
                            displaymsg(title,msg);
                        }
                    }else{ //错误不是200
                        String title =getString(R.string.notice);
                        String msg =getString(R.string.networkerror);
                        displaymsg(title,msg);
                    }
                }

                // The two onFailure overloads cover a JSON error body and a non-JSON one; both
                // close the spinner and show the network-error dialog.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    hud.dismiss();
                    String title =getString(R.string.notice);
                    String msg =getString(R.string.networkerror);
                    displaymsg(title,msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                    hud.dismiss();
                    String title =getString(R.string.notice);
                    String msg =getString(R.string.networkerror);
                    displaymsg(title,msg);
                }
            };
            //post 数据
            client.post(url, postparams, jsonHttpResponseHandler);
        }
    }

    /**
     * The OK listener is empty; the AlertDialog closes itself when its button is pressed.
     */
    public void displaymsg(String title,String message){
        Dialog mdialog = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(message).setPositiveButton( getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        mdialog.show();


    }


    /**
     * The body is empty, so calling it with any search term leaves emojis unchanged.
     */
    public void load_emoji_data(String searchterm){
    }

    /**
     * Decodes the image stored for this emoji's emojiid and returns null when there is no row, the
     * blob is empty or reading fails.
     */
    public Bitmap ExpressionItemCell_getImage_from_wsemoji(WsEmoji mwsemoji){
        Bitmap bitmap = null;
        Log.w("ExpressionItemCell","getImage_from_wsemoji");

        // Every column is selected; the image is read by position, so the table's column order
        // matters.
        Cursor stmt = myApp.database.query("wsemoji", null, "emojiid=?", new String[]{mwsemoji.emojiid}, null,null,null ,null);
        // If several rows share the emojiid, the bitmap from the last readable row wins.
        while(stmt.moveToNext()) {
            try {
                // Column index 6 is the seventh column; any exception while reading it is
                // swallowed and bitmap keeps its earlier value.
                int size = stmt.getBlob(6).length;//获取到图片
                byte[] photo = stmt.getBlob(6);//获取到图片

                if( (size!=0) && (photo!=null) ){
                    bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                }

            } catch (Exception e) {

            }
        }
        // query returns a cursor that moveToNext has already used, so the null check cannot skip a
        // close that is needed.
        if (stmt != null) {
            stmt.close();
        }


        return bitmap;
    }

    /**
     * Always returns null; the downloaded image is painted into myview later by the response
     * callback.
     */
    public Bitmap ExpressionItemCell_getImage_from_server(WsEmoji mwsemoji,View myview){
        //从服务器下载图片
        download_image_from_servr(mwsemoji,myview,"ExpressionItemCell");

        return null;
    }

    /**
     * Requests one emoji by id, paints its small icon into the given cell and saves it to the
     * local database.
     */
    public void download_image_from_servr(WsEmoji myEmoji, final View myview, final String mytype){

        isdownloadingdata = true;
        // The back button stays disabled until a response or failure arrives.
        titlebar.mLeftImageView.setEnabled(false);

        AsyncHttpClient client = new AsyncHttpClient();
        final String url = "http://"+myApp.dbdir1+"/wenotes/downloadmoji.php";
        // Copies into finals so the anonymous handler can read them after this method returns.
        final WsEmoji mEmoji = myEmoji;
        final View mview = myview;
        final String mtype = mytype;

        RequestParams postparams = new RequestParams();
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("emojiid", mEmoji.emojiid);
        postparams.put("appversion", "1.0.1");

        Log.w("url", url);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Re-enabled first so the back button works again even if parsing below fails.
                titlebar.mLeftImageView.setEnabled(true);
                isdownloadingdata = false;
                try {
                    if (statusCode == 200) {
                        if (response.getString("returnstatus").equals("YES")) {//返回YES
                            JSONArray arr_wsemojis = null;
                            try {
                                arr_wsemojis = response.getJSONArray("arr_wsemojis");
                            }catch (Exception e){
                            }

                            // A missing "arr_wsemojis" leaves the array null and nothing is parsed
                            // or saved.
                            if(arr_wsemojis!=null){
                                returnnum = arr_wsemojis.length();
                                //只处理返回的第一个表情
                                int i = 0;
                                // Only index 0 is used even when the server returns several
                                // emojis; returnnum still records the full count.
                                if(i<arr_wsemojis.length()){
                                    JSONObject dic = arr_wsemojis.getJSONObject(i);
                                    WsEmoji emoji = new WsEmoji(null);

                                    //从网下载的数据转换成对应的类的函数
                                    //wsej_emojiid
                                    if(!dic.getString("wsej_emojiid").equals("null")){
                                        emoji.emojiid = dic.getString("wsej_emojiid");
                                    }else{
                                        emoji.emojiid  = "";
                                    }

                                    //wsej_emojiname
                                    if(!dic.getString("wsej_emojiname").equals("null")){
                                        emoji.emojiname = dic.getString("wsej_emojiname");
                                    }else{
                                        emoji.emojiname  = "";
                                    }

                                    //wsej_type
                                    if(!dic.getString("wsej_type").equals("null")){
                                        emoji.type = dic.getString("wsej_type");
                                    }else{
                                        emoji.type  = "";
                                    }

                                    //wsej_builddate
                                    if(!dic.getString("wsej_builddate").equals("null")){
                                        emoji.builddate = dic.getString("wsej_builddate");
                                    }else{
                                        emoji.builddate  = "";
                                    }

                                    //wsej_orderid
                                    if(!dic.getString("wsej_orderid").equals("null")){
                                        String wsejg_orderid = dic.getString("wsej_orderid");
                                        // A non-numeric orderid makes parseInt throw
                                        // NumberFormatException, which the JSONException catch
                                        // below does not handle.
                                        emoji.orderid = Integer.parseInt(wsejg_orderid);
                                    }else{
                                        emoji.orderid  = 0;
                                    }

                                    //wsej_emojiicon
                                    if(!dic.getString("wsej_emojiicon").equals("null")){
                                        // Icons arrive Base64-encoded and are stored as raw bytes.
                                        emoji.emojiicon = Base64.decode(dic.getString("wsej_emojiicon"), Base64.DEFAULT);
                                    }else{
                                        emoji.emojiicon  = null;
                                    }


                                    //wsej_emojiiconsmall
                                    if(!dic.getString("wsej_emojiiconsmall").equals("null")){
                                        emoji.emojiiconsmall = Base64.decode(dic.getString("wsej_emojiiconsmall"), Base64.DEFAULT);
                                    }else{
                                        emoji.emojiiconsmall  = null;
                                    }

                                    //wsej_picsize
                                    if(!dic.getString("wsej_picsize").equals("null")){
                                        emoji.picsize = dic.getString("wsej_picsize");
                                    }else{
                                        emoji.picsize  = "";
                                    }

                                    //wsej_picsizesmall
                                    if(!dic.getString("wsej_picsizesmall").equals("null")){
                                        emoji.picsizesmall = dic.getString("wsej_picsizesmall");
                                    }else{
                                        emoji.picsizesmall  = "";
                                    }

                                    //wsej_bak0
                                    if(!dic.getString("wsej_bak0").equals("null")){
                                        emoji.bak0 = dic.getString("wsej_bak0");
                                    }else{
                                        emoji.bak0  = "";
                                    }

                                    //wsej_bak1
                                    if(!dic.getString("wsej_bak1").equals("null")){
                                        emoji.bak1 = dic.getString("wsej_bak1");
                                    }else{
                                        emoji.bak1  = "";
                                    }

                                    // Overrides whatever wsej_type held, so every downloaded emoji
                                    // is saved with type "4".
                                    emoji.type = "4";

                                    //处理显示图片到列表
                                    if (mtype.equals("ExpressionItemCell")){
                                        if(emoji.emojiiconsmall!=null){
                                            // The view passed in is the grid cell, so the icon is
                                            // located inside it by id.
                                            RoundCornerImageView mainItemIcon =(RoundCornerImageView)mview.findViewById(R.id.mainItemIcon);
                                            mainItemIcon.setImageBitmap(BitmapFactory.decodeByteArray(emoji.emojiiconsmall, 0,emoji.emojiiconsmall.length));
                                        }
                                    }

                                    //保存表情到 Db 的到 wsemoji 中
                                    myApp.mainActivity.save_WsEmoji(
                                            emoji );
                                }
                            }
                        } else{
                            // Any returnstatus other than YES shows a short toast; a non-200
                            // status is ignored silently.
                            Toast.makeText(mcontext, getString(R.string.networkerror),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {}
            }

            // Both failure overloads re-enable back navigation but leave isdownloadingdata true.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                titlebar.mLeftImageView.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                titlebar.mLeftImageView.setEnabled(true);
            }

        };
        //post 数据
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Same lookup as the Bitmap variant but returns the raw blob of the last readable row; a
     * zero-length blob is returned as is rather than mapped to null.
     */
    public byte[] ExpressionItemCell_getImage_from_wsemoji_byte(WsEmoji mwsemoji){
        byte[] photo = null;
        Log.w("ExpressionItemCell","getImage_from_wsemoji");

        Cursor stmt = myApp.database.query("wsemoji", null, "emojiid=?", new String[]{mwsemoji.emojiid}, null,null,null ,null);
        while(stmt.moveToNext()) {
            try {
                int size = stmt.getBlob(6).length;//获取到图片
                photo = stmt.getBlob(6);//获取到图片

            } catch (Exception e) {

            }
        }
        if (stmt != null) {
            stmt.close();
        }

        return photo;
    }





    /**
     * EmojiTypeOther gets no preview; other kinds fill gifview or mimageview and then place
     * popupll above the pressed cell.
     */
    public void onEmotionItemLongClick(WsEmoji emotion,boolean isDelItem,View v){
        if( (emotion.emojitype!= ChatMacros.EmojiType.EmojiTypeOther) ) {
            if(  ( (emotion.emojitype== ChatMacros.EmojiType.EmojiTypeImage)
                    | (emotion.emojitype== ChatMacros.EmojiType.EmojiTypeImageWithTitle) )   ){

                gifview.setVisibility(View.VISIBLE);
                mimageview.setVisibility(View.GONE);
                // Loads the raw bytes from the database so gifview can play them; with no row the
                // gifview keeps its previous content.
                byte[] buffer = ExpressionItemCell_getImage_from_wsemoji_byte(emotion);
                if (buffer!=null){
                    gifview.setMovieByteArray( buffer );
                }
            }else{
                gifview.setVisibility(View.GONE);
                mimageview.setVisibility(View.VISIBLE);

                if(emotion.emojitype== ChatMacros.EmojiType.EmojiTypeFace){
                    //自定义表情字符
                    String value = "Face/" + emotion.getName() + ".png";
                    FileInputStream fis = null;
                    try {
                        fis = getAssets().openFd(value).createInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //获取图片并显示
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    mimageview.setImageBitmap(bitmap);
                }
                if(emotion.emojitype==ChatMacros.EmojiType.EmojiTypeFavorite){
                }

            }


            // Window coordinates of the pressed cell: loc[0] is x and loc[1] is y, in pixels.
            int loc[] = new int[2];
            v.getLocationInWindow(loc);
            // The popup is a 100 by 100 dp box placed with FrameLayout margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( DisplayUtils.dip2px(this,100) ,
                   DisplayUtils.dip2px(this,100) );

            // Lifts the popup 170 dp above the cell's top; for example, if that is 340 px and the
            // cell is at y=300, the margin would be -40 and is clamped to 0 below.
            params.topMargin = loc[1] - DisplayUtils.dip2px(this,170);
            params.leftMargin = loc[0] - DisplayUtils.dip2px(this,0);

            if (params.topMargin<0){
                params.topMargin=0;
            }
            if (params.leftMargin<0){
                params.leftMargin=0;
            }


            // New params replace the previous ones, so each long press repositions the popup from
            // scratch.
            popupll.setLayoutParams(params);
            popupll.setVisibility(View.VISIBLE);

        }

    }
    /**
     * All three parameters are ignored; the adapter passes null for the emoji.
     */
    public void OnEmotionItemPopViewGone(WsEmoji emotion,boolean isDelItem,View anchor) {

        popupll.setVisibility(View.GONE);

    }



    @Override
    public void onDestroy(){
        super.onDestroy();
    }
}
