/*
 * Shows the details of the service request held in
 * myApp.mServiceOrderActivity.detailRequestService as a list of typed rows, and lets the user
 * accept it or leave. display_meinfo_data builds one HashMap per row and hands the list to
 * DetailRequestServiceAdapter. onCreate builds the rows once, and onStart clears and rebuilds
 * them, so the rows are refreshed each time the screen returns to the front. The footer's two
 * buttons either call grabtheorder on the order activity or finish this screen. A local broadcast
 * closes the screen, and an image-picker result decodes the chosen file and opens
 * ClipPictureActivity.
 */
package org.renvomex.wenote.contacts.fuwuhao.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class DetailRequestServiceActivity extends Activity {
	private ListView mListView;
	/**
	 * Row descriptions for the adapter, emptied and refilled by onStart and display_meinfo_data.
	 */
	ArrayList<HashMap<String, Object>> postscriptlistItem;
	private CustomTitleBar titlebar;
	private Button sendmessage_button;//发送命令按钮
	private Button deletlianxiren_button;//删除联系人按钮
	public App myApp;
	/**
	 * The start and end coordinate strings are both copied from the app's current position in
	 * onCreate.
	 */
	public SearchAddressInfo start_addressInfo;
	public String start_longitude;
	public String start_latitude;
	public SearchAddressInfo end_addressInfo;
	public String end_longitude;
	public String end_latitude;
	private KProgressHUD hud;
	public String Postscript;
	
	public Context Settingcontext;
	
	//加载列表数据时为true
	public boolean isgettingdata;
	
	//接单成功时，返回至上一层
	private BroadcastReceiver GrabOrderOK=new BroadcastReceiver(){  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			// Any broadcast on the registered action closes the screen, whatever its extras hold.
			finish();
		}  
	};
	
	@Override
	public void onBackPressed() {
		// Disabling the title bar's back image blocks a second tap while the activity finishes.
		titlebar.mLeftImageView.setEnabled(false);
		finish();
	}

	
	//确定接单
	public void send_requst_service()
	{
		// The back image stays disabled after this call; nothing here enables it again.
		titlebar.mLeftImageView.setEnabled(false);
		Log.w("接单","接单");
		// Passes this activity and the request currently held by the order activity.
		myApp.mServiceOrderActivity.grabtheorder(this,myApp.mServiceOrderActivity.detailRequestService,false);
	}

	//取消发单，返回
	public void requst_service_cancel()
	{
		Log.w("返回","返回");
		finish();
	}
	
	/**
	 * Pressing OK in this dialog also closes the activity, unlike displaymsg.
	 */
	public void displaymsgcancel(String ktitle,String kmessages)
    {
		Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(ktitle)
        .setMessage(kmessages)
        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {  
             @Override  
             public void onClick(DialogInterface dialog, int which) {  
             	finish();
             }  
        })
        .create();
		dialog.show();
    }
	
    public void displaymsg(String ktitle,String kmessages)
    {
		// The OK handler is empty, so the dialog only dismisses itself.
		Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(ktitle)
        .setMessage(kmessages)
        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {  
             @Override  
             public void onClick(DialogInterface dialog, int which) {  
             }  
        })
        .create();
		dialog.show();
    }
	
	//发送广播到 PostscriptActivity
	public void send_PostscriptActivity()
	{
		// Goes through LocalBroadcastManager, so only receivers in this process that are
		// registered for the "PostscriptActivity" action get it.
		Intent intent=new Intent("PostscriptActivity");
	    intent.putExtra("message", "This is my message PostscriptActivity!");
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent); 		
	}
	
	@Override     
	protected void onCreate(Bundle savedInstanceState) {         
		super.onCreate(savedInstanceState);     
		setContentView(R.layout.activity_detailrequestservice);
		// Keeps a reference to this activity as a context.
		Settingcontext=this;
		titlebar=(CustomTitleBar)findViewById(R.id.id_ctb_meinfo);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener(){
            @Override
            public void onLeftClickListener() {
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
            }

        });
        
        myApp = (App)getApplication();	
        start_longitude=myApp.longitude;
		start_latitude=myApp.latitude;
	    end_longitude=myApp.longitude;
	    end_latitude=myApp.latitude;
		
		mListView= (ListView)findViewById(R.id.PullRefresh_list_setting);  
		
        //生成动态数组，加入数据  
        postscriptlistItem = new ArrayList<HashMap<String, Object>>();  
        
               
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row taps are ignored while display_meinfo_data is rebuilding the rows.
				if (isgettingdata==false)
				gotothesubactivity(position);
			}
        }); 
        
        LayoutInflater inflater = LayoutInflater.from(this);//取布局  
	    View footerView = inflater.inflate(R.layout.rqsdetail_footer, null);
        // The footer is added before any adapter is set, as older ListView versions require, and
        // is not selectable as a list item.
        mListView.addFooterView(footerView,null,false); 
        
		sendmessage_button = (Button)footerView.findViewById(R.id.sendmessage_Button);
		deletlianxiren_button = (Button)footerView.findViewById(R.id.deletlianxiren_Button);
		// Fixed grey with alpha for the cancel button.
		deletlianxiren_button.setBackgroundColor(Color.parseColor("#EB8D8D8D"));
		
		sendmessage_button.setOnClickListener(new View.OnClickListener()
        {    
             public void onClick(View v)
             {
            	 Log.w("发消息被点击了","sendmessage");
            	 send_requst_service();
             }
        });
        
        deletlianxiren_button.setOnClickListener(new View.OnClickListener()
        {    
             public void onClick(View v)
             {
            	 Log.w("删除被点击了","deletlianxiren");
            	 requst_service_cancel();
             }
        });
              
        // After the rows are built, a receiver is registered for "UserChatMsgChanged"; onDestroy
        // unregisters it.
        display_meinfo_data();

        //广播监听
  		LocalBroadcastManager.getInstance(this).registerReceiver(GrabOrderOK, new IntentFilter("UserChatMsgChanged"));          
	}  
	

	@Override
	public void onStart() {
		super.onStart();

		// display_meinfo_data only appends, so without this clear each onStart would add the rows
		// a second time.
		postscriptlistItem.clear();
		display_meinfo_data();
	}
	
	public void gotothesubactivity(int row)
	{
		// Only logs the tapped row.
		Log.w("row=",""+row);	
	}
    
    /**
     * Strips spaces, carriage returns and line feeds only.
     */
    public String removeSpaceAndNewline(String str){
        str = str.replace(" ", "");
        str = str.replace("\r", "");
        str = str.replace("\n", "");
        return str;
    }
	
	public void display_meinfo_data()
	{
		// Stays true for the whole build, so row clicks are ignored until the new adapter is set.
		isgettingdata=true;
		//开始区 
		HashMap<String, Object> map0 = new HashMap<String, Object>();  
	    // Each row map carries a TagID, a LayoutID and pairs of *_View_ID and *_View_value keys
	    // that name a view in that layout and the value to show in it.
	    map0.put("TagID", "0");
	    map0.put("LayoutID", R.layout.meinfo_divider_item);
	    map0.put("maintitle_View_ID", R.id.maintitle);
	    map0.put("maintitle_View_value", " ");
	    postscriptlistItem.add(map0);

		//服务项目
        HashMap<String, Object> map1 = new HashMap<String, Object>();  
        map1.put("TagID", "1");
        map1.put("LayoutID", R.layout.rqsheaderitem);
        map1.put("mainItemIcon_View_ID", R.id.mainItemIcon);
        map1.put("mainItemIcon_View_value", "headicon");
        map1.put("maintitle_View_ID", R.id.maintitle);
        DecimalFormat df = new DecimalFormat("#####.#");
        // With a distance of 2.0 the title becomes "(2", then the km string, then ")" and the
        // nickname.
        String title="("+df.format(myApp.mServiceOrderActivity.detailRequestService.distance)+getString(R.string.fwh_km)+")"+myApp.mServiceOrderActivity.detailRequestService.nickname;
        if ((title==null)||(removeSpaceAndNewline(title).length()==0))
        {
        	map1.put("maintitle_View_value", "");
        }
        else
        {
        	map1.put("maintitle_View_value", title);
        }
	    
        map1.put("subtitle_View_ID", R.id.subtitle);
        map1.put("subtitle_View_value", getString(R.string.requestserviceitem)+":");
        
        map1.put("subtitlevalue_View_ID", R.id.subtitlevalue);
        // A null or empty bak1 is stored as an empty string.
        if ((myApp.mServiceOrderActivity.detailRequestService.bak1==null)||(myApp.mServiceOrderActivity.detailRequestService.bak1.length()==0))
        {
        	map1.put("subtitlevalue_View_value", "");
        }
        else
        {
        	map1.put("subtitlevalue_View_value", myApp.mServiceOrderActivity.detailRequestService.bak1);
        }
        
        map1.put("datetitle_View_ID", R.id.datetitle);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss");   
        // builddate must be a numeric string of epoch milliseconds, or Long.parseLong throws
        // NumberFormatException; the date is formatted in the device's default time zone.
        String date= sDateFormat.format(new java.util.Date(Long.parseLong(myApp.mServiceOrderActivity.detailRequestService.builddate) +0));
        String datetitle =getString(R.string.creatdate)+date;      
        map1.put("datetitle_View_value", datetitle);
        
        postscriptlistItem.add(map1);
	    
        //位置
	    HashMap<String, Object> map2 = new HashMap<String, Object>();  
	    map2.put("TagID", "2");
	    map2.put("LayoutID", R.layout.setting_divider_item_qun);
	    map2.put("maintitle_View_ID", R.id.maintitle);
	    map2.put("maintitle_View_value", getString(R.string.requestservicelocation));
	    postscriptlistItem.add(map2);
    
        //备注
	    HashMap<String, Object> map3 = new HashMap<String, Object>();  
	    map3.put("TagID", "3");
	    map3.put("LayoutID", R.layout.fuwuhao_gonggao_item);
	    map3.put("maintitle_View_ID", R.id.maintitle);
	    map3.put("maintitle_View_value", getString(R.string.requestservicepostscript));
	    
	    map3.put("subtitle_View_ID", R.id.subtitle);
	    // postscript must be non-null here, because its length is read directly.
	    if (myApp.mServiceOrderActivity.detailRequestService.postscript.length()==0)
	    {
	        map3.put("subtitle_View_value", "");
	    }
	    else
	    {
	        map3.put("subtitle_View_value",myApp.mServiceOrderActivity.detailRequestService.postscript);
	    }
	    postscriptlistItem.add(map3);
	    
        
	    //位置
	    HashMap<String, Object> map6 = new HashMap<String, Object>();  
	    // Same layout and title as the TagID "2" row; only the TagID differs.
	    map6.put("TagID", "6");
	    map6.put("LayoutID", R.layout.setting_divider_item_qun);
	    map6.put("maintitle_View_ID", R.id.maintitle);
	    map6.put("maintitle_View_value", getString(R.string.requestservicelocation));
	    postscriptlistItem.add(map6);
	    
	    
	    //开始
	    HashMap<String, Object> map7 = new HashMap<String, Object>();  
	    map7.put("TagID", "7");
	    map7.put("LayoutID", R.layout.postscript_value_item);
	    map7.put("maintitle_View_ID", R.id.maintitle);
	    map7.put("maintitle_View_value", getString(R.string.requestservicestartpoint));
	    map7.put("title_View_ID", R.id.title);
	    // Null start and end titles and names are stored as empty strings.
	    if (myApp.mServiceOrderActivity.detailRequestService.startaddresstitle==null)
        {
        	map7.put("title_View_value", "");
        }
        else
        {
        	map7.put("title_View_value", myApp.mServiceOrderActivity.detailRequestService.startaddresstitle);
        }
	    
	    map7.put("addressName_View_ID", R.id.addressName);	    
	    if (myApp.mServiceOrderActivity.detailRequestService.startaddressname==null)
        {
        	map7.put("addressName_View_value", "");
        }
        else
        {
        	map7.put("addressName_View_value", myApp.mServiceOrderActivity.detailRequestService.startaddressname);
        }
	    postscriptlistItem.add(map7);
	    
	    //结束
	    HashMap<String, Object> map8 = new HashMap<String, Object>();  
	    map8.put("TagID", "8");
	    map8.put("LayoutID", R.layout.postscript_value_item);
	    map8.put("maintitle_View_ID", R.id.maintitle);
	    map8.put("maintitle_View_value", getString(R.string.requestservicedestination));
	    map8.put("title_View_ID", R.id.title);
	    if (myApp.mServiceOrderActivity.detailRequestService.endaddresstitle==null)
        {
        	map8.put("title_View_value", "");
        }
        else
        {
        	map8.put("title_View_value", myApp.mServiceOrderActivity.detailRequestService.endaddresstitle);
        }
	    
	    map8.put("addressName_View_ID", R.id.addressName);
	    if (myApp.mServiceOrderActivity.detailRequestService.endaddressname==null)
        {
        	map8.put("addressName_View_value", "");
        }
        else
        {
        	map8.put("addressName_View_value", myApp.mServiceOrderActivity.detailRequestService.endaddressname);
        }
	    postscriptlistItem.add(map8);
        
	    		       
	    //分割线 
	    HashMap<String, Object> map10 = new HashMap<String, Object>();  
	    map10.put("TagID", "10");
	    map10.put("LayoutID", R.layout.meinfo_divider_item);
	    map10.put("maintitle_View_ID", R.id.maintitle);
	    map10.put("maintitle_View_value", " ");
	    postscriptlistItem.add(map10);
        
        //数组元素和适配器中各组件一一对应  
        DetailRequestServiceAdapter listItemAdapter = new DetailRequestServiceAdapter(this,postscriptlistItem);//创建适配器  
        
        // The adapter gets the App and a back reference to this activity after it is constructed,
        // before it is attached to the list.
        listItemAdapter.myApp = (App)getApplication();
        listItemAdapter.pDetailRequestServiceActivity=this;
        
        // 添加并且显示  
        mListView.setAdapter(listItemAdapter);
        // Row clicks are accepted again once the adapter is set.
        isgettingdata=false;
	}

	
	
	//头像文件处理部分
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    //处理头像文件修改的代码
	    EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
	      @Override
	      public void onImagePickerError(Exception e, EasyImage.ImageSource source) {
	        System.out.println("头像文件error");
	      }

	      @Override
	      public void onImagePicked(File imageFile, EasyImage.ImageSource source) {

	        System.out.println(imageFile.toString()+"头像文件");
	        //原图文件存储在imageFile里面，下面进入裁剪界面
	        
	        Bitmap bm = BitmapFactory.decodeFile(imageFile.toString());
	        // The decoded bitmap is put into myApp.headicontemp before the clip screen opens.
	        myApp.headicontemp.setImageBitmap(bm);
	        
	        display_clipview();//显示裁剪界面
	        		      
	      }

	      @Override
	      public void onCanceled(EasyImage.ImageSource source) {
	        System.out.println("头像文件Cancel");
	        // Only a cancelled camera capture leaves a photo file behind; it is deleted if one
	        // exists.
	        if(source == EasyImage.ImageSource.CAMERA) 
	        {
	            File photoFile = EasyImage.lastlyTakenButCanceledPhoto(DetailRequestServiceActivity.this);
	            if(photoFile != null) photoFile.delete();
	        }
	      }
	    });
	  }
	
	@Override
	protected void onDestroy() {
	    // Clears the EasyImage configuration and unregisters the receiver registered in onCreate
	    // before calling super.onDestroy.
	    EasyImage.clearConfiguration(this);
	    //广播监听
		LocalBroadcastManager.getInstance(this).unregisterReceiver(GrabOrderOK);
	    super.onDestroy();
	  }
	
	public void display_clipview()
	{
		Intent intent=new Intent();  
		// The clip screen is started with an empty userdata extra.
		intent.putExtra("userdata", "");
		intent.setClass(DetailRequestServiceActivity.this, ClipPictureActivity.class);
		startActivity(intent); 
	}
}
