/*
 * Reads url_type from the starting intent and, for type 1, sets the title and loads one fixed page
 * into the inner WebView. The back button finishes the activity.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * The about page of the Me tab (url_type 1): the app's static help page on its server, in a web
 * view with the title bar that fuwuhao_zhuti_Activity shares.
 */
public class GongGaoXinxi extends Activity {
	private PullToRefreshWebView webview;
	private CustomTitleBar titlebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gonggaoxinxi);

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_gonggaoxinxi);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {
			}

			@Override
			public void onLeftClickListener() {
				finish();
			}
		});

		String url = null;
		// The default of -1 covers a missing extra. Any type other than 1 leaves the page blank
		// and the title as the layout set it.
		if (getIntent().getIntExtra("url_type", -1) == 1) {
			titlebar.setTitleText(getString(R.string.about));
			url = "http://wenotes-server.example/wenotes/rice_helpmenu.html";
		}
		webview = (PullToRefreshWebView) findViewById(R.id.web_gonggaoxinxi);
		WebView mWebView = webview.getRefreshableView();
		// A plain WebViewClient keeps link navigation inside this view.
		mWebView.setWebViewClient(new WebViewClient());
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}
}
