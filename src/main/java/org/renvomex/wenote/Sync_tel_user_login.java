package org.renvomex.wenote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background thread that logs in with the saved phone number and password. From the server reply
 * it fills the App fields, or returns the user to the login screen. post() blocks, so the reply is
 * handled on this thread before run() ends.
 */
class Sync_tel_user_login extends Thread{
	/**
	 * mainActivity and myApp must be set before start(), because run() and the callbacks use both
	 * without null checks.
	 */
	public MainActivity mainActivity;
	public App myApp;
	@Override
	public void run(){ 
        System.out.println(getName()+"登录子线程开始");        
        // Reset before every attempt so a "YES" from an earlier attempt cannot carry over. Only
        // the NOT_SAME_DEVICE branch sets it back to "YES".
        myApp.found_different_device= "NO";  //初始为无新设备登录
        //需要检查同设备登录。
        SyncHttpClient client = new SyncHttpClient();    
        String WS_LOGIN_ACTION= "https://server.example/wenotes/teluserlogin.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userdeviceid",myApp.User_Device_Unique_ID);
        postparams.put("device_name",myApp.device_name);
        postparams.put("device_systemversion",myApp.device_systemversion);        
        // Asks the server to compare userdeviceid with the device used last time. A mismatch comes
        // back as loginstatus "NOT_SAME_DEVICE".
        postparams.put("check_same_device","YES");           
        postparams.put("areacode", myApp.user_areacode); 
        postparams.put("tel", myApp.user_tel); 
        postparams.put("psw", myApp.user_psw); 
        // Sent as the text "YES" or "NO". The same App flag also decides below whether a returned
        // headicon is decoded.
        if (myApp.isneeddownloadheadicon){        	
            postparams.put("isneeddownloadheadicon","YES");    
        }else{
            postparams.put("isneeddownloadheadicon","NO");
        }        
        postparams.put("appversion","1.0.1");
               
        JsonHttpResponseHandler jsonHttpResponseHandler=new JsonHttpResponseHandler() {               

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A non-200 status that still reaches onSuccess is handled like a rejected login
                // in the else branch below.
                if (statusCode == 200) {
                    Log.w("statusCode",""+statusCode);
                    if (response.equals("null")){
                        String title=mainActivity.getString(R.string.notice);
                        String msg=mainActivity.getString(R.string.networkerror);                      
                        mainActivity.displaymsg(title, msg);

                    }else{
                        //解析服务器返回的参数变量如下：
                        String loginstatus;
                        // A reply with no loginstatus key clears the stored login and goes back to
                        // the login screen.
                        try {
                            loginstatus=response.getString("loginstatus");
                        } catch (JSONException e) {
                            Log.w("loginstatus","登录失败1");
                            mainActivity.clear_user_login_info();
                            mainActivity.displayLoginSignActivity();                            
                            return;
                        };
                        
                        // Only "YES", "NOT_SAME_DEVICE" and "NO" are handled. Any other value
                        // matches no branch, and the App state is left as it is.
                        if (loginstatus.equals("YES")){ 
                            //登录 成功
                        	String userdeviceid;
                        	// Every getString below throws if its key is absent, so one missing
                        	// key ends the whole success path in the catch. Fields assigned before
                        	// that key keep their new values.
                        	try {
                            Log.w("loginstatus",loginstatus);                        
                            userdeviceid=response.getString("userdeviceid");
                            //回传的数据都赋值给本地变量
                            myApp.yaoqingren =response.getString("yaoqingren"); 
                            myApp.userlevel =response.getString("userlevel"); 
                            myApp.viplevel =response.getString("viplevel"); 
                            myApp.vipbegindate =response.getString("vipbegindate"); 
                            myApp.vipenddate =response.getString("vipenddate"); 
                            myApp.yaoqingrennum =response.getString("yaoqingrennum");                             
                            // Optional fields: a JSON null arrives from getString as the text
                            // "null". In that case the App field keeps its previous value instead
                            // of being overwritten.
                            if (!response.getString("wspay").equals("null")){
                               myApp.wspay =response.getString("wspay"); 
                            }
                            if (!response.getString("wspayname").equals("null")){
                               myApp.wspayname =response.getString("wspayname"); 
                            }
                            if (!response.getString("ebay").equals("null")){
                               myApp.ebay =response.getString("ebay"); 
                            }
                            if (!response.getString("ebayname").equals("null")){
                               myApp.ebayname =response.getString("ebayname"); 
                            }
                            if (!response.getString("paypal").equals("null")){
                               myApp.paypal =response.getString("paypal"); 
                            }
                            if (!response.getString("paypalname").equals("null")){
                               myApp.paypalname =response.getString("paypalname"); 
                            }
                            if (!response.getString("zhifubao").equals("null")){
                               myApp.zhifubao =response.getString("zhifubao"); 
                            }
                            if (!response.getString("zhifrbaoname").equals("null")){
                               myApp.zhifrbaoname =response.getString("zhifrbaoname"); 
                            }
                            if (!response.getString("weixinzhifu").equals("null")){
                               myApp.weixinzhifu =response.getString("weixinzhifu"); 
                            }
                            if (!response.getString("weixinzhifuname").equals("null")){
                               myApp.weixinzhifuname =response.getString("weixinzhifuname"); 
                            }                            
                            if (!response.getString("qqnum").equals("null")){
                               myApp.qqnum =response.getString("qqnum"); 
                            } 
                            if (!response.getString("bankname").equals("null")){
                               myApp.bankname =response.getString("bankname"); 
                            } 
                            if (!response.getString("subbank").equals("null")){
                               myApp.subbank =response.getString("subbank"); 
                            }   
                            if (!response.getString("zhanghao").equals("null")){
                               myApp.zhanghao =response.getString("zhanghao"); 
                            } 
                            if (!response.getString("zhanghaoname").equals("null")){
                               myApp.zhanghaoname =response.getString("zhanghaoname"); 
                            } 
                            // These fields are copied without the "null" check, so an unset server
                            // value is stored as the text "null".
                            myApp.msgswitch= response.getString("msgswitch"); 
                            myApp.voiceswitch= response.getString("voiceswitch");
                            myApp.vibrationswitch= response.getString("vibrationswitch");  
                            myApp.dontdisturbstart= response.getString("dontdisturbstart");  
                            myApp.dontdisturbend= response.getString("dontdisturbend"); 
                            myApp.pengyouquangengxinswitch= response.getString("pengyouquangengxinswitch"); 
                            myApp.addfriendyanzhengswitch= response.getString("addfriendyanzhengswitch"); 
                            myApp.tixingfangshidefault= response.getString("tixingfangshidefault");    
                            myApp.tiqianliangdefault= response.getString("tiqianliangdefault"); 
                            myApp.tixingcishudefault= response.getString("tixingcishudefault"); 
                            myApp.tixingjiangedefault= response.getString("tixingjiangedefault"); 
                            myApp.chongfuzhouqidefault= response.getString("chongfuzhouqidefault");                           
                            if (!response.getString("dbdir1").equals("null")){
                               myApp.dbdir1 =response.getString("dbdir1"); 
                            } 
                            if (!response.getString("dbdir2").equals("null")){
                               myApp.dbdir2 =response.getString("dbdir2"); 
                            } 
                            if (!response.getString("dbdir3").equals("null")){
                               myApp.dbdir3 =response.getString("dbdir3"); 
                            } 
                            if (!response.getString("headiconid").equals("null")){
                               myApp.headiconid =response.getString("headiconid"); 
                            }                           
                            if (!response.getString("nickname").equals("null")){
                               myApp.nickname =response.getString("nickname"); 
                            }   
                            if (!response.getString("wshao").equals("null")){
                               myApp.wshao =response.getString("wshao"); 
                            }   
                            if (!response.getString("myaddress").equals("null")){
                               myApp.myaddress =response.getString("myaddress"); 
                            } 
                            if (!response.getString("xingbie").equals("null")){
                               myApp.xingbie =response.getString("xingbie"); 
                            } 
                            if (!response.getString("qianming").equals("null")){
                               myApp.qianming =response.getString("qianming"); 
                            }  
                            
                            
                            // Server keys differ from the App field names here
                            // (Videocall_RelayManager_Host, WS_SYS_NO_RZ_KW_NUM,
                            // WS_SYS_RZ_KW_NUM), so a rename has to keep both spellings apart.
                            myApp.Videocall_Relay_Manager_Host=response.getString("Videocall_RelayManager_Host");
                            myApp.WS_SYS_NO_RENZHENG_KEYWORED_NUM=response.getString("WS_SYS_NO_RZ_KW_NUM");
                            myApp.WS_SYS_RENZHENG_KEYWORED_NUM=response.getString("WS_SYS_RZ_KW_NUM");
                            
                            myApp.smsmessage1_zh=response.getString("smsmessage1_zh");
                            myApp.smsmessage2_zh=response.getString("smsmessage2_zh");
                            myApp.smsmessage1_en=response.getString("smsmessage1_en");
                            myApp.smsmessage2_en=response.getString("smsmessage2_en");
                            
                            myApp.webpageaddress=response.getString("webpageaddress");
                            myApp.iphonedownloadaddress=response.getString("iphonedownloadaddress");
                            myApp.iphonepingfenaddress=response.getString("iphonepingfenaddress");
                            myApp.iphonepingfenaddress_70=response.getString("iphonepingfenaddress_70");
                            myApp.add_downloadaddress=response.getString("add_downloadaddress");
                            
                            myApp.sysnoticesw=response.getString("sysnoticesw");
                            myApp.noticecontent=response.getString("noticecontent");
                            
                            myApp.appleshsw=response.getString("appleshsw");  
                            myApp.googleshsw=response.getString("googleshsw"); 
                            myApp.huaweishsw=response.getString("huaweishsw"); 
                            myApp.xiaomishsw=response.getString("xiaomishsw");
                            myApp.opposhsw=response.getString("opposhsw");
                            myApp.vivoshsw=response.getString("vivoshsw");
                            myApp.meizushsw=response.getString("meizushsw");
                            myApp.samsungshsw=response.getString("samsungshsw");
                            myApp.lianxiangshsw=response.getString("lianxiangshsw");
                            myApp.zhongxingshsw=response.getString("zhongxingshsw"); 
                            myApp.meitushsw=response.getString("meitushsw");                        
                            myApp.sllshsw=response.getString("sllshsw");                        
                            myApp.htcshsw=response.getString("htcshsw");                        
                            myApp.other1shsw=response.getString("other1shsw");                         
                            myApp.other2shsw=response.getString("other2shsw");                        
                            myApp.other3shsw=response.getString("other3shsw");  

                            myApp.applestr=response.getString("applestr");  
                            myApp.androidstr=response.getString("androidstr");
                            myApp.bak=response.getString("bak");
                            
                            // The icon is decoded only when this login asked for it. An empty
                            // string means the server sent no icon.
                            if ((myApp.isneeddownloadheadicon==true)&&(!response.getString("headicon").equals(""))){
                            	//有头像需要下载                            	
                            	byte[] decode = Base64.decode(response.getString("headicon"), Base64.DEFAULT);  
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length); 
                                myApp.headicon.setImageBitmap(bitmap);
								
                            }
                            
                            //系统通知开关为"1"时发送系统通知
                            if (myApp.sysnoticesw.equals("1")) {
                                Log.w("显示系统通知","显示系统通知");
                                mainActivity.send_SysNotice();
                            }
                           }catch (JSONException e) {
                               Log.w("loginstatus","登录失败2");
                               mainActivity.clear_user_login_info();
                               mainActivity.displayLoginSignActivity();                               
                               return;
                            } 
                            // Login state is set only after every field parsed. A JSONException
                            // above returns before this point, so user_logined is left unchanged.
                            Log.w("loginstatus","登录成功");
                            myApp.user_logined=true;
                            // The user ID is the userdeviceid returned by the server, not the one
                            // that was sent.
                            myApp.UserID=userdeviceid;           
                            myApp.youkeID="0"; 
                            // user_logined and UserID are assigned before these activity calls, so
                            // those calls already see the logged-in state.
                            mainActivity.displayLoginSignActivity();
                            myApp.mainActivity.savetelpsw();
                            myApp.mainActivity.initPopupWindow();
                            
                        }else if(loginstatus.equals("NOT_SAME_DEVICE")){
                        	//发现异地登录的设备
                        	Log.w("NOT_SAME_DEVICE","发现异地登录设备");  
                        	try {
                        	// other3shsw is read first, so it is updated even if an old-device
                        	// field below is missing.
                        	myApp.other3shsw=response.getString("other3shsw");
                        	// If any old-device field is missing, the catch resets this flag to
                        	// "NO" and clears the loaded user data.
                        	myApp.found_different_device = "YES";   //发现异地登录
                        	myApp.old_userdeviceid=response.getString("old_userdeviceid");  //保存老设备信息的变量
                        	myApp.old_device_name=response.getString("old_device_name");
                        	myApp.old_device_systemversion=response.getString("old_device_systemversion");
                        	myApp.old_appversion=response.getString("old_appversion");
                        	myApp.old_lastlogindate=response.getString("old_lastlogindate");
                        	
                          }catch (JSONException e) {
                              Log.w("loginstatus","登录失败2");
                              myApp.found_different_device = "NO";   //重置为未发现异地登录
                              mainActivity.clear_wsloaduserdata();
                              mainActivity.clear_user_login_info();
                              mainActivity.displayLoginSignActivity();                               
                              return;
                           } 
                        	// Copied before clear_user_login_info runs, keeping the number used
                        	// for this attempt.
                        	myApp.old_user_tel = myApp.user_tel;  //登录时使用的手机号
                            mainActivity.clear_user_login_info();
                            mainActivity.displayLoginSignActivity();                                                
                        }else if(loginstatus.equals("NO")){
                        	//账号或密码输入错误
                           try {
                           // A missing other3shsw is ignored here, so a wrong password always ends
                           // on the login screen.
                           myApp.other3shsw=response.getString("other3shsw");
                          }catch (JSONException e) {
                           } 
                           Log.w("loginstatus","登录失败4");  
                           mainActivity.clear_user_login_info();
                           mainActivity.displayLoginSignActivity();
                        }                       

                   }				
                    
                } else {
                    //得到的statusCode不等于200
                	Log.w("loginstatus","登录失败5");
                    mainActivity.clear_user_login_info();
                    mainActivity.displayLoginSignActivity();                    
                }               
            }
            // This overload and the one below cover error replies with a JSON body and with a
            // plain-text body. Both are treated like a rejected login.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.w("loginstatus","登录失败6");
                mainActivity.clear_user_login_info();				                				
                mainActivity.displayLoginSignActivity();				        				
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                Log.w("loginstatus","登录失败7");               
                mainActivity.clear_user_login_info();
                mainActivity.displayLoginSignActivity(); 
            }           

        };
        // Returns only after one of the callbacks above has run, so the end message is printed
        // after the reply is handled.
        client.post(WS_LOGIN_ACTION, postparams,jsonHttpResponseHandler);
        System.out.println(getName()+"登录子线程结束");  
               
       } 
      
}
