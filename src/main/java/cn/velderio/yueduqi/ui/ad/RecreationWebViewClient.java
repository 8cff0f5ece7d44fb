/*
 * Web view client for ActivityRecreationWebView that leaves URL handling to the base
 * WebViewClient, so links load inside the same WebView.
 */
package cn.velderio.yueduqi.ui.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class RecreationWebViewClient extends WebViewClient {
	
	final ActivityRecreationWebView view;

	RecreationWebViewClient(ActivityRecreationWebView view) {
		this.view = view;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
