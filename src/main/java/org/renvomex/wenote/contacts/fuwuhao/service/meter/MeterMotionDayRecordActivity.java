/*
 * Shows one day's motion-meter records, read from the local database 20 rows at a time, in a
 * pull-to-refresh list, and lets the user open a record's chart or delete the whole day. The day
 * comes from the launching intent, and every read filters on it together with the current fuwuhao
 * id and user id. Pulling up from the list end appends the next page, and a short background task
 * then ends the refresh animation. A MeterMontionRecordChanged local broadcast resets paging and
 * reloads the first page. The floating menu's only button asks for confirmation and then hands the
 * deletion to the main activity.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListenerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.fuwuhao.RequestService;

/**
 * The activity holds the paging state and the shared record list, and the adapter and the
 * broadcast receiver read and change both.
 */
public class MeterMotionDayRecordActivity extends Activity {
    private PullToRefreshListView mListView;
    /**
     * Zero-based page index: each page is 20 rows, so page n starts at row n*20.
     */
    public int        pageno;
    /**
     * Set only while read_userMsgLog_data is running its query, so a nested call skips the query
     * instead of reading twice.
     */
    public boolean    _loadingMore;
    /**
     * Rows read by the last query. It starts at 20 so the first pull-up is allowed, and any value
     * under 20 means the last page was short and no more rows are expected.
     */
    public int        returnnum;
    /**
     * The same list object is handed to the adapter, so it must be cleared and filled in place
     * rather than replaced.
     */
    public ArrayList<MeterMotionRecord> motionRecord_day_datas;
    private MeterMotionDayRecordAdapter adapter;

    private LinearLayout titlebar;
    private ImageView        titlebar_left;
    private TextView        titlebar_title;

    public App myApp;
    public Context mcontext;
    private BoomMenuButton bmb;
    private int year;
    private int month;
    private int day;

    /**
     * Starts again from page 0 when records change elsewhere. The refresh flag clears the list
     * before the read, so the reload replaces the rows instead of appending them.
     */
    private BroadcastReceiver MeterMontionRecordChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command =  intent.getStringExtra("Command");
            String wsucmsgid =  intent.getStringExtra("Wsucmsgid");
            pageno  = 0;
            _loadingMore = false;
            returnnum  = 20;
            read_userMsgLog_data(pageno,true);
            adapter.updateListView(motionRecord_day_datas);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_day_record_meter);
        myApp = (App) getApplication();
        mListView  = (PullToRefreshListView)findViewById(R.id.PullRefresh_list_setting);
        // Only pulling up from the end is enabled, so onPullUpToRefresh is the path that loads
        // more pages.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        motionRecord_day_datas = new ArrayList<MeterMotionRecord>();
        adapter = new MeterMotionDayRecordAdapter(this, motionRecord_day_datas);
        // Gives the adapter a back-reference to this activity.
        adapter.motionDayRecordActivity = this;
        mListView.setAdapter(adapter);
        pageno  = 0;
        _loadingMore = false;
        returnnum  = 20;
        // A missing extra reads as 0, and that 0 then goes into the query filters and the title.
        year = getIntent().getIntExtra("year",0);
        month = getIntent().getIntExtra("month",0);
        day = getIntent().getIntExtra("day",0);

        titlebar = (LinearLayout)findViewById(R.id.titlebar);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);


        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        assert bmb != null;
        bmb.setButtonEnum(ButtonEnum.Ham);
        HamButton.Builder builder = new HamButton.Builder()
                .normalImageRes(R.drawable.motion_meter)
                .normalTextRes(R.string.meter_motion_delete)
                .subNormalTextRes(R.string.meter_motion_del_cur_day)
                .pieceColor(Color.WHITE) ;
        bmb.addBuilder(builder);

          bmb.setOnBoomListener(new OnBoomListenerAdapter() {
              @Override
              public void onClicked(int index, BoomButton boomButton) {
                  super.onClicked(index, boomButton);
                  changeBoomButton(index);
              }
          });

          titlebar_left.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Log.w("GoogleService=", "你点击了标题栏左按钮");
                  exit();
              }
          });
        mcontext = this;
        // Numbers are joined without padding, so month 3 and day 7 show as -3-7.
        titlebar_title.setText(""+year+"-"+month+"-"+day);
        mListView .setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                // Sets the pull labels from the last page size: after a full page of 20 the labels
                // invite loading more, and after a short page of, say, 15 they say there is no
                // more data and the refreshing label is blank.
                if(state == PullToRefreshBase.State.PULL_TO_REFRESH){
                    if (returnnum>=20 ) {
                        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.issearching));
                    }else{
                        mListView.getLoadingLayoutProxy().setPullLabel(getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel("");
                    }
                }
                if(state == PullToRefreshBase.State.RELEASE_TO_REFRESH){
                }
                if(state == PullToRefreshBase.State.REFRESHING){
                }
            }

        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down only ends the refresh animation through the task; it loads no data.
                new GetDataTask(MeterMotionDayRecordActivity.this).execute();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Load the next page only while the last page was full
                if(returnnum>=20) {
                    // Example: after page 0 returned 20 rows, pageno becomes 1 and rows 21 to 40
                    // are appended, because the refresh flag is false and the list is not cleared.
                    pageno = pageno + 1;
                    read_userMsgLog_data(pageno,false);
                    adapter.updateListView(motionRecord_day_datas);
                }
                // Runs whether or not a page was read, because onRefreshComplete is what ends the
                // refresh animation.
                new GetDataTask(MeterMotionDayRecordActivity.this).execute();

            }

        });
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {

                // The refreshable ListView reports one row ahead of the first data row, so the
                // position is shifted down by one to index motionRecord_day_datas.
                gotothesubactivity(position - 1);
            }

        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closes an open swipe row as soon as the user starts a touch scroll, so the
                // swiped row does not stay open while the list moves.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

            }
        });
        read_userMsgLog_data(pageno,true);
        adapter.updateListView(motionRecord_day_datas);
        // Registered last, after the first page is loaded; onDestroy unregisters it through
        // mcontext, which holds this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(MeterMontionRecordChanged,
                new IntentFilter("MeterMontionRecordChanged"));

    }
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(MeterMontionRecordChanged);
        super.onDestroy();
    }
    /**
     * Only one builder is added to the menu, so index 0 is the button the user can press, and it
     * opens the delete prompt; indices 1 and 2 only log.
     */
    private void changeBoomButton(int index) {
        if (index == 0) {
            Log.w("bmb_run index = ", "" + index);

            ask_if_delete_day_records();
        } else if (index == 1) {
            Log.w("bmb_run index = ", "" + index);
        } else if (index == 2) {
            Log.w("bmb_run index = ", "" + index);
        }
    };
    /**
     * Despite its name this dialog confirms a deletion: the positive button runs
     * delete_cur_day_records and the negative button only logs. Touching outside does not close
     * it, so the user must choose one of the buttons.
     */
    public void displaymsg_exit(String title, String message) {
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("sure","按下sure键");
                        delete_cur_day_records();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("cancel","按下cancel键");
                    }
                })
           .create();// 创建

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();// 显示

    }
    /**
     * Builds the prompt by replacing the literal words year, month and day in the string resource
     * with this activity's numbers, in that order, and then shows the confirmation dialog.
     */
    public void ask_if_delete_day_records(){
        String qianding_gonggao_dingdan = getString(R.string.notice);
        String str_msgbox =  getString(R.string.meter_motion_del_day);
        str_msgbox = str_msgbox.replace("year",""+year);
        str_msgbox = str_msgbox.replace("month",""+month);
        str_msgbox = str_msgbox.replace("day",""+day);

        displaymsg_exit(qianding_gonggao_dingdan,str_msgbox);
    }
    /**
     * Rebuilds the same message only to log it, then passes year, month and day as decimal strings
     * to the main activity held by App. Nothing here reloads the list; the list reloads when a
     * MeterMontionRecordChanged broadcast arrives.
     */
    public void delete_cur_day_records(){
        String qianding_gonggao_dingdan = getString(R.string.notice);
        String str_msgbox =  getString(R.string.meter_motion_del_day);
        str_msgbox = str_msgbox.replace("year",""+year);
        str_msgbox = str_msgbox.replace("month",""+month);
        str_msgbox = str_msgbox.replace("day",""+day);
        Log.w("day",str_msgbox);
        myApp.mainActivity.delete_MeterMotion_Record(""+year,""+month,""+day);

    }
    private void exit(){
        this.finish();
    }
    /**
     * Back and the title bar's left button both go through exit, so they close the activity the
     * same way.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Used only to end the list's refresh state off the current call. A static class holding a
     * WeakReference does not keep the activity alive, and onPostExecute skips the work if the
     * activity has already been collected.
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
        private WeakReference<MeterMotionDayRecordActivity> activityReference;

        GetDataTask(MeterMotionDayRecordActivity context) {
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            // The five empty strings are returned but never read by onPostExecute.
            String[] mStrings = { "", "", "", "", "" };
            return mStrings;
        }

        @Override
        protected void onPostExecute(String[] result) {
            MeterMotionDayRecordActivity activity = activityReference.get();
            if (activity != null) {
                activity.mListView.onRefreshComplete();
                super.onPostExecute(result);
            }
        }
    };
    /**
     * Opens the chart for the chosen record and passes its userid and builddate. The row must be a
     * valid index into motionRecord_day_datas, or get throws.
     */
    public void gotothesubactivity(int row) {
        MeterMotionRecord motionRecord  = motionRecord_day_datas.get(row);
        Intent i = new Intent();
        i.putExtra("userid", motionRecord.userid);
        i.putExtra("builddate", motionRecord.builddate);
        i.setClass(mcontext, MeterDisplayChartActivity.class);
        this.startActivity(i);

    }
    /**
     * Reads one page of 20 rows synchronously on the calling thread and appends them to
     * motionRecord_day_datas. With is_Refresh true the list is cleared first, even if the query is
     * then skipped because _loadingMore is set.
     */
    public void read_userMsgLog_data(int pagnum, boolean is_Refresh) {
        int index = 0;
        if (is_Refresh) motionRecord_day_datas.clear();
        if (_loadingMore == false) {
            _loadingMore = true;
            Cursor cur = null;
            index = 0;
            // Example: pagnum 2 gives limit1 40, so the LIMIT 40,20 clause skips 40 rows and
            // returns rows 41 to 60.
            int limit1 = pagnum * 20;
            int limit2 = 20;
            String str1 = "" + limit1;
            String str2 = "" + limit2;
            try {
                // The ORDER BY and LIMIT clauses are written inside the selection with their own
                // placeholders, so the seven arguments bind in order: bak4 to the fuwuhao id,
                // userid to App.UserID, bak1 to bak3 to year, month and day, then the offset and
                // count. A null projection returns every column, so the getString indexes below
                // depend on the table's column order.
                cur = myApp.database.query("wsmotionmeter", null,
                        "bak4=? and userid=? and bak1=? and bak2=? and bak3=? order by builddate desc limit ?,?",
                        new String[]{myApp.mChatActivity.fuwuhao.fuwuhaoid, myApp.UserID,
                                ""+year,""+month,""+day,str1, str2}, null, null, null, null);
                while (cur.moveToNext()) {
                    MeterMotionRecord motionRecord = new MeterMotionRecord();
                    motionRecord.requestService     = new RequestService();
                    // Counts the rows actually read; this count becomes returnnum and decides
                    // whether another pull-up is allowed.
                    index++;
                    motionRecord.userid             = cur.getString(0);
                    motionRecord.builddate          = cur.getString(1);
                    motionRecord.motiontype         = cur.getString(2);
                    motionRecord.startlongitude     = cur.getString(3);
                    motionRecord.startlatitude      = cur.getString(4);

                    motionRecord.endlongitude       = cur.getString(5);
                    motionRecord.endtlatitude       = cur.getString(6);

                    motionRecord.distance           = cur.getString(8);
                    motionRecord.duration           = cur.getString(9);
                    motionRecord.starttime          = cur.getString(10);
                    motionRecord.endtime            = cur.getString(11);
                    motionRecord.calorie            = cur.getString(12);
                    motionRecord.speed              = cur.getString(13);

                    motionRecord.distribution       = cur.getString(14);
                    motionRecord.startelevation     = cur.getString(15);
                    motionRecord.endelevation       = cur.getString(16);
                    motionRecord.heartrate          = cur.getString(17);
                    motionRecord.respiratoryrate    = cur.getString(18);
                    motionRecord.stepnumber         = cur.getString(19);
                    motionRecord.bak1               = cur.getString(20);
                    motionRecord.bak2               = cur.getString(21);
                    motionRecord.bak3               = cur.getString(22);
                    motionRecord.bak4               = cur.getString(23);
                    motionRecord.bak5               = cur.getString(24);

                    // Columns 25 to 58 fill the nested RequestService object that was created for
                    // this record.
                    motionRecord.requestService.senderid                =   cur.getString(25);
                    motionRecord.requestService.nickname                =   cur.getString(26);
                    motionRecord.requestService.areacode                =   cur.getString(27);
                    motionRecord.requestService.mobilephone             =   cur.getString(28);
                    motionRecord.requestService.longitude               =   cur.getString(29);
                    motionRecord.requestService.latitude                =   cur.getString(30);
                    motionRecord.requestService.startlongitude          =   cur.getString(31);
                    motionRecord.requestService.startlatitude           =   cur.getString(32);
                    motionRecord.requestService.startaddresstitle       =   cur.getString(33);
                    motionRecord.requestService.startaddressname        =   cur.getString(34);
                    motionRecord.requestService.endlongitude            =   cur.getString(35);
                    motionRecord.requestService.endlatitude             =   cur.getString(36);
                    motionRecord.requestService.endaddresstitle         =   cur.getString(37);
                    motionRecord.requestService.endaddressname          =   cur.getString(38);
                    motionRecord.requestService.builddate               =   cur.getString(39);
                    motionRecord.requestService.keyword                 =   cur.getString(40);
                    motionRecord.requestService.postscript              =   cur.getString(41);
                    motionRecord.requestService.maxrnum                 =   cur.getString(42);
                    motionRecord.requestService.receiverfuwuhaoids      =   cur.getString(43);
                    motionRecord.requestService.bak                     =   cur.getString(44);
                    motionRecord.requestService.xiaofei                 =   cur.getString(45);
                    motionRecord.requestService.jiedanid                =   cur.getString(46);
                    motionRecord.requestService.isvalid                 =   cur.getString(47);
                    motionRecord.requestService.bak0                    =   cur.getString(48);
                    motionRecord.requestService.bak1                    =   cur.getString(49);
                    motionRecord.requestService.bak2                    =   cur.getString(50);
                    motionRecord.requestService.bak3                    =   cur.getString(51);
                    motionRecord.requestService.bak4                    =   cur.getString(52);
                    motionRecord.requestService.bak5                    =   cur.getString(53);
                    motionRecord.requestService.bak6                    =   cur.getString(54);
                    motionRecord.requestService.bak7                    =   cur.getString(55);
                    motionRecord.requestService.bak8                    =   cur.getString(56);
                    motionRecord.requestService.bak9                    =   cur.getString(57);
                    motionRecord.requestService.bak10                   =   cur.getString(58);
                    // Columns 59 to 70 fill the kefu fields and isbillcreate, which are stored
                    // directly on the record.
                    motionRecord.kefu_senderid                          =   cur.getString(59);
                    motionRecord.kefu_nickname                          =   cur.getString(60);
                    motionRecord.kefu_user_areacode                     =   cur.getString(61);
                    motionRecord.kefu_user_tel                          =   cur.getString(62);
                    motionRecord.kefu_longitude                         =   cur.getString(63);
                    motionRecord.kefu_latitude                          =   cur.getString(64);
                    motionRecord.kefubak1                               =   cur.getString(65);
                    motionRecord.kefubak2                               =   cur.getString(66);
                    motionRecord.kefubak3                               =   cur.getString(67);
                    motionRecord.kefubak4                               =   cur.getString(68);
                    motionRecord.kefubak5                               =   cur.getString(69);
                    motionRecord.isbillcreate                           =   cur.getString(70);
                    // Each row is appended as it is read, so if an SQLException is thrown partway
                    // through, the rows already added stay in the list.
                    motionRecord_day_datas.add(motionRecord);
                }
            } catch (SQLException e) {

            }
            // The cursor is closed after the try block, so it is closed whether the loop ended
            // normally or by an SQLException. A query that failed before returning leaves cur null
            // and nothing to close.
            if (cur != null) {
                cur.close();
                cur = null;
            }
            // If the query threw before reading any row, index stays 0, so returnnum becomes 0 and
            // the next pull-up shows no more data.
            returnnum = index;
            _loadingMore = false;

        }
    }
}
