/*
 * Sets up a WebView with JavaScript enabled and keeps link navigation inside it; loadUrl simply
 * forwards the call.
 */
package com.brirolio.safety.utils;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 设置 WebView：打开 JavaScript，页面里的链接仍在本 WebView 中打开
 */
public class WebViewHelper {

	private final WebView webView;

	public WebViewHelper(Activity activity, WebView webView, int width) {
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL stops the WebView from handing the link to
				// another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
