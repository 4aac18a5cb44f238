/*
 * Stand-in for com.luseen:autolinklibrary (not served by any registry here): called with the mode and the text of the link that was clicked.
 */
package com.luseen.autolinklibrary;

public interface AutoLinkOnClickListener {
	void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText);
}
