/*
 * Lets the user pick one truck type from the list held by myApp.mServiceCostActivity.mData and
 * reports the pick back when leaving the screen. Taps only move the isChoose flags in that shared
 * list and remember the row in selected_position. When leaving, onBackPressed compares the tapped
 * row's title with trucktype. If they differ, it writes the new title into trucktype and sends a
 * local "trucktype_Changed" broadcast. Both the hardware back key and the title bar's left button
 * go through that same path.
 */
package org.renvomex.wenote.contacts.fuwuhao.service.cost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class ChooseTruckModelActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Stays -1 until a row is tapped, so leaving without a tap keeps trucktype as it was.
     */
    private int selected_position=-1;
    private ListView listView;                                  //列表view
    private CustomTitleBar titlebar;
    private ChooseTruckModelAdapter addressAdapter;
    public Context mcontext;
    public App myApp;

    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "").replace("\n", "");
    }
    @Override
    public void onBackPressed() {
        //选择的不是同样的一项，就发送通知
        if(selected_position>=0) {
            if (!myApp.mServiceCostActivity.trucktype.equals(myApp.mServiceCostActivity.mData.get(selected_position).title)) {
                myApp.mServiceCostActivity.trucktype = myApp.mServiceCostActivity.mData.get(selected_position).title;
                send_trucktype_Changed();
            }
        }
        finish();

    }
    public void send_trucktype_Changed(){
        // Listeners have to register for this exact action string with LocalBroadcastManager,
        // because the broadcast never leaves the app process.
        Intent pushIntent = new Intent("trucktype_Changed");
        pushIntent.putExtra("message", "This is my message PostscriptOK!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_truck_model);
        // mServiceCostActivity must already be set on the App object before this screen starts, or
        // the next lines fail on its fields.
        myApp = (App) getApplication();
        mcontext=this;


        titlebar = (CustomTitleBar)findViewById(R.id.id_ctb);

        this.titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // Sends the title bar's back button through onBackPressed, so the selection is
                // still written back and broadcast.
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {

            }
        });
        listView = (ListView) findViewById(R.id.listview);

        // The adapter gets the same list object, so the isChoose changes made in onItemClick show
        // up once notifyDataSetChanged is called.
        addressAdapter = new ChooseTruckModelAdapter(this,myApp.mServiceCostActivity.mData);
        listView.setAdapter(addressAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //只允许有一项是选择状态
            //先将其它的选择状态按钮都消除，再设置点击选项为选择状态
            for (int i=0;i<myApp.mServiceCostActivity.mData.size();i++) {
                // Clearing every flag before setting one keeps at most one row checked. Because
                // the list is shared, these flags remain in place after the screen closes.
                myApp.mServiceCostActivity.mData.get(i).isChoose=false;
            }
            myApp.mServiceCostActivity.mData.get(position).isChoose=true;
            addressAdapter.notifyDataSetChanged();
            selected_position=position;
            Log.w("position=",position+"");

        }
}
