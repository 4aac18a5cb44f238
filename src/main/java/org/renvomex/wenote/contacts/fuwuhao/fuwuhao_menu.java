/*
 * Plain data holder with public row, main title and subtitle fields.
 */
package org.renvomex.wenote.contacts.fuwuhao;

public class fuwuhao_menu {
	public int row;
	public String maintitle;
	public String subtitle;
	
	public fuwuhao_menu() {
	super();
	}		
}
