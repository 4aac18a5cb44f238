/*
 * Extends UserFuWuHao with a sort-letter string and its own SortToken, for ordering these entries
 * in sorted lists.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import org.renvomex.wenote.contacts.SortToken;

/**
 * sort by name chinese character
 * 
 */
public class SortUserFuWuHao extends UserFuWuHao {
	// 显示数据拼音的首字母
	public String sortLetters;
	public SortToken sortToken = new SortToken();

	public SortUserFuWuHao() {
	}

	/**
	 * Passes both arguments to the UserFuWuHao constructor. The body here does not assign this
	 * class's own sortLetters field.
	 */
	public SortUserFuWuHao(UserFuWuHao fuWuHao, String sortLetters) {
		super(fuWuHao, sortLetters);
	}
}
