/*
 * Shows the current user's favorite emojis in a list, filled from the wsemojifavorite table of the
 * app database and filtered by myApp.UserID. onCreate fills the shared wsemojifavorites list
 * before handing that same list to the adapter. A local broadcast with action
 * "UserEmojiGroupChanged" reloads the list and refreshes the adapter. The adapter calls back into
 * this activity to decode each row's image and to forward delete taps to the main activity. The
 * receiver is registered in onCreate and removed in onDestroy.
 */
package org.renvomex.wenote.chat.expression.myfavoriteemoji;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.WsEmojiFavorite;

public class MyFavoriteEmojiActivity extends Activity {

    public Context mcontext;
    public App myApp;
    private CustomTitleBar titlebar;
    private ListView mListView;
    private KProgressHUD hud;
    /**
     * The same list instance is given to the adapter, so reloading it in place changes what the
     * ListView shows.
     */
    private List<WsEmojiFavorite> wsemojifavorites;
    private MyFavoriteEmojiAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite_emoji);

        mcontext = this;
        myApp = (App) getApplication();
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_favorite);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {

            }
        });
        mListView = (ListView) findViewById(R.id.PullRefresh_list_favorite);
        wsemojifavorites = new ArrayList<>();
        // Loading before the adapter is built means the first layout already has its rows.
        load_wsemojifavorite_data();
        adapter = new MyFavoriteEmojiAdapter(this, wsemojifavorites);
        // The adapter uses this back-reference to fetch images and forward delete taps, so it is
        // set before setAdapter and getView never sees it unset.
        adapter.myFavoriteEmojiActivity = this;
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });

        //注册广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(
                UserEmojiGroupChanged,
                new IntentFilter("UserEmojiGroupChanged")
        );
    }


    //消息通知，当表情变化的时候，更新显示
    private BroadcastReceiver UserEmojiGroupChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "message" extra is only logged, and any broadcast with this action reloads the
            // whole list.
            String message =  intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            // The reload clears and refills the list the adapter already holds, so updateListView
            // here mainly triggers notifyDataSetChanged.
            load_wsemojifavorite_data();
            adapter.updateListView(wsemojifavorites);
        }
    };



    /**
     * Clears the list, then adds one WsEmojiFavorite per wsemojifavorite row whose userid matches
     * myApp.UserID; no match leaves the list empty. Only userid, emojiid and type are filled, so
     * emojiname stays unset.
     */
    private void load_wsemojifavorite_data(){

        wsemojifavorites.clear();
        WsEmojiFavorite wsEmojiFavorite;
        //查询表情
        Cursor stmt = myApp.database.query("wsemojifavorite", null, "userid=?",
                new String[]{myApp.UserID}, null, null, null, null);
        while (stmt.moveToNext()){

            wsEmojiFavorite = new WsEmojiFavorite();
            wsEmojiFavorite.userid = myApp.UserID;
            // Columns are read by position (3 for emojiid, 5 for type), so these indexes depend on
            // the table's column order.
            wsEmojiFavorite.emojiid = stmt.getString(3);
            wsEmojiFavorite.type = stmt.getString(5);
            wsemojifavorites.add(wsEmojiFavorite);
        }
        if (stmt != null) {
            stmt.close();
        }

    }

    /**
     * The type picks the table and blob column: "11" reads column 9 of wsemojifavorite and "6"
     * reads column 6 of wsemoji, both matched on emojiid. Each matching row is decoded in turn, so
     * the last decodable non-empty blob wins. If there is none, null is returned and the adapter
     * shows a placeholder.
     */
    public Bitmap FavoriteCell_getImage_from_wsemojifavorite(WsEmojiFavorite wsEmojiFavorite){
        Log.w("expressionCell_getImage", "expressionCell_getImage_from_wsemojigroup");
        Bitmap image = null;
        //查询完整表情
        Cursor stmt = null;
        int clmnum = 0;
        //查询表情
        if (wsEmojiFavorite.type.equals("11")){
            stmt = myApp.database.query("wsemojifavorite", null, "emojiid=?",
                    new String[]{wsEmojiFavorite.emojiid}, null, null, null, null);
            clmnum = 9;
        }
        if (wsEmojiFavorite.type.equals("6")){
            stmt = myApp.database.query("wsemoji", null, "emojiid=?",
                    new String[]{wsEmojiFavorite.emojiid}, null, null, null, null);
            clmnum = 6;
        }
        while (stmt.moveToNext()){
            // Any exception from reading or decoding a row is swallowed, and image keeps its
            // previous value.
            try{
                int length = stmt.getBlob(clmnum).length;
                byte[] photo = stmt.getBlob(clmnum);
                if (length != 0 && photo != null) {
                    image = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                }
            }catch (Exception e){

            }
        }
        if (stmt != null) {
            stmt.close();
        }
        return image;

    }


    /**
     * Deletion is passed to the main activity. This screen reloads its list through the
     * UserEmojiGroupChanged receiver, not here.
     */
    public void delButtonDown(View v, WsEmojiFavorite wsEmojiFavorite){

        myApp.mainActivity.delete_WsEmojiFavorite(wsEmojiFavorite);

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy so it stops reloading into this
        // activity once it is torn down.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(UserEmojiGroupChanged);
        super.onDestroy();
    }

}
