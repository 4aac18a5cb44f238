/*
 * Shows the current user's message-log entries from wsusermsglog as a paged pull-to-refresh list,
 * lets the user select some or all of them, and deletes each selected entry's chat messages that
 * are older than thirty days while adding up the freed size. read_userMsgLog_data fills the
 * usermsglogIDs list, and the adapter displays that same list. Selection flips is_selected on
 * those objects, and delete_selected_msg walks them. onPause resets the paging state and onResume
 * reloads the first page. Pressing back returns the total deleted size to the caller. Further
 * helpers read wsusermsglog, wsuser, wsqun and wsfuwuhao rows into objects or bitmaps.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class SpaceManagerActivity extends Activity {

    public Context mcontext;
    public App myApp;
    private CustomTitleBar titlebar;
    private ProgressBar Indicator;
    private TextView select;
    private TextView delet;
    public boolean is_select_all;
    /**
     * Zero-based page index of 20 rows per page, so page 2 starts at row offset 40.
     */
    public int pageno;
    /**
     * Set while read_userMsgLog_data is querying, so a nested call skips the query. It is cleared
     * when reading ends and in onPause.
     */
    public boolean _loadingMore;
    private PullToRefreshListView mListView;
    /**
     * Number of rows the last page read returned. A value below 20 means that page was short, and
     * the pull-up paths treat this as no more data.
     */
    public int returnnum;
    /**
     * Passed to the adapter's constructor and refreshed through updateListView, so changes to
     * is_selected or spacesize here appear in the list.
     */
    private List<UserMsgLogID> usermsglogIDs;
    /**
     * Scratch list that delete_selected_msg clears and refills for each selected entry.
     */
    private List<UserChatMsgID> userchatmsgIDs;
    private SpaceManagerAdapter adapter;
    /**
     * Running sum of the parsed spacesize strings of every entry deleted since onCreate. It is
     * handed back to the caller in onBackPressed.
     */
    private double totaldeletesize;

    /**
     * Adapter callback for a row's button. It looks up the entry at that position and toggles its
     * selection through checkboxClick.
     */
    private SpaceManagerAdapter.NewFriendsButtonClickListener mListener = new SpaceManagerAdapter.NewFriendsButtonClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            UserMsgLogID usermsglogID = (UserMsgLogID) adapter.getItem(position);
            Log.w("按钮被点击了！，位置是-->", "" + position);
            checkboxClick(usermsglogID, v);
        }
    };

    @Override
    public void onBackPressed() {
        // Disabling the title bar's left image stops a second tap from calling onBackPressed again
        // while the activity finishes.
        titlebar.mLeftImageView.setEnabled(false);
        Intent intent = new Intent();
        intent.setClass(mcontext, StorageActivity.class);
        // The accumulated size goes back under the key "totaldeletesize" with result code 2,
        // whether or not anything was deleted.
        intent.putExtra("totaldeletesize", totaldeletesize);
        setResult(2, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spacemanager_layout);

        mcontext = this;
        myApp = (App) getApplication();
        Indicator = findViewById(R.id.Indicator);

        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_spacemanager);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {

            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        // Select-all starts off, so the select label first shows the selectall string.
        is_select_all = false;
        select = findViewById(R.id.select);
        delet = findViewById(R.id.delet);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.w("OnClick", "select");
                // Each tap sets is_selected on every entry loaded so far to the new state. Pages
                // loaded later still arrive unselected, because read_userMsgLog_data sets
                // is_selected to false.
                is_select_all = !is_select_all;
                if (is_select_all) {
                    select.setText(getString(R.string.cancelselectall));
                    for (UserMsgLogID userMsgLogID : usermsglogIDs) {
                        userMsgLogID.is_selected = true;
                    }
                    adapter.updateListView(usermsglogIDs);
                } else {
                    select.setText(getString(R.string.selectall));
                    for (UserMsgLogID userMsgLogID : usermsglogIDs) {
                        userMsgLogID.is_selected = false;
                    }
                    adapter.updateListView(usermsglogIDs);
                }
            }
        });

        delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Log.w("OnClick", "delet");
                delete_selected_msg();
            }
        });

        //每页显示的聊天对话列表数量
        pageno = 0;
        _loadingMore = false;
        // Starting at 20 treats the not-yet-read first page as full, so the first pull-up shows
        // the more-data labels and may load page 1.
        returnnum = 20;
        mListView = findViewById(R.id.list_wechat);
        // Only pulling at the end of the list is enabled, so paging arrives through
        // onPullUpToRefresh.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        usermsglogIDs = new ArrayList<UserMsgLogID>();
        userchatmsgIDs = new ArrayList<UserChatMsgID>();
        totaldeletesize = 0.0;
        adapter = new SpaceManagerAdapter(this, usermsglogIDs, mListener);
        // The adapter also gets a direct reference back to this activity.
        adapter.spaceManagerActivity = this;
        mListView.setAdapter(adapter);
        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Labels are chosen each time a pull starts. For example, if the last page
                // returned 20 rows the more-data labels show, but if it returned 7 rows the
                // nomoredata labels show with an empty refreshing label.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    if (returnnum >= 20) {
                        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
                    } else {
                        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel("");
                    }
                }
                if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {

                }
                if (state == PullToRefreshBase.State.REFRESHING) {

                }
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                new GetDataTask(SpaceManagerActivity.this).execute();
            }

            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The next page is read synchronously and appended, so for example pageno goes
                // from 0 to 1 and rows 20 to 39 are added. GetDataTask runs in both branches, so
                // the pull indicator is ended even when nothing is loaded.
                if (returnnum >= 20) {
                    pageno = pageno + 1;
                    read_userMsgLog_data(pageno, false);
                    adapter.updateListView(usermsglogIDs);
                }
                new GetDataTask(SpaceManagerActivity.this).execute();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long arg3) {
                // One is subtracted because the pull-to-refresh list counts its header row in the
                // reported position.
                gotothesubactivity(position - 1);
            }
        });
    }


    /**
     * For each selected entry this reloads its messages older than thirty days, deletes each one
     * through mainActivity, adds the entry's spacesize to totaldeletesize, then stores "0" as its
     * size. The whole loop runs on the calling thread before the list is refreshed.
     */
    public void delete_selected_msg() {
        delet.setEnabled(false);
        Indicator.setVisibility(View.VISIBLE);
        for (UserMsgLogID usermsglogid : usermsglogIDs) {
            if (usermsglogid.is_selected) {
                // read_userchatmsg_data appends to this list, so clearing it first keeps the
                // previous entry's messages from being deleted again.
                userchatmsgIDs.clear();
                read_userchatmsg_data(usermsglogid);
                for (UserChatMsgID userchatmsgid : userchatmsgIDs) {
                    delete_chatmsg(userchatmsgid);
                }
                // parseDouble throws if spacesize is null or not numeric. For example, entries of
                // "1.5" and "2" raise the total by 3.5.
                totaldeletesize = totaldeletesize + Double.parseDouble(usermsglogid.spacesize);
                // After this the entry stays in the list with size "0", so deleting it again adds
                // nothing to the total.
                usermsglogid.spacesize = "0";
                update_usermsglog_spacesize(usermsglogid);
            }
        }
        adapter.updateListView(usermsglogIDs);
        Indicator.setVisibility(View.GONE);
        delet.setEnabled(true);
    }

    /**
     * Stores the entry's spacesize in the bak1 column of the matching log row. bak1 is column 13,
     * which read_userMsgLog_data loads as spacesize and sorts by descending. SQL errors are
     * swallowed, leaving the in-memory value changed but the row unchanged.
     */
    public void update_usermsglog_spacesize(UserMsgLogID usermsglogid) {
        String query = "update wsusermsglog set bak1=? WHERE userid=? and chattype=? and objid=?";

        Object[] args = {usermsglogid.spacesize, usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid};

        try {
            myApp.database.execSQL(query, args);
        } catch (SQLException ex) {
        }
    }

    /**
     * Loads the full message row, then removes it through mainActivity. If no row matches,
     * getUserChatMsg returns null and that null is passed on.
     */
    public void delete_chatmsg(UserChatMsgID userchatmsgid) {
        UserChatMsg userchatmsg;
        userchatmsg = getUserChatMsg(userchatmsgid);
        myApp.mainActivity.delete_userchatmsg_local(userchatmsg, false);
    }

    /**
     * Matches on six identifying columns and copies fields by column position, so it depends on
     * the column order of wsuserchatmsg. If several rows match, the last one wins, and if none
     * match (or the query throws) the result is null.
     */
    public UserChatMsg getUserChatMsg(UserChatMsgID userchatmsgid) {
        Cursor stmt = null;
        UserChatMsg userchatmsg = null;
        try {
            stmt = myApp.database.query("wsuserchatmsg", null, "wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?", new String[]{userchatmsgid.wsucmsgid, userchatmsgid.senderid, userchatmsgid.receiverid, userchatmsgid.receivertype, userchatmsgid.builddate, userchatmsgid.bak3}, null, null, null, null);
            while (stmt.moveToNext()) {
                userchatmsg = new UserChatMsg();
                userchatmsg.wsucmsgid = stmt.getString(0);
                userchatmsg.senderid = stmt.getString(1);
                userchatmsg.sendertype = stmt.getString(2);
                userchatmsg.senderqunid = stmt.getString(3);
                userchatmsg.senderfuwuhaoid = stmt.getString(4);
                userchatmsg.receiverid = stmt.getString(5);
                userchatmsg.receivertype = stmt.getString(6);
                userchatmsg.receiverqunid = stmt.getString(7);
                userchatmsg.receiverfuwuhaoid = stmt.getString(8);
                userchatmsg.msgtype = stmt.getString(9);
                userchatmsg.downloadnum = stmt.getString(10);
                userchatmsg.msgsource = stmt.getString(11);
                userchatmsg.msgcontenttype = stmt.getString(12);
                userchatmsg.msgexpire = stmt.getString(13);
                userchatmsg.builddate = stmt.getString(14);
                userchatmsg.receivernum = stmt.getString(15);
                userchatmsg.msgtext = stmt.getString(16);
                userchatmsg.msgsdid = stmt.getString(19);
                userchatmsg.msgrcid = stmt.getString(20);
                userchatmsg.msgbuilddate = stmt.getString(21);
                userchatmsg.msgid = stmt.getString(22);
                userchatmsg.msgstype = stmt.getString(23);
                userchatmsg.msgrtype = stmt.getString(24);
                userchatmsg.bak0 = stmt.getString(25);
                userchatmsg.bak1 = stmt.getString(26);
                userchatmsg.bak2 = stmt.getString(27);
                userchatmsg.bak3 = stmt.getString(28);
            }
        } catch (SQLException ex) {
        }
        if (stmt != null) {
            stmt.close();
        }
        return userchatmsg;
    }

    private void read_userchatmsg_data(UserMsgLogID usermsglogid) {
        Cursor stmt = null;
        // The cutoff is thirty days (2,592,000 s) before now, turned into milliseconds. For
        // example, a now of 1,700,000,000 s gives a mtime of "1697408000000".
        long now = System.currentTimeMillis() / 1000;
        long preTime = now - 30 * 24 * 60 * 60;
        String mtime = "" + preTime * 1000;

        try {
            // Chat types 1 and 4 match the peer in either the sender or receiver column, type 2
            // matches receiverqunid, and type 3 matches receiverfuwuhaoid. Any other type leaves
            // stmt null, so no messages are added.
            if ((usermsglogid.chattype).equals("1")) {
                stmt = myApp.database.query("wsuserchatmsg", null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?)", new String[]{mtime, usermsglogid.userid, usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid, usermsglogid.objid}, null, null, null, null);
            }
            if ((usermsglogid.chattype).equals("2")) {
                stmt = myApp.database.query("wsuserchatmsg", null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and receiverqunid=?", new String[]{mtime, usermsglogid.userid, usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid}, null, null, null, null);
            }
            if ((usermsglogid.chattype).equals("3")) {
                stmt = myApp.database.query("wsuserchatmsg", null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and receiverfuwuhaoid=?", new String[]{mtime, usermsglogid.userid, usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid}, null, null, null, null);
            }
            if ((usermsglogid.chattype).equals("4")) {
                stmt = myApp.database.query("wsuserchatmsg", null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?)", new String[]{mtime, usermsglogid.userid, usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid, usermsglogid.objid}, null, null, null, null);
            }
            // Keeps only the identifying columns that getUserChatMsg later uses to find the row
            // again, plus msgcontenttype.
            while (stmt != null && stmt.moveToNext()) {
                UserChatMsgID userchatmsgid = new UserChatMsgID();
                userchatmsgid.wsucmsgid = stmt.getString(0);
                userchatmsgid.senderid = stmt.getString(1);
                userchatmsgid.receiverid = stmt.getString(5);
                userchatmsgid.receivertype = stmt.getString(6);
                userchatmsgid.msgcontenttype = stmt.getString(12);
                userchatmsgid.builddate = stmt.getString(14);
                userchatmsgid.bak3 = stmt.getString(28);
                userchatmsgIDs.add(userchatmsgid);
            }
        } catch (SQLException ex) {
        }
        if (stmt != null) {
            stmt.close();
        }
    }

    /**
     * Toggles one entry and redraws. The select-all label and flag are not changed.
     */
    public void checkboxClick(UserMsgLogID usermsglogID, View v) {
        usermsglogID.is_selected = !usermsglogID.is_selected;
        adapter.updateListView(usermsglogIDs);
    }

    public void gotothesubactivity(int row) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageno is 0 here on first start and after every onPause, so this clears the list and
        // shows only the first page.
        read_userMsgLog_data(pageno, true);
        adapter.updateListView(usermsglogIDs);
    }

    @Override
    public void onPause() {
        // Resets paging and empties the shared list, so the next onResume starts again from page
        // one.
        pageno = 0;
        _loadingMore = false;
        returnnum = 20;
        usermsglogIDs.clear();
        super.onPause();
    }

    /**
     * When is_Refresh is true the list is cleared first. If _loadingMore is already set, nothing
     * is read and returnnum keeps its old value.
     */
    public void read_userMsgLog_data(int pagnum, boolean is_Refresh) {
        if (is_Refresh) {
            usermsglogIDs.clear();
        }
        if (!(_loadingMore)) {
            _loadingMore = true;
            Cursor cur = null;
            int num = 0;
            // The row offset is pagnum times 20. For example, page 3 gives offset "60" and limit
            // "20".
            String index = "" + pagnum * 20;
            String count = "20";

            try {
                // The sort order and the limit are written inside the selection string, with the
                // offset and count bound as parameters, while query's own orderBy and limit
                // arguments stay null. Rows are sorted by bak1 and then by builddate, both
                // descending.
                cur = myApp.database.query("wsusermsglog", null, "userid=? order by bak1 desc,builddate desc limit ?,?", new String[]{myApp.UserID, index, count}, null, null, null, null);
                while (cur.moveToNext()) {
                    UserMsgLogID usermsglogid = new UserMsgLogID();
                    num++;
                    usermsglogid.userid = cur.getString(0);
                    usermsglogid.chattype = cur.getString(1);
                    usermsglogid.objid = cur.getString(3);
                    usermsglogid.spacesize = cur.getString(13);
                    usermsglogid.is_selected = false;
                    usermsglogIDs.add(usermsglogid);
                }
            } catch (SQLException ex) {
            }
            if (cur != null) {
                cur.close();
            }
            // If the query throws before any row is read, num stays 0, so returnnum is 0 and
            // further paging is treated as finished.
            returnnum = num;
            _loadingMore = false;
        }
    }


    /**
     * Builds a full log object for the entry's key. A null or empty objname is replaced by the
     * user_not_set string. If several rows match, the last one wins, and if none match the result
     * is null.
     */
    public UserMsgLog getUserMsgLog(UserMsgLogID usermsglogid) {
        UserMsgLog usermsglog = null;
        Cursor cur = null;
        try {
            cur = myApp.database.query("wsusermsglog", null, "userid=? and chattype=? and objid=?", new String[]{usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid}, null, null, null, null);
            while (cur.moveToNext()) {
                usermsglog = new UserMsgLog();
                usermsglog.userid = cur.getString(0);
                usermsglog.chattype = cur.getString(1);
                usermsglog.objname = cur.getString(2);
                if (usermsglog.objname != null) {
                    if (usermsglog.objname.length() == 0) {
                        usermsglog.objname = getString(R.string.user_not_set);
                    }
                } else {
                    usermsglog.objname = getString(R.string.user_not_set);
                }
                usermsglog.objid = cur.getString(3);
                try {
                    // A null blob makes .length throw, which the inner catch absorbs, so
                    // headiconsmall stays unset. The same holds for backgroundpic below.
                    int length = cur.getBlob(4).length;
                    byte[] photo = cur.getBlob(4);
                    if (length != 0 && photo != null) {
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
                    int length = cur.getBlob(16).length;
                    byte[] photo = cur.getBlob(16);
                    if (length != 0 && photo != null) {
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
        } catch (SQLException ex) {
        }
        if (cur != null) {
            cur.close();
        }
        return usermsglog;
    }

    /**
     * Decodes the blob in column 7 of the user's wsuser row. The result is null when no row
     * matches, when the blob is empty or null, or when decoding fails.
     */
    public Bitmap get_wsuser_headiconsmall(String userid) {
        Cursor stmt = null;
        Bitmap bitmap = null;
        try {
            stmt = myApp.database.query("wsuser", null, "userid=?", new String[]{userid}, null, null, null, null);
            while (stmt.moveToNext()) {
                try {
                    int length = stmt.getBlob(7).length;
                    byte[] photo = stmt.getBlob(7);
                    if (length != 0 && photo != null) {
                        bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    }
                } catch (Exception e) {
                }
            }
        } catch (SQLException ex) {
        }
        if (stmt != null) {
            stmt.close();
        }
        return bitmap;
    }

    /**
     * Works the same way for the group's wsqun row, also reading column 7.
     */
    public Bitmap get_wsqun_qunheadicon(String qunid) {
        Cursor stmt = null;
        Bitmap bitmap = null;
        try {
            stmt = myApp.database.query("wsqun", null, "qunid=?", new String[]{qunid}, null, null, null, null);
            while (stmt.moveToNext()) {
                try {
                    int length = stmt.getBlob(7).length;
                    byte[] photo = stmt.getBlob(7);
                    if (length != 0 && photo != null) {
                        bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    }
                } catch (Exception e) {
                }
            }
        } catch (SQLException ex) {
        }
        if (stmt != null) {
            stmt.close();
        }
        return bitmap;
    }

    /**
     * Works the same way for the wsfuwuhao row, but the icon is in column 5.
     */
    public Bitmap get_wsfuwuhao_headiconsmall(String fuwuhaoid) {
        Cursor stmt = null;
        Bitmap bitmap = null;
        try {
            stmt = myApp.database.query("wsfuwuhao", null, "fuwuhaoid=?", new String[]{fuwuhaoid}, null, null, null, null);
            while (stmt.moveToNext()) {
                try {
                    int length = stmt.getBlob(5).length;
                    byte[] photo = stmt.getBlob(5);
                    if (length != 0 && photo != null) {
                        bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                    }
                } catch (Exception e) {
                }
            }
        } catch (SQLException ex) {
        }
        if (stmt != null) {
            stmt.close();
        }
        return bitmap;
    }

    /**
     * Used only to end the pull indicator. It sleeps 10 ms off the main thread, returns a dummy
     * array, then calls onRefreshComplete on the main thread.
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * A weak reference, so the pending task does not keep a closed activity alive.
         */
        private java.lang.ref.WeakReference<SpaceManagerActivity> activityReference;

        GetDataTask(SpaceManagerActivity context) {
            activityReference = new java.lang.ref.WeakReference<>(context);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }

            String[] str = {"", "", "", "", ""};
            return str;
        }

        @Override
        protected void onPostExecute(String[] result) {
            SpaceManagerActivity activity = activityReference.get();
            // Skips the call if the activity has been collected or is finishing, since its list
            // may no longer be shown.
            if (activity != null && !activity.isFinishing()) {
                activity.mListView.onRefreshComplete();
                super.onPostExecute(result);
            }
        }
    }
}
