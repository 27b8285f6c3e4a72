/*
 * Generic web screen that subclasses can reuse through the protected mWebView. onCreate enables
 * JavaScript and keeps link navigation inside this WebView. It loads the url extra only when that
 * extra is non-empty and otherwise leaves the page blank. onDestroy stops loading and destroys the
 * view before the base teardown.
 */
package com.nortavia.ouhe.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortavia.R;
import com.nortavia.util.CustomLog;

/**
 * 网页页面：标题取 extra "title"，加载 extra "url"
 */
public class BaseWebViewActivity extends BaseActivity {

	private static final String TAG = "BaseWebViewActivity";
	protected WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitleBar(getIntent().getStringExtra("title"));
		mWebView = (WebView) findViewById(R.id.wv_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here means the system never hands it to
				// another app.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		CustomLog.d(TAG, "url: " + url);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
