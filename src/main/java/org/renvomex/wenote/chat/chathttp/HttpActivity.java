package org.renvomex.wenote.chat.chathttp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * In-app web page for links tapped in chats, link-card previews (ChatHttpActivity,
 * ChatRtspActivity) and news articles (NewsActivity). Extras: "mtitle" (title bar text) and
 * "mUrl" (page to load). http/https pages stay in the view; any other scheme (tel:, mailto:, an
 * app link) is handed to the system. Back goes back in the page history first.
 */
public class HttpActivity extends Activity {
	private CustomTitleBar titlebar;
	private WebView webView;
	private ProgressBar progressBar;
	private String mUrl;
	private String mtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_httpweb);
		Intent intent = getIntent();
		mtitle = intent.getStringExtra("mtitle");
		mUrl = intent.getStringExtra("mUrl");
		// onReceivedTitle calls mtitle.length(), so mtitle must never be null.
		if (mtitle == null) {
			mtitle = "";
		}
		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_http);
		titlebar.setTitleText(mtitle);
		titlebar.setRightTextVisible(false);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.http_progress);
		webView = (WebView) findViewById(R.id.http_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A wide viewport with overview mode starts pages zoomed out to the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		// Pinch zoom stays on while the on-screen zoom buttons are hidden.
		settings.setDisplayZoomControls(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Log.w("HttpActivity", "no app for " + url);
				}
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when the next page
				// starts loading.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The caller's title wins; the page title is only used when none was given.
				if (mtitle.length() == 0 && title != null) {
					titlebar.setTitleText(title);
				}
			}
		});
		// With a missing or empty mUrl the view stays blank.
		if (mUrl != null && mUrl.length() > 0) {
			// A link typed without a scheme ("www.example.com") is opened as http.
			if (!mUrl.contains("://")) {
				mUrl = "http://" + mUrl;
			}
			webView.loadUrl(mUrl);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no page history left, back falls through to the default and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// Stops and destroys the WebView before the activity goes; setting it to null makes a
			// later onKeyDown skip it.
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
