/*
 * A simple record of one chat partner, either a friend or a group, holding its display name, a
 * small avatar bitmap, a sort key and a selection value stored as text.
 */
package org.renvomex.wenote.chat;

import android.graphics.Bitmap;

public class UserMsgLogID_Ex {
	/**
	 * 自我标示ID
	 */
	public String userid;
	/**
	 * 对方类型，0 私聊，1 群聊
	 */
	public String chattype;
	/**
	 * 好友ID或群ID
	 */
	public String objid;
	/**
	 * 好友名称或群名称
	 */
	public String objname;

	public String selected;

	public Bitmap headiconsmall;
	public String sortKey;


	public UserMsgLogID_Ex(){}

	/**
	 * The selected field is not set here and stays null until a caller assigns it.
	 */
	public UserMsgLogID_Ex(String _userid, String _chattype, String _objid, String _objname, Bitmap _headiconsmall, String _sortKey) {
		userid = _userid;
		chattype = _chattype;
		objid = _objid;
		objname = _objname;
		headiconsmall = _headiconsmall;
		sortKey = _sortKey;
	}
}
