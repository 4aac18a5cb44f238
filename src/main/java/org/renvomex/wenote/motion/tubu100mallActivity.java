/*
 * Shows one web page in a WebView under a title bar, with the title and address chosen from the
 * "url_type" extra. JavaScript is on, and links load inside the same WebView. Both the title bar's
 * left button and the back key step back through the page history before closing the screen.
 */
package org.renvomex.wenote.motion;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Outdoor (hiking) mall page opened from the motion and meter screens. The int extra "url_type"
 * picks the page, as in fuwuhao_zhuti_Activity; 3 is the mall.
 */
public class tubu100mallActivity extends Activity {

	private WebView mWebView;
	private String url;
	private int url_type;
	private CustomTitleBar titlebar;
	public App myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tubu100mall);
		myApp = (App) getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_tubu100mall);
		titlebar.setRightTextVisible(false);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {
			}

			@Override
			public void onLeftClickListener() {
				// Steps back through the pages visited in this WebView before closing the screen.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					tubu100mallActivity.this.finish();
				}
			}
		});

		// A missing extra counts as 3.
		url_type = getIntent().getIntExtra("url_type", 3);
		mWebView = (WebView) findViewById(R.id.web_tubu100mall);
		// Every value, 3 or any other, reaches the same case, so the mall page always loads.
		switch (url_type) {
			case 3:
			default:
				titlebar.setTitleText(getString(R.string.motion_tubu100mall));
				url = "http://wenotes-server.example/wenotes/tubu100mall.html";
				break;
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Without this client, links could open outside the app; it keeps them in this WebView.
		mWebView.setWebViewClient(new SampleWebViewClient());
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// The null check covers a back press that arrives before onCreate has found the WebView.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Static, so the client holds no reference to the activity.
	 */
	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link itself and returning true keeps the navigation in this WebView.
			view.loadUrl(url);
			return true;
		}
	}
}
