/*
 * Settings screen for the meter's motion feature, listing a divider, the user's weight and stride
 * taken from myApp.mServiceMeterActivity in a pull-to-refresh list. Rows are plain maps of layout
 * ids, view ids and values handed to a new MeterMotionSettingAdapter each time display_meinfo_data
 * runs. Tapping the weight or stride row opens its edit activity, and onStart rebuilds the rows so
 * edited values show on return. Pulling to refresh clears the rows and a background task rebuilds
 * them after a short wait. Leaving through the back key or the title bar's left button saves the
 * motion settings before finishing.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.meter;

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
import org.renvomex.wenote.contacts.fuwuhao.service.meter.metermotionsetting.Metermotion_strideActivity;
import org.renvomex.wenote.contacts.fuwuhao.service.meter.metermotionsetting.Metermotion_weightActivity;

public class MeterMotionSettingActivity extends Activity {
    public App myApp;
    public Context mcontext;
    private CustomTitleBar titlebar ;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Row data for the adapter; display_meinfo_data appends to it, so it must be cleared before
     * each rebuild.
     */
    ArrayList<HashMap<String, Object>> meinfolistItem;

    @Override
    public void onBackPressed() { //点击了返回键
        exit();
    }

    /**
     * Both exit paths come through here, so the save runs whichever way the user leaves.
     */
    private void exit()
    {
        myApp.mServiceMeterActivity.save_motion_setting();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_setting_meter);
        myApp=(App)getApplication();
        titlebar=(CustomTitleBar) findViewById(R.id.id_lognsign_title);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onRightClickListener() {

            }

            public void onLeftClickListener() {

                Log.w("GoogleService=","你点击了标题栏左按钮");
                exit();
            }
        });
        mcontext =MeterMotionSettingActivity.this;
        mPullRefreshListView = findViewById(R.id.PullRefresh_list_setting);

        meinfolistItem = new ArrayList<HashMap<String, Object>>();

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                meinfolistItem.clear();
                new GetDataTask(MeterMotionSettingActivity.this).execute();
            }
        });

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Subtracting one turns the list's click position into an index of meinfolistItem;
                // e.g. a click at position 2 becomes row 1, the weight row.
                int row = position -1;
                gotothesubactivity(row);
            }
        });
        display_meinfo_data();
    }

    @Override
    public void onStart(){
        super.onStart();
        // onCreate already filled the rows and onStart runs right after it, so clearing first
        // keeps the list from doubling; later onStart calls pick up values changed in the weight
        // or stride screens.
        meinfolistItem.clear();

        display_meinfo_data();
        // The activity is about to become visible.
    }

    public void gotothesubactivity(int row) {

        // Row 1 is weight and row 2 is stride; the divider at row 0 and any other index do
        // nothing.
        if (row==1)
        {
            Intent ibundle = new Intent();
            ibundle.putExtra("userdata","");
            ibundle.setClass(this, Metermotion_weightActivity.class);
            startActivity(ibundle);
        }

        if (row==2)
        {
            Intent ibundle= new Intent();
            ibundle.putExtra("userdata","");
            ibundle.setClass(this, Metermotion_strideActivity.class);
            startActivity(ibundle);
        }

    }

    /**
     * Removes spaces, carriage returns and line feeds; e.g. "72 kg\n" becomes "72kg".
     */
    public String removeSpaceAndNewline(String str)
    {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }

    public void display_meinfo_data()
    {
            // Row 0: a divider whose title is a single space.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("TagID", "0");
            map.put("LayoutID", R.layout.meinfo_divider_item);

            map.put("maintitle_View_ID", R.id.maintitle);
            String maintitle = " ";
            map.put("maintitle_View_value", maintitle);

            meinfolistItem.add(map);

            // Weight row: its title, then the stored weight followed by its unit string, with a
            // right arrow.
            HashMap<String, Object> map1 = new HashMap<String, Object>();
            map1.put("TagID", "2");
            map1.put("LayoutID", R.layout.meinfo_value_item);
            map1.put("maintitle_View_ID", R.id.maintitle);

            maintitle = getString(R.string.motion_weight);
            map1.put("maintitle_View_value", maintitle);

            map1.put("subtitle_View_ID", R.id.subtitle);
            String subtitle = myApp.mServiceMeterActivity.weight+getString(R.string.motion_weight_danwei);
            map1.put("subtitle_View_value", subtitle);

            map1.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
            map1.put("ItemRightarrow_View_value", R.drawable.icon_right);

            meinfolistItem.add(map1);


        // Stride row, built the same way from the stored stride; it reuses the maintitle and
        // subtitle locals declared for the earlier rows.
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("TagID", "2");

        map2.put("LayoutID", R.layout.meinfo_value_item);
        map2.put("maintitle_View_ID", R.id.maintitle);

        maintitle = getString(R.string.motion_stride);
        map2.put("maintitle_View_value", maintitle);

        map2.put("subtitle_View_ID", R.id.subtitle);
        subtitle = myApp.mServiceMeterActivity.stride+getString(R.string.motion_stride_danwei);
        map2.put("subtitle_View_value", subtitle);

        map2.put("ItemRightarrow_View_ID", R.id.ItemRightarrow);
        map2.put("ItemRightarrow_View_value", R.drawable.icon_right);

        meinfolistItem.add(map2);

            // A new adapter is created on every call and given the app and this activity.
            MeterMotionSettingAdapter listItemAdapter = new MeterMotionSettingAdapter(this,meinfolistItem);
            listItemAdapter.myApp = (App)getApplication();
            listItemAdapter.motionactivity=this;

            mPullRefreshListView.setAdapter(listItemAdapter);
    }

    /**
     * Static with a weak reference, so a pending refresh does not keep a closed activity alive.
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
        private WeakReference<MeterMotionSettingActivity> activityReference;

        GetDataTask(MeterMotionSettingActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }

            String empty="";
            String[] result = { empty,empty,empty,empty,empty };
            return result;
        }

        @Override
        protected void onPostExecute(String[] result) {
            MeterMotionSettingActivity activity = activityReference.get();
            // Skips the rebuild if the activity was collected or is finishing, since its views may
            // be gone.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            activity.display_meinfo_data();
            // Ends the pull-to-refresh spinner only after the rows are rebuilt.
            activity.mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
