/*
 * Shows how much device storage is in use and estimates how much of it the app's chat data takes.
 * onCreate sums StatFs figures for the data partition and, if mounted, external storage, and shows
 * used and free space in GB. A background thread then loads the user's chat list, estimates a byte
 * size for each chat's messages older than 30 days, writes each chat's size into
 * wsusermsglog.bak1, and adds them into appusedsize before the UI thread shows the result. When
 * the space manager returns result code 2, its reported deleted bytes are subtracted from
 * appusedsize and the label is redrawn.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.renvomex.utils.FileManager;
import org.renvomex.utils.ToastUtils;

public class StorageActivity extends Activity {

	private CustomTitleBar titlebar;
	private TextView sysstorage_label,appstorage_label,sheng_label,zhanyong_label;
	
	/**
	 * Used as the Intent source for the space manager and passed to FileManager when stored file
	 * data is read.
	 */
	public Context mContext;
	public App myApp;								//用来全局使用此数据类
	
	/**
	 * Filled once by read_userMsgLog_data with one entry per chat of the current user;
	 * jisuanAppSpace then walks it.
	 */
	private List<UserMsgLogID> usermsglogIDs;
	/**
	 * Reused for each chat: cleared, then refilled by read_userchatmsg_data before that chat's
	 * messages are sized.
	 */
	private List<UserChatMsgID> userchatmsgIDs;
	
	private Button guanli_Button,chatdeletecache;
	private ProgressBar Indicator;
	
	/**
	 * All four values are in bytes. totalsize and freesize start at 0 and are only added to, so
	 * jisuanSysSpace gives correct figures only when it runs once per instance.
	 */
	private double totalsize = 0,freesize = 0,usedsize = 0,appusedsize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storage);	
		
        //myApp是全局类
        myApp = (App) this.getApplication();	

		mContext = this;	
		usermsglogIDs = new ArrayList<UserMsgLogID>();
		userchatmsgIDs = new ArrayList<UserChatMsgID>();
		appusedsize = 0;
		
		Indicator = (ProgressBar) findViewById(R.id.Indicator);
		appstorage_label = (TextView) findViewById(R.id.appstorage_label);
		zhanyong_label = (TextView) findViewById(R.id.zhanyong_label);
		
		guanli_Button = (Button) findViewById(R.id.guanli_Button);
		// requestCode 1 ties this launch to the case 1 branch in onActivityResult.
		guanli_Button.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
			    //传递参数到跳转后页面
			    Intent intent = new Intent();		
			    intent.putExtra("userdata", "");	
				//跳转到空间管理页面
				intent.setClass(mContext, SpaceManagerActivity.class );
				startActivityForResult(intent,1);	
        	}

        });
		
		chatdeletecache = (Button) findViewById(R.id.chatdeletecache);
		// After one click the button is disabled and greyed, so the cache clearing runs at most
		// once per instance of this screen.
		chatdeletecache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.w("删除缓存被点击了", "delethuancun_Button");	
				//清空Emoji表情缓存
				myApp.mainActivity.clear_EmojiCacheData();
				//清空WsMovies缓存
				myApp.mainActivity.clear_WsMoviesCacheData();
				//禁用按钮
			    chatdeletecache.setEnabled(false);
				//修改按钮颜色
			    chatdeletecache.setBackgroundColor(0xff8d8d8d);
			}
		});
		
		titlebar = (CustomTitleBar)findViewById(R.id.id_ctb_storage);
		// The left button closes the screen; the right one only shows a toast.
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				 StorageActivity.this.finish();
			}
			@Override
			public void onRightClickListener() {
				ToastUtils.show(StorageActivity.this,"哈哈，你点击了标题栏右按钮！");
			}
		});
			
		//计算系统存储空间
		jisuanSysSpace();
		
	    // The views are looked up after jisuanSysSpace, which writes only fields, so nothing here
	    // depends on that order.
	    sysstorage_label = (TextView) findViewById(R.id.sysstorage_label);
		sheng_label = (TextView) findViewById(R.id.sheng_label);
	    
		// The label shows usedsize, not totalsize, divided down from bytes to GB; for example
		// 32212254720 bytes / 1024 / 1024 / 1024 = 30, shown as "30.00GB".
		String sysTotalText = new java.text.DecimalFormat("0.00").format(usedsize/1024/1024/1024);				
		sysTotalText = sysTotalText + "GB";
		sysstorage_label.setText(sysTotalText);
		
		// Free space is converted the same way and placed between two string resources.
		String sysFreeText = new java.text.DecimalFormat("0.00").format(freesize/1024/1024/1024);	
		sysFreeText = getString(R.string.shengstorage) + sysFreeText + "GB" +getString(R.string.keyongstorage);
		sheng_label.setText(sysFreeText);
		
		// The indicator stays visible until the background thread posts its result back.
		Indicator.setVisibility(View.VISIBLE);
		// The sizes are read off the UI thread; the space manager waits for them (it lists bak1).
		guanli_Button.setEnabled(false);
		// read_userMsgLog_data must run first, because jisuanAppSpace walks the list it fills. The
		// views are touched only inside runOnUiThread, as Android views belong to the UI thread.
		new Thread() {
			public void run() {
				read_userMsgLog_data();

				jisuanAppSpace();

				runOnUiThread(new Runnable() {
					public void run() {
						update_appstorage_label();

						Indicator.setVisibility(View.GONE);
						guanli_Button.setEnabled(true);
					}
				});
			}
		}.start();
		
	}
	
	/**
	 * Redraws the app-usage labels from appusedsize and totalsize. It is called once after the
	 * background scan and again after each deletion reported by the space manager.
	 */
	public void update_appstorage_label(){
		//更新APP存储占用空间标签
		String appSizeText = new java.text.DecimalFormat("0.00").format(appusedsize/1024/1024);
		appSizeText = appSizeText+"MB";
		appstorage_label.setText(appSizeText);
		//更新APP存储占用全部存储的百分比
		double baifenbi = appusedsize*100/totalsize;
		String percentText = new java.text.DecimalFormat("0.00").format(baifenbi);
		percentText = getString(R.string.zhanyong)+percentText+"%"+getString(R.string.phonestorage);
		zhanyong_label.setText(percentText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataintent) 
	{
		super.onActivityResult(requestCode, resultCode, dataintent);
		switch (requestCode) 
		{
			case 1:
		    	if (resultCode == 2) 
		    	{
					// A missing extra counts as 0, leaving appusedsize unchanged. The branch is
					// taken only for request 1 with result code 2.
					double totaldeletesize = dataintent.getDoubleExtra("totaldeletesize", 0);				            
					appusedsize = appusedsize - totaldeletesize;
					update_appstorage_label();
		    	}			            
				break;
			default:
		    	break;
		}
	}
	
	//计算APP存储消耗空间
	public void jisuanAppSpace(){
		
		//遍历聊天列表中的聊天
		for (UserMsgLogID usermsglogid:usermsglogIDs)
		{
			//查询消息数据
			double usedsize = 0;
			// The clear is needed because read_userchatmsg_data appends. Without it, each chat
			// would also count every earlier chat's messages.
			userchatmsgIDs.clear();
			read_userchatmsg_data(usermsglogid);
			//遍历这个聊天的聊天消息，获取每条消息的占用空间
			for (UserChatMsgID userchatmsgid:userchatmsgIDs)
			{
				//计算该消息占用的空间
				double size = getUserChatMsgSize(userchatmsgid);
				//计算该聊天所有聊天消息占用的空间
				usedsize = usedsize + size;
			}

			//计算所有聊天所占用的空间
			appusedsize =appusedsize + usedsize;
			
			// The local usedsize here shadows the field, so the system figure stays intact.
			// Concatenation gives Double's string form, for example "1234.0", which is what goes
			// into bak1.
			usermsglogid.spacesize = ""+usedsize;
			//存储该聊天空间占用大小数据
			update_usermsglog_spacesize(usermsglogid);
		}
		
	}
	
	/**
	 * Stores one chat's computed size in bak1 of the wsusermsglog row matched by userid, chattype
	 * and objid. An SQLException is caught and ignored, so a failed update leaves the stored value
	 * as it was.
	 */
	public void update_usermsglog_spacesize(UserMsgLogID usermsglogid){		
		try {
			String sql ="update wsusermsglog set bak1=? WHERE userid=? and chattype=? and objid=?";
			Object bindArgs[] = new Object[] { usermsglogid.spacesize, usermsglogid.userid, usermsglogid.chattype, usermsglogid.objid};
			myApp.database.execSQL(sql, bindArgs);
		}catch (SQLException e){
		}
		
	}
	
	//计算系统存储消耗空间
	void jisuanSysSpace(){
		
		//读取内置存储空间用量
		readSystem();
		
		//读取SDCard存储空间用量
		readSDCard();
		
		//计算存储空间占用大小
		usedsize = totalsize - freesize;
		
	}
	
    //读取内置存储空间使用量
    void readSystem()
    {
        // Environment.getDataDirectory is the internal data partition.
        File root = Environment.getDataDirectory(); 
        StatFs sf = new StatFs(root.getPath()); 
        // These StatFs getters return int. Storing them in long makes the products use long
        // arithmetic: 4096 * 1000000 = 4096000000 would exceed the int limit of 2147483647.
        long blockSize = sf.getBlockSize(); 
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();
        totalsize = totalsize +(blockSize*blockCount);
        freesize = freesize +(availCount*blockSize);
        // The log figures use integer division by 1024, so they are whole KB with the remainder
        // dropped.
        Log.w("memory", "block大小:"+ blockSize+",block数目:"+ blockCount+",总大小:"+blockSize*blockCount/1024+"KB");
        Log.w("memory", "可用的block数目：:"+ availCount+",可用大小:"+ availCount*blockSize/1024+"KB");
    }   
 
    //读取SD卡存储空间使用量
    void readSDCard()
    {
        String state = Environment.getExternalStorageState();
        // When external storage is not mounted, nothing is added and the totals cover the data
        // partition alone.
        if(Environment.MEDIA_MOUNTED.equals(state))
        {
        	File sdcardDir =Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath()); 
            long blockSize = sf.getBlockSize(); 
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            // Added to the internal figures, so totalsize and freesize cover the data partition
            // plus external storage. They only grow, and each call adds to them again.
            totalsize = totalsize +(blockSize*blockCount);
            freesize = freesize +(availCount*blockSize);
            Log.w("memory", "block大小:"+ blockSize+",block数目:"+ blockCount+",总大小:"+blockSize*blockCount/1024+"KB");
            Log.w("memory", "可用的block数目：:"+ availCount+",剩余空间:"+ availCount*blockSize/1024+"KB");	           
        }
    }
	
    /**
     * Loads every wsusermsglog row whose userid equals myApp.UserID. Each row becomes one
     * UserMsgLogID, appended to usermsglogIDs.
     */
    public void read_userMsgLog_data() {
		int num = 0;
		Cursor cur = null;
		try {		
    	  //查询wsusermsglog表
    	  cur = myApp.database.query("wsusermsglog",null, "userid=?" ,new String[]{myApp.UserID}, null, null, null, null);	  
    	  //遍历查询结果
		  while (cur.moveToNext()) { 
    		  UserMsgLogID usermsglogid = new UserMsgLogID();
    		  num++;
    		  // A null projection returns every column in table order, so the indexes 0, 1 and 3
    		  // assume that userid, chattype and objid sit at those positions.
    		  usermsglogid.userid = cur.getString (0);
    		  usermsglogid.chattype = cur.getString (1);
    		  usermsglogid.objid = cur.getString (3);
    		  //装载实体类数据列表
    		  usermsglogIDs.add(usermsglogid);    	                  
    	  }
		}catch (SQLException e) {}
		
		// This runs whether or not the query threw an SQLException, so an opened cursor is always
		// closed.
		if (cur != null) { cur.close(); }
		//查询wsusermsglog表结束
		
    }

    
	/**
	 * Collects the messages of one chat into userchatmsgIDs, appending to whatever is already
	 * there. Only chattype "1" to "4" get a query; each type matches the chat partner through a
	 * different column. Any other chattype collects nothing.
	 */
	private void read_userchatmsg_data(UserMsgLogID usermsglogid){
		
		// The cutoff is now minus 30 days of seconds (2592000), turned back into milliseconds to
		// compare with builddate. For example, now = 3000000 s gives 408000 s and the string
		// "408000000".
		long now=System.currentTimeMillis()/1000;//10位Unix当前时间
		//只统计30天之前的消息
		now = now - 30*24*60*60;
		String mtime = (now * 1000) + "";
		
		Cursor stmt = null;
		try {	
			
		  // Types 1 and 4 use the same filter: objid must be sender or receiver, and the user must
		  // be too. Type 2 matches objid against receiverqunid and type 3 against
		  // receiverfuwuhaoid. chattype itself is bound as receivertype.
		  if (usermsglogid.chattype.equals("1")) {
    	      stmt = myApp.database.query("wsuserchatmsg",null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?)", new String[] {mtime,usermsglogid.userid,usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid,usermsglogid.objid}, null, null,null,null);
		  }
		  if (usermsglogid.chattype.equals("2")) {
    	      stmt = myApp.database.query("wsuserchatmsg",null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and receiverqunid=?", new String[] {mtime,usermsglogid.userid,usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null,null,null);
		  }
		  if (usermsglogid.chattype.equals("3")) {
    	      stmt = myApp.database.query("wsuserchatmsg",null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and receiverfuwuhaoid=?", new String[] {mtime,usermsglogid.userid,usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid}, null, null,null,null);
		  }
		  if (usermsglogid.chattype.equals("4")) {
    	      stmt = myApp.database.query("wsuserchatmsg",null, "builddate<? and (senderid=? or receiverid=?) and receivertype=? and (senderid=? or receiverid=?)", new String[] {mtime,usermsglogid.userid,usermsglogid.userid,usermsglogid.chattype,usermsglogid.objid,usermsglogid.objid}, null, null,null,null);
		  }

    	  //遍历查询结果
		  while (stmt != null && stmt.moveToNext()) { 
    		  UserChatMsgID userchatmsgid = new UserChatMsgID();
        	  // These six identifying values, apart from msgcontenttype, are exactly the keys
        	  // getUserChatMsgSize uses to find the row again.
        	  userchatmsgid.wsucmsgid = stmt.getString (0); //消息ID
        	  userchatmsgid.senderid = stmt.getString (1);       //发送人ID
        	  userchatmsgid.receiverid = stmt.getString (5);    //接收人UID
        	  userchatmsgid.receivertype = stmt.getString (6);    //接收人类型
        	  userchatmsgid.msgcontenttype = stmt.getString (12);//消息发送内容类型
        	  userchatmsgid.builddate = stmt.getString (14);        //发送日期和时间
        	  userchatmsgid.bak3 = stmt.getString (28);

    		  //装载消息实体类数据列表
        	  userchatmsgIDs.add(userchatmsgid); 
		  }

		}catch (SQLException e) {}
		
		if (stmt != null) { stmt.close(); }	  
	}
	
	//计算消息占用的空间大小
	public double getUserChatMsgSize(UserChatMsgID userchatmsgid) {
		
		// Estimates one message's storage as the sum of its column sizes: strings by getBytes()
		// length in the platform charset (UTF-8 on Android), blobs by their length, plus the file
		// data described below. It returns 0 when no row matches.
		double msgsize = 0;

		Cursor stmt = null;
		try {	
    	  // All six values must be equal for a row to match. A null value among them is matched
    	  // with "is null" and not bound, as a null argument cannot be bound.
    	  String[] keys = new String[] {"wsucmsgid","senderid","receiverid","receivertype","builddate","bak3"};
    	  String[] values = new String[] {userchatmsgid.wsucmsgid,userchatmsgid.senderid,userchatmsgid.receiverid,userchatmsgid.receivertype,userchatmsgid.builddate,userchatmsgid.bak3};
    	  String where = "";
    	  List<String> args = new ArrayList<String>();
    	  for (int i = 0; i < keys.length; i++) {
    		  where = where + (i == 0 ? "" : " and ") + keys[i] + (values[i] == null ? " is null" : "=?");
    		  if (values[i] != null) { args.add(values[i]); }
    	  }
    	  // If several rows share all six values, the loop below adds up every one of them.
    	  stmt = myApp.database.query("wsuserchatmsg",null, where, args.toArray(new String[0]), null, null,null,null);

    	  //遍历查询结果
		  while (stmt.moveToNext()) { 
    		  // The UserChatMsg object only holds each value while it is measured. The result
    		  // depends on msgsize alone.
    		  UserChatMsg userchatmsg = new UserChatMsg();
    		  userchatmsg.wsucmsgid = stmt.getString (0);
    		  if (userchatmsg.wsucmsgid != null) {
        		  msgsize = msgsize + userchatmsg.wsucmsgid.getBytes().length;
        	  }
        	  userchatmsg.senderid = stmt.getString (1);
        	  if (userchatmsg.senderid != null) {
        		  msgsize = msgsize + userchatmsg.senderid.getBytes().length;
        	  }
        	  userchatmsg.sendertype = stmt.getString (2);
        	  if (userchatmsg.sendertype != null) {
        		  msgsize = msgsize + userchatmsg.sendertype.getBytes().length;
        	  }
        	  userchatmsg.senderqunid = stmt.getString (3);
        	  if (userchatmsg.senderqunid != null) {
        		  msgsize = msgsize + userchatmsg.senderqunid.getBytes().length;
        	  }
        	  userchatmsg.senderfuwuhaoid = stmt.getString (4);
        	  if (userchatmsg.senderfuwuhaoid != null) {
        		  msgsize = msgsize + userchatmsg.senderfuwuhaoid.getBytes().length;
        	  }
        	  userchatmsg.receiverid = stmt.getString (5);
        	  if (userchatmsg.receiverid != null) {
        		  msgsize = msgsize + userchatmsg.receiverid.getBytes().length;
        	  }
        	  userchatmsg.receivertype = stmt.getString (6);
        	  if (userchatmsg.receivertype != null) {
        		  msgsize = msgsize + userchatmsg.receivertype.getBytes().length;
        	  }
        	  userchatmsg.receiverqunid = stmt.getString (7);
        	  if (userchatmsg.receiverqunid != null) {
        		  msgsize = msgsize + userchatmsg.receiverqunid.getBytes().length;
        	  }
        	  userchatmsg.receiverfuwuhaoid = stmt.getString (8);
        	  if (userchatmsg.receiverfuwuhaoid != null) {
        		  msgsize = msgsize + userchatmsg.receiverfuwuhaoid.getBytes().length;
        	  }
        	  userchatmsg.msgtype = stmt.getString (9);
        	  if (userchatmsg.msgtype != null) {
        		  msgsize = msgsize + userchatmsg.msgtype.getBytes().length;
        	  }
        	  userchatmsg.downloadnum = stmt.getString (10);
        	  if (userchatmsg.downloadnum != null) {
        		  msgsize = msgsize + userchatmsg.downloadnum.getBytes().length;
        	  }
        	  userchatmsg.msgsource = stmt.getString (11);
        	  if (userchatmsg.msgsource != null) {
        		  msgsize = msgsize + userchatmsg.msgsource.getBytes().length;
        	  } 
        	  userchatmsg.msgcontenttype = stmt.getString (12);//消息发送内容类型
	          if (userchatmsg.msgcontenttype != null) {
	    		  msgsize = msgsize + userchatmsg.msgcontenttype.getBytes().length;
	    	  }
        	  userchatmsg.msgexpire = stmt.getString (13);//消息失效日期
	          if (userchatmsg.msgexpire != null) {
	    		  msgsize = msgsize + userchatmsg.msgexpire.getBytes().length;
	    	  }
        	  userchatmsg.builddate = stmt.getString (14);        //发送日期和时间
	          if (userchatmsg.builddate != null) {
	    		  msgsize = msgsize + userchatmsg.builddate.getBytes().length;
	    	  }
        	  userchatmsg.receivernum = stmt.getString (15);        //接收成功计数
	          if (userchatmsg.receivernum != null) {
	    		  msgsize = msgsize + userchatmsg.receivernum.getBytes().length;
	    	  }
        	  userchatmsg.msgtext = stmt.getString (16);        //消息文本
	          if (userchatmsg.msgtext != null) {
	    		  msgsize = msgsize + userchatmsg.msgtext.getBytes().length;
	    	  }
	          try {
	        	  // The stored blob's own length is counted first. The array returned by
	        	  // FileManager.readtFileData for that blob is then counted too, except for
	        	  // content type "5".
	        	  byte[] fileimage = stmt.getBlob(17);
	        	  msgsize = msgsize + fileimage.length;
	              //读取存储内容
	              userchatmsg.msgblob = stmt.getBlob(17);
	          // 读取本地文件
	          if (!userchatmsg.msgcontenttype.equals("5")) { //非文件类型内容 
	        	  userchatmsg.msgblob = FileManager.readtFileData(userchatmsg.msgblob,mContext,myApp.isExistSDCard);
	        	  if (userchatmsg.msgblob != null) {
	            	  msgsize = msgsize + userchatmsg.msgblob.length;
	        	  }  
	          }
			  if (userchatmsg.msgblob != null && userchatmsg.msgblob.length == 0)
				  {
				  userchatmsg.msgblob = null;
				  } 			
	          } catch (Exception e) {
	              userchatmsg.msgblob = null;
	          }		     	  
	          
	          
	          try {
	        	// Column 18 follows the same steps as column 17, but the extra file read is
	        	// skipped for content type "4".
	        	byte[] fileimage = stmt.getBlob(18);
	        	msgsize = msgsize + fileimage.length;
	            //读取存储内容
	        	userchatmsg.msgblobsmall = stmt.getBlob(18);
	          // 读取本地文件
	          if (!userchatmsg.msgcontenttype.equals("4")) { //非语音内容  
	        	  userchatmsg.msgblobsmall = FileManager.readtFileData(userchatmsg.msgblobsmall,mContext,myApp.isExistSDCard);
	        	  if (userchatmsg.msgblobsmall != null) {
	            	  msgsize = msgsize + userchatmsg.msgblobsmall.length;
	        	  }  
	          }
			  if (userchatmsg.msgblobsmall != null && userchatmsg.msgblobsmall.length == 0)
				  {
				  userchatmsg.msgblobsmall = null;
				  }
	          } catch (Exception e) {
	        	  userchatmsg.msgblobsmall = null;
	          }		             	  
        	  
        	  userchatmsg.msgsdid = stmt.getString (19);
	          if (userchatmsg.msgsdid != null) {
	    		  msgsize = msgsize + userchatmsg.msgsdid.getBytes().length;
	    	  }
	          userchatmsg.msgrcid = stmt.getString (20);
	          if (userchatmsg.msgrcid != null) {
	    		  msgsize = msgsize + userchatmsg.msgrcid.getBytes().length;
	    	  }
	          userchatmsg.msgbuilddate = stmt.getString (21);
	          if (userchatmsg.msgbuilddate != null) {
	    		  msgsize = msgsize + userchatmsg.msgbuilddate.getBytes().length;
	    	  }
	          userchatmsg.msgid = stmt.getString (22);
	          if (userchatmsg.msgid != null) {
	    		  msgsize = msgsize + userchatmsg.msgid.getBytes().length;
	    	  }
	          userchatmsg.msgstype = stmt.getString (23);
	          if (userchatmsg.msgstype != null) {
	    		  msgsize = msgsize + userchatmsg.msgstype.getBytes().length;
	    	  }
	          userchatmsg.msgrtype = stmt.getString (24);
	          if (userchatmsg.msgrtype != null) {
	    		  msgsize = msgsize + userchatmsg.msgrtype.getBytes().length;
	    	  }
	          userchatmsg.bak0 = stmt.getString (25);//文件或语音类型时保存大小数值
	          if (userchatmsg.bak0 != null) {
	    		  msgsize = msgsize + userchatmsg.bak0.getBytes().length;
	    	  }
	          // For content types "5" and "4", bak0 counts twice: once as the byte length of its
	          // text, and once as the integer it parses to. For example, "2048" adds 4 + 2048
	          // bytes.
	          if (userchatmsg.msgcontenttype.equals("5")) { //文件类型内容 
	        	  int filesize = Integer.parseInt(userchatmsg.bak0);
	        	  msgsize = msgsize + filesize;
	          }
	          if (userchatmsg.msgcontenttype.equals("4")) { //语音文件
	        	  int voicetimesize = Integer.parseInt(userchatmsg.bak0);
	        	  msgsize = msgsize + voicetimesize;
	          }
	          userchatmsg.bak1 = stmt.getString (26);
	          if (userchatmsg.bak1 != null) {
	    		  msgsize = msgsize + userchatmsg.bak1.getBytes().length;
	    	  }
	          
	          userchatmsg.bak2 = stmt.getString (27);
	          if (userchatmsg.bak2 != null) {
	        	  msgsize = msgsize + userchatmsg.bak2.getBytes().length;
	          }
        	  userchatmsg.bak3 = stmt.getString (28);
	          if (userchatmsg.bak3 != null) {
	        	  msgsize = msgsize + userchatmsg.bak3.getBytes().length;
	          }
        	  
		  }

		}catch (SQLException e) {}
		
		// The cursor is closed after the try, reached on normal exit or after a caught
		// SQLException.
		if (stmt != null) { stmt.close(); }	  
		return msgsize;
	}
}
