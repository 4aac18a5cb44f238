/*
 * Holds one FuWuHao's id and owner fields, together with a list of kefu id strings.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import java.util.List;

public class FuWuHaoIds {
	public String fuwuhaoid;
	public String fuwuhaoowner;
	public String fuwuhaoownerreceiveradress;
	public List<String> fuwuhaokefuids;
}
