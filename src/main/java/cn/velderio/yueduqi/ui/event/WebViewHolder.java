/*
 * Holds one reference to an ActivityEventWebView and nothing else.
 */
package cn.velderio.yueduqi.ui.event;

class WebViewHolder {
	final ActivityEventWebView webView;
	
	WebViewHolder(ActivityEventWebView activity) {
		webView = activity;
	}
}
