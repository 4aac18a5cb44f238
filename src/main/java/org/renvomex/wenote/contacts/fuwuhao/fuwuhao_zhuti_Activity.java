/*
 * Shows a web page inside a pull-to-refresh WebView, chosen by the integer "url_type" intent
 * extra, and sets the title to match. Type 1 builds a dynamic page address with
 * myApp.fuwuhao.fuwuhaoid as a query parameter, while types 2 and 3 load fixed pages.
 * SampleWebViewClient keeps clicked links in the same view.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import org.renvomex.utils.ToastUtils;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * 服务号主题消息，以及各种外链
 */
public class fuwuhao_zhuti_Activity extends Activity {

	private PullToRefreshWebView webview;
	private WebView mWebView;
	private String url;
	private int url_type;
	private CustomTitleBar titlebar;
	public App myApp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fuwuhao_zhuti);

		myApp= (App) getApplication();

		titlebar = (CustomTitleBar) findViewById(R.id.id_ctb_gonggaoxinxi);
		titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
			@Override
			public void onRightClickListener() {
				// The right button only shows a toast.
				ToastUtils.show (fuwuhao_zhuti_Activity.this, "哈哈，你点击了标题栏右按钮！");
			}

			@Override
			public void onLeftClickListener() {
				fuwuhao_zhuti_Activity.this.finish();
			}
		});

		// 获取Activity传来的数据
		url_type = getIntent().getIntExtra("url_type", -1);
		webview = (PullToRefreshWebView) findViewById(R.id.web_gonggaoxinxi);
		mWebView = webview.getRefreshableView();

		switch (url_type) {
			case 1:
				titlebar.setTitleText(getString(org.renvomex.wenote.R.string.fuwuhaozhutirz));
				url = "http://wenotes-server.example/wenotes/fwhzhutirz.php";//动态页面
				url += "?fuwuhaoid=" + myApp.fuwuhao.fuwuhaoid;
				break;
			case 2:
				titlebar.setTitleText("使用说明");
				url = "http://wenotes-server.example/wenotes/rice_helpmenu.html";//静态页面
				break;
			case 3:
				titlebar.setTitleText("关注微信公众账号");
				url = "http://wenotes-server.example/wenotes/rice_focusonWXggzh.html";//静态页面
				break;
		}
		// JavaScript is enabled for all pages this view loads.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new SampleWebViewClient());
		mWebView.loadUrl(url);

	}

	private static class SampleWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
