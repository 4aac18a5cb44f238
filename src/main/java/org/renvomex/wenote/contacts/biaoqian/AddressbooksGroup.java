/*
 * Holds four public string fields as a plain record, with no methods or checks.
 */
package org.renvomex.wenote.contacts.biaoqian;

public class AddressbooksGroup {
	
	public String wsaddressbooksgrouptongbuid;
	public String userid;
	public String biaoqianid;
	public String lianxirenuserid;

}
