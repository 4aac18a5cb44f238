/*
 * Contact subtype that adds sortLetters and a SortToken for ordering; the full constructor only
 * forwards to Contact, so sortLetters stays null and sortToken starts as a fresh instance with
 * empty strings.
 */
package org.renvomex.wenote.contacts;

import android.graphics.Bitmap;

public class SortModel extends Contact {
	public String sortLetters;  //显示数据拼音的首字母
	public SortToken sortToken=new SortToken();

	public SortModel(){

	}

	public SortModel(String userid,String wsusertongbuid, String customvoiceid,byte[] customvoice,String headiconid,Bitmap headicon,String builddate,Bitmap headiconsmall,String creditlevel,String wshao,String currentcity,String nickname,String xingbie,String userlevel,String areacode,String mobilephone,String sortKey) {
		super(userid,wsusertongbuid,customvoiceid,customvoice,headiconid,headicon,builddate,headiconsmall,creditlevel,wshao,currentcity,nickname,xingbie,userlevel,areacode,mobilephone, sortKey);

	}
}
