/*
 * Shows the details of a link message (a preview row, title, subtitle, link, a paid switch and a
 * price) as rows of a pull-to-refresh list, with every value held in fields of the shared App
 * object so that other screens can change them. onCreate resets those App fields to defaults and
 * builds the rows, and onStart rebuilds them each time the screen becomes visible. If App holds a
 * new picture link, onStart also downloads it behind a progress HUD. Row taps go to
 * gotothesubactivity, which opens an editor screen or an action-sheet menu, and the menu's tag
 * string tells onItemClick which menu answered. A chosen picture, whether downloaded or picked
 * through EasyImage, is put into myApp.headicontemp before the clip screen opens.
 */
package org.renvomex.wenote.chat.chathttp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.renvomex.utils.JFActionSheetMenu;
import org.renvomex.wenote.App;
import org.renvomex.wenote.ConstantClassField;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.meinfo.headicon.ClipPictureHttpActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

public class ChatHttpActivity extends Activity implements JFActionSheetMenu.OnActionSheetItemClickListener{

    public Context mcontext;
    private CustomTitleBar titlebar;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * One map per list row: TagID, the layout id, and pairs of view id and view value that
     * ChatHttpAdapter reads. The list's order is also the row position used by gotothesubactivity.
     */
    ArrayList<HashMap<String, Object>> listItem;
    /**
     * Shared between download_chathttpheadicon and its asynchronous callbacks, which update and
     * dismiss it.
     */
    private KProgressHUD hud;
    /**
     * True only while display_meinfo_data is rebuilding the rows; it is set back to false once the
     * adapter is attached.
     */
    public boolean isgettingdata;
    public App myApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_http);
        mcontext=this;
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_detail);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // Disabling the back image before finish keeps a second quick tap from acting
                // while the activity closes.
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }
            @Override
            public void onRightClickListener() {
                //发送消息
                Log.w("发送","发送");

                Intent intent = new Intent();
                // The caller receives result code 21794 with an empty Intent, and that result is
                // its signal that the user tapped send.
                ChatHttpActivity.this.setResult(21794,intent);
                finish();
            }
        });
        //设置titlebar文字颜色
        titlebar.setRightTextColor(ConstantClassField.PNGreen);
        myApp = (App)getApplication();
        //刚进入时候先清空头像数据
        myApp.chathttpheadicon=null;
        myApp.is_chathttpheadicon_http_ValueChanged=false;
        //开始显示本地数据
        myApp.chathttptitle=getString(R.string.chathttptitle);
        myApp.chathttpsubtitle=getString(R.string.chathttpsubtitle);
        myApp.moreKB_http=getString(R.string.chathttplinkdefault);
        // Paid and price are stored as strings, and gotothesubactivity compares paid against the
        // exact values "0" and "1".
        myApp.chathttppiclinkpaid="0";
        myApp.chathttppiclinkprice="0";

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_http);
        listItem = new ArrayList<HashMap<String, Object>>();
        //滚动到底部时触发的动作
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        //点击ListView中的item时触发的动作
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
            // The click position is one higher than the index in listItem, so subtracting one
            // makes the row number equal that row's TagID (for example, position 2 becomes row 1,
            // the preview row).
            gotothesubactivity(arg2-1);
            }
        });

        // Rows built here are cleared and built again in onStart, which runs right after onCreate,
        // so on first launch the list is filled twice.
        display_meinfo_data();

        //初始化配置
        try {
            // Any exception from the EasyImage setup is swallowed, so a failed configuration does
            // not stop the screen from opening.
            EasyImage.configuration(this)
                    .setImagesFolderName("WeNotes")
                    .saveInAppExternalFilesDir()
                    .setCopyExistingPicturesToPublicLocation(true);
        } catch (Exception e) {}
    }
    /**
     * Builds a free-preview variant of the link by inserting "_free" before the last dot, then
     * opens a player screen for recognized audio or video extensions and a web screen for
     * everything else.
     */
    public void diaplay_http_msg(boolean is_free){
        // When the link has no dot, dotIndex is -1, so substring(0) makes the extension the whole
        // link and fileName is also the whole link.
        int dotIndex=myApp.moreKB_http.lastIndexOf(".");
        String extrn_name=myApp.moreKB_http.substring(dotIndex+1);
        String fileName =dotIndex<0 ? myApp.moreKB_http : myApp.moreKB_http.substring(0,dotIndex);
        // Worked example: "clip.mp4" gives extension "mp4", fileName "clip" and mUrl_free
        // "clip_free.mp4". A link "clip" with no dot gives "clip_free".
        String mUrl_free=dotIndex<0 ? fileName+"_free" : fileName+"_free"+"."+extrn_name;
        // The test is a plain substring search in two space-separated lists of patterns, one for
        // video and one for audio, joined with the non-short-circuit |, so both lists are always
        // searched. An extension matches if its text appears anywhere in either list.
        if("*.3g2 *.3gp *.3gp2 *.3gpp *.amv *.asf *.avi *.bik *.bin *.divx *.drc *.dv *.f4v *.flv *.gvi *.gxf *.iso *.m1v *.m2v *.m2t *.m2ts *.m4v *.mkv *.mov *.mp2 *.mp4 *.mp4v *.mpe *.mpeg *.mpeg1 *.mpeg2 *.mpeg4 *.mpg *.mpv2 *.mts *.mxf *.mxg *.nsv *.nuv *.ogg *.ogm *.ogv *.ps *.rec *.rm *.rmvb *.rpl *.thp *.tod *.ts *.tts *.txd *.vob *.vro *.webm *.wm *.wmv *.wtv *.xesc *.sdp".contains( extrn_name)|"*.3ga *.669 *.a52 *.acc *.ac3 *.adt *.adts *.aif *.aiff *.amr *.aob *.ape *.awb *.caf *.dts *.flac *.it *.kar *.m4a *.m4b *.m4p *.m5p *.mid *.mka *.mlp *.mod *.mpa *.mp1 *.mp2 *.mp3 *.mpc *.mpga *.mus *.oga *.ogg *.oma *.opus *.qcp *.ra *.rmi *.s3m *.sid *.spx *.thd *.tta *.voc *.vqf *.w64 *.wav *.wma *.wv *.xa *.xm".contains( extrn_name)){
            //格式为视频音频 PlayMediaActivity
            Intent intent = new Intent();
            intent.putExtra("mtitle", myApp.chathttptitle);
            // is_free true passes the full link unchanged, and false passes the "_free" variant.
            if(is_free){
                intent.putExtra("mUrl", myApp.moreKB_http);
            }else{
                intent.putExtra("mUrl", mUrl_free);
            }
            // Both branches send the same extras, mtitle and mUrl; only the target activity
            // differs.
            intent.setClass(this, PlayMediaActivity.class);
            startActivity(intent);
        }else{
            //其它     HttpActivity
            Intent intent = new Intent();
            intent.putExtra("mtitle", myApp.chathttptitle);
            if(is_free){
                intent.putExtra("mUrl", myApp.moreKB_http);
            }else{
                intent.putExtra("mUrl", mUrl_free);
            }
            intent.setClass(this, HttpActivity.class);
            startActivity(intent);
        }

    }
    /**
     * The row values match the TagID values set in display_meinfo_data. Rows 0, 2 and 6 are
     * dividers and row 7 is the switch, so no branch here handles them.
     */
    public void gotothesubactivity(int row){
        // A paid link first asks through the tag "3" menu whether to open the full or the free
        // version; an unpaid link opens the full link at once.
        if(row==1){
            //预览链接
            if(myApp.chathttppiclinkpaid.equals("1")){
                //需要付费
                showMenu(8,false,"3",null);
            }else{
                //免费可以直接看
                diaplay_http_msg(true);
            }

        }
        // Rows 3, 4 and 5 each open their own editor screen with an empty "userdata" extra. The
        // edited value comes back through App fields when onStart rebuilds the list.
        if(row==3){

            Intent intent = new Intent();
            intent.putExtra("userdata","");
            intent.setClass(this, Chat_TitleActivity.class);
            startActivity(intent);
        }
        if(row==4){

            Intent intent = new Intent();
            intent.putExtra("userdata","");
            intent.setClass(this, Chat_SubTitleActivity.class);
            startActivity(intent);
        }
        if(row==5){

            Intent intent = new Intent();
            intent.putExtra("userdata","");
            intent.setClass(this, Chat_HttpActivity.class);
            startActivity(intent);
        }
        // The price can only be edited after the link is marked paid ("1"); while paid is "0" a
        // notice dialog explains this instead.
        if(row==8){
            if(myApp.chathttppiclinkpaid.equals("0")){
                String title=getString(R.string.notice);
                String msg=getString(R.string.fufeilinkpricehint);
                displaymsg(title,msg);
            }else{
                Intent intent = new Intent();
                intent.putExtra("userdata","");
                intent.setClass(this, LinkPriceActivity.class);
                startActivity(intent);
            }

        }

    }
    /**
     * Strips only spaces, carriage returns and line feeds, which lets the row builder treat text
     * made only of those characters as not set. Tabs and other whitespace remain.
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
    /**
     * Appends nine rows to listItem and attaches a new adapter. It does not clear the list itself,
     * so callers must clear it first or the rows duplicate, as onStart does.
     */
    public void display_meinfo_data() {
        isgettingdata = true;
        //———————分隔块—————————
        HashMap<String, Object> map0 = new HashMap<String, Object>();
        // Divider rows carry a single space as their title value and have no subtitle or arrow
        // entries.
        map0.put("TagID", "0");
        map0.put("LayoutID", R.layout.meinfo_divider_item);
        map0.put("maintitle_View_ID", R.id.maintitle);
        map0.put("maintitle_View_value", " ");
        listItem.add(map0);

        //———————预览—————————
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("TagID", "1");
        map1.put("LayoutID", R.layout.http_header_item);

        map1.put("maintitle_View_ID", R.id.maintitle);
        map1.put("maintitle_View_value", getString(R.string.chathttppreview));

        // The preview row stores "headicon" under a subtitle key paired with an icon view id
        // rather than text, so the adapter handles this value differently from the other rows.
        map1.put("subtitle_View_ID", R.id.subItemIcon);
        map1.put("subtitle_View_value", "headicon");
        map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map1.put("ItemRightarrow_View_value", R.drawable.icon_right);
        listItem.add(map1);




        //———————分隔块—————————
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("TagID", "2");
        map2.put("LayoutID", R.layout.meinfo_divider_item);
        map2.put("maintitle_View_ID", R.id.maintitle);
        map2.put("maintitle_View_value", " ");
        listItem.add(map2);
        //———————标题—————————
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("TagID", "3");
        map3.put("LayoutID", R.layout.meinfo_value_item);

        map3.put("maintitle_View_ID", R.id.maintitle);
        map3.put("maintitle_View_value", getString(R.string.chathttptitle));

        map3.put("subtitle_View_ID", R.id.subtitle);


        // Null, empty or blank (after removeSpaceAndNewline) values show the not-set string
        // instead; the same rule applies to the subtitle and link rows.
        if (myApp.chathttptitle != null && removeSpaceAndNewline(myApp.chathttptitle).length() != 0) {

            map3.put("subtitle_View_value", myApp.chathttptitle);

        } else {
            map3.put("subtitle_View_value", getString(R.string.user_not_set));
        }


        map3.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map3.put("ItemRightarrow_View_value", R.drawable.icon_right);
        listItem.add(map3);
        //———————副标题—————————
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("TagID", "4");
        map4.put("LayoutID", R.layout.meinfo_value_item);


        map4.put("maintitle_View_ID", R.id.maintitle);
        map4.put("maintitle_View_value", getString(R.string.chathttpsubtitle));

        map4.put("subtitle_View_ID", R.id.subtitle);


        if (myApp.chathttpsubtitle != null && removeSpaceAndNewline(myApp.chathttpsubtitle).length() != 0) {

            map4.put("subtitle_View_value", myApp.chathttpsubtitle);


        } else {
            map4.put("subtitle_View_value", getString(R.string.user_not_set));
        }

        map4.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map4.put("ItemRightarrow_View_value", R.drawable.icon_right);

        listItem.add(map4);
        //———————链接————————
        HashMap<String, Object> map5 = new HashMap<String, Object>();
        map5.put("TagID", "5");
        map5.put("LayoutID", R.layout.meinfo_value_item);


        map5.put("maintitle_View_ID", R.id.maintitle);
        map5.put("maintitle_View_value", getString(R.string.moreKB_http));

        map5.put("subtitle_View_ID", R.id.subtitle);


        if (myApp.moreKB_http != null && removeSpaceAndNewline(myApp.moreKB_http).length() != 0) {

            map5.put("subtitle_View_value", myApp.moreKB_http);

        } else {
            map5.put("subtitle_View_value", getString(R.string.user_not_set));
        }

        map5.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map5.put("ItemRightarrow_View_value", R.drawable.icon_right);

        listItem.add(map5);
        //———————分隔块—————————
        HashMap<String, Object> map6 = new HashMap<String, Object>();
        map6.put("TagID", "6");
        map6.put("LayoutID", R.layout.meinfo_divider_item);
        map6.put("maintitle_View_ID", R.id.maintitle);
        map6.put("maintitle_View_value", " ");
        listItem.add(map6);
        //———————是否付费—————————
        HashMap<String, Object> map7 = new HashMap<String, Object>();
        map7.put("TagID", "7");
        map7.put("LayoutID", R.layout.linkpaid_switch_item);


        map7.put("maintitle_View_ID", R.id.maintitle);
        map7.put("maintitle_View_value", getString(R.string.chathttppiclinkpaid));

        map7.put("subtitle_View_ID", R.id.subtitle);


            map7.put("subtitle_View_value", " ");



        map7.put("ItemSwitch_View_ID", R.id.ItemSwitch);
        // The switch state is the raw paid string, "0" or "1", taken straight from App.
        map7.put("ItemSwitch_View_value", myApp.chathttppiclinkpaid);



        listItem.add(map7);
        //———————价格————————
        HashMap<String, Object> map8 = new HashMap<String, Object>();
        map8.put("TagID", "8");
        map8.put("LayoutID", R.layout.linkprice_value_item);


        map8.put("maintitle_View_ID", R.id.maintitle);
        map8.put("maintitle_View_value", getString(R.string.chathttppiclinkprice));

        map8.put("subtitle_View_ID", R.id.subtitle);


            // The price is shown as App's price string followed by a space and a unit string; it
            // is not formatted as a number.
            map8.put("subtitle_View_value", myApp.chathttppiclinkprice+" "+getString(R.string.vip1yuan));


        map8.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map8.put("ItemRightarrow_View_value", R.drawable.icon_right);

        listItem.add(map8);


        // The adapter also gets the App and this activity, so rows can call back into it;
        // setHttpHeadIcon is public for such a caller.
        ChatHttpAdapter listItemAdapter = new ChatHttpAdapter(this, listItem);
        listItemAdapter.myApp = (App) getApplication();
        listItemAdapter.mChatHttpActivity=this;

        mPullRefreshListView.setAdapter(listItemAdapter);
        isgettingdata = false;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Clearing before rebuilding keeps display_meinfo_data from appending a second copy of
        // every row. The rebuild also shows values edited in child screens.
        listItem.clear();
        display_meinfo_data();

        boolean is_chathttpheadicon_http_ValueChanged = myApp.is_chathttpheadicon_http_ValueChanged;
        // The download runs only when App holds a link and its changed flag is set. The flag is
        // cleared right after the request starts, so returning to this screen does not download
        // the same link again.
        if (myApp.chathttpheadicon_http != null & is_chathttpheadicon_http_ValueChanged) {
            //下载网络图片

            download_chathttpheadicon();
            myApp.is_chathttpheadicon_http_ValueChanged = false;

        }

    }
    /**
     * Fetches myApp.chathttpheadicon_http asynchronously. The HUD shows percent progress, and
     * success or failure is handled in the response callbacks.
     */
    public void download_chathttpheadicon() {

        // The max progress of 100 matches the percentage computed in onProgress.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setMaxProgress(100)
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = myApp.chathttpheadicon_http;
        try {
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    hud.dismiss();
                    myApp.is_chathttpheadicon_http_ValueChanged = false;
                    Bitmap bitMap;
                    BitmapFactory bitmapFactory;
                    bitmapFactory = new BitmapFactory();
                    // The response bytes are decoded into a Bitmap as a whole, without any size
                    // reduction.
                    bitMap = bitmapFactory.decodeByteArray(response, 0, response.length);
                    //显示头像
                    myApp.headicontemp.setImageBitmap(bitMap);

                    display_clipview();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    hud.dismiss();
                    myApp.is_chathttpheadicon_http_ValueChanged = false;
                    // The failed link is cleared, so a later onStart will not try it again until a
                    // new link and flag are set.
                    myApp.chathttpheadicon_http = null;
                    String title = getString(R.string.notice);
                    String msg = getString(R.string.chathttppiclinkfailed);
                    displaymsg(title, msg);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    // Converts bytes to a whole percent, truncated: for example, 512 of 2048 bytes
                    // gives 25.0, so the HUD shows 25.
                    double count = (bytesWritten * 1.0 / totalSize * 100);
                    int progress = (int) count;
                    hud.setProgress(progress);
                    Log.e("下载 Progress>>>>>", bytesWritten + " / " + totalSize);
                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                    super.onRetry(retryNo);
                }
            });
        } catch (Exception e) {
         // Handles exceptions thrown while the request is being set up, which the asynchronous
         // failure callback would not report.
         hud.dismiss();
            String title = getString(R.string.notice);
            String msg = getString(R.string.chathttppiclinkfailed);
            displaymsg(title, msg);
        }

    }
    /**
     * Shows a two-line notice with one confirm button whose listener does nothing, so tapping it
     * only closes the dialog.
     */
    public void displaymsg(String title,String message){
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle(title).
                setMessage(message).
                setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).

                create();
        alertDialog.show();
    }
    /**
     * Opens the picture-source menu (tag "2"), whose choice is handled in onItemClick.
     */
    public void setHttpHeadIcon(){
        showMenu(8,false,"2",null);
    }
    /**
     * Builds and shows an action sheet. The tag is stored on the menu so that onItemClick and
     * onCanceClick can tell the picture-source menu ("2") from the paid-link menu ("3").
     */
    public void showMenu(int style,boolean isCuston,String tag,Object obj){
        JFActionSheetMenu menu = new JFActionSheetMenu(this,style);
        //设置自定义,只有当Style为Custon时才生效
        menu.setUseCustonStyle(isCuston);
        //设置标题栏背景颜色，只有当Style为Sheet时才生效
        menu.setTitleBg(R.drawable.as_other_bt_bg);
        //设置Item背景颜色

        menu.setItemBg(R.drawable.btn_style_one_normal);
        //设置Cancel背景颜色,只有当Style为Sheet时才生效
        menu.setCancelBg(R.drawable.as_cancel_bt_bg);
        //设置Item字体颜色
        menu.setItemsTextClolor(ConstantClassField.PNGreen);
        if(isCuston){
            menu.setItemsTextClolor(ConstantClassField.PNGreen);
        }
        //设置cancel字体颜色
        menu.setCancelButtonTextAndColor(getString(R.string.cancel), ConstantClassField.PNBlue);
        //设置标题字体,只有当Style为Sheet时才生效
        if(style>=0){
            // Titles are set only when style is non-negative; both callers in this class pass 8.
            if(tag.equals("2")){
                menu.setTitleButtonTextAndColor(getString(R.string.chathttpchoosesource), ConstantClassField.PNButtonGrey);

            }if(tag.equals("3")){

                // The paid-link title inserts the current price string into a format resource with
                // String.format.
                menu.setTitleButtonTextAndColor(String.format(getString(R.string.mn_pricelink),myApp.chathttppiclinkprice),Color.GRAY);
            }

        }
        // Item order matters, because onItemClick acts on the position: for tag "2", 0 is camera
        // or album and 1 is a web picture; for tag "3", 0 is the full link and 1 is the free
        // preview.
        if(tag.equals("2")){
            menu.addItems(getString(R.string.chathttpcameraalbum), getString(R.string.chathttppic));

        }
        if(tag.equals("3")){
            menu.addItems(getString(R.string.mn_paidlink), getString(R.string.mn_freelink));

        }
        // This activity is the listener, so every choice and cancel comes back to onItemClick and
        // onCanceClick.
        menu.setItemClickListener(this);
        menu.setCancelableOnTouchMenuOutside(true);
        menu.tag=tag;
        menu.showMenu();
    }
    @Override
    public void onItemClick(JFActionSheetMenu menu, View v, int itemPosition) {
        if(menu.tag.equals("2")){
            Log.w("确定","="+itemPosition);
            // The EasyImage chooser returns through onActivityResult, where the picked file is
            // handled.
            if (itemPosition == 0) {
                EasyImage.openChooser(this, getString(R.string.Pick_source), true);

            }

            if (itemPosition == 1) {
                //网络图片
                httppic();
            }
        }if(menu.tag.equals("3")){
            Log.w("作者的视频","作者的视频");
            Log.w("确定","="+itemPosition);
            // Position 0 opens the full link, and position 1 opens the "_free" variant built by
            // diaplay_http_msg.
            if (itemPosition == 0) {
                Log.w("付费内容","付费内容");
                diaplay_http_msg(true);
            }

            if (itemPosition ==1) {
                Log.w("免费试看","免费试看");
                diaplay_http_msg(false);
            }

        }
    }

    @Override
    public void onCanceClick(JFActionSheetMenu menu, View v) {
        // Cancelling either menu only writes a log line.
        if(menu.tag.equals("2")){
            Log.w("取消","取消");

        }if(menu.tag.equals("3")){
            Log.w("作者的视频取消","作者的视频取消");
        }
    }
    /**
     * Opens the screen for entering a web picture link. When this activity starts again, onStart
     * downloads the picture if App then holds a link and the changed flag.
     */
    public void httppic(){

        Intent intent = new Intent();
        intent.putExtra("userdata","");
        intent.setClass(this, Chat_HeadIconHttpActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // EasyImage interprets the result and calls exactly one of the callbacks below.
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {

            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
                System.out.println("头像文件error");
            }

            @Override
            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
                System.out.println(imageFile.toString() + "头像文件");
                // The file is decoded at full size into the shared headicontemp view, after which
                // the clip screen opens.
                Bitmap bm = BitmapFactory.decodeFile(imageFile.toString());
                myApp.headicontemp.setImageBitmap(bm);
                display_clipview();
            }

            @Override
            public void onCanceled(EasyImage.ImageSource source) {
                System.out.println("头像文件Cancel");
                if (source == EasyImage.ImageSource.CAMERA) {
                    // A camera capture that was cancelled can leave a photo file behind; it is
                    // deleted here when EasyImage still reports one.
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ChatHttpActivity.this);
                    if (photoFile != null) photoFile.delete();
                }
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Clean up after ourselves
        EasyImage.clearConfiguration(this);

        // The EasyImage configuration set in onCreate is cleared before the activity is torn down.
        super.onDestroy();
    }
    /**
     * Opens the clip screen with an empty "userdata" extra. Both callers fill myApp.headicontemp
     * before calling.
     */
    public void display_clipview(){
        Intent intent = new Intent();
        intent.putExtra("userdata","");
        intent.setClass(this, ClipPictureHttpActivity.class);
        startActivity(intent);
    }
}
