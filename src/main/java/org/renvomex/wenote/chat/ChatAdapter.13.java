package org.renvomex.wenote.chat;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.BaseAdapter;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.chat.emojiclass.WsEmoji;

public class ChatAdapter extends BaseAdapter implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener
{
	private Context mContext;
	public App myApp;
	public ChatActivity m_ChatActivity;

	 //*****************************************************************************************************************
	 //地图处理
	 //*****************************************************************************************************************
	 private void initMap(UserChatMsg vmuserchatmsg,MapView view_mMapView, double mmyLatitude,double mmyLongitude) {
		 UserChatMsg muserchatmsg=vmuserchatmsg;

			AMap aMap = view_mMapView.getMap();
			aMap.setMapType(1);  //标准地图
			UiSettings obj_settings=aMap.getUiSettings();  //获取地图特征设置对象

			//隐藏缩放按钮
			aMap.getUiSettings().setZoomControlsEnabled(false); 

			obj_settings.setLogoPosition(0);  //把logo设置到左下角
			obj_settings.setCompassEnabled(false);  //隐藏指南针
			obj_settings.setZoomGesturesEnabled(false);  //禁用缩放手势
			obj_settings.setScrollGesturesEnabled(false); //禁用滑动手势
			obj_settings.setScaleControlsEnabled(true);  //显示比例尺

			//标记位置，取不到当前坐标时用默认坐标
			double mlongitude=116.4;
			double mlatitude=39.9;
			try
			{
				mlongitude=Double.parseDouble(myApp.longitude);
				mlatitude=Double.parseDouble(myApp.latitude);
			}
			catch(Exception e)
			{}
			MarkerOptions obj_MarkerOptions=new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
		  	                                 mContext.getResources(),R.drawable.marker)))
		  	.position(new LatLng(mlatitude, mlongitude));  

			//添加标记到地图
			aMap.addMarker(obj_MarkerOptions);

			 aMap.setOnCameraChangeListener(this);
			 aMap.setOnMapLoadedListener(this);

			 //截屏
			 final MapView mmapView= view_mMapView;
			 aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
					@Override
					public void onMapScreenShot(Bitmap bitmap) {
						 	Log.e("地图截屏", "地图截屏");

					     	//将截图后的图片保存到数据库
							save_snapMapView(muserchatmsg,bitmap);
							mmapView.onDestroy();//清理地图
					}
				});

			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mmyLatitude,mmyLongitude), 16.6f));
    }

    //把地图截屏保存进聊天表的msgblobsmall
    public void save_snapMapView(UserChatMsg userchatmsg,Bitmap snappicture)
    {
        UserChatMsg mUserChatMsg=userchatmsg;

    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        snappicture.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        mUserChatMsg.msgblobsmall= baos.toByteArray();
        myApp.mainActivity.update_userchatmsg_msgblobsmall(mUserChatMsg);
        sendChatTableViewNeedReloadData();
    }

    //地图加载完成
    @Override
    public void onMapLoaded() 
    {
    	Log.w("地图加载完成", "地图加载完成");
    }

	@Override
	public void onCameraChange(CameraPosition cameraPosition)
	{
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition)
	{
	}

	 //获取某表情从本地数据库
    public byte[] ExpressionItem_getImage_from_wsemoji(String m_emojiid)
    {
    	byte[] mimgage_data=null;
    	Log.w("ExpressionItemCell_","getImage_from_wsemoji");
		Cursor fCursor=myApp.database.query("wsemoji", null, "emojiid=?", new String[]{m_emojiid}, null, null, null, null);  
  		while(fCursor.moveToNext())
  	    { 
  			  try
				{ 
  				   //读长度以跳过空的blob
  				   int blobdata_len=fCursor.getBlob(6).length;
  				   mimgage_data=fCursor.getBlob(6);
				}catch (Exception e) 
				{
				}
  	    }
    	if (fCursor != null)
    			fCursor.close();

    	return mimgage_data;
    }

    //从服务器下载补充表情
    public void download_image_from_servr(final UserChatMsg userchatmsg)
    {
				AsyncHttpClient uClient = new AsyncHttpClient();

				//下载表情的php
				String uasySaveUrl="http://"+myApp.dbdir1+"/wenotes/downloadmoji.php";

				RequestParams uparams = new RequestParams();
				uparams.put("dbdir1",myApp.dbdir1);
				uparams.put("emojiid",m_ChatActivity.getemojiidfrommsgtext(userchatmsg.msgtext));
				uparams.put("appversion","1.0.1");

				  Log.w("url",uasySaveUrl);
				JsonHttpResponseHandler uasyHttpResponseHandler =new JsonHttpResponseHandler()
			        {        
						@Override
			            public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
						{
			            	super.onSuccess(statusCode,headers,response);
			            	if(statusCode==200 )
			            	{
				            	try 
				            	{
									if(response.getString("returnstatus").equals("YES"))
									{
									    JSONArray arr_wsemojis=null;
									    try
									    {
									       arr_wsemojis=response.getJSONArray("arr_wsemojis");
									    }
									    catch(Exception e)
									    {
									    }

									     if(arr_wsemojis!=null)
									     {
									    	 //只处理返回的第一个表情
									    	 if(arr_wsemojis.length()>0)
									    	 {
									    		 JSONObject dic=arr_wsemojis.getJSONObject(0);

									    		 //创建表情对象
									    		 WsEmoji obj_WsEmoji=new WsEmoji(null);

						    					 //表情对象赋值
						    					 if(!dic.getString("wsej_emojiid").equals("null"))
						    					    {obj_WsEmoji.emojiid=dic.getString("wsej_emojiid");}
						    					 else
						    						{obj_WsEmoji.emojiid="";} 

						    					 if(!dic.getString("wsej_emojiname").equals("null"))
						    					    {obj_WsEmoji.emojiname=dic.getString("wsej_emojiname");}
						    					 else
						    						{obj_WsEmoji.emojiname="";}

						    					 if(!dic.getString("wsej_type").equals("null"))
						    					    {obj_WsEmoji.type=dic.getString("wsej_type");}
						    					 else
						    						{obj_WsEmoji.type="";} 

						    					 if(!dic.getString("wsej_builddate").equals("null"))
						    					    {obj_WsEmoji.builddate=dic.getString("wsej_builddate");}
						    					 else
						    						{obj_WsEmoji.builddate="";} 

						    					 if(!dic.getString("wsej_orderid").equals("null"))   
						    					 {String wsejg_orderid=dic.getString("wsej_orderid");
						    					  obj_WsEmoji.orderid=Integer.parseInt(wsejg_orderid);
						    					 }
						    					 else
						    						{obj_WsEmoji.orderid=0;} 

						    					 if(!dic.getString("wsej_emojiicon").equals("null"))
						    					    {
						    					    		 obj_WsEmoji.emojiicon=Base64.decode(dic.getString("wsej_emojiicon"), Base64.DEFAULT); 
						    					     } //图像
						    					 else
						    						{obj_WsEmoji.emojiicon=null;} 

						    					 if(!dic.getString("wsej_emojiiconsmall").equals("null"))
						    					    {
						    					    		 obj_WsEmoji.emojiiconsmall=Base64.decode(dic.getString("wsej_emojiiconsmall"), Base64.DEFAULT); 
						    					     } //图像
						    					 else
						    					    {
						    					    	 //加入缺省表情图
						    					    	 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_emoji_no);
						            	    				ByteArrayOutputStream baos = new ByteArrayOutputStream();
						            	    				bit_default.compress(Bitmap.CompressFormat.PNG, 50, baos);
						            	    				byte[] photobyte_b= baos.toByteArray();
						            	    				obj_WsEmoji.emojiiconsmall=photobyte_b;
						    					     } //图像

						    					 if(!dic.getString("wsej_picsize").equals("null"))
						    					    {
						    					     obj_WsEmoji.picsize=dic.getString("wsej_picsize");
						    					    }
						    					 else
						    					    {obj_WsEmoji.picsize="";} 

						    					 if(!dic.getString("wsej_picsizesmall").equals("null"))
						    					    {
						    					    	obj_WsEmoji.picsizesmall=dic.getString("wsej_picsizesmall");
						    					     } 
						    					 else
						    					    {
						    					    	obj_WsEmoji.picsizesmall="";
						    					     } 

						    					 if(!dic.getString("wsej_bak0").equals("null"))
						    					    {obj_WsEmoji.bak0=dic.getString("wsej_bak0");}
						    					 else
						    						{obj_WsEmoji.bak0="";} 

						    					 if(!dic.getString("wsej_bak1").equals("null"))
						    					    {obj_WsEmoji.bak1=dic.getString("wsej_bak1");}
						    					 else
						    						{obj_WsEmoji.bak1="";} 

						    					 obj_WsEmoji.type="4";  //类型
						    					 myApp.mainActivity.save_WsEmoji(obj_WsEmoji);  //保存表情

						    					 //通知发送通知
						    					 sendChatTableViewNeedReloadData();
									    	 }
									      }
									      else
									      {
									    	  //通知发送通知
				    					      sendChatTableViewNeedReloadData();
									      }
									}
									else
									{
										//通知发送通知
				    					sendChatTableViewNeedReloadData();
									}

								} 
				            	catch (JSONException e1) 
								{ 
									 //通知发送通知
									sendChatTableViewNeedReloadData();
								}
			            	}
				            else
				            {
				            	//通知发送通知
				    			sendChatTableViewNeedReloadData();
				            }
			            }

						 @Override
				            public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) 
				            {
								//通知发送通知
		    			        sendChatTableViewNeedReloadData();
				            }
						 @Override
				            public void onFailure(int statusCode, Header[] headers,String string, Throwable throwable) 
				            {
								//通知发送通知
				    			sendChatTableViewNeedReloadData();
				            }
					};
				uClient.post(uasySaveUrl, uparams, uasyHttpResponseHandler);
    }

    //从服务器下载msgblobsmall数据
    public void download_msgblobsmall_from_servr(final UserChatMsg userchatmsg)
    {
 		AsyncHttpClient client = new AsyncHttpClient();

		//下载msgblobsmall的php
 		String uasySaveUrl="http://"+userchatmsg.bak3+"/wenotes/downloadmsgblobsmall.php";

		RequestParams params = new RequestParams();
		if(userchatmsg.msgtype.equals("1"))  //pending信息类型，即接收到了没看的消息
		{
			//向下插入的消息直接从server上下载
			params.put("dbdir1",userchatmsg.bak3); //服务器地址
			params.put("wsucmsgid", userchatmsg.wsucmsgid);  //消息ID
			params.put("receiverid", userchatmsg.receiverid);  //接收者ID
			params.put("builddate", userchatmsg.builddate);  //消息建立时间
			params.put("senderid", userchatmsg.senderid);   //发送者ID
			params.put("receivertype",userchatmsg.receivertype);  //接收者类别
		}
		else
		{
			//发送的消息，已经在本地，此时应去对方服务器去下载
			params.put("dbdir1",userchatmsg.bak2); //服务器地址
			params.put("wsucmsgid", userchatmsg.msgid);  //消息ID
			params.put("receiverid", userchatmsg.msgrcid);  //接收者ID
			params.put("builddate", userchatmsg.msgbuilddate);  //消息建立时间
			params.put("senderid", userchatmsg.msgsdid);   //发送者ID
			params.put("receivertype",userchatmsg.msgrtype);  //接收者类别
		}

	    params.put("uImsgtext",userchatmsg.msgtext);   
	    params.put("uIbak3",userchatmsg.bak3);   

	    params.put("uIwsucmsgid",  userchatmsg.wsucmsgid);   
	    params.put("uIreceiverid", userchatmsg.receiverid);   
	    params.put("uIbuilddate",  userchatmsg.builddate);   
	    params.put("uIsenderid",   userchatmsg.senderid);   
	    params.put("uIreceivertype", userchatmsg.receivertype);
	    params.put("uImsgcontenttype", userchatmsg.msgcontenttype);  //内容类型
	    params.put("uImsgexpire", userchatmsg.msgexpire);   
	    params.put("uImsgtext",userchatmsg.msgtext);   

		params.put("appversion","1.0.1");

		Log.w("url",uasySaveUrl);
		JsonHttpResponseHandler asyHttpResponseHandler =new JsonHttpResponseHandler()
	        {        
				@Override
	            public void onSuccess(int statusCode, Header[] headers,JSONObject response) 
	            {
	            	super.onSuccess(statusCode,headers,response);
	            	if(statusCode==200 )
	            	{
		            	try 
		            	{
							if(response.getString("returnstatus").equals("YES"))
							{
								//用服务器返回的信息构造消息
								UserChatMsg mUserChatMsg=new UserChatMsg();

								mUserChatMsg.msgtext=response.getString("uImsgtext");   
								mUserChatMsg.bak3=response.getString("uIbak3");   
								mUserChatMsg.wsucmsgid=response.getString("uIwsucmsgid");  //消息ID
								mUserChatMsg.receiverid=response.getString("uIreceiverid");  //接收者ID
								mUserChatMsg.builddate=response.getString("uIbuilddate");  //消息建立时间
								mUserChatMsg.senderid=response.getString("uIsenderid");   //发送者ID
								mUserChatMsg.receivertype=response.getString("uIreceivertype");  //接收者类别
							    mUserChatMsg.msgcontenttype=response.getString("uImsgcontenttype");   
							    mUserChatMsg.msgexpire=response.getString("uImsgexpire");
							    mUserChatMsg.msgtext=response.getString("uImsgtext");

								if(!response.getString("msgblobsmall").equals("null"))
								{
								   mUserChatMsg.msgexpire="1";
								   mUserChatMsg.msgblobsmall=Base64.decode(response.getString("msgblobsmall"), Base64.DEFAULT);

								   if(mUserChatMsg.msgblobsmall==null||mUserChatMsg.msgblobsmall.length==0)
									{
										//赋默认的图像
										if(mUserChatMsg.msgcontenttype.equals("8"))
										{
											//地图
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_location);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("2"))
										{
											//网址
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_http);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("3"))
										{
											//图片
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_pic);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("5"))
										{
											//视频
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_video_a);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}

										if(mUserChatMsg.msgcontenttype.equals("11"))
										{
											//表情
											 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_emoji);
											 ByteArrayOutputStream baos = new ByteArrayOutputStream();
							        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
							        		 byte[] photobyte_b= baos.toByteArray();
							        		 mUserChatMsg.msgblobsmall=photobyte_b; 
										}
									}
								    //更新本地数据库中的msgblobsmall
								    myApp.mainActivity.update_userchatmsg_msgblobsmall(mUserChatMsg);
									//通知发送通知
								    sendChatTableViewNeedReloadData();
								}
								else
								{
									mUserChatMsg.msgexpire="0";

									if(mUserChatMsg.msgcontenttype.equals("8"))
									{
										//地图
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_location);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b; 
									}
									if(mUserChatMsg.msgcontenttype.equals("2"))
									{
										//网址
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_http);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b; 
									}
									if(mUserChatMsg.msgcontenttype.equals("3"))
									{
										//图片
										//图片变更jpeg
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_pic_no);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b;  
						        		 mUserChatMsg.msgtext="jpeg";
									}
									if(mUserChatMsg.msgcontenttype.equals("5"))
									{
										//视频
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_video_no);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b;
						        		 String mmsgtext=mUserChatMsg.msgtext.substring(0,mUserChatMsg.msgtext.indexOf("&")-1);   //设置为jpeg
						        		 mUserChatMsg.msgtext=mmsgtext+"&jpeg";
									}
									if(mUserChatMsg.msgcontenttype.equals("11"))
									{
										//表情
										 Bitmap bit_default= BitmapFactory.decodeResource(mContext.getResources(),R.drawable.default_emoji);
										 ByteArrayOutputStream baos = new ByteArrayOutputStream();
						        		 bit_default.compress(Bitmap.CompressFormat.JPEG, 50, baos);
						        		 byte[] photobyte_b= baos.toByteArray();
						        		 mUserChatMsg.msgblobsmall=photobyte_b;  
						        		 mUserChatMsg.msgtext="gif";
									}
									if(mUserChatMsg.msgcontenttype.equals("4"))
									{
										//语音
										//此时应该从资源文件中获得声音
										InputStream inputStream = mContext.getResources().openRawResource(R.raw.default_audio_no);
										int length = 0;
										try
										{
											length =inputStream.available();
										}
										catch(Exception eee)
										{ }
										byte[] buffer = new byte[length];
										try
										{
											inputStream.read(buffer);
											inputStream.close();
										}
										catch(Exception eeee)
										{}

										mUserChatMsg.msgblobsmall=buffer;   
										mUserChatMsg.msgtext="amr";
									}
								    //更新本地数据库中的msgblobsmall
								    myApp.mainActivity.update_userchatmsg_msgblobsmall(mUserChatMsg);
									//通知发送通知
								    sendChatTableViewNeedReloadData();
								}

							}
							else
							{
								 //通知发送通知
								sendChatTableViewNeedReloadData();
							}

						} 
		            	catch (JSONException e1) 
						{ 
							 //通知发送通知
							sendChatTableViewNeedReloadData();
						}
	            	}
		            else
		            {
		            	 //通知发送通知
		            	sendChatTableViewNeedReloadData();
		            }
	            }

				@Override
	            public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) 
	            {
	            	 //通知发送通知
					sendChatTableViewNeedReloadData();
	            }
				@Override
	            public void onFailure(int statusCode, Header[] headers,String string, Throwable throwable) 
	            {
	            	 //通知发送通知
					sendChatTableViewNeedReloadData();
	            }

		};
		client.post(uasySaveUrl, params, asyHttpResponseHandler);
    }
}
