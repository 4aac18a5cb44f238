/*
 * Plain record of seven public string fields, each null until assigned, with no methods.
 */
package org.renvomex.wenote.contacts.biaoqian;

public class BiaoQian {
	
	public String wsaddressbooksbiaoqiantongbuid;
	public String userid;
	public String builddate;
	public String biaoqiandir1;
	public String biaoqiandir1_num;
	
	public String biaoqiandir2;
	public String biaoqiandir3;

}
