/*
 * A plain holder for one service request, whose callers read and write its public fields directly.
 * It carries keyword and postscript text, start and end coordinates each with an address title and
 * name, ids, an area code with a position, eleven spare bak fields, and validity, creation date
 * and nickname. All fields are strings except the float distance.
 */
package org.renvomex.wenote.contacts.fuwuhao;

public class RequestService {
	//1
	public String keyword;
	public String postscript;
	//2
	public String startlongitude;
	public String startlatitude;
	public String startaddresstitle;
	public String startaddressname;
	//3
	public String endlongitude;
	public String endlatitude;
	public String endaddresstitle;
	public String endaddressname;	
	//4
	public String jiedanid;
	//5
	public String areacode;
	public String longitude;
	public String latitude;
	//6
	public String bak0;
	public String bak1;
	public String bak2;
	public String bak3;
	public String bak4;
	public String bak5;
	public String bak6;
	public String bak7;
	public String bak8;
	public String bak9;
	public String bak10;
	//接多一个距离
	public float distance;
	//发起人的头像
	public String senderdbdir1;
	//接单人dbid
	public String receiverfuwuhaoids;
	
	public String mobilephone;
	
	public String senderid;
	public String xiaofei;
	public String maxrnum;
	
	
	//8
	public String isvalid;
	public String bak;
	public String builddate;
	public String nickname;
	
	
}
