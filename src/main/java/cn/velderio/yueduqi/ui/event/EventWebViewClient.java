/*
 * Keeps the hosting ActivityEventWebView and leaves every URL-loading decision to the default
 * WebViewClient behaviour.
 */
package cn.velderio.yueduqi.ui.event;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EventWebViewClient extends WebViewClient {

	final ActivityEventWebView webView;
	
	EventWebViewClient(ActivityEventWebView activity) {
		super();
		webView = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	
}
