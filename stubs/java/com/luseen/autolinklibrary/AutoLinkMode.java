/*
 * Stand-in for com.luseen:autolinklibrary (not served by any registry here): the kinds of link an AutoLinkTextView finds in its text.
 */
package com.luseen.autolinklibrary;

public enum AutoLinkMode {

	MODE_HASHTAG("Hashtag"),
	MODE_MENTION("Mention"),
	MODE_URL("Url"),
	MODE_PHONE("Phone"),
	MODE_EMAIL("Email"),
	MODE_CUSTOM("Custom");

	private final String name;

	AutoLinkMode(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
