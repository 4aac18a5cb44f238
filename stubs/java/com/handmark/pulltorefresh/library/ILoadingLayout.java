/*
 * Stand-in for com.handmark.pulltorefresh.library (not served by any registry here): the labels
 * of the pull header/footer, as the app sets them through getLoadingLayoutProxy().
 */
package com.handmark.pulltorefresh.library;

/**
 * Lacks the library's setLoadingDrawable and setTextTypeface methods.
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setLastUpdatedLabel(CharSequence label);
}
