package org.renvomex.wenote.contacts.fuwuhao.service;

import android.graphics.Bitmap;

/**
 * Plain data holder; coordinates are kept as strings, not numbers.
 */
public class UserInfo {

	/** 用户ID号 */
	public	String userID;
	/** 用户昵称 */
	public	String nickname;
	/** 头像小图 */
	public	Bitmap		headiconsmall;
	/** 手机号 */
	public	String mobilephone;
	/** 所在城市 */
	public	String  currentcity;
	/** 经度 */
	public	String longitude;               // 经度
	/** 纬度 */
	public	String latitude;               // 纬度

}
