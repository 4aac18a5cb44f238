/*
 * Stand-in for com.handmark.pulltorefresh.library (not served by any registry here): a WebView
 * wrapped by PullToRefreshBase; getRefreshableView() is the inner WebView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Unlike the library, a refresh here neither reloads the page nor ends itself when loading
 * finishes.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		WebView wv = getRefreshableView();
		float contentHeight = wv.getContentHeight() * wv.getResources().getDisplayMetrics().density;
		return wv.getScrollY() + wv.getHeight() >= Math.floor(contentHeight) - 1;
	}
}
