/*
 * Carries the keyword, postscript, builddate and senderdbdir1 strings of a request.
 */
package org.renvomex.wenote.contacts.fuwuhao;

public class RequestServiceMini {
	public String keyword;
	public String postscript;
	public String builddate;
	public String senderdbdir1;	
}
