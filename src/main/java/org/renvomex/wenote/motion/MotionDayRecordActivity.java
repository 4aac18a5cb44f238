/*
 * Lists one day's motion records for the signed-in user and lets the user open a record's chart or
 * delete the whole day. Records come from the local wsmotion table twenty rows at a time, newest
 * first. The day comes from the launching intent's year, month and day extras, which filter the
 * query and fill the title. read_userMsgLog_data fills motionRecord_day_datas, and because the
 * adapter keeps its own copy, every read is followed by updateListView. Pulling up loads the next
 * page while the last page was full, and a local "MontionRecordChanged" broadcast resets paging
 * and reloads the first page.
 */
package org.renvomex.wenote.motion;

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

public class MotionDayRecordActivity extends Activity {

    private PullToRefreshListView mListView;
    private MotionDayRecordAdapter adapter;

    public App myApp;
    /**
     * Zero-based page index; the query offset is pageno*20.
     */
    public int pageno;
    /**
     * Set while a page read is running so that a second read is skipped.
     */
    public boolean _loadingMore;
    /**
     * Number of rows the last read returned; a value of 20 means another page may exist.
     */
    public int returnnum;

    public Context mcontext;

    public ArrayList<MotionRecord> motionRecord_day_datas;


    private int year;
    private int month;
    private int day;

    private LinearLayout titlebar;
    private ImageView titlebar_left;
    private TextView titlebar_title;
    private BoomMenuButton bmb;

    private void exit() {
        finish();

    }

    /**
     * Index 0 is the single HamButton added in onCreate, which asks before deleting the day;
     * indexes 1 and 2 only log.
     */
    private void changeBoomButton(int index){

        if(index==0) {
            Log.w("bmb_run index = ",""+index);
            //删除
            ask_if_delete_day_records();
        }
        else if(index==1) {
            Log.w("bmb_run index = ",""+index);

        }
        else if(index==2) {
            Log.w("bmb_run index = ",""+index);

        }
    }

    /**
     * The positive button deletes the shown day's records and the negative one does nothing. The
     * dialog cannot be dismissed by touching outside it, so the user must pick one of the two
     * buttons.
     */
    public void displaymsg_exit(String title,String msg){

        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("sure", "按下sure键");
                        delete_cur_day_records();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.w("cancel", "按下cancel键");

                    }
                })
                .create();// 创建对话框
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void ask_if_delete_day_records(){
        String title=getString(R.string.notice);
        String msg = getString(R.string.motion_del_day);

        // The message resource holds the literal words year, month and day as placeholders, and
        // each is replaced by its number. For example, month 7 turns "month" into "7".
        msg = msg.replace("year", "" + year);
        msg = msg.replace("month", "" + month);
        msg = msg.replace("day", "" + day);
        displaymsg_exit(title, msg);

    }

    public void delete_cur_day_records(){
        getString(R.string.notice);
        // The message is rebuilt here only so the log shows which day is being deleted.
        String msg = getString(R.string.motion_del_day);

        msg = msg.replace("year", "" + year);
        msg = msg.replace("month", "" + month);
        msg = msg.replace("day", "" + day);
        Log.w("day",msg);
        // Hands the deletion to the main activity with year, month and day as strings, the same
        // values the page query matches against bak1, bak2 and bak3.
        myApp.mainActivity.delete_Motion_Record(""+year,""+month,""+day);


    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_day_record);

        myApp = (App) getApplication();

        mListView = (PullToRefreshListView) findViewById(R.id.PullRefresh_list_setting);
        // Only a pull from the bottom triggers the refresh listener, which here means loading the
        // next page.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        motionRecord_day_datas = new ArrayList<MotionRecord>();
        adapter = new MotionDayRecordAdapter(this, motionRecord_day_datas);
        // The adapter calls back into this activity for string resources and to open a record's
        // chart.
        adapter.motionDayRecordActivity=this;

        mListView.setAdapter(adapter);


        // returnnum starts at 20, so the list is treated as possibly having more rows until the
        // first read reports a short page.
        pageno = 0;
        _loadingMore = false;
        returnnum = 20;

        // A missing extra defaults to 0. These three values filter the query and build both the
        // title and the delete message.
        year=getIntent().getIntExtra("year", 0x0000);
        month=getIntent().getIntExtra("month", 0x0000);
        day=getIntent().getIntExtra("day", 0x0000);


        titlebar = (LinearLayout) findViewById(R.id.titlebar);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_title = (TextView) findViewById(R.id.titlebar_title);


        bmb = (BoomMenuButton) findViewById(R.id.bmb);
        assert bmb != null;
        bmb.setButtonEnum(ButtonEnum.Ham);

        //HamButton索引从0开始，顺序是从上到下
        HamButton.Builder builder=new HamButton.Builder()
                .normalImageRes(R.drawable.motion)
                .normalTextRes(R.string.motion_delete)
                .subNormalTextRes(R.string.motion_del_cur_day)
                .pieceColor(Color.WHITE);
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
        // The parts are not zero-padded, so month 7 shows as "7".
        titlebar_title.setText(year + "-" + month + "-" + day);

        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Labels are chosen on each pull. A full last page (returnnum 20) advertises more
                // data. A short page, for example 13 rows, shows the no-more-data text with an
                // empty refreshing label.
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
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // This task only ends the refreshing state; no data is read on pull-down.
                new GetDataTask(MotionDayRecordActivity.this).execute();

            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The next page is read only when the last one was full. The read appends because
                // is_Refresh is false, and the adapter then receives a fresh copy of the whole
                // list.
                if (returnnum >= 20) {

                    pageno = pageno + 1;
                    read_userMsgLog_data(pageno, false);
                    adapter.updateListView(motionRecord_day_datas);
                }

                // Runs in both cases, so the refreshing indicator is dismissed even when no page
                // was read.
                new GetDataTask(MotionDayRecordActivity.this).execute();

            }


        });


        // Item positions count the list's header row, so position minus one is the index into
        // motionRecord_day_datas.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                //跳转到运动图表页面
                gotothesubactivity(position-1);

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        // Starting a touch scroll closes any row that was left swiped open.
                        SwipeLayoutManager.getInstance().closeCurrentLayout();
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The first page is read with is_Refresh true, which clears the list before filling it.
        read_userMsgLog_data(pageno, true);
        adapter.updateListView(motionRecord_day_datas);


        //监听消息变化的广播
        LocalBroadcastManager.getInstance(this).registerReceiver(MontionRecordChanged, new IntentFilter("MontionRecordChanged"));


    }


    /**
     * Handles the local broadcast registered in onCreate. Any change notice resets the paging
     * state and reloads page 0, replacing the list contents.
     */
    private BroadcastReceiver MontionRecordChanged = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            //运动记录变化后重新读取第一页数据
            String command = intent.getStringExtra("Command");
            String Wsucmsgid = intent.getStringExtra("Wsucmsgid");

            pageno = 0;
            _loadingMore = false;
            // Resetting returnnum to 20 re-enables pull-up paging after the reload.
            returnnum = 20;
            read_userMsgLog_data(pageno, true);
            adapter.updateListView(motionRecord_day_datas);


        }
    };

    @Override
    public void onDestroy() {

        // Unregisters through mcontext, which onCreate set to this activity, so the same receiver
        // registration is removed.
        LocalBroadcastManager.getInstance(mcontext).unregisterReceiver(MontionRecordChanged);
        super.onDestroy();
    }


    /**
     * 异步任务类：后台短暂休眠后，在UI线程中结束列表的刷新状态
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
        //使用弱引用持有宿主Activity 防止内存泄露
        private WeakReference<MotionDayRecordActivity> activityReference;

        GetDataTask(MotionDayRecordActivity context) {
            activityReference = new WeakReference<>(context);
        }

        /**
         * 该方法不运行在UI线程中，主要用于异步操作，不能在这个方法里面进行UI更新的操作<br>
         * 可以调用publishProgress方法触发onProgressUpdate对UI进行操作
         */
        @Override
        protected String[] doInBackground(Void... arg0) {
            //线程短暂休眠
            try {
                // The short sleep defers onRefreshComplete to a later UI callback, after the
                // pull-to-refresh listener has returned.
                Thread.sleep(10);
            } catch (InterruptedException ie) {

            }

            // The returned array carries no data, and its contents are not read.
            String sa[] = {"", "", "", "", ""};
            return sa;
        }


        /**
         * 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用，后台的计算结果将通过该方法传递到UI线程，并且在界面上展示给用户.
         * onPostExecute()方法，在程序结束时运行<br>
         * 所以可以在此执行View更新操作
         */
        @Override
        protected void onPostExecute(String[] result) {
            MotionDayRecordActivity activity = activityReference.get();
            // If the activity is already gone, the task ends without touching the list.
            if (activity != null) {
                // 刷新显示完成
                activity.mListView.onRefreshComplete();
                super.onPostExecute(result);
            }
        }
    }

    /**
     * row is an index into motionRecord_day_datas. Opens DisplayChartActivity and passes the
     * record's userid and builddate as extras.
     */
    public void gotothesubactivity(int row){

        MotionRecord motionRecord=motionRecord_day_datas.get(row);

        Intent intent = new Intent(); intent.putExtra("userid",motionRecord.userid);
        intent.putExtra("builddate",motionRecord.builddate);
        intent.setClass(mcontext, DisplayChartActivity.class);
        startActivity(intent);

    }

    /**
     * Reads one page into motionRecord_day_datas. When is_Refresh is true the list is cleared
     * first; otherwise the rows are appended.
     */
    public void read_userMsgLog_data(int pagnum, boolean is_Refresh) {

        if (is_Refresh) {
            motionRecord_day_datas.clear();
        }

        // The clear above happens even when this guard skips the read. The flag is reset once the
        // cursor is closed.
        if (!_loadingMore) {
            _loadingMore = true;

            // The offset is pagnum*20 and the count is fixed at 20. For example, page 2 reads rows
            // 40 to 59 of the day.
            int index = pagnum * 20;
            String sindex = "" + index;
            String scount = "20";

            int num = 0;
            Cursor cur = null;
            try {

                // Matches the user ID, and matches year, month and day as strings against bak1,
                // bak2 and bak3. The ordering and limit ride in the selection, with the offset and
                // count as the last two arguments, so the newest builddate comes first.
                cur = myApp.database.query("wsmotion", null, "userid=? and bak1=? and bak2=? and bak3=? order by builddate desc limit ?,?", new String[]{myApp.UserID, ""+year, ""+month, ""+day, sindex, scount}, null, null, null, null);
                while (cur.moveToNext()) {

                    num = num + 1;

                    MotionRecord motionRecord = new MotionRecord();

                    // Columns are read by position, so this mapping depends on the column order of
                    // wsmotion.
                    motionRecord.userid=cur.getString(0);
                    motionRecord.builddate=cur.getString(1);
                    motionRecord.motiontype=cur.getString(2);
                    motionRecord.startlongitude=cur.getString(3);
                    motionRecord.startlatitude=cur.getString(4);
                    motionRecord.endlongitude=cur.getString(5);
                    motionRecord.endtlatitude=cur.getString(6);
                    motionRecord.distance=cur.getString(8);
                    motionRecord.duration=cur.getString(9);
                    motionRecord.starttime=cur.getString(10);
                    motionRecord.endtime=cur.getString(11);
                    motionRecord.calorie=cur.getString(12);
                    motionRecord.speed=cur.getString(13);
                    motionRecord.distribution=cur.getString(14);
                    motionRecord.startelevation=cur.getString(15);
                    motionRecord.endelevation=cur.getString(16);
                    motionRecord.heartrate=cur.getString(17);
                    motionRecord.respiratoryrate=cur.getString(18);
                    motionRecord.stepnumber=cur.getString(19);
                    motionRecord.bak1=cur.getString(20);
                    motionRecord.bak2=cur.getString(21);
                    motionRecord.bak3=cur.getString(22);
                    motionRecord.bak4=cur.getString(23);
                    motionRecord.bak5=cur.getString(24);
                    motionRecord_day_datas.add(motionRecord);
                }
            } catch (SQLException e) {
            }

            // On an SQLException, the rows added before the failure stay in the list, and the
            // cursor is still closed here.
            if (cur!=null) {
                cur.close();
            }

            // A count below 20 marks the last page and stops further pull-up loads.
            returnnum = num;

            _loadingMore = false;
        }

    }

}
