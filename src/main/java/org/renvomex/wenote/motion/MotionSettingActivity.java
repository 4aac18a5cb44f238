/*
 * Shows a pull-to-refresh list of motion settings with a divider row, a weight row and a stride
 * row, each built as a map of view IDs and values and handed to MotionSettingAdapter. The weight
 * and stride rows take their subtitle text from the weight and stride fields of
 * myApp.mMotionActivity, which the edit pages opened from gotothesubactivity write back to. The
 * list is rebuilt in onCreate, again in onStart after returning from an edit page, and after each
 * pull refresh through GetDataTask. Every rebuild clears meinfolistItem first because
 * display_meinfo_data only appends. Leaving through back or the title's left button calls
 * save_motion_setting before finishing.
 */
package org.renvomex.wenote.motion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.motion.motionsetting.motion_strideActivity;
import org.renvomex.wenote.motion.motionsetting.motion_weightActivity;

/**
 * 二级设定页面
 */
public class MotionSettingActivity extends Activity {

    private CustomTitleBar titlebar;						
    private PullToRefreshListView mPullRefreshListView;		
    /**
     * Backing rows for the list; display_meinfo_data appends exactly three maps per call and gives
     * this same list object to the adapter.
     */
    ArrayList<HashMap<String,Object>> meinfolistItem;
    public App myApp;		
    public Context mcontext;

    /**
     * Runs one pull-to-refresh cycle: a short pause in the background, then on the UI thread the
     * list is rebuilt and the refresh indicator stopped; onPostExecute does not read the returned
     * strings.
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
        private WeakReference<MotionSettingActivity> activityReference;

        // only retain a weak reference to the activity
        GetDataTask(MotionSettingActivity context) {
            activityReference = new WeakReference<MotionSettingActivity>(context);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            String[] strings = {"","","","",""};
            return strings;
        }

        @Override
        protected void onPostExecute(String[] result) {
            MotionSettingActivity activity = activityReference.get();
            // If the activity is gone or finishing when the pause ends, the refresh does nothing
            // at all, not even stopping the indicator.
            if (activity != null && !activity.isFinishing()) {
                // 负责刷新布局
                activity.display_meinfo_data();
                activity.mPullRefreshListView.onRefreshComplete();
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Shared by the back key and the title bar's left button, so both save the motion setting
     * before closing this page.
     */
    private void exit(){
        myApp.mMotionActivity.save_motion_setting();
        finish();
    }
    @Override
    public void onBackPressed() {
        exit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_setting);
        myApp = (App) getApplication();

        titlebar = (CustomTitleBar) findViewById(R.id.id_lognsign_title);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                Log.w("GoogleService=", "你点击了标题栏左按钮");
                exit();
            }

            @Override
            public void onRightClickListener() {

            }
        });

        mcontext = this;
        mPullRefreshListView = findViewById(R.id.PullRefresh_list_setting);
        meinfolistItem = new ArrayList<HashMap<String, Object>>();

        // 顶部刷新
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Cleared here because the task's onPostExecute appends three new rows through
                // display_meinfo_data; without this a refresh would show every row twice.
                meinfolistItem.clear();
                new GetDataTask(MotionSettingActivity.this).execute();
            }
        });
        // 设置“选项菜单单击”事件处理器
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Click positions run one above the indexes of meinfolistItem, so position 2
                // becomes row 1, the weight entry, and position 3 becomes row 2, the stride entry.
                gotothesubactivity(position - 1);
            }
        });
        display_meinfo_data();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Returning from an edit page lands here, and clearing then rebuilding shows the newly
        // entered weight or stride. Right after onCreate this builds the same three rows again
        // instead of adding three more.
        meinfolistItem.clear();
        display_meinfo_data();
    }
    //打开二级页面
    public void gotothesubactivity(int row){
        //打开体重修改页
        if(row==1){
            Intent gotosubactivity = new Intent();
            gotosubactivity.putExtra("userdata", "");
            gotosubactivity.setClass(MotionSettingActivity.this,motion_weightActivity.class);
            startActivity(gotosubactivity);
        }
        //打开步幅修改页
        if(row==2){
            Intent gotosubactivity = new Intent();
            gotosubactivity.putExtra("userdata", "");
            gotosubactivity.setClass(MotionSettingActivity.this,motion_strideActivity.class);
            startActivity(gotosubactivity);
        }

    }

    /**
     * Strips only spaces, carriage returns and line feeds, so " 1 2\r\n" becomes "12" while tabs
     * are kept.
     */
    public String removeSpaceAndNewline(String str) {
        str = str.replace(" ", ""); // 去掉空格
        str = str.replace("\r", ""); // 去掉回车
        str = str.replace("\n", ""); // 去掉换行
        return str;
    }
    /**
     * 显示设定数据
     */
    public void display_meinfo_data() {
        //分隔
        HashMap<String, Object> map0 = new HashMap<String, Object>();
        // In each row map, a *_View_ID key names a view in the row layout and the matching
        // *_View_value key holds what to put in it; LayoutID picks the row layout, and TagID is
        // "0" for the divider and "2" for both value rows.
        map0.put("TagID", "0");
        map0.put("LayoutID", R.layout.meinfo_divider_item);
        //左侧标题
        map0.put("maintitle_View_ID", R.id.maintitle);
        map0.put("maintitle_View_value", " ");
        meinfolistItem.add(map0);

        //体重
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("TagID", "2");
        map1.put("LayoutID", R.layout.meinfo_value_item);
        //左侧标题
        map1.put("maintitle_View_ID", R.id.maintitle);
        map1.put("maintitle_View_value", getString(R.string.motion_weight));
        //子标题
        map1.put("subtitle_View_ID", R.id.subtitle);
        // The subtitle is the stored weight string followed directly by the unit string, so a
        // stored "60" shows as "60" with the unit text right after it and nothing in between.
        map1.put("subtitle_View_value", myApp.mMotionActivity.weight + getString(R.string.motion_weight_danwei));
        //item右侧箭头
        map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map1.put("ItemRightarrow_View_value", R.drawable.icon_right);
        meinfolistItem.add(map1);


        //步幅
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("TagID", "2");
        map2.put("LayoutID", R.layout.meinfo_value_item);
        //左侧标题
        map2.put("maintitle_View_ID", R.id.maintitle);
        map2.put("maintitle_View_value", getString(R.string.motion_stride));
        //子标题
        map2.put("subtitle_View_ID", R.id.subtitle);
        map2.put("subtitle_View_value", myApp.mMotionActivity.stride + getString(R.string.motion_stride_danwei));
        //item右侧箭头
        map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map2.put("ItemRightarrow_View_value", R.drawable.icon_right);
        meinfolistItem.add(map2);

        // Each call builds a new adapter over the same list and sets it in place of the old one;
        // the adapter also receives the App and this activity through its public fields.
        MotionSettingAdapter listItemAdapter = new MotionSettingAdapter(this, meinfolistItem);
        listItemAdapter.myApp = (App) getApplication();
        listItemAdapter.motionactivity = this;
        mPullRefreshListView.setAdapter(listItemAdapter);
    }

}
