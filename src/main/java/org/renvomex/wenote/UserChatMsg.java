/*
 * Plain data holder for one chat message. It keeps the sender and receiver ids, types and related
 * ids, the content as text and as raw and display-ready byte arrays, and list layout state such as
 * time, height, content size and whether to show the time and name. There are no methods; callers
 * fill and read the public fields directly.
 */
package org.renvomex.wenote;

import android.util.Size;

public class UserChatMsg {
	public String senderid;
	public String sendertype;
    public String senderqunid;
    public String senderfuwuhaoid;
    public String receiverid;
    public String receivertype;
    public String receiverqunid;
    public String receiverfuwuhaoid;
    public String msgid;
	public String msgtype;
	public String msgtext;  //页面显示内容
	public byte[] msgblobsmall;  //已处理好的显示图片,视频,
	public byte[] msgblob;   //原始数据
	public String msgexpire; //消息过期时间
	public String msgsource;
	public String msgrtype;  //"1"=回复,其他为"",先用于位置信息,消息撤回用。
	public String msgrcid;
	public String msgstype;  //收到的消息
	public String msgcontenttype;  //收到的消息,
	public String msgsdid;
	public String msgbuilddate;
	public String builddate;
	public String sendername;
	public String sendernickname;
	public String bak0;  //收到的语音通话状态  1=未接 2=接通  预留字段
	public String bak1;  //保存视频通话流程  预留字段
	public String bak2;  //自己的ID。预留字段
	public String bak3;
	public VoiceMessageStatus msgStatus;
	public byte[] senderheadiconsmall;  //已处理好的显示头像	
	
	//保存聊天信息列表显示
	public Float time;
	public Float height;
	public String wsucmsgid;               //快速服务器返回的消息id
	public boolean showTime;
	public String receivernum;
	public String downloadnum;
	public boolean showName;
	public boolean sender_is_me;       //true = 本人发送的信息
	public int index_pic;
	public Size contentSize;
	
	/**
	 * Three voice message states, stored per message in msgStatus; nothing here sets the field.
	 */
	public static enum VoiceMessageStatus {
	    VoiceMessageStatusNormal,
	    VoiceMessageStatusRecording,
	    VoiceMessageStatusPlaying
	}
	
}
