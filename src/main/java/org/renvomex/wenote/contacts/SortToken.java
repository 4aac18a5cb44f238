/*
 * Holds three spelling strings, each starting empty rather than null.
 */
package org.renvomex.wenote.contacts;

/**
 * 汉字转换成拼音的类
 */
public class SortToken {
	/**
	 * 简拼
	 */
	public String simpleSpell = "";

	/**
	 * 全拼
	 */
	public String wholeSpell = "";
	
	/**
	 * 汉字
	 */
	public String chName = "";

	public SortToken () {

	}

}
