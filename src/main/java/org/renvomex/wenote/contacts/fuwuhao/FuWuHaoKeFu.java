/*
 * Links a userid to a fuwuhaoid, with a membertype and a builddate.
 */
package org.renvomex.wenote.contacts.fuwuhao;

public class FuWuHaoKeFu {
	public String fuwuhaoid,userid;
	public String membertype;
	public String builddate;
}
