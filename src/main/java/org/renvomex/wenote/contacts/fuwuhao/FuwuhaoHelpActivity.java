/*
 * Shows a help page in a WebView chosen by url_type; the title bar's left button closes the
 * screen.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Help page for service accounts (guide and rules), opened from new_userfuwuhaoActivity and
 * m_fuwuhaoActivity with the int extra "url_type". Type 1 is the static help page on the
 * server; other types show an empty page.
 */
public class FuwuhaoHelpActivity extends Activity {
	private CustomTitleBar titlebar;
	private WebView mWebView;
	private int url_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_web_page);

		titlebar = (CustomTitleBar) findViewById(R.id.contacts_web_ctb);
		titlebar.setTitleText(getString(R.string.fuwuhaohelp));
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onLeftClickListener() {
				finish();
			}

			@Override
			public void onRightClickListener() {
			}
		});

		// A missing extra reads as -1, which, like any type other than 1, leaves the page blank.
		url_type = getIntent().getIntExtra("url_type", -1);
		mWebView = (WebView) findViewById(R.id.contacts_web_view);
		// A plain WebViewClient makes links open inside this WebView instead of handing them to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		String url = null;
		if (url_type == 1) {
			url = "http://wenotes-server.example/wenotes/rice_helpmenu.html";//静态页面
		}
		// Nothing is loaded without a known type, so the view stays empty.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}
}
