package org.renvomex.wenote.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.luseen.autolinklibrary.AutoLinkTextView;
import org.renvomex.utils.BubbleImageView;
import org.renvomex.utils.FileManager;
import org.renvomex.utils.GifView;
import org.renvomex.utils.NoReferenceImageView;
import org.renvomex.utils.VoiceTextView;
import org.renvomex.utils.XOREncryptAndDecrypt;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;
import org.renvomex.wenote.UserChatMsg;
import org.renvomex.wenote.UserChatMsgID;
import org.renvomex.wenote.contacts.qunliao.UserQun;
import org.renvomex.wenote.meinfo.headicon.RoundCornerImageView;

public class ChatAdapter extends BaseAdapter implements
		AMap.OnCameraChangeListener,
		AMap.OnMapLoadedListener {

	private Context mContext;

	public ChatActivity m_ChatActivity;
	public App myApp;

	///////////////////////////////////////////////////////////////////////////////////////////////
	//通知UI更新ChatTableViewNeedReloadData
	public void sendChatTableViewNeedReloadData(){
		Intent mIntent = new Intent("ChatTableViewNeedReloadData");
		// 通过Extra传数据
		mIntent.putExtra("message", "This is my message ChatTableViewNeedReloadData!");
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	public UserChatMsg getUserChatMsg(UserChatMsgID _msgid) {
		UserChatMsg _msg = null;
		Cursor cur=null;
		try {
			cur = this.myApp.database.query("wsuserchatmsg",null,"wsucmsgid=? and senderid=? and receiverid=? and receivertype=? and builddate=? and bak3=?",new String[]{_msgid.wsucmsgid,_msgid.senderid,_msgid.receiverid,_msgid.receivertype,_msgid.builddate,_msgid.bak3},null,null,null,null);
			while(cur.moveToNext()){
				_msg = new UserChatMsg();
				_msg.wsucmsgid = cur.getString(0);
				_msg.senderid = cur.getString(1);
				_msg.sendertype = cur.getString(2);
				_msg.senderqunid = cur.getString(3);
				_msg.senderfuwuhaoid = cur.getString(4);
				_msg.receiverid = cur.getString(5);
				_msg.receivertype = cur.getString(6);
				_msg.receiverqunid = cur.getString(7);
				_msg.receiverfuwuhaoid = cur.getString(8);
				_msg.msgtype = cur.getString(9);
				_msg.downloadnum = cur.getString(10);
				_msg.msgsource = cur.getString(11);
				_msg.msgcontenttype = cur.getString(12);
				_msg.msgexpire = cur.getString(13);
				_msg.builddate = cur.getString(14);
				_msg.receivernum = cur.getString(15);
				_msg.msgtext = cur.getString(16);
				try{
					int len= cur.getBlob(17).length;
					_msg.msgblob = cur.getBlob(17);
					if(!_msg.msgcontenttype.equals("5")) {
						_msg.msgblob = FileManager.readtFileData(_msg.msgblob,mContext,myApp.isExistSDCard);
					}
					if(_msg.msgblob.length==0){_msg.msgblob=null;}

				}catch (Exception e) {
					_msg.msgblob = null;
				}
				try{
					int len= cur.getBlob(18).length;
					_msg.msgblobsmall = cur.getBlob(18);
					if(!_msg.msgcontenttype.equals("4")) {
						_msg.msgblobsmall = FileManager.readtFileData(_msg.msgblobsmall , mContext, myApp.isExistSDCard);
					}
					if(_msg.msgblobsmall.length==0){_msg.msgblobsmall=null;}
				}catch (Exception e){
					_msg.msgblobsmall = null;
				}
				_msg.msgsdid = cur.getString(19);
				_msg.msgrcid = cur.getString(20);
				_msg.msgbuilddate = cur.getString(21);
				_msg.msgid = cur.getString(22);
				_msg.msgstype = cur.getString(23);
				_msg.msgrtype = cur.getString(24);
				_msg.bak0 = cur.getString(25);
				_msg.bak1 = cur.getString(26);
				_msg.bak2 = cur.getString(27);
				_msg.bak3 = cur.getString(28);
			}
		}catch (SQLException e ) {
		}
		if(cur!=null) {cur.close();}
		if(_msg!=null) {
			_msg.senderheadiconsmall = null;
			_msg.sendername = "";
			try {
				cur = this.myApp.database.query("wsuser",null,"userid=?",new String[]{_msg.senderid},null,null,null,null);
				while(cur.moveToNext()){
					try{
						int len= cur.getBlob(7).length;
						_msg.senderheadiconsmall = cur.getBlob(7);
						if(_msg.senderheadiconsmall.length==0){_msg.senderheadiconsmall=null;}
					}catch (Exception e) {
					}
					_msg.sendername = cur.getString(11);
				}
			}catch (SQLException e ) {
			}
			if(cur!=null) {cur.close();}

			if (_msg.senderid.equals(myApp.UserID)) {_msg.sender_is_me = true;} else {_msg.sender_is_me = false;}
			_msg.showName = true;
			_msg.showTime = _msgid.showTime;
			if(_msg.receivertype.equals("2")) {
				try {
					cur = this.myApp.database.query("wsuserqun",null,"userid=? and qunid=?",new String[]{myApp.UserID,myApp.usermsglog.objid},null,null,null,null);
					while(cur.moveToNext()){
						_msg.sendernickname = cur.getString(2);
						if (_msg.sendernickname.equals("")){
							if(_msg.sendername.equals("")) {
								_msg.sendernickname = mContext.getString(R.string.user_not_set);
							} else {
								_msg.sendernickname = _msg.sendername;
							}
						}
						if(cur.getString(3).equals("1")) {
							_msg.showName = true;
						} else {
							_msg.showName = false;
						}
					}
				}catch (SQLException e ) {
				}
				if(cur!=null) {cur.close();}
			}
			if (_msg.msgcontenttype.equals("1")) {//if is texttype , direct decode
				boolean is_jiami = false;
				String encrypt_text = "";
				if (myApp.usermsglog.chattype.equals("2")) {
					UserQun uq = m_ChatActivity.getUserQun_jiami_attribute(myApp.usermsglog.objid);
					if (uq.qun.jiamisw != null & uq.jiamisw != null) {
						if (uq.qun.jiamisw.equals("1") & uq.jiamisw.equals("1")) {
							is_jiami = true;
							encrypt_text = XOREncryptAndDecrypt.decrypt(_msg.msgtext, uq.miyao);
						}
					}
				} else {
					if (myApp.usermsglog.jiamisw != null) {
						if (myApp.usermsglog.jiamisw.equals("1")) {
							is_jiami = true;
							encrypt_text = XOREncryptAndDecrypt.decrypt(_msg.msgtext, myApp.usermsglog.miyao);
						}
					}
				}
				if (is_jiami) {
					_msg.msgtext = null;
					_msg.msgtext = encrypt_text;
				}
			}
			_msg.index_pic = _msgid.index_pic;
		}
		return _msg;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	public static class VH_TextMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  , 	receiver_username;
		public NoReferenceImageView sender_headicon , 	    receiver_headicon;
		public AutoLinkTextView 		sender_msgtext , 	    receiver_msgtext;
		public ProgressBar sender_Indicator;
	}
	public static class VH_ImageMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public BubbleImageView sender_msgimage , 	    receiver_msgimage;
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
	}
	public static class VH_ExpressionMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public GifView sender_msgimage , 	    receiver_msgimage;
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
	}
	public static class VH_VoiceMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public ImageView sender_voice , 	    receiver_voice;
		public TextView sender_time , 	    receiver_time;
		public ImageView sender_red_dian , 	    receiver_red_dian;
		public VoiceTextView sender_msgtext , 	    receiver_msgtext;
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
	}
	public static class VH_VideoMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public BubbleImageView sender_msgimage  , receiver_msgimage;
		public ImageView sender_playimage ,   receiver_playimage;
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
	}
	public static class VH_HttpMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public RelativeLayout senderview,receiverview;
		public RoundCornerImageView sender_subItemIcon , receiver_subItemIcon;
		public TextView sender_chathttptitlelabel  , receiver_chathttptitlelabel;
		public TextView sender_chathttpsubtitlelabel  , receiver_chathttpsubtitlelabel;
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
	}
	public static class VH_LocationMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public RelativeLayout senderview,receiverview;
		public RoundCornerImageView sender_subItemIcon , receiver_subItemIcon;
		public RelativeLayout sender_subItemIcon_m , receiver_subItemIcon_m;//map
		public TextView sender_chathttptitlelabel  , receiver_chathttptitlelabel;
		public TextView sender_chathttpsubtitlelabel  , receiver_chathttpsubtitlelabel;
		public ImageView sender_center_image  , receiver_center_image;
		public ImageView sender_center_image_m  , receiver_center_image_m;//map
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
		public RelativeLayout sender_amap;
		public RelativeLayout receiver_amap;
		public MapView sender_mapview;
		public MapView receiver_mapview;
	}
	public static class VH_VideoCallMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public RelativeLayout senderview,receiverview;
		public RoundCornerImageView sender_subItemIcon , receiver_subItemIcon;
		public TextView sender_videocalltitlelabel  , receiver_videocalltitlelabel;
		public ProgressBar sender_Indicator, receiver_Indicator;
		public ProgressBar sender_sendIndicator;
	}
	public static class VH_RequestServiceMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public AutoLinkTextView 		sender_msgtext , 	    receiver_msgtext;
		public ProgressBar sender_Indicator;
	}
	public static class VH_RsResponseMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public AutoLinkTextView 		sender_msgtext , 	    receiver_msgtext;
		public ProgressBar sender_Indicator;
	}
	public static class VH_RsBillMessageCell {// 使用ViewHolder模式
		public TextView timetitle;
		public RelativeLayout sender_view , receiver_view;
		public TextView sender_username  ,   receiver_username;
		public NoReferenceImageView sender_headicon  , receiver_headicon;
		public AutoLinkTextView 		sender_msgtext , 	    receiver_msgtext;
		public ProgressBar sender_Indicator;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void sendSMS(String phoneNumber,String message) {
		Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_VIEW, smsToUri);
		intent.putExtra("sms_body", message);
		m_ChatActivity.startActivity(intent);
	}
	public void dialPhoneNumber(String phoneNum){
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNum));
		if(intent.resolveActivity(m_ChatActivity.getPackageManager()) != null){
			m_ChatActivity.startActivity(intent);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

}
