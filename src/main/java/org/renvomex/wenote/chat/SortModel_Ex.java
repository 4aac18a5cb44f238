/*
 * A chat entry that also carries sort data: the first letter of its pinyin and a SortToken, which
 * is created empty for each instance.
 */
package org.renvomex.wenote.chat;

import android.graphics.Bitmap;

import org.renvomex.wenote.contacts.SortToken;

public class SortModel_Ex extends UserMsgLogID_Ex {
	/**
	 * 显示数据拼音的首字母
	 */
	public String sortLetters;
	public SortToken sortToken = new SortToken();

	public SortModel_Ex(){}
	public SortModel_Ex(String _userid, String _chattype, String _objid, String _objname, Bitmap _headiconsmall, String _sortKey) {
		super(_userid, _chattype, _objid, _objname, _headiconsmall, _sortKey);
	}
}
