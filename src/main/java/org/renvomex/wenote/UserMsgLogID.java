/*
 * Key fields of one chat-list entry, plus a selection flag.
 */
package org.renvomex.wenote;

//这是用户自己的所有聊天的obj的增简删改查的类id
public class UserMsgLogID {
	public String userid;		 //所有表里都有 我的ID
	public String chattype;
	public String spacesize;		 
	public String objid;
	public boolean is_selected;   //标题滑动删除等用
}
