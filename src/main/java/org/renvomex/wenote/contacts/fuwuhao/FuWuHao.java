/*
 * Plain data holder for one FuWuHao record, with public mutable fields and no behaviour. Most
 * fields are strings. Images are held as decoded Bitmaps, and distance is the only numeric field.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.graphics.Bitmap;

import java.util.List;

public class FuWuHao {
	public String fuwuhaoid;
	public String fuwuhaoowner;
	public String fuwuhaoownerreceiveradress;
	public String fuwuhaoname;
	public String fuwuhaogonggao;
	public String dwcode;
	public String dwname;
	public String shangbiao;
	public String dwfaren;
	public String dwzhuguan;
	public String dwzhececode;
	public String dwemail;
	public String dwtelephone;
	public String kaihubank;
	public String kaihuname;
	public String bankaccount;
	public String kefuqunid;
	public String currentcity;
	public String membernum;
	public String kefunum;
	public String huifulv;

	public String zhuti;
	public String dianhua;
	public String homepage;
	public String gongneng;

	/**
	 * Stored as a float and not as a string, unlike latitude and longitude below.
	 */
	public float distance;
	public String shenqingstatus;
	public String wuxiaoliyou;
	/**
	 * These Bitmaps hold decoded images in memory, so each instance can be large.
	 */
	public Bitmap dwcodepic;
	public Bitmap zhizhaopic;
	public Bitmap zhuguanid1;
	public Bitmap zhuguanid2;

	public String renzheng;
	public String renzhengren;
	public String renzhengdw;
	public String renzhengdate;

	public String latitude;
	public String longitude;
	public String creditlevel;
	public Bitmap headicon;
	public Bitmap headiconsmall;
	public String jingyingfanwei;
	public String beizhu;
	public String wshao;
	public String keyword;
	
	public String menu1;
	public String menu2;
	public String menu3;
	/**
	 * The numbering jumps from menu3 to menu10. Code using these fields must name each one, since
	 * they are not kept in an array.
	 */
	public String menu10;
	public String menu11;
	public String menu12;
	public String menu13;
	public String menu14;
	public String menu15;
	public String menu16;
	public String menu17;
	public String menu18;
	public String menu19;
	public String menu20;

	public String menu21;
	public String menu22;
	public String menu23;
	public String menu24;
	public String menu25;
	public String menu26;
	public String menu27;
	public String menu28;
	public String menu29;
	public String menu30;
	public String menu31;
	public String menu32;
	public String menu33;
	public String menu34;
	public String menu35;
	public String menu36;
	public String menu37;
	public String menu38;
	public String menu39;
	public String tongyixieyi;
	/**
	 * Each FuWuHaoKeFu element carries its own fuwuhaoid in addition to its userid.
	 */
	public List<FuWuHaoKeFu> fuwuhaokefus;
	public String builddate;
	public String jieshoumsgnum;
	public String huifumsgnum;
}
