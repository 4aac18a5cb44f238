/*
 * Holds one user's link to a service account: per-user setting strings, the linked FuWuHao and its
 * FuWuHaoKeFu list, plus sortKey and selected fields used for list display.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import java.util.List;

public class UserFuWuHao {

	public String userid;
	public String fuwuhaoid;
	public String messagesw;
	public String zhidingsw;
	
	public String locationsw;
	public String kefuid;
	
	public String isfwhinfoupdate;
	public String beizhu;
	public String builddate;
	
	public FuWuHao fuwuhao;
	public List<FuWuHaoKeFu> fuwuhaokefus;
	
	public String sortKey;//Sorted by
	
	public String selected;
	
	
	public UserFuWuHao(){
		
	}
	
	/**
	 * Copies every field except selected, which stays null, and sets sortKey to key; fuwuhao and
	 * fuwuhaokefus become shared references, so changes made through the copy reach the source.
	 */
	public UserFuWuHao(UserFuWuHao mUserFuWuHao, String key)
	{
		this.userid = mUserFuWuHao.userid;;
		this.fuwuhaoid = mUserFuWuHao.fuwuhaoid;
		this.messagesw = mUserFuWuHao.messagesw;
		this.zhidingsw = mUserFuWuHao.zhidingsw;
		this.locationsw = mUserFuWuHao.locationsw;
		this.kefuid = mUserFuWuHao.kefuid;
		this.isfwhinfoupdate = mUserFuWuHao.isfwhinfoupdate;
		this.beizhu = mUserFuWuHao.beizhu;
		this.builddate = mUserFuWuHao.builddate;
		this.fuwuhao = mUserFuWuHao.fuwuhao;
		this.fuwuhaokefus = mUserFuWuHao.fuwuhaokefus;
		this.sortKey = key;
	}
	
	
	
}
