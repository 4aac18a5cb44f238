package org.renvomex.wenote;

import android.graphics.Bitmap;

//这是用户自己的所有聊天的obj的增简删改查的类view 对象类
public class UserMsgLog {
	/**
	 * Flags in this class are strings, not booleans, so they are checked with equals against
	 * values such as "1".
	 */
	public String userid;	   //我的ID
	/**
	 * The Bitmaps are held directly, so each entry keeps its decoded images in memory.
	 */
	public Bitmap headiconsmall;		  //发送者头像。
	public Bitmap backgroundpic;		  //app聊天页面背景图。	
	public String objname;		      //聊天或添加的联系人名字
	public String objid;		      //联系人或群组ID，如果是raider helper,显示的是raiderhelper。
	public String senderid;		      //所有的聊天记录都要有，最新状态提示有用。有群就是群员的id号，个人发信给不显示。
		                              //有是service的则为0
	public String msg;				 //联系人或群组的 状态显示，需要是发信发的（原senderid=================objid才算）
	public String newnum;			 //联系人或群组的有多少条新消息。
	public String builddate;	     //状态显示日期,以最后一条消息时间为准。
	public String sendname;		    //状态显示人，
	public String chattype;
	public String msgset;			 //消息显示方式，广告推广时是管理员才会发不符消息设定。.
	public String jiamisw;           //是否加密，1=加密，0或空=不加密。
	public String zhidingsw;         //是否置顶。
	public String miyao;             //加密密钥。
	public String messagesw;          //是否屏蔽(不显示新消息提醒)。
	public String msgid;		     //最后一条消息的指针
	public String bak1;		      //用户可以给存在本地的群名称
	public String bak2;		      //用户可以给存在本地的个人昵称
	public String bak3;		      //聊天管理为滑动删除用。
	public String bak4;		      //专用于快速客服,=1显示客户问答与皮讯的时间。
	public String bak5;		      //最后一条问题的消息时间,预留
	public String bak6;		      //最后一条答复的消息时间，预留
}
