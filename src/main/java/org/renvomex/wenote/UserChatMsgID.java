package org.renvomex.wenote;

/**
 * Reduced message record holding sender and receiver ids and types, content type, server message
 * id, date and display fields.
 */
public class UserChatMsgID {
	public String senderid;
	public String sendertype;
    public String receiverid;
    public String receivertype;
    public String msgcontenttype;
    public String wsucmsgid;               //快速服务器返回的消息id
	public String builddate;
	public boolean showTime;
	public int index_pic;
	public String bak3;  //临时存放显示在数据对应的界面控件。
	
}
