/*
 * Shows the emoji groups saved for the current user. They are read from the local wsuseremojigroup
 * and wsemojigroup tables into useremojigroups and displayed through ExpressionAdapter_m. A
 * group's button calls delButtonDown, which posts a delete request and, on a YES reply, passes the
 * returned group id to the main activity. The list is reloaded only when a UserEmojiGroupChanged
 * local broadcast arrives. The footer button clears the emoji cache through the main activity,
 * tapping the last adapter row opens MyFavoriteEmojiActivity, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package org.renvomex.wenote.chat.expression.myexpression;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.emojiclass.ChatMacros;
import org.renvomex.wenote.chat.emojiclass.UserEmojiGroup;
import org.renvomex.wenote.chat.emojiclass.WsEmojiGroup;
import org.renvomex.wenote.chat.expression.myfavoriteemoji.MyFavoriteEmojiActivity;

public class MyExpressionActivity extends Activity {
    private CustomTitleBar titlebar;
    private ListView mListView;
    private ExpressionAdapter_m adapter;
    private List<WsEmojiGroup> useremojigroups;
    public App myApp;
    public Context mcontext;
    private KProgressHUD hud;
    /**
     * Set to true when a delete request is sent and back to false in whichever callback runs. This
     * class only writes it.
     */
    public boolean isdownloadingdata;

    private Button delethuancun_Button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_expression);
        mcontext = this;
        myApp = (App) getApplication();

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_setting);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                finish();
            }

            @Override
            public void onRightClickListener() {

            }
        });
        mListView = (ListView) findViewById(R.id.PullRefresh_list_setting);

        View footerView = LayoutInflater.from(this).inflate(R.layout.myexpression_footer, null);

        // The footer is added as not selectable, so taps on it never reach onItemClick. It sits
        // after the adapter's size+3 rows.
        mListView.addFooterView(footerView, null, false);

        delethuancun_Button = (Button) footerView.findViewById(R.id.delethuancun_Button);

        delethuancun_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w("删除缓存被点击了", "delethuancun_Button");

                // Clearing goes through myApp.mainActivity, and the button is then disabled so the
                // clear can run only once while this screen stays open.
                myApp.mainActivity.clear_EmojiCacheData();
                delethuancun_Button.setEnabled(false);
                delethuancun_Button.setBackgroundColor(-7500403);

            }
        });

        // The data is loaded before the adapter is built, and myExpressionActivity is set before
        // setAdapter, because the first getView calls back here for icons. The adapter keeps this
        // same list object.
        useremojigroups = new ArrayList<>();
        load_useremojigroup_data();
        adapter = new ExpressionAdapter_m(this, useremojigroups);
        adapter.myExpressionActivity = this;
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotothesubactivity(position);
            }
        });

        // The receiver reloads the list on each UserEmojiGroupChanged broadcast until onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(UserEmojiGroupChanged,
                new IntentFilter("UserEmojiGroupChanged"));
    }

    public void gotothesubactivity(int row) {
        Log.w("第" + row + "行表情","useremojigroups");

        // Adapter rows run from 0 to size+2, so size+2 is the last row (type 3), and taps on any
        // other row do nothing. For example, with 2 groups, row 4 opens the favourites screen.
        if (row == useremojigroups.size() + 2) {
            Intent i = new Intent();
            i.putExtra("userdata", "");
            i.setClass(MyExpressionActivity.this, MyFavoriteEmojiActivity.class);
            startActivity(i);
        }

    }

    private void load_useremojigroup_data() {
        // Clears the list in place instead of replacing it, since the adapter holds this same
        // object.
        useremojigroups.clear();

        String tablename = "wsuseremojigroup";
        String[] params1 = new String[]{myApp.UserID};
        Cursor cursor = myApp.database.query(tablename, null, "userid=?", params1, null, null, null, null);
        while (cursor.moveToNext()) {
            // Column 1 of each wsuseremojigroup row for this user is read as the group id.
            String groupid = cursor.getString(1);

            WsEmojiGroup emojigroup = new WsEmojiGroup();
            emojigroup.groupid = groupid;

            //读取表情组的名称
            String tbn = "wsemojigroup";
            String[] params = new String[]{groupid};
            Cursor cr = myApp.database.query(tbn, null, "groupid=?", params, null, null, null, null);

            // Each matching wsemojigroup row names the group and adds it, so a group id with no
            // such row is never added. Every loaded group is marked downloaded, which means its
            // button always offers delete.
            while (cr.moveToNext()) {
                String str = cr.getString(1);
                emojigroup.groupname = str;
                emojigroup.status = ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded;
                useremojigroups.add(emojigroup);
            }
            if (cr != null) {
                cr.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

    }

    ///对表情组的操作
    //获取useremojigroup的图片
    public Bitmap expressionCell_getImage_from_wsemojigroup(WsEmojiGroup wsEmojiGroup) {
        Bitmap image = null;
        String tablename = "wsemojigroup";
        String[] params = new String[]{wsEmojiGroup.groupid};
        Log.w("expressionCell_getImage", "expressionCell_getImage_from_wsemojigroup");
        Cursor cursor = myApp.database.query(tablename, null, "groupid=?", params, null, null, null, null);
        // Column 9 of each matching row is read as image bytes, and when several rows match, the
        // last one that decodes wins. Any exception while reading or decoding is swallowed and
        // leaves image unchanged. The result is null when no usable picture exists, and the
        // adapter then shows the placeholder.
        while (cursor.moveToNext()) {
            try {
                int i = 0;
                byte[] photo = null;
                i = cursor.getBlob(9).length;
                photo = cursor.getBlob(9);
                if ((i != 0) & (photo != null)) {
                    image = BitmapFactory.decodeByteArray(photo, 0, photo.length);

                }
            } catch (Exception e) {
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return image;
    }
    public void delButtonDown(View button, WsEmojiGroup emojigroup) {

        // Only downloaded groups start a delete request; any other status does nothing here.
        if (emojigroup.status == ChatMacros.EmojiGroupStatus.EmojiGroupStatusDownloaded) {
            Log.w("删除表情组", "删除表情组");
            delete_UserEmojiGroup(emojigroup);
        }
    }

    ///从服务器上删除useremojigroup
    public void delete_UserEmojiGroup(final WsEmojiGroup emojigroup) {
        Log.w("download_UserEmojiGroup", "download_UserEmojiGroup");

        // The back button is disabled and the progress HUD shown until a callback runs, and every
        // callback restores both.
        titlebar.mLeftImageView.setEnabled(false);
        isdownloadingdata = true;
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        AsyncHttpClient client = new AsyncHttpClient();
        // The server host comes from myApp.dbdir1, which is also sent as a parameter.
        String url = "http://" + myApp.dbdir1 + "/wenotes/deleteuseremojigroup.php";
        final RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("dbdir1", myApp.dbdir1);
        postparams.put("groupid", emojigroup.groupid);
        postparams.put("appversion", "1.0.1");

        Log.w("url", url);
        JsonHttpResponseHandler mJsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                isdownloadingdata = false;

                // The delete is forwarded only for status 200 with returnstatus YES. A missing key
                // throws JSONException and ends in the same network-error toast as other failures.
                if (statusCode == 200) {
                    try {
                        String returnstatus = response.getString("returnstatus");
                        if (returnstatus.equals("YES")) {
                            UserEmojiGroup useremojigroup = new UserEmojiGroup();
                            useremojigroup.userid = myApp.UserID;
                            String returngroupid;
                            // A literal "null" string for groupid becomes an empty string. The id
                            // passed to the main activity comes from the server's reply, not from
                            // emojigroup.groupid.
                            if (!response.getString("groupid").equals("null")) {
                                returngroupid = response.getString("groupid");
                            }else {
                                returngroupid = "";
                            }

                            useremojigroup.groupid = returngroupid;
                            myApp.mainActivity.delete_UserEmojiGroup(useremojigroup);
                        }else {
                            Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }
            // This overload runs when the error body parsed as a JSON object. It does the same
            // cleanup as the string overload below, so the HUD and back button are always
            // restored.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                isdownloadingdata = false;
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
            // This overload covers error bodies that are not JSON objects, with identical cleanup
            // and toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                titlebar.mLeftImageView.setEnabled(true);
                isdownloadingdata = false;
                Toast.makeText(mcontext, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        };
        client.post(url, postparams, mJsonHttpResponseHandler);
    }

    private BroadcastReceiver UserEmojiGroupChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.w("receiver", "Got message: " + message);
            // Reloads into the same list and then notifies the adapter. The intent's message is
            // only logged.
            load_useremojigroup_data();
            adapter.updateListView(useremojigroups);
        }

    };

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no later broadcast reloads this
        // activity's list once it is gone.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(UserEmojiGroupChanged);
        super.onDestroy();
    }

}
