/*
 * Shows the details of one service request as a list of rows, reading the record from the
 * detailRequestService held by the record activity reachable through App. display_meinfo_data
 * turns that record into HashMaps for a divider, a header with name, item and creation date, the
 * postscript, the start point and the destination, then hands them to RqsDetailAdapter. onCreate
 * builds the rows once, and onStart clears and rebuilds them each time the screen returns to the
 * foreground. Two footer buttons pass the same record back to the record activity, to
 * chexiao_RequestService or delete_RequestService, and then close this screen. A picked image is
 * decoded into myApp.headicontemp and the clipping screen is opened.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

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
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.chat.chatlocation.SearchAddressInfo;
import org.renvomex.wenote.meinfo.headicon.ClipPictureActivity;
import org.renvomex.wenote.meinfo.headicon.DefaultCallback;
import org.renvomex.wenote.meinfo.headicon.EasyImage;

public class RqsDetailActivity extends Activity  {

    private CustomTitleBar titlebar;
    public Context Settingcontext;
    public App myApp;
	private ListView mListView;
    public SearchAddressInfo start_addressInfo;
    public SearchAddressInfo end_addressInfo;
	/**
	 * Coordinate strings; onCreate seeds the start pair and the end pair from the same app
	 * longitude and latitude.
	 */
	public String start_longitude;
	public String start_latitude;
    public String end_longitude;
    public String end_latitude;
    /**
     * Set true while display_meinfo_data builds the rows and false once the adapter is attached;
     * list item clicks are dropped while it is true.
     */
    public boolean isgettingdata;
	private Button sendmessage_button ;
	private Button deletlianxiren_button ;
	/**
	 * Row descriptions handed to RqsDetailAdapter. Each is a map with TagID, LayoutID and pairs of
	 * keys ending in _View_ID and _View_value; onStart clears the list before each rebuild.
	 */
	ArrayList<HashMap<String, Object>> postscriptlistItem;
    public String Postscript;
    private KProgressHUD hud;


	@Override
	public void onBackPressed()
	{
        // Disabling the title bar's back image keeps a second tap from running onBackPressed again
        // while the activity finishes.
        titlebar.mLeftImageView.setEnabled(false);
		finish();
	}

    /**
     * Passes the record shown here to the record activity's chexiao_RequestService, then closes;
     * myApp.mRqsRecordActivity and its detailRequestService must both be set.
     */
    public void send_requst_service()
    {
        titlebar.mLeftImageView.setEnabled(false);
        Log.w("撤销","撤销");
        myApp.mRqsRecordActivity.chexiao_RequestService(  myApp.mRqsRecordActivity.detailRequestService)  ;
        finish();

    }

    /**
     * Passes the shown record to the record activity's delete_RequestService, then closes this
     * screen.
     */
    public void requst_service_cancel()
    {
        Log.w("删除","删除");
        myApp.mRqsRecordActivity.delete_RequestService(  myApp.mRqsRecordActivity.detailRequestService)   ;
        finish();

    }

    /**
     * Shows a one-button dialog whose button also finishes the activity; in displaymsg the button
     * only closes the dialog.
     */
    public void displaymsgcancel(    String mtitle,String mmessage)
    {

        Dialog mySettingDialog = new AlertDialog.Builder(this).setTitle(mtitle)
                .setMessage(mmessage)
                .setPositiveButton( getString(R.string.sure),  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                       finish();

                    }

                } )

                .create();


        mySettingDialog.show();

    }

    public void displaymsg(    String mtitle,String mmessage)
    {

        Dialog mySettingDialog = new AlertDialog.Builder(this).setTitle(mtitle)
                .setMessage(mmessage)
                .setPositiveButton( getString(R.string.sure),  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                    }

                } )

                .create();


        mySettingDialog.show();

    }


    /**
     * Sends a local broadcast with action "PostscriptActivity"; only receivers registered for that
     * action through LocalBroadcastManager in this process get it.
     */
    public void send_PostscriptActivity()
    {
        Intent intent = new Intent("PostscriptActivity");
        intent.putExtra("message", "This is my message PostscriptActivity!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }


	/**
	 * Inflates the layout and wires the title bar, the list and the footer buttons, then builds
	 * the rows; onStart runs right after and rebuilds them.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detailrequestservice);
		Settingcontext = this;
    	titlebar=(CustomTitleBar)findViewById(R.id.id_ctb_meinfo);
    	titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {

			@Override
			public void onLeftClickListener()
			{
				onBackPressed();
			}

			@Override
			public void onRightClickListener()
			{
			}});
    	myApp=(App)getApplication();
        // Both endpoints start at the location the app currently holds.
        start_longitude = myApp.longitude;
        start_latitude = myApp.latitude;
        end_longitude =myApp.longitude;
        end_latitude =myApp.latitude;


    	mListView = (ListView) findViewById(R.id.PullRefresh_list_setting);
        postscriptlistItem = new ArrayList<HashMap<String, Object>>();

	    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
	    {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
						// Positions count the divider and header rows, so position 0 is the first
						// divider; gotothesubactivity only logs the position.
						if (isgettingdata == false)
						{
							gotothesubactivity(position);
						}
			}
		});


		View footerView = LayoutInflater.from(this).inflate(R.layout.rqs_detail_footer, null);  
        // Passing false makes the footer unselectable, so taps on it never reach onItemClick; its
        // two buttons carry their own listeners.
        mListView.addFooterView(footerView,null,false);
		
		
		sendmessage_button = (Button) footerView.findViewById(R.id.sendmessage_Button);
		
		deletlianxiren_button = (Button) footerView.findViewById(R.id.deletlianxiren_Button);

		
		deletlianxiren_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));
		
		sendmessage_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Log.w("发消息被点击了", "sendmessage");
            	send_requst_service();

            }
        });
		
		deletlianxiren_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	Log.w("删除被点击了", "deletlianxiren");
				requst_service_cancel();
            }
        });

        display_meinfo_data();
	}

    @Override
    public void onStart() {
        //每次回到前台时重新生成列表
        super.onStart();
        // onStart also runs right after onCreate, so without this clear the first launch would
        // show every row twice.
        postscriptlistItem.clear();

        display_meinfo_data();
    }
	
	public void gotothesubactivity(int row)
	{
		Log.w("row=",""+row);
	}
	
    /**
     * Strips every space, carriage return and line feed, but not tabs; for example " a b\r\n"
     * becomes "ab". str must be non-null.
     */
    public String removeSpaceAndNewline( String str)
    {
        String tempstr = str.replace(" ", "");
        str = tempstr.replace("\r", "");
        tempstr = str.replace("\n", "");
        return  tempstr;
    }
	
	/**
	 * Builds eight rows in a fixed order, with TagIDs 0, 1, 2, 3, 6, 7, 8 and 10, appends them to
	 * postscriptlistItem and attaches a new adapter; callers must clear the list first or the new
	 * rows follow the old ones.
	 */
	public void display_meinfo_data()
	{
		isgettingdata = true;


		HashMap<String, Object> divider0item = new HashMap<String, Object>();
		divider0item.put("TagID", "0");
		divider0item.put("LayoutID", R.layout.meinfo_divider_item);


		divider0item.put("maintitle_View_ID", R.id.maintitle);
		divider0item.put("maintitle_View_value", " ");
		postscriptlistItem.add(divider0item);


        HashMap<String, Object> headerItem = new HashMap<String, Object>();

        headerItem.put("TagID", "1");
        headerItem.put("LayoutID", R.layout.rqsheaderitem);

        headerItem.put("mainItemIcon_View_ID", R.id.mainItemIcon);

        headerItem.put("mainItemIcon_View_value", "headicon");

        headerItem.put("maintitle_View_ID", R.id.maintitle);

        DecimalFormat df = new DecimalFormat("#####.#");


            // A null nickname, or one made only of spaces and line breaks such as " \n", is shown
            // as user_not_set.
            String mmaintitle_value = myApp.mRqsRecordActivity.detailRequestService.nickname;

            if (mmaintitle_value == null) {
                headerItem.put("maintitle_View_value", getString( R.string.user_not_set));


            } else {
                if (removeSpaceAndNewline(mmaintitle_value).length() == 0) {

                    headerItem.put("maintitle_View_value", getString( R.string.user_not_set));


                } else {

                    headerItem.put("maintitle_View_value", mmaintitle_value);


                }

            }

            headerItem.put("subtitle_View_ID", R.id.subtitle);

            headerItem.put("subtitle_View_value", getString(R.string.requestserviceitem)+":");

            headerItem.put("subtitlevalue_View_ID", R.id.subtitlevalue);
            // bak1 is shown only when it is non-null and non-empty; otherwise the value is an
            // empty string, so the key is always present.
            if(myApp.mRqsRecordActivity.detailRequestService.bak1!=null&&myApp.mRqsRecordActivity.detailRequestService.bak1.length()!=0)
            {
                headerItem.put("subtitlevalue_View_value", myApp.mRqsRecordActivity.detailRequestService.bak1);
            }
        else
            {
                headerItem.put("subtitlevalue_View_value", "");
            }




        headerItem.put("datetitle_View_ID", R.id.datetitle);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        // builddate must be a decimal string of milliseconds since the epoch, and parseLong throws
        // on null or non-numeric text. For example, "0" gives 70/01/01 00:00:00 in UTC, formatted
        // in the device's time zone.
        long lTime = Long.parseLong(myApp.mRqsRecordActivity.detailRequestService.builddate) + 0;
        Date date = new Date(lTime);
        String mcreatdate = getString(R.string.creatdate)+sDateFormat.format(date);

            headerItem.put("datetitle_View_value", mcreatdate);


        postscriptlistItem.add(headerItem);


            // Section title row; it uses the same requestservicelocation text as the TagID 6 row
            // below.
            HashMap<String, Object> postscripttititem = new HashMap<String, Object>();

            postscripttititem.put("TagID", "2");
            postscripttititem.put("LayoutID", R.layout.setting_divider_item_qun);


            postscripttititem.put("maintitle_View_ID", R.id.maintitle);
        postscripttititem.put("maintitle_View_value", getString(R.string.requestservicelocation));


            postscriptlistItem.add(postscripttititem);

		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("TagID", "3");
		map.put("LayoutID", R.layout.fuwuhao_gonggao_item);

		map.put("maintitle_View_ID", R.id.maintitle);
		map.put("maintitle_View_value", getString(R.string.requestservicepostscript));

		map.put("subtitle_View_ID", R.id.subtitle);
        // postscript is read without a null check, so the record must carry a non-null postscript.
        if(myApp.mRqsRecordActivity.detailRequestService.postscript.length()==0) {
            map.put("subtitle_View_value", "");
        }
        else{
            map.put("subtitle_View_value", myApp.mRqsRecordActivity.detailRequestService.postscript);
        }

		
		postscriptlistItem.add(map);

		HashMap<String, Object> mapzh = new HashMap<String, Object>();

		mapzh.put("TagID", "6");
		mapzh.put("LayoutID", R.layout.setting_divider_item_qun);

		mapzh.put("maintitle_View_ID", R.id.maintitle);
		mapzh.put("maintitle_View_value", getString(R.string.requestservicelocation));
		
		postscriptlistItem.add(mapzh);


        HashMap<String, Object> mapwxh = new HashMap<String, Object>();

        mapwxh.put("TagID", "7");
        mapwxh.put("LayoutID", R.layout.postscript_value_item);

        mapwxh.put("maintitle_View_ID", R.id.maintitle);
        mapwxh.put("maintitle_View_value", getString(R.string.requestservicestartpoint));

        mapwxh.put("title_View_ID", R.id.title);
        // A null start title or address name becomes an empty string; the destination row below
        // does the same with the end fields.
        if(myApp.mRqsRecordActivity.detailRequestService.startaddresstitle==null){
            mapwxh.put("title_View_value", "");
        }
        else {
            mapwxh.put("title_View_value", myApp.mRqsRecordActivity.detailRequestService.startaddresstitle);
        }
        mapwxh.put("addressName_View_ID", R.id.addressName);

        if(myApp.mRqsRecordActivity.detailRequestService.startaddressname==null){
            mapwxh.put("addressName_View_value", "");
        }
        else {
            mapwxh.put("addressName_View_value", myApp.mRqsRecordActivity.detailRequestService.startaddressname);
        }
        postscriptlistItem.add(mapwxh);

        HashMap<String, Object> mapxmmc = new HashMap<String, Object>();

        mapxmmc.put("TagID", "8");
        mapxmmc.put("LayoutID", R.layout.postscript_value_item);

        mapxmmc.put("maintitle_View_ID", R.id.maintitle);
        mapxmmc.put("maintitle_View_value", getString(R.string.requestservicedestination));

        mapxmmc.put("title_View_ID", R.id.title);
        if (myApp.mRqsRecordActivity.detailRequestService.endaddresstitle==null){
            mapxmmc.put("title_View_value", "");
        }
        else {
            mapxmmc.put("title_View_value", myApp.mRqsRecordActivity.detailRequestService.endaddresstitle);
        }
        mapxmmc.put("addressName_View_ID", R.id.addressName);

        if(myApp.mRqsRecordActivity.detailRequestService.endaddressname==null){
            mapxmmc.put("addressName_View_value", "");
        }
        else {
            mapxmmc.put("addressName_View_value", myApp.mRqsRecordActivity.detailRequestService.endaddressname);
        }


        postscriptlistItem.add(mapxmmc);

		
		HashMap<String, Object> divider0item13 = new HashMap<String, Object>();
		divider0item13.put("TagID", "10");
		divider0item13.put("LayoutID", R.layout.meinfo_divider_item);


		divider0item13.put("maintitle_View_ID", R.id.maintitle);
		divider0item13.put("maintitle_View_value", " ");
		postscriptlistItem.add(divider0item13);
		

		//准备要求的适配器
		RqsDetailAdapter listItemAdapter = new RqsDetailAdapter(this, postscriptlistItem);
        // The adapter gets the app and a back reference to this activity before it is attached to
        // the list.
        listItemAdapter.myApp = (App)getApplication();
		listItemAdapter.pRqsDetailActivity=this;
        // 添加并且显示
		mListView.setAdapter(listItemAdapter);
		// Cleared only after setAdapter, so item clicks stay ignored for the whole rebuild.
		isgettingdata = false;


	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 super.onActivityResult(requestCode, resultCode, data);
	        // Handle the image
	        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
	            @Override
	            public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
	                //Some error handling
	            	System.out.println("头像文件error");
	            }

	            @Override
	            public void onImagePicked(File imageFile, EasyImage.ImageSource source) {
	                //Handle the image
	            	System.out.println(imageFile.toString()+"头像文件");
	            	// decodeFile returns null if the file can't be decoded, and that null clears
	            	// the image in myApp.headicontemp.
	            	Bitmap bm = BitmapFactory.decodeFile(imageFile.toString());
	            	myApp.headicontemp.setImageBitmap(bm);
	            	
	            	// The clipping screen opens after the bitmap is set, because the intent itself
	            	// carries no image.
	            	display_clipview();
	            }

	            @Override
	            public void onCanceled(EasyImage.ImageSource source) {
	                //Cancel handling, you might wanna remove taken photo if it was canceled
            		System.out.println("头像文件Cancel");
	                // Only a canceled camera capture leaves a photo file; it is deleted if
	                // EasyImage still reports one.
	                if (source == EasyImage.ImageSource.CAMERA) {
	                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(RqsDetailActivity.this);
	                    if (photoFile != null) photoFile.delete();
	                }
	            }
	        });
	
	}

	    @Override
	    protected void onDestroy() {
	        // Drops EasyImage's stored configuration for this context before the activity is torn
	        // down.
	        EasyImage.clearConfiguration(this);
	        super.onDestroy();
	    }

	        
	    /**
	     * Starts ClipPictureActivity with an empty "userdata" extra; the picked image is the
	     * bitmap already placed on myApp.headicontemp.
	     */
	    public void display_clipview()
	    {
	        Intent   intent = new   Intent();
	        intent.putExtra("userdata", "");
	    	intent.setClass(this, ClipPictureActivity.class); 

	    	startActivity(intent) ;

	    }
	
	
}
